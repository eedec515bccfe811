/*
 * Shared base for the app's screens. Its lifecycle overrides log each transition and record the
 * visible activity in PortalApplication, and onResume warns when there is no internet. Between
 * onStart and onStop it listens for credential and server broadcasts. Subclasses set activityName
 * and override initUIControls. The class also gates API tasks on network state and manages a
 * single waiting dialog. It maps service error codes to messages and runs a pending job when an
 * authentication screen returns its result.
 */
package com.cyvetro.parentportal2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.TaskManager;
import com.cyvetro.parentportal2.customcontrols.ProgressView;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.libraries.crittercism.CrittercismHelper;
import com.cyvetro.parentportal2.managers.ConnectionManager;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.Timer;
import java.util.logging.Logger;

public class BaseActivity extends AppCompatActivity
{
    public String activityName;

	/*
	 * This job will be executed when other activity return back via
	 * "setResult()" method.
	 */
	public Runnable actionJob = null;
	/**
	 * Counterpart of actionJob, run when the authentication screen returns the skip code. Both
	 * jobs are cleared after running, so each fires at most once.
	 */
	public Runnable skipJob = null;

	/**
	 * onStop cancels this Timer. A cancelled java.util.Timer rejects any later schedule call with
	 * IllegalStateException.
	 */
	protected Timer timerLoadData = new Timer("LoadingData");

	/**
	 * Holds the dialog shown by displayWaitingScreen until dismissWaitingScreen cancels it and
	 * clears the field.
	 */
	ProgressView progressView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The receiver must exist before onStart registers it, and onCreate always runs first.
		this.initInvalidCredentialsBroadcastReceiver();

