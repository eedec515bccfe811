package com.vn.daltenor.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * Loads images from http(s), content, file and android.resource URLs into ImageViews on the
 * thread pool, scaled down towards the asked size. Bitmaps are kept in memory by URL and, with
 * saveToDisk, the fetched bytes in the FileCache under the URL's MD5. Images and callbacks come on
 * the UI thread; binding a view again drops its earlier load.
 */
public class ImageLoader {
	public static final String IMAGE_LOADER_SERVICE = "com.vn.daltenor.imageloader";

	public interface Callback {
		void onImageLoaded(ImageView view, String url);

		void onImageError(ImageView view, String url, Throwable error);
	}

	/**
	 * The loader the application offers through getSystemService(IMAGE_LOADER_SERVICE).
	 */
	public static ImageLoader get(Context context) {
		Object loader = context.getApplicationContext().getSystemService(IMAGE_LOADER_SERVICE);
		if (loader == null)
			throw new IllegalStateException("ImageLoader not available");
		return (ImageLoader) loader;
	}

	private final ContentURLStreamHandlerFactory handlerFactory;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is in bytes because sizeOf counts each bitmap's bytes. Example: a 256 MB heap
	 * limit gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * bind and deliver read and change this on the UI thread; deliver runs there through
	 * handler.post.
	 */
	private final Map<ImageView, Job> jobs = new HashMap<ImageView, Job>();
	// One disk fill per URL at a time: a second load waits for it instead of reading a part.
	private final Map<String, Object> fills = new ConcurrentHashMap<String, Object>();
	private FileCache filesCached;
	private boolean saveToDisk = true;
	private Drawable defaultImage;

	public ImageLoader(ContentResolver resolver) {
		handlerFactory = new ContentURLStreamHandlerFactory(resolver);
	}

	public void setFilesCached(FileCache filesCached) {
		this.filesCached = filesCached;
	}

	public void setSaveToDisk(boolean saveToDisk) {
		this.saveToDisk = saveToDisk;
	}

	/**
	 * Shown while loading and after a failure; without it, defaultId of bind is.
	 */
	public void setDefaultImage(Drawable defaultImage) {
		this.defaultImage = defaultImage;
	}

	/**
	 * Call on the UI thread.
	 */
	public void bind(ImageView view, String url, Callback callback, int width, int height, int defaultId) {
		// Cancelling the earlier job keeps its bitmap off this view. deliver also drops any job
		// that is no longer the one mapped to its view.
		Job old = jobs.remove(view);
		if (old != null)
			old.cancel(false);
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			if (callback != null)
				callback.onImageLoaded(view, url);
			return;
		}
		// defaultImage wins over defaultId. With neither (null and 0), the view is cleared to no
		// drawable while loading.
		view.setImageDrawable(defaultImage != null || defaultId == 0 ? defaultImage : view.getResources().getDrawable(defaultId));
		Job job = new Job(view, url, callback, width, height);
		jobs.put(view, job);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(job);
	}

	/**
	 * Drops the memory and disk copies of one URL.
	 */
	public void clear(String url) {
		memory.remove(url);
		// Needs setFilesCached first; the key is the same MD5 hex that load uses.
		File file = filesCached.get(key(url));
		if (file != null)
			file.delete();
	}

	public void resetCache() {
		memory.evictAll();
	}

	/**
	 * Cancels every pending load whose URL is not in keep.
	 */
	public void cancelAllTaskSubtract(List<String> keep) {
		Iterator<Job> it = jobs.values().iterator();
		while (it.hasNext()) {
			Job job = it.next();
			if (!keep.contains(job.url)) {
				job.cancel(false);
				it.remove();
			}
		}
	}

	private void deliver(Job job) {
		// A job whose view was rebound since it started, or that was already delivered, is
		// ignored.
		if (jobs.get(job.view) != job)
			return;
		jobs.remove(job.view);
		Bitmap bitmap;
		try {
			bitmap = job.get();
		} catch (Exception e) {
			if (job.callback != null)
				job.callback.onImageError(job.view, job.url, e.getCause() != null ? e.getCause() : e);
			return;
		}
		job.view.setImageBitmap(bitmap);
		if (job.callback != null)
			job.callback.onImageLoaded(job.view, job.url);
	}

	private Bitmap load(String url, int width, int height) throws IOException {
		byte[] data;
		File file;
		// The lock object is per URL, so loads of different URLs fill the disk cache in parallel.
		synchronized (fills.computeIfAbsent(url, k -> new Object())) {
			file = filesCached.get(key(url));
			if (file == null && saveToDisk) {
				filesCached.put(key(url), open(url));
				// The file is looked up again after the put so the bytes are read from what the
				// cache stored.
				file = filesCached.get(key(url));
			}
		}
		// With saveToDisk off and nothing cached, file is null and the bytes come straight from
		// the URL.
		if (file != null) {
			data = FileUtils.readFileToByteArray(file);
		} else {
			InputStream in = open(url);
			try {
				data = IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decode fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample while a further halving still covers the asked size on both sides.
		// Example: 2000x1500 asked at 400x300 gives 4, which decodes to 500x375. A width or height
		// of 0 or less keeps full size.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		// New options, so inJustDecodeBounds is no longer set for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// decodeByteArray returns null for bytes it cannot read as an image.
		if (bitmap == null)
			throw new IOException("Cannot decode " + url);
		// Called on a pool thread; android.util.LruCache synchronizes its own access.
		memory.put(url, bitmap);
		return bitmap;
	}

	private InputStream open(String url) throws IOException {
		// content, file and android.resource go through the ContentResolver, others the default handler
		return new URL(null, url, handlerFactory.createURLStreamHandler(Uri.parse(url).getScheme())).openStream();
	}

	private static String key(String url) {
		try {
			// BigInteger.toString drops leading zeros, so a key can be shorter than 32 hex digits.
			// It is still the same for the same URL.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private class Job extends FutureTask<Bitmap> {
		final ImageView view;
		final String url;
		final Callback callback;

		Job(ImageView view, final String url, Callback callback, final int width, final int height) {
			super(new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					return load(url, width, height);
				}
			});
			this.view = view;
			this.url = url;
			this.callback = callback;
		}

		@Override
		protected void done() {
			// A cancelled job posts nothing. Success and failure both reach deliver on the main
			// looper.
			if (!isCancelled())
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(Job.this);
					}
				});
		}
	}
}
