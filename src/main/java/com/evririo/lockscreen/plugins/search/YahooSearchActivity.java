/*
 * Search screen built on BaseSearchActivity that brings its panel in on entry and slides it out
 * before closing. Intent extras choose the entry animation and its start offsets.
 * SearchPanelAnimator moves the root layout and reports back through onExpand and onCollapse.
 * finish() only starts the exit animation, and onCollapse does the real finish.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BaseSearchActivity;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.SystemUiImmersiveController;
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity;

public class YahooSearchActivity extends BaseSearchActivity implements SearchPanelAnimator.PanelListener  {

    /**
     * True selects the scale-in entry; false selects the slide-in from the offsets.
     */
    private boolean fromSearchEntry;
    /**
     * Stays true until the first onResume plays the entry animation, so later resumes don't replay
     * it.
     */
    private boolean pendingEntryAnimation = true;
    private int startOffsetX;
    private int startOffsetY;
    private View rootLayout;
    private SearchPanelAnimator panelAnimator;
    private EditText mEditText;
    private YahooHeaderViewHolder headerViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // Without extras the offsets stay 0 and the slide-in entry is used.
        if (extras != null) {
            startOffsetX = extras.getInt("start_animation_offset_x", 0);
            startOffsetY = extras.getInt("start_animation_offset_y", 0);
            fromSearchEntry = extras.getBoolean("from_search_entry", false);
        }

        headerViewHolder = (YahooHeaderViewHolder) findViewById(R.id.yahoo_search_box_container);
        mEditText = headerViewHolder.getSearchEditText();
        rootLayout = findViewById(R.id.search_activity_root_layout);
        View iconView = findViewById(R.id.search_icon);
        iconView.setOnClickListener(searchClickListener);
        // The root layout is the panel that moves, while the search icon receives the drags and,
        // on a single tap, the search click.
        panelAnimator = new SearchPanelAnimator(getApplicationContext(), rootLayout, iconView, this);
        SystemUiImmersiveController.setTranslucentNavigation(getWindow());
    }

    @Override
    public void onStart() {
        super.onStart();

        Context ctx = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Read again on every start, so a changed preference takes effect the next time the screen
        // is shown.
        boolean needHideStatusBar = sharedPreferences.getBoolean(getString(R.string.setting_hide_status_bar), false);
        Window window = getWindow();
        if (needHideStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WebViewController.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingEntryAnimation) {
            View barView = findViewById(R.id.search_bar_container);
            View suggestionView = findViewById(R.id.search_suggestion_container);
            panelAnimator.show(barView, suggestionView, startOffsetX, startOffsetY, fromSearchEntry);
            pendingEntryAnimation  = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        WebViewController.getInstance().unregister(this);
    }

    @Override
    public void finish() {
        // super.finish() is deferred to onCollapse so the window stays until the slide-out ends;
        // slideOut ignores repeated calls.
        panelAnimator.slideOut();
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onCollapse() {
        super.finish();
        // Zero animations suppress the default window exit transition, since the panel has already
        // moved off-screen.
        overridePendingTransition(0, 0);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty or whitespace-only queries are ignored. Otherwise the query goes to the
            // header's search controller, and a "Native" search is reported for the current search
            // plugin.
            String query = mEditText.getText().toString().trim();
            if(!query.isEmpty()) {
                headerViewHolder.getSearchController().submitQueryString(query);
                ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getSearchPlugin();
                GA.getInstance(getApplicationContext()).reportPluginSearch(
                        plugin.getPluginId(), SearchProviderEntity.ProviderName.YAHOO.toString(),
                        "Native", "NA");
            }
        }
    };
    public static class YahooIntentBuilder extends SearchActivity.IntentBuilder{
        @Override
        protected Intent createIntent(Context context) {
            return new Intent(context, YahooSearchActivity.class);
        }
    }
}
