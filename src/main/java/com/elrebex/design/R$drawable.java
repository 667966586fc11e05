/*
 * Holds a fixed table of 905 named int constants for drawables, declared in character-code order
 * of name, with values that rise by one from 0x7f070006 to 0x7f07038e. There is no logic and no
 * mutable state: other code reads a field by name and passes or compares the int it holds, so the
 * one rule to keep is that a name maps to a single value and no two names share one. The fields
 * are compile-time constants, so Java copies their values into each class that reads them. A
 * changed value reaches those classes only when they are recompiled too.
 */
package com.elrebex.design;

/**
 * The class is final and its only constructor is private, so it works purely as a namespace and is
 * read statically, as in R$drawable.ic_add. The dollar sign is a legal identifier character, so
 * that spelling must be used wherever the class is named. Because every member is a constant int,
 * the fields can also serve as case labels in a switch.
 */
public final class R$drawable {
  /**
   * Each value is one more than the value above it, so a field's offset from this base equals its
   * position in the file counting from zero. For example, the third field,
   * abc_btn_borderless_material, is 0x7f070006 + 2 = 0x7f070008.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;

  public static final int abc_action_bar_item_background_material = 0x7f070007;

  public static final int abc_btn_borderless_material = 0x7f070008;

  public static final int abc_btn_check_material = 0x7f070009;

  /**
   * The _anim name extends abc_btn_check_material, so in name order it lands right after it, at
   * 0x7f07000a versus 0x7f070009. The two are still distinct values and are never interchangeable.
   */
  public static final int abc_btn_check_material_anim = 0x7f07000a;

  /**
   * Digits at the end of a name are just text and not offsets: _000 is 0x7f07000b and _015 is
   * 0x7f07000c, only one apart, because no other name sorts between them.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;

  public static final int abc_btn_colored_material = 0x7f07000d;

  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;

  public static final int abc_btn_radio_material = 0x7f07000f;

  public static final int abc_btn_radio_material_anim = 0x7f070010;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;

  /**
   * Likewise _00001 and _00012 sit at 0x7f070013 and 0x7f070014. A frame number written in a name
   * cannot be turned into a value by adding it to a base.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;

  public static final int abc_cab_background_internal_bg = 0x7f070015;

  public static final int abc_cab_background_top_material = 0x7f070016;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;

  public static final int abc_control_background_material = 0x7f070018;

  public static final int abc_dialog_material_background = 0x7f070019;

  public static final int abc_edit_text_material = 0x7f07001a;

  public static final int abc_ic_ab_back_material = 0x7f07001b;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;

  public static final int abc_ic_clear_material = 0x7f07001d;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;

  public static final int abc_ic_go_search_api_material = 0x7f07001f;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;

  public static final int abc_ic_menu_overflow_material = 0x7f070022;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;

  public static final int abc_ic_search_api_material = 0x7f070026;

  /**
   * The three full-star sizes (0x7f070027 to 0x7f070029) come before the three star_half sizes
   * (0x7f07002a to 0x7f07002c), because ordering follows the name text and not size. Code that
   * picks a size by offset has to stay within one of these groups of three.
   */
  public static final int abc_ic_star_black_16dp = 0x7f070027;

  public static final int abc_ic_star_black_36dp = 0x7f070028;

  public static final int abc_ic_star_black_48dp = 0x7f070029;

  public static final int abc_ic_star_half_black_16dp = 0x7f07002a;

  public static final int abc_ic_star_half_black_36dp = 0x7f07002b;

  public static final int abc_ic_star_half_black_48dp = 0x7f07002c;

  public static final int abc_ic_voice_search_api_material = 0x7f07002d;

  public static final int abc_item_background_holo_dark = 0x7f07002e;

  public static final int abc_item_background_holo_light = 0x7f07002f;

  public static final int abc_list_divider_material = 0x7f070030;

  public static final int abc_list_divider_mtrl_alpha = 0x7f070031;

  public static final int abc_list_focused_holo = 0x7f070032;

  public static final int abc_list_longpressed_holo = 0x7f070033;

  public static final int abc_list_pressed_holo_dark = 0x7f070034;

  public static final int abc_list_pressed_holo_light = 0x7f070035;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070039;

  public static final int abc_list_selector_holo_dark = 0x7f07003a;

  public static final int abc_list_selector_holo_light = 0x7f07003b;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;

  public static final int abc_popup_background_mtrl_mult = 0x7f07003d;

  public static final int abc_ratingbar_indicator_material = 0x7f07003e;

  public static final int abc_ratingbar_material = 0x7f07003f;

  public static final int abc_ratingbar_small_material = 0x7f070040;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;

  public static final int abc_seekbar_thumb_material = 0x7f070046;

  public static final int abc_seekbar_tick_mark_material = 0x7f070047;

  public static final int abc_seekbar_track_material = 0x7f070048;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;

  public static final int abc_spinner_textfield_background_material = 0x7f07004a;

  public static final int abc_switch_thumb_material = 0x7f07004b;

  public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;

  public static final int abc_tab_indicator_material = 0x7f07004d;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;

  public static final int abc_text_cursor_material = 0x7f07004f;

  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;

  public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;

  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;

  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;

  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;

  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;

  public static final int abc_textfield_search_material = 0x7f07005a;

  /**
   * Last entry of the abc_ run, which spans 0x7f070006 to 0x7f07005b: 0x5b − 0x06 + 1 = 86
   * entries.
   */
  public static final int abc_vector_test = 0x7f07005b;

  /**
   * The next prefix continues with no gap at 0x7f07005c, so prefixes are not aligned to any round
   * boundary. Group limits can only be read from the names.
   */
  public static final int accountmanager_icon_qq = 0x7f07005c;

  public static final int accountmanager_icon_wechat = 0x7f07005d;

  public static final int animation_drawable_loading = 0x7f07005e;

  /**
   * The hide and show pair differs only in its first word, and h sorts before s, so the two sit
   * side by side at 0x7f07005f and 0x7f070060.
   */
  public static final int avd_hide_password = 0x7f07005f;

  public static final int avd_show_password = 0x7f070060;

  /**
   * Start of the bg_ run, which spans 0x7f070061 to 0x7f0700df: 0xdf − 0x61 + 1 = 127 entries. The
   * name is used here exactly as declared, and any reference must match it character for
   * character.
   */
  public static final int bg_account_unregiser = 0x7f070061;

  public static final int bg_already_vip = 0x7f070062;

  public static final int bg_app_update_dialog = 0x7f070063;

  public static final int bg_black_color_item_shape = 0x7f070064;

  public static final int bg_bottom_window_common = 0x7f070065;

  public static final int bg_btn_black_8dp_shape = 0x7f070066;

  public static final int bg_btn_stroke_8dp_shape = 0x7f070067;

  public static final int bg_cancel_shape = 0x7f070068;

  /**
   * bg_circle is 0x7f070069 and bg_circle_2 is 0x7f07006a. A _2 suffix only adds a separate name
   * one step further on, with no relation to the first beyond the sort order.
   */
  public static final int bg_circle = 0x7f070069;

  public static final int bg_circle_2 = 0x7f07006a;

  public static final int bg_color_item_select_rect = 0x7f07006b;

  public static final int bg_color_item_selector = 0x7f07006c;

  public static final int bg_create_design_bottom_bar = 0x7f07006d;

  public static final int bg_custom_size_selector = 0x7f07006e;

  public static final int bg_dialog_shape = 0x7f07006f;

  public static final int bg_dialog_shape_2 = 0x7f070070;

  public static final int bg_edit_input_text_shape = 0x7f070071;

  public static final int bg_edit_more = 0x7f070072;

  public static final int bg_effect_item_selector = 0x7f070073;

  public static final int bg_effect_item_shape = 0x7f070074;

  public static final int bg_feed_back_contact_type_selector_shape = 0x7f070075;

  public static final int bg_feed_back_contact_type_shape = 0x7f070076;

  public static final int bg_good = 0x7f070077;

  public static final int bg_item_edit_color_selected_single_shape = 0x7f070078;

  public static final int bg_layer = 0x7f070079;

  public static final int bg_log_out_shape = 0x7f07007a;

  public static final int bg_login_and_register_button = 0x7f07007b;

  public static final int bg_matting_thick_ness_shape = 0x7f07007c;

  public static final int bg_network_not_available = 0x7f07007d;

  public static final int bg_network_not_available_black = 0x7f07007e;

  public static final int bg_null_page = 0x7f07007f;

  public static final int bg_null_page_action = 0x7f070080;

