/*
 * Lets page JavaScript report analytics events: each reportEvent call forwards its four strings to
 * the GA plugin settings reporter, tagged with the plugin id given at construction.
 */
package com.evririo.lockscreen.plugins.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.KeepClass;

/**
 * Provides API to elaborate event reporting from client (WebViewPlugin)
 */
public class JsReportingBridge implements KeepClass {

    private Context mContext;
    private String mPluginId;

	public JsReportingBridge(Context context, String pluginId) {
        // The application context is kept, so the bridge holds no Activity.
        mContext = context.getApplicationContext();
        mPluginId = pluginId;
	}


	@JavascriptInterface
    public void reportEvent(String cat, String action, String lbl, String val) {
        GA.getInstance(mContext).pluginSettingsReporter.reportPluginEvent(cat, mPluginId, action, lbl, val);
	}
}
