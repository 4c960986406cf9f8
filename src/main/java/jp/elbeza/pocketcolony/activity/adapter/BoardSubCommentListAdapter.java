/*
 * Binds a thread's comment list to recycled ListView rows, and handles paging, delete marking in
 * edit mode and per-comment reactions. getView fills each row from a BbsM.Comment, but a row whose
 * item has ui_loader set shows a spinner instead and calls loadNextPage. The page result arrives
 * in listPageLoader, which replaces that placeholder with the next page and appends a new
 * placeholder while rowno stays positive. Row taps go to the hosting activity or the
 * BoardSubCommentHandler, and most of them first close any open reaction selection bar. Reactions
 * are counted locally, redrawn by refreshReactionHist and posted to the server without waiting for
 * the reply, while row geometry is scaled from a 640-pixel-wide design by SCR_WIDTH.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.BoardSubCommentHandler;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

/**
 * The comment list is shared by reference with whoever passed it in, and the adapter mutates it
 * directly when paging, deleting or reacting.
 */
public class BoardSubCommentListAdapter extends BaseAdapter {

	/**
	 * Used for resources, dialogs and runOnUiThread. The avatar and planet taps cast it to
	 * AbsoluteActivity and CommonListActivity, so the hosting activity must be of those types for
	 * those taps to work.
	 */
	private Activity context;
	/**
	 * Guards against starting a second page fetch while one is running. It is set inside
	 * synchronized(this) in getView and cleared under the same lock in listPageLoader.
	 */
	private boolean isLoadingNextPage;
	private LayoutInflater inflater;

	/**
	 * These view and layout-param fields are scratch slots reused by changeLayoutFit and getView;
	 * no value in them carries meaning from one call to the next.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;

	private ImageView iv;
	private TextView tv;
	private FrameLayout fl;
	private Button btn;
	private ImageButton ib;

	/**
	 * Holds the loaded comments plus the rowno paging cursor. When more pages exist, the list ends
	 * with one placeholder Comment whose ui_loader is true.
	 */
	private BbsM.Comments comments;

	private BoardSubCommentHandler handler;

	/**
	 * When true, the report dialog receives false for "key_pop_is_wide"; otherwise it receives
	 * true.
	 */
	private boolean mIsFromMyNews;

	private ImageCacheManager cacheManager;

	/**
	 * Reference time in milliseconds, captured once at construction. Every row's relative
	 * timestamp is therefore measured from the same moment until a new adapter is made.
	 */
	private long now;

	/**
	 * Scale factor from the 640-pixel design width to the real screen. For example, a
	 * 1080-pixel-wide screen gives 1080 / 640 = 1.6875, so a 114-unit avatar becomes (int) 192.375
	 * = 192 pixels.
	 */
	private double SCR_WIDTH = 0;

	/**
	 * Becomes true the first time a paged-in batch contains one of the user's own comments, and
	 * nothing shown here sets it back to false.
	 */
	private boolean canedit = false;

	/**
	 * In edit mode, rows show the trash check button, hide the planet button and report button,
	 * and ignore avatar, code and reaction taps.
	 */
	private boolean editmode;

	/**
	 * The reaction selection bar that is currently open, if any; at most one is tracked at a time.
	 */
	BbsReactionSelectView	bbsReactionSelectView = null;
	/**
	 * The row view that owns the open selection bar, so reactionClickListener can redraw that
	 * row's counts after a pick.
	 */
	private View			reactionSelectingConvertView = null;
	/**
	 * Read once in the constructor; a later change in the director's setting is not seen by this
	 * adapter.
	 */
	private boolean			bbs_reaction_inservice=false;

	/**
	 * Supplies caid, which is sent as the catid parameter of every reaction request.
	 */
	private BbsM.Thread		bbs = null;

	/**
	 * The constructor stores its collaborators and fixes three values for the adapter's lifetime:
	 * the reference time, the screen scale and the reaction-enabled flag.
	 */
	public BoardSubCommentListAdapter(
			Activity context,
			BbsM.Comments comments,
			BbsM.Thread bbs,
			ImageCacheManager cacheManager,
			boolean isFromMyNews,
			BoardSubCommentHandler handler) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.comments = comments;

		this.cacheManager = cacheManager;

		this.handler = handler;

		isLoadingNextPage = false;

		this.bbs = bbs;
		this.mIsFromMyNews = isFromMyNews;

		// getSystemTime is multiplied by 1000L, which treats it as seconds and turns it into
		// milliseconds. The L suffix keeps the product in long arithmetic so it does not overflow
		// int.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		// Both operands are cast to double so the ratio keeps its fraction; integer division would
		// give 1 for any width from 640 to 1279.
		SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(context).screenWidth / (double) 640;

