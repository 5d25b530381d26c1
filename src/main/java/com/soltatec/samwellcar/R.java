package com.soltatec.samwellcar;

public final class R {
    public static final class anim {
        public static final int animation_toast_enter=0x7f040000;
        public static final int animation_toast_exit=0x7f040001;
        public static final int close_enter=0x7f040002;
        public static final int filetype_view_enter=0x7f040003;
        public static final int more_enter=0x7f040004;
        public static final int open_enter=0x7f040005;
        public static final int open_exit=0x7f040006;
        public static final int setting_enter=0x7f040007;
        public static final int switcher_in_left=0x7f040008;
        public static final int switcher_in_right=0x7f040009;
        public static final int switcher_out_left=0x7f04000a;
        public static final int switcher_out_right=0x7f04000b;
    }
    public static final class array {
        public static final int speed_restrict=0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int delete_ack_bk=0x7f060006;
        public static final int delete_ack_normal=0x7f060004;
        public static final int delete_ack_press=0x7f060005;
        public static final int main_bk=0x7f060002;
        public static final int main_btn_text=0x7f060003;
        public static final int user_dark1=0x7f060000;
        public static final int user_dark2=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int app_category_height=0x7f070012;
        public static final int app_category_width=0x7f070011;
        public static final int delete_ack_height=0x7f07000d;
        public static final int delete_ack_width=0x7f07000c;
        public static final int gridview_applist_horizontal_spacing=0x7f07000a;
        public static final int gridview_applist_vertical_spacing=0x7f070009;
        public static final int hotset_space=0x7f07000e;
        public static final int main_btn_area=0x7f070002;
        public static final int main_btn_delete_area=0x7f07000f;
        public static final int main_btn_icon_to_text=0x7f070006;
        public static final int main_btn_list_to_left=0x7f07000b;
        public static final int main_btn_text=0x7f070003;
        public static final int main_btns_area_height=0x7f070005;
        public static final int main_btns_area_width=0x7f070004;
        public static final int main_hotseat_bottom_distance=0x7f070007;
        public static final int main_hotseat_height=0x7f070008;
        public static final int sleek_distance=0x7f070010;
    }
    public static final class drawable {
        public static final int add_fun=0x7f020000;
        public static final int app_add=0x7f020001;
        public static final int app_add_n=0x7f020002;
        public static final int app_add_p=0x7f020003;
        public static final int app_del=0x7f020004;
        public static final int app_music_n=0x7f020005;
        public static final int app_music_p=0x7f020006;
        public static final int app_news_n=0x7f020007;
        public static final int app_news_p=0x7f020008;
        public static final int app_page_c=0x7f020009;
        public static final int app_page_n=0x7f02000a;
        public static final int app_search_n=0x7f02000b;
        public static final int app_search_p=0x7f02000c;
        public static final int app_weather_n=0x7f02000d;
        public static final int app_weather_p=0x7f02000e;
        public static final int back=0x7f02000f;
        public static final int back_icon_n=0x7f020010;
        public static final int back_icon_p=0x7f020011;
        public static final int bar_radio_line_v=0x7f020012;
        public static final int bk=0x7f020013;
        public static final int bk_1=0x7f020014;
        public static final int bk_2=0x7f020015;
        public static final int bk_p=0x7f020016;
        public static final int btn_car_mode=0x7f020017;
        public static final int btn_custom=0x7f020018;
        public static final int btn_fav_mana=0x7f020019;
        public static final int btn_forum=0x7f02001a;
        public static final int btn_help=0x7f02001b;
        public static final int btn_launcher_seting=0x7f02001c;
        public static final int btn_safe=0x7f02001d;
        public static final int btn_set=0x7f02001e;
        public static final int calibration_icon_n=0x7f02001f;
        public static final int calibration_icon_p=0x7f020020;
        public static final int cancel_n=0x7f020021;
        public static final int cancel_p=0x7f020022;
        public static final int car_mode_icon_n=0x7f020023;
        public static final int car_mode_icon_p=0x7f020024;
        public static final int car_progress_bottom=0x7f020025;
        public static final int car_progress_icon_n=0x7f020026;
        public static final int car_progress_icon_p=0x7f020027;
        public static final int carmode_btn_add=0x7f020028;
        public static final int carmode_btn_music=0x7f020029;
        public static final int carmode_btn_news=0x7f02002a;
        public static final int carmode_btn_search=0x7f02002b;
        public static final int carmode_btn_weather=0x7f02002c;
        public static final int clearly_1=0x7f02002d;
        public static final int color_selector=0x7f02002e;
        public static final int custom_icon_n=0x7f02002f;
        public static final int custom_icon_p=0x7f020030;
        public static final int delete_ack_btn_style=0x7f020031;
        public static final int drive_record_bk=0x7f020032;
        public static final int explain_icon_d=0x7f020033;
        public static final int explain_icon_n=0x7f020034;
        public static final int explain_icon_p=0x7f020035;
        public static final int forum_icon_n=0x7f020036;
        public static final int forum_icon_p=0x7f020037;
        public static final int help_icon=0x7f020038;
        public static final int help_icon_n=0x7f020039;
        public static final int help_icon_p=0x7f02003a;
        public static final int ic_launcher=0x7f02003b;
        public static final int intrseting_search=0x7f02003c;
        public static final int launcher_bk=0x7f02003d;
        public static final int launcher_btncalibrationstyle=0x7f02003e;
        public static final int launcher_cancelbtnstyle=0x7f02003f;
        public static final int launcher_set_d=0x7f020040;
        public static final int launcher_set_n=0x7f020041;
        public static final int list_top=0x7f020042;
        public static final int main_add_n=0x7f020043;
        public static final int main_add_p=0x7f020044;
        public static final int main_bottom=0x7f020045;
        public static final int main_btn_add_style=0x7f020046;
        public static final int main_btn_music_style=0x7f020047;
        public static final int main_btn_navi_style=0x7f020048;
        public static final int main_btn_phone_style=0x7f020049;
        public static final int main_btn_radio_style=0x7f02004a;
        public static final int main_btn_set_style=0x7f02004b;
        public static final int main_btn_video_style=0x7f02004c;
        public static final int main_line=0x7f02004d;
        public static final int main_music_n=0x7f02004e;
        public static final int main_music_p=0x7f02004f;
        public static final int main_navi_n=0x7f020050;
        public static final int main_navi_p=0x7f020051;
        public static final int main_page_btn_style=0x7f020052;
        public static final int main_page_c=0x7f020053;
        public static final int main_page_n=0x7f020054;
        public static final int main_phone_n=0x7f020055;
        public static final int main_phone_p=0x7f020056;
        public static final int main_radio_n=0x7f020057;
        public static final int main_radio_p=0x7f020058;
        public static final int main_set_n=0x7f020059;
        public static final int main_set_p=0x7f02005a;
        public static final int main_video_n=0x7f02005b;
        public static final int main_video_p=0x7f02005c;
        public static final int music_line=0x7f02005d;
        public static final int news=0x7f02005e;
        public static final int notiotn=0x7f02005f;
        public static final int oil_wear_piont=0x7f020060;
        public static final int piont=0x7f020061;
        public static final int progressbg=0x7f020062;
        public static final int rl_btn=0x7f020063;
        public static final int safe_icon_n=0x7f020064;
        public static final int safe_icon_p=0x7f020065;
        public static final int set_icon_n=0x7f020066;
        public static final int set_icon_p=0x7f020067;
        public static final int version_em_call_icon=0x7f020068;
        public static final int version_infor_icon=0x7f020069;
        public static final int warning_bottom=0x7f02006a;
        public static final int warning_icon=0x7f02006b;
        public static final int warning_icon_d=0x7f02006c;
        public static final int weather=0x7f02006d;
    }
    public static final class id {
        public static final int Button_common=0x7f0c0032;
        public static final int LinearLayout_line_1=0x7f0c0034;
        public static final int LinearLayout_line_2=0x7f0c0039;
        public static final int RelativeLayout=0x7f0c0027;
        public static final int RelativeLayout_click_bg=0x7f0c002e;
        public static final int RelativeLayout_main=0x7f0c002a;
        public static final int RelativeLayout_main_btn=0x7f0c0031;
        public static final int action_settings=0x7f0c003e;
        public static final int applist_image=0x7f0c001b;
        public static final int applist_label=0x7f0c001c;
        public static final int btn_car_mode=0x7f0c000b;
        public static final int btn_custom=0x7f0c0011;
        public static final int btn_fav_mana=0x7f0c000f;
        public static final int btn_forum=0x7f0c000d;
        public static final int btn_help=0x7f0c000c;
        public static final int btn_safe=0x7f0c0010;
        public static final int btn_set=0x7f0c0012;
        public static final int btnno=0x7f0c0018;
        public static final int button_delete_ack_no=0x7f0c0029;
        public static final int button_delete_ack_yes=0x7f0c0028;
        public static final int carmode_apps_list=0x7f0c0023;
        public static final int carmode_btn_add=0x7f0c0021;
        public static final int carmode_btn_music=0x7f0c001e;
        public static final int carmode_btn_news=0x7f0c0020;
        public static final int carmode_btn_search=0x7f0c001f;
        public static final int carmode_btn_weather=0x7f0c001d;
        public static final int delete_ack=0x7f0c0030;
        public static final int gridView_applist=0x7f0c002d;
        public static final int gridView_apptypelist=0x7f0c002f;
        public static final int id_textView_ame_vesion_tips=0x7f0c0001;
        public static final int id_textview_ame_version=0x7f0c0002;
        public static final int id_textview_apk_version=0x7f0c0005;
        public static final int id_textview_apk_version_tips=0x7f0c0004;
        public static final int id_textview_binaryfile_version=0x7f0c0007;
        public static final int id_textview_binaryfile_version_tips=0x7f0c0006;
        public static final int id_textview_tips=0x7f0c0008;
        public static final int imageView_main_bottom=0x7f0c002b;
        public static final int imageview_label=0x7f0c0025;
        public static final int include_btn_1=0x7f0c0035;
        public static final int include_btn_2=0x7f0c0036;
        public static final int include_btn_3=0x7f0c0037;
        public static final int include_btn_4=0x7f0c0038;
        public static final int include_btn_5=0x7f0c003a;
        public static final int include_btn_6=0x7f0c003b;
        public static final int include_btn_7=0x7f0c003c;
        public static final int include_btn_8=0x7f0c003d;
        public static final int linearLayout1=0x7f0c0003;
        public static final int linearLayout2=0x7f0c0000;
        public static final int linearlayout_applist=0x7f0c001a;
        public static final int linearlayout_hotseat=0x7f0c002c;
        public static final int ll_main_1=0x7f0c000a;
        public static final int ll_main_2=0x7f0c000e;
        public static final int mainbtnno=0x7f0c0019;
        public static final int mainbtnyes=0x7f0c0016;
        public static final int maincaceltext=0x7f0c0017;
        public static final int realayourmainexit=0x7f0c0015;
        public static final int rl_main=0x7f0c0009;
        public static final int rl_main_help_phone=0x7f0c0013;
        public static final int textView_main_btn_name=0x7f0c0033;
        public static final int textview_label=0x7f0c0026;
        public static final int tv_main_help_phone=0x7f0c0014;
        public static final int viewGrid=0x7f0c0024;
        public static final int viewSwitcher=0x7f0c0022;
    }
    public static final class layout {
        public static final int acitivity_version=0x7f030000;
        public static final int activity_launcher_landscape=0x7f030001;
        public static final int apps_list=0x7f030002;
        public static final int carmode_dlg=0x7f030003;
        public static final int carmode_gridview=0x7f030004;
        public static final int carmode_lable=0x7f030005;
        public static final int delete_ack=0x7f030006;
        public static final int main_activity=0x7f030007;
        public static final int main_btn=0x7f030008;
        public static final int main_btn_lists=0x7f030009;
    }
    public static final class menu {
        public static final int launcher=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int delete_ack_no=0x7f080006;
        public static final int delete_ack_yes=0x7f080005;
        public static final int hello_world=0x7f080002;
        public static final int spinner_prompt=0x7f080004;
        public static final int splash_name=0x7f080003;
    }
    public static final class style {
        public static final int AnimationToast=0x7f0a0002;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int accessory_filter=0x7f050000;
    }
}
