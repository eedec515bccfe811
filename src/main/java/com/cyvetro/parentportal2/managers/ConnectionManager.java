/*
 * Reports whether the device has a usable network and keeps the answer in the static
 * networkAvailable flag. hasUsableNetworkConnection tests the single active network as Wi-Fi,
 * non-roaming mobile, Bluetooth, WiMAX, and then mobile again, stopping at the first match.
 * onReceive reruns that test whenever the receiver gets a broadcast. Most per-type checks come in
 * two forms: one looks up the active network from a Context, and the other takes a NetworkInfo
 * that was already fetched, so one lookup can serve several tests.
 */
package com.cyvetro.parentportal2.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cyvetro.parentportal2.utils.LogUtils;

public class ConnectionManager extends BroadcastReceiver {

	public static final String CONNECTION_CHANNEL = "CONNECTION";

	/**
	 * Written by every call to hasUsableNetworkConnection and by onReceive, and false until the
	 * first check runs.
	 */
	public static boolean networkAvailable;

	// Public constants
	public static final int NETWORK_TYPE_LTE = TelephonyManager.NETWORK_TYPE_LTE;
	public static final int NETWORK_TYPE_eHRPD = TelephonyManager.NETWORK_TYPE_EHRPD;
	private static ConnectionManager instance;

	/**
	 * Lazily creates one shared receiver, and is synchronized so that two first calls at the same
	 * moment cannot build two receivers.
	 */
	public synchronized static ConnectionManager getInstance() {
		if ( instance == null ) {
			instance = new ConnectionManager();
		}

		return instance;
	}
	
	/**
	 * Drops the shared instance so that the next getInstance call creates a new one; unlike
	 * getInstance, this method is not synchronized.
	 */
	public static void dispose() {
		instance = null;
	}

	public static boolean hasUsableNetworkConnection(Context context) {
		boolean result;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This can be null when no network is active, and then every check returns false.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		result = hasWifiNetworkConnection(activeNetwork, context);
		if (!result)
			result = has3GNetworkConnection(activeNetwork, context);
		if(!result)
			result = hasBluetoothConnection(activeNetwork, context);
		if(!result)
			result = has4GNetworkConnection(activeNetwork, context);
		if(!result)
			result = has4GNetworkConnectionWithLTE(activeNetwork, context);

        // Each call overwrites the shared flag, so any caller of this method also updates what
        // onReceive tracks.
        networkAvailable = result;
		return result;
	}

	public static boolean hasWifiNetworkConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return hasWifiNetworkConnection(activeNetwork, context);
	}
	
	public static boolean hasBluetoothConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return hasBluetoothConnection(activeNetwork, context);
	}
	
	public static boolean hasWifiNetworkConnection(NetworkInfo activeNetwork, Context context) {
		boolean result;

		if ( activeNetwork == null ) {
			result = false;
		} else {
			if ( activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) {
				// Only a connected Wi-Fi network counts, so one that is still connecting gives
				// false.
				result = activeNetwork.isConnected();
			} else {
				result = false;
			}
		}

		return result;

	}
	
	public static boolean hasBluetoothConnection(NetworkInfo activeNetwork, Context context) {
		boolean result;

		if ( activeNetwork == null ) {
			result = false;
		} else {
			if ( activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH ) {
				result = activeNetwork.isConnected();
			} else {
				result = false;
			}
		}

		return result;

	}

	public static boolean has3GNetworkConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return has3GNetworkConnection(activeNetwork, context);
	}

	public static boolean has3GNetworkConnection(NetworkInfo activeNetwork, Context context) {
		boolean result;

		if ( activeNetwork == null ) {
			result = false;
		} else {
			if ( activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ) {
				// A roaming mobile network is rejected even when it is connected, and the roaming
				// flag comes from TelephonyManager rather than from activeNetwork.
				boolean isRoaming = (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming());
				if ( isRoaming ) {
					result = false;
				} else {
					result = activeNetwork.isConnected();
				}
			} else {
				result = false;
			}
		}

		return result;
	}


	/**
	 * True for a connected WIMAX network.
	 */
	public static boolean has4GNetworkConnection(NetworkInfo activeNetwork, Context context) {
		// Starts true and is cleared unless the active network is WiMAX and connected.
		boolean result = true;
		if ( activeNetwork == null ) {
			result = false;
		} else {
			if ( activeNetwork.getType() != ConnectivityManager.TYPE_WIMAX || !activeNetwork.isConnected() )
				result = false;
		}
		return result;
	}

	/**
	 * True for a connected mobile network that is not roaming, as in has3GNetworkConnection.
	 */
	public static boolean has4GNetworkConnectionWithLTE(NetworkInfo activeNetwork, Context context) {
		boolean result = true;
		if ( activeNetwork == null ) {
			result = false;
		} else {
			if ( activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE || !activeNetwork.isConnected()
					|| ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming() )
				result = false;
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i("OnReceive ConnectionManager....");

        // The Intent is not examined, and the receiver's only effect is to refresh
        // networkAvailable.
        if (!hasUsableNetworkConnection(context)) {
            networkAvailable = false;
        }
        else {
            networkAvailable = true;
        }
	}

}
