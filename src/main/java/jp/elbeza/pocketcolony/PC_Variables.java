/*
 * Gathers the app's shared constants (client-side result codes, request codes, preference keys,
 * bundle argument keys, and planet, donation and favourite-level numbers) along with enums for
 * screens, layers, food actions and item types, plus a few static helpers. getLayerId turns a
 * ScreenId into the LayerId that groups it for image retention, and asks PocketColonyDirector only
 * about the camera screen. Display metrics are stored as JSON in a string preference under
 * "pc_dp_metrics": saveDisplayMetrics writes that entry and getDisplayMetrics reads it into the
 * static displayMetrics cache, so a read finds only what an earlier save stored. The grayscale
 * color filter is built on its first request and shared after that.
 */
package jp.elbeza.pocketcolony;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.DisplayMetrics;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/**
 * Holds only static members and nested types, so nothing here needs an instance, and every caller
 * in the process shares the mutable static fields, the cached display metrics and the gray filter.
 */
public class PC_Variables {

    /***
     * 1ページあたりの共通ショップのアイテム数
     ***/
    public static int commonShopItemsPerLine;

    /**
     * Like commonShopItemsPerLine, this is a mutable static int that reads as Java's default of 0
     * until something assigns it, so any count derived from it before then is 0.
     */
    public static int commonShopGroupItems;

    /**
     * ゲームサーバーサイドの管轄外（クライアント側で独自に持つ）のレスポンスコード
     */
    final public static int RES_CODE_BUY_TICKET_SUCCESS = 9;

    /**
     * The RES_CODE values share one number space of client-side result codes (2, 3, 5 to 7, 9 to
     * 11, 13, and 15 to 29), and no two of them have the same value, so a handler can switch on
     * them; a new code must take a number not already in that set.
     */
    final public static int RES_CODE_CHANGE_UI = 2;
    final public static int RES_CODE_OPEN_PLANET = 3;
    final public static int RES_CODE_OPEN_SHOP = 5;
    final public static int RES_CODE_OPEN_GACHA_SHOP = 6;
    final public static int RES_CODE_OPEN_DONA_SHOP = 7;
    final public static int RES_CODE_DO_LOGOUT = 11;
    final public static int RES_CODE_RETURN_FROM_PRESENT = 13;
    final public static int RES_CODE_OPEN_SHOP_FROM_COMPOSE = 10;

    final public static int RES_CODE_OPEN_COOK = 17;

    final public static int RES_CODE_INNER_LINK = 15;

    /**
     * Pairs with RES_CODE_RETURN_FROM_COOKING_PRESENT_FAIL (26), just as
     * RES_CODE_RETURN_FROM_PRESENT (13) pairs with RES_CODE_RETURN_FROM_PRESENT_FAIL (27), so a
     * receiver can tell a successful return from a failed one by the code alone.
     */
    final public static int RES_CODE_RETURN_FROM_COOKING_PRESENT = 24;

    final public static int RES_CODE_OPEN_SCRATCH_GACHA = 18;

    final public static int RES_CODE_OPEN_VIPROOM = 19;

    final public static int RES_CODE_OPEN_GACHA = 20;

    final public static int RES_CODE_RETURN_FROM_TWITTER_LOGIN = 25;

    final public static int RES_CODE_BUY_EVENT_SUCCESS = 16;

    final public static int RES_CODE_OPEN_SETITEM_SHOP = 21;

    final public static int RES_CODE_OPEN_POKEMART = 22;

    /**
     * The success and failure outcomes of the pack purchase use adjacent numbers, 28 here and 29
     * for the failure below.
     */
    final public static int RES_CODE_BUY_DONAPACK_SUCCESS = 28;

    final public static int RES_CODE_BUY_DONAPACK_FAIL = 29;

    final public static int RES_CODE_RETURN_FROM_COOKING_PRESENT_FAIL = 26;

    final public static int RES_CODE_RETURN_FROM_PRESENT_FAIL = 27;

    final public static int RES_CODE_OPEN_COLLABO_GACHA = 23;

    /**
     * Planet numbers run from 1 to 5 with no gaps, from PLANET_MAIN to PLANET_FISHING.
     */
    final public static int PLANET_MAIN = 1;

    final public static int PLANET_NAGU = 2;

    final public static int PLANET_DOG = 3;

    final public static int PLANET_CAT = 4;

    final public static int PLANET_FISHING = 5;

    /**
     * Equals the highest planet number, PLANET_FISHING, so a loop from 1 to MAX_PLANET_NO
     * inclusive visits all five planets; adding a planet means raising this value too.
     */
    final public static int MAX_PLANET_NO = 5;

    /**
     * For preference keys, the string value is what gets stored, not the constant's name, so two
     * constants holding the same string would read and write one shared entry, and changing a
     * string loses whatever was saved under the old one.
     */
    final public static String PREF_KEY_B_AGREED_POLICY = "pk_agreed_policy";

    /**
     * Tutorial progress flags are 0 at the start and 1 once an avatar has been selected.
     */
    final public static int TUTORIAL_FLAG_START = 0;

    final public static int TUTORIAL_FLAG_SELECTED_AVATAR = 1;

    final public static String PREF_KEY_B_REGIST_LATER = "pk_regist_later";

    final public static String PREF_KEY_S_INVITE_CODE = "pk_invite_code";

    final public static String PREF_KEY_B_PUSH_SOUND = "pk_push_sound";
    final public static String PREF_KEY_B_PUSH_VIBRATION = "pk_push_vibration";

    final public static String PREF_KEY_L_VIP_NEW_TIME = "pk_vip_new_time";

    final public static String PREF_KEY_I_BBS_PRIVACY_BOUNDS = "pk_bbs_privacy_bounds";

    final public static String PREF_KEY_I_BBS_PICKUP_ENABLE = "pk_bbs_pickup_enable";

    final public static String PREF_KEY_OK_TO_LOAD_REVIEW = "pk_key_ok_to_load_review";

    final public static String PREF_KEY_MI_NOTTA_KEIJIBAN_TOKO = "pk_key_mi_notta_keijiban_toko";

    final public static String PREF_KEY_SAPOTA_SENYO_SURE_COMENTO = "pk_key_sapota_senyo_sure_comento";

    final public static String PREF_KEY_L_CONCIERGE_END_CONFIRM = "pk_concierge_end_confirm";

    final public static String PREF_KEY_L_CONCIERGE_END_5DAYS_CONFIRM = "pk_concierge_end_5days_confirm";

    final public static String PREF_KEY_L_LAST_POP_REVIEW = "pk_last_pop_review";

    final public static String PREF_KEY_FIRST_COMMON_MESSAGE = "pk_first_common_message";

