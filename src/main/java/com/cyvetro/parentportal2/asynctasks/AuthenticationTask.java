/*
 * Logs a user in off the UI thread by sending args[0] and args[1] to the authentication service. A
 * returned User is saved through DataHelper as ids, flags and username, and also inside a new
 * AccountHolder. Listener callbacks run on the UI thread before and after the call.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class AuthenticationTask<Input> extends APITask<Input> {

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
		APIResult result = ServiceConsumer.authentication((String)args[0], (String)args[1]);
		User user = (User)result.getResultObject();
		if (user != null){
			DataHelper.setUserIDOnRef(user.getUserId());
			DataHelper.setStudioIdOnRef(user.getStudioId());
			DataHelper.setAccountHolderIdOnRef(user.getAccountHolderId());
			DataHelper.setUserTrueViewOnRef(user.getIsTrueView());
			DataHelper.setUsernameOnRef(user.getUsername());
			
			AccountHolder acctHolder = new AccountHolder();
			acctHolder.setUser(user);
			DataHelper.setAccountHolder(acctHolder);
			
			// Sets the code to "200" when a User came back and to "400" when none did, replacing
			// whatever code the service set.
			result.setCode("200");
			result.setResultObject(user);
		}else{
			result.setCode("400");
		}
					
		return result;
	}	
}
