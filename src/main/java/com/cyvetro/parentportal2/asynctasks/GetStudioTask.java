/*
 * Fetches studio data, choosing the service call by argument count. One argument looks up a studio
 * by id. Two arguments fetch all studio parameters, using args[0] only. Any other count passes
 * args[0] to args[4] to a range search.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class GetStudioTask<Input> extends APITask<Input> {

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
		if (args.length == 1)
			return ServiceConsumer.getStudioById((String)args[0]);
		else if (args.length == 2)
			return ServiceConsumer.getAllStudioParams((String)args[0]);
		else
			return ServiceConsumer.getStudioByRange((String)args[0], (String)args[1], (String)args[2], (String)args[3], (String)args[4]);
	}	
}
