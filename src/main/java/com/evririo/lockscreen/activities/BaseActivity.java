package com.evririo.lockscreen.activities;

import android.app.Activity;

/** The common base of the app's plain activities. */
public class BaseActivity extends Activity {
}
