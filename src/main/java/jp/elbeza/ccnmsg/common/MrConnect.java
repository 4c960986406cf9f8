/*
 * Simulates a bot talk partner entirely on the device: instead of posting to a server, it writes
 * scripted replies straight into the local message and talk-list tables and announces them with
 * broadcasts. createNewMrConnectThread builds the two-member room once, or later corrects the
 * bot's icons, and queues the welcome line on a background thread. A MrConnect instance acts as
 * the send delegate of the talk screen. A tonton (mtype 10) from the user makes startScript launch
 * the static ScriptRunner, which turns each line of a string-array resource into a message through
 * createMessage and inserts it through sendMessageMrConnect, pausing between lines. Progress is
 * kept in the default SharedPreferences under PREF_LAST_DISPLAYED_SCRIPT; the constructor and
 * sendMessage read it, and the runner writes it when a first-time run completes.
 */
package jp.elbeza.ccnmsg.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import jp.elbeza.ccnmsg.activity.talk.CmsgSendMessageDelegater;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.StringUtil;

/**
 * ミスターコネクトは、通常のトークルームのようにサーバーにpostしない。
 * トントンを受け取るたびに script を選び、scriptに従って間をおいてmessageをtableに挿入する。
 * 挿入 = {@link TalkMsgDbManager#addTalkMsgData(TalkModels.TalkMessageModel)}.
 */
public class MrConnect extends CmsgSendMessageDelegater {

    /**
     * Holds the number of the next script to play: 0 when none has finished, incremented by
     * ScriptRunner after each first-time run, so 2 (SCRIPT_NUMBER_OF_SCRIPTS) means both scripts
     * have been shown.
     */
    public static final String PREF_LAST_DISPLAYED_SCRIPT = "jp.elbeza.ccnmessenger.pref.last_disp_script";

    private SharedPreferences pref;

    /**
     * Set when the stored progress has reached SCRIPT_NUMBER_OF_SCRIPTS; from then on a tonton
     * replays the script named by the digit the user typed, and the stored progress stays as it
     * is.
     */
    private boolean doneScript;

    /**
     * Scripts are looked up as a_mr_connect_script_0 and a_mr_connect_script_1; startScript
     * rejects any number at or above this.
     */
    private static final int SCRIPT_NUMBER_OF_SCRIPTS = 2;

    /**
     * Type codes found in the first character of each script line, read by createMessage;
     * SCRIPT_CONTINUE is also the first script number and the preference default, and sendMessage
     * reuses these names as cases for the requested digit.
     */
    private static final int SCRIPT_CONTINUE = 0;
    private static final int SCRIPT_TEXT = 1;
    private static final int SCRIPT_STAMP = 2;
    private static final int SCRIPT_POKESHOW = 3;
    private static final int SCRIPT_TONTON = 4;

    /**
     * The bot's id serves as the room tid, the sender of every bot message and the participant
     * uidenc, so every lookup of the bot room goes through this value.
     */
    public static final String MR_CONNECT_ID         = "MrConnect";
    public static final String MR_CONNECT_SUID       = "0";
    /**
     * Drawable URIs assigned to the bot participant; createNewMrConnectThread compares stored
     * photo paths with these and rewrites them when they differ.
     */
    public static final String MR_CONNECT_PHOTO_THUMB    = "drawable://2131167510";
    public static final String MR_CONNECT_PHOTO_BIG  = "drawable://2131167511";

