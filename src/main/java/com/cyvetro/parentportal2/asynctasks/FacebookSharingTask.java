package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * args[0] holds ";"-separated addresses, and args[1] and args[2] are passed on unchanged.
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
		List<String> ccEmails = new ArrayList<String>();
		String[] emails = ((String)args[0]).split(";");
		for (String email : emails){
			// Blank parts are skipped and kept entries are not trimmed.
			if (!email.trim().isEmpty()){
				ccEmails.add(email);
			}
		}		
		return ServiceConsumer.shareVideoByFacebook(ccEmails, (String)args[1], (String)args[2]);
	}
}
