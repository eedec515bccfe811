package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * args[0] holds the "to" addresses and args[1] the "cc" addresses, each separated by ";".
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
		List<String> toEmails = new ArrayList<String>();
		List<String> ccEmals = new ArrayList<String>();
		
		String[] emails = ((String)args[0]).split(";");
		for (String email : emails){
			// Skips blank parts, so "a@x;;b@x; " gives two addresses; kept entries are not
			// trimmed.
			if (!email.trim().isEmpty()){
				toEmails.add(email);
			}
		}
		
		emails = ((String)args[1]).split(";");
		for (String email : emails){
			if (!email.trim().isEmpty()){
				ccEmals.add(email);
			}
		}
		
		return ServiceConsumer.shareVideoByEmail(toEmails, ccEmals);
	}
}
