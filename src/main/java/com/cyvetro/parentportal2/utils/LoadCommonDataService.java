/*
 * Each start fetches the award, skill, requirement and test lists for the current studio on a
 * background AsyncTask and writes each list to DataHelper's cache, even when one is already
 * cached. The four fetches share a single-thread executor, so they run one after another; the task
 * waits for them and then shuts the executor down. Nothing can bind to this service, and
 * START_NOT_STICKY means the system does not recreate it after killing it.
 */
package com.cyvetro.parentportal2.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cyvetro.parentportal2.asynctasks.APIResult;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class LoadCommonDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncTask<Void, Void, APIResult> task = new AsyncTask<Void, Void, APIResult>() {

			@Override
			protected APIResult doInBackground(Void... params) {
				APIResult reVal = new APIResult();
				final String studioID = DataHelper.getStudioIdOnRef();
				if (studioID.equals("")) {
					reVal.setCode("400");
				}
				
				//run the loading tasks one at a time
				ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
				
				executor.execute(new Runnable() {
					public void run() {
						DataHelper.putAwardListToCache(studioID, (List)(ServiceConsumer.getAllAwards(studioID).getResultObject()));
					}
				});
				
				executor.execute(new Runnable() {
					public void run() {
						DataHelper.putSkillListToCache(studioID, (List)(ServiceConsumer.getAllSkills(studioID).getResultObject()));
					}
				});
				
				executor.execute(new Runnable() {
					public void run() {
						DataHelper.putRequirementListToCache(studioID, (List)(ServiceConsumer.getAllRequirements(studioID).getResultObject()));
					}
				});
				
				executor.execute(new Runnable() {
					public void run() {
						DataHelper.putTestListToCache(studioID, (List)(ServiceConsumer.getAllTests(studioID).getResultObject()));
					}
				});
				
				int max_retry = 10;
				while (max_retry-- > 0) {
					// Checks before each 3 s sleep, 10 times in all, so the wait ends as soon as
					// all four are counted complete, or after about 30 s.
					if (executor.getCompletedTaskCount() == 4) {
						LogUtils.i("Finish loading common data");
						break;
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// shutdownNow interrupts a fetch still running after the wait and discards any
				// fetch not yet started.
				executor.shutdownNow();
				reVal.setCode("200");
				return reVal;
			}
			
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return Service.START_NOT_STICKY;
	}

}
