/*
 * Base type for the background service calls. Subclasses do the work in doInBackground and pass
 * the start and the APIResult to an optional APITaskListener, which is set before execute. It also
 * carries a progress text that is empty by default.
 */
package com.cyvetro.parentportal2.asynctasks;

import android.os.AsyncTask;

public abstract class APITask<Input> extends AsyncTask<Input, Void, APIResult> {
	/**
	 * Stays null until setListener is called; every subclass shown checks for null before each
	 * callback.
	 */
	protected APITaskListener listener;
	private String specificProgressContent = "";

	public String getSpecificProgressContent() {
		return specificProgressContent;
	}

	public void setSpecificProgressContent(String specificProgressContent) {
		this.specificProgressContent = specificProgressContent;
	}

	public static interface APITaskListener{
		void onPreExecute();
		void onPostExecute(APIResult result);
		void onError();
	}
	
	@Override
	protected abstract APIResult doInBackground(Input... args);
	
	@Override
	protected abstract void onPostExecute(APIResult result);
	
	@Override
	protected abstract void onPreExecute();

	public APITaskListener getListener() {
		return listener;
	}

	public void setListener(APITaskListener listener) {
		this.listener = listener;
	}
}
