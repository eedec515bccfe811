/*
 * Gets one device location and hands it to a LocationResult callback. getLocation registers a
 * listener on each enabled provider, GPS and network, and schedules a 20 s timer. The first
 * reading from either listener cancels the timer, reports that reading and removes both listeners.
 * If the timer fires first, GetLastLocation removes the listeners and reports the newer of the
 * providers' last known locations, or null. With no provider enabled, it shows a dialog leading to
 * the location settings and returns false. A second getLocation call replaces the callback and
 * timer that the first call stored.
 */
package com.cyvetro.parentportal2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.cyvetro.parentportal2.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService {
	Timer timer;
	LocationManager locationManager;
	LocationResult locationResult;
	/**
	 * Set by getLocation and read by GetLastLocation; a check that throws leaves its flag at the
	 * previous value, because the exception is swallowed.
	 */
	boolean isGPSEnabled = false, isNetworkEnabled = false;
	
	public boolean getLocation(final Context context, LocationResult result)
	{
		//LocationResult callback passes the location value to the caller.
		locationResult = result;
		if(locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
 
		//exceptions will be thrown if provider is not permitted.
		try { isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch(Exception ex) {}
		try { isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch(Exception ex) {}
 
		if(isGPSEnabled || isNetworkEnabled) {
			//don't start listeners if no provider is enabled
			if (isGPSEnabled) {
				// A time and distance of 0 ask for every update; this overload delivers callbacks
				// on the calling thread's Looper, so getLocation must be called from a thread that
				// has one.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}
			
			timer=new Timer();
			timer.schedule(new GetLastLocation(), 20000);
			
	    } else {
	    	
			final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    	if (context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.message_enableGPSsetting));
				builder.setCancelable(true);
				
				// The OK button both closes the dialog and opens the location settings; cancelling
				// with back only closes it.
				builder.setNegativeButton(context.getString(R.string.title_button_ok),new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialogInterface, int btn_position) {
						dialogInterface.dismiss();
						context.startActivity(intent);
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
	      // On false no update request is made and the callback is never called.
	      return false;
	    }
	 
		return true;
	}
	
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Cancelling the timer first keeps GetLastLocation from reporting a second result.
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider) {
			
		}
		public void onProviderEnabled(String provider) {
			
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};
 
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			// Mirrors the GPS listener, so whichever provider reports first wins and both
			// listeners are removed.
			locationManager.removeUpdates(locationListenerGps);
		}
		public void onProviderDisabled(String provider) {
			
		}
		public void onProviderEnabled(String provider) {
			
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};
 
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			 // Runs on the Timer's own thread, so in this path gotLocation is called off the main
			 // thread.
			 locationManager.removeUpdates(locationListenerGps);
			 locationManager.removeUpdates(locationListenerNetwork);
	 
			 Location net_loc=null,
					 gps_loc=null;
			 if(isGPSEnabled)
				 gps_loc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			 if(isNetworkEnabled)
				 net_loc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	 
			 //if there are both values use the latest one
			 if(gps_loc!=null && net_loc!=null) {
				 // Compares reading times in ms: GPS at 5000 and network at 4000 reports GPS, and
				 // equal times report network.
				 if (gps_loc.getTime() > net_loc.getTime()) {
					 locationResult.gotLocation(gps_loc);
				 } else {
					 locationResult.gotLocation(net_loc);
				 }
				 return;
			 }
	 
			 if(gps_loc!=null) {
				 locationResult.gotLocation(gps_loc);
				 return;
			 }
			 if(net_loc!=null) {
				 locationResult.gotLocation(net_loc);
				 return;
			 }
			 // Null means neither enabled provider had a live reading or a stored location.
			 locationResult.gotLocation(null);
		}
	}
	
	public static interface LocationResult{
		public void gotLocation(Location location);
	}
}
