/*
 * Builds banner factories for lock-screen plugins and keeps their banner setters in a persistent
 * repository under "banners". When a setter is enabled, its logo is prefetched on a background
 * queue. createBannerProvider returns a factory whose createChild reads the ad cache again on
 * every call. It falls back to the plugin's stored setter when the cache has nothing, and builds
 * an AdMob or WP banner only when the network is allowed. Any other outcome yields null.
 */
package com.evririo.lockscreen.plugins.controller;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.lockscreen.AppRightManager;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.ads.BannerAdStore;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.banner.PersistentBannerRepository;
import com.evririo.lockscreen.plugins.controller.banner.SliderChildFactory;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.sliderPlugin.AdMobBannerPlugin;
import com.evririo.lockscreen.ui.sliderPlugin.BannerPlugin;
import com.evririo.lockscreen.ui.sliderPlugin.SaggitariusBannerPlugin;
import com.evririo.lockscreen.utils.AbstractDataAccess;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.BannerAdData;
import com.evririo.start.server.recommender.model.BannerSetter;

public class BannerProviders extends RecommendationHandler<BannerSetter> {
    private static final String TAG = BannerProviders.class.getSimpleName();

    /**
     * Placeholder provider that never creates a banner
     */
    public static final SliderChildFactory EMPTY = new SliderChildFactory() {
        @Override
        public BannerPlugin createChild(final Context context) {
            Logger.w(TAG, "empty banners provider called");
            return null;
        }
    };

    /**
     * Per-instance ad cache read by every factory this object creates; entries with an unsupported
     * provider are deleted from it in createChild.
     */
    private BannerAdStore adCache;

    public BannerProviders(Context context) {
        // Setters are stored under their starter name, and the fallback lookup in
        // createFallbackBannerData passes the plugin id as this key.
        super(new PersistentBannerRepository(context, new AbstractDataAccess.IdFactory<BannerSetter>() {
            @Override
            public String getId(BannerSetter key) {
                return starterName(key);
            }

            public String starterName(final BannerSetter value){
                return value.getStarterName();
            }
        }, "banners"));
        adCache = new BannerAdStore();
    }

    @Override
    protected void onEnabled(final BannerSetter setter) {
        // Runs off the calling thread; Picasso's fetch() downloads the image into its cache
        // without a target, so the logo is ready when a banner later shows it.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                final String logoUrl = setter.getLogoUrl();
                // A null or empty logo URL means there is nothing to prefetch.
                if (!TextUtils.isEmpty(logoUrl)) {
                    BitmapResolver.getInstance().getPicasso().load(logoUrl).fetch();
                }
            }
        });
    }

    /**
     * Returns banner provider for the given plugin
     * @param plugin the plugin to create banners for
     * @return a banner provider
     */
    public SliderChildFactory createBannerProvider(final ILockScreenPlugin plugin) {
        // The id is read once, when the factory is built, and is reused by every createChild call
        // and by the fallback lookup.
        final String pluginId = plugin.getPluginId();

        return new SliderChildFactory() {
            @Override
            public BannerPlugin createChild(final Context context) {
                BannerPlugin b = null;
                try {
                    BannerAdData bannerData = adCache.getBannerAd(pluginId);
                    // Cached ad data with no unit id gets the unit id from the ads config before
                    // the provider branches check it.
                    if (bannerData != null && TextUtils.isEmpty(bannerData.getUnitId())) {
                        bannerData.setUnitId(Application.getInstance().getComponentProvider().adsConfig.bannerUnitId.get());
                    }
                    // No cached ad for this plugin: fall back to the stored setter, and give no
                    // banner when that is missing too.
                    if (bannerData == null) {
                        bannerData = createFallbackBannerData();
                        if (bannerData == null) {
                            return b;
                        }
                    }

                    final String bannerId = bannerData.getSetterName();
                    final String bannerProvider = bannerData.getProvider();
                    // When the network is not allowed, no branch runs and null is returned, but
                    // the cached ad is kept.
                    final boolean canShowBanner = ConnectionStateListener.getInstance().isNetworkAllowed();

                    Logger.debugFormat(TAG, "getBanner: plugin=%s provider=%s bannerId=%s canShow=%s",
                            plugin, bannerProvider, bannerId, canShowBanner);

                    if (canShowBanner) {
                        // Both supported providers need a unit id; an empty one is logged and
                        // leaves the result null.
                        if (BannerPlugin.isAdMob(bannerProvider)) {
                            final String unitId = bannerData.getUnitId();
                            if(TextUtils.isEmpty(unitId)) {
                                Logger.e(TAG, "empty unit id for AdMob banner:" + bannerId);
                            } else {
                                Logger.debugFormat(TAG, "getBanner: unitId=%s", unitId);

                                b = new AdMobBannerPlugin(
                                    context, 0, bannerProvider, pluginId, bannerId, unitId);
                            }
                        }
                        else if (BannerPlugin.isWP(bannerProvider)) {
                            final String unitId = bannerData.getUnitId();
                            if(TextUtils.isEmpty(unitId)) {
                                Logger.e(TAG, "empty unit id for WP banner:" + bannerId);
                            } else {
                                Logger.debugFormat(TAG, "getBanner: unitId=%s", unitId);

                                b = new SaggitariusBannerPlugin(
                                    context, 0, bannerProvider, pluginId, bannerId, unitId);
                            }
                        } else {
                            // An unknown provider is logged, reported and removed from the ad
                            // cache, and this call returns null.
                            Logger.w(TAG, "unsupported banner: " + bannerData);
                            AppRightManager.reportBug("unsupported banner: bannerId=" + bannerId);
                            adCache.deleteBannerAd(bannerData);
                        }
                    }
                } catch (Exception e) {
                    // Every exception in the try block ends here before a plugin is assigned, so
                    // the caller receives null.
                    Logger.e(TAG, e.getMessage());
                }

                return b;
            }

            /**
             * Returns an AdMob banner built from the stored setter of the plugin, used when the
             * ad cache holds no banner for it
             * @return pre-defined banner or null
             */
            private BannerAdData createFallbackBannerData() {
                BannerSetter bannerSetter = null;
                try {
                    // A null creator is passed, so a missing setter may surface as a DAOException;
                    // that case and a null result both mean no fallback.
                    bannerSetter = getStore().getOrCreate(pluginId, null);
                } catch (DAOException e) {
                    Logger.d(TAG, "No 'Banner' setter found for plugin:" + pluginId);
                }
                if (bannerSetter == null) {
                    return null;
                }

                // The fallback's provider is fixed to "AdMob", its unit id comes from the ads
                // config and the setter's name becomes the banner id. For example, a setter named
                // "promo" is logged as bannerId=promo.
                final BannerAdData data = new BannerAdData();
                data.setTargetStarter(bannerSetter.getStarterName());
                data.setUnitId(Application.getInstance().getComponentProvider().adsConfig.bannerUnitId.get());
                data.setSetterName(bannerSetter.getName());
                data.setProvider("AdMob");
                return data;
            }
        };
    }

    /**
     * Nothing to do when a setter is removed.
     */
    @Override
    protected void onDisabled(BannerSetter setter) {
    }
}
