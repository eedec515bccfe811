/*
 * Shows one match passed in the launching Intent: competitor names, scores, flags, a winner cup
 * placed toward the higher score, and the match's event list fetched from the API. Data loads on
 * each onStart when an internet connection is available. The tournament is read first because its
 * id is needed for the events request. Then the match is read, which starts GetMatchEventsTask and
 * fills the header. A successful task result is bound to the list through a single reused
 * MatchEventAdapter. Visibility is reported to ScreenManager on start, resume and pause.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetMatchEventsTask;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class MatchDetailActivity extends MatchBaseActivity {

    private TextView textNameBlue;
    private TextView textMatchNumber;
    private TextView textNameRed;
    private TextView textScoreBlue;
    private TextView textScoreRed;
    private TextView textWinType;

    private ImageView imageBlue;
    private ImageView imageRed;
    private ImageView imageWinner;

    private ListView listEvents;

    private Tournament selectedTournament;
    private Match selectedMatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.match_detail_screen);

        // Assigned before any task runs, because executeTask receives it.
        activityName = MatchDetailActivity.class.getSimpleName();

        initUIControls();
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        textNameBlue = (TextView) findViewById(R.id.textNameBlue);
        textMatchNumber = (TextView) findViewById(R.id.textMatchNumber);
        textNameRed = (TextView) findViewById(R.id.textNameRed);
        textScoreBlue = (TextView) findViewById(R.id.textScoreBlue);
        textScoreRed = (TextView) findViewById(R.id.textScoreRed);
        textWinType = (TextView) findViewById(R.id.textWinType);

        imageBlue = (ImageView) findViewById(R.id.imageBlue);
        imageRed = (ImageView) findViewById(R.id.imageRed);
        imageWinner = (ImageView) findViewById(R.id.imageWinner);

        listEvents = (ListView) findViewById(R.id.listEvents);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Marked visible both here and in onResume; onPause clears it.
        ScreenManager.putStatusOfActivity(MatchDetailActivity.class.getSimpleName(), true);

        // Without a connection, loadData is skipped and the views keep their previous contents.
        if (Utils.checkInternetConnection(this) == false) {
            return;
        }

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenManager.putStatusOfActivity(MatchDetailActivity.class.getSimpleName(), true);

    }

    @Override
    protected void onPause() {
        super.onPause();

        ScreenManager.putStatusOfActivity(MatchDetailActivity.class.getSimpleName(), false);
    }

    private void loadTournamentInfo() {
        Intent intent = getIntent();

        // The extra is optional. When it is missing, selectedTournament keeps its prior value,
        // which is null on first load; a failed cast is printed and swallowed.
        Serializable serializable = intent.getSerializableExtra("Tournament");

        if (serializable != null) {
            try {
                selectedTournament = (Tournament) serializable;

                setTitle(selectedTournament.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadData() {
        // Must run first, because getMatchEvents reads selectedTournament.getId().
        loadTournamentInfo();

        Intent intent = getIntent();

        Serializable serializable = intent.getSerializableExtra("Match");

        if (serializable != null) {
            // Any exception from here on is caught with nothing logged, leaving the remaining
            // views as they were.
            try {
                selectedMatch = (Match) serializable;

                // Starts the request before the header is filled; the task callback binds the list
                // on its own.
                getMatchEvents(selectedMatch);

                textMatchNumber.setText(selectedMatch.matchNumber);

                textNameBlue.setText(selectedMatch.blueCompetitor.name);
                textNameRed.setText(selectedMatch.redCompetitor.name);

                textScoreBlue.setText(String.valueOf(selectedMatch.blueScore));
                textScoreRed.setText(String.valueOf(selectedMatch.redScore));

                imageBlue.setImageResource(DataHelper.getFlagImage(selectedMatch.blueCompetitor.nationalityCode));
                imageRed.setImageResource(DataHelper.getFlagImage(selectedMatch.redCompetitor.nationalityCode));

                // The cup aligns left when red leads and right when blue leads, and centers on a
                // tie. For example, red 5 and blue 3 gives CENTER_VERTICAL|LEFT.
                if (selectedMatch.hasWinner()) {
                    textWinType.setText(selectedMatch.winType);

                    imageWinner.setVisibility(View.VISIBLE);

                    LinearLayout layoutCup = (LinearLayout) findViewById(R.id.layoutCup);

                    if (selectedMatch.redScore > selectedMatch.blueScore) { // Red win
                        layoutCup.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    else if (selectedMatch.redScore < selectedMatch.blueScore) { // Blue win
                        layoutCup.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                    else {
                        layoutCup.setGravity(Gravity.CENTER);
                    }

                    // Requests a redraw after the gravity change.
                    layoutCup.invalidate();
                }
                else {
                    textWinType.setText("");
                    imageWinner.setVisibility(View.INVISIBLE);
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Created on the first successful result, bound to selectedMatch. Later results replace its
     * items through setRingEventItems, so one adapter is kept.
     */
    MatchEventAdapter matchEventAdapter;
    private void bindMatchEventList(List<RingEvent> ringEvents) {
        if (matchEventAdapter == null) {
            matchEventAdapter = new MatchEventAdapter(this, selectedMatch, ringEvents);
        }
        else {
            matchEventAdapter.setRingEventItems(ringEvents, false);
        }

        // Set again on every call, including when the existing adapter is reused.
        listEvents.setAdapter(matchEventAdapter);
    }

    private void getMatchEvents(Match match) {
        APITask<String> task = new GetMatchEventsTask<String>();

        APITask.APITaskListener taskListener = new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                // Non-success results and onError leave the list unchanged.
                if (result.isSuccess()) {
                    bindMatchEventList((List<RingEvent>) result.getResultObject());
                }
            }

            @Override
            public void onError() {
            }
        };

        // The varargs carry the tournament id followed by the match number; the number comes from
        // the match argument.
        executeTask(task, taskListener, null, activityName , selectedTournament.getId(), match.matchNumber);
    }
}
