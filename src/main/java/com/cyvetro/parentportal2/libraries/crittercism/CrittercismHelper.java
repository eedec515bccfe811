/*
 * Thin static wrappers around the Crittercism crash-reporting SDK. initialize reads the app ID
 * from the crittercismAppID string resource. An instance method asks the SDK whether the app
 * crashed on its previous launch and passes the answer to a listener.
 */
package com.cyvetro.parentportal2.libraries.crittercism;

import android.content.Context;

import com.crittercism.app.CritterCallback;
import com.crittercism.app.CritterUserData;
import com.crittercism.app.CritterUserDataRequest;
import com.crittercism.app.Crittercism;
import com.cyvetro.parentportal2.R;

public class CrittercismHelper {
	public static void initialize(Context context){
	    Crittercism.initialize(context, context.getString(R.string.crittercismAppID));
	}
	public static void logHandledException(Exception e){
		Crittercism.logHandledException(e);
	}
	public static void leaveBreadcrumb(String log){
		Crittercism.leaveBreadcrumb(log);
	}
	public static void setUsername(String username){
		Crittercism.setUsername(username);
	}
	
	public interface CrittercismListener{
		void onCritterDataReceived(CritterUserData data);
	}
	
	public void requestCritterCallback(final CrittercismListener listener){
		// Notify the listener only if the app crashed on its last run
		CritterCallback callback = new CritterCallback(){

			@Override
			public void onCritterDataReceived(CritterUserData data) {
				if(data.crashedOnLastLoad()) {
					listener.onCritterDataReceived(data);
				}
			}
			
		};
		
		// Only the did-crash flag is requested, which is the one value the callback tests.
		new CritterUserDataRequest(callback).requestDidCrashOnLastLoad().makeRequest();
	}
}