  public static final int bg_null_page_black = 0x7f070081;

  public static final int bg_open_vip = 0x7f070082;

  public static final int bg_open_vip_btn_shape = 0x7f070083;

  public static final int bg_paint_thicknessleve_selector = 0x7f070084;

  public static final int bg_personal_use_only_shape = 0x7f070085;

  public static final int bg_photo_frame_adjust = 0x7f070086;

  public static final int bg_photo_item_selected_shape = 0x7f070087;

  public static final int bg_photo_selector_item_selector = 0x7f070088;

  public static final int bg_photo_selector_photo_list_shape = 0x7f070089;

  public static final int bg_rate_button = 0x7f07008a;

  public static final int bg_rate_report_shape = 0x7f07008b;

  public static final int bg_receive_vip_bottom = 0x7f07008c;

  public static final int bg_receive_vip_bottom_shape = 0x7f07008d;

  public static final int bg_receive_vip_btn = 0x7f07008e;

  public static final int bg_receive_vip_top = 0x7f07008f;

  public static final int bg_rectangle = 0x7f070090;

  public static final int bg_register_input_shape = 0x7f070091;

  public static final int bg_report_button = 0x7f070092;

  public static final int bg_ring_white = 0x7f070093;

  /**
   * The bg_rounded_corner_ run covers 0x7f070094 to 0x7f0700bc, which is 41 entries. Since sorting
   * is by character code, the numbers inside the names fall out of numeric order.
   */
  public static final int bg_rounded_corner_10dp_2 = 0x7f070094;

  public static final int bg_rounded_corner_13dp_2 = 0x7f070095;

  public static final int bg_rounded_corner_13dp_3 = 0x7f070096;

  public static final int bg_rounded_corner_13dp_selector = 0x7f070097;

  public static final int bg_rounded_corner_15dp = 0x7f070098;

  public static final int bg_rounded_corner_15dp_2 = 0x7f070099;

  public static final int bg_rounded_corner_15dp_3 = 0x7f07009a;

  public static final int bg_rounded_corner_19dp = 0x7f07009b;

  /**
   * For example, 29dp at 0x7f07009c comes before 2dp at 0x7f07009e, because the character '9'
   * sorts before 'd'.
   */
  public static final int bg_rounded_corner_29dp = 0x7f07009c;

  public static final int bg_rounded_corner_29dp_2 = 0x7f07009d;

  public static final int bg_rounded_corner_2dp = 0x7f07009e;

  public static final int bg_rounded_corner_2dp_2 = 0x7f07009f;

  public static final int bg_rounded_corner_3dp = 0x7f0700a0;

  public static final int bg_rounded_corner_3dp_2 = 0x7f0700a1;

  public static final int bg_rounded_corner_3dp_3 = 0x7f0700a2;

  public static final int bg_rounded_corner_3dp_4 = 0x7f0700a3;

  public static final int bg_rounded_corner_4dp = 0x7f0700a4;

  public static final int bg_rounded_corner_4dp_2 = 0x7f0700a5;

  public static final int bg_rounded_corner_4dp_3 = 0x7f0700a6;

  public static final int bg_rounded_corner_4dp_4 = 0x7f0700a7;

  public static final int bg_rounded_corner_4dp_5 = 0x7f0700a8;

  public static final int bg_rounded_corner_4dp_6 = 0x7f0700a9;

  /**
   * Suffix numbers are not dense: 4dp_7 is 0x7f0700aa and the next entry is 4dp_9 at 0x7f0700ab,
   * with no 4dp_8 in this table. Computing 4dp_n as a base plus n would land on the wrong entry.
   */
  public static final int bg_rounded_corner_4dp_7 = 0x7f0700aa;

  public static final int bg_rounded_corner_4dp_9 = 0x7f0700ab;

  public static final int bg_rounded_corner_6dp = 0x7f0700ac;

  public static final int bg_rounded_corner_6dp_2 = 0x7f0700ad;

  public static final int bg_rounded_corner_6dp_3 = 0x7f0700ae;

  public static final int bg_rounded_corner_6dp_4 = 0x7f0700af;

  public static final int bg_rounded_corner_6dp_5 = 0x7f0700b0;

  public static final int bg_rounded_corner_6dp_6 = 0x7f0700b1;

  public static final int bg_rounded_corner_6dp_7 = 0x7f0700b2;

  public static final int bg_rounded_corner_6dp_8 = 0x7f0700b3;

  public static final int bg_rounded_corner_6dp_9 = 0x7f0700b4;

  public static final int bg_rounded_corner_9dp = 0x7f0700b5;

  public static final int bg_rounded_corner_9dp_2 = 0x7f0700b6;

  public static final int bg_rounded_corner_9dp_3 = 0x7f0700b7;

  public static final int bg_rounded_corner_9dp_4 = 0x7f0700b8;

  public static final int bg_rounded_corner_9dp_5 = 0x7f0700b9;

  /**
   * The 9dp_selector entry follows 9dp_5 (0x7f0700b9) at 0x7f0700ba. The lb_ and rb_ selectors
   * come next at 0x7f0700bb and 0x7f0700bc, because digits sort before letters.
   */
  public static final int bg_rounded_corner_9dp_selector = 0x7f0700ba;

  public static final int bg_rounded_corner_lb_8dp_selector = 0x7f0700bb;

  public static final int bg_rounded_corner_rb_8dp_selector = 0x7f0700bc;

  public static final int bg_shadow_bottom = 0x7f0700bd;

  public static final int bg_shear_image = 0x7f0700be;

  public static final int bg_spinner = 0x7f0700bf;

  public static final int bg_spinner_2 = 0x7f0700c0;

  public static final int bg_sticky_search_shape = 0x7f0700c1;

  public static final int bg_sticky_tag_normal = 0x7f0700c2;

  public static final int bg_sticky_tag_selected = 0x7f0700c3;

  public static final int bg_sticky_tag_selected_bottom = 0x7f0700c4;

  public static final int bg_sticky_tag_selected_top = 0x7f0700c5;

  public static final int bg_svg_color_list_shape = 0x7f0700c6;

  public static final int bg_template_tag_normal = 0x7f0700c7;

  public static final int bg_template_tag_selected = 0x7f0700c8;

  public static final int bg_template_tag_selected_bottom = 0x7f0700c9;

  public static final int bg_template_tag_selected_top = 0x7f0700ca;

  public static final int bg_template_title_bar_left_selector = 0x7f0700cb;

  public static final int bg_template_title_bar_right_selector = 0x7f0700cc;

  public static final int bg_template_title_bar_text_selector = 0x7f0700cd;

  public static final int bg_text_italic_selector = 0x7f0700ce;

  public static final int bg_text_size_selector_btn_icon_shape = 0x7f0700cf;

  public static final int bg_text_size_selector_btn_shape = 0x7f0700d0;

  public static final int bg_text_size_selector_shape = 0x7f0700d1;

  public static final int bg_text_size_selector_text_shape = 0x7f0700d2;

  public static final int bg_text_style_item_selector = 0x7f0700d3;

  public static final int bg_text_template_item_selector = 0x7f0700d4;

  public static final int bg_text_under_line_selector = 0x7f0700d5;

  public static final int bg_vip = 0x7f0700d6;

  public static final int bg_vip_ad_white_bg = 0x7f0700d7;

  public static final int bg_vip_discount = 0x7f0700d8;

  public static final int bg_vip_head = 0x7f0700d9;

  public static final int bg_vip_open = 0x7f0700da;

  public static final int bg_vip_privilege_tip = 0x7f0700db;

  public static final int bg_vip_template_water_marker_vector = 0x7f0700dc;

  /**
   * bg_watermark is 0x7f0700dd and bg_watermark2 is 0x7f0700de. Elsewhere in the table, names that
   * differ only by an underscore or a digit also get separate, adjacent values.
   */
  public static final int bg_watermark = 0x7f0700dd;

  public static final int bg_watermark2 = 0x7f0700de;

  public static final int bg_white_6dp_radius_shape = 0x7f0700df;

  /**
   * Eight btn_ entries run 0x7f0700e0 to 0x7f0700e7, in the order checked, checked_to_unchecked,
   * unchecked, unchecked_to_checked for the checkbox and then off, off_to_on, on, on_to_off for
   * the radio. Each state and each transition has its own value.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0700e0;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0700e1;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0700e2;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0700e3;

  public static final int btn_radio_off_mtrl = 0x7f0700e4;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0700e5;

  public static final int btn_radio_on_mtrl = 0x7f0700e6;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0700e7;

  public static final int charge_vip_btn_shape = 0x7f0700e8;

  public static final int close_dialog = 0x7f0700e9;

  public static final int common_corner_bg_v2 = 0x7f0700ea;

  /**
   * The cpv_ run is five entries, 0x7f0700eb to 0x7f0700ef, placed between common_corner_bg_v2 and
   * custom_progress_drawable by name order.
   */
  public static final int cpv_alpha = 0x7f0700eb;