    final public static String PREF_KEY_I_REGISTER_REWARDDONA = "pk_register_reward_dona";
    final public static String PREF_KEY_I_REGISTER_USEDONA = "pk_register_usedona";

    final public static String PREF_KEY_I_BILL_AGE_CONFIRM = "pk_key_bill_age_confirm";

    final public static String PREF_KEY_S_LOGIN_ID_SOURCE = "pk_id_source";

    final public static String PREF_KEY_I_POKESHOT_COUNT = "pk_pokeshot_count";
    final public static String PREF_KEY_I_POKESHOT_V3_COUNT = "pk_pokeshot_v3_count";

    /**
     * FULL POWER レビューのチェックフラグ保存用
     */
    final public static String PREF_KEY_L_LAST_FULL_POWER_REVIEW = "pk_last_full_power_review";

    final public static String PREF_KEY_B_POKESHOT_CAMERA_USED = "pk_pokeshot_camera_used";

    final public static String PREF_KEY_SETTUP_TWITTER_STATUS = "pk_key_setup_twitter_status";

    final public static String PREF_KEY_AFTER_TUTORIAL = "pk_after_tutorial";

    final public static String PREF_KEY_FIRENDS_MORE_THAN_10 = "pk_key_friend_more_than_10";

    /**
     * The value ends in an underscore, so appending an identifier yields a separate key per event;
     * for example, an id of 12 gives "pk_pokeshot_event_12".
     */
    final public static String PREF_KEY_I_POKESHOT_EVENT_PREFIX = "pk_pokeshot_event_";

    final public static String PREF_KEY_NOW_MAINTENANCE = "pk_now_maintenance";

    final public static String PREF_KEY_B_IS_REVIEWED = "pk_is_reviewd";

    final public static String PREF_KEY_B_FIRST_MY_COLONY = "pk_first_my_colony";

    final public static String PREF_KEY_L_USER_STATUS_CHKTIME = "pk_user_status_chktime";

    final public static String PREF_KEY_GOTO_BACKGROUND = "pk_goto_background";

    final public static String PREF_KEY_L_LAST_RESET_PASSWORD = "pk_last_reset_password";

    final public static String PREF_KEY_LOGINBONUS_DONE = "pk_key_loginbonus_done";

    /**
     * 1TO1アンケートをすでに読み込んだかどうか
     */
    final public static String POLICY_AGREEMENT_1to1 = "policy_agreement_1to1";

    final public static String PREF_KEY_SAPOTA_OSHIETE_COMENTO = "pk_key_oshiete_comento";

    final public static String PREF_KEY_TWITTER_TOKEN_STR = "pk_key_twitter_token_str";

    final public static String PREF_KEY_TWITTER_TOKEN_SEC_STR = "pk_key_twitter_token_sec_str";


    final public static String PREF_KEY_B_SEND_DONA_REPEAT = "pk_send_dona_repeat";

    final public static String PREF_KEY_B_NOTIFICATION_COLONIAN_INFO_FLAG = "pk_notification_colonian_info_flag";
    final public static String PREF_KEY_B_NOTIFICATION_FISH_STEMINA_INFO_FLAG = "pk_notification_fish_stemina_info_flag";

    final public static String PREF_KEY_B_NOTIFICATION_QUEST_STATUS_FLAG = "pk_notification_quest_status_flag";

    final public static String PREF_KEY_B_INIT_DOWNLOAD = "pk_init_download";

    final public static String PREF_KEY_B_COPY_TO_SDCARD_DONE = "pk_sdcard_copy";

    //1to1アンケートアクセス
    final public static String POLICY_AGREEMENT = "policy_agreement";

    final public static String PREF_KEY_NOW_PLAY_TUTORIAL = "pk_now_play_tutorial";

    final public static String PREF_KEY_S_LAST_LOGIN_ENV = "pk_last_login_env";

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * サーバーのベースホスト
     */
    final public static String BASE_SERVER_HOSE = "base_server_host";

    /**
     * サーバーのフェーズ
     */
    final public static String BASE_SERVER_PHASE = "base_server_phase";

    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * API通信時の公開鍵
     */
    final public static String POKE_SERVER_PUBLIC_KEY = "YOUR_POKE_SERVER_KEY";

    /**
     * Tapjoy VirtualCurrency 公開鍵
     */
    final public static String TAPJOY_VC_SERVERCHECK_PUBLIC_KEY = "YOUR_TAPJOY_VC_SERVERCHECK_KEY";

    /**
     * 画像サーバーのPath
     */
    public static final String IMG_PROFILE = "profile";

    /**
     * The image server path segments for board pictures differ only by the "_thumb" suffix on the
     * small one.
     */
    public static final String IMG_BBS_BIG = "body";

    public static final String IMG_BBS_SMALL = "body_thumb";

    /**
     * Numeric identifier 701 for a custom web screen; together with CUSTROM_WEB_FOR_MATSURI
     * (90001) and CUSTROM_WEB_FOR_FULL_SCREEN_EX (100001) further down, the three values stay
     * distinct.
     */
    public static final int CUSTROM_WEB_FOR_HEARTFUL_GIFT = 701;

    /**
     * ログインIDの種別
     */
    final public static String LOGIN_ID_TYPE_GOOGLE = "GL";

    /**
     * Two-letter login id source codes; together with "GL" above they give three distinct strings,
     * compared case-sensitively.
     */
    final public static String LOGIN_ID_TYPE_NEW_REGISTRED = "NR";

    final public static String LOGIN_ID_TYPE_POKECOLO = "PC";

    /**
     * 時間（ミリ秒）
     */
    final public static long TIME_L_1_MIN = 60000L;

    /**
     * Each time constant scales up from the previous one: 60 minutes × 60000 ms gives 3600000 for
     * one hour.
     */
    final public static long TIME_L_1_HOURS = 3600000L;

    /**
     * 6 × 3600000 = 21600000.
     */
    final public static long TIME_L_6_HOURS = 21600000L;

    /**
     * 24 × 3600000 = 86400000.
     */
    final public static long TIME_L_24_HOURS = 86400000L;

    /**
     * 7 × 86400000 = 604800000; the L suffix keeps this and the others long, so sums with
     * millisecond timestamps stay in long arithmetic.
     */
    final public static long TIME_L_7_DAYS = 604800000L;

    /**
     * コマンドID
     */
    public enum AvatarCommandId {
        /**
         * The enum has a single constant, so a switch over it has only one case to handle.
         */
        CHANGE_UI;
    }

