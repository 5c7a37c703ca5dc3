/*
 * Supplies history suggestions from SearchHistoryStore: the 100 most recent queries when nothing
 * is typed, otherwise up to six stored queries starting with the typed text.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;

import com.evririo.lockscreen.plugins.search.persistent.SearchHistoryStore;

import java.util.List;

public class HistorySuggestionProvider extends SuggestionSource {
    public HistorySuggestionProvider(Context context) {
        super(context);
    }

    @Override
    public List<SuggestionItem> fetchSuggestions(String query) {
        SearchHistoryStore historyStore = SearchHistoryStore.getInstance(mContext);
        if (query == null || query.isEmpty()) {
            return historyStore.getDefaultHistory();
        }
        return historyStore.getSuggestions(query);
    }
}
