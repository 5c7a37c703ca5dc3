package com.evririo.angrybirdsstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The resource table as the code uses it: each layout inflates and holds every view id that its
 * code looks up, and the ids that pl.melnolia.saggitarius.R and MagazineResources hold as numbers
 * stay the ids that the build gives those resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inflates with the project's own view classes; one that is not in this build yet stands as a
     * FrameLayout, so the layout's ids and nesting are still checked.
     */
    private void assertInflates(int layout, int... ids) {
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                return onCreateView(name, viewContext, attrs);
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                if (name.indexOf('.') < 0) {
                    return null;
                }
                try {
                    Class.forName(name);
                    return null;
                } catch (ClassNotFoundException e) {
                    return new FrameLayout(viewContext, attrs);
                }
            }
        });
        View root = inflater.inflate(layout, new FrameLayout(context), false);
        for (int id : ids) {
            assertNotNull(context.getResources().getResourceName(layout) + " lacks "
                    + context.getResources().getResourceName(id), root.findViewById(id));
        }
    }

    /**
     * demo_version and locker_activity are left to the app's own start: their views (StyledTextView's
     * typefaces, the lock screen's SurfaceView) need the app's Application, which this test does not run.
     */
    @Test
    public void layoutsInflateWithTheViewsTheirCodeLooksUp() {
        assertInflates(R.layout.accept_allert_dialog, R.id.notification_reader_layout_id);
        assertInflates(R.layout.activity_camera, R.id.camera_preview, R.id.photo_preview, R.id.capture_button);
        assertInflates(R.layout.activity_suspended_mode);
        assertInflates(R.layout.add_plugin_item, R.id.default_screen_text);
        assertInflates(R.layout.add_webview_url_dialog_layout, R.id.url_title_input, R.id.url_input, R.id.url_screen_input);
        assertInflates(R.layout.add_widget_item, R.id.default_screen_text);
        assertInflates(R.layout.admob_banner_layout);
        assertInflates(R.layout.app_select_layout, R.id.shortcuts_customize_title, R.id.app_name_edit, R.id.apps_list, R.id.empty_list_item);
        assertInflates(R.layout.background_picker, R.id.background_image_id, R.id.fullscreen_content_controls_top, R.id.button_rotate_left, R.id.button_rotate_right, R.id.button_zoom_in, R.id.button_zoom_out, R.id.fullscreen_content_controls_bottom, R.id.bp_cancel_button, R.id.bp_save_button);
        assertInflates(R.layout.chooser_dialog, R.id.list, R.id.cancel);
        assertInflates(R.layout.chooser_item, R.id.appIcon, R.id.appName);
        assertInflates(R.layout.color_picker_dialog, R.id.ambilwarna_viewContainer, R.id.ambilwarna_viewSatBri, R.id.ambilwarna_viewHue, R.id.ambilwarna_cursor, R.id.ambilwarna_target, R.id.ambilwarna_warnaLama, R.id.ambilwarna_warnaBaru);
        assertInflates(R.layout.coupon_slider_layout, R.id.cp_content, R.id.cp_coupon_name, R.id.cp_coupon_description, R.id.cp_coupon_discounts);
        assertInflates(R.layout.customization_prefs_basic_view_layout, R.id.customization_prefs_icon_id, R.id.customization_prefs_label_id);
        assertInflates(R.layout.customization_prefs_basic_view_with_images, R.id.customization_prefs_icon_id, R.id.customization_prefs_label_id, R.id.customization_prefs_horizontal_sv_id, R.id.customization_prefs_animated_text_id, R.id.add_more_themes_over_thumbnails, R.id.add_more_themes_text_view_id);
        assertInflates(R.layout.customization_prefs_horizontal_list_layout);
        assertInflates(R.layout.deactivating_feedback_dialog, R.id.dfd_description_text, R.id.dfd_back_text, R.id.include_sysinfo_checkbox, R.id.dfd_close_button, R.id.dfd_send_button);
        assertInflates(R.layout.disable_start_dialog_layout, R.id.title, R.id.description, R.id.keep_start_btn, R.id.disable_start_btn);
        assertInflates(R.layout.disable_start_feedback_layout, R.id.title, R.id.description, R.id.message, R.id.include_sysinfo_checkbox, R.id.skip_btn, R.id.send_btn);
        assertInflates(R.layout.disable_start_postpone_layout, R.id.title, R.id.period_of_time_group, R.id.disable_start_for_5_hours_id, R.id.disable_start_for_1_day_id, R.id.disable_start_for_1_week_id, R.id.cancel_btn, R.id.ok_btn);
        assertInflates(R.layout.facebook_native_ad_layout_big, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.ad_choices_container);
        assertInflates(R.layout.facebook_native_ad_layout_inline, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.ad_choices_container);
        assertInflates(R.layout.facebook_native_ad_layout_small, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.ad_choices_container);
        assertInflates(R.layout.native_ad_layout_big_app, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.native_ad_app_image, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);
        assertInflates(R.layout.native_ad_layout_big_content, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action);
        assertInflates(R.layout.native_ad_layout_inline_app, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.native_ad_app_image, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);
        assertInflates(R.layout.native_ad_layout_inline_content, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action);
        assertInflates(R.layout.native_ad_layout_small_app, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.native_ad_app_image, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);
        assertInflates(R.layout.native_ad_layout_small_content, R.id.native_ad_layout, R.id.native_ad_media, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action);
        assertInflates(R.layout.get_user_mail_layout, R.id.get_user_mail_main, R.id.user_mail, R.id.skip_btn, R.id.ok_button);
        assertInflates(R.layout.get_user_mail_pop_up_layout, R.id.main_container, R.id.user_mail, R.id.never_ask_again__check_box, R.id.skip_btn, R.id.enter_btn);
        assertInflates(R.layout.hb_dialog, R.id.alert_dialog_title, R.id.alert_dialog_description, R.id.alert_dialog_additional_view, R.id.alert_dialog_btn_cancel, R.id.alert_dialog_btn_ok);
        assertInflates(R.layout.hbw__general_guide_layout, R.id.hbw__item1_title_id, R.id.hbw__item1_desc_id, R.id.hbw__item2_title_id, R.id.hbw__item2_desc_id, R.id.hbw__alert_dialog_continue_button);
        assertInflates(R.layout.hbw__row, R.id.hbw__icon, R.id.hbw__label);
        assertInflates(R.layout.livescreen_main_web_view, R.id.main_web_view_layout);
        assertInflates(R.layout.loading_layout);
        assertInflates(R.layout.mail_dropdown_dark_item);
        assertInflates(R.layout.mail_dropdown_light_item);
        assertInflates(R.layout.missed_event_template, R.id.icon, R.id.title, R.id.time, R.id.big_text, R.id.action_divider, R.id.actions);
        assertInflates(R.layout.missed_event_action_template);
        assertInflates(R.layout.notification_layout_a, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_b, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_c, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_d, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_e, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_i, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_h, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.details_container, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.notification_layout_j, R.id.open_notification_id, R.id.main_notification_container, R.id.notification_image, R.id.play_icon, R.id.details_container, R.id.starter_icon, R.id.notification_title, R.id.notification_neck_view, R.id.close_notification_id, R.id.close_notification_extended_area_id, R.id.attribution_container, R.id.attribution_logo, R.id.attribution_merchant_logo, R.id.attribution_author, R.id.attribution_promoted);
        assertInflates(R.layout.music_player_create_dialog, R.id.music_player_playlist_dialog_text_view, R.id.music_player_playlist_name_edit_text);
        assertInflates(R.layout.music_player_equalizer_view, R.id.equalizer_view, R.id.music_player_now_playing_off, R.id.music_player_now_playing_on);
        assertInflates(R.layout.music_player_list_cell, R.id.music_player_cell_image, R.id.music_player_cell_title, R.id.music_player_cell_description_container, R.id.music_player_cell_description, R.id.music_player_cell_time);
        assertInflates(R.layout.music_player_section_view, R.id.music_player_cell_title);
        assertInflates(R.layout.music_player_notification, R.id.music_player_notification_container, R.id.music_player_notification_track_image, R.id.music_player_notification_track_name, R.id.music_player_notification_artist_name, R.id.music_player_notification_prev, R.id.music_player_notification_play, R.id.music_player_notification_next, R.id.music_player_notification_stop);
        assertInflates(R.layout.music_player_now_playing, R.id.music_player_now_playing_track_image, R.id.music_player_now_playing_track_name, R.id.music_player_now_playing_artist_name, R.id.music_player_now_playing_album_name, R.id.music_player_now_playing_options, R.id.music_player_elapsed_time, R.id.music_player_seek_bar, R.id.music_player_total_time, R.id.music_player_shuffle, R.id.music_player_previous, R.id.music_player_play_pause, R.id.music_player_next, R.id.music_player_repeat);
        assertInflates(R.layout.music_player_pager_view, R.id.tabs, R.id.music_player_search_icon, R.id.pager);
        assertInflates(R.layout.music_player_playlist_view, R.id.music_player_header_container, R.id.music_player_header_title, R.id.music_player_now_playing_options, R.id.music_player_play_all_button, R.id.music_player_play_shuffle_button, R.id.music_player_track_list);
        assertInflates(R.layout.music_player_specific_view, R.id.music_player_header_container, R.id.music_player_header_image, R.id.music_player_header_title, R.id.music_player_header_description, R.id.music_player_play_all_button, R.id.music_player_play_shuffle_button, R.id.music_player_track_list);
        assertInflates(R.layout.music_player_tab, R.id.tab_text_view);
        assertInflates(R.layout.music_player_toast, R.id.toast_layout_root, R.id.text);
        assertInflates(R.layout.music_player_widget, R.id.notification_image, R.id.txt_song, R.id.txt_artist, R.id.btn_prev, R.id.btn_play, R.id.btn_next, R.id.btn_close);
        assertInflates(R.layout.mz_sdk_webview_layout, R.id.mz_sdk_swipe_to_refresh_container, R.id.mz_sdk_webview, R.id.mz_sdk_error_view, R.id.mz_sdk_no_connection_icon, R.id.mz_sdk_no_connection_title, R.id.mz_sdk_no_connection_message, R.id.mz_sdk_refresh_button, R.id.mz_sdk_animated_dots);
        assertInflates(R.layout.mz_sdk_webview_error_layout, R.id.mz_sdk_no_connection_icon, R.id.mz_sdk_no_connection_title, R.id.mz_sdk_no_connection_delimiter, R.id.mz_sdk_no_connection_message, R.id.mz_sdk_no_connection_btn_box, R.id.mz_sdk_refresh_button);
        assertInflates(R.layout.mz_sdk_webview_dialog, R.id.mz_sdk_webview, R.id.mz_sdk_webview_progress, R.id.mz_sdk_close_dialog);
        assertInflates(R.layout.mz_sdk_notice_normal_layout_1, R.id.mz_sdk_icon, R.id.mz_sdk_content_box, R.id.mz_sdk_info_box, R.id.mz_sdk_app_icon, R.id.mz_sdk_category, R.id.mz_sdk_time, R.id.mz_sdk_description);
        assertInflates(R.layout.mz_sdk_notice_big_layout_1, R.id.mz_sdk_icon, R.id.mz_sdk_content_box, R.id.mz_sdk_info_box, R.id.mz_sdk_app_icon, R.id.mz_sdk_category, R.id.mz_sdk_time, R.id.mz_sdk_description, R.id.mz_sdk_delimiter, R.id.mz_sdk_snooze, R.id.mz_sdk_share);
        assertInflates(R.layout.mz_sdk_notice_heads_up_layout_1, R.id.mz_sdk_icon, R.id.mz_sdk_content_box, R.id.mz_sdk_info_box, R.id.mz_sdk_app_icon, R.id.mz_sdk_category, R.id.mz_sdk_time, R.id.mz_sdk_description, R.id.mz_sdk_delimiter, R.id.mz_sdk_snooze, R.id.mz_sdk_share);
        assertInflates(R.layout.mz_sdk_notice_heads_up_support_layout_1, R.id.mz_sdk_icon, R.id.mz_sdk_content_box, R.id.mz_sdk_info_box, R.id.mz_sdk_app_icon, R.id.mz_sdk_category, R.id.mz_sdk_time, R.id.mz_sdk_description, R.id.mz_sdk_delimiter, R.id.mz_sdk_snooze, R.id.mz_sdk_share);
        assertInflates(R.layout.no_connection_banner, R.id.no_connection_text);
        assertInflates(R.layout.no_coupons);
        assertInflates(R.layout.outbrain_rss_plugin_layout, R.id.starter_container, R.id.feeds_recommendation_grid, R.id.progress_animation, R.id.no_connection_view);
        assertInflates(R.layout.pg_folder_item, R.id.folder_image, R.id.folder_name);
        assertInflates(R.layout.pg_gallery_activity, R.id.main_flipper, R.id.folder_grid, R.id.noImagesTextView, R.id.main_images, R.id.image_grid, R.id.pg_btn_OK_CANCEL, R.id.pg_BTN_CANCEL, R.id.pg_BTN_OK);
        assertInflates(R.layout.pg_image_item, R.id.image_conteiner, R.id.image_selected_CheckBox);
        assertInflates(R.layout.phone_info, R.id.call_status_position_2, R.id.user_number, R.id.call_date, R.id.call_time);
        assertInflates(R.layout.plugin_recommendation, R.id.ll0, R.id.image, R.id.title1, R.id.title2, R.id.subtitle, R.id.itemtext, R.id.divider, R.id.xptemplate_1_strip);
        assertInflates(R.layout.popup_layout, R.id.pl_image, R.id.pl_text);
        assertInflates(R.layout.quick_settings_container_layout, R.id.dots_loading_view);
        assertInflates(R.layout.quick_settings_layout, R.id.quick_settings_image_view, R.id.quick_settings_text_view);
        assertInflates(R.layout.reader_layout, R.id.webview_pager, R.id.reader_navigation_bar, R.id.previous_feed_btn, R.id.next_article_thumbnail, R.id.next_article_title, R.id.next_article_attribution_logo, R.id.next_article_attribution_author, R.id.product_price_holder, R.id.product_price, R.id.next_article_loading_container, R.id.progress_animation, R.id.next_artilce_loading_error, R.id.next_feed_btn);
        assertInflates(R.layout.reader_webview_item, R.id.loading_progress);
        assertInflates(R.layout.refresh_title);
        assertInflates(R.layout.refreshable_webview);
        assertInflates(R.layout.rss_feed_item, R.id.rss_item_content, R.id.my_channel_rss_loading_image, R.id.my_channel_rss_channel_name, R.id.my_channel_rss_description, R.id.my_channel_rss_updated_time, R.id.ad_marker);
        assertInflates(R.layout.rss_feed_tab_layout, R.id.mychannel_container, R.id.my_channel_rss_feed, R.id.switch_button, R.id.my_channel_progress_animation, R.id.no_connection_view, R.id.no_connection_text);
        assertInflates(R.layout.rss_item, R.id.rss_image, R.id.rss_title, R.id.rss_description, R.id.rss_date, R.id.rss_rating);
        assertInflates(R.layout.rss_item_footer, R.id.rss_image, R.id.rss_title, R.id.rss_description, R.id.rss_date, R.id.rss_rating);
        assertInflates(R.layout.rss_outbrain_item, R.id.rss_image, R.id.rss_title, R.id.rss_description);
        assertInflates(R.layout.rss_properties_activity, R.id.enable_plugin, R.id.plugin_icon, R.id.plugin_name, R.id.plugin_description, R.id.plugin_enable, R.id.configs_list, R.id.btn_get_more_configs);
        assertInflates(R.layout.rss_wibbitz_item, R.id.title, R.id.webView, R.id.ad_holder, R.id.facebook_ad_image_holder);
        assertInflates(R.layout.sb_notification_item);
        assertInflates(R.layout.sb_notification_plugin_layout, R.id.sb_scroll_view, R.id.sb_notifications_container, R.id.sb_clear_all_btn);
        assertInflates(R.layout.search_starter_layout, R.id.search_starter_main_container, R.id.search_starter_search_box_container, R.id.search_icon, R.id.search_edit_text, R.id.clear_text_btn, R.id.voice_search_btn, R.id.search_starter_fragment_container);
        assertInflates(R.layout.search_suggestion_layout, R.id.suggestions_list);
        assertInflates(R.layout.security_activity_layout, R.id.security_types_list);
        assertInflates(R.layout.security_background_layout);
        assertInflates(R.layout.security_collect_email_layout, R.id.security_collect_mail_title, R.id.security_collect_mail_header_text, R.id.security_user_mail, R.id.security_collect_mail_error, R.id.security_collect_mail_button_cancel, R.id.security_collect_mail_button_confirm);
        assertInflates(R.layout.security_lock_fingerprint_activity, R.id.security_fingerprint_header, R.id.security_fingerprint_header_text, R.id.textview_info, R.id.security_fingerprint_footer, R.id.button_cancel, R.id.button_confirm, R.id.security_fingerprint_emergency_call);
        assertInflates(R.layout.security_pin_button, R.id.security_pin_button_border, R.id.security_pin_button_number);
        assertInflates(R.layout.security_pin_layout, R.id.security_pin_header, R.id.security_pin_header_text, R.id.security_pin_title, R.id.security_pin_dots_container, R.id.security_pin_error, R.id.security_pin_keys, R.id.security_pin_delete, R.id.security_pin_footer, R.id.security_pin_button_negative, R.id.security_pin_button_positive, R.id.security_pin_forgot, R.id.security_pin_emergency_call);
        assertInflates(R.layout.security_reset_dialog_key, R.id.security_dialog_key_text, R.id.security_dialog_key_line);
        assertInflates(R.layout.security_reset_password_dialog, R.id.security_reset_dialog_layout, R.id.security_reset_dialog_title, R.id.security_reset_dialog_message, R.id.security_reset_dialog_input_wrapper, R.id.security_reset_dialog_input, R.id.security_dialog_delete_key, R.id.security_reset_dialog_input_underline, R.id.security_reset_dialog_progressbar, R.id.security_reset_dialog_keyboard_padding_top, R.id.security_reset_dialog_keyboard, R.id.security_reset_dialog_negative_btn, R.id.security_reset_dialog_positive_btn);
        assertInflates(R.layout.security_type_layout, R.id.security_prefs_label_id, R.id.security_prefs_label_description_id, R.id.theme_enable);
        assertInflates(R.layout.setting_plugin_item, R.id.plugin_icon, R.id.plugin_name, R.id.plugin_description, R.id.plugin_enable, R.id.arrow, R.id.plugin_separator);
        assertInflates(R.layout.setting_plugin_notification_item, R.id.plugin_icon, R.id.plugin_name, R.id.plugin_description, R.id.plugin_enable, R.id.arrow, R.id.plugin_separator);
        assertInflates(R.layout.setting_plugin_layout, R.id.setting_plugin_main, R.id.settings_plugin_list);
        assertInflates(R.layout.setting_theme_item, R.id.theme_icon_view, R.id.theme_name_view, R.id.theme_enable);
        assertInflates(R.layout.setting_theme_layout, R.id.settings_theme_list, R.id.load_more_themes);
        assertInflates(R.layout.shortcut_category_item_layout, R.id.shortcut_icon, R.id.shortcut_title);
        assertInflates(R.layout.shortcut_item_layout, R.id.shortcut_icon, R.id.shortcut_title, R.id.shortcut_description);
        assertInflates(R.layout.sliding_menu, R.id.list_fragment_layout, R.id.settings_ad, R.id.settings_ad_fixed);
        assertInflates(R.layout.sm_menu_theme_add, R.id.add_more_themes_text_view_id);
        assertInflates(R.layout.sm_menu_theme_image);
        assertInflates(R.layout.ss_image_child, R.id.ss_image_child_layout, R.id.ss_image_child_image);
        assertInflates(R.layout.starter_gallery_all_list_item, R.id.starter_gallery_item, R.id.color, R.id.icon, R.id.title, R.id.description, R.id.toggleButton_Enabled, R.id.imageButton_Menu);
        assertInflates(R.layout.starter_gallery_main_layout, R.id.sliding_tabs, R.id.search_bar, R.id.search_edit_text, R.id.search_close_btn, R.id.start_search, R.id.viewpager, R.id.panel_filter_results);
        assertInflates(R.layout.stickers_item_layout, R.id.stickers_left_image, R.id.stickers_right_image);
        assertInflates(R.layout.suggestion_clear_history_item_layout, R.id.icon, R.id.title);
        assertInflates(R.layout.suggestion_empty_item_layout, R.id.icon, R.id.title);
        assertInflates(R.layout.suggestion_item_layout, R.id.icon, R.id.title);
        assertInflates(R.layout.system_widget_layout);
        assertInflates(R.layout.tab_indicator, R.id.tab_text);
        assertInflates(R.layout.template_1, R.id.ll0, R.id.image, R.id.title1, R.id.title2, R.id.subtitle, R.id.itemtext, R.id.divider, R.id.xptemplate_1_strip);
        assertInflates(R.layout.template_2, R.id.xptemplate_2_main, R.id.xptemplate_2_top_avatar, R.id.xptemplate_2_top_action, R.id.xptemplate_2_title, R.id.xptemplate_2_subtitle, R.id.xptemplate_2_strip);
        assertInflates(R.layout.theme_full_screen_unlock_btn, R.id.theme_fullscreen_unlock_btn, R.id.theme_fullscreen_arrow_hint);
        assertInflates(R.layout.tutorial_1, R.id.tutorial_1_title, R.id.tutorial_1_subtitle, R.id.tutorial_1_btn_ok, R.id.tutorial_separator, R.id.tutorial_1_skip_label, R.id.tutorial_1_skip_desc, R.id.progress_wifi_extra_pin);
        assertInflates(R.layout.tutorial_2, R.id.tutorial_2_title, R.id.tutorial_ring, R.id.icon_phone, R.id.icon_messages, R.id.icon_camera, R.id.icon_lock, R.id.icon_recent, R.id.tutorial_2_skip_desc, R.id.tutorial_2_next_label, R.id.progress_wifi_extra_pin);
        assertInflates(R.layout.tutorial_3, R.id.tutorial_3_title, R.id.tutorial_ring, R.id.icon_phone, R.id.icon_messages, R.id.icon_camera, R.id.icon_lock, R.id.icon_recent, R.id.icon_phone_text, R.id.icon_messages_text, R.id.icon_camera_text, R.id.icon_lock_text, R.id.icon_recent_text, R.id.tutorial_3_skip_desc, R.id.tutorial_3_next_label, R.id.progress_wifi_extra_pin);
        assertInflates(R.layout.tutorial_4, R.id.tutorial_4_title, R.id.tutorial_4_lock, R.id.icon_recent, R.id.tutorial_4_plus_1_ring, R.id.tutorial_4_skip_desc, R.id.tutorial_4_next_label, R.id.progress_wifi_extra_pin);
        assertInflates(R.layout.tutorial_5, R.id.tutorial_5_title, R.id.pnl_1, R.id.pnl_2, R.id.pnl_3, R.id.pnl_4, R.id.pnl_5, R.id.pnl_6, R.id.pnl_7, R.id.tutorial_5_subtitle, R.id.tutorial_5_separator, R.id.tutorial_5_legal_note, R.id.dataUsageText, R.id.tutorial_5_configure, R.id.tutorial_5_start, R.id.tutorial_5_skip_next, R.id.tutorial_5_skip_desc, R.id.tutorial_5_next_label, R.id.progress_wifi_extra_pin);
        assertInflates(R.layout.tutorial_6, R.id.tutorial_6_title, R.id.tutorial_6_subtitle1, R.id.tutorial_6_subtitle2, R.id.tutorial_6_subtitle3, R.id.tutorial_6_subtitle4, R.id.tutorial_6_start);
        assertInflates(R.layout.tutorial_layout, R.id.tutorial_main, R.id.background_layout, R.id.page_content);
        assertInflates(R.layout.web_search_fragment_layout, R.id.search_tabs, R.id.web, R.id.images, R.id.videos, R.id.web_search_results_webview, R.id.loading_view, R.id.webview_no_connection_view, R.id.no_connection_title, R.id.no_connection_message, R.id.refresh_button);
        assertInflates(R.layout.webview_dialog, R.id.web_view_container, R.id.dialog_video_view, R.id.close_dialog);
        assertInflates(R.layout.webview_no_connection_layout, R.id.webview_no_connection_view, R.id.no_connection_title, R.id.no_connection_message, R.id.refresh_button);
        assertInflates(R.layout.webview_properties_activity, R.id.enable_plugin, R.id.plugin_icon, R.id.plugin_name, R.id.plugin_description, R.id.plugin_enable, R.id.configs_list);
        assertInflates(R.layout.widget_settings_plugin_item, R.id.plugin_icon, R.id.plugin_name, R.id.plugin_trash_can, R.id.plugin_separator);
        assertInflates(R.layout.widget_size_item, R.id.widget_name_id, R.id.pref_btn_left, R.id.widget_sizee_id, R.id.pref_btn_right);
        assertInflates(R.layout.widget_size_layout, R.id.widget_resize_list_view_id, R.id.button_reset_id, R.id.button_done_id);
        assertInflates(R.layout.wp_banner_layout);
        assertInflates(R.layout.yahoo_custom_search_assist_item);
        assertInflates(R.layout.yahoo_hyh_item, R.id.yahoo_hyh_content, R.id.bckg, R.id.rss_image, R.id.rss_title, R.id.rss_description, R.id.sponsored_panel, R.id.sponsored_text, R.id.ad_marker);
        assertInflates(R.layout.yahoo_search_box_layout, R.id.yahoo_search_box_container, R.id.search_icon, R.id.search_edit_text, R.id.clear_text_btn, R.id.voice_search_btn);
        assertInflates(R.layout.yssdk_search_local_item, R.id.local_result_thumb, R.id.name, R.id.rating, R.id.nrating, R.id.separator_1, R.id.symbolic_price, R.id.isopen, R.id.isOpenSeparator, R.id.distance, R.id.separator_2, R.id.type, R.id.address);
        assertInflates(R.layout.yssdk_search_local_item_row_one, R.id.local_result_thumb, R.id.name, R.id.rating, R.id.nrating, R.id.separator_1, R.id.symbolic_price, R.id.isopen, R.id.isOpenSeparator, R.id.distance, R.id.separator_2, R.id.type, R.id.address);
        assertInflates(R.layout.advert_article);
        assertInflates(R.layout.advert_banner);
        assertInflates(R.layout.advert_native_image);
        assertInflates(R.layout.advert_netsprint);
        assertInflates(R.layout.advert_opinion);
        assertInflates(R.layout.advert_rectangle);
        assertInflates(R.layout.advert_teleshow_program);
        assertInflates(R.layout.advert_teleshow_search);
        assertInflates(R.layout.advert_teleshow_station);
        assertInflates(R.layout.carousel_item);
        assertInflates(R.layout.layout_advert_hard_native_interstitial);
        assertInflates(R.layout.layout_saggitarius_webview);
        assertInflates(R.layout.native_player_layout);
        assertInflates(R.layout.overlay_content);
        assertInflates(R.layout.overlay_layout);
        assertInflates(R.layout.loading_data, R.id.default_screen_text);
    }

    @Test
    public void everyDrawableAndAnimationLoads() {
        for (String type : new String[] {"drawable", "anim"}) {
            File[] files = new File("src/main/res/" + type).listFiles();
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().indexOf('.'));
                int id = context.getResources().getIdentifier(name, type, context.getPackageName());
                if (type.equals("drawable")) {
                    assertNotNull(name, context.getResources().getDrawable(id, null));
                } else if (!name.endsWith("interpolator_tension")) {
                    assertNotNull(name, AnimationUtils.loadAnimation(context, id));
                } else {
                    assertNotNull(name, AnimationUtils.loadInterpolator(context, id));
                }
            }
        }
    }

    @Test
    public void numericIdsInTheCodeAreTheBuildsIds() throws Exception {
        for (Class<?> holder : new Class<?>[] {pl.melnolia.saggitarius.R.class,
                com.evririo.magazinesdk.MagazineResources.class}) {
            for (Class<?> type : holder.getDeclaredClasses()) {
                // MagazineResources names its groups BoolRes, IdRes, ...: the R type is the prefix.
                String typeName = type.getSimpleName().replaceAll("Res$", "").toLowerCase();
                Class<?> built = Class.forName(R.class.getName() + "$" + typeName);
                for (Field field : type.getDeclaredFields()) {
                    assertEquals(type.getSimpleName() + "." + field.getName(),
                            built.getField(field.getName()).getInt(null), field.getInt(null));
                }
            }
        }
    }

}