		this.bbs_reaction_inservice = PocketColonyDirector.getInstance().isBbsReactionEnable();
	}

	@Override
	public int getCount() {
		if (comments != null && comments.commentList != null)
			return comments.commentList.size();
		return 0;
	}

	/**
	 * Returns null for an out-of-range position or when no list is loaded; getView treats that as
	 * a row with nothing to bind.
	 */
	@Override
	public BbsM.Comment getItem(int arg0) {
		if (comments != null && comments.commentList != null && arg0 >= 0 && arg0 < comments.commentList.size())
			return comments.commentList.get(arg0);
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Binds one row. New views are scaled once in changeLayoutFit, and every binding resets each
	 * visibility and listener, because a recycled view may still carry another comment's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Scaling happens only on inflation. Recycled views already have scaled sizes, so redoing
		// it would be wasted work.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_comment, parent, false);
			this.changeLayoutFit(convertView);
		}

		final BbsM.Comment item = getItem(position);
		if (item == null) {
			return convertView;
		}

		// The placeholder row triggers the next page fetch simply by being drawn, so scrolling to
		// the end of the list loads more.
		if (item.ui_loader) {

			// The check and the set are done together under the lock, so drawing the placeholder
			// repeatedly starts only one fetch until listPageLoader clears the flag.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				// すでに読み込み中なら次ページ読み込みを実行させない
				if (isLoadingNextPage)
					return convertView;
				isLoadingNextPage = true;
			}

			// The fetch is started outside the synchronized block; the flag is already set, so
			// this is the only caller until the result comes back.
			loadNextPage();

			return convertView;
		}

		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		final TextView nickname = (TextView) convertView.findViewById(R.id.i_nickname);
		final TextView txtTime = (TextView) convertView.findViewById(R.id.i_txt_time);
		TextView content = (TextView) convertView.findViewById(R.id.i_content);
		Button btnPlanetView = (Button) convertView.findViewById(R.id.i_btn_colonian);
		final Button btnTrash = (Button) convertView.findViewById(R.id.b_trash);

		final TextView myInvitationCode = (TextView) convertView.findViewById(R.id.i_my_code);

		Button report = (Button) convertView.findViewById(R.id.i_btn_report);

		ImageView img_body = (ImageView) convertView.findViewById(R.id.i_img_body);

		// The user's own avatar comes from the cache manager's own-profile path; other users'
		// avatars are fetched by URL built from their mid.
		int mymid = PocketColonyDirector.getInstance().getMyMid();
		if (item.mid == mymid) {
			cacheManager.getMyProfileImage("body_thumb", img_body);
		}
		else {
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(item.mid, "body_thumb"), img_body);
		}
		img_body.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 編集モード中は時は何も起こらないようにします
				if( editmode == true )
					return;

				// While a reaction bar is open, the first tap only closes it and is consumed; a
				// second tap opens the profile. The invitation-code and report taps follow the
				// same rule.
				if( removeAllReactionWindow() )
					return;

				((AbsoluteActivity) context).fetchAndOpenProfileDialog(item.mid, false);
			}
		});
		
		// フレンドマーク表示
		ImageView img_friend = (ImageView)convertView.findViewById(R.id.i_img_friend);
		if( item.friend == true ){
			img_friend.setVisibility(View.VISIBLE);
		}else{
			img_friend.setVisibility(View.GONE);
		}

		nickname.setText(item.nickname);

		// The icon is chosen by adding item.starsignid to a fixed numeric resource id; this is not
		// an R constant.
		Drawable d = context.getResources().getDrawable(
				item.starsignid + 2131166768);
		// The icon is sized at 52 design units of screen width. For example, 1080 / 640 * 52 =
		// 87.75, which gives an 87-pixel square.
		int w = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F * 52.0);
		d.setBounds(0, 0, w, w);
		nickname.setCompoundDrawables(d, null, null, null);

		// The code label is shown only for a non-empty invitation code; tapping it hands the code
		// to the handler to copy.
		if (item.invitationcode != null && item.invitationcode.length() > 0) {
			myInvitationCode.setVisibility(View.VISIBLE);
			myInvitationCode.setText(item.invitationcode);
			myInvitationCode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 編集モード中は時は何も起こらないようにします
					if( editmode == true )
						return;

					if( removeAllReactionWindow() )
						return;

					handler.copyMyCode(item.invitationcode);

				}
			});
		} else {
			myInvitationCode.setVisibility(View.GONE);
		}

		// TimeUtil formats item.ct relative to the fixed reference time captured in the
		// constructor.
		txtTime.setText(TimeUtil.getDateStr(now, item.ct));

		content.setText(item.ctx);

		// The trash button appears only on the user's own comments and only in edit mode. Its
		// on/off image is still set on every row, so a recycled view never shows a stale check.
		if (item.mid == PocketColonyDirector.getInstance().getMyMid() && editmode == true)
			btnTrash.setVisibility(View.VISIBLE);
		else
			btnTrash.setVisibility(View.GONE);
		if (item.trash_checked)
			btnTrash.setBackgroundResource(R.drawable.btn_trash_check_on);
		else
			btnTrash.setBackgroundResource(R.drawable.btn_trash_check_off);

		// The planet button has no edit-mode guard of its own; hiding it in edit mode is what
		// blocks it.
		if (editmode)
			btnPlanetView.setVisibility(View.GONE);
		else
			btnPlanetView.setVisibility(View.VISIBLE);

		btnPlanetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if( removeAllReactionWindow() )
					return;

				((CommonListActivity)context).loadToMoveToPlanet(item.mid, item.nickname);
			}
		});

		// Toggles the delete mark for this comment. The handler is told about the change so it can
		// update its own controls.
		btnTrash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//サウンド追加モック_リアクション・削除ボタンのクリックサウンド
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
				item.trash_checked = !item.trash_checked;
				// The count is taken after the toggle, so it already includes this item. With 100
				// items checked, the 101st check gives 101 > 100, so a notice is shown and the
				// check is undone; the limit is 100 marks.
				if( item.trash_checked == true && getTrashCheckedCount() > 100) {
					String title = "";
					String message = context.getString(R.string.f_board_delete_check_over, 100);
					Bundle bundle = NotificationDialog.makeBundle(title, message);
					if (!context.isFinishing()) {
						context.showDialog(58764, bundle);
					}
					// Reverting here leaves the button image unchanged, because it already showed
					// "off" before the tap, and onChangeEditStatus is not called.
					item.trash_checked = false;
				} else {
					if( item.trash_checked )
						btnTrash.setBackgroundResource(R.drawable.btn_trash_check_on);
					else
						btnTrash.setBackgroundResource(R.drawable.btn_trash_check_off);
					if (null != handler) {
						handler.onChangeEditStatus();
					}
				}
			}
		});

		// Reporting is offered only on other users' comments outside edit mode. INVISIBLE is used
		// rather than GONE so the button's space stays reserved.
		if (item.mid != PocketColonyDirector.getInstance().getMyMid() && isEditmode() != true) {
			report.setVisibility(View.VISIBLE);
			report.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 編集モード中は時は何も起こらないようにします
					if( editmode == true )
						return;

					if( removeAllReactionWindow() )
						return;

					//サウンド追加モック_通報ボタンのクリックサウンド
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					final Bundle b = new Bundle();
					// The dialog gets the reported user's mid and nickname, plus the row position
					// so it can refer back to this row.
					b.putBoolean("key_pop_is_wide", !mIsFromMyNews);
					b.putInt("key_pop_bbs2_mid", item.mid);
					b.putString("key_pop_bbs2_nickname", item.nickname);
					b.putInt("userdata", 58828);
					b.putInt("key_pop_bbs2_position", position);

					if (!context.isFinishing()) {
						context.showDialog(58828, b);
					}
				}

			});
		} else {
			report.setVisibility(View.INVISIBLE);
		}

		ImageView img_supo = (ImageView) convertView.findViewById(R.id.i_img_supo);
		if (item.supporter)
			img_supo.setVisibility(View.VISIBLE);
		else
			img_supo.setVisibility(View.GONE);

		// Vote 0 shows the supo_btn_sanko_on image and vote 1 shows the off image. The user's own
		// comments, or any other vote value, hide the vote area. The count is padded with one
		// space on each side.
		FrameLayout	flayVote = (FrameLayout)convertView.findViewById(R.id.i_lay_sanko);
		Button btnSanko = (Button)convertView.findViewById(R.id.i_btn_sanko);
		// The comment is stored as the tag on the vote button; no click listener is set on that
		// button in this file.
		btnSanko.setTag(item);
		TextView votecount    = (TextView)convertView.findViewById(R.id.i_txt_sanko_count_bg);
		if( item.vote == 0 && item.mid != PocketColonyDirector.getInstance().getMyMid() ){
			flayVote.setVisibility(View.VISIBLE);
			btnSanko.setBackgroundResource(R.drawable.supo_btn_sanko_on);
			votecount.setText(" " + item.votecnt + " ");
		}else
		if( item.vote == 1 && item.mid != PocketColonyDirector.getInstance().getMyMid() ){
			flayVote.setVisibility(View.VISIBLE);
			btnSanko.setBackgroundResource(R.drawable.supo_btn_sanko_off);
			votecount.setText(" " + item.votecnt + " ");
		}else{
			flayVote.setVisibility(View.GONE);
		}
		
		// リアクション関係表示
		if( bbs_reaction_inservice == false || item.showreaction == false ){
			// リアクション機能が無効、または表示対象外なので非表示.
			ll = (LinearLayout) convertView.findViewById(R.id.i_lay_reaction);
			// When reactions are off or the comment does not take them, the reaction counts,
			// button and selection layer are all hidden.
			ll.setVisibility(View.GONE);
			ib = (ImageButton) convertView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.GONE);
			fl = (FrameLayout) convertView.findViewById(R.id.i_lay_reaction_select_layer);
			fl.setVisibility(View.GONE);

			// レス番レイアウトを左詰めに変更
			iv = (ImageView) convertView.findViewById(R.id.i_img_resnum_lead);
			// The lead image is moved to the left edge and the comment text to 48 units, filling
			// the space the reaction button would use.
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int) ((double) 0 * SCR_WIDTH), (int) ((double) 0 * SCR_WIDTH));
			tv = (TextView) convertView.findViewById(R.id.i_comment);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int) ((double) 48 * SCR_WIDTH), -100000);
		}else{
			// リアクション機能が有効、且つ表示対象の場合のみ
			if( item.reactions.length < 6 ){
				// An array shorter than six is replaced with six zero counts and the user's
				// reaction is cleared, so indexes 0 to 5 in refreshReactionHist and the click
				// listeners are always valid.
				item.reactions = new int[6];
				for( int ii = 0; ii < 6; ii++ ){
					item.reactions[ii] = 0;
				}
				item.reacting = 0;
			}
			//リアクション番号の整合性チェック
			if( item.reacting < 0 || item.reacting > 6 ){
				// reacting holds 0 for no reaction or a type from 1 to 6, and the cancel path uses
				// reacting - 1 as an index; any other value is reset to 0.
				item.reacting = 0;
			}
			// 各リアクションの情報を表示
			refreshReactionHist(convertView, item);

			// 選択バーを空に
			fl = (FrameLayout) convertView.findViewById(R.id.i_lay_reaction_select_layer);
			// Clears any selection bar left in this view from the comment it showed before it was
			// recycled.
			fl.removeAllViews();

			// リアクションボタンに処理設定
			fl.setVisibility(View.VISIBLE);
			ib = (ImageButton) convertView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.VISIBLE);
			// These final copies let the click listener reach this row's view and position after
			// getView returns.
			final View rowView = convertView;
			final int thispos = position;
			ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 編集モード中は時は何も起こらないようにします
					if( editmode == true )
						return;

					// The layer is looked up again at click time. A child in it means this row's
					// bar is open, so the tap acts as a close.
					FrameLayout	fl = (FrameLayout)rowView.findViewById(R.id.i_lay_reaction_select_layer);
					if( fl.getChildCount() > 0 ){
						// リアクション選択中?
						fl.removeAllViews();
					}else{
						// リアクション選択バーは未表示
						removeAllReactionWindow();
						// A reaction the user already made is cancelled, not replaced. The bar
						// opens only when reacting is 0, so picking a new type never needs to undo
						// an old one.
						if( item.reacting > 0 ){
							// で、1つ以上リアクション中?
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

							// 既存リアクションの取り消し.
							int	reacting_ = item.reacting - 1;
							// The count is decremented only while above zero, so a local count
							// never goes negative. The cancel request then sends the old type
							// number with cancel set to true.
							if( item.reactions[reacting_] > 0 )
								item.reactions[reacting_]--;

							// 取り消しリアクション発行
							sendReaction(bbs.caid, item.tno, item.cno, item.reacting, true);

							// Adjust SDKキャンセル回数KPI送信
							AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

							// リアクション情報を消去
							item.reacting=0;
							// reacting is cleared before the redraw, so the button returns to its
							// default image.
							refreshReactionHist(rowView, item);
						}else{
							// 未リアクション中?
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
							// 選択バー表示
							bbsReactionSelectView = new BbsReactionSelectView(context, fl, thispos, reactionClickListener);
							fl.addView(bbsReactionSelectView);
							// Stored so reactionClickListener can redraw this row without
							// searching the list for it.
							reactionSelectingConvertView = rowView;
						}
					}
				}
			});
		}

		// A tap on empty row space only closes any open reaction bar.
		convertView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				removeAllReactionWindow();
			}

		});

		return convertView;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the ListView shows the
	 * new data only after a later notify.
	 */
	public void setData(BbsM.Comments comments) {
		this.comments = comments;
	}

	/**
	 * Does not notify; rows pick up the new mode the next time getView binds them.
	 */
	public void setEditmode(boolean editmode) {
		this.editmode = editmode;
	}

	public boolean isEditmode() {
		return editmode;
	}

	/**
	 * Returns true as soon as any non-null comment has its delete mark set.
	 */
	public boolean isCheckedDelete(){
		if (comments == null || comments.commentList == null)
			return false;
		for (int i=0; i < comments.commentList.size(); i++) {
			BbsM.Comment item = comments.commentList.get(i);
			if (item == null)
				continue;
			if (item.trash_checked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes by list position, then has the handler renumber the remaining comments. The position
	 * must be valid, because List.remove throws otherwise.
	 */
	public void delCommentItem(int position) {
		comments.commentList.remove(position);
		this.notifyDataSetChanged();

		handler.refleshResNum();
	}

	/**
	 * Removes every comment whose cno appears in cnoArray; each comment is compared with every
	 * array entry.
	 */
	public void delCommentItemByCnoList(long[] cnoArray){
		for (int i=0; i < comments.commentList.size(); i++) {
			BbsM.Comment item = comments.commentList.get(i);
			if (item == null)
				continue;
			for (int j=0; j < cnoArray.length; j++) {
				if (item.cno == cnoArray[j]) {
					comments.commentList.remove(i);
					// Stepping i back after a removal keeps the element that shifted into slot i
					// from being skipped. For cnos [5, 7, 9] and the array {5, 7}: i=0 removes 5,
					// i becomes 0 again, 7 is removed, and 9 is kept.
					i--;
					break;
				}
			}
		}
		this.notifyDataSetChanged();

		handler.refleshResNum();
	}

	/**
	 * 次のページを読み込む。
	 */
	public void loadNextPage() {
		// comments.rowno is the paging cursor for the next fetch, and listPageLoader receives the
		// result.
		handler.fetchCommentList(
				comments.rowno,
				listPageLoader,
				false);
	}

	/**
	 * Sets every fixed size, margin, position and text size in the row once per inflated view.
	 * Each value is a design-unit count multiplied by SCR_WIDTH and cast to int.
	 */
	private void changeLayoutFit(View convertView) {
		 LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				convertView.findViewById(R.id.fr_img_body),
				(int) ((double) 24 * SCR_WIDTH),
				(int) ((double) 18 * SCR_WIDTH),
				(int) ((double) 24 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 534 * SCR_WIDTH),
				(int) ((double) 114 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				iv,
				(int) ((double) 114 * SCR_WIDTH),
				(int) ((double) 114 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_friend);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				iv,
				(int) ((double) 30 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
        iv = (ImageView) convertView.findViewById(R.id.i_img_supo);
        LayoutUtil.setPositionAndSize(
                LayoutUtil.LayoutType.FRAME,
                iv,
                (int) ((double) 62 * SCR_WIDTH),
                (int) ((double) 61 * SCR_WIDTH),
                (int) ((double) 55 * SCR_WIDTH),
                (int) ((double) 53 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_nickname);
		 LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				tv,
				(int) ((double) 134 * SCR_WIDTH),
				(int) ((double) 12 * SCR_WIDTH),
				(int) ((double) 325 * SCR_WIDTH),
				(int) ((double) 52 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 28 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_my_code);
		 LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				tv,
				(int) ((double) 134 * SCR_WIDTH),
				(int) ((double) 74 * SCR_WIDTH),
				(int) ((double) 138 * SCR_WIDTH),
				(int) ((double) 30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 20 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_time);
		 LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				tv,
				(int) ((double) 290 * SCR_WIDTH),
				(int) ((double) 74 * SCR_WIDTH),
				-100000,
				-100000,
				-100000,
				(int) ((double) 30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 22 * SCR_WIDTH));
		btn = (Button) convertView.findViewById(R.id.i_btn_colonian);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				btn,
				-100000,
				-100000,
				(int) ((double) 10 * SCR_WIDTH),
				-100000,
				(int) ((double) 70 * SCR_WIDTH),
				(int) ((double) 78 * SCR_WIDTH));
		// The good-sleep check runs only when a view is inflated, so a recycled view keeps
		// whatever enabled state it got then.
		if (PocketColonyDirector.getInstance().getGoodSleepMode()) {
			btn.setEnabled(false);
		}

		btn = (Button) convertView.findViewById(R.id.b_trash);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				btn,
				-100000,
				-100000,
				(int) ((double) 16 * SCR_WIDTH),
				-100000,
				(int) ((double) 64 * SCR_WIDTH),
				(int) ((double) 64 * SCR_WIDTH));
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.LINEAR,
				ll,
				(int) ((double) 24 * SCR_WIDTH),
				(int) ((double) 10 * SCR_WIDTH),
				(int) ((double) 24 * SCR_WIDTH),
				-100000);
		tv = (TextView) convertView.findViewById(R.id.i_content);
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 13 * SCR_WIDTH),  0,
				(int) ((double) 13 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 26 * SCR_WIDTH));
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				convertView.findViewById(R.id.i_lay_bottom),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 8 * SCR_WIDTH),
				(int) ((double) 03 * SCR_WIDTH),
				(int) ((double) 10 * SCR_WIDTH),
				-100000,
				(int) ((double) 60 * SCR_WIDTH));
		btn = (Button) convertView.findViewById(R.id.i_btn_report);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				btn,
				(int) ((double) 43 * SCR_WIDTH),
				(int) ((double) 45 * SCR_WIDTH));
		// The loading row's params are edited in place and reapplied with setLayoutParams so the
		// new height and margins take effect.
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int) ((double) 150 * SCR_WIDTH);
		lllp.setMargins((int)((double)2*SCR_WIDTH), 0, (int)((double)2*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);
		ProgressBar p = (ProgressBar)convertView.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams)p.getLayoutParams();
		lllp.width = (int) ((double) 30 * SCR_WIDTH);
		lllp.height = (int) ((double) 30 * SCR_WIDTH);
		lllp.leftMargin = (int) ((double) 24 * SCR_WIDTH);
		p.setLayoutParams(lllp);
		tv = (TextView)convertView.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int) ((double) 200 * SCR_WIDTH);
		lllp.height = (int) ((double) 80 * SCR_WIDTH);
		lllp.leftMargin = (int) ((double) 24 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 28 * SCR_WIDTH));

		/////////////////////////////
		//	BBSリアクション追加
		/////////////////////////////
		// 参考ボタン
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				convertView.findViewById(R.id.i_lay_sanko),
				(int) ((double) 00 * SCR_WIDTH),
				-100000,
				-100000,
				-100000,
				(int) ((double) 160 * SCR_WIDTH),
				(int) ((double) 64 * SCR_WIDTH));
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				convertView.findViewById(R.id.i_btn_sanko),
				(int) ((double) 160 * SCR_WIDTH),
				(int) ((double) 46 * SCR_WIDTH));
		LayoutUtil.setMargin(
				LayoutUtil.LayoutType.FRAME,
				convertView.findViewById(R.id.i_txt_sanko_count_bg),
				-100000,
				(int) ((double) 05 * SCR_WIDTH),
				(int) ((double) 10 * SCR_WIDTH),
				-100000);
		LayoutUtil.setHeight(
				LayoutUtil.LayoutType.FRAME,
				convertView.findViewById(R.id.i_txt_sanko_count_bg),
				(int) ((double) 30 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_sanko_count_bg);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 20 * SCR_WIDTH));
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				convertView.findViewById(R.id.i_img_sanko_count_plus),
				-100000,
				-100000,
				(int) ((double) 04 * SCR_WIDTH),
				-100000,
				(int) ((double) 15 * SCR_WIDTH),
				(int) ((double) 15 * SCR_WIDTH));

		// リアクション層
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				convertView.findViewById(R.id.i_lay_reaction),
				 (int) ((double) 13 * SCR_WIDTH),
				 (int) ((double) 14 * SCR_WIDTH),
				 -100000,
				 -100000,
				 -100000,
				 -100000);
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_01);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_01);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_02);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_02);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_03);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_03);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_04);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_04);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_05);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_05);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));
		iv = (ImageView) convertView.findViewById(R.id.i_img_reaction_cnt_06);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 00 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH),
				(int) ((double) 34 * SCR_WIDTH));
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_06);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.LINEAR,
				tv,
				(int) ((double) 06 * SCR_WIDTH),
				-100000,
				(int) ((double) 14 * SCR_WIDTH),
				-100000,
				-100000,
				-100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * SCR_WIDTH));

		// リアクションボタン
		ib = (ImageButton) convertView.findViewById(R.id.i_btn_reaction);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				ib,
				(int) ((double) -15 * SCR_WIDTH),
				(int) ((double) 0 * SCR_WIDTH),
				(int) ((double) 110 * SCR_WIDTH),
				(int) ((double) 90 * SCR_WIDTH));

		// リアクション選択用LAY
		fl = (FrameLayout)convertView.findViewById(R.id.i_lay_reaction_select_layer);
		// The left padding of 90 units starts the selection bar to the right of the 110-unit
		// reaction button, which is placed at -15 units.
		fl.setPadding((int) ((double) 90 * SCR_WIDTH), 0, 0, (int) ((double) 5 * SCR_WIDTH));
	}

	/**
	 * Handles a page fetch result. The work is moved to the UI thread because it changes the
	 * adapter's list and notifies the ListView.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

		@Override
		public void onCompleteAction(JsonResultModel result) {

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					synchronized(BoardSubCommentListAdapter.this) {
						// Clearing the flag first lets a new placeholder row start the next fetch
						// as soon as it is drawn.
						isLoadingNextPage = false;
					}

					// The last entry is the ui_loader placeholder that started this fetch; it is
					// removed whether the fetch succeeded or failed.
					comments.commentList.remove(comments.commentList.size() - 1);

					// On failure no placeholder is added back, so a redraw alone does not start
					// another fetch.
					if (result.success) {
						BbsM.Comments nextComments = (BbsM.Comments) result.getResultData();
						if (nextComments != null && nextComments.commentList != null) {
							comments.commentList.addAll(nextComments.commentList);
							comments.rowno = nextComments.rowno;
							DebugManager.printLog("---------- aaaa -----------");
							checkEditable(nextComments.commentList);
							// A positive rowno means more pages exist, so a fresh placeholder goes
							// at the end. A rowno of 0 or less ends paging.
							if (comments.rowno > 0) {
								BbsM.Comment comment = new BbsM.Comment();
								comment.ui_loader = true;
								comments.commentList.add(comment);
							}
						}

						BoardSubCommentListAdapter.this.notifyDataSetChanged();

						// レス番号を更新
						handler.refleshResNum();
					} else {
						BoardSubCommentListAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}
	};

	/**
	 * Only batches appended by listPageLoader are scanned here, not the comments passed to the
	 * constructor. Once canedit is true, the method returns at once, so the handler is told at
	 * most once.
	 */
	private void checkEditable(List<BbsM.Comment> commentlist) {
		if (canedit)
			return;
		if (commentlist != null && commentlist.size() > 0) {
			//自分のIDが含まれていたら canedit true
			for (BbsM.Comment comment : commentlist) {
				if (comment.mid == PocketColonyDirector.getInstance().getMyMid()) {
					canedit = true;
			        handler.setEditButtonForPaging(canedit);
					break;
				}
			}
		}
	}
	
	/////////////////////////////
	//	BBSリアクション追加
	/////////////////////////////

	/**
	 * リアクション選択バー消去
	 *
	 */
	public boolean	removeReactionWindow(){
		// Returns true only when an attached bar was actually cleared. Both references are dropped
		// in every case, so a stale bar is never reused.
		boolean	deleted = false;
		// 表示中のリアクションバーを消去
		if( bbsReactionSelectView != null ){
			FrameLayout fl = (FrameLayout)bbsReactionSelectView.getParent();
			if( fl != null ){
				fl.removeAllViews();
				deleted=true;
			}
			bbsReactionSelectView = null;
		}
		reactionSelectingConvertView = null;

		return deleted;
	}

	/**
	 * リアクション履歴表示更新
	 *
	 */
	private void refreshReactionHist(View convertView, BbsM.Comment	item){
		// Draws the six reaction counts and the button image for the user's current reaction.
		TextView	hist = null;
		LinearLayout ll = null;
		ImageButton ib = null;

		// 各リアクションの数値を更新表示
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_01);
		// Counts of 1000 or more display as "999+". Each count's layout is shown only while that
		// count is above zero.
		hist.setText(item.reactions[0]<1000 ? ""+item.reactions[0] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_01).setVisibility((item.reactions[0]>0) ? View.VISIBLE : View.GONE);
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_02);
		hist.setText(item.reactions[1]<1000 ? ""+item.reactions[1] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_02).setVisibility((item.reactions[1]>0) ? View.VISIBLE : View.GONE);
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_03);
		hist.setText(item.reactions[2]<1000 ? ""+item.reactions[2] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_03).setVisibility((item.reactions[2]>0) ? View.VISIBLE : View.GONE);
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_04);
		hist.setText(item.reactions[3]<1000 ? ""+item.reactions[3] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_04).setVisibility((item.reactions[3]>0) ? View.VISIBLE : View.GONE);
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_05);
		hist.setText(item.reactions[4]<1000 ? ""+item.reactions[4] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_05).setVisibility((item.reactions[4]>0) ? View.VISIBLE : View.GONE);
		hist = (TextView)convertView.findViewById(R.id.i_txt_reaction_cnt_06);
		hist.setText(item.reactions[5]<1000 ? ""+item.reactions[5] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_06).setVisibility((item.reactions[5]>0) ? View.VISIBLE : View.GONE);

		// リアクション層の表示/非表示をリアクション数で決定
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_reaction);
		// The whole reaction strip is hidden when all six counts add up to zero.
		if( item.reactions[0]+item.reactions[1]+item.reactions[2]+item.reactions[3]+item.reactions[4]+item.reactions[5] > 0 )
			ll.setVisibility(View.VISIBLE);
		else
			ll.setVisibility(View.GONE);

		// 選択中リアクションで画像切り替え
		ib = (ImageButton) convertView.findViewById(R.id.i_btn_reaction);
		// Types 1 to 6 pick their own button image; 0 or any other value shows the default image.
		switch(item.reacting){
		case 1: ib.setBackgroundResource(R.drawable.bbs2_reaction01_m);		break;
		case 2: ib.setBackgroundResource(R.drawable.bbs2_reaction02_m);		break;
		case 3: ib.setBackgroundResource(R.drawable.bbs2_reaction03_m);		break;
		case 4: ib.setBackgroundResource(R.drawable.bbs2_reaction04_m);		break;
		case 5: ib.setBackgroundResource(R.drawable.bbs2_reaction05_m);		break;
		case 6: ib.setBackgroundResource(R.drawable.bbs2_reaction06_m);		break;
		default: ib.setBackgroundResource(R.drawable.bbs2_reaction00_m);	break;
		}
	}

	/**
	 * Posts the reaction or its cancellation to "/rpc/social/bbs/reaction" on a BbsThread and
	 * returns at once. Local counts have already been changed by the caller and are not compared
	 * with the server's reply.
	 */
	public void sendReaction(int catid, long tno, long cno, int typeno, boolean cancel){
		BbsThread thread = null;
		thread = new BbsThread("/rpc/social/bbs/reaction");
		thread.addParam("catid", catid);
		thread.addParam("tno", tno);
		thread.addParam("cno", cno);
		thread.addParam("typeno", typeno);
		thread.addParam("cancel", cancel);
		// The completion callback does nothing, so a failed request leaves the optimistic local
		// counts as they are.
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 内容何もないので空で
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * リアクション選択バーリスナ
	 *
	 */
	View.OnClickListener	reactionClickListener = new View.OnClickListener() {
		// Handles a pick in the selection bar. The tag is "type_position", for example "3_12",
		// which means type 3 on row 12.
		@Override
		public void onClick(View v) {
			if( v==null )
				return;

			String	tagstr = (String)v.getTag();

			DebugManager.printLog("---------- reactionClickListener tag = "+tagstr+" ----------");

			// タグは「種別番号_行位置」
			String[] tagary = tagstr.split("_");
			// Both tag parts are parsed as ints, and the position indexes comments.commentList
			// directly.
			int thistypeno = Integer.parseInt(tagary[0]);
			int itmpos = Integer.parseInt(tagary[1]);
			BbsM.Comment item = comments.commentList.get(itmpos);

			// リアクションカウントアップ
			if( thistypeno == 1 ){
				// Type n adds one to reactions[n-1] and sets reacting to n; for "3_12",
				// reactions[2] goes up by one and reacting becomes 3. A type outside 1 to 6
				// changes nothing locally but is still sent.
				item.reactions[0]++;
				item.reacting=1;
			}else
			if( thistypeno == 2 ){
				item.reactions[1]++;
				item.reacting=2;
			}else
			if( thistypeno == 3 ){
				item.reactions[2]++;
				item.reacting=3;
			}else
			if( thistypeno == 4 ){
				item.reactions[3]++;
				item.reacting=4;
			}else
			if( thistypeno == 5 ){
				item.reactions[4]++;
				item.reacting=5;
			}else
			if( thistypeno == 6 ){
				item.reactions[5]++;
				item.reacting=6;
			}

			//サウンド追加モック_リアクション・削除ボタンのクリックサウンド
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			
			// 発行・更新
			sendReaction(bbs.caid, item.tno, item.cno, thistypeno, false);

			// Adjust SDKリアクション回数KPI送信
			AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

			// 変更後のリアクション情報を表示更新
			if( reactionSelectingConvertView != null ){
				refreshReactionHist(reactionSelectingConvertView, item);
			}

			// リアクション選択バー消去
			removeReactionWindow();
		}
	};

	/**
	 * Closes this adapter's bar first and, only if none was open, asks the handler to close its
	 * own. Returns true if either call closed a bar, which callers use to consume the tap.
	 */
	private boolean removeAllReactionWindow() {
		if (removeReactionWindow()) {
			return true;
		}
		if (handler.removeReactionWindow()) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the cno of every marked comment as boxed Longs, in list order.
	 */
	public ArrayList<Long> getCheckedCnoList() {
		ArrayList<Long> cnolist = new ArrayList<Long>();
		if (comments != null && comments.commentList != null) {
			for (int i=0; i < comments.commentList.size(); i++) {
				BbsM.Comment item = comments.commentList.get(i);
				if (item.trash_checked) {
					cnolist.add(new Long(item.cno));
				}
			}
		}
		return cnolist;
	}

	/**
	 * 削除チェックが入っている数を算出
	 * @return 対象数
	 */
	public int getTrashCheckedCount() {
		// Counted on each call by a full scan; the trash button uses it to enforce the 100-mark
		// limit.
		int checkedCount = 0;
		if (comments != null && comments.commentList != null) {
			for (int i = 0; i < comments.commentList.size(); i++) {
				BbsM.Comment item = comments.commentList.get(i);
				if (item.trash_checked) {
					checkedCount++;
				}
			}
		}
		return checkedCount;
	}
    /**
     * 削除チェック状態を初期化
     */
    public void resetTrashCheck() {
		// Clears every delete mark without notifying; on-screen buttons update when rows are bound
		// again.
		for (int i=0; i < comments.commentList.size(); i++) {
			BbsM.Comment item = comments.commentList.get(i);
			item.trash_checked = false;
		}
    }
}
