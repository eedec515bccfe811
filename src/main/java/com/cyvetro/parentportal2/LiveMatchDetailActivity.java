/*
 * Shows one live match of a ring: names, flags, scores, round, a countdown timer, penalty cards, a
 * winner cup and the ring's event list. selectedRing and selectedMatch start out from the
 * "Tournament" and "Ring" intent extras in onStart. After that they are changed by overridden
 * callbacks: a hello response with a ring list, which ends by requesting the match's detail
 * events; a detail-event reply that rebuilds penalties and the event list; and single ring events,
 * which update scores, timer and cards only when they carry the displayed match number. The same
 * ring, with the timer's time copied back into the match, is handed out through the "Ring" extra
 * on back press and when the recording screen opens. The recording screen hands back a ring that
 * replaces both, and isNeedReloadData then lets onStart skip reloading the intent once.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveMatchDetailActivity extends MatchBaseActivity {

    /**
     * Read from the "Tournament" extra; its id and product id go into every hello and match detail
     * request sent from here.
     */
    private Tournament selectedTournament;
    /**
     * The ring from the "Ring" extra or from the recording screen's result. Its ringEventList is
     * kept newest-first: the detail reply is reversed and live events are inserted at index 0.
     */
    private Ring selectedRing;

    /**
     * The ring's first match. Incoming ring events are compared to its matchNumber, and a WINNER
     * hello response replaces it wholesale.
     */
    private Match selectedMatch;

    private TextView textNameBlue;
    private TextView textMatchNumber;
    private TextView textNameRed;
    private TextView textScoreBlue;
    private TextView textScoreRed;
    private TextView textWinType;
    private TextView textRingNumber;
    private TextView textRound;

    private ImageView imageBlue;
    private ImageView imageRed;

    /**
     * The children are ImageViews used as card slots. The red layout fills from its first child
     * and the blue layout from its last child.
     */
    LinearLayout layoutBluePenalty;
    LinearLayout layoutRedPenalty;
    /**
     * Its tickingTime is copied back into selectedMatch.currentRoundTime before the ring is passed
     * to another screen.
     */
    CountdownTicker timerText;

    /**
     * Created on the first bindMatchEventList call and rebuilt on every configuration change.
     */
    MatchEventAdapter matchEventAdapter;
    LinearLayout layoutCup;
    RelativeLayout layoutRound;

    private ListView listEvents;

    /**
     * When false, the next onStart skips loadData once and sets the flag back to true.
     */
    boolean isNeedReloadData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.live_match_detail_screen);

        activityName = LiveMatchDetailActivity.class.getSimpleName();

        // Starts true so the first onStart fills the screen from the intent extras.
        isNeedReloadData = true;

        initUIControls();
    }

    @Override
    public void initUIControls() {
        // Also called from onConfigurationChanged on older SDKs, after the layout has been
        // inflated again, so every lookup below binds to the new views.
        super.initUIControls();

        textNameBlue = (TextView) findViewById(R.id.textNameBlue);
        textMatchNumber = (TextView) findViewById(R.id.textMatchNumber);
        textNameRed = (TextView) findViewById(R.id.textNameRed);
        textScoreBlue = (TextView) findViewById(R.id.textScoreBlue);
        textScoreRed = (TextView) findViewById(R.id.textScoreRed);
        textWinType = (TextView) findViewById(R.id.textWinType);
        textRingNumber = (TextView) findViewById(R.id.textRingNumber);
        textRound = (TextView) findViewById(R.id.textRound);

        imageBlue = (ImageView) findViewById(R.id.imageBlue);
        imageRed = (ImageView) findViewById(R.id.imageRed);

        listEvents = (ListView) findViewById(R.id.listEvents);
        layoutCup = (LinearLayout) findViewById(R.id.layoutCup);
        layoutBluePenalty = (LinearLayout) findViewById(R.id.layoutBluePenalty);
        layoutRedPenalty = (LinearLayout) findViewById(R.id.layoutRedPenalty);
        layoutRound = (RelativeLayout) findViewById(R.id.layoutRound);

        timerText = (CountdownTicker) findViewById(R.id.textTime);
        timerText.setFontAttribute((int)this.getResources().getDimension(R.dimen.font_size_live_match_time), Color.WHITE, 5, true);

        // Keeps selectedMatch.currentRoundTime in step with the running timer. A tick of 59 stores
        // 60, and the end of the timer stores its tickingTime.
        timerText.setListener(new CountdownTicker.CountdownTickerListener() {
            @Override
            public void onTimerEnded() {
                selectedMatch.currentRoundTime = timerText.tickingTime;
            }

            @Override
            public void onTick(int tickTime) {
                selectedMatch.currentRoundTime = tickTime + 1;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        ScreenManager.putStatusOfActivity(LiveMatchDetailActivity.class.getSimpleName(), true);

        // Reloads from the intent unless onActivityResult cleared the flag; clearing it only
        // suppresses one reload.
        if(isNeedReloadData )
            loadData();
        else
            isNeedReloadData = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenManager.putStatusOfActivity(LiveMatchDetailActivity.class.getSimpleName(), true);

        // The hello request is sent only when a connection is available; onHelloRequestReceived
        // then syncs the timer and scores.
        if (Utils.checkInternetConnection(this)) {
            this.sendHelloRequest(selectedTournament.getId(),selectedTournament.getProductId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this screen inactive in ScreenManager; both onStart and onResume mark it active
        // again.
        ScreenManager.putStatusOfActivity(LiveMatchDetailActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A failed cast is only printed, so selectedTournament keeps whatever value it had before.
     */
    private void loadTournamentInfo(){
        Intent intent = getIntent();
        Object object = intent.getSerializableExtra("Tournament");
        if (object != null) {
            try {
                selectedTournament = (Tournament)object;
                // Set screen title
                setTitle(selectedTournament.getName());
            } catch (Exception innerEx) {
                innerEx.printStackTrace();
            }
        }
    }

    /**
     * Re-reads both extras each time. Any exception from the cast or from displayMatchData is
     * swallowed, which can leave the screen partly filled.
     */
    private void loadData(){
        loadTournamentInfo();

        Intent intent = getIntent();
        Object object = intent.getSerializableExtra("Ring");
        if (object != null) {
            try {
                selectedRing = (Ring)object;
                // The first match of the ring is the only one this screen shows.
                selectedMatch = selectedRing.getFirstMatch();

                displayMatchData();

            } catch (Exception innerEx) {

            }
        }

    }

    private void displayMatchData() {
        // Pausing first keeps the timer on a fixed value; it runs again only after later calls to
        // updateTime or resume.
        timerText.pause();

        // A zero or negative round time is shown as 0.
        if(selectedMatch.currentRoundTime > 0)
            timerText.setDisplayTime(selectedMatch.currentRoundTime);
        else
            timerText.setDisplayTime(0);

        // A match counts as started when its event type is not NEW_MATCH and it has a non-empty
        // round name. The same test is repeated wherever the match data is refreshed.
        if(selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                selectedMatch.currentRound != null &&
                !selectedMatch.currentRound.isEmpty()
                ) {
            timerText.isMatchStarted = true;
        } else {
            timerText.isMatchStarted = false;
        }

        textRound.setText(selectedMatch.currentRound);

        textMatchNumber.setText(selectedMatch.matchNumber);
        textNameBlue.setText(selectedMatch.blueCompetitor.name);
        textNameRed.setText(selectedMatch.redCompetitor.name);

        textScoreBlue.setText(String.valueOf(selectedMatch.blueScore));
        textScoreRed.setText(String.valueOf(selectedMatch.redScore));

        textRingNumber.setText("Ring " + selectedRing.Id);


        // A code shorter than two characters shows no flag.
        imageBlue.setImageResource(DataHelper.getFlagImage(selectedMatch.blueCompetitor.nationalityCode));
        imageRed.setImageResource(DataHelper.getFlagImage(selectedMatch.redCompetitor.nationalityCode));

        // Chooses between the cup view and the round panel with penalty cards.
        displayWinner();
    }

    /**
     * The layout is chosen only when the adapter is first created: portrait uses the adapter's
     * default item layout and landscape passes live_match_event_item. Later calls only swap the
     * items.
     */
    private void bindMatchEventList(List<RingEvent> events){
        if(matchEventAdapter == null) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                matchEventAdapter = new MatchEventAdapter(LiveMatchDetailActivity.this, selectedMatch, events);
            } else {
                matchEventAdapter = new MatchEventAdapter(LiveMatchDetailActivity.this, selectedMatch, events, R.layout.live_match_event_item);
            }
        } else {
            matchEventAdapter.setRingEventItems(events, false);
        }

        // The adapter is set again on every call, even when it is the same instance.
        listEvents.setAdapter(matchEventAdapter);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // From ICE_CREAM_SANDWICH on, the views are kept and only the timer display and the
        // started flag are refreshed. Older versions inflate the layout again, rebind all controls
        // and redisplay the match.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (selectedMatch.currentRoundTime > 0)
                timerText.setDisplayTime(selectedMatch.currentRoundTime);
            else
                timerText.setDisplayTime(0);

            if (selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                    selectedMatch.currentRound != null &&
                    !selectedMatch.currentRound.isEmpty()
                    ) {
                timerText.isMatchStarted = true;
            } else {
                timerText.isMatchStarted = false;
            }
        } else {
            setContentView(R.layout.live_match_detail_screen);
            this.initUIControls();
            this.displayMatchData();
        }

        this.sendHelloRequest(selectedTournament.getId(),selectedTournament.getProductId());

        // Always rebuilt here because bindMatchEventList picks the item layout only when it
        // creates the adapter, and the orientation has just changed.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            matchEventAdapter = new MatchEventAdapter(LiveMatchDetailActivity.this, selectedMatch, selectedRing.ringEventList);
        } else {
            matchEventAdapter = new MatchEventAdapter(LiveMatchDetailActivity.this, selectedMatch, selectedRing.ringEventList, R.layout.live_match_event_item);
        }

        listEvents.setAdapter(matchEventAdapter);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMatchEventRequestReceived(Ring ring) {
        super.onMatchEventRequestReceived(ring);

        // Both totals are reset to zero and then rebuilt from every PENALTY and ADJUST_PENALTY
        // event in the received list. A repeated reply therefore gives the same totals instead of
        // adding to the old ones.
        selectedMatch.redPenalty = 0;
        selectedMatch.bluePenalty = 0;

        for (RingEvent ringEvent : ring.ringEventList) {
            if (ringEvent.type == Constants.RING_EVENT_TYPE.PENALTY || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY) {
                if (ringEvent.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.RED) {
                    // A penalty type of "KG", in any case, passes false and every other type
                    // passes true.
                    if (ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")) {
                        selectedMatch.redPenalty(false, ringEvent.matchEvent.action);
                    } else {
                        selectedMatch.redPenalty(true, ringEvent.matchEvent.action);
                    }

                } else {
                    if (ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")) {
                        selectedMatch.bluePenalty(false, ringEvent.matchEvent.action);
                    } else {
                        selectedMatch.bluePenalty(true, ringEvent.matchEvent.action);
                    }
                }
            }
        }

        displayBluePenaltyCards();
        displayRedPenaltyCards();

        // The received list is copied and reversed. Live events are inserted at index 0
        // afterwards, so they extend the same order.
        selectedRing.ringEventList = new ArrayList<>(ring.ringEventList);
        Collections.reverse(selectedRing.ringEventList);

        bindMatchEventList(selectedRing.ringEventList);
    }

    @Override
    protected void onRingEventReceived(RingEvent ringEvent) {
        super.onRingEventReceived(ringEvent);

        // The match number comes from matchEvent first and from match only when matchEvent is
        // null. If neither is set, the number stays empty and the event is ignored.
        String matchNumber = "";
        // matchNumber from matchEvent
        if(ringEvent.matchEvent != null) {
            matchNumber = ringEvent.matchEvent.matchNumber;
        }
        // matchNumber from match (field)
        else if(ringEvent.match != null) {
            matchNumber = ringEvent.match.matchNumber;
        }
        // Only handle events of the displayed match
        if(matchNumber != null && !matchNumber.isEmpty() && matchNumber.equalsIgnoreCase(selectedMatch.matchNumber)) {

            // The model is updated before the switch so every branch reads the new scores, round
            // and time.
            DataHelper.updateMatchInfoWithMatchEvent(selectedMatch, ringEvent);

            if(selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                    selectedMatch.currentRound != null &&
                    !selectedMatch.currentRound.isEmpty()
                    ) {
                timerText.isMatchStarted = true;
            } else {
                timerText.isMatchStarted = false;
            }

            switch (ringEvent.type) {
                case SCORE:
                case ADJUST_SCORE:
                    textScoreBlue.setText(String.valueOf(selectedMatch.blueScore));
                    textScoreRed.setText(String.valueOf(selectedMatch.redScore));
                    textRound.setText(selectedMatch.currentRound);

                    // Only SCORE restarts the timer from the model time; ADJUST_SCORE changes only
                    // the displayed values and the list.
                    if(ringEvent.type == Constants.RING_EVENT_TYPE.SCORE) {
                        timerText.updateTime(selectedMatch.currentRoundTime);
                    }

                    selectedRing.ringEventList.add(0, ringEvent);
                    bindMatchEventList(selectedRing.ringEventList);
                    break;
                case ADJUST_PENALTY:
                case PENALTY:
                    textScoreBlue.setText(String.valueOf(selectedMatch.blueScore));
                    textScoreRed.setText(String.valueOf(selectedMatch.redScore));
                    textRound.setText(selectedMatch.currentRound);

                    if(ringEvent.type == Constants.RING_EVENT_TYPE.PENALTY) {
                        timerText.updateTime(selectedMatch.currentRoundTime);
                    }
                    selectedRing.ringEventList.add(0, ringEvent);

                    // Here any color other than BLUE is counted for red, while
                    // onMatchEventRequestReceived counts any color other than RED for blue.
                    if(ringEvent.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.BLUE){
                        // Blue
                        bluePenalty(ringEvent);
                    } else {
                        // Red
                        redPenalty(ringEvent);
                    }

                    bindMatchEventList(selectedRing.ringEventList);
                    break;
                case RESUME:
                    textRound.setText(selectedMatch.currentRound);
                    timerText.updateTime(selectedMatch.currentRoundTime);
                    break;
                // The end of a round stops the timer and shows 0.
                case ROUND_END:
                    timerText.pause();
                    timerText.setDisplayTime(0);
                    break;
                case ROUND_START:
                    timerText.updateTime(selectedMatch.currentRoundTime);
                    textRound.setText(selectedMatch.currentRound);
                    break;
                // TIME_OUT and ADJUST_TIME both freeze the timer at the model's round time.
                case TIME_OUT:
                    timerText.pause();
                    timerText.setDisplayTime(selectedMatch.currentRoundTime);
                    break;
                case ADJUST_TIME:
                    timerText.pause();
                    timerText.setDisplayTime(selectedMatch.currentRoundTime);
                    break;
                case WINNER:
                    displayWinner();
                    break;
                case ROUND_TIME:
                    timerText.updateTime(selectedMatch.currentRoundTime);
                    break;
                // Other event types still update the model and the started flag above, with no
                // visible change here.
                default:
                    break;
            }
        }
    }

    private void displayWinner(){
        // With a winner, the round panel is hidden and the cup with the win type is shown.
        if(selectedMatch.hasWinner()) {
            Log.i("LiveMatch", "LiveMatch-WINNER = " + selectedMatch.redScore + " - " + selectedMatch.blueScore + " - " + selectedMatch.winnerColor + " - " + selectedMatch.winnerName + " - " + selectedMatch.winType);

            layoutRound.setVisibility(View.GONE);
            layoutCup.setVisibility(View.VISIBLE);
            textWinType.setText(selectedMatch.winType);

            // The cup moves toward the higher score: red 5 to blue 3 puts it on the left, blue
            // ahead puts it on the right, and a tie centers it.
            if(selectedMatch.redScore > selectedMatch.blueScore){
                layoutCup.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            } else if(selectedMatch.redScore < selectedMatch.blueScore) {
                layoutCup.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            } else {
                layoutCup.setGravity(Gravity.CENTER);
            }

            layoutCup.invalidate();

        } else {
            // Without a winner, the cup is hidden and the round panel and both card rows are shown
            // and redrawn.
            textWinType.setText("");
            layoutRound.setVisibility(View.VISIBLE);
            layoutCup.setVisibility(View.GONE);

            Log.i("LiveMatch","LiveMatch redPen = " + selectedMatch.redPenalty + " - " + selectedMatch.bluePenalty);
            displayBluePenaltyCards();
            displayRedPenaltyCards();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Prepare data intent
        Intent dataIntent = new Intent();
        // The timer's current time is saved into the match and the match into the ring, so the
        // caller gets the latest state with RESULT_CANCELED.
        selectedMatch.currentRoundTime = timerText.tickingTime;
        selectedRing.setMatch(selectedMatch);
        dataIntent.putExtra("Ring", selectedRing);
        setResult(RESULT_CANCELED, dataIntent);

        finish();

    }

    private void gotoVideoRecordingScreen(){
        Intent intent = new Intent(LiveMatchDetailActivity.this, RecordVideoActivity.class);
        // The same snapshot as on back press. Request code 1 is the code onActivityResult checks
        // for.
        selectedMatch.currentRoundTime = timerText.tickingTime;
        selectedRing.setMatch(selectedMatch);
        intent.putExtra("Tournament", selectedTournament);
        intent.putExtra("Ring", selectedRing);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id checked in onOptionsItemSelected.
        MenuItem item=menu.add(Menu.NONE, 1, Menu.NONE, "Record");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==1){
            // Recording opens only while the match has not ended and has no winner. Otherwise the
            // tap is ignored, but it is still reported as handled.
            if(selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.MATCH_END && !selectedMatch.hasWinner()) {
                gotoVideoRecordingScreen();
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 means the recording screen returned: its ring and first match replace the current
        // ones and are shown again.
        if(requestCode == 1){
            selectedRing = (Ring)data.getSerializableExtra("Ring");
            selectedMatch = selectedRing.getFirstMatch();

            Log.i("LiveMatch","LiveMatch winnerColor = " + selectedMatch.winnerColor + " - " + selectedMatch.blueScore + " - " + selectedMatch.redScore);

            // Unlike displayMatchData, the returned time is shown without clamping it to zero.
            timerText.setDisplayTime(selectedMatch.currentRoundTime);

            if(selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                    selectedMatch.currentRound != null &&
                    !selectedMatch.currentRound.isEmpty()
                    ) {
                timerText.isMatchStarted = true;
            } else {
                timerText.isMatchStarted = false;
            }

            // Pause timer
            timerText.pause();

            textRound.setText(selectedMatch.currentRound);
            textScoreBlue.setText(String.valueOf(selectedMatch.blueScore));
            textScoreRed.setText(String.valueOf(selectedMatch.redScore));

            textRingNumber.setText("Ring " + selectedRing.Id);

            displayWinner();

            // Keeps the next onStart from replacing this ring with the one in the original intent.
            isNeedReloadData = false;
        } else {
            // Results with any other request code let the next onStart reload the intent.
            isNeedReloadData = true;
        }

        // Sent after every result so the display can be synced with the current state.
        sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());

    }
    /**
     * Applies one penalty event to the red total and redraws the red cards at once.
     */
    private void redPenalty(RingEvent ringEvent) {

        if(ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")) {
            selectedMatch.redPenalty(false, ringEvent.matchEvent.action);
        } else {
            selectedMatch.redPenalty(true, ringEvent.matchEvent.action);
        }

        displayRedPenaltyCards();
    }

    private void displayRedPenaltyCards() {
        // The truncated total is the number of red cards, shown from the first child on. If the
        // total has a fraction, for example 2.5 with four slots, slots 0 and 1 are red, slot 2 is
        // yellow because 2.5 > 2, and slot 3 is hidden.
        int countCard = (int)selectedMatch.redPenalty;
        for (int i=0; i < layoutRedPenalty.getChildCount(); i++) {
            ImageView imageCard = (ImageView)layoutRedPenalty.getChildAt(i);
            if(i < countCard) {
                imageCard.setVisibility(View.VISIBLE);
                imageCard.setBackgroundResource(R.drawable.penalty_red_card);
            } else {
                if (selectedMatch.redPenalty > i) {
                    imageCard.setVisibility(View.VISIBLE);
                    imageCard.setBackgroundResource(R.drawable.penalty_yellow_card);
                } else {
                    imageCard.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Applies one penalty event to the blue total and redraws the blue cards at once.
     */
    private void bluePenalty(RingEvent ringEvent) {

        if(ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")) {
            selectedMatch.bluePenalty(false, ringEvent.matchEvent.action);
        } else {
            selectedMatch.bluePenalty(true, ringEvent.matchEvent.action);
        }

        displayBluePenaltyCards();
    }

    private void displayBluePenaltyCards() {
        int countCard = (int)selectedMatch.bluePenalty;

        // Mirrors the red row from the last child backward. With four slots and a total of 1.5:
        // slot 3 is red (4-3=1 ≤ 1), slot 2 is yellow (1.5 > 1), and slots 1 and 0 are hidden.
        for (int i=layoutBluePenalty.getChildCount()-1; i >= 0 ; i--) {

            ImageView imageCard = (ImageView)layoutBluePenalty.getChildAt(i);
            if((layoutBluePenalty.getChildCount() - i) <= countCard) {
                imageCard.setVisibility(View.VISIBLE);
                imageCard.setBackgroundResource(R.drawable.penalty_red_card);
            } else {

                if (selectedMatch.bluePenalty > layoutBluePenalty.getChildCount()-i-1) {
                    imageCard.setVisibility(View.VISIBLE);
                    imageCard.setBackgroundResource(R.drawable.penalty_yellow_card);
                } else {
                    imageCard.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    protected void onHelloRequestReceived(List<Ring> rings) {
        super.onHelloRequestReceived(rings);

        for (Ring ring : rings) {
            // Ring ids and match numbers are compared ignoring case; the match is used only when
            // the ring's first match is the one shown here.
            if(ring.Id.equalsIgnoreCase(selectedRing.Id)) {
                Match match = ring.getFirstMatch();
                if(match != null && match.matchNumber.equalsIgnoreCase(selectedMatch.matchNumber)) {
                    Log.i("AAAAA", "AAAAA match.currentRoundTime = " + match.currentRoundTime + " status = " + match.currentEventType);
                    // For a WINNER status the server's match replaces selectedMatch and the cup is
                    // shown.
                    if(match.currentEventType == Constants.RING_EVENT_TYPE.WINNER) {
                        selectedMatch = match;
                        textScoreBlue.setText(String.valueOf(match.blueScore));
                        textScoreRed.setText(String.valueOf(match.redScore));
                        displayWinner();
                    } else {

                        // In this branch only the display is updated; selectedMatch keeps its own
                        // fields, apart from the round time that the timer listener writes back.
                        if(match.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                                match.currentRound != null &&
                                !match.currentRound.isEmpty()
                                ) {
                            timerText.isMatchStarted = true;
                        } else {
                            timerText.isMatchStarted = false;
                        }

                        timerText.pause();
                        timerText.setDisplayTime(match.currentRoundTime);

                        // The timer is resumed only for statuses outside this list of stopped or
                        // adjusted states.
                        if (match.currentEventType != Constants.RING_EVENT_TYPE.TIME_OUT &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.ROUND_END &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_TIME &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_PENALTY &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_SCORE &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.NONE &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.MATCH_END &&
                                match.currentEventType != Constants.RING_EVENT_TYPE.WINNER) {

                            // tickingTime is advanced by one before the timer resumes.
                            timerText.tickingTime += 1;
                            timerText.resume();
                        }

                        textRound.setText(match.currentRound);
                        textScoreBlue.setText(String.valueOf(match.blueScore));
                        textScoreRed.setText(String.valueOf(match.redScore));
                    }

                }

                // Only the first ring with a matching id is looked at.
                break;
            }
        }

        // Sent even when no ring matched, so the event list and penalty totals are requested again
        // for the displayed match.
        sendMatchDetailEventRequest(selectedTournament.getId(), selectedTournament.getProductId(), selectedRing.Id, selectedMatch.matchNumber);
    }

    @Override
    protected void tcpConnectionDidConnect() {
        // After a reconnection, a new hello is sent to resync before the base class handles the
        // connection.
        if(isTryingReconnection) {
            sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
        }

        super.tcpConnectionDidConnect();
    }
}