  public static final int cpv_btn_background = 0x7f0700ec;

  public static final int cpv_btn_background_pressed = 0x7f0700ed;

  public static final int cpv_ic_arrow_right_black_24dp = 0x7f0700ee;

  public static final int cpv_preset_checked = 0x7f0700ef;

  public static final int custom_progress_drawable = 0x7f0700f0;

  public static final int design_adjust_lr_guide = 0x7f0700f1;

  public static final int design_adjust_ud_guide = 0x7f0700f2;

  public static final int design_bottom_navigation_item_background = 0x7f0700f3;

  public static final int design_fab_background = 0x7f0700f4;

  /**
   * design_ic_visibility at 0x7f0700f5 and design_ic_visibility_off at 0x7f0700f6 are adjacent
   * only because the _off name extends the first one.
   */
  public static final int design_ic_visibility = 0x7f0700f5;

  public static final int design_ic_visibility_off = 0x7f0700f6;

  public static final int design_password_eye = 0x7f0700f7;

  public static final int design_snackbar_background = 0x7f0700f8;

  public static final int edit_bold_selector = 0x7f0700f9;

  public static final int edit_btn_canvas_resume_size_normal = 0x7f0700fa;

  public static final int edit_btn_canvas_resume_size_pressed = 0x7f0700fb;

  public static final int edit_btn_canvas_resume_size_selector = 0x7f0700fc;

  public static final int edit_circle = 0x7f0700fd;

  public static final int edit_horizontal_line = 0x7f0700fe;

  public static final int edit_horizontal_line_short = 0x7f0700ff;

  /**
   * The edit_ corner names are not contiguous: lb is 0x7f070100, lt 0x7f070101 and rb 0x7f070102,
   * but edit_rotate takes 0x7f070103, which pushes rt to 0x7f070104. Stepping from lb by 3 gives
   * edit_rotate, not the fourth corner.
   */
  public static final int edit_lb_corner = 0x7f070100;

  public static final int edit_lt_corner = 0x7f070101;

  public static final int edit_rb_corner = 0x7f070102;

  public static final int edit_rotate = 0x7f070103;

  public static final int edit_rt_corner = 0x7f070104;

  public static final int edit_text_vertical_selector = 0x7f070105;

  public static final int edit_transparent_unit = 0x7f070106;

  public static final int edit_vertical_line = 0x7f070107;

  public static final int edit_vertical_line_short = 0x7f070108;

  /**
   * Four filter_ entries, 0x7f070109 to 0x7f07010c. The ic_ run that starts next also holds other
   * names containing filter, far from this group.
   */
  public static final int filter_enhance = 0x7f070109;

  public static final int filter_lomo = 0x7f07010a;

  public static final int filter_saturate = 0x7f07010b;

  public static final int filter_skin = 0x7f07010c;

  /**
   * Start of the ic_ run, the largest group, spanning 0x7f07010d to 0x7f0702e7: 0x2e7 − 0x10d + 1
   * = 475 entries.
   */
  public static final int ic_add = 0x7f07010d;

  public static final int ic_add_photo = 0x7f07010e;

  public static final int ic_add_selected = 0x7f07010f;

  public static final int ic_add_selector = 0x7f070110;

  public static final int ic_addmore = 0x7f070111;

  public static final int ic_ai_matting = 0x7f070112;

  public static final int ic_ai_matting_black = 0x7f070113;

  public static final int ic_antique_filter = 0x7f070114;

  public static final int ic_arrow_down_24dp = 0x7f070115;

  /**
   * In the ic_back family, ic_back3 (0x7f070117) sorts between ic_back (0x7f070116) and
   * ic_back_press (0x7f070118), because '3' comes before '_'. The base, press and selector values
   * are therefore not evenly spaced.
   */
  public static final int ic_back = 0x7f070116;

  public static final int ic_back3 = 0x7f070117;

  public static final int ic_back_press = 0x7f070118;

  public static final int ic_back_selector = 0x7f070119;

  public static final int ic_back_white = 0x7f07011a;

  public static final int ic_back_white_disable = 0x7f07011b;

  public static final int ic_back_white_selected = 0x7f07011c;

  public static final int ic_back_white_selector = 0x7f07011d;

  public static final int ic_background = 0x7f07011e;

  public static final int ic_background_press = 0x7f07011f;

  public static final int ic_background_selector = 0x7f070120;

  public static final int ic_black_classification = 0x7f070121;

  public static final int ic_black_classification_press = 0x7f070122;

  public static final int ic_black_classification_selector = 0x7f070123;

  public static final int ic_blur = 0x7f070124;

  public static final int ic_blur_selected = 0x7f070125;

  /**
   * Both ic_cancel_group (0x7f070126 to 0x7f070129) and ic_canvas_size (0x7f07012a to 0x7f07012d)
   * use the suffix order base, _disable, _press, _selector. Within each, a stride of one per state
   * holds, and the second group starts exactly 4 after the first.
   */
  public static final int ic_cancel_group = 0x7f070126;

  public static final int ic_cancel_group_disable = 0x7f070127;

  public static final int ic_cancel_group_press = 0x7f070128;

  public static final int ic_cancel_group_selector = 0x7f070129;

  public static final int ic_canvas_size = 0x7f07012a;

  public static final int ic_canvas_size_disable = 0x7f07012b;

  public static final int ic_canvas_size_press = 0x7f07012c;

  public static final int ic_canvas_size_selector = 0x7f07012d;

  public static final int ic_check = 0x7f07012e;

  public static final int ic_check2 = 0x7f07012f;

  public static final int ic_choose_normal = 0x7f070130;

  public static final int ic_choose_selected = 0x7f070131;

  public static final int ic_choose_selector = 0x7f070132;

  public static final int ic_circle = 0x7f070133;

  public static final int ic_class_close = 0x7f070134;

  public static final int ic_class_open = 0x7f070135;

  public static final int ic_classification = 0x7f070136;

  public static final int ic_classification2_normal = 0x7f070137;

  public static final int ic_classification2_press = 0x7f070138;

  public static final int ic_classification2_selector = 0x7f070139;

  public static final int ic_classification_black = 0x7f07013a;

  public static final int ic_classification_press = 0x7f07013b;

  public static final int ic_classification_selector = 0x7f07013c;

  public static final int ic_clear_text = 0x7f07013d;

  public static final int ic_clock = 0x7f07013e;

  public static final int ic_close = 0x7f07013f;

  public static final int ic_close4 = 0x7f070140;

  public static final int ic_close5 = 0x7f070141;

  public static final int ic_close_menu = 0x7f070142;

  public static final int ic_cloud = 0x7f070143;

  public static final int ic_cloud_2 = 0x7f070144;

  public static final int ic_cloud_press = 0x7f070145;

  public static final int ic_cloud_selector = 0x7f070146;

  public static final int ic_cloud_space = 0x7f070147;

  public static final int ic_cloud_space_2 = 0x7f070148;

  public static final int ic_collect = 0x7f070149;

  public static final int ic_collect_press = 0x7f07014a;

  public static final int ic_collect_selector = 0x7f07014b;

  public static final int ic_commercial = 0x7f07014c;

  public static final int ic_commercial_2 = 0x7f07014d;

  public static final int ic_common_template_close = 0x7f07014e;

  public static final int ic_compress = 0x7f07014f;

  public static final int ic_contact_us = 0x7f070150;

  public static final int ic_contact_us_press = 0x7f070151;

  public static final int ic_contact_us_selector = 0x7f070152;

  public static final int ic_content_normal = 0x7f070153;

  public static final int ic_content_selected = 0x7f070154;

  public static final int ic_content_selector = 0x7f070155;

  public static final int ic_convert_size_vip = 0x7f070156;

  public static final int ic_coordination = 0x7f070157;

  public static final int ic_copy = 0x7f070158;

  public static final int ic_copy2 = 0x7f070159;

  public static final int ic_copy3 = 0x7f07015a;

  public static final int ic_copy_disable = 0x7f07015b;

  public static final int ic_copy_press = 0x7f07015c;

  public static final int ic_copy_selector = 0x7f07015d;

