/*
 * Groups the clip files from the "videoList" extra by match, gives each match its details from the
 * app data, and uploads all of them at once. One UploadMatch per match number collects that
 * match's files, and the rows keep the order in which each match first appears. Each upload status
 * change redraws the whole list.
 */
package com.cyvetro.parentportal2;

import android.os.Bundle;
import android.widget.ListView;

import com.cyvetro.parentportal2.customcontrols.HorizontalVideoListView;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchVideoAdapter;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.PortalApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the clips named in the "videoList" extra (file names joined by "#") of the "Tournament"
 * extra, one row per match, each clip with its preset title and its upload status.
 */
public class UploadVideosActivity extends BaseActivity {
    MatchVideoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upload_videos_screen);
        activityName = UploadVideosActivity.class.getSimpleName();

        // Both the "Tournament" and "videoList" extras must be present; a missing one throws in
        // the lines below.
        Tournament tournament = (Tournament) getIntent().getSerializableExtra("Tournament");

        // The second part of a video file name is its match number.
        Map<String, MatchVideoAdapter.UploadMatch> uploadMatches = new LinkedHashMap<>();
        for (String filename : getIntent().getStringExtra("videoList").split("#")) {
            String matchNumber = filename.split("_")[1];
            MatchVideoAdapter.UploadMatch uploadMatch = uploadMatches.get(matchNumber);
            if (uploadMatch == null) {
                uploadMatch = new MatchVideoAdapter.UploadMatch();
                uploadMatch.tournamentId = tournament.getId();
                uploadMatch.matchNumber = matchNumber;

                // The lookup uses the tournamentId and matchNumber set just above, so both must be
                // assigned first. The match it returns has its fields copied into the row.
                Match match = PortalApplication.getAppData().getMatchVideoData(uploadMatch).match;
                uploadMatch.utc = match.utc;
                uploadMatch.blueCompetitor = match.blueCompetitor;
                uploadMatch.blueScore = match.blueScore;
                uploadMatch.currentRound = match.currentRound;
                uploadMatch.currentRoundTime = match.currentRoundTime;
                uploadMatch.redCompetitor = match.redCompetitor;
                uploadMatch.redScore = match.redScore;
                uploadMatch.gender = match.gender;
                uploadMatch.weight = match.weight;
                uploadMatches.put(matchNumber, uploadMatch);
            }
            // Runs for new and existing rows alike, so every file lands in its match's row.
            uploadMatch.addFile(filename);
        }

        adapter = new MatchVideoAdapter(this, new ArrayList<Match>(uploadMatches.values()),
                R.layout.upload_videos_screen_list_item, tournament.getTimeZone());
        // Set before the rows and the tasks are made, which both copy it.
        adapter.setUploadListener(new HorizontalVideoListView.UploadVideoListener() {
            @Override
            public void onUploadStatusChanged(Match match, AppData.VideoInfo videoInfo) {
                // Any single status change redraws every row.
                adapter.notifyDataSetChanged();
            }
        });
        ((ListView) findViewById(R.id.listMatchVideo)).setAdapter(adapter);
        // Started only after the adapter is attached, so status changes have visible rows to
        // redraw.
        adapter.uploadAllVideos();
    }
}
