package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * args[0] holds the video ids and args[1] the email addresses, each separated by ";".
 */
public class EmailSharingTask<Input> extends APITask<Input>{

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
		List<String> emails = new ArrayList<String>();
		
		String[] parts = ((String)args[0]).split(";");
		for (String videoId : parts){
			// Skips blank parts, so "1;;2; " gives two ids; kept entries are not trimmed.
			if (!videoId.trim().isEmpty()){
				videoIds.add(videoId);
			}
		}
		
		parts = ((String)args[1]).split(";");
		for (String email : parts){
			if (!email.trim().isEmpty()){
				emails.add(email);
			}
		}
		
		return ServiceConsumer.shareVideoByEmail(videoIds, emails);
	}
}
