package com.evririo.magazinesdk.utils;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data whose observers are held weakly, so registering does not keep them alive; observers that
 * were collected are dropped on the next notification.
 */
public class DataObservable {
    private final List<WeakReference<DataSetObserver>> observers = new ArrayList<>();

    public final synchronized void registerObserver(WeakReference<DataSetObserver> observer) {
        observers.add(observer);
    }

    public final void notifyChanged() {
        final List<DataSetObserver> alive = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<DataSetObserver>> it = observers.iterator(); it.hasNext(); ) {
                DataSetObserver observer = it.next().get();
                if (observer == null) {
                    it.remove();
                } else {
                    alive.add(observer);
                }
            }
        }
        for (DataSetObserver observer : alive) {
            observer.onChanged();
        }
    }
}
