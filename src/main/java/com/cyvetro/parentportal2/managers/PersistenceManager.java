/*
 * Stores and reads simple values in the app's private SharedPreferences file TKDPersistence. Every
 * accessor is static and gets the application Context from PortalApplication on each call, so
 * callers need not pass one. When a key is missing, reads fall back to a default: an empty string,
 * 0, or the caller's value for booleans.
 */
package com.cyvetro.parentportal2.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistenceManager {
    private static final String PERSISTENCE_FILE_NAME      = "TKDPersistence";

    /**
     * Instance kept by getInstance, which the static accessors never use.
     */
    static PersistenceManager instance;

    public static PersistenceManager getInstance() {
        if (instance == null) {
        	instance = new PersistenceManager();
        }

        return instance;
    }

    private static SharedPreferences getSetting(Context c) {
        // MODE_PRIVATE keeps the file to this app, and every key goes into this one file, so all
        // callers share one key space.
        return c.getSharedPreferences(PERSISTENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(final String key, final String s) {
        Context c = null;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();
        sp = getSetting(c);
        if ( sp != null ) {
            SharedPreferences.Editor editor = sp.edit();
            // commit() writes synchronously and returns whether it succeeded, and that result is
            // ignored here.
            editor.putString(key, s).commit();
        }
    }

    public static String getString(final String key) {
        String result;
        Context c = null;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();

        result = "";

        sp = getSetting(c);

        if (sp != null) {
        	// A missing key reads as an empty string, so a stored empty string and an absent key
        	// look the same.
        	result = sp.getString(key, "");
        } else {
            result = "";
        }

        return result;
    }
    
    public static boolean getBoolean(final String key, final boolean value) {
    	boolean result;
        Context c = null;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();

        result = value;

        sp = getSetting(c);

        if ( sp != null ) {
        	// The caller's value serves as the default both for a missing key and when no
        	// preferences object is returned.
        	result = sp.getBoolean(key, value);
        } else {
        	result = value;
        }

        return result;
    }
    
    public static void putBoolean(final String key, final boolean value) {
        Context c;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();
        sp = getSetting(c);
        if ( sp != null ) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value).commit();
        }
    }
    
    public static void putInt(final String key, final int value) {
        Context c;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();
        sp = getSetting(c);
        if ( sp != null ) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value).commit();
        }
    }
    
    public static int getInt(final String key) {
        int result;
        Context c = null;
        SharedPreferences sp;

        c = PortalApplication.getinstance().getApplicationContext();

        result = 0;

        sp = getSetting(c);

        if ( sp != null ) {
        	// A missing key reads as 0, which cannot be told apart from a stored 0.
        	result = sp.getInt(key, 0);
        } else {
        	result = 0;
        }

        return result;
    }
}