		CrittercismHelper.initialize(this);
	}
	 	 
	@Override
	protected void onResume() 
	{
		LogUtils.i("onResume ========>>>>>>>>>> " + activityName);		

		// The dialog's button opens Wi-Fi settings for a result. onActivityResult acts only on the
		// authentication request code, so coming back simply resumes and repeats this check.
		if(!Utils.checkInternetConnection(this)){
            Utils.showMessageDialog(this, "", getString(R.string.message_no_internet_connection), BaseActivity.class.getSimpleName(), new Utils.AlertDialogListener() {
                @Override
                public void onEvent() {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, Constants.ACTION_WIFI_SETTINGS_CODE);
                }
            });
        }
		super.onResume();		

		// onPause sets this back to null, so no activity is recorded as current while this one is
		// paused.
		PortalApplication.getinstance().setCurrentActivity(this);
	}
	
	@Override
	protected void onPause() 
	{
		LogUtils.i("onPause ========>>>>>>>>>> " + activityName);
		super.onPause();
        PortalApplication.getinstance().setCurrentActivity(null);
	}
	
	@Override
	protected void onStart() 
	{
		IntentFilter intentFilter = new IntentFilter();
		// onReceive looks only at the code extra, not at the action. A serverNotFound broadcast
		// whose code is not the 503 constant therefore shows the invalid-credentials dialog.
		intentFilter.addAction("com.cyvetro.parentportal.invalidCredentials");
		intentFilter.addAction("com.cyvetro.parentportal.serverNotFound");
		// Not exported, so only broadcasts sent from inside this app are delivered.
		ContextCompat.registerReceiver(this, invalidCredentialsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		LogUtils.i("onStart ========>>>>>>>>>> " + activityName);		
        super.onStart();

        PortalApplication.getinstance().setCurrentActivity(this);
	}
	
	@Override
	protected void onStop() 
	{
		LogUtils.i("onStop ========>>>>>>>>>> " + activityName);
		// Pairs with the registration in onStart; each start registers once and each stop
		// unregisters once.
		unregisterReceiver(invalidCredentialsReceiver);
		
		if(timerLoadData != null)
		{
			timerLoadData.cancel();
			timerLoadData.purge();
		}

        super.onStop();
        System.gc();
	}
	
	@Override
	protected void onDestroy() 
	{
		LogUtils.i("onDestroy ========>>>>>>>>>> " + activityName);
        super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * className must be the fully qualified name of an Activity subclass. An unknown class or a
	 * non-Activity class only prints a stack trace, and nothing is started.
	 */
	protected void startActivity(String className)
	{
		Class<? extends Activity> activity = null;
		try 
		{
			activity = Class.forName(className).asSubclass(Activity.class);
			startActivity(new Intent(getApplicationContext(), activity));

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	//This will be overridden by subclasses
	protected void initUIControls()
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == Constants.REQUEST_CODE_AUTHENTICATION)
		{
			/*
			 * Return from the child screen
			 */
			if(resultCode == Constants.RETURN_CODE_AUTHENTICATION_SUCCESS)
			{
				if(actionJob != null)
				{
					actionJob.run();
					actionJob = null;
				}
			}
			else if(resultCode == Constants.RETURN_CODE_AUTHENTICATION_SKIP)
			{
				if(skipJob != null)
				{
					skipJob.run();
					skipJob = null;
				}
			}
		}
	}


	/**
	 * When ConnectionManager.networkAvailable is false, the task is not invoked at all, and
	 * neither listener is ever called.
	 */
	public <Input> void executeTask(APITask<Input> task, APITask.APITaskListener listener, ProgressView.OnClickToCancel cancelButtonListener, String message, Input... params)
	{
		if(ConnectionManager.networkAvailable)
		{
			Logger.getAnonymousLogger().info("tracer - start calling web service : " + task.getClass().getName());
			TaskManager.invoke(this, task, listener, cancelButtonListener, message, params);
		}
	}
	
	protected void displayWaitingScreen(String message, String contentTitle)
	{
	    // if waiting screen doesn't exist, we create new one and show its
		if((progressView == null) || (progressView != null && (!progressView.isShowing())))
		{
			progressView = new ProgressView(this, null, contentTitle);
			progressView.setIndeterminate(true);
			progressView.show(message);
		}
	}
	
	protected void dismissWaitingScreen()
	{
	    // if waiting screen exists, we cancel it and set its null to release memory
		if(progressView != null)
		{
		    progressView.cancel();

			progressView = null;
		}
	}

	protected void displayServiceErrorMessage(APIResult result)
	{
		// A null code means no usable response and shows the unreachable message. A 401 code shows
		// nothing. The 503 code maps to the no-response message, and any other code to the
		// unreachable one.
		if (result.getCode() == null) {
			Utils.showMessageDialog(this, "", getString(R.string.message_service_unreachable), activityName, null);
			return;
		}
		if (result.getCode().equals(Constants.API_STATUS_UNSUCCESS_401))
		{
			return;
        }
		//server_overload
		String msg = result.getCode().equals(Constants.API_STATUS_UNSUCCESS_503) ? getString(R.string.message_service_no_response) : getString(R.string.message_service_unreachable);
		Utils.showMessageDialog(this, "", msg, activityName, null);
	}

    private BroadcastReceiver invalidCredentialsReceiver;
	
	/**
	 * Initialize BroadcastReceiver
	 */
	private void initInvalidCredentialsBroadcastReceiver()
	{
		invalidCredentialsReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent)
		    {
				// With a code equal to API_STATUS_UNSUCCESS_503, a Server Error dialog is shown
				// whose button does nothing. Any other code, including null, leads to the
				// invalid-credentials dialog below.
				String code = intent.getStringExtra("code");
				LogUtils.e("Problem getting data from server " + intent.getStringExtra("message") + " - " + code);
				if (Constants.API_STATUS_UNSUCCESS_503.equals(code))
				{
					Utils.showMessageDialog(BaseActivity.this, "Server Error", getString(R.string.message_service_no_response), activityName, new Utils.AlertDialogListener()
					{
						@Override
						public void onEvent()
						{
						}
					});
					return;
				}

				Utils.showMessageDialog(BaseActivity.this, getString(R.string.message_invalid_credentials_title), getString(R.string.message_invalid_credentials), activityName, new Utils.AlertDialogListener()
				{
					@Override
					public void onEvent()
					{
						//Clear data storage
						Utils.logout(BaseActivity.this);
						
						//Navigate back to Home Landing screen
						Intent homeIntent = new Intent(BaseActivity.this, HomeActivity.class);
						// If HomeActivity is already in the task, the screens above it are closed.
						// finish() then removes this screen, and needLogin asks Home for a fresh
						// login.
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						homeIntent.putExtra("needLogin", true);
						startActivity(homeIntent);
						
						finish();
					}
				});
		    }
		};
	}

    /**
     * Returns to HomeActivity the same way as after invalid credentials, but without logging out
     * or asking for a login.
     */
    public void goHome()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
