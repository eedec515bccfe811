/*
 * Backs a list of matches with rows that each hold a HorizontalVideoListView, showing either plain
 * match videos or, with the upload layout, per-file upload items. The upload methods cast every
 * match to UploadMatch. An UploadMatch keeps parallel lists of file name, selection, title,
 * progress and status that share one index per file, plus a map from file name to its running
 * task. Titles are preset from the app's stored video info whenever the match list is set.
 * uploadAllVideos then starts one AsyncTask per NOT_YET file and records it,
 * cancelUploadingAllVideos cancels recorded tasks, and the status queries fold statuses across all
 * matches.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.customcontrols.HorizontalVideoListView;
import com.cyvetro.parentportal2.managers.PortalApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Items come from matchList rather than from ArrayAdapter's own storage, because getItem, getCount
 * and getView are all overridden to read it.
 */
public class MatchVideoAdapter extends ArrayAdapter<Match> {
    /**
     * Cached in each inflated row's tag so a recycled row reuses its HorizontalVideoListView
     * without another findViewById.
     */
    static class VideoListViewHolder {
        HorizontalVideoListView lvVideos;
        boolean isDataBound;
    }

    /**
     * Lifecycle of one file in UploadMatch: NOT_YET after addFile or a reset, UPLOADING once
     * started, then UPLOADED or FAILED.
     */
    public static enum UPLOAD_STATUS {
        NOT_YET,
        UPLOADING,
        UPLOADED,
        FAILED
    }

    /**
     * Keeps selection flags in a list aligned by index with uploadingFilenames. A file is found by
     * the first case-insensitive name match, so "Clip.MP4" and "clip.mp4" resolve to the same
     * entry on lookup even if both were added.
     */
    public static class SelectionMatch extends Match {
        public List<String> uploadingFilenames = new ArrayList<>();
        public List<Boolean> selectionList = new ArrayList<>();

        /**
         * Appends without checking for duplicates, and every new file starts unselected.
         */
        public void addFile(String filename) {
            uploadingFilenames.add(filename);
            selectionList.add(false);
        }

