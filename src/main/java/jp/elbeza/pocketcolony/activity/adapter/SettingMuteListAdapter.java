/*
 * Adapts the shared friend-row layout from BaseFriendsListAdapter into a list of muted users. The
 * base class builds each row. For data rows this class hides the delete, favourite and go buttons
 * and turns the plus button into a remove-from-mute button. Tapping that button plays a sound and
 * opens a confirmation dialog built from the item's nickname and mid. Paging goes through the
 * mute-list handler, starting from friendsList.rowno, and reports back to the inherited
 * listPageLoader.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.SettingMuteListHandler;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * ミュートリスト画面＜リスト＞表示のアダプタークラスです。
 *
 *
 */
public class SettingMuteListAdapter extends BaseFriendsListAdapter {

	/**
	 * The same handler the base class holds, cast so fetchMuteUserList can be called.
	 */
	private SettingMuteListHandler handler;
	/** ページングするかどうか */
	private boolean canPaging;

	/**
	 * コンストラクタ
	 * <p>
	 * 必要な情報を保持します。
	 * @param activity {@link Activity}
	 * @param friends リスト表示用のオブジェクト
	 */
	public SettingMuteListAdapter(Activity activity, FriendM friends, ImageCacheManager imgCacheManager, AbstractBaseListUIHandler listHandler) {
		super(activity, friends, imgCacheManager, listHandler);
		this.handler = (SettingMuteListHandler) listHandler;
		// While this stays true, loadNextPage fetches whenever the base class asks for the next
		// page.
		canPaging = true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The base class inflates and fills the row and handles the placeholder row.
		View view = super.getView(position, convertView, parent);
		
		final FriendM.FriendItem item = (FriendM.FriendItem) getItem(position);
		// Placeholder and out-of-range rows keep the base layout untouched.
		if (item == null || item.ui_loader) {
			return view;
		}
		
		// deleteボタン
		Button btn = (Button)view.findViewById(R.id.i_btn_minus_friend);
		btn.setVisibility(View.GONE);
		// favボタン
		view.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
		// goボタン
		btn = (Button)view.findViewById(R.id.i_btn_go_friend);
		btn.setVisibility(View.GONE);

		// plusボタン
		RecyclableButton recBtn = (RecyclableButton)view.findViewById(R.id.i_btn_plus_friend);
		// The remove-mute images are given in the second and third slots, with 0 in the first and
		// last.
		recBtn.setBackground(0, R.drawable.btn_block_sub_remove_on,R.drawable.btn_block_sub_remove_off, 0);
		// 54 px on a 640-wide layout, for example 91 px on a 1080-px screen.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,recBtn, (int)(54.0 * listHandler.mFactorSW), (int)(54.0 * listHandler.mFactorSW));
		recBtn.setVisibility(View.VISIBLE);

		// BITMAP: プロフィール画像ボタン
		PortraitView profile= (PortraitView) view.findViewById(R.id.i_img_profile);
		// Clears any listener the base row set, so tapping the portrait does nothing in this list.
		profile.setOnClickListener(null);

		// The listener is created per bind and captures this row's final item. A recycled row
		// therefore always acts on the user it currently shows.
		recBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle;
				
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
				//ミュートリストからの除外確認ダイアログ表示
				bundle = NotificationDialog.makeBundle("", activity.getString(R.string.f_want_to_remove_mute, item.nickname), 2, 48776, item.mid);

				// Two button labels, cancel then remove mute, for the confirmation dialog.
				bundle.putStringArray("buttonNames", new String[]{activity.getString(R.string.l_cancel), activity.getString(R.string.l_remove_mute)});
				
				// The dialog is skipped once the activity is finishing.
				if (!activity.isFinishing()) {
					activity.showDialog(58764, bundle);
				}
			}
		});
		
		
		return view;
	}

	@Override
	protected void loadNextPage() {
		// 次のページを読み込みます
		if (canPaging) {
			// Requests the page that starts at the row number saved from the last response.
			handler.fetchMuteUserList(friendsList.rowno, listPageLoader,false);
		}
	}

	@Override
	protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM data) {
		// Tells the base class which list inside FriendM holds the rows.
		return data.friendList;
	}
}
