/*
 * Backs the sliding menu's customization list, where position 0 is a strip of theme thumbnails and
 * every other row is an icon-and-label option. A click on an option row is resolved by matching
 * the row's text against the current labels held in SLIDE_MENU_OPTIONS, then launching a screen, a
 * plugin, an app, a store page or a web page. An optional dynamic row is appended after the fixed
 * rows, driven by default SharedPreferences keys: a preference listener and
 * restoreDynamicOptionState call loadDynamicOption, which either removes the row or runs
 * SlidingMenuAsyncTask to scale the cached icon before updateDynamicOption inserts it. The theme
 * strip is loaded by ThemeLoader whenever notifyDataSetChanged sets needsRefresh, and the next
 * getView consumes that flag. The owner must call onStart, onStop and onDestroy so the loader is
 * cancelled, the animation stopped and the preference listener unregistered.
 */
package com.evririo.lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.background.BackgroundPickerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.SearchPlugin;
import com.evririo.lockscreen.preload.StartService;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.security.SecurityPreferencesActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.settings.ExternalSitesItem;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.security.auth.FingerprintAuthenticator;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.AppTheme;
import com.evririo.lockscreen.theme.PromotionTheme;
import com.evririo.lockscreen.theme.SelectableTheme;
import com.evririo.lockscreen.theme.ThemeLoader;
import com.evririo.lockscreen.theme.ThemeLoadingListener;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.theme.ThemePromotion;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.start.server.recommender.model.SlidingMenuDynamicOption;
import com.brilerex.plugin.MainWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;

/**
 * Adapter customization prefs.
 */
class PersonalCustomizationAdapter extends ArrayAdapter<Pair<String, BitmapResolver.DrawableProvider>> implements ThemeLoadingListener{

    /**
     * Maps row text to a menu action. Each constant holds its current display label, and enum
     * constants are shared by the whole process, so setOptionDynamically called through one
     * adapter changes lookups for every adapter.
     */
    public enum SLIDE_MENU_OPTIONS {
        CHANGE_THEME_OPTION(changeThemeLabel),
        CHANGE_IMAGE_OPTION(changeImageLabel),
        SETTINGS_OPTION(settingsLabel),
        SECURITY_OPTION(securityLabel),
        /*
         * for Sliding Menu Options, the type of this is determined during runtime:
         */
        SLIDING_MENU_OPTION(""),
        SEARCH_OPTION(searchLabel);

        /**
         * Mutable: refreshMenuLabels and updateDynamicOption overwrite it, so getOptionByName
         * compares against the latest labels rather than those read when the class loaded.
         */
        private String option;

        SLIDE_MENU_OPTIONS(final String option) {
            this.option = option;
        }

        public String getOption() {
            return option;
        }

        /**
         * Used to set the value for the Sliding Menu Option dynamically!!!
         */
        public void setOptionDynamically(final String dynamicOption) {
            Logger.debug("SlidingMenuAdapter", "setOptionDynamically() - set for "
                    + this + " with: " + dynamicOption);
            this.option = dynamicOption;
        }

        /**
         * Retrieve the enum of option type, falling back to {@link #SETTINGS_OPTION}.
         */
        public static SLIDE_MENU_OPTIONS getOptionByName(final String currentOption) {
            // Scans the constants in declaration order and returns the first whose current label
            // equals the text, ignoring case. If the dynamic title equals the settings label, the
            // row resolves to SETTINGS_OPTION before SLIDING_MENU_OPTION is reached.
            for (SLIDE_MENU_OPTIONS optionEnum : values()) {
                if (currentOption.equalsIgnoreCase(optionEnum.getOption())) {
                    return optionEnum;
                }
            }

            // Reached only when the row text matches no constant's current label. The miss is
            // logged and reported, and the click then behaves as the Settings row.
            Logger.debug("SlidingMenuAdapter",
                    "getOptionByName() - report a bug:  wrong NULL for " + currentOption);
            AppRightManager.reportBug("PersonalCustomizationAdapter.getOptionByName() - wrong NULL for "
                    + currentOption);

            return SETTINGS_OPTION;
        }
    }

    /**
     * Number of fixed rows. The constructor overwrites it with the list size, and the dynamic row,
     * when present, sits at index baseOptionCount. Because it is static, the most recently
     * constructed adapter sets it for all instances.
     */
    private static int baseOptionCount = 5;
    private SharedPreferences mSharedPreferences;

    /**
     * Scaled icon produced by SlidingMenuAsyncTask off the UI thread and consumed by
     * updateDynamicOption, which clears it after adding the row.
     */
    private Bitmap dynamicOptionBitmap;

    /**
     * Intrinsic size of the icon of item 1, recorded by loadDynamicIcon. The dynamic icon is
     * scaled to this size so it matches the fixed rows.
     */
    private int iconWidth;
    private int iconHeight;
    private String dynamicOptionTitle = "";
    private Pair<String, BitmapResolver.DrawableProvider> dynamicOptionPair;
    /**
     * Re-read from preferences on each click of the dynamic row; it is the target the row opens.
     */
    private String dynamicActionUrl;
    /**
     * Assigned in loadDynamicOption. While it is still null, a click on the dynamic row is
     * ignored.
     */
    private String dynamicSetterName;
    /**
     * Field initializers run after the ArrayAdapter constructor returns, so getContext() already
     * yields the adapter's context here.
     */
    protected GA analytics = GA.getInstance(getContext());

