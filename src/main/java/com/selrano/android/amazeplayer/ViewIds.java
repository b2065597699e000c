/*
 * Holds a fixed table of 431 named int constants, with no methods and no state that changes after
 * class loading. Names appear in ASCII order, so the seven names that start with a capital letter
 * come before all lowercase ones. Values rise by exactly one per name, from 2131230720 at ALT to
 * 2131231150 at wrap_content, so no two fields share a value. Each field is static final with a
 * literal initializer, which makes it a compile-time constant: Java copies the number into any
 * class that reads it, and the field can serve as a switch case label.
 */
package com.selrano.android.amazeplayer;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry nothing of its own because every member is
 * static.
 */
public final class ViewIds {
    /**
     * Any field's value is 2131230720 plus its zero-based place in this list. SYM is seventh,
     * place 6, so it holds 2131230726.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    /**
     * LinearLayout1 sorts between FUNCTION and META because characters are compared one at a time
     * and 'F' < 'L' < 'M'. Capital letters rank below every lowercase letter in ASCII, which keeps
     * the whole capital-initial block ahead of accessibility_action_clickable_span.
     */
    public static final int LinearLayout1 = 2131230723;
    public static final int META = 2131230724;
    public static final int SHIFT = 2131230725;
    public static final int SYM = 2131230726;
    /**
     * This is the first lowercase name, at place 7, giving 2131230727. The block of custom-action
     * fields that follows starts one higher.
     */
    public static final int accessibility_action_clickable_span = 2131230727;
    public static final int accessibility_custom_action_0 = 2131230728;
    /**
     * Suffixes compare as text, not as numbers. "1" is a prefix of "10", so _1 takes 2131230729
     * and _10 comes right after it at 2131230730.
     */
    public static final int accessibility_custom_action_1 = 2131230729;
    public static final int accessibility_custom_action_10 = 2131230730;
    public static final int accessibility_custom_action_11 = 2131230731;
    public static final int accessibility_custom_action_12 = 2131230732;
    public static final int accessibility_custom_action_13 = 2131230733;
    public static final int accessibility_custom_action_14 = 2131230734;
    public static final int accessibility_custom_action_15 = 2131230735;
    public static final int accessibility_custom_action_16 = 2131230736;
    public static final int accessibility_custom_action_17 = 2131230737;
    public static final int accessibility_custom_action_18 = 2131230738;
    public static final int accessibility_custom_action_19 = 2131230739;
    /**
     * _2 lands at 2131230740, after all ten of _10 through _19. An action index n therefore cannot
     * be turned into its constant as 2131230728 + n. For n = 2 that sum is 2131230730, which is
     * the value of _10, so look the field up by its name.
     */
    public static final int accessibility_custom_action_2 = 2131230740;
    public static final int accessibility_custom_action_20 = 2131230741;
    public static final int accessibility_custom_action_21 = 2131230742;
    public static final int accessibility_custom_action_22 = 2131230743;
    public static final int accessibility_custom_action_23 = 2131230744;
    public static final int accessibility_custom_action_24 = 2131230745;
    public static final int accessibility_custom_action_25 = 2131230746;
    public static final int accessibility_custom_action_26 = 2131230747;
    public static final int accessibility_custom_action_27 = 2131230748;
    public static final int accessibility_custom_action_28 = 2131230749;
    public static final int accessibility_custom_action_29 = 2131230750;
    /**
     * _3 is 2131230751, placed after _29 and before _30 and _31, again by text order.
     */
    public static final int accessibility_custom_action_3 = 2131230751;
    public static final int accessibility_custom_action_30 = 2131230752;
    public static final int accessibility_custom_action_31 = 2131230753;
    public static final int accessibility_custom_action_4 = 2131230754;
    public static final int accessibility_custom_action_5 = 2131230755;
    public static final int accessibility_custom_action_6 = 2131230756;
    public static final int accessibility_custom_action_7 = 2131230757;
    public static final int accessibility_custom_action_8 = 2131230758;
    /**
     * _9 closes the run at 2131230759. The 32 custom-action fields fill 2131230728 through
     * 2131230759 with no gaps, but not in the numeric order of their suffixes.
     */
    public static final int accessibility_custom_action_9 = 2131230759;
    /**
     * action0 follows the accessibility block because "acc" sorts before "act" ('c' < 't'). It
     * precedes actionBarDivider because the digit '0' (48) ranks below 'B' (66).
     */
    public static final int action0 = 2131230760;
    public static final int actionBarDivider = 2131230761;
    /**
     * action_bar comes after actionBarDivider because 'B' (66) ranks below '_' (95). It comes
     * before action_bar_activity_content because a name that is a prefix of another always sorts
     * first.
     */
    public static final int action_bar = 2131230762;
    public static final int action_bar_activity_content = 2131230763;
    public static final int action_bar_container = 2131230764;
    public static final int action_bar_root = 2131230765;
    public static final int action_bar_spinner = 2131230766;
    public static final int action_bar_subtitle = 2131230767;
    public static final int action_bar_title = 2131230768;
    public static final int action_container = 2131230769;
    public static final int action_context_bar = 2131230770;
    public static final int action_divider = 2131230771;
    public static final int action_image = 2131230772;
    public static final int action_menu_divider = 2131230773;
    public static final int action_menu_presenter = 2131230774;
    public static final int action_mode_bar = 2131230775;
    public static final int action_mode_bar_stub = 2131230776;
    public static final int action_mode_close_button = 2131230777;
    public static final int action_text = 2131230778;
    /**
     * actions comes after every action_ name because '_' (95) ranks below 's' (115). That is why
     * it holds 2131230779 while the shorter prefix names come earlier.
     */
    public static final int actions = 2131230779;
    public static final int activity_chooser_view_content = 2131230780;
    public static final int add = 2131230781;
    public static final int adjust_height = 2131230782;
    public static final int adjust_width = 2131230783;
    public static final int alertTitle = 2131230784;
    public static final int all = 2131230785;
    public static final int always = 2131230786;
    public static final int async = 2131230787;
    /**
     * The six audio-prefixed names occupy 2131230788 through 2131230793 in one unbroken run.
     */
    public static final int audioDelayMinus = 2131230788;
    public static final int audioDelayPlus = 2131230789;
    public static final int audioDelayTime = 2131230790;
    public static final int audioLine = 2131230791;
    public static final int audioTime = 2131230792;
    public static final int audioTrackView = 2131230793;
    public static final int auto = 2131230794;
    public static final int barrier = 2131230795;
    public static final int beginning = 2131230796;
    public static final int blocking = 2131230797;
    public static final int bottom = 2131230798;
    public static final int bottomLongLine = 2131230799;
    public static final int bottomShortLine = 2131230800;
    public static final int bright_high = 2131230801;
    public static final int bright_low = 2131230802;
    public static final int brightnessSeekBar = 2131230803;
    /**
     * The btn-prefixed names run from 2131230804 to 2131230819. Adding a name with that prefix by
     * hand would need a value not already taken anywhere in the table.
     */
    public static final int btnAddSubtitle = 2131230804;
    public static final int btnCastTV = 2131230805;
    public static final int btnClearSearch = 2131230806;
    public static final int btnFolderInfo = 2131230807;
    public static final int btnHideCastPanel = 2131230808;
    public static final int btnPlayLock = 2131230809;
    public static final int btnPlaylist = 2131230810;
    public static final int btnScaleMode = 2131230811;
    public static final int btnSearchSubtitle = 2131230812;
    public static final int btnSignIn = 2131230813;
    public static final int btnWebBack = 2131230814;
    public static final int btnWebForward = 2131230815;
    public static final int btnWebHome = 2131230816;
    public static final int btnWebMore = 2131230817;
    public static final int btnWebPlay = 2131230818;
    public static final int btnWebRefresh = 2131230819;
    /**
     * buttonBack follows btnWebRefresh because the second letters compare 't' < 'u', giving it
     * 2131230820.
     */
    public static final int buttonBack = 2131230820;
    public static final int buttonDelete = 2131230821;
    public static final int buttonPanel = 2131230822;
    public static final int buttonRememberPwd = 2131230823;
    public static final int buttonSSL = 2131230824;
    public static final int buttonSave = 2131230825;
    public static final int cancel_action = 2131230826;
    public static final int center = 2131230827;
    public static final int center_horizontal = 2131230828;
    public static final int center_vertical = 2131230829;
    public static final int chains = 2131230830;
    public static final int checkbox = 2131230831;
    public static final int checked = 2131230832;
    public static final int chronometer = 2131230833;
    public static final int clAdjustHolder = 2131230834;
    public static final int clip_horizontal = 2131230835;
    public static final int clip_vertical = 2131230836;
    public static final int collapseActionView = 2131230837;
    /**
     * The three com_-prefixed fields take 2131230838 to 2131230840, one slot each, like any other
     * name.
     */
    public static final int com_microsoft_aad_adal_editDummyText = 2131230838;
    public static final int com_microsoft_aad_adal_progressBar = 2131230839;
    public static final int com_microsoft_aad_adal_webView1 = 2131230840;
    public static final int container = 2131230841;
    public static final int content = 2131230842;
    public static final int contentPanel = 2131230843;
    public static final int coordinator = 2131230844;
    public static final int custom = 2131230845;
    public static final int customPanel = 2131230846;
    public static final int dark = 2131230847;
    public static final int decor_content_parent = 2131230848;
    public static final int default_activity_button = 2131230849;
    public static final int design_bottom_sheet = 2131230850;
    public static final int design_menu_item_action_area = 2131230851;
    public static final int design_menu_item_action_area_stub = 2131230852;
    public static final int design_menu_item_text = 2131230853;
    public static final int design_navigation_view = 2131230854;
    public static final int dialog_button = 2131230855;
    public static final int dimensions = 2131230856;
    public static final int direct = 2131230857;
    public static final int disableHome = 2131230858;
    /**
     * durationLabel, 2131230859, is a different field from playDurationLabel further down. Their
     * values differ, so the two cannot be swapped.
     */
    public static final int durationLabel = 2131230859;
    public static final int editPassword = 2131230860;
    public static final int editUserName = 2131230861;
    public static final int edit_query = 2131230862;
    public static final int end = 2131230863;
    public static final int end_padder = 2131230864;
    public static final int enterAlways = 2131230865;
    public static final int enterAlwaysCollapsed = 2131230866;
    public static final int etSearchBar = 2131230867;
    public static final int etValue = 2131230868;
    public static final int etVideoUrl = 2131230869;
    public static final int etWebSearch = 2131230870;
    public static final int exitUntilCollapsed = 2131230871;
    public static final int expand_activities_button = 2131230872;
    public static final int expanded_menu = 2131230873;
    public static final int fill = 2131230874;
    public static final int fill_horizontal = 2131230875;
    public static final int fill_vertical = 2131230876;
    public static final int filled = 2131230877;
    public static final int fixed = 2131230878;
    /**
     * fontLine1 comes before fontLine1_1 under the prefix rule. fontLine1_2 then comes before
     * fontLine2 because '1' < '2', so the five fontLine fields hold 2131230879 to 2131230883.
     */
    public static final int fontLine1 = 2131230879;
    public static final int fontLine1_1 = 2131230880;
    public static final int fontLine1_2 = 2131230881;
    public static final int fontLine2 = 2131230882;
    public static final int fontLine3 = 2131230883;
    public static final int fontSizeSeek = 2131230884;
    /**
     * font_location follows fontSizeSeek because capitals (65 to 90) rank below '_' (95), and '_'
     * ranks below lowercase letters. font_size, which shares that underscore prefix, comes next at
     * 2131230886.
     */
    public static final int font_location = 2131230885;
    public static final int font_size = 2131230886;
    public static final int font_time = 2131230887;
    public static final int forever = 2131230888;
    public static final int fragment = 2131230889;
    public static final int ghost_view = 2131230890;
    public static final int glide_custom_view_target_tag = 2131230891;
    public static final int gone = 2131230892;
    public static final int group_divider = 2131230893;
    public static final int groups = 2131230894;
    public static final int headerIcon = 2131230895;
    public static final int headerTitle = 2131230896;
    public static final int home = 2131230897;
    public static final int homeAsUp = 2131230898;
    public static final int icon = 2131230899;
    public static final int iconCastDevice = 2131230900;
    public static final int icon_group = 2131230901;
    public static final int icon_only = 2131230902;
    public static final int ifRoom = 2131230903;
    public static final int image = 2131230904;
    public static final int indicator = 2131230905;
    public static final int info = 2131230906;
    public static final int invisible = 2131230907;
    public static final int italic = 2131230908;
    public static final int itemActions = 2131230909;
    public static final int itemAlias = 2131230910;
    /**
     * The item-prefixed names run 2131230909 to 2131230915. item_touch_helper_previous_elevation
     * comes last because 'U' in itemUsername ranks below '_'.
     */
    public static final int itemHost = 2131230911;
    public static final int itemPassword = 2131230912;
    public static final int itemPort = 2131230913;
    public static final int itemProtocol = 2131230914;
    public static final int itemUsername = 2131230915;
    public static final int item_touch_helper_previous_elevation = 2131230916;
    /**
     * The iv-prefixed names fill 2131230917 through 2131230924.
     */
    public static final int ivAudioBack = 2131230917;
    public static final int ivBrandLogo = 2131230918;
    public static final int ivBrightHigh = 2131230919;
    public static final int ivBrightLow = 2131230920;
    public static final int ivEmptyIcon = 2131230921;
    public static final int ivIconOrder = 2131230922;
    public static final int ivSeekLabel = 2131230923;
    public static final int ivSubtitleBack = 2131230924;
    public static final int labeled = 2131230925;
    public static final int largeLabel = 2131230926;
    public static final int left = 2131230927;
    public static final int light = 2131230928;
    /**
     * line1 and line3 are consecutive at 2131230929 and 2131230930 because no line2 field exists.
     * lineSpeedCenter comes after them since '3' (51) ranks below 'S' (83).
     */
    public static final int line1 = 2131230929;
    public static final int line3 = 2131230930;
    public static final int lineSpeedCenter = 2131230931;
    public static final int listMode = 2131230932;
    public static final int listTitle = 2131230933;
    public static final int list_item = 2131230934;
    public static final int mainDelete = 2131230935;
    public static final int mainEditorBottom = 2131230936;
    public static final int mainPlay = 2131230937;
    public static final int mainShare = 2131230938;
    public static final int mainTabLayout = 2131230939;
    public static final int mainToolBar = 2131230940;
    /**
     * main_fragment follows mainToolBar because 'T' ranks below '_'. main_viewpager then follows
     * at 2131230942.
     */
    public static final int main_fragment = 2131230941;
    public static final int main_viewpager = 2131230942;
    public static final int masked = 2131230943;
    public static final int mediaSlider = 2131230944;
    public static final int media_actions = 2131230945;
    public static final int menuItemDone = 2131230946;
    /**
     * The four menu_ names follow menuItemDone at 2131230946 because 'I' ranks below '_'. They
     * hold 2131230947 to 2131230950.
     */
    public static final int menu_browser = 2131230947;
    public static final int menu_language = 2131230948;
    public static final int menu_open_url = 2131230949;
    public static final int menu_settings = 2131230950;
    public static final int message = 2131230951;
    public static final int middle = 2131230952;
    public static final int mini = 2131230953;
    public static final int moreAudio = 2131230954;
    public static final int moreBrightVolume = 2131230955;
    /**
     * moreLine1 through moreLine3 take 2131230956 to 2131230958, bracketed by moreBrightVolume and
     * moreRotating.
     */
    public static final int moreLine1 = 2131230956;
    public static final int moreLine2 = 2131230957;
    public static final int moreLine3 = 2131230958;
    public static final int moreRotating = 2131230959;
    public static final int moreShare = 2131230960;
    public static final int moreSubtitle = 2131230961;
    public static final int movieControlBar = 2131230962;
    public static final int mtrl_child_content_container = 2131230963;
    public static final int mtrl_internal_children_alpha_tag = 2131230964;
    public static final int multiply = 2131230965;
    public static final int navigation_header_container = 2131230966;
    public static final int never = 2131230967;
    public static final int none = 2131230968;
    public static final int normal = 2131230969;
    public static final int notification_background = 2131230970;
    public static final int notification_main_column = 2131230971;
    public static final int notification_main_column_container = 2131230972;
    public static final int off = 2131230973;
    public static final int on = 2131230974;
    public static final int outline = 2131230975;
    public static final int packed = 2131230976;
    public static final int parallax = 2131230977;
    public static final int parent = 2131230978;
    public static final int parentPanel = 2131230979;
    public static final int parent_matrix = 2131230980;
    /**
     * pauseButton comes before pbBrightness because 'a' < 'b', giving 2131230981 and 2131230982.
     */
    public static final int pauseButton = 2131230981;
    public static final int pbBrightness = 2131230982;
    public static final int percent = 2131230983;
    public static final int pin = 2131230984;
    public static final int playButton = 2131230985;
    public static final int playDrawerLayout = 2131230986;
    public static final int playDurationLabel = 2131230987;
    public static final int playNextButton = 2131230988;
    public static final int playPrevButton = 2131230989;
    public static final int playSpeedSeekBar = 2131230990;
    public static final int playToolBar = 2131230991;
    /**
     * play_drawer, at 2131230992, comes after playToolBar because 'T' < '_'. It comes before
     * playerGuideBrightSlider because '_' (95) ranks below 'e' (101).
     */
    public static final int play_drawer = 2131230992;
    public static final int playerGuideBrightSlider = 2131230993;
    public static final int playerGuideVolumeSlider = 2131230994;
    public static final int playerHoldView = 2131230995;
    public static final int playerSettingView = 2131230996;
    public static final int progressLabel = 2131230997;
    public static final int progress_circular = 2131230998;
    public static final int progress_horizontal = 2131230999;
    public static final int radio = 2131231000;
    public static final int recyclerViewHeader = 2131231001;
    public static final int recyclerViewItem = 2131231002;
    public static final int right = 2131231003;
    public static final int right_icon = 2131231004;
    public static final int right_side = 2131231005;
    /**
     * The rotate fields sort as text: rotate0, rotate180, rotate270, rotate90. So rotate90 holds
     * the highest value of the four, 2131231009, and 2131231006 + degrees/90 does not give the
     * right field.
     */
    public static final int rotate0 = 2131231006;
    public static final int rotate180 = 2131231007;
    public static final int rotate270 = 2131231008;
    public static final int rotate90 = 2131231009;
    /**
     * The rv-prefixed names fill 2131231010 through 2131231015.
     */
    public static final int rvBrowserHistory = 2131231010;
    public static final int rvCastDevices = 2131231011;
    public static final int rvFiles = 2131231012;
    public static final int rvPlayList = 2131231013;
    public static final int rvProtocols = 2131231014;
    public static final int rvSettings = 2131231015;
    public static final int save_image_matrix = 2131231016;
    public static final int save_non_transition_alpha = 2131231017;
    public static final int save_scale_type = 2131231018;
    public static final int screen = 2131231019;
    public static final int scroll = 2131231020;
    public static final int scrollIndicatorDown = 2131231021;
    public static final int scrollIndicatorUp = 2131231022;
    public static final int scrollView = 2131231023;
    public static final int scrollable = 2131231024;
    /**
     * searchBar (2131231025) and search_bar (2131231027) are separate fields with different
     * values, split by search_badge. Mixing them up yields a different number, not an error from
     * the compiler.
     */
    public static final int searchBar = 2131231025;
    public static final int search_badge = 2131231026;
    public static final int search_bar = 2131231027;
    public static final int search_button = 2131231028;
    public static final int search_close_btn = 2131231029;
    public static final int search_edit_frame = 2131231030;
    public static final int search_go_btn = 2131231031;
    public static final int search_mag_icon = 2131231032;
    public static final int search_plate = 2131231033;
    public static final int search_src_text = 2131231034;
    public static final int search_voice_btn = 2131231035;
    public static final int select_dialog_listview = 2131231036;
    public static final int selected = 2131231037;
    public static final int sepLine = 2131231038;
    /**
     * The four set-prefixed names sit at 2131231039 to 2131231042. setMulti precedes setMultiTex
     * by the prefix rule.
     */
    public static final int setFlipX = 2131231039;
    public static final int setFlipY = 2131231040;
    public static final int setMulti = 2131231041;
    public static final int setMultiTex = 2131231042;
    public static final int shortcut = 2131231043;
    public static final int showCustom = 2131231044;
    public static final int showHome = 2131231045;
    public static final int showTitle = 2131231046;
    public static final int smallLabel = 2131231047;
    public static final int snackbar_action = 2131231048;
    public static final int snackbar_text = 2131231049;
    public static final int snap = 2131231050;
    public static final int snapMargins = 2131231051;
    public static final int spacer = 2131231052;
    public static final int split_action_bar = 2131231053;
    public static final int spread = 2131231054;
    public static final int spread_inside = 2131231055;
    public static final int src_atop = 2131231056;
    public static final int src_in = 2131231057;
    public static final int src_over = 2131231058;
    /**
     * srlFiles follows src_over because the third characters compare 'c' < 'l'.
     */
    public static final int srlFiles = 2131231059;
    public static final int standard = 2131231060;
    public static final int start = 2131231061;
    public static final int status_bar_latest_event_content = 2131231062;
    public static final int streamsContainer = 2131231063;
    public static final int stretch = 2131231064;
    /**
     * subDelayMinus, subDelayPlus and subDelayTime hold 2131231065 to 2131231067, in the same
     * relative order as the audioDelay trio.
     */
    public static final int subDelayMinus = 2131231065;
    public static final int subDelayPlus = 2131231066;
    public static final int subDelayTime = 2131231067;
    public static final int subPosSeek = 2131231068;
    public static final int submenuarrow = 2131231069;
    public static final int submit_area = 2131231070;
    public static final int subtitlePickerTitle = 2131231071;
    public static final int subtitleTrackView = 2131231072;
    public static final int tabMode = 2131231073;
    /**
     * The eight tag_-prefixed names fill 2131231074 through 2131231081.
     */
    public static final int tag_accessibility_actions = 2131231074;
    public static final int tag_accessibility_clickable_spans = 2131231075;
    public static final int tag_accessibility_heading = 2131231076;
    public static final int tag_accessibility_pane_title = 2131231077;
    public static final int tag_screen_reader_focusable = 2131231078;
    public static final int tag_transition_group = 2131231079;
    public static final int tag_unhandled_key_event_manager = 2131231080;
    public static final int tag_unhandled_key_listeners = 2131231081;
    /**
     * text comes first as a prefix, then text2 at 2131231083, because '2' (50) ranks below 'S'
     * (83) in textSpacerNoButtons.
     */
    public static final int text = 2131231082;
    public static final int text2 = 2131231083;
    public static final int textSpacerNoButtons = 2131231084;
    public static final int textSpacerNoTitle = 2131231085;
    public static final int textStart = 2131231086;
    /**
     * text_input_password_toggle follows textStart because 'S' < '_'. textinput_counter follows it
     * because '_' ranks below 'i', so the two spellings end up at 2131231087 and 2131231088.
     */
    public static final int text_input_password_toggle = 2131231087;
    public static final int textinput_counter = 2131231088;
    public static final int textinput_error = 2131231089;
    public static final int textinput_helper_text = 2131231090;
    public static final int time = 2131231091;
    public static final int title = 2131231092;
    public static final int titleDividerNoCustom = 2131231093;
    public static final int title_template = 2131231094;
    public static final int toolBar = 2131231095;
    public static final int toolbarEdit = 2131231096;
    public static final int top = 2131231097;
    public static final int topLongLine = 2131231098;
    public static final int topPanel = 2131231099;
    public static final int touch_outside = 2131231100;
    public static final int transition_current_scene = 2131231101;
    public static final int transition_layout_save = 2131231102;
    public static final int transition_position = 2131231103;
    public static final int transition_scene_layoutid_cache = 2131231104;
    public static final int transition_transform = 2131231105;
    /**
     * The tv-prefixed names run from 2131231106 to 2131231117 with no gaps.
     */
    public static final int tvDownloadProgress = 2131231106;
    public static final int tvDownloadSpeed = 2131231107;
    public static final int tvEmptyHint = 2131231108;
    public static final int tvRecordDivider = 2131231109;
    public static final int tvRecordTitle = 2131231110;
    public static final int tvRecordUrl = 2131231111;
    public static final int tvSeekDelta = 2131231112;
    public static final int tvSeekLabel = 2131231113;
    public static final int tvSelectedHint = 2131231114;
    public static final int tvSignHint = 2131231115;
    public static final int tvSummary = 2131231116;
    public static final int tvTitle = 2131231117;
    public static final int unchecked = 2131231118;
    public static final int uniform = 2131231119;
    public static final int unlabeled = 2131231120;
    public static final int up = 2131231121;
    public static final int useLogo = 2131231122;
    /**
     * videoListMode comes before videoListModeImage because a prefix sorts first, giving
     * 2131231123 and 2131231124.
     */
    public static final int videoListMode = 2131231123;
    public static final int videoListModeImage = 2131231124;
    public static final int videoPlayList = 2131231125;
    public static final int videoPlayerFragment = 2131231126;
    /**
     * The view-prefixed names span 2131231127 to 2131231136. view_offset_helper follows viewSpeed
     * because 'S' ranks below '_'.
     */
    public static final int viewBottomBar = 2131231127;
    public static final int viewBrightness = 2131231128;
    public static final int viewCastDevices = 2131231129;
    public static final int viewEmpty = 2131231130;
    public static final int viewFavorite = 2131231131;
    public static final int viewLoading = 2131231132;
    public static final int viewPlayerGuide = 2131231133;
    public static final int viewSeekLabel = 2131231134;
    public static final int viewSignIn = 2131231135;
    public static final int viewSpeed = 2131231136;
    public static final int view_offset_helper = 2131231137;
    public static final int visible = 2131231138;
    /**
     * volumeSeekBar comes before volume_high and volume_low because 'S' ranks below '_'.
     */
    public static final int volumeSeekBar = 2131231139;
    public static final int volume_high = 2131231140;
    public static final int volume_low = 2131231141;
    /**
     * vsCastDevices and vsPlayerGuide hold 2131231142 and 2131231143, in the same relative order
     * as viewCastDevices and viewPlayerGuide.
     */
    public static final int vsCastDevices = 2131231142;
    public static final int vsPlayerGuide = 2131231143;
    public static final int webProgressBar = 2131231144;
    public static final int webView1 = 2131231145;
    public static final int webViewContainer = 2131231146;
    public static final int wide = 2131231147;
    public static final int withText = 2131231148;
    public static final int wrap = 2131231149;
    /**
     * This last field holds 2131231150, which is 2131230720 + 430. That confirms 431 fields and no
     * skipped value. Because the values are inlined at compile time, any class that read an old
     * value keeps it until that class is recompiled.
     */
    public static final int wrap_content = 2131231150;
}
