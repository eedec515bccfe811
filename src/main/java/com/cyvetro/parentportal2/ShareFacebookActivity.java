/*
 * Lets the user type a message and share a video list on Facebook through the Facebook SDK
 * Session, and log out of it. Tapping share sets isStartingSharing and walks a chain: no open
 * session leads to login, and an open session without "publish_actions" leads to a permission
 * request. Each session state change then comes back through statusCallback into
 * facebookSessionCallback, which resumes the chain only while the flag is set. Once permission is
 * present, FacebookSharingTask runs with the video list, the message and the access token. The
 * callback is attached in onStart and detached in onStop, and onActivityResult forwards login
 * results to the session.
 */
package com.cyvetro.parentportal2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.FacebookSharingTask;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.logging.Logger;

public class ShareFacebookActivity extends BaseActivity
{
    final int MENU_ID_SEND = 1;
    EditText editTextContent;
    /**
     * Comes from the calling intent's "videoList" extra and is sent unchanged as the first
     * sharing-task argument.
     */
    String videoList;

    /**
     * Every session state change goes through this single callback object, so the same instance
     * must be used for addCallback in onStart and removeCallback in onStop.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Gates facebookSessionCallback: true from a share tap until the sharing task finishes, false
     * again on each onStart.
     */
    boolean isStartingSharing = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_facebook_screen);
        activityName = ShareFacebookActivity.class.getSimpleName();
        initUIControls();

        Intent callingIntent = getIntent();
        videoList = callingIntent.getStringExtra("videoList");

        // Reuses an active session if one exists; otherwise restores one from the saved bundle, or
        // creates a new one, and makes it active so the later getActiveSession calls in the
        // lifecycle methods find it.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // A session that loaded a cached token at creation is opened for read at once, so a
            // returning user does not need to log in before sharing.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ScreenManager.putStatusOfActivity(ShareFacebookActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Clearing the flag means state changes fired while the screen starts up do not start a
        // share on their own.
        isStartingSharing = false;
        // Relies on onCreate having set an active session.
        Session.getActiveSession().addCallback(statusCallback);
        ScreenManager.putStatusOfActivity(ShareFacebookActivity.class.getSimpleName(), true);
        if(!Utils.checkInternetConnection(this)) return;
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The session must see the login and permission results, because that is what moves its
        // state and fires statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the session in the bundle that onCreate passes to Session.restoreSession.
        Session.saveSession(Session.getActiveSession(), outState);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        ScreenManager.putStatusOfActivity(ShareFacebookActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void initUIControls()
    {
        super.initUIControls();

        final InputMethodManager mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        editTextContent = (EditText)findViewById(R.id.editTextContent);

        // Focus comes first so the soft keyboard opens for this field.
        editTextContent.requestFocus();
        // This will show a keyboard.  Since the EditText is focused, it will take the input.
        mgr.showSoftInput(editTextContent, InputMethodManager.SHOW_IMPLICIT);

        Button buttonShare = (Button)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard before the share flow starts, which may open a login screen.
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doShareFacebook();
            }
        });

        // The same variable is reused for the second button, which logs out instead of sharing.
        buttonShare = (Button)findViewById(R.id.buttonShare1);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doLogoutFacebook();
            }
        });
    }

    private void doShareFacebook()
    {
        // Set before any login or permission request, so the callbacks they cause continue the
        // share.
        isStartingSharing = true;
        Session session = Session.getActiveSession();

        // Without an open session and a non-empty token, sharing is deferred to
        // facebookSessionCallback after login finishes.
        if (!session.isOpened() || session.getAccessToken() == null || session.getAccessToken().isEmpty())
        {
            doLoginFacebook();
            return;
        }

        if(hasPublishPermission())
        {
            shareFacebook(session.getAccessToken());
        }
        else
        {
            if (session.isOpened())
            {
                // The granted or refused permission arrives through onActivityResult and the
                // status callback, where hasPublishPermission is checked again.
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, "publish_actions");
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
        }
    }

    /**
     * Runs the sharing task with the arguments in this order: the video list, the trimmed
     * message (ServiceConsumer escapes it), then the access token.
     */
    private void shareFacebook(String access_token)
    {
        Logger.getAnonymousLogger().info("tester-facebook access_token received");
        FacebookSharingTask t = new FacebookSharingTask();
        t.setSpecificProgressContent("Sharing on Facebook...");
        executeTask(t, new APITask.APITaskListener()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onPostExecute(APIResult result)
            {
                //prevent flowing the next time
                isStartingSharing = false;

                // Only the result code "200" counts as success; the failure dialog leaves the
                // screen open for another try, while the success dialog closes the activity when
                // dismissed.
                if(!result.getCode().equals("200")){
                    Utils.showMessageDialog(ShareFacebookActivity.this, "Video Facebook sharing", "Share video on Facebook failed!", ShareFacebookActivity.class.getSimpleName(), null);
                }
                else{
                    Utils.showMessageDialog(ShareFacebookActivity.this,
                            "Video Facebook sharing",
                            "Share video on Facebook successful!",
                            ShareFacebookActivity.class.getSimpleName(), new Utils.AlertDialogListener() {
                        @Override
                        public void onEvent() {
                            ShareFacebookActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onError()
            {

            }
        },
        null,activityName,new String[]{videoList,
                editTextContent.getText().toString().trim(),
                access_token});
    }

    /**
     * Resumes the share chain after a session state change: an open session with permission
     * shares, an open one without it asks for "publish_actions", and a closed one is only logged.
     */
    private void facebookSessionCallback()
    {
        //the current screen is being created and status is being changed -> don't anything to prevent flowing
        if(!isStartingSharing)
            return;

        //just care when response come back from request OR token is retrieved.
        Session session = Session.getActiveSession();
        if (session.isOpened()){
            if(hasPublishPermission()){

                shareFacebook(session.getAccessToken());
            }
            else{
                if (session.isOpened())
                {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, "publish_actions");
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
            }
        }
        else{
            Logger.getAnonymousLogger().info("facebook session is not opened");
        }
    }

    private void doLoginFacebook ()
    {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed can still be opened directly; otherwise
        // Session.openActiveSession opens a new active session, with true allowing the login
        // screen.
        if (!session.isOpened () && !session.isClosed ())
        {
            session.openForRead (new Session.OpenRequest (this).setCallback (this.statusCallback));
        }
        else
        {
            Session.openActiveSession (this, true, this.statusCallback);
        }
    }

    public void doLogoutFacebook()
    {
        Session session = Session.getActiveSession();
        // Clearing the token means the next share tap goes through login again.
        if (!session.isClosed())
        {
            session.closeAndClearTokenInformation();
        }
    }

    private boolean hasPublishPermission()
    {
        Session session = Session.getActiveSession();
        // True only if an active session exists and its permission list has "publish_actions".
        return session != null && session.getPermissions().contains("publish_actions");
    }

    /**
     * Ignores its arguments; facebookSessionCallback reads state from the active session instead.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            facebookSessionCallback();
        }
    }
}
