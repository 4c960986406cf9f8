/*
 * Runs a screen that searches users by a text word, shows the matches in a list, and lets the user
 * cancel a friend request they sent. initList reads the first word from the bundle and starts a
 * fetch. The search field's editor action stores its text in searchWord and searches again.
 * fetchFriendList calls the searchuserbystr RPC on a FriendThread and shows a loading overlay. Its
 * default listener stores the returned FriendM, lets compileFriendList append a loader row, and
 * installs a new adapter on the UI thread. searchWord is the shared state that every later refetch
 * (after an activity result, a cancel confirmation or a new search) sends again from row 0.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.FriendInvitationRecommendAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

/**
 * The list, header and footer views come from the getTop/getBody/getBottom/initList overrides, and
 * the popup frame pieces are scaled by mFactorSW against a 640-wide base.
 */
public class FriendInvitationSearchResultHandler extends AbstractBaseListUIHandler {

	/** 1会に取得する件数 */
	public static final int ROWCNT_20 = 20;

	/** 送付した友達リクエストの取消しの確認ダイアログ指定Request Code用 */
	public static final int REQ_SENT_CANCEL = 10;
	/**
	 * Request code for the notice shown after a successful cancel; handlePopupButtons refetches
	 * the list when it comes back.
	 */
	public static final int REQ_CONFIRMED = 11;
	/**
	 * Checked in onActivityResult, where RESULT_OK triggers a fresh search from row 0.
	 */
	public static final int REQ_SEND_REQUEST = 9;

	/**
	 * Obtained in getBody and passed to each new adapter, so getBody must have run before a fetch
	 * completes.
	 */
	private ImageCacheManager cacheManager;
	/**
	 * Replaced on every successful fetch; compileFriendList may append a loader item to its list,
	 * so its size can exceed the number of users returned.
	 */
	private FriendM friendList;

	/** 空行表示オブジェクト */
	private ImageView listEmptyViewIcon;
	/**
	 * The empty-view icon and message are filled by fitLayoutEmptyView, and initList uses them
	 * right after calling it.
	 */
	private TextView listEmptyViewMessage;
	/**
	 * Assigned in getTop; initList attaches the editor listener to it, so getTop has to run first.
	 */
	private EditText edtSearchFriend;

