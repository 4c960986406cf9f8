/*
 * Runs the messenger's main screen: a header, a four-button tab bar and a content area that shows
 * one list fragment at a time. A tab tap goes through onPageSelected, which marks the chosen
 * button, swaps the content fragment and saves the position in the default preferences. Each
 * loaded fragment calls back onFragmentLoad so the header title and buttons match it. While the
 * activity is resumed it listens for profile, open-talk-room and push broadcasts, copies bundled
 * background images on the first run, and acts on a pending startup bundle. Friend selections
 * returned from the picker activity start a talk thread and then open that talk room.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.CmsgConfirmCreateOpenTalkRoomDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.CmsgNewsPopup;
import jp.elbeza.ccnmsg.activity.dialog.CmsgNotificationDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.CmsgReviewDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.activity.simplelist.CmsgSimpleListActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.setting.NewsData;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.view.CmsgPushFragment;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.fcm.CustomFirebaseMessagingService;
import jp.elbeza.pocketcolony.fcm.PushMetaData;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.utility.StringUtil;

/**
 * Acts as the click listener for the header's right button and its hidden-menu button, and as the
 * load listener through which child fragments report themselves and set the header.
 */
public class MainScreenWithPager extends CmsgBaseClass.CocoBaseFragmentActivity implements View.OnClickListener, IFragmentLoadListener {
    private static final String TAG = MainScreenWithPager.class.getSimpleName();

    private ImageButton mHeaderRightButton;
    private DisplayImageOptions mDisplayImageOptions;
    private TextView mTitleTextView;
    private TextView mHeaderNewNitificationTextView;
    /**
     * Set by checkNewNews from two places, the direct return of getNewsList and that call's later
     * callback, and read by checkNewsTag; it stays null until the first fetch.
     */
    private ArrayList<NewsData> newsList = null;
    /**
     * Fragment that onPageSelected last put in the content area; after the activity is recreated
     * it is looked up from the fragment manager instead.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager = null;
    /**
     * Last position passed to onPageSelected; it is stored before that position is checked.
     */
    private int currentTabPosition = 0;
    private LinearLayout mSub_header;


    /**
     * Maps each tab button's id to a page position from 0 (friends) to 3 (ranking); a view with
     * any other id is ignored.
     */
    public void tabButton(View v) {
        switch (v.getId()) {
            case R.id.i_btn_friend_list:
                  onPageSelected(0);
                break;
            case R.id.i_btn_talk_room:
                  onPageSelected(1);
                break;
            case R.id.i_btn_recommend:
                  onPageSelected(2);
                break;
            case R.id.i_btn_ranking:
                  onPageSelected(3);
                break;
        }
    }