    /**
     * Held strongly because SharedPreferences keeps registered listeners only weakly; without this
     * field the listener could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;

    private LayoutInflater inflater;

    private Typefaces typeface;
    /**
     * Prevents a second SlidingMenuAsyncTask from starting. It is set when a task starts and
     * cleared in onPostExecute and in onStop, and it is volatile so that writes from one thread
     * are seen by reads on another.
     */
    private volatile boolean dynamicLoadRunning = false;
    /**
     * Labels are resolved from the application's resources when the class initializes, which also
     * gives the enum constants their starting labels; refreshMenuLabels reloads them later.
     */
    static private String changeThemeLabel = Application.getInstance().getResources().
            getString(R.string.customization_prefs_labels_change_theme);
    static private String changeImageLabel = Application.getInstance().getResources().
            getString(R.string.customization_prefs_labels_change_image);
    static private String settingsLabel = Application.getInstance().getResources().
            getString(R.string.customization_prefs_labels_settings);
    static private String securityLabel = Application.getInstance().getResources().
            getString(R.string.customization_prefs_labels_security);
    static private String searchLabel = Application.getInstance().getResources().
            getString(R.string.customization_prefs_labels_search);

    /**
     * Current theme-strip loader. It is set in setupThemePromotions, cancelled in onStop, and
     * dropped in onError and, through a UI-thread post, in onLoaded.
     */
    private ThemeLoader themeLoader;
    private View.OnClickListener themeClickListener;
    /**
     * True only when onStop actually cancelled a running load; onStart consumes it to trigger a
     * reload.
     */
    private AtomicBoolean loaderCancelled;
    /**
     * Set by notifyDataSetChanged and consumed by the next getView, so the theme strip is rebuilt
     * once per data change rather than on every bind.
     */
    private AtomicBoolean needsRefresh;
    /**
     * Keeps the loading-text runnable re-posting itself; clearing it ends the animation at the
     * next 300 ms tick.
     */
    protected AtomicBoolean loadingAnimating = new AtomicBoolean(false);
    /**
     * Current animation frame, cycling from 0 to 3.
     */
    protected int index = 0;
    /**
     * Captured when the position-0 row is inflated. Later it receives the theme thumbnails and is
     * read for promotion impressions.
     */
    private ViewGroup horizontalContainer;
    private TextView animatedLoadingText;

    public PersonalCustomizationAdapter(final Context context,
                                        final List<Pair<String, BitmapResolver.DrawableProvider>> objects) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default item view.
        super(context, 0, objects);

        // Records the icon size from item 1 before any dynamic icon is loaded, since
        // SlidingMenuAsyncTask scales to that size.
        loadDynamicIcon(objects);
        // The list given here holds only the fixed options, so its size marks where the dynamic
        // row will be appended.
        baseOptionCount = objects.size();

        this.inflater = LayoutInflater.from(context);
        this.typeface = Typefaces.WhitneyLight;
        this.loaderCancelled = new AtomicBoolean(false);
        this.needsRefresh = new AtomicBoolean(false);

        // Must be assigned before the listener registration and restoreDynamicOptionState below,
        // both of which use it.
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        prefsListener = new PreferenceChangeListener(this);
        // Registered before the restore so that an icon cache write occurring after construction
        // still triggers loadDynamicOption.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(prefsListener);