  public static final int ic_crayon_filter = 0x7f07015e;

  public static final int ic_create_design = 0x7f07015f;

  public static final int ic_crop = 0x7f070160;

  public static final int ic_crop_2 = 0x7f070161;

  public static final int ic_crop_press = 0x7f070162;

  /**
   * The nine crop ratio groups each have _normal, _selected and _selector at +0, +1 and +2. They
   * run from 0x7f070163 in the order 16x9, 2x3, 3x2, 3x4, 4x3, 9x16, boundfree, origin, square, so
   * group i starts at 0x7f070163 + 3·i. This pattern holds only inside this 27-entry block.
   */
  public static final int ic_crop_ratio_16x9_normal = 0x7f070163;

  public static final int ic_crop_ratio_16x9_selected = 0x7f070164;

  public static final int ic_crop_ratio_16x9_selector = 0x7f070165;

  public static final int ic_crop_ratio_2x3_normal = 0x7f070166;

  public static final int ic_crop_ratio_2x3_selected = 0x7f070167;

  public static final int ic_crop_ratio_2x3_selector = 0x7f070168;

  public static final int ic_crop_ratio_3x2_normal = 0x7f070169;

  public static final int ic_crop_ratio_3x2_selected = 0x7f07016a;

  public static final int ic_crop_ratio_3x2_selector = 0x7f07016b;

  public static final int ic_crop_ratio_3x4_normal = 0x7f07016c;

  public static final int ic_crop_ratio_3x4_selected = 0x7f07016d;

  public static final int ic_crop_ratio_3x4_selector = 0x7f07016e;

  public static final int ic_crop_ratio_4x3_normal = 0x7f07016f;

  public static final int ic_crop_ratio_4x3_selected = 0x7f070170;

  public static final int ic_crop_ratio_4x3_selector = 0x7f070171;

  public static final int ic_crop_ratio_9x16_normal = 0x7f070172;

  public static final int ic_crop_ratio_9x16_selected = 0x7f070173;

  public static final int ic_crop_ratio_9x16_selector = 0x7f070174;

  public static final int ic_crop_ratio_boundfree_normal = 0x7f070175;

  public static final int ic_crop_ratio_boundfree_selected = 0x7f070176;

  public static final int ic_crop_ratio_boundfree_selector = 0x7f070177;

  /**
   * Checking the formula: origin is group 7, so 0x7f070163 + 21 = 0x7f070178, which matches the
   * _normal value here. Square (group 8) gives 0x7f07017b, as declared below.
   */
  public static final int ic_crop_ratio_origin_normal = 0x7f070178;

  public static final int ic_crop_ratio_origin_selected = 0x7f070179;

  public static final int ic_crop_ratio_origin_selector = 0x7f07017a;

  public static final int ic_crop_ratio_square_normal = 0x7f07017b;

  public static final int ic_crop_ratio_square_selected = 0x7f07017c;

  public static final int ic_crop_ratio_square_selector = 0x7f07017d;

  public static final int ic_crop_selector = 0x7f07017e;

  public static final int ic_curve = 0x7f07017f;

  public static final int ic_curve_selected = 0x7f070180;

  public static final int ic_custom_size = 0x7f070181;

  public static final int ic_daily_signin = 0x7f070182;

  public static final int ic_default_avatar = 0x7f070183;

  public static final int ic_delete = 0x7f070184;

  public static final int ic_delete2 = 0x7f070185;

  public static final int ic_delete3 = 0x7f070186;

  public static final int ic_delete_disable = 0x7f070187;

  public static final int ic_delete_press = 0x7f070188;

  public static final int ic_delete_selector = 0x7f070189;

  public static final int ic_design = 0x7f07018a;

  public static final int ic_design_selected = 0x7f07018b;

  public static final int ic_design_selector = 0x7f07018c;

  public static final int ic_draft_corner_marker = 0x7f07018d;

  public static final int ic_dynamic_photo_delete = 0x7f07018e;

  public static final int ic_edit2 = 0x7f07018f;

  public static final int ic_edit_background_disabled = 0x7f070190;

  public static final int ic_edit_background_normal = 0x7f070191;

  public static final int ic_edit_background_selected = 0x7f070192;

  public static final int ic_edit_background_selector = 0x7f070193;

  public static final int ic_edit_color = 0x7f070194;

  public static final int ic_edit_color_selected = 0x7f070195;

  public static final int ic_edit_color_selector = 0x7f070196;

  public static final int ic_edit_crop = 0x7f070197;

  public static final int ic_edit_crop_press = 0x7f070198;

  public static final int ic_edit_crop_selector = 0x7f070199;

  public static final int ic_edit_fetch_color_selector = 0x7f07019a;

  public static final int ic_edit_manual_matting_selector = 0x7f07019b;

  public static final int ic_edit_rect_mark_selector = 0x7f07019c;

  /**
   * The edit redo states are _disabled, _normal, _selected and _selector at 0x7f07019d to
   * 0x7f0701a0. The matching undo set starts at 0x7f0701aa, 13 higher, because the repair,
   * scribble, style and typeface names sort between them.
   */
  public static final int ic_edit_redo_disabled = 0x7f07019d;

  public static final int ic_edit_redo_normal = 0x7f07019e;

  public static final int ic_edit_redo_selected = 0x7f07019f;

  public static final int ic_edit_redo_selector = 0x7f0701a0;

  public static final int ic_edit_repair_disabled = 0x7f0701a1;

  public static final int ic_edit_repair_normal = 0x7f0701a2;

  public static final int ic_edit_repair_selected = 0x7f0701a3;

  public static final int ic_edit_repair_selector = 0x7f0701a4;

  public static final int ic_edit_scribble_mark_selector = 0x7f0701a5;

  public static final int ic_edit_style = 0x7f0701a6;

  public static final int ic_edit_style_selected = 0x7f0701a7;

  public static final int ic_edit_style_selector = 0x7f0701a8;

  public static final int ic_edit_typeface_detail = 0x7f0701a9;

  /**
   * The undo set uses the same four suffixes as the redo set above, 0x7f0701aa to 0x7f0701ad. Its
   * offsets match only within the set and not across the two sets.
   */
  public static final int ic_edit_undo_disabled = 0x7f0701aa;

  public static final int ic_edit_undo_normal = 0x7f0701ab;

  public static final int ic_edit_undo_selected = 0x7f0701ac;

  public static final int ic_edit_undo_selector = 0x7f0701ad;

  /**
   * Several names here differ only slightly: ic_edit_water_mark_remove is 0x7f0701af, while
   * ic_water_mark_remove, ic_watermark_remove, ic_watermark_remove2 and ic_watermark_remove_2 are
   * later at 0x7f0702d3, 0x7f0702d5, 0x7f0702d6 and 0x7f0702d7. Each is a separate value, so the
   * exact name matters.
   */
  public static final int ic_edit_water_mark = 0x7f0701ae;

  public static final int ic_edit_water_mark_remove = 0x7f0701af;

  public static final int ic_edit_water_mark_selected = 0x7f0701b0;

  public static final int ic_edit_water_mark_selector = 0x7f0701b1;

  public static final int ic_eliminate = 0x7f0701b2;

  public static final int ic_encourage = 0x7f0701b3;

  public static final int ic_enter = 0x7f0701b4;

  public static final int ic_expand = 0x7f0701b5;

  public static final int ic_expand_menu = 0x7f0701b6;

  public static final int ic_fetch_color_normal = 0x7f0701b7;

  public static final int ic_fetch_color_selected = 0x7f0701b8;

  public static final int ic_filter = 0x7f0701b9;

  public static final int ic_filter_press = 0x7f0701ba;

  public static final int ic_filter_selector = 0x7f0701bb;

  public static final int ic_format_convert = 0x7f0701bc;

  public static final int ic_frame = 0x7f0701bd;

  public static final int ic_frame_adjust = 0x7f0701be;

  public static final int ic_free_corner_marker = 0x7f0701bf;

  public static final int ic_free_corner_marker_2 = 0x7f0701c0;

  public static final int ic_gallery = 0x7f0701c1;

  public static final int ic_gallery_selected = 0x7f0701c2;

  public static final int ic_gallery_selector = 0x7f0701c3;

  public static final int ic_good = 0x7f0701c4;

  public static final int ic_good_comment_close = 0x7f0701c5;

  public static final int ic_hd = 0x7f0701c6;

  public static final int ic_hd_2 = 0x7f0701c7;

  public static final int ic_help_center = 0x7f0701c8;

