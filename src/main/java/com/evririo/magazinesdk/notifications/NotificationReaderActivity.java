/*
 * Full-screen reader opened from a notification. getIntent packs the reader URL and an optional
 * source type into a NotificationReaderData extra. initializeView unpacks it and builds a web view
 * layout with a white loading view on top. The web view first loads the sync base URL while
 * holding the reader URL as pending. Back presses go through the web view's history before the
 * activity closes.
 */
package com.evririo.magazinesdk.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.interstitials.BaseAdActivity;
import com.evririo.magazinesdk.notifications.source.NotificationSource;
import com.evririo.magazinesdk.ui.DotsLoadingView;
import com.evririo.magazinesdk.ui.MagazineWebViewLayout;
import com.evririo.magazinesdk.ui.WebViewLayout;

public class NotificationReaderActivity extends BaseAdActivity {

    public static final String READER_NOTIFICATION_DATA_KEY = "reader_notification_data_key";
    private NotificationReaderData mNotificationReaderData;

    @NonNull
    public static Intent getIntent(@NonNull final Context context, @NonNull final String readerUrl) {
        return getIntent(context, readerUrl, null);
    }

    @NonNull
    public static Intent getIntent(@NonNull final Context context,
                                   @NonNull final String readerUrl,
                                   @Nullable final NotificationSource.SourceType sourceType) {
        final Intent intent = new Intent(context, NotificationReaderActivity.class);
        // NEW_TASK lets a non-activity context such as a service start it. EXCLUDE_FROM_RECENTS
        // keeps it out of the recent-apps list. CLEAR_TOP clears activities above an existing
        // instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(READER_NOTIFICATION_DATA_KEY, new NotificationReaderData(readerUrl, sourceType));

        return intent;
    }

    @Override
    protected View initializeView() {
        final Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && bundle.containsKey(READER_NOTIFICATION_DATA_KEY)) {
            mNotificationReaderData = (NotificationReaderData) bundle.getParcelable(READER_NOTIFICATION_DATA_KEY);
        } else {
            // finish() does not end this method: the view is still built and returned, with
            // pendingUrl left null.
            finish();
        }

        mMagazineWebViewContainer = new MagazineWebViewLayout(this, null);
        mMagazineWebViewContainer.setFullScreenVideoCallback(this);

        SyncUrl syncUrl = SyncUrl.load(this);
        WebViewLayout webViewLayout = mMagazineWebViewContainer;
        // The reader URL is stored in pendingUrl rather than loaded directly. The web view first
        // loads the sync base URL.
        webViewLayout.pendingUrl = (mNotificationReaderData != null) ? mNotificationReaderData.url : null;
        webViewLayout.currentUrl = syncUrl.url;
        webViewLayout.getWebView().loadUrl(webViewLayout.currentUrl);

        final FrameLayout frameLayout = new FrameLayout(this);
        mLoadingView = new DotsLoadingView(this);
        mLoadingView.setBackgroundColor(Color.WHITE);
        mLoadingView.setVisibility(View.GONE);

        // The loading view is added second, so it is drawn above the web view.
        frameLayout.addView(mMagazineWebViewContainer.getView());
        frameLayout.addView(mLoadingView);

        return frameLayout;
    }

    @Override
    protected String getAdTriggerEvent() {
        return "NOTIFICATION_CLICK";
    }

    @Override
    public void onBackPressed() {
        // The web layout reports whether it consumed the press; the activity closes only when it
        // did not.
        boolean goneBack = mMagazineWebViewContainer.onBackPressed();
        if (!goneBack) {
            super.onBackPressed();
        }
    }
}
