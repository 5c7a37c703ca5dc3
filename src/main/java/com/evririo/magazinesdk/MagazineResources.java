/*
 * Holds Android resource identifiers as int constants, grouped into nested classes by resource
 * type. Code passes these values wherever the framework expects a resource id; for example,
 * LocationReporting hands BoolRes.mz_sdk_loc_params_reporting_allowed_by_sdk_default to
 * Resources.getBoolean. Each field is a static final int with a constant initializer, so Java
 * inlines the number into every class that uses it. A changed value therefore takes effect only in
 * code compiled against the new value.
 */
package com.evririo.magazinesdk;

/**
 * Each number must identify a resource of the matching type in the packaged app, or lookups such
 * as Resources.getBoolean or getString throw Resources.NotFoundException.
 */
public final class MagazineResources {

    /**
     * Boolean resource ids. LocationReporting uses one of them as the fallback when its preference
     * key is absent, so a stored preference overrides the resource value.
     */
    public static final class BoolRes {
        public static final int mz_sdk_keep_alive_activity_enabled = 2131296361;
        public static final int mz_sdk_loc_params_reporting_allowed_by_sdk_default = 2131296362;
        public static final int mz_sdk_start_god_mode_enabled = 2131296363;
        public static final int mz_sdk_synchronization_enabled_def_value = 2131296364;
        public static final int mz_sdk_web_ad_trigger_enabled_def_value = 2131296365;
    }

    /**
     * String resource ids, read through Resources.getString or Context.getString, which pick the
     * variant for the current locale and configuration.
     */
    public static final class StringRes {
        public static final int mz_sdk_app_name = 2131232100;
        public static final int mz_sdk_app_not_installed = 2131231057;
        public static final int mz_sdk_no_connection_message = 2131231058;
        public static final int mz_sdk_no_connection_message_title = 2131231059;
        public static final int mz_sdk_no_connection_refresh_button = 2131231060;
        public static final int mz_sdk_notice_share = 2131231061;
        public static final int mz_sdk_notice_snooze = 2131231062;
        public static final int mz_sdk_promoted_by = 2131231063;
        public static final int mz_sdk_reporting_url = 2131232101;
        public static final int mz_sdk_share_message = 2131232102;
        public static final int mz_sdk_synchronization_url = 2131232103;
    }

    /**
     * A single integer resource id; Resources.getInteger returns its value for the current
     * configuration.
     */
    public static final class IntegerRes {
        public static final int mz_sdk_ns_recovery_delay = 2131427390;
    }

    /**
     * View ids for findViewById, which returns null rather than throwing when no view in the
     * inflated hierarchy carries the id.
     */
    public static final class IdRes {
        public static final int mz_sdk_animated_dots = 2131755584;
        public static final int mz_sdk_app_icon = 2131755563;
        public static final int mz_sdk_category = 2131755565;
        public static final int mz_sdk_close_dialog = 2131755573;
        public static final int mz_sdk_content_box = 2131755564;
        public static final int mz_sdk_delimiter = 2131755567;
        public static final int mz_sdk_description = 2131755568;
        public static final int mz_sdk_error_view = 2131755574;
        public static final int mz_sdk_icon = 2131755562;
        public static final int mz_sdk_info_box = 2131755569;
        public static final int mz_sdk_no_connection_btn_box = 2131755579;
        public static final int mz_sdk_no_connection_delimiter = 2131755577;
        public static final int mz_sdk_no_connection_icon = 2131755575;
        public static final int mz_sdk_no_connection_message = 2131755578;
        public static final int mz_sdk_no_connection_title = 2131755576;
        public static final int mz_sdk_refresh_button = 2131755580;
        public static final int mz_sdk_shadow = 2131755572;
        public static final int mz_sdk_share = 2131755571;
        public static final int mz_sdk_snooze = 2131755570;
        public static final int mz_sdk_swipe_to_refresh_container = 2131755581;
        public static final int mz_sdk_time = 2131755566;
        public static final int mz_sdk_webview = 2131755582;
        public static final int mz_sdk_webview_progress = 2131755583;
    }

    /**
     * Dimension resource ids. getDimension and getDimensionPixelSize convert the stored value
     * using the current display metrics, so the same id can yield different pixel numbers on
     * different devices.
     */
    public static final class DimenRes {
        public static final int mz_sdk_animated_dot_radius = 2131362226;
        public static final int mz_sdk_notification_layout_c_height = 2131362227;
        public static final int mz_sdk_notification_layout_c_width = 2131362228;
        public static final int mz_sdk_notification_layout_e_height = 2131362229;
        public static final int mz_sdk_notification_layout_e_width = 2131362230;
        public static final int mz_sdk_shortcut_container_height = 2131362231;
        public static final int mz_sdk_shortcut_container_width = 2131362232;
        public static final int mz_sdk_shortcut_container_width_23_24_api = 2131362233;
    }

