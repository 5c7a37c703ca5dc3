package com.evririo.start.server.recommender.model;

/**
 * A web page shown as a starter screen, with its behaviour options.
 */
public class WebUrlData {

    private String starterName;
    private String url;
    private int screen;
    private String icon;
    private boolean disableClientReports;
    private boolean interceptGestures;
    private boolean preloadEnabled;
    private boolean useExternalBrowser;

    public String getStarterName() {
        return starterName;
    }

    public String getUrl() {
        return url;
    }

    public int getScreen() {
        return screen;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isDisableClientReports() {
        return disableClientReports;
    }

    public boolean isInterceptGestures() {
        return interceptGestures;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }
}
