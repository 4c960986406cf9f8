/*
 * Lists friend entries from a FriendM, either for the invitation and recommendation screen or,
 * with searchFriend set, for friend search. Each row shows a nickname with a star-sign icon, the
 * profile text and a portrait, plus either a follow-request button or a cancel-request button,
 * depending on friendstatus. In search mode an entry flagged ui_loader works as a trailing loading
 * row: when it is bound and rowno is positive, the adapter requests the next page with a
 * FriendThread. On completion it replaces that row with the results and adds a new loader row if
 * more remain. isLoadingNextPage, guarded by the adapter's monitor, keeps only one page request in
 * flight.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class FriendInvitationRecommendAdapter extends BaseAdapter {
	/**
	 * Page size sent as rowcnt with each search request.
	 */
	public static final int ROWCNT_20 = 20;
	/**
	 * Set when a page request starts and cleared on the UI thread when it completes; a loader row
	 * bound in between only shows the loading view.
	 */
	protected boolean isLoadingNextPage;
	
	private LayoutInflater inflater;
	private FriendM friendsList;
	private ImageCacheManager cacheManager;
	private Activity activity;

	// 友達検索での利用
	private boolean searchFriend;
	private String searchWord;
	
	private RmpManager rmpManager = null;
	
	private  class ViewHolder{
		View layData;
		View layLoading;
		TextView txtNickname;
		TextView txtComment;
		RecyclableButton btnGoFriend;
		PortraitView imgProfile;
		RecyclableButton btnMinusFriend;
		RecyclableButton btnPlusFriend;
		Button btnFavLevel;
	}

	/**
	 * Screen width divided by 640, the scale applied to every size and text size in a row.
	 */
	private double SCR_WIDTH;
	
	/**
	 * Leaves every field at its default; with friendsList null, getCount returns 0.
	 */
	public FriendInvitationRecommendAdapter() {
	}
	
	/**
	 * 招待・おすすめ画面での利用
	 * @param activity
	 * @param friendsList
	 * @param cacheManager
	 * @param searchFriend
	 */
	public FriendInvitationRecommendAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, boolean searchFriend) {
		// Invitation and recommendation constructor; searchWord stays null.
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.activity = activity;
		this.searchFriend = searchFriend;

		this.SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}

	/**
	 * 友達検索画面での利用
	 * @param activity
	 * @param friendsList
	 * @param cacheManager
	 * @param searchFriend
	 * @param searchWord
	 */
	public FriendInvitationRecommendAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, boolean searchFriend, String searchWord) {
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.activity = activity;
		this.searchFriend = searchFriend;
		this.searchWord=  searchWord;

		this.isLoadingNextPage = false;
		
		this.SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}

	/**
	 * A null or empty list gives 0 rows; in search mode the count includes the trailing loader
	 * entry.
	 */
	public int getCount() {
		if(friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0) {
			return 0;
		} else {
			return friendsList.friendList.size();
		}
	}

	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public Object getItem(int position) {
		if(friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0) {
			return null;
		}
		if(position < 0 || friendsList.friendList.size() <= position) return null;
		return friendsList.friendList.get(position);
	}

	/**
	 * The id is the member's mid, or 0 when there is no entry at the position.
	 */
	public long getItemId(int position) {
		if(friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0 || 
			(position < 0 || friendsList.friendList.size() <= position) ) {
			return 0;
		}
		return friendsList.friendList.get(position).mid;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			// Inflates against the parent without attaching, so layout params fit the list;
			// fitLayout sizes the row only this once.
			View v = inflater.inflate(R.layout.itm_friends_list, parent, false);
			convertView = fitLayout(v);
			
			holder = new ViewHolder();
			holder.layData = convertView.findViewById(R.id.i_lay_data);
			holder.layLoading = convertView.findViewById(R.id.i_lay_loading);
			holder.txtNickname = (TextView)convertView.findViewById(R.id.i_txt_nickname);
			holder.txtComment = (TextView)convertView.findViewById(R.id.i_txt_comment);
			holder.btnMinusFriend = (RecyclableButton)convertView.findViewById(R.id.i_btn_minus_friend);
			holder.btnGoFriend = (RecyclableButton)convertView.findViewById(R.id.i_btn_go_friend);
			holder.btnPlusFriend = (RecyclableButton)convertView.findViewById(R.id.i_btn_plus_friend);
			holder.imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
			holder.btnFavLevel = (Button)convertView.findViewById(R.id.i_btn_favlevel_friend);
	
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		final FriendItem friend = (FriendItem)getItem(position);
		// With no entry, the row is returned as it is, without rebinding.
		if(friend == null) {
			return convertView; 
		}

		// Only the loader entry in search mode, while the server has reported more results (rowno
		// above 0), triggers a page load.
		if(searchFriend && ( 0 < friendsList.rowno) && friend.ui_loader){
			// The check and set share one lock, so two binds of the loader row cannot both start a
			// request.
			synchronized (this) {
				// ローディングView の表示
				holder.layData.setVisibility(View.GONE);
				holder.layLoading.setVisibility(View.VISIBLE);
				
				if(isLoadingNextPage) return convertView;
				isLoadingNextPage = true;
			}
			
			// Asks for 20 results from the current rowno, in ascending order, for the same search
			// word.
			FriendThread friendThread = new FriendThread("/rpc/friend/searchuserbystr");
			friendThread.addParam("rowcnt", ROWCNT_20);
			friendThread.addParam("rowno", friendsList.rowno);
			friendThread.addParam("order", "asc");
			friendThread.addParam("search_word", searchWord);
			friendThread.setCompleteListener(new PocketColonyCompleteListener(){
				public void onCompleteAction(final JsonResultModel result) {
					// The flag, the list changes and the refresh all run on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (FriendInvitationRecommendAdapter.this) {
								isLoadingNextPage = false;
							}

							// Drops the last entry, the loader row. This also happens on failure,
							// so no further page is requested after an error.
							friendsList.friendList.remove(friendsList.friendList.size() - 1);
							if(result.success){
								FriendM tmp = (FriendM)result.getResultData();
								
								friendsList.friendList.addAll(tmp.friendList);
								
								// 検索結果の続きがある場合
								if(0 < tmp.rowno) {
									FriendItem sub = new FriendItem();
									sub.ui_loader = true;
									friendsList.friendList.add(sub);
								}
								
								// Stores the new continuation; a rowno of 0 stops loading, since
								// the loader check needs it above 0.
								friendsList.rowno = tmp.rowno;
								notifyDataSetChanged();
							}else{
								notifyDataSetChanged();
								if (!activity.isFinishing()) {
									Bundle args = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									// Shows the error message built from the result, but only
									// while the activity is not finishing.
									activity.showDialog(58764, args);
								}
							}
						}
					});
				}
			});
			friendThread.start();

			// A loader row gets no friend data bound.
			return convertView;
		}else{
			// ローディングView の非表示
			holder.layData.setVisibility(View.VISIBLE);
			holder.layLoading.setVisibility(View.GONE);
		}
		
		holder.txtNickname.setText(friend.nickname);
		
		// Picks the star-sign icon by adding starsignid to the ico_se_p00 resource id, so the
		// icons need consecutive ids. The square bounds match the nickname height set in
		// fitLayout, e.g. 1.6875 × 52 × 0.8 = 70 pixels.
		Drawable starImg = activity.getResources().getDrawable(R.drawable.ico_se_p00 + friend.starsignid);
		starImg.setBounds(0, 0, (int)(SCR_WIDTH * 52 * 0.8f), (int)(SCR_WIDTH * 52 * 0.8f));
		holder.txtNickname.setCompoundDrawables(starImg, null, null, null);
		holder.txtComment.setVisibility(View.VISIBLE);
		holder.txtComment.setText(friend.profile);
		holder.txtComment.setMaxLines(3);

		cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), holder.imgProfile.getPortraitImageView());
		// Listeners are set again on each bind, so a reused row acts on the friend it now shows.
		holder.imgProfile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});

		
		
		// In search the go button is hidden; elsewhere it opens this friend's planet.
		if(searchFriend){
			holder.btnGoFriend.setVisibility(View.GONE);
		}else{
		
			//　会いに行く
			holder.btnGoFriend.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					((AbsoluteActivity)activity).loadToMoveToPlanet(friend.mid, friend.nickname);
				}
			});
		}

		
		// "follow" means a request is already pending, so only the cancel button shows; a null
		// status compares unequal and shows the request button.
		if("follow".equals(friend.friendstatus)){
			//　フレンドリクエスト中は押下不可
			holder.btnPlusFriend.setVisibility(View.GONE);
			holder.btnMinusFriend.setVisibility(View.VISIBLE);
			//　フォローの取消
			holder.btnMinusFriend.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Confirmation dialog bundle carrying the friend's mid.
					Bundle args = NotificationDialog.makeBundle(
							activity.getString(R.string.l_cancel_sent_request),
							activity.getString(R.string.m_want_to_cancel_sent_request),
							2,
							10, 
							Integer.valueOf(friend.mid));
					if (!activity.isFinishing()) {
						activity.showDialog(58764, args);
					}
				}
			});
		} else {
			//　フレンドリクエスト
			holder.btnMinusFriend.setVisibility(View.GONE);
			holder.btnPlusFriend.setVisibility(View.VISIBLE);
			holder.btnPlusFriend.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					//　フォロー送信ダイアログの表示
					Intent intent = new Intent(activity, InputFollowMessageActivity.class);
					intent.putExtra("ba_user_info", friend);
					activity.startActivityForResult(intent, 9);
				}
			});
		}
		
		return convertView;		
	}

	/**
	 * Clears and drops the manager if one is set; a second call does nothing.
	 */
	public void unloadBitmap() {
		if( ( rmpManager != null) ) {
			rmpManager.clear();
			rmpManager = null;
		}
	}

	/*
	 * Fit Layout.
	 */
	private View fitLayout(View convertView) {
		// Scales each view's margins and size by SCR_WIDTH; the go button uses frame layout
		// params, the other views linear ones.
		LayoutType type = LayoutType.LINEAR;
		// アバター画像表示領域
		LayoutUtil.setMarginAndSize(type, convertView.findViewById(R.id.i_img_profile), (int) (10 * SCR_WIDTH), (int) (5 * SCR_WIDTH), (int) (5 * SCR_WIDTH), (int) (5 * SCR_WIDTH), (int)(86 * SCR_WIDTH), (int)(86 * SCR_WIDTH));

		// ニックネーム表示
		LayoutUtil.setPositionAndSize(type, convertView.findViewById(R.id.i_txt_nickname), (int)(5 * SCR_WIDTH), -100000, -100000, (int)(SCR_WIDTH * 52 * 0.8f));
		((TextView) convertView.findViewById(R.id.i_txt_nickname)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * SCR_WIDTH));

		// コメント表示
		LayoutUtil.setPositionAndSize(type, convertView.findViewById(R.id.i_txt_comment), (int)(7 * SCR_WIDTH), (int)(10 * SCR_WIDTH), -100000, (int)(38 * SCR_WIDTH));
		((TextView) convertView.findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * SCR_WIDTH));
		
		// 「進む」 ボタン
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, convertView.findViewById(R.id.i_btn_go_friend), (int) (8 * SCR_WIDTH), -100000, (int) (8 * SCR_WIDTH), -100000, (int)(70 * SCR_WIDTH), (int)(78 * SCR_WIDTH));
		// フレンド申請ボタン
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, convertView.findViewById(R.id.i_btn_plus_friend), (int) (8 * SCR_WIDTH), -100000, (int) (8 * SCR_WIDTH), -100000, (int)(70 * SCR_WIDTH), (int)(78 * SCR_WIDTH));
		// 申請取消ボタン
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, convertView.findViewById(R.id.i_btn_minus_friend), (int) (8 * SCR_WIDTH), -100000, (int) (8 * SCR_WIDTH), -100000, (int)(70 * SCR_WIDTH), (int)(78 * SCR_WIDTH));

		// The favourite-level button is hidden in every row.
		convertView.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
		return convertView;
	}
}
