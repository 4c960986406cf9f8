/*
 * Shows the one-to-one talk list from a local table through a cursor loader and pulls updates from
 * the server into that table. onActivityCreated clears the saved timestamp, sets an adapter with
 * no cursor and starts the loader; the first onResume then fetches from the server. The fetch
 * listener upserts rows, stores the largest ut and sends a local broadcast, and the receiver
 * restarts the loader so onLoadFinished can swap the cursor and set visibility. Deletes go from
 * the row button through a confirm dialog and onActivityResult to the server, then to a local
 * task. The host activity hears events through whichever callback interfaces it implements.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListRow;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.TosConfirmDialogFragment;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.DeleteTalkListAsyncTask;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkThread;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/**
 * トークリストのフラグメント.
 */
public class TalkListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, TalkListAdapter.OnDeleteButtonClickListener, OnListScrollListener.OnListScrollDerectionDetectLIstener
{
	/**
	 * Sent by the fetch listener only after rows and the timestamp are saved, so the reload it
	 * triggers reads the new data.
	 */
	private static final String ACTION_GET_TALK_LIST_COMPLETE = "action_get_talk_list_complete";
	/**
	 * Public so other components can broadcast them; the receiver switches the adapter mode and
	 * the plus button's visibility.
	 */
	public static final String ACTION_EDIT_BUTTON_CLICK = "action_edit_button_click";
	public static final String ACTION_CANCEL_BUTTON_CLICK = "action_cancel_button_click";

	/**
	 * Shared by loadTalkList and the receiver's restartLoader, so both drive the same loader and
	 * its callbacks.
	 */
	private static final int LOADER_ID_LOAD_TALK_LIST = 200;

	private static final int REQUEST_CODE_GET_TALK_LIST = 100;
	private static final int REQUEST_CODE_DELETE_TALK_LIST = 110;
	/**
	 * Public, and handled by onActivityResult for the dialog shown from onAttach.
	 */
	public static final int REQUEST_CODE_TOS_CONFIRM = 120;

	/** サーバーからのトークリストの更新のタイミング。リストの一番下から5行目に到達時 */
	private static final int RELOAD_POSITION = 5;

	private static final String TAG = TalkListFragment.class.getCanonicalName();

	public static final String FRAGMENT_TAG = TalkListFragment.class.getCanonicalName();
	/**
	 * Written with the largest ut from each successful fetch and read by fetchTalkList as lastUt;
	 * removed in onActivityCreated, so the first fetch after creation passes 0.
	 */
	public static final String PREF_KEY_LAST_UT = TAG + ".pref_key_last_ut";

	/**
	 * Created in onActivityCreated with a null cursor; it gets a cursor only in onLoadFinished.
	 */
	private TalkListAdapter mAdapter;
	private View mEmptyView;
	private ImageButton mTalkPlusButton;

	/**
	 * Host callbacks set in onAttach; each stays null when the host does not implement it, so
	 * every call site checks for null.
	 */
	private OnStartTalkButtonClickListener mOnStartTalkButtonClickListener;
	private OnTalkThreadItemClickListener mOnTalkThreadItemClickListener;
	private OnTalkListEnterListener mOnTalkListEnterListener;
	private OnLoadTalkListCompleteListener mOnLoadTalkListCompleteListener;
	private OnCloseTalkListListener mOnCloseTalkListListener;

	private OnListScrollListener mOnListScrollListener;

	/** サーバーからトークリストを取得して結果を受け取るリスナー */
	private PocketColonyListener mTalkListPocketColonyListener;

	/** トークスレッドを削除するリスナー */
	private PocketColonyCompleteListener mDeleteMessageListCompleteListener;

	/** 削除するメッセージ番号 */
	private long mDeketedMsgNo = -1;

	/**
	 * フラグメントを生成して返す.
	 *
	 * @return フラグメント
	 */
	public static TalkListFragment getInstance()
	{
		TalkListFragment fragment = new TalkListFragment();

		return fragment;
	}

