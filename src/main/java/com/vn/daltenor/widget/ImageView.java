/*
 * Extends the platform ImageView to load an image from a URL through a pluggable IImageLoader at a
 * chosen pixel size. The loader gets the view itself and reads the url, the last load size and the
 * dimension ids through the IImageView methods, so these fields are set before load is called.
 * setImageSource loads at the current size, and onSizeChanged loads again on each new size;
 * setImageSourceFixedSize loads at the given size without waiting for layout.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.iinterface.IImageView;
import com.vn.daltenor.iinterface.IProgressWatcher;

public class ImageView extends android.widget.ImageView implements IImageView {
	/**
	 * Returned to the loader as dimension resource ids; this class does not read them itself.
	 */
	int dimenW;
	int dimenH;
	String url;
	/**
	 * Size of the last load started, compared in startLoadingImage so that a load at the same size
	 * is skipped.
	 */
	int loadedW;
	int loadedH;
	IProgressWatcher watcher;

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View getParentView() {
		return null;
	}
	
	public void setImageLoader(IImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	IImageLoader imageLoader;
	Bitmap loadedBitmap;

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// Any bitmap set here, including one set by the loader, is kept for getLoadedBitmap.
		this.loadedBitmap = bm;
	}

	public Bitmap getLoadedBitmap() {
		return loadedBitmap;
	}

	public void setImageSource(String url, int dimenW, int dimenH) {
		this.dimenW = dimenW;
		this.dimenH = dimenH;

		setImageSource(url);
	}
	
	public void setDimenW(int dimenW) {
		this.dimenW = dimenW;
	}
	
	public void setDimenH(int dimenH) {
		this.dimenH = dimenH;
	}

	/**
	 * Loads with the current view size, which is 0 before layout, in which case onSizeChanged does
	 * the load later.
	 */
	public void setImageSource(String url) {
		reset();
		
		this.url = url;

		startLoadingImage(getWidth(), getHeight(), false);
	}

	public String getUrl() {
		return url;
	}
	
	private void reset() {
		// Clearing the last size lets the next call load even at the same size.
		loadedW = loadedH = 0;
		
		url = null;
	}
	
	public void setImageSourceFixedSize(String url, int w, int h) {
		reset();
		
		this.url = url;

		startLoadingImage(w, h, true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Passing true forces a load on every size change, even when the size equals the last
		// load.
		startLoadingImage(w, h, true);
	}

	public int getLoadedH() {
		return loadedH;
	}

	public int getLoadedW() {
		return loadedW;
	}

	public void setWatcher(IProgressWatcher watcher) {
		this.watcher = watcher;
	}

	private void startLoadingImage(int w, int h, boolean fixedSize) {
		System.out.println("Begin loading url: " + url + " with width: " + w
				+ ", height: " + h);
		// Example: after a load at 100x100, a call at 100x100 skips, 200x100 reloads, and 0x0
		// before layout skips.
		boolean needReload = w > 0 && h > 0
				&& (w != loadedW || h != loadedH) && url != null;

		if (fixedSize || needReload) {
			this.loadedW = w;
			this.loadedH = h;

			IImageLoader imageLoader = getImageLoader();
			if (imageLoader == null) {
				System.out.println("Can not load image " + url
						+ " with null image loader");

				return;
			}

			if (url == null) {
				return;
			}

			System.out.println("Loading " + w + " h: " + h);
			imageLoader.load(this, 0, watcher);
		} else {
			System.out.println("Cant start loading url: " + url);
			// When no load starts, the default image, null here, replaces whatever was shown.
			setImageDrawable(defaultImage());
		}
	}

	@Override
	public android.widget.ImageView provide() {
		return this;
	}

	@Override
	public String imageSource() {
		return url;
	}

	@Override
	public int realHeight() {
		return loadedH;
	}

	@Override
	public int realWidth() {
		return loadedW;
	}

	@Override
	public int heightDimenResourceId() {
		return dimenH;
	}

	@Override
	public int widthDimenResourceId() {
		return dimenW;
	}

	public IImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public Drawable defaultImage() {
		return null;
	}
}
