/*
 * Runs one talk room screen: it loads the room model and its newest page of messages from local
 * databases, shows them in a ListView through the inner adapter, and sends text, photos, videos,
 * contacts and taps through a send delegater. The message list, the room model and the adapter are
 * shared state, and broadcast handlers, a one-second ticker, a background page loader and a
 * 30-second unread-check timer all change or read them. onCreate must finish building the room,
 * the message database and the adapter before anything else runs. onResume registers the receiver,
 * starts both timers and loads sounds, and onPause undoes each of these. onDestroy deletes the
 * queued expired messages and closes the message database.
 */
package jp.elbeza.ccnmsg.activity.talk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.CmsgImageCropActivity;
import jp.elbeza.ccnmsg.activity.dialog.CmsgProfilePopup;
import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleListDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.simplelist.CmsgSimpleListActivity;
import jp.elbeza.ccnmsg.activity.talk.bubble.BubbleFactory;
import jp.elbeza.ccnmsg.activity.talk.bubble.IBubbleContentView;
import jp.elbeza.ccnmsg.activity.talk.bubble.TT_TalkBubble;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.MrConnect;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.group.GroupThread;
import jp.elbeza.ccnmsg.service.setting.SettingThread;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgReadInfo;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgResult;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.FontSizeChanger;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.fcm.PushMetaData;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own buttons, the activity receives SimpleListDialog picks through onListItemClick
 * and row clicks and long clicks from the timeline through the AdapterView callbacks.
 */
