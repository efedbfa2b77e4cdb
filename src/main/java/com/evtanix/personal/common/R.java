package com.evtanix.personal.common;

/**
 * Holds string resource IDs as static final int constants. Java copies such constants into every
 * class that reads them when that class is compiled, so changing a value here leaves already
 * compiled callers using the old number. Each value must equal the ID the app's resource table
 * gives the same name, or lookups return a different string or fail.
 */
public final class R {
    public static final class string {
    /**
     * IDs run upward one per entry in name order, so this is 2131623936 and the next is
     * 2131623937. Renaming or reordering entries without changing the IDs to match makes names
     * point at the wrong string.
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
    public static final int app_name = 2131623975;
    /**
     * The numbers skip 2131623976 between app_name and auto_run_apps, and skip others further
     * down, so code must never compute one ID from another by adding an offset.
     */
    public static final int auto_run_apps = 2131623977;
    public static final int green_background = 2131623985;
    public static final int intent_app_access = 2131623994;
    public static final int intent_auto_start = 2131623995;
    public static final int intent_background_app_management = 2131623996;
    public static final int intent_battery_optimization = 2131623997;
    public static final int intent_cozy_tip = 2131623998;
    public static final int intent_god = 2131623999;
    public static final int intent_lenovo_battery_usage = 2131624000;
    public static final int intent_lock_screen_cleanup = 2131624001;
    public static final int intent_power_sleeping_mode = 2131624002;
    public static final int intent_protected_apps = 2131624003;
    public static final int intent_setting = 2131624004;
    public static final int intent_tip_auto_start = 2131624005;
    public static final int intent_tip_description_open_relevant_setting = 2131624006;
    public static final int intent_tip_description_set_open = 2131624007;
    public static final int intent_tip_description_set_unlimited = 2131624008;
    public static final int intent_unmonitored_apps = 2131624009;
    public static final int intent_vivo_battery_usage = 2131624010;
    public static final int intent_zet_god = 2131624011;
    public static final int notification_manager = 2131624018;
    public static final int search_menu_title = 2131624025;
    public static final int status_bar_notification_info_overflow = 2131624026;
}

    public static final class color {
        public static final int dialogBG = 0x7f0500c7;
    }

    public static final class layout {
        public static final int fragment_common_dialog = 0x7f0b0048;
    }

    public static final class id {
        public static final int tvDialogContent = 0x7f08011c;
        public static final int btnCancel = 0x7f08011d;
        public static final int btnConfirm = 0x7f08011e;
    }
}
