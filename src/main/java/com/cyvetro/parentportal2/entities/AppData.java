/*
 * Serializable store of recorded match videos, indexed by a key built from a match's tournament id
 * and match number. Each MatchVideoData keeps, per video file name, a ring-event map and a
 * VideoInfo record. The outer class derives match lists sorted newest first and tells whether a
 * tournament has any video. It removes a video by parsing the match number back out of the file
 * name that getNewVideoFilename produced, and removing a match's last video drops its whole entry.
 */
package com.cyvetro.parentportal2.entities;

import android.util.Log;

import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* This class provides Application Data.
*
*/
public class AppData implements Serializable {

    /**
     * Fixed so that instances serialized before still read back as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 205045692579209215L;

    // Key is tournamentId + "_" + matchNumber
    private Map<String, MatchVideoData> matchVideoData = new HashMap<String, MatchVideoData>();


    /**
     * Builds the same key as setMatchVideoData; e.g. tournament "T1" with match number 5 looks up
     * "T1_5". Returns null when nothing is stored under it.
     */
    public MatchVideoData getMatchVideoData(Match match) {
        String key = match.tournamentId + "_" + match.matchNumber;
        if (matchVideoData.containsKey(key)) {
            return matchVideoData.get(key);
        }
        return null;
    }

    public void setMatchVideoData(Match match, MatchVideoData value) {
        String key = match.tournamentId + "_" + match.matchNumber;
        // Points the stored data back at its match, so the listing methods can read the tournament
        // id and utc from the value alone.
        value.match = match;
        matchVideoData.put(key, value);
    }

    public void logData() {
        // AppData key = tournamentId + '_' + matchNumber

        for (Map.Entry<String, MatchVideoData> entry : matchVideoData.entrySet()) {
            Log.i("AppData", "AppData key = " + entry.getKey());

            entry.getValue().logData();
        }
    }


    /**
     * Filters on each stored match's tournamentId, case-insensitively, then orders the result by
     * parsed utc.
     */
    public List<Match> getMatchList(String tournamentId) {
        List<Match> res = new ArrayList<Match>();

        for (Map.Entry<String, MatchVideoData> entry : matchVideoData.entrySet()) {
            if (tournamentId.equalsIgnoreCase(entry.getValue().match.tournamentId)) {
                res.add(entry.getValue().match);
            }
        }

        // Sort match list by UTC (Newest at top)
        Collections.sort(res, new Comparator<Match>() {
            // Arguments are compared in reverse order, so later timestamps sort first.
            public int compare(Match a, Match b) {
                Date dateA = Utils.stringToDate(a.utc);
                Date dateB = Utils.stringToDate(b.utc);

                // Equal times compare as equal.
                return Long.compare(dateB.getTime(), dateA.getTime());
            }
        });

        return res;
    }


    public List<Match> getMatchListHavingVideo(String tournamentId)
    {
        List<Match> res = new ArrayList<Match>();

        for (Map.Entry<String, MatchVideoData> entry : matchVideoData.entrySet()) {
            // A match stored without a tournament id gets the text before the first underscore of
            // its key; e.g. key "T1_5" yields "T1". The match object is updated in place, so later
            // calls see the filled-in id.
            if (entry.getValue().match.tournamentId == null) {
                String[] keys = entry.getKey().split("_");
                if (keys.length == 0) continue;
                entry.getValue().match.tournamentId = keys[0];
            }
            if (entry.getValue().match.tournamentId.equalsIgnoreCase(tournamentId)) {

                // Only matches with at least one video file are listed, and the sort below follows
                // the same newest-first rule as getMatchList.
                int nbVideoFiles = entry.getValue().getNumberOfVideoFiles();
                if (nbVideoFiles > 0)
                    res.add(entry.getValue().match);
            }
        }

        // Sort match list by UTC (Newest at top)
        Collections.sort(res, new Comparator<Match>() {
            public int compare(Match a, Match b) {
                Date dateA = Utils.stringToDate(a.utc);
                Date dateB = Utils.stringToDate(b.utc);

                return Long.compare(dateB.getTime(), dateA.getTime());
            }
        });

        return res;
    }



