/*
 * Builds the rows of a friend ranking list from a FriendRankingM.RankingList, scaling every size
 * by a factor taken from the screen width, and fetches more data when a placeholder row comes into
 * view. For an item whose ui_loader is set, getView shows the loading layout. For a real entry it
 * lays out the rank badge, portrait, star sign, nickname and dona button. Reaching a placeholder
 * calls loadNextPage once, guarded by isLoadingNextPage, which stays true until
 * notifyDataSetChanged runs or a missing handler clears it. Fixed bitmaps go through rmpManager,
 * which unloadBitmap releases and getView recreates when it is needed again.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.FriendRankingActivity;
import jp.elbeza.pocketcolony.service.friend.FriendRankingM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.StarsignIconUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

public class FriendRankingAdapter extends BaseAdapter {

	private final Activity context;
	private LayoutInflater inflater;
	private FriendRankingActivity activity;
	/**
	 * Scratch references that each getView call reuses for whichever view it is sizing; they carry
	 * nothing from one row to the next.
	 */
	private FrameLayout.LayoutParams fllp;
	private RelativeLayout.LayoutParams rllp;

	/**
	 * Scale factor applied to every pixel size below, computed in the constructor as
	 * screenWidth/640.0.
	 */
	private double SCR_WIDTH = 0.0;

	private ImageCacheManager iconImageManager;
	private FriendRankingM.RankingList friendRanking;
	/**
	 * True from the moment a placeholder row starts a fetch until notifyDataSetChanged or
	 * loadNextPage clears it, so only one fetch runs at a time.
	 */
	protected boolean isLoadingNextPage;
	/**
	 * Receives fetchNextRanking calls for paging, while click listeners are taken from activity.
	 */
	private FriendRankingActivity handler;
	private RmpManager rmpManager = null;

	public FriendRankingAdapter(Activity context,ImageCacheManager iconImageManager, FriendRankingM.RankingList friendRanking, FriendRankingActivity handler) {
		this.context = context;
		// The Activity passed in must be a FriendRankingActivity or this cast throws; activity and
		// context are then the same object.
		this.activity = (FriendRankingActivity) context;
		this.handler = handler;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		this.iconImageManager = iconImageManager;
		// For example, a screenWidth of 1080 gives 1.6875, so the 106 row height below becomes
		// 178.
		this.SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth/640.0;
		this.friendRanking = friendRanking;
		this.isLoadingNextPage = false;
		//固定画像の読み込み
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		// The manager is bound to the activity's window; if unloadBitmap later drops it, getView
		// builds a new one.
		rmpManager = new RmpManager(context, activity.getWindow());
	}
	/**
	 * Clears the fixed bitmaps and drops the manager; a second call does nothing because the field
	 * is already null.
	 */
	public void unloadBitmap(){
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}
	/**
	 * A null model, null list or empty list all count as zero rows.
	 */
	public int getCount() {
		if(friendRanking == null || friendRanking.friendList == null || friendRanking.friendList.size() == 0) {
			return 0;
		}
		return friendRanking.friendList.size();
	}

	/**
	 * Returns null for positions outside the list, and getView returns such rows without binding
	 * them.
	 */
	public Object getItem(int position) {
		if(friendRanking == null || friendRanking.friendList == null || friendRanking.friendList.size() == 0) {
			return null;
		}
		if(position >= 0 && position < friendRanking.friendList.size()){
			return friendRanking.friendList.get(position);
		}else{
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marks the friend as already given a dona so the next getView draws the status 1 button; it
	 * does not refresh the list itself.
	 */
	public void setPresentDisable(int position) {
		FriendRankingM.FriendItem item = this.friendRanking.friendList.get(position);
		if(item == null) {
			return;
		}
		item.alreadygavedonaflag = true;
	}

	/**
	 * Caches the child views of a row so a recycled row skips the findViewById lookups; it is
	 * stored in the row's tag.
	 */
	public class FriendRankingListViewHolder {
		public RelativeLayout layFriendRanking;
		public LinearLayout layLoading;
		public FrameLayout layRank;
		public TextView txtRank;
		public ImageView imgRank;
		public ImageView imgStarsign;
		public TextView txtNickname;
		public ImageView btnSendDona;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(rmpManager == null){
			rmpManager = new RmpManager(context, activity.getWindow());
		}

		FriendRankingListViewHolder rowViewHolder;
		// New rows are inflated and get a holder; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_friend_ranking, parent, false);
			rowViewHolder = new FriendRankingListViewHolder();
			//layout
			rowViewHolder.layFriendRanking = (RelativeLayout)convertView.findViewById(R.id.i_lay_friend_ranking);
			rowViewHolder.layLoading       = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
			rowViewHolder.layRank          = (FrameLayout)  convertView.findViewById(R.id.i_lay_rank);
			//txt
			rowViewHolder.txtRank = (TextView) convertView.findViewById(R.id.i_txt_rank);
			rowViewHolder.txtNickname   = (TextView)convertView.findViewById(R.id.i_txt_nickname);
			//img
			rowViewHolder.imgRank       = (ImageView)convertView.findViewById(R.id.i_img_rank);
			rowViewHolder.imgStarsign   = (ImageView)convertView.findViewById(R.id.i_img_starsign);
			rowViewHolder.btnSendDona = (ImageView)convertView.findViewById(R.id.i_btn_send_dona);
			convertView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (FriendRankingListViewHolder)convertView.getTag();
		}

		FriendRankingM.FriendItem ba_user_info = (FriendRankingM.FriendItem) getItem(position);
		if (ba_user_info == null) {
			return convertView; // recycle from convertView
		}

		// A placeholder row hides the ranking layout and shows the loading layout, and it may also
		// start a fetch.
		if (ba_user_info.ui_loader == true) {
			synchronized (this) {
				this.fllp = (FrameLayout.LayoutParams)rowViewHolder.layLoading.getLayoutParams();
				this.fllp.height = (int)(105*SCR_WIDTH);
				rowViewHolder.layLoading.setLayoutParams(this.fllp);
				rowViewHolder.layLoading.setVisibility(View.VISIBLE);
				rowViewHolder.layFriendRanking.setVisibility(View.GONE);

				// Binding the placeholder again while a fetch is running only redraws it, so a
				// rebind cannot start a second request.
				if (this.isLoadingNextPage) {
					return convertView;
				}
				this.isLoadingNextPage = true;
			}
			// Called outside the lock. The flag stays set until notifyDataSetChanged is called
			// after the fetched page arrives.
			this.loadNextPage();
			return convertView;
		}

		// A recycled row may last have been a placeholder, so both visibilities are set again
		// here.
		rowViewHolder.layLoading.setVisibility(View.GONE);
		rowViewHolder.layFriendRanking.setVisibility(View.VISIBLE);

		FriendRankingM.FriendItem friendItem = friendRanking.friendList.get(position);

		//初期化
		this.fllp = (FrameLayout.LayoutParams) rowViewHolder.layFriendRanking.getLayoutParams();
		this.fllp.height = (int) (106*SCR_WIDTH);
		rowViewHolder.layFriendRanking.setLayoutParams(this.fllp);

		this.rllp = (RelativeLayout.LayoutParams) rowViewHolder.layRank.getLayoutParams();
		this.rllp.width = (int) (77 * SCR_WIDTH);
		rowViewHolder.layRank.setLayoutParams(this.rllp);

		// Ranks 4 and up show a number. Rank 0 shows a 32x22 image. Ranks 1 to 3 show a 70-wide
		// image.
		int rank = friendItem.rank;
		if(rank >= 4) {
			//数字
			rowViewHolder.txtRank.setTextSize(0, (int) (50*SCR_WIDTH));
			rowViewHolder.txtRank.setVisibility(View.VISIBLE);
			rowViewHolder.imgRank.setVisibility(View.GONE);
		} else if(rank == 0) {
			this.fllp = (FrameLayout.LayoutParams) rowViewHolder.imgRank.getLayoutParams();
			this.fllp.width = (int)(32*SCR_WIDTH);
			this.fllp.height = (int)(22*SCR_WIDTH);
			rowViewHolder.imgRank.setLayoutParams(this.fllp);

			rowViewHolder.txtRank.setVisibility(View.GONE);
			rowViewHolder.imgRank.setVisibility(View.VISIBLE);
		} else {
			//その他
			this.fllp = (FrameLayout.LayoutParams) rowViewHolder.imgRank.getLayoutParams();
			this.fllp.width = (int)(70*SCR_WIDTH);
			// The rank 1 image is taller than it is wide: at SCR_WIDTH 1.0 it is 70 by 92, because
			// 70*1.328 = 92.96 is truncated. Ranks 2 and 3 are square.
			if(rank == 1) {
				this.fllp.height = (int)(this.fllp.width*1.328);
			} else {
				this.fllp.height = this.fllp.width;
			}
			rowViewHolder.imgRank.setLayoutParams(this.fllp);

			rowViewHolder.txtRank.setVisibility(View.GONE);
			rowViewHolder.imgRank.setVisibility(View.VISIBLE);
		}

		// Ranks 0 to 3 get a fixed drawable; any other rank only sets the number text.
		if(rank == 0) {
			rmpManager.addSrcBitmap(rowViewHolder.imgRank, R.drawable.img_ranking_number0);
		}else if(rank == 1) {
			rmpManager.addSrcBitmap(rowViewHolder.imgRank, R.drawable.img_ranking_number1);
		}else if(rank == 2) {
			rmpManager.addSrcBitmap(rowViewHolder.imgRank, R.drawable.img_ranking_number2);
		}else if(rank == 3) {
			rmpManager.addSrcBitmap(rowViewHolder.imgRank, R.drawable.img_ranking_number3);
		}else{
			rowViewHolder.txtRank.setText(String.valueOf(rank));
		}

		//ユーザ情報の設定
		//icon
		PortraitView view = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		iconImageManager.getFromUrl(ProfileImgUtil.getUrl(friendItem.mid), view.getPortraitImageView());
		view.setDidWater(!friendItem.canwater);
		view.setDidTouch(!friendItem.cantouch);
		//星座アイコン
		rmpManager.addSrcBitmap(rowViewHolder.imgStarsign, StarsignIconUtil.getStarsignSIcon(friendItem.starsignid));
		this.rllp = (RelativeLayout.LayoutParams)rowViewHolder.imgStarsign.getLayoutParams();
		this.rllp.width  = (int)(45*SCR_WIDTH);
		this.rllp.height = this.rllp.width;
		this.rllp.leftMargin = (int)(7*SCR_WIDTH);
		rowViewHolder.imgStarsign.setLayoutParams(this.rllp);

		// ニックネーム
		rowViewHolder.txtNickname.setText(friendItem.nickname);
		rowViewHolder.txtNickname.setTextSize(0, (int)(33*SCR_WIDTH));
		
		//Button
		this.rllp = (RelativeLayout.LayoutParams)rowViewHolder.btnSendDona.getLayoutParams();
		this.rllp.width = (int)(78*SCR_WIDTH);
		this.rllp.height = (int)(82*SCR_WIDTH);
		this.rllp.leftMargin = (int) (7*SCR_WIDTH);
		rowViewHolder.btnSendDona.setLayoutParams(this.rllp);
		
		int buttonStatus;
		String buttonName;
		// When the model's free dona count is exactly 2, the "_2_" variant of each button image is
		// used.
		int freeDonaCnt = this.friendRanking.leftinfo.freedonacnt;

		// Already having given a dona takes precedence over being able to give one: status 1 for
		// already given, 2 for can give, 0 for neither.
		if (friendItem.alreadygavedonaflag) {
			buttonName = (freeDonaCnt == 2) ? "btn_ranking_2_dona2" : "btn_ranking_dona2";
			buttonStatus = 1;
		}else if(friendItem.cangivedonaflag){
			buttonName = (freeDonaCnt == 2) ? "btn_ranking_2_dona1" : "btn_ranking_dona1";
			buttonStatus = 2;
		} else {
			buttonName = (freeDonaCnt == 2) ? "btn_ranking_2_dona3" : "btn_ranking_dona3";
			buttonStatus = 0;
		}

		iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathRanking2(buttonName), rowViewHolder.btnSendDona, false);

		// The tag carries the status and the row, for example "senddona-2-5" for a friend who can
		// receive a dona at position 5.
		rowViewHolder.btnSendDona.setTag("senddona-" + buttonStatus + "-" + position);
		rowViewHolder.btnSendDona.setOnClickListener(activity.sendDonaOnClickListener);

		// The row's view id is set to its position, so itemOnClickListener gets the position along
		// with the clicked view.
		convertView.setId(position);
		convertView.setOnClickListener(activity.itemOnClickListener);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The flag is cleared before the list redraws, so a placeholder row that is still in the
		// new data can start the next fetch.
		synchronized (this) {
			this.isLoadingNextPage = false;
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Keeps the flag set while fetching. With no handler, nothing is fetched and the flag is cleared.
	 */
	private void loadNextPage() {
		//ActivityのUIHandlerを呼ぶ
		if (handler != null) {
			handler.fetchNextRanking();
		} else {
			synchronized (this) {
				this.isLoadingNextPage = false;
			}
		}
	}
}
