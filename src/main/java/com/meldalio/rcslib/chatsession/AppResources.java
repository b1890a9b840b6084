/*
 * Holds integer identifiers for string and view-id resources as public static final int fields in
 * two nested classes, with no methods. Callers read a field to get the number to pass wherever a
 * resource id is expected. Nearly every field is initialized inline and is therefore a
 * compile-time constant. app_name and the two notification_web_access fields are blank finals
 * assigned in static initializer blocks, which decides whether a value is copied into calling
 * classes at compile time or read from this class at run time.
 */
package com.meldalio.rcslib.chatsession;

/**
 * The class is final and contains only static nested classes, so it serves purely as a namespace.
 */
public final class AppResources {
  /**
   * Each field initialized inline is a constant expression, so the compiler copies its value into
   * every class that reads it; changing a number here does not reach those readers until they are
   * recompiled.
   */
  public static final class StringResources {
    /**
     * Values are plain ints and nothing here checks that they differ, so a duplicated value would
     * compile and make two names refer to the same resource.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_font_family_body_1_material = 2131820552;
    public static final int abc_font_family_body_2_material = 2131820553;
    public static final int abc_font_family_button_material = 2131820554;
    public static final int abc_font_family_caption_material = 2131820555;
    public static final int abc_font_family_display_1_material = 2131820556;
    public static final int abc_font_family_display_2_material = 2131820557;
    public static final int abc_font_family_display_3_material = 2131820558;
    public static final int abc_font_family_display_4_material = 2131820559;
    public static final int abc_font_family_headline_material = 2131820560;
    public static final int abc_font_family_menu_material = 2131820561;
    public static final int abc_font_family_subhead_material = 2131820562;
    public static final int abc_font_family_title_material = 2131820563;
    public static final int abc_search_hint = 2131820574;
    public static final int abc_searchview_description_clear = 2131820575;
    public static final int abc_searchview_description_query = 2131820576;
    public static final int abc_searchview_description_search = 2131820577;
    public static final int abc_searchview_description_submit = 2131820578;
    public static final int abc_searchview_description_voice = 2131820579;
    public static final int abc_shareactionprovider_share_with = 2131820580;
    public static final int abc_shareactionprovider_share_with_application = 2131820581;
    public static final int abc_toolbar_collapse_description = 2131820582;
    /**
     * This blank final must be assigned exactly once during class initialization, and the static
     * block below does so. Because it is not a constant expression, readers fetch it at run time,
     * and unlike its neighbours it cannot serve as a switch case label.
     */
    public static final int app_name;
    public static final int common_google_play_services_enable_button = 2131820753;
    public static final int common_google_play_services_enable_text = 2131820754;
    public static final int common_google_play_services_enable_title = 2131820755;
    public static final int common_google_play_services_install_button = 2131820756;
    public static final int common_google_play_services_install_text = 2131820757;
    public static final int common_google_play_services_install_title = 2131820758;
    public static final int common_google_play_services_notification_channel_name = 2131820759;
    public static final int common_google_play_services_notification_ticker = 2131820760;
    public static final int common_google_play_services_unknown_issue = 2131820761;
    public static final int common_google_play_services_unsupported_text = 2131820762;
    public static final int common_google_play_services_update_button = 2131820763;
    public static final int common_google_play_services_update_text = 2131820764;
    public static final int common_google_play_services_update_title = 2131820765;
    public static final int common_google_play_services_updating_text = 2131820766;
    public static final int common_google_play_services_wear_update_text = 2131820767;
    public static final int common_open_on_phone = 2131820768;
    public static final int common_signin_button_text = 2131820769;
    public static final int common_signin_button_text_long = 2131820770;
    public static final int fcm_fallback_notification_channel_label = 2131820914;
    public static final int gcm_fallback_notification_channel_label = 2131820939;
    public static final int gcm_sender_id = 2131820940;
    public static final int rcs_client_vendor = 2131821472;
    public static final int rcs_core_account_configure = 2131821473;
    public static final int rcs_core_account_id = 2131821474;
    public static final int rcs_core_account_main_title = 2131821475;
    public static final int rcs_core_account_menu_settings = 2131821476;
    public static final int rcs_core_account_stopping_after_deletion = 2131821477;
    public static final int rcs_core_account_username = 2131821478;
    public static final int rcs_core_application_title = 2131821479;
    public static final int rcs_core_contact_cs_video = 2131821480;
    public static final int rcs_core_contact_event_log = 2131821481;
    public static final int rcs_core_contact_extensions = 2131821482;
    public static final int rcs_core_contact_file_transfer = 2131821483;
    public static final int rcs_core_contact_im_session = 2131821484;
    public static final int rcs_core_contact_ip_video_call = 2131821485;
    public static final int rcs_core_contact_ip_voice_call = 2131821486;
    public static final int rcs_core_contact_location = 2131821487;
    public static final int rcs_core_failed = 2131821488;
    public static final int rcs_core_ims_battery_disconnected = 2131821489;
    public static final int rcs_core_ims_connected = 2131821490;
    public static final int rcs_core_ims_connection_failed = 2131821491;
    public static final int rcs_core_ims_disconnected = 2131821492;
    public static final int rcs_core_loaded = 2131821493;
    public static final int rcs_core_my_profile = 2131821494;
    public static final int rcs_core_permission = 2131821495;
    public static final int rcs_core_permission_desc = 2131821496;
    public static final int rcs_core_permission_ext = 2131821497;
    public static final int rcs_core_permission_ext_desc = 2131821498;
    public static final int rcs_core_rcs_notification_title = 2131821499;
    public static final int rcs_core_started = 2131821500;
    public static final int rcs_core_stopped = 2131821501;
    public static final int rcs_core_stopping = 2131821502;
    public static final int rcs_core_terms_accept = 2131821503;
    public static final int rcs_core_terms_decline = 2131821504;
    public static final int rcs_core_terms_ok = 2131821505;
    public static final int rcs_settings_label_about = 2131821508;
    public static final int rcs_settings_label_beep = 2131821509;
    public static final int rcs_settings_label_cancel = 2131821510;
    public static final int rcs_settings_label_confirm = 2131821511;
    public static final int rcs_settings_label_copyrights = 2131821512;
    public static final int rcs_settings_label_default_freetext_1 = 2131821513;
    public static final int rcs_settings_label_default_freetext_2 = 2131821514;
    public static final int rcs_settings_label_default_freetext_3 = 2131821515;
    public static final int rcs_settings_label_default_freetext_4 = 2131821516;
    public static final int rcs_settings_label_displayed_notification = 2131821517;
    public static final int rcs_settings_label_min_battery_level = 2131821518;
    public static final int rcs_settings_label_min_storage = 2131821519;
    public static final int rcs_settings_label_ok = 2131821520;
    public static final int rcs_settings_label_rcs_roaming = 2131821521;
    public static final int rcs_settings_label_rcs_service = 2131821522;
    public static final int rcs_settings_label_rcs_service_roaming_shutdown = 2131821523;
    public static final int rcs_settings_label_rcs_service_shutdown = 2131821524;
    public static final int rcs_settings_label_release = 2131821525;
    public static final int rcs_settings_label_ringtone = 2131821526;
    public static final int rcs_settings_label_vibrate = 2131821527;
    public static final int rcs_settings_menu_about = 2131821528;
    public static final int rcs_settings_menu_help = 2131821529;
    public static final int rcs_settings_summary_chat_displayed_notification = 2131821530;
    public static final int rcs_settings_summary_chat_ringtone = 2131821531;
    public static final int rcs_settings_summary_chat_vibrate = 2131821532;
    public static final int rcs_settings_summary_csh_available = 2131821533;
    public static final int rcs_settings_summary_csh_ringtone = 2131821534;
    public static final int rcs_settings_summary_csh_settings = 2131821535;
    public static final int rcs_settings_summary_csh_vibrate = 2131821536;
    public static final int rcs_settings_summary_edit_displayname = 2131821537;
    public static final int rcs_settings_summary_edit_freetext = 2131821538;
    public static final int rcs_settings_summary_filetransfer_ringtone = 2131821539;
    public static final int rcs_settings_summary_filetransfer_vibrate = 2131821540;
    public static final int rcs_settings_summary_messaging_settings = 2131821541;
    public static final int rcs_settings_summary_min_battery_level = 2131821542;
    public static final int rcs_settings_summary_min_storage = 2131821543;
    public static final int rcs_settings_summary_presence_ringtone = 2131821544;
    public static final int rcs_settings_summary_presence_settings = 2131821545;
    public static final int rcs_settings_summary_presence_vibrate = 2131821546;
    public static final int rcs_settings_summary_rcs_roaming = 2131821547;
    public static final int rcs_settings_summary_rcs_service_off = 2131821548;
    public static final int rcs_settings_summary_rcs_service_on = 2131821549;
    public static final int rcs_settings_summary_userprofile_settings = 2131821550;
    public static final int rcs_settings_title_about = 2131821551;
    public static final int rcs_settings_title_caller_id = 2131821552;
    public static final int rcs_settings_title_chat_invitation = 2131821553;
    public static final int rcs_settings_title_csh_available = 2131821554;
    public static final int rcs_settings_title_csh_invitation = 2131821555;
    public static final int rcs_settings_title_csh_settings = 2131821556;
    public static final int rcs_settings_title_displayname = 2131821557;
    public static final int rcs_settings_title_edit_freetext = 2131821558;
    public static final int rcs_settings_title_filetransfer_invitation = 2131821559;
    public static final int rcs_settings_title_freetexts = 2131821560;
    public static final int rcs_settings_title_messaging_settings = 2131821561;
    public static final int rcs_settings_title_presence_invitation = 2131821562;
    public static final int rcs_settings_title_presence_settings = 2131821563;
    public static final int rcs_settings_title_settings = 2131821564;
    public static final int rcs_settings_title_userprofile_settings = 2131821565;
    public static final int rcs_settings_title_video_settings = 2131821566;
    public static final int search_menu_title = 2131821572;
    public static final int status_bar_notification_info_overflow = 2131821670;