    /**
     * The service locator's Mr Connect flag picks the path: when it is already set, the bot's
     * stored photo paths are checked once per refresh flag; otherwise the room is built and saved,
     * and the welcome line is inserted off the calling thread.
     */
    public static void createNewMrConnectThread(Context context) {
        CmsgServiceLocator serviceloc = CmsgServiceLocator.getInstance();
        if (serviceloc.getMrConnect()) {
            // 既にMrConnectのthreadが存在する時は、
            // MR_CONNECT_PHOTO_BIG,MR_CONNECT_PHOTO_THUMBを変更する。
            if (serviceloc.isRefreshMRConnect()) {
                // The icon check runs only until setRefreshMRConnect(true) below; every later call
                // returns here at once.
                return;
            }
            // Mr connect アイコンを変更する.
            TalkListDbManager talk_list_dbmanager = CocoDirector.getInstance().getTalkListDbManager();
            TalkModels.TalkRoomModel talk_room_model = talk_list_dbmanager.getTalkData(MR_CONNECT_ID);
            // A missing room or empty participant list skips the icon check but still sets the
            // refresh flag afterwards.
            if (talk_room_model != null && talk_room_model.szdetail != null && talk_room_model.szdetail.size() > 0) {
                for(TalkModels.TalkRoomModel.ParticipantDetail participant : talk_room_model.szdetail) {
                    if (!StringUtil.isEmptyString(participant.uidenc) && (participant.uidenc.length() > 0)) {
                        if (participant.uidenc.equals(MR_CONNECT_ID)) {
                            boolean needUpdate = false;
                            // Either path being empty forces a rewrite, and so does a non-empty
                            // path that differs from its constant, so only a participant already
                            // holding both exact URIs is left untouched.
                            if (StringUtil.isEmptyString(participant.photoPath) || StringUtil.isEmptyString(participant.photoThumbPath)) {
                                needUpdate = true;
                            }
                            if (!StringUtil.isEmptyString(participant.photoPath)) {
                                if (!participant.photoPath.equals(MR_CONNECT_PHOTO_BIG)) {
                                    needUpdate = true;
                                }
                            }
                            if (!StringUtil.isEmptyString(participant.photoThumbPath)) {
                                if (!participant.photoThumbPath.equals(MR_CONNECT_PHOTO_THUMB)) {
                                    needUpdate = true;
                                }
                            }
                            if (needUpdate) {
                                participant.photoPath = MR_CONNECT_PHOTO_BIG;
                                participant.photoThumbPath = MR_CONNECT_PHOTO_THUMB;
                                // The whole room model is saved inside the loop, once for each
                                // matching participant that needed a change.
                                talk_list_dbmanager.updateTalkData(talk_room_model);
                            }
                        }
                    }
                }
            }
            // フラグを変更する
            serviceloc.setRefreshMRConnect(true);
        } else {
            // 新規追加。
            serviceloc.setMrConnect(true);

            // The Mr Connect flag is set just before this room is built, so any later call takes
            // the refresh branch instead of adding the room again.
            final TalkModels.TalkRoomModel tr = new TalkModels.TalkRoomModel();
            long cur_time = System.currentTimeMillis();

            tr.type = "N";
            // Using the bot id as tid lets getTalkData(MR_CONNECT_ID) and the TalkMsgDbManager
            // opened with the same id find this room.
            tr.tid  = MR_CONNECT_ID;// tidにはuseridencに値を入れる。

            tr.rmd         = cur_time;
            tr.md          = cur_time;
            tr.tit      = context.getString(R.string.l_mr_connect_nickname);
            tr.sndenc      = MR_CONNECT_ID;
            tr.mxm   = "2";// 最大人数。

            String myid = CocoDirector.getInstance().getMyUserkey();

            // MrConnect と自分の２人
            tr.szdetail = new ArrayList<TalkModels.TalkRoomModel.ParticipantDetail>();

            // The participant list always holds two entries: the bot first, with the bundled
            // icons, and the local user second, built from ProfileData, with null photo paths.
            TalkModels.TalkRoomModel.ParticipantDetail trd = new TalkModels.TalkRoomModel.ParticipantDetail();
            trd.nickname = context.getString(R.string.l_mr_connect_nickname);
            trd.comment  = context.getString(R.string.l_mr_connect_comment);
            trd.photoPath = MR_CONNECT_PHOTO_BIG;
            trd.photoThumbPath = MR_CONNECT_PHOTO_THUMB;
            trd.uidenc      = MR_CONNECT_ID;
            trd.suid        = MR_CONNECT_SUID;
            tr.szdetail.add(trd);

            ProfileData pd = CocoDirector.getInstance().getProfileData();
            trd = new TalkModels.TalkRoomModel.ParticipantDetail();
            trd.nickname = pd.nickname;
            trd.comment  = pd.comment;
            trd.photoPath = null;
            trd.photoThumbPath = null;
            trd.uidenc      = myid;
            trd.suid        = pd.suid;
            tr.szdetail.add(trd);

            // Each member gets one read-info entry with no message yet and an unread count of 0;
            // sendMessageMrConnect later increments the count of the entry whose uidenc equals the
            // local user key.
            tr.rz = new ArrayList<TalkModels.TalkMsgReadInfo>();
            TalkModels.TalkMsgReadInfo mri;
            mri = new TalkModels.TalkMsgReadInfo();
            mri.mid = null;
            mri.ucnt = 0;
            mri.uidenc = myid;
            mri.udn = null;
            mri.rd = 0;
            tr.rz.add(mri);
            mri = new TalkModels.TalkMsgReadInfo();
            mri.mid = null;
            mri.ucnt = 0;
            mri.uidenc = MR_CONNECT_ID;
            mri.udn = null;
            mri.rd = 0;
            tr.rz.add(mri);

            TalkListDbManager talk_list_dbmanager = CocoDirector.getInstance().getTalkListDbManager();
            talk_list_dbmanager.addTalkData(tr);

            // The welcome text is parsed as a script line, so its first character selects the
            // message type in createMessage; end is false, so a SCRIPT_CONTINUE line would show
            // the continue text.
            new Thread() {
                public void run() {
                    TalkModels.TalkMessageModel msg = createMessage(context, context.getString(R.string.m_mr_connect_welcome_script), false);
                    MrConnect.sendMessageMrConnect(context, msg);

                    try {
                        // The thread waits 300 ms after the insert before telling listeners the
                        // thread changed; an interrupt only cuts the pause short.
                        sleep(300);
                    } catch (InterruptedException e) {}

                    Intent broadcast = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
                    broadcast.putExtra("ba_tid", MR_CONNECT_ID);
                    context.sendBroadcast(broadcast);
                }
            }.start();
        }
    }
    /**
     * ミスターコネクトは、通常のトークのようにサーバーにpostしない。
     * つまり、ここでtable追加や、TalkListの更新、sendOrderedBroadcast等をやる。
     */
    private static void sendMessageMrConnect(Context context, TalkModels.TalkMessageModel msg) {
        // A null message, which createMessage returns for null text, is dropped before any table
        // is touched.
        if (msg == null) {
            return;
        }
        // テーブルに追加
        TalkMsgDbManager talk_msg_dbmanager = new TalkMsgDbManager(context, MR_CONNECT_ID);
        // Each call opens its own TalkMsgDbManager for the bot thread and closes it right after
        // the insert, so no handle is kept between script lines.
        talk_msg_dbmanager.addTalkMsgData(msg);
        talk_msg_dbmanager.close();

        TalkListDbManager talk_list_dbmanager = CocoDirector.getInstance().getTalkListDbManager();
        TalkModels.TalkRoomModel tr = talk_list_dbmanager.getTalkData(MR_CONNECT_ID);
        // If the room row is gone, the message stays inserted but the preview, unread count and
        // broadcast are skipped.
        if (tr == null) {
            return;
        }

        // talk listの、プレビューの更新
        String preview = CocoDirector.getInstance().getThreadDisplayMessage(msg);
        long  rmd     = System.currentTimeMillis();
        talk_list_dbmanager.updateLastTalkMsg(MR_CONNECT_ID, preview, rmd);

        String myid = CocoDirector.getInstance().getMyUserkey();

        // Rooms without read info get fresh entries pointing at this message: the user's entry
        // with rd 0, the bot's with rd set to the message time.
        if (tr.rz == null) {

            // チェックポイントがない場合は設定する。
            tr.rz = new ArrayList<TalkModels.TalkMsgReadInfo>();

            TalkModels.TalkMsgReadInfo mri;
            mri = new TalkModels.TalkMsgReadInfo();
            mri.mid = msg.mid;
            mri.ucnt = 0;
            mri.uidenc = myid;
            mri.udn = null;
            mri.rd = 0;
            tr.rz.add(mri);
            mri = new TalkModels.TalkMsgReadInfo();
            mri.mid = msg.mid;
            mri.ucnt = 0;
            mri.uidenc = MR_CONNECT_ID;
            mri.udn = null;
            mri.rd = msg.rd;
            tr.rz.add(mri);
        }

        // 未読カウントの更新
        for( TalkModels.TalkMsgReadInfo mri : tr.rz ) {
            if (mri.uidenc.equals(myid)) {
                mri.ucnt = mri.ucnt + 1;
                break;
            }
        }
        talk_list_dbmanager.updateTalkData(tr);

        // broadcast
        Intent broadcastIntent = new Intent("jp.elbeza.ccnmsg.broadcast.message_updated");
        broadcastIntent.putExtra("ba_tid", MR_CONNECT_ID);
        // The updated read-info list travels with the ordered broadcast, so receivers can refresh
        // unread state without reading the table; the null permission lets any receiver get it.
        broadcastIntent.putExtra("ba_read_info", tr.rz);
        context.sendOrderedBroadcast(broadcastIntent,
                                     null);
        DebugManager.logd("jp.elbeza.ccnmsg.broadcast.message_updated sent!!!!!!!!!!!!!!!!!!!!!!!!");
    }
    /**
     * Turns one script line into a bot message, returning null for null text. The first character
     * is the type digit, and the separator search starts at index 2, so a line is the type, one
     * separator, then the fields. For example, "1;hello;3;1" gives scriptType 1, cpos1 7 and cpos2
     * 9, hence text "hello", mana 3 and msg_type 1. The end flag only matters for SCRIPT_CONTINUE
     * lines, where it chooses the end text over the continue text.
     */
    private static TalkModels.TalkMessageModel createMessage(Context context, String text, boolean end) {
        if (text == null) {
            return null;
        }

        /*
         * スクリプトは ';' 区切り。1文字目がtype。
         * 0 -- 続きを表示
         * 1 -- 普通のメッセージ
         * 2 -- スタンプ
         * 3 -- ポケショット
         * 4 -- トントン
         */
        // スクリプトのtypeは１文字目
        Character character = text.charAt(0);
        // Subtracting '0' maps a digit character to 0..9; a value with no case falls through the
        // switch and leaves txt and mdata null and mtype 1. An empty string throws at charAt(0).
        int scriptType = character - '0';

        // セミコロンの位置
        int cpos1 = text.indexOf(';',      2);
        int cpos2 = text.indexOf(';', cpos1+1);
        int cpos3 = text.indexOf(';', cpos2+1);
        int cpos4 = text.indexOf(';', cpos3+1);

        String m_txt    	= null;
        String m_mdata		= null;
        int    m_mtype		= 1;

        String      text_;
        int            mana;
        int             msg_type;
        String         sdata;
        int       	   effect;

        // One timestamp serves as the id suffix, rd and md, and also as the time field of stamp
        // mdata.
        long time = System.currentTimeMillis();
        String mid    = "MrConnect" + time;
        String tid    = MR_CONNECT_ID;

        switch(scriptType) {
        case SCRIPT_CONTINUE: // Mr connect

            // cont を返す
            m_txt = ( (end)? context.getString(R.string.m_mr_connect_the_end_msg) :
                context.getString(R.string.m_mr_connect_continue_msg));
            // ntnのtext mdata
            m_mdata = context.getString(R.string.f_mdata_text,
                    14,
                    0);
            break;
        case SCRIPT_TEXT: {
            // text, mana, msg_type

            text_    = text.substring(2, cpos1);
            // mana and msg_type must be integers; otherwise Integer.parseInt throws
            // NumberFormatException to the caller.
            mana        = Integer.parseInt(text.substring(cpos1+1, cpos2));
            msg_type    = Integer.parseInt(text.substring(cpos2+1));
            effect        = 0;

            m_txt = text_;
            // ntnのtext mdata
            m_mdata = context.getString(R.string.f_mdata_text,
                    mana,
                    effect);
            m_mtype = 1;
            break;
        }
        case SCRIPT_STAMP: {
            // Stamp lines are type;field;sdata;number. The field before cpos1 is skipped, sdata
            // fills two slots of the stamp mdata, and the trailing number must parse as an integer
            // or the call throws.
            sdata        = text.substring(cpos1+1, cpos2);
            Integer.parseInt(text.substring(cpos2+1));
            // A fresh upper-case UUID on every call gives each stamp message its own id inside the
            // mdata.
            String    stamp_id = UUID.randomUUID().toString().toUpperCase(Locale.getDefault()); // 全て大文字

            // ntnのstamp mdata
            m_mdata = context.getString(R.string.f_mdata_stamp,
                    "\"\"",
                    "\"" + stamp_id + "\"",
                    2,
                    "\"P\"",
                    0,
                    "\"" + sdata + "\"",
                    "",
                    "\"" +sdata + "\"",
                    "\"" + context.getString(R.string.l_mr_connect_penname) + "\"",
                    300,
                    300,
                    time,
                    0);
            m_mtype = 2;
            break;
        }
        case SCRIPT_POKESHOW: {
            // Pokeshot lines are type;field;sdata;ps_data;number, read like stamps: the first
            // field is skipped and the trailing value must be an integer.
            sdata        = text.substring(cpos1+1, cpos2);
            String    ps_data  = text.substring(cpos2+1, cpos3);
            Integer.parseInt(text.substring(cpos3+1));

            msg_type = 12;

            // ntnのpokeshot mdata
            m_mdata = context.getString(R.string.f_mdata_pokeshot,
                    msg_type,
                    "\"" + sdata + "\"",
                    "\"\"",  // rply_text
                    System.currentTimeMillis(),
                    "\"" + ps_data + "\"",
                    300,
                    300,
                    0);
            m_mtype = 12;
            break;
        }
        // A tonton line needs no fields; it yields a knock message with mtype 10, the same type
        // sendMessage treats as a request to run a script.
        case SCRIPT_TONTON: 
            m_mtype = 10;
            // ntnのtonton mdata
            m_mdata = context.getString(R.string.f_mdata_knock,
                    2,
                    0);
            break;
        }

        // Every script message is stamped as sent by the bot, with sta "V" and the same time for
        // rd and md.
        TalkModels.TalkMessageModel newMsg = new TalkModels.TalkMessageModel();

        newMsg.mid = mid;
        newMsg.tid = tid;
        newMsg.txt = m_txt;
        newMsg.rd  = time;
        newMsg.md  = time;
        newMsg.mtype = m_mtype;
        newMsg.mdata = m_mdata;
        newMsg.sndenc = MR_CONNECT_ID;

        newMsg.sta  = "V";

        return newMsg;
    }
    /**
     * Reads the stored progress once: 0 starts script 0 right away as a first-time run, 2 marks
     * all scripts as shown, and 1 waits for the user's next tonton to start script 1. For example,
     * a fresh install has nothing stored, so the default 0 starts script 0, and its completion
     * stores 1.
     */
    public MrConnect(CmsgTalkActivity activity) {
        super(activity);

        doneScript = false;
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int lastDisplayed = pref.getInt(PREF_LAST_DISPLAYED_SCRIPT, SCRIPT_CONTINUE);
        if (lastDisplayed == SCRIPT_CONTINUE) {
            // 最初のスクリプトを表示
            startScript(lastDisplayed, false);
        } else if (lastDisplayed == SCRIPT_NUMBER_OF_SCRIPTS) {
            // 全スクリプト表示済み
            doneScript = true;
        }
    }

