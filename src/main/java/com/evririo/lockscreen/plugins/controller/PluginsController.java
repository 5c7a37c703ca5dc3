/*
 * Builds, holds and looks up the lock screen's plugins, each stored under a string key in one
 * synchronized bidirectional map that every method here reads or changes. getInstance creates a
 * single controller, and buildPlugins queues the creation of the built-in plugins on a background
 * executor. That same task then applies drawer customizations, sets each plugin's enabled state
 * and settings, loads dynamic icons, migrates old preference keys and finally marks the loading
 * gate ready. Callers read the map through copies such as getPlugins, the type-filtered getters
 * and sortPlugins, or change it with addPlugin and removePlugin. Slider icons for drawer setters
 * are fetched with Picasso off the main thread and pushed to the matching plugin, and icon loads
 * that change a plugin end with LockerActivity.scheduleRefresh.
 */
package com.evririo.lockscreen.plugins.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.dataaccess.calls.BackgroundDataCall;
import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.SliderIcons;
import com.evririo.lockscreen.plugins.coupon.CouponsPlugin;
import com.evririo.lockscreen.plugins.dynamic.DynamicCouponPlugin;
import com.evririo.lockscreen.plugins.dynamic.DynamicStarterDbRepository;
import com.evririo.lockscreen.plugins.dynamic.DynamicStarterRepository;
import com.evririo.lockscreen.plugins.gallery.PersonalGalleryPlugin;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayerPlugin;
import com.evririo.lockscreen.plugins.quicksettings.QuickSettingsPlugin;
import com.evririo.lockscreen.plugins.rss.MyChannelPlugin;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.wibbitz.WibbitzRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooRssPlugin;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.search.SearchPlugin;
import com.evririo.lockscreen.plugins.settings.SettingsPlugin;
import com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarHelper;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarNotificationPlugin;
import com.evririo.lockscreen.plugins.stickers.StickersPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.plugins.webview.db.UrlDao;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.plugins.widgethost.WidgetHostPlugin;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.receivers.ConnectListener;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.settings.SettingItem;
import com.evririo.lockscreen.utils.AbstractDataAccess;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.ReadinessNotifier;
import com.evririo.lockscreen.utils.Transformer;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.start.server.recommender.model.DrawerData;
import com.evririo.start.server.recommender.model.DrawerSetter;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.OnOffApp;
import com.brilerex.plugin.util.PluginKeys;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.TreeMultimap;
import com.google.common.collect.Iterables;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Controller for plugins creating, deleting and enabling.
 */
public class PluginsController extends RecommendationHandler implements IPluginsController {

    /**
     * Set once, inside the synchronized getInstance. Every later call returns this same object,
     * whatever context it passes.
     */
    private static volatile PluginsController instance;

    /**
     * Shared log and trace tag, also read from the nested listener and runnables.
     */
    static final String TAG = PluginsController.class.getSimpleName();

    /**
     * The context given to the first getInstance call, kept for the controller's whole life and
     * used for preferences, resources and plugin constructors.
     */
    private final Context context;
    /**
     * Built once in the constructor. performPluginOnCreate asks it for a per-plugin banner
     * provider, and getBannerProvider hands it out.
     */
    private final BannerProviders bannerProvider;

    /**
     * Shared converter that wraps a plugin in a PluginInterface of type NORMAL.
     * getPluginInterfaceList maps every plugin through it, and getPluginInterfaceFactory returns
     * it.
     */
    private final Transformer<ILockScreenPlugin, SettingItem> pluginInterfaces =
            new Transformer<ILockScreenPlugin, SettingItem>() {
                @Override
                @NonNull
                public SettingItem apply(@NonNull ILockScreenPlugin plugin) {
                    return new PluginInterface(
                            context, plugin, PluginInterface.PluginInterfaceType.NORMAL);
                }
            };

    /**
     * Dynamic drawer data repository, built from the Application instance rather than the stored
     * context. It is wrapped with MemoizingSupplier.of and reached only through
     * getDynamicDataManager.
     */
    private final Supplier<DynamicStarterRepository> dynamicDataSupplier = MemoizingSupplier.of(
            new Supplier<DynamicStarterRepository>() {
                @Override
                public DynamicStarterRepository get() {
                    return new DynamicStarterDbRepository(Application.getInstance());
                }
            });

    /**
     * Default shared preferences of the stored context. getPluginsState and addRssPlugins read raw
     * boolean keys from it directly.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Key-to-plugin registry. Guava's HashBiMap also keeps values unique, so putting the same
     * plugin instance under a second key throws IllegalArgumentException. Putting a new plugin
     * under a key already in use replaces the old one. Iterating the synchronized map's views
     * needs the map's own lock, which initializePlugins takes.
     */
    private final BiMap<String, ILockScreenPlugin> plugins = Maps.synchronizedBiMap(HashBiMap.<String, ILockScreenPlugin>create());

    /**
     * Starts not ready. buildPlugins sets it ready only after all of its background setup steps
     * have run.
     */
    private ReadinessNotifier.ReadinessGate loadingState = new ReadinessNotifier.ReadinessGate(false);
    /**
     * Built over the gate above, so callbacks added through registerLoadingListener are tied to
     * when buildPlugins flips it.
     */
    private final ReadinessNotifier loadingNotifier = new ReadinessNotifier(loadingState);