    /**
     * シーンID
     */
    public enum ScreenId {
        /**
         * getLayerId maps only some of these screens to a layer; NONE and every screen it does not
         * list, such as PLANET, ROOM, FACE or SHOP, resolve to LayerId.NONE.
         */
        NONE,
        STARTUP,
        /**
         * MAIN_PLANET and MAIN_ROOM both map to LayerId.MAIN, so the planet view and the house
         * interior view share one image group.
         */
        MAIN_PLANET, 		// TOP >惑星表示画面
        MAIN_ROOM, 			// TOP >惑星表示画面（家内部）
        PLANET,				// 惑星編集メインモード
        PLANET_EDIT, 		// 惑星編集配置副モード
        ROOM,				// 家内部編集メインモード
        ROOM_EDIT, 			// 家内部編集配置副モード
        CHANGE_COSTUME, 	// 惑星変更メニュー（家内部）
        FACE, 				// 表情編集画面
        PLANT, 				// 植物編集画面
        ROOM_FACE, 			// 家内部（画面最上部）表情編集画面
        ROOM_CHANGE_COSTUME,// 家内部（画面上部メニュー）
        PLANET_FACE, 		// 惑星（画面最上部）表情編集画面
        PLANET_CHANGE_COSTUME, // 惑星（画面上部メニュー）
        GACHA_SHOP, 		// ガチャショップ
        /**
         * Each of the three PET_CHANGE_ screens maps to the LayerId with the same name.
         */
        PET_CHANGE_PET, 	// ペット変更画面（主に化身メニュー中に使用される）
        PET_CHANGE_FOOD_TOY, // ペットエサ／オモチャ変更画面（主に化身メニュー中に使用される）
        PET_CHANGE_FASHION, //ペットオプション変更画面（主に化身メニュー中に使用される）
        CHARGING_NOTICE,    //充電表示中
        /**
         * Maps to LayerId.GACHA_SHOP, the same layer as GACHA_SHOP.
         */
        PET_GACHA_SHOP,     //ペットショップ画面
        /**
         * Maps to LayerId.PLANET, like the planet shop screens.
         */
        DOGP_INV_PLANET_EDIT,//期間限定イベント ワンワンパラダイス専用編集モード
        SCRATCH_GACHA,
        /**
         * アイテム一覧を表示するための遷移先画面。引数：シーンID
         */
        PLANET_FOR_ONLY_SHOP,
        /**
         * This screen and PLANET_FOR_ONLY_SHOP map to LayerId.PLANET, while the two
         * ROOM_..._FOR_ONLY_SHOP screens map to LayerId.ROOM.
         */
        PLANET_EDIT_FOR_ONLY_SHOP,
        ROOM_FOR_ONLY_SHOP,
        ROOM_EDIT_FOR_ONLY_SHOP,
        /**
         * Its layer is decided at call time: MAIN when the director's static quest flag is set,
         * otherwise PLANET or ROOM depending on the current place type.
         */
        CAMERA,
        SHOP,
        SHOP_PET,
        STYLE_BOOK,
        CALENDAR,
        POKECOLE_RESULT,
        QUEST_R2_PROGRESS_INFO,
        ITEMLIST,
        QUEST_R2_LIST,
        EDIT_DIARY,
        INNER_LINK,
        OFFICIALMODELPROFILE,
        FOLLOWLIST,
        FOLLOWERLIST;
    }

    /**
     * コマンドカテゴリ（画像保持方針に基づく）
     */
    public enum LayerId {
        /**
         * Groups screens by how their images are kept, and several screens can share one layer, as
         * the two main screens share MAIN.
         */
        NONE, // 未定義
        STARTUP, // 起動
        MAIN, // TOP >惑星表示画面
        PLANET, // 惑星編集メインモード
        ROOM, // 家内部編集メインモード
        CHANGE_COSTUME, // 惑星変更メニュー（家内部）
        FACE, // 表情編集メニュー
        GACHA_SHOP, // ガチャショップ
        PET_CHANGE_PET, //ペット変更画面（主に化身メニュー中に使用される）
        PET_CHANGE_FOOD_TOY, //ペットエサ／オモチャ変更画面（主に化身メニュー中に使用される）
        PET_CHANGE_FASHION, //ペットファッション変更画面（主に化身メニュー中に使用される）
        CAMERA,
        CHARGING_NOTICE,
        EDIT_DIARY // 日記ブック
    }

    public enum FoodAction {
        EAT,
        MAKE,
        RECIPEGET,
        SKILLGET
    }

    /**
     * Several members split a single kind of item: room items into interior, other and plant, and
     * pet items into five kinds plus a planet variant told apart by its id.
     */
    public enum ITEM_TYPE {

        USER_ITEM, //ユーザーアイテム　アバターに装着の場合にセット
        PLANET_ITEM, //惑星アイテム
        PLANET_TREE_HARVEST, //木の実　プレゼントへ
        ROOM_ITEM_INTERIOR, //インテリア
        ROOM_ITEM_OTHER,//その他（敷物など）
        ROOM_ITEM_PLANT,//植物
        PET_ITEM_PLANET,//ペットアイテム 惑星
        PET_ITEM_PET,//ペットアイテム ペット
        PET_ITEM_FOOD,//ペットアイテム エサ
        PET_ITEM_TOY,//ペットアイテム おもちゃ
        PET_ITEM_FASHION,//ペットアイテム オプション
        PET_ITEM_PLANET_FOR_GEI,//ペットアイテム 惑星他ユーザー領で召喚→選択した場合にペット側とID違うので区別
        FACE_ITEM,//表情　アバターへセット
        REWARD_ITEM;//ハートフルギフトの報酬アイテム
    }

    /**
     * Short upper-case part codes; because string comparison is case-sensitive, none of them can
     * equal one of the lower-case color keys that follow.
     */
    public final static String NAME_OF_FACE = "F";

    public final static String NAME_OF_NOSE = "NS";

    public final static String NAME_OF_EYE = "EYE";

    public final static String NAME_OF_EYE_BROW = "EYB";

    public final static String NAME_OF_CHEEK = "CK";

    public final static String NAME_OF_MOUTH = "MT";

    /**
     * Each color key is its part code in lower case plus "c", so "EYE" gives "eyec", "EYB" gives
     * "eybc", "CK" gives "ckc" and "MT" gives "mtc"; "bodyc" has no matching part code here.
     */
    public final static String COLOR_OF_EYE = "eyec";

    public final static String COLOR_OF_EYE_BROW = "eybc";

    public final static String COLOR_OF_CHEEK = "ckc";

    public final static String COLOR_OF_MOUTH = "mtc";

    public final static String COLOR_OF_BODY = "bodyc";

    public final static String SEARCH_UC = "UC";

