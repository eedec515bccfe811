/*
 * Shows the about screen, filling the app-name label from the app_name string resource. It also
 * records in ScreenManager whether this screen is in the foreground: true on resume and false on
 * pause.
 */
package com.cyvetro.parentportal2;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvetro.parentportal2.managers.ScreenManager;

public class AboutActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Set after super.onCreate, so the base class's log lines and dialog tags only carry this
        // name from here on.
        this.activityName = AboutActivity.class.getSimpleName();
        this.initUIControls();
	}
	 	 
	@Override
	protected void initUIControls() 
	{
		super.initUIControls();

		((TextView)findViewById(R.id.appname)).setText(getString(R.string.app_name) + " ");
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onResume() 
	{
		ScreenManager.putStatusOfActivity(AboutActivity.class.getSimpleName(), true);

		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		ScreenManager.putStatusOfActivity(AboutActivity.class.getSimpleName(), false);

        super.onPause();
	}
}
