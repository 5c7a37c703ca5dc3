// Stand-in for the Yahoo Search SDK (not served): its search screen. Built by IntentBuilder with a
// custom header, it shows that header (a search box) and hands each query, as a search URL on the
// app's search server setting, to the app's browser implementation (the plugin Factory's IBrowser).
// No suggestion server stands behind it, so it shows no suggestions.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.sdk.search.R;
import com.yahoo.mobile.client.share.search.interfaces.IFactory;
import com.yahoo.mobile.client.share.search.interfaces.ISearchController;
import com.yahoo.mobile.client.share.search.interfaces.ISearchViewHolder;
import com.yahoo.mobile.client.share.search.settings.SearchSettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends FragmentActivity implements ISearchController {
    static final String EXTRA_CUSTOM_HEADER = "yssdk_custom_header";
    static final String EXTRA_CUSTOM_SEARCH_ASSIST = "yssdk_custom_search_assist";
    static final String EXTRA_CONTACT_SUGGESTIONS = "yssdk_contact_suggestions";
    static final String EXTRA_APP_SUGGESTIONS = "yssdk_app_suggestions";
    static final String EXTRA_HISTORY_ITEMS = "yssdk_history_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int header = getIntent().getIntExtra(EXTRA_CUSTOM_HEADER, 0);
        if (header == 0) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setId(R.id.search_activity_root_layout);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bar = new FrameLayout(this);
        bar.setId(R.id.search_bar_container);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout suggestions = new FrameLayout(this);
        suggestions.setId(R.id.search_suggestion_container);
        root.addView(suggestions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View headerView = LayoutInflater.from(this).inflate(header, bar, false);
        bar.addView(headerView);
        setContentView(root);
        if (headerView instanceof ISearchViewHolder) {
            ((ISearchViewHolder) headerView).setSearchController(this);
        }
    }

    @Override
    public void submitQueryString(String query) {
        String url;
        try {
            String template = getString(R.string.search_server_url_default_value);
            String encoded = URLEncoder.encode(query, "UTF-8");
            url = template.contains("%s") ? String.format(template, encoded) : template + encoded;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        IFactory plugin = SearchSettingsManager.getInstance().getFactory();
        Intent intent = plugin != null && plugin.getBrowser() != null
                ? plugin.getBrowser().getIntent(this, url, "search")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on the device: the query goes nowhere
        }
    }

    /** Makes the intent that opens a SearchActivity (or the subclass that createIntent names). */
    public static class IntentBuilder {
        private final Bundle extras = new Bundle();

        protected Intent createIntent(Context context) {
            return new Intent(context, SearchActivity.class);
        }

        public void setCustomHeader(int layoutId) {
            extras.putInt(EXTRA_CUSTOM_HEADER, layoutId);
        }

        public void setCustomSearchAssist(int layoutId) {
            extras.putInt(EXTRA_CUSTOM_SEARCH_ASSIST, layoutId);
        }

        public void showContactSuggestions(boolean show) {
            extras.putBoolean(EXTRA_CONTACT_SUGGESTIONS, show);
        }

        public void showAppSuggestions(boolean show) {
            extras.putBoolean(EXTRA_APP_SUGGESTIONS, show);
        }

        public void setNumberOfHistoryItems(int count) {
            extras.putInt(EXTRA_HISTORY_ITEMS, count);
        }

        public Intent buildIntent(Context context) {
            Intent intent = createIntent(context);
            intent.putExtras(extras);
            return intent;
        }
    }
}