    public final static String SEARCH_ST = "ST";

    // --------------------------------------------------------------------

    public static final int kFavLevel_NONE = 0;

    /**
     * Favourite levels rise in steps of 10 from 0 to 40, so their order NONE < CLOUD < MOON < SUN
     * < STAR holds under ordinary numeric comparison.
     */
    public static final int kFavLevel_CLOUD = 10;

    public static final int kFavLevel_MOON = 20;

    public static final int kFavLevel_SUN = 30;

    public static final int kFavLevel_STAR = 40;

    final public static String MAKE_JSON_ARRAY_KEY = "items";

    public static final String MAKE_JSON_QUEST_REWARD_KEY = "rewardList";

    /**
     * ソート用
     */
    public final static String ORDER_ASC = "asc";

    /**
     * Both sort order strings are lower case, "asc" and "desc".
     */
    public final static String ORDER_DESC = "desc";

    /**
     * In Java date patterns, HH is the 24-hour hour, and this pattern ends at minutes with no
     * seconds; DATE_ONLY_FORMAT is the same pattern with the time part removed.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

    public static final String DATE_ONLY_FORMAT = "yyyy/MM/dd";

    final static public int REACTIONSIZE = 6;

    /**
     * プロフィール入力文字数
     */
    public static final int MAX_LENGTH_OF_NICKNAME = 16;

    /**
     * Profile input length limits in characters: nickname 16, email 100, invite code 15, planet
     * name 20 and request message 100.
     */
    public static final int MAX_LENGTH_OF_EMAIL = 100;

    public static final int MAX_LENGTH_OF_INVITE_CODE = 15;

    public static final int MAX_LENGTH_OF_PLANETNAME = 20;

    public static final int MAX_LENGTH_OF_REQ_MESSAGE = 100;

    public static final int LIMIT_TIME_RESET_PASSWORD = 5;

    /**
     * An enum nested in a class is implicitly static, so the explicit static modifier here changes
     * nothing.
     */
    public static enum BBS_THREAD_THEME {
        NORMAL,
        VIP
    }

    /**
     * ドナタイプ
     */
    final public static int DONA_SALE_FOR_ALL = 1;

    /**
     * The sale type codes are 0, 1, 10, 11, 20 and 30, all distinct, and 0 alone means not for
     * sale.
     */
    final public static int DONA_NOT_FOR_SALE = 0;

    final public static int DONA_SALE_FOR_DOUBLE = 11;

    final public static int DONA_SALE_FOR_ROOKIE = 10;

    /**
     * プレミアムガチャ
     */
    final public static int DONA_SALE_FOR_PREMIUM = 20;

    /**
     * 新DonaPack ドナ
     */
    final public static int DONA_SALE_FOR_ROOKIE_EACH = 30;

    final public static String BTN_TAG1 = "reg_now";

    final public static String BTN_TAG2 = "reg_later";

    /**
     * Bundle argument keys work by string value: a value put under one constant can be read back
     * only through a constant with the same string, so changing a string breaks any screen that
     * still reads the old one.
     */
    final public static String BUNDLE_ARG_S_TYPE = "ba_type"; // 遷移元画面ID

    final public static String BUNDLE_ARG_E_SCREEN_ID = "ba_screen_id"; // 遷移先画面ID

    final public static String BUNDLE_ARG_O_ITEMSEQ_LIST = "ba_trashbox_o_itemseq_list"; // ゴミ箱で選択されたアイテム一覧

    final public static String BUNDLE_ARG_B_RECIPE_GET_FLG = "ba_recipe_get_flg"; //レシピを獲得したかフラグ

    final public static String BUNDLE_KEY_I_HARVEST_COUNT = "ba_harvest_count"; //木の実をとったときの個数

    /**
     * Uses its own string, "ba_screen_id_from", distinct from "ba_screen_id", so one bundle can
     * carry both the origin screen and the destination screen.
     */
    final public static String BUNDLE_ARG_E_SCREEN_ID_FROM = "ba_screen_id_from";

    final public static String BUNDLE_ARG_B_WANT_RESULT = "ba_result";

    final public static String BUNDLE_ARG_S_MYCODE = "ba_mycode";

    final public static String BUNDLE_ARG_S_FCM_TOKEN = "ba_s_fcm_token";

    final public static String BUNDLE_ARG_S_COLONIAN_ID = "ba_colonianid";

    final public static String BUNDLE_ARG_S_USER_KEY = "ba_userkey";

    final public static String BUNDLE_ARG_S_HOW_TO_MOVE_PLANET = "ba_how_to_move_planet";

    final public static String BUNDLE_ARG_S_NICKNAME = "ba_nickname";

    final public static String BUNDLE_ARG_E_FOOD_ITEMNO = "ba_food_itemno";

    final public static String BUNDLE_ARG_E_FOOD_EATNUM = "ba_food_eatnum";

    final public static String BUNDLE_ARG_O_HANDLER = "ba_hanlder";

    final public static String BUNDLE_ARG_I_DONA_BALANCE = "ba_dona_balance";

    final public static String BUNDLE_ARG_B_HAD_MY_ROOMINFO_IN_NATIVE = "ba_had_my_roominfo_in_native";

    final public static String BUNDLE_ARG_S_FOOD_ITEMTYPE = "ba_food_itemtype";

    final public static String BUNDLE_ARG_S_FOOD_NAME = "ba_food_name";

    final public static String BUNDLE_ARG_E_FOOD_COOKER = "ba_food_how";

    final public static String BUNDLE_ARG_E_FOOD_MAKE_COUNT = "ba_food_make_count";

    final public static String BUNDLE_ARG_E_FOOD_ACTION = "ba_food_action";

    final public static String BUNDLE_ARG_E_FOOD_SKILLID = "ba_recipe_skill_id";

    final public static String BUNDLE_ARG_I_GET_RECIPE_POINT = "ba_get_recipe_point";

    final public static String BUNDLE_ARG_E_ITEM_TYPE = "ba_item_type";

    final public static String BUNDLE_ARG_E_PLANETNO = "ba_planetno";

    final public static String BUNDLE_ARG_B_BONUS_STAMP_HIST = "ba_bs_hist";

    final public static String BUNDLE_ARG_B_AFTER_COOK = "ba_after_cook";

    final public static String BUNDLE_ARG_B_CALLED_DIRECT = "ba_direct";

    final public static String BUNDLE_ARG_B_IN_SHOP_MODE = "ba_shop_mode";

    final public static String BUNDLE_ARG_B_IS_FOOD = "ba_shop_is_food";

    final public static String BUNDLE_ARG_B_SHOP_USE_ITEM_COUNT = "ba_shop_use_item_count";

