/*
 * Customises the shared friend rows for a friend picker or a helper list. It hides the comment,
 * plus, minus and favourite-level controls. Tapping a portrait returns that friend to the calling
 * activity as the result and closes the screen. When searchWord is "bundlekeytreehelper", the
 * friend badge follows each friend's own flag and paging fetches the helper list. Any other
 * searchWord marks every row as a friend and pages through searchFriendsList.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsOnlyListHandler;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.PortraitView;

public class FriendsOnlyListAdapter extends BaseFriendsListAdapter {

	private boolean selectionMode;
	private FriendsOnlyListHandler handler;
	private String searchWord;

	public FriendsOnlyListAdapter(Activity activity, FriendM friendsList, boolean selectionMode, String searchWord, ImageCacheManager iconImageManager, AbstractBaseListUIHandler handler) {
		// The base adapter gets no handler; this class keeps its own FriendsOnlyListHandler for
		// paging, and the cast throws for any other handler type.
		super(activity, friendsList, iconImageManager, null);

		this.selectionMode = selectionMode;
		this.searchWord = searchWord;
		this.handler = (FriendsOnlyListHandler)handler;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		final FriendM.FriendItem friend = (FriendM.FriendItem) getItem(position);
		if (friend == null || friend.ui_loader == true) {
			return v;
		}

		// In selection mode the go button is hidden. Otherwise it is shown, and a tap only plays
		// the click sound.
		if (this.selectionMode) {
			v.findViewById(R.id.i_btn_go_friend).setVisibility(View.GONE);

		} else {
			v.findViewById(R.id.i_btn_go_friend).setVisibility(View.VISIBLE);
			v.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);
				}
			});
		}

		v.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);

		// プラスアイコン・十字マーク
		v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);

		// マイナスアイコン・クロスマーク
		View minus = v.findViewById(R.id.i_btn_minus_friend);
		minus.setVisibility(View.GONE);

		// Favlvボタン
		View btnFavLv = v.findViewById(R.id.i_btn_favlevel_friend);
		btnFavLv.setVisibility(View.GONE);

		// アイコン
		PortraitView view = (PortraitView) v.findViewById(R.id.i_img_profile);
		//フレンド同士の場合だけフレに見せる
		if(searchWord.equals("bundlekeytreehelper")){
			view.setFriend(friend.friend);
		} else {
			view.setFriend(true);
		}

		// 選択したフレンドを結果として返す
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();

				intent.putExtra("friend", friend);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		return v;
	}

	@Override
	protected void loadNextPage() {
		// The same value that chooses the friend badge also chooses which handler request loads
		// the next page, starting from the model's rowno.
		if(searchWord.equals("bundlekeytreehelper")){
			handler.fetchHelperList(this.friendsList.rowno,this.listPageLoader,false);
		} else {
			handler.searchFriendsList(this.friendsList.rowno,this.searchWord,this.listPageLoader,false);
		}
	}

	@Override
	protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendListModel) {
		return friendListModel.friendList;
	}
}