    /**
     * Drawable resource ids, resolved through Resources.getDrawable or ContextCompat.getDrawable.
     */
    public static final class DrawableRes {
        public static final int mz_sdk_ad_button_close_normal = 2130838062;
        public static final int mz_sdk_ad_button_close_pressed = 2130838063;
        public static final int mz_sdk_ad_close_button_selector = 2130838064;
        public static final int mz_sdk_ic_logo_outbrain = 2130838065;
        public static final int mz_sdk_ic_no_connection = 2130838066;
        public static final int mz_sdk_ic_notice_small = 2130838067;
        public static final int mz_sdk_ic_notification_close = 2130838068;
        public static final int mz_sdk_ic_refresh_btn_normal = 2130838069;
        public static final int mz_sdk_ic_refresh_btn_pressed = 2130838070;
        public static final int mz_sdk_icon_share = 2130838071;
        public static final int mz_sdk_icon_share_small = 2130838072;
        public static final int mz_sdk_icon_snooze_small = 2130838073;
        public static final int mz_sdk_nc_refresh_btn_selector = 2130838074;
        public static final int mz_sdk_notice_big_bottom_gradient = 2130838075;
        public static final int mz_sdk_notice_big_delimiter_gradient = 2130838076;
        public static final int mz_sdk_notice_normal_icon_shadow = 2130838077;
        public static final int mz_sdk_progress_bar_background = 2130838078;
        public static final int mz_sdk_template_c_gradient_drawable = 2130838079;
        public static final int mz_sdk_webview_progress_bar_drawable = 2130838080;
    }

    /**
     * Color resource ids, eight of them numbered for the animated dots. A lookup returns a packed
     * ARGB int, not the id itself, so the two kinds of int must not be mixed up.
     */
    public static final class ColorRes {
        public static final int mz_sdk_animated_dot_1 = 2131624102;
        public static final int mz_sdk_animated_dot_2 = 2131624103;
        public static final int mz_sdk_animated_dot_3 = 2131624104;
        public static final int mz_sdk_animated_dot_4 = 2131624105;
        public static final int mz_sdk_animated_dot_5 = 2131624106;
        public static final int mz_sdk_animated_dot_6 = 2131624107;
        public static final int mz_sdk_animated_dot_7 = 2131624108;
        public static final int mz_sdk_animated_dot_8 = 2131624109;
        public static final int mz_sdk_progress_color = 2131624110;
        public static final int mz_sdk_shortcut_bg_color = 2131624111;
    }

    /**
     * Animation resource ids that can be loaded with AnimationUtils; slide in and slide out
     * variants exist for both the left and right sides.
     */
    public static final class AnimRes {
        public static final int mz_sdk_fade_out = 2131034134;
        public static final int mz_sdk_overshoot_interpolator_tension = 2131034135;
        public static final int mz_sdk_shortcut_slide_in_left = 2131034136;
        public static final int mz_sdk_shortcut_slide_in_right = 2131034137;
        public static final int mz_sdk_shortcut_slide_out_left = 2131034138;
        public static final int mz_sdk_shortcut_slide_out_right = 2131034139;
    }

    /**
     * One array resource id. Resources.obtainTypedArray reads it as a TypedArray, which has to be
     * recycled after use.
     */
    public static final class ArrayRes {
        public static final int mz_sdk_animated_dots_palette = 2131558436;
    }

    /**
     * Layout resource ids for LayoutInflater or RemoteViews. A layout shown through RemoteViews
     * may hold only the view types that RemoteViews allows.
     */
    public static final class LayoutRes {
        public static final int mz_sdk_notice_big_layout_1 = 2130968727;
        public static final int mz_sdk_notice_heads_up_layout_1 = 2130968728;
        public static final int mz_sdk_notice_heads_up_support_layout_1 = 2130968729;
        public static final int mz_sdk_notice_normal_layout_1 = 2130968730;
        public static final int mz_sdk_webview_dialog = 2130968731;
        public static final int mz_sdk_webview_error_layout = 2130968732;
        public static final int mz_sdk_webview_layout = 2130968733;
    }

}
