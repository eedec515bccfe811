package com.cyvetro.parentportal2.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvetro.parentportal2.customcontrols.ProgressView;

/**
 * Runs an APITask on the thread pool behind a ProgressView. The progress is dismissed before the
 * listener hears of the result; cancelling the progress cancels the task.
 */
public class TaskManager {

	public static <I> void invoke(Activity activity, final APITask<I> task, final APITask.APITaskListener listener, final ProgressView.OnClickToCancel onClickToCancel, String screenName, I... params) {
		final ProgressView progressView = new ProgressView(activity, new ProgressView.OnClickToCancel() {
			@Override
			public void onClickToCancel() {
				// Cancelled before the caller's own hook runs. A cancelled AsyncTask does not
				// deliver onPostExecute, so the listener hears no result.
				task.cancel(true);
				if (onClickToCancel != null)
					onClickToCancel.onClickToCancel();
			}
		}, screenName);
		progressView.setIndeterminate(true);

		// Replaces any listener already set on the task; callers pass theirs to this method
		// instead.
		task.setListener(new APITask.APITaskListener() {
			@Override
			public void onPreExecute() {
				if (listener != null)
					listener.onPreExecute();
			}

			@Override
			public void onPostExecute(APIResult result) {
				progressView.dismiss();
				if (listener != null)
					listener.onPostExecute(result);
			}

			@Override
			public void onError() {
				progressView.dismiss();
				if (listener != null)
					listener.onError();
			}
		});

		// Shown before executeOnExecutor, which calls onPreExecute on this thread, so the progress
		// is already on screen by then.
		progressView.show(task.getSpecificProgressContent());
		// The thread pool lets tasks run side by side, not one after another on the default serial
		// executor, as with the two studio requests on the home screen.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
