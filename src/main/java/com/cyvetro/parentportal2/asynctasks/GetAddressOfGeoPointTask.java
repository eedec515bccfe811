/*
 * Turns the GeoPoint in args[0] into an address string off the UI thread, using the application
 * context, and reports it in an APIResult.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.google.android.maps.GeoPoint;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.Utils;

public class GetAddressOfGeoPointTask<Input> extends APITask<Input>{

	@Override
	protected APIResult doInBackground(Input... params) {
		
		String address =  Utils.getAddressFromGeoPoint((GeoPoint)params[0], PortalApplication.getinstance().getApplicationContext());
		
		APIResult result = new APIResult();
		
		// A null or empty address gives code "400" and anything else gives "200"; either way the
		// address is stored as the result object.
		if(address!=null && !address.equalsIgnoreCase("")){
			result.setCode("200");
		}else{
			result.setCode("400");
		}		
		
		result.setResultObject(address);
		return result;
	}

	@Override
	protected void onPostExecute(APIResult result) {
		if (listener != null){
			listener.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null){
			listener.onPreExecute();
		}
	}

}
