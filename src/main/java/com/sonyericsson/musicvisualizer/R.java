package com.sonyericsson.musicvisualizer;

public final class R {
    public static final class style {
        public static final int CustomSeekBar = 2131230721;
        public static final int MusicVisualizerActionBar = 2131230722;
        public static final int MusicVisualizerTheme = 2131230720;
    }
    public static final class string {
        public static final int visualizer_strings_about_dialog_desc_dcs_lists_txt = 2131165221;
        public static final int visualizer_strings_about_dialog_desc_sony_txt = 2131165220;
        public static final int visualizer_strings_about_dialog_desc_version_txt = 2131165219;
        public static final int visualizer_strings_about_dialog_title_txt = 2131165199;
        public static final int visualizer_strings_actionbar_app_name_txt = 2131165215;
        public static final int visualizer_strings_actionbar_legal_txt = 2131165202;
        public static final int visualizer_strings_actionbar_select_theme_txt = 2131165200;
        public static final int visualizer_strings_app_name_txt = 2131165184;
        public static final int visualizer_strings_error_dialog_desc_txt = 2131165185;
        public static final int visualizer_strings_error_toast_txt = 2131165186;
        public static final int visualizer_strings_error_unknown_content_toast_txt = 2131165201;
        public static final int visualizer_strings_miniplayer_talk_albumart_txt = 2131165218;
        public static final int visualizer_strings_miniplayer_talk_next_txt = 2131165206;
        public static final int visualizer_strings_miniplayer_talk_pause_txt = 2131165209;
        public static final int visualizer_strings_miniplayer_talk_play_txt = 2131165208;
        public static final int visualizer_strings_miniplayer_talk_player_hide_txt = 2131165210;
        public static final int visualizer_strings_miniplayer_talk_player_show_txt = 2131165211;
        public static final int visualizer_strings_miniplayer_talk_previous_txt = 2131165205;
        public static final int visualizer_strings_miniplayer_talk_track_changed_txt = 2131165207;
        public static final int visualizer_strings_miniplayer_unknown_album_txt = 2131165217;
        public static final int visualizer_strings_miniplayer_unknown_artist_txt = 2131165204;
        public static final int visualizer_strings_miniplayer_unknown_track_txt = 2131165203;
        public static final int visualizer_strings_playback_error_generic_failure_txt = 2131165212;
        public static final int visualizer_strings_playback_error_media_security_txt = 2131165214;
        public static final int visualizer_strings_playback_error_media_unknown_txt = 2131165213;
        public static final int visualizer_strings_theme_dialog_albums_txt = 2131165192;
        public static final int visualizer_strings_theme_dialog_animal_txt = 2131165191;
        public static final int visualizer_strings_theme_dialog_balloon_txt = 2131165189;
        public static final int visualizer_strings_theme_dialog_gate_txt = 2131165188;
        public static final int visualizer_strings_theme_dialog_glow_txt = 2131165190;
        public static final int visualizer_strings_theme_dialog_graffiti_txt = 2131165193;
        public static final int visualizer_strings_theme_dialog_random_txt = 2131165195;
        public static final int visualizer_strings_theme_dialog_sumi_txt = 2131165194;
        public static final int visualizer_strings_theme_dialog_title_txt = 2131165187;
        public static final int visualizer_strings_tips_dialog_desc_txt = 2131165197;
        public static final int visualizer_strings_tips_dialog_dont_show_me_txt = 2131165198;
        public static final int visualizer_strings_tips_dialog_title_txt = 2131165196;
        public static final int visualizer_strings_visual_unknown_txt = 2131165216;
    }
    public static final class menu {
        public static final int menu = 2131296256;
    }
    public static final class layout {
        public static final int miniplayer = 2130903040;
    }
    public static final class id {
        public static final int album_art = 2131361797;
        public static final int album_art_bg = 2131361796;
        public static final int album_art_focused = 2131361794;
        public static final int album_art_layout = 2131361793;
        public static final int album_art_progress = 2131361798;
        public static final int album_name = 2131361805;
        public static final int artist_name = 2131361803;
        public static final int info = 2131361813;
        public static final int layout_background = 2131361792;
        public static final int mergin_plugin_icon = 2131361807;
        public static final int mode_change = 2131361801;
        public static final int mode_change_hide = 2131361811;
        public static final int next_button = 2131361810;
        public static final int play_pause_button = 2131361809;
        public static final int plugin_icon = 2131361806;
        public static final int plugin_icon_layout = 2131361804;
        public static final int prev_button = 2131361795;
        public static final int theme = 2131361812;
        public static final int three_button_layout = 2131361808;
        public static final int track_info = 2131361800;
        public static final int track_name = 2131361802;
        public static final int verticalLine = 2131361799;
    }
    public static final class drawable {
        public static final int custom_seekbar = 2130837504;
        public static final int default_album = 2130837505;
        public static final int miniplayer_maximize_focused = 2130837506;
        public static final int miniplayer_maximize_normal = 2130837507;
        public static final int miniplayer_maximize_pressed = 2130837508;
        public static final int miniplayer_minimize_focused = 2130837509;
        public static final int miniplayer_minimize_normal = 2130837510;
        public static final int miniplayer_minimize_pressed = 2130837511;
        public static final int music_actionbar_bg = 2130837512;
        public static final int music_app_icon = 2130837513;
        public static final int music_next_focused = 2130837514;
        public static final int music_next_normal = 2130837515;
        public static final int music_next_pressed = 2130837516;
        public static final int music_playview_albumart_selector = 2130837517;
        public static final int music_playview_albumart_selector_press = 2130837518;
        public static final int music_playview_hide_selector = 2130837519;
        public static final int music_playview_next_selector = 2130837520;
        public static final int music_playview_pause_selector = 2130837521;
        public static final int music_playview_play_selector = 2130837522;
        public static final int music_playview_previous_selector = 2130837523;
        public static final int music_playview_show_selector = 2130837524;
        public static final int music_previous_focused = 2130837525;
        public static final int music_previous_normal = 2130837526;
        public static final int music_previous_pressed = 2130837527;
        public static final int music_progress_bar_bg = 2130837528;
        public static final int music_progress_bar_indicator = 2130837529;
        public static final int pause_focused = 2130837530;
        public static final int pause_pressed = 2130837531;
        public static final int play_focused = 2130837532;
        public static final int play_pause_00001 = 2130837533;
        public static final int play_pause_00002 = 2130837534;
        public static final int play_pause_00003 = 2130837535;
        public static final int play_pause_00004 = 2130837536;
        public static final int play_pause_00005 = 2130837537;
        public static final int play_pause_00006 = 2130837538;
        public static final int play_pause_00007 = 2130837539;
        public static final int play_pause_00008 = 2130837540;
        public static final int play_pause_00009 = 2130837541;
        public static final int play_pause_00010 = 2130837542;
        public static final int play_pause_00011 = 2130837543;
        public static final int play_pause_00012 = 2130837544;
        public static final int play_pause_00013 = 2130837545;
        public static final int play_pause_00014 = 2130837546;
        public static final int play_pause_00015 = 2130837547;
        public static final int play_pause_00016 = 2130837548;
        public static final int play_pause_00017 = 2130837549;
        public static final int play_pause_00018 = 2130837550;
        public static final int play_pause_00019 = 2130837551;
        public static final int play_pressed = 2130837552;
        public static final int pressed_state = 2130837553;
        public static final int visualizer_default_album = 2130837554;
        public static final int visualizer_default_album_focused = 2130837555;
    }
    public static final class dimen {
        public static final int play_size = 2131099649;
        public static final int plugin_icon_height = 2131099651;
        public static final int plugin_icon_width = 2131099650;
        public static final int three_button_layout_size = 2131099648;
    }
    public static final class color {
        public static final int art_pane_title_shadow_color = 2131034115;
        public static final int art_pane_title_text_color = 2131034116;
        public static final int pressed = 2131034118;
        public static final int transparent_art_pane_end = 2131034114;
        public static final int transparent_art_pane_middle = 2131034113;
        public static final int transparent_art_pane_start = 2131034112;
        public static final int walkman_orange = 2131034117;
    }
    public static final class attr {
    }
    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int fadein_fast = 2130968577;
        public static final int fadeout = 2130968578;
        public static final int fadeout_fast = 2130968579;
        public static final int miniplayer_close = 2130968580;
        public static final int miniplayer_open = 2130968581;
        public static final int modechange_fadein = 2130968582;
        public static final int modechange_fadeout = 2130968583;
    }
}
