/*
 * Holds the chat app's shared constants (length and size limits, file and folder names, push
 * command strings, broadcast action strings, preference keys, bundle argument keys and activity
 * request codes) together with a few static helpers. The helpers keep process-wide static state: a
 * lazily built grayscale color filter, one shared registration model, and a current temporary
 * photo URI that the create, get and set methods replace and read. The storage helpers build paths
 * under the external storage root by joining CV_PUBLIC_PATH with a subfolder, and create the
 * directories when they are missing. The video helper works under the public Movies directory
 * instead. None of the path helpers create the files themselves; callers write to the returned
 * locations.
 */
package jp.elbeza.ccnmsg.common;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Calendar;

import jp.elbeza.ccnmsg.service.registration.RegistrationModel;
import jp.elbeza.pocketcolony.R;

/**
 * Every member is static, so the cached filter, the registration model and the photo URI are
 * shared by all callers in the process.
 */
public class COCO_Variables {
    public static final int COMMON_ALERT_POPUP_HEIGHT = 162;

    /**
     * Stays null until the first getGrayFilter call builds it; after that the same instance is
     * reused.
     */
    private static ColorMatrixColorFilter grayscaleFilter = null;

    /**
     * Builds the filter once and returns the cached instance on every later call, so all views
     * that apply it share one object.
     */
    public static ColorMatrixColorFilter getGrayFilter() {
        if (grayscaleFilter == null) {
            ColorMatrix f_cm = new ColorMatrix();
            // A saturation of 0 turns the identity matrix into one that maps each pixel to its
            // luminance, which renders any drawable in gray.
            f_cm.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(f_cm);
        }

        return grayscaleFilter;
    }