    /**
     * Looks only at keys, matching the part before the first underscore case-insensitively; a key
     * with no underscore is skipped, and the number of video files is not checked.
     */
    public boolean tournamentHasVideo(String tournamentId)
    {
        for (Map.Entry<String, MatchVideoData> entry : matchVideoData.entrySet()) {
            String keys[] = entry.getKey().split("_");
            if (keys.length > 1) {
                if (keys[0].equalsIgnoreCase(tournamentId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * File names follow getNewVideoFilename's pattern tournamentId_matchNumber_millis; e.g.
     * "T1_5_123" in tournament "T1" maps to key "T1_5". A key that is not stored is ignored.
     */
    public void deleteVideo(String tournamentId, String videoFileName)
    {
        // Second part of the video file name is the match number
        String key = tournamentId + "_" + videoFileName.split("_")[1];
        if (!matchVideoData.containsKey(key)) return;

        MatchVideoData data = matchVideoData.get(key);
        if (data != null) {
            data.deleteVideo(videoFileName);
            // Once the last video is gone the match entry is removed, so the match no longer
            // appears among matches having video.
            if (data.getNumberOfVideoFiles() == 0)
                matchVideoData.remove(key);
            else
                matchVideoData.put(key, data);
        }
    }


    /**
     * Per-match video data. videoEventData and videoInfoMap share the video file name as key;
     * setVideoEventData writes both, and deleteVideo removes from both.
     */
    public static class MatchVideoData implements Serializable {
        // Key is video file name

        // Map to:
        // Recording time,
        // Ring event list
        private Map<String, Map<String, List<RingEvent>>> videoEventData;
        /**
         * One VideoInfo per file name, used for counting by round, ordering by index and tracking
         * upload status.
         */
        private Map<String, VideoInfo> videoInfoMap;

        public Match match;

        public MatchVideoData(Match aMatch) {
            match = aMatch;

            videoEventData = new HashMap<String, Map<String, List<RingEvent>>>();
            videoInfoMap = new HashMap<String, VideoInfo>();
        }

        /**
         * This no-argument form leaves match null until setMatchVideoData assigns it.
         */
        public MatchVideoData() {
            videoEventData = new HashMap<String, Map<String, List<RingEvent>>>();
            videoInfoMap = new HashMap<String, VideoInfo>();
        }

        public Map<String, List<RingEvent>> getVideoEventData(String videoFileName) {
            if (videoEventData.containsKey(videoFileName)) {
                return videoEventData.get(videoFileName);
            }
            return null;
        }

        public void setVideoEventData(String videoFileName, Map<String, List<RingEvent>> value, VideoInfo videoInfo) {
            videoEventData.put(videoFileName, value);
            videoInfoMap.put(videoFileName, videoInfo);
        }

        /**
         * Counts entries in the event map, so a file counts as soon as it has event data, even if
         * that map is empty.
         */
        public int getNumberOfVideoFiles() {
            return videoEventData.size();
        }

        /**
         * Rounds match case-insensitively; videos without a round are never counted.
         */
        public int getNumberOfVideoFilesInRound(String round) {
            int count = 0;
            for (Map.Entry<String, VideoInfo> entry : videoInfoMap.entrySet()) {
                if (entry.getValue().round != null) {
                    if (entry.getValue().round.equalsIgnoreCase(round))
                        count++;
                }
            }
            return count;
        }

        public String getNewVideoFilename(String tournamentId) {
            long millis = System.currentTimeMillis();

            // The same format that AppData.deleteVideo parses later; e.g. tournament "T1", match 5
            // and millis 123 give "T1_5_123".
            return tournamentId + '_' + match.matchNumber + "_" + millis;
        }

        public void logData() {
            // Key is video file name

            // Map to:
            // Video recording time key
            // Ring event list

            for (Map.Entry<String, Map<String, List<RingEvent>>> entry : videoEventData.entrySet()) {
                Log.i("AppData", "AppData Video filename = " + entry.getKey());

                Map<String, List<RingEvent>> eventData = entry.getValue();
                for (Map.Entry<String, List<RingEvent>> entry2 : eventData.entrySet()) {
                    Log.i("AppData", "AppData Video recording time = " + entry2.getKey());

                    List<RingEvent> events = entry2.getValue();
                    for (RingEvent ringEvent : events) {
                        Log.i("AppData", "AppData Ring event type = " + ringEvent.type.toString());
                    }
                }
            }


            // Log video info
            for (Map.Entry<String, VideoInfo> entry : videoInfoMap.entrySet()) {
                Log.i("AppData", "AppData Video filename = " + entry.getKey() +
                        " & round = " + entry.getValue().round +
                        " & blueScore = " + entry.getValue().blueScore +
                        " & redScore = " + entry.getValue().redScore +
                        " & startRecordRoundTime = " + entry.getValue().startRecordRoundTime +
                        " & duration = " + entry.getValue().duration);
            }

        }

        public List<VideoInfo> getVideoInfoList() {
            List<VideoInfo> res = new ArrayList<VideoInfo>();

            for (Map.Entry<String, VideoInfo> entry : videoInfoMap.entrySet()) {
                res.add(entry.getValue());
            }

            // Sort video info list by index
            Collections.sort(res, new Comparator<VideoInfo>() {
                public int compare(VideoInfo a, VideoInfo b) {
                    return a.index < b.index ? -1 : 1;
                }
            });

            return res;
        }

        public void deleteVideo(String videoFileName)
        {
            // Indexes above the removed one move down by one so they stay contiguous; e.g. indexes
            // 0, 1 and 2 with 1 removed leave 0 and 1. This runs before the removal, and the
            // removed entry is untouched because its index is not greater than itself.
            VideoInfo removeVideoInfo = videoInfoMap.get(videoFileName);
            if (removeVideoInfo != null) {
                for (Map.Entry<String, VideoInfo> entry : videoInfoMap.entrySet()) {
                    if (entry.getValue().index > removeVideoInfo.index)
                        entry.getValue().index--;
                }
            }

            if (videoEventData.containsKey(videoFileName)) {
                videoEventData.remove(videoFileName);
            }

            if (videoInfoMap.containsKey(videoFileName)) {
                videoInfoMap.remove(videoFileName);
            }
        }

        /**
         * Unknown file names are ignored; a known one is marked uploaded and given the supplied
         * video id.
         */
        public void videoDidUpload(String filename, String videoId) {
            if (videoInfoMap.containsKey(filename)) {
                VideoInfo videoInfo = videoInfoMap.get(filename);
                videoInfo.videoId = videoId;
                videoInfo.isUploaded = true;
            }
        }
    }


    /**
     * Per-video metadata, where index orders the videos within a match and is kept contiguous by
     * deleteVideo.
     */
    public static class VideoInfo implements Serializable {
        public String filename; // Key
        public int index;
        public int displayedIndex;

        public String round;

        public int redScore;
        public int blueScore;

        public int startRecordRoundTime;
        public Constants.RING_EVENT_TYPE startRecordEventType;

        public int duration;

        public boolean isUploaded;
        public String videoId;

        /**
         * Starts with index, displayed index and duration at 0, a NONE start event type, an empty
         * video id and not uploaded.
         */
        public VideoInfo(String filename) {
            this.filename = filename;
            this.index = 0;
            this.displayedIndex = 0;

            this.duration = 0;

            startRecordEventType = Constants.RING_EVENT_TYPE.NONE;

            videoId = "";
        }
    }
}
