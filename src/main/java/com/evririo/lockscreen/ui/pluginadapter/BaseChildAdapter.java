/*
 * Keeps a list of DataSetListener callbacks and calls each one, in registration order, from
 * notifyDataSetChanged; a listener already present by equals is not added again. Both methods
 * synchronize on the adapter, so the callbacks run while its lock is held.
 */
package com.evririo.lockscreen.ui.pluginadapter;

import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseChildAdapter {

    public interface DataSetListener {
        public void onDataSetChanged();
    }

    private List<DataSetListener> mListeners = new ArrayList<DataSetListener>(1);

    public synchronized void addListener(DataSetListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public synchronized void notifyDataSetChanged() {
        Logger.debug("ChildAdapter", "mListeners size: " + (mListeners == null ? 0 : mListeners.size()));
        for (DataSetListener l : mListeners) {
            l.onDataSetChanged();
        }
    }
}