    /**
     * Returns false without starting when a script is still running or the number is 2 or more.
     * Otherwise it loads the string array named a_mr_connect_script_ plus the number and starts a
     * new ScriptRunner on the application context. reScript true leaves the stored progress
     * unchanged when the run ends.
     */
    public boolean startScript(int scriptNumber, boolean reScript) {
        // runner is static, so this check covers all MrConnect instances and only one script plays
        // at a time; running is set inside run(), so it stays false for a started runner until its
        // thread begins.
        if (runner != null && runner.isRunning()) {
            // already running
            return false;
        }

        if (scriptNumber >= SCRIPT_NUMBER_OF_SCRIPTS) {
            return false;
        }
        Resources res = activity.getResources();
        String packageName = activity.getPackageName();
        // getIdentifier returns 0 when no such array exists, and getStringArray then throws
        // Resources.NotFoundException.
        String[] script = res.getStringArray(res.getIdentifier("a_mr_connect_script_"+scriptNumber, "array", packageName));
        MrConnect.runner = new ScriptRunner(activity.getApplicationContext(), script, scriptNumber, reScript);
        runner.start();
        return true;
    }

    /**
     * 仮想messageを表から追加
     */
    @Override
    public void addTempMessage(String m_txt, String m_mdata, int m_mtype, long cmd, int rtime) {
        // 親へpostするものを表にまず追加

        // リスト/表に追加
        TalkModels.TalkMessageModel tm = new TalkModels.TalkMessageModel();
        // The local echo gets the id "temp" plus cmd and the local user as sender, so its id never
        // starts like the bot's "MrConnect" ids.
        tm.mid  = "temp" + cmd;
        tm.tid  = activity.talk_data.tid;
        tm.txt   = m_txt;
        tm.rd   = cmd;
        tm.mdata = m_mdata;
        tm.mtype = m_mtype;
        tm.sndenc = CocoDirector.getInstance().getMyUserkey();    // 自分のidencを入れる

        tm.sta  = "V";
        tm.ui_rtime = cmd + rtime*1000;
        tm.ui_rtime = rtime;

        // The echo goes into the visible list first, then addDateSeparator runs, then the message
        // is written through the activity's own message manager.
        activity.msg_list.add(tm);
        activity.addDateSeparator();

        // db insert
        activity.mTalkMsgDbManager.addTalkMsgData(tm);

        // talkroom listも更新
        TalkModels.TalkRoomModel tr = activity.talk_data;
        // The room's sort time becomes cmd, and the bot's read-info entry moves to this message
        // with rd cmd and an unread count of 0.
        tr.rmd = cmd;

        for( TalkModels.TalkMsgReadInfo mri : tr.rz ){
            if (mri.uidenc.equals(MR_CONNECT_ID)) {
                mri.rd = cmd;
                mri.mid = tm.mid;
                mri.ucnt = 0;
                break;
            }
        }

        // The room is saved before notifyThreadUpdated and the adapter refresh, so listeners that
        // read the list table see the new sort time.
        CocoDirector.getInstance().getTalkListDbManager().updateTalkData(tr);

        activity.notifyThreadUpdated();

        activity.adapter.notifyDataSetChanged();

        // Scrolling is posted to the timeline view, so it runs on a later pass of the UI thread
        // rather than inside this call.
        activity.messageTimeline.post(scrollToBottom);
    }

