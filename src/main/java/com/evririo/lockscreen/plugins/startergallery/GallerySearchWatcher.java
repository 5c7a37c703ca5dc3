/*
 * Reacts to each edit of the search field. While the text is non-empty it makes the result view
 * hosted in the result container visible, and when the text is empty it makes it INVISIBLE. It
 * then passes the text as the query to the Filter of the host's current gallery source. Editor
 * actions are not consumed.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

class GallerySearchWatcher implements TextWatcher, TextView.OnEditorActionListener {

    private final StarterGalleryHost host;

    private final FrameLayout resultContainer;

    public GallerySearchWatcher(StarterGalleryHost host, FrameLayout container) {
        this.host = host;
        this.resultContainer = container;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the first child is checked, matching the single result view the search controller
        // places there.
        View view = resultContainer.getChildAt(0);
        if (view != null) {
            int visibility = (s == null || s.length() <= 0) ? View.INVISIBLE : View.VISIBLE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
        // A null Editable becomes a null query; when the current source or its filter is null, no
        // filtering happens.
        String filter = (s != null) ? s.toString() : null;
        GallerySource source = host.getCurrentGallery();
        if (source != null) {
            Filter sourceFilter = source.getFilter();
            if (sourceFilter != null) {
                sourceFilter.filter(filter);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }
}
