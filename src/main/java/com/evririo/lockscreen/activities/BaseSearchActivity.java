package com.evririo.lockscreen.activities;

import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity;

/** The common base of the app's search screens on the search SDK's activity. */
public class BaseSearchActivity extends SearchActivity {
}
