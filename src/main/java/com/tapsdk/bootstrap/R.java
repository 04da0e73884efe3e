package com.tapsdk.bootstrap;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int tds_common_anim_loading = 2130771998;
        public static final int tds_common_slide_sheet_land_slide_in = 2130771999;
        public static final int tds_common_slide_sheet_land_slide_out = 2130772000;
        public static final int tds_common_slide_sheet_port_slide_in = 2130772001;
        public static final int tds_common_slide_sheet_port_slide_out = 2130772002;
        public static final int tds_common_tap_toast_enter = 2130772003;
        public static final int tds_common_tap_toast_exit = 2130772004;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int bg_loading = 2131165265;
        public static final int cancel = 2131165277;
        public static final int cancel_pressed = 2131165278;
        public static final int ic_webview_close = 2131165330;
        public static final int tds_common_alert_negative_gray_bg = 2131165417;
        public static final int tds_common_alert_positive_bg = 2131165418;
        public static final int tds_common_authorize_cancel = 2131165419;
        public static final int tds_common_authorize_cancel_pressed = 2131165420;
        public static final int tds_common_bg_gray_radius_8dp = 2131165421;
        public static final int tds_common_bg_loading = 2131165422;
        public static final int tds_common_bg_tap_toast = 2131165423;
        public static final int tds_common_bg_toast = 2131165424;
        public static final int tds_common_bg_white_radius_8dp = 2131165425;
        public static final int tds_common_btn_close = 2131165426;
        public static final int tds_common_ic_avatar_default = 2131165427;
        public static final int tds_common_ic_preloading_avatar = 2131165428;
        public static final int tds_common_ic_refresh = 2131165429;
        public static final int tds_common_loading_toast = 2131165430;
        public static final int tds_common_permission_alert_bg = 2131165431;
        public static final int tds_common_permission_close = 2131165432;
        public static final int tds_common_permission_negative_bg = 2131165433;
        public static final int tds_common_permission_positive_bg = 2131165434;
        public static final int tds_common_tap_toast_avatar = 2131165435;
        public static final int tds_common_webview_close = 2131165436;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bt_permission_cancel = 2131230801;
        public static final int bt_permission_ok = 2131230802;
        public static final int close = 2131230832;
        public static final int container = 2131230845;
        public static final int fl_toast_loading = 2131230875;
        public static final int iv_permission_close = 2131230912;
        public static final int iv_tap_toast = 2131230915;
        public static final int iv_toast_loading = 2131230916;
        public static final int preLoadingLinearLayout = 2131230979;
        public static final int progress = 2131230981;
        public static final int refreshAreaLinearLayout = 2131230994;
        public static final int refreshMessageTextView = 2131230995;
        public static final int rl_permission_top = 2131231006;
        public static final int sdk_fg_container = 2131231014;
        public static final int taptap_sdk_container = 2131231059;
        public static final int tds_common_tag_unhandled_key_event_manager = 2131231060;
        public static final int tds_common_tag_unhandled_key_listeners = 2131231061;
        public static final int tv_alert_button_container = 2131231081;
        public static final int tv_alert_container = 2131231084;
        public static final int tv_alert_negative = 2131231088;
        public static final int tv_alert_positive = 2131231089;
        public static final int tv_permission_content = 2131231121;
        public static final int tv_permission_title = 2131231122;
        public static final int tv_tap_toast = 2131231131;
        public static final int tv_toast_message = 2131231136;
        public static final int web_container = 2131231192;
        public static final int webview = 2131231194;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_login = 2131427374;
        public static final int fragment_webview_login = 2131427377;
        public static final int sdk_activity_container = 2131427395;
        public static final int tds_common_activity_oauth_entry = 2131427404;
        public static final int tds_common_permission_forward_setting = 2131427405;
        public static final int tds_common_tap_toast = 2131427406;
        public static final int tds_common_view_alert = 2131427407;
        public static final int tds_common_view_preloading = 2131427408;
        public static final int tds_common_view_refresh_area = 2131427409;
        public static final int tds_common_view_toast = 2131427410;
        public static final int tds_common_view_toast_message = 2131427411;
        public static final int tds_common_webview_authorize = 2131427412;

        private layout() {
        }
    }

    public static final class string {
        public static final int login_account_logged_tip = 2131624030;

        private string() {
        }
    }

    public static final class style {
        public static final int layout_width_max_335dp = 2131689858;
        public static final int tds_common_DialogTheme = 2131689859;
        public static final int tds_common_animation_slideSheetDialog_landscape = 2131689860;
        public static final int tds_common_animation_slideSheetDialog_portrait = 2131689861;
        public static final int tds_common_permission_dialog = 2131689862;
        public static final int tds_common_tap_toast = 2131689863;

        private style() {
        }
    }

}
