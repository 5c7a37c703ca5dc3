/*
 * Runs an adapter's populate() on a background thread while holding the adapter's monitor, so two
 * PopulateTask loads of one adapter never overlap. When loading ends it calls the optional
 * listener on the main thread, and a null listener just skips that call.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.os.AsyncTask;

public class PopulateTask extends AsyncTask<Void, Void, Void> {
    private final CellAdapter adapter;
    private final PlayerActionListener callback;

    public PopulateTask(final CellAdapter adapter, final PlayerActionListener callback) {
        this.adapter = adapter;
        this.callback = callback;
    }
    @Override
    protected Void doInBackground(final Void... params) {
        synchronized (adapter) {
            adapter.populate();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        notifyLoaded(aVoid);
    }

    protected void notifyLoaded(final Void aVoid) {
        if (callback != null) {
            callback.onAction();
        }
    }
}
