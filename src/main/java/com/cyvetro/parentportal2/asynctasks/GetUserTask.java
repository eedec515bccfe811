/*
 * Loads a user in the background. When args[0] is "email", it looks the user up by the address in
 * args[1]. Otherwise it builds a User with id args[1], flagged as a parent when args[0] is
 * "parent" and as a student for any other value.
 */
package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.ServiceConsumer;

public class GetUserTask<Input> extends APITask<Input> {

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
		String type = (String)args[0];
		
		if (type.equals("email")){
			return ServiceConsumer.getUserByEmail((String)args[1]);	
		}
		else{
			User user = new User();
			user.setUserId((String)args[1]);
			
			if (type.equals("parent"))
				user.setIsParent(true);
			else
				user.setIsStudent(true);
			return ServiceConsumer.getUserInformation(user);
		}
	}
}
