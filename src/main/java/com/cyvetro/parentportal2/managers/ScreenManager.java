/*
 * Tracks in a static map whether each named activity is running; a name never put reads as not
 * running, and clearAllScreenStatus forgets every entry.
 */
package com.cyvetro.parentportal2.managers;

import com.cyvetro.parentportal2.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ScreenManager {
	private static Map<String, Boolean> listActivityStatus = new HashMap<String, Boolean>();
	
	public static void putStatusOfActivity(String activityName, boolean status) {
		LogUtils.e("Putting status of activity " + activityName + " -->status " + status);
		listActivityStatus.put(activityName, status);
	}
	
	public static boolean isRunning(String activityName) {
		// containsKey is checked first so that an unknown name returns false instead of unboxing a
		// null from get.
		if (listActivityStatus.containsKey(activityName))
			return listActivityStatus.get(activityName);
		else
			return false;
	}
	
	public static void clearAllScreenStatus() {
		LogUtils.w("Clear all screens status");
		if (listActivityStatus != null)
			listActivityStatus.clear();
	}
}
