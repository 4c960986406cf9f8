/*
 * Shows the one-to-one message history with a single partner as a scrolling list, loads it page by
 * page from the server, and lets the user send, delete and report messages. Each load goes through
 * fetchMessage, which asks for messages older than the top row or newer than the bottom row. A
 * MessageListCompleteListener then merges the batch into the adapter without duplicates and
 * restores the scroll position. The partner's block, retired and friend flags from the latest
 * successful load decide whether the compose button opens the editor. Dialog results come back
 * through onActivityResult keyed by request code, and a five-minute timer repeats the
 * older-message fetch while the fragment is resumed.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.ProfileDialogOpenerActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.WebDialogOpenerActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.CreateMessageDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.MessageLongClickDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.NotificationDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.ReportDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.InsertTalkListIfNotExistsTask;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.UpdateTalkListUnreadCountAsyncTask;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.cgm.CGMThread;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM.DeleteMessageResultData;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM.FriendInfo;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM.MessageListResultData;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkThread;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

/**
 * List fragment that is also the listener for its own compose button, for scroll direction, and
 * for the adapter's long-click, avatar, link and report callbacks.
 */
public class MessageListFragment extends ListFragment implements View.OnClickListener, MessageListAdapter.OnMessageLongClickListener, OnListScrollListener.OnListScrollDerectionDetectLIstener, MessageListAdapter.OnColonianImageClickListener, MessageListAdapter.OnWebLinkClickListener, MessageListAdapter.OnInnerLinkClickListener, MessageListAdapter.OnReportButtonClickListener {

    private static final String TAG = MessageListFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = MessageListFragment.class.getCanonicalName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM_USER = "arg_param_user";
    private static final String ARG_PARAM_UNREAD_COUNT = "arg_param_unread_count";
    private static final String ARGS_PARAM_MSGNO = "arg_param_msgno";

    /**
     * Request codes passed to the dialog fragments so that onActivityResult can tell their results
     * apart.
     */
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 199;
    private static final int REQUEST_CODE_CREATE_MESSAGE = 399;
    private static final int REQUEST_CODE_DELETE_MESSAGE = 599;
    private static final int REQUEST_CODE_MESSAGE_LONG_CLICK = 799;
    private static final int REQUEST_CODE_REPORT_MESSAGE = 999;

    private static final String ORDER = "asc";
    /**
     * Number of messages asked for in each page request.
     */
    private static final int PAGE_UNIT = 30;
    /**
     * Rows from either end of the list at which the next page is requested.
     */
    private static final int RELOAD_POSITION = 2;
    /**
     * Period of the background refresh: 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    private static final long REFRESH_TIME = 5 * 60 * 1000L;

    /**
     * Set only when the host activity implements the interface, and notified once the list is
     * entered in onActivityCreated.
     */
    private OnMessageListEnterListener mOnMessageListEnterListener;

    private FriendItem mPartner;
    private TextView mPartnerNameTextView;

    private int mUnreadCount;
    /**
     * Direction of the most recent fetch: true when the batch holds older messages for the top.
     * fetchMessage copies it into each new listener.
     */
    private boolean mCanAddItemToTop = false;

    private MessageListAdapter mAdapter;
    private ImageButton mCreateMessageButton;

    /**
     * Null until the first successful list load. onCreateMessageButtonClick treats any null among
     * these three as "status unknown" and refuses to open the editor.
     */
    private Boolean mIsBlock = null;
    private Boolean mIsRetired = null;
    private Boolean mIsFriend = null;

    /**
     * Created only for IAbsoluteActivity hosts. fetchMessage checks only whether it is null and
     * builds a fresh listener for every request.
     */
    private PocketColonyListener mPocketColonyCompleteListener;
    private OnListScrollListener mOnListScrollListener;

    /**
     * Orders items by ct in ascending order. It is reversed before a batch is inserted at the top.
     */
    private Comparator<MessageListResultData.Item> mMessageComparator = new MessageListResultDataItemComparator();

    /**
     * Message number from the arguments. It is sent with every list request and as the parent id
     * of reports.
     */
    private long mMsgno;

