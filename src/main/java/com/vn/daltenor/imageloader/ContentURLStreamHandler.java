/*
 * Opens URLs by handing each one, together with the ContentResolver fixed at construction, to a
 * new ContentURLConnection.
 */
package com.vn.daltenor.imageloader;

import android.content.ContentResolver;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ContentURLStreamHandler extends URLStreamHandler {

	private final ContentResolver mResolver;

	public ContentURLStreamHandler(ContentResolver resolver) {
		// A null resolver is rejected here, before any connection can be opened.
		if (resolver == null) {
			throw new NullPointerException();
		}
		mResolver = resolver;
	}

	@Override
	protected URLConnection openConnection(URL url) {
		return new ContentURLConnection(mResolver, url);
	}
}
