/*
 * Lets page JavaScript request an interstitial, ask the interstitials manager to show one on
 * notification events, read the displayed-ad count and read the device year class. Only the
 * interstitial trigger is posted as a message to a main-looper Handler and run in handleMessage.
 * The other calls run directly on whichever thread invokes the JavaScript interface.
 */
package com.evririo.lockscreen.plugins.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.utils.KeepClass;
import com.facebook.device.yearclass.YearClass;

/**
 * Represents Javascript -> Native bridge through which events are propagated from the web client.
 *
 */
public class JsClientEventsBridge implements Handler.Callback, KeepClass {

	public static final String NAME = "StartClientEventsBridge";

	private final int TRIGGER_INTERSTITIAL_WHAT = 1;

	private Context mContext;
	private Handler mHandler;
	private ILockScreenPlugin mPlugin;
	private final InterstitialsManager interstitialsManager;

	public JsClientEventsBridge(Context context, ILockScreenPlugin plugin) {
		mContext = context;
		mPlugin = plugin;
		// Bound to the main looper with this object as its callback, so triggerInterstitial's
		// message is handled on the main thread.
		mHandler = new Handler(Looper.getMainLooper(), this);
		this.interstitialsManager = InterstitialsManager.getInstance(mContext);
	}

	@JavascriptInterface
	public void triggerInterstitial() {
		mHandler.sendEmptyMessage(TRIGGER_INTERSTITIAL_WHAT);
	}

	@JavascriptInterface
	public boolean isNativeInterstitialActive() {
		return interstitialsManager.tryShowOnNotificationEvents(mPlugin);
	}

	@JavascriptInterface
	public int getDisplayedAds() {
		// Only a WebViewPlugin keeps an interstitial count; any other plugin reports 0.
		return (mPlugin instanceof WebViewPlugin) ? ((WebViewPlugin) mPlugin).getDisplayedInterstitialAds() : 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the trigger message is claimed, so any other what is reported as unhandled.
		boolean ret = false;

		if (msg.what == TRIGGER_INTERSTITIAL_WHAT) {
			interstitialsManager.triggerPluginEvent(mPlugin, "starterJSTrigger");
			ret = true;
		}

		return ret;
	}

	@JavascriptInterface
	public int getDeviceYearClass() {
		return YearClass.get(mContext);
	}
}