    static {
      // This block runs once, when StringResources is initialized; reading a compile-time constant
      // does not trigger it, but the first read of app_name does. The compiler rejects a missing
      // or second assignment.
      app_name = 2131820594;
    }
    }
    /**
     * Laid out like StringResources: inline values are compile-time constants copied into readers,
     * while the two notification_web_access fields wait for the static block at the end.
     */
    public static final class IdResources {
      public static final int action0 = 2131296283;
      public static final int action_bar = 2131296284;
      public static final int action_bar_activity_content = 2131296285;
      public static final int action_bar_container = 2131296286;
      public static final int action_bar_root = 2131296287;
      public static final int action_bar_spinner = 2131296288;
      public static final int action_bar_subtitle = 2131296289;
      public static final int action_bar_title = 2131296290;
      public static final int action_container = 2131296293;
      public static final int action_context_bar = 2131296294;
      public static final int action_divider = 2131296296;
      public static final int action_image = 2131296297;
      public static final int action_menu_divider = 2131296298;
      public static final int action_menu_presenter = 2131296299;
      public static final int action_mode_bar = 2131296301;
      public static final int action_mode_bar_stub = 2131296302;
      public static final int action_mode_close_button = 2131296303;
      public static final int action_text = 2131296308;
      public static final int actions = 2131296309;
      public static final int activity_chooser_view_content = 2131296310;
      public static final int add = 2131296311;
      public static final int adjust_height = 2131296312;
      public static final int adjust_width = 2131296313;
      public static final int alertTitle = 2131296314;
      public static final int async = 2131296347;
      public static final int auto = 2131296348;
      public static final int blocking = 2131296355;
      public static final int bottom = 2131296356;
      public static final int buttonPanel = 2131296383;
      public static final int cancel_action = 2131296477;
      public static final int checkbox = 2131296595;
      public static final int chronometer = 2131296596;
      public static final int contentPanel = 2131296655;
      public static final int custom = 2131296668;
      public static final int customPanel = 2131296669;
      public static final int dark = 2131296671;
      public static final int decor_content_parent = 2131296672;
      public static final int default_activity_button = 2131296673;
      public static final int edit_query = 2131296751;
      public static final int end = 2131296761;
      public static final int end_padder = 2131296762;
      public static final int expand_activities_button = 2131296768;
      public static final int expanded_menu = 2131296769;
      public static final int forever = 2131296835;
      public static final int home = 2131296904;
      public static final int hybrid = 2131296910;
      public static final int icon = 2131296911;
      public static final int icon_group = 2131296913;
      public static final int icon_only = 2131296914;
      public static final int image = 2131296916;
      public static final int info = 2131296953;
      public static final int italic = 2131296981;
      public static final int left = 2131297009;
      public static final int light = 2131297015;
      public static final int line1 = 2131297016;
      public static final int line3 = 2131297017;
      public static final int listMode = 2131297018;
      public static final int list_item = 2131297019;
      public static final int media_actions = 2131297067;
      public static final int message = 2131297113;
      public static final int multiply = 2131297121;
      public static final int none = 2131297139;
      public static final int normal = 2131297140;
      public static final int notification_background = 2131297142;
      public static final int notification_main_column = 2131297150;
      public static final int notification_main_column_container = 2131297151;
      /**
       * Like app_name, these two blank finals are assigned only in the static block below, so
       * reads go through this class at run time and they cannot be switch case labels.
       */
      public static final int notification_web_access_connected;
      public static final int notification_web_access_none;
      public static final int parentPanel = 2131297189;
      public static final int progress_circular = 2131297260;
      public static final int progress_horizontal = 2131297261;
      public static final int radio = 2131297280;
      public static final int right = 2131297287;
      public static final int right_icon = 2131297288;
      public static final int right_side = 2131297289;
      public static final int satellite = 2131297295;
      public static final int screen = 2131297299;
      public static final int scrollIndicatorDown = 2131297301;
      public static final int scrollIndicatorUp = 2131297302;
      public static final int scrollView = 2131297303;
      public static final int search_badge = 2131297305;
      public static final int search_bar = 2131297306;
      public static final int search_button = 2131297307;
      public static final int search_close_btn = 2131297308;
      public static final int search_edit_frame = 2131297309;
      public static final int search_go_btn = 2131297310;
      public static final int search_mag_icon = 2131297312;
      public static final int search_plate = 2131297313;
      public static final int search_src_text = 2131297316;
      public static final int search_voice_btn = 2131297317;
      public static final int select_dialog_listview = 2131297320;
      public static final int shortcut = 2131297345;
      public static final int spacer = 2131297359;
      public static final int split_action_bar = 2131297371;
      public static final int src_atop = 2131297374;
      public static final int src_in = 2131297375;
      public static final int src_over = 2131297376;
      public static final int standard = 2131297377;
      public static final int start = 2131297378;
      public static final int status_bar_latest_event_content = 2131297381;
      public static final int submenuarrow = 2131297396;
      public static final int submit_area = 2131297397;
      public static final int tabMode = 2131297401;
      public static final int tag_transition_group = 2131297402;
      public static final int tag_unhandled_key_event_manager = 2131297403;
      public static final int tag_unhandled_key_listeners = 2131297404;
      public static final int terrain = 2131297405;
      public static final int text = 2131297406;
      public static final int text2 = 2131297407;
      public static final int textSpacerNoButtons = 2131297408;
      public static final int textSpacerNoTitle = 2131297409;
      public static final int time = 2131297415;
      public static final int title = 2131297416;
      public static final int titleDividerNoCustom = 2131297417;
      public static final int title_template = 2131297418;
      public static final int top = 2131297422;
      public static final int topPanel = 2131297423;
      public static final int uniform = 2131297462;
      public static final int up = 2131297464;
      public static final int wide = 2131297503;
      public static final int wrap_content = 2131297507;

      static {
        // Both fields must be definitely assigned here during the first initialization of
        // IdResources; removing either assignment would stop the class from compiling.
        notification_web_access_connected = 2131297152;
        notification_web_access_none = 2131297153;
      }
    }
}
