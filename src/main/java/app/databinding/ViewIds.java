/*
 * Declares 421 named int identifiers, one per field, that other code can refer to by name instead
 * of by number. Fields are declared in name order, comparing names character by character by code
 * value, so capital letters sort before the underscore and the underscore sorts before lowercase
 * letters. In that order each value is exactly one more than the field before it, from 2131165184
 * to 2131165604. Most fields get their value where they are declared and are compile-time
 * constants. The others are blank finals that the static block at the end of the class assigns, so
 * their values are read from this class at runtime.
 */
package app.databinding;

/**
 * Every member is static, so callers read the fields as ViewIds.name. The class is final, so it
 * can't be subclassed, but it declares no constructor, so Java still supplies a public no-argument
 * one; an instance would carry no state of its own.
 */
public final class ViewIds
{
    /**
     * First and lowest value in the sequence. Every later field, whether set here or in the static
     * block, equals this value plus its position in declaration order. For example,
     * accessibility_custom_action_0 on the next line is 2131165184 + 1 = 2131165185.
     */
    public static final int accessibility_action_clickable_span = 2131165184;
    /**
     * The thirty-two custom action fields run from _0 to _31 but sort as text, so _10 through _19
     * come right after _1 and take 2131165187 through 2131165196. Because of that, a field's value
     * can't be found by adding the action number to _0's value: _2 is 2131165197, not 2131165187.
     */
    public static final int accessibility_custom_action_0 = 2131165185;
    public static final int accessibility_custom_action_1 = 2131165186;
    public static final int accessibility_custom_action_10 = 2131165187;
    public static final int accessibility_custom_action_11 = 2131165188;
    public static final int accessibility_custom_action_12 = 2131165189;
    public static final int accessibility_custom_action_13 = 2131165190;
    public static final int accessibility_custom_action_14 = 2131165191;
    public static final int accessibility_custom_action_15 = 2131165192;
    public static final int accessibility_custom_action_16 = 2131165193;
    public static final int accessibility_custom_action_17 = 2131165194;
    public static final int accessibility_custom_action_18 = 2131165195;
    public static final int accessibility_custom_action_19 = 2131165196;
    public static final int accessibility_custom_action_2 = 2131165197;
    public static final int accessibility_custom_action_20 = 2131165198;
    public static final int accessibility_custom_action_21 = 2131165199;
    public static final int accessibility_custom_action_22 = 2131165200;
    public static final int accessibility_custom_action_23 = 2131165201;
    public static final int accessibility_custom_action_24 = 2131165202;
    public static final int accessibility_custom_action_25 = 2131165203;
    public static final int accessibility_custom_action_26 = 2131165204;
    public static final int accessibility_custom_action_27 = 2131165205;
    public static final int accessibility_custom_action_28 = 2131165206;
    public static final int accessibility_custom_action_29 = 2131165207;
    /**
     * _3 gets 2131165208 because it sorts after _29 at 2131165207. _30 and _31 follow it, and then
     * _4 through _9 take 2131165211 through 2131165216.
     */
    public static final int accessibility_custom_action_3 = 2131165208;
    public static final int accessibility_custom_action_30 = 2131165209;
    public static final int accessibility_custom_action_31 = 2131165210;
    public static final int accessibility_custom_action_4 = 2131165211;
    public static final int accessibility_custom_action_5 = 2131165212;
    public static final int accessibility_custom_action_6 = 2131165213;
    public static final int accessibility_custom_action_7 = 2131165214;
    public static final int accessibility_custom_action_8 = 2131165215;
    public static final int accessibility_custom_action_9 = 2131165216;
    /**
     * This is the first blank final. With no initializer it is not a constant expression, so it
     * can't be a switch case label. The static block stores 2131165217 here, the one number
     * between 2131165216 above and 2131165218 below, which keeps the sequence unbroken.
     */
    public static final int accountText;
    /**
     * Inline-initialized fields like this one are compile-time constants, so javac copies
     * 2131165218 into any class that reads action0. Changing the number here reaches those classes
     * only when they are recompiled as well.
     */
    public static final int action0 = 2131165218;
    public static final int actionBar = 2131165219;
    public static final int action_container = 2131165220;
    public static final int action_delete = 2131165221;
    public static final int action_divider = 2131165222;
    public static final int action_image = 2131165223;
    public static final int action_remove_ad = 2131165224;
    public static final int action_rename = 2131165225;
    public static final int action_settings = 2131165226;
    public static final int action_share = 2131165227;
    public static final int action_text = 2131165228;
    public static final int actions = 2131165229;
    /**
     * These names mix camelCase and underscored forms. Capitals sort before the underscore, so
     * adContainer through adRoot (2131165230 to 2131165235) come before ad_advertiser at
     * 2131165236. adcontent_image has a lowercase letter after "ad", so it follows every
     * underscored name and gets 2131165250.
     */
    public static final int adContainer = 2131165230;
    public static final int adFreeContent = 2131165231;
    public static final int adFreeIcon = 2131165232;
    public static final int adFreeLabel = 2131165233;
    public static final int adLayoutContainer = 2131165234;
    public static final int adRoot = 2131165235;
    public static final int ad_advertiser = 2131165236;
    public static final int ad_app_icon = 2131165237;
    public static final int ad_body = 2131165238;
    public static final int ad_call_to_action = 2131165239;
    public static final int ad_choice_root = 2131165240;
    public static final int ad_content = 2131165241;
    public static final int ad_frame_layout = 2131165242;
    public static final int ad_headline = 2131165243;
    public static final int ad_layout_root = 2131165244;
    public static final int ad_media = 2131165245;
    public static final int ad_notification_view = 2131165246;
    public static final int ad_room = 2131165247;
    public static final int ad_stars = 2131165248;
    public static final int ad_unified = 2131165249;
    public static final int adcontent_image = 2131165250;
    public static final int adjust_height = 2131165251;
    public static final int adjust_width = 2131165252;
    public static final int all = 2131165253;
    public static final int always = 2131165254;
    public static final int animationStyleRoot = 2131165255;
    public static final int appinstall_image = 2131165256;
    public static final int async = 2131165257;
    public static final int auto = 2131165258;
    public static final int background = 2131165259;
    public static final int barrier = 2131165260;
    /**
     * Blank final; the static block sets it to 2131165261, between barrier at 2131165260 and
     * blocker at 2131165262.
     */
    public static final int blackCover;
    public static final int blocker = 2131165262;
    public static final int blocking = 2131165263;
    public static final int body = 2131165264;
    public static final int bodyView = 2131165265;
    public static final int bottom = 2131165266;
    /**
     * btnAdFree is inline at 2131165267. The next eight btn fields, through btnCheckAll, are blank
     * finals that the static block sets to 2131165268 through 2131165274. Other code reads both
     * kinds the same way.
     */
    public static final int btnAdFree = 2131165267;
    public static final int btnAddPhotoFolder;
    public static final int btnAddVideoFolder;
    public static final int btnAlert;
    public static final int btnBack;
    public static final int btnBuy;
    public static final int btnCancel;
    public static final int btnCheckAll;
    /**
     * Inline values resume at 2131165275, directly after btnCheckAll's 2131165274 from the static
     * block.
     */
    public static final int btnClose = 2131165275;
    public static final int btnCloseDark = 2131165276;
    public static final int btnCloud = 2131165277;
    /**
     * The three btnCloud period fields are blank finals. The static block gives them 2131165278,
     * 2131165279 and 2131165280, continuing from btnCloud's inline 2131165277.
     */
    public static final int btnCloudMonth;
    public static final int btnCloudSeason;
    public static final int btnCloudYear;
    public static final int btnConsume = 2131165281;
    public static final int btnDelete;
    public static final int btnDone;
    public static final int btnDownloadFile = 2131165284;
    public static final int btnExport;
    public static final int btnFileCheck;
    public static final int btnGoogleLogin = 2131165287;
    public static final int btnLoadDefault;
    public static final int btnLogin = 2131165289;
    public static final int btnMenuMore = 2131165290;
    public static final int btnMove;
    public static final int btnNext = 2131165292;
    public static final int btnPremium;
    public static final int btnPro = 2131165294;
    public static final int btnQueryPurchased = 2131165295;
    public static final int btnRate = 2131165296;
    public static final int btnRatingPlayNotNow = 2131165297;
    public static final int btnRefresh;
    public static final int btnReset = 2131165299;
    public static final int btnResetPassword;
    public static final int btnRestore;
    public static final int btnRetrievePurchase;
    public static final int btnRewardVideo;
    public static final int btnSetupAccount;
    public static final int btnSetupRecoveryMail;
    public static final int btnShare;
    public static final int btnSync = 2131165307;
    public static final int btnSyncStatus = 2131165308;
    public static final int btnUploadFiles = 2131165309;
    /**
     * btn_cancel and btn_ok come after every camelCase btn name because the underscore sorts after
     * capital letters. That places them at 2131165310 and 2131165311, after btnUploadFiles at
     * 2131165309.
     */
    public static final int btn_cancel = 2131165310;
    public static final int btn_ok = 2131165311;
    public static final int bucketImage = 2131165312;
    public static final int bucketName = 2131165313;
    /**
     * bucketRecyclerView and calculatorPad are blank finals. The static block gives them
     * 2131165314 and 2131165315, just after bucketName's inline 2131165313.
     */
    public static final int bucketRecyclerView;
    public static final int calculatorPad;
    public static final int cancel_action = 2131165316;
    public static final int center = 2131165317;
    public static final int center_horizontal = 2131165318;
    public static final int center_vertical = 2131165319;
    public static final int chains = 2131165320;
    public static final int check = 2131165321;
    public static final int checkDeleteExportFile = 2131165322;
    public static final int chronometer = 2131165323;
    public static final int clip_horizontal = 2131165324;
    public static final int clip_vertical = 2131165325;
    public static final int cloudIcon = 2131165326;
    public static final int content = 2131165327;
    public static final int countDownText = 2131165328;
    public static final int cta = 2131165329;
    public static final int ctaView = 2131165330;
    public static final int dark = 2131165331;
    public static final int dataBinding = 2131165332;
    public static final int dialog_btn_cancel = 2131165333;
    public static final int dialog_btn_ok = 2131165334;
    public static final int dialog_button = 2131165335;
    public static final int dialog_text_content = 2131165336;
    public static final int dialog_text_path = 2131165337;
    public static final int dialog_text_title = 2131165338;
    /**
     * digit0 through digit9 form a run in which adding the digit to digit0's value gives the
     * field. For example, digit7 is 2131165339 + 7 = 2131165346. digitDot follows at 2131165349.
     */
    public static final int digit0 = 2131165339;
    public static final int digit1 = 2131165340;
    public static final int digit2 = 2131165341;
    public static final int digit3 = 2131165342;
    public static final int digit4 = 2131165343;
    public static final int digit5 = 2131165344;
    public static final int digit6 = 2131165345;
    public static final int digit7 = 2131165346;
    public static final int digit8 = 2131165347;
    public static final int digit9 = 2131165348;
    public static final int digitDot = 2131165349;
    public static final int dimensions = 2131165350;
    public static final int direct = 2131165351;
    /**
     * Blank final; the static block sets it to 2131165352, between direct at 2131165351 and down
     * at 2131165353.
     */
    public static final int displayText;
    public static final int down = 2131165353;
    public static final int driveFragment = 2131165354;
    public static final int editEmail;
    public static final int edit_folder_name = 2131165356;
    public static final int emptyView;
    public static final int end = 2131165358;
    public static final int end_padder = 2131165359;
    /**
     * exoPlayerView sorts before every exo_ name because 'P' comes before '_'. Its static block
     * value 2131165360 therefore sits just below exo_artwork's 2131165361.
     */
    public static final int exoPlayerView;
    public static final int exo_artwork = 2131165361;
    public static final int exo_buffering = 2131165362;
    public static final int exo_content_frame = 2131165363;
    public static final int exo_controller = 2131165364;
    public static final int exo_controller_placeholder = 2131165365;
    public static final int exo_duration = 2131165366;
    public static final int exo_error_message = 2131165367;
    public static final int exo_ffwd = 2131165368;
    public static final int exo_next = 2131165369;
    public static final int exo_overlay = 2131165370;
    public static final int exo_pause = 2131165371;
    public static final int exo_play = 2131165372;
    public static final int exo_position = 2131165373;
    public static final int exo_prev = 2131165374;
    public static final int exo_progress = 2131165375;
    public static final int exo_repeat_toggle = 2131165376;
    public static final int exo_rew = 2131165377;
    public static final int exo_shuffle = 2131165378;
    public static final int exo_shutter = 2131165379;
    public static final int exo_subtitles = 2131165380;
    public static final int exo_track_selection_view = 2131165381;
    /**
     * The four fab fields are blank finals set to 2131165382 through 2131165385. fab_label has an
     * underscore, so it follows them with its inline 2131165386.
     */
    public static final int fabAdd;
    public static final int fabCamera;
    public static final int fabImport;
    public static final int fabPhoto;
    public static final int fab_label = 2131165386;
    public static final int facebookAdView = 2131165387;
    public static final int fileIcon = 2131165388;
    public static final int fill = 2131165389;
    public static final int fill_horizontal = 2131165390;
    public static final int fill_vertical = 2131165391;
    public static final int fit = 2131165392;
    public static final int fixed_height = 2131165393;
    public static final int fixed_width = 2131165394;
    public static final int folderMenu = 2131165395;
    public static final int forever = 2131165396;
    public static final int fragmentCal = 2131165397;
    public static final int glide_custom_view_target_tag = 2131165398;
    public static final int gone = 2131165399;
    public static final int googleIcon = 2131165400;
    public static final int groups = 2131165401;
    public static final int headline = 2131165402;
    public static final int headlineView = 2131165403;
    public static final int icon = 2131165404;
    public static final int iconCard = 2131165405;
    public static final int iconView = 2131165406;
    public static final int icon_group = 2131165407;
    public static final int icon_only = 2131165408;
    /**
     * Blank final; the static block sets it to 2131165409. It comes before imageCheck at
     * 2131165410 because the shorter name sorts first.
     */
    public static final int image;
    public static final int imageCheck = 2131165410;
    public static final int imageContainer = 2131165411;
    public static final int imageEncrypt = 2131165412;
    public static final int imageFileLock = 2131165413;
    /**
     * imageLeft0 through imageLeft3 are consecutive, so adding the index to imageLeft0 gives the
     * field. For example, imageLeft2 = 2131165414 + 2 = 2131165416.
     */
    public static final int imageLeft0 = 2131165414;
    public static final int imageLeft1 = 2131165415;
    public static final int imageLeft2 = 2131165416;
    public static final int imageLeft3 = 2131165417;
    public static final int imagePremium = 2131165418;
    public static final int imageSync = 2131165419;
    public static final int imageTrial = 2131165420;
    public static final int imageUnLimit = 2131165421;
    public static final int image_icon = 2131165422;
    public static final int info = 2131165423;
    public static final int inmobiAdView = 2131165424;
    public static final int inmobiBody = 2131165425;
    public static final int inmobiCta = 2131165426;
    public static final int inmobiImage = 2131165427;
    public static final int inmobiTitle = 2131165428;
    public static final int installMediaView = 2131165429;
    public static final int installNativeAdBody = 2131165430;
    public static final int installNativeAdCallToAction = 2131165431;
    public static final int installNativeAdIcon = 2131165432;
    public static final int installNativeAdTitle = 2131165433;
    public static final int invalid_click_blocker = 2131165434;
    public static final int invisible = 2131165435;
    public static final int italic = 2131165436;
    public static final int item_touch_helper_previous_elevation = 2131165437;
    /**
     * The layout group alternates between the two kinds. layoutActionBar gets 2131165438 from the
     * static block, while layoutAdRoom is inline at 2131165439. Only the inline ones can be used
     * as case labels.
     */
    public static final int layoutActionBar;
    public static final int layoutAdRoom = 2131165439;
    public static final int layoutCheckBar;
    public static final int layoutCloudOperation;
    public static final int layoutCloudPurchase;
    public static final int layoutCoverAd = 2131165443;
    public static final int layoutFingerPremium;
    public static final int layoutMoney;
    public static final int layoutOperators;
    public static final int layoutPopAd = 2131165447;
    public static final int layoutPopAdCard = 2131165448;
    public static final int layoutPopContentAd = 2131165449;
    public static final int layoutPopInmobiAd = 2131165450;
    public static final int layoutPopInstallAd = 2131165451;
    public static final int layoutPremium = 2131165452;
    public static final int layoutTitleBar;
    public static final int layoutVideoFolder;
    public static final int layoutVoucherValidation;
    /**
     * layout_ad_modern and the other underscored layout names follow every camelCase layout name.
     * Their values start at 2131165456, just after layoutVoucherValidation's 2131165455.
     */
    public static final int layout_ad_modern = 2131165456;
    public static final int layout_content = 2131165457;
    public static final int layout_title = 2131165458;
    public static final int left = 2131165459;
    public static final int light = 2131165460;
    public static final int line1 = 2131165461;
    public static final int line3 = 2131165462;
    public static final int main = 2131165463;
    public static final int mainContainer = 2131165464;
    public static final int marquee = 2131165465;
    public static final int mediaView = 2131165466;
    public static final int mediaViewCard = 2131165467;
    public static final int media_actions = 2131165468;
    public static final int media_view = 2131165469;
    public static final int middle = 2131165470;
    public static final int migrateDesc = 2131165471;
    public static final int mini = 2131165472;
    public static final int nativeAdBody = 2131165473;
    public static final int nativeAdCallToAction = 2131165474;
    public static final int nativeAdIcon = 2131165475;
    public static final int nativeAdTitle = 2131165476;
    public static final int nativeAppInstallAdView = 2131165477;
    public static final int nativeContentAdView = 2131165478;
    public static final int native_ad_view = 2131165479;
    public static final int navigationBar = 2131165480;
    public static final int never = 2131165481;
    public static final int none = 2131165482;
    public static final int normal = 2131165483;
    public static final int notification_background = 2131165484;
    public static final int notification_main_column = 2131165485;
    public static final int notification_main_column_container = 2131165486;
    public static final int onAttachStateChangeListener = 2131165487;
    public static final int onDateChanged = 2131165488;
    public static final int one = 2131165489;
    /**
     * In the operator group, only operatorEquals, operatorPN and operatorPercent are inline; the
     * rest come from the static block. operatorPN sorts before operatorPercent because 'N' comes
     * before 'e'.
     */
    public static final int operations;
    public static final int operatorAC;
    public static final int operatorDivide;
    public static final int operatorEquals = 2131165493;
    public static final int operatorMinus;
    public static final int operatorMultiply;
    public static final int operatorPN = 2131165496;
    public static final int operatorPercent = 2131165497;
    public static final int operatorPlus;
    public static final int packed = 2131165499;
    public static final int parent = 2131165500;
    public static final int percent = 2131165501;
    public static final int photoCard = 2131165502;
    public static final int photoView = 2131165503;
    public static final int playerIcon = 2131165504;
    public static final int primary = 2131165505;
    public static final int progressBar = 2131165506;
    /**
     * progressText, progressView and radioGroupMain are blank finals that take 2131165507 through
     * 2131165509 in the static block.
     */
    public static final int progressText;
    public static final int progressView;
    public static final int radioGroupMain;
    public static final int radioPhoto = 2131165510;
    public static final int radioSettings;
    public static final int radioShop = 2131165512;
    public static final int radioVideo;
    public static final int ratingBar = 2131165514;
    public static final int ratingDesc = 2131165515;
    public static final int ratingTitle = 2131165516;
    public static final int rating_bar = 2131165517;
    public static final int rating_view = 2131165518;
    /**
     * The recovery names come before the recycler names because 'o' sorts before 'y'.
     * recoveryMailDot's static value 2131165520 sits between recoveryArrow at 2131165519 and
     * recyclerArrow at 2131165521.
     */
    public static final int recoveryArrow = 2131165519;
    public static final int recoveryMailDot;
    public static final int recyclerArrow = 2131165521;
    public static final int recyclerCountText;
    public static final int recyclerDot;
    public static final int recyclerEntrance;
    public static final int recyclerText = 2131165525;
    public static final int recyclerView;
    public static final int redDot = 2131165527;
    public static final int rewardLayout;
    public static final int right = 2131165529;
    public static final int right_icon = 2131165530;
    public static final int right_side = 2131165531;
    /**
     * Blank final; the static block sets it to 2131165532, between right_side at 2131165531 and
     * rootShowErrorHint at 2131165533.
     */
    public static final int rootFingerprint;
    public static final int rootShowErrorHint = 2131165533;
    public static final int rootWifi = 2131165534;
    public static final int row_two = 2131165535;
    public static final int secondary = 2131165536;
    public static final int spherical_view = 2131165537;
    public static final int spread = 2131165538;
    public static final int spread_inside = 2131165539;
    public static final int standard = 2131165540;
    public static final int start = 2131165541;
    public static final int status_bar_latest_event_content = 2131165542;
    public static final int surface_view = 2131165543;
    /**
     * The inline switchWifi at 2131165546 sits between two blank finals: switchFingerUnlock at
     * 2131165545 and switchWifiOnly at 2131165547, both from the static block.
     */
    public static final int switchErrorHint;
    public static final int switchFingerUnlock;
    public static final int switchWifi = 2131165546;
    public static final int switchWifiOnly;
    public static final int syncContent;
    public static final int syncIcon;
    public static final int syncLabel = 2131165550;
    /**
     * The thirteen tag_ fields are consecutive inline constants from 2131165551 to 2131165563.
     */
    public static final int tag_accessibility_actions = 2131165551;
    public static final int tag_accessibility_clickable_spans = 2131165552;
    public static final int tag_accessibility_heading = 2131165553;
    public static final int tag_accessibility_pane_title = 2131165554;
    public static final int tag_on_apply_window_listener = 2131165555;
    public static final int tag_on_receive_content_listener = 2131165556;
    public static final int tag_on_receive_content_mime_types = 2131165557;
    public static final int tag_screen_reader_focusable = 2131165558;
    public static final int tag_state_description = 2131165559;
    public static final int tag_transition_group = 2131165560;
    public static final int tag_unhandled_key_event_manager = 2131165561;
    public static final int tag_unhandled_key_listeners = 2131165562;
    public static final int tag_window_insets_animation_callback = 2131165563;
    public static final int text = 2131165564;
    public static final int text2 = 2131165565;
    public static final int textAnimationStyle = 2131165566;
    public static final int textBackup = 2131165567;
    public static final int textCloudContent = 2131165568;
    public static final int textCloudLabel = 2131165569;
    public static final int textEmail = 2131165570;
    public static final int textFolderName = 2131165571;
    public static final int textGoogleEmail = 2131165572;
    public static final int textGoogleName = 2131165573;
    /**
     * textIndex and textInfo are blank finals set to 2131165574 and 2131165575, between
     * textGoogleName at 2131165573 and textMonth at 2131165576.
     */
    public static final int textIndex;
    public static final int textInfo;
    public static final int textMonth = 2131165576;
    public static final int textPhotoCount = 2131165577;
    public static final int textSelected;
    public static final int textWatcher = 2131165579;
    public static final int textYear = 2131165580;
    public static final int text_action = 2131165581;
    public static final int text_content = 2131165582;
    public static final int text_recovery_mail = 2131165583;
    public static final int text_title = 2131165584;
    public static final int texture_view = 2131165585;
    public static final int time = 2131165586;
    public static final int title = 2131165587;
    /**
     * titleMain, titleSub and titleText are blank finals set to 2131165588 through 2131165590,
     * after title's inline 2131165587.
     */
    public static final int titleMain;
    public static final int titleSub;
    public static final int titleText;
    public static final int top = 2131165591;
    public static final int unified_native_ad = 2131165592;
    public static final int up = 2131165593;
    public static final int viewPager;
    public static final int voucherIcon = 2131165595;
    public static final int voucherLabel;
    public static final int voucherTitle = 2131165597;
    public static final int when_playing = 2131165598;
    public static final int wide = 2131165599;
    public static final int wifiContent = 2131165600;
    public static final int wifiIcon = 2131165601;
    public static final int wifiLabel = 2131165602;
    public static final int wrap = 2131165603;
    /**
     * This is the last and highest value, 2131165604, which is 420 above the first. The 421 fields
     * therefore hold 421 distinct numbers with none skipped.
     */
    public static final int zoom = 2131165604;

