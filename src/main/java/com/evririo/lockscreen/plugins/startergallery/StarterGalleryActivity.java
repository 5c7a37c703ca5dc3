/*
 * Shows the starter gallery as a standalone settings screen, with a page host, tabbed pager and
 * search controls, and reports user actions to analytics tagged "Settings". onCreate sets the
 * layout, builds the repository and the host, collects the views into a holder, binds pager and
 * tabs, then wires search. The holder and the search controller exist only after onCreate has
 * finished. The repository resumes on every onResume, the popup menu is dismissed on pause, and
 * search is closed on stop or by back.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.startergallery.data.CachedGalleryRepository;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * Starter Gallery activity.
 */
public class StarterGalleryActivity extends DimmableActivity implements StarterGalleryHost.Callback {
    /**
     * All Activity main views holder class.
     */
    private static class ActivityViews {
        private final CustomSlidingTabLayout tabLayout;
        private final ViewGroup searchBar;
        private final ImageButton startSearchButton;
        private final ImageButton searchCloseButton;
        private final EditText searchEditText;
        private final FrameLayout filterResultsPanel;
        private final ViewPager viewPager;

        /**
         * Must run after setContentView, because every lookup searches the activity's current
         * content; initialize then applies the shared styling.
         */
        ActivityViews(@NonNull final Activity activity) {
            tabLayout = (CustomSlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
            searchBar = (ViewGroup) activity.findViewById(R.id.search_bar);
            startSearchButton = (ImageButton) activity.findViewById(R.id.start_search);
            searchCloseButton = (ImageButton) activity.findViewById(R.id.search_close_btn);
            searchEditText = (EditText) activity.findViewById(R.id.search_edit_text);
            filterResultsPanel = (FrameLayout) activity.findViewById(R.id.panel_filter_results);
            viewPager = (ViewPager) activity.findViewById(R.id.viewpager);

            initialize(activity.getApplicationContext());
        }

        private void initialize(final Context context) {
            // The search bar starts hidden until a search is opened.
            searchBar.setVisibility(View.GONE);

            tabLayout.setCustomTabView(R.layout.tab_indicator, R.id.tab_text);
            // -1 as an ARGB int is 0xFFFFFFFF, so the selected tab indicator is opaque white;
            // dividers are hidden by being transparent.
            tabLayout.setSelectedIndicatorColors(-1);
            tabLayout.setDividerColors(Color.TRANSPARENT);

            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them on swipe.
            viewPager.setOffscreenPageLimit(3);
            // Child clipping is off so transformed pages are not cut at the pager bounds.
            viewPager.setClipChildren(false);
            viewPager.setPageTransformer(true, new GalleryPageTransformer());

            searchEditText.setTypeface(Typefaces.WhitneyMedium.getInstance(context));
        }
    }

    /**
     * Created in onCreate and resumed in every onResume.
     */
    @Nullable private PluginRepository galleryPresenter;
    @NonNull private final StarterGalleryAdapter.MenuView popupMenuView = new PopupMenuController();
    /**
     * Assigned by setupSearch at the end of onCreate; the gallery listener exists before that,
     * hence its null checks.
     */
    @Nullable private GallerySearchController searchViewHelper;
    @Nullable private ActivityViews viewHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.unlockOrientationIfBigScreen(this);
        setContentView(R.layout.starter_gallery_main_layout);

        final GA tracker = GA.getInstance(this);
        tracker.reportPluginSettingOpened();
        // Forwards gallery events to analytics with the "Settings" source; settings launches are
        // ignored on this screen.
        final StarterGalleryAdapter.GalleryListener galleryListener = new StarterGalleryAdapter.GalleryListener() {
            @Override
            public void onPluginStatusChanged(final Plugin item, final boolean newEnableStatus) {
                // The gallery name comes from the search controller, so status changes before
                // setupSearch are not reported.
                if (null != searchViewHelper) {
                    tracker.reportStarterEnabled(item.getStarterName(), searchViewHelper.getGalleryName(), newEnableStatus,
                            "Settings");
                }
            }

            @Override
            public void onGalleryMenuClick(final Plugin relatedItem, final String menuId) {
                tracker.reportStarterMenuClick(relatedItem.getStarterName(), menuId, "Settings");
            }

            @Override
            public void onLaunchSettingsIntent(final Plugin relatedItem) {
            }

            @Override
            public void onPluginAction(final Plugin item) {
                // Only actions taken while search is open count as search actions, and the current
                // query is reported with them.
                if (null != searchViewHelper && searchViewHelper.isOpen()) {
                    tracker.reportStarterSearch(searchViewHelper.getQuery(), "Settings");
                }
            }
        };
        // The activity itself serves as the repository's context.
        galleryPresenter = new PluginRepository(
                new CachedGalleryRepository(Application.getInstance()),
                this,
                PluginsController.getDefaultInstance()
        );

        // The activity is both the host's context and its page-change callback.
        final StarterGalleryHost host = StarterGalleryHost.create(this, galleryListener, this, galleryPresenter, popupMenuView);
        // Built after setContentView and before setupSearch, which reads its views.
        viewHolder = new ActivityViews(this);
        viewHolder.viewPager.setAdapter(host);
        viewHolder.tabLayout.setViewPager(viewHolder.viewPager);

        setupSearch(host);
    }

    @Override
    public void onResume() {
        super.onResume();

        galleryPresenter.resume();
    }

    @Override
    public void onBackPressed() {
        // A true result from closeSearch ends the press here; a false one falls through to the
        // default back handling.
        if (!searchViewHelper.closeSearch(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        popupMenuView.dismissMenu();
    }

    @Override
    public void onStop() {
        // Search is closed before super.onStop so the activity does not come back with it open.
        searchViewHelper.closeSearch(this);
        super.onStop();
    }

    /**
     * Setup search controllers and listeners.
     *
     * @param host Gallery host.
     */
    private void setupSearch(@NonNull final StarterGalleryHost host) {
        searchViewHelper = new GallerySearchController(this, host,
                viewHolder.searchBar, viewHolder.searchEditText,
                viewHolder.filterResultsPanel);

        GA tracker = GA.getInstance(this);

        // One listener serves three views by id: the search button reports a start and opens
        // search, while the close button and the results panel both close it.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.start_search:
                            tracker.reportStarterStart("Settings");
                        searchViewHelper.openSearch();
                        break;
                    case R.id.search_close_btn:
                    case R.id.panel_filter_results:
                        searchViewHelper.closeSearch(StarterGalleryActivity.this);
                        break;
                }
            }
        };

        viewHolder.filterResultsPanel.setOnClickListener(clickListener);
        viewHolder.startSearchButton.setOnClickListener(clickListener);
        viewHolder.searchCloseButton.setOnClickListener(clickListener);

        // One watcher receives both text changes and editor actions from the input and works
        // against the page host and the results panel.
        final GallerySearchWatcher searchWatcher = new GallerySearchWatcher(host, viewHolder.filterResultsPanel);
        viewHolder.searchEditText.addTextChangedListener(searchWatcher);
        viewHolder.searchEditText.setOnEditorActionListener(searchWatcher);
    }

    @Override
    public void onActivePageChanged(final GallerySource activePage) {
        // Search is offered only on pages that supply a result view; the active tab builds its
        // result list on demand, so this call also creates it.
        viewHolder.startSearchButton.setEnabled(activePage.getResultView() != null);
        GA.getInstance(this).reportStarterImpression(activePage.getName(), "Settings");
    }
}
