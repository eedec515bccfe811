/*
 * Helpers that start a camera capture or a gallery pick, then a crop of the chosen image, and save
 * the crop as a JPEG. The caller must pass an Activity as the Context and forward its
 * onActivityResult calls to onPhotoChooserActivityResult. That method tells the steps apart by
 * request code. A capture or a pick launches the crop activity, and the crop result comes back to
 * the same method and ends in ICropImageSpec.OnGotImage. The Uri of the last capture is kept in a
 * static field between starting the camera and handling its result.
 */
package com.vn.daltenor.commons;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtil {
	
	/**
	 * These request codes are the only way onPhotoChooserActivityResult tells the three results
	 * apart, so the caller must pass requestCode through unchanged.
	 */
	private static final int PICKER_IMAGE_ACTIVITY_REQUEST_CODE = 101010101;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101010102;
	private static final int CROP_IMAGE_ACTIVITY = 101010103;
	
	/* last Uri start camera */
	private static Uri lastUriStartPhoto = null;

	/**
	 * Inserts an empty MediaStore row first so the camera writes into that Uri, and remembers the
	 * Uri for onCapturedCallBack.
	 */
	public static Uri startPhotoCaptureActivity(Context context) {
		String fileName = System.currentTimeMillis() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION,
				"Image capture by camera");
		Uri imageUri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) context).startActivityForResult(takePictureIntent,
				CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		lastUriStartPhoto = imageUri;
		return imageUri;
	}

	public static void startPhotoPickerActivity(Context context) {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		((Activity) context).startActivityForResult(getImage,
				PICKER_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Returns the picked Uri string only if it resolves to a file path in MediaStore; a wrong
	 * request code, a non-OK result, missing data, a failed query or an empty cursor all give
	 * null.
	 */
	public static String onPickerCallBack(int requestCode, int resultCode,
			Context context, Intent data) {
		String fileURI = null;
		if ((requestCode == PICKER_IMAGE_ACTIVITY_REQUEST_CODE)
				&& resultCode == Activity.RESULT_OK) {
			if (data == null)
				return null;
			Uri uri = data.getData();

			if (uri == null)
				return null;
			File file = null;
			try {
				file = convertImageUriToFile(uri, ((Activity) context));
			} catch (Exception e) {
				return null;
			}
			if (file == null) {
				return null;
			}
			return uri.toString();
		}
		return fileURI;
	}


	public static String onCapturedCallBack(int requestCode, int resultCode,
			Intent data, Context context) {
		String fileURI = null;
		// A null remembered Uri gives null here, and the data Intent is not read because the image
		// was written to the pre-inserted Uri.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			Uri imgUri = lastUriStartPhoto;
			if (resultCode == Activity.RESULT_OK) {
				if (imgUri == null)
					return null;
				File imageFile = null;
				try {
					imageFile = convertImageUriToFile(imgUri, ((Activity) context));
				} catch (Exception ex) {
				}
				if (imageFile != null) {
					fileURI = imgUri.toString();
				} else {
					// An unresolvable capture or a cancelled one deletes the pre-inserted row so
					// no empty media entry remains.
					context.getContentResolver().delete(imgUri, null, null);
					return null;
				}
			} else if (imgUri != null) {
				context.getContentResolver().delete(imgUri, null, null);
			}
		}
		return fileURI;
	}

	/**
	 * Returns the DATA path of the first row, or null if there are no rows; getColumnIndexOrThrow
	 * throws if the column is absent, and callers catch that. The cursor is closed in all cases.
	 */
	private static File convertImageUriToFile(Uri imageUri, Activity activity) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.ORIENTATION };

			cursor = activity.getContentResolver().query(imageUri, proj, null,
					null, null);
			int fileColumnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				return new File(cursor.getString(fileColumnIndex));
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static void onPhotoChooserActivityResult(int requestCode, int resultCode,
			Intent data, Context context, ICropImageSpec callback)
	{
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			/* capture photo from camera */
			String fileUri = onCapturedCallBack(requestCode, resultCode, data,
					context);
			if (fileUri != null) {
				doCrop(Uri.parse(fileUri), (Activity) context, callback);
			}
		} else if (requestCode == PICKER_IMAGE_ACTIVITY_REQUEST_CODE) {
			/* pick photo from gallery */
			String fileUri = onPickerCallBack(requestCode, resultCode, context,
					data);
			if (fileUri != null) {
				doCrop(Uri.parse(fileUri), (Activity) context, callback);
			}
		} else if (requestCode == CROP_IMAGE_ACTIVITY) {
			if (data == null) {
				return;
			}
			// Because doCrop sets return-data to true, the crop activity returns the bitmap itself
			// in the "data" extra.
			Bitmap bitmap = data.getParcelableExtra("data");

			if (bitmap != null) {

				try {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// compressLevel is used as the JPEG quality, which Bitmap.compress reads on a
					// 0 to 100 scale.
					bitmap.compress(Bitmap.CompressFormat.JPEG, callback.compressLevel(), outStream);

					String folderPath = context.getExternalFilesDir(null)
							+ File.separator + ".appCaptured";

					File folder = new File(folderPath);

					if (!folder.exists()) {
						folder.mkdirs();
					}

					// The name takes the form captured-<current millis>.jpg inside the
					// .appCaptured folder of the app's external files directory.
					String filePath = folderPath + File.separator + "captured-"
							+ System.currentTimeMillis() + ".jpg";

					File imageToSave = new File(filePath);
					imageToSave.createNewFile();
					FileOutputStream fos = new FileOutputStream(imageToSave);
					try {
						fos.write(outStream.toByteArray());
					} finally {
						fos.close();
					}

					if (callback != null) {
						callback.OnGotImage(bitmap, filePath);
					}

				} catch (Exception e) {
					// Any failure while compressing or writing is only printed, and OnGotImage is
					// then not called.
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Starts the system crop action on the image, taking the aspect ratio and output size from the
	 * spec; a failure to launch is printed and swallowed.
	 */
	private static void doCrop(Uri uri, Activity activity, ICropImageSpec callback) {					
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
	
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", callback.aspectX());
			intent.putExtra("aspectY", callback.aspectY());
			intent.putExtra("outputX", callback.realWidthWish());
			intent.putExtra("outputY", callback.realHeightWish());
			intent.putExtra("return-data", true);

			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
