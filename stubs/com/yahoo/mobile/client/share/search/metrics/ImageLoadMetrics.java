// Stand-in for the Yahoo Search SDK (not served): counts the images a list asks for against those that
// arrive, until the visible rows' images are all in. Each isLoadComplete call counts one arrival.
package com.yahoo.mobile.client.share.search.metrics;

public class ImageLoadMetrics {
    private int visibleItemCount;
    private int requested;
    private int loaded;
    private boolean tracking = true;

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    public void onImageRequested() {
        requested++;
    }

    public boolean isLoadComplete() {
        loaded++;
        return tracking && requested > 0 && loaded >= Math.min(requested, Math.max(visibleItemCount, 1));
    }

    public void stopTracking() {
        tracking = false;
    }

    public void reset() {
        requested = 0;
        loaded = 0;
        tracking = true;
    }
}
