/*
 * Activity that can be launched by the screen-on handler when the splash preference is on.
 */
package com.evririo.lockscreen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.utils.Logger;

/**
 * Shows a black screen and finishes immediately.
 */
public class SplashActivity extends BaseActivity {

	private final String TAG = "splashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "hg77 onCreate");
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// These window flags are added just before finish, so the black window may be drawn over
		// the keyguard for the short time the activity exists.
		getWindow().addFlags((WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD));
		finish();
	}
}