    /**
     * Marks one tab button as selected and clears the other three, then replaces the content
     * fragment and stores the position. For example, onPageSelected(1) selects the talk-room
     * button, hides the new-friend badge, shows a new talk room list and saves last_page = 1. A
     * position outside 0 to 3 returns before anything is committed or saved.
     */
    private void onPageSelected(int position) {
        this.currentTabPosition = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (position) {
            case 0:
                findViewById(R.id.i_btn_friend_list).setSelected(true);
                findViewById(R.id.i_btn_talk_room).setSelected(false);
                findViewById(R.id.i_btn_recommend).setSelected(false);
                findViewById(R.id.i_btn_ranking).setSelected(false);

                 // Opening the friend list clears the stored new-contact flag as well as hiding
                 // the new-friend badge, so the badge is not raised again from that flag; commit()
                 // writes synchronously.
                 SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putBoolean("jp.elbeza.ccnmsg.pref.flag_new_contact", false);
                editor.commit();


                findViewById(R.id.i_txt_new_friend).setVisibility(View.GONE);

                currentFragment = CmsgFriendListFragment.newInstance();

                break;
            case 1:
                findViewById(R.id.i_btn_friend_list).setSelected(false);
                findViewById(R.id.i_btn_talk_room).setSelected(true);
                findViewById(R.id.i_btn_recommend).setSelected(false);
                findViewById(R.id.i_btn_ranking).setSelected(false);

                // The talk-room tab hides the new-friend badge too, but it leaves the stored
                // new-contact flag as it is.
                findViewById(R.id.i_txt_new_friend).setVisibility(View.GONE);

                currentFragment = CmsgTalkRoomListFragment.newInstance();
                break;
            case 2:
                findViewById(R.id.i_btn_recommend).setSelected(true);
                findViewById(R.id.i_btn_friend_list).setSelected(false);
                findViewById(R.id.i_btn_talk_room).setSelected(false);
                findViewById(R.id.i_btn_ranking).setSelected(false);

                currentFragment = CmsgInviteFriendFragment.newInstance();
                break;
            case 3:
                findViewById(R.id.i_btn_recommend).setSelected(false);
                findViewById(R.id.i_btn_friend_list).setSelected(false);
                findViewById(R.id.i_btn_talk_room).setSelected(false);
                findViewById(R.id.i_btn_ranking).setSelected(true);

                SharedPreferences appPreferences1 = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                int rankingReadCount  =  appPreferences1.getInt("jp.elbeza.ccnmsg.pref.stamp_activity_count", 0);


                break;
            default:
                return;
        }
        // Replaces with currentFragment as it stands. Positions 0 to 2 assign a new instance above;
        // the ranking tab (3) has none and keeps the previous one.
        transaction.replace(R.id.i_lay_content, currentFragment);
        transaction.commit();
        // The saved position is written only on the path that commits a transaction, so a position
        // rejected by the switch never overwrites it.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putInt("jp.elbeza.ccnmsg.pref.last_page", position);
        editor.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_n_main_pager_screen);

        // Stores the display's pixel width and height in CocoDirector before the first tab is
        // opened.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        CocoDirector.getInstance().setScreenSize(width, height);

        mSub_header = (LinearLayout) findViewById(R.id.sub_header);
        mTitleTextView = (TextView) findViewById(R.id.i_txt_title);
        mHeaderRightButton = (ImageButton) findViewById(R.id.header_right_button);
        mHeaderRightButton.setOnClickListener(this);
        mHeaderNewNitificationTextView = (TextView) findViewById(R.id.i_img_new_news);
        mHeaderNewNitificationTextView.setVisibility(View.GONE);

