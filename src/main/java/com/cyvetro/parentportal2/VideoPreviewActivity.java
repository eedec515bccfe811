/*
 * Plays one match clip from the app's video directory in a SurfaceView and keeps an overlay in
 * step with it: scores, round name, an elapsed-time ticker, a countdown to the clip's end, a round
 * clock, cup images and a list of scoring events. The clip name and match come from the launching
 * intent, and the per-second ring events are read from the shared app data under that clip name.
 * Creating the surface calls playVideo; the player's prepared and video-size callbacks each set a
 * flag, and whichever callback sees both set starts playback. While the clip plays, each ticker
 * tick applies the events for that second, and dragging the seek bar seeks the player and replays
 * the events from second zero to the new position. Pausing the activity releases the player and
 * resets the flags, and deleting removes the file and its records before the screen closes.
 */
package com.cyvetro.parentportal2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.customcontrols.Ticker;
import com.cyvetro.parentportal2.customcontrols.Ticker.TickerListener;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.AppData.VideoInfo;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;
import com.cyvetro.parentportal2.utils.Utils.AlertDialogListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPreviewActivity extends BaseActivity implements
		OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private static final String TAG = "camera";
	private LayoutInflater mInflater = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mMediaPlayer;
	/**
	 * Clip name without directory or extension; it becomes videoDirectory + "/" + name + ".mp4"
	 * for playback and deletion, and it is also the key for the clip's event data.
	 */
	private String currentVideoFilePath;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Both flags must be true before startVideoPlayback runs; doCleanUp clears them and the sizes,
	 * so a new player waits for its own callbacks.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private AppData.MatchVideoData currentMatchVideoData;
	private AppData.VideoInfo playingVideoInfo;
	/**
	 * Player position in milliseconds, saved on pause or by a drag while paused; zero makes
	 * resumeVideoPlayback restart the clip through startVideoPlayback instead of seeking.
	 */
	private int currentPausePosition;
	/**
	 * Captured in onStart so toggleFullscreenMode can put the saved layout back when leaving
	 * fullscreen.
	 */
	RelativeLayout.LayoutParams surfaceLayoutParams, roundTimeLayoutParams, cupLayoutParams;
	/**
	 * isPausing is set only by toggleVideoPlayback and tells the seek bar handlers whether to
	 * leave the player paused after a drag.
	 */
	boolean isPausing, isFullscreen;
	boolean isRoundTimeRunning;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.video_preview_screen);
		
		activityName = VideoPreviewActivity.class.getSimpleName();
		// Read before initUIControls; playVideo, the event lookups and deleteVideo all use it.
		currentVideoFilePath = getIntent().getStringExtra("filename");

		initUIControls();
	}

	@Override
	public void initUIControls() {
		super.initUIControls();
		
		listEvents = (ListView)findViewById(R.id.listEvents);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);
		// A tap on the video and a tap on the playback image both go through toggleVideoPlayback,
		// so either one starts, pauses or resumes the clip.
		mSurfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleVideoPlayback();
			}
			
		});
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push buffers let MediaPlayer draw into the surface on older Android versions; newer
		// versions set this type automatically and ignore the call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mInflater = LayoutInflater.from(this);
		// Inflated without a parent and laid over the whole content view, so every overlay view
		// below is looked up through videoPlayerOverlay rather than through the activity.
		videoPlayerOverlay = mInflater.inflate(R.layout.video_preview_overlay, null);
		addContentView(videoPlayerOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		this.layoutRecordTime = (RelativeLayout)videoPlayerOverlay.findViewById(R.id.layoutRecordTime);
		this.layoutRoundInfo = (RelativeLayout)videoPlayerOverlay.findViewById(R.id.layoutRoundInfo);
		this.layoutCupInfo = (RelativeLayout)videoPlayerOverlay.findViewById(R.id.layoutCupInfo);
		// The surface's container is in the main layout, not in the overlay; fullscreen mode swaps
		// its layout params.
		this.layoutSurfaceView = (RelativeLayout) findViewById(R.id.layoutSurfaceView);
		
		this.textRound = (TextView)videoPlayerOverlay.findViewById(R.id.textRound);
		this.textBlueScore = (TextView)videoPlayerOverlay.findViewById(R.id.textBlueScore);
		this.textRedScore = (TextView)videoPlayerOverlay.findViewById(R.id.textRedScore);
		this.textStartTime = (Ticker)videoPlayerOverlay.findViewById(R.id.textStartTime);
		this.textStartTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		
		// Each tick applies the events recorded for that second and moves the seek bar; tick
		// values, seek bar progress and event-map keys share one unit, so tick 12 reads key "12"
		// and sets progress 12. The work is posted with runOnUiThread so the view updates run on
		// the UI thread, whichever thread calls onTick.
		this.textStartTime.setListener(new TickerListener() {

			@Override
			public void onTick(final int tickingTime) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						textStartTime.invalidate();
						reloadEventList(tickingTime);
						progressPlayer.setProgress(tickingTime);
					}
					
				});
			}
			
		});
		
		this.textStopTime = (CountdownTicker)videoPlayerOverlay.findViewById(R.id.textStopTime);
		this.textStopTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		this.textStopTime.isMatchStarted = true;
		
		this.textRoundTime = (CountdownTicker)videoPlayerOverlay.findViewById(R.id.textRoundTime);
		this.textRoundTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		this.textRoundTime.isMatchStarted = true;
		
		this.imagePlayback = (ImageView)videoPlayerOverlay.findViewById(R.id.imagePlayback);
		this.imagePlayback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleVideoPlayback();
			}
			
		});
		
		this.imageDelete = (ImageView)videoPlayerOverlay.findViewById(R.id.imageDelete);
		this.imageDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doDeletingVideo();
			}
			
		});
		
		// Holds the clip's starting scores, round, duration, and the round time and event type at
		// which recording began; loadData and the playback methods read it.
		playingVideoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");
		
		progressPlayer = (SeekBar)videoPlayerOverlay.findViewById(R.id.progress);
		// While the user drags, isSlidingProgress is true, the tickers are paused and each
		// progress change seeks the player; progress set from code, as onTick does, leaves the
		// flag false and never seeks.
		this.progressPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isSlidingProgress = false;
				// After a drag while paused the player stays paused at the new position; otherwise
				// playback restarts and the tickers are resynced, the round clock being the
				// starting round time minus elapsed time, so a start of 90 with progress 20 gives
				// 70.
				if (isPausing) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
					textStartTime.setTime(seekBar.getProgress());
					textRoundTime.updateTime(playingVideoInfo.startRecordRoundTime - textStartTime.tickingTime);
				}
				
				// Scores, round and event list are rebuilt from second zero so they match the new
				// position, whether the drag moved forward or back.
				reloadEventListFromBeginning(textStartTime.tickingTime);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSlidingProgress = true;
				textStartTime.pause();
				textRoundTime.pause();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isSlidingProgress) moveMediaPlayerPosition();
			}
		});
		
		buttonZoom = (Button)videoPlayerOverlay.findViewById(R.id.buttonZoom);
		buttonZoom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullscreenMode();
			}
			
		});
		
	}

	// SurfaceHolder.Callback functions begin

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width,
			int height) {
		Log.e(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.e(TAG, "surfaceCreated");
		// The player needs a live surface for setDisplay, so a new player is built each time the
		// surface is created.
		playVideo();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.e(TAG, "surfaceDestroyed");
	}

	// SurfaceHolder.Callback functions end

	protected void setDisplayOrientation(Camera camera, int angle) {
		// Looks up Camera.setDisplayOrientation(int) by reflection and calls it with the given
		// angle; a failed lookup or call, including a missing method, is caught and its stack
		// trace printed.
		Method method;
		try {
			method = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (method != null)
				method.invoke(camera, new Object[] { angle });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Captured here, before any fullscreen toggle in this run, for toggleFullscreenMode to
		// restore.
		surfaceLayoutParams = (RelativeLayout.LayoutParams) layoutSurfaceView.getLayoutParams();
		roundTimeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutRoundInfo).getLayoutParams();
		cupLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutCupInfo).getLayoutParams();
		// Called ahead of loadData, which reads from PortalApplication.getAppData().
		Utils.loadAppData(this);
		// ScreenManager is told whether this screen is active: true on start and resume, false on
		// pause.
		ScreenManager.putStatusOfActivity(VideoPreviewActivity.class.getSimpleName(), true);
		// The clip and its match data are stored on the device, so they load with or without a
		// connection; the check only refreshes the shared network flag.
		loadData();
		Utils.checkInternetConnection(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(VideoPreviewActivity.class.getSimpleName(), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(VideoPreviewActivity.class.getSimpleName(), false);
		// The player is released on pause and again on stop; releaseMediaPlayer skips a null
		// player, so the second call only pauses the tickers again. doCleanUp then clears the
		// ready flags.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseMediaPlayer();
		doCleanUp();
	}

	private void loadData() {
		// Any exception, such as a null playingVideoInfo, is printed and swallowed, leaving the
		// overlay at its layout defaults.
		try {
			selectedMatch = (Match)getIntent().getSerializableExtra("match");
			currentMatchVideoData = PortalApplication.getAppData().getMatchVideoData(selectedMatch);
			// Without video data for this match the overlay is left unset, including the seek bar
			// maximum.
			if (currentMatchVideoData == null) return;

			this.textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
			this.textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
			this.textRound.setText(playingVideoInfo.round == null ? "" : playingVideoInfo.round);
			// The seek bar's range is the clip duration, in the same unit as the tickers and event
			// keys.
			this.progressPlayer.setMax(playingVideoInfo.duration);
			this.progressPlayer.setProgress(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies only the events stored under this exact second; score and penalty events are
	 * appended to ringEventList so the list grows as playback passes them, while the other types
	 * change only the overlay or the round clock. Seconds with no events return before the list is
	 * rebound.
	 */
	private void reloadEventList(int startTime) {
		if (ringEventList == null) ringEventList = new ArrayList<RingEvent>();
		Map<String, List<RingEvent>> ringEventsInMap = currentMatchVideoData.getVideoEventData(currentVideoFilePath);
		if (ringEventsInMap == null) return;
		
		List<RingEvent> ringEvents = ringEventsInMap.get(String.valueOf(startTime));
		if (ringEvents == null || ringEvents.size() == 0) return;
		
		for (int i = 0; i < ringEvents.size(); i++) {
			RingEvent event = ringEvents.get(i);
			switch (event.type) {
			case SCORE: case PENALTY: case ADJUST_PENALTY: case ADJUST_SCORE:
				textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
				textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
				ringEventList.add(ringEvents.get(i));
				break;
				
			// The overlay numbers come from this event, while matchWon picks the cup from
			// selectedMatch's own scores.
			case WINNER:
				textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
				textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
				matchWon(event);
				break;
				
			case MATCH_END:
				matchEnded(event);
				break;
				
			case TIME_OUT:
				textRoundTime.pause();
				break;
				
			case RESUME:
				textRoundTime.resume();
				break;
				
			case ADJUST_TIME:
				textRoundTime.pause();
				textRoundTime.setTime(event.matchEvent.newRoundTime);
				break;
				
			case ROUND_END:
				textRoundTime.setTime(0);
				textRoundTime.pause();
				break;
				
			// ROUND_START has no break and continues into the empty default case.
			case ROUND_START:
				textRound.setText(event.matchEvent.roundId);
				textRoundTime.updateTime(event.matchEvent.roundTime);
			default: break;
			}
		}
		
		bindMatchEventList(ringEventList);
	}
	
	/**
	 * The adapter is created once and sorted then; later lists are handed over through
	 * setRingEventItems. It is set on the ListView on every call.
	 */
	private void bindMatchEventList(List<RingEvent> listEvents) {
		if (matchEventAdapter == null) {
			matchEventAdapter = new MatchEventAdapter(this, currentMatchVideoData.match, listEvents);
			matchEventAdapter.sortRingEvents();
		}
		else matchEventAdapter.setRingEventItems(listEvents, true);
		this.listEvents.setAdapter(matchEventAdapter);
	}
	
	private void playVideo() {
		
		// Builds a new player and prepares it synchronously; the listeners are registered after
		// prepare, and playback begins only from onPrepared or onVideoSizeChanged once both flags
		// are set. Any failure is only logged, and mMediaPlayer keeps the new instance.
		doCleanUp();
		
		Log.i("VideoPlayer", "VideoPlayer = " + playingVideoInfo.index);

		try {
			mMediaPlayer = new MediaPlayer();
			// The same path deleteVideo removes.
			mMediaPlayer.setDataSource(Utils.videoDirectory() + "/" + currentVideoFilePath + ".mp4");
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}

	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	/**
	 * At the end the overlay returns to the clip's start: elapsed 0, round clock at the starting
	 * round time, play icon, seek bar at 0 and disabled until playback starts or resumes. The
	 * player is kept, so the next toggle goes through resumeVideoPlayback.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
		textStartTime.pause();
		textStartTime.tickingTime = 0;
		textStartTime.invalidate();
		textRoundTime.pause();
		textRoundTime.tickingTime = playingVideoInfo.startRecordRoundTime;
		textRoundTime.invalidate();
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_play));
		progressPlayer.setProgress(0);
		progressPlayer.setEnabled(false);
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension leaves mIsVideoSizeKnown false, so playback keeps waiting for a valid
		// size.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// The prepared and size callbacks can come in either order; each checks both flags, so
		// whichever comes second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/**
	 * Drops the player so that later toggles build a new one through playVideo; the tickers are
	 * paused even when no player exists.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		textRoundTime.pause();
		textStartTime.pause();
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoSizeKnown = false;
		mIsVideoReadyToBePlayed = false;
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");

		// Starts the clip from the beginning and resets the overlay to the clip's starting scores
		// and round.
		textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
		textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
		textRound.setText(playingVideoInfo.round == null ? "" : playingVideoInfo.round);
		// Sizes the surface buffer to the width and height stored by onVideoSizeChanged.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		
		currentPausePosition = 0;
		textStartTime.setTime(0);
		textStopTime.setDisplayTime(playingVideoInfo.duration);
		// The clip's starting event type picks how the round clock is set: setTime for
		// ADJUST_TIME, TIME_OUT, ROUND_END, MATCH_END and NONE, and otherwise updateTime, the call
		// the ROUND_START case uses in the event replays.
		if (playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.ADJUST_TIME
				|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.TIME_OUT
				|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.ROUND_END
				|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.MATCH_END
				|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.NONE)
			textRoundTime.setTime(playingVideoInfo.startRecordRoundTime);
		else
			textRoundTime.updateTime(playingVideoInfo.startRecordRoundTime);
		progressPlayer.setMax(playingVideoInfo.duration);
		progressPlayer.setProgress(0);
		// The adapter is emptied and only second zero is replayed, since elapsed time was just set
		// to 0.
		if (matchEventAdapter != null) {
			matchEventAdapter.clear();
		}
		
		reloadEventListFromBeginning(textStartTime.tickingTime);
		
		// Re-enables the seek bar that onCompletion disables.
		progressPlayer.setEnabled(true);
	}

	private void pauseVideoPlayback() {
		Log.v(TAG, "pauseVideoPlayback");
		
		// The play icon is shown even when no player exists.
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_play));
		
		if (mMediaPlayer == null) return;
		mMediaPlayer.pause();
		// Saved in milliseconds from the player itself, unlike the seek bar's progress unit.
		currentPausePosition = mMediaPlayer.getCurrentPosition();
		textStartTime.pause();
		// Whether the round clock was running is kept, so resuming starts it again only then.
		isRoundTimeRunning = textRoundTime.isTimerRunning();
		textRoundTime.pause();
	}
	
	private void resumeVideoPlayback() {
		Log.v(TAG, "pauseVideoPlayback");
		
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_pause));
		
		// With no player a new one is built; with a saved position the player seeks back to it and
		// the elapsed ticker takes the seek bar's progress; a position of 0 restarts the whole
		// clip through startVideoPlayback.
		if (mMediaPlayer == null) 
			playVideo();
		else if (currentPausePosition > 0) {
			mMediaPlayer.seekTo(currentPausePosition);
			mMediaPlayer.start();
			textStartTime.setTime(progressPlayer.getProgress());
			if (isRoundTimeRunning) textRoundTime.resume();
			currentPausePosition = 0;
			progressPlayer.setEnabled(true);
		} else startVideoPlayback();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressWarnings({ "deprecation" })
	private void toggleFullscreenMode() {
		// In portrait, fullscreen stretches the surface container to fill its parent; in landscape
		// it hides the header and events panels instead. Leaving fullscreen restores the params
		// saved in onStart.
		if (isFullscreen) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutSurfaceView.setLayoutParams(surfaceLayoutParams);
			} else {
				findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutEvents).setVisibility(View.VISIBLE);
			}
			layoutRoundInfo.setLayoutParams(roundTimeLayoutParams);
			layoutCupInfo.setLayoutParams(cupLayoutParams);
			buttonZoom.setBackgroundResource(R.drawable.button_zoom_in_selector);
		} else {
			buttonZoom.setBackgroundResource(R.drawable.button_zoom_out_selector);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			} else {
				findViewById(R.id.layoutHeader).setVisibility(View.GONE);
				findViewById(R.id.layoutEvents).setVisibility(View.GONE);
			}
			
			// The new params are copies of the saved ones, so the originals stay intact for
			// restoring.
			RelativeLayout.LayoutParams roundInfoLayout = new RelativeLayout.LayoutParams(roundTimeLayoutParams);
			roundInfoLayout.height = RelativeLayout.LayoutParams.FILL_PARENT;
			roundInfoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			roundInfoLayout.setMargins(0, 0, 0, 0);
			layoutRoundInfo.setLayoutParams(roundInfoLayout);
			
			RelativeLayout.LayoutParams cupInfoLayout = new RelativeLayout.LayoutParams(cupLayoutParams);
			cupInfoLayout.height = RelativeLayout.LayoutParams.FILL_PARENT;
			// The bottom margin is a third of the round-info height: a height of 90 gives 30, and
			// a WRAP_CONTENT height of -2 gives 0 by integer division.
			cupInfoLayout.bottomMargin = roundTimeLayoutParams.height / 3;
			cupInfoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutCupInfo.setLayoutParams(cupInfoLayout);
		}
			
		isFullscreen = !isFullscreen;
	}
	
	private void moveMediaPlayerPosition() {
		// Mirrors the drag in the tickers: elapsed time becomes the progress, and the round clock
		// the starting round time minus it.
		textStartTime.tickingTime = progressPlayer.getProgress();
		textStartTime.invalidate();
		textRoundTime.tickingTime = playingVideoInfo.startRecordRoundTime - textStartTime.tickingTime;
		textRoundTime.invalidate();
		// Progress is scaled by the media duration over the bar's maximum: with max 120, progress
		// 30 and a 120000 ms clip, it seeks to 30*120000/120 = 30000 ms. Multiplying first keeps
		// millisecond precision; the product is an int, so progress times duration must stay below
		// Integer.MAX_VALUE.
		int currentPosition = progressPlayer.getProgress() * mMediaPlayer.getDuration() / progressPlayer.getMax();
		mMediaPlayer.seekTo(currentPosition);
		// While paused, the next resume continues from the dragged position.
		if (isPausing) currentPausePosition = currentPosition;
	}
	
	private void doDeletingVideo() {
		// Read before pausing, so cancelling the dialog resumes only a clip that was playing;
		// confirming deletes it.
		final boolean isPlaying = mMediaPlayer.isPlaying();
		pauseVideoPlayback();
		Utils.showConfirmationDialog(VideoPreviewActivity.this, getString(R.string.message_delete_video_title), getString(R.string.message_delete_video_message), VideoPreviewActivity.class.getSimpleName(), new AlertDialogListener() {

			@Override
			public void onEvent() {
				deleteVideo();
			}
			
		}, new AlertDialogListener() {

			@Override
			public void onEvent() {
				if (isPlaying) {
					resumeVideoPlayback();
				}
			}
			
		}, getString(R.string.title_button_ok), getString(R.string.title_button_cancel));
	}
	
	private void toggleVideoPlayback() {
		// isPausing is set here after the call and never inside pause or resume, so the dialog
		// path in doDeletingVideo leaves it unchanged.
		if (mMediaPlayer == null) {
			playVideo();
		} else if (mMediaPlayer.isPlaying()) {
			pauseVideoPlayback();
			isPausing = true;
		} else {
			resumeVideoPlayback();
			isPausing = false;
		}
	}
	
	private void deleteVideo() {
		// The player is released before the file is deleted; the clip is then removed from the
		// match's video data and from the app data under the match's tournament, the app data is
		// saved and the screen closes.
		releaseMediaPlayer();
		Utils.deleteFile(Utils.videoDirectory() + "/" + currentVideoFilePath + ".mp4");
		currentMatchVideoData.deleteVideo(currentVideoFilePath);
		PortalApplication.getAppData().deleteVideo(selectedMatch.tournamentId, currentVideoFilePath);
		Utils.saveAppData(this);
		finish();
	}
	
	private void matchWon(RingEvent ringEvent) {
		// The cup follows selectedMatch's scores, not the event's: blue ahead shows the right cup,
		// red ahead the left, and a tie leaves the center cup as it is.
		if (selectedMatch.blueScore > selectedMatch.redScore) {
			((ImageView)videoPlayerOverlay.findViewById(R.id.imageCupCenter)).setVisibility(View.GONE);
			((ImageView)videoPlayerOverlay.findViewById(R.id.imageCupRight)).setVisibility(View.VISIBLE);
		} else if (selectedMatch.redScore > selectedMatch.blueScore) {
			((ImageView)videoPlayerOverlay.findViewById(R.id.imageCupCenter)).setVisibility(View.GONE);
			((ImageView)videoPlayerOverlay.findViewById(R.id.imageCupLeft)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the center cup; matchWon hides it again when one side leads.
	 */
	private void matchEnded(RingEvent ringEvent) {
		((ImageView)videoPlayerOverlay.findViewById(R.id.imageCupCenter)).setVisibility(View.VISIBLE);
	}
	
	private void reloadEventListFromBeginning(int currentPosition) {
		// Rebuilds the overlay and the event list for currentPosition. The list is cleared, scores
		// and round are reset to the clip's starting values, then the events of every second from
		// 0 up to and including currentPosition are applied in order, so position 5 reads keys "0"
		// to "5". Unlike reloadEventList, the time-out, resume and adjust cases also set the round
		// name.
		if (ringEventList == null) ringEventList = new ArrayList<RingEvent>();
		else ringEventList.clear();
		
		this.textRound.setText(playingVideoInfo.round);
		this.textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
		this.textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
		Map<String, List<RingEvent>> ringEventsInMap = currentMatchVideoData.getVideoEventData(currentVideoFilePath);
		if (ringEventsInMap == null) return;
		for (int second = 0; second <= currentPosition; second++) {
			List<RingEvent> ringEvents = ringEventsInMap.get(String.valueOf(second));
			if (ringEvents == null || ringEvents.size() == 0) continue;
			
			for (int i = 0; i < ringEvents.size(); i++) {
				RingEvent event = ringEvents.get(i);
				switch (event.type) {
				case SCORE: case PENALTY: case ADJUST_PENALTY: case ADJUST_SCORE:
					textRound.setText(event.matchEvent.roundId);
					textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
					textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
					ringEventList.add(ringEvents.get(i));
					break;
					
				case WINNER:
					textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
					textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
					matchWon(event);
					break;
					
				case MATCH_END:
					matchEnded(event);
					break;
					
				case TIME_OUT:
					textRoundTime.pause();
					textRound.setText(event.matchEvent.roundId);
					break;
					
				case RESUME:
					textRoundTime.resume();
					textRound.setText(event.matchEvent.roundId);
					break;
					
				case ADJUST_TIME:
					textRound.setText(event.matchEvent.roundId);
					textRoundTime.pause();
					textRoundTime.setTime(event.matchEvent.newRoundTime);
					break;
					
				case ROUND_END:
					textRoundTime.setTime(0);
					textRoundTime.pause();
					break;
					
				case ROUND_START:
					textRound.setText(event.matchEvent.roundId);
					textRoundTime.updateTime(event.matchEvent.roundTime);
					break;
				default: break;
				}
			}
		}
		
		// Bound even when no second had events, so the emptied list replaces the earlier rows.
		bindMatchEventList(ringEventList);
	}

	TextView textRound, textBlueScore, textRedScore;
	Ticker textStartTime;
	CountdownTicker textStopTime;
	CountdownTicker textRoundTime;
	ImageView imagePlayback;
	ImageView imageDelete;
	View videoPlayerOverlay;
	Button buttonZoom;
	/**
	 * Rows for the event list; each replay from the start clears it and each tick appends to it.
	 */
	List<RingEvent> ringEventList;
	MatchEventAdapter matchEventAdapter;
	private ListView listEvents;
	Animation showAnimation;
	/**
	 * Match taken from the intent; its scores drive matchWon, and its tournament id is used by
	 * deleteVideo.
	 */
	Match selectedMatch;
	/**
	 * True only while the user drags the seek bar.
	 */
	boolean isSlidingProgress;
	private SeekBar progressPlayer;
	RelativeLayout layoutRecordTime, layoutRoundInfo, layoutCupInfo, layoutSurfaceView;
}