  /**
   * ic_hide_password at 0x7f0701c9 is far from ic_show_password at 0x7f070265 and from
   * ic_show_hide_password_selector at 0x7f070264, 155 entries apart. Names that look related are
   * placed by their text, not by how they relate.
   */
  public static final int ic_hide_password = 0x7f0701c9;

  public static final int ic_hook = 0x7f0701ca;

  public static final int ic_hook_selected = 0x7f0701cb;

  public static final int ic_hook_selector = 0x7f0701cc;

  public static final int ic_huaweilogo = 0x7f0701cd;

  public static final int ic_image_normal = 0x7f0701ce;

  public static final int ic_image_selected = 0x7f0701cf;

  public static final int ic_image_selector = 0x7f0701d0;

  /**
   * Three inpaint groups follow: directly (_normal, _selected, _selector) at 0x7f0701d1 to
   * 0x7f0701d3, then plain ic_inpaint_disabled, _normal and _selector at 0x7f0701d4 to 0x7f0701d6,
   * then smartly at 0x7f0701d7 to 0x7f0701d9. The middle group's suffixes differ from its
   * neighbours'.
   */
  public static final int ic_inpaint_directly_normal = 0x7f0701d1;

  public static final int ic_inpaint_directly_selected = 0x7f0701d2;

  public static final int ic_inpaint_directly_selector = 0x7f0701d3;

  public static final int ic_inpaint_disabled = 0x7f0701d4;

  public static final int ic_inpaint_normal = 0x7f0701d5;

  public static final int ic_inpaint_selector = 0x7f0701d6;

  public static final int ic_inpaint_smartly_normal = 0x7f0701d7;

  public static final int ic_inpaint_smartly_selected = 0x7f0701d8;

  public static final int ic_inpaint_smartly_selector = 0x7f0701d9;

  public static final int ic_invite_code = 0x7f0701da;

  public static final int ic_keyboard = 0x7f0701db;

  public static final int ic_keyboard_selected = 0x7f0701dc;

  public static final int ic_keyboard_selector = 0x7f0701dd;

  /**
   * ic_layer (0x7f0701de) is split from its own _disable (0x7f0701e3) and _selector (0x7f0701e4)
   * by the four ic_layer_bottom entries, because "bottom" sorts before "disable". The ic_layer_top
   * set follows at 0x7f0701e5 to 0x7f0701e8.
   */
  public static final int ic_layer = 0x7f0701de;

  public static final int ic_layer_bottom = 0x7f0701df;

  public static final int ic_layer_bottom_disable = 0x7f0701e0;

  public static final int ic_layer_bottom_press = 0x7f0701e1;

  public static final int ic_layer_bottom_selector = 0x7f0701e2;

  public static final int ic_layer_disable = 0x7f0701e3;

  public static final int ic_layer_selector = 0x7f0701e4;

  public static final int ic_layer_top = 0x7f0701e5;

  public static final int ic_layer_top_disable = 0x7f0701e6;

  public static final int ic_layer_top_press = 0x7f0701e7;

  public static final int ic_layer_top_selector = 0x7f0701e8;

  public static final int ic_lock = 0x7f0701e9;

  public static final int ic_logout_no_avatar = 0x7f0701ea;

  public static final int ic_mail = 0x7f0701eb;

  public static final int ic_mail_grey = 0x7f0701ec;

  public static final int ic_manual_matting_disabled = 0x7f0701ed;

  public static final int ic_manual_matting_normal = 0x7f0701ee;

  public static final int ic_manual_matting_selected = 0x7f0701ef;

  public static final int ic_mark = 0x7f0701f0;

  public static final int ic_mark_2 = 0x7f0701f1;

  public static final int ic_mark_black = 0x7f0701f2;

  public static final int ic_mark_dismiss = 0x7f0701f3;

  public static final int ic_mark_selected = 0x7f0701f4;

  public static final int ic_mark_selector = 0x7f0701f5;

  public static final int ic_marketing = 0x7f0701f6;

  public static final int ic_material_collect = 0x7f0701f7;

  public static final int ic_matting = 0x7f0701f8;

  public static final int ic_matting_discard_selector = 0x7f0701f9;

  public static final int ic_matting_drag_text_guide = 0x7f0701fa;

  public static final int ic_matting_erase_selector = 0x7f0701fb;

  public static final int ic_matting_guide_discard = 0x7f0701fc;

  public static final int ic_matting_guide_keep = 0x7f0701fd;

  public static final int ic_matting_guide_know = 0x7f0701fe;

  public static final int ic_matting_keep_selector = 0x7f0701ff;

  public static final int ic_matting_press = 0x7f070200;

  public static final int ic_matting_scale_guide = 0x7f070201;

  public static final int ic_matting_selector = 0x7f070202;

  public static final int ic_matting_stroke_selector = 0x7f070203;

  public static final int ic_matting_text_draw_line_guide = 0x7f070204;

  public static final int ic_matting_thickness_selector = 0x7f070205;

  public static final int ic_menu = 0x7f070206;

  public static final int ic_menu_shadow = 0x7f070207;

  public static final int ic_mine = 0x7f070208;

  public static final int ic_mine_selected = 0x7f070209;

  public static final int ic_mine_selector = 0x7f07020a;

  public static final int ic_modify_dimension = 0x7f07020b;

  public static final int ic_moment_material = 0x7f07020c;

  /**
   * The ic_more cluster runs 0x7f07020d to 0x7f070216 in name order: base, four _edit states,
   * _has_bg, _has_bg_selector, _press, _press_has_bg, _selector. The plain _press and _selector
   * are 7 and 9 past the base, not 1 and 2.
   */
  public static final int ic_more = 0x7f07020d;

  public static final int ic_more_edit = 0x7f07020e;

  public static final int ic_more_edit_disable = 0x7f07020f;

  public static final int ic_more_edit_press = 0x7f070210;

  public static final int ic_more_edit_selector = 0x7f070211;

  public static final int ic_more_has_bg = 0x7f070212;

  public static final int ic_more_has_bg_selector = 0x7f070213;

  public static final int ic_more_press = 0x7f070214;

  public static final int ic_more_press_has_bg = 0x7f070215;

  public static final int ic_more_selector = 0x7f070216;

  public static final int ic_morning_clockin = 0x7f070217;

  public static final int ic_mosaic = 0x7f070218;

  public static final int ic_mosaic_selected = 0x7f070219;

  /**
   * These four ic_mtrl_ entries (0x7f07021a to 0x7f07021d) sit inside the ic_ run. They are
   * separate from the mtrl_ entries that start at 0x7f070327.
   */
  public static final int ic_mtrl_checked_circle = 0x7f07021a;

  public static final int ic_mtrl_chip_checked_black = 0x7f07021b;

  public static final int ic_mtrl_chip_checked_circle = 0x7f07021c;

  public static final int ic_mtrl_chip_close_circle = 0x7f07021d;

  public static final int ic_multi_page = 0x7f07021e;

  public static final int ic_mypage_vip = 0x7f07021f;

  public static final int ic_mypage_vip_unavailable = 0x7f070220;

  public static final int ic_none_frame = 0x7f070221;

  public static final int ic_not_downloaded = 0x7f070222;

  public static final int ic_notify_permission = 0x7f070223;

  public static final int ic_official_account = 0x7f070224;

  public static final int ic_paint = 0x7f070225;

  public static final int ic_palette = 0x7f070226;

  public static final int ic_paste = 0x7f070227;

  public static final int ic_payment_method_selector = 0x7f070228;

  public static final int ic_personal_space = 0x7f070229;

  public static final int ic_phone = 0x7f07022a;

  public static final int ic_phone_grey = 0x7f07022b;

  public static final int ic_photo = 0x7f07022c;

  public static final int ic_photo_frame = 0x7f07022d;

  public static final int ic_photo_frame_black = 0x7f07022e;

  public static final int ic_photo_frame_selected = 0x7f07022f;

  public static final int ic_photo_frame_selector = 0x7f070230;

  public static final int ic_photo_press = 0x7f070231;

  public static final int ic_photo_selector = 0x7f070232;

  public static final int ic_picture_puzzle = 0x7f070233;

  public static final int ic_picture_puzzle_2 = 0x7f070234;

  public static final int ic_pixar_filter = 0x7f070235;

  public static final int ic_placeholder = 0x7f070236;

  public static final int ic_platform_generic = 0x7f070237;

  public static final int ic_platform_generic_2 = 0x7f070238;

  public static final int ic_ps_photo = 0x7f070239;

  public static final int ic_pull_down = 0x7f07023a;

