package com.cyvetro.parentportal2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.cyvetro.parentportal2.BaseActivity;
import com.cyvetro.parentportal2.LoginActivity;
import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.customcontrols.BalloonOverlay;
import com.cyvetro.parentportal2.customcontrols.MyMapView;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.ConfigParams;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.handlers.XMLHandler;
import com.cyvetro.parentportal2.managers.ConnectionManager;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A general utility class that contains some useful public methods.
 */
public class Utils {

	public static final int START_PIN = 1;
	public static final int WAY_PIN = 2;
	public static final int END_PIN = 3;

	private static char[] hextable = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
	/** The last time when refresh map view  */
	private static long lastRefreshMapView = 0;
	/**
	 * Make sure the cache folder exists.
	 * 
	 * @return path to the cache folder ending with "/", or an empty string if the SD card is not mounted.
	 */
	public static String cacheDirPath(){	
		String sCacheFolder = "";
		File cacheDirFile = null;
		String sRelativeFolder = "data/com.cyvetro.parentportal/";

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File extFilesDir = Environment.getExternalStorageDirectory();                     
			cacheDirFile = new File(extFilesDir, sRelativeFolder);
			if( !cacheDirFile.exists() ) {
				//create the whole path	                    
				cacheDirFile.mkdirs();		            		                    
			}		
		}
		if( cacheDirFile != null ){
			// Callers append file names directly, since the path ends in "/". When external
			// storage is not mounted the result is "".
			sCacheFolder = cacheDirFile + "/";			
		}
		
