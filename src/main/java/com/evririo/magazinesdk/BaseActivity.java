/*
 * Hosts the magazine web view as an Android activity. onCreate builds a MagazineWebViewLayout from
 * the URL in the launching intent's extras and makes its view the content. That one layout object
 * lives in a public field and receives back presses, activity results, pause, resume and destroy
 * from the activity callbacks, so it must exist before any of them run. The activity is also the
 * layout's host and its full-screen video callback: it turns video going full screen into
 * orientation requests and gives orientation back to the user when it closes.
 */
package com.evririo.magazinesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evririo.magazinesdk.ui.FullScreenVideoCallback;
import com.evririo.magazinesdk.ui.MagazineHost;
import com.evririo.magazinesdk.ui.MagazineWebViewLayout;
import com.evririo.magazinesdk.utils.KeepClass;

public class BaseActivity extends Activity implements WebViewHolder, FullScreenVideoCallback, MagazineHost, KeepClass {
    public static final String URL_BUNDLE_KEY = "magazine_url_bundle_key";
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set in initializeView during onCreate; every lifecycle and back-press override uses it
     * without a null check.
     */
    public MagazineWebViewLayout mMagazineWebViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initializeView());
    }

    protected View initializeView() {
        final String url;
        // A missing extras bundle and a missing key both give an empty URL, which is still handed
        // to loadUrl.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(URL_BUNDLE_KEY, "");
        } else {
            url = "";
        }
        Log.d(TAG, "initializeView: url=" + url);

        // The activity is passed as the MagazineHost; the second argument is the events-listener
        // slot that MagazineWebViewPresenter fills, left empty here.
        mMagazineWebViewContainer = new MagazineWebViewLayout(this, null);
        mMagazineWebViewContainer.setFullScreenVideoCallback(this);
        mMagazineWebViewContainer.getWebView().loadUrl(url);
        return mMagazineWebViewContainer.getView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMagazineWebViewContainer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called to automatically handle back button.
     */
    @Override
    public void onBackPressed() {
        // The layout gets the first chance to consume back; only when it reports false does the
        // default handling finish the activity.
        if (!mMagazineWebViewContainer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Call when activity goes to background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMagazineWebViewContainer.onPause();
    }

    /**
     * Call when activity come from background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMagazineWebViewContainer.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the layout's WebView as the activity goes away; the layout is not used after
        // this.
        mMagazineWebViewContainer.webView.destroy();
    }

    /**
     * Called when video goes full screen: locks the current orientation if the screen is already
     * in landscape, otherwise switches to landscape.
     */
    @Override
    public void onFullScreenOpened() {
        final WindowManager window = getWindowManager();
        final int rotation = window.getDefaultDisplay().getRotation();
        final int screenOrientation = getResources().getConfiguration().orientation;

        final int targetOrientation;
        // The rotation only chooses between the normal and reverse variant, and the request below
        // depends only on whether that variant is landscape. Example: portrait at ROTATION_0 gives
        // SCREEN_ORIENTATION_PORTRAIT, so landscape is requested; landscape at ROTATION_270 gives
        // reverse landscape, so the current orientation is locked.
        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
        } else {
            // An orientation that is neither portrait nor landscape falls back to reverse
            // portrait, which leads to a landscape request.
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        if (targetOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                targetOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Called when full screen closes to give orientation back to the user's preference.
     */
    @Override
    public void onFullScreenClosed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }


    public boolean isFullScreenEnabled() {
        return true;
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        // Pull-to-refresh is always off for this activity's layout.
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mMagazineWebViewContainer.getWebView();
    }
}
