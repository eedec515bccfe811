package com.vn.daltenor.iinterface;

import android.widget.ImageView;

import java.util.List;

/**
 * Loads images either by URL or from an IImageView, reporting progress to the watcher.
 */
public interface IImageLoader {
    void load(ImageView container, String url, int defaultResourceId, IProgressWatcher watcher);

    void load(IImageView imageView, int defaultImageId, IProgressWatcher watcher);

    /* reset the cache area */
    void resetCache();

    /* clear cache item by key */
    void clearCache(String key);

    /* cancel all task bind to a specify token */
    void cancel(List<String> tokens);
}
