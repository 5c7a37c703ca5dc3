/*
 * Builds the customization list shown in the sliding menu and runs one native ad inside the menu
 * while it is open. The host activity is taken as the MenuListener in onAttach, and onCreateView
 * finds the two ad containers. onActivityCreated builds the adapter from paired label and icon
 * resources and reads how often the list should be rebuilt. Each time the menu is fully opened, an
 * ad is loaded, the list is rebuilt or just reports impressions, and analytics and the listener
 * are notified. onClosed, which onPause also calls while the menu is open, releases the ad;
 * nativeAd, openCount, themeLayoutForced and menuOpen carry this state between calls.
 */
package com.evririo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ads.AbstractNativeAd;
import com.evririo.lockscreen.ads.NativeAdLoader;
import com.evririo.lockscreen.ads.NativeAdStore;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.plugins.search.persistent.SearchEntryPrefs;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.demo.DecorationHost;
import com.evririo.lockscreen.ui.demo.DemoBadge;
import com.evririo.lockscreen.ui.demo.DemoDecoratorCreator;
import com.evririo.lockscreen.ui.slidingmenu.SlidingMenu;
import com.evririo.lockscreen.ui.utils.UiUtils;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.NativeAdsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * List fragment shown in the sliding menu
 *
 */
public class SlidingMenuListFragment extends ListFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, AbstractNativeAd.Listener, SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener {

    private static final String TAG = SlidingMenuListFragment.class.getSimpleName();

    private NativeAdLoader nativeAd;
    private NativeAdStore adsDataProvider = new NativeAdStore();
    private RelativeLayout adLayout;
    private RelativeLayout fixedAdLayout;

