/*
 * Hosts the starter gallery as a slider plugin on the lock screen. The constructor builds the
 * repository and two tab pages, the views are inflated only after the plugin is attached to an
 * activity, and the pager is bound on expand and unbound on collapse. Both pages share the
 * repository, the popup menu controller and the page host. This class is their page-change
 * callback and the gallery listener that forwards user actions to analytics tagged "Starter".
 * Expand resumes the repository, and collapse pauses it after closing any open menu or search.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginMarker;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.startergallery.data.CachedGalleryRepository;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * {@link StarterGalleryPlugin} controller class
 */
public class StarterGalleryPlugin extends ReaderPlugin implements PluginMarker, StarterGalleryHost.Callback,
        StarterGalleryAdapter.GalleryListener {

    private static final String TAG = StarterGalleryPlugin.class.getSimpleName();
    /**
     * Main-thread handler; onAttachedToActivity posts view creation through it.
     */
    private final Handler mHandler = ExecutorsController.INSTANCE.UI_THREAD;
    /**
     * Shared by both tab pages; resumed in onExpand and paused in onCollapse.
     */
    private PluginRepository mGalleryPresenter;
    private final StarterGalleryAdapter.MenuView popupMenuView;
    private StarterGalleryHost mPageAdapter;
    /**
     * Assigned in initViews; onCollapse and handleBackButton call it, so they expect the posted
     * initViews to have run.
     */
    private GallerySearchController searchViewHelper;

    /**
     * These view fields stay null until initViews runs on the UI thread after attachment.
     */
    private ViewGroup mMainLayout;
    private ViewPager mViewPager;
    private CustomSlidingTabLayout mTabLayout;
    private ViewGroup mSearchInputPanel;
    private ImageButton mSearchBtn;
    private EditText mSearchEditText;

    public StarterGalleryPlugin(Context context) {
        super(context);
        mAnimatedChildWithView.setAnimationEnabled(false);
        mTitleTypeface = Typefaces.WhitneyBook.getInstance(context);
        mDescTypeface = Typefaces.WhitneyLight.getInstance(context);
        CachedGalleryRepository repository = new CachedGalleryRepository(Application.getInstance());
        // The anonymous subclass keeps the gallery from opening itself: when the chosen plugin's
        // starter name equals this plugin's id, the call is only logged; any other plugin opens
        // normally.
        mGalleryPresenter = new PluginRepository(repository, getContext(), PluginsController.getDefaultInstance()) {
            @Override
            public void launchPluginOpen(Plugin plugin) {
                if (plugin.getStarterName().equals(StarterGalleryPlugin.this.getPluginId())) {
                    Logger.debug(TAG, "launchPluginOpen - ignoring call to open itself");
                } else {
                    super.launchPluginOpen(plugin);
                }
            }
        };
        popupMenuView = new PopupMenuController();
        // Popular and Active pages get the same repository, this object as listener and the same
        // popup menu, so a menu opened on either page is dismissed by one call.
        GallerySource[] pages = { new PopularTabPage(mContext, mGalleryPresenter, this, popupMenuView),
                new ActiveTabPage(mContext, mGalleryPresenter, this, popupMenuView) };
        // This object is the host's callback and receives onActivePageChanged.
        mPageAdapter = new StarterGalleryHost(this, pages);
    }

    private void initViews() {
        // The context is wrapped in the preference theme so the inflated layout resolves its
        // styled attributes from it.
        mMainLayout = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.Theme_Preference_NoTitlebar))
                .inflate(R.layout.starter_gallery_main_layout, null);
        mTabLayout = (CustomSlidingTabLayout) mMainLayout.findViewById(R.id.sliding_tabs);
        mTabLayout.setCustomTabView(R.layout.tab_indicator, R.id.tab_text);
        // -1 as an ARGB int is 0xFFFFFFFF, so the selected tab indicator is opaque white; dividers
        // are hidden by being transparent.
        mTabLayout.setSelectedIndicatorColors(-1);
        mTabLayout.setDividerColors(Color.TRANSPARENT);
        mViewPager = (ViewPager) mMainLayout.findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // on swipe.
        mViewPager.setOffscreenPageLimit(4);
        // Child clipping is off so transformed pages are not cut at the pager bounds.
        mViewPager.setClipChildren(false);
        mViewPager.setPageTransformer(true, new GalleryPageTransformer());
        mSearchInputPanel = (ViewGroup) mMainLayout.findViewById(R.id.search_bar);
        // The search bar starts hidden; onPluginAction later treats its visibility as the sign
        // that a search is in progress.
        mSearchInputPanel.setVisibility(View.GONE);
        mSearchBtn = (ImageButton) mMainLayout.findViewById(R.id.start_search);
        ImageButton closeSearchBtn = (ImageButton) mMainLayout.findViewById(R.id.search_close_btn);
        mSearchEditText = (EditText) mMainLayout.findViewById(R.id.search_edit_text);
        mSearchEditText.setTypeface(Typefaces.WhitneyMedium.getInstance(mContext));
        FrameLayout resultsPanel = (FrameLayout) mMainLayout.findViewById(R.id.panel_filter_results);
        searchViewHelper = new GallerySearchController(getContext(), mPageAdapter, mSearchInputPanel, mSearchEditText, resultsPanel);

        // One listener serves three views by id: the search button reports a start and opens
        // search, while the close button and the results panel both close it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.start_search:
                            GA.getInstance(getContext()).reportStarterStart("Starter");
                        searchViewHelper.openSearch();
                        break;
                    case R.id.search_close_btn:
                    case R.id.panel_filter_results:
                        searchViewHelper.closeSearch(getActivity());
                        break;
                }
            }
        };
        resultsPanel.setOnClickListener(clickListener);
        mSearchBtn.setOnClickListener(clickListener);
        closeSearchBtn.setOnClickListener(clickListener);

        // One watcher receives both text changes and editor actions from the input and works
        // against the page host and the results panel.
        GallerySearchWatcher searchWatcher = new GallerySearchWatcher(mPageAdapter, resultsPanel);
        mSearchEditText.addTextChangedListener(searchWatcher);
        mSearchEditText.setOnEditorActionListener(searchWatcher);
    }

    // Plugin methods
    @Override
    public Drawable getDefaultSettingsIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_settings_addplugin_icon));
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return mContext.getResources().getDrawable(R.drawable.add_new_plugin_icon);
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_add_new_plugin_icon));
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        return getDefaultSettingsIcon();
    }

    @Override
    public void update(int screen, boolean isUserAction) {
    }

    @Override
    public INotification getNotification(int screen) {
        return null;
    }

    @Override
    public void unlock(int screen) {
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        return 1;
    }

    @Override
    public String getName() {
        return getContext().getResources().getString(R.string.starter_gallery_plugin_name);
    }

    @Override
    public String getDescription() {
        return getContext().getResources().getString(R.string.starter_gallery_plugin_desc);
    }

    @Override
    public String getScreenInfo(int screen) {
        return null;
    }

    @Override
    public Intent getSettingsIntent() {
        return null;
    }

    @Override
    public String getPackageName() {
        return getPluginId();
    }

    @Override
    public String getScreenDescription(int screen) {
        return getDescription();
    }

    @Override
    protected void onAttachedToActivity(@NonNull final Activity activity) {
        super.onAttachedToActivity(activity);
        // View creation is posted to the UI thread rather than done inline, and the layout is
        // handed to the animated child only after initViews has filled the view fields.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initViews();
                mAnimatedChildWithView.setView(mMainLayout);
            }
        });
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    @Override
    public void onPluginStatusChanged(final Plugin item, final boolean newEnableStatus) {
        // With no current page the gallery name is null, and the report is still sent.
        final GallerySource page = mPageAdapter.getCurrentGallery();
        final String name = (null == page) ? null : page.getName();
        GA.getInstance(getContext()).reportStarterEnabled(item.getStarterName(), name,
                newEnableStatus, "Starter");
    }

    @Override
    public void onExpand(SliderChild who) {
        super.onExpand(who);
        // The repository resumes before the adapter is bound; the tab strip is bound last so it
        // reads the pages from the pager's adapter.
        mGalleryPresenter.resume();
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onCollapse(SliderChild who) {
        super.onCollapse(who);
        // The menu and search close before the pager is torn down.
        popupMenuView.dismissMenu();
        searchViewHelper.closeSearch(getActivity());
        // Unbinds only when an adapter is attached, so a repeated collapse skips this; the tab
        // strip lets go of the pager before the pager drops its adapter.
        if (mViewPager.getAdapter() != null) {
            mTabLayout.setViewPager(null);
            mViewPager.setAdapter(null);
        }
        mGalleryPresenter.pause();
    }

    @Override
    protected int getSliderColor() {
        return ContextCompat.getColor(getContext(), R.color.starter_gallery_content_background);
    }

    @Override
    public int getTitleBackColor() {
        return ContextCompat.getColor(getContext(), R.color.starter_gallery_title_back);
    }

    @Override
    public int getTitleFontColor() {
        return ContextCompat.getColor(getContext(), R.color.starter_gallery_title_font);
    }

    @ColorInt
    @Override
    public int getDescriptionFontColor() {
        return ContextCompat.getColor(getContext(), R.color.starter_gallery_description_font);
    }

    @Override
    public void onActivePageChanged(final GallerySource activePage) {
        // Search is offered only on pages that supply a result view; the active tab builds its
        // result list on demand, so this call also creates it.
        mSearchBtn.setEnabled(activePage.getResultView() != null);
        GA.getInstance(mContext).reportStarterImpression(activePage.getName(), "Starter");
    }

    @Override
    public void onPluginAction(final Plugin item) {
        // A visible search bar means the action came during a search, so the typed query is
        // reported with it.
        if (mSearchInputPanel.getVisibility() == View.VISIBLE) {
            GA.getInstance(getContext()).reportStarterSearch(mSearchEditText.getText().toString(), "Starter");
        }
    }

    @Override
    public void onGalleryMenuClick(final Plugin relatedItem, final String menuId) {
        GA.getInstance(getContext()).reportStarterMenuClick(relatedItem.getStarterName(), menuId, "Starter");
    }

    @Override
    public void onLaunchSettingsIntent(final Plugin relatedItem) {
        // Reopens this gallery plugin through the locker activity at screen 0; nothing happens
        // when no activity is attached.
        final LockerActivity activity = (LockerActivity) getActivity();
        if (null != activity) {
            activity.openPlugin(getPluginId(), 0, true);
        }
    }

    @Override
    public boolean handleBackButton() {
        // An open search takes the press by closing; otherwise the base class decides, and the
        // outcome is logged.
        final boolean result = searchViewHelper.closeSearch(getActivity()) ? true : super.handleBackButton();
        Logger.debug(TAG, "handleBackButton() returned: " + result);
        return result;

    }

    @Override
    public boolean isTrashable() {
        // The gallery can be trashed only while the pinned preference is false.
        final Boolean pinned = Application.getInstance().getComponentProvider().preferences.starterGalleryPinned.get();
        return !pinned;
    }
}