    /**
     * Refreshes dynamic drawer icons whenever ConnectionStateListener reports a change, once
     * registerConnectionListener has added this listener.
     */
    private final ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onConnectionChanged(Context context) {
            PluginsController controller = null;
            try {
                // Looks up the default instance instead of using this one. An
                // IllegalStateException from that lookup leaves controller null, and the refresh
                // is skipped.
                controller = PluginsController.getDefaultInstance();
            } catch (IllegalStateException ex) {
                // controller is not available; nothing to refresh
            }
            if (controller != null) {
                Logger.d(TAG,
                        "PluginsControllerConnectListener.onConnectionPermitted() - calling PluginsController by intent!");
                controller.refreshDynamicIcons();
            }
        }
    };

    /**
     * Only drawer setters may arrive here: the cast throws ClassCastException for any other
     * OnOffApp. Clears the slider icon of the plugin stored under the setter's name.
     */
    @Override
    protected void onDisabled(OnOffApp app) {
        clearSliderIcon((DrawerSetter) app);
    }

    /**
     * Same cast rule as onDisabled. Queues a background load of the setter's collapsed and
     * expanded slider icons.
     */
    @Override
    protected void onEnabled(OnOffApp app) {
        loadSliderIcons((DrawerSetter) app);
    }

    /**
     * Private, so instances come only from getInstance. The superclass receives a
     * DrawerSetterStore named drawerSetters, keyed by DrawerSetterStore.KEY_EXTRACTOR.
     */
    private PluginsController(Context context) {
        super(new DrawerSetterStore(context, DrawerSetterStore.KEY_EXTRACTOR, "drawerSetters"));

        // checkNotNull throws NullPointerException on a null context before any other field is
        // built from it.
        this.context = Preconditions.checkNotNull(context);

        bannerProvider = new BannerProviders(context);

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Takes the sorted interface list and drops items whose visibility preference is off. When no
     * preference is stored, the plugin's isVisibleInSettingsByDefault value decides.
     */
    public List<SettingItem> getVisiblePluginInterfaces() {
        return Lists.newArrayList(Iterables.filter(getPluginInterfaceList(), new Predicate<SettingItem>() {
            @Override
            public boolean apply(SettingItem settingItem) {
                return PluginPreferences.isVisibleByKey(
                        getContext(),
                        PluginKeys.getSettingVisibleKey(settingItem),
                        settingItem.getPlugin().isVisibleInSettingsByDefault());
            }
        }));
    }

    /**
     * The list is built inside getResult, so the filtering runs when the BackgroundDataCall
     * computes its result, not when this method returns.
     */
    @Override
    @NonNull
    public DataCall<List<SettingItem>, RuntimeException> getPluginInterfacesAsync() {
        return new BackgroundDataCall<List<SettingItem>>() {

            @Override
            protected List<SettingItem> getResult() {
                return getVisiblePluginInterfaces();
            }
        };
    }

    /**
     * Every caller here, including applyDrawerCustomizations and refreshDynamicIcons, reaches the
     * repository through this supplier.
     */
    @NonNull
    public DynamicStarterRepository getDynamicDataManager() {
        return dynamicDataSupplier.get();
    }

    /**
     * Synchronized so that two threads cannot each create a controller. The context matters only
     * on the first call; later calls ignore it and return the stored instance.
     */
    public static synchronized PluginsController getInstance(Context context) {
        if (instance == null) {
            instance = new PluginsController(context);
        }
        return instance;
    }

    /**
     * Uses the Application instance as the context. The connection listener treats an
     * IllegalStateException from here as the controller being unavailable.
     */
    public static PluginsController getDefaultInstance() {
        return getInstance(Application.getInstance());
    }

    /**
     * Optional method to be called for handling the fact that plugins are ready to interact
     */
    private void onPluginsReady() {
        // Currently nothing
    }

    /**
     * Builds a compact diagnostic string. For each plugin it appends a comma, the plugin id and an
     * underscore, then six PluginKeys.toFlag values in this order: enabled with defaults, raw
     * enabled key, visible by key, visible, the plugin's notification flag and the raw
     * notification key. With no plugins the builder stays empty; otherwise it starts with a comma,
     * as in ",a_...,b_...".
     */
    @NonNull
    public StringBuilder getPluginsState() {
        StringBuilder sb = new StringBuilder();

        for (ILockScreenPlugin plugin : getPlugins()) {
            boolean isPluginEnabled = PluginPreferences.isPluginEnabledWithDefaults(context, plugin);

            String visibleKey = PluginKeys.getVisibleKey(plugin);
            // Raw reads default to false when the key is absent, while isVisibleByKey below is
            // given true as its default. For a plugin with no stored values the flags can
            // therefore disagree.
            final boolean isPluginEnabledByKey = sharedPreferences.getBoolean(PluginKeys.getEnabledKey(plugin), false);
            final boolean isPluginVisibleByKey = PluginPreferences.isVisibleByKey(context, visibleKey, true);
            final boolean isPluginVisibleBy = PluginPreferences.isPluginVisible(context, plugin);

            final boolean isPluginNotificationEnabled = plugin.isNotificationEnabled();
            final String notificationDefaultKey = PluginKeys.getNotificationKey(plugin);
            final boolean isPluginNotificationEnabledByKey = sharedPreferences.getBoolean(notificationDefaultKey, false);

            sb.append(",").append(plugin.getPluginId()).append('_').
                    append(PluginKeys.toFlag(isPluginEnabled)).
                    append(PluginKeys.toFlag(isPluginEnabledByKey)).
                    append(PluginKeys.toFlag(isPluginVisibleByKey)).
                    append(PluginKeys.toFlag(isPluginVisibleBy)).
                    append(PluginKeys.toFlag(isPluginNotificationEnabled)).
                    append(PluginKeys.toFlag(isPluginNotificationEnabledByKey));
        }
        return sb;
    }

    /**
     * Creates the built-in plugins on the queue executor, then applies drawer
     * customizations, initializes the plugins and refreshes their dynamic icons.
     */
    public void buildPlugins() {
        // Times only the synchronous part, building the task list and submitting it; the
        // background work gets its own trace.
        final Trace syncTrace = Trace.start(TAG, "buildPlugins.sync");
        // Each built-in plugin is added by its own task, so one failing constructor does not stop
        // the rest. The order of this list is the order the tasks run on the queue executor.
        final List<Runnable> tasks = new ArrayList<>();
        tasks.add(new Runnable() { @Override public void run() { addGalleryPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addRssPlugins(); } });
        tasks.add(new Runnable() { @Override public void run() { addCouponPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addSearchPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addStickersPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addQuickSettingsPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addStarterGalleryPlugin(); } });
        // This task only posts its work to the UI thread, so the status bar plugin may appear in
        // the map after the steps that follow the loop.
        tasks.add(new Runnable() { @Override public void run() { addStatusBarNotificationPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addMusicPlayerPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addWidgetHostPlugin(); } });
        tasks.add(new Runnable() { @Override public void run() { addSettingsPlugin(); } });

        // Everything below runs on the queue executor, so buildPlugins returns before any plugin
        // exists. Customization, initialization and key migration walk the plugins already
        // registered, and the gate is set ready last.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Trace asyncTrace = Trace.start(TAG, "buildPlugins.async");

                for (Runnable task : tasks) {
                    try {
                        // An exception from one task is logged under "Plugin init" and the loop
                        // moves on. Nothing is rethrown, so the later steps still run and the gate
                        // still becomes ready.
                        task.run();
                    } catch (Exception ex) {
                        Logger.e("Plugin init", ex.getMessage(), ex);
                    }
                }
                // executeAndWait blocks this thread, so drawer customizations are applied before
                // any plugin is initialized.
                applyDrawerCustomizations();

                // Works on a snapshot of the map. The status bar plugin may be missing from it,
                // which is why its own UI-thread runnable repeats the enable and onCreate steps.
                initializePlugins();
                // Only queues another task on the same executor, so the icon refresh runs after
                // this runnable ends rather than inline.
                refreshDynamicIcons();
                migratePluginKeys(); // runs once all plugins are created, before scheduleRefresh()
                LockerActivity.scheduleRefresh();
                // Flipped only after every step above, so listeners tied to the gate see plugins
                // that are created and initialized.
                loadingState.setReady(true);
                asyncTrace.done();
                onPluginsReady();
            }
        });

        syncTrace.done();
    }

    /**
     * Adds the connection listener to the shared ConnectionStateListener; nothing in this class
     * removes it.
     */
    public void registerConnectionListener() {
        ConnectionStateListener.getInstance().addConnectListener(connectListener);
    }

    /**
     * For every registered plugin, moves a value stored under an older enable key to the key from
     * getPluginEnabledKeyByPackage. The old key is "enable_", then the package's toString with
     * spaces turned to underscores and lowercased, then "." and the plugin name. Only the package
     * part is lowercased.
     */
    private void migratePluginKeys() {
        for (ILockScreenPlugin plugin : getPlugins()) {
            final String newKey = plugin.getPluginEnabledKeyByPackage();
            final String oldKey = "enable_" +
                    plugin.getClass().getPackage().toString().replace(" ", "_").
                            toLowerCase() + "." + plugin.getName();
            replaceKeysNamesIfNeeded(context, newKey, oldKey);
        }
    }

    /**
     * Moves a boolean preference from oldKey to newKey. Nothing happens when the two keys are
     * equal or oldKey is absent. If newKey already exists its value wins and oldKey is just
     * deleted; otherwise oldKey's value is copied first. For example, old=true with new absent
     * gives new=true, old removed and a result of true, while both present gives old removed and a
     * result of false.
     */
    public static boolean replaceKeysNamesIfNeeded(Context context, String newKey, String oldKey) {
        boolean wasChanged = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!oldKey.equals(newKey) && sharedPreferences.contains(oldKey)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (!sharedPreferences.contains(newKey)) {
                // contains(oldKey) was checked above, so the stored value is read and the false
                // default is only a fallback.
                boolean isEnabled = sharedPreferences.getBoolean(oldKey, false);
                Logger.d(TAG, "replaceKeysNamesIfNeeded() - Adding key: " + newKey + " with value: " +  isEnabled);
                editor.putBoolean(newKey, isEnabled);
                wasChanged = true;
            }

            Logger.d(TAG, "replaceKeysNamesIfNeeded() - removing OLD key: " + oldKey);
            editor.remove(oldKey);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the moved key.
            editor.apply();
        }

        return wasChanged;
    }

    /**
     * Walks every drawer setter stored in the dynamic repository, skips null entries, and hands
     * each setter that passes the "DRAWER" validity check to CustomizationConnector together with
     * its originator. The work is wrapped in a Callable and run through executeAndWait, so the
     * caller waits for it to finish.
     */
    private void applyDrawerCustomizations() {
        ArrayList<Callable<Void>> tasks = new ArrayList<>();
        tasks.add(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<EnrichedDrawerData> allDrawerSetters = getDynamicDataManager().getAllSetters();
                for (DrawerData setter : allDrawerSetters) {
                    if (setter != null) {
                        GeneralSetter originator = setter.getOriginator();
                        if (CustomizationConnector.isDataValid("DRAWER", setter)) {
                            CustomizationConnector.handleDynamicSetter(context, setter, originator, true);
                        }
                    }
                }
                return null;
            }
        });
        ExecutorsController.executeAndWait(tasks);
    }

    /**
     * Adds {@link PersonalGalleryPlugin} with the specified key to plugins.
     */
    public void addGalleryPlugin() {
        // Stored under a literal key that getGalleryPlugin reads back, so both places must change
        // together.
        plugins.put("com.evririo.lockscreen.plugins.gallery", new PersonalGalleryPlugin(context));
    }

    /**
     * Add all {@link RSSPlugin}'s to plugin list
     */
    public void addRssPlugins() {
        // RssPluginId.DEFAULT supplies both the id and the map key. getMyChannelPlugin casts
        // whatever is stored under that key back to MyChannelPlugin.
        MyChannelPlugin plugin = new MyChannelPlugin(
                getContext(),
                RssPluginId.DEFAULT.getId(),
                R.string.my_channel_name,
                R.string.rss_feed_plugin_desc,
                null,
                true,
                true,
                true);

        // The slider and settings icons are named by string resources and loaded through AppUtils'
        // preload helpers.
        plugin.setDefaultSliderIconCollapsed(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_rss)));
        plugin.setDefaultSliderIconExpanded(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_rss_color)));
        plugin.setIcon(AppUtils.getPreloadDrawableProvider(getContext().getResources().
                getString(R.string.drawable_rss_icon)));

        // Seeding runs only when the plugin is not already enabled. Its enable state is then taken
        // from the legacy key ending in RSSPlugin0, defaulting to true, along with whether that
        // key existed, and every feed of the plugin is enabled. An already enabled plugin keeps
        // its state and its feeds as they are.
        if (!PluginPreferences.isPluginEnabled(this.context, plugin)) {
            PluginPreferences.setPluginEnabledWithInteraction(
                    this.context,
                    plugin,
                    sharedPreferences.getBoolean("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin0", true),
                    sharedPreferences.contains("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin0"));

            for (RssFeed feed : plugin.getAllRssFeeds(getContext())) {
                feed.setEnabled(true);
            }
        }

        // Stored after its preferences are settled; any later put under this key replaces it.
        plugins.put(RssPluginId.DEFAULT.getKey(), plugin);

        // The builder-made feeds share one recipe: drawer id (also the map key), name,
        // description, two slider icons and a settings icon, then add-more off, not allowed by
        // default, hidden in settings and no load button. Only the resources differ between them.
        plugins.put(RssPluginId.YAHOO.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.YAHOO)
                .setPluginNameResId(R.string.yahoo_rss_feed_plugin_name)
                .setPluginDescriptionResId(R.string.yahoo_rss_feed_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_yahoonews, R.drawable.icon_yahoonews_color)
                .setIconResId(R.drawable.settings_ynews)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        plugins.put(RssPluginId.OMG.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.OMG)
                .setPluginNameResId(R.string.omg_rss_feed_plugin_name)
                .setPluginDescriptionResId(R.string.omg_rss_feed_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_yahooomg, R.drawable.icon_yahooomg_color)
                .setIconResId(R.drawable.settings_yomg)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        plugins.put(RssPluginId.T_MOBILE.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.T_MOBILE)
                .setPluginNameResId(R.string.tmobile_rss_feed_plugin_name)
                .setPluginDescriptionResId(R.string.tmobile_rss_feed_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_tmobile, R.drawable.icon_tmobile_color)
                .setIconResId(R.drawable.settings_mobile)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        // Built directly rather than with the builder, passing its own id, name and description
        // resources and two booleans.
        OutbrainRssPlugin thisPlugin = new OutbrainRssPlugin(this.getContext(), RssPluginId.OUTBRAIN.getId(), R.string.outbrain_rss_feed_plugin_name, R.string.outbrain_rss_feed_plugin_desc, null, true, false);

        thisPlugin.setDefaultSliderIconCollapsed(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_outbrain)));
        thisPlugin.setDefaultSliderIconExpanded(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_outbrain_color)));
        thisPlugin.setIcon(AppUtils.getPreloadDrawableProvider(getContext().getResources().
                getString(R.string.drawable_outbrainicon96)));

        // Extra drawer branding: an image, a "promoted by" text with a fixed color and size 14,
        // and a link taken from a string resource.
        EnrichedDrawerData enrichedData = new EnrichedDrawerData.Builder()
                .starterEnrichedImageResource(R.drawable.logo_outbrain)
                .starterEnrichedTextResId(R.string.promoted_by)
                .starterEnrichedTextColor("#A4A4A4")
                .starterEnrichedTextSize(14.0F)
                .starterEnrichedTextLink(context.getString(R.string.outbrain_enriched_description_url))
                .build();
        thisPlugin.setEnrichedInformation(enrichedData);
        // Same seeding as the default channel, read from the legacy key ending in RSSPlugin4.
        if (!PluginPreferences.isPluginEnabled(this.context, thisPlugin)) {
            PluginPreferences.setPluginEnabledWithInteraction(
                    this.context,
                    thisPlugin,
                    sharedPreferences.getBoolean("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin4", true),
                    sharedPreferences.contains("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin4"));

            for (RssFeed feed : thisPlugin.getAllRssFeeds(getContext())) {
                feed.setEnabled(true);
            }
        }
        plugins.put(RssPluginId.OUTBRAIN.getKey(), thisPlugin);

        plugins.put(RssPluginId.VODAFONE.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.VODAFONE)
                .setPluginNameResId(R.string.vodafone_rss_plugin_name)
                .setPluginDescriptionResId(R.string.vodafone_rss_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_vodafone, R.drawable.icon_vodafone_color)
                .setIconResId(R.drawable.settings_vodafone)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        plugins.put(RssPluginId.SPORT5.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.SPORT5)
                .setPluginNameResId(R.string.sport5_rss_plugin_name)
                .setPluginDescriptionResId(R.string.sport5_rss_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_sport, R.drawable.icon_sport_color)
                .setIconResId(R.drawable.settings_channel5)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        plugins.put(RssPluginId.FOOTBALL.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.FOOTBALL)
                .setPluginNameResId(R.string.mondial_rss_plugin_name)
                .setPluginDescriptionResId(R.string.mondial_rss_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_football, R.drawable.icon_football_color)
                .setIconResId(R.drawable.settings_football)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        plugins.put(RssPluginId.PINOY.getKey(), new RssPluginBuilder()
                .setDrawerId(RssPluginId.PINOY)
                .setPluginNameResId(R.string.pinoy_rss_plugin_name)
                .setPluginDescriptionResId(R.string.pinoy_rss_plugin_desc)
                .setSliderIconResIds(R.drawable.icon_pinoy, R.drawable.icon_pinoy_color)
                .setIconResId(R.drawable.settings_pinoy)
                .disableAddMore()
                .disableAllowByDefault()
                .hideInSettings()
                .withoutLoadButton()
                .build(this.context));

        // Built with three false flags and given icons from string resources, like the default
        // channel.
        YahooRssPlugin yahooHowHi = new YahooRssPlugin(this.getContext(),
                RssPluginId.YAHOO_HYH.getId(),
                R.string.yahoo_hyh_rss_feed_plugin_name,
                R.string.yahoo_hyh_rss_feed_plugin_desc,
                null, false, false, false);
        yahooHowHi.setDefaultSliderIconCollapsed(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_yahoo_rss)));
        yahooHowHi.setDefaultSliderIconExpanded(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                getString(R.string.drawable_icon_yahoo_rss_color)));
        yahooHowHi.setIcon(AppUtils.getPreloadDrawableProvider(getContext().getResources().
                getString(R.string.drawable_settings_yahoo_rss)));
        // Same seeding, read from the legacy key ending in RSSPlugin11.
        if (!PluginPreferences.isPluginEnabled(this.context, yahooHowHi)) {
            PluginPreferences.setPluginEnabledWithInteraction(
                    this.context,
                    yahooHowHi,
                    sharedPreferences.getBoolean("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin11", true),
                    sharedPreferences.contains("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin11"));

            for (RssFeed feed : yahooHowHi.getAllRssFeeds(getContext())) {
                feed.setEnabled(true);
            }
        }
        plugins.put(RssPluginId.YAHOO_HYH.getKey(), yahooHowHi);
        // Added only on API level 19 (KitKat) and above. On older devices nothing is stored under
        // this key, so lookups for it return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WibbitzRssPlugin wibbitzPlugin = new WibbitzRssPlugin(this.getContext(),
                    RssPluginId.WIBBITZ.getId(),
                    R.string.webbitz_rss_feed_plugin_name,
                    R.string.webbitz_rss_feed_plugin_desc,
                    null, false, false, false);
            wibbitzPlugin.setDefaultSliderIconCollapsed(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                    getString(R.string.drawable_icon_wibbitz_rss)));
            wibbitzPlugin.setDefaultSliderIconExpanded(AppUtils.loadPreloadDrawableDefault(getContext().getResources().
                    getString(R.string.drawable_icon_wibbitz_rss_color)));
            wibbitzPlugin.setIcon(AppUtils.getPreloadDrawableProvider(getContext().getResources().
                    getString(R.string.drawable_settings_wibbitz_rss)));
            // Same seeding, read from the legacy key ending in RSSPlugin12.
            if (!PluginPreferences.isPluginEnabled(this.context, wibbitzPlugin)) {
                PluginPreferences.setPluginEnabledWithInteraction(
                        this.context,
                        wibbitzPlugin,
                        sharedPreferences.getBoolean("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin12", true),
                        sharedPreferences.contains("enable_com.evririo.lockscreen.plugins.rss.RSSPlugin12"));

                for (RssFeed feed : wibbitzPlugin.getAllRssFeeds(getContext())) {
                    feed.setEnabled(true);
                }
            }
            plugins.put(RssPluginId.WIBBITZ.getKey(), wibbitzPlugin);
        }
    }

    /**
     * Add the {@link CouponsPlugin} to plugin list
     */
    public void addCouponPlugin() {
        // The map holds whatever migrate returns, under the coupon key that getCouponPlugin reads.
        plugins.put("com.evririo.lockscreen.plugins.coupon", new CouponsPlugin(context).migrate());
    }

    /**
     * Add the {@link SearchPlugin} to plugin list
     */
    public void addSearchPlugin() {
        plugins.put("com.evririo.lockscreen.plugins.search", new SearchPlugin(context));
    }

    /**
     * Add the {@link StickersPlugin} to plugin list
     */
    public void addStickersPlugin() {
        // Added when is_stickers_enabled is true, or when the screen is not big and at least one
        // sticker package is listed. A big screen with the flag false is skipped even if packages
        // are listed, and so is a small screen with the flag false and an empty array.
        boolean isBigScreen = context.getResources().getBoolean(R.bool.is_big_screen);
        String[] packages = context.getResources().getStringArray(R.array.plugins_stickers_packages);
        if (
                context.getResources().getBoolean(R.bool.is_stickers_enabled) ||
                        (!isBigScreen && packages.length > 0)) {
            plugins.put("com.evririo.lockscreen.plugins.stickers", new StickersPlugin(context));
        }
    }

    /**
     * Add the {@link MusicPlayerPlugin} to plugin list
     */
    public void addMusicPlayerPlugin() {
        plugins.put("com.evririo.lockscreen.plugins.musicPlayer", new MusicPlayerPlugin(context));
    }

    /**
     * Add {@link StarterGalleryPlugin} to plugin list
     */
    public void addStarterGalleryPlugin() {
        // createDrawingOrderMap looks the plugin up by this exact key to give it a drawing
        // position.
        plugins.put("com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin",
                new StarterGalleryPlugin(context.getApplicationContext()));
    }

    /**
     * Add Status bar notification plugin to plugins list.
     */
    public void addStatusBarNotificationPlugin() {
        // Runs on the UI thread, so it finishes at no fixed point relative to the queue tasks.
        // Because initializePlugins may not have seen this plugin, the runnable sets the plugin's
        // enabled state, runs performPluginOnCreate and schedules a refresh itself.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                StatusBarNotificationPlugin plugin = new StatusBarNotificationPlugin(context.getApplicationContext());
                plugins.put("com.evririo.lockscreen.plugins.statusbarnotifications", plugin);
                // The notification state comes from StatusBarHelper reading the default
                // preferences.
                plugin.setNotificationState(StatusBarHelper.resolveNotificationsState(
                        context, PreferenceManager.getDefaultSharedPreferences(context)));
                plugin.setEnabled(
                        PluginPreferences.isPluginEnabledWithDefaults(context, plugin));

                performPluginOnCreate(plugin, "com.evririo.lockscreen.plugins.statusbarnotifications");
                LockerActivity.scheduleRefresh();
            }
        });
    }

    /**
     * Add the {@link WidgetHostPlugin}; its settings activity finds it by this key.
     */
    public void addWidgetHostPlugin() {
        // Keyed by the plugin class's own KEY constant rather than a literal.
        plugins.put(WidgetHostPlugin.KEY, new WidgetHostPlugin(context.getApplicationContext()));
    }

    /**
     * Add the {@link SettingsPlugin}; this key is also read by createDrawingOrderMap.
     */
    public void addSettingsPlugin() {
        // createDrawingOrderMap gives the plugin stored under this key the Integer.MAX_VALUE
        // position.
        plugins.put("com.evririo.lockscreen.plugins.settings", new SettingsPlugin(context.getApplicationContext()));
    }

    /**
     * Add QuickSettings plugin
     */
    public void addQuickSettingsPlugin() {
        // getQuickSettingsPlugin reads this same literal key.
        plugins.put("com.evririo.lockscreen.plugins.quicksettings",
                new QuickSettingsPlugin(context.getApplicationContext()));
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Copies the entries while holding the map's lock, so a put from another thread cannot break
     * the loop. Each plugin then gets its enabled state from PluginPreferences with defaults, and
     * performPluginOnCreate runs with its key.
     */
    private void initializePlugins() {
        final HashSet<Map.Entry<String, ILockScreenPlugin>> snapshot;
        synchronized (plugins) {
            snapshot = new HashSet<>(plugins.entrySet());
        }
        for (Map.Entry<String, ILockScreenPlugin> entry : snapshot) {

            ILockScreenPlugin plugin = entry.getValue();
            plugin.setEnabled(PluginPreferences.isPluginEnabledWithDefaults(context, plugin));

            performPluginOnCreate(plugin, entry.getKey());
        }
    }

    /**
     * @return a list of all {@link DynamicCouponPlugin}s
     */
    public ArrayList<DynamicCouponPlugin> getDynamicCouponPlugins() {
        // Filters a fresh copy by type. The order is the map's iteration order, which HashBiMap
        // leaves unspecified.
        ArrayList<DynamicCouponPlugin> list = new ArrayList<>();
        for (ILockScreenPlugin plugin : getPlugins()) {
            if (plugin instanceof DynamicCouponPlugin) {
                list.add((DynamicCouponPlugin) plugin);
            }
        }
        return list;
    }

    public ILockScreenPlugin getGalleryPlugin() {
        return getPluginByKey("com.evririo.lockscreen.plugins.gallery");
    }

    public MyChannelPlugin getMyChannelPlugin() {
        return (MyChannelPlugin) getPluginByKey(RssPluginId.DEFAULT.getKey());
    }

    public ILockScreenPlugin getCouponPlugin() {
        return getPluginByKey("com.evririo.lockscreen.plugins.coupon");
    }

    public ILockScreenPlugin getSearchPlugin() {
        return getPluginByKey("com.evririo.lockscreen.plugins.search");
    }

    @Nullable
    public ILockScreenPlugin getPluginByKey(String key) {
        if (key == null) {
            return null;
        }

        ILockScreenPlugin plugin = plugins.get(key);

        if (plugin == null) {
            // Fall back to the plugin stored under the default RSS key when its id matches
            plugin = plugins.get("com.evririo.lockscreen.plugins.rss_0");
            if (plugin != null && key.equals(plugin.getPluginId())) {
                return plugin;
            }
            return null;
        }

        return plugin;
    }

    @Override
    @Nullable
    public ILockScreenPlugin getPluginById(@Nullable String id) {
        for (ILockScreenPlugin plugin : getPlugins()) {
            if (plugin.getPluginId().equals(id)) {
                return plugin;
            }
        }
        return null;
    }

    public ILockScreenPlugin getStatusBarNotificationPlugin() {
        return getPluginByKey("com.evririo.lockscreen.plugins.statusbarnotifications");
    }

    public ILockScreenPlugin getQuickSettingsPlugin() {
        return getPluginByKey("com.evririo.lockscreen.plugins.quicksettings");
    }

    /**
     * @return a list of all plugins
     */
    @NonNull
    public List<ILockScreenPlugin> getPlugins() {
        // Returns a new list on each call, so callers may change it without touching the map, and
        // it does not follow later additions or removals.
        return new ArrayList<>(plugins.values());
    }

    /**
     * Add a plugin to the map
     *
     * @param key    - identification key for lookup
     * @param plugin -the plugin to add
     */
    public void addPlugin(String key, ILockScreenPlugin plugin) {
        // Unlike the built-ins, the plugin runs performPluginOnCreate right away but does not get
        // setEnabled here. A plugin already stored under the key is replaced.
        Logger.debugFormat(TAG, "addPlugin: key=%s plugin=%s", key, plugin);
        plugins.put(key, plugin);
        performPluginOnCreate(plugin, key);
    }

    /**
     * Remove a plugin
     *
     * @param key - identification key
     */
    public void removePlugin(String key) {
        Logger.debugFormat(TAG, "removePlugin: key=%s", key);
        // Only drops the map entry; no teardown or icon clearing is done for the plugin.
        plugins.remove(key);
    }

    /**
     * @return a list of all RSS plugins
     */
    public List<RSSPlugin> getRssPlugins() {
        // Type filter over a copy of the plugins, in the map's iteration order.
        List<RSSPlugin> list = new ArrayList<>();
        for (ILockScreenPlugin plugin : getPlugins()) {
            if (plugin instanceof RSSPlugin) {
                list.add((RSSPlugin) plugin);
            }
        }
        return list;
    }

    /**
     * @param index - the plugin's index
     * @return the RSS plugin with the given index, or null if not found
     */
    public RSSPlugin getRssPluginByIndex(int index) {
        // Returns the first RSS plugin whose index matches, or null. If several share an index,
        // which one wins depends on the map's order.
        for (RSSPlugin plugin : getRssPlugins()) {
            if (plugin.getPluginIndex() == index) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Arranges plugins: plugins with a predefined position are placed in that slot,
     * the remaining plugins are sorted and fill the other slots.
     */
    @NonNull
    public List<ILockScreenPlugin> sortPlugins(@NonNull List<ILockScreenPlugin> plugins) {
        // Copy the plugins and prepare the output array
        ArrayList<ILockScreenPlugin> sortedPlugins = new ArrayList<>(plugins);
        // The output array has one slot per input plugin; the input list itself is never changed.
        int pluginCount = sortedPlugins.size();
        ILockScreenPlugin[] pluginArray = new ILockScreenPlugin[pluginCount];
        Map<ILockScreenPlugin, Integer> predefinedPositions = createDrawingOrderMap();
        // Pull plugins with predefined positions out into their own tree map
        TreeMultimap<Integer, ILockScreenPlugin> predefinedPlugins = TreeMultimap.create();
        Iterator<ILockScreenPlugin> iterator = sortedPlugins.iterator();
        while (iterator.hasNext()) {
            ILockScreenPlugin plugin = iterator.next();
            // A value of 2147483646 is swapped for the plugin's entry in createDrawingOrderMap. A
            // null from that lookup leaves the plugin in the naturally sorted group, while any
            // non-null order moves it into the predefined group.
            Integer drawingOrder = plugin.getDrawingOrder();
            if (drawingOrder == 2147483646) {
                drawingOrder = predefinedPositions.get(plugin);
            }
            if (drawingOrder != null) {
                // TreeMultimap keeps the orders ascending and sorts plugins that share an order by
                // their natural ordering.
                predefinedPlugins.put(drawingOrder, plugin);
                iterator.remove();
            }
        }
        // Sort the remaining plugins
        Collections.sort(sortedPlugins);

        // Add predefined plugins in the specified slots
        Iterator<Map.Entry<Integer, ILockScreenPlugin>> predefinedIterator =
                predefinedPlugins.entries().iterator();
        Map.Entry<Integer, ILockScreenPlugin> predefinedEntry =
                predefinedIterator.hasNext() ? predefinedIterator.next() : null;
        iterator = sortedPlugins.iterator();
        int cursor = 0;
        // Merges the two groups. At each slot, if the next predefined order is at or below the
        // cursor, that plugin takes the slot, so negative orders such as -1 fill the first slots;
        // otherwise the next sorted plugin does. The loop ends once the next predefined order is
        // at least the slot count, or when the sorted plugins run out.
        for (; cursor < pluginArray.length && predefinedEntry != null && predefinedEntry.getKey() < pluginArray.length; cursor++) {
            if (predefinedEntry.getKey() <= cursor) {
                pluginArray[cursor] = predefinedEntry.getValue();
                predefinedEntry = predefinedIterator.hasNext() ? predefinedIterator.next() : null;
            }
            else if (iterator.hasNext()) {
                pluginArray[cursor] = iterator.next();
            }
            else {
                break;
            }
        }
        // The remaining sorted plugins follow in order.
        while (iterator.hasNext()) {
            pluginArray[cursor] = iterator.next();
            cursor++;
        }
        // Predefined plugins left over, whose orders reach past the array, are appended in
        // ascending order. Example with four plugins, search at 0, settings at Integer.MAX_VALUE
        // and C, D unordered: slot 0 takes search, the loop stops because MAX_VALUE is not below
        // 4, C and D fill slots 1 and 2, and settings takes slot 3.
        while (predefinedEntry != null) {
            pluginArray[cursor] = predefinedEntry.getValue();
            cursor++;
            predefinedEntry = predefinedIterator.hasNext() ? predefinedIterator.next() : null;
        }

        // Arrays.asList returns a fixed-size list backed by the array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(pluginArray);
    }

    /**
     * These positions apply only to plugins whose getDrawingOrder returns 2147483646. The music
     * player gets Integer.MIN_VALUE only when isStarterShownFirst is true. Status bar (-1) and
     * search (0) then fill the leading slots in that order. The starter gallery (2147483646) and
     * settings (Integer.MAX_VALUE) go to the tail, gallery first. The cast throws if something
     * other than a MusicPlayerPlugin is stored under its key.
     */
    private Map<ILockScreenPlugin, Integer> createDrawingOrderMap() {
        final ImmutableMap.Builder<ILockScreenPlugin, Integer> builder = ImmutableMap.builder();

        final MusicPlayerPlugin musicPlayerPlugin =
                (MusicPlayerPlugin) getPluginByKey("com.evririo.lockscreen.plugins.musicPlayer");

        if (musicPlayerPlugin != null && musicPlayerPlugin.isStarterShownFirst()) {
            builder.put(musicPlayerPlugin, Integer.MIN_VALUE);
        }

        final ILockScreenPlugin statusBarPlugin =
                getPluginByKey("com.evririo.lockscreen.plugins.statusbarnotifications");
        if (statusBarPlugin != null) {
            builder.put(statusBarPlugin, -1);
        }
        final ILockScreenPlugin searchPlugin = getPluginByKey("com.evririo.lockscreen.plugins.search");
        if (searchPlugin != null) {
            builder.put(searchPlugin, 0);
        }

        final ILockScreenPlugin settingsPlugin = getPluginByKey("com.evririo.lockscreen.plugins.settings");
        if (settingsPlugin != null) {
            builder.put(settingsPlugin, Integer.MAX_VALUE);
        }

        final ILockScreenPlugin starterGalleryPlugin =
                getPluginByKey("com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin");
        if (starterGalleryPlugin != null) {
            builder.put(starterGalleryPlugin, 2147483646);
        }

        return builder.build();
    }

    public BannerProviders getBannerProvider() {
        return bannerProvider;
    }

    /**
     * The setter's name is used as the plugin key, and a missing plugin is ignored. Unlike the
     * icon loaders, no refresh is scheduled here.
     */
    protected void clearSliderIcon(DrawerSetter drawerSetter) {
        ILockScreenPlugin plugin = getPluginByKey(drawerSetter.getName());
        if (plugin != null) {
            plugin.setSliderIcon(null);
        }
    }

    /**
     * Runs Picasso's blocking get on the queue executor, since Picasso does not allow get on the
     * main thread. A failed load is printed and leaves that bitmap null. The icon is replaced only
     * when both bitmaps loaded and a plugin is stored under the setter's name, and a refresh is
     * then scheduled.
     */
    protected void loadSliderIcons(final DrawerSetter setter) {
        // let icons reload
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap collapsed = null;
                Bitmap expanded = null;

                try {
                    collapsed = BitmapResolver.getInstance().getPicasso().load(setter.getSliderIconCollapsed()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    expanded = BitmapResolver.getInstance().getPicasso().load(setter.getSliderIconExpanded()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (collapsed != null && expanded != null) {
                    final ILockScreenPlugin plugin = getPluginByKey(setter.getName());
                    if (plugin != null) {
                        plugin.setSliderIcon(new SliderIcons(collapsed, expanded, context));
                        LockerActivity.scheduleRefresh();
                    }
                }
            }
        });
    }

    /**
     * Queues one pass over the registered plugins on the queue executor. It touches only plugins
     * that the repository reports as dynamic starters and that extend AbstractPlugin, and only
     * when a setter with an originator exists for their id. The settings icon is reloaded from the
     * setter each time, and the slider icons only while they are unset or still the defaults.
     */
    public void refreshDynamicIcons() {
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                final Trace trace = Trace.start(TAG, "refreshDynamicIcons");
                final DynamicStarterRepository repository = getDynamicDataManager();
                final BitmapResolver resolver = BitmapResolver.getInstance();
                final Picasso picasso = resolver.getPicasso();
                boolean pluginChanged = false;

                for (ILockScreenPlugin plugin : getPlugins()) {
                    if (repository.isDynamicStarter(plugin) && plugin instanceof AbstractPlugin) {
                        final AbstractPlugin abstractPlugin = (AbstractPlugin) plugin;
                        final DrawerData setter = repository.getSetter(plugin.getPluginId());

                        // Without a setter, or one lacking an originator, the plugin keeps its
                        // current icons.
                        if (setter == null || setter.getOriginator() == null) {
                            continue;
                        }

                        try {
                            plugin.setIcon(resolver.loadUrl(setter.getSettingsIcon()));

                            // Replaces the collapsed icon only when none is set or it shares the
                            // default icon's constant state. The repository's cache by starter
                            // name is checked first, then Picasso fetches the URL, and a fetched
                            // bitmap is stored as the fourth storeIcons argument.
                            if ((abstractPlugin.getSliderIconCollapsed() == null) ||
                                    abstractPlugin.getSliderIconCollapsed().
                                            getConstantState().
                                            equals(abstractPlugin.getDefaultCollapsedIcon().getConstantState())) {
                                Bitmap cachedIcon = repository.getCollapsedIcon(setter.getStarterName());
                                if (cachedIcon == null) {
                                    cachedIcon = picasso.load(setter.getSliderIconCollapsed()).get();
                                    if (cachedIcon != null) {
                                        repository.storeIcons(
                                                setter.getStarterName(),
                                                null,
                                                null,
                                                cachedIcon);
                                    }
                                }
                                if (cachedIcon != null) {
                                    plugin.setDefaultSliderIconCollapsed(
                                            new BitmapDrawable(context.getResources(), cachedIcon));
                                    pluginChanged = true;
                                }
                            }

                            // Same rule for the expanded icon, except a fetched bitmap goes in as
                            // the third storeIcons argument.
                            if ((abstractPlugin.getSliderIconExpanded() == null) ||
                                    abstractPlugin.getSliderIconExpanded().
                                            getConstantState().
                                            equals(abstractPlugin.getDefaultExpandedIcon().getConstantState())) {
                                Bitmap cachedIcon = repository.getExpandedIcon(setter.getStarterName());
                                if (cachedIcon == null) {
                                    cachedIcon = picasso.load(setter.getSliderIconExpanded()).get();
                                    if (cachedIcon != null) {
                                        repository.storeIcons(setter.getStarterName(), null, cachedIcon, null);
                                    }
                                }
                                if (cachedIcon != null) {
                                    plugin.setDefaultSliderIconExpanded(
                                            new BitmapDrawable(context.getResources(), cachedIcon));
                                    pluginChanged = true;
                                }
                            }
                        }
                        catch (IllegalStateException | IOException ex) {
                            // A failure for one plugin is logged at info level and the loop
                            // continues; icons already set for that plugin in this pass stay.
                            Logger.i(TAG, "Error getting icons for drawer", ex);
                        }
                    }
                }
                // A refresh is scheduled only when a default slider icon changed; a new settings
                // icon alone does not trigger one.
                if (pluginChanged) {
                    LockerActivity.scheduleRefresh();
                }
                trace.done();
            }
        };
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(refreshTask);
    }

    /**
     * Wraps every plugin through the shared transformer and sorts by SettingItem's natural order,
     * returning a new list on each call.
     */
    @NonNull
    public List<SettingItem> getPluginInterfaceList() {
        ArrayList<SettingItem> pluginInterfaceList = Lists.newArrayList(
                Iterables.transform(getPlugins(),
                        getPluginInterfaceFactory()));
        Collections.sort(pluginInterfaceList);
        return pluginInterfaceList;
    }

    public Transformer<ILockScreenPlugin, SettingItem> getPluginInterfaceFactory() {
        return pluginInterfaces;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to every plugin; each plugin decides whether the request
        // code is its own.
        for (ILockScreenPlugin plugin : getPlugins()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public List<UrlEntry> getWebViewItems() {
        List<UrlEntry> list = new ArrayList<>();

        // Collects the stored URL entries for each web view plugin, looked up by that plugin's id.
        for (ILockScreenPlugin plugin : getPlugins()) {
            if (plugin instanceof WebViewPlugin) {
                list.addAll(UrlDao.getInstance(context).getUrlsByStarter(plugin.getPluginId()));
            }
        }
        return list;
    }

    /**
     * Per-plugin setup, in this order: settings, banners, notification flag, then the saved drawer
     * setter, which may queue an icon load. It is called from initializePlugins, from the status
     * bar runnable and from addPlugin.
     */
    private void performPluginOnCreate(ILockScreenPlugin plugin, String key) {
        Logger.debugFormat(TAG, "performPluginOnCreate: plugin=%s key=%s", plugin, key);
        plugin.initializeFromSettings();
        plugin.attachBanners(bannerProvider.createBannerProvider(plugin));
        plugin.setNotificationEnabled(
                PluginPreferences.isPluginNotificationEnabled(context, plugin));
        applySavedDrawerSetter(key);
    }

    /**
     * Gets and applies previous saved drawer setter.
     *
     * @param key the plugin key.
     */
    private void applySavedDrawerSetter(String key) {
        try {
            // Reads the setter saved under the plugin key, passing AbstractDataAccess.nullFactory
            // as the creation factory. A null result means there are no icons to load.
            final DrawerSetter setter = (DrawerSetter)
                    getStore().getOrCreate(
                            key,
                            AbstractDataAccess.nullFactory());
            if (setter != null) {
                loadSliderIcons(setter);
            }
        }
        catch (DAOException e) {
            // A DAOException is logged as a warning and the plugin keeps its current icons.
            Logger.w(TAG, e);
        }
    }

    /**
     * Registers the listener to be notified about plugins loading state
     */
    public void registerLoadingListener(ReadinessNotifier.ReadyCallback listener) {
        // Adds the callback to the notifier built over loadingState, which buildPlugins sets ready
        // at the end of its background task.
        loadingNotifier.addCallback(listener);
    }
}