@SuppressWarnings("deprecation")
public class CmsgTalkActivity extends CmsgBaseClass.CocoBaseFragmentActivity implements View.OnClickListener, SimpleListDialog.OnListItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
    /**
     * These codes go to SimpleListDialog.showMe as the "what" value and come back in
     * onListItemClick to pick a branch. The numeric codes in onActivityResult (37675 and up) are a
     * separate set used with startActivityForResult.
     */
    private static final int REQUEST_CODE_SIMPLE_LIST_BUBBLE_EDIT = 1000;
    private static final int REQUEST_CODE_SIMPLE_LIST_REPORT = 1100;
    private static final int REQUEST_CODE_SIMPLE_LIST_TOGGLE_SEND_OPTION = 1200;
    private static final int REQUEST_CODE_CAPTURE_VIDEO = 1300;
    public static final int REQUEST_CODE_SIMPLE_LIST_SAVE = 1400;
    
    /**
     * 메시지 신고 사유 선택
     */
    private static final int REQUEST_CODE_SIMPLE_LIST_CMSG_REPORT = 1500;
        
	/**
	 * newIntent writes the room id under this key and onCreate reads it back; a launch without it
	 * finishes the activity at once.
	 */
	private static final String BUNDLE_PARAM_TID =  "bundle_param_tid";
	private static final String TAG = CmsgTalkActivity.class.getSimpleName();
	
	/** Poketalk 에서 넘어올때 포톡값을 담아서 넘어온다.*/
	private String pokePath = "";

	/**
	 * Page size for getRecentMsgs, used both for the first load and for each older page the loader
	 * row pulls in.
	 */
	private static final int MESSAGES_PER_PAGE = 30;

	/**
	 * Loaded in onCreate from the talk list database. The thread_updated and friends_updated
	 * handlers replace it with a fresh copy, so do not keep references to the old object across
	 * broadcasts.
	 */
	public TalkModels.TalkRoomModel talk_data = null;

    /**
     * A new instance is made and registered in every onResume and unregistered in onPause, so it
     * is only live while the screen is in the foreground.
     */
    private BroadcastReceiver mMessageSentAndThreadUpdateReceiver; 
    private Timer mCheckUnreadMessageTaskTimer;
    private SoundPool mSoundEffects;
    /**
     * Sound ids loaded in onResume: index 0 is send, 1 is open and 2 is cknock. playSound takes
     * one of these indexes.
     */
    private int[] sounds = new int[3];
	/**
	 * Text size for the next outgoing text. The long-press font changer sets it, and handleButtons
	 * puts it back to 14 after a send.
	 */
	private float mCurrentSendTextSize = 14f;
	/**
	 * Fallback video Uri for result 37676 when the returned Intent is null.
	 */
	private Uri mTemporaryVideoUri;
	
	///////// UI ///////////
	public TextView mTitleTextView;
	public ListView messageTimeline;
	public TalkTimelineAdapter adapter;
	/**
	 * Keeps last_bubble_showing up to date, and that flag decides whether a shrinking layout
	 * scrolls to the end.
	 */
	private AbsListView.OnScrollListener normal_scroller = new AbsListView.OnScrollListener() {
		private int scrollState;
		
		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The flag is only recomputed while the user is scrolling, so adapter refreshes while
			// idle keep the old value. Example: first visible 20, 10 visible, 30 total gives 30 >=
			// 30, so it is true.
			if(this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				last_bubble_showing = ( firstVisibleItem + visibleItemCount >= totalItemCount );
			}
			// Once the end is in view, the jump-to-last button has nothing left to do, so it is
			// hidden.
			if(last_bubble_showing) {
				findViewById(R.id.i_btn_scroll_to_last).setVisibility(View.GONE);
			}
		}
		
	};
	public DisplayImageOptions imageOptions;
	public CmsgTalkRoomUiSetting.BubbleColorTheme bg_theme;
	private IconImageCacheManager cacheManager;
	/**
	 * Posted from the layout-change listener so that the selection jump runs after the relayout
	 * that triggered it.
	 */
	private Runnable scrollToLast = new Runnable() {

		@Override
		public void run() {
			messageTimeline.setSelection(msg_list.size()-1);
		}
		
	};
	/**
	 * Starts true so that the first keyboard-driven shrink keeps the list pinned to the newest
	 * message.
	 */
	private boolean last_bubble_showing = true;

	/**
	 * Holds messages plus display-only rows: date separators and the loader row. The adapter, the
	 * ticker, the broadcast handlers and the page loader thread all change it, and
	 * addDateSeparator must be rerun after any insert.
	 */
	public CmsgMessageList msg_list;
	/**
	 * Every callback returns false, so the detector consumes nothing through this listener. Only
	 * the double-tap listener set in onCreate acts on gestures.
	 */
	private GestureDetector.OnGestureListener gesture_listener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
		
	};
	private GestureDetector gDetector;
	public Bitmap bg_bitmap;
	public CmsgTalkRoomUiSetting.BgListItem bg_data;
	/**
	 * Whether the screen blocker is shown. It is read from the talk_screen_on preference in
	 * onCreate and written back in onPause.
	 */
	public boolean screener_on;
	public CmsgSendMessageDelegater mCmsgSendMessageDelegater;
	
	/**
	 * 스크린 캡쳐 쓰레드
	 */
	private Runnable postScreenCaptured = new Runnable() {
		
		@Override
		public void run() {
			
			mCmsgSendMessageDelegater.sendScreenCaptued();
		}
	}; 
	
    public TalkMsgDbManager mTalkMsgDbManager;
	
	/**
	 * Delay in milliseconds between ticker passes over the list.
	 */
	private static final long TICK_INTERVAL = 1000;
	private static final float SPEED_LIMIT = 1000;
	/**
	 * Message ids queued during this session and deleted from the message database in onDestroy,
	 * after the UI no longer needs them.
	 */
	private ArrayList<String> toBeDeletedMids = null;
	
	/**
	 * Orders members by String.compareTo on nickname, which is case-sensitive and by code unit.
	 * goMemberListActivity uses it for everyone after the current user.
	 */
	private static class NicknameComparator implements Comparator<FriendModel> {

		@Override
		public int compare(FriendModel lhs, FriendModel rhs) {
			return lhs.nickname.compareTo(rhs.nickname);
		}
		
	}
	/**
	 * Created lazily by onPullDownMenu; hidePullDownMenu and onActivityResult check for null
	 * before using it.
	 */
	private CmsgTalkPullDownMenu mCmsgTalkPullDownMenu = null;
	private InputMethodManager imm = null;
	/**
	 * Set by showBubbleEditButton before the edit list is shown. The edit-list callbacks then hand
	 * the chosen index to this bubble.
	 */
	private IBubbleContentView selectedBubble;
	private DialogInterface.OnClickListener bubbleEditButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			selectedBubble.doEditButtonAction(which);
		}
	};
	/**
	 * Runs on the main thread once a second. It drops countdown messages whose absolute expiry
	 * time has passed and then redraws the list. It reschedules itself with what = 1, and onPause
	 * stops it by removing that message.
	 */
	private Handler ticker = new Handler() {
		
		public void handleMessage(Message msg) {
			
			if(adapter !=null){
					
				synchronized(adapter) {
					
					long now = System.currentTimeMillis();
					for(int i = 0 ; i < msg_list.size(); i++) {
						
						TalkMessageModel msg_model = msg_list.get(i);
						if (msg_model != null && msg_model.sta != null) {
							// A ui_rtime of 1000 or more is an absolute expiry time in
							// milliseconds set by checkCountdownTime. Smaller values are still an
							// unstarted countdown in seconds, and date separators are skipped.
							if(msg_model.sta.equals("V") && !msg_model.ui_date_sep
									&& msg_model.ui_rtime >= 1000) {
								
								// Example: ui_rtime = now + 5000 gives 5000 left, so the row goes
								// about five ticks later. After a removal, i-- makes the next pass
								// look at the element that shifted into slot i.
								long remaining = msg_model.ui_rtime-now;
								if(remaining < 0) {
									msg_list.remove(i);
									i--;
								}
							}
						}
					}
				}
				
				adapter.notifyDataSetChanged();
			}
			// Rescheduled even when the adapter is still null, so the tick keeps running until
			// onPause removes it.
			sendEmptyMessageDelayed(1, TICK_INTERVAL);
		}
	};

	private FrameLayout tutorialLayer = null;
	private boolean isEditMode = false;
	final int SOUND_POOL_MAX = 6;
	private TalkMessageModel current_selected_for_edit = null;

	/**
	 * Handles a tap on a profile inside a bubble. Retired users get a notice instead of a popup.
	 * In "TNPC_" rooms, anyone other than the current user is marked as NPC before the popup is
	 * shown. In 1:1 rooms (type "N") the popup's go-to-talk action is hidden, since the user is
	 * already in that talk.
	 */
	public CmsgProfilePopup.CmsgProfileListener profileListener = new CmsgProfilePopup.CmsgProfileListener() {

		@Override
		public void onClick(int position, FriendModel friend) {
			if (friend == null) return;

			if (friend.relation == FriendDataConstants.RELATION_RETIRED) {
				new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null).show(getSupportFragmentManager(), null);
				return;
			}

			CmsgProfilePopup popup = CmsgProfilePopup.newInstance();
			String my_userkey = CocoDirector.getInstance().getMyUserkey();
			// This changes the relation on the passed FriendModel itself, so the caller's object
			// keeps the NPC relation afterwards.
			if (talk_data != null && !StringUtil.isEmptyString(talk_data.tid)
					&& talk_data.tid.startsWith("TNPC_") && !friend.userkey.equals(my_userkey)) {
				friend.relation = FriendDataConstants.RELATION_NPC;
			}

			ArrayList<FriendModel> list = new ArrayList<FriendModel>();
			list.add(friend);
			popup.setProfileList(list, 0);
			if (talk_data.type.equals("N")) {
				popup.set_hideGoTalk(true);
			}
			popup.show(getSupportFragmentManager(), null);
		}
	};

	/**
	 *현재 report 하려고 클릭한 messageid 정보
	 */
	private TalkMessageModel reportmodel = null;
	
	/**
	 * Order matters here: talk_data must exist before the delegater, the background and the
	 * message database are set up, and messageTimeline must be found before getTalkHistory
	 * attaches the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scr_n_talk);
		
		mTitleTextView = (TextView)findViewById(R.id.i_txt_talk_room_title);
		mTitleTextView.setOnClickListener(this);
		findViewById(R.id.i_btn_back).setOnClickListener(this);

	    // internal cache manager for downloaded images.
	    cacheManager = new IconImageCacheManager(this);

        // image display options
        this.imageOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.cv_portrait_size)))
		.showImageForEmptyUri(R.drawable.shape_no_image_background)
		.showImageOnFail(R.drawable.shape_no_image_background)
		.showStubImage(R.drawable.shape_no_image_background)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

        
        // A failed version check only shows a toast. The room still opens with local data.
        CmsgServiceLocator.LoginStatus loginStatus = CmsgServiceLocator.getInstance().getLoginStatus();
        
        // 버전 체크에 실패했을 경우 에러 메시지 표시
        if (loginStatus == CmsgServiceLocator.LoginStatus.CMSG_VERSION_CHK_FAILED) {
			Toast.makeText(getBaseContext(), R.string.e_E_no_network, Toast.LENGTH_LONG).show();
		}
        
		Intent intent = getIntent();
		// Without a room id there is nothing to show. Returning right after finish() stops the
		// rest of setup from running.
		String tid = intent.getStringExtra(BUNDLE_PARAM_TID);
		if(tid == null){
			finish();
			return;
		}
		
		// 보낼 포켓쇼 경로가 있으면 저장
		if (intent.hasExtra("ba_poke_meta_path")){
			
			pokePath = (String)intent.getSerializableExtra("ba_poke_meta_path");
		}else {
			pokePath = "";
		}
		
		// Clears the notification when it points at this room. Example: noti_id "tid:ABC" with tid
		// "ABC" gives substring(4) = "ABC", a match, so the notification is cancelled and the
		// preference removed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String noti_id = prefs.getString("jp.elbeza.ccnmsg.pref.noti_id", null);
		if(noti_id != null && noti_id.startsWith("tid:") && tid.equals(noti_id.substring(4))) {
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(R.id.i_noti_general);
			prefs.edit().remove("jp.elbeza.ccnmsg.pref.noti_id").commit();
		}
		
		// Read local data
		talk_data = CocoDirector.getInstance().getTalkListDbManager().getTalkData(tid);
		
		if(talk_data == null) {
			
			Toast.makeText(getBaseContext(), R.string.e_talk_no_talk_room, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// rtime is later passed as ba_expire_time to the crop screen, so photos sent from here go
		// out with 0.
		talk_data.rtime = 0; // 임의로 강제

		// The "MrConnect" room uses its own delegater type. Every other room uses the standard
		// delegater.
		if(talk_data.tid.equals("MrConnect")) {
			mCmsgSendMessageDelegater = new MrConnect(this);
		} else {
			mCmsgSendMessageDelegater = new CmsgSendMessageDelegater(this);
		}
				
		// nickname 과 photourl 을 friend 정보로 갱신
		for (ParticipantDetail part : talk_data.szdetail) {

			FriendModel friend = CocoDirector.getInstance().findFriend(part.uidenc);
			if (friend != null) {
				part.local_nickname = friend.local_nickname;
				part.comment = friend.comment;
				part.photoPath = friend.photourl;
				part.photoThumbPath = friend.photothumburl;
				part.nickname = friend.nickname;
				part.suid = friend.serviceuserid;
			}
		}
		
		// Bound to this room's tid for the life of the activity and closed in onDestroy.
		mTalkMsgDbManager = new TalkMsgDbManager(getBaseContext(), talk_data.tid);
		
		toBeDeletedMids = new ArrayList<String>();

		applyTalkRoomBg();
		
		// 저장된 화면 가리개 상태를 읽는다
		screener_on = prefs.getBoolean("jp.elbeza.ccnmsg.pref.talk_screen_on", false);
		// Puts the blocker back as it was when the room was last paused, without the slide
		// animation toggleScreener uses.
		findViewById(R.id.i_lay_screen_blocker).setVisibility(screener_on ? View.VISIBLE : View.GONE);
		
		final TextView i_txt_font_preview = (TextView)findViewById(R.id.i_txt_font_preview);
		final FontSizeChanger changer = (FontSizeChanger)findViewById(R.id.i_cst_changer);
		changer.setVisibility(View.GONE);
		// Dragging on the font changer previews the size live. When the size is set, handleButtons
		// is called with the send button, so the message goes out at that size right away.
		// Example: 17.6 rounds to 18.
		changer.setOnFontSetListener(new FontSizeChanger.OnFontSetListener() {
			
			@Override
			public void onFontSet(float size) {
				
				mCurrentSendTextSize = Math.round(size);
				handleButtons(findViewById(R.id.i_btn_send));
				
				i_txt_font_preview.setVisibility(View.GONE);
			}
			
			@Override
			public void onFontChanging(float size) {
				i_txt_font_preview.setTextSize(size);
			}
		});
		
		final Button i_btn_send= (Button)findViewById(R.id.i_btn_send);
		// While the changer is visible, touches on the send button are forwarded to it and
		// consumed, so the drag adjusts the size instead of clicking send.
		i_btn_send.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (changer.getVisibility() == View.VISIBLE) {
					changer.dispatchTouchEvent(event);
					ret = true;
				} 
				
				return ret;
			}
		});
		
		
		// Long press opens the changer at the send button's window position, bounded by the
		// visible display frame, and begins a size drag.
		i_btn_send.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Rect decorView = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(decorView);
				
				i_txt_font_preview.setVisibility(View.VISIBLE);
				changer.setVisibility(View.VISIBLE);
				int[] location = new int[2];
				v.getLocationInWindow(location);
				
				Rect bounds = new Rect();
				v.getDrawingRect(bounds);
				changer.setPosition(location, bounds, decorView);
				changer.startChanging();
				return true; 
			}
		});
		

		final EditText i_edt_message = (EditText)findViewById(R.id.i_edt_message);
		// Send stays disabled until the text has something other than the characters
		// trimWhitespace strips, so a message of only spaces cannot be sent.
		i_edt_message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String str = trimWhitespace(s.toString());
				boolean enable_send = (str != null && str.length() > 0);
				
				i_btn_send.setEnabled(enable_send);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		i_edt_message.setText("");
		// When the root's bottom edge moves up (for example 1800 to 1100 as the keyboard opens, a
		// difference of -700), the list jumps to the newest message, but only if it was already
		// showing the end.
		if(Build.VERSION.SDK_INT >= 11) {
			findViewById(R.id.i_lay_background).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if(bottom - oldBottom < 0) {
						if(last_bubble_showing) {
							messageTimeline.post(scrollToLast);
						}
					}
				}
			});
		}
		
		messageTimeline = (ListView)findViewById(R.id.message_timeline);
		// Touches go to gDetector first. It is assigned a few lines below, before any touch can
		// arrive.
		messageTimeline.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
		messageTimeline.setOnScrollListener(normal_scroller);
		
		// gesture
		gDetector = new GestureDetector(gesture_listener);
		// A confirmed single tap hides the keyboard. A double tap sends a tap message with
		// argument 2 unless sendCheck blocks sending. Both return false so the list still gets the
		// events.
		gDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				hideKeyboard();
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(sendCheck())return false;
				
				mCmsgSendMessageDelegater.sendTonTon(2);
				return false;
			}
		});
		messageTimeline.setOnItemClickListener(this);
		messageTimeline.setOnItemLongClickListener(this);
		
		// The pull-down container works as an overlay: tapping outside the menu closes it with
		// animation.
		findViewById(R.id.i_lay_pull_down).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        hidePullDownMenu(true);
			}
		});
		// get history here.
		getTalkHistory();
		
		// UnReadMessgae 처리를 위해 최신 tid 값을 알려준다
		CmsgServiceLocator.getInstance().setCurrentTid(tid);
	}

	/**
	 * Registration, the unread timer, the countdown ticker, the sound pool and the cur_tid pref are
	 * all set up here and undone in onPause. Each must stay paired with its release.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Shows the shared unread count for other rooms in the header badge.
		updateTalkRoomMsgCount(CmsgServiceLocator.getInstance().get_unreadCnt()); 
		
		mMessageSentAndThreadUpdateReceiver = new MessageSentAndThreadUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("jp.elbeza.ccnmsg.broadcast.message_sent");
        intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.thread_updated");
        intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.friends_updated");
        intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.profile_changed");
        intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.message_updated");
        intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.talk_unread_updated");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageSentAndThreadUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageSentAndThreadUpdateReceiver, intentFilter);
        }
        
        
		TextView i_txt_talk_room_title = (TextView)findViewById(R.id.i_txt_talk_room_title);

		// The title is rebuilt on each resume, so changes made in other screens show up.
		i_txt_talk_room_title.setText(talk_data.getChatRoomTitle(getBaseContext()));
		
        // Alarm index 3 shows the alarm-off icon next to the title; any other index clears the
        // icon. The pull-down menu code repeats this rule.
        if(talk_data.getAlarmIndex() == 3) {
        	i_txt_talk_room_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_title_alarm_off, 0);
        } else {
        	i_txt_talk_room_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
		
		CmsgBaseClass.removeTemporaryUnlock();
		if (talk_data == null) {
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
		// cur_tid marks this room as the one in the foreground until onPause removes it.
		editor.putString("jp.elbeza.ccnmsg.pref.cur_tid", talk_data.tid);
        editor.commit();

		// Pulls in messages newer than the last shown row, then posts the scroll so it runs after
		// the list has redrawn.
		updateMessageList();
		showUnknownUserPane();
		Handler h = new Handler();
		h.post(updateAndScrollDownList);
        
		// The timer and the ticker both start here and are stopped in onPause, so each resume gets
		// exactly one of each.
		startCheckUnreadMessageTask();
		ticker.sendEmptyMessage(1);
		
		// 효과음 로딩
		mSoundEffects = buildSoundPool(3); 
		sounds[0] = mSoundEffects.load(getBaseContext(), R.raw.send, 1);
		sounds[1] = mSoundEffects.load(getBaseContext(), R.raw.open, 1);
		sounds[2] = mSoundEffects.load(getBaseContext(), R.raw.cknock, 1);
		
		//Poke 를 받은경우 pokeshow show
		checkSendPokeshow();
		// The receiver registered above also gets this broadcast for the same tid, which reloads
		// talk_data and asks the server for unread messages.
		notifyThreadUpdated();
	}
	
	/**
	 * Before Lollipop the pool uses the notification stream through the old constructor. From
	 * Lollipop on it uses media usage with sonification content. maxSounds limits how many streams
	 * play at once.
	 */
	private SoundPool buildSoundPool(int maxSounds) {
		SoundPool pool;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pool = new SoundPool(maxSounds, AudioManager.STREAM_NOTIFICATION,
					0);
		} else {
			AudioAttributes attr = new AudioAttributes.Builder().setUsage(
					AudioAttributes.USAGE_MEDIA).setContentType(
							AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			pool = new SoundPool.Builder().setAudioAttributes(attr)
					.setMaxStreams(maxSounds).build();
		}
		
		return pool;
	}
	

	/**
	 * 미확인 메세지 체크 태스크 시작
	 */
	private void startCheckUnreadMessageTask() {
		
		// The first check runs immediately, then every 30 seconds on the Timer's own thread.
		// clearCheckUnreadMessageTask cancels it.
		mCheckUnreadMessageTaskTimer = new Timer();
		CheckUnreadMessageTask task = new CheckUnreadMessageTask(this, talk_data.tid);
		mCheckUnreadMessageTaskTimer.scheduleAtFixedRate(task, 0, 30 * 1000);
	}
	
	/*
	 * 미확인 메세지 체크 태스크 종료 
	 */
	private void clearCheckUnreadMessageTask() {
		
		if (mCheckUnreadMessageTaskTimer != null) {
			mCheckUnreadMessageTaskTimer.cancel();
			mCheckUnreadMessageTaskTimer = null;
		}
	}
	
	/**
	 * 미확인 메세지 체크 태스크 
	 */
	private static class CheckUnreadMessageTask extends TimerTask {

		private SoftReference<Context> mContextReference;
		private String mTid;
		private Handler mHandler;

		public CheckUnreadMessageTask(Context context, String tid) {
			
			mContextReference = new SoftReference<Context>(context);
			mTid = tid;
		}
		
		/**
		 * Runs on the Timer thread, not the main thread. The "MrConnect" room has no server copy,
		 * so it is skipped.
		 */
		@Override
		public void run() {
			
			//mLocal 일때는 서버에서 싱크를 맞출 녀석이 없다
			if(mTid.equals("MrConnect")) return;
			
			CocoDirector.checkUnreadMessageFromServer(mContextReference.get(), mTid);
		}
	}
	
	/**
	 * Undoes each onResume step: cancels the unread timer, stops the ticker, saves the screener
	 * state, clears cur_tid, unregisters the receiver and releases the sound pool.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearCheckUnreadMessageTask();
		// Removing what = 1 stops the ticker, because the ticker only reschedules from inside
		// handleMessage.
		ticker.removeMessages(1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("jp.elbeza.ccnmsg.pref.talk_screen_on", screener_on);
		editor.remove("jp.elbeza.ccnmsg.pref.cur_tid");
        editor.commit();
        
		// Must pair with the registration in onResume; this receiver is registered again on the
		// next resume.
		unregisterReceiver(mMessageSentAndThreadUpdateReceiver);

        // After this, playSound cannot be used until onResume builds a new pool.
        mSoundEffects.release();

        hideKeyboard();
	}
	
	
	/**
	 * Queued expired and temp messages are deleted before the database is closed. The background
	 * bitmap is recycled and the service locator forgets this room.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTalkMsgDbManager != null) {
			
			mTalkMsgDbManager.deleteMsgs(toBeDeletedMids);
			mTalkMsgDbManager.close();
		}
		
		if (bg_bitmap != null && !bg_bitmap.isRecycled()) {
			bg_bitmap.recycle();
		}
		
		CmsgServiceLocator.getInstance().clearCurrentTid();
	}

    
    
	/**
	 * The title acts as a button: in a 1:1 room it opens the other person's profile (retired users
	 * get a notice instead), and in other rooms it opens the member list.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.i_btn_back:
			finish();
			break;
		case R.id.i_txt_talk_room_title:
			if (talk_data.type.equals("N")) {
				
				ParticipantDetail target = getTalkTarget();
				if(target == null) return;
				
				if (target.relation == FriendDataConstants.RELATION_RETIRED) {
					new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null).show(getSupportFragmentManager(), null);
					return;
				}
				showCmsgProfilePopup(target.getFriendModel());
			} else { 
				goMemberListActivity();
			}
			
			break;
		default:
			break;
		}
	}

	public String trimWhitespace(String str) {
		
		if (str == null || str.length() == 0) return str;
		
		int len = str.length();
		int st = 0;
		char[] val = str.toCharArray();
		
		while ((st < len) && ( (val[st] <= ' ') || (val[st] == 0x0A0) || (val[st] == 0x3000)) ) {
			st++;
		}
		
		while ((st < len) && ( (val[len - 1] <= ' ') || (val[len - 1] == 0x0A0) || (val[len-1] == 0x3000)) ) {
			len--;
		}
		 
		// A new substring is made only when at least one end moved.
		return ( (st > 0) || (len < str.length()) ) ? str.substring(st, len) : str;
	}

	
	/**
	 * 친구 조르는 사람 처리
	 */
	private void showUnknownUserPane() {
		
		if (talk_data.type.equals("N") && !talk_data.tid.equals("MrConnect")) {
			ParticipantDetail target = getTalkTarget();
			
			if (target != null && target.nickname != null && target.nickname.length() > 0) {
				
				int relation = CocoDirector.getInstance().getRelation(target.uidenc);
				if (relation == FriendDataConstants.RELATION_NONE) {
					findViewById(R.id.i_lay_unknown_user).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
				
					// For these three relations the pane stays hidden and the field is disabled,
					// so the user cannot send.
					if (relation == FriendDataConstants.RELATION_BLOCKED || relation == FriendDataConstants.RELATION_BANNED || relation == FriendDataConstants.RELATION_REPORTED) {
						enableMessageField(false);
					}
				}

			}else {
				findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
			}
			
			
		} else {
			findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
		}
	}



	/**
	 * 앱별로 background 가 변경되므로 background 설정하는 함수
	 */
	public void applyTalkRoomBg() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
		// Recycled here because bg_bitmap is about to be replaced and is only referenced by the
		// background ImageView.
		if (bg_bitmap != null && !bg_bitmap.isRecycled()) {
			bg_bitmap.recycle();
		}

		// bitmap null 만들기
		bg_bitmap = null;
			
		//bg_id 값이 있으면, 그값대로 background 선택
		if (talk_data.bg_id != 0) {
			
			// The room id is tried first; getBgData may return null.
			bg_data = CmsgTalkRoomUiSetting.getInstance().getBgData(getBaseContext(), talk_data.bg_id);
			// An id without background data shows bg_1.png, and no theme (-1) keeps the bubbles'
			// own colours.
			String fullname = "bg_1.png";
			
			if (bg_data != null) {
				fullname = bg_data.getFullname();
			}
			
			bg_bitmap = BitmapFactory.decodeFile(CocoDirector.getInstance().getBackgroundFolder().getPath() + "/" + fullname);
			applyTalkRoomBgBitmap();
			applyBgTheme(bg_data != null ? bg_data.theme_id : -1);
			
		} 
		//사용자가 지정한 background 설정
		else {
			// A custom background has no bg data, so its theme comes from the talk_gcbg_tc
			// preference index instead of a theme id.
			bg_bitmap = CocoDirector.getInstance().getTalkRoomCustomBg(null);

			if (bg_bitmap != null) {
				
				applyTalkRoomBgBitmap();
				applyBgThemeByIndex(prefs.getInt("jp.elbeza.ccnmsg.pref.talk_gcbg_tc", 0));

			} 
			else {

				String fullname = "bg_1.png";
				// With no custom bitmap, the default preference id is used. An id without data
				// also falls back to bg_1.png and theme -1.
				int id = prefs.getInt("jp.elbeza.ccnmsg.pref.talk_bg_id", 1);
				bg_data = CmsgTalkRoomUiSetting.getInstance().getBgData(getBaseContext(), id);
				if (bg_data != null) {
					fullname = bg_data.getFullname();
				}
				
				bg_bitmap = BitmapFactory.decodeFile(CocoDirector.getInstance().getBackgroundFolder().getPath() + "/" + fullname);
				applyTalkRoomBgBitmap();
				applyBgTheme(bg_data != null ? bg_data.theme_id : -1);
			}
		}

	}
	
	/**
	 * Telk room 에 bitmap 으로 보이는 소스
	 */
	private void applyTalkRoomBgBitmap() {
		ImageView i_img_background = (ImageView)findViewById(R.id.i_img_background);
		i_img_background.setImageBitmap(bg_bitmap);
	}

	private void applyBgTheme(int theme_id) {

		bg_theme = CmsgTalkRoomUiSetting.getInstance().getBubbleColorTheme(getBaseContext(), theme_id);
	}
	
	/**
	 * 이름 값을 보고 theme 값을 설정하므로, 앱 자체 디폴트 값은 인덱스를 사용하도록 변경됨.
	 * @param index
	 */
	private void applyBgThemeByIndex(int index) {

		bg_theme = CmsgTalkRoomUiSetting.getInstance().getBubbleColorThemeByIndex(getBaseContext(), index);
	}

	/**
	 * The blocker slides in from the right, or out to the right, over 300 ms. When hiding, GONE is
	 * set only in onAnimationEnd so the view stays visible while it slides.
	 */
	public void toggleScreener() {
		screener_on = !screener_on;
		
		Animation anim;
		final View i_lay_screener = findViewById(R.id.i_lay_screen_blocker);
		if(screener_on) {
			i_lay_screener.setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			
		} else {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					i_lay_screener.setVisibility(View.GONE);
				}
			});
		}
		
		i_lay_screener.startAnimation(anim);
		
	}

	/**
	 * Builds one TT_TalkBubble per row from msg_list through BubbleFactory. When the loader row is
	 * drawn, it pages older messages in from the database on a worker thread. isThreadType121 is
	 * true for 1:1 ("N") rooms and is passed to every bubble.
	 */
	public class TalkTimelineAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private IconImageCacheManager cacheManager;
		private ListView viewParent;
		private boolean loading;
		private boolean animate = false;
		private boolean isThreadType121 = false;
		public static final int EDIT_BUTTON_COPY = 9999;
		public static final int EDIT_BUTTON_DELETE = 10000;
		
		public TalkTimelineAdapter(Context ctx, IconImageCacheManager cm, boolean is_thread_121) {
			context = ctx;
			inflater = LayoutInflater.from(context);
			cacheManager = cm;
			isThreadType121 = is_thread_121;
		}
		
		public TalkTimelineAdapter(IconImageCacheManager cm) {
			cacheManager = cm;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can be attached before history loads.
			if(msg_list == null) {
				return 0;
			}
			return msg_list.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			if(msg_list == null) {
				return null;
			}
			return msg_list.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Remembers the ListView that asked for this row.
			viewParent = (ListView)parent;
			TalkMessageModel entry;
			// If the list shrank between getCount and this call (the ticker or a handler removed
			// rows), a 1x0 empty frame is returned instead of throwing.
			try {
				entry = msg_list.get(position);
			} catch(Exception e) {
				DebugManager.logd("error~~~ "+e.getMessage());
				FrameLayout result = new FrameLayout(getBaseContext());
				result.addView(new View(getBaseContext()), new FrameLayout.LayoutParams(1, 0));
				return result;
			}
			
			// convertView is passed on so BubbleFactory can reuse a recycled bubble.
			TT_TalkBubble result = BubbleFactory.makeTalkBubble(CmsgTalkActivity.this, convertView, entry, bg_theme, cacheManager, isThreadType121);
			
			// A visible loader row starts one background load. The loading flag, guarded by the
			// adapter's monitor, stops repeated getView calls for the same row from starting more
			// threads.
			if(entry.ui_loader) {
				synchronized(this) {
					if(loading) return result;
					loading = true;
				}
				// 이전 메시지를 DB 에서 더 불러온다
				new Thread() {
					public void run() {
						// The base time is the rd of the first real message, which is the oldest
						// one shown. With no such message there is nothing to page from and no
						// load happens.
						// The list's monitor keeps the UI thread from changing it during the walk.
						long baseTime = -1;
						synchronized(msg_list) {
							Iterator<TalkMessageModel> itr = msg_list.iterator();
							while(itr.hasNext()) {
								TalkMessageModel tmp = itr.next();
								if(!tmp.ui_loader && tmp.rd != 0) {
									baseTime = tmp.rd;
									break;
								}
							}
						}
						
						// -1 means no real message was found, so there is nothing to page from.
						// loading is not reset on this path.
						if(baseTime < 0) return;
						// Reads up to 30 messages older than baseTime.
						final CmsgMessageList new_list = (CmsgMessageList) mTalkMsgDbManager.getRecentMsgs(baseTime, MESSAGES_PER_PAGE);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On the UI thread, which reads the list, the loader row at
								// position is replaced by the older page. Separators are rebuilt
								// afterwards because the page boundary may fall on a new day.
								msg_list.remove(position);
								if(new_list != null && new_list.size() > 0) { 
									msg_list.addAll(position, new_list);
									addDateSeparator();
								}
								notifyDataSetChanged();
								if(new_list != null) {
									// Moves the selection down by the number of inserted rows, so
									// the rows the user was looking at stay near the top instead
									// of jumping.
									int scroll_pos = messageTimeline.getFirstVisiblePosition() + new_list.size();
									View ref = messageTimeline.getChildAt(0);
									int refTop = 0;
									if(ref != null) {
										refTop = ref.getTop();
									}
									messageTimeline.setSelection(scroll_pos);
								}
								// Reset last, on the UI thread, so another loader row can start a
								// new load only after this page is in the list.
								synchronized(TalkTimelineAdapter.this) {
									loading = false;
								}
							}
							
						});
					}
				}.start();
			}
			return result;
		}
		
		/**
		 * Stores the animate choice before the normal change notice.
		 */
		public void notifyDataSetChanged(boolean animate) {
			this.animate = animate;
			super.notifyDataSetChanged();
		}
		
	}

	/**
	 * Saves the delegater's pending temp message so a recreated activity can show it again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("ba_restored", true);
		outState.putSerializable("ba_temp_msg", mCmsgSendMessageDelegater.tempMessage);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored temp message goes to the end of the list and the delegater's copy is
		// cleared, so it is shown once. Separators are rebuilt because the new row may start a new
		// day.
		if(savedInstanceState != null && mCmsgSendMessageDelegater != null && savedInstanceState.getBoolean("ba_restored")) {
			mCmsgSendMessageDelegater.tempMessage = (TalkMessageModel) savedInstanceState.getSerializable("ba_temp_msg");
			if(msg_list != null && mCmsgSendMessageDelegater.tempMessage != null) {
				msg_list.add(mCmsgSendMessageDelegater.tempMessage);
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			mCmsgSendMessageDelegater.tempMessage = null;
			addDateSeparator();
			
		}
		
	}

	/**
	 * Redraws, then selects the last row whatever the current scroll position.
	 */
	private Runnable justScrollDownList = new Runnable() {

		@Override
		public void run() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			messageTimeline.setSelection(msg_list.size()-1);
		}
	};
	
	/**
	 * Follows new messages only when the user is near the end. Example: 50 rows with row 47 last
	 * visible gives 47 >= 47, so it scrolls. Otherwise it shows the jump-to-last button with a
	 * preview of the newest message.
	 */
	private Runnable updateAndScrollDownList = new Runnable() {
	
		@Override
		public void run() {
			// Selection is set before and after the redraw so the list stays at the end when the
			// refresh changes the row count.
			if(messageTimeline.getLastVisiblePosition() >= msg_list.size()-3) {
				messageTimeline.setSelection(msg_list.size()-1);
				findViewById(R.id.i_btn_scroll_to_last).setVisibility(View.GONE);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				messageTimeline.setSelection(msg_list.size()-1);
			} else {
				Button i_btn_scroll_to_last = (Button)findViewById(R.id.i_btn_scroll_to_last);
				i_btn_scroll_to_last.setVisibility(View.VISIBLE);
				// A row with mtype 0 (system messages and date separators) is previewed with the
				// generic system label instead of a sender.
				TalkMessageModel msg = msg_list.get(msg_list.size()-1);
				if(msg.mtype == 0) {
					i_btn_scroll_to_last.setText("↓ "+getString(R.string.l_talk_def_msg_system));
					return;
				}
				
				ParticipantDetail p = getParticipantInfo(msg.sndenc);
				String sender_name ="";
				if (p != null){
					// Prefers the local nickname, then the nickname, then an empty string. An
					// unknown sender gives " : text".
					sender_name = p.local_nickname != null ? p.local_nickname : (p.nickname != null ? p.nickname : "");
				}
				
				i_btn_scroll_to_last.setText("↓ " + sender_name + " : " + CocoDirector.getInstance().getThreadDisplayMessage(msg));

				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			
		}
		
	};
	
	/**
	 * Tells other screens, and this activity's own receiver, that this room changed.
	 */
	public void notifyThreadUpdated() {
		Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
		intent.putExtra("ba_tid", talk_data.tid);
		sendBroadcast(intent);
	}
	
	/**
	 * Returns true only when it actually closed the menu, so onBackPressed can consume the back
	 * press.
	 */
	private boolean hidePullDownMenu(boolean animated) {
		if (mCmsgTalkPullDownMenu != null && mCmsgTalkPullDownMenu.isShown()) {
			
			mCmsgTalkPullDownMenu.hide(animated);
			((ImageButton)findViewById(R.id.i_btn_pull_down)).setBackgroundResource(R.drawable.btn_n_talk_pull_down_x);
			
			if(talk_data.getAlarmIndex() == 3) {
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_title_alarm_off, 0);
			}else {
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * The menu key is swallowed while the more button is enabled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU && findViewById(R.id.i_btn_more).isEnabled()){
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The menu is built on first use over the pull-down container and then toggled.
	 */
	public void onPullDownMenu(View v){
		
		if (mCmsgTalkPullDownMenu == null) {
			
			mCmsgTalkPullDownMenu = new CmsgTalkPullDownMenu(this, (FrameLayout)findViewById(R.id.i_lay_pull_down));
		}
		
		togglePullDownMenu(true);
	}

	/**
	 * Opening the menu hides the keyboard. Closing it puts back the title's alarm icon, following
	 * the same index-3 rule as onResume.
	 */
	private void togglePullDownMenu (boolean animated) {
		ImageButton i_btn_pull_down = (ImageButton)findViewById(R.id.i_btn_pull_down);
		if (mCmsgTalkPullDownMenu.isShown()) {
			mCmsgTalkPullDownMenu.hide(animated);
			i_btn_pull_down.setBackgroundResource(R.drawable.btn_n_talk_pull_down_x);
			if(talk_data.getAlarmIndex() == 3) {
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_title_alarm_off, 0);
			}else {
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			mCmsgTalkPullDownMenu.show(animated);
			i_btn_pull_down.setBackgroundResource(R.drawable.btn_n_talk_pull_up_x);
			hideKeyboard();
		}
	}
	
	/**
	 * The InputMethodManager is looked up once and cached in imm.
	 */
	private void hideKeyboard() {
		if (imm == null) {
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		if (imm != null) {
			imm.hideSoftInputFromWindow(findViewById(R.id.i_edt_message).getWindowToken(), 0);
		}
	}

	/**
	 * 버블 위에 interactive view 를 보여주거나 숨긴다
	 */
	public void showInteractive(IBubbleContentView bubble, boolean show) {
		// Centers the interactive view over the bubble at the bubble's top. The view must already
		// be measured, since its measured size is used. Tapping the overlay removes it.
		final FrameLayout i_lay_interactive = (FrameLayout)findViewById(R.id.i_lay_interactive);
		if(show) {
			View interactive = bubble.getInteractiveView();
			if(interactive == null) return;
			
			i_lay_interactive.setVisibility(View.VISIBLE);
			i_lay_interactive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					i_lay_interactive.removeAllViews();
					i_lay_interactive.setVisibility(View.GONE);
				}
			});
			
			View bubbleView = (View)bubble;
			int[] location = new int[2];
			bubbleView.getLocationInWindow(location);
			Rect bounds = new Rect();
			bubbleView.getDrawingRect(bounds);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP|Gravity.LEFT;
			// Example: bubble at x = 100 and 400 wide with a 200-wide view gives leftMargin 100 +
			// (400 - 200) / 2 = 200.
			params.leftMargin = location[0] + (bounds.width() - interactive.getMeasuredWidth()) / 2;
			params.topMargin = location[1];
			
			// 메시지 입력바 위로 넘어가지 않도록 한다
			Rect decorView = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(decorView);
			// The lowest allowed top is the visible frame's bottom minus the message bar and the
			// view height, so the view stays above the input bar.
			int max_top = decorView.bottom - findViewById(R.id.i_lay_message_bar).getHeight() - interactive.getMeasuredHeight();
			if(params.topMargin > max_top) {
				params.topMargin = max_top;
			}
			i_lay_interactive.addView(interactive, params);
		} else {
			i_lay_interactive.removeAllViews();
			i_lay_interactive.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the temporary unlock set before launching pickers. Cases that only break then fall
	 * through to the pull-down menu handler and then to super; the 37680 branch returns at its
	 * end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		CmsgBaseClass.removeTemporaryUnlock();
		
		// Only RESULT_OK runs the switch. Cancelled results go straight to the pull-down menu and
		// super.
		if(resultCode == Activity.RESULT_OK) {
					 
			switch(requestCode) {
			// The camera has written the temp image. It goes to the crop screen as a 640x640
			// output with resizing turned off and the room's expire time. The crop result comes
			// back as 37679.
			case 37675:
				Intent cutintent = new Intent(getBaseContext(), CmsgImageCropActivity.class);
				cutintent.putExtra("ba_in_uri", COCO_Variables.getTemporaryImageUri());
				cutintent.putExtra("ba_out_uri", COCO_Variables.createTemporaryPhotoUri());
				cutintent.putExtra("ba_no_resize", true);
				cutintent.putExtra("ba_out_width", 640);
		        cutintent.putExtra("ba_out_height", 640);
		        
		        cutintent.putExtra("ba_expire_time", talk_data.rtime);
		        cutintent.putExtra("ba_edit_msg", getString(R.string.l_common_send));
					
				startActivityForResult(cutintent, 37679);
				
				
				break;
			// A gallery pick takes the same crop path as the camera, starting from the picked Uri.
			case 37677:
				if (data != null) {
					final Uri imageUri = data.getData();
					Intent cutintent2 = new Intent(getBaseContext(), CmsgImageCropActivity.class);
					cutintent2.putExtra("ba_in_uri", imageUri);
					cutintent2.putExtra("ba_out_uri", COCO_Variables.createTemporaryPhotoUri());
					cutintent2.putExtra("ba_no_resize", true);	
					cutintent2.putExtra("ba_out_width", 640);
					cutintent2.putExtra("ba_out_height", 640);
					cutintent2.putExtra("ba_expire_time", talk_data.rtime);
					cutintent2.putExtra("ba_edit_msg", getString(R.string.l_common_send));
					
					startActivityForResult(cutintent2, 37679);
				}
				break;
			// The cropped file at the temporary photo Uri is uploaded and sent.
			case 37679:
				
				mCmsgSendMessageDelegater.sendPhotoToAmasonS3(COCO_Variables.getTemporaryPhotoUri());
				break;
				
         // A selected pokeshow is sent as a photo from the downloaded resource folder.
         case 37770: 
				
				if (data != null) {
					
					String showName = (String) data.getSerializableExtra("pokeshow_name");
					
					// The picked name has ".png" swapped for ".jpg" (for example "a.png" becomes
					// "a.jpg") before it is turned into a full path.
					showName = showName.replace(".png", ".jpg");
					showName = PC_ItemFolderPolicy.getPokeshowFullPath(showName);
					
					String internalFilePath = FileUtil.getDownloadRscDir() + showName;
					final Uri uri = Uri.fromFile(new File(internalFilePath));

					mCmsgSendMessageDelegater.sendPhotoToAmasonS3(uri);
					
				}
				
				break;
         case 37676:
        	 DebugManager.logd("sd\uff1b\u3075\u3041k\u3093sdf\u3071j\u3093sd\uff1bf\u304b\u3093sdlf\u304bj\u3093slkdjfn");
				
        	 // The returned Intent's Uri wins. With no Intent, the temporary video Uri is used. If
        	 // the Intent has no data, nothing is sent.
        	 Uri savedVideoUri = (null != data) ? data.getData() : mTemporaryVideoUri;

				// Intent 가 없으면 임시 동영상 Uri 를 사용한다
				if (savedVideoUri != null) {
					mCmsgSendMessageDelegater.sendMovie(savedVideoUri);
				}
				
                break;
                
         // A picked video is sent straight from the Uri returned in the result.
         case 37678 : 
			
        	 if (data != null) {
				
				Uri videoUri = data.getData();
				mCmsgSendMessageDelegater.sendMovie(videoUri);
				
			}
        	 
        	 break;
        	 
         // The friends picked in the contact list are sent as a contact message.
         case 37693:
				
				if (data != null) {
					
					ArrayList<FriendModel> list = (ArrayList<FriendModel>) data.getSerializableExtra("ba_friends_list");
					mCmsgSendMessageDelegater.sendContact(list);
				}
				break;
				
         // The member list asked to invite people. "MrConnect" rooms refuse. Otherwise the friend
         // picker opens with current members excluded, and is capped at the seats left.
         case 37702:
        	 
        	  if (data != null && data.getBooleanExtra("ba_member_meta", false)) {
        		  
        		  //MrConnect 톡방은 초대기능을 안한다.
        		  if (talk_data.tid.equals("MrConnect")) {
						
        			  new SimpleNotificationDialog(null, getString(R.string.e_talk_cannot_invite), null).show(getSupportFragmentManager(), null);
						return;
				}
					
        		  // member detail 정보
        		  ArrayList<FriendModel> details = new ArrayList<FriendModel>();
					// Current members are passed as bare key and service id models so the picker
					// can leave them out.
					int member_count = 0;
					for(ParticipantDetail part : talk_data.szdetail) {
						
						FriendModel friendModel = new FriendModel();
						friendModel.userkey = part.uidenc;
						friendModel.serviceuserid=part.suid;
						details.add(friendModel);
						member_count++;
					}
					
					//최대 50명까지
					int max_members = 50;
					try {
						// mxm is the room limit as text. If it cannot be parsed, the limit stays
						// 50.
						max_members = Integer.parseInt(talk_data.mxm);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch(Exception e){
						e.printStackTrace();
					}
					
					// Example: mxm "10" with 4 members leaves 6 seats. At 0 or below the picker is
					// not opened.
					int leftMember = max_members - member_count;
					//남은 인원이 없으면 리턴한다.
					if (leftMember < 1) return;
						
					
				Intent intent = new Intent(this, CmsgSimpleListActivity.class);

				intent.putExtra("ba_title", getString(R.string.l_common_invite_friend));
				intent.putExtra("ba_type", CmsgSimpleListActivity.ListType.SELECT_FRIEND_LIST);
				intent.putExtra("ba_opt_list", details);
				intent.putExtra("ba_poke_meta_invite_left", leftMember);
				intent.putExtra("ba_anim", new int[] { R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right });
				startActivityForResult(intent, 37680);
				
        	  }
        	  
        	  break;
        	  
         // Invite result. What happens depends on the room type: 1:1 rooms start a new room, "C"
         // rooms add group members, and other rooms invite into the existing thread.
         case 37680:
			
			
			final ArrayList<FriendModel> selectedFriends = (ArrayList<FriendModel>) data.getSerializableExtra("ba_friends_list");

			// A 1:1 room cannot grow, so a new normal room is started with the picked friends plus
			// the other participants, and the current user is skipped.
			if (talk_data.type.equals("N")) {

				if (selectedFriends != null) {
					// 방장을 포함해서 새 방을 만들고 있음.
					// invite 로 처리되지 않음
					String my_userkey = CocoDirector.getInstance().getMyUserkey();
					for (ParticipantDetail part : talk_data.szdetail) {

						if (part.uidenc.equals(my_userkey)) {
							continue;
						}
						FriendModel friend = new FriendModel();
						friend.userkey = part.uidenc;
						friend.nickname = part.nickname;
						selectedFriends.add(friend);
					}

					// On success the new room opens with CLEAR_TOP, a thread_updated broadcast is
					// sent for it, and this room finishes.
					CocoDirector.getInstance().startNormalTalkThread(selectedFriends, 
							new CmsgCompleteListener() {
							
						public void onComplete(CocoResultModel serviceResult, Object dataModel) {
							if (serviceResult.isSuccess() && dataModel != null) {

								TalkRoomModel roomModel = (TalkRoomModel)dataModel;
								
								Intent intent = CmsgTalkActivity.newIntent(getBaseContext(), roomModel.tid);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("ba_tid", roomModel.tid);
								startActivity(intent);

								Intent tintent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
								tintent.putExtra("ba_tid", roomModel.tid);
								sendBroadcast(tintent);
								finish();
							}
						}
					});
				}

			} else if (talk_data.type.equals("C")) {

				// Group rooms send the picked keys to the add-member call. The local room data is
				// not changed here.
				JSONArray userkeyList = makeUserkeyList(selectedFriends);

				GroupThread addMemberThread = new GroupThread("/rpc/talk/group/addmember");
				addMemberThread.addParam("groupid", talk_data.grpid);
				addMemberThread.addParam("userkeyList", userkeyList);

				addMemberThread.start();

			} else {

				JSONArray userkeyList = makeUserkeyList(selectedFriends);
				

				// Other room types invite into the same thread. On success, the local participant
				// list and title are extended to match.
				TalkThread inviteThread = new TalkThread("/rpc/talk/thread/invite");
				inviteThread.addParam("tid", talk_data.tid);
				inviteThread.addParam("senders", userkeyList);
				inviteThread.setCompleteListener(new CmsgCompleteListener() {

					@Override
					public void onComplete(CocoResultModel serviceResult, Object dataModel) {
						if (!serviceResult.isSuccess())
							return;
						ArrayList<ParticipantDetail> participants = new ArrayList<ParticipantDetail>();
						participants.addAll(talk_data.szdetail);
						
						// The title gets ",nick" for each invitee plus a trailing comma, then is
						// cut to length - 1, capped at 40. Example: "A" with B and C gives
						// "A,B,C," (6), cut to 5, giving "A,B,C".
						talk_data.tit = talk_data.tit + ",";
						for(int i = 0 ; i < selectedFriends.size(); i++) {
							
							ParticipantDetail participant_detail = new ParticipantDetail();
							FriendModel friend = (FriendModel) selectedFriends.get(i);
							participant_detail.uidenc = friend.userkey;
							participant_detail.nickname = friend.nickname;
							participant_detail.local_nickname = friend.local_nickname;
							participant_detail.comment = friend.comment;
							participant_detail.suid = friend.serviceuserid;
							participant_detail.photoThumbPath = friend.photothumburl;
							participant_detail.photoPath = friend.photourl;
								
							participants.add(participant_detail);
							talk_data.tit +=friend.nickname+",";

						}
						talk_data.szdetail = participants;
						int length = talk_data.tit.length() - 1;
						int limit = length>40?40:length;
						talk_data.tit = talk_data.tit.substring(0, limit);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setTitle();
							}
						});
						// The updated room is saved, then broadcast so the list screen and this
						// screen reload it.
						CocoDirector.getInstance().getTalkListDbManager().addTalkData(talk_data);
						Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
						intent.putExtra("ba_tid", talk_data.tid);
						sendBroadcast(intent);
					}
				});
				inviteThread.start();
			}
			return;
		}
		}
		
		// Results this switch did not handle, or that only broke, may belong to the pull-down
		// menu. Returning true there skips super.
		if (mCmsgTalkPullDownMenu != null) {
			
			if (mCmsgTalkPullDownMenu.onActivityResult(requestCode, resultCode, data)) return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Handles picks from every SimpleListDialog this screen opens, choosing the branch by the
     * request code in what.
     */
    @Override
    public void onListItemClick(int what, int which, CharSequence item) {
		
		// Exports the chat history. A header and the database's history text are written to
		// history.txt under filesDir/files and shared through the FileProvider authority. Choice 0
		// opens an email chooser; any other choice opens a text viewer chooser.
		if (what == REQUEST_CODE_SIMPLE_LIST_SAVE){
			
			StringBuffer bufferTitle = new StringBuffer();
			
			String title = getString(R.string.f_talk_history_export_email_subject, talk_data.tit);
			String historybody = bufferTitle.append(title).append("\n") 
					.append(getString(R.string.f_talk_history_export_time, DateFormatUtility.getTimeStringOfNow())).append(mTalkMsgDbManager.createChatHistoryText(talk_data.szdetail)).toString();

			File mediafileDir = new File(getBaseContext().getFilesDir(), "files");
		    File filecheck = new File(mediafileDir+"/"+"history.txt");
			
			try {
				FileOutputStream out = new FileOutputStream(filecheck);
				out.write(historybody.getBytes());
				out.close();
			} catch (Exception e) {
			}
			
			// The file Uri is shared with FLAG_GRANT_READ_URI_PERMISSION so the receiving app can
			// read it.
			Uri contentUri = FileProvider.getUriForFile(getBaseContext(), "jp.elbeza.pocketcolony.fileprovider", filecheck);
			
			if (which == 0) {
				
				Intent attatchIntent = new Intent(Intent.ACTION_SEND);
				attatchIntent.setType("message/rfc822");
				attatchIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				attatchIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.m_talk_history_export_email_body));
				attatchIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				attatchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				attatchIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				
				startActivity(Intent.createChooser(attatchIntent, getString(R.string.l_common_send_email_title)));
			} 
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(contentUri, "text/plain");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, getString(R.string.l_talk_history_export_to_app_title)));
			}

			return;
			
		} else if (what == REQUEST_CODE_SIMPLE_LIST_BUBBLE_EDIT) {
			// Passes the chosen edit index to the bubble stored by showBubbleEditButton.
			selectedBubble.doEditButtonAction(which);
			return;
		} else if (what == REQUEST_CODE_SIMPLE_LIST_TOGGLE_SEND_OPTION) {
			
			// 0 picks from the gallery (37677), 1 takes a photo into the temp Uri (37675), and 2
			// records a video (37676).
			switch(which) {
			case 0:
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, 37677);
				// The temporary unlock lets the picker run without the lock, and onActivityResult
				// clears it.
				CmsgBaseClass.unlockTemporarily();
				break;
			case 1:
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, COCO_Variables.createTemporaryPhotoUri());
				captureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
				
				startActivityForResult(captureIntent, 37675);
				CmsgBaseClass.unlockTemporarily();
				break;
			case 2:
				startActivityForResult(new Intent(this, CmsgVideoCaptureActivity.class), 37676);
				break;	
			}
			
			return;
		} else if (what == REQUEST_CODE_SIMPLE_LIST_REPORT) {
			// Reason types run 1 to 3. Picks past the third are ignored.
			int mtype = which + 1;
			if (mtype > 3) return;
			
			CocoDirector instance = CocoDirector.getInstance();
			final FriendModel target = new FriendModel();
			String my_userkey = instance.getMyUserkey();
			// The report goes against the first participant who is not the current user.
			for(ParticipantDetail part : talk_data.szdetail) {
				if(part.uidenc.equals(my_userkey)) {
					continue;
				} else {
					target.userkey = part.uidenc;
					target.nickname = part.nickname;
					target.photothumburl = part.photoThumbPath;
					target.serviceuserid = part.suid;
					break;
				}
			}
			SettingThread blockThread = new SettingThread("/rpc/setting/etc/notify");
			blockThread.addParam("targetUserkey", target.userkey);
			blockThread.addParam("reasonType", mtype);
			
			blockThread.setCompleteListener(new CmsgCompleteListener() {
				
				@Override
				public void onComplete(CocoResultModel serviceResult, Object dataModel) {
					// The reason is sent first. Only when the server returns true is the local
					// relation set to 0, the pane hidden and the input disabled.
					if(serviceResult.isSuccess() && (Boolean) dataModel) {
						CocoDirector.getInstance().getFriendsDbManager().updateFriendsRelation(target, 0);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
								
								enableMessageField(false);
							}
						});
					}
					
				}
			});
			
			blockThread.start();			
			return;
		}else if(what == REQUEST_CODE_SIMPLE_LIST_CMSG_REPORT) {
			
			// Message reasons run 1 to 6, and reportmodel must have been set by
			// reportBubbleMessage.
			final int mtype = which + 1;
			if (mtype > 6) return;
			
			if (reportmodel == null) return;
			
			String dialog_msg = getString(R.string.m_cmsg_talk_confirm_reported);
			// Sending waits for the confirm dialog. The button code goes out as reasonid and the
			// reason text is taken from the report options array at mtype - 1.
			SimpleConfirmDialog dialog = new SimpleConfirmDialog(null, dialog_msg, R.string.m_cmsg_talk_confirm_send, R.string.l_common_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int message_code) {
					
					String[] reason_list = getResources().getStringArray(R.array.a_cmsg_talk_report_options);
					if (reason_list == null && reason_list.length < mtype) return;
					
					// The report body is a formatted string of the message text, its type and its
					// mdata.
					String msg = getString(R.string.m_cmsg_talk_report_msg, reportmodel.txt, reportmodel.mtype + "", reportmodel.mdata);
					
					SettingThread blockThread = new SettingThread("/rpc/setting/report");
					blockThread.addParam("targetUserkey", reportmodel.sndenc);
					blockThread.addParam("reasonid", message_code);
					blockThread.addParam("reason", reason_list[mtype-1] );
					blockThread.addParam("threadid",reportmodel.tid);
					blockThread.addParam("messageid",  reportmodel.mid);
					blockThread.addParam("message",  msg);
					
					blockThread.setCompleteListener(new CmsgCompleteListener() {
						
						@Override
						public void onComplete(CocoResultModel serviceResult, Object dataModel) {
							// reportmodel is cleared only on success, so a failed report keeps the
							// target for another try.
							if(serviceResult.isSuccess() ) {
								
								reportmodel = null;
							}
						}
					});
					
					blockThread.start();			
					
				}

				
			} );
			
			dialog.show(getSupportFragmentManager(), null);
			
		}
	
	}

	/**
	 * Base time -1 asks for the newest page. Countdowns are checked before the adapter is attached
	 * so expired messages are queued right away. The adapter is attached, separators are added,
	 * the list jumps to the end, and read status is reported.
	 */
	private void getTalkHistory() {
		// The database result is cast to CmsgMessageList. No rows gives null, which is replaced
		// with an empty list so the adapter can still attach.
		msg_list = (CmsgMessageList) mTalkMsgDbManager.getRecentMsgs(-1, MESSAGES_PER_PAGE);
		if(msg_list == null) {
			
			msg_list = new CmsgMessageList();
		}
		
		// Must run before the adapter exists so the first draw already has absolute expiry times.
		checkCountdownTime();
		
		boolean is_thread_type_121 = talk_data.type.equals("N");
		adapter = new TalkTimelineAdapter(this, cacheManager, is_thread_type_121);
		messageTimeline.setAdapter(adapter);
		addDateSeparator();
		messageTimeline.setSelection(msg_list.size()-1);
		mCmsgSendMessageDelegater.notifyReadMessage(null);
	}


	/**
	 * Starts or expires countdowns for every row, using the time when any other participant last
	 * read the room.
	 */
	private void checkCountdownTime() {
		if(msg_list == null) return;
		
		String my_userkey = CocoDirector.getInstance().getMyUserkey();
		long last_read_time = getTargetReadTime();
		long now = System.currentTimeMillis();

		for(int i = 0 ; i < msg_list.size(); i++) {
			checkCountdownTime(msg_list.get(i), my_userkey, last_read_time, now);
		}
	}

	/**
	 * A "V" message with ui_rtime 0 has no countdown. A value below 1000 is seconds not yet
	 * started. A value of 1000 or more is an absolute expiry time, and past ones are queued for
	 * deletion.
	 */
	private void checkCountdownTime(TalkMessageModel msg_data, String my_userkey, long last_read_time, long now) {
		
		if(msg_data.sndenc == null) return;
		// System and screen-captured messages never count down. mdata that is not valid JSON is
		// logged and treated as a normal message.
		if(msg_data.sta.equals("V")) {
			
			// 시스템 메시지, 화면 캡쳐 메시지는 제외
			if (!TextUtils.isEmpty(msg_data.mdata)) {

				try {
					JSONObject mdata = new JSONObject(msg_data.mdata);
					
					boolean is_system_message = mdata.has("sysmsg");
					boolean is_screen_captured = mdata.has("screencaptured");
					
					if (is_system_message || is_screen_captured) {
						return;
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}

			if(msg_data.ui_rtime == 0) return;

			// The countdown starts when the message is from someone else, or when it is the user's
			// own and another participant has read up to it. Example: ui_rtime 10 at time T
			// becomes T + 10000, which is saved to the database.
			if(msg_data.ui_rtime < 1000) {
				if(!msg_data.sndenc.equals(my_userkey) || msg_data.rd <= last_read_time) {
					// Set expiration time here
					msg_data.ui_rtime = now + msg_data.ui_rtime*1000;
					mTalkMsgDbManager.updateMsgRtime(msg_data.mid, msg_data.ui_rtime);
				}
			} else if(msg_data.ui_rtime < now) {
				// Queued for deletion in onDestroy. The ticker removes it from the screen.
				addToBeDeletedMid(msg_data.mid);
			}
		}
	}

	/**
	 * 자신을 제외한 참여자 중 가장 나중에 읽은 시간
	 */
	public long getTargetReadTime() {
		// Takes the largest rd among participants other than the current user. With no read info,
		// or no other readers, the result is 0.
		ArrayList<TalkMsgReadInfo> readInfo = getTalkRoomReadInfo();
		long target_read_time = 0;
		if (readInfo != null) {
			String my_userkey = CocoDirector.getInstance().getMyUserkey();
			target_read_time = 0;
			for(TalkMsgReadInfo info : readInfo) {
				if(!TextUtils.equals(info.uidenc, my_userkey)) {
					if(target_read_time == 0) {
						target_read_time = info.rd;
					}
					target_read_time = Math.max(target_read_time, info.rd);
				}
			}
		}
		return target_read_time;
	}

	/**
	 * Ids are only removed from the database in onDestroy.
	 */
	private void addToBeDeletedMid(String mid) {
		toBeDeletedMids.add(mid);
	}

	/**
	 * Back closes the tutorial first, then the pull-down menu, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(hideTutorial()) return;
		if(hidePullDownMenu(true)) return;
		super.onBackPressed();
	}
	
	/**
	 * Looks in the room's participants first, then in all friend data. The participant built from
	 * friend data is not added to the room. Returns null if the key is unknown to both.
	 */
	public ParticipantDetail getParticipantInfo(String userkey) {
		if(talk_data != null && talk_data.szdetail != null) {
			for(ParticipantDetail part : talk_data.szdetail) {
				if(part.uidenc.equals(userkey)) return part;
			}
		}
			
		// The fallback copies relation too, so callers can tell retired or blocked users apart.
		FriendModel friend =  CocoDirector.getInstance().findWhatEverFriend(userkey);
		
		if (friend == null) return null;
		
		ParticipantDetail newParticipant = new ParticipantDetail();
		newParticipant.comment = friend.comment;
		newParticipant.nickname = friend.nickname;
		newParticipant.photoPath = friend.photourl;
		newParticipant.photoThumbPath = friend.photothumburl;
		newParticipant.uidenc = friend.userkey;
		newParticipant.suid = friend.serviceuserid;
		newParticipant.relation = friend.relation;
		
		return newParticipant;
	}
	
	/**
	 * The first participant who is not the current user. It only identifies the other person
	 * reliably in 1:1 rooms. Returns null when the user is alone.
	 */
	public ParticipantDetail getTalkTarget(){
		
		String my_userkey = CocoDirector.getInstance().getMyUserkey();
		for(ParticipantDetail part : talk_data.szdetail) {
			if(!part.uidenc.equals(my_userkey)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Rebuilds all date separators: existing ones are removed, then one is put before the first
	 * message and before each message whose day of the year differs from the previous message.
	 * Safe to run after any insert or removal.
	 */
	public void addDateSeparator() {
		
		if(msg_list == null) return;
		
		Calendar cal = Calendar.getInstance();
		TalkMessageModel prev_msg = null;
		for(int i = 0 ; i < msg_list.size(); i++) {
			
			TalkMessageModel msg = msg_list.get(i);
			boolean inserted = false;
			// Separators are never stored in the database, so old ones are dropped and rebuilt
			// here.
			if (msg.ui_date_sep) { //날짜 seperator 는 DB저장하지 않으므로 여기서 제거해주자. 
				msg_list.remove(i);
				i--;
				continue;
			}
			else if (prev_msg == null) {

				// Each insert goes at i, which pushes the message to i + 1, so i is bumped once
				// more below to move past it.
				msg_list.add(i, getTimeSeperator(msg));
				inserted = true;

			} else {
				// Compares Calendar.DAY_OF_YEAR in the default time zone. Example: 23:50 and 00:10
				// the next day give different days, so a separator goes between them.
				cal.setTimeInMillis(prev_msg.rd);
				int prevDay = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTimeInMillis(msg.rd);
				int curDay = cal.get(Calendar.DAY_OF_YEAR);

				if (prevDay != curDay) {
					
					msg_list.add(i, getTimeSeperator(msg));
					inserted = true;
				}
			}

			prev_msg = msg;
			// Skips the message that the inserted separator pushed to i + 1.
			if(inserted) {
				i++;
			}
		}
	}

	/**
	 * A separator takes its message's rd, has mtype 0 and sta "V", and is flagged ui_date_sep so
	 * the ticker and later rebuilds recognize it.
	 */
	private TalkMessageModel getTimeSeperator(TalkMessageModel msg) {
		
		TalkMessageModel data;
		data = new TalkMessageModel();
		data.mtype = 0;
		data.sta = "V";
		data.rd = msg.rd;
		data.ui_date_sep = true;
		return data;
	}

	private TalkMessageModel getSysAlertSeperator(TalkMessageModel msg) {

		TalkMessageModel data;
		data = new TalkMessageModel();
		data.mtype = 0;
		data.sta = "V";
		data.rd = msg.rd;
		data.ui_date_sep = true;
		return data;
	}
	
	/**
	 * Merges read info into talk_data.rz by uidenc, keeping the larger rd. New readers are
	 * appended. Example: stored A at 100, incoming A at 200 replaces it; incoming A at 50 is
	 * ignored.
	 */
	private void updateReadInfoData(ArrayList<TalkMsgReadInfo> new_list) {
		if(new_list == null) return;
		if(talk_data.rz == null) {
			talk_data.rz = new ArrayList<TalkMsgReadInfo>();
		}
		Iterator<TalkMsgReadInfo> new_itr = new_list.iterator();
		while(new_itr.hasNext()) {
			TalkMsgReadInfo info = new_itr.next();
			boolean found = false;
			Iterator<TalkMsgReadInfo> existing_itr = talk_data.rz.iterator();
			while(existing_itr.hasNext()) {
				TalkMsgReadInfo old_info = existing_itr.next();
				if(old_info.uidenc.equals(info.uidenc)) {
					found = true;
					// The list is changed during the walk, but the break right after means the
					// iterator is never advanced again.
					if(old_info.rd < info.rd) {
						talk_data.rz.remove(old_info);
						talk_data.rz.add(info);
						break;
					} else {
						break;
					}
				}
			}
			// Readers not yet known are added as they are.
			if(!found) {
				talk_data.rz.add(info);
			}
		}
	}
 
	/**
	 * Registered only between onResume and onPause, and runs on the main thread. Each action maps
	 * to a handler below. profile_changed needs no work here.
	 */
	private class MessageSentAndThreadUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
						
			if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.message_sent")) {
				
				receiveMessageSend(intent);
			} 
			else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.friends_updated")) {
				
				receiveFriendListUpdate(intent);
			} 
			else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.profile_changed")) {
				
			} 
			else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.message_updated")) {
				
				receiveMessageUpdated(intent);
				
			} 
			else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.thread_updated")) {
				
				// Updates for other rooms only refresh the unread badge. For this room, the model,
				// title and menu title are reloaded and the server is asked for unread messages.
				String tid = intent.getStringExtra("ba_tid");
				if(!TextUtils.equals(talk_data.tid, tid)) {
					updateTalkRoomMsgCount(CmsgServiceLocator.getInstance().get_unreadCnt());
					return;
				}
				TalkListDbManager dbManager = CocoDirector.getInstance().getTalkListDbManager();
				TalkModels.TalkRoomModel updated = dbManager.getTalkData(tid);
				if(updated != null) {
					talk_data = updated;
					
					String title = talk_data.getChatRoomTitle(context);
					mTitleTextView.setText(title);
					
					if (mCmsgTalkPullDownMenu != null) {
						
						mCmsgTalkPullDownMenu.setTitle();
					}
				}

				// Called even when the database has no copy of the room.
				CocoDirector.checkUnreadMessageFromServer(context, tid);
				
			} else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.message_add_push")) {
				
				PushMetaData metaData = (PushMetaData)intent.getSerializableExtra("meta");
				
			}
            else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.talk_unread_updated")) {
                updateTalkRoomMsgCount(CmsgServiceLocator.getInstance().get_unreadCnt());
            }
		}
		
		/**
		 * Merges a send result: returned messages and the sent message replace the local temp row
		 * "temp" + sentTime. Read info is merged and saved, and an NG-word system notice is added
		 * when flagged. Then separators, countdowns, the room's last message, the thread broadcast
		 * and the scroll all follow.
		 */
		private void receiveMessageSend(Intent intent) {

			TalkMsgResult result = (TalkMsgResult)intent.getSerializableExtra("ba_msg_sent_result");
			long sentTime = intent.getLongExtra("ba_msg_sent_time", 0);
			// A missing result or a zero send time means the broadcast has nothing to match to a
			// temp row.
			if (result == null || sentTime == 0) {
				return;
			}
			// Read info is merged and saved only when the result carries the sent message.
			TalkListDbManager dbManager = CocoDirector.getInstance().getTalkListDbManager();
			if(result.msg != null) {
				updateReadInfoData(result.messagereadinfo);
				dbManager.updateReadInfo(result.msg.tid, talk_data.rz, null);
			}
			String tempMid = "temp"+sentTime;
			TalkMessageModel actual_sent = null;
			// A message joins the list only if the database insert succeeds. Messages newer than
			// the sent message's md (when md > 0) are stored but not shown here.
			if(result.messages != null && msg_list != null) {
				Iterator<TalkMessageModel> itr = result.messages.iterator();
				while(itr.hasNext()) {
					TalkMessageModel msg = itr.next();
					if (!mTalkMsgDbManager.addTalkMsgData(msg)) {

						continue;
					}
					if(result.msg != null && msg_list != null) {

						// Example: sent md 500 and a returned message at md 600 means the 600
						// message is stored only.
						if (result.msg.md > 0 && msg.md > result.msg.md) {

						} else {

							msg_list.add(msg);
						}
					} else {

						msg_list.add(msg);
					}
					actual_sent = msg;
				}
			}
			// The temp row is searched from the end, since it was appended last. Example: sentTime
			// 12345 gives mid "temp12345".
			if(result.msg != null && msg_list != null) {
				// temp msg 찾아서 지우기
				for(int i = msg_list.size() - 1 ; i >= 0; i--) {
					TalkMessageModel msg = msg_list.get(i);
					if(msg != null && msg.mid != null && msg.mid.equals(tempMid)) {
						msg_list.remove(i);
						// DB로 그대로 처리될수 있으니 delete queue 에 넣자.
						addToBeDeletedMid(msg.mid);
						break;
					}
				}
				// The sent message replaces the temp row only when the database accepts it.
				if (!mTalkMsgDbManager.addTalkMsgData(result.msg)) {

				} else {

					msg_list.add(result.msg);
					actual_sent = result.msg;
				}
			}
			// sysalert 1 adds a local system message built in sysmsg mdata format and shows the
			// long warning dialog.
			if (result.sysalert == 1){
				// NG 워드 경고 시스템 메시지 추가
				long nowTime = System.currentTimeMillis();
				
				final TalkMessageModel pocketTalkData = new TalkMessageModel();
                pocketTalkData.mid = "SYSTEM_MESSAGE" + sentTime;
                pocketTalkData.tid = "SYSTEM_MESSAGE";
                pocketTalkData.txt = "test";
                pocketTalkData.rd = nowTime;
                pocketTalkData.md = nowTime;
                pocketTalkData.sndenc = "SYSTEM_MESSAGE";
                final String shortTitle = getString(R.string.l_talk_his_ngword_warning);
                final String longTitle = getString(R.string.l_talk_his_ngword_warning_long);
                // The short warning text is placed into the JSON unescaped, so it must not contain
                // quotes or backslashes.
                pocketTalkData.mdata = "{\"sysmsg\":{\"type\":\"cm-l.sysmessage\", \"msg\":\"" + shortTitle + "\"}}"; 
                pocketTalkData.mtype = 0;
                pocketTalkData.sta = "V";
                
                if (!mTalkMsgDbManager.addTalkMsgData(pocketTalkData)) {
					
				} else {

					  msg_list.add(pocketTalkData);
				}
                
                // The dialog's button only logs.
                SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, longTitle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						DebugManager.logd("test");
					}
				});
				
                dialog.show(getSupportFragmentManager(), null);
			}
			
			// Countdowns are checked before separators are rebuilt, which does not change rd or
			// ui_rtime on any row.
			checkCountdownTime();
			mCmsgSendMessageDelegater.notifyReadMessage(null);
			addDateSeparator();
			// The room's last message is updated only when something new was actually stored.
			if(actual_sent != null) {

				dbManager.updateLastTalkMsg(actual_sent.tid, CocoDirector.getInstance().getThreadDisplayMessage(actual_sent), actual_sent.md);
				notifyThreadUpdated();
			}
			runOnUiThread(justScrollDownList);
			
			//메시지 전송을 알린다
			reportMsgSendToPokecolo();
		}

		/**
		 * Reloads the room when a friend update names one of its participants, so titles, menu
		 * buttons and bubbles show the new data.
		 */
		private void receiveFriendListUpdate(Intent intent) {
			
		
			if(talk_data == null) return;
			
			PushMetaData pushMeta = (PushMetaData) intent.getSerializableExtra("ba_push_meta");
			
			if (talk_data.szdetail == null || pushMeta == null) {
				
				return ;
			}
			
			
			boolean isInList = false;
			
			for (ParticipantDetail participantData : talk_data.szdetail) {
				
				// pushMeta.sukey is matched against each participant's uidenc.
				if (participantData.uidenc.equals(pushMeta.sukey)) {
					
					isInList = true;break;
				}
			}
			
			// If the room is missing from the database, the old model stays.
			if (isInList) {
				
				TalkListDbManager dbManager = CocoDirector.getInstance().getTalkListDbManager();
				TalkModels.TalkRoomModel updated = dbManager.getTalkData(talk_data.tid);
				
				if(updated == null) {
					
					return ;
				}
				talk_data = updated;
				
				String title = talk_data.getChatRoomTitle(getBaseContext());
				mTitleTextView.setText(title);

				if (mCmsgTalkPullDownMenu != null) {
					mCmsgTalkPullDownMenu.setTitle();
					mCmsgTalkPullDownMenu.setButtons();
				}
				
				adapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Merges read info for this room, then loads any newer messages and rescrolls. Broadcasts
		 * for other rooms are ignored.
		 */
		private void receiveMessageUpdated (Intent intent) {
			DebugManager.logd("BROADCAST_MESSAGE_UPDATED received in CmsgTalkActivity... " + talk_data);
			if(talk_data == null) return;
			
			String tid = intent.getStringExtra("ba_tid");
			if(!talk_data.tid.equals(tid)) return;

			// A null extra leaves the read info as it was.
			ArrayList<TalkMsgReadInfo> readInfo = (ArrayList<TalkMsgReadInfo>)intent.getSerializableExtra("ba_read_info");
			updateReadInfoData(readInfo);
			
			String my_userkey = CocoDirector.getInstance().getMyUserkey();
			
			DebugManager.logd("!!!! rz size? "+talk_data.rz.size());
			for(TalkMsgReadInfo info : talk_data.rz) {
				if(!info.uidenc.equals(my_userkey)) {
					DebugManager.logd("!!!! read time? "+info.rd+", "+DateFormatUtility.getTimeStringOfTime(info.rd));
					break;
				}
			}

			// New messages are loaded before the scroll is posted, so the scroll sees the new
			// count.
			updateMessageList();
			Handler h = new Handler();
			h.post(updateAndScrollDownList);
			
		}
	}

	public void setTitle() {
	}

	/**
	 * May be called from the receiver or elsewhere; the view work is posted to the UI thread. 0 or
	 * below hides the badge. 100 or more shows "99" plus a marker; for example 150 shows "99+".
	 */
	public void updateTalkRoomMsgCount(final int unread_msg_count) {

		runOnUiThread(() -> {
			
			if (unread_msg_count <= 0) {
				
				findViewById(R.id.i_lay_unread_talk).setVisibility(View.GONE);
				
			} else {

				findViewById(R.id.i_lay_unread_talk).setVisibility(View.VISIBLE);

				TextView mUnreadMsgCountText = (TextView)findViewById(R.id.i_txt_unread_talk);
				
				mUnreadMsgCountText.setVisibility(View.VISIBLE);
				
				if (unread_msg_count < 100) {
					
					mUnreadMsgCountText.setText("" + unread_msg_count);
					findViewById(R.id.i_txt_unread_plus_talk).setVisibility(View.GONE);
					
				} else {
					
					mUnreadMsgCountText.setText("99");
					findViewById(R.id.i_txt_unread_plus_talk).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	
	/** 보여주는 부분은 히스토리를 참조하여 표현 */
	private void updateMessageList() {
		// Appends messages after the newest shown row's rd, then reports read status and rebuilds
		// separators, checks countdowns and redraws. Creates the list if it is still null.
		DebugManager.logd("updateMessageList.... ");
		if(msg_list == null) {
			msg_list = new CmsgMessageList();
		}
		long last_msg_read_time = 0;
		if(msg_list != null && msg_list.size() > 0) {
			// The last row is a real message, since separators only go in front of messages.
			// Example: last rd 5000 asks the database for messages from 5000.
			last_msg_read_time = msg_list.get(msg_list.size()-1).rd;
		}
		final ArrayList<TalkMessageModel> updated_msg_list = mTalkMsgDbManager.getTalkMsgFrom(last_msg_read_time);
		// Read notice and separators are only redone when the query returned something. Countdowns
		// and the redraw run every time.
		if(updated_msg_list != null) {
			msg_list.addAll(updated_msg_list);
			mCmsgSendMessageDelegater.notifyReadMessage(null);
			addDateSeparator();
		}
		
		checkCountdownTime();

		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	* 채팅방 read 정보를 반환해준다.
	 */
	public ArrayList<TalkMsgReadInfo> getTalkRoomReadInfo() {
		
		// Returns talk_data.rz itself, not a copy, so later merges show through. Null when no room
		// is loaded.
		if (talk_data != null) {
			
			return talk_data.rz;
		} 
		
		 return null;
	}
	
	/**
	 * index must be 0 to 2, matching the ids loaded in onResume. Valid only while the pool from
	 * onResume has not been released.
	 */
	public void playSound(int index) {
		mSoundEffects.play(sounds[index], 1, 1, 1, 0, 1f);
	}

	/**
	 * Makes a translucent full-screen overlay on first use and reuses it after that. Each call
	 * empties it and makes it visible, so callers add content after calling. Tapping it hides it.
	 */
	public FrameLayout createTutorialLayer() {
		if(tutorialLayer == null) {
			tutorialLayer = new FrameLayout(getBaseContext());
			tutorialLayer.setBackgroundColor(0xAA000000);
			tutorialLayer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideTutorial();
				}
			});
			
			((FrameLayout)findViewById(R.id.i_lay_background)).addView(tutorialLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		tutorialLayer.setVisibility(View.VISIBLE);
		tutorialLayer.removeAllViews();
		return tutorialLayer;
	}


	/**
	 * Returns true only if it hid a visible overlay, so onBackPressed can consume the back press.
	 */
	public boolean hideTutorial() {
		if(tutorialLayer == null) return false;
		if(tutorialLayer.getVisibility() == View.VISIBLE) {
			tutorialLayer.setVisibility(View.GONE);
			tutorialLayer.removeAllViews();
			return true;
		}
		return false;
	}

	/**
	 * Clears the draft, sets or clears the blocked hint, and turns the field, the more button and
	 * the send button on or off together.
	 */
	public void enableMessageField(boolean enable) {
		EditText edit = (EditText)findViewById(R.id.i_edt_message);
		edit.setText("");
		if(enable) {
			edit.setHint("");
		} else {
			edit.setHint(R.string.l_talk_field_blocked);
		}
		edit.setEnabled(enable);
		findViewById(R.id.i_btn_more).setEnabled(enable);
		findViewById(R.id.i_btn_send).setEnabled(enable);
	}
	
	/**
	 * Shown once per install: the i_knock flag is set as soon as the overlay is filled. Returns
	 * false when it was shown before.
	 */
	private boolean showKnockKnockTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if(prefs.getBoolean("jp.elbeza.ccnmsg.pref.i_knock", false)) return false;
		FrameLayout tutorial = createTutorialLayer();
		int side_padding = getResources().getDimensionPixelSize(R.dimen.cv_dp_30);
		TextView content = new TextView(getBaseContext());
		content.setTextSize(20);
		content.setTextColor(0xFFFFFFFF);
		content.setTypeface(null, Typeface.BOLD);
		content.setText(R.string.m_talk_tu_knock_knock);
		content.setGravity(Gravity.CENTER);
		content.setPadding(side_padding, 0, side_padding, 0);
		
		content.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_n_tutorial_knock, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		tutorial.addView(content, params);
		
		prefs.edit().putBoolean("jp.elbeza.ccnmsg.pref.i_knock", true).commit();
		
		return true;
	}
	
	/**
	 * Shown once per install through the i_font_change flag. The text and arrow sit at the bottom
	 * right, near the send button.
	 */
	private boolean showFontChangeTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if(prefs.getBoolean("jp.elbeza.ccnmsg.pref.i_font_change", false)) return false;
		FrameLayout tutorial = createTutorialLayer();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		LinearLayout container = new LinearLayout(getBaseContext());
		container.setOrientation(LinearLayout.VERTICAL);
		TextView content = new TextView(getBaseContext());
		content.setText(R.string.m_talk_tu_about_send);
		content.setTextColor(0xFFFFFFFF);
		content.setGravity(Gravity.CENTER);
		content.setTypeface(null, Typeface.BOLD);
		// The text box takes half the screen width and is aligned right.
		LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(dm.widthPixels/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		text_param.gravity = Gravity.RIGHT;
		container.addView(content, text_param);
		ImageView arrow = new ImageView(getBaseContext());
		LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		img_param.gravity = Gravity.RIGHT;
		container.addView(arrow, img_param);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.cv_dp_20);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cv_dp_40);
		
		tutorial.addView(container, params);
		
		prefs.edit().putBoolean("jp.elbeza.ccnmsg.pref.i_font_change", true).commit();
		
		return true;
	}

	/**
	 * The only way shown to pass the room id that onCreate requires.
	 */
	public static Intent newIntent(Context context, String tid) {
		Intent intent = new Intent(context, CmsgTalkActivity.class);
		intent.putExtra(BUNDLE_PARAM_TID, tid);
		return intent;
	}

	/**
	 * Turns friends into a JSONArray of their userkeys, for example ["k1","k2"], by serializing a
	 * String array with Gson and parsing it back. Returns null if parsing fails.
	 */
	private JSONArray makeUserkeyList(ArrayList<FriendModel> friends) {
		int size = friends.size();
		String[] userkeys = new String[size];
		for(int i = 0; i < size; i++) {
			userkeys[i] = friends.get(i).userkey;
		}
		
		JSONArray userkeyList = null;
		String json = new Gson().toJson(userkeys);
		try {
			userkeyList = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userkeyList;
	}

	/**
	 * 멤버 리스트 화면으로 이동 (자신을 맨 앞에, 나머지는 닉네임 순)
	 */
	public void goMemberListActivity() {
		// Lists the current user first, marked as myself, then the others sorted by nickname.
		// Opens the member list with the seats left, and the result comes back as 37702.
		ArrayList<FriendModel> members = new ArrayList<FriendModel>();
		ArrayList<FriendModel> others = new ArrayList<FriendModel>();
		String my_userkey = CocoDirector.getInstance().getMyUserkey();
		for(ParticipantDetail part : talk_data.szdetail) {
			if(part.uidenc.equals(my_userkey)) {
				part.relation = FriendDataConstants.RELATION_MYSELF;
				FriendModel me = part.getFriendModel();
				me.relation = FriendDataConstants.RELATION_MYSELF;
				members.add(me);
				continue;
			}
			others.add(part.getFriendModel());
		}
		// Only the others are sorted, so the current user stays at position 0.
		Collections.sort(others, new NicknameComparator());
		members.addAll(others);
		
		// Example: mxm "20" with 5 participants gives 15 seats left. A non-numeric mxm leaves the
		// limit at 50.
		int max_members = 50;
		try {
			max_members = Integer.parseInt(talk_data.mxm);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		int member_count = 0;
		for(ParticipantDetail part : talk_data.szdetail) {
			member_count++;
		}
		
		Intent intent = new Intent(this, CmsgSimpleListActivity.class);
		intent.putExtra("ba_title", getString(R.string.l_talk_title_members));
		intent.putExtra("ba_type", CmsgSimpleListActivity.ListType.SHOW_MEMBER_LIST);
		intent.putExtra("ba_opt_list", members);
		intent.putExtra("i_leftmember", max_members - member_count);
		intent.putExtra("ba_anim", new int[] { R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right });
		startActivityForResult(intent, 37702);
	}

	/**
	 * Opens a single-profile popup from the title. Retired users get a notice, and "TNPC_" rooms
	 * show nothing. The go-to-talk action is hidden since the user is already in this talk.
	 */
	private void showCmsgProfilePopup(FriendModel friend) {
		if(friend == null) return;
		
		if (friend.relation == FriendDataConstants.RELATION_RETIRED) {
			new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null).show(getSupportFragmentManager(), null);
			return;
		}
		
		if (talk_data != null && !StringUtil.isEmptyString(talk_data.tid) && talk_data.tid.startsWith("TNPC_")) {
			return;
		}
		
		ArrayList<FriendModel> list = new ArrayList<FriendModel>();
		list.add(friend);
		CmsgProfilePopup popup = CmsgProfilePopup.newInstance();
		// Changes made in the popup redraw the timeline on the UI thread, so updated names or
		// icons show in the bubbles.
		popup.setOnDataModifiedListener((type, value) -> runOnUiThread(() -> {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}));
		popup.set_hideGoTalk(true);
		popup.setProfileList(list, 0);
		popup.show(getSupportFragmentManager(), null);
	}

	/**
	 * The pick comes back in onListItemClick as REQUEST_CODE_SIMPLE_LIST_SAVE.
	 */
	public void showExportListDialog() {
		SimpleListDialog.showMe(getSupportFragmentManager(), REQUEST_CODE_SIMPLE_LIST_SAVE, "", R.array.a_talk_history_export_opts);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		DebugManager.logd("poketalk", " === 1 ==== onClick");
	}
	
	/**
	 * The row view is cast to TT_TalkBubble. A long press opens the edit list only when the
	 * bubble's content has edit items.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		TT_TalkBubble bubble = (TT_TalkBubble)view;
		
		DebugManager.logd("poketalk", " === 2 ==== OnLongClickListener");
		
		if (bubble != null && bubble.getContentView() != null && bubble.getContentView().getEditItems()!= null && bubble.getContentView().getEditItems().length > 0) {

			showBubbleEditButton(bubble.getContentView());
			
		} else {
			
			// Returning false leaves the long press unconsumed when there is nothing to edit.
			return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * Bubble 롱클릭시 보여주는 편집 메뉴
	 * @param selected
	 */
	public void showBubbleEditButton(IBubbleContentView selected) {
		// The bubble is stored first, because the list pick is delivered later through
		// onListItemClick.
		this.selectedBubble = selected;
		
		SimpleListDialog.showMe(getSupportFragmentManager(),  REQUEST_CODE_SIMPLE_LIST_BUBBLE_EDIT, getString(R.string.l_talk_edit_title), selected.getEditItems());
	}
    
	private void checkSendPokeshow() {

		//Poke 를 받은경우 pokeshow show
		if (StringUtil.isEmptyString(pokePath) == false && pokePath.length() > 5) {
			
			// Only paths longer than 5 characters are sent. The path is cleared right after, so
			// later resumes do not send it again.
			final Uri uri = Uri.fromFile(new File(pokePath));
			mCmsgSendMessageDelegater.sendPhotoToAmasonS3(uri);
			
			//한번만 호출하도록 한다.
			pokePath = "";
		}
	}
	
	/**
	 * Button click dispatcher, called from layout clicks and from the font changer. Add friend,
	 * send, report, block, more and jump-to-last are each handled by view id.
	 */
	public void handleButtons (View v) {
		
		int itemId = v.getId();
		
		CocoDirector instance = CocoDirector.getInstance();

		
		switch(itemId) { // 선택된 메뉴 ID 값
		case R.id.i_btn_add: // 친구로 추가
			FriendModel target = null;
			String my_userkey = instance.getMyUserkey();
			// The friend request goes to the first participant who is not the current user. With
			// no such participant, nothing happens.
			for(ParticipantDetail part : talk_data.szdetail) {
				if(part.uidenc.equals(my_userkey)) {
					continue;
				} else {
					target = new FriendModel();
					target.userkey = part.uidenc;
					target.nickname = part.nickname;
					target.comment = part.comment;
					target.serviceuserid = part.suid;
					target.photothumburl = part.photoThumbPath;
					target.photourl = part.photoPath;
					break;
				}
			}
			if(target == null) return;
			instance.addNewFriend(target, new CmsgCompleteListener() {
				
				@Override
				public void onComplete(CocoResultModel serviceResult, Object dataModel) {
					if(serviceResult.isSuccess()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
							}
						});
					}
				}
			});
			
			break;
		// Sends the text after sendCheck passes. The trimmed text must be between 1 and the
		// configured maximum length, but the raw text, spaces included, is what gets sent.
		// Example: "  hi " trims to "hi" (2 characters), so it passes and goes out unchanged.
		case R.id.i_btn_send: // 메시지 전송
		{
			if(sendCheck())return;
			
			final EditText i_edt_message = (EditText)findViewById(R.id.i_edt_message);
			
			String msg = i_edt_message.getText().toString();
			String test = "";
			
			if (!TextUtils.isEmpty(msg)) {
				test = trimWhitespace(msg);
			}
				
			int max_comment_length = getResources().getInteger(R.integer.onetoone_max_comment_length);
			
			//공백만 입력되었거나 최대 길이를 넘었을 때 예외처리.
			if(TextUtils.isEmpty(msg) ||  TextUtils.isEmpty(test) || (test.length() <= 0 || test.length() > max_comment_length)) {

				// Rejected input gets a notice, and the field is cleared when it is dismissed.
				String data_message = getResources().getString(R.string.onetoonetalk_fail_message_sent);
				SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, data_message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

						i_edt_message.setText("");
						i_edt_message.invalidate();
					}
				});
				dialog.show(getSupportFragmentManager(), null);

			} else {

				// The field is cleared before sending, and the font size goes back to 14 after, so
				// the next message uses the default size.
				i_edt_message.setText("");
				mCmsgSendMessageDelegater.sendTextMessage(msg, (int)mCurrentSendTextSize);
				mCurrentSendTextSize = 14f;
			}
			break;
		}
		case R.id.i_btn_report: // 신고
			// The reason pick comes back in onListItemClick as REQUEST_CODE_SIMPLE_LIST_REPORT.
			String shortTitle = getString(R.string.m_talk_unknown_will_be_reported);
			
			SimpleListDialog.showMe(getSupportFragmentManager(),  REQUEST_CODE_SIMPLE_LIST_REPORT, shortTitle, R.array.a_talk_report_options);
			break;
		case R.id.i_btn_block: // 차단
			
			// The block goes against the first participant who is not the current user. On success
			// the pane is hidden and input disabled.
			final FriendModel target2 = new FriendModel();
			String my_userkey2 = instance.getMyUserkey();
			
			for(ParticipantDetail part : talk_data.szdetail) {
				if(part.uidenc.equals(my_userkey2)) {
					continue;
				} else {
					target2.userkey = part.uidenc;
					target2.nickname = part.nickname;
					target2.photothumburl = part.photoThumbPath;
					target2.serviceuserid = part.suid;
					break;
				}
			}
			instance.blockSingleFriend(target2, new CmsgCompleteListener() {

				@Override
				public void onComplete(CocoResultModel serviceResult, Object dataModel) {
					if(serviceResult.isSuccess()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.i_lay_unknown_user).setVisibility(View.GONE);
								enableMessageField(false);
							}
						});
						
					}
				}
			});
			break;
		// Opens the pokeshow picker and hides the keyboard.
		case R.id.i_btn_more:	
			toggleSendOption();
			hideKeyboard();
			break;
		case R.id.i_btn_scroll_to_last:
			messageTimeline.setSelection(msg_list.size()-1);
			findViewById(R.id.i_btn_scroll_to_last).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	
	}

	/**
	 * Opens the shared list screen in pokeshow-select mode. The pick comes back as 37770 and is
	 * sent as a photo.
	 */
	private void toggleSendOption() {
		
		DebugManager.logd("ibAlbrum clicked");
		Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.CMSG_SELECT_POKESHOW);
		startActivityForResult(intent, 37770);
	}

	/**
	 * 메시지 전송하기 전에 회원 체크 하는 부분 추가
	 */
	private boolean sendCheck() {
		
		// Returns true, after showing a notice, when sending must stop. It checks the talk ban
		// first, then the id ban, then the friend relation in 1:1 rooms.
		if(CmsgServiceLocator.getInstance().cmsgTalkBanChk()) {
			
			SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.cmsg_fail_baned), null);
			dialog.show(getSupportFragmentManager(), null);
			return true;
		} 
		
		if(CmsgServiceLocator.getInstance().cmsgIdBanChk()) {
			
			SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.cmsg_fail_id_ban), null);
			dialog.show(getSupportFragmentManager(), null);
			return true;
		}
		
		// In 1:1 rooms only friends and favorites may be messaged. "MrConnect" and "TNPC_" rooms
		// are exempt.
		if (talk_data.type.equals("N")) { // 1:1 Talk
			
			ParticipantDetail target = getTalkTarget();
			int relation = FriendDataConstants.RELATION_NONE;
			if (target != null) {
				// A failed lookup, or a missing target, leaves RELATION_NONE, which blocks the
				// send.
				try {
					relation = CocoDirector.getInstance().getRelation(target.uidenc);
				} catch (Exception e) {
				}
			}
			
			if (!(relation == FriendDataConstants.RELATION_FRIEND 
					|| relation == FriendDataConstants.RELATION_FAVORITE 
					|| talk_data.tid.equals("MrConnect") 
					|| talk_data.tid.startsWith("TNPC_"))) {
				String msg = getString(R.string.l_talk_cmsg_no_friend);
				SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, msg, null);
				dialog.show(getSupportFragmentManager(), null);
				return true;
			}
		}


		return false;
	}

	/**
	 * Reports a sent message to the service locator. In 1:1 rooms the value passed is the other
	 * person's suid parsed as an int, or 0 if it is not numeric. Other rooms pass 0. A 1:1 room
	 * with no other participant reports nothing.
	 */
	private void reportMsgSendToPokecolo() {
		
		int opacity = 0;
		if(talk_data.type.equals("N")) {
			ParticipantDetail p = getTalkTarget();
			
			if (p == null) return;
			
			try {
				
				opacity = Integer.parseInt(p.suid);
			}catch (NumberFormatException e) {
				
			}
			
		} 
		
		CmsgServiceLocator.getInstance().onTalkMessageSentActioned(opacity);
	}
 
	/**
	 * Stores the message for the report flow and opens the reason list. The pick comes back as
	 * REQUEST_CODE_SIMPLE_LIST_CMSG_REPORT.
	 */
	public void reportBubbleMessage(TalkMessageModel msg) {
		
		String shortTitle;
		reportmodel = msg;
		shortTitle = getString(R.string.m_cmsg_talk_unknown_will_be_reported);
		
		SimpleListDialog.showMe(getSupportFragmentManager(),  REQUEST_CODE_SIMPLE_LIST_CMSG_REPORT, shortTitle, R.array.a_cmsg_talk_report_options);
	}
}
