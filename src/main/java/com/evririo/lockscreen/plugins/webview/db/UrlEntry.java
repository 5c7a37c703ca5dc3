/*
 * Holds one row of the urls table as a plain mutable bean, together with the next-article fields
 * that UrlDao fills from the joined table or from NextArticleData. A new entry starts enabled,
 * toggled and visible with every other flag false, which is also what readFirstUrl returns when no
 * row matches. Equality and hashing use only the url string.
 */
package com.evririo.lockscreen.plugins.webview.db;

public class UrlEntry {

    /**
     * Database _id; zero until read from a row, and saveUrls ignores it because SQLite assigns the
     * key.
     */
    private int mId;

    private String setterName;
    private String mStarterName;
    private String mTitle;
    private String mDescription;
    private String mUrl;
    private String icon;
    /**
     * Orders query results and, with the starter name, selects the row in findNextArticleUrls.
     */
    private int mScreen;
    private boolean disableClientReports = false;
    /**
     * Set only by the joined read or by findNextArticleUrls; readUrls leaves it null.
     */
    private String nextArticleUrl;
    private boolean nextArticleEnabled = false;
    private boolean mEnabled;
    private boolean toggle;
    private boolean mVisible;
    private boolean interceptGestures = false;
    private boolean mIsPreloadEnabled = false;

    private boolean useExternalBrowser = false;

    public UrlEntry() {
        mEnabled = true;
        toggle = true;
        mVisible = true;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSetterName() {
        return setterName;
    }

    public void setSetterName(String setterName) {
        this.setterName = setterName;
    }

    public String getStarterName() {
        return mStarterName;
    }

    public void setStarterName(String starterName) {
        mStarterName = starterName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getScreen() {
        return mScreen;
    }

    public void setScreen(int screen) {
        mScreen = screen;
    }

    public boolean isDisableClientReports() {
        return disableClientReports;
    }

    public void setDisableClientReports(boolean disableClientReports) {
        this.disableClientReports = disableClientReports;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isInterceptGestures() {
        return interceptGestures;
    }

    public void setInterceptGestures(boolean interceptGestures) {
        this.interceptGestures = interceptGestures;
    }

    public String getNextArticleUrl() {
        return nextArticleUrl;
    }

    public void setNextArticleUrl(String nextArticleUrl) {
        this.nextArticleUrl = nextArticleUrl;
    }

    public boolean isNextArticleEnabled() {
        return nextArticleEnabled;
    }

    public void setNextArticleEnabled(boolean nextArticleEnabled) {
        this.nextArticleEnabled = nextArticleEnabled;
    }

    public boolean isPreloadEnabled() {return mIsPreloadEnabled;}

    public void setPreloadEnabled(boolean isPreloadEnabled) {this.mIsPreloadEnabled = isPreloadEnabled;}

    /**
     * Two entries with the same url are equal even when their ids or starters differ, so a set
     * keeps one of them; this entry's mUrl must be non-null, while a null url on the other entry
     * just gives false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof UrlEntry) {
            return mUrl.equals(((UrlEntry) o).mUrl);
        }
        return false;
    }

    /**
     * Agrees with equals since both use only mUrl; an entry without a url throws
     * NullPointerException here.
     */
    @Override
    public int hashCode() {
        return mUrl.hashCode();
    }

    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }

    public void setUseExternalBrowser(boolean useExternalBrowser) {
        this.useExternalBrowser = useExternalBrowser;
    }
}
