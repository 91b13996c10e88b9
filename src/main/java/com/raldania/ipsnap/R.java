package com.raldania.ipsnap;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0b0003;
        public static int ipsnap_empty_subtitle          = 0x7f0b0004;
        public static int ipsnap_empty_title_valuation   = 0x7f0b0005;
        public static int ipsnap_patents_eval_generating = 0x7f0b0006;
        public static int ipsnap_patents_eval_wait_hint  = 0x7f0b0007;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_tab_home         = 0x7f060089;
        public static int ic_tab_home_filled  = 0x7f06008a;
        public static int ic_tab_watch        = 0x7f06008d;
        public static int ic_tab_watch_filled = 0x7f06008e;
        public static int ic_tab_discovery    = 0x7f060087;
        public static int ic_tab_discovery_filled = 0x7f060088;
        public static int ic_tab_ai           = 0x7f060084;
        public static int ic_tab_chat         = 0x7f060085;
        public static int ic_tab_chat_filled  = 0x7f060086;
        public static int ic_tab_profile      = 0x7f06008b;
        public static int ic_tab_profile_filled = 0x7f06008c;

        public static int ic_app_logo          = 0x7f060005;
        public static int ic_arrow_up_right    = 0x7f060008;
        public static int ic_arrow_up_right_filled = 0x7f060009;
        public static int ic_search            = 0x7f06006e;
        public static int ic_search_filled     = 0x7f06006f;
        public static int ic_chevron_right     = 0x7f060023;
        public static int ic_chevron_right_filled = 0x7f060024;
        public static int ic_chevron_down      = 0x7f060021;
        public static int ic_chevron_down_filled = 0x7f060022;
        public static int ic_send              = 0x7f060070;
        public static int ic_send_filled       = 0x7f060071;
        public static int ic_download          = 0x7f06002f;
        public static int ic_sparkles          = 0x7f060078;
        public static int ic_sparkles_filled   = 0x7f060079;
        public static int ic_info              = 0x7f060049;
        public static int ic_info_filled       = 0x7f06004a;
        public static int ic_check_circle      = 0x7f06001f;
        public static int ic_check_circle_filled = 0x7f060020;
        public static int ic_cancel            = 0x7f06001d;
        public static int ic_cancel_filled     = 0x7f06001e;
        public static int ic_stop              = 0x7f06007c;
        public static int ic_stop_filled       = 0x7f06007d;
        public static int ic_warning           = 0x7f060099;
        public static int ic_warning_filled    = 0x7f06009a;
        public static int ic_shield_x          = 0x7f060074;
        public static int ic_shield_x_filled   = 0x7f060075;
        public static int ic_doc_text          = 0x7f06002d;
        public static int ic_doc_text_filled   = 0x7f06002e;
        public static int ic_doc_add           = 0x7f06002b;
        public static int ic_doc_add_filled    = 0x7f06002c;
        public static int ic_share             = 0x7f060072;
        public static int ic_share_filled      = 0x7f060073;
        public static int ic_print             = 0x7f06005e;
        public static int ic_print_filled      = 0x7f06005f;
        public static int ic_signature         = 0x7f060076;
        public static int ic_signature_filled  = 0x7f060077;
        public static int ic_crown             = 0x7f060029;
        public static int ic_crown_filled      = 0x7f06002a;
        public static int ic_lock              = 0x7f06004d;
        public static int ic_lock_filled       = 0x7f060050;
        public static int ic_lock_doc          = 0x7f06004e;
        public static int ic_lock_doc_filled   = 0x7f06004f;

        public static int ic_target          = 0x7f06008f;
        public static int ic_target_filled   = 0x7f060090;
        public static int ic_groups          = 0x7f060040;
        public static int ic_groups_filled   = 0x7f060041;
        public static int ic_hub             = 0x7f060047;
        public static int ic_hub_filled      = 0x7f060048;
        public static int ic_bag             = 0x7f06000a;
        public static int ic_bag_filled      = 0x7f06000b;
        public static int ic_gavel           = 0x7f06003a;
        public static int ic_gavel_filled    = 0x7f06003b;
        public static int ic_pie             = 0x7f06005c;
        public static int ic_pie_filled      = 0x7f06005d;
        public static int ic_trending_up     = 0x7f060091;
        public static int ic_trending_up_filled = 0x7f060092;
        public static int ic_flame           = 0x7f060038;
        public static int ic_flame_filled    = 0x7f060039;
        public static int ic_bank            = 0x7f06000c;
        public static int ic_bank_filled     = 0x7f06000d;
        public static int ic_list_alt        = 0x7f06004b;
        public static int ic_list_alt_filled = 0x7f06004c;
        public static int ic_bar_chart        = 0x7f06000e;
        public static int ic_bar_chart_filled = 0x7f06000f;
        public static int ic_bell_badge       = 0x7f060010;
        public static int ic_bell_badge_filled = 0x7f060011;
        public static int ic_bubble_exclamation = 0x7f060015;
        public static int ic_bubble_exclamation_filled = 0x7f060016;
        public static int ic_hand_tap         = 0x7f060043;
        public static int ic_hand_tap_filled  = 0x7f060044;
        public static int ic_headset          = 0x7f060045;
        public static int ic_headset_filled   = 0x7f060046;
        public static int ic_feature_tech_eval = 0x7f060036;
        public static int ic_feature_my_patents = 0x7f060032;
        public static int ic_feature_ranking    = 0x7f060034;
        public static int ic_feature_recommend  = 0x7f060035;
        public static int ic_feature_ai         = 0x7f060030;
        public static int ic_feature_export     = 0x7f060031;
        public static int ic_feature_patent_eval = 0x7f060033;
        public static int ic_feature_watch       = 0x7f060037;
        public static int ic_undo             = 0x7f060095;
        public static int ic_undo_filled      = 0x7f060096;

        public static int ic_alarm            = 0x7f060003;
        public static int ic_alarm_filled     = 0x7f060004;
        public static int ic_arrow_back       = 0x7f060006;
        public static int ic_arrow_back_filled = 0x7f060007;
        public static int ic_bell_slash       = 0x7f060012;
        public static int ic_bell_slash_filled = 0x7f060013;
        public static int ic_brand_logo       = 0x7f060014;
        public static int ic_circle           = 0x7f060025;
        public static int ic_circle_filled    = 0x7f060026;
        public static int ic_copy             = 0x7f060027;
        public static int ic_copy_filled      = 0x7f060028;
        public static int ic_globe            = 0x7f06003c;
        public static int ic_globe_filled     = 0x7f06003d;
        public static int ic_grid             = 0x7f06003e;
        public static int ic_grid_filled      = 0x7f06003f;
        public static int ic_guide_export     = 0x7f060042;
        public static int ic_logout           = 0x7f060051;
        public static int ic_logout_filled    = 0x7f060052;
        public static int ic_mail             = 0x7f060053;
        public static int ic_mail_filled      = 0x7f060054;
        public static int ic_map              = 0x7f060055;
        public static int ic_map_filled       = 0x7f060056;
        public static int ic_notifications    = 0x7f060057;
        public static int ic_notifications_filled = 0x7f060058;
        public static int ic_partner_logo     = 0x7f060059;
        public static int ic_pay_alipay       = 0x7f06005a;
        public static int ic_pay_wechat       = 0x7f06005b;
        public static int ic_question_circle  = 0x7f060060;
        public static int ic_question_circle_filled = 0x7f060061;
        public static int ic_report_citation  = 0x7f060062;
        public static int ic_report_family    = 0x7f060063;
        public static int ic_report_five_forces = 0x7f060064;
        public static int ic_report_legal     = 0x7f060065;
        public static int ic_report_profile   = 0x7f060066;
        public static int ic_report_quality   = 0x7f060067;
        public static int ic_report_rank      = 0x7f060068;
        public static int ic_report_summary   = 0x7f060069;
        public static int ic_report_talent    = 0x7f06006a;
        public static int ic_report_transform = 0x7f06006b;
        public static int ic_report_trend     = 0x7f06006c;
        public static int ic_report_value_eval = 0x7f06006d;
        public static int ic_star             = 0x7f06007a;
        public static int ic_star_filled      = 0x7f06007b;
        public static int ic_swap             = 0x7f06007e;
        public static int ic_swap_filled      = 0x7f06007f;
        public static int ic_swap_horiz       = 0x7f060080;
        public static int ic_swap_horiz_filled = 0x7f060081;
        public static int ic_system_update    = 0x7f060082;
        public static int ic_system_update_filled = 0x7f060083;
        public static int ic_trophy           = 0x7f060093;
        public static int ic_trophy_filled    = 0x7f060094;
        public static int ic_verified         = 0x7f060097;
        public static int ic_verified_filled  = 0x7f060098;
        public static int launch_logo         = 0x7f06009c;
        public static int splash_logo         = 0x7f0600aa;
        public static int ic_arrow_left       = 0x7f0600ab;
        public static int ic_check            = 0x7f0600ac;
        public static int ic_more             = 0x7f0600ad;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f040004;
        public static int launch_background      = 0x7f040005;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher            = 0x7f0a0000;
        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher_monochrome = 0x7f0a0002;
    }

    public static final class style {
        private style() {}
        public static int Theme_Ipsnap                   = 0x7f0c0010;
        public static int Theme_Ipsnap_Splash            = 0x7f0c0011;
        public static int Theme_Ipsnap_ThirdPartyCashier = 0x7f0c0012;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0e0000;
    }

}