  public static final int ic_qq = 0x7f07023b;

  public static final int ic_qq_grey = 0x7f07023c;

  public static final int ic_rect_mark_normal = 0x7f07023d;

  public static final int ic_rect_mark_selected = 0x7f07023e;

  public static final int ic_redo = 0x7f07023f;

  public static final int ic_redo_disable = 0x7f070240;

  public static final int ic_redo_press = 0x7f070241;

  public static final int ic_redo_selector = 0x7f070242;

  /**
   * The ic_replace cluster runs 0x7f070243 to 0x7f070246. ic_replace_pgoto_press sorts before
   * ic_replace_photo because 'g' comes before 'h', so any reference must use that exact spelling.
   */
  public static final int ic_replace = 0x7f070243;

  public static final int ic_replace_pgoto_press = 0x7f070244;

  public static final int ic_replace_photo = 0x7f070245;

  public static final int ic_replace_photo_selector = 0x7f070246;

  public static final int ic_rotate_90 = 0x7f070247;

  public static final int ic_scribble_mark_normal = 0x7f070248;

  public static final int ic_scribble_mark_selected = 0x7f070249;

  public static final int ic_search = 0x7f07024a;

  public static final int ic_search_2 = 0x7f07024b;

  public static final int ic_search_black = 0x7f07024c;

  public static final int ic_search_history = 0x7f07024d;

  public static final int ic_search_history_black = 0x7f07024e;

  public static final int ic_search_press = 0x7f07024f;

  public static final int ic_search_selector = 0x7f070250;

  /**
   * The _2 variants interleave with the plain ones: normal 0x7f070251, normal_2 0x7f070252,
   * selected 0x7f070253, selected_2 0x7f070254, selector 0x7f070255, selector_2 0x7f070256.
   */
  public static final int ic_select_normal = 0x7f070251;

  public static final int ic_select_normal_2 = 0x7f070252;

  public static final int ic_select_selected = 0x7f070253;

  public static final int ic_select_selected_2 = 0x7f070254;

  public static final int ic_select_selector = 0x7f070255;

  public static final int ic_select_selector_2 = 0x7f070256;

  public static final int ic_setting = 0x7f070257;

  public static final int ic_share = 0x7f070258;

  public static final int ic_share_download = 0x7f070259;

  public static final int ic_share_download_press = 0x7f07025a;

  public static final int ic_share_download_selector = 0x7f07025b;

  public static final int ic_share_press = 0x7f07025c;

  public static final int ic_share_qq = 0x7f07025d;

  public static final int ic_share_qq_space = 0x7f07025e;

  public static final int ic_share_selector = 0x7f07025f;

  public static final int ic_share_team = 0x7f070260;

  public static final int ic_share_tik_tok = 0x7f070261;

  public static final int ic_share_time_line = 0x7f070262;

  public static final int ic_share_wechat = 0x7f070263;

  public static final int ic_show_hide_password_selector = 0x7f070264;

  public static final int ic_show_password = 0x7f070265;

  public static final int ic_sign_in = 0x7f070266;

  public static final int ic_sketch_filter = 0x7f070267;

  public static final int ic_smart_adaptation_checkbox_selector = 0x7f070268;

  public static final int ic_spinner_arrow = 0x7f070269;

  public static final int ic_spinner_arrow_2 = 0x7f07026a;

  public static final int ic_sticky = 0x7f07026b;

  public static final int ic_sticky_press = 0x7f07026c;

  public static final int ic_sticky_selector = 0x7f07026d;

  public static final int ic_straight_line = 0x7f07026e;

  public static final int ic_straight_line_selected = 0x7f07026f;

  public static final int ic_style_normal = 0x7f070270;

  public static final int ic_style_selected = 0x7f070271;

  public static final int ic_style_selector = 0x7f070272;

  public static final int ic_take_back = 0x7f070273;

  public static final int ic_take_back_press = 0x7f070274;

  public static final int ic_take_back_selector = 0x7f070275;

  public static final int ic_taobao = 0x7f070276;

  public static final int ic_taobao_grey = 0x7f070277;

  public static final int ic_team = 0x7f070278;

  public static final int ic_team_space = 0x7f070279;

  public static final int ic_template = 0x7f07027a;

  public static final int ic_template_press = 0x7f07027b;

  public static final int ic_template_selector = 0x7f07027c;

  public static final int ic_text = 0x7f07027d;

  /**
   * ic_text2 (0x7f07027e) and ic_text_2 (0x7f07027f) are separate names that differ only by an
   * underscore.
   */
  public static final int ic_text2 = 0x7f07027e;

  public static final int ic_text_2 = 0x7f07027f;

  public static final int ic_text_align_center = 0x7f070280;

  public static final int ic_text_align_left = 0x7f070281;

  public static final int ic_text_align_right = 0x7f070282;

  public static final int ic_text_black = 0x7f070283;

  public static final int ic_text_bold = 0x7f070284;

  public static final int ic_text_bold_normal = 0x7f070285;

  public static final int ic_text_grey = 0x7f070286;

  public static final int ic_text_italics = 0x7f070287;

  public static final int ic_text_italics_normal = 0x7f070288;

  public static final int ic_text_matting_guide_discard = 0x7f070289;

  public static final int ic_text_matting_guide_keep = 0x7f07028a;

  public static final int ic_text_normal = 0x7f07028b;

  public static final int ic_text_press = 0x7f07028c;

  public static final int ic_text_selected = 0x7f07028d;

  public static final int ic_text_selector = 0x7f07028e;

  public static final int ic_text_selector2 = 0x7f07028f;

  public static final int ic_text_spacing = 0x7f070290;

  public static final int ic_text_under_line = 0x7f070291;

  public static final int ic_text_under_line_normal = 0x7f070292;

  public static final int ic_text_underline_disable = 0x7f070293;

  public static final int ic_text_vertical = 0x7f070294;

  public static final int ic_text_vertical_normal = 0x7f070295;

  public static final int ic_tile_normal = 0x7f070296;

  public static final int ic_tile_selected = 0x7f070297;

  public static final int ic_tile_selector = 0x7f070298;

  /**
   * The tool groups come in threes (base, _selected, _selector): arrow at 0x7f070299, circular
   * 0x7f07029c, mark 0x7f07029f, mosaic 0x7f0702a2, paint 0x7f0702a5 and rect 0x7f0702a8.
   */
  public static final int ic_tool_arrow = 0x7f070299;

  public static final int ic_tool_arrow_selected = 0x7f07029a;

  public static final int ic_tool_arrow_selector = 0x7f07029b;

  public static final int ic_tool_circular = 0x7f07029c;

  public static final int ic_tool_circular_selected = 0x7f07029d;

  public static final int ic_tool_circular_selector = 0x7f07029e;

  public static final int ic_tool_mark = 0x7f07029f;

  public static final int ic_tool_mark_selected = 0x7f0702a0;

  public static final int ic_tool_mark_selector = 0x7f0702a1;

  public static final int ic_tool_mosaic = 0x7f0702a2;

  public static final int ic_tool_mosaic_selected = 0x7f0702a3;

  public static final int ic_tool_mosaic_selector = 0x7f0702a4;

  public static final int ic_tool_paint = 0x7f0702a5;

  public static final int ic_tool_paint_selected = 0x7f0702a6;

  public static final int ic_tool_paint_selector = 0x7f0702a7;

  public static final int ic_tool_rect = 0x7f0702a8;

  public static final int ic_tool_rect_selected = 0x7f0702a9;

  public static final int ic_tool_rect_selector = 0x7f0702aa;

  /**
   * This single entry at 0x7f0702ab breaks the stride of three. After it, ic_tool_text begins at
   * 0x7f0702ac, not at rect + 3 = 0x7f0702ab.
   */
  public static final int ic_tool_selector = 0x7f0702ab;

  public static final int ic_tool_text = 0x7f0702ac;

  public static final int ic_tool_text_selected = 0x7f0702ad;

  public static final int ic_tool_text_selector = 0x7f0702ae;

  /**
   * ic_toolbox (0x7f0702af) follows all the ic_tool_ names, because '_' (95) sorts before 'b'
   * (98). Its four states run to 0x7f0702b2.
   */
  public static final int ic_toolbox = 0x7f0702af;

  public static final int ic_toolbox_normal = 0x7f0702b0;

  public static final int ic_toolbox_selected = 0x7f0702b1;

  public static final int ic_toolbox_selector = 0x7f0702b2;

  public static final int ic_transparency = 0x7f0702b3;

  public static final int ic_transparency_press = 0x7f0702b4;