    /**
     * Counts and length limits used by input and layout code; changing them changes what the UI
     * accepts, not any stored data.
     */
    public static final int CV_NUMBER_OF_BGS = 20;
    public static final int CV_NUMBER_OF_STAMPS_IN_GROUP = 6;
    public static final int CV_MAX_LENGTH_ID = 15;
    public static final int CV_MAX_LENGTH_PASSWORD = 20;
    public static final int CV_MAX_LENGTH_NICKNAME = 20;
    public static final int CV_MAX_LENGTH_PENNAME = 20;
    /**
     * A pixel-count limit rather than a side length, e.g. 1000 x 1000 = 1,000,000 reaches it
     * exactly, while 1200 x 900 = 1,080,000 goes over.
     */
    public static final int CV_MAX_QR_IMAGE_PIXEL = 1000000;
    public static final int CV_MAX_LENGTH_GROUP_TITLE = 20;
    public static final int CV_MAX_LENGTH_THREAD_TITLE = 40;
    /**
     * Ends with a slash, so a file name such as CV_FILENAME_INITIAL_BG can be appended directly to
     * form a full address.
     */
    public static final String CV_URL_BG_LOCATION = "https://cdn.example/common/img/bg/";
    public static final String CV_FILENAME_INITIAL_BG = "bg_1.png";
    /**
     * The global background name ends with this same suffix, as if "global" were joined to it.
     */
    public static final String CV_FILENAME_CUSTOM_BG_SUFFIX = "_cbg.jpg";
    public static final String CV_FILENAME_GLOBAL_BG = "global_cbg.jpg";
    public static final String CV_FILENAME_PREFIX_QRCODE = "ConnectQRCode_";
    public static final String CV_FILENAME_PUSH_SETTING = "push.dat";
    public static final String CV_FILENAME_SAVED_PHOTO_PREFIX = "ConnectPhoto_";
    public static final String CV_FILENAME_SAVED_VIDEO_PREFIX = "ConnectVideo_";
    public static final String CV_FILENAME_NEWS_READ_LIST = "newsreadlist.dat";
    public static final String CV_FILENAME_LOCAL_PROFILE_PHOTO = "profile.jpg";
    public static final String CV_FILENAME_LOCAL_PROFILE_PHOTO_LARGE = "profile_large.jpg";
    public static final String CV_FILENAME_QR_CODE_IMAGE = "my_qr.png";
    public static final int CV_IMAGE_SIZE_POKESHOW_WIDTH = 420;
    public static final int CV_IMAGE_SIZE_POKESHOW_HEIGHT = 320;
    public static final int CV_IMAGE_SIZE_UPLOAD_CHAT_PHOTO = 640;
    public static final int CV_IMAGE_SIZE_UPLOAD_GROUP_PHOTO = 200;
    public static final int CV_IMAGE_SIZE_UPLOAD_STAMP = 300;
    public static final int CV_IMAGE_SIZE_UPLOAD_PROFILE_PHOTO = 640;
    public static final String CV_PATH_MAIN_BG = "bgs";
    public static final String CV_PATH_MAIN_BG_THUMB = "bg_thumb";
    public static final String CV_PATH_STAMP = "stamps";
    public static final String CV_PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    /**
     * The public path and each subfolder end with a slash, so plain concatenation builds nested
     * paths, e.g. CV_PUBLIC_PATH + CV_PATH_TEMPORARY gives "Connect/tmp/".
     */
    public static final String CV_PUBLIC_PATH = "Connect/";
    public static final String CV_PATH_TEMPORARY = "tmp/";
    public static final String CV_PATH_SHARE = "share/";
    public static final String CV_PATH_TEMP_PHOTO = "photo_temp/";
    /**
     * 1000 * 60 * 1 = 60,000 ms, one minute, computed in int arithmetic and then widened to long.
     */
    public static final long CV_TIME_BUBBLE_UNLOCKED = 1000 * 60 * 1;
    /**
     * The lowercase l makes the first operand long, so the whole product is computed in long: 1000
     * * 60 * 60 * 24 * 14 = 1,209,600,000 ms.
     */
    public static final long CV_TIME_TWO_WEEKS = 1000l * 60 * 60 * 24 * 14;
    public static final int CV_TIME_DEFAULT_RTIME = 0;
    /**
     * Each command value is a distinct string, and every one starts with "cm-"; two commands must
     * never share a value, or a comparison against one would also match the other.
     */
    public static final String COMMAND_MESSAGE_ADD = "cm-m.a";
    public static final String COMMAND_MESSAGE_READ = "cm-m.r";
    public static final String COMMAND_RECOMMEND_STAMP = "cm-c.r";
    public static final String COMMAND_SYSMSG_FREEFORMAT = "cm-s.f";
    public static final String COMMAND_FRIEND_CHANGED = "cm-f.c";
    public static final String COMMAND_SEARCHFOUND_FRIEND = "cm-h.f";
    public static final String COMMAND_GROUP_BANNED = "cm-g.b";
    public static final String COMMAND_GROUP_TITLECHANGE = "cm-g.un";
    public static final String COMMAND_GROUP_IMAGECHANGE = "cm-g.ui";
    public static final String COMMAND_GROUP_INVITE = "cm-g.i";
    public static final String COMMAND_GROUP_INVITATION_ACCEPTED = "cm-g.j";
    public static final String COMMAND_GROUP_INVITATION_REJECTED = "cm-g.r";
    public static final String COMMAND_MEMBER_REMOVED = "cm-r.m";
    public static final String COMMAND_GROUP_EXIT = "cm-g.o";
    public static final String COMMAND_THREAD_OUT = "cm-t.o";
    public static final String COMMAND_THREAD_IN = "cm-t.i";
    public static final String COMMAND_STAMP_SELECTED_PUBLIC = "cm-s.cl";
    public static final String COMMAND_STAMP_SELECTED_PUBLIC_RANKED = "cm-s.rn";
    public static final String COMMAND_STAMP_ACTIVITY_COUNT = "cm-a.c";
    public static final String COMMAND_FORCE_LOGOUT = "cm-out";
    public static final String COMMAND_SYS_ALART = "cm-l.sysmessage";
    public static final String COMMAND_LOADING = "cm-l.load";

    /**
     * Preference keys share the "jp.elbeza.ccnmsg.pref." prefix; editing a value changes the key,
     * so anything saved under the old string would no longer be found.
     */
    public static final String PREF_KEY_CURRENT_RUNNING_TALK_THREAD = "jp.elbeza.ccnmsg.pref.cur_tid";
    public static final String PREF_KEY_LAST_TALK_MESSAGE_GET = "jp.elbeza.ccnmsg.pref.msg_get";
    public static final String PREF_KEY_LAST_TALK_MESSAGE_READ = "jp.elbeza.ccnmsg.pref.msg_read";
    public static final String PREF_KEY_LAST_TALK_THREADS_GET = "jp.elbeza.ccnmsg.pref.threads_get";
    public static final String PREF_KEY_LAST_FRIEND_LIST_GET = "jp.elbeza.ccnmsg.pref.friend_list_get";
    public static final String PREF_KEY_LAST_GROUP_LIST_GET = "jp.elbeza.ccnmsg.pref.group_list_get";



