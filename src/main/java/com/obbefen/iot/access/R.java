package com.obbefen.iot.access;

public final class R {
    // Disable constructor
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int obbefen_dialog_translate_in = 2130771998;

        public static final int obbefen_dialog_translate_out = 2130771999;

        public static final int obbefen_slide_in_left_to_right = 2130772000;

        public static final int obbefen_slide_in_right_to_left = 2130772001;

        public static final int obbefen_slide_out_left_to_right = 2130772002;

        public static final int obbefen_slide_out_right_to_left = 2130772003;
    }

    public static final class array {
        private array() {}

        public static final int obbefen_device_state_keys = 2130903040;

        public static final int obbefen_device_state_values = 2130903041;

        public static final int obbefen_person_gender_keys = 2130903042;

        public static final int obbefen_person_gender_values = 2130903043;

        public static final int obbefen_person_type_keys = 2130903044;

        public static final int obbefen_person_type_values = 2130903045;
    }

    public static final class attr {
        private attr() {}

        public static final int arrowImage = 2130968652;

        public static final int arrowVisible = 2130968654;

        public static final int background = 2130968669;

        public static final int bottomDividerVisible = 2130968744;

        public static final int contentImage = 2130968895;

        public static final int contentText = 2130968910;

        public static final int contentTextColor = 2130968911;

        public static final int contentTextMaxLines = 2130968912;

        public static final int contentTextSize = 2130968913;

        public static final int divider = 2130968998;

        public static final int icon = 2130969187;

        public static final int itemIconVisible = 2130969233;

        public static final int paddingLeft = 2130969499;

        public static final int paddingRight = 2130969501;

        public static final int titleText = 2130970177;

        public static final int titleTextColor = 2130970179;

        public static final int titleTextSize = 2130970180;

        public static final int topDividerVisible = 2130970194;
    }

    public static final class color {
        private color() {}

        public static final int obbefen_divider_color = 2131099747;

        public static final int obbefen_primary_color = 2131099748;

        public static final int obbefen_primary_text_color = 2131099749;

        public static final int obbefen_primary_text_color_pressed = 2131099750;

        public static final int obbefen_secondary_text_color = 2131099751;

        public static final int obbefen_title_bar_color = 2131099752;

        public static final int obbefen_title_bar_content_text_color = 2131099753;

        public static final int transparent = 2131100368;

        public static final int white = 2131100419;
    }

    public static final class dimen {
        private dimen() {}

        public static final int obbefen_content_horizontal_padding = 2131165288;

        public static final int obbefen_divider_height = 2131165289;

        public static final int obbefen_title_bar_content_text_size = 2131165290;

        public static final int obbefen_title_bar_height = 2131165291;

        public static final int obbefen_title_bar_padding_horizontal = 2131165292;

        public static final int obbefen_title_bar_title_text_size = 2131165293;
    }

    public static final class drawable {
        private drawable() {}

        public static final int obbefen_bg_access_device = 2131231077;

        public static final int obbefen_bg_button = 2131231078;

        public static final int obbefen_bg_setting_item_view = 2131231079;

        public static final int obbefen_divider = 2131231080;

        public static final int obbefen_ic_arrow = 2131231081;

        public static final int obbefen_ic_arrow_down = 2131231082;

        public static final int obbefen_ic_avatar = 2131231083;

        public static final int obbefen_ic_camera = 2131231084;

        public static final int obbefen_ic_camera_disable = 2131231085;

        public static final int obbefen_ic_camera_enable = 2131231086;

        public static final int obbefen_ic_checkbox = 2131231087;

        public static final int obbefen_ic_checkbox_checked = 2131231088;

        public static final int obbefen_ic_checkbox_normal = 2131231089;

        public static final int obbefen_ic_checked = 2131231090;

        public static final int obbefen_ic_dialing = 2131231091;

        public static final int obbefen_ic_dialing_normal = 2131231092;

        public static final int obbefen_ic_dialing_pressed = 2131231093;

        public static final int obbefen_ic_hands_free = 2131231094;

        public static final int obbefen_ic_hands_free_disable = 2131231095;

        public static final int obbefen_ic_hands_free_enable = 2131231096;

        public static final int obbefen_ic_hangup = 2131231097;

        public static final int obbefen_ic_hangup_normal = 2131231098;

        public static final int obbefen_ic_hangup_pressed = 2131231099;

        public static final int obbefen_ic_loading = 2131231100;

        public static final int obbefen_ic_loading_circle = 2131231101;

        public static final int obbefen_ic_mic_mute = 2131231102;

        public static final int obbefen_ic_mic_mute_disable = 2131231103;

        public static final int obbefen_ic_mic_mute_enable = 2131231104;

        public static final int obbefen_ic_unlock = 2131231105;

        public static final int obbefen_ic_unlock_normal = 2131231106;

        public static final int obbefen_ic_unlock_pressed = 2131231107;

        public static final int obbefen_icon_add_face_tip = 2131231108;

        public static final int obbefen_img_avatar = 2131231109;

        public static final int obbefen_list_item_background = 2131231110;

        public static final int obbefen_permission_dialog_bg = 2131231111;

        public static final int obbefen_title_bar_back = 2131231112;
    }

    public static final class id {
        private id() {}

        public static final int access_device_name = 2131296324;

        public static final int access_device_state = 2131296325;

        public static final int accept = 2131296320;

        public static final int agree = 2131296390;

        public static final int area_name = 2131296411;

        public static final int arrow = 2131296412;

        public static final int avatar = 2131296498;

        public static final int before = 2131296511;

        public static final int bottom_divider = 2131296536;

        public static final int cancel = 2131296861;

        public static final int cellphone = 2131296888;

        public static final int checked = 2131296915;

        public static final int contact_detail = 2131296960;

        public static final int contact_name = 2131296961;

        public static final int content_image = 2131296969;

        public static final int content_text = 2131296971;

        public static final int current_call_timer = 2131296986;

        public static final int decline = 2131297006;

        public static final int face_recognition_agreement = 2131297446;

        public static final int gender = 2131297507;

        public static final int hangup = 2131297564;

        public static final int icon = 2131297619;

        public static final int image_view = 2131297683;

        public static final int left = 2131298056;

        public static final int ll_accept = 2131298115;

        public static final int ll_control = 2131298144;

        public static final int ll_hangup = 2131298169;

        public static final int ll_unlock = 2131298238;

        public static final int message = 2131298396;

        public static final int name = 2131298457;

        public static final int negative_btn = 2131298463;

        public static final int ok = 2131298492;

        public static final int permission_icon = 2131298598;

        public static final int permission_reason = 2131298600;

        public static final int permission_reason_title = 2131298601;

        public static final int person_face = 2131298603;

        public static final int person_face_layout = 2131298604;

        public static final int person_name = 2131298605;

        public static final int positive_btn = 2131298627;

        public static final int progress_bar = 2131298642;

        public static final int recycler_view = 2131298752;

        public static final int refresh_layout = 2131298756;

        public static final int right = 2131298801;

        public static final int root = 2131298902;

        public static final int select_picture = 2131298960;

        public static final int setting_item_view = 2131298973;

        public static final int take_picture = 2131299157;

        public static final int tips = 2131299291;

        public static final int tips_title = 2131299292;

        public static final int title = 2131299295;

        public static final int title_bar = 2131299302;

        public static final int title_bar_back = 2131299303;

        public static final int title_bar_content = 2131299304;

        public static final int title_bar_title = 2131299306;

        public static final int top_divider = 2131299321;

        public static final int topLayout = 2131299319;

        public static final int trtc_tc_cloud_view = 2131299336;

        public static final int tuicore_permission_layout = 2131299338;

        public static final int unlock = 2131299980;

        public static final int user_type = 2131299989;

        public static final int video_view_layout = 2131300013;

        public static final int web_view = 2131300057;
    }

    public static final class layout {
        private layout() {}

        public static final int obbefen_activity_access_device_list = 2131493166;

        public static final int obbefen_activity_area_management = 2131493167;

        public static final int obbefen_activity_audio_call = 2131493168;

        public static final int obbefen_activity_call_incoming = 2131493169;

        public static final int obbefen_activity_call_outgoing = 2131493170;

        public static final int obbefen_activity_collect_face_instruction = 2131493171;

        public static final int obbefen_activity_face_recognition_agreement = 2131493172;

        public static final int obbefen_activity_person_info = 2131493173;

        public static final int obbefen_activity_person_management = 2131493174;

        public static final int obbefen_activity_upload_face = 2131493175;

        public static final int obbefen_activity_video_call = 2131493176;

        public static final int obbefen_dialog_bottom = 2131493177;

        public static final int obbefen_dialog_face_operation = 2131493178;

        public static final int obbefen_dialog_progressbar_circle = 2131493179;

        public static final int obbefen_item_access_device = 2131493180;

        public static final int obbefen_item_area = 2131493181;

        public static final int obbefen_item_person = 2131493182;

        public static final int obbefen_layout_trtc_func = 2131493183;

        public static final int obbefen_permission_activity = 2131493184;

        public static final int obbefen_permission_tip_dialog = 2131493185;

        public static final int obbefen_setting_item_view = 2131493186;

        public static final int obbefen_title_bar = 2131493187;
    }

    public static final class raw {
        private raw() {}

        public static final int obbefen_phone_ring_tone = 2131755010;
    }

    public static final class string {
        private string() {}

        public static final int access_device_list = 2131820889;

        public static final int accept_call = 2131820888;

        public static final int add = 2131820892;

        public static final int add_failed = 2131820894;

        public static final int add_success = 2131820895;

        public static final int area_management = 2131820993;

        public static final int calling_permission_bluetooth = 2131821054;

        public static final int calling_permission_bluetooth_reason = 2131821055;

        public static final int calling_permission_camera = 2131821056;

        public static final int calling_permission_camera_reason = 2131821057;

        public static final int calling_permission_mic_reason = 2131821058;

        public static final int calling_permission_microphone = 2131821059;

        public static final int calling_permission_separator = 2131821060;

        public static final int calling_permission_tips = 2131821061;

        public static final int calling_permission_title = 2131821062;

        public static final int cancel = 2131821066;

        public static final int cellphone = 2131821100;

        public static final int choose_area = 2131821122;

        public static final int collect_face = 2131821149;

        public static final int collect_face_instruction = 2131821150;

        public static final int confirm = 2131821158;

        public static final int confirm_delete_face = 2131821161;

        public static final int confirm_update_face = 2131821162;

        public static final int core_permission_dialog_positive_setting_text = 2131821173;

        public static final int core_permission_dialog_title = 2131821174;

        public static final int decline = 2131821198;

        public static final int delete = 2131821203;

        public static final int delete_face_format = 2131821204;

        public static final int delete_face_success = 2131821205;

        public static final int delete_failed = 2131821206;

        public static final int delete_success = 2131821207;

        public static final int device_state_format = 2131821232;

        public static final int edit = 2131821255;

        public static final int edit_failed = 2131821257;

        public static final int edit_success = 2131821259;

        public static final int face = 2131821335;

        public static final int face_recognition_service_protocol = 2131821336;

        public static final int gender = 2131821360;

        public static final int hang_up = 2131821377;

        public static final int label_select_picture = 2131821442;

        public static final int next_step = 2131821664;

        public static final int permission_read_storage_rationale = 2131821724;

        public static final int permission_title_rationale = 2131821725;

        public static final int permission_write_storage_rationale = 2131821726;

        public static final int person_info = 2131821727;

        public static final int person_management = 2131821728;

        public static final int pick_from_gallery = 2131821733;

        public static final int picture_crop_error = 2131821742;

        public static final int read_and_agree = 2131821830;

        public static final int refresh = 2131821845;

        public static final int save = 2131821939;

        public static final int save_failed = 2131821940;

        public static final int save_success = 2131821941;

        public static final int saving = 2131821942;

        public static final int take_picture = 2131822058;

        public static final int toast_cannot_retrieve_cropped_image = 2131822154;

        public static final int toast_cannot_retrieve_selected_image = 2131822155;

        public static final int toast_unexpected_error = 2131822156;

        public static final int unlock = 2131822181;

        public static final int unlock_failed = 2131822182;

        public static final int unlock_success = 2131822183;

        public static final int update_face_format = 2131822186;

        public static final int upload = 2131822189;

        public static final int user_type = 2131822199;

        public static final int username = 2131822200;
    }

    public static final class style {
        private style() {}

        public static final int obbefen_app_theme = 2131886991;

        public static final int obbefen_bottom_dialog = 2131886992;

        public static final int obbefen_bottom_dialog_animation = 2131886993;

        public static final int obbefen_setting_item_view = 2131886994;

        public static final int obbefen_upload_face_progress_bar = 2131886995;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SettingItemView = { 2130968652, 2130968654, 2130968669, 2130968744, 2130968895, 2130968910, 2130968911, 2130968912, 2130968913, 2130968998, 2130969187, 2130969233, 2130969499, 2130969501, 2130970177, 2130970179, 2130970180, 2130970194 };

        public static final int SettingItemView_arrowImage = 0;

        public static final int SettingItemView_arrowVisible = 1;

        public static final int SettingItemView_background = 2;

        public static final int SettingItemView_bottomDividerVisible = 3;

        public static final int SettingItemView_contentImage = 4;

        public static final int SettingItemView_contentText = 5;

        public static final int SettingItemView_contentTextColor = 6;

        public static final int SettingItemView_contentTextMaxLines = 7;

        public static final int SettingItemView_contentTextSize = 8;

        public static final int SettingItemView_divider = 9;

        public static final int SettingItemView_icon = 10;

        public static final int SettingItemView_itemIconVisible = 11;

        public static final int SettingItemView_paddingLeft = 12;

        public static final int SettingItemView_paddingRight = 13;

        public static final int SettingItemView_titleText = 14;

        public static final int SettingItemView_titleTextColor = 15;

        public static final int SettingItemView_titleTextSize = 16;

        public static final int SettingItemView_topDividerVisible = 17;
    }

    public static final class xml {
        private xml() {}

        public static final int obbefen_file_paths = 2132017152;

        public static final int obbefen_network_security_config = 2132017153;
    }
}
