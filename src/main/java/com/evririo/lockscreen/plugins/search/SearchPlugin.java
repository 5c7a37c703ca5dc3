/*
 * Exposes search as a lock screen plugin shown only in the slider, never in the carousel. Opening
 * it through unlock or a search entry starts either the Yahoo search SDK screen or SearchActivity,
 * chosen by the current search provider, and reports the opening to analytics. Unlock parameters
 * are copied into the intent as integer extras, which SearchActivity reads as its start animation
 * offsets.
 */
package com.evririo.lockscreen.plugins.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.PluginViewType;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity.ProviderName;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.sliderPlugin.SearchSliderChild;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Plugin that opens the search screen, either the default one or the Yahoo search sdk.
 */
public class SearchPlugin extends AbstractPlugin {

	public SearchPlugin(Context context) {
		super(context);
	}

	/**
	 * Created on the first non-carousel getChild call and returned for every screen after that.
	 */
	private AbstractAnimatedChild mChild = null;

	@Override
	public void update(int screen, boolean force) {
	}

	@Override
	public AbstractAnimatedChild getChild(int screen, PluginViewType view) {
		// In carousel mode there is no view, which matches getScreenCount returning 0 there.
		if (view == PluginViewType.Carousel){
			// no carousel mode
			return null;
		}
		if (mChild == null) {
			mChild = new SliderPluginChild(getContext(), false);
		}
		return mChild;
	}

	@Override
	public INotification getNotification(int screen) {
		return null;
	}

	@Override
	public void unlock(int screen) {
		unlock(screen, null);
	}

	@Override
	public void unlock(int screen, @Nullable Map<String, String> unlockParameters) {
		// The last argument is false, so SearchActivity is told it was not opened from a search
		// entry.
		launchSearchActivity(screen, unlockParameters, false);
		GA.getInstance(getContext()).reportSearchOpened(
                getPluginId(),
                "Search_ Starter");
    }

    public void openStarterFromEntry(String providerName) {
        // Screen 0 and no animation offsets are used; the true flag reaches SearchActivity as
        // from_search_entry.
        launchSearchActivity(0, null, true);
        GA.getInstance(getContext()).reportSearchOpened(getPluginId(), providerName);
        // Posted to the UI thread so the lock screen returns home after the launch has been
        // requested.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                LockerActivity.getCurrentActivity().resetToHome();
            }
        });
    }

    /**
     * Opens starter activity
     * @param screen Current screen number in the carousel
     * @param unlockParameters Start animation parameters
     */
    private void launchSearchActivity(int screen, Map<String, String> unlockParameters, boolean fromCustomized) {
        SearchProviderEntity currentProvider = (SearchProviders.getCurrentProvider(getContext()));
        // If this is the yahoo provider, call the yahoo search sdk. Otherwise, the default behavior..
        Intent i;

        // The provider is read on each launch, so a change of provider applies the next time
        // search opens.
        if (currentProvider.getProviderName() == ProviderName.YAHOO) {
            // Yahoo search sdk
            YahooSearchActivity.YahooIntentBuilder builder = new YahooSearchActivity.YahooIntentBuilder();
            builder.setCustomHeader(R.layout.yahoo_search_box_layout);
            builder.showContactSuggestions(true);
            builder.showAppSuggestions(true);
            builder.setCustomSearchAssist(R.layout.yahoo_custom_search_assist_item);

			// Only show 3 history items of en-us, else 100
            Locale currentLocale = Locale.getDefault();
			// With an en-US default locale three history items are shown, e.g. en-GB or de-DE get
			// 100.
			if (currentLocale.getLanguage().equalsIgnoreCase("en")
                    && currentLocale.getCountry().equalsIgnoreCase("US")) {
				builder.setNumberOfHistoryItems(3);
			} else {
				builder.setNumberOfHistoryItems(100);
			}
			com.yahoo.mobile.client.share.search.settings.SearchSettingsManager.getInstance().requestLocationUpdates();
			i = builder.buildIntent(mContext);

		} else {
			i = new Intent(getContext(), SearchActivity.class);
            // Passed as a parcelable; SearchActivity reads it back under the same key.
            i.putExtra("search_provider", currentProvider);
        }
        if (unlockParameters != null) {
            Set<String> keys = unlockParameters.keySet();
            for (String key : keys) {
                // Each value must be a decimal integer string, since Integer.valueOf throws
                // NumberFormatException otherwise; storing it as Integer lets SearchActivity read
                // it with getInt.
                i.putExtra(key, Integer.valueOf(unlockParameters.get(key)));
            }
        }
        i.putExtra("from_search_entry", fromCustomized);
        Activity activity = getActivity();
        // Without a current activity nothing is launched, though the callers still send their
        // analytics event.
        if (activity != null) {
            activity.startActivityForResult(i, 1769);
        }
    }

	@Override
	public int getScreenCount(PluginViewType viewType) {
		if (viewType == PluginViewType.Carousel) {
			// no carousel mode
			return 0;
		}
		return 1;
	}

	@Override
	public String getName() {
		return getContext().getResources().getString(
				R.string.search_title_default_value);
	}

	@Override
	public String getDescription() {
		return getContext().getResources().getString(
				R.string.search_desc_default_value);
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
	public String getScreenDescription(int screen) {
		return "Search Screen Desc";
	}

	@Override
	public boolean isAllowedByDefault() {
		return true;
	}

	@Override
	public SliderChild getSliderChild(Context context, int height, int width) {
		// Builds a fresh slider child on each call and links it back to this plugin.
		SearchSliderChild sliderChild = new SearchSliderChild(context,
				getSliderIconCollapsed(), getSliderIconExpanded(),
				getSliderColor(), height, width);
		sliderChild.setPlugin(this);
		return sliderChild;
	}

    /**
     * @param screen
     *
     * Low level method, to notify you are opening a screen
     */
    @Override
    public void onSlide(int screen) {
	}

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_search_icon_my));
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_search_color));
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_search));

    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        // Package.toString begins with "package ", so spaces become underscores and the key starts
        // with "enable_package_com.evririo.lockscreen.plugins.search".
        return "enable_" + getClass().getPackage().toString().replace(" ", "_").toLowerCase();
    }
}