    private SharedPreferences mPreferences;
    /**
     * Number of opens that triggers a list rebuild; it is static, so every instance of this
     * fragment shares it.
     */
    protected static int themePromotionFreq;
    /**
     * Counts opens since the last rebuild; onOpened resets it to 1 after each rebuild.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Starts true so that the first open always rebuilds the list; a change to the "pkg_"
     * preference sets it true again.
     */
    private AtomicBoolean themeLayoutForced = new AtomicBoolean(true);
    private MenuListener menuListener = null;
    /**
     * Tracks whether onOpened has run without a matching close, so onPause knows whether to report
     * a close.
     */
    private boolean menuOpen = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement MenuListener, because onOpened and onClosed call it without
            // a null check; any other host fails here with a descriptive ClassCastException.
            menuListener = (MenuListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMenuListListener");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // handling demo
        View view = inflater.inflate(R.layout.sliding_menu, container, false);
        addDemoDecorator(view);
        adLayout = (RelativeLayout)view.findViewById(R.id.settings_ad);
        fixedAdLayout = (RelativeLayout)view.findViewById(R.id.settings_ad_fixed);

        if (AppUtils.isPreloadOnExternalStorage())
            view.setBackgroundColor(16777215);

        if (UiUtils.shouldApplyWindowInsets())
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Pads the top by the status bar inset so the menu content starts below it,
                    // and returns the insets unconsumed so other views still receive them.
                    v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    return insets;
                }
            });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] labels   = getResources().getStringArray(R.array.customization_prefs_labels);
        final String[] iconUris = getResources().getStringArray(R.array.customization_prefs_icons);
        List<Pair<String, BitmapResolver.DrawableProvider>> iconLabels= new ArrayList<Pair<String, BitmapResolver.DrawableProvider>>();

        // Labels and icon URIs are paired by index, so the icon array must be at least as long as
        // the label array or this loop throws.
        for (int i = 0; i < labels.length; i++) {
            iconLabels.add(Pair.create(labels[i], AppUtils.getPreloadDrawableProvider(iconUris[i])));
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Remove the options that should not be shown
        if(!SearchEntryPrefs.isSlidingMenuEntryEnabled(getActivity().getApplicationContext())){
	        	removeOption(iconLabels, PersonalCustomizationAdapter.SLIDE_MENU_OPTIONS.SEARCH_OPTION);
        }

        // The hidden-security flag comes from the app config, and the option is dropped before the
        // adapter is built.
        if (Application.getInstance().getComponentProvider().config.securityOptionHidden.get().booleanValue()) {
        	removeOption(iconLabels, PersonalCustomizationAdapter.SLIDE_MENU_OPTIONS.SECURITY_OPTION);
        }

        final PersonalCustomizationAdapter pca = new PersonalCustomizationAdapter(getActivity(), iconLabels);
        pca.refreshMenuLabels();
        setListAdapter(pca);

        // A value stored in preferences overrides the resource default; refreshList also reruns
        // this method, so the value is read again on every rebuild.
        themePromotionFreq = mPreferences.getInt("theme_promotion_menu_open_freq",
                getResources().getInteger(R.integer.number_of_menu_open_to_reload_themes));
    }

    private void removeOption(List<Pair<String, BitmapResolver.DrawableProvider>> iconLabels, PersonalCustomizationAdapter.SLIDE_MENU_OPTIONS option){
    	// Removes every entry whose label matches the option text, ignoring case, and skips
    	// entries with a null label; the iterator lets entries be removed during the loop.
    	for (final Iterator<Pair<String, BitmapResolver.DrawableProvider>> it = iconLabels.iterator(); it.hasNext(); ) {
    		Pair<String, BitmapResolver.DrawableProvider> inPair = it.next();
    		if (inPair.first != null && inPair.first.equalsIgnoreCase(option.getOption())) {
    			it.remove();
    		}
    	}
    }

    private void sendPromotionEvent() {
        final String generalSetterName = mPreferences.getString("SlidingMenuDynamicOption_general_setter_name", "");
        final boolean promotionEnabled = isMonetizationEnabled(MonetizationAsset.SLIDING_MENU_PROMOTION);

        // An impression is reported only when a dynamic option name is stored and the promotion
        // asset is not suspended.
        if (!TextUtils.isEmpty(generalSetterName) && promotionEnabled) {
            // dynamic option is set
            mPreferences.getString("SlidingMenuDynamicOption_action_url_key", "");
            GA.getInstance(getActivity()).reportBannerImpression(generalSetterName, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter exists only after onActivityCreated has run, hence the null checks in
        // onStart, onStop and onDestroy.
        final PersonalCustomizationAdapter pca = (PersonalCustomizationAdapter) getListAdapter();
        if (pca != null)
            pca.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Logger.debug(TAG, "SlidingMenuListFragment.onDestroy() is called");
        final PersonalCustomizationAdapter pca = (PersonalCustomizationAdapter) getListAdapter();
        if (pca != null)
            pca.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        final PersonalCustomizationAdapter pca = (PersonalCustomizationAdapter) getListAdapter();
        if (pca != null)
            pca.onStart();
    }


    @Override
    public void onOpen() { }

    @Override
    public void onPause() { 
    	super.onPause();
    	
    	//pausing while the menu is open is handled as closing the menu
    	if (menuOpen) {
    		onClosed();
    		menuOpen = false;
    	}
	}

    @Override
    public void onOpened() {
        loadNativeAd();
        menuOpen = true;
        // Refresh the list if the theme layout is forced
        // or the menu was opened the configured number of times
        boolean update5thTimeOfOpen;
        // With a frequency of 5, the first open rebuilds the list because themeLayoutForced is
        // still true, and the count is reset to 1. Later opens raise the count to 2, 3, 4 and then
        // 5, so the fifth open after the first rebuilds again. After that, a rebuild happens on
        // every fourth open.
        update5thTimeOfOpen = (openCount.addAndGet(1) == themePromotionFreq);
        // compareAndSet clears the forced flag in the same step that reads it, so one forced
        // request causes exactly one rebuild.
        if (themeLayoutForced.compareAndSet(true, false) || update5thTimeOfOpen) {
            openCount.set(1);
            Logger.debug(TAG, "updateSettingsList");
            refreshList();
        } else {
            // When the list is not rebuilt, the existing adapter still reports its promotion
            // impressions for this open.
            final PersonalCustomizationAdapter pca = (PersonalCustomizationAdapter) getListAdapter();
            if (pca != null)
                pca.reportPromotionImpressions();
        }
        GA.getInstance(getActivity()).reportPluginSettingsOpened();
        sendPromotionEvent();
        AppRightManager.addMarker("Sliding Menu opened");
        menuListener.onMenuStateChanged();
    }
    
    private void loadNativeAd() {
        if (isMonetizationEnabled(MonetizationAsset.INLINE_NATIVE_AD)) {
            // The ad is skipped when the inline ad asset is suspended, or when no configuration
            // exists for this placement or the configuration is disabled.
            NativeAdsData adsData = adsDataProvider.getConfiguration("com.evririo.lockscreen.slidingmenu");

            if ((adsData == null) || !adsData.isEnabled())
                return;

            // The container's current height chooses the ad size; before layout it is 0, which
            // selects the fixed container.
            int size = adLayout.getHeight();
            int smallSize = (int) getResources().getDimension(R.dimen.facebook_native_ad_small_layout_height);
            int bigSize = (int) getResources().getDimension(R.dimen.facebook_native_ad_big_layout_height);

            // AdMob ads use their own height thresholds in place of the Facebook ones.
            if (adsData.getAdType().equals(AdTypes.ADMOB)) {
                smallSize = (int) getResources().getDimension(R.dimen.native_ad_small_app_layout_height);
                bigSize = (int) getResources().getDimension(R.dimen.native_ad_big_layout_height);
            }

            // The retry count is taken from the previous loader before it is replaced, so retries
            // continue across reloads.
            int retryCount = nativeAd != null ? nativeAd.getRetryCount() : 0;

            // Both containers are emptied first, so only the new ad is shown whichever container
            // it uses.
            adLayout.removeAllViews();
            fixedAdLayout.removeAllViews();

            // For example, a height at or above the big threshold gives a Big ad in adLayout. A
            // height between the two thresholds gives a Small ad in adLayout. Anything smaller
            // gives a Small ad in fixedAdLayout, which stays hidden until onLoaded shows it.
            if (size >= bigSize) {
                nativeAd = new NativeAdLoader(getContext(), adsData, AbstractNativeAd.NativeAdSize.Big, adLayout, this);
                nativeAd.setAdName("NativeAd_big");
            }
            else if (size >= smallSize)
                nativeAd = new NativeAdLoader(getContext(), adsData, AbstractNativeAd.NativeAdSize.Small, adLayout, this);
            else
                nativeAd = new NativeAdLoader(getContext(), adsData, AbstractNativeAd.NativeAdSize.Small, fixedAdLayout, this);

            nativeAd.setRetryCount(retryCount);

            nativeAd.loadAd();
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.debug(TAG, "onSharedPreferenceChanged key is empty or null");
            return;
        } else if (key.equalsIgnoreCase("pkg_")) {
            Logger.debug(TAG, "isThemeLayoutForced.set(true)");
            themeLayoutForced.set(true);
        } else if (key.equalsIgnoreCase("theme_promotion_menu_open_freq")) {
            themePromotionFreq = sharedPreferences.getInt("theme_promotion_menu_open_freq", themePromotionFreq);
        }
    }


    public void onClosed() {
        // The ad is released before the listener is told, so the host sees a menu without a live
        // ad.
        releaseNativeAd();
        GA.getInstance(getActivity()).reportPluginSettingsClosed();
        AppRightManager.addMarker("Sliding Menu closed");
        menuListener.onMenuStateChanged();
    }

    private void releaseNativeAd() {
        if (nativeAd != null) {
            // An ad that never finished loading is reported as a failed request before it is
            // released.
            if (!nativeAd.isLoaded())
                nativeAd.reportRequestFailed();

            nativeAd.release();
            nativeAd = null;
        }

        if (fixedAdLayout != null)
            fixedAdLayout.setVisibility(View.GONE);
    }

    private boolean isMonetizationEnabled(MonetizationAsset asset) {
        return Application.getInstance().getSuspendMonetization().isMonetizationEnabled(asset);
    }

    public void refreshList() {
        // Rebuilds the adapter from resources and preferences by rerunning onActivityCreated, then
        // tells the new adapter to redraw.
        onActivityCreated(null);
        final PersonalCustomizationAdapter pca = (PersonalCustomizationAdapter) getListAdapter();
        if (pca != null)
            pca.notifyDataSetChanged();  //refresh the list
    }


    @Override
    public void onLoaded() {
        // A load result can arrive after releaseNativeAd has set nativeAd to null, so the
        // containers are cleared and hidden instead of showing a stale ad.
        if (nativeAd == null) {
            adLayout.removeAllViews();
            fixedAdLayout.setVisibility(View.GONE);
        }
        else if (nativeAd.getAdContainer() == fixedAdLayout)
            fixedAdLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
        // A new ad replaces a dismissed one only while the ad area is on screen.
        if (adLayout.isShown())
            loadNativeAd();
    }

    @Override
    public void onError(int errorCode) {}

    private void addDemoDecorator(View view) {
        // The demo badge, if one is shown, is added inside the list layout through a
        // DecorationHost callback.
        final RelativeLayout listFragmentLayout = (RelativeLayout) view.findViewById(R.id.list_fragment_layout);

        // demo
        new DemoBadge(new DecorationHost() {
            @Override
            public void addDecorationView(View view, ViewGroup.MarginLayoutParams layoutParams) {
                listFragmentLayout.addView(view, layoutParams);
            }
        }, getContext()).showDemoBadge(getActivity(), DemoDecoratorCreator.DECORATOR_TYPE.ACTIVITY_DECORATOR);
    }

    public interface MenuListener {
        void onMenuStateChanged();
    }
}