  public static final int ic_transparency_selector = 0x7f0702b5;

  public static final int ic_transparent = 0x7f0702b6;

  public static final int ic_treasure_box = 0x7f0702b7;

  public static final int ic_triangle = 0x7f0702b8;

  public static final int ic_typeface_selected = 0x7f0702b9;

  public static final int ic_uncheck = 0x7f0702ba;

  public static final int ic_uncheck2 = 0x7f0702bb;

  /**
   * The ic_undo set (0x7f0702bc to 0x7f0702bf) uses base, _disable, _press and _selector. The
   * ic_edit_undo set uses _disabled, _normal, _selected and _selector, so code that maps one onto
   * the other cannot reuse the suffixes.
   */
  public static final int ic_undo = 0x7f0702bc;

  public static final int ic_undo_disable = 0x7f0702bd;

  public static final int ic_undo_press = 0x7f0702be;

  public static final int ic_undo_selector = 0x7f0702bf;

  public static final int ic_unlock = 0x7f0702c0;

  public static final int ic_update_bg = 0x7f0702c1;

  public static final int ic_video = 0x7f0702c2;

  public static final int ic_video_play = 0x7f0702c3;

  /**
   * The ic_vip cluster covers ten entries, 0x7f0702c4 to 0x7f0702cd, with numbered variants first
   * and then the corner, dialog, press, save and selector names.
   */
  public static final int ic_vip = 0x7f0702c4;

  public static final int ic_vip_2 = 0x7f0702c5;

  public static final int ic_vip_3 = 0x7f0702c6;

  public static final int ic_vip_4 = 0x7f0702c7;

  public static final int ic_vip_corner_marker = 0x7f0702c8;

  public static final int ic_vip_dialog_bottom_close = 0x7f0702c9;

  public static final int ic_vip_dialog_top = 0x7f0702ca;

  public static final int ic_vip_press = 0x7f0702cb;

  public static final int ic_vip_save = 0x7f0702cc;

  public static final int ic_vip_selector = 0x7f0702cd;

  public static final int ic_warm_filter = 0x7f0702ce;

  public static final int ic_water_colour_filter = 0x7f0702cf;

  public static final int ic_water_mark = 0x7f0702d0;

  public static final int ic_water_mark_black = 0x7f0702d1;

  public static final int ic_water_mark_none = 0x7f0702d2;

  public static final int ic_water_mark_remove = 0x7f0702d3;

  public static final int ic_water_mark_selected = 0x7f0702d4;

  public static final int ic_watermark_remove = 0x7f0702d5;

  public static final int ic_watermark_remove2 = 0x7f0702d6;

  public static final int ic_watermark_remove_2 = 0x7f0702d7;

  /**
   * The tile pair and its selector are contiguous at 0x7f0702d8 (close), 0x7f0702d9 (open) and
   * 0x7f0702da (selector), because "close" sorts before "open".
   */
  public static final int ic_watermark_tile_close = 0x7f0702d8;

  public static final int ic_watermark_tile_open = 0x7f0702d9;

  public static final int ic_watermark_tile_selector = 0x7f0702da;

  public static final int ic_wechat = 0x7f0702db;

  public static final int ic_wechat_grey = 0x7f0702dc;

  public static final int ic_weibo = 0x7f0702dd;

  public static final int ic_weibo_grey = 0x7f0702de;

  public static final int ic_weidian = 0x7f0702df;

  public static final int ic_weidian_grey = 0x7f0702e0;

  /**
   * The ic_x family runs 0x7f0702e1 to 0x7f0702e6: base, black, black_press, black_selector,
   * selected, selector. The plain _selected and _selector are 4 and 5 past the base.
   */
  public static final int ic_x = 0x7f0702e1;

  public static final int ic_x_black = 0x7f0702e2;

  public static final int ic_x_black_press = 0x7f0702e3;

  public static final int ic_x_black_selector = 0x7f0702e4;

  public static final int ic_x_selected = 0x7f0702e5;

  public static final int ic_x_selector = 0x7f0702e6;

  public static final int ic_xiaomilogo = 0x7f0702e7;

  /**
   * icon_ sorts after every ic_ name because the third characters compare as '_' (95) versus 'o'
   * (111). The ic_ run therefore ends at 0x7f0702e7 and this entry is 0x7f0702e8.
   */
  public static final int icon_web_authorize_titlebar_back = 0x7f0702e8;

  public static final int image_add_watermark = 0x7f0702e9;

  public static final int image_ai_matting = 0x7f0702ea;

  public static final int image_edit = 0x7f0702eb;

  public static final int image_remove_watermark = 0x7f0702ec;

  public static final int last_login = 0x7f0702ed;

  /**
   * The 32 numbered loading frames are contiguous from 0x7f0702ee. Frame k sits at 0x7f0702ee + k,
   * so loading_00010 is 0x7f0702f8 and loading_00031 is 0x7f07030d. Only inside this range does
   * the name's number give the offset.
   */
  public static final int loading_00000 = 0x7f0702ee;

  public static final int loading_00001 = 0x7f0702ef;

  public static final int loading_00002 = 0x7f0702f0;

  public static final int loading_00003 = 0x7f0702f1;

  public static final int loading_00004 = 0x7f0702f2;

  public static final int loading_00005 = 0x7f0702f3;

  public static final int loading_00006 = 0x7f0702f4;

  public static final int loading_00007 = 0x7f0702f5;

  public static final int loading_00008 = 0x7f0702f6;

  public static final int loading_00009 = 0x7f0702f7;

  public static final int loading_00010 = 0x7f0702f8;

  public static final int loading_00011 = 0x7f0702f9;

  public static final int loading_00012 = 0x7f0702fa;

  public static final int loading_00013 = 0x7f0702fb;

  public static final int loading_00014 = 0x7f0702fc;

  public static final int loading_00015 = 0x7f0702fd;

  public static final int loading_00016 = 0x7f0702fe;

  public static final int loading_00017 = 0x7f0702ff;

  /**
   * The frame formula still holds across the carry: 0x7f0702ee + 18 = 0x7f070300, which is the
   * value declared here.
   */
  public static final int loading_00018 = 0x7f070300;

  public static final int loading_00019 = 0x7f070301;

  public static final int loading_00020 = 0x7f070302;

  public static final int loading_00021 = 0x7f070303;

  public static final int loading_00022 = 0x7f070304;

  public static final int loading_00023 = 0x7f070305;

  public static final int loading_00024 = 0x7f070306;

  public static final int loading_00025 = 0x7f070307;

  public static final int loading_00026 = 0x7f070308;

  public static final int loading_00027 = 0x7f070309;

  public static final int loading_00028 = 0x7f07030a;

  public static final int loading_00029 = 0x7f07030b;

  public static final int loading_00030 = 0x7f07030c;

  /**
   * Last frame. The next value, 0x7f07030e, belongs to a login_ name, so stepping one past frame
   * 31 does not give another frame.
   */
  public static final int loading_00031 = 0x7f07030d;

  public static final int login_icon_phone = 0x7f07030e;

  public static final int login_icon_qq = 0x7f07030f;

  public static final int login_icon_wechat = 0x7f070310;

  /**
   * Seven material_ic_ entries, 0x7f070311 to 0x7f070317. They are distinct from the ic_ and mtrl_
   * groups despite the shared words.
   */
  public static final int material_ic_calendar_black_24dp = 0x7f070311;

  public static final int material_ic_clear_black_24dp = 0x7f070312;

  public static final int material_ic_edit_black_24dp = 0x7f070313;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070314;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070315;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f070316;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070317;

  /**
   * Five matting groups (discard, erase, keep, stroke, thickness) each list a disabled-style
   * state, _normal and _selected, in that order. Group g, state s is 0x7f070318 + 3·g + s, so
   * thickness _selected is 0x7f070318 + 12 + 2 = 0x7f070326. The first state is spelled _disable
   * for discard and keep but _disabled for the others.
   */
  public static final int matting_discard_disable = 0x7f070318;

  public static final int matting_discard_normal = 0x7f070319;

  public static final int matting_discard_selected = 0x7f07031a;

  public static final int matting_erase_disabled = 0x7f07031b;

  public static final int matting_erase_normal = 0x7f07031c;

  public static final int matting_erase_selected = 0x7f07031d;

  public static final int matting_keep_disable = 0x7f07031e;

  public static final int matting_keep_normal = 0x7f07031f;

  public static final int matting_keep_selected = 0x7f070320;

  public static final int matting_stroke_disabled = 0x7f070321;