        // Adds the dynamic row at once when an earlier run already cached its icon and the option
        // is enabled.
        restoreDynamicOptionState();
    }

    private void loadDynamicIcon(final List<Pair<String, BitmapResolver.DrawableProvider>> objects) {
        // Only the drawable of item 1 is inspected; its size becomes the target size for the
        // dynamic icon.
        if((objects != null) && (objects.get(1) != null)) {
            // The provider may return a drawable now or deliver it later through the callback.
            // Both paths call storeIconSize, so whichever arrives sets the size. The callback has
            // no image view to fill and only captures the size.
            Drawable icon = objects.get(1).second.getDrawable(new BitmapResolver.BitmapCallback() {
                @Override
                public void onDrawableLoaded(@NonNull final Drawable drawable) {
                    storeIconSize(drawable);
                }

                @Nullable
                @Override
                public ImageView getImageView() {
                    return null;
                }
            });
            storeIconSize(icon);
        }
    }

    private void storeIconSize(Drawable icon) {
        // A null drawable leaves the earlier size in place; that size is 0 by 0 until a drawable
        // arrives.
        if (icon != null) {
            iconWidth = icon.getIntrinsicWidth();
            iconHeight = icon.getIntrinsicHeight();
        }
    }

    /**
     * Re-reads the five fixed labels from the adapter's context and writes each into both its
     * static field and its enum constant, so click lookups match newly shown text.
     * SLIDING_MENU_OPTION is left alone because its label comes from preferences.
     */
    public void refreshMenuLabels() {
        Logger.debug("SlidingMenuAdapter", "setSlideMenuOption() - start..");
        changeThemeLabel = getContext().getResources().
                getString(R.string.customization_prefs_labels_change_theme);
        SLIDE_MENU_OPTIONS.CHANGE_THEME_OPTION.setOptionDynamically(changeThemeLabel);
        changeImageLabel = getContext().getResources().
                getString(R.string.customization_prefs_labels_change_image);
        SLIDE_MENU_OPTIONS.CHANGE_IMAGE_OPTION.setOptionDynamically(changeImageLabel);
        Logger.debug("SlidingMenuAdapter",
                "SELECT_BACKGROUND_MENU_OPTION = " + changeImageLabel);
        settingsLabel = getContext().getResources().
                getString(R.string.customization_prefs_labels_settings);
        SLIDE_MENU_OPTIONS.SETTINGS_OPTION.setOptionDynamically(settingsLabel);
        Logger.debug("SlidingMenuAdapter",
                "SETTINGS_MENU_OPTION = " + settingsLabel);
        securityLabel = getContext().getResources().
                getString(R.string.customization_prefs_labels_security);
        SLIDE_MENU_OPTIONS.SECURITY_OPTION.setOptionDynamically(securityLabel);
        Logger.debug("SlidingMenuAdapter",
                "SECURITY_MENU_OPTION = " + securityLabel);
        searchLabel = getContext().getResources().
                getString(R.string.customization_prefs_labels_search);
        SLIDE_MENU_OPTIONS.SEARCH_OPTION.setOptionDynamically(searchLabel);
        Logger.debug("SlidingMenuAdapter",
                "SEARCH_OPTION = " + searchLabel);
    }

    /**
     * Restore the Dynamic Sliding menu option if its icon has been cached and the option is enabled.
     */
    public void restoreDynamicOptionState() {
        Logger.debug("SlidingMenuAdapter","PCA - retrieveDynamicMenuViewHolderState()");

        // A value above 0 means the dynamic row's icon is in the cache; the default 0 covers a
        // missing key.
        int successCode =
                mSharedPreferences.
                        getInt("SlidingMenuDynamicOption_icon_written_to_cache", 0);
        boolean enable =
                mSharedPreferences.
                        getBoolean("SlidingMenuDynamicOption_is_enabled", false);

        // Both the cache flag and the enable flag must be set. Otherwise the dynamic row is
        // neither added nor removed here.
        if ((successCode > 0) && (enable)) {
            loadDynamicOption();
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The theme strip at position 0 gets view type 1 and every other row gets type 0, so the
        // list never recycles the strip layout for an option row or the reverse.
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values returned by getItemViewType.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView( final int position, View convertView, final ViewGroup parent) {
        ItemViewHolder holder;
        // A new row picks its layout by position; a recycled row reuses the holder saved in its
        // tag.
        if (convertView == null) {
            if (position == 0) {
                convertView = inflater.inflate(R.layout.customization_prefs_basic_view_with_images, parent, false);
                // With preload on external storage, the strip uses black text on a recoloured
                // overlay instead of the custom-font styling in the else branch.
                if(AppUtils.isPreloadOnExternalStorage()){
                    View whiteBackground = convertView.findViewById(R.id.add_more_themes_over_thumbnails);
                    if(whiteBackground != null) {
                        whiteBackground.setBackgroundColor(Integer.MAX_VALUE);
                    }
                    TextView moreThemes = (TextView)convertView.findViewById(R.id.add_more_themes_text_view_id);
                    if(moreThemes != null) {
                        moreThemes.setTextColor(Color.BLACK);
                    }

                } else {
                // The custom font and menu text colour apply only when the settings flag is on.
                if (Application.getInstance().getComponentProvider().settings.useCustomFont.get()) {
                    final TextView textView = (TextView) convertView.findViewById(R.id.add_more_themes_text_view_id);
                    if (textView != null) {
                        textView.setTypeface(this.typeface.getInstance(getContext()));
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.sm_text_color));
                    }
                }

            }
            } else {
                // Option rows use the simple icon-plus-label layout, switched to black on white
                // under external-storage preload.
                convertView = inflater.inflate(R.layout.customization_prefs_basic_view_layout, parent, false);
                if(AppUtils.isPreloadOnExternalStorage()){
                    convertView.setBackgroundColor(Color.WHITE);
                    TextView textview = (TextView)convertView.findViewById(R.id.customization_prefs_label_id);
                    if(textview != null){
                        textview.setTextColor(Color.BLACK);
                    }
                }
            }
            // The holder looks up the icon and label views. Either may be absent from a layout,
            // which is why binding below checks both for null.
            holder = new ItemViewHolder(convertView);
            // Only the strip row exposes the thumbnail container and the loading text, which are
            // used later by setupThemePromotions, startLoadingAnimation and
            // reportPromotionImpressions.
            if(position == 0){
                horizontalContainer = (ViewGroup) convertView.findViewById(R.id.customization_prefs_horizontal_sv_id);
                animatedLoadingText = (TextView) convertView.findViewById(R.id.customization_prefs_animated_text_id);
                if(animatedLoadingText != null){
                    animatedLoadingText.setTypeface(typeface.getInstance(getContext()));
                    // setTextSize with a single argument uses scaled pixels, so this is 26sp.
                    animatedLoadingText.setTextSize(26);
                    animatedLoadingText.setTextColor(ContextCompat.getColor(getContext(), R.color.sm_text_color));
                    if(AppUtils.isPreloadOnExternalStorage()){
                        animatedLoadingText.setTextColor(Color.BLACK);
                    }
                    animatedLoadingText.setText(R.string.loading);
                }

            }
            // Stored so that recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // compareAndSet lets only one bind per data change start a theme load, even though getView
        // runs for every visible row.
        if(needsRefresh.compareAndSet(true, false)){
            setupThemePromotions(horizontalContainer);
        }
        // Text and icon are rebound on every call because convertView may have shown another
        // position.
        final Pair<String, BitmapResolver.DrawableProvider> item = getItem(position);

        if (holder.label != null) {
            holder.label.setTypeface(typeface.getInstance(getContext()));
            holder.label.setText(item.first);
        }
        if (holder.icon != null) {
            //Set the icon on the view
            final Drawable drawable = item.second.getDrawable(BitmapResolver.BitmapCallback.forImageView(holder.icon));
            holder.icon.setImageDrawable(drawable);
        }

        // A new listener is attached on each bind so that it captures the current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(final View v) {
                Intent intent = null;
                boolean launchForResult = false;

                //Retrieve the SLIDE_MENU_OPTIONS from the option's name
                final SLIDE_MENU_OPTIONS item = SLIDE_MENU_OPTIONS.getOptionByName(getItem(position).first);

                switch (item) {
                    // Both the theme row and the image row open the background picker.
                    case CHANGE_THEME_OPTION:
                    case CHANGE_IMAGE_OPTION:
                    	PermissionRequester permissionRequester = PermissionRequester.getInstance();
                    	// Without the picker's permission group, a request is started and the
                    	// click ends; the user must tap again after granting.
                    	if (!permissionRequester.areGroupGranted(PermissionsGroup.BACKGROUND_PICKER_ACTIVITY)) {
                    		permissionRequester.requestPermissions(
                    				PermissionRequestReason.USE_FEATURE, 
                    				PermissionsGroup.BACKGROUND_PICKER_ACTIVITY);
                    		return;
                    	}
                        analytics.reportSlideBackground();
                        intent = new Intent(getContext(), BackgroundPickerActivity.class);
                        break;

                    // Search opens its plugin directly and leaves intent null, so the launch code
                    // after the switch does nothing for it.
                    case SEARCH_OPTION:
                        SearchPlugin searchPlugin = (SearchPlugin)PluginsController.
                                getDefaultInstance().getSearchPlugin();
                        searchPlugin.openStarterFromEntry("Setting");
                        GA.getInstance(getContext()).reportSearchSlide(searchPlugin.getPluginId());
                        break;

                    case SETTINGS_OPTION:
                        // The security service is deactivated before the preferences screen is
                        // opened.
                        SecurityService.setActive(false);
                        analytics.reportSlideSettings();
                        intent = new Intent(getContext(),PreferencesActivity.class);
                        // Launching for a result casts the context to FragmentActivity, so
                        // Settings requires the adapter's context to be one.
                        launchForResult = true;
                        break;

                    case SECURITY_OPTION:
                        // When layout is suppressed, the security preferences screen is used only
                        // on Android M or later with fingerprint available and the security
                        // preference enabled; otherwise the system new-password screen opens. When
                        // layout is not suppressed, the security preferences screen always opens.
                        if (ViewUtils.isLayoutSuppressed()) {
                            analytics.reportSlideSecurity();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && FingerprintAuthenticator.isFingerprintAvailable(getContext())
                                    && Application.getInstance().getComponentProvider().settings
                                    .securityPreferenceEnabled.get()) {
                                SecurityService.setActive(false);
                                StartService.setIgnoreOccludedChange(true);
                                intent = new Intent(getContext(), SecurityPreferencesActivity.class);
                            }
                            else {
                                intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                            }
                        }
                        else {
                            SecurityService.setActive(false);
                            StartService.setIgnoreOccludedChange(true);
                            intent = new Intent(getContext(),SecurityPreferencesActivity.class);
                        }
                        break;

                    // Every path in this case returns on its own, so dynamic-row intents never
                    // reach the shared flag-setting launch after the switch.
                    case SLIDING_MENU_OPTION:
                        // Re-read on each click, so a preference update takes effect without
                        // rebuilding the row.
                        dynamicActionUrl = mSharedPreferences.
                                getString("SlidingMenuDynamicOption_action_url_key", "");
                        // dynamicSetterName stays null until loadDynamicOption has run, and until
                        // then the click is ignored.
                        if ((null == dynamicActionUrl) || (null == dynamicSetterName)) {
                            Logger.debug("SlidingMenuAdapter",
                                    "getView() - invalid URL! return!");
                            return;
                        }

                        final Uri uri = Uri.parse(dynamicActionUrl);
                        // A startdrawer URI names a plugin by its authority. The plugin is opened
                        // inside the locker rather than through an intent.
                        if("startdrawer".equals(uri.getScheme())){
                            final String pluginId = uri.getAuthority();
                            final ILockScreenPlugin plugin =
                                    PluginsController.getDefaultInstance().getPluginById(pluginId);
                            if(plugin != null){
                                // A disabled plugin is first enabled, then the plugin list is
                                // rebuilt and the plugin opened on the queue executor; an enabled
                                // plugin is opened at once. In both cases the sliding menu is
                                // closed.
                                if(!PluginPreferences.isPluginEnabledWithDefaults(getContext(), plugin)){
                                    PluginPreferences.setPluginEnabledWithInteraction(getContext(),
                                            plugin, true, false);
                                    ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            LockerActivity.getCurrentActivity().setPlugins();
                                            LockerActivity.getCurrentActivity().openPluginById(plugin.getPluginId());
                                            LockerActivity.getCurrentSlidingMenu().close();

                                        }
                                    });

                                }else {
                                    LockerActivity.getCurrentActivity().openPluginById(plugin.getPluginId());
                                    LockerActivity.getCurrentSlidingMenu().close();

                                }
                            }
                            // The click is reported even when no plugin matched the authority.
                            analytics.reportBannerClick(dynamicSetterName, dynamicActionUrl);
                            return;
                        }

                        // A startapp URI carries a package name as its authority. The installed
                        // app is launched, and a missing app falls back to the store.
                        if ("startapp".equals(uri.getScheme())) {

                            final String packageName = uri.getAuthority();
                            final PackageManager packageManager = getContext().getPackageManager();
                            try {
                                // getApplicationInfo throws NameNotFoundException for a package
                                // that is not installed, and the catch below turns that into a
                                // store intent.
                                if (packageManager.getApplicationInfo(packageName, 0) != null) {
                                    // When the package has no launch intent this yields null, and
                                    // the click ends without starting anything.
                                    intent = packageManager.getLaunchIntentForPackage(packageName);
                                } else {
                                    intent = createMarketIntentOrWarn(packageName);
                                }
                            } catch (Exception e) {
                                intent = createMarketIntentOrWarn(packageName);
                            }
                        } else if ("launch.dynamictheme".equals(uri.getScheme())) {

                            // A launch.dynamictheme URI carries a theme package. The store opens
                            // only when applying the theme fails; a successful apply leaves intent
                            // null, so nothing else starts and no click is reported.
                            final String packageName = uri.getAuthority();
                            if (packageName != null) {
                                boolean activated = Application.getInstance().getThemeManager()
                                        .applyThemeToActivity(packageName);

                                if (!activated) {
                                    intent = createMarketIntentOrWarn(packageName);
                                }
                            } else {
                                return;
                            }
                        }
                        else {
                            // Market and web targets need network access. Without it a toast is
                            // shown and the click ends.
                            if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
                                //If it is a market link, build the market intent
                                if ("market".equals(uri.getScheme())) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                } else {
                                    // Any URL other than a market link must pass
                                    // URLUtil.isValidUrl before a browser intent is built.
                                    if (URLUtil.isValidUrl(dynamicActionUrl) == false) {
                                        Logger.debug("SlidingMenuAdapter",
                                                "getView() - invalid URL! return!");
                                        return;
                                    } else {
                                        //If not market link, build the invocation intent for web browser
                                        intent = createBrowserIntent();
                                    }
                                }
                            } else {
                                Toast.makeText(getContext(), getContext().
                                        getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Launches through AppUtils so that keyguard state is taken into account,
                        // and reports the click only when something is actually started.
                        if (intent != null) {
                            analytics.reportBannerClick(dynamicSetterName, dynamicActionUrl);
                            AppUtils.startActivityConsideringKeyguard(getContext(), intent);
                            return;
                        } else {
                            return;
                        }

                    default:
                        // should not get here!!!
                        assert false;
                        break;
                }

                // Fixed menu rows get the new-task, reorder-to-front and no-animation flags before
                // launch.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    if (launchForResult) {
                        ((FragmentActivity)getContext()).startActivityForResult(intent, -1);
                    } else {
                        getContext().startActivity(intent);
                    }
                }
            }

            // Returns a store intent for the package whose flags are replaced by new-task and
            // clear-task, or shows the no-network toast and returns null.
            private Intent createMarketIntentOrWarn(final String packageName) {
                Intent marketIntent;
                if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
                    marketIntent = AppUtils.getMarketIntentForced(getContext(), packageName, true);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    marketIntent = null;
                    Toast.makeText(getContext(), getContext().
                            getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                }
                return marketIntent;
            }

            // URLs marked isExternal=true go to any browsable handler. All other URLs open in
            // MainWebViewActivity, with the URL and the sender fragment's name passed as extras.
            // In both cases the marker is stripped from the URL first.
            private Intent createBrowserIntent() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                if (dynamicActionUrl.contains("isExternal=true")) {
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    final String external = removeQueryParam(dynamicActionUrl, "isExternal=true");
                    browserIntent.setData(Uri.parse(external));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    final String internal = removeQueryParam(dynamicActionUrl, "isExternal=false");
                    browserIntent.setData(Uri.parse(internal));

                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    browserIntent.putExtra(getContext().getResources().
                                    getString(R.string.msg_action_url_param_name), internal);
                    browserIntent.
                            putExtra(getContext().getResources().
                                            getString(R.string.in_app_browser_sender_param_name),
                                    SlidingMenuListFragment.class.getSimpleName());
                    browserIntent.setClass(getContext(), MainWebViewActivity.class);
                }
                return browserIntent;
            }
        });
        return convertView;
    }

    /**
     * Remove the <code>queryParam</code> parameter from the given <code>url</code>
     * @param url The url string.
     * @param queryParam The query param that will be removed from the url.
     * @return url without the <code>queryParam</code> query param.
     */
    protected static String removeQueryParam(String url, String queryParam) {
        // Removes the ampersand-prefixed form first, then any bare occurrence. For example,
        // "page?a=1&isExternal=true" becomes "page?a=1", while "page?isExternal=true&a=1" becomes
        // "page?&a=1".
        return url.replace("&"+queryParam, "").replace(queryParam, "");
    }

    /**
     * Async task for loading the bitmap used in the Dynamic option icon and inserting the option
     * in the Sliding Menu.
     */
    private final class SlidingMenuAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected Bitmap doInBackground(final Void... arg0) {
            // Runs off the UI thread. It reads the title, loads the cached bitmap and scales it to
            // the recorded icon size, storing the result in dynamicOptionBitmap.
            dynamicOptionTitle = mSharedPreferences.
                    getString("SlidingMenuDynamicOption_title_key", "");
            Bitmap bitmapToApply = loadCustomizationIcon();
            if (null != bitmapToApply) {
                dynamicOptionBitmap = Bitmap.createScaledBitmap(bitmapToApply,
                        iconWidth, iconHeight, false);
                Logger.debug("SlidingMenuAdapter",
                        "PersonalCustomizationAdapter.SlidingMenuAsyncTask.doInBackground() - creating the Sliding Menu Option bitmap. Bitmap is " + dynamicOptionBitmap);
            } else {
                Logger.debug("SlidingMenuAdapter",
                        "PersonalCustomizationAdapter.SlidingMenuAsyncTask.doInBackground() - Bitmap is null!!");
            }
            // The unscaled bitmap is returned. onPostExecute only tests it for null, while
            // updateDynamicOption uses the scaled field.
            return bitmapToApply;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // On success the row is re-added. On failure the row is removed only when the stored
            // enable flag reads false, and a missing key reads as true here, so a failed load with
            // the option enabled keeps any existing row.
            if (bitmap != null) {
                Logger.debug("SlidingMenuAdapter",
                        "PersonalCustomizationAdapter.SlidingMenuAsyncTask.onPostExecute() " +
                                "- Bitmap is fine. Calling onSlidingMenuImageLoaded() callback method!");
                updateDynamicOption(false);
            }
            else if (!mSharedPreferences.
                    getBoolean("SlidingMenuDynamicOption_is_enabled", true)) {
                Logger.debug("SlidingMenuAdapter",
                        "PersonalCustomizationAdapter.SlidingMenuAsyncTask.onPostExecute() " +
                                "- calling Failed load!!");
                onDynamicLoadFailed();
            }
            // Cleared in every case so that a later loadDynamicOption can start a new task.
            dynamicLoadRunning = false;
        }
    }

    /**
     * Listener that reloads the dynamic option once its icon has been written to the cache.
     */
    private static final class PreferenceChangeListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Weak so that a registered listener does not keep a discarded adapter alive; once the
         * adapter is collected, changes are ignored.
         */
        WeakReference<PersonalCustomizationAdapter> adapterRef;

        public PreferenceChangeListener(final PersonalCustomizationAdapter adapter) {
            Logger.debug("SlidingMenuAdapter",
                    "SharedPrefsListener.C'tor() - Now creating listener!!!");
            this.adapterRef = new WeakReference<PersonalCustomizationAdapter>(adapter);
        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                              final String key) {

            // Only the icon-cache key matters. After it changes, the row is loaded if the option
            // is enabled and the adapter still exists.
            if ("SlidingMenuDynamicOption_icon_written_to_cache".equals(key)) {
                Logger.debug("SlidingMenuAdapter",
                        "onHandleIntent() - " +
                                "PersonalCustomizationAdapter.onSharedPreferenceChanged - " +
                                "observerd the Shared preferences change!");
                final PersonalCustomizationAdapter adapter = adapterRef.get();

                boolean dynamicOptionEnabled =
                        sharedPreferences.getBoolean("SlidingMenuDynamicOption_is_enabled", false);
                if ((adapter != null) && dynamicOptionEnabled) {
                    adapter.loadDynamicOption();
                }
            }
        }
    }


    /**
     * This method creates an Async task for retrieving the bitmap for the Sliding Menu Image Option
     */
    private void loadDynamicOption() {

        // Nothing happens unless the external sites setting is enabled.
        ExternalSitesItem sitesItem = new ExternalSitesItem(getContext());
        if (sitesItem.isEnabled()) {
            String dynamicActionUrl = mSharedPreferences.
                    getString("SlidingMenuDynamicOption_action_url_key", "");
            // Stored for click handling and for the click report.
            dynamicSetterName = mSharedPreferences.
                    getString("SlidingMenuDynamicOption_general_setter_name", "");
            // A today's-app URL removes the row instead of loading it. Any other URL starts the
            // icon task, unless one is already running.
            boolean todaysApp = SlidingMenuDynamicOption.isTodaysApp(Uri.parse(dynamicActionUrl));
            if (todaysApp) {
                updateDynamicOption(true);
            } else if (!dynamicLoadRunning) {
                new SlidingMenuAsyncTask().execute();
                dynamicLoadRunning = true;
            }
        }
    }

    /**
     * This method inserts the Sliding Menu Image in the views, or only removes it
     * when <code>removeOnly</code> is set.
     */
    private synchronized void updateDynamicOption(boolean removeOnly) {
        // removeOnly drops the row without adding a replacement.
        if(removeOnly) {
            Logger.debug("SlidingMenuAdapter",
                    "Remove todays app entry, todays app no longer supported");
            removeDynamicOptionFromMenu();
        } else if (!Application.getInstance().getSuspendMonetization().
                isMonetizationEnabled(MonetizationAsset.SLIDING_MENU_PROMOTION)) {
            Logger.debug("SlidingMenuAdapter",
                    "onSlidingMenuImageLoaded() - MonetizationAsset is NOT enabled! return!");
            // When the sliding menu promotion asset is disabled by suspend monetization, any
            // existing dynamic row is removed and none is added.
            removeDynamicOptionFromMenu();
        } else {
            dynamicOptionTitle = mSharedPreferences.
                    getString("SlidingMenuDynamicOption_title_key", "");
            // Wraps the scaled bitmap produced by the async task; the title is read again from
            // preferences here.
            dynamicOptionPair = new Pair<String, BitmapResolver.DrawableProvider>(dynamicOptionTitle,
                    BitmapResolver.getInstance().fromBitmap(dynamicOptionBitmap, getContext()));
            Logger.debug("SlidingMenuAdapter",
                    "PersonalCustomizationAdapter.onSlidingMenuImageLoaded()" +
                            " - removing and adding");

            // Removing first keeps at most one dynamic row; add then appends it at index
            // baseOptionCount.
            removeDynamicOptionFromMenu();

            add(dynamicOptionPair);
            // Gives SLIDING_MENU_OPTION the title as its label, so getOptionByName resolves clicks
            // on this row.
            SLIDE_MENU_OPTIONS.SLIDING_MENU_OPTION.setOptionDynamically(dynamicOptionTitle);
            // The temporaries are cleared after use, and onStart treats a null dynamicOptionBitmap
            // as a reason to restore again.
            dynamicOptionPair = null;
            dynamicOptionBitmap = null;
            dynamicOptionTitle = null;
        }
    }

    /**
     * On a failed load the row is only removed, under the same lock as updateDynamicOption.
     */
    private synchronized void onDynamicLoadFailed() {
        removeDynamicOptionFromMenu();
    }

    /**
     * This method checks if the Dynamic Menu item was added. If it is, it removes it
     */
    private void removeDynamicOptionFromMenu() {
        // The row counts as present exactly when the count is one more than the fixed rows. With 5
        // fixed rows and a count of 6, the item at index 5 is removed.
        if (getCount() == baseOptionCount + 1) {
            Logger.debug("SlidingMenuAdapter",
                    "removeDynamicMenuOptionFromMenu() - remove the Dynamic menu option item"
                            + " before adding a new one!");
            remove(getItem(baseOptionCount));
        }
    }

    /**
     * Loads the cached Bitmap used for the custom Sliding Menu Icon.
     */
    private synchronized Bitmap loadCustomizationIcon() {
        // Reads the icon from the shortcut cache under a fixed key; null means nothing has been
        // cached yet.
        Bitmap bitmap = ShortcutIconCache.getInstance(getContext()).
                getBitmap("sliding_menu_package_name");
        Logger.debug("SlidingMenuAdapter",
                "PersonalCustomizationAdapter.setCustomizationIcon() - bitmap is " + bitmap);
        return bitmap;
    }

    /**
     * Builds the shared thumbnail click listener once, wires it to the More Themes overlay, then
     * starts a ThemeLoader on the scheduled executor along with the loading animation.
     */
    private void setupThemePromotions(ViewGroup parentContainer) {
        if (themeClickListener == null) {
            themeClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Thumbnails carry their theme in this tag; the More Themes overlay carries
                    // none.
                    SelectableTheme selectedTheme = (SelectableTheme)v.getTag(R.id.slim_theme_tag_key);
                    final Context context = getContext();

                    // if selectedTheme is null then this is a 'More Themes' button...
                    if (selectedTheme == null) {

                        if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                            Toast.makeText(context,
                                    context.getString(R.string.connection_state_no_network),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        openMoreThemes();

                    } else {

                        // A promotion thumbnail resets the dynamic theme preference, requires
                        // network access and opens the promotion's click URL.
                        if (selectedTheme instanceof PromotionTheme) {
                            clearDynamicThemePreference();

                            if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                                Toast.makeText(context,
                                        context.getString(R.string.connection_state_no_network),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Intent intent = null;
                            // activate promotion
                            ThemePromotion promotion = ((PromotionTheme)selectedTheme).getPromotion();
                            analytics.reportPromotionClick(promotion);
                            Uri putUri = null;

                            try {
                                // A failing parse is logged and leaves putUri null, so nothing is
                                // launched.
                                putUri = Uri.parse(promotion.getClickUrl());
                            } catch (Exception e) {
                                Logger.warning("SlidingMenuAdapter",
                                        "Problem getting the click URL of the promotion.", e);
                            }

                            if (putUri != null) {
                                final String putStr = putUri.toString();
                                // Uses the same isExternal=true split as createBrowserIntent, but
                                // here the marker stays in the URL.
                                if (putStr.contains("isExternal=true")) {
                                    intent = new Intent(Intent.ACTION_VIEW, putUri);
                                } else {
                                    intent =
                                            new Intent(Intent.ACTION_VIEW, putUri).addFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP).
                                                    putExtra(context.getResources().
                                                            getString(R.string.msg_action_url_param_name), putStr);
                                    intent.putExtra(context.getResources().
                                            getString(R.string.in_app_browser_sender_param_name),
                                            SlidingMenuListFragment.class.getSimpleName());
                                    intent.setClass(context, MainWebViewActivity.class);
                                }
                            }

                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else if ((selectedTheme instanceof AppTheme)
                                && ((!selectedTheme.getPackageName()
                                .equalsIgnoreCase(context.getApplicationContext().getPackageName())))) {
                            // App themes from another package activate themselves.
                            selectedTheme.activate(context);
                        } else {
                            // Remaining themes are those from this app's own package and
                            // selectable themes of other kinds. The theme is applied and the
                            // locker reopened, unless openStoreIfNeeded sends the user to the
                            // store.
                            final String packageName = selectedTheme.getPackageName();

                            // The dynamic theme preference is kept only when the chosen package is
                            // itself a dynamic theme.
                            if (!(ThemeManager.isDynamicThemePackage(packageName))) {
                                clearDynamicThemePreference();
                            }

                            if (!openStoreIfNeeded(packageName, selectedTheme)) {
                                applyThemeByPackage(packageName);
                                String newPrefThemeName = (packageName.equals(context.getApplicationContext()
                                        .getPackageName())) ? packageName
                                        + ".theme."
                                        + selectedTheme.getLabel() : packageName;
                                GA.getInstance(context).reportThemeSet(selectedTheme.getDescription());

                                // After the theme is applied, LockerActivity is started in a new
                                // task.
                                Intent homeScreenIntent = new Intent(context, LockerActivity.class);
                                homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(homeScreenIntent);
                            }
                        }
                    }
                }

                private void openMoreThemes() {
                    ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... voids) {
                            final SharedPreferences.Editor preferences =
                                    PreferenceManager.getDefaultSharedPreferences(Application.
                                            getInstance()).edit();

                            String query;

                            // Extra ad parameters are added only when limit-ad-tracking returns
                            // Boolean.FALSE; TRUE or null adds none. The choice is saved as the
                            // marketUseExtraParams string.
                            if (AdIdentifierProvider.getInstance().getLimitAdTracking()
                                    == Boolean.FALSE) {
                                final Uri.Builder builder = Uri.parse("").buildUpon();
                                for (final NameValuePair pair :
                                        AdIdentifierProvider.getInstance().getDefaultParams()) {
                                    builder.appendQueryParameter(pair.getName(), pair.getValue());
                                }
                                preferences.putString("marketUseExtraParams", "true");
                                query = builder.toString();
                            } else {
                                preferences.putString("marketUseExtraParams", "false");
                                query = "";
                            }
                            preferences.apply();
                            return query;
                        }

                        @Override
                        protected void onPostExecute(String query) {

                            final Context context = getContext();

                            Intent loadMoreIntent =
                                    ThemeSettingsActivity.getLoadMoreThemesIntent(context,
                                            ThemeSettingsActivity.From.SLIDING_MENU);

                            // The query is appended after an ampersand, so this relies on the
                            // load-more URI already carrying a query string.
                            Uri data = loadMoreIntent.getData();
                            data = Uri.parse(data.toString() + '&' + query);
                            loadMoreIntent.setData(data);

                            AppUtils.startActivityConsideringKeyguard(context, loadMoreIntent);

                        }

                    }, new Void[0]);
                }

                /**
                 * Apply the theme of the given package and notify that it has been set
                 * @param packageName package name of selected theme
                 */
                private void applyThemeByPackage(String packageName) {
                    // The outgoing theme's onThemeReplaced runs before setTheme, and listeners are
                    // notified only after the new theme is set.
                    ThemeManager themeManager = Application.getInstance().getThemeManager();

                    themeManager.getCurrentTheme().onThemeReplaced();

                    themeManager.setTheme(packageName, getContext(), true);

                    themeManager.notifyThemeChanged(packageName);

                }

                /**
                 * Check if theme package is not the default theme and is removable, and open store
                 * for theme app if so
                 *
                 * @param packageName     package name of selected theme
                 * @param selectedTheme   the selected theme
                 * @return true if the theme must not be applied (store opened or no network),
                 *         false otherwise
                 */
                private boolean openStoreIfNeeded(String packageName, SelectableTheme selectedTheme) {
                    final boolean openStore;

                    final String defaultThemePackage =
                            Application.getInstance().getThemeManager().getDefaultTheme().getPackageName();

                    // A removable theme other than the default is never applied from here. The
                    // store opens, or a toast shows when there is no network, and true is returned
                    // either way.
                    if ((!packageName.equalsIgnoreCase(defaultThemePackage))
                            && selectedTheme.isRemovable()) {
                        if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                            Toast.makeText(getContext(),
                                    getContext().getString(R.string.connection_state_no_network),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            openThemeInStore(packageName);
                        }
                        openStore = true;
                    } else {
                        openStore = false;
                    }

                    return openStore;
                }

                // Resets the stored dynamic theme package to the old-style background value.
                private void clearDynamicThemePreference() {
                    final Context context = getContext();
                    final SharedPreferences preferences = ThemeManager.getPreferences(context);
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dynamic_theme_pkg",
                            "old_style_background");
                    editor.apply();
                }

            };
        }

        // The overlay is found two levels above the thumbnail container and brought to the front
        // so that it receives taps over the thumbnails.
        View moreLinearLayout = ((View) parentContainer.getParent().getParent()).findViewById(R.id.add_more_themes_over_thumbnails);
        moreLinearLayout.setOnClickListener(themeClickListener);
        moreLinearLayout.bringToFront();

        themeLoader = new ThemeLoader(getContext(), parentContainer, themeClickListener, this);
        // startLoadingAnimation uses animatedLoadingText, which is set only when the position-0
        // row was inflated.
        themeLoader.execute(ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR, new Void[]{null});
        startLoadingAnimation();
    }

    /**
     * Call down to market
     *
     * @param packageName
     */
    private void openThemeInStore(String packageName) {
        // The package name is formatted into the store query string resource.
        String url = String.format(getContext().getString(R.string.virtual_theme_gp_query_string), packageName);
        AppUtils.openMarket(getContext(), url);
    }

    /**
     * Cancels the theme loading and stops the loading animation.
     */
    public void onStop() {

        if (themeLoader != null) {
            // The result of cancel is kept so that onStart knows the themes must be reloaded.
            loaderCancelled.set(themeLoader.cancel(false));
        }
        loadingAnimating.set(false);
        // Resetting this lets the next loadDynamicOption start a fresh icon task.
        dynamicLoadRunning = false;
    }

    /**
     * Unregisters the OnSharedPreferenceChangeListener so that we avoid leaks!!!
     */
    public void onDestroy() {
        Logger.debug("SlidingMenuAdapter",
                "onDestory() - Unregister onSharedPreferenceChangeListener.");
        // Pairs with the registration in the constructor; the owner must call this when the
        // adapter is discarded.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
        prefsListener = null;
        dynamicOptionBitmap = null;
        dynamicOptionTitle = null;
    }

    public void onStart() {
        // notifyDataSetChanged sets needsRefresh, so the next getView reruns setupThemePromotions.
        if (loaderCancelled.compareAndSet(true, false)) {
            //the loading of the themes has been cancelled -> so let's refresh the UI
            Logger.debug("SlidingMenuAdapter", "onStart");
            notifyDataSetChanged();
        }
        // Restores when the row is missing or the scaled bitmap is gone. Since updateDynamicOption
        // clears the bitmap after adding the row, this condition holds after every successful
        // insert.
        if (!hasDynamicOption() || (dynamicOptionBitmap == null)) {
            Logger.debug("SlidingMenuAdapter",
                    "onStart() - Calling retrieveDynamicMenuViewHolderState()");
            restoreDynamicOptionState();
        }
    }

    private boolean hasDynamicOption() {
        // Uses the same count rule as removeDynamicOptionFromMenu.
        return (getCount() == baseOptionCount + 1);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before calling super, so the getView calls triggered by the change see the flag.
        needsRefresh.set(true);
        super.notifyDataSetChanged();
    }

    public void reportPromotionImpressions() {
        Logger.debug("SlidingMenuAdapter", " vGroupParent: " + horizontalContainer);
        // The first child of the container is expected to carry, as its tag, the list of themes
        // shown.
        if (horizontalContainer != null && horizontalContainer.getChildCount() != 0 && horizontalContainer.getChildAt(0) != null) {
            List<SelectableTheme> promotedThemes = (List<SelectableTheme>)horizontalContainer.getChildAt(0).getTag();
            if(promotedThemes != null && promotedThemes.size() != 0) {
                for (SelectableTheme holder : promotedThemes) {
                    // Every tagged theme is cast to PromotionTheme, so the list must hold only
                    // promotions.
                    ThemePromotion promotion = ((PromotionTheme)holder).getPromotion();
                    analytics.reportPromotionImpression(promotion);
                }
            }

        }
    }

    @Override
    public void onError() {
        // On a load error, impressions for whatever thumbnails are present are still reported, and
        // the loader reference is dropped.
        reportPromotionImpressions();
        themeLoader = null;
    }

    @Override
    public void onStartLoading() {}

    public void startLoadingAnimation(){

        loadingAnimating.set(true);
        // Four frames: the loading text followed by zero to three dots.
        final String[] loadingBoxText = new String[4];
        loadingBoxText[0] = getContext().getString(R.string.loading);
        loadingBoxText[1] = getContext().getString(R.string.loading)+".";
        loadingBoxText[2] = getContext().getString(R.string.loading)+"..";
        loadingBoxText[3] = getContext().getString(R.string.loading)+"...";
        animatedLoadingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                 if(loadingAnimating.get()){
                    // Advances one frame per tick and wraps around: from index 3, (3+1)%4 = 0
                    // brings back the plain text.
                    index = (index+1)%loadingBoxText.length;
                    animatedLoadingText.setText(loadingBoxText[index]);
                    // Re-posts itself every 300 ms only while loadingAnimating is true.
                    animatedLoadingText.postDelayed(this, 300);
                 }
            }
        }, 300);
    }

    @Override
    public void onStopped() {}

    @Override
    public void onLoaded() {

        // Clearing the loader is posted to the UI thread, while the animation flag is cleared at
        // once.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                themeLoader = null;
            }
        });
        loadingAnimating.set(false);
    }

    /**
     * Helper class that will hold the Views of the Sliding Menu Option!!!
     */
    private static class ItemViewHolder {
        /**
         * Either view may be missing from a layout, so getView checks both before use.
         */
        public final ImageView icon;
        public final TextView label;
        public final BitmapResolver.BitmapCallback resolver;

        public ItemViewHolder(final View view) {
            icon = (ImageView) view.findViewById(R.id.customization_prefs_icon_id);
            label = (TextView) view.findViewById(R.id.customization_prefs_label_id);
            resolver = BitmapResolver.BitmapCallback.forImageView(icon);
        }
    }
}