	/** サイズ算出用の割合(画面幅640基準) */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	/**
	 * Overwritten in initList by the bundle value and by each search-field submission; refetches
	 * reuse whatever it last held.
	 */
	private String searchWord = "";

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID kind, Object... values) {

	}

	@Override
	public void finalize() {

	}

	/**
	 * タイトルBitmapを取得します。
	 */
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_namecodesearch);
	}

	/**
	 * トップとなるViewを取得します。
	 * 検索入力欄を含むヘッダーを展開します。
	 * 
	 * @return トップのレイアウト
	 */
	@Override
	public View getTop() {

		// The throwaway LinearLayout only supplies layout params to inflate; with attachToRoot
		// false the frame is returned unattached.
		ViewGroup viewGroup = new LinearLayout(getBaseContext());
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.hdr_friend_invitation_search_result_list,
				viewGroup, false);

		// The field must be looked up before fitTopLayout, which sizes it and sets its background.
		edtSearchFriend = (EditText) frame.findViewById(R.id.i_edt_search_friend);

		return fitTopLayout(frame);
	}

	/**
	 * フッターを取得します。
	 * 
	 * @return フッター（なし）
	 */
	@Override
	public View getFooter() {
		return null;
	}

	/**
	 * ヘッダーとなるViewを取得します。
	 * 
	 * @return ヘッダー
	 */
	@Override
	public View getHeader() {

		return null;
	}

	/**
	 * インスタンスの内容を表示するViewを取得します。
	 * 
	 * @param listView
	 *            一覧表示View
	 * @return インナー表示Viewのレイアウト
	 */
	@Override
	public View getBody(View listView) {

		mBtnHeaderBack.setVisibility(View.VISIBLE);
		// Kept for the adapters built in fetchFriendList's completion listener.
		cacheManager = ImageCacheManager.getInstance(getActivity());

		ViewGroup viewGroup = new LinearLayout(getBaseContext());
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.bdy_common_list, viewGroup, false);

		FrameLayout flContent = (FrameLayout) frame.findViewById(R.id.bg_popuplist_mid);
		// The ListView is placed inside the middle pane of the shared popup-list body layout,
		// between the side frame pieces that fitBodyLayout sizes.
		flContent.addView(listView);

		return fitBodyLayout(frame);
	}

	/**
	 * フッターを取得します。
	 * 
	 * @return フッターのViewが取得してきてそのまま渡します。
	 */
	@Override
	public View getBottom() {

		ViewGroup viewGroup = new LinearLayout(getBaseContext());
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View frame = inflater.inflate(R.layout.ftr_common_list, viewGroup, false);

		return fitFooterLayout(frame);
	}

	/**
	 * ボタンの処理を行います。
	 * 
	 * @param clickedView
	 *            クリックされたView
	 * @return 処理フラグ（常にfalse）
	 */
	@Override
	public boolean handleButtons(View clickedView) {
		// Returning false leaves every button click to the base class.
		return false;
	}

	/**
	 * 一覧を準備・表示します。空行表示の設定、検索結果の取得、検索入力欄のイベント設定を行います。
	 */
	@Override
	public void initList(ListView listView, Bundle bundle) {
		/* 画面開始アニメーション */
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		/* 背景の更新 */
		setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathFriendInvitation("bg_friend_invitation"));

		// The empty view is inflated, hidden, added to the list's parent, and registered with
		// setEmptyView so the ListView can show it when the adapter has no rows.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		ViewGroup viewRoot = new LinearLayout(getBaseContext());
		RelativeLayout viewGroup = (RelativeLayout) inflater
				.inflate(R.layout.emp_icon_text, viewRoot, false);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		viewGroup.setVisibility(View.GONE);

		// Fills listEmptyViewIcon and listEmptyViewMessage, which the following lines dereference.
		fitLayoutEmptyView(viewGroup);

		((ViewGroup) listView.getParent()).addView(viewGroup);
		listView.setEmptyView(viewGroup);

		/* 検索結果が空の場合の表示 */
		listEmptyViewIcon.setVisibility(View.GONE);
		// Both parts start hidden; the fetch listener makes them visible only when a successful
		// result has no users.
		listEmptyViewMessage.setText(R.string.i_list_search_no_result);
		listEmptyViewMessage.setGravity(Gravity.CENTER);
		listEmptyViewMessage.setVisibility(View.GONE);

		// The "ba_type" extra carries the initial search word.
		searchWord = bundle.getString("ba_type");

		// showLoading false here means a failed first load shows no error dialog.
		fetchFriendList(searchWord, 0, null, false);
		edtSearchFriend.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Because && binds tighter than ||, this accepts either a soft-keyboard action
				// (search, next or done) with no key event, or a key event for ENTER or SOFT_LEFT.
				if (event == null
						&& (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
						|| event != null
								&& (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchWord = v.getText().toString();
					doSearch();
					// Consuming the event keeps the editor from running its default action after
					// the search starts.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * アイテム選択イベント（処理なし）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Do nothing.
	}

	@Override
	public boolean onBackPressed() {

		finish();
		// Reverse slide animation, mirroring the slide-in set at the start of initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQ_SEND_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Only a successful return from the send-request screen reloads; other results
				// leave the list as it is.
				fetchFriendList(searchWord, 0, null, false);
			}
			break;
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	private void doSearch() {

		// An empty word shows a notice instead of calling the server.
		if(searchWord.length() <= 0) {
			showDialog(58764, NotificationDialog.makeBundle(
					"", getString(R.string.m_friend_search_code_empty)));
			return;
		}

		// Passing true makes a failed search show an error dialog.
		fetchFriendList(searchWord, 0, null, true);
	}

	@Override
	public boolean handlePopupButtons(View clickedView, int requestCode, Object params) {

		switch (requestCode) {
		case REQ_SENT_CANCEL: {

			// Only the positive button cancels; params must be the target user's Integer id, or
			// the cast throws ClassCastException.
			if(clickedView.getId() == R.id.i_btn_positive) {
				FriendThread thread = new FriendThread("/rpc/friend/unfollow");
				thread.addParam("frienduserid", (Integer) params);
				thread.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {

					@Override
					public void onCompleteAction(final JsonResultModel result) {

						// 共通情報処理
						PocketColonyDirector.getInstance().processCommonData(result);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showLoading(false, null);
								// On success the notice carries REQ_CONFIRMED so that dismissing
								// it reloads the list; on failure it shows the message built from
								// the result.
								Bundle bundle = result.isSuccess() ? NotificationDialog.makeBundle(
										getString(R.string.l_cancel_sent_request),
										getString(R.string.m_friend_request_canceled),
										1, REQ_CONFIRMED) :
										NotificationDialog.makeBundle(
												"", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(58764, bundle);
							}
						});
					}

					@Override
					@Deprecated
					public void onComplete(JsonResultModel model, Object o) {
					}
				});
				thread.start();

				// The overlay is shown after start; the completion Runnable hides it on the UI
				// thread.
				showLoading(true, getString(R.string.m_friend_canceling_request));
			}
			break;
			}
			
		// Reached after the post-cancel notice; it reloads from row 0 so the cancelled request's
		// row state is refreshed.
		case REQ_CONFIRMED:
			fetchFriendList(searchWord, 0, null, false);
			break;
			
		}

		// Both handled codes still fall through to the base class.
		return super.handlePopupButtons(clickedView, requestCode, params);
	}

	/**
	 * 検索ワードに一致するユーザー一覧を取得します。
	 * <p>
	 * @param searchWord 検索ワード
	 * @param rowNo 取得開始位置
	 * @param listener 完了リスナー（nullの場合は一覧を表示するリスナーを設定）
	 * @param showLoading 取得失敗時にエラーダイアログを表示するか
	 */
	public void fetchFriendList(String searchWord, long rowNo, PocketColonyCompleteListener listener, boolean showLoading) {

		// A final copy is made so the anonymous listener can read the flag.
		final boolean isShowLoading = showLoading;

		FriendThread thread = new FriendThread("/rpc/friend/searchuserbystr");
		// Requests one page of 20 rows starting at rowNo; every call here passes 0, so each fetch
		// replaces the whole list.
		thread.addParam("rowcnt", ROWCNT_20);//延伸式ページング時、1回当たり取得する件数
		thread.addParam("rowno", rowNo);//延伸式ページング時、取得済の総件数
		thread.addParam("order", "asc");
		thread.addParam("search_word", searchWord);

		// listenerが設定されていたら、受け取ったコンプリートリスナーをそのまま設定する。
		// （ただし、UIスレッドでshowLoadingは実行しているので、設定するコンプリートリスナー内ではshowLoadingの処理が必要ない。）
		if(listener != null) {
			// A caller-supplied listener replaces the default one entirely, so it must handle the
			// result and hide the loading overlay itself.
			thread.setCompleteListener(listener);
		}
		else {
			thread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(final JsonResultModel result) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							// result.success decides between showing the data and the optional
							// error dialog.
							if(result.success) {
								friendList = (FriendM) result.getResultData();
								// A null result or an empty list both count as empty and reveal
								// the no-result view.
								if(friendList == null || friendList.friendList.size() == 0) {
									listEmptyViewIcon.setVisibility(View.VISIBLE);
									listEmptyViewMessage.setVisibility(View.VISIBLE);
								}
								// Called after the empty check, so a loader row added here does
								// not hide the empty state.
								compileFriendList();
								// This searchWord is the method parameter, which shadows the
								// field.
								FriendInvitationRecommendAdapter adapter = new FriendInvitationRecommendAdapter(getActivity(),
										friendList, cacheManager, true, searchWord);
								setNewListData(adapter);
							}
							else {
								// Silent failure for the initial load and the refetches, which
								// pass false.
								if(isShowLoading) {
									// 取得エラー
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(58764, bundle);
								}
							}
						}
					});
				}
			});
		}
		thread.start();

		// The loading text is shown for both the default listener and a caller-supplied one.
		showLoading(true, getString(R.string.m_loading_general_data));
	}

	/**
	 * 一覧データを補正し、続きがある場合は読込用の行を追加する
	 */
	private void compileFriendList() {

		// A null result becomes an empty FriendM, so the adapter always receives a non-null list.
		if(friendList == null) {
			// データが正しく取得されてなかったら初期値設定
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}
		
		// 続きのデータがある場合、ui_loader行を追加する
		if(friendList.rowno > 0) {
			FriendM.FriendItem loader = new FriendM.FriendItem();
			loader.ui_loader = true;
			friendList.friendList.add(loader);
		}
	}

	/**
	 * 空行表示をカスタマイズ（サイズの変更など）
	 * 
	 * @param emptyView
	 */
	void fitLayoutEmptyView(View emptyView) {
		// Sizes scale by mFactorSW. For example, a 1280-wide screen gives 2.0, so the icon is
		// 430x432, the message margins are 80 and the text is 46 px.
		listEmptyViewIcon = (ImageView) emptyView.findViewById(R.id.img_cryingboy);
		LayoutUtil.setSize(LayoutType.LINEAR, listEmptyViewIcon,
				(int) (215 * mFactorSW), (int) (216 * mFactorSW));
		listEmptyViewMessage = (TextView) emptyView.findViewById(R.id.i_txt_message);
		LayoutUtil.setMargin(LayoutType.LINEAR, listEmptyViewMessage,
				(int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), 0);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
	}

	/**
	 * ヘッダーとなるViewを調整します。
	 * 
	 * @param top
	 *            トップのView
	 * @return ViewGroup
	 */
	private View fitTopLayout(View top) {

		// Matches the 15-unit side margins used by fitBodyLayout and fitFooterLayout, so the three
		// frame parts line up.
		LayoutUtil.setMargin(LayoutType.FRAME, top.findViewById(R.id.bg_popuplist),
				(int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);

		// The search field is 560x48 base units; on a 960-wide screen (factor 1.5) that is 840x72
		// px with 22-unit margins.
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, edtSearchFriend,
				-100000, (int) (15 * mFactorSW),
				-100000, (int) (15 * mFactorSW),
				(int) (560 * mFactorSW), (int) (48 * mFactorSW));
		mRmpManager.addBackgroundBitmap(edtSearchFriend, R.drawable.bgi_search_rupe);
		edtSearchFriend.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));
		edtSearchFriend.setPadding((int) (60 * mFactorSW), 0, 0, 0);

		ImageView imv = null;
		// The header frame's top corners and its side pieces are each 22 units thick, the same as
		// the body sides in fitBodyLayout.
		imv = (ImageView) top.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutType.LINEAR, imv,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imv, R.drawable.bg_popuplist_lt);

		imv = (ImageView) top.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutType.LINEAR, imv,
				-100000, (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imv, R.drawable.bg_popuplist_mt);

		imv = (ImageView) top.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutType.LINEAR, imv,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imv, R.drawable.bg_popuplist_rt);

		imv = (ImageView) top.findViewById(R.id.bg_popuplist_mr_sub);
		LayoutUtil.setSize(LayoutType.LINEAR, imv,
				(int) (22 * mFactorSW), -100000);
		mRmpManager.addBackgroundBitmap(imv, R.drawable.bg_popuplist_mr);

		imv = (ImageView) top.findViewById(R.id.bg_popuplist_ml_sub);
		LayoutUtil.setSize(LayoutType.LINEAR, imv,
				(int) (22 * mFactorSW), -100000);
		mRmpManager.addBackgroundBitmap(imv, R.drawable.bg_popuplist_ml);

		return top;
	}
	
	/**
	 * ボディとなるViewを調整します。
	 * 
	 * @param top
	 *            ボディのView
	 * @return ViewGroup
	 */
	private View fitBodyLayout(View top) {

		// The body keeps only side margins so it joins the header and footer frames.
		LayoutUtil.setMargin(LayoutType.FRAME, top.findViewById(R.id.bg_popuplist_middle),
				(int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_ml),
				(int) (22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_mr),
				(int) (22 * mFactorSW), -100000);

		return top;
	}

	/**
	 * フッターとなるViewを調整します。
	 * 
	 * @param top
	 *            フッターのView
	 * @return ViewGroup
	 */
	private View fitFooterLayout(View top) {

		LayoutUtil.setMargin(LayoutType.FRAME, top.findViewById(R.id.bg_popuplist_buttom),
				(int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), (int) (15 * mFactorSW));

		// The footer's bottom strip is 46 units tall, with 22-unit corners at each end.
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_lb),
				(int) (22 * mFactorSW), (int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_mb),
				-100000, (int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, top.findViewById(R.id.bg_popuplist_rb),
				(int) (22 * mFactorSW), (int) (46 * mFactorSW));

		return top;
	}

}