    @Override
    public void sendMessage(String text, String mdata, int mtype,
            long currentMillis, int realTextLength, boolean isLineBreakIncludedInRequest) {

        // The message is echoed into the list only when isLineBreakIncludedInRequest is true;
        // realTextLength is passed on as rtime.
        if (isLineBreakIncludedInRequest) {
            addTempMessage(text, mdata, mtype, currentMillis, realTextLength);
        }

        // mtype 10 is the tonton type; any other type only plays a sound and starts no script.
        if (mtype == 10) {
            activity.playSound(2);

            // Until all scripts are done, the stored progress chooses the next script, so repeated
            // tontons play 0 and then 1; once 2 is stored, startScript would reject it, so
            // doneScript switches to the typed digit.
            int scriptNumber = pref.getInt(PREF_LAST_DISPLAYED_SCRIPT, SCRIPT_CONTINUE);

            if (doneScript) {
                int scriptNumberRequested = -1;
                // 親に送っている文字で continueか数値かがわかる
                if (text != null && text.trim().length() == 1) {
                    char c = text.charAt(0);
                    scriptNumberRequested = c - '0';
                } else {
                    return;
                }

                // Digits 0 to 8 pass, and 0 is mapped to SCRIPT_NUMBER_OF_SCRIPTS; startScript
                // then rejects every number of 2 or more. For example, typing "1" replays script
                // 1, while typing "0" yields 2 and nothing starts.
                switch(scriptNumberRequested) {
                    case SCRIPT_CONTINUE: scriptNumberRequested = SCRIPT_NUMBER_OF_SCRIPTS; break;
                    case SCRIPT_TEXT: break;
                    case SCRIPT_STAMP: break;
                    case SCRIPT_POKESHOW: break;
                    case SCRIPT_TONTON: break;
                    case 5: break;
                    case 6: break;
                    case 7: break;
                    case 8: break;
                    default:
                        scriptNumberRequested = -1;
                }
                if (scriptNumberRequested == -1) {
                    // 親からのメッセージがおかしい
                    return;
                }

                // The replay passes doneScript as reScript, so it leaves the stored progress
                // untouched and continue lines show the end text.
                scriptNumber = scriptNumberRequested;
            }
            // スクリプト起動。
            startScript(scriptNumber, doneScript);
        } else {
            // メッセージを直接入力した場合
            activity.playSound(0);
        }
    }
    @Override
    public void notifyReadMessage(final String scr_tid) {
        // On a new thread, resets the local user's unread count in the room model shared with the
        // activity, saves the room, and calls notifyThreadUpdated from that thread.
        new Thread() {
            public void run() {
                // talkroom listも更新
                TalkListDbManager tal_list_dbmanager = CocoDirector.getInstance().getTalkListDbManager();
                TalkModels.TalkRoomModel tr = activity.talk_data;

                String myid = CocoDirector.getInstance().getMyUserkey();

                for( TalkModels.TalkMsgReadInfo mri : tr.rz ){
                    if (mri.uidenc.equals(myid)) {
                        mri.ucnt = 0;
                        break;
                    }
                }
                tal_list_dbmanager.updateTalkData(tr);

                // broadcast, threadUpdated
                activity.notifyThreadUpdated();
            }
        }.start();
    }
    /**
     * Static, so it outlives each talk screen and is shared by every MrConnect instance;
     * startScript replaces it only when it is null or no longer running.
     */
    private static ScriptRunner runner;
    /**
     * Plays one script array on its own thread. Each line becomes a bot message, which is inserted
     * and followed by a pause, and only after the pause is the thread_updated broadcast sent.
     */
    private static class ScriptRunner extends Thread {