    /**
     * Runs once, when the class is initialized and before code outside the class can read any
     * field it sets. Java requires each blank static final above to be assigned exactly once here,
     * so leaving out or repeating an assignment fails to compile. No assignment reads another
     * field, so their order inside the block does not change any value.
     */
    static
    {
        // Assignments follow the declaration order. Their values rise throughout and take exactly
        // the numbers that the inline declarations leave out.
        accountText = 2131165217;
        blackCover = 2131165261;
        btnAddPhotoFolder = 2131165268;
        btnAddVideoFolder = 2131165269;
        btnAlert = 2131165270;
        btnBack = 2131165271;
        btnBuy = 2131165272;
        btnCancel = 2131165273;
        btnCheckAll = 2131165274;
        btnCloudMonth = 2131165278;
        btnCloudSeason = 2131165279;
        btnCloudYear = 2131165280;
        btnDelete = 2131165282;
        btnDone = 2131165283;
        btnExport = 2131165285;
        btnFileCheck = 2131165286;
        btnLoadDefault = 2131165288;
        btnMove = 2131165291;
        btnPremium = 2131165293;
        btnRefresh = 2131165298;
        btnResetPassword = 2131165300;
        btnRestore = 2131165301;
        btnRetrievePurchase = 2131165302;
        btnRewardVideo = 2131165303;
        btnSetupAccount = 2131165304;
        btnSetupRecoveryMail = 2131165305;
        btnShare = 2131165306;
        // bucketRecyclerView and calculatorPad take 2131165314 and 2131165315, the two numbers
        // between bucketName's 2131165313 and cancel_action's 2131165316.
        bucketRecyclerView = 2131165314;
        calculatorPad = 2131165315;
        displayText = 2131165352;
        editEmail = 2131165355;
        emptyView = 2131165357;
        exoPlayerView = 2131165360;
        fabAdd = 2131165382;
        fabCamera = 2131165383;
        fabImport = 2131165384;
        fabPhoto = 2131165385;
        image = 2131165409;
        layoutActionBar = 2131165438;
        layoutCheckBar = 2131165440;
        layoutCloudOperation = 2131165441;
        layoutCloudPurchase = 2131165442;
        layoutFingerPremium = 2131165444;
        layoutMoney = 2131165445;
        layoutOperators = 2131165446;
        layoutTitleBar = 2131165453;
        layoutVideoFolder = 2131165454;
        layoutVoucherValidation = 2131165455;
        operations = 2131165490;
        operatorAC = 2131165491;
        operatorDivide = 2131165492;
        operatorMinus = 2131165494;
        operatorMultiply = 2131165495;
        operatorPlus = 2131165498;
        progressText = 2131165507;
        progressView = 2131165508;
        radioGroupMain = 2131165509;
        radioSettings = 2131165511;
        radioVideo = 2131165513;
        recoveryMailDot = 2131165520;
        recyclerCountText = 2131165522;
        recyclerDot = 2131165523;
        recyclerEntrance = 2131165524;
        // recyclerView gets 2131165526, between the inline recyclerText at 2131165525 and redDot
        // at 2131165527.
        recyclerView = 2131165526;
        rewardLayout = 2131165528;
        rootFingerprint = 2131165532;
        switchErrorHint = 2131165544;
        switchFingerUnlock = 2131165545;
        switchWifiOnly = 2131165547;
        syncContent = 2131165548;
        syncIcon = 2131165549;
        textIndex = 2131165574;
        textInfo = 2131165575;
        textSelected = 2131165578;
        titleMain = 2131165588;
        titleSub = 2131165589;
        titleText = 2131165590;
        // viewPager gets 2131165594, between up at 2131165593 and voucherIcon at 2131165595.
        viewPager = 2131165594;
        // voucherLabel gets 2131165596, between voucherIcon at 2131165595 and voucherTitle at
        // 2131165597. It is the highest value this block assigns.
        voucherLabel = 2131165596;
    }
}
