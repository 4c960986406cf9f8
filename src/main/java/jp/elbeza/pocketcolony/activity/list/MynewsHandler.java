/*
 * Runs the "my news" timeline list screen: it builds the list body, a footer with three tab
 * buttons and their badge icons, and an empty-list view. Each tab sets an RPC module path, and
 * fetchNewsList runs a TimelineThread with row count, row number and order parameters. A
 * successful default fetch stores the response, swaps in a new MynewsAdapter on the UI thread and
 * refreshes the badges. rowNo, timelineModel, moduleName and curTabButton are shared state that
 * tab changes, pull refresh and activity results reset before refetching. initList must run before
 * any fetch completes, because it creates the empty-view widgets and the badge list that the
 * callbacks use.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.MynewsAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.social.TimelineM;
import jp.elbeza.pocketcolony.service.social.TimelineThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

public class MynewsHandler extends AbstractBaseListUIHandler{
	/**
	 * Rows requested per fetch, sent as the "rowcnt" parameter.
	 */
	public static final int ROWCNT = 30;
	/**
	 * Request code for the mute list screen; onActivityResult refetches when that screen reports
	 * an unmute.
	 */
	public static final int MUTE_LIST_COMPLETE = 1001;
	/**
	 * Request code whose result may carry a muted user id; that user's posts are dropped from the
	 * current timeline.
	 */
	public static final int BBS_COMPLETE = 1002;
	
	/**
	 * Last successful response for the current tab; set to null on tab change and on reload so
	 * stale rows and badges are not reused.
	 */
	private TimelineM.TimelineList timelineModel;
	private MynewsAdapter myNewsAdapter = null;
	/**
	 * Paging cursor taken from the response's rowno; 0 fetches from the start, and a value above 0
	 * makes the callback append a loader row.
	 */
	private long rowNo = 0;
	/**
	 * RPC path chosen by changeTab and passed to each new TimelineThread.
	 */
	private String moduleName;
	private ListView lv;
	private boolean fromProfile = false;
	private ArrayList<View> badges;

	private ImageCacheManager cacheManager;

	/**
	 * Reset to true on every onResume.
	 */
	private boolean buttonEnable = true;
	
	/**
	 * Assigned in fitLayoutEmptyView, so they are null until initList has run.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	
	/**
	 * Scratch layout params, reassigned by each layout step in getBody, getFooter and
	 * fitLayoutEmptyView.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams listFllp;
	
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_jibunnews);
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View arg0) {
		// Configures the shared activity header for this screen: the close and mute-list buttons
		// are shown, and the back and save buttons are hidden.
		CommonListActivity activity = (CommonListActivity)getActivity();
		activity.getHeaderCloseButton().setVisibility(View.VISIBLE);
		activity.getHeaderBackButton().setVisibility(View.GONE);
		activity.getHeaderSaveButton().setVisibility(View.GONE);
		activity.getHeaderMuteListButton().setVisibility(View.VISIBLE);
		
		CommonListBodyView list = new CommonListBodyView(getActivity(), ListId.MYNEWS_LIST, mRmpManager);
		list.setBgBottomVisibility(View.GONE);

		// 外枠リストセット
		if (arg0!=null) {
			// arg0 must be a PullToRefreshListView; when it is null, any lv kept from an earlier
			// call is styled again.
			lv = ((PullToRefreshListView)arg0).getRefreshableView();
		}
		if (lv != null) {

			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			Drawable drw = getResources().getDrawable(R.drawable.divider_pop_list); 
			lv.setDivider(drw);
			// Sizes scale by mFactorSW and are truncated to int; with a factor of 1.5 the divider
			// is (int)6.0 = 6 px.
			lv.setDividerHeight((int)(4.0 * mFactorSW));
			
			//ListViewのレイアウト調整
			listFllp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT,
		            Gravity.TOP | Gravity.START);
			listFllp.setMargins((int)(34.0 * mFactorSW), (int)(16.0 * mFactorSW), 
					(int)(30.0 * mFactorSW), (int)(1.0 * mFactorSW));
			// The pull-to-refresh wrapper, not the inner ListView, is added to the body with the
			// scaled margins.
			list.addView(arg0, listFllp);			
		}

		return list;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
        // The throwaway parent only gives the inflater layout params for the root; it is never
        // attached because attachToRoot is false.
        ViewGroup parent = new LinearLayout(getBaseContext());
		View contentView = mInflater.inflate(R.layout.ftr_mynews, parent, false);
		
		//フッター部調整
		//背景イメージ
		LinearLayout ll = (LinearLayout)contentView.findViewById(R.id.bg_footer_mynews);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int)(12.0 * mFactorSW), 0, 
				(int)(12.0 * mFactorSW), (int)(10.0 * mFactorSW));
		ll.setLayoutParams(lllp);
		
		//タブボタン１
		Button btn = (Button)contentView.findViewById(R.id.btn_mynews1);
		// Casting to FrameLayout.LayoutParams requires each tab button to sit in a FrameLayout in
		// ftr_mynews.
		listFllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		// The three tab widths differ (204, 205, 203 before scaling), while height, top padding
		// and text size match.
		listFllp.width = (int)(204.0 * mFactorSW);
		listFllp.height = (int)(134.0 * mFactorSW);
		listFllp.setMarginStart((int)(3.0 * mFactorSW));
		btn.setLayoutParams(listFllp);
		btn.setPadding(0, (int)(50.0 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		
		//タブボタン2
		btn = (Button)contentView.findViewById(R.id.btn_mynews2);
		listFllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		listFllp.width = (int)(205.0 * mFactorSW);
		listFllp.height = (int)(134.0 * mFactorSW);
		btn.setLayoutParams(listFllp);
		btn.setPadding(0, (int)(50.0 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		
		//タブボタン3
		btn = (Button)contentView.findViewById(R.id.btn_mynews3);
		listFllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		listFllp.width = (int)(203.0 * mFactorSW);
		listFllp.height = (int)(134.0 * mFactorSW);
		btn.setLayoutParams(listFllp);
		btn.setPadding(0, (int)(50.0 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		
		// バッジ位置調整
		ImageView badgeView = (ImageView)contentView.findViewById(R.id.i_img_badge1);
		// Badge icons are sized to a scaled 52 by 52 with scaled top and end margins.
		LayoutUtil.setMarginAndSize(
			LayoutUtil.LayoutType.FRAME,
			badgeView, -100000, (int)(10.0 * mFactorSW), (int)(5.0 * mFactorSW), 
				-100000, (int)(52.0 * mFactorSW), (int)(52.0 * mFactorSW));
		
		badgeView = (ImageView)contentView.findViewById(R.id.i_img_badge2);
		LayoutUtil.setMarginAndSize(
			LayoutUtil.LayoutType.FRAME,
			badgeView, -100000, (int)(10.0 * mFactorSW), (int)(5.0 * mFactorSW), 
				-100000, (int)(52.0 * mFactorSW), (int)(52.0 * mFactorSW));
		
		badgeView = (ImageView)contentView.findViewById(R.id.i_img_badge3);
		LayoutUtil.setMarginAndSize(
			LayoutUtil.LayoutType.FRAME,
			badgeView, -100000, (int)(10.0 * mFactorSW), (int)(5.0 * mFactorSW), 
				-100000, (int)(52.0 * mFactorSW), (int)(52.0 * mFactorSW));
		
		return contentView;
	}

	@Override
	public void initList(final ListView lv, Bundle arg0) {

		cacheManager = ImageCacheManager.getInstance(getActivity());

		if (arg0 != null) {
			// Defaults to false when the bundle lacks "ba_from_profile"; when true, the opening
			// transition animation is suppressed.
			fromProfile = arg0.getBoolean("ba_from_profile", false);
		}

		if (fromProfile) {
			overridePendingTransition(0, 0);
		}
		
		// 空の場合に表示されるレイアウトの指定
        LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
        ViewGroup parent = new LinearLayout(getBaseContext());
        RelativeLayout contentView = (RelativeLayout) mInflater.inflate(R.layout.emp_icon_text, parent, false);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(param);
        // Starts hidden; once setEmptyView is called, the ListView toggles it by whether the
        // adapter is empty.
        contentView.setVisibility(View.GONE);
        
        //下記コント部微調整
        fitLayoutEmptyView(contentView);
        ((ViewGroup) lv.getParent()).addView(contentView);
        lv.setEmptyView(contentView);
		
		//背景セット
		setBackgroundColor(0xffa8efff);
		// Icon and message stay invisible until the first successful default fetch sets the tab's
		// message and shows them.
		listEmptyViewIcon.setVisibility(View.INVISIBLE);
		listEmptyViewMessage.setVisibility(View.INVISIBLE);
		//タブ１初期選択
		changeTab(findViewById(R.id.btn_mynews1));
		//バッジアイテム保持
		badges = new ArrayList<View>();
		// Collects the views with ids from badge1 to badge3 inclusive; setBadgeInfo reads index 0,
		// 1 and 2 as normal, follow and reaction.
		for (int i = R.id.i_img_badge1; i <= R.id.i_img_badge3; i++) {
			View badge = findViewById(i);
			badges.add(badge);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setButtonEnable(true);
	}

	public boolean isButtonEnable() {
		return buttonEnable;
	}

	public void setButtonEnable(boolean buttonEnable) {
		this.buttonEnable = buttonEnable;
	}

	/**
	 * リスト取得
	 */
	public void fetchNewsList(boolean isProgress) {
		// Continues from the stored cursor with the default completion handling.
		fetchNewsList(isProgress, rowNo, null);
	}

	/**
	 * With a listener, the caller gets the raw result and none of the default handling runs (no
	 * adapter swap, no loading dismissal, no error dialog).
	 */
	public void fetchNewsList(final boolean isProgress, long rowno, final PocketColonyCompleteListener listener) {

		TimelineThread thread = new TimelineThread(moduleName);
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", rowno);
		thread.addParam("order", "desc");
		if (listener != null) {
			thread.setCompleteListener(listener);
			// This badge refresh runs right away from the current timelineModel, not from the
			// response of this fetch.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					setBadgeInfo();
				}
			});
		} else {
			thread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// Called before the success check, so loading is dismissed for both success
					// and failure.
					showLoading(false, "");
					if (result.success) {
						timelineModel = (TimelineM.TimelineList)result.getResultData();
						if (timelineModel != null && timelineModel.timelineList != null) {
							rowNo = timelineModel.rowno;
							// Example: a response with rowno 60 sets rowNo to 60 and appends one
							// Thread with ui_loader set; with rowno 0 no loader row is added.
							if (rowNo > 0) {
								TimelineM.Thread loader = new TimelineM.Thread();
								loader.ui_loader = true;
								timelineModel.timelineList.add(loader);
							}
							runOnUiThread(new Runnable()
							{
								@Override
								public void run() {
									//空の場合のメッセージ調整
									listEmptyViewMessage.setText(getEmptyMessage());
									listEmptyViewIcon.setVisibility(View.VISIBLE);
									listEmptyViewMessage.setVisibility(View.VISIBLE);

									// A new adapter is built for each successful fetch, so the
									// list shows only the latest response.
									myNewsAdapter = new MynewsAdapter(getActivity(), timelineModel, cacheManager, MynewsHandler.this);
									setNewListData(myNewsAdapter);
									onRefreshComplete();
									//バッジ情報
									setBadgeInfo();
								}
							});
						}
					} else {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Failure still ends the pull-to-refresh animation; the error
								// dialog appears only when isProgress is true.
								onRefreshComplete();
							}
						});
						if (isProgress) {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				}
			});
		}
		// The thread starts before the loading indicator is shown.
		thread.start();

		if (isProgress) {
			showLoading(true, "");
		}
	}

	@Override
	public void finalize() {
		// Resets the director's current tab to 0 when this object is finalized.
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	@Override
	public boolean handleButtons(View v) {
		// Returns false in every case, including the handled buttons.
		switch (v.getId()) {
		case R.id.btn_mynews1:
		case R.id.btn_mynews2:
		case R.id.btn_mynews3:
			changeTab(v);
			break;
		case R.id.i_btn_mute_list:
			final Intent intent = new Intent(getActivity(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.MUTE_LIST);
			// The result comes back to onActivityResult under MUTE_LIST_COMPLETE.
			startActivityForResult(intent, MUTE_LIST_COMPLETE);
			break;
		}
		return false;
	}
	
	private View curTabButton = null;
	private void changeTab(View v) {
		// Tapping the selected tab again does nothing; in particular it does not refetch.
		if (curTabButton == v)
			return;
		
		// Clears the paging cursor, model and adapter before the new tab's fetch so the new list
		// starts from row 0.
		rowNo = 0;
		timelineModel = null;
		myNewsAdapter = null;
		// Buttons with other ids change no module and start no fetch, but they still become the
		// selected tab below.
		switch (v.getId()) {
		case R.id.btn_mynews1:
			moduleName  = "/rpc/social/timeline/newlist";
			fetchNewsList(true);
			break;
		case R.id.btn_mynews2:
			moduleName  = "/rpc/social/timeline/followinglist";
			fetchNewsList(true);
			break;
		case R.id.btn_mynews3:
			moduleName  = "/rpc/social/timeline/reactionlist";
			fetchNewsList(true);
			break;
		}

		// The previous tab is unselected and given the inactive text color; the new tab gets the
		// active color.
		if (curTabButton != null) {
			curTabButton.setSelected(false);
			((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
		}
		curTabButton = v;
		((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}
	
	@Override
	public void onPullListRefresh() {
		// Pull refresh restarts from row 0 without the progress indicator, so a failure shows no
		// dialog.
		rowNo = 0;
		fetchNewsList(false);
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == MUTE_LIST_COMPLETE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean isUnmuted = data.getBooleanExtra("ba_b_unmuted", false);
					if(isUnmuted) {
						rowNo = 0;
						timelineModel = null;
						fetchNewsList(true);
					}
				}
				// Any RESULT_OK from the mute list is reported handled, whether or not a user was
				// unmuted.
				return true;
			}
		} else if (requestCode == BBS_COMPLETE) {
			if(data != null) {
				// Defaults to 0, and only ids above 0 trigger the removal.
				int muteUserId = data.getIntExtra("BUNDLE_ARG_I_MUTE_USERID", 0);
				if (muteUserId > 0) {
					// タイムラインから同じユーザーの投稿を削除
					for (int i = 0; timelineModel != null && i < timelineModel.timelineList.size(); i++) {
						if (timelineModel.timelineList.get(i).mid == muteUserId) {
							timelineModel.timelineList.remove(i);
							// Stepping i back after a removal keeps the next row, which has
							// shifted into index i, from being skipped.
							i--;
						}
						if (myNewsAdapter != null) {
							myNewsAdapter.removeUser(muteUserId);
							myNewsAdapter.notifyDataSetChanged();
						}
					}
					// リストの件数が少なくなっていたら再読み込みする
					if (timelineModel == null || timelineModel.timelineList.size() < 7) {
						rowNo = 0;
						timelineModel = null;
						fetchNewsList(true);
					} else {
						onRefreshComplete();
					}
				}
			}
		}
		return false;
	}
	
	//空の場合のレイアウト微調整
	void fitLayoutEmptyView(View contentView) {
		//画像調整
		listEmptyViewIcon = (ImageView)contentView.findViewById(R.id.img_cryingboy);
		// Stores the icon and message views in fields that the fetch callback later updates; the
		// casts require both to sit in a LinearLayout in emp_icon_text.
		lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		lllp.width = (int)(215.0 * mFactorSW);
		lllp.height = (int)(216.0 * mFactorSW);
		listEmptyViewIcon.setLayoutParams(lllp);
		//テキスト調整 マージン・サイズ
		listEmptyViewMessage = (TextView)contentView.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40.0 * mFactorSW), (int)(40.0 * mFactorSW), (int)(40.0 * mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23.0 * mFactorSW));
		listEmptyViewMessage.setGravity(Gravity.START);
	}
	
	//空の場合のメッセージ取得
	private int getEmptyMessage() {
		
		// A null tab falls back to the tab 1 message; a tab id outside the three cases returns 0.
		int resid = 0;
		if (curTabButton == null) {
			resid = R.string.i_list_emp_mynews_poketomo_none;
		} else {
			switch (curTabButton.getId()) {
			case R.id.btn_mynews1:
				resid = R.string.i_list_emp_mynews_poketomo_none;
				break;
			case R.id.btn_mynews2:
				resid = R.string.i_list_emp_mynews_follow_none;
				break;
			case R.id.btn_mynews3:
				resid = R.string.i_list_emp_mynews_reaction_none;
				break;
			}
		}
		return resid;
	}

	//バッジ表示の更新
	private void setBadgeInfo() {
		// Hides all three badges first and shows only the flags set in the current model, so a
		// null model or badge leaves every badge hidden; badges must already be built by initList.
		int i=0;
		for (i=0;i < 3;i++){
			badges.get(i).setVisibility(View.GONE);
		}
		if (timelineModel != null && timelineModel.badge != null) {
			if (timelineModel.badge.normal){
				badges.get(0).setVisibility(View.VISIBLE);
			}
			if (timelineModel.badge.follow) {
				badges.get(1).setVisibility(View.VISIBLE);
			}
			if (timelineModel.badge.reaction) {
				badges.get(2).setVisibility(View.VISIBLE);
			}
		}
	}
}
