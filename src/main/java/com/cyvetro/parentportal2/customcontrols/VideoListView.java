/*
 * Abstract list view of video entries that sets a fixed divider height of 30 when it is
 * constructed.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;

import com.cyvetro.parentportal2.entities.AppData;
import com.vn.daltenor.widget.ListView;

/**
 * Base class for video lists
 *
 */
public abstract class VideoListView extends ListView<AppData.VideoInfo> {

    public VideoListView(Context context)
    {
        super(context);
        setDeviderHeight(30);
    }
}
