/*
 * Fetches an account holder by the id in args[0] through ServiceConsumer in the background, and
 * passes the service's APIResult unchanged to the listener if one is set.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class GetAccountHolderTask<Input> extends APITask<Input> {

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
		return ServiceConsumer.getAccountHolderById((String)args[0]);		
	}	
}
