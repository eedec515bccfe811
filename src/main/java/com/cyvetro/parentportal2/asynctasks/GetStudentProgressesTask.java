/*
 * Fetches student progresses for the ids in args[0] through ServiceConsumer in the background, and
 * passes the returned APIResult unchanged to the listener if set.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class GetStudentProgressesTask<Input> extends APITask<Input> {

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
		return ServiceConsumer.getStudentProgressesByIds((String)args[0]);
	}
}
