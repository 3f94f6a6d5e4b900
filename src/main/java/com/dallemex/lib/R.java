package com.dallemex.lib;

public final class R {

    public static final class anim {
        public static final int dallemex_no_animation = 2130968594;
        public static final int dallemex_slide_down = 2130968595;
        public static final int dallemex_slide_in_left = 2130968596;
        public static final int dallemex_slide_in_right = 2130968597;
        public static final int dallemex_slide_out_left = 2130968598;
        public static final int dallemex_slide_out_right = 2130968599;
        public static final int dallemex_slide_up = 2130968600;
    }

    public static final class array {
        public static final int roboguice_modules = 2131623941;
    }

    public static final class attr {
        public static final int labelPaddingBottom = 2130772456;
        public static final int labelPosition = 2130772457;
    }

    public static final class bool {
        public static final int dallemex_autoclose_thank_you_activity = 2131427333;
        public static final int dallemex_earned_rewards_enabled = 2131427334;
        public static final int dallemex_enable_apptour = 2131427335;
        public static final int dallemex_enable_dallemex_layout = 2131427336;
        public static final int dallemex_enable_google_analytics = 2131427337;
        public static final int dallemex_enable_heromaker = 2131427338;
        public static final int dallemex_enable_snitch_flow_titles = 2131427339;
        public static final int dallemex_show_heromaker_logo = 2131427340;
    }

    public static final class color {
        public static final int all_other_text_color = 2131558411;
        public static final int common_action_bar_splitter = 2131558472;
        public static final int common_signin_btn_dark_text_default = 2131558481;
        public static final int common_signin_btn_dark_text_disabled = 2131558482;
        public static final int common_signin_btn_dark_text_focused = 2131558483;
        public static final int common_signin_btn_dark_text_pressed = 2131558484;
        public static final int common_signin_btn_default_background = 2131558485;
        public static final int common_signin_btn_light_text_default = 2131558486;
        public static final int common_signin_btn_light_text_disabled = 2131558487;
        public static final int common_signin_btn_light_text_focused = 2131558488;
        public static final int common_signin_btn_light_text_pressed = 2131558489;
        public static final int common_signin_btn_text_dark = 2131558791;
        public static final int common_signin_btn_text_light = 2131558792;
        public static final int edit_field_color = 2131558517;
        public static final int good_text_color = 2131558540;
        public static final int dallemex_btn_other = 2131558795;
        public static final int dallemex_comment_border_grey = 2131558541;
        public static final int dallemex_grey = 2131558542;
        public static final int dallemex_light_blue = 2131558543;
        public static final int dallemex_light_grey = 2131558544;
        public static final int dallemex_navy = 2131558545;
        public static final int dallemex_other_btn_pressed = 2131558546;
        public static final int dallemex_sky = 2131558547;
        public static final int main = 2131558558;
        public static final int not_so_good_text_color = 2131558601;
    }

    public static final class dimen {
        public static final int dallemex_button_padding = 2131296258;
        public static final int dallemex_checkbox_title_padding = 2131296259;
        public static final int dallemex_column_padding = 2131296260;
        public static final int dallemex_comments_info_prompt_width = 2131296261;
        public static final int dallemex_next_button_padding = 2131296262;
        public static final int dallemex_page_padding = 2131296263;
        public static final int dallemex_pager_circle_padding = 2131296264;
        public static final int dallemex_pager_circle_radius = 2131296265;
        public static final int dallemex_quick_favs_label_width = 2131296266;
        public static final int dallemex_subtitle_text_size = 2131296267;
        public static final int dallemex_taxonomy_button_title_text_size = 2131296268;
        public static final int dallemex_taxonomy_margin_top = 2131296269;
        public static final int dallemex_taxonomy_small_text_size = 2131296270;
        public static final int dallemex_taxonomy_subtitle_text_size = 2131296271;
        public static final int dallemex_taxonomy_text_size = 2131296272;
        public static final int dallemex_taxonomy_title_text_size = 2131296273;
        public static final int dallemex_thank_you_button_text_size = 2131296274;
        public static final int dallemex_three_by_three_button_horz_margin = 2131296275;
        public static final int dallemex_three_by_three_padding = 2131296276;
        public static final int dallemex_top_button_padding = 2131296277;
    }

