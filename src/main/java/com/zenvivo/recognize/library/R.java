package com.zenvivo.recognize.library;

/**
 * Holds the int ids of string resources for Android lookups such as getString. Each value has to
 * match the id the packaged resource table gives that string, or the lookup finds another string
 * or none.
 */
public final class R {
    public static final class string {
    /**
     * A literal initializer makes this a compile-time constant that is copied into calling
     * classes. A changed value reaches them only when they are recompiled. 2131623936 is
     * 0x7F0E0000, and each following entry is one higher.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    public static final int abc_menu_alt_shortcut_label = 2131623956;
    public static final int abc_menu_ctrl_shortcut_label = 2131623957;
    public static final int abc_menu_delete_shortcut_label = 2131623958;
    public static final int abc_menu_enter_shortcut_label = 2131623959;
    public static final int abc_menu_function_shortcut_label = 2131623960;
    public static final int abc_menu_meta_shortcut_label = 2131623961;
    public static final int abc_menu_shift_shortcut_label = 2131623962;
    public static final int abc_menu_space_shortcut_label = 2131623963;
    public static final int abc_menu_sym_shortcut_label = 2131623964;
    public static final int abc_prepend_shortcut_label = 2131623965;
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    /**
     * The numbering jumps from 2131623974 to 2131624025. The hx ids below use 2131623987 to
     * 2131623993 inside that gap, so no value repeats.
     */
    public static final int search_menu_title = 2131624025;
    public static final int status_bar_notification_info_overflow = 2131624026;

    /**
     * Blank finals must be assigned exactly once in the static block. A missing or repeated
     * assignment fails to compile.
     */
    public static final int hx_speech_recognize;
    public static final int hx_status_connect_and_auth_success;
    public static final int hx_status_connect_fail;
    public static final int hx_status_data_receiver_fail;
    public static final int hx_status_data_send_fail;
    public static final int hx_status_network_disable;
    public static final int hx_status_server_connecting;

    // Assigned here rather than inline so these ids are not compile-time constants
    static {
        hx_speech_recognize = 2131623987;
        hx_status_connect_and_auth_success = 2131623988;
        hx_status_connect_fail = 2131623989;
        hx_status_data_receiver_fail = 2131623990;
        hx_status_data_send_fail = 2131623991;
        hx_status_network_disable = 2131623992;
        hx_status_server_connecting = 2131623993;
    }
}
}
