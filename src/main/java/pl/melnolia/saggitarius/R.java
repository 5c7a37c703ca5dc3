package pl.melnolia.saggitarius;

public final class R {

    public static final class style {
        public static final int NormalDialogTheme = 2131493181;
        public static final int FullScreenDialogTheme = 2131493159;
    }

    public static final class string {
        public static final int banner_ad_unit_id = 2131231713;
        public static final int STR_LIVE = 2131231738;
        public static final int STR_NO_CONNECTION_ERROR = 2131231739;
    }

    public static final class layout {
        public static final int carousel_item = 2130968636;
        public static final int advert_teleshow_search = 2130968619;
        public static final int advert_teleshow_program = 2130968618;
        public static final int advert_teleshow_station = 2130968620;
        public static final int advert_banner = 2130968613;
        public static final int overlay_content = 2130968761;
        public static final int layout_saggitarius_webview = 2130968689;
        public static final int advert_native_image = 2130968614;
        public static final int advert_netsprint = 2130968615;
        public static final int advert_article = 2130968612;
        public static final int advert_rectangle = 2130968617;
        public static final int layout_advert_hard_native_interstitial = 2130968688;
        public static final int advert_opinion = 2130968616;
        public static final int native_player_layout = 2130968740;
        public static final int overlay_layout = 2130968762;
    }

    public static final class id {
        public static final int native_player_loading_progress_bar = 2131755610;
        public static final int native_player_seek_bar = 2131755605;
        public static final int native_player_mute = 2131755609;
        public static final int native_player_info_text = 2131755616;
        public static final int native_player_age_indicator = 2131755596;
        public static final int cell_container = 2131755254;
        public static final int native_player_touch_blocker = 2131755592;
        public static final int native_player_quality_indicator = 2131755600;
        public static final int native_player_advert_open_more = 2131755614;
        public static final int native_player_fullscreen = 2131755603;
        public static final int native_player_current_time = 2131755602;
        public static final int teleshow_cell_container = 2131755258;
        public static final int native_player_bottom = 2131755599;
        public static final int native_player_skip = 2131755607;
        public static final int native_player_play_button = 2131755611;
        public static final int native_player_centered_text = 2131755612;
        public static final int native_player_skip_counter = 2131755608;
        public static final int native_player_info_container = 2131755615;
        public static final int native_player_advert_indicator = 2131755613;
        public static final int native_player_skip_container = 2131755606;
        public static final int native_player_total_time = 2131755604;
        public static final int native_player_texture_view = 2131755593;
        public static final int native_player_title = 2131755597;
        public static final int native_player_info_button = 2131755598;
        public static final int native_player_top = 2131755595;
        public static final int native_player_live_indicator = 2131755601;
        public static final int native_player_video_thumbnail = 2131755594;
        public static final int overlay_layout = 2131755648;
        public static final int saggitarius_image = 2131755255;
        public static final int saggitarius_title = 2131755256;
        public static final int saggitarius_webview = 2131755257;
        public static final int content = 2131755332;
        public static final int root = 2131755331;
        public static final int saggitarius_webview_back = 2131755468;
        public static final int saggitarius_webview_progress = 2131755469;
        public static final int advertType = 2131755649;
        public static final int button_close = 2131755650;
        public static final int debugMessage = 2131755651;
        public static final int container = 2131755453;
        public static final int saggitarius_teleshow_image = 2131755259;
        public static final int saggitarius_teleshow_title = 2131755260;
        public static final int saggitarius_teleshow_date = 2131755261;
        public static final int saggitarius_teleshow_station_name = 2131755263;
        public static final int layout_advert_hard_native_interstitial_app_screen_container = 2131755454;
        public static final int layout_advert_hard_native_interstitial_app_screen_application = 2131755455;
        public static final int layout_advert_hard_native_interstitial_app_screen_promoted_container = 2131755456;
        public static final int layout_advert_hard_native_interstitial_app_screen_promoted = 2131755457;
        public static final int saggitarius_teleshow_button = 2131755264;
        public static final int layout_advert_hard_native_interstitial_app_screen_promoted_progress = 2131755458;
        public static final int layout_advert_hard_native_interstitial_icon_app = 2131755459;
        public static final int layout_advert_hard_native_interstitial_icon_app_promoted = 2131755460;
        public static final int layout_advert_hard_native_interstitial_icon_app_promoted_progress = 2131755461;
        public static final int layout_advert_hard_native_interstitial_text_app_promoted_price = 2131755462;
        public static final int layout_advert_hard_native_interstitial_text_app_title = 2131755463;
        public static final int layout_advert_hard_native_interstitial_text_app_promoted_title = 2131755464;
        public static final int layout_advert_hard_native_interstitial_text_app_promoted_description = 2131755465;
        public static final int layout_advert_native_interstitial_button_download_promoted_app = 2131755466;
        public static final int saggitarius_teleshow_divider = 2131755262;
        public static final int layout_advert_native_interstitial_app_screen_application_big = 2131755467;
    }

    public static final class drawable {
        public static final int pause = 2130838112;
        public static final int play = 2130838115;
        public static final int sd_blue = 2130838184;
        public static final int ic_volume_mute = 2130837814;
        public static final int ic_skip = 2130837813;
        public static final int resume = 2130838176;
        public static final int hd_blue = 2130837780;
        public static final int age_eighteen = 2130837594;
        public static final int age_twelve = 2130837597;
        public static final int age_sixteen = 2130837596;
        public static final int age_zero = 2130837598;
        public static final int age_seven = 2130837595;
        public static final int back = 2130837610;
        public static final int close = 2130837646;
        public static final int error = 2130837747;
        public static final int ic_volume_up = 2130837815;
        public static final int info_active = 2130837933;
        public static final int info_not_active = 2130837934;
        public static final int max_new = 2130837951;
        public static final int min_new = 2130837967;
        public static final int skip = 2130838226;
        public static final int slider = 2130838227;
        public static final int white_border = 2130838371;
    }

    public static final class dimen {
        public static final int DIM_VIEW_PAGER_ITEM_WIDTH = 2131361839;
        public static final int DIM_VIEW_PAGER_MARGIN = 2131361840;
        public static final int DIM_GLOBAL_MARGIN = 2131361933;
        public static final int DIM_PLAYER_TEXT_PADDING = 2131361935;
        public static final int DIM_GLOBAL_DOUBLE_MARGIN = 2131361931;
        public static final int DIM_PLAYER_IMAGE_PADDING = 2131361934;
        public static final int DIM_PLAYER_TITLE_SIZE = 2131361936;
        public static final int DIM_GLOBAL_HALF_MARGIN = 2131361932;
    }

    public static final class color {
        public static final int COLOR_DARK_TRANSPARENT = 2131623939;
        public static final int DEBUG_GREEN = 2131623944;
        public static final int COLOR_BLACK = 2131623938;
        public static final int COLOR_SKIP_BACKGROUND_GRAY = 2131623940;
        public static final int COLOR_WHITE_HALF_TRANSPARENT = 2131623942;
        public static final int COLOR_WHITE = 2131623941;
        public static final int DEBUG_BLUE = 2131623943;
    }

    public static final class bool {
        public static final int isTablet = 2131296271;
    }
}
