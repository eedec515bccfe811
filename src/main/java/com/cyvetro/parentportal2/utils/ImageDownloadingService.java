/*
 * Downloads a batch of images in the background through a single-thread executor, so images are
 * fetched one at a time in list order. startDownloadingPhotos starts an AsyncTask that queues one
 * ServiceConsumer.downloadImage job for each entry with a non-empty url. It then polls every 30 s
 * until no job is queued or active, and shuts the executor down. The next batch replaces a
 * shut-down executor, so one instance can run batch after batch, and stopDownloading cuts a
 * running batch short.
 */
package com.cyvetro.parentportal2.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvetro.parentportal2.managers.PortalApplication;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageDownloadingService {
	private String TAG = "ImageDownloadQueue";
	
	ThreadPoolExecutor executor = null;

	int eventId = 0;
	
	/**
	 * Set to the full list size, skipped entries included: three entries with one empty url give
	 * 3, though only 2 jobs are queued.
	 */
	int currentDownloadingTask; // number of images handed to the download queue
	
	public ImageDownloadingService() throws InterruptedException {
		executor=(ThreadPoolExecutor)Executors.newFixedThreadPool(1);
		// A rejected job is logged to standard error and dropped instead of being thrown.
		executor.setRejectedExecutionHandler(new RejectedHandler());
	}
	
	private static class RejectedHandler implements RejectedExecutionHandler {
		   @Override
		   public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		     System.err.println(Thread.currentThread().getName() + " execution rejected: " + r);
		   }
	   }
	
	public static class ImageDownloadingObject {
		String id;
		String name;
		String url;
		public ImageDownloadingObject(String id, String name, String url) {
			this.id = id;
			this.name = name;
			this.url = url;
		}
	}
	
	public ImageDownloadingService(Context context) throws InterruptedException {
		executor=(ThreadPoolExecutor)Executors.newFixedThreadPool(1);
		executor.setRejectedExecutionHandler(new RejectedHandler());
	}
	
	public void startDownloadingPhotos(final List<ImageDownloadingObject> listImageObject) {
		class PhotoDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
			List<ImageDownloadingObject> objectList;
			public PhotoDownloadAsyncTask(List<ImageDownloadingObject> objectList) {
				this.objectList = objectList;	
			}
			
			@Override
			protected Void doInBackground(Void... params){
				if (objectList == null || objectList.size() == 0) {
					return null;
				}
				if (executor.isShutdown())
					executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
				currentDownloadingTask = objectList.size();
				
				for (int i = 0; i < currentDownloadingTask; i++) {
					final ImageDownloadingObject obj = objectList.get(i);
					if (obj.url.equals("")) {
						continue;
					}
					try {						
						executor.execute(new Runnable() {
							public void run() {
								ServiceConsumer.downloadImage(PortalApplication.getinstance().getApplicationContext(), obj.id, obj.url, obj.name);
							}
						});
					} catch (RejectedExecutionException rej) {
						rej.printStackTrace();
					}
				}
				//wait for finish downloading
				while (!isFinishDownloading()) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The pool is idle here; shutting it down releases its thread, and the next batch
				// will see isShutdown and build a new one.
				executor.shutdownNow();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				Log.d(TAG, "Done downloading all photos");
				super.onPostExecute(result);
			}
		}
		new PhotoDownloadAsyncTask(listImageObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public boolean isFinishDownloading() {
		// Also true before any batch is queued, since a fresh executor has an empty queue and no
		// active thread.
		if (executor.getQueue().isEmpty() && executor.getActiveCount() == 0)
			return true;
		return false;
	}
	public void stopDownloading() {
		// With no active job nothing happens; otherwise shutdownNow interrupts the running
		// download and drops the queued ones, which lets the waiting loop end.
		if (executor.getActiveCount() > 0) {
			executor.shutdownNow();
		}
	}
	
	@Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
