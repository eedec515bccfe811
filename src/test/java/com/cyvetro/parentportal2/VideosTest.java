/*
 * Robolectric tests that drive the match-video screens: recording clips while ring events arrive
 * as broadcasts, previewing and playing them with the score replayed by second, listing and
 * deleting, uploading after a TrueView sign-in, and sharing by email or Facebook. Before every
 * test, setUp binds SocketService, fetches tournament 2, connects to its last access point, and
 * registers a back camera and a camcorder profile. The helpers build screens, push event frames,
 * record clips with a written file and registered media metadata, and press dialog buttons. Tests
 * chain them in a fixed order: a clip must be recorded before videos() can list it, and played()
 * needs an activity started for result. Waits on asynchronous work go through StandIns.idleUntil
 * with a condition.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.entities.WifiAccessPoint;
import com.cyvetro.parentportal2.handlers.MatchHandler;
import com.cyvetro.parentportal2.utils.CountingMultipartEntity;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;
import com.cyvetro.parentportal2.utils.SocketService;
import com.cyvetro.parentportal2.utils.Utils;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeMap;

/**
 * Match videos of tournament 2 (portal stand-in), recorded on ring 4 match 401, to which the ring
 * stand-in pushes nothing: ring events are frames in its format, parsed and broadcast as TCPClient
 * does. Camera, recorder and player are Robolectric's shadows; the clip is a few bytes written where
 * the recorder was told to record. TrueView user viewer@example.com / secret.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * Score frame params with two %s slots, blue then red; record splits "5:1" into "5" and "1",
     * giving blueScore 5 and redScore 1.
     */
    static final String SCORE = "{\"matchNumber\":\"401\",\"round\":\"R1\",\"roundTime\":100,\"color\":\"Blue\",\"pointType\":\"Head\",\"points\":3,\"blueScore\":%s,\"redScore\":%s}";
    /**
     * Relative directory the tests read after an upload: "<videoId>-<name>.mp4" for the clip,
     * "<videoId>.xml" for its metadata, and shares.log for Facebook shares.
     */
    static final String UPLOADS = "stubs/portal-server/uploads/";
    /**
     * Both fields are set again in setUp before each test.
     */
    Application app;
    Tournament tournament;

    /**
     * Runs once per class, before any setUp connects or fetches.
     */
    @BeforeClass
    public static void servers() {
        StandIns.startPortal();
        StandIns.startRings();
    }

    /** The tournament opened as TournamentsActivity opens it (TCP to its access point), and the devices. */
    @Before
    public void setUp() {
        // Application instance the broadcasts are sent through.
        app = RuntimeEnvironment.getApplication();
        SocketService service = Robolectric.setupService(SocketService.class);
        // Makes a bindService call for SocketService from the app receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), service.onBind(null));
        // Unchecked cast; the detail call's result object is a list, and its first tournament is
        // used.
        tournament = ((List<Tournament>) ServiceConsumer.getTournamentDetail("2").getResultObject()).get(0);
        List<WifiAccessPoint> aps = tournament.getWifiAccessPointList();
        // The last access point in the tournament's list is chosen, with null as the second
        // argument.
        PortalApplication.getinstance().setTCPServer(aps.get(aps.size() - 1), null);
        PortalApplication.getinstance().connectTCPServer();
        // Lets connection work posted to the main looper finish before the test starts.
        idle();
        // External storage is reported as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing.
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 gets a profile at QUALITY_LOW.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(30, 0, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    /**
     * Runs every task already queued on the main looper, so broadcast receivers and posted
     * runnables have finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A HELLO reply for ring 4: its NewMatch, then the given events. */
    static String hello(String events) {
        // The extra events are appended right after the NewMatch object inside the same array, so
        // a non-empty argument must start with a comma, as liveStateWhileRecording passes it.
        return "{\"type\":\"HELLO\",\"params\":[{\"ringId\":\"4\",\"events\":[{\"deviceId\":\"4\",\"utc\":\"2026-01-01 09:00:00\",\"type\":\"NewMatch\","
                + "\"params\":{\"matchNumber\":\"401\",\"blueName\":\"Jonas Weber\",\"blueFlag\":\"de\",\"redName\":\"Nguyen Van An\",\"redFlag\":\"vn\","
                + "\"weight\":\"-68kg\",\"gender\":\"Male\"}}" + events + "]}]}";
    }

    /** Ring 4 as the live match screen hands it over. */
    static Ring ring() {
        // Parsed by the same MatchHandler call that deliver uses, so the ring matches what the
        // screens receive; the first ring of the result is ring 4.
        return ((List<Ring>) MatchHandler.parseTCPResponseInformation(hello("")).getResultObject()).get(0);
    }

    /**
     * Saved video data for ring 4's first match, or null when nothing is stored, which
     * recordAndPreview asserts after deleting its only clip.
     */
    static AppData.MatchVideoData stored() {
        Match match = ring().getFirstMatch();
        // The tournament id is set to "2" before the lookup, the tournament every screen here is
        // opened with.
        match.tournamentId = "2";
        return PortalApplication.getAppData().getMatchVideoData(match);
    }

    void deliver(String frame) {
        // The receivers read the "code" and "TCPResult" extras; code "200" with the parsed result
        // is the shape a delivered frame takes here.
        app.sendBroadcast(new Intent("com.cyvetro.parentportal.matchEventAction").putExtra("code", "200")
                .putExtra("TCPResult", MatchHandler.parseTCPResponseInformation(frame)));
        // Idling runs the receivers before the caller checks the screen.
        idle();
    }

    void push(String type, String params) {
        // Wraps one event as a frame from device 4 with a fixed utc; for example
        // push("RoundStart", p) sends {"type":"RoundStart","deviceId":"4",...,"params":p}.
        deliver("{\"type\":\"" + type + "\",\"deviceId\":\"4\",\"utc\":\"2026-01-01 09:02:00\",\"params\":" + params + "}");
    }

    static String mp4(String name) {
        // Clip path from a name without extension, the form currentVideoFilename holds.
        return Utils.videoDirectory() + "/" + name + ".mp4";
    }

    /**
     * setup() runs create, start and resume; the controller is returned so returnFromPlayback can
     * drive the lifecycle afterwards.
     */
    ActivityController<RecordVideoActivity> recording(Ring ring) {
        return Robolectric.buildActivity(RecordVideoActivity.class, new Intent(app, RecordVideoActivity.class)
                .putExtra("Tournament", tournament).putExtra("Ring", ring)).setup();
    }

    RecordVideoActivity recorder() {
        // Each call parses a new Ring, so changes made to one ring never reach the next recorder.
        return recording(ring()).get();
    }

    /** A recorder whose clip starts in a running round (clock at 90). */
    RecordVideoActivity inRound() {
        // The recorder is fully set up first, so its receiver is registered when RoundStart is
        // pushed.
        RecordVideoActivity rec = recorder();
        push("RoundStart", "{\"matchNumber\":\"401\",\"round\":\"R1\",\"roundTime\":90}");
        return rec;
    }

    RecordVideoActivity record(String... events) throws Exception {
        return record(recorder(), events);
    }

    /** Records a clip; each score "blue:red" arrives in a later second, "end" (MatchEnd) in the same one. */
    RecordVideoActivity record(RecordVideoActivity rec, String... events) throws Exception {
        // The holder callback is called directly so the camera preview surface exists before
        // recording starts.
        rec.surfaceCreated(((SurfaceView) rec.findViewById(R.id.surface)).getHolder());
        // The first press starts recording and sets currentVideoFilename.
        click(rec, R.id.buttonRecord);
        String mp4 = mp4(rec.currentVideoFilename);
        // The file must exist with known bytes; uploaded later compares them byte for byte with
        // the uploaded copy.
        Files.write(Paths.get(mp4), "recorded clip".getBytes());
        // Width 4, height 3 and a duration of 9000 ms are registered for this path so thumbnail
        // and player code can read them.
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "3");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        // A 4x3 frame at 4500000 microseconds, half of the 9000 ms duration, gives the thumbnail
        // code a frame to read.
        ShadowMediaMetadataRetriever.addFrame(mp4, 4500000, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        // The player shadow needs media info for the data source or preparing it fails; 9000 ms
        // matches the metadata duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4), new ShadowMediaPlayer.MediaInfo(9000, 0));
        for (String e : events) {
            // The recording second is captured before the event so the wait below can require a
            // later one.
            int second = rec.recordingTime;
            // MatchEnd is pushed without waiting, so it falls in the same second as the score
            // before it; in "2:0","end" both share one second.
            if (e.equals("end")) {
                push("MatchEnd", "{\"matchNumber\":\"401\",\"round\":\"R1\",\"roundTime\":0}");
                continue;
            }
            // With events "3:0","3:2", the first score waits for recordingTime to leave its start
            // value and the second waits one more second, so each lands under its own key.
            StandIns.idleUntil(() -> rec.recordingTime > second);
            // The cast spreads the split array into the two %s slots as separate arguments.
            push("Score", String.format(SCORE, (Object[]) e.split(":")));
        }
        // Guarantees at least one second has been recorded even when no events were given.
        StandIns.idleUntil(() -> rec.recordingTime > 0);
        // The second press stops recording.
        click(rec, R.id.buttonRecord);
        // Returns only once the thumbnail exists, so callers can open preview or list screens at
        // once.
        StandIns.idleUntil(() -> rec.hasThumbnailAlready);
        return rec;
    }

    /** The player screen started for a result, its surface created. */
    static <T extends Activity> T played(Activity from, Class<T> type) {
        // Builds whatever activity the source started for result, using that very intent.
        T a = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ((SurfaceHolder.Callback) a).surfaceCreated(((SurfaceView) a.findViewById(R.id.surface)).getHolder());
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits until an activity is started; getNextStartedActivity then removes it, so later
        // null checks see only newer starts.
        StandIns.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the started screen is not the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses a button of the latest alert; Utils puts a confirmation's OK in the negative slot. */
    static void press(int button) {
        // Idles afterwards so the click's follow-up work has run before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void confirm() {
        press(AlertDialog.BUTTON_NEGATIVE);
    }

    static String message() {
        // String.valueOf turns the dialog message into a plain string that idleUntil conditions
        // can compare.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String scores(Activity a) {
        // Joins the two score views as "blue:red", for example "5:1".
        return ((TextView) a.findViewById(R.id.textBlueScore)).getText() + ":" + ((TextView) a.findViewById(R.id.textRedScore)).getText();
    }

    /** Back from a screen started for result as Android delivers it at targetSdk 33: onStart, then the result. */
    static void returned(ActivityController<? extends Activity> c) {
        c.pause().stop().restart();
        // Delivered with request code 1, RESULT_CANCELED and no data.
        shadowOf(c.get()).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        c.resume();
    }

    void offline() {
        // With no active network info, the app sees itself offline; tests call this before opening
        // player screens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static boolean roundClockRuns(Activity a) {
        // True while the round-time countdown is ticking.
        return ((CountdownTicker) a.findViewById(R.id.textRoundTime)).isTimerRunning();
    }

    /** Drags the seek bar of a paused player to the second. */
    static void seek(Activity a, int second) {
        SeekBar bar = a.findViewById(R.id.progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking are fired around setProgress, as a real drag would fire them;
        // the progress unit matches the stored event seconds that eventsStoredAndReplayedBySecond
        // seeks to.
        l.onStartTrackingTouch(bar);
        bar.setProgress(second);
        l.onStopTrackingTouch(bar);
    }

    HorizontalVideosActivity videos() {
        HorizontalVideosActivity v = Robolectric.buildActivity(HorizontalVideosActivity.class,
                new Intent(app, HorizontalVideosActivity.class).putExtra("Tournament", tournament)).setup().get();
        // Idles so list loading posted during setup has finished before clips are read.
        idle();
        return v;
    }

    /** The clip thumbnails of the first match row. */
    static ViewGroup clips(Activity a) {
        ListView list = a.findViewById(R.id.listMatchVideo);
        // Creates the list's child views without a layout pass so getChildAt works.
        shadowOf(list).populateItems();
        // Index path: first list item, its first child as the match row, then the row's second
        // child and that child's first child as the clip strip.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    }

    /** Long-presses the first clip, taps the others, presses Upload. */
    static void selectAndUpload(HorizontalVideosActivity v) {
        ViewGroup clips = clips(v);
        clips.getChildAt(0).performLongClick();
        // With a single clip the loop does not run and only the long-pressed clip is selected.
        for (int i = 1; i < clips.getChildCount(); i++) clips.getChildAt(i).performClick();
        click(v, R.id.buttonUpload);
    }

    static void logIn(HorizontalVideosActivity v, String password) {
        View overlay = v.findViewById(R.id.loginOverlay);
        // The overlay must already be showing, which happens after the upload prompt is confirmed.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        type(overlay, R.id.textUsername, "viewer@example.com");
        type(overlay, R.id.textPassword, password);
        overlay.findViewById(R.id.buttonLogin).performClick();
    }

    /** Records a clip, signs in from the upload prompt and uploads it; returns its video id. */
    String uploaded() throws Exception {
        // Scores "2:0" then a MatchEnd in the same second, the case uploadSendsClipAndMetadata
        // checks.
        String name = record("2:0", "end").currentVideoFilename;
        HorizontalVideosActivity v = videos();
        selectAndUpload(v);
        confirm();
        logIn(v, "secret");
        UploadVideosActivity upload = next(v, UploadVideosActivity.class);
        // The video list extra joins names each followed by "#", so one clip gives "name#".
        assertEquals(name + "#", upload.getIntent().getStringExtra("videoList"));
        // Waits until nothing is still uploading and at least one clip has finished.
        StandIns.idleUntil(() -> !upload.adapter.hasVideoUploading() && upload.adapter.hasVideoUploaded());
        // The first clip's second child is its status text, which must end with "Uploaded".
        assertTrue(((TextView) ((ViewGroup) clips(upload).getChildAt(0)).getChildAt(1)).getText().toString().endsWith("Uploaded"));
        AppData.VideoInfo info = stored().getVideoInfoList().get(0);
        assertTrue(info.isUploaded);
        // The server's copy is named "<videoId>-<name>.mp4" and must match the local clip byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(mp4(name))), Files.readAllBytes(Paths.get(UPLOADS + info.videoId + "-" + name + ".mp4")));
        return info.videoId;
    }

    /** Taps the uploaded clip in a new list and picks a way to share it. */
    <T extends Activity> T share(int button, Class<T> type) {
        HorizontalVideosActivity v = videos();
        // A plain click, not a long press, on a clip opens the dialog holding the share buttons.
        clips(v).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(v, type);
    }

    @Test
    public void recordAndPreview() throws Exception {
        RecordVideoActivity rec = record("3:0");
        String name = rec.currentVideoFilename;
        // The name begins with a fixed prefix that includes match number 401.
        assertTrue(name.startsWith("1002_401_"));
        assertTrue(new File(Utils.videoDirectory(), name + ".jpg").exists());
        // The recorder field is private and read by reflection; after stopping it must be
        // released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) ReflectionHelpers.getField(rec, "recorder")).getState());
        // Opens the preview screen for result.
        click(rec, R.id.buttonBorder);
        offline();
        VideoPreviewActivity preview = played(rec, VideoPreviewActivity.class);
        // Starts playback before deleting, so delete also runs while the clip is playing.
        click(preview, R.id.imagePlayback);
        click(preview, R.id.imageDelete);
        confirm();
        assertTrue(preview.isFinishing());
        // Confirming delete removes the file and its stored match data, so stored() is null.
        assertFalse(new File(mp4(name)).exists());
        assertNull(stored());
    }

    @Test
    public void videosPlayAndDelete() throws Exception {
        String first = record().currentVideoFilename;
        // The second clip starts in a running round and scores 5:1; the first has no events.
        record(inRound(), "5:1");
        HorizontalVideosActivity v = videos();
        // Both clips belong to match 401, so the list shows one row holding two clips.
        assertEquals(1, ((ListView) v.findViewById(R.id.listMatchVideo)).getAdapter().getCount());
        assertEquals(2, clips(v).getChildCount());
        clips(v).getChildAt(0).performClick();
        offline();
        VideoPlayerActivity player = played(v, VideoPlayerActivity.class);
        // The player opens on the first clip, so Prev is disabled; Next moves to the second and
        // last clip, which disables Next.
        assertFalse(player.findViewById(R.id.imagePrev).isEnabled());
        click(player, R.id.imageNext);
        assertFalse(player.findViewById(R.id.imageNext).isEnabled());
        // Play then pause, so the seeks below act on a paused player.
        click(player, R.id.imagePlayback);
        click(player, R.id.imagePlayback);
        seek(player, ((SeekBar) player.findViewById(R.id.progress)).getMax());
        assertEquals("5:1", scores(player));
        // Seeking to 0, before any event, resets the scores to 0:0.
        seek(player, 0);
        assertEquals("0:0", scores(player));
        seek(player, ((SeekBar) player.findViewById(R.id.progress)).getMax());
        // Playing after the last seek keeps the scores reached by that seek, and the round clock
        // runs because the clip began inside a running round.
        click(player, R.id.imagePlayback);
        assertEquals("5:1", scores(player));
        assertTrue(roundClockRuns(player));
        click(player, R.id.imagePlayback);
        View surface = player.findViewById(R.id.layoutSurfaceView);
        ViewGroup.LayoutParams normal = surface.getLayoutParams();
        click(player, R.id.buttonZoom);
        // Zoom drops the BELOW rule, and getRule returns 0 for a rule that is absent.
        assertEquals(0, ((RelativeLayout.LayoutParams) surface.getLayoutParams()).getRule(RelativeLayout.BELOW));
        click(player, R.id.buttonZoom);
        // The second zoom puts back the same LayoutParams object, not a copy.
        assertSame(normal, surface.getLayoutParams());
        // Back on the list, a long press selects the first clip, which the trash button then
        // deletes.
        clips(v).getChildAt(0).performLongClick();
        click(v, R.id.buttonTrash);
        confirm();
        assertFalse(new File(mp4(first)).exists());
        assertEquals(1, clips(v).getChildCount());
    }

    /** The metadata's events stay valid JSON when a skipped MatchEnd ends a second. */
    @Test
    public void uploadSendsClipAndMetadata() throws Exception {
        String meta = new String(Files.readAllBytes(Paths.get(UPLOADS + uploaded() + ".xml")));
        // The events JSON sits between the CDATA markers; adding 9, the length of "<![CDATA[",
        // skips the opening marker. The "events" object maps seconds to event arrays.
        JSONObject events = new JSONObject(meta.substring(meta.indexOf("<![CDATA[") + 9, meta.indexOf("]]>"))).getJSONObject("events");
        JSONArray second = events.getJSONArray(events.keys().next());
        // Recording "2:0" then "end" puts both in one second; the last entry of that second's
        // array must not be JSON null.
        assertFalse(second.isNull(second.length() - 1));
    }

    /** The upload's progress counts the bytes written so far, whichever way they are written. */
    @Test
    public void uploadProgressReachesTheBodysSize() throws Exception {
        long[] sent = new long[1];
        // The callback stores the running count, so sent[0] holds the last reported value.
        CountingMultipartEntity body = new CountingMultipartEntity(n -> sent[0] = n);
        body.addPart("video", new ByteArrayBody(new byte[25000], "clip.mp4"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        // The final reported count must equal the bytes actually written, 25000 of content plus
        // multipart framing.
        assertEquals(out.size(), sent[0]);
    }

    @Test
    public void trueViewAccount() throws Exception {
        record();
        HorizontalVideosActivity v = videos();
        selectAndUpload(v);
        confirm();
        View login = v.findViewById(R.id.loginOverlay);
        // The forgot-password dialog opens from the login overlay, which the confirmed upload
        // prompt has shown.
        login.findViewById(R.id.buttonForgotPassword).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.editTextEmail)).setText("viewer@example.com");
        forgot.findViewById(R.id.buttonOk).performClick();
        StandIns.idleUntil(() -> message().equals(v.getString(R.string.message_forgot_password_success)));
        login.findViewById(R.id.buttonRegister).performClick();
        View register = v.findViewById(R.id.registerOverlay);
        // nanoTime makes a new address each run, so registration never meets an already registered
        // account.
        String email = "fan" + System.nanoTime() + "@example.com";
        type(register, R.id.textUsername, email);
        type(register, R.id.textPassword, "Secret1");
        type(register, R.id.textConfirmPassword, "Secret1");
        register.findViewById(R.id.buttonRegister).performClick();
        StandIns.idleUntil(() -> message().equals("Register TrueView account successfully."));
        // Dismissing the success alert continues the upload, so the upload screen starts after
        // registration.
        press(AlertDialog.BUTTON_POSITIVE);
        next(v, UploadVideosActivity.class);
        assertTrue(v.menuProfile.isVisible());
        // Menu item id 1 opens the account overlay.
        shadowOf(v).clickMenuItem(1);
        View account = v.findViewById(R.id.accountOverlay);
        type(account, R.id.textCurrentPassword, "Secret1");
        type(account, R.id.textNewPassword, "Secret2");
        type(account, R.id.textConfirmPassword, "Secret2");
        account.findViewById(R.id.buttonUpdate).performClick();
        StandIns.idleUntil(() -> message().equals("Your password has been changed."));
        // Signing out hides the profile menu and clears the stored TrueView flag.
        account.findViewById(R.id.buttonSignOut).performClick();
        assertFalse(v.menuProfile.isVisible());
        assertFalse(DataHelper.getUserTrueViewOnRef());
    }

    @Test
    public void shareByEmail() throws Exception {
        String id = uploaded();
        ShareEmailActivity mail = share(R.id.buttonShareEmail, ShareEmailActivity.class);
        // The email screen receives the video id, not the clip name.
        assertEquals(id, mail.getIntent().getStringExtra("videoList"));
        View screen = mail.getWindow().getDecorView();
        // The second entry has no domain, so the whole list is rejected with the invalid-email
        // message.
        type(screen, R.id.editTextMailingList, "friend@example.com;friend");
        shadowOf(mail).clickMenuItem(1);
        assertEquals(mail.getString(R.string.message_invalid_email), message());
        type(screen, R.id.editTextMailingList, "friend@example.com");
        shadowOf(mail).clickMenuItem(1);
        StandIns.idleUntil(() -> message().equals("The email has just sent successfully!"));
        // A sent address is cached for later suggestions.
        assertTrue(DataHelper.getCachedMailingListOnRef().contains("friend@example.com"));
        ShareEmailActivity again = Robolectric.buildActivity(ShareEmailActivity.class, mail.getIntent()).setup().get();
        // A new screen suggests cached addresses matching the text after the last semicolon, so
        // "fri" suggests the cached address.
        type(again.getWindow().getDecorView(), R.id.editTextMailingList, "a@example.com;fri");
        assertEquals("friend@example.com", ((ListView) again.findViewById(R.id.listCachedMailingList)).getAdapter().getItem(0));
    }

    /** The typed text reaches the server as typed (escaped once). */
    @Test
    public void shareOnFacebook() throws Exception {
        uploaded();
        ShareFacebookActivity facebook = share(R.id.buttonShareFacebook, ShareFacebookActivity.class);
        // The ampersand and angle bracket need escaping; the log must show them exactly as typed.
        type(facebook.getWindow().getDecorView(), R.id.editTextContent, "Tom & Jerry <3");
        click(facebook, R.id.buttonShare);
        StandIns.idleUntil(() -> message().equals("Share video on Facebook successful!"));
        // The latest share is the last line of the log.
        List<String> log = Files.readAllLines(Paths.get(UPLOADS + "shares.log"));
        assertTrue(log.get(log.size() - 1).contains("content=Tom & Jerry <3"));
    }

    /** Events are kept under their recording second, only while recording; a seek replays them up to its second. */
    @Test
    public void eventsStoredAndReplayedBySecond() throws Exception {
        RecordVideoActivity rec = record(inRound(), "3:0", "3:2");
        // A score pushed after recording stopped is not stored, so only two seconds remain.
        push("Score", String.format(SCORE, 9, 9));
        // Reloads app data from storage so the checks read what was saved.
        Utils.loadAppData(app);
        TreeMap<Integer, List<RingEvent>> events = new TreeMap<>();
        // Keys are second strings converted to Integer, so the TreeMap orders them numerically
        // rather than as text.
        stored().getVideoEventData(rec.currentVideoFilename).forEach((s, e) -> events.put(Integer.valueOf(s), e));
        assertEquals(2, events.size());
        int first = events.firstKey(), second = events.lastKey();
        // The first second holds the 3:0 score (red 0), the last holds 3:2 (red 2).
        assertEquals(0, events.get(first).get(0).matchEvent.redScore);
        assertEquals(2, events.get(second).get(0).matchEvent.redScore);
        click(rec, R.id.buttonBorder);
        VideoPreviewActivity preview = played(rec, VideoPreviewActivity.class);
        click(preview, R.id.imagePlayback);
        click(preview, R.id.imagePlayback);
        seek(preview, second);
        assertEquals("3:2", scores(preview));
        seek(preview, first);
        assertEquals("3:0", scores(preview));
        // The first score waits for a later second, so its key is at least 1 and first - 1 is a
        // valid position before any event, which shows 0:0.
        seek(preview, first - 1);
        assertEquals("0:0", scores(preview));
        seek(preview, second);
        // Playing from the last second keeps 3:2, and the clock runs because the clip began inside
        // a round.
        click(preview, R.id.imagePlayback);
        assertEquals("3:2", scores(preview));
        assertTrue(roundClockRuns(preview));
        click(preview, R.id.imagePlayback);
    }

    /** Back from preview the record screen keeps its clip; back from the player the list still reloads on its next start. */
    @Test
    public void returnFromPlayback() throws Exception {
        ActivityController<RecordVideoActivity> recording = recording(ring());
        record(recording.get());
        click(recording.get(), R.id.buttonBorder);
        // The record screen comes back through restart, then the result, and must keep its clip
        // and thumbnail.
        returned(recording);
        assertTrue(recording.get().hasThumbnailAlready);
        ActivityController<HorizontalVideosActivity> list = Robolectric.buildActivity(HorizontalVideosActivity.class,
                new Intent(app, HorizontalVideosActivity.class).putExtra("Tournament", tournament)).setup();
        clips(list.get()).getChildAt(0).performClick();
        // The list comes back from the player the same way.
        returned(list);
        Ring other = ring();
        // A clip for match 402 adds a second row to the list.
        other.getFirstMatch().matchNumber = "402";
        record(recording(other).get());
        // The next restart of the list must reload it and show both rows.
        list.pause().stop().restart().resume();
        assertEquals(2, ((ListView) list.get().findViewById(R.id.listMatchVideo)).getAdapter().getCount());
    }

    /** A RoundTime push sets the round clock; a clip recorded after the match is won still lists under its tournament. */
    @Test
    public void liveStateWhileRecording() throws Exception {
        RecordVideoActivity rec = recorder();
        push("RoundTime", "{\"matchNumber\":\"401\",\"round\":\"R1\",\"roundTime\":90}");
        // The clock was set to 90 and may have ticked since, so only more than 80 is required.
        assertTrue(((CountdownTicker) rec.findViewById(R.id.textRoundTime)).tickingTime > 80);
        // A Winner event for match 401 arrives through a HELLO frame before recording starts.
        deliver(hello(",{\"deviceId\":\"4\",\"utc\":\"2026-01-01 09:09:00\",\"type\":\"Winner\",\"params\":{\"matchNumber\":\"401\","
                + "\"winnerColor\":\"Blue\",\"winType\":\"PTG\",\"winnerName\":\"Jonas Weber\",\"blueScore\":12,\"redScore\":0}}"));
        record(rec);
        // The clip recorded after the win still gets a row.
        assertEquals(1, ((ListView) videos().findViewById(R.id.listMatchVideo)).getAdapter().getCount());
    }

    /** 32 matches with clips, at two alternating times, list newest first; a match stored without a tournament is left out. */
    @Test
    public void matchListsNewestFirst() {
        AppData data = new AppData();
        // 33 matches: i = 0 has no tournament and must be left out, leaving 32.
        for (int i = 0; i <= 32; i++) {
            Match match = new Match();
            match.tournamentId = i == 0 ? null : "2";
            match.matchNumber = String.valueOf(i);
            // Odd i falls in the later of two minutes and even i in the earlier, so the times
            // alternate.
            match.utc = "2026-01-01 09:0" + i % 2 + ":00.0";
            AppData.MatchVideoData video = new AppData.MatchVideoData(match);
            video.setVideoEventData("clip" + i, new TreeMap<>(), new AppData.VideoInfo("clip" + i));
            data.setMatchVideoData(match, video);
        }
        // Both list methods must give the same count and order.
        for (List<Match> list : List.of(data.getMatchList("2"), data.getMatchListHavingVideo("2"))) {
            assertEquals(32, list.size());
            // The newest time comes first and the oldest last.
            assertEquals("2026-01-01 09:01:00.0", list.get(0).utc);
            assertEquals("2026-01-01 09:00:00.0", list.get(31).utc);
        }
    }

    @Test
    public void uploadAtMostThree() throws Exception {
        // Four clips for one match, so selecting all of them goes over the limit.
        for (int i = 0; i < 4; i++) record();
        HorizontalVideosActivity v = videos();
        selectAndUpload(v);
        confirm();
        logIn(v, "secret");
        // Once signed in, the upload is refused with the limit message and no screen starts.
        StandIns.idleUntil(() -> message().equals("Please select maximum 3 videos"));
        assertNull(shadowOf(v).getNextStartedActivity());
        // Tapping the fourth clip again deselects it, leaving three selected.
        clips(v).getChildAt(3).performClick();
        click(v, R.id.buttonUpload);
        // The started screen's list of three names is split on "#".
        assertEquals(3, shadowOf(v).getNextStartedActivity().getStringExtra("videoList").split("#").length);
    }

    /** Upload asks for the TrueView sign-in; cancelling or a failed login starts nothing. */
    @Test
    public void signInBeforeUpload() throws Exception {
        record();
        HorizontalVideosActivity v = videos();
        selectAndUpload(v);
        assertEquals(v.getString(R.string.message_need_trueview_login_message), message());
        // Positive is the cancel slot here, so the login overlay stays hidden.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, v.findViewById(R.id.loginOverlay).getVisibility());
        click(v, R.id.buttonUpload);
        confirm();
        // A wrong password shows the error, starts nothing and leaves the TrueView flag false.
        logIn(v, "wrong");
        StandIns.idleUntil(() -> message().equals("Can not log in with this email and password"));
        assertNull(shadowOf(v).getNextStartedActivity());
        assertFalse(DataHelper.getUserTrueViewOnRef());
    }
}
