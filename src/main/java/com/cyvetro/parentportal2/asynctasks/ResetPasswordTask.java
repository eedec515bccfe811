package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

/**
 * Asks the server to reset the password of the account whose email is args[0].
 */
public class ResetPasswordTask extends APITask<String> {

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
	protected APIResult doInBackground(String... args) {
		// args[0] must be present; the result is passed on unread, for the listener to judge.
		return ServiceConsumer.resetPassword(args[0]);
	}
}