    final public static String BUNDLE_ARG_B_SHOP_CHANGEABLE_ITEM_COUNT = "ba_shop_changeable_item_count";

    final public static String BUNDLE_ARG_E_FOOD_ISFOOD = "ba_food_isfood";

    final public static String BUNDLE_ARG_I_CURRENT_TAB = "ba_current_tab";

    final public static String BUNDLE_ARG_E_FOOD_RECIPEID = "ba_food_recipe_id";

    final public static String BUNDLE_ARG_B_IS_TREE_PRESENT = "ba_tree_present";

    final public static String BUNDLE_ARG_O_AFTER_TREE_PRESENT = "ba_tree_present";

    final public static String BUNDLE_ARG_I_TRASHBOX_SETTING_COUNT = "ba_trashbox_setting_count";

    final public static String BUNDLE_ARG_I_RECYCLED_DONA = "ba_trashbox_recycled_dona";

    final public static String BUNDLE_ARG_O_TRASHBOX = "ba_o_trashbox";

    final public static String BUNDLE_ARG_B_FROM_ROOM = "ba_from_room";

    final public static String BUNDLE_ARG_B_HELPER = "ba_helper";

    // 惑星画面で購入する時、とりあえずリスト取得から始まるため
    final public static String BUNDLE_ARG_B_FROM_ITEMLIST = "ba_b_from_itemlist";

    // ShopModeとかぶるかもしれないけど、一応側管理
    final public static String BUNDLE_ARG_B_NEED_CALLBACK = "ba_need_callback";

    public final static String BUNDLE_ARG_I_EVENT_ID = "ba_eventid";

    final public static String BUNDLE_ARG_I_QUEST_ID = "ba_quest_id";

    final public static String BUNDLE_ARG_O_INNER_LINK = "ba_inner_link";

    public final static String BUNDLE_ARG_O_PURCHASE = "ba_o_purchase";

    public final static String BUNDLE_ARG_O_SHOPPING_LIST = "ba_shopping_list";

    public final static String BUNDLE_ARG_I_GACHA_TABINDEX = "ba_i_gacha_tabindex";

    public final static String BUNDLE_ARG_O_DONAPACK = "ba_o_donapack";

    public final static String BUNDLE_ARG_O_SPECIALDONAPACK = "ba_o_specialdonapack";

    public final static String BUNDLE_ARG_E_PAYMENT_TYPE = "ba_payment_type";

    public final static String BUNDLE_ARG_O_SUBSCRIPTION = "ba_o_subscription";

    public final static String BUNDLE_ARG_B_OTONA_PACK = "ba_b_otonapack";

    public final static String BUNDLE_ARG_B_WONDERCOLONY = "ba_b_wondercolony";

    public final static String BUNDLE_ARG_I_SENDABLE_DONA_UNIT = "ba_i_sendable_dona_unit";

    public final static String BUNDLE_ARG_B_SEND_DONA = "ba_b_send_dona";

    public final static String BUNDLE_ARG_I_SENDABLE_DONA = "ba_i_sendable_dona";

    public final static String BUNDLE_ARG_S_STARTUP_DIAG_TITLE = "ba_start_diag_t";

    public final static String BUNDLE_ARG_S_STARTUP_DIAG_MSG = "ba_start_diag_m";

    public final static String BUNDLE_ARG_B_SHOW_STARTUP_DIAG = "ba_start_diag";
    public final static String BUNDLE_ARG_B_HIDESUBSNBANNER = "ba_b_hidesubsbanner";

    public final static String BUNDLE_ARG_S_DEFAULTMESSAGE = "ba_default_message";

    public final static int CUSTROM_WEB_FOR_MATSURI = 90001;

    public final static int CUSTROM_WEB_FOR_FULL_SCREEN_EX = 100001;


    // アラーム出現時間
    final public static long ALARM_MESSAGE_TIME = 20000;

    /***
     * 惑星横スクロールの基準
     */
    public static MyDisplayMetrics displayMetrics;

    private static ColorMatrixColorFilter grayscaleFilter;

    /**
     * The legacy accessory limit of 6 is half the current limit of 12.
     */
    final public static int MAX_ACCESSARY_COUNT = 12;
    final public static int MAX_ACCESSARY_LEGACY_COUNT = 6;

    final public static int MAX_OUTER_COUNT = 3;

    final public static int DEFAULT_ICON_SIZE = 64;

    final public static int COMMON_ALERT_POPUP_HEIGHT = 162;

    /**
     * DL時に一度に削除できるファイルの最大数
     */
    final public static int MAX_DELETE_COUNT = 100;

    public final static String BUNDLE_ARG_O_PET_SHOPTYPE = "ba_pet_shop_type";

    public final static String BUNDLE_ARG_O_PET_PLANET_NO = "ba_pet_planet_no";

    public final static String BUNDLE_ARG_O_PET_NICKNAME = "ba_pet_nickname";

    public final static String BUNDLE_ARG_B_NETWORK = "ba_network";

    public final static String BUNDLE_ARG_B_FREE = "ba_free";

    public final static String BUNDLE_ARG_B_FIRST_BUY_PET = "ba_buy_first_pet";

    final public static String DONA_SHOP_BANNER = "dona_shop_banner";

    /***
     * ドナショプSTAGE
     */
    final public static int DONA_STAGE_WHITE = 1;

    /**
     * The donation shop stages are numbered 1 to 8 without gaps, in the order listed, from white
     * up to star.
     */
    final public static int DONA_STAGE_BRONZE = 2;

    final public static int DONA_STAGE_SHILVER = 3;

    final public static int DONA_STAGE_GOLD = 4;

    final public static int DONA_STAGE_PLATINUM = 5;

    final public static int DONA_STAGE_ROYAL = 6;

    final public static int DONA_STAGE_LEGEND = 7;

    final public static int DONA_STAGE_STAR = 8;

    /**
     * Logout codes use their own range, 800 to 802, well below the 37670-based request codes.
     */
    final public static int LOGOUT_CODE_COMMON = 800;

    final public static int LOGOUT_CODE_BAN_LAUNCH = 801;
    final public static int LOGOUT_CODE_CM_1 = 802;

    final public static String BUNDLE_ARG_O_USER_INFO = "ba_user_info";

    final public static String BUNDLE_ARG_B_LOGOUT = "ba_logout";

    final public static String BUNDLE_ARG_S_NEXT_COMMNAD = "ba_s_next_command";

    final public static String BUNDLE_ARG_E_COOK_POINT_WILLGET = "ba_food_cook_point_willget";

    final public static String BUNDLE_ARG_B_SAVED_COOKING = "ba_saved_cooking";

