package com.evririo.lockscreen.plugins.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.search.suggestions.HistorySuggestionProvider;
import com.evririo.lockscreen.plugins.search.suggestions.SuggestionItem;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A search typed in the search screen loads the provider's results page for the query and is kept
 * in the history that later suggestions come from.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchLoadsProviderResultsAndFeedsHistorySuggestions() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The app builds its plugins in the background; the search screen reports to its plugin.
        for (int i = 0; i < 200 && PluginsController.getDefaultInstance().getSearchPlugin() == null; i++) {
            Thread.sleep(50);
        }
        final SearchProviderEntity provider = SearchProviders.getCurrentProvider(context);
        provider.setProviderParams("http://search.example/web?q=%s");
        final Intent intent = new Intent(context, SearchActivity.class).putExtra("search_provider", provider);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        activity.setSearchText("red cats");
        shadowOf(Looper.getMainLooper()).idle();

        final PullToRefreshWebView results = (PullToRefreshWebView) activity.findViewById(R.id.web_search_results_webview);
        assertEquals("http://search.example/web?q=red+cats",
                shadowOf(results.getRefreshableView()).getLastLoadedUrl());
        final List<SuggestionItem> suggestions = new HistorySuggestionProvider(context).fetchSuggestions("RED");
        assertEquals(1, suggestions.size());
        assertEquals("red cats", suggestions.get(0).getQuery());
    }
}
