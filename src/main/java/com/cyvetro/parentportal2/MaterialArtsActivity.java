/*
 * Screen whose button opens WebViewActivity at the tips address from ConfigParams, passed as the
 * "url" extra; it reports its visibility to ScreenManager on resume and pause.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvetro.parentportal2.entities.ConfigParams;
import com.cyvetro.parentportal2.managers.ScreenManager;

public class MaterialArtsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_screen);

        activityName = MaterialArtsActivity.class.getSimpleName();

        initUIControls();
    }

    @Override
    protected void initUIControls() {
        super.initUIControls();

        findViewById(R.id.buttonTaekwondoTips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaterialArtsActivity.this, WebViewActivity.class);
                // The address is read at click time, not when the screen is created.
                intent.putExtra("url", ConfigParams.getTipsUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The visible status is set before super.onResume and cleared before super.onPause.
        ScreenManager.putStatusOfActivity(MaterialArtsActivity.class.getSimpleName(), true);
        super.onResume();

    }

    @Override
    protected void onPause() {
        ScreenManager.putStatusOfActivity(MaterialArtsActivity.class.getSimpleName(), false);
        super.onPause();
    }
}
