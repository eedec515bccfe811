/*
 * Records video of a live match through the device camera while an overlay shows the round, both
 * scores, a round countdown, a record timer and the match's event list. onCreate picks a camcorder
 * profile, and the surface callbacks open the camera and run its preview. The record button
 * alternates between building a new MediaRecorder for a clip and stopping it to save a VideoInfo
 * into the shared AppData. Server callbacks from the base class keep the selected match current,
 * and any ring event that arrives while recording is also filed under the record timer's current
 * value. The isNeedReloadData flag lets a return from the preview screen keep the live state
 * instead of reloading it from the launching intent.
 */
package com.cyvetro.parentportal2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.customcontrols.Ticker;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements SurfaceHolder.Callback so that the camera is opened and the preview started only once
 * the drawing surface exists; the server callbacks overridden below come from the match base
 * class.
 */
public class RecordVideoActivity extends MatchBaseActivity implements
        SurfaceHolder.Callback {
    private static final String TAG = "camera";

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Opened in surfaceCreated, released and set to null in onStop, and opened again when the
     * surface is next created.
     */
    Camera mCamera;
    /**
     * Gates every camera call in this class; it starts true and is not reassigned here.
     */
    boolean usecamera = true;
    /**
     * Tells surfaceChanged that the preview must be stopped before camera parameters are changed;
     * onStop clears it when the camera is released.
     */
    boolean previewRunning = false;

    /**
     * Chosen in onCreate with its frame size forced to 640x480, then used both for the preview
     * size and for the recorder.
     */
    private CamcorderProfile camcorderProfile;
    /**
     * A new recorder is built for each clip in prepareRecorder and released by setImageThumbnail
     * or onStop.
     */
    private MediaRecorder recorder;
    /**
     * True from recorder.start until the clip is stopped; it keeps surfaceChanged off the camera
     * and lets putRingEventIntoMap store events.
     */
    boolean recording = false;

    View cameraOverlayView;

    private LayoutInflater mInflater = null;

    private ListView listEvents;
    TextView textRound, textBlueScore, textRedScore;
    CountdownTicker textRoundTime;
    Ticker textRecordTime;
    ImageView buttonRecord, imageRecord;

    AppData.MatchVideoData currentMatchVideoData;

    /**
     * Latest value from the record ticker; it becomes the clip duration and the key under which
     * incoming events are filed.
     */
    int recordingTime;

    /**
     * Base name of the current clip without extension; ".mp4" is added for the video and ".jpg"
     * for its saved thumbnail, both in Utils.videoDirectory().
     */
    String currentVideoFilename;

    ImageView imageThumbnail;
    /**
     * Round, round time, scores and event type captured when a clip starts, or refreshed by
     * ROUND_START while idle, and copied into the clip's VideoInfo when it stops.
     */
    String roundStartRecording;
    int roundTime;
    int redScoreStartRecording, blueScoreStartRecording;
    Constants.RING_EVENT_TYPE startRecordingEventType;
    /**
     * VideoInfo of the last clip stopped with the record button; the border button hands it to the
     * preview screen.
     */
    AppData.VideoInfo videoInfo;

    /**
     * Set only after a clip's thumbnail has been made, and required before the preview screen can
     * be opened.
     */
    boolean hasThumbnailAlready = false;

    /**
     * Events received during one clip, keyed by String.valueOf(recordingTime); a new map is made
     * each time recording starts.
     */
    Map<String, List<RingEvent>> mapEvents;

    private Match selectedMatch;
    private Ring selectedRing;
    private Tournament selectedTournament;

    /**
     * Read and reset in onStart; gotoVideoPlayerScreen clears it so that the next onStart skips
     * loadData once.
     */
    boolean isNeedReloadData;
    /**
     * Created on the first bind and refilled after that, so the list keeps one adapter.
     */
    MatchEventAdapter matchEventAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen plus keep-screen-on, so the display does not dim or sleep while the camera is
        // recording.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Translucent window format lets the camera surface show beneath the overlay added in
        // initUIControls.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.record_video_screen);

        activityName = RecordVideoActivity.class.getSimpleName();

        // Must run before onStart, because loadData writes into the overlay views found here.
        initUIControls();

        // The first onStart always loads match data from the intent. Opening the preview screen
        // clears this flag so that coming back from it keeps the live state shown now.
        isNeedReloadData = true;

        // Set camcorderProfile
        int camcorder = CamcorderProfile.QUALITY_LOW;
        // Profile choice goes from 480P down to CIF and then QCIF. If none exists, or the SDK is
        // below 11, QUALITY_LOW is used.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile((CamcorderProfile.QUALITY_480P))) {
                camcorder = CamcorderProfile.QUALITY_480P;
            } else if (CamcorderProfile.hasProfile(
                    (CamcorderProfile.QUALITY_CIF))) {
                camcorder = CamcorderProfile.QUALITY_CIF;
            } else if (CamcorderProfile.hasProfile((
                    CamcorderProfile.QUALITY_QCIF))) {
                camcorder = CamcorderProfile.QUALITY_QCIF;
            } else {
                camcorder = CamcorderProfile.QUALITY_LOW;
            }


        } else {
            camcorder = CamcorderProfile.QUALITY_LOW;
        }

        // The chosen profile's frame size is then overwritten with 640x480, so a QCIF profile, for
        // example, records and previews at 640x480 rather than 176x144.
        camcorderProfile = CamcorderProfile.get(camcorder);
        try {
            camcorderProfile.videoFrameHeight = 480;
            camcorderProfile.videoFrameWidth = 640;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.getAnonymousLogger().info("rafe-hasprofile camcorder = " + camcorder );
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        // The event list comes from the main layout, while every other control below lives in the
        // overlay.
        listEvents = (ListView)findViewById(R.id.listEvents);

        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers are the surface type that camera preview needs on older Android versions;
        // newer versions ignore the call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mInflater = LayoutInflater.from(this);
        // The overlay is inflated without a parent and added as a second full-size content view
        // above the surface, so its controls are looked up through cameraOverlayView.
        cameraOverlayView = mInflater.inflate(R.layout.camera_overlay, null);
        addContentView(cameraOverlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        imageThumbnail = (ImageView) cameraOverlayView.findViewById(R.id.imageThumbnail);
        textRound = (TextView) cameraOverlayView.findViewById(R.id.textRound);
        textBlueScore = (TextView) cameraOverlayView.findViewById(R.id.textBlueScore);
        textRedScore = (TextView) cameraOverlayView.findViewById(R.id.textRedScore);

        textRecordTime = (Ticker)cameraOverlayView.findViewById(R.id.textRecordTime);
        textRecordTime.setFontAttribute(32, Color.WHITE, Typeface.BOLD, true);

        // onTick stores the new time and then posts invalidate to the UI thread, because views may
        // only be redrawn from that thread.
        textRecordTime.setListener(new Ticker.TickerListener() {
            @Override
            public void onTick(int time) {
                recordingTime = time;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textRecordTime.invalidate();
                    }
                });
            }
        });

        textRoundTime = (CountdownTicker)cameraOverlayView.findViewById(R.id.textRoundTime);

        // The timer font size comes from a dimension resource, truncated to whole pixels.
        textRoundTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default),
                Color.WHITE, Typeface.BOLD, true);

        imageRecord = (ImageView) cameraOverlayView.findViewById(R.id.imageRecord);

        buttonRecord = (ImageView) cameraOverlayView.findViewById(R.id.buttonRecord);
        buttonRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleRecording();

            }
        });

        // Opens the preview screen for the last finished clip; gotoVideoPlayerScreen ignores the
        // tap until that clip's thumbnail exists.
        Button buttonBorder = (Button) cameraOverlayView.findViewById(R.id.buttonBorder);
        buttonBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoVideoPlayerScreen(selectedMatch, videoInfo);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e(TAG, "surfaceChanged");

        // While recording, the camera belongs to the MediaRecorder, so its parameters and preview
        // are left alone.
        if (!recording && usecamera) {
            if (previewRunning) {
                mCamera.stopPreview();
            }

            try {
                Camera.Parameters p = mCamera.getParameters();

                // Preview size and frame rate follow the profile, so the preview shows 640x480
                // frames, matching what the recorder writes.
                p.setPreviewSize(camcorderProfile.videoFrameWidth,
                        camcorderProfile.videoFrameHeight);
                p.setPreviewFrameRate(camcorderProfile.videoFrameRate);

                Configuration config = getResources().getConfiguration();
                // In portrait the preview is turned 90 degrees, because camera sensors deliver
                // landscape frames.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // From API 8 the display rotation is set through reflection; older versions
                    // get the rotation as string camera parameters instead.
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
                        setDisplayOrientation(mCamera, 90);
                    } else {
                        p.set("orientation", "portrait");
                        p.set("rotation", 90);
                    }
                }

                mCamera.setParameters(p);

                // The preview is reattached to the current holder and restarted after
                // setParameters, since the size change needs a stopped preview.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();

                previewRunning = true;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated");

        if (usecamera) {
            // Camera.open() with no argument opens the default back-facing camera.
            mCamera = Camera.open();

            try {
                // Preview starts at once with default parameters; surfaceChanged, which follows
                // surface creation, restarts it at the profile size.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                previewRunning = true;

            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only logs: stopping the preview and releasing the camera happen in onStop.
        Log.e(TAG, "surfaceDestroyed");
    }

    /**
     * Looks up Camera.setDisplayOrientation at run time so the class still runs where that method
     * is absent; any failure is printed and the preview stays unrotated.
     */
    protected void setDisplayOrientation(android.hardware.Camera camera,
                                         int angle) {
        Method method;
        try {
            method = camera.getClass().getMethod(
                    "setDisplayOrientation", new Class[]{int.class});
            if (method != null)
                method.invoke(camera, new Object[]{angle});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder needs its calls in this order: camera and sources, then the profile, then the
     * output file, then prepare. On a prepare failure the activity finishes, which toggleRecording
     * checks through isFinishing.
     */
    private void prepareRecorder() {

        recorder = new MediaRecorder();
        recorder.setPreviewDisplay(mSurfaceHolder.getSurface());

        if (usecamera) {
            // The camera is unlocked so the recorder can take it over; after the clip,
            // mCamera.reconnect in toggleRecording takes it back.
            mCamera.unlock();
            recorder.setCamera(mCamera);
        }

        // Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait recordings carry a 90 degree orientation hint that matches the rotated
            // preview.
            recorder.setOrientationHint(90);
        }

        // setProfile sets the output format, encoders, bitrates and the forced 640x480 frame size
        // in one call.
        recorder.setProfile(camcorderProfile);

        // Set output file
        currentVideoFilename = currentMatchVideoData.getNewVideoFilename(selectedTournament.getProductId());
        Logger.getAnonymousLogger().info("rafe filename = "
                + Utils.videoDirectory() + "/" + currentVideoFilename + ".mp4");
        recorder.setOutputFile(Utils.videoDirectory() + "/" + currentVideoFilename + ".mp4");

        // Prepare configured MediaRecorder
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void makeButtonGlowing() {
        buttonRecord.setBackgroundResource(R.drawable.record_glowing);
        // The cast assumes record_glowing is an animation drawable; it is started on both the
        // button and the status image.
        AnimationDrawable buttonGlowing = (AnimationDrawable) buttonRecord.getBackground();
        buttonGlowing.start();

        imageRecord.setBackgroundResource(R.drawable.record_glowing);
        AnimationDrawable imageGlowing = (AnimationDrawable) imageRecord.getBackground();
        imageGlowing.start();
    }

    /**
     * Stops and saves the running clip, or starts a new one, depending on recording.
     */
    public void toggleRecording() {
        if (recording) {
            buttonRecord.setBackgroundResource(R.drawable.bg_button_stop);
            imageRecord.setBackgroundResource(R.drawable.bg_button_stop);

            // The ticker is paused first, so recordingTime holds the clip's final length when it
            // is copied into VideoInfo.
            textRecordTime.pause();

            recorder.stop();

            // Releases the stopped recorder and starts making the thumbnail in the background.
            setImageThumbnail();

            // Counts are read from currentMatchVideoData before setVideoEventData records this
            // clip, and scores, round and round time come from the snapshot taken when recording
            // began.
            videoInfo = new AppData.VideoInfo(currentVideoFilename);
            videoInfo.duration = recordingTime;
            videoInfo.index = currentMatchVideoData.getNumberOfVideoFiles();
            videoInfo.round = roundStartRecording;
            videoInfo.displayedIndex = currentMatchVideoData.getNumberOfVideoFilesInRound(roundStartRecording);
            videoInfo.blueScore = blueScoreStartRecording;
            videoInfo.redScore = redScoreStartRecording;
            videoInfo.startRecordRoundTime = roundTime;
            videoInfo.startRecordEventType = startRecordingEventType;

            currentMatchVideoData.setVideoEventData(currentVideoFilename, mapEvents, videoInfo);
            // The updated match data is put back into the shared AppData and written to storage at
            // once, so the clip survives the app being closed.
            PortalApplication.getAppData().setMatchVideoData(selectedMatch, currentMatchVideoData);
            Utils.saveAppData(this);

            textRecordTime.setDisplayTime(0);

            if (usecamera) {
                try {
                    // Reconnect locks the camera back to this app after the recorder has used it,
                    // so the next prepareRecorder can unlock it again.
                    mCamera.reconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            recording = false;
            Log.v("RecordVideo", "Recording Stopped");
        } else {
            // When prepare fails the activity is already finishing, so the new recorder is
            // released and nothing is started.
            prepareRecorder();
            // A recorder that failed to prepare has finished the screen; it is not started.
            if (isFinishing()) {
                recorder.release();
                return;
            }
            // Takes the start-of-clip round, round time and scores from the current match.
            prepareVideoInfoData();

            // Make glowing button
            makeButtonGlowing();

            startRecordingEventType = selectedMatch.currentEventType;
            // A hello request refreshes the match from the server as recording begins.
            sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());

            mapEvents = new HashMap<>();

            recording = true;
            // The counter and ticker restart at zero before recorder.start, so event keys count
            // from the start of this clip.
            recordingTime = 0;

            textRecordTime.setTime(recordingTime);
            recorder.start();

            // The old thumbnail is cleared so the preview cannot open until the new clip's
            // thumbnail is ready.
            hasThumbnailAlready = false;
            imageThumbnail.setImageBitmap(null);

            Log.v("RecordVideo", "Recording Started");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // App data is read back from storage on every start, so changes saved by the preview
        // screen are picked up.
        Utils.loadAppData(this);

        ScreenManager.putStatusOfActivity(RecordVideoActivity.class.getSimpleName(), true);

        // A normal start reloads from the intent; a return from the preview only resets the flag,
        // so exactly one onStart is skipped.
        if (isNeedReloadData) {

            hasThumbnailAlready = false;
            imageThumbnail.setImageBitmap(null);

            loadData();
        } else {
            isNeedReloadData = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenManager.putStatusOfActivity(RecordVideoActivity.class.getSimpleName(), true);

        // Uses selectedTournament, which loadData in onStart has filled before onResume runs.
        if (Utils.checkInternetConnection(this)) {
            sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ScreenManager.putStatusOfActivity(RecordVideoActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A clip still running is stopped and released; any exception is swallowed so the camera
        // release below still runs.
        if (recording) {
            try {
                recorder.stop();
                recorder.release();

                recording = false;
            } catch (Exception e) {
            }
        }

        if (usecamera) {
            // The camera is released on every stop, so it is free while the screen is hidden;
            // surfaceCreated opens it again.
            previewRunning = false;
            try {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
            }
        }

    }

    private void loadTournamentInfo() {
        Intent intent = getIntent();

        // Reads the "Tournament" extra; if it is missing or the cast fails, selectedTournament and
        // the title are left as they were.
        Serializable value = intent.getSerializableExtra("Tournament");
        if (value != null) {
            try {
                selectedTournament = (Tournament) value;

                setTitle(selectedTournament.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the tournament, then takes the first match of the ring passed as the "Ring" extra,
     * gives it the tournament id when it has none, and finds or creates its video data.
     */
    private void loadData() {
        loadTournamentInfo();

        Serializable value = getIntent().getSerializableExtra("Ring");

        if (value != null) {
            try {
                selectedRing = (Ring) value;
                selectedMatch = selectedRing.getFirstMatch();
                if (selectedMatch.tournamentId == null) {
                    selectedMatch.tournamentId = selectedTournament.getId();
                }

                currentMatchVideoData = PortalApplication.getAppData().getMatchVideoData(selectedMatch);
                if (currentMatchVideoData == null) {
                    currentMatchVideoData = new AppData.MatchVideoData(selectedMatch);
                    PortalApplication.getAppData().setMatchVideoData(selectedMatch, currentMatchVideoData);
                }

                Log.i("RecordVideo", "AppData rafe onStart");
                PortalApplication.getAppData().logData();

                // The round timer shows the match's stored time before the decision below about
                // whether it runs.
                textRoundTime.setDisplayTime(selectedMatch.currentRoundTime);

                prepareVideoInfoData();

                // The timer runs unless the match is paused, between rounds, finished or idle;
                // onHelloRequestReceived uses the same rule but also stops it for ADJUST_PENALTY
                // and ADJUST_SCORE.
                if (selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.TIME_OUT
                        && selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.ROUND_END
                        && selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.MATCH_END
                        && selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_TIME
                        && selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NONE
                        && selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.WINNER) {
                    textRoundTime.tickingTime++;
                    textRoundTime.resume();
                }

                // The timer treats the match as started only when a round name is set and the last
                // event is not NEW_MATCH.
                if (selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                        selectedMatch.currentRound != null &&
                        !selectedMatch.currentRound.isEmpty()) {
                    textRoundTime.isMatchStarted = true;
                } else {
                    textRoundTime.isMatchStarted = false;
                }

                if (selectedMatch.currentRound != null && !selectedMatch.currentRound.isEmpty()) {
                    textRound.setText(selectedMatch.currentRound);
                } else {
                    // With no current round the label shows "R1", the same default
                    // prepareVideoInfoData uses.
                    textRound.setText("R1");
                }

                textBlueScore.setText(String.valueOf(selectedMatch.blueScore));
                textRedScore.setText(String.valueOf(selectedMatch.redScore));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindMatchEventList(List<RingEvent> items) {
        if (matchEventAdapter == null) {
            matchEventAdapter = new MatchEventAdapter(this, selectedMatch, items);
        } else {
            matchEventAdapter.setRingEventItems(items, false);
        }

        // The adapter is set again after each refill, which also rebinds the list view.
        listEvents.setAdapter(matchEventAdapter);
    }

    @Override
    protected void onMatchEventRequestReceived(Ring ring) {
        super.onMatchEventRequestReceived(ring);

        selectedRing = ring;

        // Reverses the server list in place, so that index 0 holds the last element it sent,
        // matching the insert-at-front done for live events below.
        Collections.reverse(selectedRing.ringEventList);
        bindMatchEventList(selectedRing.ringEventList);
    }

    @Override
    protected void onRingEventReceived(RingEvent ev) {
        super.onRingEventReceived(ev);

        // The match number comes from the match event if present, else from the match; events with
        // no number or for another match (compared ignoring case) are dropped.
        String matchNumber = "";
        if (ev.matchEvent != null) {
            matchNumber = ev.matchEvent.matchNumber;
        } else if (ev.match != null) {
            matchNumber = ev.match.matchNumber;
        }

        if (matchNumber == null || matchNumber.isEmpty() || !matchNumber.equalsIgnoreCase(selectedMatch.matchNumber)) {
            return;
        }

        // selectedMatch is updated from the event first, so every case below reads the new scores,
        // round and time.
        DataHelper.updateMatchInfoWithMatchEvent(selectedMatch, ev);

        if (ev.type == Constants.RING_EVENT_TYPE.RESUME) {
            // A RESUME event is stamped with the current round before it is stored with the clip.
            ev.matchEvent.roundId = selectedMatch.currentRound;
        }

        // Stored only while recording, under the current record time.
        putRingEventIntoMap(ev);

        if (selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                selectedMatch.currentRound != null &&
                !selectedMatch.currentRound.isEmpty()) {
            textRoundTime.isMatchStarted = true;
        } else {
            textRoundTime.isMatchStarted = false;
        }

        switch (ev.type) {

            case SCORE:
            case ADJUST_SCORE:                      // Penalty & Adjust score
            case ADJUST_PENALTY:
            case PENALTY:

                textBlueScore.setText(String.valueOf(selectedMatch.blueScore));
                textRedScore.setText(String.valueOf(selectedMatch.redScore));
                // Only scoring and penalty events are added to the front of the shown list; other
                // types change the timer or labels only.
                selectedRing.ringEventList.add(0, ev);
                bindMatchEventList(selectedRing.ringEventList);
                break;

            case ROUND_START:
                textRoundTime.updateTime(selectedMatch.currentRoundTime);
                textRound.setText(selectedMatch.currentRound);

                // While recording, the snapshot is kept so the clip keeps its start values; when
                // idle it follows the new round.
                if (!recording) {
                    prepareVideoInfoData();
                }
                break;

            case ROUND_END:
                textRoundTime.pause();
                textRoundTime.setDisplayTime(0);
                break;

            case TIME_OUT:
                textRoundTime.pause();
                textRoundTime.setDisplayTime(selectedMatch.currentRoundTime);

                break;

            case ROUND_TIME:
                textRoundTime.setDisplayTime(selectedMatch.currentRoundTime);
                break;

            case ADJUST_TIME:
                textRoundTime.pause();
                // The new time comes from the event itself, not from selectedMatch.
                textRoundTime.setDisplayTime(ev.matchEvent.newRoundTime);
                break;

            case RESUME:
                textRound.setText(selectedMatch.currentRound);
                textRoundTime.updateTime(selectedMatch.currentRoundTime);
                break;

            case WINNER:

                matchWon();
                break;

            case MATCH_END:
                matchEnded(ev);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // During recording the user must confirm; "Yes" saves the clip and leaves, and "No" keeps
        // recording.
        if (recording) {
            Utils.showConfirmationDialog(this, "Video Recording",
                    "Are you sure you want to quit video recording?", activityName,
                    new Utils.AlertDialogListener() {

                        @Override
                        public void onEvent() {
                            textRecordTime.pause();
                            textRoundTime.pause();
                            saveCurrentRecordingVideo();

                            goBack();

                        }
                    }, null, "Yes", "No");
        } else {

            textRecordTime.pause();
            textRoundTime.pause();
            goBack();
        }
    }

    private void goBack() {
        // The timer's current ticking time is written back into the match and the ring is returned
        // with result code 0, so the calling screen can carry on from the shown time.
        Intent intent = new Intent();
        selectedMatch.currentRoundTime = textRoundTime.tickingTime;
        selectedRing.setMatch(selectedMatch);
        intent.putExtra("Ring", selectedRing);
        setResult(0, intent);
        finish();
    }

    /**
     * Same save as the stop branch of toggleRecording, without camera reconnect or UI reset
     * because the screen is closing; an exception from stop is ignored and saving goes on.
     */
    private void saveCurrentRecordingVideo() {
        try {
            recorder.stop();
            recording = false;
        } catch (Exception e) {

        }

        setImageThumbnail();

        // This local VideoInfo shadows the field, so the field still holds the previous clip.
        AppData.VideoInfo videoInfo = new AppData.VideoInfo(currentVideoFilename);
        videoInfo.duration = recordingTime;
        videoInfo.index = currentMatchVideoData.getNumberOfVideoFiles();
        videoInfo.round = roundStartRecording;
        videoInfo.displayedIndex = currentMatchVideoData.getNumberOfVideoFilesInRound(roundStartRecording);
        videoInfo.blueScore = blueScoreStartRecording;
        videoInfo.redScore = redScoreStartRecording;
        videoInfo.startRecordRoundTime = roundTime;
        videoInfo.startRecordEventType = startRecordingEventType;

        currentMatchVideoData.setVideoEventData(currentVideoFilename, mapEvents, videoInfo);
        PortalApplication.getAppData().setMatchVideoData(selectedMatch, currentMatchVideoData);
        Utils.saveAppData(this);

        Log.v("RecordVideo", "Recording Stopped");
    }

    /**
     * Events arriving in the same tick share one list; two scores at recordingTime 12, for
     * example, end up as two entries under the key "12", in arrival order.
     */
    private void putRingEventIntoMap(RingEvent ev) {
        if (recording) {
            List<RingEvent> events = mapEvents.get(String.valueOf(recordingTime));
            if (events == null) {
                events = new ArrayList<>();
            }

            events.add(ev);
            mapEvents.put(String.valueOf(recordingTime), events);
        }
    }

    private void prepareVideoInfoData() {
        roundTime = selectedMatch.currentRoundTime;

        roundStartRecording = selectedMatch.currentRound;
        // A null or empty current round is saved as "R1".
        if (roundStartRecording == null || selectedMatch.currentRound.isEmpty()) {
            roundStartRecording = "R1";
        }

        redScoreStartRecording = selectedMatch.redScore;
        blueScoreStartRecording = selectedMatch.blueScore;
    }

    private void matchWon() {
        Log.i("LiveMatch", "LiveMatch record winnerColor = " + selectedMatch.winnerColor + " - "
                + selectedMatch.blueScore + " - " + selectedMatch.redScore);

        textRoundTime.pause();

        // A higher blue score shows the right cup and a higher red score the left one, hiding the
        // center cup; on a tie the cups are left unchanged.
        if (selectedMatch.blueScore > selectedMatch.redScore) {
            ((ImageView) cameraOverlayView.findViewById(R.id.imageCupCenter)).setVisibility(View.GONE);
            ((ImageView) cameraOverlayView.findViewById(R.id.imageCupRight)).setVisibility(View.VISIBLE);

        } else if (selectedMatch.redScore > selectedMatch.blueScore) {
            ((ImageView) cameraOverlayView.findViewById(R.id.imageCupCenter)).setVisibility(View.GONE);
            ((ImageView) cameraOverlayView.findViewById(R.id.imageCupLeft)).setVisibility(View.VISIBLE);

        }
    }

    private void matchEnded(RingEvent ev) {
        textRoundTime.pause();

        // The center cup appears at match end only when neither side cup is showing, so a winner
        // already shown by matchWon is kept.
        if (((ImageView) cameraOverlayView.findViewById(R.id.imageCupLeft)).getVisibility() == View.GONE &&
                ((ImageView) cameraOverlayView.findViewById(R.id.imageCupRight)).getVisibility() == View.GONE) {
            ((ImageView) cameraOverlayView.findViewById(R.id.imageCupCenter)).setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    private void setImageThumbnail() {
        // The stopped recorder is released. The next clip builds its own recorder in
        // prepareRecorder.
        recorder.release();

        new AsyncTask<Void, Void, Bitmap>() {

            @SuppressLint("NewApi")
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;

                try {
                    // The small MICRO_KIND thumbnail for the overlay is decoded off the UI thread;
                    // any failure gives a null bitmap.
                    bitmap = ThumbnailUtils.createVideoThumbnail(Utils.videoDirectory() + "/" + currentVideoFilename + ".mp4",
                            MediaStore.Video.Thumbnails.MICRO_KIND);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("Record Video", "Record Video = " + ex.getMessage());

                }

                return bitmap;
            }

            @SuppressLint("NewApi")
            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // onPostExecute already runs on the UI thread, so the posted runnable sets the
                // image right away.
                if (bitmap != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageThumbnail.setImageBitmap(bitmap);
                        }
                    });

                    // A larger MINI_KIND frame is decoded here on the UI thread and saved as a
                    // .jpg beside the video, sharing its base name.
                    Bitmap bitmapAll = ThumbnailUtils.createVideoThumbnail(Utils.videoDirectory() + "/" + currentVideoFilename + ".mp4",
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    Utils.saveFileToSDCard(bitmapAll, Utils.videoDirectory() + "/",
                            currentVideoFilename + ".jpg", RecordVideoActivity.this);

                    // Set only when the first thumbnail was made, which is what lets the border
                    // button open the preview.
                    hasThumbnailAlready = true;
                }
            }
        }.execute();
    }

    private void gotoVideoPlayerScreen(Match match, AppData.VideoInfo videoInfo) {
        // Taps before the thumbnail is ready are ignored, which also means videoInfo has been set
        // for a finished clip.
        if (!hasThumbnailAlready) {
            return;
        }

        // Set before leaving, as onActivityResult may come before or after the return's onStart.
        isNeedReloadData = false;

        // Match data is saved before the preview opens, because the preview works from stored data
        // and onStart reloads it on return.
        PortalApplication.getAppData().setMatchVideoData(selectedMatch, currentMatchVideoData);
        Utils.saveAppData(this);

        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("match", match);
        intent.putExtra("filename", videoInfo.filename);
        intent.putExtra("videoInfo", videoInfo);
        // Request code 1 is what onActivityResult checks to tell a return from the preview.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the preview, the started flag is worked out again, and the thumbnail is cleared if
        // the preview removed the clip's .mp4 file.
        if (requestCode == 1) {

            if (selectedMatch.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                    selectedMatch.currentRound != null &&
                    !selectedMatch.currentRound.isEmpty()) {
                textRoundTime.isMatchStarted = true;
            } else {
                textRoundTime.isMatchStarted = false;
            }

            if (hasThumbnailAlready && videoInfo != null && !videoInfo.filename.isEmpty() &&
                    !Utils.checkFileExists(Utils.videoDirectory() + "/" + videoInfo.filename + ".mp4")) {

                hasThumbnailAlready = false;
                imageThumbnail.setImageBitmap(null);
            }
        } else {

            // Any other result forces the next onStart to reload from the intent.
            isNeedReloadData = true;
        }

        // The timer is paused here; the hello response below sets its time and restarts it when
        // the match is running.
        textRoundTime.pause();

        sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
    }

    //----------------------------------------
    // Server Data Received Callback Functions
    //----------------------------------------

    @Override
    protected void onHelloRequestReceived(List<Ring> rings) {
        // Finds the selected ring by id, ignoring case, and stops the search at that ring whether
        // or not its first match is the selected one.
        super.onHelloRequestReceived(rings);

        for (int i = 0; i < rings.size(); i++) {
            Ring ring = rings.get(i);

            if (ring.Id.equalsIgnoreCase(selectedRing.Id)) {
                Match match = ring.getFirstMatch();

                if (match != null && match.matchNumber.equalsIgnoreCase(selectedMatch.matchNumber)) {

                    Log.i("AAAAA", "AAAAA match.currentRoundTime = " + match.currentRoundTime + " status = " + match.currentEventType);

                    // For a finished match the server copy replaces selectedMatch, keeping the
                    // local tournament id, and the winner cup is shown.
                    if (match.currentEventType == Constants.RING_EVENT_TYPE.WINNER) {
                        match.tournamentId = selectedMatch.tournamentId;
                        selectedMatch = match;
                        textBlueScore.setText(String.valueOf(match.blueScore));
                        textRedScore.setText(String.valueOf(match.redScore));
                        matchWon();

                    } else {

                        roundTime = match.currentRoundTime;

                        if (match.currentEventType != Constants.RING_EVENT_TYPE.NEW_MATCH &&
                                match.currentRound != null &&
                                !match.currentRound.isEmpty()) {
                            textRoundTime.isMatchStarted = true;
                        } else {
                            textRoundTime.isMatchStarted = false;
                        }

                        // The timer is paused, set to the server's round time, then resumed only
                        // for a running match, so it lines up with the server.
                        textRoundTime.pause();
                        textRoundTime.setDisplayTime(match.currentRoundTime);

                        if (match.currentEventType != Constants.RING_EVENT_TYPE.TIME_OUT
                                && match.currentEventType != Constants.RING_EVENT_TYPE.ROUND_END
                                && match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_TIME
                                && match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_PENALTY
                                && match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_SCORE
                                && match.currentEventType != Constants.RING_EVENT_TYPE.NONE
                                && match.currentEventType != Constants.RING_EVENT_TYPE.MATCH_END
                                && match.currentEventType != Constants.RING_EVENT_TYPE.WINNER) {
                            textRoundTime.tickingTime++;
                            textRoundTime.resume();
                        }

                        textRound.setText(match.currentRound);
                        textBlueScore.setText(String.valueOf(match.blueScore));
                        textRedScore.setText(String.valueOf(match.redScore));
                    }
                }
                break;
            }
        }

        // Then the full event list of the match is requested; its reply comes back through
        // onMatchEventRequestReceived.
        sendMatchDetailEventRequest(selectedTournament.getId(), selectedTournament.getProductId(), selectedRing.Id, selectedMatch.matchNumber);
    }

    @Override
    protected void tcpConnectionDidConnect() {

        // After a reconnect, state is refreshed before the base class handles the new connection.
        if (isTryingReconnection) {
            sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
        }
        super.tcpConnectionDidConnect();
    }
}
