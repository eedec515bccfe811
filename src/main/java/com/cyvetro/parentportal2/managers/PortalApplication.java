/*
 * Holds process-wide state for the app: a static self reference set in onCreate, the activity
 * currently in front, a lazily created AppData, and a binding to SocketService used for TCP
 * messages. Reference lists for the current studio are fetched on background AsyncTasks and
 * written to DataHelper's cache, each only when the cache has no list for that studio id. For TCP,
 * setTCPServer must run before connectTCPServer, because both the connect path and the service
 * connection callback read the stored access point and listener. The static helpers all go through
 * getinstance, so they need onCreate to have run first.
 */
package com.cyvetro.parentportal2.managers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.WifiAccessPoint;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;
import com.cyvetro.parentportal2.utils.SocketService;
import com.cyvetro.parentportal2.utils.TCPClient;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.List;

public class PortalApplication extends Application {
	/**
	 * Null until onCreate runs; the static helpers below dereference it without a check.
	 */
	private static PortalApplication instance_;
	/* variable to indicate reconnect tcp connection failure*/
	public boolean tcpConnectionLost = false;
	
	/**
	 * Only holds what callers pass in; nothing in this class clears it when that activity
	 * finishes.
	 */
	private Activity mCurrentActivity = null;
	public Activity getCurrentActivity(){
		return mCurrentActivity;
	}
	public void setCurrentActivity(Activity currentActivity){
		this.mCurrentActivity = currentActivity;
	}
	public static PortalApplication getinstance() {
		return instance_;
	}
	
	/**
	 * Stays null until getAppData creates one or setAppData assigns one; isAppDataAvailable checks
	 * it without creating it.
	 */
	AppData appData;
	@Override
	public void onCreate() {
		super.onCreate();
		instance_ = this;
	}
	
	@Override
	public void onTerminate() {
		doUnbindService();
		super.onTerminate();
	}
	
	protected void doBindService() {
		Intent intent = new Intent(this, SocketService.class);
        // Binding completes asynchronously: isBound records that a bind was requested, while
        // boundService stays null until onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
        // On a first bind boundService is usually still null here, so this call is skipped; it
        // runs only when a service from an earlier bind is still held.
        if (boundService != null) {
        	boundService.IsBoundable();
		}
	}
	protected void doUnbindService() {
		// The flag keeps unbindService from being called when no bind was requested.
		if (isBound) {
			unbindService(serviceConnection);
            isBound = false;
        }
	}
	
	/**
	 * Set from the local binder on connect and cleared on disconnect; every TCP method checks it
	 * for null except isConnectingToJibaServer.
	 */
	SocketService boundService;
	boolean isBound;
	
	/**
	 * Stored by setTCPServer and read whenever the service is given a server, so accessPoint must
	 * be non-null by then or the read throws.
	 */
	WifiAccessPoint accessPoint;
	TCPClient.OnMessageReceived messageListener;
	
	/**
     * Called when a connection to the Service has been established, with the IBinder of the communication channel to the Service
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			boundService = ((SocketService.LocalBinder)service).getService();
			if (boundService != null) {
				// The port is held as a string and parsed here, so a non-numeric value throws
				// NumberFormatException on the main thread.
				boundService.setTCPServer(accessPoint.getHost(), Integer.parseInt(accessPoint.getPort()), messageListener);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			boundService = null;
		}
    };
    
    /**
     * Set the TCP connect server
     */
    public void setTCPServer(WifiAccessPoint accessPoint, TCPClient.OnMessageReceived messageListener) {
    	// Only stores the values; no connection is made until connectTCPServer runs or the service
    	// next connects.
    	this.accessPoint = accessPoint;
    	this.messageListener = messageListener;
    }
    
    /**
     * Get String value of a string resource id
     * @param resource_id
     * @return String
     */
    public static String getStringFromResource(int resource_id) {
    	return getinstance().getApplicationContext().getString(resource_id);
    }
    
