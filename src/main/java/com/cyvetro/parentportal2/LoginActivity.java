/*
 * Login screen that checks that both fields are filled in, then sends the trimmed username and raw
 * password to AuthenticationTask. On success it waits for HomeActivity.loadAccountHolder to
 * finish, then returns the success code and closes. Otherwise it shows an invalid-credentials
 * dialog and stays open. Skip closes the screen at once with the skip code.
 */
package com.cyvetro.parentportal2;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.AuthenticationTask;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;

/**
 * Login screen; its content comes from the login_screen layout. It returns
 * RETURN_CODE_AUTHENTICATION_SUCCESS once logged in and RETURN_CODE_AUTHENTICATION_SKIP on Skip.
 */
public class LoginActivity extends BaseActivity {
    EditText editTextUsername;
    EditText editTextPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // Used as the tag passed to dialogs and the task.
        activityName = LoginActivity.class.getSimpleName();
        initUIControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen active in ScreenManager; onPause marks it inactive.
        ScreenManager.putStatusOfActivity(LoginActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(LoginActivity.class.getSimpleName(), false);
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.buttonSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives the skip code and no login is attempted.
                setResult(Constants.RETURN_CODE_AUTHENTICATION_SKIP);
                finish();
            }
        });
    }

    private void login() {
        String username = editTextUsername.getText().toString().trim();
        // The username is trimmed but the password is sent exactly as typed, spaces included.
        String password = editTextPassword.getText().toString();
        // When both fields are empty, the username message is the one shown.
        if (username.length() == 0 || password.length() == 0) {
            Utils.showMessageDialog(this, "", getString(username.length() == 0 ? R.string.message_require_username
                    : R.string.message_require_password), activityName, null);
            return;
        }

        // The username and password are passed as the task's string arguments.
        executeTask(new AuthenticationTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                // A TrueView or non-holder account logs in at the server but not into the portal.
                if (result.isSuccess() && Utils.isAuthenticated()) {
                    // The login caches only the user; the holder's names and children come next.
                    HomeActivity.loadAccountHolder(LoginActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            // The success code is set only after the account holder has loaded, so
                            // the caller finds it ready.
                            setResult(Constants.RETURN_CODE_AUTHENTICATION_SUCCESS);
                            finish();
                        }
                    });
                } else {
                    // Either a failed request or a failed authentication check shows the same
                    // dialog, and the screen stays open for another try.
                    Utils.showMessageDialog(LoginActivity.this, getString(R.string.message_invalid_credentials_title),
                            getString(R.string.message_invalid_credentials), activityName, null);
                }
            }

            @Override
            public void onError() {
            }
        }, null, activityName, username, password);
    }

}
