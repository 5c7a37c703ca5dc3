/*
 * Keeps data set observers through weak references and delivers their callbacks on the main
 * thread. notifyChanged only posts a message. handleMessage then walks the list, calls each live
 * observer, and drops references whose observer has been collected. Callers must hold their own
 * strong reference to an observer, or it may vanish from the list.
 */
package com.evririo.lockscreen.utils;

import android.database.DataSetObserver;
import android.database.Observable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakDataSetObservable extends Observable<WeakReference<DataSetObserver>> implements Handler.Callback {
    /**
     * Bound to the main looper, so handleMessage runs there whatever thread calls notifyChanged.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Invokes {@link DataSetObserver#onChanged} on each observer on the main thread.
     * Called when the contents of the data set have changed. The recipient
     * will obtain the new contents the next time it queries the data set.
     */
    public void notifyChanged() {
        mUIHandler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean handled = true;
        DataSetObserver observer = null;
        switch(msg.what) {
            case 0:
                synchronized(mObservers) {
                    // Walking backwards means remove(i) only shifts entries that were already
                    // visited.
                    for (int i = mObservers.size() - 1; i >= 0; i--) {
                        observer = mObservers.get(i).get();
                        if(observer != null) {
                            observer.onChanged();
                        } else {
                            mObservers.remove(i);
                        }
                    }
                }
                break;

            // The same walk as case 0, but calling onInvalidated.
            case 1:
                synchronized(mObservers) {
                    for (int i = mObservers.size() - 1; i >= 0; i--) {
                        observer = mObservers.get(i).get();
                        if(observer != null) {
                            observer.onInvalidated();
                        } else {
                            mObservers.remove(i);
                        }
                    }
                }
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }
}