    /**
     * Broadcast action strings share the "jp.elbeza.ccnmsg.broadcast." prefix; a sender and a
     * receiver only meet when they use the identical string.
     */
    public static final String BROADCAST_TALK_THREAD_UPDATED = "jp.elbeza.ccnmsg.broadcast.thread_updated";
    public static final String BROADCAST_TALK_LIST_UPDATED = "jp.elbeza.ccnmsg.broadcast.talklist_updated";
    public static final String BROADCAST_MESSAGE_UPDATED = "jp.elbeza.ccnmsg.broadcast.message_updated";
    public static final String BROADCAST_MESSAGE_ADD_PUSH = "jp.elbeza.ccnmsg.broadcast.message_add_push";
    public static final String BROADCAST_MESSAGE_SENT = "jp.elbeza.ccnmsg.broadcast.message_sent";
    public static final String BROADCAST_FRIEND_LIST_UPDATED = "jp.elbeza.ccnmsg.broadcast.friends_updated";
    public static final String BROADCAST_GROUP_UPDATED = "jp.elbeza.ccnmsg.broadcast.group_updated";
    public static final String BROADCAST_PROFILE_CHANGED = "jp.elbeza.ccnmsg.broadcast.profile_changed";
    public static final String BROADCAST_SHAKE_RECEIVED = "jp.elbeza.ccnmsg.broadcast.shake_received";
    public static final String BROADCAST_STAMP_UPDATED = "jp.elbeza.ccnmsg.broadcast.stamp_updated";
    public static final String BROADCAST_TALK_UNREAD_UPDATED = "jp.elbeza.ccnmsg.broadcast.talk_unread_updated";
    /**
     * Unlike the other broadcast actions, this string has an underscore after "broadcast" instead
     * of a dot, so a match on the "jp.elbeza.ccnmsg.broadcast." prefix does not include it.
     */
    public static final String BROADCAST_CREATE_OPEN_TALK_ROOM = "jp.elbeza.ccnmsg.broadcast_create_open_talk_room";

    /**
     * Keeps the dotted broadcast prefix, unlike BROADCAST_CREATE_OPEN_TALK_ROOM above, while
     * CMSG_PUSH_RECIEVE on the next line is a short string with no package prefix at all.
     */
    public static final String BROADCAST_CMSG_CLOSE_ACTIVITY = "jp.elbeza.ccnmsg.broadcast.close_activity";
    public static final String CMSG_PUSH_RECIEVE = "cmsg_push_r";
    public static final String BROADCAST_CLOSE_PHOTOSTAMP_EDITOR = "jp.elbeza.ccnmsg.broadcast.close_stamp_editor";