  public static final int matting_stroke_normal = 0x7f070322;

  public static final int matting_stroke_selected = 0x7f070323;

  public static final int matting_thickness_disabled = 0x7f070324;

  public static final int matting_thickness_normal = 0x7f070325;

  public static final int matting_thickness_selected = 0x7f070326;

  /**
   * Nine mtrl_ entries, 0x7f070327 to 0x7f07032f, ending with the tabs indicator.
   */
  public static final int mtrl_dialog_background = 0x7f070327;

  public static final int mtrl_dropdown_arrow = 0x7f070328;

  public static final int mtrl_ic_arrow_drop_down = 0x7f070329;

  public static final int mtrl_ic_arrow_drop_up = 0x7f07032a;

  public static final int mtrl_ic_cancel = 0x7f07032b;

  public static final int mtrl_ic_error = 0x7f07032c;

  public static final int mtrl_popupmenu_background = 0x7f07032d;

  public static final int mtrl_popupmenu_background_dark = 0x7f07032e;

  public static final int mtrl_tabs_default_indicator = 0x7f07032f;

  public static final int mypage_picture_logo_logged_out = 0x7f070330;

  public static final int navigation_empty_icon = 0x7f070331;

  /**
   * Eleven notification_ entries run 0x7f070332 to 0x7f07033c. notify_panel_notification_icon_bg
   * follows at 0x7f07033d, since "notific" sorts before "notify" ('c' before 'y').
   */
  public static final int notification_action_background = 0x7f070332;

  public static final int notification_bg = 0x7f070333;

  public static final int notification_bg_low = 0x7f070334;

  public static final int notification_bg_low_normal = 0x7f070335;

  public static final int notification_bg_low_pressed = 0x7f070336;

  public static final int notification_bg_normal = 0x7f070337;

  public static final int notification_bg_normal_pressed = 0x7f070338;

  public static final int notification_icon_background = 0x7f070339;

  public static final int notification_template_icon_bg = 0x7f07033a;

  public static final int notification_template_icon_low_bg = 0x7f07033b;

  public static final int notification_tile_bg = 0x7f07033c;

  public static final int notify_panel_notification_icon_bg = 0x7f07033d;

  public static final int numberpicker_selection_divider = 0x7f07033e;

  public static final int paste_guide_desc = 0x7f07033f;

  public static final int paste_guide_known = 0x7f070340;

  public static final int paste_guide_topbar = 0x7f070341;

  public static final int paymentpage_alilpay = 0x7f070342;

  public static final int paymentpage_normal = 0x7f070343;

  public static final int paymentpage_selected = 0x7f070344;

  public static final int paymentpage_wechate = 0x7f070345;

  public static final int popup_icon_close = 0x7f070346;

  public static final int preference_list_divider_material = 0x7f070347;

  /**
   * progress_bar (0x7f070348) comes before progressbar_drawable (0x7f070349), because '_' sorts
   * before 'b'.
   */
  public static final int progress_bar = 0x7f070348;

  public static final int progressbar_drawable = 0x7f070349;

  public static final int rotate_degree_bar = 0x7f07034a;

  public static final int rotate_degree_pointer = 0x7f07034b;

  public static final int selector_web_authorize_titlebar_back = 0x7f07034c;

  /**
   * setting_question (0x7f07034d) sorts before the twelve settingpage_icon_ entries at 0x7f07034e
   * to 0x7f070359, because '_' comes before 'p'.
   */
  public static final int setting_question = 0x7f07034d;

  public static final int settingpage_icon_aboutus = 0x7f07034e;

  public static final int settingpage_icon_accountmanage = 0x7f07034f;

  public static final int settingpage_icon_complaints = 0x7f070350;

  public static final int settingpage_icon_delete = 0x7f070351;

  public static final int settingpage_icon_email = 0x7f070352;

  public static final int settingpage_icon_encouraging = 0x7f070353;

  public static final int settingpage_icon_enter = 0x7f070354;

  public static final int settingpage_icon_multi_language = 0x7f070355;

  public static final int settingpage_icon_number = 0x7f070356;

  public static final int settingpage_icon_qq = 0x7f070357;

  public static final int settingpage_icon_wechat = 0x7f070358;

  public static final int settingpage_icon_weibo = 0x7f070359;

  public static final int shadow = 0x7f07035a;

  /**
   * Four splash entries, 0x7f07035b to 0x7f07035e: the bare name, then _bg, _logo and _slogan.
   */
  public static final int splash = 0x7f07035b;

  public static final int splash_bg = 0x7f07035c;

  public static final int splash_logo = 0x7f07035d;

  public static final int splash_slogan = 0x7f07035e;

  public static final int test_custom_background = 0x7f07035f;

  public static final int tooltip_frame_dark = 0x7f070360;

  public static final int tooltip_frame_light = 0x7f070361;

  /**
   * The transform_ names are contiguous, unlike the edit_ corners: horizontal_edge 0x7f070362,
   * then lb, lt, rb and rt at 0x7f070363 to 0x7f070366, and vertical_edge 0x7f070367. Here the
   * four corners are lb + 0 to lb + 3.
   */
  public static final int transform_horizontal_edge = 0x7f070362;

  public static final int transform_lb_corner = 0x7f070363;

  public static final int transform_lt_corner = 0x7f070364;

  public static final int transform_rb_corner = 0x7f070365;

  public static final int transform_rt_corner = 0x7f070366;

  public static final int transform_vertical_edge = 0x7f070367;

  /**
   * From here three prefixed runs of 12, 17 and 6 entries cover 0x7f070368 to 0x7f07038a. Each run
   * is contiguous and follows the same character-code ordering.
   */
  public static final int umcsdk_check_image = 0x7f070368;

  public static final int umcsdk_load_dot_white = 0x7f070369;

  public static final int umcsdk_login_btn_bg = 0x7f07036a;

  public static final int umcsdk_mobile_logo = 0x7f07036b;

  public static final int umcsdk_return_bg = 0x7f07036c;

  public static final int umcsdk_shanyan_authbackground = 0x7f07036d;

  public static final int umcsdk_shanyan_btn_normal = 0x7f07036e;

  public static final int umcsdk_shanyan_btn_press = 0x7f07036f;

  public static final int umcsdk_shanyan_loading_bg = 0x7f070370;

  public static final int umcsdk_shanyan_progress_anim = 0x7f070371;

  public static final int umcsdk_shanyan_progress_bar_states = 0x7f070372;

  public static final int umcsdk_uncheck_image = 0x7f070373;

  public static final int umeng_socialize_alipay = 0x7f070374;

  public static final int umeng_socialize_back_icon = 0x7f070375;

  public static final int umeng_socialize_btn_bg = 0x7f070376;

  public static final int umeng_socialize_copy = 0x7f070377;

  public static final int umeng_socialize_copyurl = 0x7f070378;

  public static final int umeng_socialize_delete = 0x7f070379;

  public static final int umeng_socialize_edit_bg = 0x7f07037a;

  public static final int umeng_socialize_fav = 0x7f07037b;

  public static final int umeng_socialize_menu_default = 0x7f07037c;

  public static final int umeng_socialize_more = 0x7f07037d;

  public static final int umeng_socialize_qq = 0x7f07037e;

  public static final int umeng_socialize_qzone = 0x7f07037f;

  public static final int umeng_socialize_share_music = 0x7f070380;

  public static final int umeng_socialize_share_video = 0x7f070381;

  public static final int umeng_socialize_share_web = 0x7f070382;

  public static final int umeng_socialize_wechat = 0x7f070383;

  public static final int umeng_socialize_wxcircle = 0x7f070384;

  public static final int upsdk_btn_emphasis_normal_layer = 0x7f070385;

  public static final int upsdk_cancel_bg = 0x7f070386;

  public static final int upsdk_cancel_normal = 0x7f070387;

  public static final int upsdk_cancel_pressed_bg = 0x7f070388;

  public static final int upsdk_third_download_bg = 0x7f070389;

  public static final int upsdk_update_all_button = 0x7f07038a;

  /**
   * The final four vip_ entries run 0x7f07038b to 0x7f07038e, the highest value in the table.
   */
  public static final int vip_company_right_detail = 0x7f07038b;

  public static final int vip_personal_right_detail = 0x7f07038c;

  public static final int vip_profession_right_detail = 0x7f07038d;

  public static final int vip_team_right_detail = 0x7f07038e;

  /**
   * The private, empty constructor blocks instantiation from outside the class. All use of the
   * class goes through its static fields.
   */
  private R$drawable() {
  }
}
