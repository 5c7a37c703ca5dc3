// Stand-in for the pull-to-refresh library's fork (not served): the app's WebView, refreshed when
// pulled down from its top, with a bar from a BottomBarProvider that it slides in at its top or
// bottom edge and out again.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evririo.lockscreen.plugins.webview.WebView;
import com.evririo.lockscreen.ui.sliderPlugin.BannerPlugin;
import com.evririo.start.server.recommender.model.Position;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    private BottomBarProvider bottomBarProvider;
    private Position position = Position.BOTTOM;
    private boolean shouldShow;
    private boolean bannerError;

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        webView.setId(android.R.id.content);
        return webView;
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }

    public WebView getScrollableWebView() {
        return getRefreshableView();
    }

    public void setBottomBarProvider(BottomBarProvider provider) {
        bottomBarProvider = provider;
    }

    /** The edge the bar slides in at. */
    public void setPosition(Position position) {
        this.position = position;
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public void setBannerError(boolean bannerError) {
        this.bannerError = bannerError;
    }

    /**
     * Slides the provider's bar in when it should show and has no error, else out; once it is out,
     * the listener (when given) is told that the banner is hidden.
     */
    public void showBottomBar(boolean animate, final BannerPlugin.BannerListener listener) {
        final ViewGroup bar = bottomBarProvider == null ? null : bottomBarProvider.getBottomBar();
        if (bar == null) {
            return;
        }
        final boolean show = shouldShow && !bannerError;
        float target = show ? 0 : (position == Position.TOP ? -bar.getHeight() : bar.getHeight());
        bar.animate().cancel();
        bar.animate().translationY(target).setDuration(animate ? 300 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bar.animate().setListener(null);
                if (!show && listener != null) {
                    listener.onBannerHidden();
                }
            }
        });
    }
}