    public static final class drawable {
        public static final int apptour1 = 2130837588;
        public static final int apptour2 = 2130837589;
        public static final int common_signin_btn_icon_dark = 2130837868;
        public static final int common_signin_btn_icon_disabled_dark = 2130837869;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837870;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837871;
        public static final int common_signin_btn_icon_disabled_light = 2130837872;
        public static final int common_signin_btn_icon_focus_dark = 2130837873;
        public static final int common_signin_btn_icon_focus_light = 2130837874;
        public static final int common_signin_btn_icon_light = 2130837875;
        public static final int common_signin_btn_icon_normal_dark = 2130837876;
        public static final int common_signin_btn_icon_normal_light = 2130837877;
        public static final int common_signin_btn_icon_pressed_dark = 2130837878;
        public static final int common_signin_btn_icon_pressed_light = 2130837879;
        public static final int common_signin_btn_text_dark = 2130837880;
        public static final int common_signin_btn_text_disabled_dark = 2130837881;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837882;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837883;
        public static final int common_signin_btn_text_disabled_light = 2130837884;
        public static final int common_signin_btn_text_focus_dark = 2130837885;
        public static final int common_signin_btn_text_focus_light = 2130837886;
        public static final int common_signin_btn_text_light = 2130837887;
        public static final int common_signin_btn_text_normal_dark = 2130837888;
        public static final int common_signin_btn_text_normal_light = 2130837889;
        public static final int common_signin_btn_text_pressed_dark = 2130837890;
        public static final int common_signin_btn_text_pressed_light = 2130837891;
        public static final int dallemex_background = 2130837945;
        public static final int dallemex_btn_2x2_bad = 2130837946;
        public static final int dallemex_btn_2x2_bad_normal = 2130837947;
        public static final int dallemex_btn_2x2_bad_selected = 2130837948;
        public static final int dallemex_btn_2x2_good = 2130837949;
        public static final int dallemex_btn_2x2_good_halo = 2130837950;
        public static final int dallemex_btn_2x2_good_halo_normal = 2130837951;
        public static final int dallemex_btn_2x2_good_normal = 2130837952;
        public static final int dallemex_btn_2x2_good_selected = 2130837953;
        public static final int dallemex_btn_3x3_bad = 2130837954;
        public static final int dallemex_btn_3x3_bad_normal = 2130837955;
        public static final int dallemex_btn_3x3_bad_selected = 2130837956;
        public static final int dallemex_btn_3x3_good = 2130837957;
        public static final int dallemex_btn_3x3_good_halo = 2130837958;
        public static final int dallemex_btn_3x3_good_halo_normal = 2130837959;
        public static final int dallemex_btn_3x3_good_normal = 2130837960;
        public static final int dallemex_btn_3x3_good_selected = 2130837961;
        public static final int dallemex_btn_blue = 2130837962;
        public static final int dallemex_btn_blue_disabled = 2130837963;
        public static final int dallemex_btn_blue_normal = 2130837964;
        public static final int dallemex_btn_blue_selected = 2130837965;
        public static final int dallemex_btn_check = 2130837966;
        public static final int dallemex_btn_info = 2130837967;
        public static final int dallemex_btn_nps_forsure = 2130837968;
        public static final int dallemex_btn_nps_likely = 2130837969;
        public static final int dallemex_btn_nps_noway = 2130837970;
        public static final int dallemex_btn_nps_unlikely = 2130837971;
        public static final int dallemex_btn_quick_favs = 2130837972;
        public static final int dallemex_btn_share = 2130837973;
        public static final int dallemex_btn_snitchnow = 2130837974;
        public static final int dallemex_btn_white = 2130837975;
        public static final int dallemex_btn_white_active = 2130837976;
        public static final int dallemex_btn_white_normal = 2130837977;
        public static final int dallemex_earned_star1 = 2130837978;
        public static final int dallemex_earned_star2 = 2130837979;
        public static final int dallemex_earned_star3 = 2130837980;
        public static final int dallemex_earned_star4 = 2130837981;
        public static final int dallemex_earned_star5 = 2130837982;
        public static final int dallemex_facebook_icon = 2130837983;
        public static final int dallemex_ic_checkbox_normal = 2130837984;
        public static final int dallemex_ic_checkbox_selected = 2130837985;
        public static final int dallemex_ic_comment_bubble = 2130837986;
        public static final int dallemex_ic_comment_bubble_red = 2130837987;
        public static final int dallemex_ic_cowboys_logo = 2130837988;
        public static final int dallemex_ic_express_feedback_big = 2130837989;
        public static final int dallemex_ic_facebook = 2130837990;
        public static final int dallemex_ic_forsure_active = 2130837991;
        public static final int dallemex_ic_forsure_normal = 2130837992;
        public static final int dallemex_ic_forsure_selected = 2130837993;
        public static final int dallemex_ic_gs_result = 2130837994;
        public static final int dallemex_ic_heromaker = 2130837995;
        public static final int dallemex_ic_info_active = 2130837996;
        public static final int dallemex_ic_info_normal = 2130837997;
        public static final int dallemex_ic_launcher = 2130837998;
        public static final int dallemex_ic_likely_active = 2130837999;
        public static final int dallemex_ic_likely_normal = 2130838000;
        public static final int dallemex_ic_likely_selected = 2130838001;
        public static final int dallemex_ic_list_white = 2130838002;
        public static final int dallemex_ic_logo = 2130838003;
        public static final int dallemex_ic_map_white = 2130838004;
        public static final int dallemex_ic_notification = 2130838005;
        public static final int dallemex_ic_noway_active = 2130838006;
        public static final int dallemex_ic_noway_normal = 2130838007;
        public static final int dallemex_ic_noway_selected = 2130838008;
        public static final int dallemex_ic_plus_white = 2130838009;
        public static final int dallemex_ic_profile = 2130838010;
        public static final int dallemex_ic_quick_favs_active = 2130838011;
        public static final int dallemex_ic_quick_favs_normal = 2130838012;
        public static final int dallemex_ic_search_white = 2130838013;
        public static final int dallemex_ic_snitchnow_active = 2130838014;
        public static final int dallemex_ic_snitchnow_normal = 2130838015;
        public static final int dallemex_ic_twitter = 2130838016;
        public static final int dallemex_ic_unlikely_active = 2130838017;
        public static final int dallemex_ic_unlikely_normal = 2130838018;
        public static final int dallemex_ic_unlikely_selected = 2130838019;
        public static final int dallemex_page_circle_active = 2130838020;
        public static final int dallemex_page_circle_inactive = 2130838021;
        public static final int dallemex_shape_lightblue = 2130838022;
        public static final int dallemex_shape_white = 2130838023;
        public static final int dallemex_tiled_background = 2130838024;
        public static final int dallemex_twitter_logo_white = 2130838025;
        public static final int socialshare_1star = 2130838451;
        public static final int socialshare_2star = 2130838452;
        public static final int socialshare_3star = 2130838453;
        public static final int socialshare_4star = 2130838454;
        public static final int socialshare_5star = 2130838455;
    }

