/*
 * Opens a profile dialog from a bare activity with no transition animation, using the user id and
 * visit-room flag read from its launch intent on each onResume. When the dialog is dismissed it
 * broadcasts ACTION_CLOSE_DIALOG locally, and any popup button other than the positive one
 * finishes the activity.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;

public class ProfileDialogOpenerActivity extends AbstractActivity {

	private static final String TAG = ProfileDialogOpenerActivity.class.getSimpleName();

	private static final String BUNDLE_PARAM_USER_ID = "bundle_param_user_id";
	private static final String BUNDLE_PARAM_COLONIAN_ID = "bundle_param_colonian_id";
	private static final String BUNDLE_PARAM_VISIT_ROOM = "bundle_param_visit_room";

	/**
	 * Same string as WebDialogOpenerActivity.ACTION_CLOSE_DIALOG, so one receiver hears dismissals
	 * from both activities.
	 */
	public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";

	/**
	 * CLEAR_TOP brings an existing opener forward instead of stacking another.
	 */
	public static Intent newIntent(Context context, int userId, int colonianId, boolean visitRoom){
		Intent intent = new Intent(context, ProfileDialogOpenerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(BUNDLE_PARAM_USER_ID, userId);
		intent.putExtra(BUNDLE_PARAM_COLONIAN_ID, colonianId);
		intent.putExtra(BUNDLE_PARAM_VISIT_ROOM, visitRoom);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(0, 0);

		registerLayerActionListener();

	}

	@Override
	protected void onResume() {
		super.onResume();

		registerLayerActionListener();

		Intent intent = getIntent();
		if( intent == null ){
			return;
		}

		// Missing extras default to -1 for the ids and false for visitRoom, and the dialog is
		// fetched again on every resume.
		int userId = intent.getIntExtra(BUNDLE_PARAM_USER_ID, -1);
		int colonianId = intent.getIntExtra(BUNDLE_PARAM_COLONIAN_ID, -1);
		boolean visitRoom = intent.getBooleanExtra(BUNDLE_PARAM_VISIT_ROOM, false);

		fetchAndOpenProfileDialog(userId, visitRoom);
	}

	/**
	 * ダイアログが閉じられたことをブロードキャストで通知します。
	 * @param dialogId
	 */
	@Override
	public void onDismissDialog(int dialogId) {
		super.onDismissDialog(dialogId);

		Intent intent = new Intent(ACTION_CLOSE_DIALOG);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * ポップアップメッセージのボタンが押されたときの処理
	 * @param view ビューオブジェクト
	 * @param id ID
	 * @param bundle パラメータバンドル
	 */
	@Override
	protected void handlePopupButtons(View view, int id, Object bundle ){
		super.handlePopupButtons(view, id, bundle);

		// The positive button keeps this activity alive; any other popup button finishes it.
		if( view.getId() == R.id.i_btn_positive ){
			// Do Nothing.
		} else {
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
