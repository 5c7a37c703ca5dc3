/*
 * Builds the app's string settings, mostly from a key resource and a default-value resource passed
 * to PreferenceFactory.createString. The reset URL setting is passed through
 * CustomizationManager.loadSetting, and the value that call returns is kept. The three magazine
 * SDK settings are created in a separately named preference store. The utm content setting is
 * wrapped in a memoizing supplier. After all the settings are built, a second set of fields is
 * pointed at the same objects, so each alias and its original stay the same instance.
 */
package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.PreferenceFactory;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Settings for String
 */
public final class StringPreferences extends ContextBoundSettings {

    public final Preference2<String> apkRunningWarning;
    public final Preference2<String> supportEmail;
    public final Preference2<String> supportEmailSecond;
    public final Preference2<String> enablePreloadTheme;
    public final Preference2<String> resetPasswordUrl;
    public final Preference2<String> admobBannerUnitId;
    public final Preference2<String> inmobiAccountId;
    public final Preference2<String> admobAppId;
    public final Preference2<String> lockRingResize;
    public final Preference2<String> appsflyerId;
    /**
     * This is a Supplier rather than a Preference2 because it holds Guava's memoizing wrapper,
     * which exposes only get(). Passing a Preference2 to Suppliers.memoize requires Preference2 to
     * be a Supplier<String>.
     */
    public final Supplier<String> utmContentPredefined;
    public final Preference2<String> startersGalleryEndpoint;
    public final Preference2<String> magazineSdkPublisherId;
    public final Preference2<String> magazineSdkActivationKey;
    public final Preference2<String> magazineSdkSubPublisherId;
    public final Preference2<String> networkCheckAddress;
    public final Preference2<String> disableStartSecondDialog;
    public final Preference2<String> loadMoreMethod;
    public final Preference2<String> partnerId;
    public final Preference2<String> preloadPartner;
    // The names the other parts read these settings by.
    public final Preference2<String> supportMail, runningApkPackage, disableFeedbackType, bannerUnitId, pinPageUrl,
            adMobAppId, appsFlyerKey, activationKey, publisherId, subPublisherId, partnerIdPreference,
            preloadPartnerPreference, feedbackEmail, addressForPing, themePackage;
    /**
     * This field refers to the same memoized supplier as utmContentPredefined, so both share one
     * cached value.
     */
    public final Supplier<String> installInfo;

    /**
     * Package-private, so instances come from code in this package; every final field below must
     * be assigned exactly once here.
     */
    StringPreferences(@NonNull final Context context) {
        super(context);
        apkRunningWarning = PreferenceFactory.createString(getContext(), R.string.if_this_apk_is_running_dont_start_key, R.string.if_this_apk_is_running_dont_start);
        supportEmail = PreferenceFactory.createString(getContext(), R.string.support_email_key, R.string.setting_support_mail);
        supportEmailSecond = PreferenceFactory.createString(getContext(), R.string.support_email_second_key, R.string.setting_support_mail_second);
        enablePreloadTheme = PreferenceFactory.createString(getContext(), R.string.enable_specific_preload_Theme_key, R.string.enable_specific_preload_Theme);
        // The field keeps whatever Preference2 loadSetting returns, under the name
        // "reset_password_url", not the factory-built preference it was given.
        resetPasswordUrl = CustomizationManager.getInstance(getContext()).loadSetting(
                PreferenceFactory.createString(
                        getContext(), R.string.config_security_reset_url, R.string.config_security_reset_url_default_value),
                "reset_password_url"
        );
        admobBannerUnitId = PreferenceFactory.createString(getContext(), R.string.admob_banner_unit_id_key, R.string.ADMOB_BANNER_UNIT_ID);
        inmobiAccountId = PreferenceFactory.createString(getContext(), R.string.inmobi_account_id_key, R.string.inmobi_account_id);
        admobAppId = PreferenceFactory.createString(getContext(), R.string.admob_app_id_key, R.string.admob_app_id);
        lockRingResize = PreferenceFactory.createString(getContext(), R.string.lock_ring_resize_key, R.string.locker_ring_resize);
        appsflyerId = PreferenceFactory.createString(getContext(), R.string.appsflyer_id_key, R.string.appsflyer_id);
        // Suppliers.memoize reads the value on the first get() and returns that cached string
        // afterwards. A later change to the stored setting is not seen through this field while
        // this object lives.
        utmContentPredefined = Suppliers.memoize(PreferenceFactory.createString(getContext(), R.string.utm_content_predefined_key, R.string.utm_content_predefined_value));
        startersGalleryEndpoint = PreferenceFactory.createString(getContext(), R.string.starters_gallery_endpoint_key, R.string.starters_gallery_endpoint);
        magazineSdkPublisherId = PreferenceFactory.createNamedString(getContext(), R.string.magazine_sdk_publisher_id_key, getContext().getString(R.string.magazine_sdk_publisher_id), getContext().getResources().getString(R.string.magazine_sdk_config_pref_name));
        magazineSdkActivationKey = PreferenceFactory.createNamedString(getContext(), R.string.magazine_sdk_activation_key_key, getContext().getString(R.string.magazine_sdk_activation_key), getContext().getResources().getString(R.string.magazine_sdk_config_pref_name));
        magazineSdkSubPublisherId = PreferenceFactory.createNamedStringFromResource(getContext(), R.string.magazine_sdk_sub_publisher_id_key, R.string.magazine_sdk_sub_publisher_id, getContext().getResources().getString(R.string.magazine_sdk_config_pref_name));
        networkCheckAddress = PreferenceFactory.createString(getContext(), R.string.network_check_address_key, R.string.network_check_address);
        disableStartSecondDialog = PreferenceFactory.createString(getContext(), R.string.disable_start_second_dialog_key, R.string.disable_second_screen_settings_default_value);
        // The key here comes from load_more_pref_key, and the default comes from
        // load_more_themes_selected_method.
        loadMoreMethod = PreferenceFactory.createString(getContext(),  R.string.load_more_pref_key, R.string.load_more_themes_selected_method);
        partnerId = PreferenceFactory.createString(getContext(), R.string.partner_id_key, R.string.partner_id);
        preloadPartner = PreferenceFactory.createString(getContext(), R.string.preload_partner_key, R.string.preload_partner);
        // The aliases must come after their targets. Reading a blank final field by its simple
        // name before it is definitely assigned does not compile.
        supportMail = supportEmail;
        feedbackEmail = supportEmailSecond;
        addressForPing = networkCheckAddress;
        themePackage = enablePreloadTheme;
        runningApkPackage = apkRunningWarning;
        disableFeedbackType = disableStartSecondDialog;
        bannerUnitId = admobBannerUnitId;
        // pinPageUrl takes the object returned by loadSetting, not the plain factory preference.
        pinPageUrl = resetPasswordUrl;
        adMobAppId = admobAppId;
        appsFlyerKey = appsflyerId;
        activationKey = magazineSdkActivationKey;
        publisherId = magazineSdkPublisherId;
        subPublisherId = magazineSdkSubPublisherId;
        partnerIdPreference = partnerId;
        preloadPartnerPreference = preloadPartner;
        // installInfo is a Supplier, like its target, and so shares the memoized cache.
        installInfo = utmContentPredefined;
    }
}
