package com.evririo.lockscreen.plugins.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * A search typed in the search screen loads the provider's results page for the query and is kept
 * in the history that later suggestions come from. Only the provider's own pages get the reporting
 * bridge, not an outside site a result links to.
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
        final WebView webView = results.getRefreshableView();
        final ShadowWebView web = shadowOf(webView);
        web.pushEntryToHistory("http://search.example/web?q=red+cats");
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://cats.example/red");
        web.pushEntryToHistory("http://cats.example/red");
        assertNull(web.getJavascriptInterface("webReport"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(web.getJavascriptInterface("webReport"));
        final List<SuggestionItem> suggestions = new HistorySuggestionProvider(context).fetchSuggestions("RED");
        assertEquals(1, suggestions.size());
        assertEquals("red cats", suggestions.get(0).getQuery());
    }
}
