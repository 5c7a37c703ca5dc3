/*
 * Builds the app's integer settings, each a Preference2 whose default comes either from an integer
 * resource or, for four colours, from a value computed at construction. For those colours
 * resolveColor picks the default: the real resource colour normally, or a fixed test value when
 * isTest is true. The alias fields at the end reuse the same Preference2 objects under the names
 * other code reads them by, so no extra storage or defaults are involved.
 */
package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.Preferences;

/**
 * Instances are made only inside this package, since the constructor is package-private; every
 * field is final and set once in it.
 */
public final class IntegerSettings extends ContextBoundSettings {

    @NonNull
    public final Preference2<Integer> maxCameraShortcuts;
    @NonNull
    public final Preference2<Integer> maxMessagingShortcuts;
    @NonNull
    public final Preference2<Integer> defaultThemeName;
    @NonNull
    public final Preference2<Integer> defaultClockWidgetsSizePercent;
    @NonNull
    public final Preference2<Integer> defaultDateWidgetsSizePercent;
    @NonNull
    public final Preference2<Integer> defaultAlarmWidgetsSizePercent;
    @NonNull
    public final Preference2<Integer> defaultBatteryWidgetsSizePercent;
    @NonNull
    public final Preference2<Integer> cameraEditmodeShortcutMaxCount;
    @NonNull
    public final Preference2<Integer> messagingEditmodeShortcutMaxCount;
    @NonNull
    public final Preference2<Integer> favoritesEditmodeShortcutMaxCount;
    @NonNull
    public final Preference2<Integer> contactsEditmodeShortcutMaxCount;
    @NonNull
    public final Preference2<Integer> customizationBadUrlConsecutiveFailuresThreshold;
    @NonNull
    public final Preference2<Integer> customizationBadUrlFailuresTimePeriodThreshold;
    @NonNull
    public final Preference2<Integer> slideHorizontalSeparatorTop;
    @NonNull
    public final Preference2<Integer> sliderHorizontalSeparatorBottom;
    @NonNull
    public final Preference2<Integer> sliderChildBackgroundColor;
    @NonNull
    public final Preference2<Integer> delayActivationMinutesTillFirstActivation;
    @NonNull
    public final Preference2<Integer> delayActivationMinutesBetweenSuccessiveActivations;
    @NonNull
    public final Preference2<Integer> delayActivationNumberOfIterations;
    /**
     * Set last among the colours and also published as pageBackgroundColor.
     */
    @NonNull
    public final Preference2<Integer> bgHubColor;

    // The names the other parts read these settings by.
    @NonNull
    public final Preference2<Integer> pageBackgroundColor, appsShortcutsLimit, cameraShortcutsLimit, textShortcutsLimit,
            maxTextItems, maxCameraItems, editModeSlots, failuresThreshold, timePeriodDays, clockWidgetSize,
            dateWidgetSize, alarmWidgetSize, minutesTillFirstActivation, minutesBetweenActivations, numberOfIterations,
            defaultThemeNameId;

