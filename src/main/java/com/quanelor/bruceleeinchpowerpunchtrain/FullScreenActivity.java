/*
 * Shows an Adwo banner stretched to the full screen width, with no title bar, then a single post
 * on the main looper opens the home screen three seconds later and closes this one.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.sixth.adwoad.AdwoAdView;

/**
 * The full-screen ad that WelcomeActivity opens from day 6 on. After AD_MILLIS it goes on to
 * MainActivity by itself and finishes.
 */
public class FullScreenActivity extends Activity {

	private static final long AD_MILLIS = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AdwoAdView adView = new AdwoAdView(
				this,   // context
				"YOUR_ADWO_PUBLISHER_ID", // publisher_id
				false,
				20      // time_interval
		);
		adView.setBannerMatchScreenWidth(true);
		setContentView(adView);
		// Timed on the main looper, so tests move it on with idleFor instead of waiting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FullScreenActivity.this, MainActivity.class));
				finish();
			}
		}, AD_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending post if the activity is destroyed first, so an ad that has closed does
		// not still open MainActivity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
