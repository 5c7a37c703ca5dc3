/*
 * Connects a reader screen to its NextArticleView. The constructor builds the view with this
 * controller as its holder. getReaderLayout creates the view from the stored start URL, the
 * navigation flag and the subclass's source. Back presses, the page count and teardown are passed
 * on to that view. Subclasses supply the source and any data loading, and the owning screen
 * receives close and page events through ReaderCallback.
 */
package com.evririo.lockscreen.notifications;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evririo.magazinesdk.WebViewHolder;

public abstract class BaseReaderController implements WebViewHolder {

    public interface ReaderCallback {
        public void hideReader(boolean isContentBecomesVisible);
        public void onReaderPageSelected(int position);
    }

    protected ReaderCallback mParent;
    protected NextArticleView mReaderLayout;
    private boolean mNavigationEnabled = false;
    protected String mReaderStartUrl = "";

    public BaseReaderController(Activity launcher, ReaderCallback parent,
            String pluginID) {
        mParent = parent;
        mReaderLayout = new NextArticleView(launcher, this, pluginID);
    }

    public abstract void requestData(int currentItemIndex);
    public abstract NotificationDAO.Source getSource();

    /**
     * Minimal item that carries only the start URL: icon, title and description are null and the
     * extra is empty, so the reader view gets nothing but the address to open.
     */
    private class StartUrlItem extends ReaderItem {
        private String startUrl;

        public StartUrlItem(String startUrl) {
            this.startUrl = startUrl;
        }

        @Override public String getIconUrl() {
            return null;
        }
        @Override public String getTitle() {
            return null;
        }
        @Override public String getDescription() {
            return null;
        }
        @Override public String getUrl() {
            return startUrl;
        }
        @Override
        public String getExtra() {
            return "";
        }
    }

    /**
     * Builds a new view on each call from the current start URL, so setReaderStartUrl must run
     * first; with no start URL set, the item carries an empty string.
     */
    public ViewGroup getReaderLayout() {
        ReaderItem startUrlItem = new StartUrlItem(mReaderStartUrl);
        return mReaderLayout.createView(startUrlItem, isNavigationEnabled(), getSource());
    }

    public boolean handleBackButton() {
        return mReaderLayout.handleBackButton();
    }

    public void finalizeReader() {
        mReaderLayout.destroy();
    }

    public int getReaderScreenCount() {
        return mReaderLayout.getCurrentPageNumber();
    }

    public ReaderCallback getParent() {
        return mParent;
    }

    public boolean isNavigationEnabled() {
        return mNavigationEnabled;
    }

    public void setNavigationEnabled(boolean navigationEnabled) {
        mNavigationEnabled = navigationEnabled;
    }

    @Override
    public final WebView getWebView() {
        throw new AssertionError("should not be called (marker interface only)");
    }

    public void setReaderStartUrl(String readerStartUrl) {
        mReaderStartUrl = readerStartUrl;
    }

    public String getReaderStartUrl() {
        return mReaderStartUrl;
    }
}