        /**
         * The pause after a message is 2000 ms plus 50 ms per character of its text: a
         * 20-character line waits 2000 + 20 × 50 = 3000 ms, and messages with null text, such as
         * stamps, wait 2000 ms.
         */
        private static final long SLEEP_TIME_PER_LETTER = 50;       // １文字あたりの追加待ち時間
        private static final long SLEEP_TIME_DEFAULT    = 2000;     // デフォルト待ち時間は2秒。

        private Context context;
        private SharedPreferences pref;


        private String[] script;

        /**
         * Written by the runner thread and read by startScript on another thread; it is true from
         * the start of run() until the last line and the progress update are done.
         */
        private boolean running;
        private int running_script_index;
        /**
         * When true the run is a replay: continue lines show the end text and the stored progress
         * is not advanced.
         */
        private boolean rerun;

        public ScriptRunner(Context context, String[] script, int running_script_index, boolean rerun) {
            setContext(context);
            this.script = script;
            this.running = false;
            this.rerun = rerun;
            this.running_script_index = running_script_index;
        }

        /**
         * Takes the default SharedPreferences of the given context, so progress is saved to the
         * same store the MrConnect constructor reads.
         */
        private void setContext(Context context) {
            this.context = context;
            this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;

            for(String text : script) {
                // テキスト単位で処理

                // スクリプト用message
                TalkModels.TalkMessageModel message = createMessage(context, text, rerun);
                sendAndWait(message);
                // broadcast
                Intent broadcast = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
                broadcast.putExtra("ba_tid", MR_CONNECT_ID);
                MrConnect.ScriptRunner.this.context.sendBroadcast(broadcast);
            }

            // スクリプト最後まで到達。終了。preferenceをupdate
            if (!rerun) {
                SharedPreferences.Editor edit = pref.edit();
                running_script_index++;
                edit.putInt(PREF_LAST_DISPLAYED_SCRIPT, running_script_index);
                edit.commit();
            }
            // runningを終わらせる.
            running = false;
        }
        /**
         * Inserts first, then sleeps, so the gap after each message grows with that message's own
         * text length; an interrupt cuts the pause short and the loop goes on.
         */
        private void sendAndWait(TalkModels.TalkMessageModel message) {
            // insert and broadcast to TalkActivity
            MrConnect.sendMessageMrConnect(context, message);
            // 待つ
            long time = SLEEP_TIME_DEFAULT; // とりあえず、各メッセージ2秒くらい
            String text = message.txt;
            if (text != null) {
                // 長い文字列だとそれだけ表示に時間がかかるはず
                time += text.length() *  SLEEP_TIME_PER_LETTER;
            }

            try {
                sleep(time);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Sleeps before inserting, with the pause sized by the previous message's text; it is 2000
         * ms when there is no previous message or it has no text.
         */
        private void waitAndSend(TalkModels.TalkMessageModel message_old, TalkModels.TalkMessageModel message) {

            // 待つ
            long time = SLEEP_TIME_DEFAULT; // とりあえず、各メッセージ2秒くらい。
            if (message_old != null) {
                String text = message_old.txt;
                if (text != null) {
                    // 長い文字列だとそれだけ表示に時間がかかるはず
                    time += text.length() *  SLEEP_TIME_PER_LETTER;
                }
            }
            try {
                sleep(time);
            } catch (InterruptedException e) {
            }

            // insert and broadcast to TalkActivity
            MrConnect.sendMessageMrConnect(context, message);
        }

    }

}
