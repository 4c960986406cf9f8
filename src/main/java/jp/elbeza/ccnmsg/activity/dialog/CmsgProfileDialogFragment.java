/*
 * Shows a friend's or other user's profile in a borderless dialog and turns its buttons into
 * friend actions. newInstance stores the FriendModel in the arguments and sets the target
 * fragment. onCreate reads the model back and builds the image options. onCreateDialog wires the
 * views and picks which buttons show, and onActivityCreated fills in the photo, nickname and
 * comment, so both rely on onCreate having set mFriendModel first. Every click in onClick runs its
 * action, sends a friends-updated broadcast and dismisses the dialog, so the actions that finish
 * later (adding a friend, loading the large photo) capture the Activity and FragmentManager before
 * that happens.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.main.CmsgFriendListFragment;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendListItemModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.setting.SettingThread;
import jp.elbeza.ccnmsg.utility.EventManger;
import jp.elbeza.pocketcolony.R;

public class CmsgProfileDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String TAG = CmsgProfileDialogFragment.class.getSimpleName();
	
	public static final String DIALOG_TAG = CmsgProfileDialogFragment.class.getSimpleName();
	
	public static final String ARG_PARAM_FRIEND_MODEL = "arg_param_friend_model";
	
	private ImageView mProfileImageView;
	
	private TextView mProfileTextView;
	
	private TextView mNicknameTextView;
	
	private TextView mCommentTextView;
	
	private DisplayImageOptions mDisplayImageOptions;
	
	private FriendModel mFriendModel;
	
	/**
	 * The model goes into the arguments so it is restored if the system re-creates the fragment.
	 * The target fragment and request code are read back only by the edit-name action.
	 */
	public static CmsgProfileDialogFragment newInstance(Fragment targetFragment, int requestCode, FriendModel friendModel) {
		CmsgProfileDialogFragment fragment = new CmsgProfileDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM_FRIEND_MODEL, friendModel);
		fragment.setArguments(args);
		fragment.setTargetFragment(targetFragment, requestCode);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 引数を確認する
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The stored value must be a FriendListItemModel or a subclass of it, otherwise this
			// cast throws.
			mFriendModel = (FriendListItemModel) bundle.getSerializable(ARG_PARAM_FRIEND_MODEL);
		}
		
		// The rounded displayer uses the big profile image size in pixels as its corner radius.
		final int profile_image_size = getResources().getDimensionPixelSize(R.dimen.profile_image_size_big);

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();		
		builder.cacheInMemory(true).cacheOnDisc(true);
		builder.displayer(new RoundedBitmapDisplayer(profile_image_size));

		// One no-image shape is used while loading, for an empty URI and on a failed load, so the
		// image view is never left blank.
		mDisplayImageOptions = builder.showImageForEmptyUri(R.drawable.shape_no_image_background)//
			.showImageOnFail(R.drawable.shape_no_image_background) //
			.showStubImage(R.drawable.shape_no_image_background) //
			.build();//
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// A fully transparent background lets the layout draw its own shape instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0)); 
		dialog.setContentView(R.layout.dialog_fragment_profile);
		dialog.setCanceledOnTouchOutside(true);
		
		mProfileImageView = (ImageView)dialog.findViewById(R.id.prifile_image_view);
		mProfileImageView.setOnClickListener(this);
		mProfileTextView = (TextView)dialog.findViewById(R.id.profile_text_view);
		mNicknameTextView = (TextView)dialog.findViewById(R.id.nickname_text_view);
		mCommentTextView = (TextView)dialog.findViewById(R.id.comment_text_view);
		
		dialog.findViewById(R.id.block_button).setOnClickListener(this);
		dialog.findViewById(R.id.hide_button).setOnClickListener(this);
		Button editNameButton = (Button)dialog.findViewById(R.id.edit_name_button);
		editNameButton.setOnClickListener(this);
		Button addFriendButton = (Button)dialog.findViewById(R.id.add_friend_button);
		addFriendButton.setOnClickListener(this);
		
		// 100: 友達ではないユーザー
		if(mFriendModel.relation == FriendDataConstants.RELATION_NONE){
			editNameButton.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.VISIBLE);
		} else {
			editNameButton.setVisibility(View.VISIBLE);
			addFriendButton.setVisibility(View.GONE);
		}
		
		// The navigator entry gets no action buttons at all, because the whole container is
		// hidden.
		if(mFriendModel instanceof CmsgFriendListFragment.NavigatorFriendModel){
			dialog.findViewById(R.id.button_container).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.button_container).setVisibility(View.VISIBLE);
		}

		return dialog;
	}

	/*
	 * ActivityのonCreate()が終了した時に呼ばれます。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		String photo_url;
		if(mFriendModel instanceof CmsgFriendListFragment.NavigatorFriendModel){
			// The navigator entry shows a fixed drawable URI instead of a downloaded photo, so its
			// photo URL is never empty.
			photo_url = "drawable://2131167510";
		} else {
			photo_url = mFriendModel.photourl;
		}
		
		ImageLoader.getInstance().displayImage(photo_url, mProfileImageView, mDisplayImageOptions);
		
		String nickname;
		// A locally set nickname wins over the user's own nickname unless it is empty.
		if(TextUtils.isEmpty(mFriendModel.local_nickname)){
			nickname = mFriendModel.nickname;
		}else{
			nickname = mFriendModel.local_nickname;
		}
		
		// Without a photo URL the text view shows an initial instead. For the nickname "taro" the
		// first character "t" becomes "T". A nickname that is only whitespace has a trimmed length
		// of 0, so it is shown whole.
		if(TextUtils.isEmpty(photo_url)){
			String profile_text = nickname;
			if(TextUtils.getTrimmedLength(nickname) > 0){
				profile_text = TextUtils.substring(nickname, 0, 1);
			}
			mProfileTextView.setText(profile_text.toUpperCase(Locale.getDefault()));
		}
		
		mNicknameTextView.setText(nickname);
		mCommentTextView.setText(mFriendModel.comment);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.block_button:
			onBlockButtonClick();
			break;
		case R.id.hide_button:
			onHideButtonClick();
			break;
		case R.id.edit_name_button:
			onEditNameButtonClick();
			break;
		case R.id.add_friend_button:
			onAddFriendButtonClick();
			break;
		case R.id.prifile_image_view:
			onProfileImageClick();
			break;
		default:
			break;
		}
		// This runs after every click, even for an unknown view id, so the dialog always closes
		// and the broadcast always goes out. The add-friend and photo requests keep running after
		// the dismissal.
		Activity activity = getActivity();
		if(activity != null){
			Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
			activity.sendBroadcast(intent);
		}
		dismissAllowingStateLoss();
	}
	

	/**
	 * ブロックボタンクリック時の処理
	 */
	private void onBlockButtonClick() {
		CocoDirector director = CocoDirector.getInstance();
		// Passing null means no completion callback is given.
		director.blockSingleFriend(mFriendModel, null);
	}

	/**
	 * 非表示ボタンクリック時の処理
	 */
	private void onHideButtonClick() {
		CocoDirector director = CocoDirector.getInstance();
		director.hideFriend(mFriendModel);
	}

	/**
	 * 名前を編集ボタンクリック時の処理
	 */
	private void onEditNameButtonClick() {
		// Hands the original arguments, including the friend model under ARG_PARAM_FRIEND_MODEL,
		// straight to the target's onActivityResult with RESULT_OK. When no target was set,
		// nothing happens apart from the dismissal in onClick.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			int requestCode = getTargetRequestCode();
			Intent data = new Intent();
			data.putExtras(getArguments());
			targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
		}
	}

	/**
	 * 友達登録ボタンクリック時の処理
	 */
	private void onAddFriendButtonClick() {
		final FragmentManager fragmentManager = getFragmentManager();
		// ダイアログは直後に閉じられるため、コールバック用に先に取得しておく
		final Activity activity = getActivity();
		
		// The event dialog, the waiting dialog and the request all start together. The callback
		// hides the waiting dialog whether or not the add succeeded.
		EventManger.showInviteFriendEventDialog(activity, fragmentManager);
		
		WaitingDialog.showMe(fragmentManager, getString(R.string.m_common_wait_for_add));

		CocoDirector director = CocoDirector.getInstance();
		director.addNewFriend(mFriendModel, new CmsgCompleteListener() {
			
			@Override
			public void onComplete(CocoResultModel result, Object obj) {
				
				WaitingDialog.hideMe(fragmentManager);
				
				// Only a failure gives feedback: a long toast, posted to the UI thread through the
				// captured Activity.
				if(result.isSuccess()){
					//友達に追加成功
				} else {
					//友達に追加失敗
					String ucid = CmsgServiceLocator.getInstance().getUcid();
					
					if(mFriendModel != null){
						String action = mFriendModel.userkey;
						String label = mFriendModel.nickname;
					}
					
					if(activity != null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, R.string.e_search_result_add_error, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				
			}
		});
	}
	
	/**
	 * プロフ画像タップ時
	 */
	private void onProfileImageClick() {
		// The large-image request is made only when the friend has a photo URL. Otherwise a tap on
		// the image only triggers the broadcast and dismissal in onClick.
		if(!TextUtils.isEmpty(mFriendModel.photourl)){
			final FragmentActivity activity = getActivity();
			
			SettingThread thread = new SettingThread("/rpc/setting/profile/bigsizeimage");
			thread.addParam("targetUserkey", mFriendModel.userkey);
			thread.setCompleteListener(new CmsgCompleteListener() {
				@Override
				public void onComplete(final CocoResultModel result, final Object obj) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A success with a null result is shown as the no-image notification.
							// Any other outcome, failure included, opens the image viewer with obj
							// cast to the URL string.
							if(result.isSuccess() && obj == null){
								FragmentManager fragmentManager = activity.getSupportFragmentManager();
								CmsgNotificationDialogFragment dialog = CmsgNotificationDialogFragment.newInstance(R.string.e_etc_image_viewer_no_image);
								dialog.show(fragmentManager, CmsgNotificationDialogFragment.DIALOG_TAG);
							} else {
								Intent intent = new Intent(activity, CmsgSimpleViewActivity.class);
								intent.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.IMAGE_VIEWER);
								intent.putExtra("ba_url", (String)obj);
								intent.putExtra("ba_title", activity.getString(R.string.l_profile_big_photo_title));
	
								activity.startActivity(intent);
							}
						}
					});
				}
			});
			thread.start();
		}
	}
}
