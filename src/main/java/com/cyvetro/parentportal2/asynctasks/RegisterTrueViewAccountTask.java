/*
 * In the background, registers an account with args[0] and args[1] through ServiceConsumer. When
 * the result carries a User, it stores that user's id and username, and the TrueView flag, through
 * DataHelper. The result then goes to the optional listener on the main thread.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;

/**
 * Registers a TrueView account with args[0] (email) and args[1] (password) and signs the new
 * user in.
 */
public class RegisterTrueViewAccountTask extends APITask<String> {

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
		APIResult result = ServiceConsumer.registerTrueViewAccount(args[0], args[1]);
		User user = (User)result.getResultObject();
		// The user is stored whenever a User object came back, without checking isSuccess().
		if (user != null){
			DataHelper.setUserIDOnRef(user.getUserId());
			DataHelper.setUsernameOnRef(user.getUsername());
			DataHelper.setUserTrueViewOnRef(true);
		}
		return result;
	}
}
