package android.support.v7.mediarouter;

/**
 * Holds int identifiers in two nested groups: drawable names in drawable and string names in
 * string. Every field is public static final, so callers read them but can never reassign them.
 */
public final class R {

    /**
     * Each constant maps one name to one int. Values rise in the same order as the names, but they
     * have gaps, so a value cannot be worked out from its neighbour. For example, 2131230766 is
     * followed by 2131230768, and 2131230810 is followed by 2131231188.
     */
    public static final class drawable {
        /**
         * Fields with an initializer on their own line are compile-time constants. javac copies
         * their value into any class that references them, so changing a number here does not
         * reach callers until those callers are recompiled.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
        public static final int abc_action_bar_item_background_material = 2131230728;
        public static final int abc_btn_borderless_material = 2131230729;
        public static final int abc_btn_check_material = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
        public static final int abc_btn_colored_material = 2131230733;
        public static final int abc_btn_default_mtrl_shape = 2131230734;
        public static final int abc_btn_radio_material = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
        public static final int abc_cab_background_internal_bg = 2131230740;
        public static final int abc_cab_background_top_material = 2131230741;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
        public static final int abc_control_background_material = 2131230743;
        public static final int abc_dialog_material_background = 2131230744;
        public static final int abc_edit_text_material = 2131230745;
        public static final int abc_ic_ab_back_material = 2131230746;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
        public static final int abc_ic_clear_material = 2131230748;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
        public static final int abc_ic_go_search_api_material = 2131230750;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
        public static final int abc_ic_menu_overflow_material = 2131230753;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
        public static final int abc_ic_search_api_material = 2131230757;
        public static final int abc_ic_star_black_16dp = 2131230758;
        public static final int abc_ic_star_black_36dp = 2131230759;
        public static final int abc_ic_star_black_48dp = 2131230760;
        public static final int abc_ic_star_half_black_16dp = 2131230761;
        public static final int abc_ic_star_half_black_36dp = 2131230762;
        public static final int abc_ic_star_half_black_48dp = 2131230763;
        public static final int abc_ic_voice_search_api_material = 2131230764;
        public static final int abc_item_background_holo_dark = 2131230765;
        public static final int abc_item_background_holo_light = 2131230766;
        /**
         * The value 2131230767 is skipped between the previous field and this one. No name in this
         * class holds that number, so nothing should assume every value in the range has a field.
         */
        public static final int abc_list_divider_mtrl_alpha = 2131230768;
        public static final int abc_list_focused_holo = 2131230769;
        public static final int abc_list_longpressed_holo = 2131230770;
        public static final int abc_list_pressed_holo_dark = 2131230771;
        public static final int abc_list_pressed_holo_light = 2131230772;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230773;
        public static final int abc_list_selector_background_transition_holo_light = 2131230774;
        public static final int abc_list_selector_disabled_holo_dark = 2131230775;
        public static final int abc_list_selector_disabled_holo_light = 2131230776;
        public static final int abc_list_selector_holo_dark = 2131230777;
        public static final int abc_list_selector_holo_light = 2131230778;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;
        public static final int abc_popup_background_mtrl_mult = 2131230780;
        public static final int abc_ratingbar_indicator_material = 2131230781;
        public static final int abc_ratingbar_material = 2131230782;
        public static final int abc_ratingbar_small_material = 2131230783;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230788;
        public static final int abc_seekbar_thumb_material = 2131230789;
        public static final int abc_seekbar_tick_mark_material = 2131230790;
        public static final int abc_seekbar_track_material = 2131230791;
        public static final int abc_spinner_mtrl_am_alpha = 2131230792;
        public static final int abc_spinner_textfield_background_material = 2131230793;
        public static final int abc_switch_thumb_material = 2131230794;
        public static final int abc_switch_track_mtrl_alpha = 2131230795;
        public static final int abc_tab_indicator_material = 2131230796;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
        public static final int abc_text_cursor_material = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230804;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;
        public static final int abc_textfield_search_material = 2131230809;
        public static final int abc_vector_test = 2131230810;
        /**
         * The numbers jump here from 2131230810 to 2131231188. The ic_ entries continue upward
         * from there, still in name order.
         */
        public static final int ic_audiotrack_dark = 2131231188;
        public static final int ic_audiotrack_light = 2131231189;
        public static final int ic_dialog_close_dark = 2131231196;
        public static final int ic_dialog_close_light = 2131231197;
        /**
         * The sixteen collapse frames, 00 to 15, take consecutive values 2131231203 to 2131231218.
         * Index arithmetic such as base + i stays inside this run only while i is 0..15.
         */
        public static final int ic_group_collapse_00 = 2131231203;
        public static final int ic_group_collapse_01 = 2131231204;
        public static final int ic_group_collapse_02 = 2131231205;
        public static final int ic_group_collapse_03 = 2131231206;
        public static final int ic_group_collapse_04 = 2131231207;
        public static final int ic_group_collapse_05 = 2131231208;
        public static final int ic_group_collapse_06 = 2131231209;
        public static final int ic_group_collapse_07 = 2131231210;
        public static final int ic_group_collapse_08 = 2131231211;
        public static final int ic_group_collapse_09 = 2131231212;
        public static final int ic_group_collapse_10 = 2131231213;
        public static final int ic_group_collapse_11 = 2131231214;
        public static final int ic_group_collapse_12 = 2131231215;
        public static final int ic_group_collapse_13 = 2131231216;
        public static final int ic_group_collapse_14 = 2131231217;
        public static final int ic_group_collapse_15 = 2131231218;
        /**
         * The sixteen expand frames follow straight on from the collapse run, at 2131231219 to
         * 2131231234. Going past 15 from the collapse base lands on the expand frames, not on an
         * error.
         */
        public static final int ic_group_expand_00 = 2131231219;
        public static final int ic_group_expand_01 = 2131231220;
        public static final int ic_group_expand_02 = 2131231221;
        public static final int ic_group_expand_03 = 2131231222;
        public static final int ic_group_expand_04 = 2131231223;
        public static final int ic_group_expand_05 = 2131231224;
        public static final int ic_group_expand_06 = 2131231225;
        public static final int ic_group_expand_07 = 2131231226;
        public static final int ic_group_expand_08 = 2131231227;
        public static final int ic_group_expand_09 = 2131231228;
        public static final int ic_group_expand_10 = 2131231229;
        public static final int ic_group_expand_11 = 2131231230;
        public static final int ic_group_expand_12 = 2131231231;
        public static final int ic_group_expand_13 = 2131231232;
        public static final int ic_group_expand_14 = 2131231233;
        public static final int ic_group_expand_15 = 2131231234;
        public static final int ic_media_pause_dark = 2131231246;
        public static final int ic_media_pause_light = 2131231247;
        public static final int ic_media_play_dark = 2131231248;
        public static final int ic_media_play_light = 2131231249;
        public static final int ic_media_stop_dark = 2131231250;
        public static final int ic_media_stop_light = 2131231251;
        /**
         * Dark and light variants alternate for each frame number, 00 to 30. The dark value is
         * always even here and the matching light value is the next odd number. For example, 00 is
         * 2131231256 and 2131231257, and 30 is 2131231316 and 2131231317, which makes 62 entries
         * in total.
         */
        public static final int ic_mr_button_connected_00_dark = 2131231256;
        public static final int ic_mr_button_connected_00_light = 2131231257;
        public static final int ic_mr_button_connected_01_dark = 2131231258;
        public static final int ic_mr_button_connected_01_light = 2131231259;
        public static final int ic_mr_button_connected_02_dark = 2131231260;
        public static final int ic_mr_button_connected_02_light = 2131231261;
        public static final int ic_mr_button_connected_03_dark = 2131231262;
        public static final int ic_mr_button_connected_03_light = 2131231263;
        public static final int ic_mr_button_connected_04_dark = 2131231264;
        public static final int ic_mr_button_connected_04_light = 2131231265;
        public static final int ic_mr_button_connected_05_dark = 2131231266;
        public static final int ic_mr_button_connected_05_light = 2131231267;
        public static final int ic_mr_button_connected_06_dark = 2131231268;
        public static final int ic_mr_button_connected_06_light = 2131231269;
        public static final int ic_mr_button_connected_07_dark = 2131231270;
        public static final int ic_mr_button_connected_07_light = 2131231271;
        public static final int ic_mr_button_connected_08_dark = 2131231272;
        public static final int ic_mr_button_connected_08_light = 2131231273;
        public static final int ic_mr_button_connected_09_dark = 2131231274;
        public static final int ic_mr_button_connected_09_light = 2131231275;
        public static final int ic_mr_button_connected_10_dark = 2131231276;
        public static final int ic_mr_button_connected_10_light = 2131231277;
        public static final int ic_mr_button_connected_11_dark = 2131231278;
        public static final int ic_mr_button_connected_11_light = 2131231279;
        public static final int ic_mr_button_connected_12_dark = 2131231280;
        public static final int ic_mr_button_connected_12_light = 2131231281;
        public static final int ic_mr_button_connected_13_dark = 2131231282;
        public static final int ic_mr_button_connected_13_light = 2131231283;
        public static final int ic_mr_button_connected_14_dark = 2131231284;
        public static final int ic_mr_button_connected_14_light = 2131231285;
        public static final int ic_mr_button_connected_15_dark = 2131231286;
        public static final int ic_mr_button_connected_15_light = 2131231287;
        public static final int ic_mr_button_connected_16_dark = 2131231288;
        public static final int ic_mr_button_connected_16_light = 2131231289;
        public static final int ic_mr_button_connected_17_dark = 2131231290;
        public static final int ic_mr_button_connected_17_light = 2131231291;
        public static final int ic_mr_button_connected_18_dark = 2131231292;
        public static final int ic_mr_button_connected_18_light = 2131231293;
        public static final int ic_mr_button_connected_19_dark = 2131231294;
        public static final int ic_mr_button_connected_19_light = 2131231295;
        public static final int ic_mr_button_connected_20_dark = 2131231296;
        public static final int ic_mr_button_connected_20_light = 2131231297;
        public static final int ic_mr_button_connected_21_dark = 2131231298;
        public static final int ic_mr_button_connected_21_light = 2131231299;
        public static final int ic_mr_button_connected_22_dark = 2131231300;
        public static final int ic_mr_button_connected_22_light = 2131231301;
        public static final int ic_mr_button_connected_23_dark = 2131231302;
        public static final int ic_mr_button_connected_23_light = 2131231303;
        public static final int ic_mr_button_connected_24_dark = 2131231304;
        public static final int ic_mr_button_connected_24_light = 2131231305;
        public static final int ic_mr_button_connected_25_dark = 2131231306;
        public static final int ic_mr_button_connected_25_light = 2131231307;
        public static final int ic_mr_button_connected_26_dark = 2131231308;
        public static final int ic_mr_button_connected_26_light = 2131231309;
        public static final int ic_mr_button_connected_27_dark = 2131231310;
        public static final int ic_mr_button_connected_27_light = 2131231311;
        public static final int ic_mr_button_connected_28_dark = 2131231312;
        public static final int ic_mr_button_connected_28_light = 2131231313;
        public static final int ic_mr_button_connected_29_dark = 2131231314;
        public static final int ic_mr_button_connected_29_light = 2131231315;
        public static final int ic_mr_button_connected_30_dark = 2131231316;
        public static final int ic_mr_button_connected_30_light = 2131231317;
        /**
         * The connecting frames follow the same alternating dark/light pattern. They start right
         * after connected_30_light, at 2131231318 for 00 dark, and end at 2131231379 for 30 light.
         */
        public static final int ic_mr_button_connecting_00_dark = 2131231318;
        public static final int ic_mr_button_connecting_00_light = 2131231319;
        public static final int ic_mr_button_connecting_01_dark = 2131231320;
        public static final int ic_mr_button_connecting_01_light = 2131231321;
        public static final int ic_mr_button_connecting_02_dark = 2131231322;
        public static final int ic_mr_button_connecting_02_light = 2131231323;
        public static final int ic_mr_button_connecting_03_dark = 2131231324;
        public static final int ic_mr_button_connecting_03_light = 2131231325;
        public static final int ic_mr_button_connecting_04_dark = 2131231326;
        public static final int ic_mr_button_connecting_04_light = 2131231327;
        public static final int ic_mr_button_connecting_05_dark = 2131231328;
        public static final int ic_mr_button_connecting_05_light = 2131231329;
        public static final int ic_mr_button_connecting_06_dark = 2131231330;
        public static final int ic_mr_button_connecting_06_light = 2131231331;
        public static final int ic_mr_button_connecting_07_dark = 2131231332;
        public static final int ic_mr_button_connecting_07_light = 2131231333;
        public static final int ic_mr_button_connecting_08_dark = 2131231334;
        public static final int ic_mr_button_connecting_08_light = 2131231335;
        public static final int ic_mr_button_connecting_09_dark = 2131231336;
        public static final int ic_mr_button_connecting_09_light = 2131231337;
        public static final int ic_mr_button_connecting_10_dark = 2131231338;
        public static final int ic_mr_button_connecting_10_light = 2131231339;
        public static final int ic_mr_button_connecting_11_dark = 2131231340;
        public static final int ic_mr_button_connecting_11_light = 2131231341;
        public static final int ic_mr_button_connecting_12_dark = 2131231342;
        public static final int ic_mr_button_connecting_12_light = 2131231343;
        public static final int ic_mr_button_connecting_13_dark = 2131231344;
        public static final int ic_mr_button_connecting_13_light = 2131231345;
        public static final int ic_mr_button_connecting_14_dark = 2131231346;
        public static final int ic_mr_button_connecting_14_light = 2131231347;
        public static final int ic_mr_button_connecting_15_dark = 2131231348;
        public static final int ic_mr_button_connecting_15_light = 2131231349;
        public static final int ic_mr_button_connecting_16_dark = 2131231350;
        public static final int ic_mr_button_connecting_16_light = 2131231351;
        public static final int ic_mr_button_connecting_17_dark = 2131231352;
        public static final int ic_mr_button_connecting_17_light = 2131231353;
        public static final int ic_mr_button_connecting_18_dark = 2131231354;
        public static final int ic_mr_button_connecting_18_light = 2131231355;
        public static final int ic_mr_button_connecting_19_dark = 2131231356;
        public static final int ic_mr_button_connecting_19_light = 2131231357;
        public static final int ic_mr_button_connecting_20_dark = 2131231358;
        public static final int ic_mr_button_connecting_20_light = 2131231359;
        public static final int ic_mr_button_connecting_21_dark = 2131231360;
        public static final int ic_mr_button_connecting_21_light = 2131231361;
        public static final int ic_mr_button_connecting_22_dark = 2131231362;
        public static final int ic_mr_button_connecting_22_light = 2131231363;
        public static final int ic_mr_button_connecting_23_dark = 2131231364;
        public static final int ic_mr_button_connecting_23_light = 2131231365;
        public static final int ic_mr_button_connecting_24_dark = 2131231366;
        public static final int ic_mr_button_connecting_24_light = 2131231367;
        public static final int ic_mr_button_connecting_25_dark = 2131231368;
        public static final int ic_mr_button_connecting_25_light = 2131231369;
        public static final int ic_mr_button_connecting_26_dark = 2131231370;
        public static final int ic_mr_button_connecting_26_light = 2131231371;
        public static final int ic_mr_button_connecting_27_dark = 2131231372;
        public static final int ic_mr_button_connecting_27_light = 2131231373;
        public static final int ic_mr_button_connecting_28_dark = 2131231374;
        public static final int ic_mr_button_connecting_28_light = 2131231375;
        public static final int ic_mr_button_connecting_29_dark = 2131231376;
        public static final int ic_mr_button_connecting_29_light = 2131231377;
        public static final int ic_mr_button_connecting_30_dark = 2131231378;
        public static final int ic_mr_button_connecting_30_light = 2131231379;
        /**
         * The disabled, disconnected and grey entries follow straight on from the connecting run,
         * at 2131231380 to 2131231384.
         */
        public static final int ic_mr_button_disabled_dark = 2131231380;
        public static final int ic_mr_button_disabled_light = 2131231381;
        public static final int ic_mr_button_disconnected_dark = 2131231382;
        public static final int ic_mr_button_disconnected_light = 2131231383;
        public static final int ic_mr_button_grey = 2131231384;
        /**
         * Unlike the ic_mr_button runs, this group is ordered by name rather than paired
         * dark/light. speaker_dark is 2131231419, the two speaker_group entries come next, and
         * speaker_light only follows after them at 2131231422.
         */
        public static final int ic_vol_type_speaker_dark = 2131231419;
        public static final int ic_vol_type_speaker_group_dark = 2131231420;
        public static final int ic_vol_type_speaker_group_light = 2131231421;
        public static final int ic_vol_type_speaker_light = 2131231422;
        public static final int ic_vol_type_tv_dark = 2131231423;
        public static final int ic_vol_type_tv_light = 2131231424;
        public static final int mr_button_connected_dark = 2131231429;
        public static final int mr_button_connected_light = 2131231430;
        public static final int mr_button_connecting_dark = 2131231431;
        public static final int mr_button_connecting_light = 2131231432;
        public static final int mr_button_dark = 2131231433;
        public static final int mr_button_light = 2131231434;
        public static final int mr_dialog_close_dark = 2131231435;
        public static final int mr_dialog_close_light = 2131231436;
        public static final int mr_dialog_material_background_dark = 2131231437;
        public static final int mr_dialog_material_background_light = 2131231438;
        /**
         * This field has no initializer here, so it is a blank final that the static block
         * assigns. Because it is not a constant expression, javac does not copy its value into
         * other classes; each read goes through the field at run time.
         */
        public static final int mr_group_collapse;
        /**
         * This is also a blank final, set in the static block right after mr_group_collapse. It
         * must be assigned exactly once there, or the class will not compile.
         */
        public static final int mr_group_expand;
        /**
         * Numbering resumes at 2131231441. This leaves 2131231439 and 2131231440 for the two blank
         * finals above, which the static block fills in.
         */
        public static final int mr_media_pause_dark = 2131231441;
        public static final int mr_media_pause_light = 2131231442;
        public static final int mr_media_play_dark = 2131231443;
        public static final int mr_media_play_light = 2131231444;
        public static final int mr_media_stop_dark = 2131231445;
        public static final int mr_media_stop_light = 2131231446;
        public static final int mr_vol_type_audiotrack_dark = 2131231447;
        public static final int mr_vol_type_audiotrack_light = 2131231448;
        public static final int notification_action_background = 2131231454;
        public static final int notification_bg = 2131231455;
        public static final int notification_bg_low = 2131231456;
        public static final int notification_bg_low_normal = 2131231457;
        public static final int notification_bg_low_pressed = 2131231458;
        public static final int notification_bg_normal = 2131231459;
        public static final int notification_bg_normal_pressed = 2131231460;
        public static final int notification_icon_background = 2131231461;
        public static final int notification_template_icon_bg = 2131231462;
        public static final int notification_template_icon_low_bg = 2131231463;
        public static final int notification_tile_bg = 2131231464;
        public static final int notify_panel_notification_icon_bg = 2131231465;
        /**
         * The numbers jump from 2131231465 to 2131231708 here, so the tooltip pair is not adjacent
         * to the notification entries.
         */
        public static final int tooltip_frame_dark = 2131231708;
        public static final int tooltip_frame_light = 2131231709;

