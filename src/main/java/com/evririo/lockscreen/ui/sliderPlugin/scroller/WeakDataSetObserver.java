package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;

/**
 * Wrapping data set observer that handles weak referenced. In order to avoid memory leak when
 * {@link android.widget.Adapter} hold onto {@link android.database.DataSetObserver}
 */
public class WeakDataSetObserver extends DataSetObserver {

	/**
	 * The adapter registers this wrapper, so it does not keep the real observer alive. Once that
	 * observer is collected, both callbacks do nothing.
	 */
	final private WeakReference<DataSetObserver> observerRef;

	public WeakDataSetObserver(DataSetObserver observer) {
		observerRef = new WeakReference<DataSetObserver>(observer);
	}

	@Override
	public void onChanged() {
		DataSetObserver real = observerRef.get();
		if (real != null) {
			real.onChanged();
		}
	}

	@Override
	public void onInvalidated() {
		DataSetObserver real = observerRef.get();
		if (real != null) {
			real.onInvalidated();
		}
	}
}
