package com.evririo.lockscreen.activities;

import android.preference.PreferenceActivity;

/** The common base of the app's settings screens. */
public class BasePreferenceActivity extends PreferenceActivity {
}
