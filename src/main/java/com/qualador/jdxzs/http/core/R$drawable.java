/*
 * Declares integer constants, one public static final int for each drawable name, and holds no
 * methods or other state. Fields appear in alphabetical order of name, and their values rise in
 * that same order. Every value shares the upper half 0x7f08. Because each value is a compile-time
 * constant, javac copies it into every class that reads it, so a changed value here reaches
 * callers only after they are recompiled.
 */
package com.qualador.jdxzs.http.core;

/**
 * Declared final and holding only static members, so it works purely as a namespace for the
 * constants, and no caller needs an instance to read them.
 */
public final class R$drawable {
  /**
   * The first and lowest value, 0x7f080076, is 2131230838 in decimal, the form it takes when
   * printed as an int. Like every value here, its top byte 0x7f keeps the sign bit clear, so all
   * of these ids are positive.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080076;
  public static final int abc_action_bar_item_background_material = 0x7f080077;
  public static final int abc_btn_borderless_material = 0x7f080078;
  public static final int abc_btn_check_material = 0x7f080079;
  public static final int abc_btn_check_material_anim = 0x7f08007a;
  /**
   * This value is exactly one more than abc_btn_check_material_anim's 0x7f08007a. The sequence is
   * not gap-free across the whole class, though, so no id should be computed by adding an offset
   * to another one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08007b;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08007c;
  public static final int abc_btn_colored_material = 0x7f08007d;
  public static final int abc_btn_default_mtrl_shape = 0x7f08007e;
  public static final int abc_btn_radio_material = 0x7f08007f;
  public static final int abc_btn_radio_material_anim = 0x7f080080;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080081;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080082;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080083;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080084;
  public static final int abc_cab_background_internal_bg = 0x7f080085;
  public static final int abc_cab_background_top_material = 0x7f080086;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080087;
  public static final int abc_control_background_material = 0x7f080088;
  public static final int abc_dialog_material_background = 0x7f080089;
  public static final int abc_edit_text_material = 0x7f08008a;
  public static final int abc_ic_ab_back_material = 0x7f08008b;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08008c;
  public static final int abc_ic_clear_material = 0x7f08008d;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08008e;
  public static final int abc_ic_go_search_api_material = 0x7f08008f;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080090;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080091;
  public static final int abc_ic_menu_overflow_material = 0x7f080092;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080093;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080094;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080095;
  public static final int abc_ic_search_api_material = 0x7f080096;
  public static final int abc_ic_voice_search_api_material = 0x7f080097;
  public static final int abc_item_background_holo_dark = 0x7f080098;
  public static final int abc_item_background_holo_light = 0x7f080099;
  public static final int abc_list_divider_material = 0x7f08009a;
  public static final int abc_list_divider_mtrl_alpha = 0x7f08009b;
  public static final int abc_list_focused_holo = 0x7f08009c;
  public static final int abc_list_longpressed_holo = 0x7f08009d;
  public static final int abc_list_pressed_holo_dark = 0x7f08009e;
  public static final int abc_list_pressed_holo_light = 0x7f08009f;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800a0;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f0800a1;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f0800a2;
  public static final int abc_list_selector_disabled_holo_light = 0x7f0800a3;
  public static final int abc_list_selector_holo_dark = 0x7f0800a4;
  public static final int abc_list_selector_holo_light = 0x7f0800a5;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800a6;
  public static final int abc_popup_background_mtrl_mult = 0x7f0800a7;
  public static final int abc_ratingbar_indicator_material = 0x7f0800a8;
  public static final int abc_ratingbar_material = 0x7f0800a9;
  public static final int abc_ratingbar_small_material = 0x7f0800aa;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800ab;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800ac;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800ad;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800ae;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800af;
  public static final int abc_seekbar_thumb_material = 0x7f0800b0;
  public static final int abc_seekbar_tick_mark_material = 0x7f0800b1;
  public static final int abc_seekbar_track_material = 0x7f0800b2;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f0800b3;
  public static final int abc_spinner_textfield_background_material = 0x7f0800b4;
  /**
   * The value jumps from 0x7f0800b4 on the line above to 0x7f0800b7, skipping two numbers. Code
   * that walks ids as a contiguous range would therefore reach values that this class does not
   * declare.
   */
  public static final int abc_switch_thumb_material = 0x7f0800b7;
  public static final int abc_switch_track_mtrl_alpha = 0x7f0800b8;
  public static final int abc_tab_indicator_material = 0x7f0800b9;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800ba;
  public static final int abc_text_cursor_material = 0x7f0800bb;
  /**
   * Another skip, from 0x7f0800bb to 0x7f0800bf. The alphabetical order of the names still matches
   * the rising order of the values.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800bf;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f0800c0;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800c1;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800c2;
  public static final int abc_textfield_search_material = 0x7f0800c3;
  public static final int abc_vector_test = 0x7f0800c4;
  public static final int avd_hide_password = 0x7f0800c5;
  public static final int avd_show_password = 0x7f0800c6;
  /**
   * The step from 0x7f0800c6 on the line above to 0x7f0800e9 is 35 between neighbouring fields,
   * where the abc and avd entries give way to the btn entries.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800e9;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ea;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800eb;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800ec;
  public static final int btn_radio_off_mtrl = 0x7f0800ed;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ee;
  public static final int btn_radio_on_mtrl = 0x7f0800ef;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800f0;
  /**
   * Steps from 0x7f0800f0 to 0x7f0800f2, skipping a single number.
   */
  public static final int design_bottom_navigation_item_background = 0x7f0800f2;
  public static final int design_fab_background = 0x7f0800f3;
  public static final int design_ic_visibility = 0x7f0800f4;
  public static final int design_ic_visibility_off = 0x7f0800f5;
  public static final int design_password_eye = 0x7f0800f6;
  public static final int design_snackbar_background = 0x7f0800f7;
  public static final int fingerprint_dialog_error_to_fp = 0x7f0800f8;
  public static final int fingerprint_dialog_fp_to_error = 0x7f0800f9;
  /**
   * From here the entries are sparse. The step from 0x7f0800f9 to 0x7f08010e is 21, and the next
   * field steps another 30, to 0x7f08012c.
   */
  public static final int ic_clock_black_24dp = 0x7f08010e;
  public static final int ic_keyboard_black_24dp = 0x7f08012c;
  public static final int ic_mtrl_checked_circle = 0x7f080138;
  public static final int ic_mtrl_chip_checked_black = 0x7f080139;
  public static final int ic_mtrl_chip_checked_circle = 0x7f08013a;
  public static final int ic_mtrl_chip_close_circle = 0x7f08013b;
  /**
   * The step from 0x7f08013b to 0x7f080163 is 40. After it, the material and mtrl entries run
   * without gaps up to navigation_empty_icon at 0x7f080176.
   */
  public static final int material_cursor_drawable = 0x7f080163;
  public static final int material_ic_calendar_black_24dp = 0x7f080164;
  public static final int material_ic_clear_black_24dp = 0x7f080165;
  public static final int material_ic_edit_black_24dp = 0x7f080166;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080167;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080168;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080169;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08016a;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08016b;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08016c;
  public static final int mtrl_dialog_background = 0x7f08016d;
  public static final int mtrl_dropdown_arrow = 0x7f08016e;
  public static final int mtrl_ic_arrow_drop_down = 0x7f08016f;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080170;
  public static final int mtrl_ic_cancel = 0x7f080171;
  public static final int mtrl_ic_error = 0x7f080172;
  public static final int mtrl_popupmenu_background = 0x7f080173;
  public static final int mtrl_popupmenu_background_dark = 0x7f080174;
  public static final int mtrl_tabs_default_indicator = 0x7f080175;
  public static final int navigation_empty_icon = 0x7f080176;
  /**
   * Resumes at 0x7f080179 after 0x7f080176, then runs consecutively through 0x7f080184.
   */
  public static final int notification_action_background = 0x7f080179;
  public static final int notification_bg = 0x7f08017a;
  public static final int notification_bg_low = 0x7f08017b;
  public static final int notification_bg_low_normal = 0x7f08017c;
  public static final int notification_bg_low_pressed = 0x7f08017d;
  public static final int notification_bg_normal = 0x7f08017e;
  public static final int notification_bg_normal_pressed = 0x7f08017f;
  public static final int notification_icon_background = 0x7f080180;
  public static final int notification_template_icon_bg = 0x7f080181;
  public static final int notification_template_icon_low_bg = 0x7f080182;
  public static final int notification_tile_bg = 0x7f080183;
  public static final int notify_panel_notification_icon_bg = 0x7f080184;
  /**
   * Jumps to 0x7f08018d after 0x7f080184, a step of 9.
   */
  public static final int test_custom_background = 0x7f08018d;
  public static final int tooltip_frame_dark = 0x7f080192;
  /**
   * The last and highest value. The gap between 0x7f080193 and the first value, 0x7f080076, is
   * 0x11d, or 285, while this class declares 133 fields, so the ids cover a wider span than the
   * field count suggests.
   */
  public static final int tooltip_frame_light = 0x7f080193;
}
