/*
 * Shows and hides a search panel for the host's current gallery source. Opening empties the input,
 * fades the panel in, focuses the field and raises the soft keyboard, then places the current
 * source's result view, still invisible, into the result container. Closing hides the keyboard
 * when an activity is given, empties the input, resets the source's filter with a null query and
 * hides both containers. Whether search is open is judged from the panel container's visibility.
 * The query and gallery-name getters read the live field and current source at call time.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;

public class GallerySearchController {
    private final ViewGroup container;
    private final EditText searchInput;
    private final FrameLayout resultContainer;
    private final Context context;
    private final StarterGalleryHost gallery;

    public GallerySearchController(@NonNull Context context,
            @NonNull StarterGalleryHost gallery,
            @NonNull ViewGroup container,
            @NonNull EditText input,
            @NonNull FrameLayout resultContainer) {
        this.container = container;
        this.searchInput = input;
        this.resultContainer = resultContainer;
        this.context = context;
        this.gallery = gallery;
    }

    public void openSearch() {
        // Each search starts from an empty query.
        searchInput.setText(null);
        container.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        container.startAnimation(animation);
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);

        // Any earlier result view is removed before the current source's view is added, so the
        // container holds at most one child, which starts invisible here.
        resultContainer.removeAllViews();
        resultContainer.setVisibility(View.VISIBLE);
        View resultView = gallery.getCurrentGallery().getResultView();
        resultView.setVisibility(View.INVISIBLE);
        resultContainer.addView(resultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean closeSearch(@Nullable Activity activity) {
        // Any state other than GONE counts as open here, so a panel that is INVISIBLE is still
        // cleaned up; isOpen, by contrast, reports true only for VISIBLE.
        boolean opened = (container.getVisibility() != View.GONE);
        if (!opened) {
            return false;
        }
        // Without an activity there is no window token, so the keyboard is left alone and only the
        // field and panels are reset.
        if (activity != null) {
            IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
        searchInput.clearFocus();
        searchInput.setText(null);

        Filter filter = gallery.getCurrentGallery().getFilter();
        if (filter != null) {
            // Passing null clears the query the source's filter last received.
            filter.filter(null);
        }

        container.setVisibility(View.GONE);
        // Detaching the result view lets the next openSearch add a source's view again without it
        // already having a parent, which addView would reject.
        resultContainer.removeAllViews();
        resultContainer.setVisibility(View.GONE);
        return true;
    }

    private Context getContext() {
        return context;
    }

    public boolean isOpen() {
        return (container.getVisibility() == View.VISIBLE);
    }

    public String getQuery() {
        return searchInput.getText().toString();
    }

    public String getGalleryName() {
        return gallery.getCurrentGallery().getName();
    }
}
