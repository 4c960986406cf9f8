/*
 * Hosts the one-to-one talk screen by swapping list fragments in a single container and setting
 * the header buttons to match whichever fragment is shown. onCreate installs the talk list, and if
 * the intent carries a friend it opens that talk room straight over the list. Fragment callbacks
 * then push the friend list or a talk room onto the back stack, and both the back key and the back
 * button pop everything back to the talk list. Edit, cancel and close are announced through local
 * broadcasts. While the director flag is on, a local receiver opens profile dialogs between
 * onResume and onPause.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.MessageListFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.PoketomoListFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.TalkListAdapter;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.TalkListFragment;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class OneToOneTalkActivity extends AbstractActivity implements
		View.OnClickListener,
		TalkListFragment.OnStartTalkButtonClickListener,
		PoketomoListFragment.OnStartOneToOneTalkButtonClickListener,
		TalkListFragment.OnTalkThreadItemClickListener,
		TalkListFragment.OnTalkListEnterListener,
		TalkListFragment.OnLoadTalkListCompleteListener,
		MessageListFragment.OnMessageListEnterListener,
		TalkListFragment.OnCloseTalkListListener {

	private static final String TAG = OneToOneTalkActivity.class.getCanonicalName();

	private static final String BUNDLE_PARAM_USER = "bundle_param_user";
	/**
	 * Sent locally by onCloseButtonClick just before this activity finishes.
	 */
	public static final String ACTION_CLOSE_ACTIVITY = OneToOneTalkActivity.class.getCanonicalName() + ".ACTION_CLOSE_ACTIVITY";

	/**
	 * Handled by mBroadcastReceiver, which opens the profile for the int extra "mid".
	 */
	public static String ACTION_OPEN_PROFILE = OneToOneTalkActivity.class.getCanonicalName() + ".action_open_profile";


	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the front and closes activities above
	 * it, instead of stacking a second talk screen.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, OneToOneTalkActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * The friend is passed as a Serializable extra; onCreate reads it back and jumps straight into
	 * that talk room.
	 */
	public static Intent newIntent(Context context, FriendItem user) {
		Intent intent = OneToOneTalkActivity.newIntent(context);
		intent.putExtra(BUNDLE_PARAM_USER, user);
		return intent;
	}

	/**
	 * Each fragment callback below sets the visibility of all three for the fragment it announces.
	 */
	private ImageButton mEditButton;
	private ImageButton mCancelButton;
	private ImageButton mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without director info the screen cannot run, so it returns result code 11 and finishes
		// before any view is set up; onStartTalkButtonClick uses the same exit.
		if (PocketColonyDirector.getInstance().checkInfoExists() == false) {
			setResult(11);
			finish();
			return;
		}

		// Cleared again in onDestroy.
		PocketColonyDirector.getInstance().setOpenActivityMode(true);

		setContentView(R.layout.activity_onetoone_talk);

		findViewById(R.id.close_button).setOnClickListener(this);

		mEditButton = (ImageButton) findViewById(R.id.edit_button);
		// All three header buttons start hidden until a fragment callback reports what is shown.
		mEditButton.setVisibility(View.INVISIBLE);
		mEditButton.setOnClickListener(this);

		mCancelButton = (ImageButton) findViewById(R.id.cancel_button);
		mCancelButton.setVisibility(View.INVISIBLE);
		mCancelButton.setOnClickListener(this);

		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mBackButton.setVisibility(View.INVISIBLE);
		mBackButton.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();

		// After recreation the fragment manager may already hold the talk list under its tag, so
		// that instance is reused rather than duplicated.
		Fragment oneToOne = fm.findFragmentByTag(TalkListFragment.FRAGMENT_TAG);
		if(oneToOne == null){
			oneToOne = TalkListFragment.getInstance();
		}

		FragmentTransaction ft = fm.beginTransaction();
		// Not added to the back stack: the talk list is the root that back navigation returns to.
		ft.replace(R.id.list_container, oneToOne, TalkListFragment.FRAGMENT_TAG);
		ft.commitAllowingStateLoss();

		Intent intent = getIntent();
		if( intent.hasExtra(BUNDLE_PARAM_USER) ){
			FriendItem user = (FriendM.FriendItem) intent.getSerializableExtra(BUNDLE_PARAM_USER);
			if (user != null) {

				// The list transaction is queued first, so the talk room lands above the list and
				// back returns to it.
				moveToTalkRoom(user);

			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		SoundHelper.pauseBgm();
		if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED == true){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This activity is not a ConnectCheckActivity, so the network check runs on every resume.
		if(ConnectCheckActivity.class.isInstance(this) == false){
			Util.checkNetworkStatus(this);
		}

		SoundHelper.resumeBgm();

		if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED == true){

			registerLayerActionListener();

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_OPEN_PROFILE);
			filter.addAction("action_close_activity_if_you_need");
			LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PocketColonyDirector.getInstance().setOpenActivityMode(false);

		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// Drops the talk list's stored PREF_KEY_LAST_UT value so it does not carry into the next
		// opening of this screen; commit writes synchronously before the activity goes away.
		editor.remove(TalkListFragment.PREF_KEY_LAST_UT);

		editor.commit();


		if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		}
	}


	@Override
	public void onBackPressed() {

		FragmentManager fm = this.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		// Pops back to just before the first entry, inclusive, so one press clears every pushed
		// fragment. Example: talk list, then friend list, then a talk room gives two entries, and
		// one press returns to the talk list. With no entries the activity closes.
		if (count > 0) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
			fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else {
			super.onBackPressed();
		}
	}



	@Override
	public void onClick(View view) {

		// Every header button plays the same click sound before dispatch.
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		switch(view.getId())
		{
			case R.id.back_button:		//戻るボタン
				onBackButtonClick();
				break;

			case R.id.cancel_button:	//キャンセルボタン
				onCancelButtonClick();
				break;

			case R.id.close_button:		//閉じるボタン
				onCloseButtonClick();
				break;

			case R.id.edit_button:		//編集ボタン
				onEditButtonClick();
				break;
		}
	}

	@Override
	public void onStartTalkButtonClick() {

		StartUpAuthM authInfo = PocketColonyDirector.getInstance().getStartUpAuth();
		// Same exit as onCreate when startup auth is missing.
		if( authInfo == null )
		{
			setResult(11);
			finish();
			return;
		}

		// A ban flag of "L" blocks starting new talks. A notification dialog explains this when
		// the string resource is non-empty, and the friend list is not opened.
		if (TextUtils.equals(authInfo.banFlag, "L")) {

			String message = getString(R.string.onetoonetalk_fail_message_sent_coz_community_baned);

			if( StringUtil.isEmptyString(message) == false )
			{
				Bundle bundle = NotificationDialog.makeBundle("", message);
				showDialog(58764, bundle);
			}

			return;
		}

		mCancelButton.setVisibility(View.INVISIBLE);
		mEditButton.setVisibility(View.INVISIBLE);
		mBackButton.setVisibility(View.VISIBLE);

		FragmentManager fm = getSupportFragmentManager();
		PoketomoListFragment friendList = PoketomoListFragment.newInstance();

		FragmentTransaction ft = fm.beginTransaction();
		// Back-stacked without a name so that back returns to the talk list.
		ft.addToBackStack(null);
		ft.replace(R.id.list_container, friendList);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onStartOneToOneTalkButtonClickListener(FriendItem user) {
		moveToTalkRoom(user);
	}

	@Override
	public void onTalkThreadItemClickListener(FriendItem user, int unreadCount, long schedule) {

		moveToTalkRoom(user, unreadCount, schedule);

	}

	@Override
	public void onTalkListEnter() {
		// Called when the talk list shows again; all header buttons hide until
		// onLoadTalkListComplete reports the loaded state.
		try {
			mCancelButton.setVisibility(View.INVISIBLE);
			mEditButton.setVisibility(View.INVISIBLE);
			mBackButton.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageListEnterListener() {
		// A talk room is on top, so only the back button is shown.
		try {
			mCancelButton.setVisibility(View.INVISIBLE);
			mEditButton.setVisibility(View.INVISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadTalkListComplete(int count, TalkListAdapter.Mode currentMode) {
		// The back button is hidden because the talk list is the root; the edit and cancel toggles
		// follow the adapter mode.
		mBackButton.setVisibility(View.INVISIBLE);

		if (currentMode == TalkListAdapter.Mode.EDIT) {
			mEditButton.setVisibility(View.INVISIBLE);
			mCancelButton.setVisibility(View.VISIBLE);
		}else {
			mEditButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.INVISIBLE);
		}

		// An empty list has nothing to edit, so both toggles hide whatever the mode. For example,
		// count 0 in EDIT mode first shows cancel and then hides it.
		if (count == 0) {
			mEditButton.setVisibility(View.INVISIBLE);
			mCancelButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCloseTalkList() {

		DebugManager.printLog("-------- onCloseTalkList ----------");

		// Closing from the list takes the same broadcast-and-finish path as the close button.
		onCloseButtonClick();
	}



	/**
	 * トークルームに移動する。
	 * @param user
	 */
	private void moveToTalkRoom(FriendItem user, int unreadCount, long schedule) {

		// unreadCount and schedule are passed to MessageListFragment.newInstance unchanged.
		mCancelButton.setVisibility(View.INVISIBLE);
		mEditButton.setVisibility(View.INVISIBLE);
		mBackButton.setVisibility(View.VISIBLE);

		FragmentManager fm = getSupportFragmentManager();
		MessageListFragment messageListFragment = MessageListFragment.newInstance(user, unreadCount, schedule);

		FragmentTransaction ft = fm.beginTransaction();
		// This is a named back-stack entry. Coming from the friend list, it makes two entries, and
		// onBackPressed pops both, landing on the talk list rather than the friend list.
		ft.addToBackStack(MessageListFragment.FRAGMENT_TAG);
		ft.replace(R.id.list_container, messageListFragment, MessageListFragment.FRAGMENT_TAG);
		ft.commitAllowingStateLoss();
	}

	/**
	 * トークルームに移動する。
	 * @param user
	 */
	private void moveToTalkRoom(FriendItem user) {

		// A talk opened from a friend rather than from an existing thread gets zero for both the
		// unread count and the schedule.
		moveToTalkRoom(user, 0, 0);
	}


	/**
	 * 閉じるボタンをクリック
	 */
	public void onCloseButtonClick() {
		// Broadcast before finishing so that local receivers of ACTION_CLOSE_ACTIVITY can react to
		// the talk screen closing.
		Intent intent = new Intent(ACTION_CLOSE_ACTIVITY);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		finish();
	}

	/**
	 * 編集ボタンをクリック
	 */
	private void onEditButtonClick() {
		// Local receivers are told to enter edit mode; the header switches to cancel without
		// waiting for them.
		Intent intent = new Intent("action_edit_button_click");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		mEditButton.setVisibility(View.INVISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * キャンセルボタンをクリック
	 */
	private void onCancelButtonClick() {
		// Mirror of onEditButtonClick, switching the header back to edit.
		Intent intent = new Intent("action_cancel_button_click");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		mEditButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * バックボタンをクリック
	 */
	private void onBackButtonClick() {
		FragmentManager fm = this.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		// Same pop as onBackPressed, but with an empty stack this does not finish the activity.
		if ( count > 0 ) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
			fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else {
			fm.popBackStack();
		}
	}

	/**
	 * BroadcastReceiverを実装
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			DebugManager.printLog("onReceive ... action:" + action);

			// Only ACTION_OPEN_PROFILE is acted on; an absent "mid" reads as 0 and is ignored.
			if( TextUtils.equals(action, ACTION_OPEN_PROFILE) ){
				int userId = intent.getIntExtra("mid", 0);
				if( userId != 0 ){
					fetchAndOpenProfileDialog(userId, false);
				}
			}

		}
	};
}