	/**
	 * Server listeners are built only when the host is an IAbsoluteActivity and stay null
	 * otherwise. The terms dialog appears unless the preference exists and is true, so a missing
	 * key and a stored false are handled the same way.
	 */
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );

		if ( activity instanceof OnStartTalkButtonClickListener ) {
			mOnStartTalkButtonClickListener = ( OnStartTalkButtonClickListener ) activity;
		}

		if ( activity instanceof OnTalkThreadItemClickListener ) {
			mOnTalkThreadItemClickListener = ( OnTalkThreadItemClickListener ) activity;
		}

		if ( activity instanceof OnTalkListEnterListener ) {
			mOnTalkListEnterListener = ( OnTalkListEnterListener ) activity;
		}

		if ( activity instanceof OnLoadTalkListCompleteListener ) {
			mOnLoadTalkListCompleteListener = ( OnLoadTalkListCompleteListener ) activity;
		}

		if ( activity instanceof OnCloseTalkListListener ) {
			mOnCloseTalkListListener = ( OnCloseTalkListListener ) activity;
		}

		if ( activity instanceof IAbsoluteActivity ) {
			mTalkListPocketColonyListener = new TalkListPocketColonyListener( activity );
			mDeleteMessageListCompleteListener = new DeleteTalkPocketColonyListener( activity );
		}

		// 利用規約に同意済みかどうかを確認する。
		if ( !ResourcesUtil.isContainPreference( "policy_agreement_1to1" ) ||
			!ResourcesUtil.loadBoolPreference( "policy_agreement_1to1", false ) ) {
			TosConfirmDialogFragment.showMe( getFragmentManager(), this, REQUEST_CODE_TOS_CONFIRM );
		}

	}

	/**
	 * The receiver is registered only while resumed. Only the first resume after
	 * onActivityCreated, which sets mFirst, starts a server fetch.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity activity = getActivity();

		// ブロードキャストを登録
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( ACTION_GET_TALK_LIST_COMPLETE );
		intentFilter.addAction( ACTION_EDIT_BUTTON_CLICK );
		intentFilter.addAction( ACTION_CANCEL_BUTTON_CLICK );
		intentFilter.addAction( "action_delete_talk_list_complete" );

		LocalBroadcastManager.getInstance( activity ).registerReceiver( mBroadcastReceiver, intentFilter );

		if ( mFirst ) {
			mFirst = false;

			fetchTalkList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// ブロードキャストを解除
		LocalBroadcastManager.getInstance( getActivity() ).unregisterReceiver( mBroadcastReceiver );
	}

	/**
	 * Both completion actions reload from the local database. Cancel returns to NORMAL mode and
	 * shows the plus button only when the adapter has rows; edit hides the button before switching
	 * to EDIT mode.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();

			if ( TextUtils.equals( action, ACTION_GET_TALK_LIST_COMPLETE ) ||
				TextUtils.equals( action, "action_delete_talk_list_complete" ) ) {
				// サーバーからのトークリスト取得、トークリストの削除。
				// ローカルのデータベースを読み込ませる

				getLoaderManager().restartLoader( LOADER_ID_LOAD_TALK_LIST, null, TalkListFragment.this );

			} else if ( TextUtils.equals( action, ACTION_CANCEL_BUTTON_CLICK ) ) {
				// キャンセルボタンがクリックされた。
				mAdapter.changeMode( TalkListAdapter.Mode.NORMAL );

				if ( mAdapter.isEmpty() == false ) {
					mTalkPlusButton.setVisibility( View.VISIBLE );
				}

			} else if ( TextUtils.equals( action, ACTION_EDIT_BUTTON_CLICK ) ) {
				// 編集ボタンがクリックされた。
				mTalkPlusButton.setVisibility( View.GONE );
				mAdapter.changeMode( TalkListAdapter.Mode.EDIT );

			}
		}
	};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( R.layout.fragment_talk_list, container, false );

		return v;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		mEmptyView = view.findViewById( android.R.id.empty );
		// Kept hidden until a load finishes with no rows, so it does not flash before data
		// arrives.
		mEmptyView.setVisibility( View.GONE );

		// The scroll listener reports direction back to onScrollDown, onScrollUp and onScrollIdle.
		mOnListScrollListener = new OnListScrollListener( this );
		getListView().setOnScrollListener( mOnListScrollListener );

		mTalkPlusButton = ( ImageButton ) view.findViewById( R.id.talk_plus_button );
		mTalkPlusButton.setVisibility( View.VISIBLE );
		mTalkPlusButton.setOnClickListener( this );

		// トーク開始ボタンにイベントを設定する。
		view.findViewById( R.id.start_talk_button ).setOnClickListener( this );

		if ( mOnTalkListEnterListener != null ) {
			mOnTalkListEnterListener.onTalkListEnter();
		}
	}

	/**
	 * Turns the clicked cursor row into a FriendItem for the host. The friend id is narrowed to
	 * int, and friendstatus becomes "friend" or "none" according to isFriend.
	 */
	@Override
	public void onListItemClick( ListView l, View v, int position, long id ) {
		// リストの項目をクリックした。
		Cursor cursor = ( Cursor ) mAdapter.getItem( position );

		TalkListRow talkListRow = TalkListRow.generateFromCursor( cursor );

		int nmc = talkListRow.nmc;
		long msgNo = talkListRow.msgno;

		FriendM.FriendItem friend = new FriendM.FriendItem();

		friend.mid = ( int ) talkListRow.friendinfo.mid;
		friend.nickname = talkListRow.friendinfo.nickname;
		friend.starsignid = talkListRow.friendinfo.starsignid;
		friend.issystemuser = talkListRow.friendinfo.issystemuser;

		if ( talkListRow.friendinfo.isFriend() == true ) {
			// フレンドである
			friend.friendstatus = "friend";
		} else {
			// フレンドでない
			friend.friendstatus = "none";
		}

		if ( mOnTalkThreadItemClickListener != null ) {
			mOnTalkThreadItemClickListener.onTalkThreadItemClickListener( friend, nmc, msgNo );
		}

	}

	/**
	 * Starts true, is set true again in onActivityCreated, and is cleared by the first onResume.
	 */
	private boolean mFirst = true;

	/**
	 * Clearing the timestamp before the first fetch makes that fetch use 0. The adapter starts
	 * empty and is filled once the loader delivers a cursor.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		mFirst = true;

		// プリファレンスの値をクリア。
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getActivity() );
		SharedPreferences.Editor edit = pref.edit();

		edit.remove( PREF_KEY_LAST_UT );

		edit.commit();

		// アダプターを生成する。CursorAdapter を生成直後はnullにしておく
		mAdapter = new TalkListAdapter( getActivity(), null, this );

		setListAdapter( mAdapter );

		loadTalkList();

	}

	/**
	 * ダイアログの結果を受け取る。
	 * 削除の確認結果と、利用規約への同意結果を処理する。
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// For the delete dialog, -2 drops the pending value, RESULT_OK sends the delete, and any
		// other code keeps it. For the terms dialog, 0 stores false and asks the host to close,
		// and 1001 stores true. Any other code stores nothing, so the dialog shows again on the
		// next attach.
		DebugManager.printLog( "------ TalkList onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " -------" );

		super.onActivityResult( requestCode, resultCode, data );

		if ( requestCode == REQUEST_CODE_DELETE_TALK_LIST ) {

			if ( resultCode == -2 ) {
				mDeketedMsgNo = -1;
			} else if ( resultCode == Activity.RESULT_OK ) {
				deleteTalkThread();
			}

		} else if ( requestCode == REQUEST_CODE_TOS_CONFIRM ) {

			if ( resultCode == 0 ) {
				// 利用規約に同意しなかった。
				ResourcesUtil.saveBoolPreference( "policy_agreement_1to1", false );

				if ( mOnCloseTalkListListener != null ) {
					mOnCloseTalkListListener.onCloseTalkList();
				}

			} else if ( resultCode == 1001 ) {
				// 利用規約に同意した
				ResourcesUtil.saveBoolPreference( "policy_agreement_1to1", true );

			}

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader( int i, Bundle bundle ) {

		try {
			// getListView throws IllegalStateException while the content view does not exist yet;
			// the error is only logged so the loader is still created.
			getListView().getEmptyView().setVisibility( View.GONE );

		} catch ( IllegalStateException e ) {
			// リストビューがまだ作成されていない場合に発生する
			DebugManager.printStackTrace( e );
		}

		FragmentActivity activity = getActivity();
		return new TalkListLoader( activity );
	}

	@Override
	public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {
		// Shows the list and plus button first, then hides them for an empty or null cursor and
		// forces NORMAL mode. EDIT mode hides the plus button and empty view afterwards. Example:
		// zero rows shows only the empty view; five rows in EDIT mode shows only the list. The
		// host gets the row count, or 0 for a null cursor.
		mAdapter.swapCursor( cursor );

		getListView().setVisibility( View.VISIBLE );
		mTalkPlusButton.setVisibility( View.VISIBLE );
		mEmptyView.setVisibility( View.GONE );

		if ( cursor == null || cursor.getCount() == 0 ) {
			mTalkPlusButton.setVisibility( View.GONE );

			getListView().setVisibility( View.GONE );

			// リストに項目が0件の時は、編集ボタンはクリックできない。つまり、編集モードにはならないので、通常モードに変える
			mAdapter.changeMode( TalkListAdapter.Mode.NORMAL );

			mEmptyView.setVisibility( View.VISIBLE );
		}

		// 編集モードの時は、プラスボタンも非表示
		TalkListAdapter.Mode currentMode = mAdapter.getCurrentMode();

		if ( currentMode == TalkListAdapter.Mode.EDIT ) {
			mTalkPlusButton.setVisibility( View.GONE );
			mEmptyView.setVisibility( View.GONE );
		}

		if ( mOnLoadTalkListCompleteListener != null ) {
			int talkCount = cursor != null ? cursor.getCount() : 0;

			mOnLoadTalkListCompleteListener.onLoadTalkListComplete( talkCount, currentMode );
		}

	}

	@Override
	public void onLoaderReset( Loader<Cursor> cursorLoader ) {
		// The old cursor is released with no replacement, so the list shows nothing and the plus
		// button is hidden.
		mAdapter.swapCursor( null );

		mTalkPlusButton.setVisibility( View.GONE );

	}

	@Override
	public void onClick( View v ) {
		SoundHelper.playSoundEffects( "sounds/pre/SE/common/E_002.mp3", true );

		// Both buttons lead to the same host callback, after the click sound.
		switch ( v.getId() ) {
			case R.id.start_talk_button:
				onStartTalkButtonClick();
				break;

			case R.id.talk_plus_button:
				onStartTalkButtonClick();
				break;
		}
	}

	@Override
	public void onScrollDown( AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
		// Fetches once the bottom of the visible range comes within RELOAD_POSITION rows of the
		// end. Example: 20 rows, first visible 12 and 4 visible gives 16, which is above 15, so it
		// fetches. Every downward scroll event that meets this test fetches again.
		int total = firstVisibleItem + visibleItemCount;

		if ( total > totalItemCount - RELOAD_POSITION ) {
			fetchTalkList();
		}

	}

	@Override
	public void onScrollIdle( AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
		// スクロールが止まっても何もしない
	}

	@Override
	public void onScrollUp( AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
	}

	@Override
	public void onDeleteButtonClickListener( int position ) {
		// トークリストの削除ボタンがクリックされた。

		// 渡された番号を変数に保存しておく。
		// そのあと、確認ダイアログを表示させる。
		// ダイアログで「OK」ボタンが押されたときにこの変数を参照する。
		mDeketedMsgNo = position;

		ConfirmDialogFragment.showMe( getFragmentManager(), this, REQUEST_CODE_DELETE_TALK_LIST, R.string.onetoonetalk_confirm_remove_all, true );
	}

	private void onStartTalkButtonClick() {

		if ( mOnStartTalkButtonClickListener != null ) {
			mOnStartTalkButtonClickListener.onStartTalkButtonClick();
		}
	}

	/**
	 * サーバーからトークリストを取得する。
	 */
	private void fetchTalkList() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getActivity() );
		// Defaults to 0 when the key is missing, for example after onActivityCreated removed it.
		long lastUt = pref.getLong( PREF_KEY_LAST_UT, 0 );

		OneToOneTalkThread.talkList( lastUt, mTalkListPocketColonyListener );
	}

	/**
	 * ローカルのデータベースからトークリストをロードさせる。
	 */
	private void loadTalkList() {
		LoaderManager loaderManager = getLoaderManager();
		// Destroying first makes initLoader build a new loader instead of reusing an existing one
		// and its old cursor.
		loaderManager.destroyLoader( LOADER_ID_LOAD_TALK_LIST );
		loaderManager.initLoader( LOADER_ID_LOAD_TALK_LIST, null, this );
	}

	/**
	 * トークリストから一つのスレッドを削除する。
	 */
	private void deleteTalkThread() {
		// Does nothing unless a delete is pending, such as after a cancel or a finished request
		// has reset the value.
		if ( mDeketedMsgNo > -1 ) {
			OneToOneTalkThread.deleteTalk( mDeketedMsgNo, mDeleteMessageListCompleteListener );
		}
	}

	/**
	 * トークリストの削除処理が終わるとこのリスナーで処理される。
	 */
	private class DeleteTalkPocketColonyListener extends PocketColonyListener
	{

		public DeleteTalkPocketColonyListener( Activity activity ) {
			super( activity, false );
		}

		/**
		 * Runs on the UI thread and is skipped when the fragment is detached, which leaves the
		 * pending value set. A failed server reply only clears the pending value; a success
		 * removes the row locally with the stored number and then clears it.
		 */
		@Override
		protected void onComplete( final JsonResultModel jsonResultModel, final Object data ) {
			final Activity activity = TalkListFragment.this.getActivity();

			if ( activity != null ) {
				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						OneToOneTalkM.DeleteTalkResultData deleteMessageListResultData = ( OneToOneTalkM.DeleteTalkResultData ) data;

						// サーバーでの削除に失敗した場合は、ローカルからは削除しない。
						if ( !jsonResultModel.isSuccess() ) {
							mDeketedMsgNo = -1;
							return;
						}

						// 削除されたトークをローカルから削除する。
						final DeleteTalkListAsyncTask deleteTalkListAsyncTask = new DeleteTalkListAsyncTask( mDeketedMsgNo );

						deleteTalkListAsyncTask.execute( activity );

						mDeketedMsgNo = -1;
					}
				} );
			}
		}
	}

	/**
	 * トークリストをサーバーから取得するリスナー。
	 */
	private class TalkListPocketColonyListener extends PocketColonyListener
	{

		/**
		 * コンストラクタ.
		 *
		 * @param activity 呼び出し元のアクティビティ
		 */
		public TalkListPocketColonyListener( Activity activity ) {
			super( activity, false );

		}

		/**
		 * A failure shows a dialog with REQUEST_CODE_GET_TALK_LIST. A success upserts each item
		 * and saves the largest ut. The list starts with 0 so Collections.max never gets an empty
		 * list: items with ut 5 and 12 save 12, and a null or empty list saves 0, so the next
		 * fetch also passes 0.
		 */
		@Override
		protected void onComplete( final JsonResultModel result, final Object jsonObj ) {

			final Activity activity = getActivity();

			if ( activity == null ) {
				return;
			}

			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					// 取得が成功したかどうかを判定する
					if ( !result.isSuccess() ) {
						// 取得に失敗した場合の処理.
						ConfirmDialogFragment.showMe( getFragmentManager(), TalkListFragment.this, REQUEST_CODE_GET_TALK_LIST, R.string.onetoonetalk_fail_get_talk_list );

					} else {
						// 取得に成功した場合の処理.

						// 最新のUTを取得する
						OneToOneTalkM.TalkListResultData resultData = ( OneToOneTalkM.TalkListResultData ) jsonObj;

						TalkListTable table = new TalkListTable( activity );

						List<Long> uts = new ArrayList<>();
						// 初期値として ut=0 を入れておく。
						uts.add( 0L );

						if ( resultData.usermsglist != null ) {
							for ( OneToOneTalkM.TalkListResultData.Item item : resultData.usermsglist ) {
								// トークリストを更新する
								table.insertOrUpdate( item );

								// uts に追加
								uts.add( item.ut );
							}
						}

						// 最大のutを取得し、次回のトークリスト取得のutとして保存する
						Long maxUt = Collections.max( uts );

						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( activity );
						SharedPreferences.Editor edit = pref.edit();

						edit.putLong( PREF_KEY_LAST_UT, maxUt );
						edit.commit();

						// データベースに保存してから、通知する
						Intent intent = new Intent( ACTION_GET_TALK_LIST_COMPLETE );
						LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );

					}
				}
			} );
		}
	}

	// TalkLIstがロードされた時のコールバック
	public interface OnLoadTalkListCompleteListener
	{
		/**
		 * Called at the end of every onLoadFinished with the row count and the adapter mode after
		 * any forced reset.
		 */
		void onLoadTalkListComplete( int talkListCount, TalkListAdapter.Mode mode );
	}

	// TalkListフラグメントが入って来た時のコールバック。
	public interface OnTalkListEnterListener
	{
		/**
		 * Called from onViewCreated each time the view is created.
		 */
		void onTalkListEnter();
	}

	/**
	 * トークリストの項目をクリックしたときのリスナー。
	 */
	public interface OnTalkThreadItemClickListener
	{
		/**
		 * nmc and msgNo come straight from the clicked TalkListRow.
		 */
		void onTalkThreadItemClickListener( FriendM.FriendItem friend, int nmc, long msgNo );
	}

	/**
	 * トーク開始ボタンがクリックされた時のリスナー。
	 */
	public interface OnStartTalkButtonClickListener
	{
		/**
		 * Reached from both the start-talk button and the plus button.
		 */
		void onStartTalkButtonClick();
	}

	public interface OnCloseTalkListListener
	{
		/**
		 * Called only when the terms dialog returns 0.
		 */
		void onCloseTalkList();
	}

}
