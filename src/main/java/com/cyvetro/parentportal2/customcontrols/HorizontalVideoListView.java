/*
 * A vertical layout with a header TextView above a HorizontalScrollView that holds layoutItems.
 * setItem builds one child per VideoInfo in list order, so element i of videoInfoList and child i
 * of layoutItems always belong together; refreshItems, setFocusVideoButton and setUploadItem all
 * rely on this. Selection state lives in the Match itself, as a MatchVideoAdapter.SelectionMatch
 * keyed by filename, and not in this view. UploadAsyncTask marks the clip as uploading, sends it
 * in the background, then records the returned id in AppData and sets the final status, telling
 * the UploadVideoListener both before and after.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchVideoAdapter;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One match's clips as a horizontal strip of thumbnails under a match header. MINI_THUMB marks
 * the clip at selectedIndex (the player's strip); UPLOAD_THUMB shows the match's uploading files
 * with their titles and upload status. In select mode a tap toggles a clip's selection, kept in
 * the SelectionMatch.
 */
public class HorizontalVideoListView extends LinearLayout {
    /**
     * MINI_THUMB also makes the thumbnails narrower (80 dp against 120) and hides the header.
     */
    public enum LIST_MODE {
        NORMAL_THUMB,
        MINI_THUMB,
        UPLOAD_THUMB
    }

    /**
     * Indexed by the ordinal of the UploadMatch's file status, so its order must follow the order
     * of that enum's constants.
     */
    private static final String[] UPLOAD_STATUS_TEXT = {"Waiting", "Uploading...", "Uploaded", "Failed"};

    /**
     * setItem and createItemView both read this, so it must be set before setItem.
     */
    public LIST_MODE listMode = LIST_MODE.NORMAL_THUMB;
    /**
     * Compared with VideoInfo.index, not with a position in the list.
     */
    public int selectedIndex;

    private TextView textHeader;
    private HorizontalScrollView scrollView;
    private LinearLayout layoutItems;

    private Match match;
    private List<AppData.VideoInfo> videoInfoList = new ArrayList<AppData.VideoInfo>();
    private boolean selectMode;

    private HorizontalVideoListListener listener;
    private UploadVideoListener uploadListener;