    /**
     * Set just before the first fetch so that the first successful batch scrolls the list to its
     * end.
     */
    private boolean mIsFirstLoad;

    private boolean mIsSystemUser;

    /**
     * Rebuilt on every onResume and cancelled in onPause, because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer mRefreshTimer;

    /**
     * Packs the partner, unread count and message number into the arguments so they survive the
     * fragment being recreated.
     */
    public static MessageListFragment newInstance(FriendItem friendItem, int unreadCount, long msgno) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_USER, friendItem);
        args.putInt(ARG_PARAM_UNREAD_COUNT, unreadCount);
        args.putLong(ARGS_PARAM_MSGNO, msgno);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MessageListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnMessageListEnterListener) {
            mOnMessageListEnterListener = (OnMessageListEnterListener)activity;
        }
        if(activity instanceof IAbsoluteActivity) {
            mDeleteMessageCompleteListener = new DeleteMessageCompleteListener(activity);
            mSendMessageCompleteListener = new SendMessageCompleteListener(activity);
            mPocketColonyCompleteListener = new MessageListCompleteListener(activity, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPartner = (FriendItem) bundle.getSerializable(ARG_PARAM_USER);
            mUnreadCount = bundle.getInt(ARG_PARAM_UNREAD_COUNT, 0);
            mMsgno = bundle.getLong(ARGS_PARAM_MSGNO, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        IntentFilter filter;
        LocalBroadcastManager localBroadcastManager;
        localBroadcastManager= LocalBroadcastManager.getInstance(getActivity());
        filter = new IntentFilter("ACTION_CLOSE_DIALOG");
        localBroadcastManager.registerReceiver(mBroadcastReceiver,filter);
        filter = new IntentFilter("ACTION_CLOSE_ONETOONE");
        localBroadcastManager.registerReceiver(mBroadcastReceiver,filter);

        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcastManager =LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchMessage(false);
            }
        }, REFRESH_TIME, REFRESH_TIME);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCreateMessageButton = (ImageButton) view.findViewById(R.id.create_message_button);
        mCreateMessageButton.setOnClickListener(this);
        mOnListScrollListener = new OnListScrollListener(this);

        // Transcript mode is off, so the list never jumps to the bottom by itself. Position is set
        // explicitly by the completion listener.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        getListView().setOnScrollListener(mOnListScrollListener);

        if (mPartner == null) {
            return;
        }

        mPartnerNameTextView = (TextView) view.findViewById(R.id.partner_name_text_view);
        mPartnerNameTextView.setText(mPartner.nickname);

        // Copies the partner fields the adapter needs into a FriendInfo. Later loads replace it
        // with the server's FriendInfo through setPartner.
        FriendInfo friendinfo = new FriendInfo();
        friendinfo.mid = mPartner.mid;
        friendinfo.starsignid = mPartner.starsignid;
        friendinfo.nickname = mPartner.nickname;
        friendinfo.issystemuser = mPartner.issystemuser;

        // Starts with an empty list that the completion listeners fill. This fragment is passed
        // for all five adapter callbacks.
        mAdapter = new MessageListAdapter(getActivity(), new ArrayList<MessageListResultData.Item>(), friendinfo, this, this, this, MessageListFragment.this, this);
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPartner == null) {
            return;
        }
        // For a staff partner the compose button is disabled and shown as selected, but messages
        // are still loaded.
        if (PocketColonyDirector.isStaffID(mPartner.mid)) {
            mCreateMessageButton.setClickable(false);
            mCreateMessageButton.setSelected(true);
        }

        final Activity activity = getActivity();

        new UpdateTalkListUnreadCountAsyncTask(mPartner.mid, mUnreadCount).execute(activity);

        if (mOnMessageListEnterListener != null) {
            mOnMessageListEnterListener.onMessageListEnterListener();
        }

        StartUpAuthM auth = PocketColonyDirector.getInstance().getStartUpAuth();
        // With no startup auth the activity finishes with result code 11 and nothing is loaded.
        if (auth == null) {
            activity.setResult(11);
            activity.finish();
            return;
        }

        if(TextUtils.equals(auth.banFlag,"L")){
            mCreateMessageButton.setClickable(false);
            mCreateMessageButton.setSelected(true);
            final String message = getString(R.string.onetoonetalk_fail_message_sent_coz_community_baned);
            if (!StringUtil.isEmptyString(message) && !getActivity().isFinishing()) {
                getActivity().showDialog(58764, NotificationDialog.makeBundle("", message));
            }
            return;
        }

        // Must be set before the first fetch, because the completion listener reads it to decide
        // the first scroll.
        mIsFirstLoad = true;

        fetchMessage(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CREATE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    requestCreateMessage(data);
                }
                break;
            case REQUEST_CODE_DELETE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    OneToOneTalkThread.deleteMessage(mDeleteMailid, mDeleteMessageCompleteListener);
                }
                break;

            case REQUEST_CODE_MESSAGE_LONG_CLICK:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else if (data == null) {
                    return;
                }
                // Both ids default to 0 when the extra is missing, so only negative values stop
                // the confirmation from opening.
                mDeleteFuid = data.getIntExtra("arg_param_fuid", 0);
                mDeleteMailid = data.getLongExtra("arg_param_mailid", 0L);
                if (mDeleteFuid < 0 || mDeleteMailid < 0) {
                    return;
                }

                ConfirmDialogFragment.showMe(getChildFragmentManager(), this, REQUEST_CODE_DELETE_MESSAGE, R.string.onetoonetalk_confirm_remove, true);
                break;
            case REQUEST_CODE_REPORT_MESSAGE:
                if(resultCode == Activity.RESULT_OK){
                    // The report dialog hands back the target member and message number. doReport
                    // sends them with mMsgno as the parent.
                    long targetMid = data.getLongExtra("arg_param_targetmid",0);
                    long mno = data.getLongExtra("arg_param_mno",0);
                    doReport(targetMid,mno);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
        switch (v.getId()) {
            case R.id.create_message_button:
                onCreateMessageButtonClick();
                break;
        }
    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem < RELOAD_POSITION) {
            fetchMessage(false);
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Newer messages are loaded once one of the last two rows comes into view. For
        // example, with 40 rows this happens when the last visible row is 38 or 39.
        if (firstVisibleItem + visibleItemCount > (totalItemCount - RELOAD_POSITION)) {
            fetchMessage(true);
        }
    }

    @Override
    public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onMesageLongClick(int fuid, long mno, boolean isMyself, CharSequence text) {
        MessageLongClickDialogFragment.showMe(getFragmentManager(), this, REQUEST_CODE_MESSAGE_LONG_CLICK, fuid, mno, isMyself, text);
    }

    @Override
    public void onColonianImageClickL(FriendInfo info) {
        if (PocketColonyDirector.isStaffID(mPartner.mid) || info.isSystemUser()) {
            return;
        } else if (info.isRetired()) {
            NotificationDialogFragment.showMe(getFragmentManager(), this, 0, R.string.onetoonetalk_fail_open_dialog_coz_receiver_withdrawn);
            return;
        } else {
            // The profile is opened by the activity through a local broadcast when the flag is on
            if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                // The mid is narrowed to int for both profile paths.
                int targetUid = (int)info.mid;
                LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(getActivity());
                Intent intent = new Intent(OneToOneTalkActivity.ACTION_OPEN_PROFILE);
                intent.putExtra("mid",targetUid);
                localBroadcastManager.sendBroadcast(intent);
            }else {
                Activity activity = getActivity();
                Intent intent = ProfileDialogOpenerActivity.newIntent(activity, (int) info.mid, (int) info.mid, false);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onWebLinkClickL(String url) {

        if(url == null || "".equals(url)){
            return;
        }

        DebugManager.printLog("---------- onWebLinkClickL url = " + url + " ----------");

        if(url.contains("openInNewBrowser=android")){
            DebugManager.printLog("--------- openInNewBrowser=android ----------");
            if(url.startsWith("pokecolo://")){
                InnerLinkM model = new InnerLinkM(url);
                Object linkUrl = model.paramhash.get("url");
                if (linkUrl != null) {
                    url = linkUrl.toString();
                }
            }
            Activity activity = getActivity();
            Intent intent = WebDialogOpenerActivity.newIntent(activity,url);

            activity.startActivity(intent);
        }else if(url.startsWith("https://play.google.com") ||url.contains("openInNewBrowser=true")){

            Activity activity = getActivity();
            Intent intent = WebDialogOpenerActivity.newIntent(activity,url);
            activity.startActivity(intent);

        }else if(url.startsWith("pokecolo://")){
            Activity activity = getActivity();
            Intent intent = WebDialogOpenerActivity.newIntent(activity,url);
            activity.startActivity(intent);
        }else{

            // Any other link opens in CustomWebViewActivity with the address in the "url" extra.
            final Intent intent = new Intent( getActivity(),CustomWebViewActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }
    }

    @Override
    public void onInnerLinkClickL(String url) {

        if(url == null || "".equals(url)){
            return;
        }

        DebugManager.printLog("---------- onWebLinkClickL url = " + url + " ----------");

        Activity activity = getActivity();
        Intent intent = WebDialogOpenerActivity.newIntent(activity,url);

        activity.startActivity(intent);
    }

    /**
     * readMore true asks for messages after the bottom row, and false asks for messages before the
     * top row. On an empty adapter no anchor is found and posmno is 0.
     */
    private void fetchMessage(boolean readMore) {
        if (mPartner == null) {
            return;
        }

        MessageListResultData.Item item = null;
        try {
            if (readMore) {
                if (mAdapter != null) {
                    // With an empty adapter this index is -1. The catch blocks below leave item
                    // null, so the request falls back to posmno 0.
                    item = mAdapter.getItem(mAdapter.getCount() - 1);
                }
                mCanAddItemToTop = false;
            } else {
                if (mAdapter != null) {
                    if (mAdapter.getCount() > 0) {
                        item = mAdapter.getItem(0);
                    }
                }
                mCanAddItemToTop = true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        long posmno = item == null ? 0L : item.mno;
        // Each request gets its own listener that keeps where its batch goes, so an older and a newer
        // load in flight at once each place their own batch.
        OneToOneTalkThread.messageList(posmno, PAGE_UNIT, ORDER, readMore, mMsgno, mPartner.mid,
                mPocketColonyCompleteListener == null ? null : new MessageListCompleteListener(getActivity(), mCanAddItemToTop));
    }

    private void onCreateMessageButtonClick() {
        // Error checks run in priority order: status unknown, then retired, then blocked, then not
        // a friend. The editor opens only when every flag is known and none of them fails.
        FragmentManager manager = getFragmentManager();

        int errorMessageId = 0;
        if (mIsBlock == null || mIsRetired == null || mIsFriend == null) {
            errorMessageId = R.string.onetoonetalk_fail_fetch_friend_is_block;
        } else if (mIsRetired) {
            errorMessageId = R.string.onetoonetalk_fail_message_sent_coz_receiver_withdrawn;
        } else if (mIsBlock) {
            errorMessageId = R.string.onetoonetalk_fail_message_sent_coz_blocked;
        } else if (!mIsFriend) {
            errorMessageId = R.string.onetoonetalk_fail_message_sent_coz_not_poketomo;
        }

        if (errorMessageId > 0) {
            NotificationDialogFragment.showMe(manager, this, 0, errorMessageId);
        } else {
            CreateMessageDialogFragment.showMe(manager, this, REQUEST_CODE_CREATE_MESSAGE);
        }
    }

    /**
     * Built in onAttach. It deletes the mail id that was stored when the user confirmed through
     * the long-click dialog.
     */
    private PocketColonyListener mDeleteMessageCompleteListener;

    private PocketColonyListener mSendMessageCompleteListener;

    /**
     * Set from the long-click dialog result and reset to 0 by the delete listener once the server
     * replies.
     */
    private int mDeleteFuid;
    private long mDeleteMailid;

    @Override
    public void onReportButtonClickL(long targetMid, long mno) {
        ReportDialogFragment.showMe(getFragmentManager(),this,REQUEST_CODE_REPORT_MESSAGE,targetMid,mno);
    }

    /**
     * Posts a one-to-one report with the conversation's message number as the parent and the
     * tapped message as the child. The completion callback does nothing with the reply.
     */
    private void doReport(long targetMid,long childMid){
        CGMThread thread = new CGMThread("/rpc/cgm/report");
        thread.addParam("type","onetoone");
        thread.addParam("parentid",mMsgno);
        thread.addParam("childid",childMid);
        thread.addParam("targetmid",targetMid);
        thread.setCompleteListener(model -> {});
        thread.start();
    }

    private void requestCreateMessage(Intent intent) {
        // Empty or missing text sends nothing. A successful send triggers fetchMessage(true)
        // through SendMessageCompleteListener.
        String msg = intent.getStringExtra("bundle_message");
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mPartner != null) {
            OneToOneTalkThread.sendMessage(mPartner.mid, msg, mSendMessageCompleteListener);
        }
    }

    /**
     * ACTION_CLOSE_DIALOG is accepted but ignored. ACTION_CLOSE_ONETOONE finishes the host
     * activity unless it is already finishing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            DebugManager.printLog("---------- onReceive action = " + action + " ----------");

            if(TextUtils.equals(action,"ACTION_CLOSE_DIALOG")){
                // nop
            }else if(TextUtils.equals(action,"ACTION_CLOSE_ONETOONE")){
                DebugManager.printLog("-------- ACTION_CLOSE_ONETOONE ---------");
                Activity activity = getActivity();
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    };

    /**
     * One instance per request, fixing whether its batch goes at the top or the bottom. Two loads
     * in flight at once therefore cannot take each other's direction.
     */
    private class MessageListCompleteListener extends PocketColonyListener {
        private final boolean mAddToTop;

        public MessageListCompleteListener(Activity activity, boolean addToTop) {
            super(activity, false);
            mAddToTop = addToTop;
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object data) {
            // Returns silently when the fragment is detached or no data came back, so no error
            // dialog is shown in that case.
            final Activity activity = MessageListFragment.this.getActivity();
            if (activity == null || data == null) {
                return;
            }
            final MessageListResultData resultData = (MessageListResultData) data;
            // The stored block and retired flags are updated on the calling thread before anything
            // runs on the UI thread, and regardless of whether the result succeeded.
            TalkListTable table = new TalkListTable(activity);
            table.updateIsBlockAndIsRetiredByMid(mPartner.mid, resultData.friendinfo.isBlock(), resultData.friendinfo.isRetired());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the three status flags are refreshed first, so the compose button
                    // reflects this load even when the batch holds no messages.
                    if (result.isSuccess()) {
                        mIsBlock = resultData.friendinfo.isBlock();
                        mIsRetired = resultData.friendinfo.isRetired();
                        mIsFriend = resultData.friendinfo.isFriend();
                        mAdapter.setPartner(resultData.friendinfo);

                        if (mIsRetired) {
                            mPartnerNameTextView.setText(activity.getString(R.string.onetoonetalk_retired_user_name));
                        }
                        // Adds the conversation to the talk list table when needed. This runs
                        // before the empty-batch return, so an empty history is recorded too.
                        new InsertTalkListIfNotExistsTask(mPartner, resultData).execute(activity);
                        if (resultData.usermaillist == null || resultData.usermaillist.isEmpty()) {
                            return;
                        }

                        // Sorted newest first because each item is inserted at index 0. For
                        // example, ct 1,2,3 become 3,2,1, and inserting each at the top leaves
                        // 1,2,3 above the existing rows.
                        if (mAddToTop) {
                            Collections.sort(resultData.usermaillist, Collections.reverseOrder(mMessageComparator));
                        }

                        for (MessageListResultData.Item item : resultData.usermaillist) {

                            // Any item with eu set disables the compose button for the rest of the
                            // fragment's life.
                            if (item.eu == true) {
                                mCreateMessageButton.setClickable(false);
                                mCreateMessageButton.setSelected(true);
                            }

                            boolean isExist = false;
                            // Skips items whose mno is already in the adapter, so overlapping
                            // pages and timer refreshes do not duplicate rows.
                            for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                                if (mAdapter.getItem(i).mno == item.mno) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                if (mAddToTop) {
                                    mAdapter.insert(item, 0);
                                } else {
                                    mAdapter.add(item);
                                }
                            }

                        }
                        mAdapter.notifyDataSetChanged();

                        // This is the batch size including skipped duplicates, not the number of
                        // rows actually added.
                        int lastPosition = resultData.usermaillist.size();
                        int count = mAdapter.getCount();

                        try{
                            // Keeps the user's place after each load. The first load jumps to the
                            // last row. A top insert shifts the view down by the batch size, for
                            // example 30 + 1 = row 31. A bottom append of 30 to 40 rows selects
                            // row 10.
                            if (mIsFirstLoad) {
                                setSelection(count);
                                mIsFirstLoad = false;
                            } else {
                                if (mAddToTop) {
                                    int position = mOnListScrollListener.getCurrentItemPosition();
                                    setSelection(lastPosition + position);
                                } else {
                                    setSelection(count - lastPosition);
                                }
                            }

                        }catch(IllegalStateException e){
                            DebugManager.printStackTrace(e);
                        }
                    } else {
                        // A failed load shows a confirmation dialog. Its request code has no case
                        // in onActivityResult, so its answer has no effect here.
                        ConfirmDialogFragment.showMe(getFragmentManager(), MessageListFragment.this, REQUEST_CODE_CONFIRM_DIALOG, R.string.onetoonetalk_fail_get_talk_history);
                    }
                }
            });
        }
    }

    private static class MessageListResultDataItemComparator implements Comparator<MessageListResultData.Item> {
        @Override
        public int compare(MessageListResultData.Item lhs, MessageListResultData.Item rhs) {
            if (lhs.ct == rhs.ct) {
                return 0;
            } else if (lhs.ct - rhs.ct > 0) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * Implemented by the host activity to learn when the message list has been entered.
     */
    public static interface OnMessageListEnterListener {
        public void onMessageListEnterListener();
    }

    /**
     * Handles the delete reply. A positive msgno updates the conversation's row in the talk list
     * table and stores ut under the talk list's last-ut preference.
     */
    private class DeleteMessageCompleteListener extends PocketColonyListener {
        public DeleteMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, Object data) {
            final Activity activity = MessageListFragment.this.getActivity();
            if (activity == null || data == null) {
                return;
            }
            final DeleteMessageResultData resultData = (DeleteMessageResultData) data;
            if (resultData.msgno > 0) {
                TalkListTable table = new TalkListTable(activity);
                table.updateByMid(mPartner.mid, resultData.lmd, resultData.ut);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(TalkListFragment.PREF_KEY_LAST_UT, resultData.ut);
                // commit writes synchronously on this callback's thread, not the UI thread.
                editor.commit();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The mail id is copied before both fields are reset, so the row is removed
                    // even though the stored ids are already cleared.
                    final long mailId = mDeleteMailid;
                    mDeleteFuid = 0;
                    mDeleteMailid = 0L;
                    if (result.isSuccess()) {
                        // Removes the row only when the server reports it deleted. A success
                        // without deletion leaves the list unchanged.
                        if (resultData.isDel()) {
                            mAdapter.removeItemByMailid(mailId);
                        }
                    } else {
                        Toast.makeText(activity, R.string.onetoonetalk_fail_remove, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Handles the send reply. A failure shows the server's error message or a default text, and a
     * success fetches newer messages so the sent one appears at the bottom.
     */
    private class SendMessageCompleteListener extends PocketColonyListener {
        public SendMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, Object data) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!result.isSuccess()) {
                        String title = "";
                        String message = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.onetoonetalk_fail_message_sent));
                        Bundle args = NotificationDialog.makeBundle(title, message, 1);
                        if (!activity.isFinishing()) {
                            activity.showDialog(58764, args);
                        }
                        return;
                    }
                    fetchMessage(true);
                }
            });
        }
    }


}
