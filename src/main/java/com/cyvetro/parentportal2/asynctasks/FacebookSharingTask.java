/*
 * Shares videos on Facebook. The ";"-separated ids in args[0] are split into a list with blank
 * parts dropped, then sent with args[1] and args[2] to the service, whose result goes to the
 * listener.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * args[0] holds ";"-separated video ids, and args[1] and args[2] are passed on unchanged.
 */
public class FacebookSharingTask<Input> extends APITask<Input>{

	@Override
	protected void onPreExecute() {
		if (listener != null){
			listener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(APIResult result) {
		if (listener != null)
			listener.onPostExecute(result);
	}

	@Override
	protected APIResult doInBackground(Input... args) {
		List<String> videoIds = new ArrayList<String>();
		String[] parts = ((String)args[0]).split(";");
		for (String videoId : parts){
			// For "7; ;8" the list is "7" and "8"; kept ids are not trimmed, so " 8" would keep
			// its space.
			if (!videoId.trim().isEmpty()){
				videoIds.add(videoId);
			}
		}		
		return ServiceConsumer.shareVideoByFacebook(videoIds, (String)args[1], (String)args[2]);
	}
}
