/*
 * Serves as the base for map screens. It drops the window title, listens for invalid-credential
 * and server-not-found broadcasts while started, and records itself as the application's current
 * activity while in the foreground. Subclasses send API work through executeTask, which reaches
 * TaskManager only when ConnectionManager reports a network, and show or hide a single
 * ProgressView. A job can be parked in actionJob or skipJob before an authentication screen is
 * launched, and onActivityResult runs the matching job once. The receiver is built in onCreate,
 * registered in onStart and unregistered in onStop, so those three steps must stay paired.
 */
package com.cyvetro.parentportal2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.maps.MapActivity;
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

public class MapBaseActivity extends MapActivity {

    /**
     * Created once in onCreate and reused across every start/stop cycle, so onStart depends on
     * onCreate having built it.
     */
    private BroadcastReceiver invalidCredentialsReceiver;

    /**
     * Runs once when an activity started with REQUEST_CODE_AUTHENTICATION returns the success
     * code, and is then cleared.
     */
    public	Runnable			actionJob	= null;
    /**
     * Counterpart of actionJob for the authentication skip result code.
     */
    public	Runnable			skipJob		= null;

    /**
     * Tag passed to message dialogs and to TaskManager; subclasses assign it in their onCreate.
     */
    protected String			activityName;

    /**
     * Holds the one waiting dialog, or null when none has been created or the last one was
     * dismissed.
     */
    ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature only works before any content is set, so it runs here, ahead of the
        // subclasses' setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The receiver must exist before onStart registers it.
        initInvalidCredentialsBroadcastReceiver();

        CrittercismHelper.initialize(this);
    }

    /**
     * Class.forName throws for an unknown name, and asSubclass throws if the class is not an
     * Activity. Both are caught and printed, so a bad name starts nothing.
     */
    protected void startActivity(String activityName) {
        try {
            Class activity = Class.forName(activityName).asSubclass(Activity.class);

            Context context = getApplicationContext();

            Intent intent = new Intent(context, activity);

            startActivity(intent);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        System.out.println("onResume ========>>>>>>>>");

        // The dialog is informational only; the resume continues and the activity is still set as
        // current.
        if(Utils.checkInternetConnection(this) == false) {
            Utils.showMessageDialog(this, "", getString(R.string.message_no_internet_connection), BaseActivity.class.getSimpleName(), null);
        }

        super.onResume();

        // Cleared again in onPause; onStart sets it as well.
        PortalApplication.getinstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        System.out.println("onPause ========>>>>>>>>>");

        super.onPause();

        PortalApplication.getinstance().setCurrentActivity(null);
    }

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.cyvetro.parentportal.invalidCredentials");
        intentFilter.addAction("com.cyvetro.parentportal.serverNotFound");

        // Both actions go to one receiver, which branches on the "code" extra rather than on the
        // action.
        registerReceiver(invalidCredentialsReceiver, intentFilter);

        System.out.println("onStart ========>>>>>>>>>");

        super.onStart();

        PortalApplication.getinstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        System.out.println("onStop ========>>>>>>>>>>");

        // Must match the registration in onStart, because Android throws IllegalArgumentException
        // when asked to unregister a receiver that is not registered.
        unregisterReceiver(invalidCredentialsReceiver);

        super.onStop();

        System.gc();
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy ========>>>>>>>");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Required by MapActivity; returning false reports that no route is drawn on the map.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes only reach super.
        if(requestCode == Constants.REQUEST_CODE_AUTHENTICATION) {
            if(resultCode == Constants.RETURN_CODE_AUTHENTICATION_SUCCESS) {
                if(actionJob != null)	{
                    // Clearing the job after it runs means it fires at most once. A later success
                    // result with no new job assigned does nothing.
                    actionJob.run();
                    actionJob = null;
                }
            } else if(resultCode == Constants.RETURN_CODE_AUTHENTICATION_SKIP) {
                if(skipJob != null)		{
                    skipJob.run();
                    skipJob = null;
                }
            }
        }
    }

    /**
     * When ConnectionManager.networkAvailable is false, the task is dropped and no listener
     * callback is invoked from here.
     */
    public <Input> void executeTask(APITask<Input> task, APITask.APITaskListener listener, ProgressView.OnClickToCancel cancel, String activityName, Input...input) {
        if(ConnectionManager.networkAvailable)
            TaskManager.invoke(this, task, listener, cancel, activityName, input);
    }

    protected void displayWaitingScreen(String message, String title){
        // A new dialog is built only when none exists or the current one is hidden. For example,
        // calling with "Loading" and then with "Saving" while the first is still shown keeps
        // "Loading".
        if (progressView == null || !progressView.isShowing()) {
            progressView = new ProgressView(this, null, title);
            progressView.setIndeterminate(true);
            progressView.show(message);
        }
    }

    protected void dismissWaitingScreen(){
        // Does nothing when no dialog exists; nulling the field lets the next displayWaitingScreen
        // build a fresh one.
        if (progressView != null) {
            progressView.cancel();
            progressView = null;
        }
    }

    protected void displayServiceErrorMessage(APIResult apiResult){
        // A 401 code returns without any dialog. Because equals is called on getCode(), the code
        // must be non-null.
        if (apiResult.getCode().equals(Constants.API_STATUS_UNSUCCESS_401)) // Invalid Credentials
            return;

        String message;

        // Only 503 gets the no-response text; every other code gets the unreachable text.
        if (apiResult.getCode().equals(Constants.API_STATUS_UNSUCCESS_503))
            message = getString(R.string.message_service_no_response);
        else
            message = getString(R.string.message_service_unreachable);

        Utils.showMessageDialog(this, "", message, activityName, null);
    }

    private void initInvalidCredentialsBroadcastReceiver() {
        // A 503 code shows a server-error dialog whose listener does nothing. Any other code shows
        // the invalid-credentials dialog, whose listener logs out, returns to HomeActivity and
        // finishes this screen.
        invalidCredentialsReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");

                String error = intent.getStringExtra("message");

                LogUtils.e("Problem getting data from server " + error + " - " + code);

                if (code.equals(Constants.API_STATUS_UNSUCCESS_503)) { // Service not available
                    Utils.showMessageDialog(MapBaseActivity.this,
                            "Server Error",
                            getString(R.string.message_service_no_response),
                            activityName,
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {

                                }
                            });
                }
                else {
                    Utils.showMessageDialog(MapBaseActivity.this,
                            getString(R.string.message_invalid_credentials_title),
                            getString(R.string.message_invalid_credentials),
                            activityName,
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    Utils.logout(MapBaseActivity.this);
                                    Intent intent = new Intent(MapBaseActivity.this, HomeActivity.class);
                                    // With CLEAR_TOP, an existing HomeActivity in the task has the
                                    // activities above it finished and is brought to the front.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();
                                }
                            });
                }
            }
        };
    }

    /**
     * Returns to HomeActivity with the same CLEAR_TOP behavior, then finishes this screen.
     */
    public void goHome() {
        Intent goHomeIntent = new Intent(this, HomeActivity.class);
        goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goHomeIntent);

        finish();
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    protected void initUIControls() {

    }
}
