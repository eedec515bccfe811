/*
 * Logs a user in to TrueView from a sliding overlay whose content inflateContentView builds during
 * the base constructor. doLogin validates the email and password locally, then runs an
 * AuthenticationTask through the hosting BaseActivity with the trimmed email and the password as
 * arguments. On success it records the email with DataHelper, slides the overlay out and tells the
 * listener; on a rejected login or an error it reports onLoginFail. Register and forgot password
 * only forward to the listener.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvetro.parentportal2.BaseActivity;
import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.AuthenticationTask;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

/**
 * Overlay for logging in to TrueView with an email and a password; it hides itself on success.
 * Register and forgot password are handed to the TrueViewLogInListener.
 */
public class TrueViewLoginOverlayView extends TransitionOverlayView {
    public TrueViewLoginOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private EditText textUsername;

    private EditText textPassword;

    /**
     * Must be set through setListener before Register or Forgot password is pressed or a login
     * finishes, since those paths call it without a null check.
     */
    private TrueViewLogInListener listener;

    protected void inflateContentView(){
        View view = inflater.inflate(R.layout.trueview_login_screen, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        textUsername = (EditText) findViewById(R.id.textUsername);
        textPassword = (EditText) findViewById(R.id.textPassword);

        findViewById(R.id.buttonLogin).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                doLogin();
            }
        });

        findViewById(R.id.buttonRegister).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                listener.onRegisterClicked();
            }
        });

        findViewById(R.id.buttonForgotPassword).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                listener.onForgotPasswordClicked();
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                transitionOut();
            }
        });
    }

    /**
     * The email is trimmed but the password is not, so spaces around a password are sent as typed,
     * while an email typed with a trailing space is checked and sent without it. The first failing
     * check picks the dialog text and stops the login; the order is empty email, then
     * Utils.checkEmail, then empty password.
     */
    private void doLogin()
    {
        final BaseActivity activity = (BaseActivity) getContext();
        // Final because the result listener below reads it to store the logged-in email.
        final String email = textUsername.getText().toString().trim();
        String password = textPassword.getText().toString();
        String message = null;
        if (email.length() == 0) {
            message = activity.getString(R.string.message_require_username);
        } else if (!Utils.checkEmail(email)) {
            message = activity.getString(R.string.message_invalid_email);
        } else if (password.length() == 0) {
            message = activity.getString(R.string.message_require_password);
        }
        if (message != null) {
            Utils.showMessageDialog(activity, "TrueView Log In", message, activity.activityName, null);
            return;
        }

        AuthenticationTask<String> task = new AuthenticationTask<String>();
        task.setSpecificProgressContent("Logging in...");
        activity.executeTask(task, new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                // The email is stored before the overlay slides out and before the listener is
                // told of the success.
                if (result.isSuccess()) {
                    DataHelper.setLoggedInEmailOnRef(email);
                    transitionOut();
                    listener.onLoginSuccess();
                } else {
                    Utils.showMessageDialog(activity, activity.getString(R.string.message_warning_title), "Can not log in with this email and password",
                            activity.activityName, null);
                    listener.onLoginFail();
                }
            }

            // An error shows no dialog here, unlike a rejected login; only the listener hears of
            // it.
            @Override
            public void onError() {
                listener.onLoginFail();
            }
        }, null, activity.activityName, email, password);
    }

    public void setListener(TrueViewLogInListener listener) {
        this.listener = listener;
    }

    public interface TrueViewLogInListener {
        void onRegisterClicked();
        void onLoginSuccess();
        void onLoginFail();
        void onForgotPasswordClicked();
    }
}
