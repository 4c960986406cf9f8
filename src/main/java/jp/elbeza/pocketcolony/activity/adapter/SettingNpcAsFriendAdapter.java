/*
 * Shows a list of NPC cards, one per friendList entry. Each card has a portrait, a nickname with a
 * star-sign icon, a comment, a speech balloon and an add-as-friend button. Only the first row also
 * shows a title banner. A card whose friendstatus is "friend" gets a disabled, greyed-out button.
 * Button clicks go to the handler's onItemClick, with the button and row position read back from
 * keyed view tags. Child views are found once per row and cached in a SparseArray stored as the
 * row's plain tag. Every size is a 640-based pixel value multiplied by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.SettingNpcAsFriendHandler;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * NPCがフレンドに加わる画面のUIです
 */
public class SettingNpcAsFriendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private FriendM list;
	/**
	 * Sets the bitmap backgrounds of the title, the card and the greeting balloon on every bind.
	 */
	private RmpManager rmpManager = null;
	private Activity activity;
	/**
	 * Loads each NPC's body portrait from its URL into the profile ImageView.
	 */
	private ImageCacheManager cacheManager;
	private SettingNpcAsFriendHandler handler;
	private double mFactorSW;

	/**
	 * コンストラクタ
	 * <p>
	 * 必要な情報を保持します。
	 * @param handler リストのハンドラ
	 * @param activity {@link Activity}
	 * @param list 表示するNPCのリスト
	 * @param cacheManager 画像キャッシュ
	 */
	public SettingNpcAsFriendAdapter(SettingNpcAsFriendHandler handler,Activity activity, FriendM list, ImageCacheManager cacheManager) {
		super();
		this.activity = activity;
		this.list = list;
		this.cacheManager = cacheManager;
		this.handler = handler;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once per adapter from the activity and its window, and shared by all rows.
		rmpManager = new RmpManager(activity, activity.getWindow());
		// screenWidth = 画面横幅
		mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}
	
	@Override
	public int getCount() {
		// One row per NPC. A null or empty list shows nothing.
		if (list == null || list.friendList == null || list.friendList.size() == 0 ) {
			return 0;
		}
		return list.friendList.size();
	}

	@Override
	public Object getItem(int position) {
		if (list == null || list.friendList == null || list.friendList.size() == 0 ) {
			return null;
		}
		return list.friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (list == null || list.friendList == null || list.friendList.size() == 0 || position < 0 || position >= list.friendList.size()) {
			return 0;
		}
		// The NPC's mid serves as the row id, with 0 for an empty list or an out-of-range
		// position.
		return list.friendList.get(position).mid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		// New and recycled rows alike are fully restyled below, so a recycled row keeps no state
		// from its last position.
		if (convertView == null) {
			v = inflater.inflate(R.layout.itm_npc_friend_list, parent, false);
		}else{
			v = convertView;
		}

		// On the first lookup in a row, each call runs findViewById. Later binds of the same row
		// read the cached view from the SparseArray.
		ImageView title = ViewHolder.get(v,R.id.i_img_npc_friend_title);
		ImageView profile = ViewHolder.get(v,R.id.i_img_npc_profile);
		TextView greeting = ViewHolder.get(v,R.id.i_txt_npc_greeting);
		TextView npcNick = ViewHolder.get(v,R.id.i_txt_npc_nickname);
		TextView npcComment = ViewHolder.get(v,R.id.i_txt_npc_comment);
		View npcFriendLayout = ViewHolder.get(v,R.id.i_lay_npc_friend);
		RecyclableButton viewBtn = ViewHolder.get(v,R.id.i_btn_befriend);

		//listItem取得
		FriendM.FriendItem item = (FriendM.FriendItem) getItem(position);
		if (item == null) {
			return v;
		}
		
		//タイトル表示
		if(position == 0){
			// Later rows must hide the title explicitly, because a recycled row may have shown it
			// at position 0.
			title.setVisibility(View.VISIBLE);
			rmpManager.addBackgroundBitmap(title, R.drawable.bgi_desc_colochara);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, title, (int)(505*mFactorSW),(int)(57*mFactorSW));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, title, 0, (int)(10*mFactorSW), 0, (int)(10*mFactorSW));
		}else{
			title.setVisibility(View.GONE);
		}
		//背景 & プロフ表示
		rmpManager.addBackgroundBitmap(npcFriendLayout, R.drawable.bgi_colochara);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, npcFriendLayout, (int)(564*mFactorSW),(int)(234*mFactorSW));
		// The "body" variant of the NPC's profile image is requested for this portrait.
		cacheManager.getFromUrl(ProfileImgUtil.getUrl(item.mid, "body"), profile);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, profile, (int)(200*mFactorSW), (int)(200*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, profile, 0, 0, (int)(15*mFactorSW),0);
		
		//ニックネーム（星座アイコン付き）
		npcNick.setText(item.nickname);
		// The drawable id is found by adding starsignid to a fixed resource id. Each star sign
		// therefore maps to a neighbouring resource.
		Drawable draw = activity.getResources().getDrawable(item.starsignid + 2131166768);
		// The icon is 80% of 52 scaled px, for example 52 × 1.6875 × 0.8 = 70 px.
		// setCompoundDrawables uses these bounds as set and does not measure the drawable.
		draw.setBounds(0,0, (int)(52*mFactorSW*0.8f), (int)(52*mFactorSW*0.8f));
		npcNick.setCompoundDrawables(draw, null, null, null);
		npcNick.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, npcNick, 0, (int)(10*mFactorSW), (int)(5*mFactorSW),(int) (5*mFactorSW));
		//一言（コメント）
		npcComment.setText(item.introduction);
		npcComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, npcComment, 0, 0, 0,(int) (5*mFactorSW));
		//ボタン
		viewBtn.setBackground(R.drawable.btn_poketomo_off,R.drawable.btn_poketomo_on,
				R.drawable.btn_poketomo_off, R.drawable.btn_poketomo_inactive_off);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewBtn, (int)(472*mFactorSW), (int)(82*mFactorSW));
		
		//NPCを加える（すでに加えてた場合はボタン押せない）
		if(item.friendstatus.equals("friend")){
			// A disabled button still receives the click listener below but does not fire it.
			viewBtn.setEnabled(false);
			viewBtn.setBackground(R.drawable.btn_poketomo_inactive_off,R.drawable.btn_poketomo_inactive_off,
					R.drawable.btn_poketomo_inactive_off, R.drawable.btn_poketomo_inactive_off);
		}else{
			// Enabled is restored explicitly, because a recycled row may come from an NPC that is
			// already a friend.
			viewBtn.setEnabled(true);
			viewBtn.setBackground(R.drawable.btn_poketomo_off,R.drawable.btn_poketomo_on,
					R.drawable.btn_poketomo_off, R.drawable.btn_poketomo_off);
		}
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, viewBtn, 0,(int)(30*mFactorSW), 0, (int)(20*mFactorSW));
		
		// A single listener is shared by every row. It tells rows apart only through the two keyed
		// tags set next.
		viewBtn.setOnClickListener(clickListener);
		viewBtn.setTag(R.id.NPC_FRIEND_VIEW, viewBtn);
		// Stored as a boxed Integer, which the listener unboxes back into the position.
		viewBtn.setTag(R.id.NPC_FRIEND_POSITION, position);
		//NPCがしゃべる
		greeting.setText(item.greeting);
		greeting.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
		greeting.setTextColor(Color.parseColor("#FF729A"));
		// The fake-bold flag is ORed in, so any flags already on the paint are kept.
		greeting.setPaintFlags(greeting.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, greeting, (int)(221*mFactorSW), (int)(99*mFactorSW));
		rmpManager.addBackgroundBitmap(greeting, R.drawable.img_colochara_balloon);
		// The negative left margin pulls the balloon slightly past its container's left edge.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, greeting, (int)(-4*mFactorSW), 0, 0, (int)(110*mFactorSW));
		
		return v;
	}
	
	/**
	 * Passes the button as the clicked view and the stored position to the handler, with a null
	 * parent and id 0.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			handler.onItemClick(null, (View)view.getTag(R.id.NPC_FRIEND_VIEW), (Integer)view.getTag(R.id.NPC_FRIEND_POSITION), 0L);
		}
	};
	
	/**
	 * A per-row cache that lives in the row's plain tag. The keyed setTag calls on the button do
	 * not touch it.
	 */
	public static class ViewHolder {
		/**指定したIDのViewを取得。 */
		public static <T extends View> T get(View view, int id) {
			// Assumes nothing else puts a different object in the row's plain tag. Anything other
			// than a SparseArray or null would make this cast fail.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
