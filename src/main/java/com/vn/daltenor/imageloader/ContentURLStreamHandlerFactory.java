/*
 * Maps the content, file and android.resource schemes to handlers that open them through one
 * shared ContentResolver.
 */
package com.vn.daltenor.imageloader;

import android.content.ContentResolver;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ContentURLStreamHandlerFactory implements URLStreamHandlerFactory {

	private final ContentResolver mResolver;

	public ContentURLStreamHandlerFactory(ContentResolver resolver) {
		if (resolver == null) {
			throw new NullPointerException();
		}
		mResolver = resolver;
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Each call for a matching scheme builds a new handler, but every handler shares this
		// resolver.
		if ("content".equals(protocol)) {
			return new ContentURLStreamHandler(mResolver);
		} else if ("file".equals(protocol)) {
			return new ContentURLStreamHandler(mResolver);
		} else if ("android.resource".equals(protocol)) {
			return new ContentURLStreamHandler(mResolver);
		} else {
			// Returning null lets java.net.URL fall back to its built-in handlers for any other
			// protocol, such as http.
			return null;
		}
	}

}