		return sCacheFolder;		
	}
	
	/**
	 * Get the folder to save/load last videos 
	 * @return Video folder
	 */
	public static File videoDirectory() {
		File cacheDirFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sRelativeFolder = "data/com.cyvetro.parentportal/videos";
			cacheDirFile = new File(Environment.getExternalStorageDirectory(),
					sRelativeFolder);
			if (!cacheDirFile.exists()) {
				// create the whole path
				cacheDirFile.mkdirs();
			}
		}
		// null when external storage is not mounted.
		return cacheDirFile;
	}
	
	/**
	 * Get the folder to save/load the serialized AppData file
	 * @return data folder
	 */
	public static File serializeDataDirectory() {
		File cacheDirFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sRelativeFolder = "data/com.cyvetro.parentportal/serialData";
			cacheDirFile = new File(Environment.getExternalStorageDirectory(),
					sRelativeFolder);
			if (!cacheDirFile.exists()) {
				// create the whole path
				cacheDirFile.mkdirs();
			}
		}
		// null when external storage is not mounted.
		return cacheDirFile;
	}

	/**
	 * Get the absolute path of the ".OnMat" folder
	 * 
	 * @param ctx
	 * @return absolute path
	 */
	public static String getAbsolutePath(Context ctx) {
		final File rootDirectory = Environment.getExternalStorageDirectory();

		if (!isStorageValid(rootDirectory)) {
			LogUtils.w("SD card is not available, try using the phone memory now");
			if (!isStorageValid(rootDirectory))
				return new File(ctx.getFilesDir(), ".OnMat").getAbsolutePath();
		}

		return new File(rootDirectory, ".OnMat").getAbsolutePath();
	}
	
	/**
	 * Check if path is a valid storage
	 * 
	 * @param path
	 * @return true if the path is an existing, writable directory
	 */
	private static boolean isStorageValid(File path) {
		return ( path != null && path.exists() && path.isDirectory() && path.canWrite());
	}

	/**
	 * Converts a latitude and longitude pair into a GeoPoint (latitude and
	 * longitude as ints in microdegrees).
	 * 
	 * @param lat
	 *            A latitude value.
	 * @param lon
	 *            A longitude value.
	 * @return the equivalent GeoPoint.
	 */
	public static GeoPoint getGeoPoint(double lat, double lon) {
		// Degrees to microdegrees, truncated toward zero: 37.4220 becomes 37422000 and -122.0841
		// becomes -122084100.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/**
	 * Find the device IMEI
	 * 
	 * @param ctx
	 *            a reference to a valid context.
	 * @return this device's IMEI code or null if there's no IMEI code.
	 */
	public static String getDeviceId(final Context ctx) {
		// null on devices without telephony. Reading it needs the phone-state permission.
		final String id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		LogUtils.i("Device id: " + id);
		return id;
	}

	/**
	 * Get the DOM Document of xml code within a request to server
	 * 
	 * @param bodyString
	 *            post method data
	 * @param urlPath
	 *            relative path to server
	 * @return root DOM node
	 * @throws HttpHostConnectException
	 */
	public static Document requestData(final String bodyString,
			final String urlPath) throws HttpHostConnectException{
		if(bodyString == null || urlPath == null) return null;
		Document xmlDoc = null;
		LogUtils.w("bodyString " + bodyString);
		String urlString = Utils.buildUrl(urlPath);
		LogUtils.i("New url requested: " + urlString);

		HttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		HttpConnectionParams.setTcpNoDelay(params, true);
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try{
			final HttpPost post = new HttpPost(urlString);

			// Add post data
			post.setEntity(new StringEntity(bodyString, "UTF-8"));

			// Execute the request
			final HttpResponse response = httpClient.execute(post);
			final HttpEntity httpEntity = response.getEntity();
			InputStream instream = httpEntity.getContent();
			String response_xml = Utils.convertStreamToString(instream);
			// The server body carries no XML declaration and one is prepended here. A body that
			// already starts with its own declaration would then fail to parse, because a
			// declaration must come first.
			response_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + response_xml; // hardcode here 

			LogUtils.i("Server response = " + response_xml);

			ByteArrayInputStream bais = new ByteArrayInputStream(response_xml.getBytes("UTF-8"));

			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			final DocumentBuilder db = dbf.newDocumentBuilder();
			// Every exception is caught below, so a network or parse failure returns null rather
			// than throwing.
			xmlDoc = db.parse(bais);

			bais.close();
			instream.close();
		}catch (ConnectTimeoutException e){
			e.printStackTrace();
		}catch (UnknownHostException  e){
			e.printStackTrace();
		}catch (SocketException  e){
			e.printStackTrace();
		}catch (Exception e) {
			LogUtils.e("Request data exception: " + e);
			e.printStackTrace();
		}finally{
			// When HttpClient instance is no longer needed, 
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			if (httpClient != null && httpClient.getConnectionManager() != null){
				// Each call builds its own client, so shutting its connection manager down here
				// cannot affect other requests.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return xmlDoc;
	}

	/**
	 * Post data to server and parse the response with the given SAX handler
	 * 
	 * @param bodyString
	 *            post method data
	 * @param urlPath
	 *            relative path to server
	 * @param handler
	 *            instance of SAX parser
	 * @return true if the response was parsed
	 * @throws UnknownHostException 
	 */
	public static boolean requestDataInputSource(final String bodyString,
			final String urlPath, XMLHandler handler)
	throws UnknownHostException {
		if(bodyString == null || urlPath == null) return false;
		
		LogUtils.w("bodyString: " + bodyString);
		final String urlString = Utils.buildUrl(urlPath);
		LogUtils.i("New url requested: " + urlString);
		boolean res = false;

		final HttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		HttpConnectionParams.setTcpNoDelay(params, true);
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try {
			final HttpPost post = new HttpPost(urlString);

			// Add post data
			post.setEntity(new StringEntity(bodyString, "UTF-8"));

			Logger.getAnonymousLogger().info("alden - start posting : " + urlString );

			// Execute the request
			HttpResponse response = httpClient.execute(post);

			Logger.getAnonymousLogger().info("alden - finish posting : " + urlString );

			final HttpEntity httpEntity = response.getEntity();
			InputStream instream = httpEntity.getContent();

			if (instream != null) {
				// A character-stream InputSource decodes the body as UTF-8 no matter what encoding
				// the XML declares. SAX ignores setEncoding once a reader is set.
				final InputSource source = new InputSource(new InputStreamReader(instream, "UTF-8"));
				source.setEncoding("UTF-8");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Namespace awareness controls which names the handler receives in its element
				// callbacks.
				spf.setNamespaceAware(true);
				SAXParser sp;					
				sp = spf.newSAXParser();

				final XMLReader xr = sp.getXMLReader();

				xr.setContentHandler(handler);

				xr.parse(source);

				instream.close();
				// true only when the body was present and fully parsed; the parsed data stays in
				// the handler.
				res = true;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.e("Exception: " + e);
			e.printStackTrace();
		}finally {
			// When HttpClient instance is no longer needed, 
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			if (httpClient != null && httpClient.getConnectionManager() != null){
				httpClient.getConnectionManager().shutdown();
			}
			// Any other throwable is swallowed as a failed request
			return res;
		}
	}

	/**
	 * Get an input source of the server response
	 * 
	 * @param urlString
	 *            absolute path to server
	 * @return input source of the response, or null on failure
	 * @throws HttpHostConnectException 
	 */
	public static InputSource requestDataIps(String urlString) throws HttpHostConnectException {
		InputSource ins = null;

		HttpPost httpPost;
		InputStream instream;

		HttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		HttpConnectionParams.setTcpNoDelay(params, true);
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try{
			// The URL is used as given (not passed through buildUrl), and the POST carries no
			// body.
			httpPost = new HttpPost(urlString);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			instream = entity.getContent();
			// The whole body is copied into memory before the finally block shuts the connection
			// down, so the returned InputSource stays readable afterwards. Closing a
			// ByteArrayInputStream has no effect on later reads.
			String response_xml = Utils.convertStreamToString(instream);

			LogUtils.w("Server response: " + response_xml);

			ByteArrayInputStream bais =  new ByteArrayInputStream(response_xml.getBytes("UTF-8"));

			ins = new InputSource(bais);

			instream.close();
			bais.close();

		}catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}catch (UnknownHostException  e){
			e.printStackTrace();
		}catch (SocketException  e){
			e.printStackTrace();
		}catch (Exception e) {
			LogUtils.e("Exception: " + e);
			e.printStackTrace();
		}finally{
			// When HttpClient instance is no longer needed, 
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			if (httpClient != null && httpClient.getConnectionManager() != null){
				httpClient.getConnectionManager().shutdown();
			}
			// Any other throwable is swallowed
			return ins;
		}
	}

	/**
	 * Validate 2 geo points
	 * @param p1 Geo point
	 * @param p2 Geo point
	 * @return true if 2 points have equal coordinates
	 */
	public static boolean isSamePoint(GeoPoint p1, GeoPoint p2) {
		// Two null points count as the same point.
		if (p1 == null && p2 == null) {
			return true;
		} else if ( (p1 != null && p2 == null)
				|| (p2 != null && p1 == null) ) {
			return false;
		}
		if (p1.getLatitudeE6() != p2.getLatitudeE6() || p1.getLongitudeE6() != p2.getLongitudeE6()) {
			return false;
		}
		return true;
	}

	/**
	 * Dump a geo point
	 * 
	 * @param p the geo-point
	 * @return the dump string
	 */
	public static String dumpPoint(GeoPoint p){
		return "(" + p.getLatitudeE6() + ", " + p.getLongitudeE6() + ")";
	}

	/**
	 * Convert inputStream to string
	 * 
	 * @param is
	 * @return a string 
	 * @throws IOException
	 */
	public static String convertStreamToString(final InputStream is) throws IOException {
		if (is != null) {
			final Writer writer = new StringWriter();

			final char[] buffer = new char[8192];
			// Decodes as UTF-8 whatever the server declares. The stream is left open for the
			// caller to close, and null gives "".
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}

			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Convert a XML Node to string
	 * @param node a XML node
	 * @return String value of the node
	 */
	public static String xmlToString(Node node) {
		try {
			Source source = new DOMSource(node);
			StringWriter stringWriter = new StringWriter();
			Result result = new StreamResult(stringWriter);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.transform(source, result);
			return stringWriter.getBuffer().toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		// A transform failure returns null.
		return null;
	}


	/**
	 * Returns the length of the stretch defined by the list of geo points
	 * @param points list of geo points
	 * @return length of the stretch defined by the list of geo points
	 */
	public static float getLengthOfStretch(List<GeoPoint> points) {
		int size = points.size();
		float[] result = new float[4];
		float totalLength = 0;
		for (int i = 0; i < size - 1; i++) {
			double lat1 = (double)points.get(i).getLatitudeE6();
			double lon1 = (double)points.get(i).getLongitudeE6();
			double lat2 = (double)points.get(i + 1).getLatitudeE6();
			double lon2 = (double)points.get(i + 1).getLongitudeE6();
			// distanceBetween writes metres into result[0]; the extra slots hold bearings. Fewer
			// than two points give 0, and a null list throws.
			Location.distanceBetween(lat1/1E6, lon1/1E6, lat2/1E6, lon2/1E6, result);
			totalLength += Math.abs(result[0]);
		}
		return totalLength;
	}

	/**
	 * Convert meters to kilo meters
	 * @param meters Distance in meter unit
	 * @return Distance in Kilometer unit
	 */
	public static String convertMetersToKM(float meters){
		// At most one decimal and no trailing zero: 2340 m gives "2.3" and 3000 m gives "3". The
		// decimal separator follows the device locale.
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(Math.abs(meters/1000));
	}

	/**
	 * Convert meters to mile
	 * @param meters Distance in meter unit
	 * @return Distance in Miles unit
	 */
	public static float convertMetersToMiles(float meters){
		// Whole miles only, as a float: 5000 m is about 3.107 and gives 3.0. Negative input is
		// made positive.
		return Math.round(Math.abs(meters/1609.344f));
	}

	/**
	 * Convert length from unit to another unit
	 * 
	 * @param fromUnit unit type to be converted from
	 * @param toUnit unit type to be converted to
	 * @param value the value to be converted
	 * @return new converted value
	 */
	public static float convertLength(String fromUnit, String toUnit, float value){
		LogUtils.i("Convert from " + fromUnit + " to " + toUnit + " with value" + value);
		if(fromUnit == null || toUnit == null) return 0;
		// Unit names are case-sensitive. Same-unit or unknown pairs, and null units, all return 0,
		// not the input value.
		if(fromUnit.equals("km") && toUnit.equals("mi")){
			return value / 1.609344f;
		} else if(fromUnit.equals("mi") && toUnit.equals("km")){
			return value * 1.609344f;
		} else if(fromUnit.equals("m") && toUnit.equals("km")){
			return value / 1000;
		} else if(fromUnit.equals("km") && toUnit.equals("m")){
			return value * 1000;
		} else if(fromUnit.equals("mi") && toUnit.equals("m")){
			return value * 1609.344f;
		} else if(fromUnit.equals("m") && toUnit.equals("mi")){
			return value / 1609.344f;
		}
		return 0;
	}

	/**
	 * Convert a string float to int (rounded).
	 * @param floatString String float
	 * @return int value
	 */
	public static int convertFloatToInt(String floatString) {
		if (floatString == null || floatString.length() == 0) {
			return 0;
		}
		// Non-numeric text throws NumberFormatException. Math.round rounds halves up: "2.5" gives
		// 3 and "-2.5" gives -2.
		Float f = Float.parseFloat(floatString);
		return Math.round(f.floatValue());
	}

	/**
	 * Convert byte arrays to hex-decimal String
	 * @param bytes byte array to be converted
	 * @return hexBytes
	 */
	public static String byteArrayToHex(byte[] bytes) {
		String retValue = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 256 and masking maps a signed byte to 0..255, so byte -1 becomes 255 and
			// prints as "ff". In the next line, b >> 4 & 15 groups as (b >> 4) & 15, which is the
			// high nibble. Output is two lowercase hex chars per byte.
			final int b = (bytes[i] + 256) & 255; // make it unsigned
			retValue = retValue + hextable[b >> 4 & 15] + hextable[b & 15];
		}
		return retValue;
	}

	/**
	 * Get string digest
	 * 
	 * @param text original string
	 * @param algorithm hash function
	 * @return encode string
	 */
	public static String digest(final String text, final String algorithm) {
		MessageDigest md;
		try {
			md = java.security.MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// An unknown algorithm name returns the input text itself, not a hash, so callers
			// cannot tell the two apart by type.
			return text;
		}
		md.update(text.getBytes(), 0, text.length());
		// MD5 gives 16 bytes, so the result is 32 hex characters.
		return byteArrayToHex(md.digest());
	}

	/**
	 * Get md5 hash password
	 * @param password original password
	 * @return hashed password
	 */
	public static String md5(String password) {
		return digest(password, "MD5");
	}

	/**
	 * Check the Internet connection for this phone
	 * 
	 * @return true if there is an available connection
	 */
	public static boolean checkInternetConnection(final Context ctx) {
		NetworkInfo info = null;
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = cm.getActiveNetworkInfo();
		// A connection still being set up counts as available. The shared
		// ConnectionManager.networkAvailable flag is updated as a side effect.
		if (info != null && info.isConnectedOrConnecting()) {
			ConnectionManager.networkAvailable = true;
		} else {
			ConnectionManager.networkAvailable = false;
		}
		return ConnectionManager.networkAvailable;
	}

	/**
	 * Decodes an image and scales it to reduce memory consumption, file is required from SDCard
	 * 
	 * @param f the image's path
	 * @return bitmap after decode
	 */
	public static Bitmap decodeFile(File f) {
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass only reads outWidth/outHeight and allocates no pixels. The stream is
			// consumed by it, so the file is opened again for the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = Constants.IMAGE_MAX_SIZE;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			if (height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE) {
				final int maxEdge = Math.max(height_tmp, width_tmp);
				final double requiredScale = (double)REQUIRED_SIZE / maxEdge;
				// The scale is 2 raised to the rounded number of halvings from the largest edge
				// down to the limit. With a limit of 1024 and a 4000 px edge: 1024/4000 = 0.256,
				// log(0.256)/log(0.5) ≈ 1.97, which rounds to 2, so scale 4 and the edge becomes
				// 1000. The rounding goes to the nearest power, not up, so a 1400 px edge gives
				// 0.45, which rounds to 0, and keeps scale 1.
				scale = (int)Math.pow(2, (int)Math.round(Math.log(requiredScale) / Math.log(0.5)));
			}

			//Decode with inSampleSize
			stream1.close();
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();

			return bitmap;
		} catch (IOException e) {}
		return null;
	}

	/**
	 * Save a bitmap as a file on local device
	 * @param bitmap Image data
	 * @param dir An output directory
	 * @param name An output name
	 * @param context Application context
	 * @return True if save successfully
	 */
	public static boolean saveFileToSDCard(Bitmap bitmap, String dir, String name, Context context) {        	

		//if the path doesn't exist, first create it  
		try {
			new File(dir).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			File f = new File(dir, name);
			OutputStream outStream = new FileOutputStream(f);
			// Always JPEG at quality 85, whatever extension the name carries. The file is then
			// also copied into the system image gallery.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
			outStream.flush();
			outStream.close();

			//Save to device
			MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads open input stream's bytes. The stream is left open.
	 * 
	 * @param in
	 * @return buffer read bytes value
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	/**
	 * <p>Logout current user from app and clear all user data from local storage of app</p>
	 * 
	 * @param context
	 */
	public static void logout(Context context){
		// The in-memory user, account and studio are cleared before the stored preferences.
		DataHelper.setUserStudio(null);
		DataHelper.setAccountHolder(null);
		DataHelper.setSelectedStudio(null);
		DataHelper.clearAllPreferences();
	}

	/**
	 * Check the validation of the email string value 
	 * @param email string value of email
	 * @return true if email being valid
	 */
	public static boolean checkEmail(String email){
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+"); 
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Check a string is true view password expression
	 * 
	 * @param password
	 * @return true if the password is acceptable
	 */
	public static boolean checkTrueViewPasswordExpression(String password){
		// Six to twelve characters with at least one digit and one uppercase letter: "Abc123"
		// passes, "abc123" does not.
		String regularExpression = "^(?=.*\\d)(?=.*[A-Z])(?=.*[a-zA-Z0-9]).{6,12}$";
		Pattern pattern = Pattern.compile(regularExpression); 
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}
	
	/**
	 * Check a string is contian number only
	 * 
	 * @param numberString
	 * @return true if just number
	 */
	public static boolean checkNumberOnlyString(String numberString){
		// The star also accepts the empty string.
		String regularExpression = "^[0-9]*$";
		Pattern pattern = Pattern.compile(regularExpression); 
		Matcher matcher = pattern.matcher(numberString);
		return matcher.matches();
	}
	
	/**
	 * Check a string is a 10 digits number phone
	 * 
	 * @param phone
	 * @return true if it is phone number format
	 */
	public static boolean check10DigitsPhoneNumber(String phone){
		// Exactly ten ASCII digits with no spaces, dashes or brackets.
		String regularExpression = "^[0-9]{10}$";
		Pattern pattern = Pattern.compile(regularExpression); 
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	
	/**
	 * Decode a file to a bitmap
	 * @param context Context
	 * @param fileUri Uri of the file 
	 * @return the correspond bitmap
	 */
	public static Bitmap decodeFile(Context context, Uri fileUri) {
		Bitmap decodeBitmap = null;
		try {
			InputStream stream = context.getContentResolver().openInputStream(fileUri);

			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The content stream is consumed by this bounds pass, so the Uri is opened a second
			// time below.
			o.inJustDecodeBounds = true;			
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = Constants.IMAGE_MAX_SIZE;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			if (height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE) {
				final int maxEdge = Math.max(height_tmp, width_tmp);
				final double requiredScale = (double)REQUIRED_SIZE / maxEdge;
				// Same power-of-two scale as decodeFile(File); see the worked example there.
				scale = (int)Math.pow(2, (int)Math.round(Math.log(requiredScale) / Math.log(0.5)));
			}

			//Decode with inSampleSize
			stream = context.getContentResolver().openInputStream(fileUri);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;			
			decodeBitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		return decodeBitmap;
	}
	
	/**
	 * Decode a file to a bitmap
	 * @param context Context
	 * @param filePath path of the file 
	 * @param maxSize not used, the size limit is always 1024
	 * @return the correspond bitmap
	 */
	public static Bitmap decodeFile(Context context, String filePath, int maxSize) {
		Bitmap decodeBitmap = null;
		try {
			File file = new File(filePath);

			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;			
			FileInputStream stream = new FileInputStream(file);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = Constants.IMAGE_MAX_SIZE;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			if (height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE) {
				final int maxEdge = Math.max(height_tmp, width_tmp);
				final double requiredScale = (double)REQUIRED_SIZE / maxEdge;
				// Same power-of-two scale as decodeFile(File). The maxSize argument plays no part;
				// only Constants.IMAGE_MAX_SIZE is used.
				scale = (int)Math.pow(2, (int)Math.round(Math.log(requiredScale) / Math.log(0.5)));
			}

			//Decode with inSampleSize			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;			
			stream = new FileInputStream(file);
			decodeBitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
		} catch (IOException e) {}

		return decodeBitmap;
	}

	/**
	 * Check SDCard availability
	 * @return True if available
	 */
	public static boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}	
		return false;
	}

	/**
	 * Get the url of Facebook avatar image 
	 * @param id Facebook id
	 * @return avatar's url
	 */
	public static String getUrlFacebookUserAvatar(String id) {
		URL imageURL;
		String location = null;
		try {
			imageURL = new URL("http://graph.facebook.com/" + id
					+ "/picture");

			// setFollowRedirects is static and applies to every HttpURLConnection in the process,
			// not just this one. Turning it off lets the redirect's Location header, which is the
			// image address, be read instead of followed.
			HttpURLConnection.setFollowRedirects(false);

			HttpURLConnection conn = (HttpURLConnection) imageURL
					.openConnection();

			// Reading a header sends the request. Without a redirect the result is null.
			location = conn.getHeaderField("Location");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Get a Facebook avatar from its url
	 * @param id Facebook id
	 * @return avatar bitmap data
	 */
	public static Bitmap getFacebookAvatar(String id){
		try {
			// A null avatar address makes new URL throw MalformedURLException, an IOException, so
			// the method returns null.
			HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getUrlFacebookUserAvatar(id)).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Download image from url and save to the desination folder to cache on device
	 * @param imageUrl
	 * @param destinationFolder
	 * @param imageName
	 * @return status download
	 */
	public static boolean downloadImage(String imageUrl, String destinationFolder, String imageName){

		LogUtils.i("Image downloading: Downloading image having url = " + imageUrl);        
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(imageUrl);
		try{
			HttpResponse response = client.execute(getRequest);
			final int responseStatus = response.getStatusLine().getStatusCode();
			// Any status other than 200 counts as failure and nothing is written.
			if (responseStatus != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + responseStatus + " while retrieving bitmap from " + imageUrl);
				return false;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					//1. Get the input stream
					inputStream = entity.getContent();

					//2. make sure the output is available to save the data
					File imageFolder = new File(destinationFolder);
					if(!imageFolder.exists()){
						imageFolder.mkdirs();
					}

					//3. Write to the local storage path
					FileOutputStream out = new FileOutputStream(destinationFolder + imageName);
					byte[] buff = new byte[1024];
					int len;
					while ((len = inputStream.read(buff)) > 0) {
						out.write(buff, 0, len);
					}
					out.flush();
					out.close();

				} finally {
					if (inputStream != null) {                       
						inputStream.close();
					}
					// Releases the connection even when writing the file failed.
					entity.consumeContent();
				}
			} else {
				return false;
			}
		} catch (IOException e) {
			getRequest.abort();
			e.printStackTrace(); 
			return false;
		} catch (IllegalStateException e) {
			getRequest.abort();
			e.printStackTrace(); 
			return false;
		} catch (Exception e) {
			getRequest.abort();
			e.printStackTrace(); 
			return false;
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				client.close();
			}
		}

		return true;
	}

	/**
	 * Build URL from relative String to absolute String with the domain setting
	 * 
	 * @param urlString
	 * @return absolute String
	 */
	public static String buildUrl(String urlString){
		// Plain concatenation with no separator, so the configured domain and the relative path
		// must supply exactly one slash between them.
		return ConfigParams.getServerDomain() + urlString;
	}

	/**
	 * Work with actions need authentication
	 * @param context Context is BaseActivity or inherited from BaseActivity for saving job after authentication and working as delegator
	 * @param actionJob Job to do when user is authenticated
	 * @param skipJob Job to do when user cancel authenticating 
	 * @param interceptorJob Job to do instead of default go to authentication screen
	 */
	public static void actionWithAuthentication(Context context, Runnable actionJob, Runnable skipJob, Runnable interceptorJob){
		// A context that is not a BaseActivity does nothing: no action, no skip and no login
		// screen.
		if (context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity)context;
			// The job is stored on the activity before the check, so it can still run once the
			// login screen returns.
			baseActivity.actionJob = actionJob;
			// A null skipJob keeps whatever skip job the activity already holds.
			if (skipJob != null) {
				baseActivity.skipJob = skipJob;
			}

			AccountHolder account = DataHelper.getAccountHolder();
			// Check login
			if (Utils.isAuthenticated() && (account == null || account.getUser().isAccountHolder())) {
				// Do action without authenticating
				actionJob.run();
			} else {
				if (interceptorJob != null) {
					interceptorJob.run();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					((BaseActivity)context).startActivityForResult(intent, Constants.REQUEST_CODE_AUTHENTICATION);
				}
			}
		}
	}

	/**
	 * Show confirmation dialog with two options (button names can be changed)
	 * @param context Context
	 * @param title Title of dialog
	 * @param message Message of dialog
	 * @param screenName Current screen name used for checking screen status
	 * @param positiveListener Listener if click positive button
	 * @param negativeListener Listener if click negative button
	 * @param positiveButton Custom name for positive button (default is the "OK" title)
	 * @param negativeButton Custom name for negative button (default is the "Cancel" title)
	 * @throws WindowManager.BadTokenException
	 */
	public static void showConfirmationDialog(Context context, String title, String message, String screenName, final AlertDialogListener positiveListener, final AlertDialogListener negativeListener, String positiveButton, String negativeButton) throws WindowManager.BadTokenException  {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);       

		alertDialog.setCancelable(true);
		alertDialog.setTitle(title);        
		alertDialog.setMessage(message);        
		positiveButton = (positiveButton == null) ? context.getString(R.string.title_button_ok) : positiveButton;
		negativeButton = (negativeButton == null) ? context.getString(R.string.title_button_cancel) : negativeButton;
		// Labels and listeners are crossed over with the builder slots: the positive label and
		// listener go on setNegativeButton, and the negative ones on setPositiveButton. Keep each
		// label with its own listener when editing.
		alertDialog.setNegativeButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(positiveListener != null){
					positiveListener.onEvent();
				}
			}
		});

		alertDialog.setPositiveButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(negativeListener != null){
					negativeListener.onEvent();
				}
			}
		});

		AlertDialog dialog = alertDialog.create();
		try {
			// The dialog shows only while the named screen is running; otherwise it is built and
			// dropped.
			if(ScreenManager.isRunning(screenName)){
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show an information dialog
	 * @param context Context
	 * @param title Title of dialog (put empty "" to hide title)
	 * @param message Message of dialog
	 * @param screenName Current screen name used for checking screen status (put "BaseActivity" to always show dialog)
	 * @param listener Listener when click "OK" 
	 * @throws WindowManager.BadTokenException
	 */
	public static void showMessageDialog(Context context, String title, String message, String screenName, final AlertDialogListener listener) throws WindowManager.BadTokenException {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// A null title throws here; pass "" to leave the title off.
		if(!title.equals("")){
			alertDialog.setTitle(title);
		}		

		alertDialog.setMessage(message);         

		alertDialog.setPositiveButton(context.getString(R.string.title_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(listener != null){
					listener.onEvent();
				}
			}
		});

		AlertDialog dialog = alertDialog.create();
		try {
			// The name "BaseActivity" in any letter case skips the running-screen check.
			if((screenName.equalsIgnoreCase("BaseActivity") || ScreenManager.isRunning(screenName)) && !dialog.isShowing()){
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Return user authenticated state
	 * @return true if authenticated
	 */
	public static boolean isAuthenticated(){
		// Not authenticated when any of these holds: no stored user id, a loaded account whose
		// user is not an account holder, or the true-view flag is set.
		if(DataHelper.getUserIDOnRef().equalsIgnoreCase("")){
			return false;
		}
		AccountHolder account = DataHelper.getAccountHolder();
		if (account != null && !account.getUser().isAccountHolder()) {
			return false;
		}
		return !DataHelper.getUserTrueViewOnRef();
	}

	/**
	 * Get date object from string value
	 * @param dateString String format of date
	 * @return Date object
	 */
	public static Date stringToDate(String dateString){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		simpleDateFormat.setLenient(true);
		try {
			// "S" counts milliseconds as a plain number, so ".5" is 5 ms, not 500 ms. Lenient
			// parsing rolls overflowing fields forward, so month 13 becomes January of the next
			// year.
			return simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An unparsable string gives the current time, not null, so callers cannot tell failure
		// from "now".
		return new Date();
	}

	/**
	 * Get date object from string value with a specific timezone
	 * @param dateString String of date
	 * @param timeZoneString
	 * @return Date object
	 */
	public static Date stringToDate(String dateString, String timeZoneString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		simpleDateFormat.setLenient(true);
		// An unknown zone ID makes TimeZone.getTimeZone return GMT.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
		simpleDateFormat.setTimeZone(timeZone);
		try {
			return simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Date();		
	}
	
	/**
	 * Convert UTC string date to a string date by a timezone
	 * @param utcDateString UTC string
	 * @param timeZoneString TimeZone
	 * @param dateFormat output format
	 * @return String format of date
	 */
	public static String utcStringToDateStringByTimezone(String utcDateString, String timeZoneString, String dateFormat){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date utcDate = new Date();
		try {
			// parse(String) stops once the pattern is satisfied, so trailing text such as ".0"
			// milliseconds is ignored. On failure the current time is formatted instead.
			utcDate = simpleDateFormat.parse(utcDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(dateFormat == null || dateFormat.equalsIgnoreCase("")){
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		format.setTimeZone(timeZone);
		return format.format(utcDate);
	}

	/**
	 * Get a string format of a date value
	 * @param date Date object
	 * @return String format of date
	 */
	public static String dateToString(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		return simpleDateFormat.format(date);
	}
	/**
	 * Get a string format of a date value including time zone
	 * @param date Date object
	 * @return String format of date
	 */
	public static String dateToStringWithTimezone(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		String dateString = simpleDateFormat.format(date);
		TimeZone timeZone = simpleDateFormat.getTimeZone();
		// false asks for the standard-time abbreviation, so during daylight saving time the suffix
		// still names standard time.
		String timezoneString = timeZone.getDisplayName(false, TimeZone.SHORT);
		return dateString + " " + timezoneString;
	}

	/**
	 * Get a time string format of a date value
	 * @param date Date object
	 * @return hh:mm a String format of date
	 */
	public static String dateToTimeString(Date date) {
		// 12-hour clock with an AM/PM marker in the device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
		return simpleDateFormat.format(date);
	}

	/**
	 * Get a short date string format of a date value (yyyy-MM-dd format)
	 * @param date Date object
	 * @return String short format of date
	 */
	public static String dateToShortDateString(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}

	/**
	 * Get a long date string format of a date value (EEE, MMM dd, yyyy format)
	 * @param date Date object
	 * @return String long format of date
	 */
	public static String dateToLongDateString(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
		return simpleDateFormat.format(date);
	}	

	/**
	 * To get cached image file
	 * @param folder name of image folder
	 * @param imageId name of image file
	 * @return image after init
	 */
	public static Bitmap getImage(String folder,String imageId) {
		if(!isSDCardAvailable()){
			return null;
		}		
		Bitmap bmp = null;
		try {
			String imageFile = imageId + ".jpg";
			if(imageFile != null){
				// A missing image file is not an error: it is logged and null is returned.
				InputStream is = new FileInputStream(cacheDirPath() + "/"
						+ folder + "/images/" + imageFile);		        

				// Decode bitmap
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Purgeable pixels may be released by the system under memory pressure and decoded
				// again when drawn.
				options.inPurgeable = true;
				bmp = BitmapFactory.decodeStream(is, null, options);			
				is.close();				
			}		

		} catch (FileNotFoundException e) {
			LogUtils.d("No image file found for Id : " + imageId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Refresh the map view (prompt it to redraw) by zoom in/out, need save the last time update map view within threaded update map 
	 * 
	 * @param mapView
	 * @param forceRefresh Indicate to refresh map or not (no matter when to call this function). It's used to call it on Threads like Gps location update 
	 */
	public static void refreshMapView(MyMapView mapView, boolean forceRefresh) {
		if (mapView == null) {
			return;
		}
		try {
			long currTime = System.currentTimeMillis();
			// The throttle timestamp is static and shared by all map views. The first call always
			// refreshes, because lastRefreshMapView starts at 0.
			long timeInterval = currTime - lastRefreshMapView;
			//Check time to refresh map, one Thread should distance this call over 10000 else only one first Thread can refresh map   
			if (timeInterval > 10000 || forceRefresh) {
				LogUtils.e("Refresh map");
				lastRefreshMapView = currTime;
				// Zooming in and straight back out forces the map to redraw its tiles and overlays
				// at the same zoom level.
				mapView.getController().zoomIn();
				mapView.getController().zoomOut();
				mapView.invalidate();
			} else {
				LogUtils.e("No need refresh map -->" + timeInterval);
			}
		} catch(OutOfMemoryError ooMemoryE) {
			// Running out of memory during the redraw skips this refresh instead of crashing.
			System.gc();
		} catch (Exception e) {
			LogUtils.e("Zooming..." + e);
		}
	}

	/**
	 * Hide all shown ballon overlay on map except at givenPoint 
	 * @param mapView Map view
	 * @param givenPoint Point to keep showing on map
	 */
	public static void hideAllBalloon(MyMapView mapView, GeoPoint givenPoint) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonOverlay) {
				BalloonOverlay overlayItem = (BalloonOverlay) overlay;
				if (givenPoint != null) {
					// Matching is exact microdegree equality through isSamePoint. A null
					// givenPoint hides every balloon.
					if (!Utils.isSamePoint(givenPoint, overlayItem.getGeoPoint())) {
						overlayItem.hideBalloon();
					}
				} else {
					overlayItem.hideBalloon();
				}
			}
		}
	}

	/**
	 * Set up the bounds for the desired marker (pin) so that its bottom center marks the location<br/>
	 * Return a marker used for overlays to draw
	 * @param resId Drawable resource of the pin 
	 * @param context Current context 
	 * @return Marker pin
	 */
	public static Drawable getMarker(int resId, Context context) {
		// copy() makes a mutable ARGB_8888 bitmap separate from the decoded resource.
		Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
		Drawable marker = new BitmapDrawable(bitMap);        
		// Bounds put the bottom centre of the pin on the location. A 40x60 image gets (-20, -60,
		// 20, 0).
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	/**
	 * Get geo point from address string using Google Service API 
	 * @param strAddress Address string to search
	 * @return Geo point
	 */
	public static GeoPoint getGeoPointOfAddress(String strAddress) {
		String urlGoogleServer = "http://maps.googleapis.com/maps/api/geocode/json?sensor=true&address=" + URLEncoder.encode(strAddress);
		HttpURLConnection connection = null;
		String responseString = null;
		GeoPoint geoPoint = null;

		try {
			URL url = new URL(urlGoogleServer);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			responseString = convertStreamToString(connection.getInputStream());
			JSONObject replyObject = null;
			//Get geo point from received JSON
			try {				
				replyObject = new JSONObject(responseString);				
				JSONArray resultArray = replyObject.getJSONArray("results");
				if (resultArray != null && resultArray.length() > 0) {
					// Only the first geocoding result is used; no results leaves the point null.
					JSONObject jsonGeometry = resultArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");						
					// Degrees become microdegrees truncated toward zero: 51.5 becomes 51500000.
					geoPoint = new GeoPoint((int)(jsonGeometry.getDouble("lat") * 1E6), (int)(jsonGeometry.getDouble("lng") * 1E6));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Malformed or unexpected JSON returns null. A network failure is logged below and
				// also ends in null.
				return null;
			}		

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		} 
		return geoPoint;
	}
	
	/**
	 * Get address string from geo point using the Geocoder
	 * @param geopoint Geo point
	 * @param context Current context
	 * @return Address string
	 */
	public static String getAddressFromGeoPoint(GeoPoint geopoint, Context context) {
		String addressString = "";
		try {		
			double lat = geopoint.getLatitudeE6();
			lat = lat / 1E6;
			double lng = geopoint.getLongitudeE6();
			lng = lng / 1E6;

			//Decode this point using a geocoder in the getFromLocation method
			Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geoCoder.getFromLocation(lat, lng, 1);
			StringBuilder stringBuilder = new StringBuilder();
			// Address lines are joined with spaces and followed by the country name. No result or
			// any geocoder exception falls back to the localized no-address message.
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					stringBuilder.append(address.getAddressLine(i)).append(" ");
				}			
				stringBuilder.append(address.getCountryName());
			}
			addressString = stringBuilder.toString();
		} catch (Exception e) {
		}
		if (addressString.equals("")) {
			addressString = context.getString(R.string.message_noaddress);
		}

		return addressString;	
	}

	/**
	 * Fit list of points into the map view for visibility of all point 
	 * @param mapController Controller of the map
	 * @param geoPoints A list of points
	 */
	public static void fitPoints(MapController mapController, List<GeoPoint> geoPoints) {
		if (geoPoints == null) {
			return;
		}
		LogUtils.w("fitPoints begin"); 

		// The extremes start reversed so the first point sets both bounds. An empty list keeps
		// them, giving centre (0,0) and spans of 198000000 and 396000000.
		int maxLatitude = -90000000;
		int maxLongitude = -180000000;
		int minLatitude = 90000000;
		int minLongitude = 180000000;

		//Looking for a region to zoom into all icon at once - Begin
		for(GeoPoint point: geoPoints){            	

			maxLatitude = Math.max(maxLatitude, point.getLatitudeE6());
			minLongitude = Math.min(minLongitude, point.getLongitudeE6());
			minLatitude = Math.min(minLatitude, point.getLatitudeE6());
			maxLongitude = Math.max(maxLongitude, point.getLongitudeE6());
		}

		// Integer division truncates the midpoint toward zero by at most one microdegree.
		GeoPoint center = new GeoPoint((maxLatitude + minLatitude) / 2, (minLongitude + maxLongitude) / 2);

		// 10% padding keeps edge markers inside the view: a span of 1000000 becomes 1100000.
		int latSpan = (int)(Math.abs(maxLatitude - minLatitude) * 1.1);
		int lngSpan = (int)(Math.abs(maxLongitude - minLongitude) * 1.1);

		mapController.animateTo(center);
		mapController.zoomToSpan(latSpan, lngSpan);
		//Looking for a region to zoom into all icon at once - End
		LogUtils.w("fitPoints end - " + latSpan + " - " + lngSpan);
	}

	/**
	 * Fit point in map view with correct zoom view
	 * @param mapController Controller of the map
	 * @param geoPoint geo point
	 */
	public static void fitPointsWithZoomIn(MapController mapController, GeoPoint geoPoint) {
		mapController.animateTo(geoPoint);
		// Fixed zoom level 11 regardless of the current zoom.
		mapController.setZoom(11);
	}

	/**
	 * Format phone number as the following format: (???) ???-????
	 * @param phoneNumber Phone number string
	 * @return Formatted phone number
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.equals("")) {
			return "";
		}
		phoneNumber = phoneNumber.trim();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(");
		// Needs at least 10 characters after trimming, or substring throws. Anything past the
		// tenth is dropped: "5551234567" becomes "(555) 123-4567".
		stringBuilder.append(phoneNumber.substring(0, 3));
		stringBuilder.append(") ");
		stringBuilder.append(phoneNumber.substring(3, 6));
		stringBuilder.append("-");
		stringBuilder.append(phoneNumber.substring(6, 10));
		return stringBuilder.toString();
	}
	
	/**
	 * Sleep program in 10 second
	 */
	public static void applicationWaiting() {
		// Sleep 5 times for 2 seconds each
		for (int count = 0; count < 5; count++) {
			try {
				// An interrupt only cuts short the current 2 s sleep; the remaining ones still run
				// and the interrupt flag is cleared.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check is file exists in SDCard
	 * @param iconPath String path of file
	 * @return True/False
	 */
	public static boolean isFileExistsInSD(String iconPath) {
		File iconFile = new File(iconPath);

		return iconFile.exists();
	}
	
	/**
     * Transform dp to pixel depending on screen density
     * @param dp dp unit
     * @return pixel value
     */
	public static float dpToPixel(int dp){
		// Scales by the screen density: at density 1.5, 10 dp is 15 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, PortalApplication.getinstance().getApplicationContext().getResources().getDisplayMetrics());
	}
	/**
	 * Interface alert dialog listener
	 */
	public static interface AlertDialogListener{

		public void onEvent();
	}

	/**
	 * Truncate and text with ... extension
	 * @param textInput String to be truncated
	 * @param maxLength the max of the input text
	 * @return truncated string
	 */
	public static String truncateText(String textInput, int maxLength) {
		if (textInput == null) {
			return "";
		} else if (textInput.length() < maxLength) {
			return textInput;
		} else {
			textInput = textInput.substring(0, maxLength);
			//Truncate end string if it's in the middle of a word
			int lastSpace = textInput.lastIndexOf(" ");
			if (lastSpace == textInput.length()-1) {
				textInput = textInput.trim();
				return textInput + "...";
			} else if (lastSpace < 0) {
				// No space to cut at, keep the whole truncated part
				return textInput + "...";
			} else {
				// Cuts back to the last space: "hello world" with maxLength 8 gives "hello wo",
				// which becomes "hello...". A trailing space is trimmed instead, and text with no
				// space keeps all maxLength chars.
				String result = textInput.substring(0, lastSpace);
				result = result.trim();
				return result + "...";
			}
		}
	}

	/**
	 * Save application data and serialize it to the serial data folder on external storage
	 * @param context current context
	 */
	public static void saveAppData(Context context){
		try {
			// The new state is written to a temporary file first, so a failed write returns here
			// and leaves app_data.md and its backup untouched.
			FileOutputStream fileOutputStream = new FileOutputStream(Utils.serializeDataDirectory()+"/app_data_new.md");
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(PortalApplication.getAppData());
			objectOutputStream.close();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File file = new File(Utils.serializeDataDirectory()+"/app_data.md");
		File fileBackup = new File(Utils.serializeDataDirectory()+"/app_data_backup.md");
		if (fileBackup.exists()) {
			fileBackup.delete();
		}
		// Rotation order matters: current becomes backup before new becomes current. If the
		// process stops between the two renames, only the backup exists, and loadAppData falls
		// back to it.
		file.renameTo(fileBackup);//rename the app_data to app_data_backup
		LogUtils.e("load backup data file from app data to backup");
		
		file = new File(Utils.serializeDataDirectory()+"/app_data_new.md");
		File fileApp = new File(Utils.serializeDataDirectory()+"/app_data.md");
		if (fileApp.exists()) {
			fileApp.delete();
		}
		file.renameTo(fileApp);//rename the app_data_new.md to app_data.md
		LogUtils.e("load backup data file from new app data to app data");
	}

	/**
	 * load backup app data file to normal app data file
	 * @param context
	 */
	private static void loadBackupDataFile(Context context){
		LogUtils.e("load backup data file");
		File fileBackup = new File(Utils.serializeDataDirectory()+"/app_data_backup.md");
		if (fileBackup.exists()) {
			File fileApp = new File(Utils.serializeDataDirectory()+"/app_data.md");
			if (fileApp.exists()) {
				fileApp.delete();
			}
			// The backup is renamed, not copied, so after this call there is no app_data_backup.md
			// until the next save.
			fileBackup.renameTo(fileApp);
			LogUtils.e("load backup data file from backup app data to app data");
			FileInputStream fileIn;
			try {
				fileIn = new FileInputStream(Utils.serializeDataDirectory()+"/app_data.md");
				ObjectInputStream objectInputStream = new ObjectInputStream(fileIn);
				AppData appData = (AppData) objectInputStream.readObject();
				
				objectInputStream.close();
				fileIn.close();

				// If reading fails, the in-memory app data is left as it was.
				if (appData != null) {
					PortalApplication.setAppData(appData);
					return;
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}				
		}
	}
	
	/**
	 * Load application data from the serial data folder on external storage
	 * @param context current context
	 */
	public static void loadAppData(Context context) {
		FileInputStream fileIn;
		try {
			fileIn = new FileInputStream(Utils.serializeDataDirectory()+"/app_data.md");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileIn);
			AppData appData = (AppData) objectInputStream.readObject();
			objectInputStream.close();
			fileIn.close();

			if (appData != null) {
				PortalApplication.setAppData(appData);
			}else{
				// A missing, corrupt or unreadable main file, or a null object, all fall back to
				// the backup file.
				loadBackupDataFile(context);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			loadBackupDataFile(context);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			loadBackupDataFile(context);
		} catch (IOException e) {
			e.printStackTrace();
			loadBackupDataFile(context);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			loadBackupDataFile(context);
		}		
	}

	/**
	 * Delete a file
	 * @param path Path of the file  
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}		
	}
	
	/**
	 * Get a random string
	 * @param length the required length number
	 * @return random string
	 */
	public static String getRandomString(int length)
	{
		Random generator = new Random();
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;
		for (int i = 0; i < length; i++){
			// Characters come only from the 36 lowercase letters and digits. Length 0 gives "".
			tempChar = ALLOWED_CHARACTERS.charAt(generator.nextInt(ALLOWED_CHARACTERS.length()));
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}

	/**
	 * Upload a video with its xml metadata as a multipart form <br/>
	 * @param fieldName form field name of the video part
	 * @param subfix file name of the video inside the video folder
	 * @param xmlFileName file name of the metadata part
	 * @param sMetadata xml metadata content
	 * @return the video id the server replies with, 0 on failure
	 */
	public static int uploadFile(String fieldName, String subfix, String xmlFileName, String sMetadata) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The boundary is 16 random characters from ALLOWED_CHARACTERS. It is not checked against
		// the metadata or the video bytes.
		String boundary = getRandomString(16);
		int bufferSize = 1024 * 1024;
		int responseCode = 0;

		String sourceFileUri = videoDirectory() + "/" + subfix;

		// Check the path of video to upload
		File sourceFile = new File(sourceFileUri); 
		// Returns 0 before any network work when the video file is missing.
		if (!sourceFile.isFile()) { 
			Log.e("uploadFile", "Source File not exist :"); 
			return 0; 
		}    	
		try{ 
			System.out.println("alden responseserver starts");
			FileInputStream fileInputStream = new FileInputStream(sourceFile);
			String urlString = Utils.buildUrl("/video/upload");

			HttpURLConnection connection = (HttpURLConnection) (new URL(urlString)).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true); 
			connection.setUseCaches(false);

			connection.setRequestMethod("POST");

			// The session token travels as a custom "token" header, not inside the multipart body.
			connection.setRequestProperty("token", DataHelper.getTokenOnRef());

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			String xmlPartBegin="";
			// Only the form field name loses ".xml": "meta.xml" is sent as field "meta" with
			// filename "meta.xml".
			String xmlFileName_short = xmlFileName.replace(".xml", "");
			xmlPartBegin= twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"" + xmlFileName_short +"\";filename=\"" + xmlFileName + "\"" + lineEnd
					+"Content-Type: application/xml; charset=utf-8" + lineEnd + lineEnd+
					sMetadata + 
					lineEnd;

			String xmlPartNewLine= twoHyphens + boundary + lineEnd 
					+"Content-Disposition: form-data; name=\"" + fieldName +"\";filename=\"" + subfix + "\"" + lineEnd
					+"Content-Type: application/octet-stream" + lineEnd
					+"Content-Transfer-Encoding: binary" + lineEnd + lineEnd;

			String lastBits = lineEnd+twoHyphens + boundary + twoHyphens + lineEnd;

			// The fixed streaming length must equal every byte written below: the XML part, the
			// video part header, the file bytes and the closing boundary. available() on a freshly
			// opened FileInputStream gives the remaining file size. If a part string changes and
			// this sum is not kept in step, the write or close fails with an IOException.
			connection.setFixedLengthStreamingMode(fileInputStream.available()+ xmlPartBegin.getBytes().length+
					xmlPartNewLine.getBytes().length + 
					lastBits.getBytes().length);

			// Same sum as the streaming length above; the header and the fixed length must agree.
			connection.setRequestProperty("Content-Length", String.valueOf(fileInputStream.available()+ xmlPartBegin.getBytes().length+
					xmlPartNewLine.getBytes().length + 
					lastBits.getBytes().length));                

			DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

			// Part order on the wire: XML metadata part, video part header, raw video bytes,
			// closing boundary.
			dataOutputStream.write(xmlPartBegin.getBytes());
			dataOutputStream.write(xmlPartNewLine.getBytes());  

			int bytesAvailable = fileInputStream.available(); 
			Log.i("uploadFile", "sending bytesAvailable : " + bytesAvailable); 
			int bytesRead;
			// The chunk size is the smaller of what is left and 1 MB. A 2.5 MB file goes out as 1
			// MB, 1 MB and 0.5 MB. Then available() is 0, the read asks for 0 bytes, gets 0 and
			// the loop ends. An empty file skips the loop.
			bufferSize = Math.min(bytesAvailable, bufferSize);
			Log.i("uploadFile", "sending bufferSize : " + bufferSize);
			byte[] buffer = new byte[bufferSize];

			// Read file
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			Log.i("uploadFile", "start 1 sending : " + bytesRead);  
			while (bytesRead > 0) {  
				Log.i("uploadFile", "start sending : " + bytesRead);  
				dataOutputStream.write(buffer, 0, bytesRead);     
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, bufferSize);  
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
				Log.i("uploadFile", "pause sending : " + bytesRead);  
			}

			// writeBytes keeps only the low byte of each char, while the length above was counted
			// with getBytes(). The two agree only because the boundary and separators are plain
			// ASCII.
			dataOutputStream.writeBytes(lastBits);                           

			dataOutputStream.flush();
			dataOutputStream.close();
			fileInputStream.close(); 

			responseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + responseCode);

			if(responseCode == 200){
				LogUtils.i("File Upload Completed - " + serverResponseMessage);
			}


			DataInputStream inStream = new DataInputStream ( connection.getInputStream() );
			String str;	
			StringBuffer buf = new StringBuffer();
			while (( str = inStream.readLine()) != null)
			{
				buf.append(str);
				System.out.println("alden responseserver = " + str);
			}
			inStream.close();  
			// The server is expected to reply with a bare decimal video id. An empty or
			// non-numeric body throws NumberFormatException, which is caught below and turns into
			// 0. A non-success status makes getInputStream throw, which also ends in 0.
			return Integer.parseInt(buf.toString().trim());

		} catch (MalformedURLException ex) { 

			ex.printStackTrace(); 
			Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
		} catch (Exception e) { 
			e.printStackTrace(); 
			Log.e("Exception", "Exception : " + e.getMessage(), e); 
		}    

		return 0;    
	}

	/**
	 * Check file exists
	 * @param path the path of file
	 * @return true if exists
	 */
	public static boolean checkFileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check tournament is future or not
	 * 
	 * @param item Given tournament to check
	 * @return True if tournament is future
	 */
	public static boolean isFutureTournament(Tournament item) {			
		// Now is rebuilt from its fields in local time, which drops the milliseconds.
		Date dateNow = new Date(Calendar.getInstance().getTime().getYear(), Calendar.getInstance().getTime().getMonth(),
				Calendar.getInstance().getTime().getDate(), Calendar.getInstance().getTime().getHours(),
				Calendar.getInstance().getTime().getMinutes(), Calendar.getInstance().getTime().getSeconds());
		// Strictly after now; a tournament starting exactly now is not future.
		if (item.getBeginTimeWithDeviceTimeZone().compareTo(dateNow) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check tournament is past or not
	 * 
	 * @param item Given tournament to check
	 * @return True if tournament is past
	 */
	public static boolean isPastTournament(Tournament item) {
		Date dateNow = new Date(Calendar.getInstance().getTime().getYear(), Calendar.getInstance().getTime().getMonth(),
				Calendar.getInstance().getTime().getDate(), Calendar.getInstance().getTime().getHours(),
				Calendar.getInstance().getTime().getMinutes(), Calendar.getInstance().getTime().getSeconds());
		// Strictly before now; a tournament ending exactly now is not past.
		if (item.getEndTimeWithDeviceTimeZone().compareTo(dateNow) < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check tournament is currently active or not
	 * 
	 * @param item Given tournament to check
	 * @return True if tournament is currently active
	 */
	public static boolean isCurrentActiveTournament(Tournament item) {			
		// Current means started, not yet ended and flagged active, so both boundary instants count
		// as current.
		return !isFutureTournament(item) && 
				!isPastTournament(item) && 
				item.getIsActive();
	}
}
