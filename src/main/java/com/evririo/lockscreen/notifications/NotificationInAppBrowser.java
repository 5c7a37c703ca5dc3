/*
 * Full-screen activity that shows one notification's content in an in-app reader. onCreate reads
 * the source, URLs, name and plugin id from the intent extras. setupReader then picks a reader
 * controller by source, gives it the start URL and makes its layout the content view. The reader
 * calls back through ReaderCallback to close the screen, and the web content calls
 * enterVideoLandscapeMode and hideVideo to swap between the reader layout and a full-screen video
 * container. readerController is released once, either when the reader asks to hide or on destroy.
 */
package com.evririo.lockscreen.notifications;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.plugins.rss.MyChannelReader;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainReader;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooReader;
import com.evririo.lockscreen.plugins.webview.FullscreenVideoListener;
import com.evririo.lockscreen.ui.utils.ImmersiveMode;
import com.evririo.lockscreen.ui.utils.SystemUiImmersiveController;
import com.google.common.base.Preconditions;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;

public class NotificationInAppBrowser extends BaseActivity
        implements BaseReaderController.ReaderCallback, FullscreenVideoListener {

    private BaseReaderController readerController;
    private String dataSourceUrl;
    private String startUrl;
    private NotificationDAO.Source mSource;
    private String notificationName;
    private String pluginId;
    private ViewGroup readerLayout;

    private boolean inVideoLandscapeMode;
    private FrameLayout fullscreenContainer;

    private ImmersiveMode fullscreenController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the container that later holds full-screen video, and an immersive controller
        // tied to it and to the window; the controller starts with immersive mode off and the
        // status bar included in it.
        fullscreenContainer = new FrameLayout(this);
        fullscreenController = SystemUiImmersiveController.create(fullscreenContainer, getWindow());
        fullscreenController.setIncludeStatusBarToImmersive(true);
        fullscreenController.disableImmersive();

        // When the user setting to hide the status bar is on, the window goes full screen before
        // any content is set.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPrefs.getBoolean(
                getApplicationContext().getString(R.string.setting_hide_status_bar), false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final Bundle data = getIntent().getExtras();
        // Once extras exist, each one but the starter and the start URL is required and
        // checkNotNull throws on any that is missing; a notice that names no starter or start URL
        // opens with an empty one. Without extras mSource stays null, and the switch in
        // setupReader throws a NullPointerException.
        if (data != null) {
            dataSourceUrl = Preconditions.checkNotNull(data.getString("data_source_url_bundle_key"));
            startUrl = data.getString("start_url_bundle_key", "");
            mSource = (NotificationDAO.Source) Preconditions.checkNotNull(
                    data.getSerializable("notification_source_bundle_key")
            );
            notificationName = Preconditions.checkNotNull(data.getString("notification_name_bundle_key"));
            pluginId = data.getString("plugin_id_bundle_key", "");
        }

        setupReader();

        Window window = getWindow();
        SystemUiImmersiveController.setTranslucentNavigation(window);
    }

    private void setupReader() {
        // YAHOO and MYCHANNEL read their article lists from further extras, and any source not
        // named here falls back to GenericReader.
        switch (mSource) {
        case OUTBRAIN:
            readerController = new OutbrainReader(this, this, dataSourceUrl, pluginId);
            break;
        case PLAYBUZZ:
        case MAGAZINE:
        case WIBBITZ:
            readerController = new GenericReader(this, this, pluginId, mSource);
            break;
        case YAHOO:
        {
            @SuppressWarnings("unchecked")
            ArrayList dataList = (ArrayList) getIntent().getExtras().getSerializable("articles");
            readerController = new YahooReader(this, this, pluginId, dataList, 0);
        }
            break;
        case MYCHANNEL:
        {
            @SuppressWarnings("unchecked")
            ArrayList dataList = (ArrayList) getIntent().getExtras().getSerializable("mychannel_articles");
            readerController = new MyChannelReader(this, this, pluginId, dataList, true, 0);
        }
            break;
        default:
        readerController = new GenericReader(this, this, pluginId, mSource);
        }

        // The start URL must be set before getReaderLayout, which builds the view from it.
        readerController.setReaderStartUrl(startUrl);
        readerLayout = readerController.getReaderLayout();
        readerLayout.setBackgroundColor(Color.WHITE);
        setContentView(readerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finalizeReader();
    }

    /**
     * Finishing first and then releasing the reader leaves readerController null, so the later
     * onDestroy does not release it twice.
     */
    @Override
    public void hideReader(boolean isContentBecomesVisible) {
        finish();
        finalizeReader();
    }

    @Override
    public void onBackPressed() {
        // The reader gets the back press first; the activity handles it only when the reader
        // declines it or has already been released.
        if (readerController == null || !readerController.handleBackButton()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReaderPageSelected(int position) {
        // intentionally left empty
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().requestLayout();
    }

    /**
     * Clears the field so that repeated calls, from hideReader and onDestroy, release the reader
     * only once.
     */
    private void finalizeReader() {
        if (readerController != null) {
            readerController.finalizeReader();
        }
        readerController = null;
    }

    @Override
    public void enterVideoLandscapeMode(View customView) {
        // Marks video mode so that hideVideo knows there is a view to swap back; the requested
        // orientation is chosen from the current display orientation.
        inVideoLandscapeMode = true;

        switch (DisplayUtils.getScreenOrientation(this)) {
            case 8:
            case 0:
                setRequestedOrientation(14);
                break;
            default:
                setRequestedOrientation(0);
        }

        swapContentView(customView);
    }

    @Override
    public void hideVideo() {
        // Ignored unless video mode is on, so repeated calls change nothing.
        if (!inVideoLandscapeMode) {
            return;
        }
        inVideoLandscapeMode = false;
        setRequestedOrientation(2);
        swapContentView(null);

    }

    /**
     * A view can have only one parent, so readerLayout is detached before either content view is
     * set, which keeps it reusable when switching back from video. Passing null restores the
     * reader layout.
     */
    private void swapContentView(View customView) {
        if (customView != null) {
            fullscreenContainer.removeAllViews();
            fullscreenContainer.addView(customView);

            ViewGroup parent = (ViewGroup) readerLayout.getParent();
            if (parent != null) {
                parent.removeView(readerLayout);
            }
            setContentView(fullscreenContainer);

        } else {

            ViewGroup parent = (ViewGroup) readerLayout.getParent();
            if (parent != null) {
                parent.removeView(readerLayout);
            }
            setContentView(readerLayout);
        }
    }
}