    final public static String BUNDLE_ARG_B_SAVED_INGREDIENT = "ba_saved_ingredient";

    final public static String BUNDLE_ARG_B_GOLDEN_CHERRY = "ba_golden_cherry";

    public final static String BUNDLE_ARG_B_ACT_CLOSE = "ba_act_close";

    public final static String BUNDLE_ARG_B_UNREGIST = "ba_unregist";

    public final static String BUNDLE_ARG_B_CACHE_CLEAR = "ba_cache_clear";

    public final static String BUNDLE_ARG_B_IN_DONA_SHOP_MODE = "ba_donashop_mode";

    public final static String BUNDLE_ARG_B_DONA_NOT_ENOUGH = "ba_dona_not_enough";

    public final static String BUNDLE_ARG_S_GACHA_THEMEID = "ba_s_gacha_themeid";

    public final static String BUNDLE_ARG_S_GACHA_KIND = "ba_s_gacha_kind";

    public final static String BUNDLE_ARG_B_GACHA_COLLE_TYPE = "ba_gacha_colle";

    public final static String BUNDLE_ARG_B_POKELAB = "ba_pokelab";

    public final static String BUNDLE_ARG_B_POKEZUKAN = "ba_pokezukan";

    public final static String BUNDLE_ARG_B_OPEN_TOP = "ba_open_top";

    public final static String BUNDLE_ARG_B_CHECK_LIST = "ba_check_list";

    /***
     * 共通処理で利用するキー
     */
    public final static String BUNDLE_ARG_I_LOADING_TYPE = "ba_loading_type";

    public final static String BUNDLE_ARG_MTNC_MSG = "ba_mtnc_msg";

    public static final String BUNDLE_ARG_O_GIFT_LIST = "ba_gift_list";

    public final static String BUNDLE_ARG_I_USER_ID = "ba_userid";

    public final static String BUNDLE_ARG_I_AGE = "ba_age";

    /**
     * Unlike the "ba_"-prefixed keys around it, this key's string is the constant's own name.
     */
    public final static String BUNDLE_ARG_I_MUTE_USERID = "BUNDLE_ARG_I_MUTE_USERID";

    public final static String BUNDLE_ARG_B_UNMUTED = "ba_b_unmuted";

    public final static String BUNDLE_ARG_B_FROM_BLOCK = "ba_from_block";

    public final static String BUNDLE_ARG_B_SEARCH_FRIEND = "ba_search_friend";

    public final static String BUNDLE_ARG_B_FRIENDINVITE = "ba_friendinvite";

    public final static String BUNDLE_ARG_I_FRIENDINVITE_TYPE = "ba_friendinvite_type";

    /**
     * This key's string has no "ba_" prefix, unlike most bundle keys in this class.
     */
    public final static String BUNDLE_ARG_IS_FROMMYNEWS = "is_from_mynews";

    /**
     * These three keys are spelled the same as their constant names, in upper case, and lack the
     * "pk_" prefix of the preference keys.
     */
    final public static String KEY_LAST_PRESENT_MSG = "KEY_LAST_PRESENT_MSG";

    final public static String KEY_LAST_FRIEND_REQUEST_MSG = "KEY_LAST_FRIEND_REQUEST_MSG";

    final public static String KEY_LAST_CHECK_TIME = "KEY_LAST_CHECK_TIME";

    /**
     * The four review keys share the "pk_key_review_" prefix and differ only in their last word.
     */
    final public static String PREF_KEY_MYNEWS_CHKTIME = "pk_mynews_chktime";

    final public static String PREF_KEY_REVIEW_VERSION = "pk_key_review_version";

    final public static String PREF_KEY_REVIEW_SHINAI = "pk_key_review_shinai";

    final public static String PREF_KEY_REVIEW_ATO = "pk_key_review_ato";

    final public static String PREF_KEY_REVIEW_SURU = "pk_key_review_suru";

    /**
     * リクエストコード
     */
    public final static int REQ_CODE_BASE = 37670;

    /**
     * Request codes count up from REQ_CODE_BASE (37670): REQ_CODE_AVATAR_DEFAULT is base + 1,
     * REQ_CODE_FOOD is base + 3, and the highest, REQ_CODE_SUB_MUTE_CONFIRM, is base + 110. Across
     * this block and the second block further down, every request code is distinct, so a handler
     * can switch on them; a new code needs a number not yet in use.
     */
    public final static int REQ_CODE_AVATAR_DEFAULT = 37671;

    public final static int REQ_CODE_FOOD = 37673;

    public final static int REQ_CODE_CANCEL_PURCHASE = 37674;

    public final static int REQ_CODE_CONFIRM_PURCHASE = 37675;

    public final static int REQ_CODE_CONFIRM_AND_CLOSE = 37676;

    public final static int REQ_CODE_SELECT_FRIEND = 37677;

    public final static int REQ_CODE_GIFT_VIEW = 37678;

    public final static int REQ_CODE_CONFIRM_GIFT = 37679;

    public final static int REQ_CODE_MODIFY_AND_CLOSE = 37680;

    public final static int REQ_CODE_CANCEL_AND_CLOSE = 37682;

    public final static int REQ_CODE_MODIFY_AND_CANCEL = 37684;

    public final static int REQ_CODE_CONFIRM_AND_CONTINUE = 37685;

    public final static int REQ_CODE_GO_TO_DONA_SHOP = 37686;

    public final static int REQ_CODE_WANT_TO_HEAL_WITH_DONA = 37687;

    public final static int REQ_CODE_CRITICAL_LOADING_ERROR = 37688;

    public final static int REQ_CODE_DELETE = 37689;

    public final static int REQ_CODE_GACHA_SHOP = 37690;

    public final static int REQ_CODE_LOGIN_ERROR = 37691;

    public final static int REQ_CODE_USERNAME_ERROR = 37692;

    public final static int REQ_CODE_INQUIRY_SUPPORT = 37693;

    public final static int REQ_CODE_QUEST_CLEAR_WITH_DONA = 37695;

    public final static int REQ_CODE_SELECT_SHOP_TYPE = 37696;

    public final static int REQ_CODE_CONFIRM_GIFT_AFTER_COOKING = 37697;

    public final static int REQ_CODE_HARVEST_PRESENT = 37699;

    public final static int REQ_CODE_NOTICE_BLOCK_USER = 37700;

    public final static int REQ_CODE_RECOMEND_REVIEW = 37701;

    public final static int REQ_CODE_GO_TO_GOOGLE_PLAY = 37702;

    public final static int REQ_CODE_INVITE_MAIL = 37703;

