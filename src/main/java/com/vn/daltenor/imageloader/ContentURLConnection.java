/*
 * Opens a URL's stream through an Android ContentResolver. connect parses the URL text into a Uri
 * and opens it only once, guarded by URLConnection's connected flag. getInputStream connects
 * first, so callers need not call connect themselves.
 */
package com.vn.daltenor.imageloader;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a content, file or android.resource URL through the ContentResolver.
 */
class ContentURLConnection extends URLConnection {

	private final ContentResolver mResolver;
	private InputStream mInputStream;

	ContentURLConnection(ContentResolver resolver, URL url) {
		super(url);
		mResolver = resolver;
	}

	@Override
	public void connect() throws IOException {
		if (!connected) {
			mInputStream = mResolver.openInputStream(Uri.parse(url.toString()));
			connected = true;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return mInputStream;
	}
}
