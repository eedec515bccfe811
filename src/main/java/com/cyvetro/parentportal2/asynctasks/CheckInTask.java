/*
 * Sends a check-in with the four strings args[0] to args[3] through ServiceConsumer in the
 * background, and passes the service's APIResult unchanged to the listener if one is set.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class CheckInTask<Input> extends APITask<Input> {
	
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
		return ServiceConsumer.checkIn((String)args[0], (String)args[1], (String)args[2], (String)args[3]);
	}
	
}
