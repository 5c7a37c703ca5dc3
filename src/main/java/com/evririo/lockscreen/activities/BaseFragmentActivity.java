package com.evririo.lockscreen.activities;

import android.support.v4.app.FragmentActivity;

/** The common base of the app's activities that hold support fragments. */
public class BaseFragmentActivity extends FragmentActivity {
}