        static {
            // The value 2131231439 fills the gap between mr_dialog_material_background_light
            // (2131231438) and mr_media_pause_dark (2131231441). This keeps the run consecutive.
            mr_group_collapse = 2131231439;
            // The value 2131231440 directly follows mr_group_collapse. Keeping these two adjacent
            // matches the ordering of the names.
            mr_group_expand = 2131231440;
        }
    }

    /**
     * Holds the text-style identifiers. The same rule applies as in drawable: initialized fields are
     * inlined at compile time, while blank finals are read at run time after the static block has
     * run.
     */
    public static final class string {
        public static final int abc_action_bar_home_description = 2131689473;
        public static final int abc_action_bar_up_description = 2131689474;
        public static final int abc_action_menu_overflow_description = 2131689475;
        public static final int abc_action_mode_done = 2131689476;
        public static final int abc_activity_chooser_view_see_all = 2131689477;
        public static final int abc_activitychooserview_choose_application = 2131689478;
        public static final int abc_capital_off = 2131689479;
        public static final int abc_capital_on = 2131689480;
        public static final int abc_font_family_body_1_material = 2131689481;
        public static final int abc_font_family_body_2_material = 2131689482;
        public static final int abc_font_family_button_material = 2131689483;
        public static final int abc_font_family_caption_material = 2131689484;
        public static final int abc_font_family_display_1_material = 2131689485;
        public static final int abc_font_family_display_2_material = 2131689486;
        public static final int abc_font_family_display_3_material = 2131689487;
        public static final int abc_font_family_display_4_material = 2131689488;
        public static final int abc_font_family_headline_material = 2131689489;
        public static final int abc_font_family_menu_material = 2131689490;
        public static final int abc_font_family_subhead_material = 2131689491;
        public static final int abc_font_family_title_material = 2131689492;
        /**
         * Values 2131689493 to 2131689502 are skipped between the last font_family entry and this
         * one. No field in this class uses them.
         */
        public static final int abc_search_hint = 2131689503;
        public static final int abc_searchview_description_clear = 2131689504;
        public static final int abc_searchview_description_query = 2131689505;
        public static final int abc_searchview_description_search = 2131689506;
        public static final int abc_searchview_description_submit = 2131689507;
        public static final int abc_searchview_description_voice = 2131689508;
        public static final int abc_shareactionprovider_share_with = 2131689509;
        public static final int abc_shareactionprovider_share_with_application = 2131689510;
        public static final int abc_toolbar_collapse_description = 2131689511;
        /**
         * The numbers jump from 2131689511 to 2131689642 here. The mr_ entries then run
         * consecutively, except where a blank final takes a slot that the static block fills.
         */
        public static final int mr_button_content_description = 2131689642;
        public static final int mr_cast_button_connected = 2131689643;
        public static final int mr_cast_button_connecting = 2131689644;
        public static final int mr_cast_button_disconnected = 2131689645;
        public static final int mr_chooser_searching = 2131689646;
        public static final int mr_chooser_title = 2131689647;
        public static final int mr_controller_album_art = 2131689648;
        public static final int mr_controller_casting_screen = 2131689649;
        public static final int mr_controller_close_description = 2131689650;
        /**
         * This is a blank final assigned in the static block. Its slot, 2131689651, lies between
         * mr_controller_close_description and mr_controller_disconnect.
         */
        public static final int mr_controller_collapse_group;
        public static final int mr_controller_disconnect = 2131689652;
        /**
         * This is a blank final assigned in the static block. Its slot, 2131689653, lies between
         * mr_controller_disconnect and mr_controller_no_info_available.
         */
        public static final int mr_controller_expand_group;
        public static final int mr_controller_no_info_available = 2131689654;
        public static final int mr_controller_no_media_selected = 2131689655;
        public static final int mr_controller_pause = 2131689656;
        public static final int mr_controller_play = 2131689657;
        public static final int mr_controller_stop = 2131689658;
        public static final int mr_controller_stop_casting = 2131689659;
        public static final int mr_controller_volume_slider = 2131689660;
        /**
         * This is a blank final assigned in the static block, as 2131689661. It comes right after
         * mr_controller_volume_slider at 2131689660.
         */
        public static final int mr_system_route_name;
        /**
         * This is a blank final assigned in the static block, as 2131689662. That is one above
         * mr_system_route_name.
         */
        public static final int mr_user_route_category_name;
        /**
         * The numbers jump from the last mr_ slot, 2131689662, to 2131689692 here.
         */
        public static final int search_menu_title = 2131689692;
        public static final int status_bar_notification_info_overflow = 2131689703;

        static {
            // The value 2131689651 fits between 2131689650 and 2131689652, so the mr_controller
            // run stays gap-free.
            mr_controller_collapse_group = 2131689651;
            // The value 2131689653 fits between 2131689652 and 2131689654.
            mr_controller_expand_group = 2131689653;
            // The value 2131689661 follows mr_controller_volume_slider at 2131689660.
            mr_system_route_name = 2131689661;
            // The value 2131689662 follows mr_system_route_name. It is the highest mr_ value in string.
            mr_user_route_category_name = 2131689662;
        }
    }
}
