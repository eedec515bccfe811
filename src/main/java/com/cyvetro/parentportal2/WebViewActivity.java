/*
 * Shows a web page whose address and optional title come from the starting intent, covering each
 * page load with a waiting screen. onCreate binds the view through initUIControls, enables
 * JavaScript, turns off file access and the app cache, clears the cache, then loads the url and
 * asks the application object to load its data. The inner client shows the waiting screen when a
 * page starts and dismisses it when the page finishes or fails. onResume and onPause record this
 * activity's visible state with ScreenManager under its simple class name.
 */
package com.cyvetro.parentportal2;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.LogUtils;

public class WebViewActivity extends BaseActivity{

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		activityName = WebViewActivity.class.getSimpleName();
		// initUIControls must run before the settings calls below, because it is what assigns
		// webView.
		initUIControls();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheMaxSize(0);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAppCacheEnabled(false);
		webView.setWebViewClient(getWaitingScreenClient());
		webView.clearCache(true);
		// The "url" extra is handed straight to loadUrl, with no check for a missing value.
		webView.loadUrl(getIntent().getStringExtra("url"));
		PortalApplication.getinstance().loadApplicationData(true);
	}

	private WebViewClient getWaitingScreenClient() {
		return new WaitingScreenWebViewClient();
	}
	
	protected void onStop() {
		super.onStop();
	};
	
	@Override
	protected void onResume() {
		ScreenManager.putStatusOfActivity(WebViewActivity.class.getSimpleName(), true);
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		ScreenManager.putStatusOfActivity(WebViewActivity.class.getSimpleName(), false);
		super.onPause();
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Clears any open waiting screen before the change is applied; the next page start shows
		// it again.
		dismissWaitingScreen();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void initUIControls() {
		webView = (WebView)findViewById(R.id.webview);
		
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
	}
	
	/**
	 * Ties the waiting screen to page loading.
	 */
	private class WaitingScreenWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			displayWaitingScreen(getString(R.string.title_progress_message), WebViewActivity.class.getSimpleName());
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {			
			dismissWaitingScreen();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {			
			dismissWaitingScreen();
			super.onReceivedError(view, errorCode, description, failingUrl);			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.e("Url: "+ url);			
			// Logs each navigation and keeps WebView's default handling, so links load inside this
			// view.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