    public static final String PREF_KEY_USERKEY = "jp.elbeza.ccnmsg.pref.userkey";
    public static final String PREF_KEY_PASSCODE = "jp.elbeza.ccnmsg.pref.passcode";
    public static final String PREF_KEY_EMAIL = "jp.elbeza.ccnmsg.pref.email";
    public static final String PREF_KEY_LAST_PAGE_SELECTED = "jp.elbeza.ccnmsg.pref.last_page";
    public static final String PREF_KEY_CUR_STATUS_NOTIFICATION_ID = "jp.elbeza.ccnmsg.pref.noti_id";
    public static final String PREF_KEY_STARTING_COUNT = "jp.elbeza.ccnmsg.pref.starting_count";
    public static final String PREF_KEY_STARTING_COUNT_FOR_MORE_FRIEND = "jp.elbeza.ccnmsg.pref.starting_count_for_more_friend";
    public static final String PREF_KEY_STARTING_FIRST_TIME = "jp.elbeza.ccnmsg.pref.starting_first_time";
    public static final String PREF_KEY_LAST_VIEWED_NEWS_POPUP = "jp.elbeza.ccnmsg.pref.last_news_popup";
    public static final String PREF_KEY_FLAG_NEW_CONTACT = "jp.elbeza.ccnmsg.pref.flag_new_contact";
    public static final String PREF_KEY_FLAG_NEW_GROUP = "jp.elbeza.ccnmsg.pref.flag_new_group";
    public static final String PREF_KEY_AUTO_ME_ADD = "jp.elbeza.ccnmsg.pref.automeadd";
    public static final String PREF_KEY_FREIND_LIST_RECOVERED = "jp.elbeza.ccnmsg.pref.friend_list_recovered";
    public static final String PREF_KEY_LAST_VERSION = "jp.elbeza.ccnmsg.pref.last_version";
    /**
     * A preferences name rather than a key, with the "pref_db." prefix, so it is distinct from
     * PREF_KEY_LAST_VERSION even though both end in "last_version".
     */
    public static final String PREF_NAME_LAST_VERSION = "jp.elbeza.ccnmsg.pref_db.last_version";
    public static final String PREF_KEY_HAS_REVIEW_POPUP_SHOWN = "jp.elbeza.ccnmsg.pref.has_review_popup_shown";
    public static final String PREF_KEY_HAS_MORE_FRIEND_POPUP_SHOWN = "jp.elbeza.ccnmsg.pref.has_more_friend_popup_shown";
    public static final String PREF_KEY_TALK_UNUSE_FRIENDLAST_UT = "jp.elbeza.ccnmsg.pref.unusefriend.lastut";
    public static final String PREF_KEY_TALK_FRIENDLAST_UT = "jp.elbeza.ccnmsg.pref.friend.lastut";
    public static final String PREF_KEY_TALK_MR_CONNECT = "jp.elbeza.ccnmsg.pref.mrconnect";
    public static final String PREF_KEY_PROFILE_DATA = "jp.elbeza.ccnmsg.pref.profile";
    public static final String PREF_KEY_GLOBAL_BG_ID = "jp.elbeza.ccnmsg.pref.talk_bg_id";
    public static final String PREF_KEY_TALK_SCREEN_ON = "jp.elbeza.ccnmsg.pref.talk_screen_on";
    public static final String PREF_KEY_CMSG_UNUSE_USERLIST = "jp.elbeza.ccnmsg.pref.unuse.userlist";
    public static final String PREF_KEY_GLOBAL_CBG_TEXT_COLOR = "jp.elbeza.ccnmsg.pref.talk_gcbg_tc";
    public static final String PREF_KEY_ROOM_CBG_TEXT_COLOR = "jp.elbeza.ccnmsg.pref.talk_rcbg_tc";
    public static final String PREF_KEY_OPEN_TALK_CONFIRM_FIRST_TIME = "jp.elbeza.ccnmsg.pref.confirm_first_time";
    public static final String PREF_KEY_EVENT_START_TIME = "jp.elbeza.ccnmsg.pref.event_start_time";
    public static final String PREF_KEY_EVENT_END_TIME = "jp.elbeza.ccnmsg.pref.event_end_time";
    public static final String PREF_KEY_EVENT_KEY = "jp.elbeza.ccnmsg.pref.event_key";
    public static final String PREF_KEY_EVENT_MISSED_ITEMS = "jp.elbeza.ccnmsg.pref.event_missed_items";
    public static final String PREF_KEY_EVENT_INVITE_FRIEND_COUNTER = "jp.elbeza.ccnmsg.pref.event_invite_friend_counter";
    public static final String PREF_KEY_IS_FIRST_SEARCH_ID = "jp.elbeza.ccnmsg.pref.is_first_search_id";
    public static final String PREF_KEY_IS_FIRST_SEARCH_QR = "jp.elbeza.ccnmsg.pref.is_first_search_qr";
    public static final String PREF_KEY_IS_FIRST_SEARCH_SHAKE = "jp.elbeza.ccnmsg.pref.is_first_search_shake";
    public static final String PREF_KEY_FLAG_SHARE_STAMP_AGREEMENT_STAMP_EDIT = "jp.elbeza.ccnmsg.pref.flag_share_stamp_agreement_stamp_edit";
    public static final String PREF_KEY_FLAG_SHARE_STAMP_AGREEMENT_MANAGE_MY_STAMP = "jp.elbeza.ccnmsg.pref.flag_share_stamp_agreement_manage_my_stamp";
    public static final String PREF_KEY_STAMP_ACTIVITY_COUNT = "jp.elbeza.ccnmsg.pref.stamp_activity_count";
    /**
     * Uses a "bundle_arg_" prefix instead of the "ba_" prefix that most other bundle keys use; the
     * string value is what matters when it is read back.
     */
    public static final String BUNDLE_ARG_STAMP_ACTIVITY_COUNT = "bundle_arg_stamp_activity_count";
    public static final String BROADCAST_GET_STAMP_ACTIVITY_COUNT = "jp.elbeza.ccnmsg.broadcast.get_stamp_activity_count";

    /**
     * オープントークトップのボタンコンテナのVisibility
     */
    public static final String PREF_KEY_OPEN_TALK_BUTTON_CONTAINER_VISIBILITY = "jp.elbeza.ccnmsg.pref.button_container_visibility";
    /**
     * オープントークがもう作成されているか
     */
    public static final String PREF_KEY_OPEN_TALK_CREATED = "jp.elbeza.ccnmsg.pref.open_talk_created";
    /**
     * オープントークのID
     */
    public static final String PREF_KEY_OPEN_TALK_ID = "jp.elbeza.ccnmsg.pref.open_talk_id";

