/*
 * Customises the shared friend rows for the main friends list. After the base adapter builds a
 * row, this class hides the plus and minus buttons, shows the harvest mark and the water and touch
 * state, and turns the favourite-level button into a toggle. Setting or clearing a level goes
 * through the FriendsListHandler's requestSetFavLevel. Paging passes the stored search word, the
 * model's rowno and the base listPageLoader to fetchFriendList.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.FavLevelSelectDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsListHandler;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.PortraitView;

public class FriendsListAdapter extends BaseFriendsListAdapter {

	private FriendsListHandler handler;
	private String searchWord;

	public FriendsListAdapter(Activity activity, FriendM friendsList, ImageCacheManager iconImageManager, String searchWord, AbstractBaseListUIHandler handler) {
		super(activity, friendsList, iconImageManager, handler);

		this.searchWord = searchWord;
		// The handler must be a FriendsListHandler or this cast throws.
		this.handler = (FriendsListHandler)handler;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);

		final FriendM.FriendItem ba_user_info = (FriendM.FriendItem) getItem(position);
		// Out-of-range rows and the paging placeholder keep the base layout.
		if (ba_user_info == null || ba_user_info.ui_loader == true) {
			return v;
		}

		// プラスアイコン・十字マーク
		View plus = v.findViewById(R.id.i_btn_plus_friend);
		plus.setVisibility(View.GONE);

		// アイコン
		PortraitView view = (PortraitView) v.findViewById(R.id.i_img_profile);
		view.setFriend(false);
		view.setDidWater(!ba_user_info.canwater);
		view.setDidTouch(!ba_user_info.cantouch);

		// 収穫マーク
		if (ba_user_info.canharvest) {
			v.findViewById(R.id.i_img_harvest).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the harvest mark's space, so the layout of the row does not shift
			// between friends.
			v.findViewById(R.id.i_img_harvest).setVisibility(View.INVISIBLE);
		}

		// マイナスアイコン・クロスマーク
		View minus = v.findViewById(R.id.i_btn_minus_friend);
		minus.setVisibility(View.GONE);

		// Favlvボタン
		Button btnFavLv = (Button)v.findViewById(R.id.i_btn_favlevel_friend);

		// The drawable numbers run opposite to the level: 40 uses favlevel_1 and 10 uses
		// favlevel_4. Unknown levels fall back to the level 0 image.
		switch (ba_user_info.favLevel) {
		case 0:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_0);
			break;
		case 10:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_4);
			break;
		case 20:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_3);
			break;
		case 30:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_2);
			break;
		case 40:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_1);
			break;
		default:
			btnFavLv.setBackgroundResource(R.drawable.btn_friend_sub_favlevel_0);
			break;
		}
		btnFavLv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);
				DebugManager.printLog("on click");

				// The button toggles: with no level it opens the picker, and with any level it
				// clears it back to 0.
				if (ba_user_info.favLevel == 0) {
					FavLevelSelectDialog.show(activity,new FavLevelSelectDialog.OnClickListener() {
						@Override
						public void onClick(FavLevelSelectDialog.ButtonIndex which) {
							int favlv = 0;
							if (which == FavLevelSelectDialog.ButtonIndex.STAR) {
								favlv = 40;
							} else if (which == FavLevelSelectDialog.ButtonIndex.SUN) {
								favlv = 30;
							} else if (which == FavLevelSelectDialog.ButtonIndex.MOON) {
								favlv = 20;
							} else if (which == FavLevelSelectDialog.ButtonIndex.CLOUD) {
								favlv = 10;
							}

							// A dialog result that matches none of the four buttons leaves favlv
							// at 0, and no request is sent.
							if (favlv != 0) {
								handler.requestSetFavLevel(ba_user_info.mid, favlv);
							}
						}
					});
				}else {
					handler.requestSetFavLevel(ba_user_info.mid,0);
				}

			}
		});

		return v;
	}

	@Override
	protected void loadNextPage() {
		// The model's rowno and the stored search word tell the handler which page of which search
		// to fetch next.
		handler.fetchFriendList(this.searchWord,this.friendsList.rowno,this.listPageLoader,false);
	}

	@Override
	protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendListModel) {
		return friendListModel.friendList;
	}

}
