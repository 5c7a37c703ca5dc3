// Stand-in for the Yahoo Search SDK (not served): a suggestion row. No suggestion server stands behind
// the stand-in, so none is shown.
package com.yahoo.mobile.client.share.search.suggest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.share.search.interfaces.ISearchAssistController;

public class SearchAssistItem extends LinearLayout {
    private ISearchAssistController searchController;

    public SearchAssistItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAssistItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSearchController(ISearchAssistController searchController) {
        this.searchController = searchController;
    }
}
