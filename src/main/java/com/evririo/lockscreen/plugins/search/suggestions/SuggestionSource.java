/*
 * Base for suggestion sources: each keeps the application context and returns matches for a query,
 * possibly null.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;

import java.util.List;

public abstract class SuggestionSource {
    protected Context mContext;
    public SuggestionSource(Context context) {
        mContext = context.getApplicationContext();
    }
    public abstract List<SuggestionItem> fetchSuggestions(String query);
}