    /**
     * Keys under the "pref.datasave." segment, so they do not collide with the plain "pref." keys
     * of similar names such as PREF_KEY_USERKEY.
     */
    public static final String PREF_KEY_CMSG_DATA_CMSG_LOGINID = "jp.elbeza.ccnmsg.pref.datasave.loginid";
    public static final String PREF_KEY_CMSG_DATA_CMSG_USERKEY = "jp.elbeza.ccnmsg.pref.datasave.userkey";
    public static final String PREF_KEY_CMSG_DATA_CMSG_AUTHTOKEN = "jp.elbeza.ccnmsg.pref.datasave.authtoken";
    public static final String PREF_KEY_CMSG_DATA_CMSG_AUTH = "jp.elbeza.ccnmsg.pref.datasave.auth";
    public static final String PREF_KEY_CMSG_DATA_CMSG_ISAUTOLOGIN = "jp.elbeza.ccnmsg.pref.datasave.isautologin";
    public static final String PREF_KEY_CMSG_DATA_CMSG_AGREE = "jp.elbeza.ccnmsg.pref.datasave.agree";
    public static final String PREF_KEY_CMSG_DATA_CMSG_ISTUTORIALDONE = "jp.elbeza.ccnmsg.pref.datasave.tutorialdone";
    public static final String PREF_KEY_INITS_KNOCK_KNOCK = "jp.elbeza.ccnmsg.pref.i_knock";
    public static final String PREF_KEY_INITS_TALK_ROOM = "jp.elbeza.ccnmsg.pref.i_talkroom";
    public static final String PREF_KEY_INITS_TALK_LEFT_MY = "jp.elbeza.ccnmsg.pref.i_talk_left_my";
    public static final String PREF_KEY_INITS_TALK_LEFT_FRIEND = "jp.elbeza.ccnmsg.pref.i_talk_left_friend";
    public static final String PREF_KEY_INITS_TALK_LEFT_PUBLIC = "jp.elbeza.ccnmsg.pref.i_talk_left_public";
    public static final String PREF_KEY_INITS_STICKER_SHARE = "jp.elbeza.ccnmsg.pref.i_sticker_share";
    public static final String PREF_KEY_INITS_FONT_CHANGE = "jp.elbeza.ccnmsg.pref.i_font_change";

    /**
     * Bundle and intent extra keys; each value is unique in this class, which keeps one extra from
     * overwriting another when several are put into the same bundle.
     */
    public static final String BUNDLE_ARG_S_THREAD_ID = "ba_tid";        //スレッドID
    public static final String BUNDLE_ARG_L_MSG_SENT_TIME = "ba_msg_sent_time";    //送信・受信時の時刻
    public static final String BUNDLE_ARG_S_USERKEY = "ba_userkey";
    public static final String BUNDLE_ARG_O_MSG_SENT_RESULT = "ba_msg_sent_result";    //メッセージ送信結果
    public static final String BUNDLE_ARG_O_PUSH_META = "ba_cmsg_push_meta";
    public static final String BUNDLE_ARG_O_PROFILE_DATA = "ba_profile";    //プロフィールデータ
    public static final String BUNDLE_ARG_O_TEMP_MSG = "ba_temp_msg";
    public static final String BUNDLE_ARG_O_EXTRA_DATA = "ba_extra_data";    //エクストラデータ
    public static final String BUNDLE_ARG_L_EXPIRE_TIME = "ba_expire_time";
    public static final String BUNDLE_ARG_NOTIFICATION_DIALOG_ACTIVITY_MESSAGE = "notification_dialog_activity_message";
    public static final String BUNDLE_ARG_O_TALK_DATA = "ba_talk_thread";    //トークスレッドデータ
    public static final String BUNDLE_ARG_O_FRIEND_DATA = "ba_friend_data";
    public static final String BUNDLE_ARG_O_GROUP_DATA = "ba_group_data";
    public static final String BUNDLE_ARG_O_GROUP_MEMBERS = "ba_group_members";
    public static final String BUNDLE_ARG_O_RESULT_DATA = "ba_res_data";
    public static final String BUNDLE_ARG_O_INVITE_LEFT = "ba_poke_meta_invite_left";
    public static final String BUNDLE_ARG_O_POKE_MEMBER_DATA = "ba_poke_meta_member";
    public static final String BUNDLE_ARG_O_MEMBER_DATA = "ba_member_meta";
    public static final String BUNDLE_ARG_O_NEWS_DATA = "ba_news_meta";
    public static final String BUNDLE_ARG_O_MSG_READ_INFO = "ba_read_info";
    public static final String BUNDLE_ARG_O_FRIENDS_LIST = "ba_friends_list";
    public static final String BUNDLE_ARG_O_START_MODE = "ba_start_mode";    //スタート時チェック
    public static final String BUNDLE_ARG_O_POKE_PATH = "ba_poke_meta_path";    //ポケショーの画像パス
    public static final String BUNDLE_ARG_O_PHOTO = "ba_photo";            //選択写真
    public static final String BUNDLE_ARG_O_STAMP_DATA = "ba_stamp";            //スタンプ
    public static final String BUNDLE_ARG_O_PUSH_META_DATA = "ba_push_meta";//プッシュ情報（DTO）
    public static final String BUNDLE_ARG_O_PHOTOSTAMP = "ba_photostamp";//フォトスタンプ

