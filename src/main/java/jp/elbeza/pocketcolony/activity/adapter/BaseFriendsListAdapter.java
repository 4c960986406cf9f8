/*
 * Backs a friends list view with rows built from a FriendM's friendList, where a trailing item
 * flagged ui_loader stands for the next page. When getView reaches that loader row, it shows the
 * loading layout, sets isLoadingNextPage under the adapter's monitor, and calls the subclass's
 * loadNextPage. listPageLoader is the completion callback for such a load: on the UI thread it
 * clears the flag, drops the last row, appends the returned items and adds a fresh loader row
 * while rowno is positive. Newly inflated rows are sized by fitViewLayout against a 640-pixel-wide
 * design, scaled by SCR_WIDTH.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

public abstract class BaseFriendsListAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Activity activity;
	protected FriendM friendsList;
	protected ImageCacheManager cacheManager;
	/**
	 * Guarded by the adapter's own monitor. It is true from when getView starts a next-page load
	 * until listPageLoader handles the result, so repeated getView calls on the loader row start
	 * only one loadNextPage.
	 */
	protected boolean isLoadingNextPage;
	/**
	 * Ratio of screen width to a 640-pixel design width, set in the constructor; every size in
	 * fitViewLayout and the star icon is design pixels times this. For example, a 1080-pixel
	 * screen gives 1.6875, so the 109 row height becomes 183 pixels after the int cast truncates.
	 */
	private double SCR_WIDTH = 0;
	protected AbstractBaseListUIHandler listHandler;
	

	/**
	 * Scratch references reused inside fitViewLayout; they are private and read nowhere else, so
	 * they carry no state between rows.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	
	private FrameLayout fl;
	private TextView tv;
	private Button btn;
	private ImageView img;

	// 次ページ読み込み完了時：ローダー行を外して取得結果を追加する
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		public void onCompleteAction(final JsonResultModel result) {
			// Moves to the UI thread so the list backing getView is changed and notified on the
			// thread that renders it.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (BaseFriendsListAdapter.this) {
						isLoadingNextPage = false;
					}
					// Drops the last row, which is taken to be the loader row; this runs before
					// the success check, so after a failed result the list ends without a loader
					// row and getView requests no further page.
					friendsList.friendList.remove(friendsList.friendList.size() - 1);
					if (result.success) {
						FriendM resultData = (FriendM) result.getResultData();
						if (resultData != null) {
							// Copies paging state from the response; a positive rowno is what
							// later appends another loader row.
							friendsList.rowno = resultData.rowno;
							friendsList.totalcnt = resultData.totalcnt;
							// Only the first non-null of friendList, blockList, helperList and
							// items is appended, so one adapter serves several kinds of list
							// response.
							if (resultData.friendList != null) {
								friendsList.friendList.addAll(resultData.friendList);
							} else if (resultData.blockList != null) {
								friendsList.friendList.addAll(resultData.blockList);
							} else if (resultData.helperList != null) {
								friendsList.friendList.addAll(resultData.helperList);
							} else {
								if (resultData.items == null) {
									// When no list is present, this returns before a new loader
									// row is added, after notifyDataSetChanged, so the removed
									// loader row is not shown again.
									notifyDataSetChanged();
									return;
								}
								friendsList.friendList.addAll(resultData.items);
							}
							// 続きがあればローダー行を末尾に追加
							if (resultData.rowno > 0) {
								FriendM.FriendItem item = new FriendM.FriendItem();
								item.ui_loader = true;
								friendsList.friendList.add(item);
							}
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	};
	
	public BaseFriendsListAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler handler) {
		super();
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		isLoadingNextPage = false;
		this.listHandler = handler;
		// Display metrics are read once here, so later width changes do not rescale rows.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640d;
	}
	
	public int getCount() {
		// A null model, a null list and an empty list all report zero rows; the count includes the
		// trailing loader row when present.
		if (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0) {
			return 0;
		}
		return this.friendsList.friendList.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions return null, and getView then returns the row view unchanged.
		if (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0 || position < 0 || position >= this.friendsList.friendList.size()) {
			return null;
		}
		return this.friendsList.friendList.get(position);
	}

	public long getItemId(int position) {
		if (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0 || position < 0 || position >= this.friendsList.friendList.size()) {
			return 0;
		}
		// Uses the item's mid as the row id; out-of-range positions give 0.
		return this.friendsList.friendList.get(position).mid;
	}

	public View getView(int position, View convertView, final ViewGroup parent)
	{
		int id;
		// Only freshly inflated rows go through fitViewLayout; recycled views keep the sizes
		// already applied, so sizing runs once per row view.
		if (convertView == null) {
			View v;
			LayoutInflater li = this.inflater;
			id = R.layout.itm_friends_list;
			v = li.inflate(id, parent, false);

			// レイアウト調整
			fitViewLayout(v);

			convertView = v;
		}
		final FriendM.FriendItem friend = (FriendM.FriendItem)getItem(position);

		if (friend == null) {
			return convertView;
		}

		// The check and set of isLoadingNextPage share one synchronized block so two getView calls
		// cannot both start a load; loadNextPage itself is called after leaving the lock.
		if (friend.ui_loader) {
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
	
				// A load is already pending, so the row stays in its loading state and nothing
				// more is requested.
				if (this.isLoadingNextPage) {
					return convertView;
				}
				this.isLoadingNextPage = true;
			}
			this.loadNextPage();
		} else {
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			
			// ニックネーム表示
			final TextView txt_nick = (TextView) convertView.findViewById(R.id.i_txt_nickname);
			txt_nick.setText(" "+friend.nickname);
			
			// 星アイコン表示
			Drawable draw = this.activity.getResources().getDrawable(friend.starsignid + 2131166768);
			// Icon bounds are 52 design pixels times SCR_WIDTH times 0.8, matching the nickname
			// height set in fitViewLayout; with SCR_WIDTH 1.5 that is 62 pixels.
			draw.setBounds(0, 0, (int)(52*SCR_WIDTH*0.8f),   (int)(52*SCR_WIDTH*0.8f));
			txt_nick.setCompoundDrawables(draw, null, null, null);
			
			// コメント表示
			final TextView txt_cmnt = (TextView) convertView.findViewById(R.id.i_txt_comment);
			// Hidden and cleared for a null or empty profile, since a recycled row may still hold
			// a previous friend's comment.
			if (friend.profile == null || friend.profile.equals("")) {
				txt_cmnt.setVisibility(View.GONE);
				txt_cmnt.setText(null);
			}
			else
			{
				txt_cmnt.setVisibility(View.VISIBLE);
				txt_cmnt.setText(friend.profile);
				txt_cmnt.setMaxLines(3);
			}
			
			PortraitView v_profile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), v_profile.getPortraitImageView());
			// プロフィール画像をクリックするとプロフィールダイアログを表示する
			v_profile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
				}
			});
			
			// 「はりきる！」ボタン
			final Button btn = (Button) convertView.findViewById(R.id.i_btn_go_friend);
			btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					// 友達のplanet画面を開く。
					listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
				}
			});
			
			
		}

		return convertView;
	}

	protected abstract ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsData);

	/**
	 * Called from getView outside the lock, after isLoadingNextPage has been set; in this class
	 * only listPageLoader clears that flag again.
	 */
	protected abstract void loadNextPage();

	
	/**
	 * Scales each sub-view of a newly inflated row from design pixels. Children of LinearLayouts
	 * get LinearLayout.LayoutParams and the two children of i_lay_colony get
	 * FrameLayout.LayoutParams, so each cast depends on the row layout's nesting.
	 */
	private void fitViewLayout(View convertView) {

		// リストの外枠 → i_lay_data_top
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data_top);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int) (109*SCR_WIDTH);
		lllp.setMargins((int) (10*SCR_WIDTH), 0, (int) (10*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);
		
		// プロフィール写真  → i_img_profile
		PortraitView v_pr = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams)v_pr.getLayoutParams();
		lllp.width = (int) (86*SCR_WIDTH);
		lllp.height = (int) (86*SCR_WIDTH);
		lllp.leftMargin = (int) (10*SCR_WIDTH);
		v_pr.setLayoutParams(lllp);
		
		// ニックネーム → i_txt_nickname
		tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		// Same 52 × 0.8 height as the star icon bounds in getView, so the icon fits the text line.
		lllp.height = (int) (52*SCR_WIDTH*0.8f);
		lllp.leftMargin = (int) (5*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// Sizes are in raw pixels, so text scales with SCR_WIDTH and not with the device's font
		// scale setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28*SCR_WIDTH));
		
		// コメント → i_txt_comment
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int) (38*SCR_WIDTH);
		
		lllp.setMargins((int) (7*SCR_WIDTH), (int) (10*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH));

		// マイナスボタン → i_btn_minus_friend
		btn = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int) (52*SCR_WIDTH);
		lllp.height = (int) (52*SCR_WIDTH);
		lllp.leftMargin = (int) (8*SCR_WIDTH);
		lllp.rightMargin = (int) (8*SCR_WIDTH);
		btn.setLayoutParams(lllp);

		// 気に入りボタン → i_btn_favlevel_friend
		btn = (Button)convertView.findViewById(R.id.i_btn_favlevel_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int) (53*SCR_WIDTH);
		lllp.height = (int) (53*SCR_WIDTH);
		lllp.leftMargin = (int) (8*SCR_WIDTH);
		lllp.rightMargin = (int) (8*SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		// はりきるボタンの外枠 → i_lay_colony
		fl = (FrameLayout)convertView.findViewById(R.id.i_lay_colony);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		// The layout params are fetched and set back unchanged.
		fl.setLayoutParams(lllp);
		
		// はりきるボタン → i_btn_go_friend
		btn = (Button)convertView.findViewById(R.id.i_btn_go_friend);
		// The go button is disabled only when the row is inflated; getView never changes its
		// enabled state, so rows inflated before a mode change keep their earlier state.
		if(PocketColonyDirector.getInstance().getGoodSleepMode()) {
			btn.setEnabled(false);
		}

		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (70*SCR_WIDTH);
		fllp.height = (int) (78*SCR_WIDTH);
		fllp.leftMargin = (int) (8*SCR_WIDTH);
		fllp.rightMargin = (int) (8*SCR_WIDTH);
		fllp.topMargin = (int) (8*SCR_WIDTH);
		fllp.bottomMargin = (int) (8*SCR_WIDTH);
		btn.setLayoutParams(fllp);

		// 収穫済表示 → i_img_harvest
		img = (ImageView)convertView.findViewById(R.id.i_img_harvest);
		fllp = (FrameLayout.LayoutParams)img.getLayoutParams();
		fllp.width = (int) (33*SCR_WIDTH);
		fllp.height = (int) (33*SCR_WIDTH);
		img.setLayoutParams(fllp);
		
		// プラスボタン → i_btn_plus_friend
		btn = (Button)convertView.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int) (70*SCR_WIDTH);
		lllp.height = (int) (76*SCR_WIDTH);
		lllp.leftMargin = (int) (8*SCR_WIDTH);
		lllp.rightMargin = (int) (8*SCR_WIDTH);
		btn.setLayoutParams(lllp);


		// コメント（下段）→ i_txt_comment_under
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment_under);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins((int) (25*SCR_WIDTH), (int) (1*SCR_WIDTH), (int) (30*SCR_WIDTH), (int) (5*SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18*SCR_WIDTH));

		
	}

}
