/*
 * Loads images into ImageViews through a shared ImageLoader, with a FileCache on disk in the
 * external cache directory, or the internal one when no external directory is given. The ImageView
 * overload wraps the view in an IImageView, and the IImageView overload picks a target size from
 * the view, then its parent, then dimension resources. beginLoad binds the request with a callback
 * that ends the progress watcher and puts in the default drawable on error. resetCache empties
 * both the loader's memory cache and the cache directory.
 */
package com.vn.daltenor.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.vn.daltenor.iinterface.ICache;
import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.iinterface.IImageView;
import com.vn.daltenor.iinterface.IProgressWatcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SuperImageLoader implements IImageLoader{
	ImageLoader loader;
	ICache<File> filesCached;
	
	/**
	 * If ImageLoader.get throws IllegalStateException, a new loader is built from the content
	 * resolver instead.
	 */
	public SuperImageLoader(Context context) {
		try {
			loader = ImageLoader.get(context);
		} catch (IllegalStateException e) {
			loader = new ImageLoader(context.getContentResolver());	
		}
		
		// The loader is handed the same FileCache instance so resetCache can later empty the
		// directory that loader writes into.
		filesCached = new FileCache(getStorageFile(context));
		loader.setFilesCached((FileCache) filesCached);
	}
	
	public void setSaveToDisk(boolean save){
		loader.setSaveToDisk(save);
	}
	
	/**
	 * Unlike isAvailable, this does not check that the external directory exists or can be
	 * written; it falls back only when that directory is null.
	 */
	final protected File getStorageFile(Context context) {
		File base = getExternalCacheDir(context);
		if (base == null) 
			base = getInternalCacheDir(context);
		
		return base;
	}

	/**
	 * True only when the external cache directory is non-null, exists, is a directory and can be
	 * written.
	 */
	public static boolean isAvailable(Context context){
		File base = getExternalCacheDir(context);
		return base != null && base.exists() && base.isDirectory() && base.canWrite();
	}
	
	public static File getInternalCacheDir(Context context){
		return context.getApplicationContext().getCacheDir();
	}
	
	public static File getExternalCacheDir(Context context){
		// At API level 7 (ECLAIR_MR1) or lower, the path is built by hand under the external
		// storage root; later levels use getExternalCacheDir, which returns null when external
		// storage is not available.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/.cache/");
		}
		
		return context.getApplicationContext().getExternalCacheDir();
	}

	
	@Override
	public void load(final ImageView image, final String url,
			final int defaultResourceId, IProgressWatcher watcher) {
		// Both dimen resource ids are 0, so if neither the view nor its parent has a size, the
		// image is loaded unscaled.
		
		 load(new IImageView() {
			
			@Override
			public int realWidth() {
				return image.getWidth();
			}
			
			@Override
			public int realHeight() {
				return image.getHeight();
			}
			
			@Override
			public ImageView provide() {
				return image;
			}
			
			@Override
			public String imageSource() {
				return url;
			}
			
			@Override
			public Drawable defaultImage() {
				Resources res = image.getContext().getResources();
				// A resource id of 0 means no default image, so onImageError would set a null
				// drawable.
				return defaultResourceId == 0 ? null : res.getDrawable(defaultResourceId);
			}
			
			@Override
			public int heightDimenResourceId() {
				return 0;
			}
			
			@Override
			public int widthDimenResourceId() {
				return 0;
			}
		}, defaultResourceId, watcher);	
	}

	@Override
	public void load(IImageView view, int defaultImageId, 
			        IProgressWatcher watcher) {
		// The watcher is optional and is told the task began before any size is worked out.
		if (watcher != null)
			watcher.onTaskBegins();
		
		ImageView image = view.provide();
		int wiView = view.realWidth();
		int heView = view.realHeight();
		
		// fall back to the parent's size when the view has not been laid out yet
		if (wiView <= 0 || heView <= 0){
			ViewParent parent = image.getParent();
			if (parent != null && parent instanceof ViewGroup){
				ViewGroup vg = (ViewGroup)parent;
				wiView = vg.getWidth();
				heView = vg.getHeight();
			}
		}
		
		// Last fallback: sizes come from dimension resources, when they are given, while the view
		// and parent are both unmeasured or absent.
		if ((wiView <= 0 || heView <= 0) && view.widthDimenResourceId() != 0 && view.heightDimenResourceId() != 0){
			Resources res = image.getContext().getResources();
			wiView = res.getDimensionPixelSize(view.widthDimenResourceId());
			heView = res.getDimensionPixelSize(view.heightDimenResourceId());
		}
		
		// If every fallback failed, a size of 0 or less is passed on unchanged.
		beginLoad(view, 
			      image, defaultImageId, 
				  watcher, wiView, heView);
	}
	
	private void beginLoad(final IImageView view, ImageView image, final int defaultImageId,
						   final IProgressWatcher watcher, int wiView, int heView){
		// Both callbacks end the watcher, so a successful load and a failed one each close it.
		loader.bind(image, view.imageSource(), new ImageLoader.Callback() {
			
			@Override
			public void onImageLoaded(ImageView imageView, String url) {
				if (watcher != null)
					watcher.onTaskEnds();
			}
			
			@Override
			public void onImageError(ImageView imageView, String url, Throwable error) {
				if (watcher != null)
					watcher.onTaskEnds();
				
				if (imageView != null){
					Drawable drawable = imageView.getDrawable();
					
					// The default image is used only when the view shows no drawable yet, so
					// anything already set on it is kept.
					if (drawable == null){
						drawable = view.defaultImage();
						
						System.out.println("Use default image for " + imageView + " drawble " + drawable);
						imageView.setImageDrawable(drawable);
					}
				}
			}
		}, wiView, heView, defaultImageId);
	}
	
	public void cancel(List<String> noCancelIds){
		// Cancels the loader's tasks except those whose ids are in noCancelIds.
		loader.cancelAllTaskSubtract(noCancelIds);
	}
	
	public void setDefaultImage(Drawable drawable){
		loader.setDefaultImage(drawable);
	}
	
	@Override
	public void clearCache(String id) {
		loader.clear(id);
	}

	@Override
	public void resetCache() {
		// The in-memory cache is cleared first, then the cache directory is emptied; a delete
		// failure is only printed.
		loader.resetCache();
		// The instanceof test also fails on null, so a missing cache skips the directory cleanup.
		if (filesCached instanceof FileCache){
			File root = ((FileCache)filesCached).getStorage();
			if (root != null){
				try {
					FileUtils.cleanDirectory(root);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
