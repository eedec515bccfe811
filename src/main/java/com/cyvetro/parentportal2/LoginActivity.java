package com.cyvetro.parentportal2;

import android.os.Bundle;

import com.cyvetro.parentportal2.managers.ScreenManager;

/**
 * Login screen; its content comes from the login_screen layout.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        activityName = LoginActivity.class.getSimpleName();
        initUIControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reports itself as visible in ScreenManager while resumed and as hidden once
        // paused.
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
    }

}