        findViewById(R.id.i_btn_hidden_menu).setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // On a fresh start the talk-room tab (position 1) opens first. After recreation the
        // fragment manager has already restored the content fragment, so only a reference to it is
        // fetched, not a replacement built.
        if (savedInstanceState == null) {
            onPageSelected(1);
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.i_lay_content);
        }
        int round = getResources().getDimensionPixelSize(R.dimen.profile_image_size_big);
        // Round corners use the big profile image size. Images are cached in memory and on disk,
        // and the no-image shape is shown while loading, for an empty URI and on failure.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(round))
                .showImageForEmptyUri(R.drawable.shape_no_image_background).showImageOnFail(R.drawable.shape_no_image_background)
                .showStubImage(R.drawable.shape_no_image_background)
                .build();


        // Shows the open-talk confirmation only when a stored open talk id is non-empty and
        // confirm_first_time is still true; the flag defaults to true when it is absent, and this
        // code never resets it.
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String rid = appPrefs.getString("jp.elbeza.ccnmsg.pref.open_talk_id", "");
        final boolean firsttime = appPrefs.getBoolean("jp.elbeza.ccnmsg.pref.confirm_first_time", true);
        if (!TextUtils.isEmpty(rid) && firsttime) {
            // 공개톡방 개설완료
            CmsgConfirmCreateOpenTalkRoomDialogFragment.showMe(fragmentManager, R.string.talk_opentalk_confirm_title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both receivers are registered here and unregistered in onPause, so they receive only
        // while the activity is in the foreground. From API 33 (TIRAMISU) on,
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.elbeza.ccnmsg.broadcast.profile_changed");
        filter.addAction("jp.elbeza.ccnmsg.broadcast_create_open_talk_room");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(memberUpdatedListener, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(cmsgPushReceiver, new IntentFilter("cmsg_push_r"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(memberUpdatedListener, filter);
            registerReceiver(cmsgPushReceiver, new IntentFilter("cmsg_push_r"));
        }

        // Both run on every resume. doFirstInstalledProcess returns early once a version is
        // stored, and chkStartUpBundle clears the startup bundle in the branches that act on it.
        doFirstInstalledProcess();
        chkStartUpBundle();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(cmsgPushReceiver != null) {
            unregisterReceiver(cmsgPushReceiver);
        }
        unregisterReceiver(memberUpdatedListener);

        // dismissAllowingStateLoss lets the review dialog close even if the fragment manager's
        // state has already been saved.
        final Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(CmsgReviewDialogFragment.DIALOG_TAG);
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Picks the header title and visibility from the fragment's type. Only the talk room list
     * shows the right button, which opens the invite picker. Only the invite fragment hides the
     * sub header. INVISIBLE keeps the button's layout space, while GONE collapses the sub header.
     */
    @Override
    public void onFragmentLoad(Fragment f) {
        final String title;
        if (f instanceof CmsgInviteFriendFragment) {
            title = getString(R.string.l_recommend_list_title);
            mHeaderRightButton.setVisibility(View.INVISIBLE);
            mSub_header.setVisibility(View.GONE);


        } else if (f instanceof CmsgFriendListFragment) {
            title = getString(R.string.l_friend_list_friend);
            mHeaderRightButton.setVisibility(View.INVISIBLE);
            mSub_header.setVisibility(View.VISIBLE);

        } else if (f instanceof CmsgTalkRoomListFragment) {
            title = getString(R.string.l_talk_list_title);
            mHeaderRightButton.setVisibility(View.VISIBLE);
            mSub_header.setVisibility(View.VISIBLE);

        } else {
            title = getString(R.string.cmsg_app_name);
            mHeaderRightButton.setVisibility(View.INVISIBLE);
            mSub_header.setVisibility(View.VISIBLE);
        }
        mTitleTextView.setText(title);
    }

    @Override
    public void setMainTitle(String str) {
        mTitleTextView.setText(str);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * May be called from any thread; the view changes are posted to the UI thread. A count of 0 or
     * below hides the unread badge, 1 to 99 shows the exact number, and 100 or more shows "99"
     * plus the plus icon; for example 150 shows "99+".
     */
    public void updateTalkRoomMsgCount(final int count) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (count <= 0) {
                    findViewById(R.id.i_lay_unread_main).setVisibility(View.GONE);
                } else {
                    //#! 톡방송수신 메세지 카운팅 변경 Message Counting Update ::
                    findViewById(R.id.i_lay_unread_main).setVisibility(View.VISIBLE);
                    TextView textView = (TextView) findViewById(R.id.i_txt_unread_txt);
                    textView.setVisibility(View.VISIBLE);
                    int i_txt_unread_counts = count;
                    if (i_txt_unread_counts < 100) {
                        textView.setText(String.valueOf(count));
                        findViewById(R.id.i_txt_unread_plus_ico).setVisibility(View.GONE);
                        DebugManager.printLog("debug08", "i_txt_unread_counts :" + i_txt_unread_counts);
                    } else {
                        textView.setText("99");
                        findViewById(R.id.i_txt_unread_plus_ico).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * A profile change clears the image loader's disk and memory caches, so images are loaded
     * again, including profile pictures. A created open talk room shows a notification dialog
     * instead.
     */
    private BroadcastReceiver memberUpdatedListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (act != null) {
                if (act.equals("jp.elbeza.ccnmsg.broadcast.profile_changed")) {
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                } else if (TextUtils.equals(act, "jp.elbeza.ccnmsg.broadcast_create_open_talk_room")) {
                    CmsgNotificationDialogFragment.showMe(getSupportFragmentManager(), R.string.talk_opentalk_created_title);
                }
            }
        }
    };

    /**
     * Acts only when the push code, the message and the push metadata extras are all present. It
     * then shows the push as a quest task marked ispush, not npc, carrying the message text. An
     * empty code or null metadata is dropped silently.
     */
    private BroadcastReceiver cmsgPushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(CustomFirebaseMessagingService.PUSH_CODE) && intent.hasExtra("alm_message") && intent.hasExtra("ba_cmsg_push_meta")) {
                final String pushCode = intent.getStringExtra(CustomFirebaseMessagingService.PUSH_CODE);
                final String desc = intent.getStringExtra("alm_message");
                final PushMetaData pushIntent = (PushMetaData) intent.getSerializableExtra("ba_cmsg_push_meta");
                DebugManager.printLog("----------- pushReceiver pushCode=" + pushCode + " -----------");
                if (!TextUtils.isEmpty(pushCode) && pushIntent != null) {
                    QuestTaskM q = new QuestTaskM();
                    q.ispush = true;
                    q.npc = false;
                    q.message = desc;

                    CmsgPushFragment.showQuestTask(MainScreenWithPager.this, q, pushIntent);
                }
            }
        }
    };

    /**
     * getNewsList can return a list at once and can also report one later through its callback;
     * both paths assign newsList and run checkNewsTag. In the callback only the first news item
     * with action 2 is considered. It pops up only when its seq is above the stored
     * last_news_popup, which is then raised to that seq. With 5 stored and seq 7, the popup shows
     * and 7 is stored, so seq 7 never shows again.
     */
    public void checkNewNews() {

        newsList = CocoDirector.getInstance().getNewsList(new CmsgCompleteListener() {

            @Override
            public void onComplete(final CocoResultModel result, final Object resultData) {
                newsList = (ArrayList<NewsData>) resultData;

                for (NewsData news : newsList) {
                    // 시스템 뉴스 처리
                    if (news.action == 2) {
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        if (news.seq > prefs.getInt("jp.elbeza.ccnmsg.pref.last_news_popup", 0)) {
                            CmsgNewsPopup dialog = new CmsgNewsPopup();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ba_news_meta", news);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), null);

                            prefs.edit().putInt("jp.elbeza.ccnmsg.pref.last_news_popup", news.seq).commit();
                        }
                        // Stops at the first action-2 item whether or not its popup was shown, so
                        // later system news items are never checked.
                        break;
                    }
                }

                // Posted to the UI thread because this code does not fix the thread the callback
                // runs on.
                runOnUiThread(checkNewsTag);
            }
        });
        // new Handler() binds to the calling thread's looper, so checkNewsTag runs after this
        // method returns, not inside it.
        if (newsList != null) {
            new Handler().post(checkNewsTag);
        }
    }

    /**
     * Scans newsList for any item flagged ui_new and stops at the first one; it does nothing while
     * the list is still null.
     */
    private Runnable checkNewsTag = new Runnable() {

        @Override
        public void run() {
            if (newsList != null) {
                boolean val = false;
                for (NewsData news : newsList) {
                    if (news.ui_new) {
                        val = true;
                        break;
                    }
                }
            }
        }
    };

    /**
     * Shows a waiting dialog under WaitingDialog.DIALOG_TAG, which hideWaiting uses to find it
     * again.
     */
    public void showWaiting(int msgRes) {
        final FragmentManager fm = getSupportFragmentManager();
        WaitingDialog dialog = WaitingDialog.newInstance(getString(msgRes));
        dialog.show(fm, WaitingDialog.DIALOG_TAG);
    }

    /**
     * Does nothing when no fragment holds the waiting tag or when that fragment is not a
     * DialogFragment.
     */
    public void hideWaiting() {
        final Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(WaitingDialog.DIALOG_TAG);
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            ((DialogFragment) dialogFragment).dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The hidden-menu button acts as the back key; the right header button opens the invite
        // picker.
        switch (v.getId()) {
            case R.id.header_right_button:
                onMoreButtonClick();
                break;
            case R.id.i_btn_hidden_menu:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the friend picker in SELECT_FRIEND_LIST mode with an invite limit of
     * DEFAULT_THREAD_MXM minus one. ba_anim carries four transitions: enter from right, exit to
     * left, enter from left, exit to right. The picked friends come back under request code 37701.
     */
    private void onMoreButtonClick() {
        final int maxInviteCount = CmsgVariables.DEFAULT_THREAD_MXM - 1;
        final Intent intent = new Intent(this, CmsgSimpleListActivity.class);
        intent.putExtra("ba_title", getString(R.string.l_common_invite_friend));
        intent.putExtra("ba_type", CmsgSimpleListActivity.ListType.SELECT_FRIEND_LIST);
        intent.putExtra("ba_poke_meta_invite_left", maxInviteCount);
        intent.putExtra("ba_anim", new int[]{R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right});
        startActivityForResult(intent, 37701);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 37701 && resultCode == RESULT_OK) {
            DebugManager.printLog("REQ_CODE_SELECT_FRIENDS");
            final ArrayList<FriendModel> friendss = (ArrayList<FriendModel>) data.getSerializableExtra("ba_friends_list");

            // startNormalTalkThread may return a room at once and may also report one through its
            // callback. This code opens the talk room from either one: the returned room directly,
            // and the callback's room on the UI thread once the result succeeds.
            TalkModels.TalkRoomModel tm = CocoDirector.getInstance().startNormalTalkThread(friendss, new CmsgCompleteListener() {

                @Override
                public void onComplete(CocoResultModel result, Object resultData) {
                    if (result.isSuccess() && resultData != null) {
                        final TalkModels.TalkRoomModel tmodel = (TalkModels.TalkRoomModel) resultData;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moveToTalkRoom(tmodel);
                            }
                        });
                    }
                }
            });

            if (tm != null) {
                moveToTalkRoom(tm);
            }
        }

        if (requestCode == 37704 && resultCode == RESULT_OK) {
            DebugManager.printLog("REQ_CODE_SELECT_FRIENDS");
            final ArrayList<FriendModel> friends = (ArrayList<FriendModel>) data.getSerializableExtra("ba_poke_meta_member");
            final String pokePath = (String) data.getSerializableExtra("ba_poke_meta_path");
            // The poke path must be non-empty and longer than five characters, the same test
            // chkStartUpBundle uses; a five-character path returns without starting a thread.
            if (StringUtil.isEmptyString(pokePath) || pokePath.length() <= 5) {
                return;
            }
            TalkModels.TalkRoomModel tm = CocoDirector.getInstance().startNormalTalkThread(friends, new CmsgCompleteListener() {
                @Override
                public void onComplete(CocoResultModel result, Object resultData) {
                    if (result.isSuccess() && resultData != null) {
                        final TalkModels.TalkRoomModel tmodel = (TalkModels.TalkRoomModel) resultData;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moveToTalkRoom(tmodel, pokePath);
                            }
                        });
                    }
                }
            });

            if (tm != null) {
                moveToTalkRoom(tm, pokePath);
            }
        }
    }

    /**
     * Opens the talk activity for the room's tid.
     */
    private void moveToTalkRoom(TalkModels.TalkRoomModel room) {
        startActivity(CmsgTalkActivity.newIntent(this, room.tid));
    }

    /**
     * Like the single-argument version, but it also passes the poke path on to the talk activity
     * under ba_poke_meta_path.
     */
    private void moveToTalkRoom(TalkModels.TalkRoomModel room, String path) {
        final Intent i = CmsgTalkActivity.newIntent(this, room.tid);
        i.putExtra("ba_poke_meta_path", path);
        startActivity(i);
    }

    /**
     * assets에 내장된 배경그림파일을 App.최초설치시 복사합니다.
     */
    private void doFirstInstalledProcess() {
        // The stored version name works as a once-only marker: any non-null stored value returns
        // early. If the version name can't be read, null is stored, and with SharedPreferences
        // that removes the key, so the check passes again on the next resume.
        SharedPreferences prefs = getSharedPreferences("jp.elbeza.ccnmsg.pref_db.last_version", 0);
        String lastVerName = prefs.getString("jp.elbeza.ccnmsg.pref.last_version", null);

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }

        if (lastVerName != null) {
            return;
        }

        prefs.edit().putString("jp.elbeza.ccnmsg.pref.last_version", versionName).commit();

        final AssetManager mngr = getAssets();
        final File bgFolder = CocoDirector.getInstance().getBackgroundFolder();
        try {
            // Copies each file in assets cmsg/backgrounds into the background folder through a 2
            // KB buffer and skips names that already exist there. Any exception ends the loop and
            // is printed.
            String[] list = mngr.list("cmsg/backgrounds");
            for (int i = 0; i < list.length; i++) {
                InputStream ios = mngr.open("cmsg/backgrounds" + "/" + list[i]);
                File out = new File(bgFolder, list[i]);
                if (!out.exists()) {
                    FileOutputStream oos = new FileOutputStream(out);
                    byte[] buff = new byte[2 * 1024];
                    int len;
                    while ((len = ios.read(buff)) > 0) {
                        oos.write(buff, 0, len);
                    }
                    oos.close();
                    ios.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Handles one startup action at a time: CMSG_1_POKESHOT takes precedence over
     * CMSG_2_POKETOMOMID because of the else-if. A poke path longer than five characters opens the
     * friend picker in SHOW_POKESHOW_FRIENDLIST mode, and its result comes back as 37704. The
     * bundle is cleared so later resumes do not open the picker again; a shorter path leaves the
     * bundle in place and does nothing else.
     */
    private void chkStartUpBundle() {
        Bundle startup =  CmsgServiceLocator.getInstance().getStartUpBundle();
        if(startup == null) return;
        if ( startup.containsKey("CMSG_1_POKESHOT")) {
            String pokePath = startup.getString("CMSG_1_POKESHOT");
            if ( ! StringUtil.isEmptyString(pokePath)  && pokePath.length() > 5) {
                final Intent intent = new Intent(this, CmsgSimpleListActivity.class);
                intent.putExtra("ba_title", getString(R.string.l_common_select_friend));
                intent.putExtra("ba_type", CmsgSimpleListActivity.ListType.SHOW_POKESHOW_FRIENDLIST);
                intent.putExtra("ba_poke_meta_path", pokePath);
                intent.putExtra("ba_anim", new int[]{R.anim.enter_from_bottom, R.anim.exit_to_back, R.anim.enter_from_back, R.anim.exit_to_bottom});
                startActivityForResult(intent, 37704);
                CmsgServiceLocator.getInstance().clearStartupBundle();
                return;
            }
        }
        else if(startup.containsKey("CMSG_2_POKETOMOMID")){
            // Acts only when the id matches a known friend. It clears the startup bundle first,
            // then starts a talk thread with that single friend and opens the room from the direct
            // return or from the callback, the same way onActivityResult does.
            String pokeTomomId = startup.getString("CMSG_2_POKETOMOMID");
            if (! StringUtil.isEmptyString(pokeTomomId)  &&  pokeTomomId.length() > 0 ){
                FriendModel m = CocoDirector.getInstance().findFriendByMidStr(pokeTomomId);
                if(m != null ) {

                    CmsgServiceLocator.getInstance().clearStartupBundle();
                    final FriendModel friend = CocoDirector.getInstance().findFriendByMidStr(pokeTomomId);
                    final ArrayList<FriendModel> tempArr = new ArrayList<FriendModel>();
                    tempArr.add(friend);

                    TalkModels.TalkRoomModel tm = CocoDirector.getInstance().startNormalTalkThread(tempArr , new CmsgCompleteListener() {
                        @Override
                        public void onComplete(CocoResultModel cmsgResult, Object cmsgData) {

                            if ( cmsgResult.isSuccess() && cmsgData != null ){
                                final TalkModels.TalkRoomModel model = (TalkModels.TalkRoomModel) cmsgData;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        moveToTalkRoom(model);
                                    }
                                });
                            }
                        }
                    });

                    if ( tm != null){
                        moveToTalkRoom(tm);
                    }

                }
            }
        }


    }

}
