/*
 * Shows the user's block list as two tabs, one for ordinary blocks and one for complete blocks. It
 * fetches pages of blocked users through BlockThread and lets the user unblock or block from
 * confirmation popups. The footer tab buttons and the body are built before initList, which
 * attaches the empty view and selects the first tab; each tab change sets isCompleteBlock and
 * refetches from row 0. The tab flag picks which server calls and strings are used, listblock
 * backs both the adapter and the count label, and blockUserId tells reloadList which row to drop
 * after a request succeeds.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.adapter.SettingBlockListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.block.BlockThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

/**
 * ブロックリスト
 *
 */
public class SettingBlockListHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Page size passed to every BlockThread.list call made here.
	 */
	public static final int ROWCNT = 20;
	
    InputMethodManager imm;
    /**
     * Last fetched result: its friendList is the adapter's data and its totalcnt feeds the count
     * label, so it must be set before setBlockTotalCount or reloadList run.
     */
    private FriendM listblock = null;

	private Button btnBlockList;
	private Button btnCompleteBlock;
	private View curTabButton = null;
	/**
	 * lllp and fllp are scratch layout params reused across the layout methods; no value is kept
	 * between uses.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private LinearLayout ll;
	private ImageView iv;
	/**
	 * Id of the user targeted by the most recent block, complete block or unblock request;
	 * reloadList matches it against each item's mid to find the row to remove.
	 */
	private int blockUserId = -1;
	/**
	 * Read from the launching bundle; chooses the enter animation and the matching exit animation
	 * in onBackPressed.
	 */
	private boolean fromProfile = false;
	/**
	 * True while the complete-block tab is selected; chooses between the block and complete-block
	 * server calls, the list query and every tab-specific string.
	 */
	private boolean isCompleteBlock = false;
	public static int BLOCKLIST_CLOSED = 0x0001;
	private ListView listView = null;
	private ImageCacheManager cacheManager;

	private CommonListBodyView body = null;

	private TextView i_txt_count;
	private TextView listEmptyViewMessage;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_block);
	}

	@Override
	public View getFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		View footer = layoutInflater.inflate(R.layout.ftr_setting_block_list, new LinearLayout(getBaseContext()), false);
		// Sizes are design units scaled by mFactorSW and truncated to int; for example with
		// mFactorSW 1.5 the 15-unit side padding becomes 22 px.
		footer.setPadding((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), (int)(mFactorSW * 10));

		// These two buttons act as the tabs: handleButtons routes their clicks to _changeTab, and
		// initList selects btnBlockList first.
		btnBlockList = (Button)footer.findViewById(R.id.i_btn_block_list);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btnBlockList, (int)(mFactorSW * 305), (int)(mFactorSW * 140));
		btnBlockList.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btnBlockList.setTextSize(0, (int)(mFactorSW * 18));
		btnCompleteBlock = (Button)footer.findViewById(R.id.i_btn_complete_block);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btnCompleteBlock, (int)(mFactorSW * 307), (int)(mFactorSW * 140));
		btnCompleteBlock.setPadding(0, (int)(mFactorSW * 80), 0, 0);
		btnCompleteBlock.setTextSize(0, (int)(mFactorSW * 18));

		return footer;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getTop() {
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		View header = layoutInflater.inflate(R.layout.hdr_blocklist_top, new LinearLayout(getBaseContext()), false);

		// The top strip row and its two corner images are 22 units high, and the corners are also
		// 22 units wide.
		ll = (LinearLayout)header.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(mFactorSW * 22);
		lllp.setMargins((int)(mFactorSW * 15), 0, (int)(mFactorSW * 15), 0);
		ll.setLayoutParams(lllp);
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 22);
		lllp.height = (int)(mFactorSW * 22);
		iv.setLayoutParams(lllp);

		return header;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getBody(View listView) {
		this.listView = (ListView)listView;

		setBackgroundColor(0xffe1cdfd);
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The body hides its top and bottom backgrounds and shows only the content background,
		// offset 10 units from the top and 5 from the bottom.
		body = new CommonListBodyView(getActivity(), ListId.BLOCK_LIST, mRmpManager);

		body.setBgBottomVisibility(View.GONE);
		body.setBgTopVisibility(View.GONE);
		body.setBgContentVisibility(View.VISIBLE);

		ll = (LinearLayout)body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.topMargin =  (int)(mFactorSW * 10);
		fllp.bottomMargin = (int)(mFactorSW * 5);
		ll.setLayoutParams(fllp);

		// The count label and list are only built when a ListView was passed; _changeTab and
		// setBlockTotalCount write to i_txt_count, so they depend on this branch having run.
		if(this.listView != null) {
			ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
			this.listView.setSelector(transparent);
			this.listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			this.listView.setDividerHeight((int)(mFactorSW * 4));

			// Stacks the total-count label above the list; the list gets weight 1, so it fills the
			// height left under the 42-unit label.
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.width = (int)(mFactorSW * 558);
			param.height = (int)(mFactorSW * 42);
			i_txt_count = new TextView(getActivity());
			i_txt_count.setBackgroundResource(R.drawable.bg_kensaku_info);
			i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			i_txt_count.setTextSize(0, (int)(mFactorSW * 24));
			i_txt_count.setGravity(Gravity.CENTER);

			ll.addView(i_txt_count, param);

			param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			param.weight = 1;
			param.setMargins((int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2), (int)(mFactorSW * 2));
			ll.addView(listView, param);

			listFllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.START);
			listFllp.setMargins((int)(mFactorSW * 41), (int)(mFactorSW * 10), (int)(mFactorSW * 41), (int)(mFactorSW * 5));
			body.addView(ll, listFllp);
		}

		return body;
	}

	@Override
	public void initList(ListView listView, Bundle data) {
		cacheManager = ImageCacheManager.getInstance(getActivity());

		fromProfile = data.getBoolean("ba_from_profile", false);
		if(fromProfile) {
			overridePendingTransition(R.anim.ani_enter, 0);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		// The empty view goes into the list's parent, the vertical layout built in getBody. It
		// starts GONE and is registered with ListView, which shows it only while the adapter is
		// empty.
		RelativeLayout emp = (RelativeLayout) layoutInflater.inflate(R.layout.emp_text, new LinearLayout(getBaseContext()), false);
		emp.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emp.setVisibility(View.GONE);
        // Must run before _changeTab, which reads the listEmptyViewMessage set here.
        fitLayoutEmptyView(emp);
		((ViewGroup) listView.getParent()).addView(emp);
		listView.setEmptyView(emp);


		// Selecting the first tab triggers the initial fetch from row 0 with the progress
		// indicator.
		_changeTab(btnBlockList);
	}

	@Override
	public boolean onClosePressed() {
		closeActivity();
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Finishes first, then sets the exit transition to mirror the entry chosen in initList.
		finish();
		if(fromProfile) {
			overridePendingTransition(0, R.anim.ani_exit);
		} else {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return true;
	}

	@Override
	public boolean handleButtons(View v) {
		boolean handled = false;

		switch (v.getId()) {
		case R.id.i_btn_block_list:
		case R.id.i_btn_complete_block:
			_changeTab(v);
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}

	@Override
	public boolean handlePopupButtons(View v, int requestCode, Object obj) {
		boolean res = true;
		switch(requestCode)
		{
		case 48767:
			if(v.getId() == R.id.i_btn_positive)
			{
				_setUserUnblock((Integer)obj);
			}
			else
			{
				res = false;
			}
			break;
		case 31:
			if(v.getId() == R.id.i_btn_positive)
			{
				doCompleteBlock((Integer)obj);
			}
			break;
		case 32:
			if(v.getId() == R.id.i_btn_positive)
			{
				doBlock((Integer)obj);
			}
			break;
		default:
			res = false;
			break;
		}

		return res;
	}


	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public void finalize() {
	}

	public void loadToMoveToPlanet(int planetId, String planetName)
	{
		// When the director flag is on, the visit is started through ServiceHelper and this screen
		// closes with result BLOCKLIST_CLOSED; otherwise navigation is delegated to the hosting
		// AbstractActivity.
		if(PocketColonyDirector.getInstance().__QUEST_FIX_2017_ENABLED)
		{
			ServiceHelper.doVisitPlanet(planetId);
			Intent intent = new Intent();
			getActivity().setResult(BLOCKLIST_CLOSED, intent);
			getActivity().finish();
		}
		else
		{
	 		AbstractActivity activity = (AbstractActivity)getActivity();
	 		activity.loadToMoveToPlanet(planetId, planetName);
		}
 	}

 	/**
 	 * Re-selecting the current tab returns at once, so no fetch is repeated. Otherwise the
 	 * previous tab is restyled as unselected and the new one highlighted. The empty message is
 	 * hidden until data arrives, and the list is refetched from row 0 in the new tab's mode.
 	 */
 	private synchronized void _changeTab(View clicked) {
 		if(curTabButton == clicked) return;
		if (curTabButton != null) {
			if ((clicked.getId() == R.id.i_btn_block_list)
				|| (clicked.getId() == R.id.i_btn_complete_block)
				) {
				((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
				curTabButton.setSelected(false);
			}
		}
		curTabButton = clicked;
		((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);

		i_txt_count.setVisibility(View.VISIBLE);
		listEmptyViewMessage.setVisibility(View.INVISIBLE);

		if(clicked.getId() == R.id.i_btn_block_list) {
			isCompleteBlock = false;
		} else if (clicked.getId() == R.id.i_btn_complete_block) {
			isCompleteBlock = true;
		}
		fetchBlockUserList(0, null, true);

	}

 	/**
 	 * Keeps a reference to the empty view's message so the fetch callback can set its tab-specific
 	 * text.
 	 */
 	private void fitLayoutEmptyView(View emp) {
 		listEmptyViewMessage = (TextView)emp.findViewById(R.id.i_txt_message);
 		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(mFactorSW * 40), (int)(mFactorSW * 40), (int)(mFactorSW * 40), 0);
 		listEmptyViewMessage.setLayoutParams(lllp);
 		listEmptyViewMessage.setTextSize(0, (int)(mFactorSW * 26));
 	}


 	/*********************************************
 	*　　リスト関連
 	*********************************************/

 	public void fetchBlockUserList(long rowno, final PocketColonyCompleteListener listener, boolean showProgress) {
		// A negative rowno returns without a request and without the progress indicator.
		if(rowno < 0) {
            return;
		}

 		// With a caller-supplied listener the request is forwarded as is, and the list and count
 		// here are not updated.
 		if(listener != null) {
 			BlockThread.list(rowno, ROWCNT, isCompleteBlock, listener);
 		} else {
 			// The default handler replaces the whole adapter with the returned result, so each
 			// call on this path shows only that page.
 			final PocketColonyCompleteListener fetchCompleteHandler = new PocketColonyCompleteListener() {
 				@Override
 				public void onCompleteAction(final JsonResultModel model) {
 					runOnUiThread(()->{
 						showLoading(false, "");
							// On success the result's blockList is reused as friendList, the field
							// the adapter is built from.
							if(model.success) {
								@SuppressWarnings("unchecked")
								FriendM list = (FriendM) model.getResultData();
								listblock = list;
								setBlockTotalCount();

								if (listblock != null && listblock.blockList != null) {
									listblock.friendList = listblock.blockList;

									// A positive rowno in the response appends a placeholder item
									// flagged ui_loader after the real rows.
									if (listblock.rowno > 0) {
										FriendItem loader = new FriendItem();
										loader.ui_loader = true;
										listblock.friendList.add(loader);
									}
								}

								runOnUiThread(()-> {
									if(isCompleteBlock) {
										listEmptyViewMessage.setText(R.string.i_list_emp_complete_block_user_none);
									} else {
										listEmptyViewMessage.setText(R.string.i_list_emp_block_user_none);
									}
									listEmptyViewMessage.setVisibility(View.VISIBLE);
									listView.setAdapter(new SettingBlockListAdapter(getActivity(), listblock, cacheManager, SettingBlockListHandler.this, isCompleteBlock));

								});
							} else {
								runOnUiThread(()-> {
									showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
								});
							}
 					});

 				}
 	        };
 	        BlockThread.list(rowno, ROWCNT, isCompleteBlock, fetchCompleteHandler);
 		}
 		// The indicator is shown after the request is issued. The default handler hides it on
 		// completion, but nothing here hides it on the caller-listener path.
 		if(showProgress) showLoading(true, "");
 	}

 	/**
 	 * Removes the user from whichever block list the current tab shows. On success
 	 * reloadList(false) drops the row and updates the count without a completion dialog, and the
 	 * loading indicator is hidden in either case.
 	 */
 	private void _setUserUnblock(int userid) {
 		blockUserId = userid;
 		PocketColonyCompleteListener listener = new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel model) {
				runOnUiThread(()-> {
					if(model.success) {
						reloadList(false);
					} else {
						showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
					}
					showLoading(false, "");
				});
			}
 		};

 		if(isCompleteBlock) {
			BlockThread.unCompleteBlock(userid, listener);
		} else {
			BlockThread.unBlock(userid, listener);
		}

 		showLoading(true, "");
 	}

 	/**
 	 * Blocks uid while a loading message is shown. On success reloadList(true) drops the row from
 	 * the current list and shows a completion dialog naming the user; otherwise an error dialog
 	 * appears.
 	 */
 	private void doBlock(int uid) {
 		blockUserId = uid;

 		PocketColonyListener postListener = new PocketColonyListener(getActivity(), false) {
			
			@Override
			protected void onComplete(JsonResultModel model, Object o) {
				runOnUiThread(()-> {
					showLoading(false, "");
					if(model.success) {
						reloadList(true);
					} else {
						showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
					}
				});
				
			}
		};

 		showLoading(true, this.getString(R.string.m_friend_blocking));

		BlockThread.doBlock(uid, postListener);
 	}

 	private void doCompleteBlock(int uid) {
 		blockUserId = uid;

 		PocketColonyListener postListener = new PocketColonyListener(getActivity(), false) {

			@Override
			protected void onComplete(JsonResultModel model, Object o) {
				runOnUiThread(()-> {
					showLoading(false, "");

					if(model.success) {
						reloadList(true);
					} else {
						showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
					}
				});

			}
		};

 		showLoading(true, this.getString(R.string.m_friend_complete_blocking));

		BlockThread.doCompleteBlock(uid, postListener);
 	}

 	/**
 	 * Updates the list in place rather than refetching: the total is decremented and relabelled
 	 * first, then the matching row is removed and the adapter notified.
 	 */
 	private void reloadList(boolean blocking) {
		// リストから対象ユーザーを削除する。
		listblock.totalcnt--;
		setBlockTotalCount();
		FriendItem target = new FriendItem();
		String nickname = "";
		// The loop keeps the last item whose mid equals blockUserId. If none matches, target stays
		// the fresh FriendItem, and removal happens only if its mid is positive.
		for(FriendItem item : listblock.friendList) {
			if(item.mid == blockUserId) {
				nickname = item.nickname;
				target = item;
			}
		}

		if(target != null && target.mid > 0) {
			listblock.friendList.remove(target);
			((SettingBlockListAdapter)listView.getAdapter()).notifyDataSetChanged();
		}

		// ブロック完了表示
		if(blocking) {
			// Title and message depend on the tab; the message gets the removed user's nickname,
			// or the empty initial value if no row matched.
			String message = "";
			String title = "";
			if(isCompleteBlock) {
				title = this.getString(R.string.l_want_to_doblock_user);
				message = this.getString(R.string.m_user_blocked, nickname);
			} else {
				title = this.getString(R.string.l_want_to_docompleteblock_user);
				message = this.getString(R.string.m_user_completeblocked, nickname);
			}
			showDialog(58764, NotificationDialog.makeBundle(title, message, 1));
		}
 	}

	/**
	 * Fills listblock.totalcnt into the tab's format string; for example a total of 3 on the
	 * ordinary tab is formatted into f_current_blocked_user. Needs listblock and i_txt_count to be
	 * non-null.
	 */
	private void setBlockTotalCount() {
		int totalCountMessage = 0;
		if(this.isCompleteBlock) {
			totalCountMessage = R.string.f_current_complete_blocked_user;
		} else {
			totalCountMessage = R.string.f_current_blocked_user;
		}
		i_txt_count.setText(getString(totalCountMessage, listblock.totalcnt));
	}
}
