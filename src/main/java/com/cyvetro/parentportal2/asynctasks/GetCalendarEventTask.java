/*
 * Loads schedule and calendar items, choosing one of three service calls by which arguments are
 * non-null. Each call receives args[0], args[2] and args[3].
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class GetCalendarEventTask<Input> extends APITask<Input> {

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
		
		// args[1] takes precedence over args[4]. When args[1] is null, the array must hold five
		// elements, or reading args[4] throws.
		if (args[1] != null)
			// for parent
			return ServiceConsumer.getScheduleAndCalendarItemsForAccountHolder((String)args[0], (String)args[1], (String)args[2], (String)args[3]);
		else if(args[4]!=null){
			// for attendance
			return ServiceConsumer.getAttendanceScheduleAndCalendarItems((String)args[0],(String)args[2], (String)args[3], (String)args[4]);
		}else
			// for student
			return ServiceConsumer.getScheduleAndCalendarItems((String)args[0], (String)args[2], (String)args[3]);
	}	
}