    public static final String BUNDLE_ARG_L_GROUP_ID = "ba_group_id"; // グループ選択用グループID
    public static final String BUNDLE_ARG_S_MESSAGE = "ba_message"; // メッセージ文字列
    public static final String BUNDLE_ARG_S_URL = "ba_url";            // URL

    public static final String BUNDLE_ARG_S_PUSH_COMMAND = "ba_command";        //プッシュ情報のコマンド
    public static final String BUNDLE_ARG_S_BTYPE = "ba_btype";            //バブルタイプ
    public static final String BUNDLE_ARG_S_PTYPE = "ba_ptype";            //プッシュタイプ
    public static final String BUNDLE_ARG_S_TITLE = "ba_title";            //タイトル

    public static final String BUNDLE_ARG_S_EDIT_DEFAULT = "ba_edit_default";    //編集時のデフォルト文字列
    public static final String BUNDLE_ARG_S_EDIT_MSG = "ba_edit_msg";        //編集時文字列
    public static final String BUNDLE_ARG_S_EDIT_MORE_MSG = "ba_edit_more_msg";        //編集時文字列
    public static final String BUNDLE_ARG_S_NAME_OF_PALLETTE = "ba_pallette";    //編集に使用するカラーパレットの名前
    public static final String BUNDLE_ARG_S_ADDRESS = "ba_address";        //住所
    public static final String BUNDLE_ARG_S_HINT = "ba_edit_hint";        //ヒント
    public static final String BUNDLE_ARG_S_LOCAL_URI = "ba_local_uri";        // URL
    public static final String BUNDLE_ARG_S_LOCATIONINFO = "ba_locationinfo";    //取り込みData
    /**
     * Also uses the longer "bundle_arg_" style rather than "ba_".
     */
    public static final String BUNDLE_ARG_TEMP_VIDEO_PATH = "bundle_arg_temp_video_path";//ビデオのパス

    public static final String BUNDLE_ARG_S_IMAGE_SOURCE_URI = "ba_in_uri";        //編集する画像のURI
    public static final String BUNDLE_ARG_S_IMAGE_OUTPUT_URI = "ba_out_uri";    //設定する画像のURI
    public static final String BUNDLE_ARG_B_IS_FRONT = "ba_is_front";    //画像がフロントカメから来た否か
    public static final String BUNDLE_ARG_B_MODIFY_EMAIL = "ba_modify_email";        //完了後に設定される値
    public static final String BUNDLE_ARG_I_OUTPUT_WIDTH = "ba_out_width";    //設定する画像の幅
    public static final String BUNDLE_ARG_I_OUTPUT_HEIGHT = "ba_out_height";    //設定する画像の高さ

    public static final String BUNDLE_ARG_B_LOCK = "ba_lock";        //トーク画面ロック
    public static final String BUNDLE_ARG_B_OPTION = "ba_option";
    public static final String BUNDLE_ARG_B_ACTIVITY_RESTORED = "ba_restored";
    public static final String BUNDLE_ARG_B_NO_RESIZE = "ba_no_resize";        // リサイズ可能か否かを設定する
    public static final String BUNDLE_ARG_B_FOR_SAVE_ONLY = "ba_save_only";        // 保存するかどうかを設定する
    public static final String BUNDLE_ARG_B_MENU_VISIBLE = "ba_menu_visible";
    public static final String BUNDLE_ARG_B_STAMP_LIST = "ba_stamp_list";    // スタンプリストかどうかを設定する
    public static final String BUNDLE_ARG_B_FROM_CAMERA = "ba_from_camera";
    public static final String BUNDLE_ARG_I_PREV_VOLUME = "ba_prev_volume";
    public static final String BUNDLE_ARG_I_TEXT_LINES = "ba_lines";
    public static final String BUNDLE_ARG_I_TEXT_COUNT = "ba_count";
    public static final String BUNDLE_ARG_I_SELECTED_BG_ID = "ba_bg_id";
    public static final String BUNDLE_ARG_I_GROUP_MOD_ACTION = "ba_group_mod";

    public static final int PUSH_LINK_TIMEOUT = 300;
    public static final int SHOW_PREVIEW_POPUP_NUMBER = 10;
    /**
     * Talk font sizes span 14.0 to 48.0; code that scales text is expected to stay inside this
     * range, and the minimum must stay below the maximum.
     */
    public static final float TALK_FONT_MAX_SIZE = 48.0f;
    public static final float TALK_FONT_MIN_SIZE = 14.0f;