    public final static int REQ_CODE_RSC_DOWNLOAD_START = 37704;

    public final static int REQ_CODE_VISITOR = 37705;

    public final static int REQ_CODE_NEWS = 37706;

    public final static int REQ_CODE_FRIEND = 37707;

    public final static int REQ_CODE_CHANGE_DEVICE = 37708;

    public final static int REQ_CODE_CONFIRM_TO_DONA_SHOP = 37709;

    public final static int REQ_CODE_USER_UNREGISTER = 37710;

    public final static int REQ_CODE_USER_UNREGISTER_CONFIRM = 37711;

    public final static int REQ_CODE_USER_UNREGISTER_RESULT = 37712;

    public final static int REQ_CODE_USER_REGISTRATION = 37713;

    public final static int REQ_CODE_GOTO_LOGIN = 37714;

    public final static int REQ_CODE_DAILYSHOP_RELOAD = 37715;

    public final static int REQ_CODE_FASHION_COORD_SAVE_CONFIRM = 37716;

    public final static int REQ_CODE_FASHION_COORD_DELETE_CONFIRM = 37717;

    public final static int REQ_CODE_DISK_NOT_ENOUGH = 37718;

    public final static int REQ_CODE_COMMON_MENU = 37719;

    public final static int REQ_CODE_BUY_TICKET = 37720;

    public final static int REQ_CODE_TICKET_SHOP_INFO_ERROR = 37721;

    public final static int REQ_CODE_PUSH_MUTE_TIME = 37722;

    public final static int REQ_CODE_PUSH_MUTE_EXIT_SAVE = 37723;

    public final static int REQ_CODE_CONFIRM_TO_DONA_SHOP_FOR_PRESENT = 37726;

    public final static int REQ_CODE_NOTICE_LIST = 37744;

    public final static int REQ_CODE_BUY_ITEM = 37745;

    public final static int REQ_CODE_BUY_TICKET_WITH_RESULT = 37746;

    public final static int REQ_CODE_CHECK_NEXT_MODE = 37747;

    public final static int REQ_CODE_TRASH_CONFIRM = 37748;

    public final static int REQ_CODE_TRASH_ERROR = 37750;

    public final static int REQ_CODE_CHOICE_PET_SHOP = 37751;

    public final static int REQ_CODE_VIP_NOVIPPOINT = 37752;

    public final static int REQ_CODE_SAVE_TO_CALENDAR = 37753;

    /**
     * REQ_DELETE_DIARY, REQ_FINISH_DONA_SHOP_ACTIVITY and REQ_FINISH_DONA_SHOP_CHARGE leave
     * "_CODE" out of their names but take their values (37754, 37762, 37763) from the same
     * sequence.
     */
    final public static int REQ_DELETE_DIARY = 37754;

    final public static int REQ_CODE_OPEN_MAIN_SHOP = 37755;

    final public static int REQ_CODE_REPORT = 37756;

    final public static int REQ_CODE_LINE_MARKET = 37757;

    final public static int REQ_CODE_MAIL_CONTACT = 37758;

    final public static int REQ_CODE_SMS_CONTACT = 37759;

    final public static int REQ_CODE_GO_TO_PET_SHOPPING_LIST = 37760;

    final public static int REQ_CODE_GO_TO_AGE_CONFIRMATION = 37761;

    final public static int REQ_FINISH_DONA_SHOP_ACTIVITY = 37762;

    final public static int REQ_FINISH_DONA_SHOP_CHARGE = 37763;

    final public static int REQ_CODE_GPS_SETTING = 37764;

    final public static int REQ_CODE_DISABLED_GPS = 37765;

    final public static int REQ_CODE_PROFILE_BIRTHDAY = 37766;

    final public static int REQ_CODE_BBS_TIMELINE_CONFIRM = 37767;

    final public static int REQ_CODE_MUTE_CONFIRM = 37768;

    final public static int REQ_CODE_UNMUTE_CONFIRM = 37769;

    final public static int REQ_CODE_POKESHOW_PIC = 37770;

    final public static int REQ_CODE_PICKUP_DONE = 37771;

    final public static int REQ_CODE_DELETE_COMMENT = 37772;

    final public static int REQ_CODE_DELETE_THREAD = 37773;

    final public static int REQ_CODE_CITTA_OFF = 37774;

    final public static int REQ_CODE_CONFIRM_GIFT_FAILED = 37775;

    final public static int REQ_CODE_SETTING_DROP = 37776;

    final public static int REQ_CODE_SETTING_CACHE_CLEAR = 37777;

    final public static int REQ_CODE_GOOGLE_SIGNIN = 37778;

    final public static int REQ_CODE_UNREGIST_GET_INFO_FAILED = 37779;

    final public static int REQ_CODE_SUB_MUTE_CONFIRM = 37780;


    final public static String COLLABO_OPENED_HELPER = "collabo_opened_helper2";

    // if from コラボスプラッシュ
    final public static String COLLABO_SPLASH = "collabo_splash";

    final public static String COLLABO_KEY_SCHID = "collabo_schid";

    final public static int DISNEY_MICKEY_SCHID = 2;

    final public static int DISNEY_MINNIE_SCHID = 3;

    final public static int MOOMIN_SCHID = 15;

    final public static int SANRIO_SCHID = 14;

    public final static int REVIEW_EVENT_TYPE_LINE = 20;

    /***
     * プッシュ受け取りレシーバーID
     */
    final public static String BR_PUSH_RECIEVE = "br_push_r";

    final public static String BR_TWITTER_PUSH_RECIEVE = "br_twitter_push_r";


    final public static String BUNDLE_ARG_B_FROM_PROFILE = "ba_from_profile";

    /**
     * This second block of request codes runs from 37724 to 37749 and fills numbers that the first
     * block skips, so none of its values collides with one above.
     */
    public final static int REQ_CODE_BUY_DONA = 37724;

    public final static int REQ_CODE_ALREADY_PURCHASED = 37743; // 購入済みアラート

    public final static int REQ_CODE_NONE_COMMENT = 37725;

    public final static int REQ_CODE_FILECHOOSER = 37727;

    public final static int REQ_CODE_GO_TO_GENERAL_SHOP = 37728;

    public final static int REQ_CODE_TICKET_SHOP_EXPIRE = 37729;

    public final static int REQ_CODE_GACHA_BUY_COMFIRM = 37730;

    public final static String BUNDLE_ARG_I_MOVE_PLANET_USERID = "ba_move_planet_userid";

    public final static int REQ_CODE_SET_CHILD_LOCK = 37731;

    public final static int REQ_CODE_SET_CHILD_UNLOCK = 37732;