	/* Load application common data like list of activity, ageranges, belts in the background */
	private void executeLoadingData(final Runnable job) {
		// With no connection the job is dropped silently and the cache stays empty, so a later
		// load call will try again.
		if (!Utils.checkInternetConnection(this)) {
			return;
		}
		AsyncTask<Void, Void, APIResult> task = new AsyncTask<Void, Void, APIResult>() {

			@Override
			protected APIResult doInBackground(Void... params) {
				APIResult reVal = new APIResult();
				// An empty studio id ends the task with code 400, and the job never runs.
				if (DataHelper.getStudioIdOnRef().equals("")) {
					reVal.setCode("400");
					return reVal;
				}
				
				job.run();
				
				reVal.setCode("200");
				return reVal;
			}
			
		};
		// From API 11, executeOnExecutor lets the loaders run in parallel on the shared pool;
		// plain execute would run them one after another on newer platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	/**
	 * Load all activities related to current studio
	 */
	public void loadActivityData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		// A non-null cached list for this studio means it is already loaded, so no request is
		// made; every loader below starts with the same check.
		if (DataHelper.getActivityListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				// The result object is cast to a raw List, so its element type is whatever
				// ServiceConsumer returns for this call.
				DataHelper.putActivityListToCache(studioID, (List)(ServiceConsumer.getAllActivities(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all age ranges related to current studio
	 */
	public void loadAgeRangeData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getAgeRangeListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putAgeRangeListToCache(studioID, (List)(ServiceConsumer.getAllAgeRanges(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all belts related to current studio
	 */
	public void loadBeltData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getBeltListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putBeltListToCache(studioID, (List)(ServiceConsumer.getAllBelts(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all instructors related to current studio
	 */
	public void loadInstructorData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getInstructorListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putInstructorListToCache(studioID, (List)(ServiceConsumer.getAllInstructors(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all awards for all studio
	 */
	public void loadAwardData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getAwardListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putAwardListToCache(studioID, (List)(ServiceConsumer.getAllAwards(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all ticker messages for studio
	 */
	public void loadTickerMessageData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getTickerMessageListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putTickerMessageListToCache(studioID, (List)(ServiceConsumer.getAllTickerMessage(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all skills for all studio
	 */
	public void loadSkillData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getSkillListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putSkillListToCache(studioID, (List)(ServiceConsumer.getAllSkills(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all requirements for studio
	 */
	public void loadRequirementData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getRequirementListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putRequirementListToCache(studioID, (List)(ServiceConsumer.getAllRequirements(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all tests for studio
	 */
	public void loadTestData() {
		final String studioID = DataHelper.getStudioIdOnRef();
		if (DataHelper.getTestListFromCache(studioID) != null)
			return;
		
		executeLoadingData(new Runnable() {
			@Override
			public void run() {
				DataHelper.putTestListToCache(studioID, (List)(ServiceConsumer.getAllTests(studioID).getResultObject()));
			}
		});
	}
	/**
	 * Load all data of an application with each studio
	 */
	public void loadApplicationData(boolean isLoadOtherCommonData) {
		if (!Utils.checkInternetConnection(this)) {
			return;
		}
		
		// Each call queues its own task, so these five fetches may overlap; the order here is only
		// the order in which they are queued.
		loadAgeRangeData();
		
		loadBeltData();
		
		loadTestData();
		
		loadSkillData();
		
		loadRequirementData();
		
		if (isLoadOtherCommonData) {
			// new Handler() attaches to the calling thread's Looper, so this method must be called
			// on a thread that has one, such as the main thread; the other three lists start 3000
			// ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadOtherCommonData();
				}
			}, 3000);
		}
	}
	/**
	 * Load other common data: activity, instructor, award 
	 */
	public void loadOtherCommonData() {
		// Checks connectivity again because this can run 3 s after the first check.
		if (!Utils.checkInternetConnection(this)) {
			return;
		}
		loadActivityData();
		loadInstructorData();
		loadAwardData();
	}
	public static AppData getAppData() {
		// Never returns null once the instance exists; the first call creates an empty AppData.
		if (getinstance().appData == null)
			getinstance().appData = new AppData();
		return getinstance().appData;
	}
	
	public static boolean isAppDataAvailable() {
		if (getinstance().appData != null)
			return true;
		return false;
	}
	
	public static void setAppData(AppData appData) {
		getinstance().appData = appData;
	}
	
	/* TCP connect */
	public boolean sendTCPMessage(String msg) {
		// Polls for the binding up to 10 times, 1 s apart. If the service binds during the third
		// wait, the loop breaks on the fourth check and the message is sent; if it never binds,
		// about 10 s pass and false is returned. The calling thread is blocked throughout, so
		// avoid the main thread, which also delivers onServiceConnected.
		int max_retry = 10;
		while (max_retry-- > 0) {
			if (boundService != null)
				break;
			Log.e("TCP Client", "TCP Client C: Service not ready");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (boundService != null)
			return boundService.sendMessage(msg);
		return false;
	}
	
	public void tcpReconnect() {
		if (boundService != null) {
			boundService.restartTCPConnection();
			// The lost flag is reset only when a bound service was told to restart; with no
			// service it keeps its value.
			tcpConnectionLost = false;
		}
	}
	
	/**
	 * Throws if the service is not bound yet.
	 */
	public boolean isConnectingToJibaServer() {
		return boundService.isConnectingToJibaServer();
	}
	public boolean sendHelloRequest(String eventId, String tournamentId) {
		// The tournamentId field carries eventId by default and tournamentId when TCPClient
		// reports a connection to the Jiba server; both ids are concatenated into the text as
		// given.
		String msg = "{type:\"HELLO\",platform:\"Android\",deviceName:\"\",clientVersion:\"1.1.100\",tournamentId:\"" + eventId + "\"}";
		if (TCPClient.getInstance().isConnectingToJibaServer()) {
			msg = "{type:\"HELLO\",platform:\"Android\",deviceName:\"\",clientVersion:\"1.1.100\",tournamentId:\"" + tournamentId + "\"}";
		}
		return sendTCPMessage(msg);
	}
	public boolean sendMatchDetailEventRequest(String eventId, String tournamentId, String ringId, String matchNumber) {
		String msg = "{type:\"MATCH_DETAIL_EVENTS\",platform:\"Android\",clientVersion:\"1.1.100\",tournamentId:\"" + eventId + "\",ringId:\"" + ringId + "\",matchNumber:\"" + matchNumber + "\"}";
		if (TCPClient.getInstance().isConnectingToJibaServer()) {
			msg = "{type:\"MATCH_DETAIL_EVENTS\",platform:\"Android\",clientVersion:\"1.1.100\",tournamentId:\"" + tournamentId + "\",ringId:\"" + ringId + "\",matchNumber:\"" + matchNumber + "\"}";
		}
		return sendTCPMessage(msg);
	}
	public void connectTCPServer() {
		// When already bound, the stored server settings are applied directly. When not bound,
		// startService keeps the service alive independent of bindings, and the bind then applies
		// the same settings in onServiceConnected.
		if (boundService != null) {
			boundService.setTCPServer(accessPoint.getHost(), Integer.parseInt(accessPoint.getPort()), messageListener);
		} else {
			startService(new Intent(getApplicationContext(), SocketService.class));
			doBindService();
		}
		
	}
}