        /**
         * Returns false for a name that was never added.
         */
        public boolean getSelectionStatus(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    return selectionList.get(i);
                }
            }
            return false;
        }

        /**
         * Does nothing when the name is not found.
         */
        public void setSelectionStatus(String fileName, boolean selection) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    selectionList.set(i, selection);
                    break;
                }
            }
        }
    }

    /**
     * Adds titles, progress values and statuses as further lists that must stay the same length as
     * uploadingFilenames. addFile is the only place in this class that grows them, so appending to
     * one list directly would misalign every later index.
     */
    public static class UploadMatch extends SelectionMatch {
        public List<String> uploadingTitles = new ArrayList<>();
        public List<Float> uploadingProgresses = new ArrayList<>();
        public List<UPLOAD_STATUS> uploadingStatuses = new ArrayList<>();
        /**
         * Keyed by the exact file name string, unlike the lists, which are searched ignoring case.
         */
        public Map<String, HorizontalVideoListView.UploadAsyncTask<String>> uploadingTasks = new HashMap<>();

        /**
         * Any title that is exactly empty makes this false. A title made of spaces counts as
         * filled, and a match with no files returns true.
         */
        public boolean isAllTitleFilled() {
            for (String title : uploadingTitles) {
                Logger.getAnonymousLogger().info("alex = " + title);
                if (title.equalsIgnoreCase("")) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Returns an empty string for an unknown file, the same value a new file gets from
         * addFile.
         */
        public String getTitle(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    return uploadingTitles.get(i);
                }
            }
            return "";
        }

        public void setTitle(String fileName, String title) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingTitles.set(i, title);
                    return;
                }
            }
        }

        /**
         * Marks the file UPLOADING, which hasVideoUploading here and in the adapter then report.
         */
        public void setVideoStartUploading(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingStatuses.set(i, MatchVideoAdapter.UPLOAD_STATUS.UPLOADING);
                    break;
                }
            }
        }

        /**
         * Returns the file to NOT_YET with zero progress, which lets the parameterless
         * uploadAllVideos start it again.
         */
        public void resetVideoUploadingStatus(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingStatuses.set(i, MatchVideoAdapter.UPLOAD_STATUS.NOT_YET);
                    uploadingProgresses.set(i, new Float(0));
                    break;
                }
            }
        }

        /**
         * Progress is left as it was when the file is marked FAILED.
         */
        public void setVideoFailUploadingStatus(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingStatuses.set(i, MatchVideoAdapter.UPLOAD_STATUS.FAILED);
                    break;
                }
            }
        }

        public void setVideoFinishUploading(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingStatuses.set(i, MatchVideoAdapter.UPLOAD_STATUS.UPLOADED);
                    break;
                }
            }
        }

        /**
         * Calls super first so the file name and its selection entry land at the same index as the
         * title, status and progress appended after them.
         */
        @Override
        public void addFile(String fileName) {
            super.addFile(fileName);
            uploadingTitles.add("");
            uploadingStatuses.add(MatchVideoAdapter.UPLOAD_STATUS.NOT_YET);
            uploadingProgresses.add(new Float(0));
        }

        /**
         * An unknown file reports NOT_YET rather than null.
         */
        public UPLOAD_STATUS getUploadingFileStatus(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    return uploadingStatuses.get(i);
                }
            }
            return UPLOAD_STATUS.NOT_YET;
        }

        public boolean hasVideoUploading() {
            for (int i = 0; i < uploadingStatuses.size(); i++) {
                if (uploadingStatuses.get(i) == MatchVideoAdapter.UPLOAD_STATUS.UPLOADING) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for a match with no files, since no status can fail the check.
         */
        public boolean hasAllVideoUploaded() {
            for (int i = 0; i < uploadingStatuses.size(); i++) {
                if (uploadingStatuses.get(i) != MatchVideoAdapter.UPLOAD_STATUS.UPLOADED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * FAILED counts as not yet uploaded here; only UPLOADING or UPLOADED make this false. An
         * empty status list gives true.
         */
        public boolean hasAllVideoNotYetUploaded() {
            for (int i = 0; i < uploadingStatuses.size(); i++) {
                if (uploadingStatuses.get(i) == MatchVideoAdapter.UPLOAD_STATUS.UPLOADING ||
                        uploadingStatuses.get(i) == MatchVideoAdapter.UPLOAD_STATUS.UPLOADED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns null both when no task was recorded and when the stored value is null.
         */
        public HorizontalVideoListView.UploadAsyncTask<String> getUploadingTask(String fileName) {
            if (uploadingTasks.containsKey(fileName)) {
                return uploadingTasks.get(fileName);
            }
            return null;
        }

        /**
         * Replaces any task already stored under the same name.
         */
        public void setUploadingTask(String fileName, HorizontalVideoListView.UploadAsyncTask<String> task) {
            uploadingTasks.put(fileName, task);
        }

        /**
         * Returns 0 for an unknown file.
         */
        public float getUploadingProgress(String fileName) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    return uploadingProgresses.get(i);
                }
            }
            return 0;
        }

        public void setUploadingProgress(String fileName, float progress) {
            for (int i = 0; i < uploadingFilenames.size(); i++) {
                if (uploadingFilenames.get(i).equalsIgnoreCase(fileName)) {
                    uploadingProgresses.set(i, progress);
                    break;
                }
            }
        }
    }

    /**
     * Handed to each row's list view only when the row is inflated, so it must be set before the
     * first getView.
     */
    private HorizontalVideoListView.HorizontalVideoListListener listener;
    /**
     * Also given to every upload task that uploadVideo starts.
     */
    private HorizontalVideoListView.UploadVideoListener uploadListener;
    /**
     * Applied to each row on every getView, so a change shows only once rows are rebound, for
     * instance after notifyDataSetChanged.
     */
    private boolean selectMode;

    private List<Match> matchList;
    /**
     * Doubles as a mode switch: the upload layout turns on upload thumbs, upload binding and title
     * presetting.
     */
    private int itemLayoutId;
    private String timeZone;

    /**
     * Keeps the caller's list itself, so later changes to that list show in the adapter. matchList
     * must not be null here because getCount reads it, unlike setMatches, which substitutes an
     * empty list.
     */
    public MatchVideoAdapter(Activity context, List<Match> matchList,
                             int itemLayoutId, String timeZone) {
        // The layout id goes to ArrayAdapter only to satisfy its constructor; rows are inflated in
        // getView.
        super(context, itemLayoutId);
        this.matchList = new ArrayList<>();

        this.itemLayoutId = itemLayoutId;
        this.matchList = matchList;
        this.timeZone = timeZone;

        // Runs after the fields are set, since it tests itemLayoutId and reads matchList.
        presetVideoTitle();
    }

    public Match getItem(int position) {
        return matchList.get(position);
    }

    @Override
    public int getCount() {
        return matchList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        VideoListViewHolder holder;

        // A new row is inflated and wired only once. Its listeners and list mode are fixed at this
        // point, and a recycled row keeps them.
        if (convertView == null) {
            rowView = View.inflate(getContext(), itemLayoutId, null);

            holder = new MatchVideoAdapter.VideoListViewHolder();
            holder.lvVideos = (HorizontalVideoListView) rowView.findViewById(R.id.lvVideos);
            // Because itemLayoutId is fixed for the adapter, every row of an upload adapter gets
            // UPLOAD_THUMB mode.
            if (itemLayoutId == R.layout.upload_videos_screen_list_item) {
                holder.lvVideos.listMode = HorizontalVideoListView.LIST_MODE.UPLOAD_THUMB;
            }
            holder.lvVideos.setListener(listener);
            holder.lvVideos.setUploadListener(uploadListener);

            rowView.setTag(holder);
        }
        else {
            rowView = convertView;
            holder = (MatchVideoAdapter.VideoListViewHolder) rowView.getTag();
        }

        Match match = matchList.get(position);
        // A null match leaves a recycled row showing whatever it was last bound to.
        if (match != null && holder != null) {
            if (itemLayoutId == R.layout.upload_videos_screen_list_item) {
                holder.lvVideos.setUploadItem(match, timeZone);
            } else {
                holder.lvVideos.setItem(match, timeZone);
            }
            holder.lvVideos.setMode(selectMode);
        }

        return rowView;
    }

    /**
     * A null list becomes an empty one so getCount and the loops here never see null. Titles are
     * then recomputed before the redraw, so any titles typed for these matches are replaced by the
     * preset ones.
     */
    public void setMatches(List<Match> matchList) {
        if (matchList == null) {
            this.matchList = new ArrayList<>();
        } else {
            this.matchList = matchList;
        }

        // Combine from two objects: selected file names of match data and the file list in userData
        presetVideoTitle();

        notifyDataSetChanged();
    }

    public void setListener(HorizontalVideoListView.HorizontalVideoListListener listener) {
        this.listener = listener;
    }
    public void setUploadListener(HorizontalVideoListView.UploadVideoListener listener) {
        this.uploadListener = listener;
    }

    public void setMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Starts one upload task for the file at index in selectedMatch, then stores it under
     * videoInfo.filename, so selectedMatch must be an UploadMatch. On API 11 and later the task
     * runs on the shared thread pool so several files upload in parallel; below that plain execute
     * is used. No status is changed in this method.
     */
    private void uploadVideo(int index, Match selectedMatch, AppData.VideoInfo videoInfo, String title) {
        HorizontalVideoListView.UploadAsyncTask<String> newUploadTask = new HorizontalVideoListView.UploadAsyncTask<>();
        newUploadTask.itemIndex = index;
        newUploadTask.selectedMatch = selectedMatch;
        newUploadTask.timeZone = timeZone;
        newUploadTask.title = title;
        newUploadTask.uploadListener = uploadListener;
        newUploadTask.videoInfo = videoInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            newUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            newUploadTask.execute();
        }

        ((UploadMatch)selectedMatch).setUploadingTask(videoInfo.filename, newUploadTask);
    }

    /**
     * Starts each file that is NOT_YET and whose name is not in uploadedVideoIds. That check uses
     * List.contains and is case-sensitive, while the match against stored video info ignores case.
     * A file with no matching video info is skipped. Example: files a.mp4 and b.mp4, both NOT_YET,
     * with uploadedVideoIds holding a.mp4, start only b.mp4, with index 1.
     */
    public void uploadAllVideos(List<String> uploadedVideoIds) {
        for (Match m : matchList) {
            // Combine from two objects: selected file names of match data and the file list in userData

            AppData.MatchVideoData originalVideoData = PortalApplication.getAppData().getMatchVideoData(m);
            // The result of getMatchVideoData is dereferenced directly, so it must be non-null for
            // every match in the list.
            List<AppData.VideoInfo> videoInfoList = originalVideoData.getVideoInfoList();

            // Start uploading tasks
            for (int i = 0; i < ((UploadMatch)m).uploadingFilenames.size(); i++) {
                String uploadingFileName = ((UploadMatch)m).uploadingFilenames.get(i);
                if (!uploadedVideoIds.contains(uploadingFileName) &&
                        ((UploadMatch)m).uploadingStatuses.get(i) == UPLOAD_STATUS.NOT_YET) {
                    String videoTitle = ((UploadMatch)m).uploadingTitles.get(i);
                    for (AppData.VideoInfo videoInfo : videoInfoList) {
                        if (videoInfo.filename.equalsIgnoreCase(uploadingFileName)) {
                            uploadVideo(i, m, videoInfo, videoTitle);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Works like the other overload but without the uploaded-id filter. FAILED and UPLOADED files
     * are skipped, so a failed file is retried only after resetVideoUploadingStatus.
     */
    public void uploadAllVideos() {
        for (Match m : matchList) {
            AppData.MatchVideoData originalVideoData = PortalApplication.getAppData().getMatchVideoData(m);
            List<AppData.VideoInfo> videoInfoList = originalVideoData.getVideoInfoList();

            // Start uploading tasks
            for (int i = 0; i < ((UploadMatch)m).uploadingFilenames.size(); i++) {
                String uploadingFileName = ((UploadMatch)m).uploadingFilenames.get(i);
                // Status is looked up by name, so it comes from the first case-insensitive match
                // rather than from index i.
                if (((UploadMatch)m).getUploadingFileStatus(uploadingFileName) == MatchVideoAdapter.UPLOAD_STATUS.NOT_YET) {
                    String videoTitle = ((UploadMatch)m).uploadingTitles.get(i);
                    for (AppData.VideoInfo videoInfo : videoInfoList) {
                        if (videoInfo.filename.equalsIgnoreCase(uploadingFileName)) {
                            uploadVideo(i, m, videoInfo, videoTitle);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any file of any match is UPLOADING; an empty list gives false.
     */
    public boolean hasVideoUploading() {
        for (Match m : matchList) {
            for (int i = 0; i < ((UploadMatch)m).uploadingStatuses.size(); i++) {
                if (((UploadMatch)m).uploadingStatuses.get(i) == UPLOAD_STATUS.UPLOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels, with interruption, each recorded task that is not already cancelled, but only for
     * files that also appear in the stored video info. Statuses and the task map are not touched
     * here.
     */
    public void cancelUploadingAllVideos() {
        for (Match m : matchList) {
            AppData.MatchVideoData originalVideoData = PortalApplication.getAppData().getMatchVideoData(m);
            List<AppData.VideoInfo> videoInfoList = originalVideoData.getVideoInfoList();

            // remove uploading tasks
            for (int i = 0; i < ((UploadMatch)m).uploadingFilenames.size(); i++) {
                String uploadingFileName = ((UploadMatch)m).uploadingFilenames.get(i);
                for (AppData.VideoInfo videoInfo : videoInfoList) {
                    if (videoInfo.filename.equalsIgnoreCase(uploadingFileName)) {
                        HorizontalVideoListView.UploadAsyncTask<String> task = ((UploadMatch)m).getUploadingTask(videoInfo.filename);
                        if (task != null && !task.isCancelled()) {
                            task.cancel(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * False as soon as one match has a file that is UPLOADING or UPLOADED; an empty list gives
     * true.
     */
    public boolean hasAllVideoNotYetUploaded() {
        for (Match m : matchList) {
            if (!((UploadMatch)m).hasAllVideoNotYetUploaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any file of any match is UPLOADED, even while other files are still running.
     */
    public boolean hasVideoUploaded() {
        for (Match m : matchList) {
            for (int i = 0; i < ((UploadMatch)m).uploadingStatuses.size(); i++) {
                if (((UploadMatch)m).uploadingStatuses.get(i) == UPLOAD_STATUS.UPLOADED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only for the upload layout. Each file whose video info is found gets a title made of
     * its round, or R1 when the round is null or empty, then ": Clip" and displayedIndex plus one.
     * Example: an empty round and displayedIndex 2 give "R1: Clip3". Files without matching info
     * keep their current title, which is empty for a new file and so makes isAllTitleFilled false.
     */
    public void presetVideoTitle() {
        if (itemLayoutId == R.layout.upload_videos_screen_list_item) {
            for (Match m : matchList) {
                AppData.MatchVideoData originalVideoData = PortalApplication.getAppData().getMatchVideoData(m);

                List<AppData.VideoInfo> selectedVideoList = new ArrayList<>();
                List<AppData.VideoInfo> videoInfoList = originalVideoData.getVideoInfoList();
                for (String fileName : ((UploadMatch)m).uploadingFilenames) {
                    for (AppData.VideoInfo videoInfo : videoInfoList) {
                        if (videoInfo.filename.equalsIgnoreCase(fileName)) {
                            selectedVideoList.add(videoInfo);
                            String roundTitle = (videoInfo.round != null && !videoInfo.round.isEmpty()) ?
                                    videoInfo.round : "R1";
                            ((UploadMatch)m).setTitle(fileName, roundTitle + ": Clip" + (videoInfo.displayedIndex + 1));
                            java.util.logging.Logger.getAnonymousLogger().info("alex - setTitle = " + fileName + " and text = " + roundTitle + ": Clip" + (videoInfo.displayedIndex + 1));
                            break;
                        }
                    }
                }
            }
        }
    }
}
