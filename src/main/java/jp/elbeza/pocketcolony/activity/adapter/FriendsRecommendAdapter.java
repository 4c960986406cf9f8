/*
 * Customises the shared friend rows for the recommended-friends list. Each real row shows an add
 * button, or an approval button when the user is a follower. Tapping that button opens
 * InputFollowMessageActivity for that user with request code 5. The favourite-level and minus
 * buttons are hidden. Paging fetches the next recommended page from the model's rowno.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsListHandler;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class FriendsRecommendAdapter extends BaseFriendsListAdapter {

	private FriendsListHandler handler;

	public FriendsRecommendAdapter(Activity activity, FriendM friendsList, ImageCacheManager iconImageManager, AbstractBaseListUIHandler handler) {
		super(activity, friendsList, iconImageManager, handler);

		// The handler must be a FriendsListHandler or this cast throws.
		this.handler = (FriendsListHandler)handler;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		final FriendM.FriendItem ba_user_info = (FriendM.FriendItem) getItem(position);
		// Out-of-range rows and the paging placeholder row stay as the base class built them.
		if (ba_user_info == null || ba_user_info.ui_loader) {
			return v;
		}

		// プラスアイコン・十字マーク
		RecyclableButton btnPlus = (RecyclableButton) v.findViewById(R.id.i_btn_plus_friend);

		//フォロワーだったら承認ボタンを
		if("follower".equals(ba_user_info.friendstatus)){
			btnPlus.setBackground(R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s);
		}else {
			btnPlus.setBackground(R.drawable.btn_friend_sub_add_off, R.drawable.btn_friend_sub_add_on, R.drawable.btn_friend_sub_add_off, R.drawable.btn_friend_sub_add_off);
		}

		// アイコン
		PortraitView view = (PortraitView) v.findViewById(R.id.i_img_profile);
		// Recommended users are always shown without the friend badge.
		view.setFriend(false);

		// Favlvボタン
		v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);

		// マイナスアイコン・クロスマーク
		v.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);

		// プラスアイコン・十字マーク
		v.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);

				// The selected user travels in the intent under "ba_user_info", and the result
				// comes back to the activity with request code 5.
				Intent intent = new Intent(activity, InputFollowMessageActivity.class);
				intent.putExtra("ba_user_info",ba_user_info);
				activity.startActivityForResult(intent,5);
			}
		});

		return v;
	}

	@Override
	protected void loadNextPage() {
		// Continues from the model's rowno using the base listPageLoader.
		handler.fetchRecommendedList(this.friendsList.rowno,this.listPageLoader,false);
	}

	@Override
	protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendListModel) {
		return friendListModel.friendList;
	}
}
