/*
 * Shows one found user and lets the user add them as a friend. newInstance stores the FriendModel
 * in the arguments as a Serializable, and onCreate reads it back, so a recreated fragment gets the
 * same data. onViewCreated fills in the name and portrait and shows the add button only for
 * RELATION_NONE. The add button runs CocoDirector.addNewFriend behind a waiting dialog; success
 * closes the host activity and failure shows a toast.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

/**
 * 右隠し 検索結果画面 Fragment.
 * ID / QR / シェイクで見つかったユーザーを表示し、未登録なら友達に追加できる.
 */
public class FragmentSearchResult extends Fragment implements View.OnClickListener
{
	/** TAG. */
	@SuppressWarnings("unused")
	private static final String TAG = FragmentSearchResult.class.getSimpleName();

	/** Fragment Tag 用タグ名. */
	public static final String FRAGMENT_TAG = FragmentSearchResult.class.getSimpleName();

	private static final String ARG_PARAM_FRIEND_MODEL = "arg_param_friend_model";

	/** 検索結果. */
	private FriendModel mFriendModel;

	/**
	 * Instance を返す.
	 * @param friendModel 検索結果
	 * @return
	 */
	public static FragmentSearchResult newInstance(FriendModel friendModel)
	{
		FragmentSearchResult fragment = new FragmentSearchResult();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM_FRIEND_MODEL, friendModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// onViewCreated needs mFriendModel, so this fragment must be made through newInstance.
			mFriendModel = (FriendModel) args.getSerializable(ARG_PARAM_FRIEND_MODEL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.itm_n_recommend_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		String nickname;
		// A null or empty local nickname falls back to the server nickname, e.g. a local nickname
		// "" and a nickname "Ann" shows "Ann".
		if (TextUtils.isEmpty(mFriendModel.local_nickname)) {
			nickname = mFriendModel.nickname;
		} else {
			nickname = mFriendModel.local_nickname;
		}
		((TextView) view.findViewById(R.id.i_txt_nickname)).setText(nickname);

		CmsgCircleImageView image = (CmsgCircleImageView) view.findViewById(R.id.i_img_portrait);
		int portrait_size = (int) getResources().getDimension(R.dimen.cv_portrait_size);
		IconImageCacheManager cacheManager = new IconImageCacheManager(getActivity());
		// When no bitmap comes back, the no-photo picture is shown.
		Bitmap bitmap = cacheManager.getImageBitmapFromUrlInSize(mFriendModel.photothumburl, image, portrait_size, portrait_size, true);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.img_n_no_photo);
		}

		// 未登録のユーザーだけ友達に追加できる
		View addButton = view.findViewById(R.id.i_btn_add);
		// The listener is set in every case; only the visibility decides whether the button can be
		// pressed.
		addButton.setOnClickListener(this);
		if (mFriendModel.relation == FriendDataConstants.RELATION_NONE) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.i_btn_add:
				onAddButtonClick();
				break;
		}
	}

	/**
	 * 友達登録ボタン押下.
	 */
	private void onAddButtonClick()
	{
		// Both are captured before the call, because the callback may run after the fragment is
		// detached.
		final FragmentManager fm = getFragmentManager();
		final Activity activity = getActivity();

		WaitingDialog.showMe(fm, getString(R.string.m_common_wait_for_add));

		CocoDirector.getInstance().addNewFriend(mFriendModel, new CmsgCompleteListener() {
			@Override
			public void onComplete(final CocoResultModel result, Object object)
			{
				// The waiting dialog is hidden on every outcome, before the activity check.
				WaitingDialog.hideMe(fm);

				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if (result.isSuccess()) {
							// 友達に追加成功
							activity.finish();
						} else {
							// 友達に追加失敗
							Toast.makeText(activity, R.string.e_search_result_add_error, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}
}
