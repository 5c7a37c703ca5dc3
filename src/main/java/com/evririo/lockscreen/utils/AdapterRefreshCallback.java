/*
 * Bitmap callback that reacts to each loaded bitmap by refreshing the whole adapter, so its rows
 * rebind and pick up the image, instead of filling one view.
 */
package com.evririo.lockscreen.utils;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class AdapterRefreshCallback extends BitmapResolver.BitmapCallback {

    private final BaseAdapter adapter;

    /**
     *
     * @param adapter must be not null
     */
    public AdapterRefreshCallback(final BaseAdapter  adapter) {
        // Checked only when assertions are enabled.
        assert adapter != null;

        this.adapter = adapter;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public ImageView getImageView() {
        // No single ImageView belongs to this callback; with assertions off, callers get null.
        assert false;
        return null;
    }
}
