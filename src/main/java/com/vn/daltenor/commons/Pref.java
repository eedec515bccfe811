package com.vn.daltenor.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over one private preferences file; calls made before init write nothing and reads
 * return the default.
 */
public class Pref {
	/* shared preferences file name */
	final static String PREF_FILE_NAME = "pref.xml";

	/* assign context when init Pref */
	static Context context;

	/* init Pref for first time */
	public static void init(Context context) {
		// Holds this context for the life of the process.
		Pref.context = context;
	}

	/* put an object | a null obj removes the key */
	@SuppressWarnings("unchecked")
	public static void set(String key, Object obj) {
		// The writable flag does not change what getPref returns.
		SharedPreferences shared = getPref(true);
		if (shared == null)
			return;
		SharedPreferences.Editor editor = shared.edit();
		if (obj == null) {
			editor.remove(key).commit();
		} else
			/* put in condition of data type */
			if (obj instanceof String) {
				editor.putString(key, (String) obj).commit();
			} else if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean) obj).commit();
			} else if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj).commit();
			} else if (obj instanceof Float) {
				editor.putFloat(key, (Float) obj).commit();
			}
	}

	/* return an object | default data is return if key dont have no value */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defaultData) {
		SharedPreferences shared = getPref(false);
		if (shared == null)
			return defaultData;
		// Checked first so the stored type is read only when the key exists.
		if (!shared.contains(key))
			return defaultData;

		/* get in condition data type */
		if (defaultData instanceof String) {
			return (T) shared.getString(key, (String) defaultData);
		}
		if (defaultData instanceof Boolean) {
			return (T) Boolean.valueOf(shared.getBoolean(key,
					(Boolean) defaultData));
		}
		if (defaultData instanceof Integer) {
			return (T) Integer.valueOf(shared.getInt(key,
					(Integer) defaultData));
		}
		if (defaultData instanceof Float) {
			return (T) Float.valueOf(shared.getFloat(key, (Float) defaultData));
		}
		// Unsupported default types are returned without reading the stored value.
		return defaultData;
	}

	/* get shared preferences instance, private to this application */
	private static SharedPreferences getPref(boolean writable) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
	}
}
