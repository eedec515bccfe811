/*
 * Looks up the GeoPoint for the address string in args[0] off the UI thread. The point is stored
 * as the result object, with code "400" when it is null and "200" otherwise.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.google.android.maps.GeoPoint;
import com.cyvetro.parentportal2.utils.Utils;

public class GetGeoPointOfAddressTask<Input> extends APITask<Input> {

	@Override
	protected APIResult doInBackground(Input... params) {
		GeoPoint geoPoint =  Utils.getGeoPointOfAddress((String)params[0]);
	
		APIResult result = new APIResult();
		if(geoPoint==null){
			result.setCode("400");
		}else{
			result.setCode("200");
		}		
		
		result.setResultObject(geoPoint);
		return result;
	}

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

}
