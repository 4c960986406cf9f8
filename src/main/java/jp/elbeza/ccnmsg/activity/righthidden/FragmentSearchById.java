/*
 * Screen where the user types an ID of up to 15 characters, with a live counter, and searches for
 * a friend by it. A tap on search trims the input, hides the keyboard, shows a waiting dialog and
 * starts a CmsgFriendThread request. When the request completes, the listener closes the dialog.
 * It then shows a "cannot find user" notice, or replaces the content area with
 * FragmentSearchResult on the back stack.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.elbeza.ccnmsg.activity.dialog.CmsgNotificationDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

/**
 * 右隠し 設定no.2 ID で検索画面 Fragment.
 */
public class FragmentSearchById extends Fragment implements View.OnClickListener, TextWatcher
{
	/** TAG. */
	@SuppressWarnings("unused")
	private static final String TAG = FragmentSearchById.class.getSimpleName();

	/** Fragment Tag 用タグ名. */
	public static final String FRAGMENT_TAG = FragmentSearchById.class.getSimpleName();

	/** ID Edit Text. */
	private EditText mIdEditText;

	/** 文字数カウント用. */
	private TextView mTextCountTextView;

	/**
	 * Instance を返す.
	 * @return
	 */
	public static FragmentSearchById newInstance()
	{
		return new FragmentSearchById();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.scr_n_sec_search_by_id, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		InputFilter[] filterArray = new InputFilter[1];
		// The cap of 15 characters matches the "/15" denominator in the counter text.
		filterArray[0] = new InputFilter.LengthFilter(15);

		mIdEditText = (EditText) view.findViewById(R.id.id_edit_text);
		mIdEditText.setFilters(filterArray);
		// The fragment is its own TextWatcher; only afterTextChanged does any work.
		mIdEditText.addTextChangedListener(this);

		mTextCountTextView = (TextView) view.findViewById(R.id.text_count_text_view);

		view.findViewById(R.id.search_button).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Refreshes the counter once at start, since the watcher only fires on a change; empty
		// input shows "0/15", and restored text shows its own length.
		afterTextChanged(mIdEditText.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s) {
		int count = s.length();
		// Counts every character, including leading and trailing spaces that search later trims
		// away.
		mTextCountTextView.setText(count + "/15");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.search_button:
				onSearchButtonClick();
				break;
		}
	}

	/**
	 * 検索ボタン押下.
	 */
	private void onSearchButtonClick()
	{
		// Trimming means input made only of spaces counts as empty and gets the no-input toast.
		final String id = mIdEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(id)) {
	        // キーボードを閉じる
	        IBinder v = mIdEditText.getWindowToken();
	        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden before the waiting dialog appears, so the dialog is not
	        // covered.
	        imm.hideSoftInputFromWindow(v, InputMethodManager.HIDE_NOT_ALWAYS);
			search(id);
		} else {
			Toast.makeText(getActivity(), R.string.e_search_id_no_input, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * IDから検索
	 */
	private void search(String id)
	{
		FragmentManager fm = getFragmentManager();

		// The dialog is shown under WaitingDialog.DIALOG_TAG so that the completion listener can
		// look it up by tag and dismiss it.
		WaitingDialog.newInstance(getString(R.string.m_search_id_wait_for_search))
		.show(fm, WaitingDialog.DIALOG_TAG);

		// API実行
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/searchfriend");
		thread.addParam("searchId", id);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object object)
			{
				// The manager is fetched again because the fragment may have been detached while
				// the request ran; when it is null, the callback does nothing.
				final FragmentManager fm = getFragmentManager();
				if (fm == null) {
					return;
				}
				// WaitingDialog を閉じる (既に閉じている可能性があるので、nullチェックは行う)
				Fragment waitingFragment = fm.findFragmentByTag(WaitingDialog.DIALOG_TAG);
				if (waitingFragment != null && waitingFragment instanceof DialogFragment) {
					((DialogFragment)waitingFragment).dismissAllowingStateLoss();
				}

				// A result counts only when the call succeeded and returned a model; any other
				// outcome gets the not-found notice.
				if (result.isSuccess() && object != null) {
					final FriendModel searched = (FriendModel) object;

					// A banned relation gets the same not-found notice as a failed search, so the
					// user cannot tell the two apart.
					if (searched.relation == FriendDataConstants.RELATION_BANNED) {
						// 条件に一致するユーザーが見つかりません
						if (!fm.isStateSaved()) {
							CmsgNotificationDialogFragment.newInstance(R.string.e_search_result_cannot_find_user)
							.show(fm, CmsgNotificationDialogFragment.DIALOG_TAG);
						}
					} else {
						Activity activity = getActivity();
						if (activity != null) {
							// The fragment transaction is posted to the UI thread, and only while
							// an activity is still attached.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									// 結果表示
									FragmentTransaction ft = fm.beginTransaction();
									ft.replace(R.id.i_lay_content, FragmentSearchResult.newInstance(searched));
									// Added to the back stack so that Back returns from the result
									// to this search screen.
									ft.addToBackStack(FRAGMENT_TAG);
									// Allowing state loss means the commit does not throw if it
									// runs after state is saved.
									ft.commitAllowingStateLoss();
								}
							});
						}
					}
				} else {
					// 条件に一致するユーザーが見つかりません (結果Null または エラー)
					if (!fm.isStateSaved()) {
						CmsgNotificationDialogFragment.newInstance(R.string.e_search_result_cannot_find_user)
						.show(fm, CmsgNotificationDialogFragment.DIALOG_TAG);
					}
				}
			}
		});
		// The listener above runs once the request finishes, whatever the result.
		thread.start();
	}
}