    /**
     * isTest only changes the defaults of the four colour settings; every other setting is built
     * the same way in both modes.
     */
    IntegerSettings(@NonNull final Context context, boolean isTest) {
        super(context);

        // Each integerFromResource call pairs a key string resource with an integer resource that
        // serves as the default; no value is checked or clamped here.
        maxCameraShortcuts = Preferences.integerFromResource(getContext(), R.string.max_num_of_camrea_shortcuts_key, R.integer.max_num_of_camrea_shortcuts);
        maxMessagingShortcuts = Preferences.integerFromResource(getContext(), R.string.max_num_of_messaging_shortcuts_key, R.integer.max_num_of_messaging_shortcuts);
        defaultThemeName = Preferences.integerFromResource(getContext(), R.string.default_theme_name_to_use_key, R.integer.default_theme_name_to_use);
        defaultClockWidgetsSizePercent = Preferences.integerFromResource(getContext(), R.string.default_clock_widgets_size_percent_key, R.integer.default_clock_widgets_size_percent);
        defaultDateWidgetsSizePercent = Preferences.integerFromResource(getContext(), R.string.default_date_widgets_size_percent_key, R.integer.default_date_widgets_size_percent);
        defaultAlarmWidgetsSizePercent = Preferences.integerFromResource(getContext(), R.string.default_alarm_widgets_size_percent_key, R.integer.default_alarm_widgets_size_percent);
        // BooleanSettings.batterySize is built from this same key and default resource, as a
        // separate Preference2 object.
        defaultBatteryWidgetsSizePercent = Preferences.integerFromResource(getContext(), R.string.default_battery_widgets_size_percent_key, R.integer.default_battery_widgets_size_percent);
        cameraEditmodeShortcutMaxCount = Preferences.integerFromResource(getContext(), R.string.camera_editmode_shortcut_max_count_key, R.integer.camera_editmode_shortcut_max_count_value);
        messagingEditmodeShortcutMaxCount = Preferences.integerFromResource(getContext(), R.string.messaging_editmode_shortcut_max_count_key, R.integer.messaging_editmode_shortcut_max_count_value);
        favoritesEditmodeShortcutMaxCount = Preferences.integerFromResource(getContext(), R.string.favorites_editmode_shortcut_max_count_key, R.integer.favorites_editmode_shortcut_max_count_value);
        contactsEditmodeShortcutMaxCount = Preferences.integerFromResource(getContext(), R.string.contacts_editmode_shortcut_max_count_key, R.integer.contacts_editmode_shortcut_max_count_value);
        customizationBadUrlConsecutiveFailuresThreshold = Preferences.integerFromResource(getContext(), R.string.customization_bad_url_num_consecutive_failures_threshold_key, R.integer.customization_num_consecutive_bad_url_failures_threshold);
        customizationBadUrlFailuresTimePeriodThreshold = Preferences.integerFromResource(getContext(), R.string.customization_bad_url_failures_time_period_threshold_key, R.integer.customization_bad_url_failures_time_period_threshold);
        delayActivationMinutesTillFirstActivation = Preferences.integerFromResource(getContext(), R.string.delay_activation_minutes_till_first_activation, R.integer.delay_activation_minutes_till_first_activation);
        delayActivationMinutesBetweenSuccessiveActivations = Preferences.integerFromResource(getContext(), R.string.delay_activation_minutes_between_successive_activations, R.integer.delay_activation_minutes_between_successive_activations);
        delayActivationNumberOfIterations = Preferences.integerFromResource(getContext(), R.string.delay_activation_number_of_iterations, R.integer.delay_activation_number_of_iterations);
        // In test mode the default passed is 0; otherwise it is the resource colour, resolved now
        // rather than on each read.
        slideHorizontalSeparatorTop = Preferences.integerWithDefault(getContext(), R.string.slide_horizontal_separetor_top_key,
                resolveColor(context, isTest, 0, R.color.slider_horizontal_separetor_top));
        sliderHorizontalSeparatorBottom = Preferences.integerWithDefault(getContext(), R.string.slider_horizontal_separetor_bottom_key,
                resolveColor(context, isTest, 0, R.color.slider_horizontal_separetor_bottom));
        sliderChildBackgroundColor = Preferences.integerWithDefault(getContext(), R.string.slider_child_background_color_key,
                resolveColor(context, isTest, 0, R.color.slider_child_background_color));
        // The test value here is read from resources before resolveColor runs, so both modes get
        // the resource colour as the default; only the lookup differs, Resources.getColor in test
        // mode and ResourcesCompat with no theme otherwise.
        bgHubColor = Preferences.integerWithDefault(getContext(), R.string.bg_hub_color_key,
                resolveColor(context, isTest, context.getResources().getColor(R.color.bg_hub_color), R.color.bg_hub_color));

        // Each assignment below makes the left name refer to the same object as the right, so
        // reads and writes through either name meet the same setting.
        pageBackgroundColor = bgHubColor;
        appsShortcutsLimit = favoritesEditmodeShortcutMaxCount;
        cameraShortcutsLimit = cameraEditmodeShortcutMaxCount;
        textShortcutsLimit = messagingEditmodeShortcutMaxCount;
        maxTextItems = maxMessagingShortcuts;
        // defaultThemeNameId is the same Preference2<Integer> as defaultThemeName, so it holds an
        // integer.
        defaultThemeNameId = defaultThemeName;
        maxCameraItems = maxCameraShortcuts;
        editModeSlots = contactsEditmodeShortcutMaxCount;
        // failuresThreshold and timePeriodDays name the two bad-URL thresholds; no range check is
        // applied to them or to any other value in this class.
        failuresThreshold = customizationBadUrlConsecutiveFailuresThreshold;
        timePeriodDays = customizationBadUrlFailuresTimePeriodThreshold;
        clockWidgetSize = defaultClockWidgetsSizePercent;
        dateWidgetSize = defaultDateWidgetsSizePercent;
        alarmWidgetSize = defaultAlarmWidgetsSizePercent;
        minutesTillFirstActivation = delayActivationMinutesTillFirstActivation;
        minutesBetweenActivations = delayActivationMinutesBetweenSuccessiveActivations;
        numberOfIterations = delayActivationNumberOfIterations;
    }

    /**
     * Returns testValue untouched when isTest is true, without reading resources; otherwise looks
     * up normalId with ResourcesCompat and a null theme. Example: isTest true and testValue 0 give
     * 0 whatever the resource holds.
     */
    private static int resolveColor(@NonNull Context context, boolean isTest, @ColorInt int testValue, @ColorRes int normalId) {
        if (!isTest) {
            return ResourcesCompat.getColor(context.getResources(), normalId, null);
        }
        return testValue;
    }
}
