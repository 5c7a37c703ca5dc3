/*
 * Contract a search screen implements so helpers such as the suggestion list can drive it: they
 * toggle the keyboard, read or change the query and its hint, reach the suggestion controller and
 * provider, and open result URLs.
 */
package com.evririo.lockscreen.plugins.search;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.search.suggestions.SuggestionClickListener;

public interface SearchHost {

    public void hideKeyboard();

    public void showKeyboard();

    void setSearchHint(String hint);

    public SuggestionClickListener getSuggestionsController();

    ILockScreenPlugin getPlugin();

    void clearQuery();

    SearchProviderEntity getSearchProvider();

    String getQueryHint();

    String getSearchQuery();

    void openSearchUrl(String url);

    void setSearchText(String query);
}