    public static final class id {
        public static final int apptour_dissmiss = 2131689735;
        public static final int bottom = 2131689535;
        public static final int earned_star_image = 2131689991;
        public static final int facebook_icon = 2131689993;
        public static final int dallemex_add_choices = 2131689997;
        public static final int dallemex_button_1 = 2131690009;
        public static final int dallemex_button_2 = 2131690010;
        public static final int dallemex_button_3 = 2131690011;
        public static final int dallemex_button_4 = 2131690012;
        public static final int dallemex_button_5 = 2131690013;
        public static final int dallemex_button_6 = 2131690014;
        public static final int dallemex_button_7 = 2131690015;
        public static final int dallemex_button_8 = 2131690016;
        public static final int dallemex_button_9 = 2131690017;
        public static final int dallemex_checkbox = 2131689976;
        public static final int dallemex_close = 2131689995;
        public static final int dallemex_comment_options = 2131689981;
        public static final int dallemex_comments = 2131689980;
        public static final int dallemex_got_it = 2131689999;
        public static final int dallemex_hero_name = 2131689979;
        public static final int dallemex_home = 2131690006;
        public static final int dallemex_info = 2131689985;
        public static final int dallemex_leave_feedback = 2131690007;
        public static final int dallemex_list = 2131689996;
        public static final int dallemex_message = 2131689977;
        public static final int dallemex_name = 2131690005;
        public static final int dallemex_next = 2131689990;
        public static final int dallemex_nps_button_1 = 2131690000;
        public static final int dallemex_nps_button_2 = 2131690001;
        public static final int dallemex_nps_button_3 = 2131690002;
        public static final int dallemex_nps_button_4 = 2131690003;
        public static final int dallemex_nps_buttons = 2131689989;
        public static final int dallemex_nps_buttons_header = 2131689988;
        public static final int dallemex_other = 2131690028;
        public static final int dallemex_pager_indicator = 2131689978;
        public static final int dallemex_product_bad = 2131690023;
        public static final int dallemex_product_buttons = 2131690020;
        public static final int dallemex_product_good = 2131690022;
        public static final int dallemex_product_text = 2131690021;
        public static final int dallemex_quick_favs = 2131689987;
        public static final int dallemex_quick_favs_container = 2131689986;
        public static final int dallemex_service_bad = 2131690027;
        public static final int dallemex_service_buttons = 2131690024;
        public static final int dallemex_service_good = 2131690026;
        public static final int dallemex_service_text = 2131690025;
        public static final int dallemex_share = 2131689983;
        public static final int dallemex_share_container = 2131689982;
        public static final int dallemex_share_label = 2131689984;
        public static final int dallemex_spinner = 2131690004;
        public static final int dallemex_subtitle = 2131690008;
        public static final int dallemex_switcher = 2131690019;
        public static final int dallemex_title = 2131689998;
        public static final int dallemex_toggle = 2131690018;
        public static final int imageView = 2131689713;
        public static final int share_text = 2131689994;
        public static final int start_snitch_flow = 2131689832;
        public static final int top = 2131689544;
        public static final int tourImage1 = 2131689733;
        public static final int tourImage2 = 2131689734;
        public static final int twitter_icon = 2131689992;
    }

