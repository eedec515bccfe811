/*
 * Plays match video clips stored on the device on a SurfaceView, with a control overlay showing
 * elapsed and remaining clip time, a round countdown, the blue and red scores and a winner cup,
 * plus a list of scoring events kept in step with playback. onCreate reads the clip name and
 * builds the views, onStart loads the match data and picks the clip's VideoInfo, and
 * surfaceCreated opens a MediaPlayer for that clip. startVideoPlayback runs once both onPrepared
 * and onVideoSizeChanged have set their flags. After that, each tick of the elapsed-time Ticker
 * applies that tick's stored ring events through reloadEventList. A seek or a clip start instead
 * replays every event from tick 0 through reloadEventListFromBeginning. playingVideoInfo must be
 * set before any clip is played, and the player, both flags and the pause position are shared by
 * all playback methods.
 */
package com.cyvetro.parentportal2;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.customcontrols.HorizontalVideoListView;
import com.cyvetro.parentportal2.customcontrols.Ticker;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerActivity extends BaseActivity implements 
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	/**
	 * Clips of the current match, in the order given by the match video data; the previous and
	 * next buttons index into it with VideoInfo.index, so each clip's index must equal its
	 * position here.
	 */
	private List<AppData.VideoInfo> playList;
	/**
	 * Clip now loaded or playing, whose starting scores, round, duration and round-clock value
	 * drive the overlay.
	 */
	private AppData.VideoInfo playingVideoInfo;
	
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * These two flags gate startVideoPlayback; doCleanUp clears both, so every new player must
	 * report both its prepared state and a non-zero size again.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Layout params captured in onStart before any fullscreen change, so toggleFullscreenMode can
	 * put back the original sizes.
	 */
	ViewGroup.LayoutParams surfaceLayoutParams;
	ViewGroup.LayoutParams roundTimeLayoutParams;
	ViewGroup.LayoutParams cupLayoutParams;
	
	private LayoutInflater mInflater = null;
	//rounds info
	TextView textRound;
	/**
	 * Round countdown; its value is kept as the clip's starting round time minus the elapsed clip
	 * time, e.g. 90 at clip start and 70 after 20 ticks.
	 */
	CountdownTicker textRoundTime;
	CountdownTicker textStopTime;
	/**
	 * Elapsed-time ticker whose tickingTime is both the seek bar progress and the key into the
	 * clip's event map.
	 */
	Ticker textStartTime;
	RelativeLayout layoutSurfaceView;
	RelativeLayout layoutRecordTime;
	RelativeLayout layoutRoundInfo;
	RelativeLayout layoutCupInfo;
	TextView textBlueScore;
	TextView textRedScore;
	View videoPlayerOverlay;
	ImageView imagePlaylist;
	ImageView imagePlayback;
	ImageView imagePrevious;
	ImageView imageNext;
	ImageView imageDelete;
	private SeekBar progressPlayer;
	Button buttonZoom;
	Animation showAnimation;

	HorizontalVideoListView listVideos;
	MatchEventAdapter matchEventAdapter;
	private ListView listEvents;
	/**
	 * Accumulates only score, penalty and adjustment events, which become the visible event list;
	 * clock and round events only change the overlay.
	 */
	List<RingEvent> ringEventList;
	Match selectedMatch;
	
	private	String currentVideoFilePath;
	private AppData.MatchVideoData currentMatchVideoData;
	
	/**
	 * Player position in milliseconds saved by a pause; zero means resume restarts the clip
	 * through startVideoPlayback instead of seeking.
	 */
	private int currentPausePosition = 0;
	boolean isFullscreen;
	/**
	 * Set by toggleVideoPlayback when the user pauses, so a finished seek-bar drag leaves the
	 * player paused.
	 */
	boolean isPausing;
	boolean isRoundTimeRunning;
	
	/**
	 * True only while the user drags the seek bar, so progress set in code by the ticker does not
	 * also seek the player.
	 */
	boolean isSlidingProgress = false;
	
	Map<String, Bitmap> videoThumbnailMap;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.video_player_screen);
		activityName = VideoPlayerActivity.class.getSimpleName();
		
		// Clip name without directory or extension; playVideo adds the video directory and ".mp4".
		currentVideoFilePath = getIntent().getStringExtra("filename");
		initUIControls();
	}
	
	/* Init user interface */
	@Override
	public void initUIControls() {
		// Builds the video surface and overlay, wires every control listener, and gives the clip
		// strip a click handler that switches clips.
		super.initUIControls();
		
		videoThumbnailMap = new HashMap<String, Bitmap>();
		listEvents = (ListView) findViewById(R.id.listEvents);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleVideoPlayback();
			}
		});
		
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Older Android versions require push buffers for a surface that MediaPlayer draws into.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		//Add control overlay
		this.mInflater = LayoutInflater.from(this);
		videoPlayerOverlay = mInflater.inflate(R.layout.video_player_overlay, null);
		// The overlay is added on top of the content view at full size, so its controls lie over
		// the video surface.
		addContentView(videoPlayerOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		layoutRecordTime = (RelativeLayout) videoPlayerOverlay.findViewById(R.id.layoutRecordTime);
		layoutRoundInfo = (RelativeLayout) videoPlayerOverlay.findViewById(R.id.layoutRoundInfo);
		layoutCupInfo = (RelativeLayout) videoPlayerOverlay.findViewById(R.id.layoutCupInfo);
		layoutSurfaceView = (RelativeLayout) findViewById(R.id.layoutSurfaceView);
		
		//Card data
		textRound = (TextView) videoPlayerOverlay.findViewById(R.id.textRound);
		textBlueScore = (TextView) videoPlayerOverlay.findViewById(R.id.textBlueScore);
		textRedScore = (TextView) videoPlayerOverlay.findViewById(R.id.textRedScore);
		textStartTime = (Ticker) videoPlayerOverlay.findViewById(R.id.textStartTime);
		textStartTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		textStartTime.setListener(new Ticker.TickerListener() {
			
			@Override
			public void onTick(final int tickingTime) {
				// Every tick updates views, so the work is posted to the UI thread. Each tick
				// applies only the events stored for that tick and moves the seek bar to match.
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
		textStopTime = (CountdownTicker) videoPlayerOverlay.findViewById(R.id.textStopTime);
		textStopTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		// Both countdown tickers are marked as started so they display and count from the values
		// set later in startVideoPlayback.
		textStopTime.isMatchStarted = true;
				
		textRoundTime = (CountdownTicker) videoPlayerOverlay.findViewById(R.id.textRoundTime);
		textRoundTime.setFontAttribute((int)getResources().getDimension(R.dimen.font_size_timer_default), Color.WHITE, Typeface.BOLD, true);
		textRoundTime.isMatchStarted = true;
		
		//Buttons
		imagePrevious = (ImageView) videoPlayerOverlay.findViewById(R.id.imagePrev);
		imagePrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideTheCup();
				goPreviousVideo();
			}
		});
		
		imageNext = (ImageView) videoPlayerOverlay.findViewById(R.id.imageNext);
		imageNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideTheCup();
				goNextVideo();
			}
		});
		
		imagePlayback = (ImageView) videoPlayerOverlay.findViewById(R.id.imagePlayback);
		imagePlayback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleVideoPlayback();
			}
		});
		
		//Delete Video button
		imageDelete = (ImageView) videoPlayerOverlay.findViewById(R.id.imageDelete);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doDeletingVideo();
			}
		});
		
		//Playlist button
		imagePlaylist = (ImageView) videoPlayerOverlay.findViewById(R.id.imagePlaylist);
		imagePlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
			}
		});
		
		progressPlayer = (SeekBar) videoPlayerOverlay.findViewById(R.id.progress);
		progressPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Seeks only during a user drag; while isSlidingProgress is false, progress
				// changes come from the ticker and must not move the player.
				if (isSlidingProgress) {
					moveMediaPlayerPosition();
				}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ending a drag keeps a user pause in place; otherwise playback restarts from the
				// dragged tick and the round clock is set to the start value minus that tick.
				isSlidingProgress = false;
				if (isPausing) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
					textStartTime.setTime(seekBar.getProgress());
					textRoundTime.updateTime(playingVideoInfo.startRecordRoundTime - textStartTime.tickingTime);
				}
				
				// A drag can go backwards, so the event list and scores are rebuilt from tick 0 up
				// to the new position rather than applied one tick at a time.
				reloadEventListFromBeginning(textStartTime.tickingTime);
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Both clocks are held while dragging, so they don't run ahead of the position the
				// user picks.
				isSlidingProgress = true;
				textStartTime.pause();
				textRoundTime.pause();
			}
		});
		
		//Fullscreen button
		buttonZoom = (Button) videoPlayerOverlay.findViewById(R.id.buttonZoom);
		buttonZoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFullscreenMode();
				
			}
		});
		
		listVideos = (HorizontalVideoListView) findViewById(R.id.lvVideos);
		listVideos.listMode = HorizontalVideoListView.LIST_MODE.MINI_THUMB;
		listVideos.setListener(new HorizontalVideoListView.HorizontalVideoListListener() {
			
			@Override
			public void onItemLongPressed(Match match, AppData.VideoInfo videoInfo) {
				
			}
			
			@Override
			public void onItemClicked(Match match, final AppData.VideoInfo videoInfo, boolean isFocusPlaying) {
				
				// Switching clips from the strip drops the old player before opening the new file,
				// then enables next and previous only when a clip exists on that side, e.g. index
				// 0 disables previous.
				currentVideoFilePath = videoInfo.filename;
				playingVideoInfo = videoInfo;
				releaseMediaPlayer();
				playVideo();
				
				if (playingVideoInfo.index == playList.size() -1) {
					setButtonStatus(imageNext, false);
				} else {
					setButtonStatus(imageNext, true);
				}
				
				if (playingVideoInfo.index == 0) {
					setButtonStatus(imagePrevious, false);
				} else {
					setButtonStatus(imagePrevious, true);
				}
			}
		});
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.e("camera", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.e("camera", "surfaceCreated");
		// The player needs a live surface to draw on, so opening the clip waits for the surface to
		// exist.
		playVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.e("camera", "surfaceDestroyed");
	}
	
	/**
	 * Looks the camera method up by reflection, so the call fails softly where it is missing; any
	 * exception is printed and ignored.
	 */
	protected void setDisplayOrientation(Camera camera, int angle) {
		try {
			Method method = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
			if (method != null) {
				method.invoke(camera, angle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Log tag shared by the player callbacks and playback methods.
	 */
	private static final String TAG = "camera";
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Captured here, before any fullscreen toggle changes them, so leaving fullscreen can
		// restore them.
		surfaceLayoutParams = layoutSurfaceView.getLayoutParams();
		roundTimeLayoutParams = ((RelativeLayout)findViewById(R.id.layoutRoundInfo)).getLayoutParams();
		cupLayoutParams = ((RelativeLayout)findViewById(R.id.layoutCupInfo)).getLayoutParams();
		
		// App data is reloaded first, since loadData reads this clip's match video data from it.
		Utils.loadAppData(this);
		ScreenManager.putStatusOfActivity(VideoPlayerActivity.class.getSimpleName(), true);
		
		// The clip and its match data are stored on the device, so they load with or without a
		// connection; the check only refreshes the shared network flag.
		loadData();
		Utils.checkInternetConnection(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(VideoPlayerActivity.class.getSimpleName(), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(VideoPlayerActivity.class.getSimpleName(), false);
		// Releasing on pause frees the decoder and stops both tickers; doCleanUp then clears the
		// readiness flags for the next player.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// releaseMediaPlayer checks for null, so running it again after onPause is harmless.
		releaseMediaPlayer();
		doCleanUp();
	}
	
	/**
	 * Load the local data from cache
	 */
	private void loadData() {
		try {
			// The match comes from the intent; when no video data exists for it, nothing is shown,
			// and any exception is printed and swallowed.
			selectedMatch = (Match) getIntent().getSerializableExtra("match");
			currentMatchVideoData = PortalApplication.getAppData().getMatchVideoData(selectedMatch);
			if (currentMatchVideoData == null) return;

			displayMatchData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayMatchData() {
		// Finds the clip by case-insensitive file name, shows its starting scores and round, and
		// sizes the seek bar to its duration.
		playList = currentMatchVideoData.getVideoInfoList();
		for (AppData.VideoInfo vi : playList) {
			if (vi.filename.equalsIgnoreCase(currentVideoFilePath)) {
				playingVideoInfo = vi;
				
				// These checks only disable the buttons at either end of the playlist; nothing
				// here enables them again.
				if (vi.index == currentMatchVideoData.getNumberOfVideoFiles() - 1) {
					setButtonStatus(imageNext, false);
				}
				
				if (playingVideoInfo.index == 0) {
					setButtonStatus(imagePrevious, false);
				}
				
				textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
				textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
				textRound.setText(playingVideoInfo.round == null ? "" : playingVideoInfo.round);
			
				progressPlayer.setMax(playingVideoInfo.duration);
				progressPlayer.setProgress(0);
				break;
			}
		}
		
		// The selected index is set before setItem, so the strip can mark the current clip when it
		// is filled.
		listVideos.selectedIndex = playingVideoInfo.index;
		listVideos.setItem(currentMatchVideoData.match, null);
	}
	
	private void reloadEventList(final int tickingTime) {
		// Events are looked up in a map whose keys are tick numbers as strings, e.g. "12"; a tick
		// with no events leaves the overlay and list unchanged.
		if (ringEventList == null) {
			ringEventList = new ArrayList<RingEvent>();
		}
		
		Map<String, List<RingEvent>> eventData = currentMatchVideoData.getVideoEventData(currentVideoFilePath);
		if (eventData == null) return;
		
		List<RingEvent> ringEvents = eventData.get(String.valueOf(tickingTime));
		if (ringEvents == null || ringEvents.size() == 0) return;
		
		for (int i = 0; i < ringEvents.size(); i++) {
			RingEvent event = ringEvents.get(i);
			switch (event.type) {
				case RESUME:
					textRoundTime.resume();
					break;
				case TIME_OUT:
					textRoundTime.pause();
					break;
				case MATCH_END:
					matchEnded(event);
					break;
				case ROUND_START:
					textRound.setText(event.matchEvent.roundId);
					textRoundTime.updateTime(event.matchEvent.roundTime);
					break;
				case ROUND_END:
					textRoundTime.setTime(0);
					textRoundTime.pause();
					break;
				case SCORE:
				case PENALTY:
				case ADJUST_PENALTY:
				case ADJUST_SCORE:
					textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
					textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
					// Only these event types are added to the visible list; the other cases only
					// change clocks, round text, scores or the cup.
					ringEventList.add(ringEvents.get(i));
					break;
				case WINNER:
					textBlueScore.setText(String.valueOf(ringEvents.get(i).matchEvent.blueScore));
					textRedScore.setText(String.valueOf(ringEvents.get(i).matchEvent.redScore));
					matchWon(event);
					break;
				case ADJUST_TIME:
					textRoundTime.setTime(event.matchEvent.newRoundTime);
					break;
				default:
					break;
			}
		}
		
		// The list is rebound on every tick that has events, and it grows with each event added.
		bindMatchEventList(ringEventList);
	}

	private void bindMatchEventList(final List<RingEvent> ringEvents) {
		// The adapter is created once, from the first list, and sorted; later calls hand it the
		// new list instead.
		if (matchEventAdapter == null) {
			matchEventAdapter = new MatchEventAdapter(this, currentMatchVideoData.match, ringEvents);
			matchEventAdapter.sortRingEvents();
		} else {
			matchEventAdapter.setRingEventItems(ringEvents, true);
		}
		listEvents.setAdapter(matchEventAdapter);
	}
	
	
	private void playVideo() {
		// Clears the size and prepared flags first, so the new player has to report both before
		// startVideoPlayback runs.
		doCleanUp();
		Log.i("VideoPlayer", "VideoPlayer = " + playingVideoInfo.index);
		
        try {
            mMediaPlayer = new MediaPlayer();
            // Clips are files named after currentVideoFilePath with an ".mp4" suffix in the app
            // video directory; any failure to open or prepare is only logged.
            mMediaPlayer.setDataSource(Utils.videoDirectory() + "/" + currentVideoFilePath + ".mp4");
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepare();
            
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }
	
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        Log.d(TAG, "onBufferingUpdate percent:" + percent);
    }

    
    public void onCompletion(MediaPlayer mediaplayer) {
        Log.d(TAG, "onCompletion called");
        // At the end of a clip, elapsed time goes back to 0 and the round clock to its starting
        // value. The seek bar is disabled until the next start or resume enables it again.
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

    
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero width or height is ignored and leaves the size flag clear, so playback does not
        // start with an empty surface size.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        // Whichever of this callback and onPrepared comes last starts playback.
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        // Playback also waits here for a known video size; the size callback starts it when that
        // comes second.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }
	
    private void releaseMediaPlayer() {
        Log.v(TAG, "releaseVideoPlayback");
        // Stops both clocks even when no player exists, so the overlay never keeps counting
        // without video.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        textRoundTime.pause();
        textStartTime.pause();
    }
    
    private void doCleanUp() {
        // Sizes and flags are reset, not the player; callers release the player on their own.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }
    
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_pause));
        
        textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
        textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
        textRound.setText(playingVideoInfo.round == null ? "" : playingVideoInfo.round);
        
        // The surface buffer is sized to the video's own dimensions before playback starts.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
        // Playback always begins from the clip's start here, so any saved pause position is
        // dropped and elapsed time goes to 0.
        currentPausePosition = 0;
        textStartTime.setTime(0);
        
        textStopTime.setDisplayTime(playingVideoInfo.duration);
        // These five start event types give the round clock its starting value with setTime, and
        // any other type uses updateTime. In the replay handlers, TIME_OUT, ROUND_END and
        // ADJUST_TIME also set the round clock without resuming it.
        if (playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.ADJUST_TIME 
        		|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.TIME_OUT
        		|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.ROUND_END 
        		|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.MATCH_END 
        		|| playingVideoInfo.startRecordEventType == Constants.RING_EVENT_TYPE.NONE) {
        	textRoundTime.setTime(playingVideoInfo.startRecordRoundTime);
		} else {
			textRoundTime.updateTime(playingVideoInfo.startRecordRoundTime);
		}
		
		progressPlayer.setMax(playingVideoInfo.duration);
		progressPlayer.setProgress(0);
		
		// The old clip's events are cleared from the adapter, then the list is rebuilt from this
		// clip's events at tick 0.
		if (matchEventAdapter != null) {
			matchEventAdapter.clear();
		}
		
		reloadEventListFromBeginning(textStartTime.tickingTime);
		
		progressPlayer.setEnabled(true);
		
    }
    
    private void pauseVideoPlayback() {
        Log.v(TAG, "pauseVideoPlayback");
        imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_play));
        // The button shows the play icon even when no player exists.
        if (mMediaPlayer == null) {
            return;
        }
        
        mMediaPlayer.pause();
        // The millisecond position is saved so resumeVideoPlayback can seek back to it.
        currentPausePosition = mMediaPlayer.getCurrentPosition();
        textStartTime.pause();
        // Whether the round clock was running is kept, so resuming starts it again only then.
        isRoundTimeRunning = textRoundTime.isTimerRunning();
        textRoundTime.pause();
    }
	
	private void resumeVideoPlayback() {
		Log.v(TAG, "pauseVideoPlayback");
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_pause));
		// With no player, resume opens the clip again, and playback starts from the beginning once
		// it is ready.
		if (mMediaPlayer == null) {
			playVideo();
			return;
		}
		
		// A saved position seeks back and restarts the elapsed ticker from the seek bar value. The
		// round clock restarts only if it was running when paused.
		if (currentPausePosition > 0) {
			mMediaPlayer.seekTo(currentPausePosition);
			mMediaPlayer.start();
			textStartTime.setTime(progressPlayer.getProgress());
			if (isRoundTimeRunning) textRoundTime.resume();
			currentPausePosition = 0;
			progressPlayer.setEnabled(true);
		} else {
			// With no saved position, for example after the clip finished, playback restarts from
			// the beginning with timers and events reset.
			startVideoPlayback();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	private void toggleFullscreenMode() {
		// Leaving fullscreen restores the captured params in portrait, or shows the header and
		// event list again in landscape.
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
				layoutSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				findViewById(R.id.layoutHeader).setVisibility(View.GONE);
				findViewById(R.id.layoutEvents).setVisibility(View.GONE);
				
			}
			
			// In fullscreen the round and cup panels fill the height and are centered
			// horizontally. They start from copies of the captured params, so those originals stay
			// untouched for the restore.
			RelativeLayout.LayoutParams roundInfoLayout = new RelativeLayout.LayoutParams(roundTimeLayoutParams);
			roundInfoLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
			roundInfoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutRoundInfo.setLayoutParams(roundInfoLayout);
			
			RelativeLayout.LayoutParams cupInfoLayout = new RelativeLayout.LayoutParams(cupLayoutParams);
			cupInfoLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// The cup sits one third of the round panel's height above the bottom, e.g. a height
			// of 90 gives a margin of 30 (integer division).
			cupInfoLayout.bottomMargin = roundTimeLayoutParams.height / 3;
			cupInfoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutCupInfo.setLayoutParams(cupInfoLayout);
		}
		
		// Flipped after both branches, so the next press takes the other branch.
		isFullscreen = !isFullscreen;
	}
	
	private void moveMediaPlayerPosition() {
		// Both clocks follow the dragged tick at once, e.g. tick 20 with a starting round time of
		// 90 shows 70.
		textStartTime.tickingTime = progressPlayer.getProgress();
		textStartTime.invalidate();
		
		textRoundTime.tickingTime = playingVideoInfo.startRecordRoundTime - textStartTime.tickingTime;
		textRoundTime.invalidate();
		
		// Converts the tick to milliseconds using the player's real duration, multiplying before
		// dividing to keep precision in int arithmetic. For example, tick 30 of a 120 max with a
		// 120000 ms clip gives 30000.
		int msec = progressPlayer.getProgress() * mMediaPlayer.getDuration() / progressPlayer.getMax();
		mMediaPlayer.seekTo(msec);
		// While paused, the next resume continues from the dragged position.
		if (isPausing) currentPausePosition = msec;
		
	}
	
	private void goNextVideo() {
		// Moves to the clip one position later. The next button is disabled on the last clip, so
		// index + 1 stays inside the playlist.
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_pause));
		if (currentMatchVideoData == null) return;
		
		setButtonStatus(imagePrevious, true);
		playingVideoInfo = playList.get(playingVideoInfo.index + 1);
		currentVideoFilePath = playingVideoInfo.filename;
		listVideos.setFocusVideoButton(playingVideoInfo.index);
		// The old player is released before the new one is created for the new file.
		releaseMediaPlayer();
		playVideo();
		
		if (playingVideoInfo.index == playList.size() - 1) {
			setButtonStatus(imageNext, false);
		}
	}
	
	private void goPreviousVideo() {
		imagePlayback.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_playback_pause));
		if (currentMatchVideoData == null) return;
		
		setButtonStatus(imageNext, true);
		playingVideoInfo = playList.get(playingVideoInfo.index - 1);
		currentVideoFilePath = playingVideoInfo.filename;
		listVideos.setFocusVideoButton(playingVideoInfo.index);
		releaseMediaPlayer();
		playVideo();
		
		if (playingVideoInfo.index == 0) {
			setButtonStatus(imagePrevious, false);
		}
	}
	
	private void doDeletingVideo() {
		// Whether the clip was playing is read before pausing, so cancelling the dialog resumes
		// only a clip that was playing.
		boolean wasPlaying = mMediaPlayer.isPlaying();
		pauseVideoPlayback();
		
		Utils.showConfirmationDialog(VideoPlayerActivity.this,
				getString(R.string.message_delete_video_title),
				getString(R.string.message_delete_video_message),
				VideoPlayerActivity.class.getSimpleName(),
				new Utils.AlertDialogListener() {
					
					@Override
					public void onEvent() {
						deleteVideo();
					}
				},
				new Utils.AlertDialogListener() {
					
					@Override
					public void onEvent() {
						// Cancel leaves a clip that was already paused still paused.
						if (wasPlaying) {
							resumeVideoPlayback();
						}
					}
				},
				
				getString(R.string.title_button_ok), getString(R.string.title_button_cancel));
	}
	
	private void setButtonStatus(final ImageView imageView, final boolean enabled) {
		imageView.setEnabled(enabled);
		// From Ice Cream Sandwich on, alpha is set directly. Earlier versions hold the same alpha
		// with a one-millisecond AlphaAnimation that fills after, e.g. 0.5 for a disabled button.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (enabled) {
				imageView.setAlpha(1.0f);
			} else {
				imageView.setAlpha(0.5f);
			}
		} else {
			float alphaValue = enabled ? 1.0f : 0.5f;
			AlphaAnimation animation = new AlphaAnimation(alphaValue, alphaValue);
			animation.setDuration(1);
			animation.setFillAfter(true);
			imageView.startAnimation(animation);
		}
	}
	
	private void toggleVideoPlayback() {
		// With no player, the clip is opened again. Otherwise the button pauses a playing clip or
		// resumes a stopped one, and isPausing records which.
		if (mMediaPlayer == null) {
			playVideo();
		} else {
			if (mMediaPlayer.isPlaying()) {
				pauseVideoPlayback();
				isPausing = true;
			} else {
				resumeVideoPlayback();
				isPausing = false;
			}
		}
	}
	
	private void deleteVideo() {
		// The player is released first so it no longer holds the file. The clip is then removed
		// from disk, from the match video data and from the app data, and the saved state is
		// written before the screen closes.
		releaseMediaPlayer();
		Utils.deleteFile(Utils.videoDirectory() + "/" + currentVideoFilePath + ".mp4");
		currentMatchVideoData.deleteVideo(currentVideoFilePath);
		PortalApplication.getAppData().deleteVideo(selectedMatch.tournamentId, currentVideoFilePath);
		Utils.saveAppData(VideoPlayerActivity.this);
		finish();
	}
	
	private void matchEnded(RingEvent event) {
	}
	
	private void matchWon(RingEvent event) {
		// The cup follows the selected match's scores rather than the event's: blue ahead shows
		// the right cup, red ahead the left cup, and a tie the center cup.
		if (selectedMatch.blueScore > selectedMatch.redScore) {
			ImageView imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupCenter);
			imageCup.setVisibility(View.GONE);
			imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupRight);
			imageCup.setVisibility(View.VISIBLE);
			
		} else if (selectedMatch.redScore > selectedMatch.blueScore) {
			ImageView imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupCenter);
			imageCup.setVisibility(View.GONE);
			imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupLeft);
			imageCup.setVisibility(View.VISIBLE);
		} else {
			ImageView imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupCenter);
			imageCup.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void hideTheCup() {
		// Hides all three cups, so the next clip's WINNER event can show the right one.
		ImageView imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupRight);
		imageCup.setVisibility(View.GONE);
		imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupCenter);
		imageCup.setVisibility(View.GONE);
		imageCup = (ImageView) videoPlayerOverlay.findViewById(R.id.imageCupLeft);
		imageCup.setVisibility(View.GONE);
	}
	
	private void reloadEventListFromBeginning(final int tickingTime) {
		// Starts from an empty list, so replaying up to a tick never adds an event twice.
		if (ringEventList == null) {
			ringEventList = new ArrayList<RingEvent>();
		} else {
			ringEventList.clear();
		}
		
		// The round text and scores are reset to the clip's starting values before the replay.
		// Replayed events may then change them.
		textRound.setText(playingVideoInfo.round);
		textBlueScore.setText(String.valueOf(playingVideoInfo.blueScore));
		textRedScore.setText(String.valueOf(playingVideoInfo.redScore));
	
		// With no event data for the clip, only the starting round and scores are shown, and the
		// event list is left as it was.
		Map<String, List<RingEvent>> eventData = currentMatchVideoData.getVideoEventData(currentVideoFilePath);
		if (eventData == null) return;
		
		// Replay every event from the start of the video up to the given second
		for (int i = 0; i <= tickingTime; i++) {
			// Ticks run from 0 to tickingTime inclusive, and events inside a tick are applied in
			// stored order, so the last score seen is the one displayed.
			List<RingEvent> ringEvents = eventData.get(String.valueOf(i));
			if (ringEvents == null || ringEvents.size() == 0) {
				continue;
			}
			
			for (int j = 0; j < ringEvents.size(); j++) {
				RingEvent event = ringEvents.get(j);
				switch (event.type) {
					case RESUME:
						textRound.setText(event.matchEvent.roundId);
						textRoundTime.resume();
						break;
					case TIME_OUT:
						textRound.setText(event.matchEvent.roundId);
						textRoundTime.pause();
						break;
					case MATCH_END:
						matchEnded(event);
						break;
					case ROUND_START:
						textRound.setText(event.matchEvent.roundId);
						textRoundTime.updateTime(event.matchEvent.roundTime);
						break;
					case ROUND_END:
						textRoundTime.setTime(0);
						textRoundTime.pause();
						break;
					case SCORE:
					case PENALTY:
					case ADJUST_PENALTY:
					case ADJUST_SCORE:
						textRound.setText(event.matchEvent.roundId);
						textBlueScore.setText(String.valueOf(ringEvents.get(j).matchEvent.blueScore));
						textRedScore.setText(String.valueOf(ringEvents.get(j).matchEvent.redScore));
						// As in reloadEventList, only scoring and penalty events join the visible
						// list.
						ringEventList.add(ringEvents.get(j));
						break;
					case WINNER:
						textBlueScore.setText(String.valueOf(ringEvents.get(j).matchEvent.blueScore));
						textRedScore.setText(String.valueOf(ringEvents.get(j).matchEvent.redScore));
						matchWon(event);
						break;
					case ADJUST_TIME:
						textRound.setText(event.matchEvent.roundId);
						textRoundTime.pause();
						textRoundTime.setTime(event.matchEvent.newRoundTime);
						break;
						
				}
			}
			
			
		}
		
		// The rebuilt list replaces the adapter's items, or creates and sorts the adapter on first
		// use.
		bindMatchEventList(ringEventList);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		
		// Before Ice Cream Sandwich, a configuration change rebuilds the whole layout, captures
		// the layout params again, reloads the match display and restarts the current clip from
		// its start.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			releaseMediaPlayer();
			setContentView(R.layout.video_player_screen);
			initUIControls();
			surfaceLayoutParams = layoutSurfaceView.getLayoutParams();
			roundTimeLayoutParams = ((RelativeLayout)findViewById(R.id.layoutRoundInfo)).getLayoutParams();
			cupLayoutParams = ((RelativeLayout)findViewById(R.id.layoutCupInfo)).getLayoutParams();
			
			displayMatchData();
			
			// Clocks are reset to the clip's starting values before the new player opens, matching
			// what onCompletion does.
			textStartTime.pause();
			textStartTime.tickingTime = 0;
			textStartTime.invalidate();
			
			textRoundTime.pause();
			textRoundTime.tickingTime = playingVideoInfo.startRecordRoundTime;
			textRoundTime.invalidate();
			
			// Opens the same clip on the rebuilt surface; playback starts once the player reports
			// ready and sized.
			playVideo();
		}
		super.onConfigurationChanged(configuration);
	}

}
