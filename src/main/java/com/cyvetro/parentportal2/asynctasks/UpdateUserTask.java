package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.ServiceConsumer;

/**
 * Saves args[0], a User, as a parent or a student. When the email is taken ("400"
 * EMAIL_ALREADY_EXISTS) the result object is the user who owns that email.
 */
public class UpdateUserTask<Input> extends APITask<Input> {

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
		// args[0] must be a User; any other type fails this cast with a ClassCastException.
		User user = (User)args[0];
		APIResult result;
		if (user.getIsParent())
			result = ServiceConsumer.updateParent(user);
		else
			result = ServiceConsumer.updateStudent(user);
		
		// Only this exact code and message trigger the lookup. The code and message of the save
		// are kept, and only the result object is swapped for the owner of the email.
		if (result.getCode().equals("400") && "EMAIL_ALREADY_EXISTS".equals(result.getMessage())) {
			result.setResultObject(ServiceConsumer.getUserByEmail(user.getEmail()).getResultObject());
		}
		return result;
	}	
}