    /**
     * Request codes are this base plus an offset from 1 to 34, so they run from 37671 to 37704;
     * every value stays below 65,536, which fits the 16-bit request-code limit of fragment-based
     * activities.
     */
    private static final int REQ_CODE_BASE = 37670;
    public static final int REQ_CODE_GROUP_MODIFY = (REQ_CODE_BASE + 1);
    public static final int REQ_CODE_PICK_CONTACT_FOR_EMAIL = (REQ_CODE_BASE + 2);
    public static final int REQ_CODE_PICK_CONTACT_FOR_SMS = (REQ_CODE_BASE + 3);
    public static final int REQ_CODE_PICK_FRIEND_FROM_FACEBOOK = (REQ_CODE_BASE + 4);
    public static final int REQ_CODE_TAKE_PICTURE = (REQ_CODE_BASE + 5);
    public static final int REQ_CODE_TAKE_VIDEO = (REQ_CODE_BASE + 6);
    public static final int REQ_CODE_GET_PICTURE = (REQ_CODE_BASE + 7);
    public static final int REQ_CODE_GET_VIDEO = (REQ_CODE_BASE + 8);
    public static final int REQ_CODE_CROP_PICTURE = (REQ_CODE_BASE + 9);
    public static final int REQ_CODE_SELECT_FRIEND = (REQ_CODE_BASE + 10);
    public static final int REQ_CODE_PASSCODE = (REQ_CODE_BASE + 11);
    public static final int REQ_CODE_IMAGE_PICK = (REQ_CODE_BASE + 12);
    public static final int REQ_CODE_IMAGE_CAPTURE = (REQ_CODE_BASE + 13);
    public static final int REQ_CODE_MOVIE_PICK = (REQ_CODE_BASE + 14);
    public static final int REQ_CODE_MOVIE_CAPTURE = (REQ_CODE_BASE + 15);
    public static final int REQ_CODE_LOCATION_PICK = (REQ_CODE_BASE + 16);
    public static final int REQ_CODE_PS_IMAGE_PICK = (REQ_CODE_BASE + 17);
    public static final int REQ_CODE_PS_IMAGE_CAPTURE = (REQ_CODE_BASE + 18);
    public static final int REQ_CODE_PS_IMAGE_RETURN = (REQ_CODE_BASE + 19);
    public static final int REQ_CODE_GROUP_MEMBER_INVITE = (REQ_CODE_BASE + 20);
    public static final int REQ_CODE_CHANGE_BG = (REQ_CODE_BASE + 21);
    public static final int REQ_CODE_CHANGE_ALARM = (REQ_CODE_BASE + 22);
    /**
     * Offsets 24 and 23 are listed out of order, but each offset from 1 to 34 is still used
     * exactly once; a new code needs an unused offset, or two results would become
     * indistinguishable.
     */
    public static final int REQ_CODE_EDIT_NICKNAME = (REQ_CODE_BASE + 24);
    public static final int REQ_CODE_PICK_CONTACT = (REQ_CODE_BASE + 23);
    public static final int REQ_CODE_EDIT_COMMENT = (REQ_CODE_BASE + 25);
    public static final int REQ_CODE_EDIT_PEN_NAME = (REQ_CODE_BASE + 26);
    public static final int REQ_CODE_EDIT_EMAIL = (REQ_CODE_BASE + 27);
    public static final int REQ_CODE_EDIT_ID = (REQ_CODE_BASE + 28);
    public static final int REQ_CODE_OPEN_PHOTOSTAMP_PREVIEW = (REQ_CODE_BASE + 29);
    public static final int REQ_CODE_OPEN_PHOTOSTAMP_EDITOR = (REQ_CODE_BASE + 30);
    public static final int REQ_CODE_SELECT_FRIENDS = (REQ_CODE_BASE + 31);
    public static final int REQ_CODE_MEMBER_LIST = (REQ_CODE_BASE + 32);
    public static final int REQ_CODE_CMSG_TUTORIAL_FIRST = (REQ_CODE_BASE + 33);
    public static final int REQ_CODE_SELECT_FRIEND_FOR_POKESHO = (REQ_CODE_BASE + 34);

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms (seven days) is computed in int and fits; a span
     * longer than about 24.8 days would overflow unless one operand is long, as in
     * CV_TIME_TWO_WEEKS.
     */
    public static final long ALARM_MESSAGE_TIME = 1000 * 60 * 60 * 24 * 7;

