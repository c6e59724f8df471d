/*
 * Defines 734 named int constants and nothing else, so code elsewhere only reads them as
 * ViewIds.name. The values climb by exactly one per declaration, from 2131361792 for ALT to
 * 2131362525 for zoom, so no two constants share a value. Of the 734, 730 get their number in the
 * declaration and are compile-time constants, which the Java compiler inlines into every class
 * that uses them. The other four (vip_card_description, vip_card_title, vip_no_btn and
 * vip_yes_btn) are blank finals that the static initializer at the end assigns, filling the four
 * slots left open beside vip_card_image, vip_no and vip_yes.
 */
package com.dravovo.americafirst;

/**
 * The class is final, so it cannot be subclassed. No constructor is written, so Java supplies a
 * public no-argument one, but an instance holds nothing because every member is static. Any edit
 * must keep all values distinct: a switch over these numbers cannot have two case labels with the
 * same value.
 */
public final class ViewIds {
    /**
     * Starts the run at 2131361792, and each following declaration is exactly one higher, so
     * TOP_START, nine lines down, holds 2131361801. Because this is a compile-time constant,
     * classes compiled against it keep their own copy of the number. Changing it here reaches them
     * only after they are recompiled as well.
     */
    public static final int ALT = 2131361792;
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    public static final int CTRL = 2131361795;
    public static final int FUNCTION = 2131361796;
    public static final int META = 2131361797;
    public static final int SHIFT = 2131361798;
    public static final int SYM = 2131361799;
    public static final int TOP_END = 2131361800;
    public static final int TOP_START = 2131361801;
    /**
     * Names in capitals come first because uppercase letters sort below lowercase ones in
     * character-code order. So TOP_START (2131361801) is directly followed by
     * accessibility_action_clickable_span at 2131361802.
     */
    public static final int accessibility_action_clickable_span = 2131361802;
    /**
     * The numbered names follow text order, not numeric order. After _0 (2131361803) and _1
     * (2131361804) come _10 through _19 (2131361805 to 2131361814), and only then _2 at
     * 2131361815. Adding the digit in a name to _0's value therefore does not give that constant:
     * 2131361803 plus 2 is _10, not _2.
     */
    public static final int accessibility_custom_action_0 = 2131361803;
    public static final int accessibility_custom_action_1 = 2131361804;
    public static final int accessibility_custom_action_10 = 2131361805;
    public static final int accessibility_custom_action_11 = 2131361806;
    public static final int accessibility_custom_action_12 = 2131361807;
    public static final int accessibility_custom_action_13 = 2131361808;
    public static final int accessibility_custom_action_14 = 2131361809;
    public static final int accessibility_custom_action_15 = 2131361810;
    public static final int accessibility_custom_action_16 = 2131361811;
    public static final int accessibility_custom_action_17 = 2131361812;
    public static final int accessibility_custom_action_18 = 2131361813;
    public static final int accessibility_custom_action_19 = 2131361814;
    public static final int accessibility_custom_action_2 = 2131361815;
    public static final int accessibility_custom_action_20 = 2131361816;
    public static final int accessibility_custom_action_21 = 2131361817;
    public static final int accessibility_custom_action_22 = 2131361818;
    public static final int accessibility_custom_action_23 = 2131361819;
    public static final int accessibility_custom_action_24 = 2131361820;
    public static final int accessibility_custom_action_25 = 2131361821;
    public static final int accessibility_custom_action_26 = 2131361822;
    public static final int accessibility_custom_action_27 = 2131361823;
    public static final int accessibility_custom_action_28 = 2131361824;
    public static final int accessibility_custom_action_29 = 2131361825;
    public static final int accessibility_custom_action_3 = 2131361826;
    public static final int accessibility_custom_action_30 = 2131361827;
    public static final int accessibility_custom_action_31 = 2131361828;
    public static final int accessibility_custom_action_4 = 2131361829;
    public static final int accessibility_custom_action_5 = 2131361830;
    public static final int accessibility_custom_action_6 = 2131361831;
    public static final int accessibility_custom_action_7 = 2131361832;
    public static final int accessibility_custom_action_8 = 2131361833;
    /**
     * Closes the 32-name group, _0 through _31, whose values run from 2131361803 to 2131361834
     * without a gap. _31 sits at 2131361828 because it sorts between _30 (2131361827) and _4
     * (2131361829).
     */
    public static final int accessibility_custom_action_9 = 2131361834;
    public static final int action0 = 2131361835;
    public static final int actionItemContainer = 2131361836;
    /**
     * A name that is a prefix of another sorts before it. So action_bar (2131361837) is followed
     * by action_bar_activity_content (2131361838) and the other action_bar_ names, up to
     * action_bar_title at 2131361843.
     */
    public static final int action_bar = 2131361837;
    public static final int action_bar_activity_content = 2131361838;
    public static final int action_bar_container = 2131361839;
    public static final int action_bar_root = 2131361840;
    public static final int action_bar_spinner = 2131361841;
    public static final int action_bar_subtitle = 2131361842;
    public static final int action_bar_title = 2131361843;
    public static final int action_container = 2131361844;
    public static final int action_context_bar = 2131361845;
    public static final int action_divider = 2131361846;
    public static final int action_image = 2131361847;
    public static final int action_menu_divider = 2131361848;
    public static final int action_menu_presenter = 2131361849;
    public static final int action_mode_bar = 2131361850;
    public static final int action_mode_bar_stub = 2131361851;
    public static final int action_mode_close_button = 2131361852;
    public static final int action_text = 2131361853;
    public static final int actions = 2131361854;
    public static final int activity_chooser_view_content = 2131361855;
    public static final int add = 2131361856;
    public static final int adjust_height = 2131361857;
    public static final int adjust_width = 2131361858;
    public static final int alertTitle = 2131361859;
    public static final int all = 2131361860;
    public static final int always = 2131361861;
    public static final int async = 2131361862;
    public static final int auto = 2131361863;
    public static final int automatic = 2131361864;
    public static final int barrier = 2131361865;
    public static final int beginning = 2131361866;
    public static final int blocking = 2131361867;
    public static final int bnBottomNav = 2131361868;
    public static final int bottom = 2131361869;
    public static final int bottomContainer = 2131361870;
    /**
     * bottomContainer and bottom_container are separate identifiers with separate values,
     * 2131361870 and 2131361871, so a comparison against one never matches the other.
     */
    public static final int bottom_container = 2131361871;
    public static final int box_count = 2131361872;
    public static final int breakline = 2131361873;
    public static final int browser_actions_header_text = 2131361874;
    public static final int browser_actions_menu_item_icon = 2131361875;
    public static final int browser_actions_menu_item_text = 2131361876;
    public static final int browser_actions_menu_items = 2131361877;
    public static final int browser_actions_menu_view = 2131361878;
    /**
     * The camel-case btn names run before the underscore ones because capital letters sort below
     * the underscore. btnShareNow ends that run at 2131361885, and btn_accept follows at
     * 2131361886.
     */
    public static final int btnAction = 2131361879;
    public static final int btnButton = 2131361880;
    public static final int btnClose = 2131361881;
    public static final int btnCopyLink = 2131361882;
    public static final int btnDoneSharing = 2131361883;
    public static final int btnSettings = 2131361884;
    public static final int btnShareNow = 2131361885;
    public static final int btn_accept = 2131361886;
    public static final int btn_apply = 2131361887;
    public static final int btn_back = 2131361888;
    public static final int btn_cancel = 2131361889;
    public static final int btn_clear = 2131361890;
    public static final int btn_close = 2131361891;
    public static final int btn_copy_link = 2131361892;
    public static final int btn_facebook = 2131361893;
    public static final int btn_invite_friends = 2131361894;
    public static final int btn_next = 2131361895;
    public static final int btn_phone_number = 2131361896;
    public static final int btn_reject = 2131361897;
    public static final int btn_share_app = 2131361898;
    public static final int btn_share_check_in = 2131361899;
    public static final int btn_share_registration = 2131361900;
    public static final int btn_sign_up = 2131361901;
    public static final int btn_start = 2131361902;
    public static final int btn_submit = 2131361903;
    public static final int btn_twitter = 2131361904;
    public static final int btn_update = 2131361905;
    public static final int btn_view_tickets = 2131361906;
    /**
     * button comes after every btn name because its second letter, u, sorts after t. It takes
     * 2131361907, one past btn_view_tickets.
     */
    public static final int button = 2131361907;
    public static final int buttonPanel = 2131361908;
    public static final int cancel_action = 2131361909;
    public static final int cancel_button = 2131361910;
    public static final int card_divider = 2131361911;
    public static final int card_points = 2131361912;
    public static final int cbCheckBox = 2131361913;
    public static final int cbQuestionChoiceNegative = 2131361914;
    public static final int cbQuestionChoicePositive = 2131361915;
    public static final int center = 2131361916;
    public static final int center_horizontal = 2131361917;
    public static final int center_vertical = 2131361918;
    public static final int chains = 2131361919;
    public static final int check_in_buttons = 2131361920;
    public static final int checkbox = 2131361921;
    /**
     * The three numbered checkbox names hold the consecutive values 2131361922, 2131361923 and
     * 2131361924. They come right after plain checkbox at 2131361921, because a prefix sorts ahead
     * of its extensions.
     */
    public static final int checkbox1 = 2131361922;
    public static final int checkbox2 = 2131361923;
    public static final int checkbox3 = 2131361924;
    public static final int checked = 2131361925;
    public static final int chip = 2131361926;
    public static final int chip_group = 2131361927;
    public static final int chronometer = 2131361928;
    public static final int cl_bottom = 2131361929;
    public static final int cl_empty = 2131361930;
    public static final int cl_event_container = 2131361931;
    public static final int cl_form = 2131361932;
    public static final int cl_upcoming_event_label = 2131361933;
    public static final int cl_vip_tickets_container = 2131361934;
    public static final int clear_text = 2131361935;
    public static final int clip_horizontal = 2131361936;
    public static final int clip_vertical = 2131361937;
    public static final int collapseActionView = 2131361938;
    public static final int com_facebook_body_frame = 2131361939;
    public static final int com_facebook_button_xout = 2131361940;
    public static final int com_facebook_device_auth_instructions = 2131361941;
    public static final int com_facebook_fragment_container = 2131361942;
    public static final int com_facebook_login_fragment_progress_bar = 2131361943;
    public static final int com_facebook_smart_instructions_0 = 2131361944;
    public static final int com_facebook_smart_instructions_or = 2131361945;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361946;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131361947;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361948;
    public static final int confirm_button = 2131361949;
    public static final int confirmation_code = 2131361950;
    public static final int constraint = 2131361951;
    public static final int contact = 2131361952;
    public static final int container = 2131361953;
    public static final int container_bar_code = 2131361954;
    public static final int container_event_ticket = 2131361955;
    public static final int container_ticket_owner = 2131361956;
    public static final int content = 2131361957;
    public static final int contentContainer = 2131361958;
    public static final int contentPanel = 2131361959;
    public static final int coordinator = 2131361960;
    public static final int custom = 2131361961;
    public static final int customPanel = 2131361962;
    public static final int cut = 2131361963;
    public static final int dark = 2131361964;
    public static final int date = 2131361965;
    public static final int date_picker_actions = 2131361966;
    public static final int decor_content_parent = 2131361967;
    public static final int default_activity_button = 2131361968;
    public static final int demote_common_words = 2131361969;
    public static final int demote_rfc822_hostnames = 2131361970;
    public static final int design_bottom_sheet = 2131361971;
    public static final int design_menu_item_action_area = 2131361972;
    public static final int design_menu_item_action_area_stub = 2131361973;
    public static final int design_menu_item_text = 2131361974;
    public static final int design_navigation_view = 2131361975;
    public static final int detailsBodyContainer = 2131361976;
    public static final int detailsHeaderContainer = 2131361977;
    public static final int dialog_button = 2131361978;
    public static final int dimensions = 2131361979;
    public static final int direct = 2131361980;
    public static final int disableHome = 2131361981;
    public static final int display_always = 2131361982;
    public static final int divider = 2131361983;
    public static final int dropdown_menu = 2131361984;
    public static final int edit_query = 2131361985;
    public static final int email = 2131361986;
    public static final int empty = 2131361987;
    public static final int end = 2131361988;
    public static final int end_padder = 2131361989;
    public static final int engage_list = 2131361990;
    public static final int enterAlways = 2131361991;
    public static final int enterAlwaysCollapsed = 2131361992;
    public static final int error_layout = 2131361993;
    public static final int etSearchInput = 2131361994;
    public static final int et_address = 2131361995;
    public static final int et_city = 2131361996;
    public static final int et_comments = 2131361997;
    public static final int et_email = 2131361998;
    public static final int et_first_name = 2131361999;
    public static final int et_input = 2131362000;
    public static final int et_last_name = 2131362001;
    public static final int et_zip_code = 2131362002;
    public static final int exitUntilCollapsed = 2131362003;
    /**
     * The exo_ group spans 24 consecutive values, from 2131362004 for exo_ad_overlay to 2131362027
     * for exo_vr, with no name of another prefix in between.
     */
    public static final int exo_ad_overlay = 2131362004;
    public static final int exo_artwork = 2131362005;
    public static final int exo_buffering = 2131362006;
    public static final int exo_content_frame = 2131362007;
    public static final int exo_controller = 2131362008;
    public static final int exo_controller_placeholder = 2131362009;
    public static final int exo_duration = 2131362010;
    public static final int exo_error_message = 2131362011;
    public static final int exo_ffwd = 2131362012;
    public static final int exo_next = 2131362013;
    public static final int exo_overlay = 2131362014;
    public static final int exo_pause = 2131362015;
    public static final int exo_play = 2131362016;
    public static final int exo_position = 2131362017;
    public static final int exo_prev = 2131362018;
    public static final int exo_progress = 2131362019;
    public static final int exo_progress_placeholder = 2131362020;
    public static final int exo_repeat_toggle = 2131362021;
    public static final int exo_rew = 2131362022;
    public static final int exo_shuffle = 2131362023;
    public static final int exo_shutter = 2131362024;
    public static final int exo_subtitles = 2131362025;
    public static final int exo_track_selection_view = 2131362026;
    public static final int exo_vr = 2131362027;
    public static final int expand_activities_button = 2131362028;
    public static final int expanded_menu = 2131362029;
    public static final int fab = 2131362030;
    public static final int fab_share = 2131362031;
    public static final int fade = 2131362032;
    public static final int fill = 2131362033;
    public static final int fill_horizontal = 2131362034;
    public static final int fill_vertical = 2131362035;
    public static final int filled = 2131362036;
    public static final int filter_chip = 2131362037;
    public static final int fit = 2131362038;
    public static final int fitToContents = 2131362039;
    public static final int fixed = 2131362040;
    public static final int fixed_height = 2131362041;
    public static final int fixed_width = 2131362042;
    public static final int footer = 2131362043;
    public static final int forever = 2131362044;
    public static final int formContainer = 2131362045;
    public static final int fragment_container = 2131362046;
    public static final int frame = 2131362047;
    public static final int ghost_view = 2131362048;
    public static final int ghost_view_holder = 2131362049;
    /**
     * Camel case again sorts ahead of underscore here. glButtonBottomGuideline,
     * glButtonLeftGuideline and glButtonRightGuideline take 2131362050 to 2131362052, and
     * gl_button_bottom starts the underscore set at 2131362053.
     */
    public static final int glButtonBottomGuideline = 2131362050;
    public static final int glButtonLeftGuideline = 2131362051;
    public static final int glButtonRightGuideline = 2131362052;
    public static final int gl_button_bottom = 2131362053;
    public static final int gl_button_left = 2131362054;
    public static final int gl_button_right = 2131362055;
    public static final int gl_left = 2131362056;
    public static final int gl_right = 2131362057;
    public static final int glide_custom_view_target_tag = 2131362058;
    public static final int gone = 2131362059;
    public static final int group_divider = 2131362060;
    public static final int groups = 2131362061;
    public static final int guideline = 2131362062;
    public static final int guideline_ticket_barcode = 2131362063;
    public static final int guideline_ticket_end = 2131362064;
    public static final int guideline_ticket_owner = 2131362065;
    public static final int header = 2131362066;
    public static final int headerActionItem = 2131362067;
    public static final int headerActionItemPrimary = 2131362068;
    public static final int headerActionItemSecondary = 2131362069;
    public static final int headerActionItemTertiary = 2131362070;
    public static final int headerLogoTouchOverlay = 2131362071;
    public static final int headline = 2131362072;
    public static final int hideable = 2131362073;
    public static final int home = 2131362074;
    public static final int homeAsUp = 2131362075;
    /**
     * The six home_bottom_nav_ names hold the consecutive values 2131362076 through 2131362081,
     * ordered by their last word: engage, events, more, news, profile, shop.
     */
    public static final int home_bottom_nav_engage = 2131362076;
    public static final int home_bottom_nav_events = 2131362077;
    public static final int home_bottom_nav_more = 2131362078;
    public static final int home_bottom_nav_news = 2131362079;
    public static final int home_bottom_nav_profile = 2131362080;
    public static final int home_bottom_nav_shop = 2131362081;
    public static final int html = 2131362082;
    public static final int hybrid = 2131362083;
    public static final int ic_badge = 2131362084;
    public static final int ic_checked = 2131362085;
    public static final int ic_close = 2131362086;
    public static final int ic_fb = 2131362087;
    public static final int ic_play = 2131362088;
    public static final int ic_twitter = 2131362089;
    public static final int ic_vip_ticket_icon = 2131362090;
    public static final int icon = 2131362091;
    public static final int iconContainer = 2131362092;
    public static final int icon_group = 2131362093;
    public static final int icon_only = 2131362094;
    public static final int icon_uri = 2131362095;
    public static final int ifRoom = 2131362096;
    public static final int image = 2131362097;
    public static final int image_container = 2131362098;
    public static final int index_entity_types = 2131362099;
    public static final int info = 2131362100;
    public static final int inline = 2131362101;
    public static final int inputContainer = 2131362102;
    public static final int instant_message = 2131362103;
    public static final int intent_action = 2131362104;
    public static final int intent_activity = 2131362105;
    public static final int intent_data = 2131362106;
    public static final int intent_data_id = 2131362107;
    public static final int intent_extra_data = 2131362108;
    public static final int invisible = 2131362109;
    public static final int italic = 2131362110;
    public static final int item_touch_helper_previous_elevation = 2131362111;
    public static final int ivArrow = 2131362112;
    public static final int ivClose = 2131362113;
    public static final int ivDetailsHeaderDownArrow = 2131362114;
    public static final int ivFaq = 2131362115;
    public static final int ivHeaderActionItemIcon = 2131362116;
    public static final int ivHeaderLogo = 2131362117;
    public static final int ivIcon = 2131362118;
    public static final int ivImage = 2131362119;
    public static final int ivPrimaryIcon = 2131362120;
    public static final int ivSecondaryIcon = 2131362121;
    public static final int ivShareEvent = 2131362122;
    public static final int iv_app_icon = 2131362123;
    public static final int iv_back = 2131362124;
    public static final int iv_btn_back = 2131362125;
    public static final int iv_close = 2131362126;
    public static final int iv_exit = 2131362127;
    public static final int iv_icon = 2131362128;
    public static final int iv_image = 2131362129;
    public static final int iv_like = 2131362130;
    public static final int iv_logo = 2131362131;
    public static final int iv_profile_image = 2131362132;
    public static final int iv_reward = 2131362133;
    /**
     * iv_star1, iv_star2 and iv_star3 sit on 2131362134, 2131362135 and 2131362136, so here each
     * trailing digit does match its offset from the value just before iv_star1.
     */
    public static final int iv_star1 = 2131362134;
    public static final int iv_star2 = 2131362135;
    public static final int iv_star3 = 2131362136;
    public static final int iv_thumbnail = 2131362137;
    public static final int iv_ticket_barcode = 2131362138;
    public static final int labeled = 2131362139;
    public static final int large = 2131362140;
    public static final int largeLabel = 2131362141;
    public static final int large_icon_uri = 2131362142;
    public static final int left = 2131362143;
    public static final int light = 2131362144;
    public static final int line1 = 2131362145;
    public static final int line3 = 2131362146;
    public static final int list = 2131362147;
    public static final int listMode = 2131362148;
    public static final int list_item = 2131362149;
    public static final int ll_terms_links = 2131362150;
    public static final int loading_spinner = 2131362151;
    public static final int map = 2131362152;
    public static final int masked = 2131362153;
    public static final int match_global_nicknames = 2131362154;
    public static final int media_actions = 2131362155;
    public static final int message = 2131362156;
    public static final int middle = 2131362157;
    public static final int mini = 2131362158;
    public static final int month_grid = 2131362159;
    public static final int month_navigation_bar = 2131362160;
    public static final int month_navigation_fragment_toggle = 2131362161;
    public static final int month_navigation_next = 2131362162;
    public static final int month_navigation_previous = 2131362163;
    public static final int month_title = 2131362164;
    public static final int msg_container = 2131362165;
    /**
     * The mtrl_ names occupy 20 consecutive values, from 2131362166 for
     * mtrl_calendar_day_selector_frame to 2131362185 for mtrl_picker_title_text.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131362166;
    public static final int mtrl_calendar_days_of_week = 2131362167;
    public static final int mtrl_calendar_frame = 2131362168;
    public static final int mtrl_calendar_main_pane = 2131362169;
    public static final int mtrl_calendar_months = 2131362170;
    public static final int mtrl_calendar_selection_frame = 2131362171;
    public static final int mtrl_calendar_text_input_frame = 2131362172;
    public static final int mtrl_calendar_year_selector_frame = 2131362173;
    public static final int mtrl_card_checked_layer_id = 2131362174;
    public static final int mtrl_child_content_container = 2131362175;
    public static final int mtrl_internal_children_alpha_tag = 2131362176;
    public static final int mtrl_picker_fullscreen = 2131362177;
    public static final int mtrl_picker_header = 2131362178;
    public static final int mtrl_picker_header_selection_text = 2131362179;
    public static final int mtrl_picker_header_title_and_selection = 2131362180;
    public static final int mtrl_picker_header_toggle = 2131362181;
    public static final int mtrl_picker_text_input_date = 2131362182;
    public static final int mtrl_picker_text_input_range_end = 2131362183;
    public static final int mtrl_picker_text_input_range_start = 2131362184;
    public static final int mtrl_picker_title_text = 2131362185;
    public static final int multiply = 2131362186;
    public static final int name = 2131362187;
    public static final int navigation_header_container = 2131362188;
    public static final int never = 2131362189;
    public static final int never_display = 2131362190;
    public static final int noScroll = 2131362191;
    public static final int none = 2131362192;
    public static final int normal = 2131362193;
    public static final int notification_background = 2131362194;
    public static final int notification_main_column = 2131362195;
    public static final int notification_main_column_container = 2131362196;
    public static final int off = 2131362197;
    public static final int omnibox_title_section = 2131362198;
    public static final int omnibox_url_section = 2131362199;
    public static final int on = 2131362200;
    public static final int one = 2131362201;
    public static final int open_graph = 2131362202;
    public static final int outline = 2131362203;
    public static final int packed = 2131362204;
    public static final int page = 2131362205;
    public static final int pager_tickets = 2131362206;
    public static final int parallax = 2131362207;
    public static final int parent = 2131362208;
    public static final int parentPanel = 2131362209;
    public static final int parent_matrix = 2131362210;
    public static final int password_toggle = 2131362211;
    public static final int peekHeight = 2131362212;
    public static final int percent = 2131362213;
    public static final int pin = 2131362214;
    public static final int plain = 2131362215;
    public static final int player_view = 2131362216;
    public static final int points_sub_title = 2131362217;
    public static final int points_way_to_earn1 = 2131362218;
    public static final int points_way_to_earn2 = 2131362219;
    public static final int progress_bar = 2131362220;
    public static final int progress_circular = 2131362221;
    public static final int progress_horizontal = 2131362222;
    public static final int questionContainer = 2131362223;
    public static final int radio = 2131362224;
    public static final int rbEventFilterNearYou = 2131362225;
    public static final int rbEventFilterViewAll = 2131362226;
    public static final int rb_filter_news = 2131362227;
    public static final int rb_filter_social = 2131362228;
    public static final int registerUpsellContainer = 2131362229;
    public static final int registerUpsellDivider = 2131362230;
    public static final int reward_detail_container = 2131362231;
    public static final int rewardsContainer = 2131362232;
    public static final int rewardsDivider = 2131362233;
    public static final int rfc822 = 2131362234;
    public static final int rgEventFilters = 2131362235;
    public static final int rg_filters = 2131362236;
    public static final int right = 2131362237;
    public static final int right_icon = 2131362238;
    public static final int right_side = 2131362239;
    public static final int rounded = 2131362240;
    public static final int rvContacts = 2131362241;
    public static final int rvEventList = 2131362242;
    public static final int rvRewardList = 2131362243;
    public static final int rv_events = 2131362244;
    public static final int rv_list = 2131362245;
    public static final int rv_news_feed = 2131362246;
    public static final int rv_user_events = 2131362247;
    public static final int rv_user_rewards = 2131362248;
    public static final int rvlist = 2131362249;
    public static final int satellite = 2131362250;
    public static final int save_non_transition_alpha = 2131362251;
    public static final int save_overlay_view = 2131362252;
    public static final int scale = 2131362253;
    public static final int screen = 2131362254;
    public static final int scroll = 2131362255;
    public static final int scrollIndicatorDown = 2131362256;
    public static final int scrollIndicatorUp = 2131362257;
    public static final int scrollView = 2131362258;
    public static final int scrollable = 2131362259;
    public static final int search_badge = 2131362260;
    public static final int search_bar = 2131362261;
    public static final int search_button = 2131362262;
    public static final int search_close_btn = 2131362263;
    public static final int search_edit_frame = 2131362264;
    public static final int search_go_btn = 2131362265;
    public static final int search_mag_icon = 2131362266;
    public static final int search_plate = 2131362267;
    public static final int search_src_text = 2131362268;
    public static final int search_voice_btn = 2131362269;
    public static final int select_dialog_listview = 2131362270;
    public static final int selected = 2131362271;
    public static final int shareEventContainer = 2131362272;
    public static final int share_image_view = 2131362273;
    public static final int shortcut = 2131362274;
    public static final int showCustom = 2131362275;
    public static final int showHome = 2131362276;
    public static final int showTitle = 2131362277;
    public static final int signed_up_check = 2131362278;
    public static final int single_ticket_container = 2131362279;
    public static final int skipCollapsed = 2131362280;
    public static final int slide = 2131362281;
    public static final int small = 2131362282;
    public static final int smallLabel = 2131362283;
    public static final int snackbar_action = 2131362284;
    public static final int snackbar_text = 2131362285;
    public static final int snap = 2131362286;
    public static final int snapMargins = 2131362287;
    public static final int spacer = 2131362288;
    public static final int spherical_gl_surface_view = 2131362289;
    public static final int split_action_bar = 2131362290;
    public static final int spread = 2131362291;
    public static final int spread_inside = 2131362292;
    public static final int src_atop = 2131362293;
    public static final int src_in = 2131362294;
    public static final int src_over = 2131362295;
    public static final int standard = 2131362296;
    public static final int start = 2131362297;
    public static final int state_spinner = 2131362298;
    public static final int status_bar_latest_event_content = 2131362299;
    public static final int stretch = 2131362300;
    public static final int sub_title = 2131362301;
    public static final int submenuarrow = 2131362302;
    public static final int submit_area = 2131362303;
    public static final int surface_view = 2131362304;
    public static final int swipeContainer = 2131362305;
    public static final int tabMode = 2131362306;
    public static final int tag_accessibility_actions = 2131362307;
    public static final int tag_accessibility_clickable_spans = 2131362308;
    public static final int tag_accessibility_heading = 2131362309;
    public static final int tag_accessibility_pane_title = 2131362310;
    public static final int tag_screen_reader_focusable = 2131362311;
    public static final int tag_transition_group = 2131362312;
    public static final int tag_unhandled_key_event_manager = 2131362313;
    public static final int tag_unhandled_key_listeners = 2131362314;
    public static final int terrain = 2131362315;
    public static final int test_checkbox_android_button_tint = 2131362316;
    public static final int test_checkbox_app_button_tint = 2131362317;
    public static final int text = 2131362318;
    public static final int text1 = 2131362319;
    public static final int text2 = 2131362320;
    public static final int textEnd = 2131362321;
    public static final int textSpacerNoButtons = 2131362322;
    public static final int textSpacerNoTitle = 2131362323;
    public static final int textStart = 2131362324;
    public static final int text_input_end_icon = 2131362325;
    public static final int text_input_start_icon = 2131362326;
    public static final int textinput_counter = 2131362327;
    public static final int textinput_error = 2131362328;
    public static final int textinput_helper_text = 2131362329;
    public static final int texture_view = 2131362330;
    public static final int thing_proto = 2131362331;
    public static final int thumbnail_container = 2131362332;
    public static final int ti_entry = 2131362333;
    public static final int time = 2131362334;
    public static final int title = 2131362335;
    public static final int titleDividerNoCustom = 2131362336;
    public static final int title_barrier = 2131362337;
    public static final int title_template = 2131362338;
    public static final int top = 2131362339;
    public static final int topContainer = 2131362340;
    public static final int topPanel = 2131362341;
    public static final int touch_outside = 2131362342;
    public static final int transition_current_scene = 2131362343;
    public static final int transition_layout_save = 2131362344;
    public static final int transition_position = 2131362345;
    public static final int transition_scene_layoutid_cache = 2131362346;
    public static final int transition_transform = 2131362347;
    /**
     * The tv names split into two runs. The camel-case ones go from tvAddress at 2131362348 to
     * tvUpgradeUpsell at 2131362377, and the underscore ones start with tv_1_reward at 2131362378.
     */
    public static final int tvAddress = 2131362348;
    public static final int tvCancelAction = 2131362349;
    public static final int tvCategory = 2131362350;
    public static final int tvDateTime = 2131362351;
    public static final int tvDescription = 2131362352;
    public static final int tvDetailsHeaderTitle = 2131362353;
    public static final int tvDoorsOpen = 2131362354;
    public static final int tvFaqMessage = 2131362355;
    public static final int tvGetDirections = 2131362356;
    public static final int tvHeader = 2131362357;
    public static final int tvHeaderActionItemTitle = 2131362358;
    public static final int tvHeaderPoints = 2131362359;
    public static final int tvHeaderText = 2131362360;
    public static final int tvHeaderTitle = 2131362361;
    public static final int tvLabel = 2131362362;
    public static final int tvMessage = 2131362363;
    public static final int tvName = 2131362364;
    public static final int tvPermissionInstructions = 2131362365;
    public static final int tvPhoneNumber = 2131362366;
    public static final int tvQuestionChoiceNegative = 2131362367;
    public static final int tvQuestionChoicePositive = 2131362368;
    public static final int tvQuestionDescription = 2131362369;
    public static final int tvQuestionTitle = 2131362370;
    public static final int tvRegisterUpsellHeaderTitle = 2131362371;
    public static final int tvRegisteredMessage = 2131362372;
    public static final int tvRewardsHeaderTitle = 2131362373;
    public static final int tvShareEvent = 2131362374;
    public static final int tvSubheader = 2131362375;
    public static final int tvText = 2131362376;
    public static final int tvUpgradeUpsell = 2131362377;
    /**
     * tv_1_reward leads the underscore run because, after tv_, the digit 1 sorts before every
     * letter.
     */
    public static final int tv_1_reward = 2131362378;
    public static final int tv_address_floating_hint = 2131362379;
    public static final int tv_available_points = 2131362380;
    public static final int tv_available_points_label = 2131362381;
    public static final int tv_banner = 2131362382;
    public static final int tv_barcode_error = 2131362383;
    public static final int tv_body = 2131362384;
    public static final int tv_city_floating_hint = 2131362385;
    public static final int tv_comments_floating_hint = 2131362386;
    public static final int tv_contact_us = 2131362387;
    public static final int tv_cta = 2131362388;
    public static final int tv_date = 2131362389;
    public static final int tv_description = 2131362390;
    public static final int tv_detail_text = 2131362391;
    public static final int tv_detail_title = 2131362392;
    public static final int tv_disclaimer = 2131362393;
    public static final int tv_email_floating_hint = 2131362394;
    public static final int tv_empty_cta = 2131362395;
    public static final int tv_empty_cta_arrow = 2131362396;
    public static final int tv_empty_title = 2131362397;
    public static final int tv_enter_label = 2131362398;
    public static final int tv_error_message = 2131362399;
    public static final int tv_error_toast = 2131362400;
    public static final int tv_event_date = 2131362401;
    public static final int tv_event_date_time = 2131362402;
    public static final int tv_event_doors = 2131362403;
    public static final int tv_event_icon = 2131362404;
    public static final int tv_event_label = 2131362405;
    public static final int tv_event_list_title = 2131362406;
    public static final int tv_event_location = 2131362407;
    public static final int tv_event_name = 2131362408;
    public static final int tv_event_time = 2131362409;
    public static final int tv_event_type = 2131362410;
    public static final int tv_event_type_filter = 2131362411;
    public static final int tv_excerpt = 2131362412;
    /**
     * The number comes before the suffix in these names, so each FAQ number's bullet, text and
     * title stay together. tv_faq_1_ holds 2131362413 to 2131362415, tv_faq_2_ holds 2131362416 to
     * 2131362418, and tv_faq_3_ holds 2131362419 to 2131362421.
     */
    public static final int tv_faq_1_bullet = 2131362413;
    public static final int tv_faq_1_text = 2131362414;
    public static final int tv_faq_1_title = 2131362415;
    public static final int tv_faq_2_bullet = 2131362416;
    public static final int tv_faq_2_text = 2131362417;
    public static final int tv_faq_2_title = 2131362418;
    public static final int tv_faq_3_bullet = 2131362419;
    public static final int tv_faq_3_text = 2131362420;
    public static final int tv_faq_3_title = 2131362421;
    public static final int tv_faqs = 2131362422;
    public static final int tv_feedback = 2131362423;
    public static final int tv_first_name_floating_hint = 2131362424;
    public static final int tv_form_text = 2131362425;
    public static final int tv_form_title = 2131362426;
    public static final int tv_headline = 2131362427;
    public static final int tv_how_to_earn = 2131362428;
    public static final int tv_label = 2131362429;
    public static final int tv_last_name_floating_hint = 2131362430;
    public static final int tv_lifetime_points = 2131362431;
    public static final int tv_lifetime_points_label = 2131362432;
    public static final int tv_likely = 2131362433;
    public static final int tv_log_out = 2131362434;
    public static final int tv_message = 2131362435;
    public static final int tv_on_register = 2131362436;
    public static final int tv_past_events = 2131362437;
    public static final int tv_dorvofen_mapping = 2131362438;
    public static final int tv_points = 2131362439;
    public static final int tv_privacy_policy = 2131362440;
    public static final int tv_profile_name = 2131362441;
    public static final int tv_read_more = 2131362442;
    public static final int tv_register = 2131362443;
    public static final int tv_registered_message = 2131362444;
    public static final int tv_requested = 2131362445;
    public static final int tv_resend_code = 2131362446;
    public static final int tv_reward_points_title = 2131362447;
    public static final int tv_reward_text = 2131362448;
    public static final int tv_rewards_terms = 2131362449;
    public static final int tv_screen_name = 2131362450;
    public static final int tv_share = 2131362451;
    public static final int tv_share_facebook = 2131362452;
    public static final int tv_share_more = 2131362453;
    public static final int tv_share_twitter = 2131362454;
    public static final int tv_shop = 2131362455;
    public static final int tv_signup = 2131362456;
    public static final int tv_sms_terms_djt = 2131362457;
    public static final int tv_sms_terms_rnc = 2131362458;
    public static final int tv_state = 2131362459;
    public static final int tv_state_floating_hint = 2131362460;
    public static final int tv_subtitle = 2131362461;
    public static final int tv_subtitle2 = 2131362462;
    public static final int tv_terms = 2131362463;
    public static final int tv_terms_of_use = 2131362464;
    public static final int tv_text = 2131362465;
    public static final int tv_text2 = 2131362466;
    public static final int tv_ticket_disclaimer = 2131362467;
    public static final int tv_ticket_owner = 2131362468;
    public static final int tv_ticket_owner_header = 2131362469;
    public static final int tv_ticket_type = 2131362470;
    public static final int tv_title = 2131362471;
    public static final int tv_title1 = 2131362472;
    public static final int tv_title2 = 2131362473;
    public static final int tv_type1 = 2131362474;
    public static final int tv_type2 = 2131362475;
    public static final int tv_type3 = 2131362476;
    public static final int tv_unlikely = 2131362477;
    public static final int tv_upcoming_event_label = 2131362478;
    public static final int tv_user_events_title = 2131362479;
    public static final int tv_user_rewards_terms = 2131362480;
    public static final int tv_user_rewards_title = 2131362481;
    public static final int tv_view_terms = 2131362482;
    public static final int tv_vip_ticket_text = 2131362483;
    public static final int tv_vip_tickets_left = 2131362484;
    public static final int tv_vips_left = 2131362485;
    /**
     * By the prefix rule, each name sits directly before its variant ending in 2.
     * tv_way_to_earn_bullet_point_value is 2131362486 and tv_way_to_earn_bullet_point_value2 is
     * 2131362487, and the same pairing repeats through tv_way_to_earn_title2 at 2131362493.
     */
    public static final int tv_way_to_earn_bullet_point_value = 2131362486;
    public static final int tv_way_to_earn_bullet_point_value2 = 2131362487;
    public static final int tv_way_to_earn_points_value = 2131362488;
    public static final int tv_way_to_earn_points_value2 = 2131362489;
    public static final int tv_way_to_earn_sub_title = 2131362490;
    public static final int tv_way_to_earn_sub_title2 = 2131362491;
    public static final int tv_way_to_earn_title = 2131362492;
    public static final int tv_way_to_earn_title2 = 2131362493;
    public static final int tv_zip_code_floating_hint = 2131362494;
    public static final int unchecked = 2131362495;
    public static final int uniform = 2131362496;
    public static final int unknown = 2131362497;
    public static final int unlabeled = 2131362498;
    public static final int up = 2131362499;
    public static final int url = 2131362500;
    public static final int useLogo = 2131362501;
    public static final int vert_middle = 2131362502;
    public static final int video_decoder_gl_surface_view = 2131362503;
    public static final int view_offset_helper = 2131362504;
    public static final int view_ticket_outline = 2131362505;
    public static final int view_ticket_semicircle_left = 2131362506;
    public static final int view_ticket_semicircle_right = 2131362507;
    /**
     * vip holds 2131362508. From the next line through vip_yes_btn, declarations with a value
     * alternate with blank finals.
     */
    public static final int vip = 2131362508;
    /**
     * Declared without an initializer, so this is a blank final, not a compile-time constant. It
     * gets 2131362509 from the static initializer and cannot serve as a switch case label. Other
     * classes read it at run time instead of having it inlined, and that read first triggers
     * initialization of ViewIds.
     */
    public static final int vip_card_description;
    public static final int vip_card_image = 2131362510;
    /**
     * Also a blank final. Its value, 2131362511, comes from the static initializer and falls
     * between vip_card_image at 2131362510 and vip_no at 2131362512.
     */
    public static final int vip_card_title;
    public static final int vip_no = 2131362512;
    /**
     * A blank final set to 2131362513 in the static initializer, one above vip_no (2131362512) and
     * one below vip_yes (2131362514).
     */
    public static final int vip_no_btn;
    public static final int vip_yes = 2131362514;
    /**
     * A blank final set to 2131362515 in the static initializer, the last slot before visible at
     * 2131362516.
     */
    public static final int vip_yes_btn;
    public static final int visible = 2131362516;
    public static final int volunteer_fragment_container = 2131362517;
    public static final int vspace = 2131362518;
    public static final int web_view = 2131362519;
    public static final int when_playing = 2131362520;
    public static final int wide = 2131362521;
    public static final int withText = 2131362522;
    public static final int wrap = 2131362523;
    /**
     * wrap (2131362523) comes before wrap_content (2131362524) because it is a prefix of it.
     * withText (2131362522) precedes both because i sorts before r.
     */
    public static final int wrap_content = 2131362524;
    /**
     * Ends the run at 2131362525, exactly 733 above ALT. That matches 734 declarations counted
     * from offset zero. Every value stays positive and far below Integer.MAX_VALUE, so one-step
     * arithmetic on them cannot overflow.
     */
    public static final int zoom = 2131362525;

    static {
        // Runs once, when ViewIds is first initialized. Java requires each blank static final to
        // be definitely assigned exactly once in this block, so dropping or repeating one of these
        // four lines stops compilation. 2131362509 fills the slot between vip (2131362508) and
        // vip_card_image (2131362510).
        vip_card_description = 2131362509;
        // The four assignments each target a different field and none reads another, so their
        // order within the block does not change any resulting value.
        vip_card_title = 2131362511;
        vip_no_btn = 2131362513;
        // After this last assignment, the four blank finals hold 2131362509, 2131362511,
        // 2131362513 and 2131362515. These are the alternate slots between vip and visible, which
        // completes the gap-free sequence.
        vip_yes_btn = 2131362515;
    }
}
