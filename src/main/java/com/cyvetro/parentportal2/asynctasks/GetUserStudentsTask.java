/*
 * The background step returns no result, so a listener that is set always receives null in
 * onPostExecute.
 */
package com.cyvetro.parentportal2.asynctasks;

public class GetUserStudentsTask<Input> extends APITask<Input> {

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
		return null;
	}

	
}