    public final static int REQ_CODE_SET_CHILD_LOCK_UPDATE = 37733;

    public final static int REQ_CODE_CONFIRM_GOOGLE_ACCOUNT_EXIT = 37736;

    public final static int REQ_CODE_USER_RECOVERABLE_AUTH = 37735;

    public final static int REQ_CODE_ACCOUNT_PICKER = 37734;

    public final static int REQ_CODE_GOOGLE_ACCOUNT_ERROR = 37737;

    public final static int REQ_CODE_LINE_INVITATION = 37738;

    public final static int REQ_CODE_PET_NICKNAME = 37739;

    public final static int REQ_CODE_GO_TO_GACHA_SHOP = 37740;

    public final static int REQ_CODE_LOADING_ERROR = 37741;

    public final static int REQ_CODE_FAIL_MOVE_PLANET_AND_GO_HOME = 37742;

    public final static int REQ_CODE_VIP_GACHA_NOVIP = 37749;

    /**
     * 画面IDに対応する画像保持カテゴリを返す
     */
    public static LayerId getLayerId(ScreenId id) {
        // Switching on an enum calls id.ordinal(), so a null id throws NullPointerException before
        // any case runs; each listed case returns at once, and every other ScreenId falls through
        // to the default.
        switch (id) {
            case STARTUP:
                return LayerId.STARTUP;
            case MAIN_PLANET:
                return LayerId.MAIN;
            case MAIN_ROOM:
                return LayerId.MAIN;
            case CAMERA: {
                PocketColonyDirector.getInstance();
                // This check comes first: when the director's static quest flag is set, CAMERA
                // maps to MAIN whatever the place type.
                if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                    return LayerId.MAIN;
                }
                // Otherwise, a place type of PLACE_TYPE_PLANET gives PLANET, and any other place
                // type, including null since this is a reference comparison, gives ROOM.
                if (PocketColonyDirector.getInstance().getPlaceType()
                        == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                    return LayerId.PLANET;
                }
                return LayerId.ROOM;
            }
            case GACHA_SHOP:
                return LayerId.GACHA_SHOP;
            case PET_CHANGE_PET:
                return LayerId.PET_CHANGE_PET;
            case PET_CHANGE_FOOD_TOY:
                return LayerId.PET_CHANGE_FOOD_TOY;
            case PET_CHANGE_FASHION:
                return LayerId.PET_CHANGE_FASHION;
            case PET_GACHA_SHOP:
                return LayerId.GACHA_SHOP;
            case DOGP_INV_PLANET_EDIT:
                return LayerId.PLANET;
            case PLANET_FOR_ONLY_SHOP:
                return LayerId.PLANET;
            case ROOM_FOR_ONLY_SHOP:
                return LayerId.ROOM;
            case PLANET_EDIT_FOR_ONLY_SHOP:
                return LayerId.PLANET;
            case ROOM_EDIT_FOR_ONLY_SHOP:
                return LayerId.ROOM;
            case EDIT_DIARY:
                return LayerId.EDIT_DIARY;
            // Reached by NONE and by every unlisted screen, for example ScreenId.PLANET or
            // ScreenId.SHOP, which all get LayerId.NONE.
            default:
                return LayerId.NONE;
        }
    }

    /**
     * 画面サイズ情報をJSONとしてプリファレンスに保存する
     */
    public static void saveDisplayMetrics(MyDisplayMetrics metrics) {
        // A null argument leaves the stored preference as it was instead of clearing it.
        if (metrics == null) {
            return;
        }
        try {
            // Writes only the preference under "pc_dp_metrics", the same key getDisplayMetrics
            // reads; the static displayMetrics cache is not updated, so once a getDisplayMetrics
            // call has filled the cache, later calls keep returning the older object.
            ResourcesUtil.saveStringPreference("pc_dp_metrics", JsonUtil.makeJson(metrics));
        } catch (Exception e) {
            // A failure to serialize or store is printed and swallowed, so the caller gets no sign
            // that nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * 未取得の場合はプリファレンスに保存された画面サイズ情報を読み込む
     */
    public static MyDisplayMetrics getDisplayMetrics(Activity activity) {
        // The preference is read only while the static cache is null; once the cache is filled,
        // later calls return the same object without touching storage.
        if (displayMetrics == null) {
            MyDisplayMetrics metrics = null;
            try {
                // Parses the stored JSON back into a MyDisplayMetrics; any exception thrown while
                // loading or parsing is caught and leaves metrics null.
                metrics = (MyDisplayMetrics) JsonUtil.parseJson(ResourcesUtil.loadStringPreference("pc_dp_metrics"),
                        MyDisplayMetrics.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or empty load leaves the cache null, so the next call tries the preference
            // again rather than remembering the failure.
            if (metrics != null) {
                displayMetrics = metrics;
            }
        }
        // Returns null when nothing usable has been saved, so callers must handle a null result.
        return displayMetrics;
    }

    /**
     * グレースケール表示用のフィルター
     */
    public static ColorMatrixColorFilter getGrayFilter() {
        // Built on the first call and reused afterwards, so every caller receives the same filter
        // instance.
        if (grayscaleFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 removes all color, so each pixel becomes a gray matching its
            // luminance.
            matrix.setSaturation(0.0F);
            grayscaleFilter = new ColorMatrixColorFilter(matrix);
        }
        return grayscaleFilter;
    }

    /**
     * Device and build facts are read once, when this nested class is initialized, and stay fixed
     * for the rest of the process.
     */
    public static class SystemInfo {
        /**
         * System.getProperty returns null when the property is not set, so this field can be null.
         */
        public static final String KERNAL_VERSION = System.getProperty("os.version");
        public static final String ANDROID_SDK_VERSION = Build.VERSION.RELEASE;
        /**
         * The numeric API level, whereas ANDROID_SDK_VERSION holds the release string, so version
         * comparisons should use this field.
         */
        public static final int ADNROID_SDK_API_CODE = Build.VERSION.SDK_INT;
        public static final String DEVICE_MODEL = Build.MODEL;
        public static final String DEVICE_PRODUCT = Build.PRODUCT;
        public static final String BUILD_NO = Build.ID;
    }

    /**
     * Adds screen height, width and status bar height to the fields inherited from the platform
     * DisplayMetrics; saveDisplayMetrics writes instances of this class as JSON and
     * getDisplayMetrics reads them back.
     */
    public static class MyDisplayMetrics extends DisplayMetrics {
        /**
         * These public ints default to 0 until they are set, so a newly created instance reports a
         * 0 by 0 screen with no status bar.
         */
        public int screenHeight;
        public int screenWidth;
        public int statusBarHeight;
    }

}