    public HorizontalVideoListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);

        textHeader = new TextView(context);
        addView(textHeader);

        scrollView = new HorizontalScrollView(context);
        layoutItems = new LinearLayout(context);
        scrollView.addView(layoutItems);
        addView(scrollView);
    }

    public void setListener(HorizontalVideoListListener listener) {
        this.listener = listener;
    }

    public void setUploadListener(UploadVideoListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Shows every clip the match has in AppData. timeZone may be null; the header then has no
     * date.
     */
    public void setItem(Match match, String timeZone) {
        this.match = match;
        AppData.MatchVideoData data = PortalApplication.getAppData().getMatchVideoData(match);
        // With no data for the match, the list and the strip are empty.
        videoInfoList = data == null ? new ArrayList<AppData.VideoInfo>() : data.getVideoInfoList();

        String header = "Match " + match.matchNumber + ": " + match.blueCompetitor.name + " vs " + match.redCompetitor.name;
        // A date is added only when the match has a utc value and timeZone is non-empty.
        if (match.utc != null && timeZone != null && !timeZone.equalsIgnoreCase("")) {
            header = header + " - " + Utils.utcStringToDateStringByTimezone(match.utc, timeZone, "yyyy-MM-dd HH:mm");
        }
        textHeader.setText(header);
        textHeader.setVisibility(listMode == LIST_MODE.MINI_THUMB ? GONE : VISIBLE);

        // Old children are removed before new ones are added, so the list and the children stay
        // parallel.
        layoutItems.removeAllViews();
        for (AppData.VideoInfo videoInfo : videoInfoList) {
            layoutItems.addView(createItemView(videoInfo));
        }
        refreshItems();
    }

    /**
     * Like setItem, but only the files of the UploadMatch, each with its title and upload status.
     */
    public void setUploadItem(Match match, String timeZone) {
        setItem(match, timeZone);
        // The match passed in here must be an UploadMatch.
        MatchVideoAdapter.UploadMatch uploadMatch = (MatchVideoAdapter.UploadMatch) match;
        // Walking backwards means removing entry i shifts only entries already visited. The list
        // entry and its child view are removed together to keep the two parallel.
        for (int i = videoInfoList.size() - 1; i >= 0; i--) {
            AppData.VideoInfo videoInfo = videoInfoList.get(i);
            if (!uploadMatch.uploadingFilenames.contains(videoInfo.filename)) {
                videoInfoList.remove(i);
                layoutItems.removeViewAt(i);
            } else {
                ((TextView) ((LinearLayout) layoutItems.getChildAt(i)).getChildAt(1)).setText(
                        uploadMatch.getTitle(videoInfo.filename) + "\n" +
                        UPLOAD_STATUS_TEXT[uploadMatch.getUploadingFileStatus(videoInfo.filename).ordinal()]);
            }
        }
    }

    /**
     * Leaving select mode clears the match's selections.
     */
    public void setMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Only a SelectionMatch carries selections; filling with false keeps the list's size.
        if (!selectMode && match instanceof MatchVideoAdapter.SelectionMatch) {
            Collections.fill(((MatchVideoAdapter.SelectionMatch) match).selectionList, false);
        }
        refreshItems();
    }

    /**
     * Marks the clip with this index as the playing one and scrolls it into view.
     */
    public void setFocusVideoButton(int index) {
        selectedIndex = index;
        refreshItems();
        // Finds the clip by its index field, then scrolls so the child's left edge sits at the
        // left of the view.
        for (int i = 0; i < videoInfoList.size(); i++) {
            if (videoInfoList.get(i).index == index) {
                scrollView.smoothScrollTo(layoutItems.getChildAt(i).getLeft(), 0);
            }
        }
    }

    private View createItemView(final AppData.VideoInfo videoInfo) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 1.5, 120 dp gives 180 px, and the image below is 135
        // px tall (4:3).
        int width = (int) ((listMode == LIST_MODE.MINI_THUMB ? 80 : 120) * density);

        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        int padding = (int) (4 * density);
        item.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is the clip's filename plus ".jpg" in Utils.videoDirectory().
        image.setImageBitmap(Utils.decodeFile(new File(Utils.videoDirectory(), videoInfo.filename + ".jpg")));
        item.addView(image, new LayoutParams(width, width * 3 / 4));

        TextView text = new TextView(getContext());
        // displayedIndex counts from 0 but is shown from 1, and an empty round shows as "R1":
        // round empty, displayedIndex 2 and duration 15 give "R1: Clip3 - 15s".
        text.setText(((videoInfo.round != null && !videoInfo.round.isEmpty()) ? videoInfo.round : "R1") +
                ": Clip" + (videoInfo.displayedIndex + 1) + " - " + videoInfo.duration + "s" +
                (videoInfo.isUploaded ? "\nUploaded" : ""));
        item.addView(text, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = false;
                // In MINI_THUMB a tap always focuses the clip and reports selected; in select mode
                // it toggles the clip; otherwise it reports not selected.
                if (listMode == LIST_MODE.MINI_THUMB) {
                    selected = true;
                    setFocusVideoButton(videoInfo.index);
                } else if (selectMode) {
                    // Select mode needs the match to be a SelectionMatch.
                    MatchVideoAdapter.SelectionMatch selectionMatch = (MatchVideoAdapter.SelectionMatch) match;
                    selected = !selectionMatch.getSelectionStatus(videoInfo.filename);
                    selectionMatch.setSelectionStatus(videoInfo.filename, selected);
                    refreshItems();
                }
                if (listener != null) {
                    listener.onItemClicked(match, videoInfo, selected);
                }
            }
        });

        // A long press outside select mode selects the clip and lets the listener start select
        // mode; inside it the press falls through to a tap.
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener there is nobody to start select mode, so the press also falls
                // through to a tap.
                if (selectMode || listener == null) {
                    return false;
                }
                if (match instanceof MatchVideoAdapter.SelectionMatch) {
                    ((MatchVideoAdapter.SelectionMatch) match).setSelectionStatus(videoInfo.filename, true);
                }
                listener.onItemLongPressed(match, videoInfo);
                refreshItems();
                return true;
            }
        });
        return item;
    }

    /**
     * Highlights the playing clip in MINI_THUMB, and the selected clips in select mode.
     */
    private void refreshItems() {
        for (int i = 0; i < videoInfoList.size(); i++) {
            AppData.VideoInfo videoInfo = videoInfoList.get(i);
            // MINI_THUMB marks the clip whose index equals selectedIndex; the other modes mark
            // clips only in select mode.
            boolean marked = listMode == LIST_MODE.MINI_THUMB ? videoInfo.index == selectedIndex :
                    selectMode && ((MatchVideoAdapter.SelectionMatch) match).getSelectionStatus(videoInfo.filename);
            layoutItems.getChildAt(i).setBackgroundColor(marked ? Color.rgb(51, 181, 229) : Color.TRANSPARENT);
        }
    }

    public interface HorizontalVideoListListener {
        void onItemClicked(Match match, AppData.VideoInfo videoInfo, boolean isSelected);
        void onItemLongPressed(Match match, AppData.VideoInfo videoInfo);
    }

    /**
     * Told when an upload starts and when it ends (its status is then UPLOADED or FAILED).
     */
    public interface UploadVideoListener {
        void onUploadStatusChanged(Match match, AppData.VideoInfo videoInfo);
    }

    /**
     * Uploads one clip with its metadata to /video/upload. The server answers with the new video
     * id, which marks the clip uploaded in AppData.
     */
    public static class UploadAsyncTask<T> extends AsyncTask<T, Void, Integer> {
        /**
         * All set by the caller before execute; selectedMatch must be an UploadMatch.
         */
        public int itemIndex;
        public Match selectedMatch;
        public String timeZone;
        public String title;
        public UploadVideoListener uploadListener;
        public AppData.VideoInfo videoInfo;

        @Override
        protected void onPreExecute() {
            ((MatchVideoAdapter.UploadMatch) selectedMatch).setVideoStartUploading(videoInfo.filename);
            if (uploadListener != null) {
                uploadListener.onUploadStatusChanged(selectedMatch, videoInfo);
            }
        }

        @Override
        protected Integer doInBackground(T... params) {
            // DataHelper builds the metadata text from the match, clip, time zone and title, and
            // it is sent under the name "metadata.xml".
            String metadata = DataHelper.composeUploadMetadata(selectedMatch, videoInfo, timeZone, title);
            return Utils.uploadFile("video", videoInfo.filename + ".mp4", "metadata.xml", metadata);
        }

        @Override
        protected void onPostExecute(Integer videoId) {
            // A positive value is the new video id; zero or below is treated as a failed upload.
            if (videoId > 0) {
                // The id is stored in AppData and saved through Utils.saveAppData before the
                // status changes, so the listener sees the saved state.
                PortalApplication.getAppData().getMatchVideoData(selectedMatch).videoDidUpload(videoInfo.filename, String.valueOf(videoId));
                Utils.saveAppData(PortalApplication.getinstance());
                ((MatchVideoAdapter.UploadMatch) selectedMatch).setVideoFinishUploading(videoInfo.filename);
            } else {
                ((MatchVideoAdapter.UploadMatch) selectedMatch).setVideoFailUploadingStatus(videoInfo.filename);
            }
            // onPostExecute runs on the UI thread, so the listener may update views directly.
            if (uploadListener != null) {
                uploadListener.onUploadStatusChanged(selectedMatch, videoInfo);
            }
        }
    }
}
