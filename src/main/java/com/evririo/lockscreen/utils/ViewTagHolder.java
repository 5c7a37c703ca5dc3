package com.evririo.lockscreen.utils;

import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

/**
 * Store the specific value of holder in the tag of the view.
 *
 * @param <ViewType> type of the view
 */
public class ViewTagHolder<ViewType extends View> {

	/** Holder is a tag of content view, hence the weak reference needed. */
	private final WeakReference<ViewType> viewRef;

	public ViewTagHolder(ViewType view) {
		Preconditions.checkNotNull(view);
		viewRef = new WeakReference<>(view);
		// Keyed by a resource id so it does not clash with the view's plain tag. The view then
		// references this holder.
		view.setTag(R.string.application_name, this);
	}

	public boolean releaseTag() {
		final View view = viewRef.get();
		// Clears only if the tag still holds this holder, so a newer holder on the same view keeps
		// its tag. Returns false once the view is collected.
		final boolean needToClear = view != null && this == view.getTag(R.string.application_name);
		if (needToClear) {
			view.setTag(R.string.application_name, null);
		}
		return needToClear;
	}

	public ViewType getView() {
		return viewRef.get();
	}

}
