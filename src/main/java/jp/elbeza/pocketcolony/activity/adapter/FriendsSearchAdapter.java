/*
 * Shows user search results on top of the base friends-list row and picks the buttons from each
 * user's friendstatus. A "follow" row offers to cancel the sent request, a "friend" row shows a
 * favourite-level badge, and a "follower" row offers to accept their request. Any other status
 * offers a follow request through InputFollowMessageActivity. Confirmations go through dialog
 * 58764 with a NotificationDialog bundle, and the follow-message screen replies to the activity
 * under request code 5. Further pages come from FriendsListHandler.searchUserList with the same
 * search word.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsListHandler;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

//////////////////////////////////////////////////////////////////////////////////////////////
/// フレンド検索用Adapter
//////////////////////////////////////////////////////////////////////////////////////////////
public class FriendsSearchAdapter extends BaseFriendsListAdapter{

	/**
	 * Kept so that later pages repeat the same search.
	 */
	private String searchWord;
	private FriendsListHandler handler;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/// コンストラクタ
	//////////////////////////////////////////////////////////////////////////////////////////////
	public FriendsSearchAdapter(Activity activity, FriendM friendList, ImageCacheManager imgMan, String searchWord, AbstractBaseListUIHandler handler) {
		super(activity, friendList, imgMan, handler);

		this.searchWord = searchWord;
		this.handler = (FriendsListHandler)listHandler;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
    /// リストのViewを取得する
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout values are in 640-px design units and are scaled by this factor; e.g. a 1080 px
		// screen gives 1.6875, so the 20 px margin below becomes (int)33.75 = 33.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		View v = super.getView(position, convertView, parent);

		final FriendM.FriendItem friend = (FriendM.FriendItem) getItem(position);

		// Null items and the paging sentinel row keep the base layout.
		if (friend == null || friend.ui_loader == true) {
			return v;
		}

		// プロフィール画像
		final PortraitView imgRegisterProf = (PortraitView) v.findViewById(R.id.i_img_profile);
		// Reset to non-friend on every bind; only the "friend" branch turns it back on, so a
		// recycled row does not keep the friend frame.
		imgRegisterProf.setFriend(false);
		
		final RecyclableButton btnPlusFriend = (RecyclableButton) v.findViewById(R.id.i_btn_plus_friend);

		// Null-safe comparison: followers get the approval image, and every other status gets the
		// add images.
		if ("follower".equals(friend.friendstatus)) {
			btnPlusFriend.setBackground(R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s);
		} else {
			btnPlusFriend.setBackground(R.drawable.btn_friend_sub_add_off, R.drawable.btn_friend_sub_add_on, R.drawable.btn_friend_sub_add_off, R.drawable.btn_friend_sub_add_off);
		}

		// From here friendstatus is dereferenced directly, so a null status throws
		// NullPointerException. Each branch sets the visibility of all three buttons, so a
		// recycled row never keeps the buttons of its previous status.
		Button btn;

		// follow
		if (friend.friendstatus.equals("follow")) {
			v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
			// Scales the 20 px margin by mFactorSW before applying it to the minus button.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_btn_minus_friend), 0, 0, (int)(20 * mFactorSW), 0);
			v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_minus_friend).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					// Cancel-sent-request bundle, the same one the request adapter builds for its
					// "follow" type.
					Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_cancel_sent_request), activity.getString(R.string.m_want_to_cancel_sent_request), 2, 3, Integer.valueOf(friend.mid));
		
					if (!activity.isFinishing()) {
						activity.showDialog(58764, bundle);
					}
				}
			});
			
		// friend
		} else if (friend.friendstatus.equals("friend") == true) {
			// Friends get the friend portrait frame and the level badge instead of the plus and
			// minus buttons.
			imgRegisterProf.setFriend(true);
			
			v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.VISIBLE);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_btn_favlevel_friend), 0, 0, (int)(16 * mFactorSW), 0);
			v.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			// The remove-friend dialog is attached to the minus button, which this branch hides.
			v.findViewById(R.id.i_btn_minus_friend).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_remove_friend), activity.getString(R.string.m_want_to_remove_friend), 2, 6, Integer.valueOf(friend.mid));
		
					if (!activity.isFinishing()) {
						activity.showDialog(58764, bundle);
					}
				}
			});
			
			// ステータス
			btn = (Button) v.findViewById(R.id.i_btn_favlevel_friend);
			// Only the exact values 10, 20, 30 and 40 pick a numbered badge, with higher values
			// giving lower image numbers; any other value, such as 0 or 25, shows favlevel_0.
			switch (friend.favLevel) {
				case 10: btn.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_4); break;
				case 20: btn.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_3); break;
				case 30: btn.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_2); break;
				case 40: btn.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_1); break;
				default: btn.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_0); break;
			}
		
		// follower
		} else if (friend.friendstatus.equals("follower") == true) {
			// Users who sent you a request get the visible plus button, which accepts it.
			v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
			v.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_plus_friend).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					// Accept bundle identical to the request adapter's, with the nickname
					// formatted into the message.
					Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_accept_received_request), activity.getString(R.string.f_want_to_accept_request, friend.nickname), 2, 4, Integer.valueOf(friend.mid));
					DebugManager.printLog("debug03", "friend mid before: " + friend.mid);
					if (!activity.isFinishing()) {
						activity.showDialog(58764, bundle);
					}
				}
			});
			
		// 関係なし
		} else {
			// No relation: the plus button starts a new follow request.
			v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
			v.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
			v.findViewById(R.id.i_btn_plus_friend).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					
					// The friend item travels as an intent extra, so FriendItem must be
					// Serializable or Parcelable; request code 5 marks the reply in the activity's
					// onActivityResult.
					Intent intent=new Intent(activity, InputFollowMessageActivity.class);
					intent.putExtra("ba_user_info",friend);
					activity.startActivityForResult(intent,5);
				}
			});
		}

		return v;
	}
	
	@Override
    protected void loadNextPage() {
        // Fetches the next page of the same search, starting from the row number stored with the
        // current results.
        handler.searchUserList(searchWord, friendsList.rowno, listPageLoader, false);
    }

    @Override
    protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsList) {
        return friendsList.friendList;
    }
}