    public static final class layout {
        public static final int app_tour = 2130903083;
        public static final int fake_cowboys = 2130903136;
        public static final int dallemex_comment_list_item = 2130903192;
        public static final int dallemex_comments = 2130903193;
        public static final int dallemex_earned_star = 2130903194;
        public static final int dallemex_favorites = 2130903195;
        public static final int dallemex_info = 2130903196;
        public static final int dallemex_nps_picker = 2130903197;
        public static final int dallemex_snitch_start = 2130903198;
        public static final int dallemex_taxonomy = 2130903199;
        public static final int dallemex_taxonomy_list_item = 2130903200;
        public static final int dallemex_thank_you = 2130903201;
        public static final int dallemex_thank_you_alternate = 2130903202;
        public static final int dallemex_threebythree = 2130903203;
        public static final int dallemex_titled_image_checkbox_bottom = 2130903204;
        public static final int dallemex_titled_image_checkbox_top = 2130903205;
        public static final int dallemex_twobytwo = 2130903206;
    }

    public static final class string {
        public static final int application = 2131230968;
        public static final int auth_client_availability_notification_title = 2131230975;
        public static final int auth_client_play_services_err_notification_msg = 2131230976;
        public static final int auth_client_requested_by_msg = 2131230977;
        public static final int common_google_play_services_enable_button = 2131230779;
        public static final int common_google_play_services_enable_text = 2131230780;
        public static final int common_google_play_services_enable_title = 2131230781;
        public static final int common_google_play_services_install_button = 2131230782;
        public static final int common_google_play_services_install_text_phone = 2131230784;
        public static final int common_google_play_services_install_text_tablet = 2131230785;
        public static final int common_google_play_services_install_title = 2131230786;
        public static final int common_google_play_services_unknown_issue = 2131230788;
        public static final int common_google_play_services_unsupported_text = 2131230789;
        public static final int common_google_play_services_unsupported_title = 2131230790;
        public static final int common_google_play_services_update_button = 2131230791;
        public static final int common_google_play_services_update_text = 2131230792;
        public static final int common_google_play_services_update_title = 2131230793;
        public static final int common_signin_button_text = 2131230797;
        public static final int common_signin_button_text_long = 2131230798;
        public static final int dallemex_comment_recommend = 2131231076;
        public static final int dallemex_comments_hint_text = 2131231077;
        public static final int dallemex_comments_share_publicly = 2131231078;
        public static final int dallemex_device_type = 2131231079;
        public static final int dallemex_dismiss = 2131231080;
        public static final int dallemex_earned_star_share = 2131231081;
        public static final int dallemex_embedded_entity_id = 2131231082;
        public static final int dallemex_favorites_add_choices = 2131231083;
        public static final int dallemex_favorites_select_comments = 2131231084;
        public static final int dallemex_hero_name_hint_text = 2131231086;
        public static final int dallemex_info_got_it = 2131231087;
        public static final int dallemex_next_button = 2131231088;
        public static final int dallemex_nps_button_1 = 2131231089;
        public static final int dallemex_nps_button_2 = 2131231090;
        public static final int dallemex_nps_button_3 = 2131231091;
        public static final int dallemex_nps_button_4 = 2131231092;
        public static final int dallemex_nps_button_header = 2131231093;
        public static final int dallemex_prod_embedded_entity_id = 2131231094;
        public static final int dallemex_product_bad_title = 2131231095;
        public static final int dallemex_product_good_title = 2131231096;
        public static final int dallemex_profile_submit = 2131231097;
        public static final int dallemex_quick_favs = 2131231098;
        public static final int dallemex_send_snitch = 2131231099;
        public static final int dallemex_server_error = 2131231100;
        public static final int dallemex_server_exception = 2131231101;
        public static final int dallemex_server_url = 2131231102;
        public static final int dallemex_service_bad_title = 2131231103;
        public static final int dallemex_service_good_title = 2131231104;
        public static final int dallemex_snitch_start_activity = 2131231105;
        public static final int dallemex_staging_embedded_entity_id = 2131231106;
        public static final int dallemex_submitting = 2131231107;
        public static final int dallemex_thank_you_home = 2131231108;
        public static final int dallemex_thank_you_more_feedback = 2131231109;
        public static final int dallemex_thank_you_share = 2131231110;
        public static final int dallemex_thank_you_share_message = 2131231111;
        public static final int dallemex_thank_you_submitted = 2131231112;
        public static final int dallemex_thank_you_thanks = 2131231113;
        public static final int dallemex_threebythree_subtitle = 2131231114;
        public static final int dallemex_title_comments = 2131231115;
        public static final int dallemex_title_share = 2131231116;
        public static final int dallemex_two_by_two_other = 2131231118;
        public static final int dallemex_twobytwo_choose = 2131231119;
        public static final int dallemex_twobytwo_product = 2131231120;
        public static final int dallemex_twobytwo_service = 2131231121;
        public static final int dallemex_twobytwo_title = 2131231122;
        public static final int location_client_ulr_inactive_age_under_13 = 2131231190;
        public static final int location_client_ulr_inactive_age_unknown = 2131231191;
        public static final int location_client_ulr_inactive_unknown_restriction = 2131231192;
    }