    /**
     * The current temporary photo location, shared by createTemporaryPhotoUri,
     * getTemporaryPhotoUri and setTemporaryPhotoUri; null means none has been made or one was
     * cleared.
     */
    private static Uri tempPhotoUri;

    /**
     * Passing true always replaces the shared model with a new empty one, discarding earlier data;
     * passing false returns the existing model and only creates one when none exists yet.
     */
    public static RegistrationModel getRegistrationData(boolean isCreate) {
        if (isCreate || registrationData == null) {
            registrationData = new RegistrationModel();
        }
        return registrationData;
    }

    /**
     * Declared after the method that uses it, which is legal for static fields; it stays null
     * until the first getRegistrationData call.
     */
    private static RegistrationModel registrationData;

    /**
     * Temporary file for a profile image
     */
    public static File getTemporaryImageFile() {
        // Always the same fixed name inside the temp folder, so each capture overwrites the
        // previous one; calling getTemporaryFolder here may also create the folder.
        return new File(getTemporaryFolder(),
                "temp_profile.jpg");
    }

    public static Uri getTemporaryImageUri() {
        // Produces a file-scheme URI pointing at the fixed temporary profile image path.
        return Uri.fromFile(getTemporaryImageFile());
    }

    public static void removeTemporaryImageFile() {
        // The boolean result of delete is ignored, so a missing file or a failed delete passes
        // silently.
        getTemporaryImageFile().delete();
    }

    /**
     * Create temporary photo uri
     */
    public static Uri createTemporaryPhotoUri() {
        // The name embeds the current milliseconds, e.g. 1700000000000 gives
        // "p_1700000000000_photo.jpg"; two calls in the same millisecond produce the same name.
        // The new URI also replaces the shared one read by getTemporaryPhotoUri.
        tempPhotoUri = Uri.fromFile(new File(COCO_Variables.getTemporaryFolder(), "p_" + System.currentTimeMillis() + "_photo.jpg"));

        return tempPhotoUri;
    }

    /**
     * Create temporary video path
     */
    public static File createTemporaryVideoPath(Context context) {
        //外部ストレージの Movies 配下のアプリ用フォルダを取得
        String app_dir = context.getString(R.string.cmsg_app_dir);
        // The folder sits under the public Movies directory and is named by a string resource, so
        // it differs from the Connect/ tree used by the other helpers.
        File movie_dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), app_dir);
        if (!movie_dir.exists()) {
            // When the folder cannot be created the method returns null, so callers must check for
            // null before writing.
            if (!movie_dir.mkdirs())
                return null;
        }

        //ビデオを保存するファイル名を決める
        //現在時刻取得
        Calendar cal = Calendar.getInstance();
        // The timestamp has one-second resolution, so two videos started within the same second
        // get the same file name and the later one overwrites the earlier.
        String date = DateFormat.format("yyyyMMddkkmmss", cal).toString();
        //ビデオを保存するファイルオブジェクト生成
        String filename = "tmp_" + date + ".mp4";
        // Only the path is built here; the file itself is created by whatever writes the
        // recording.
        File file = new File(movie_dir, filename);

        return file;
    }

    /**
     * Get temporary photo uri
     */
    public static Uri getTemporaryPhotoUri() {
        // Returns the last created or set URI, and only builds a new one when none is held, so
        // repeated calls keep pointing at the same file.
        return tempPhotoUri == null ? createTemporaryPhotoUri() : tempPhotoUri;
    }

    public static void setTemporaryPhotoUri(Uri uri) {
        // Overwrites the shared URI; setting null makes the next getTemporaryPhotoUri call create
        // a fresh timestamped one.
        tempPhotoUri = uri;
    }

    public static File getTemporaryFolder() {
        // Resolves to Connect/tmp/ under the external storage root, built by joining
        // CV_PUBLIC_PATH and CV_PATH_TEMPORARY.
        File folder = new File(Environment.getExternalStorageDirectory(), CV_PUBLIC_PATH + CV_PATH_TEMPORARY);
        if (!folder.exists()) {
            // The mkdirs result is ignored, so the returned folder may still not exist if creation
            // failed.
            folder.mkdirs();
        }
        return folder;
    }

    public static File getPublicFolder() {
        // Resolves to the Connect/ root that the temp and share folders sit beneath; its mkdirs
        // result is also ignored.
        File folder = new File(Environment.getExternalStorageDirectory(), CV_PUBLIC_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getShareFolder() {
        // Resolves to Connect/share/, created on demand in the same way, with the mkdirs result
        // likewise not checked.
        File folder = new File(Environment.getExternalStorageDirectory(), CV_PUBLIC_PATH + CV_PATH_SHARE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
