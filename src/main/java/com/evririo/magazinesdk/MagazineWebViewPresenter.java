/*
 * Lets a host activity embed the magazine web view without extending BaseActivity. The Builder
 * creates the presenter at once and collects settings. In build it stores the host activity,
 * creates a MagazineWebViewLayout with the presenter as its host, loads the URL and keeps the
 * layout as the container. The activity then forwards its result, back, pause, resume and destroy
 * callbacks, each of which does nothing while no container exists. After onDestroy the host
 * activity reference is cleared.
 */
package com.evririo.magazinesdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evririo.magazinesdk.ui.FullScreenVideoCallback;
import com.evririo.magazinesdk.ui.MagazineContainer;
import com.evririo.magazinesdk.ui.MagazineHost;
import com.evririo.magazinesdk.ui.MagazineWebViewLayout;
import com.evririo.magazinesdk.ui.WebViewLayout;
import com.evririo.magazinesdk.utils.KeepClass;

public final class MagazineWebViewPresenter implements MagazineHost, KeepClass {
    /**
     * Null until Builder.build runs; every forwarding method checks it.
     */
    private MagazineContainer mWebViewDispatcher;
    private Activity mHostActivity;
    private boolean mFullScreenEnabled = true;
    private boolean mPullToRefreshEnabled = false;
    private String mUrl;

    private MagazineWebViewPresenter(String url) {
        mUrl = url;
    }

    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (mWebViewDispatcher != null) {
            mWebViewDispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final boolean onBackPressed() {
        // Without a container back is never consumed, so the host handles it.
        return mWebViewDispatcher != null && mWebViewDispatcher.onBackPressed();
    }

    public final void onPause() {
        if (mWebViewDispatcher != null) {
            mWebViewDispatcher.onPause();
        }
    }

    public final void onResume() {
        if (mWebViewDispatcher != null) {
            mWebViewDispatcher.onResume();
        }
    }

    public final void onDestroy() {
        if (mWebViewDispatcher != null) {
            mWebViewDispatcher.onDestroy();
        }
        // Cleared after the container is destroyed so getHostActivity returns null from then on.
        mHostActivity = null;
    }

    /**
     * Reloads the URL given to the builder, the same one build already loaded.
     */
    public final void loadBaseUrl() {
        if (mWebViewDispatcher != null) {
            mWebViewDispatcher.loadMagazineUrl(mUrl);
        }
    }

    @Deprecated
    public final boolean isFullScreenEnabled() {
        return mFullScreenEnabled;
    }

    @Override
    public final boolean isPullToRefreshEnabled() {
        return mPullToRefreshEnabled;
    }

    @Override
    public final Activity getHostActivity() {
        return mHostActivity;
    }

    public final View getView() {
        return mWebViewDispatcher != null ? mWebViewDispatcher.getView() : null;
    }

    public static final class Builder implements KeepClass {
        private MagazineWebViewPresenter mPresenter;
        private MagazineEventsListener mMagazineEventsListener;
        private FullScreenVideoCallback mFullScreenVideoCallback;
        private String mUrl;

        Builder(String url) {
            // The presenter exists from the start, so setPullToRefreshEnabled writes straight into
            // it, while the video callback and events listener wait on the builder until build.
            mPresenter = new MagazineWebViewPresenter(url);
            mUrl = url;
        }

        @Deprecated
        public final Builder setVideoFullScreenEnabled(final boolean enabled) {
            return this;
        }

        public final Builder setPullToRefreshEnabled(final boolean enabled) {
            mPresenter.mPullToRefreshEnabled = enabled;
            return this;
        }

        public final Builder setFullScreenVideoCallback(
                final FullScreenVideoCallback fullScreenVideoCallback
        ) {
            mFullScreenVideoCallback = fullScreenVideoCallback;
            return this;
        }

        public final Builder setMagazineEventsListener(
                final MagazineEventsListener magazineEventsListener
        ) {
            mMagazineEventsListener = magazineEventsListener;
            return this;
        }

        public final MagazineWebViewPresenter build(Activity hostActivity) {
            // Set before the layout is created so the presenter already reports its host activity
            // when it is handed to the layout as MagazineHost.
            mPresenter.mHostActivity = hostActivity;
            WebViewLayout webView =
                    new MagazineWebViewLayout(mPresenter, mMagazineEventsListener);
            webView.setFullScreenVideoCallback(mFullScreenVideoCallback);
            webView.loadMagazineUrl(mUrl);
            // Each build call returns the same presenter with a newly created container.
            mPresenter.mWebViewDispatcher = webView;
            return mPresenter;
        }
    }
}