    public static final class style {
        public static final int Dallemex = 2131362029;
        public static final int Dallemex_BigSkyText = 2131362030;
        public static final int Dallemex_Divider = 2131362031;
        public static final int Dallemex_Divider_Horizontal = 2131362032;
        public static final int Dallemex_Divider_Vertical = 2131362033;
        public static final int Dallemex_Form = 2131362034;
        public static final int Dallemex_Form_Item = 2131362035;
        public static final int Dallemex_ListItem = 2131362036;
        public static final int Dallemex_ListItemDetails = 2131362037;
        public static final int Dallemex_ListItemName = 2131362038;
        public static final int Dallemex_Messages = 2131362039;
        public static final int Dallemex_Messages_Body = 2131362040;
        public static final int Dallemex_Messages_Sender = 2131362041;
        public static final int Dallemex_Messages_Subject = 2131362042;
        public static final int Dallemex_Messages_Timestamp = 2131362043;
        public static final int Dallemex_OldTheme = 2131362044;
        public static final int Dallemex_RoundedTextBox = 2131362045;
        public static final int Dallemex_SnitchFlow = 2131362046;
        public static final int Dallemex_SnitchFlow_Button = 2131362047;
        public static final int Dallemex_SnitchFlow_Button_White = 2131362048;
        public static final int Dallemex_SnitchFlow_Checkbox = 2131362049;
        public static final int Dallemex_SnitchFlow_CheckboxLabel = 2131362050;
        public static final int Dallemex_SnitchFlow_Comments = 2131362051;
        public static final int Dallemex_SnitchFlow_Comments_White = 2131362052;
        public static final int Dallemex_SnitchFlow_NPS = 2131362053;
        public static final int Dallemex_SnitchFlow_Pager = 2131362054;
        public static final int Dallemex_SnitchFlow_Screen = 2131362055;
        public static final int Dallemex_SnitchFlow_Subtitle = 2131362056;
        public static final int Dallemex_SnitchFlow_Title = 2131362057;
        public static final int Dallemex_Theme = 2131362058;
    }

    public static final class styleable {
        public static final int[] TitledImageCheckBox = {2130772456, 2130772457};
        public static final int TitledImageCheckBox_labelPaddingBottom = 0;
        public static final int TitledImageCheckBox_labelPosition = 1;
    }
}
