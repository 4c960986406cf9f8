/*
 * Binds a paged list of board threads to rows built from the itm_board_second layout, scaling each
 * new row's geometry from a 640-unit-wide design to the real screen width. getView either fills a
 * thread row or, for the trailing marker item flagged ui_loader, shows a loading row and fetches
 * the next page, then swaps the marker for the new threads and, if more remain, a fresh marker.
 * Each thread carries six reaction counters; the reaction button either cancels the user's current
 * reaction or opens a BbsReactionSelectView, whose taps reach reactionClickListener and are posted
 * with sendReaction. The fields bbsReactionSelectView and reactionSelectingConvertView track the
 * one open selector, and removeReactionWindow closes it so that row tap handlers can swallow the
 * tap that dismissed it.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.BoardSubListHandler;
import jp.elbeza.pocketcolony.activity.sub.BoardSubCommentWriteActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.utility.ViewUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

/**
 * The list may end with a marker thread whose ui_loader is true; it stands for "more pages" and is
 * replaced on every successful page load, so getCount includes it.
 */
public class BoardSubListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Activity context;
	private BbsM.ThreadList listbbs = null;
	private BbsM.CategoryList category = null;

	private ImageCacheManager cacheManager;

	/**
	 * Scratch view references reused by changeLayoutFit, getView, refreshReactionHist and the
	 * click listeners; each use reassigns them before reading, so they carry no row state between
	 * calls.
	 */
	private TextView tv;
	private ImageView iv;
	private Button btn;
	private FrameLayout fl;
	private ImageButton ib;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	/**
	 * Reference time for the relative post timestamps, captured once when the adapter is built, so
	 * rows keep comparing against that same instant until a new adapter is created.
	 */
	private long now;

	/**
	 * Pixels per design unit: screen width divided by 640, e.g. a 1080 px wide screen gives
	 * 1.6875, so a 188-unit thumbnail becomes (int)(188 × 1.6875) = 317 px.
	 */
	private double SCR_WIDTH = 0;
	/**
	 * Forwarded as the "vipui" extra to the comment-write and comment-list activities opened from
	 * a row.
	 */
	private boolean vipui=false;

	/**
	 * The reaction selector currently shown, if any; only one can be open because every row shares
	 * this field.
	 */
	BbsReactionSelectView bbsReactionSelectView = null;
	/**
	 * Row view that opened the current selector, so reactionClickListener can redraw that row's
	 * counters after a pick.
	 */
	private View reactionSelectingConvertView = null;

	/**
	 * Read once here; toggling the feature elsewhere has no effect on this adapter until it is
	 * recreated.
	 */
	private boolean bbs_reaction_inservice = false;

	public BoardSubListAdapter(Activity context, BbsM.ThreadList list, BbsM.CategoryList cat, ImageCacheManager cacheManager, boolean vipui) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listbbs = list;
		this.category = cat;
		this.cacheManager = cacheManager;
		this.vipui = vipui;
		// The product is computed as a long because of the 1000L literal, which keeps it from
		// wrapping the way an int would.
		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		// Display width is split into 640 units; every size and text size in this class is a
		// multiple of this factor.
		this.SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640d;

		this.bbs_reaction_inservice = PocketColonyDirector.getInstance().isBbsReactionEnable();
	}

	@Override
	public int getCount() {
		// A missing list or thread list reads as an empty adapter rather than throwing.
		if (listbbs == null || listbbs.threadList == null) {
			return 0;
		}
		return listbbs.threadList.size();
	}

	@Override
	public BbsM.Thread getItem(int position) {
		if (listbbs == null || listbbs.threadList == null) {
			return null;
		}

		// Out-of-range positions give null, which getView answers with an unfilled row.
		if( position >= 0 && position < listbbs.threadList.size() ) {
			return listbbs.threadList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever the loader marker is removed and a
		// page is appended.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View convertView = view;
		// Sizing runs only for newly inflated rows; recycled rows keep the pixel sizes they were
		// given then.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_board_second, parent, false);
			changeLayoutFit(convertView);
		}
		final BbsM.Thread data = getItem(position);

		if (data == null) {
			return convertView;
		}

		// Marker item: instead of content this row shows the loading bar and triggers the next
		// page fetch.
		if (data.ui_loader) {
			// next page
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_bottom).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				if (isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}

			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_bottom).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

			// Page request: rowcnt is the page size from BoardSubListHandler.ROWCNT and rowno is
			// the cursor returned by the previous response.
			BbsThread bbs = new BbsThread("/rpc/social/bbs/thread/list");
			bbs.addParam("catid", category.catid);
			bbs.addParam("rowcnt", BoardSubListHandler.ROWCNT);
			bbs.addParam("rowno", listbbs.rowno);
			bbs.addParam("order", "desc");

			// The result is applied on the UI thread because it mutates the list backing the
			// adapter and calls notifyDataSetChanged.
			bbs.setCompleteListener(model -> {
				context.runOnUiThread(() -> {
					// 読み込みが終わったことを通知する
					synchronized (BoardSubListAdapter.this) {
						isLoadingNextPage = false;
					}
					PocketColonyDirector.getInstance().processCommonData(model);

					// 最後がマーク用なので削除する
					listbbs.threadList.remove(listbbs.threadList.size()-1);
					BoardSubListAdapter.this.notifyDataSetChanged();

					if (model.success){
						BbsM.ThreadList list = (BbsM.ThreadList)model.getResultData();
						if(list == null || list.threadList == null ){
							return;
						}

						// 追加する
						listbbs.threadList.addAll(list.threadList);

						// 次のページがある場合のみマークを追加する
						if(list.rowno > 0) {
							BbsM.Thread nextpageMark = new BbsM.Thread();
							nextpageMark.ui_loader = true;
							listbbs.threadList.add(nextpageMark);

							listbbs.rowno = list.rowno;
						}
						BoardSubListAdapter.this.notifyDataSetChanged();
					} else {
						// A failed page load is only logged; the user sees the list end where it
						// stood.
						String[] msg = {"next page load error"};
						DebugManager.printObject(MynewsAdapter.class, msg);
					}
				});
			});
			bbs.start();

			return convertView;
		}

		// A recycled row may have been the loader row, so the content sections are made visible
		// again and the loading section hidden.
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_bottom).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		ImageView dpData = (ImageView) convertView.findViewById(R.id.i_img_body);
		ImageView dpFriend = (ImageView) convertView.findViewById(R.id.i_img_friend);
		TextView dpNickname = (TextView) convertView.findViewById(R.id.i_nickname);
		ImageButton dpAlert = (ImageButton) convertView.findViewById(R.id.i_alert);
		TextView dpMyCode = (TextView) convertView.findViewById(R.id.i_my_code);
		TextView dpTxtTime = (TextView) convertView.findViewById(R.id.i_txt_time);

		Button dpColonian = (Button) convertView.findViewById(R.id.i_btn_colonian);
		Button dpTrash = (Button) convertView.findViewById(R.id.b_trash);

		ImageView dpResnumLead = (ImageView) convertView.findViewById(R.id.i_img_resnum_lead);

		/* ポケショット */
		FrameLayout dpPokeshowLayout = (FrameLayout) convertView.findViewById(R.id.i_lay_pokeshow);
		ImageView dpPokeshow = (ImageView) convertView.findViewById(R.id.i_pokeshow);
		ImageView dpPokeshowNoimage = (ImageView) convertView.findViewById(R.id.i_lay_pokeshow_noimage);
		ImageView dpPokeshowFlag = (ImageView) convertView.findViewById(R.id.i_lay_pokeshow_flag);
		TextView dpContent = (TextView) convertView.findViewById(R.id.i_content);
		TextView dpComment = (TextView) convertView.findViewById(R.id.i_comment);

		if (data.friend) {
			dpFriend.setVisibility(View.VISIBLE);
		} else {
			dpFriend.setVisibility(View.GONE);
		}

		// アクションフラグ
		BbsM.BBSActiveFlags activeflag = data.getActiveflag();

		int myMid = PocketColonyDirector.getInstance().getMyMid();

		// サムネイル
		dpAlert.setImageResource(R.drawable.arrow_down);
		if (data.mid == myMid) {
			cacheManager.getMyProfileImage("body", dpData);
			dpAlert.setVisibility(View.INVISIBLE);
		} else {
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(data.mid, "body"), dpData);
			dpAlert.setVisibility(View.VISIBLE);
		}

		/* reporting フラグで通報ボタン */
		if (!activeflag.reporting) {
			dpAlert.setVisibility(View.INVISIBLE);
		}

		// マイコード
		if (data.invitationcode != null && data.invitationcode.length() > 0) {
			dpMyCode.setText(data.invitationcode);
		} else {
			dpMyCode.setVisibility(View.GONE);
		}
		// Even with a code present, the mycode flag can hide it, again keeping its space.
		if (!activeflag.mycode) {
			dpMyCode.setVisibility(View.INVISIBLE);
		}

		// ニックネーム
		dpNickname.setText(data.nickname);

		// Drawable stays null when the star flag is off, and the unconditional call below then
		// clears any sign icon a recycled row still shows.
		Drawable drawable = null;
		if (activeflag.star) {
			// The resource id is starsignid added to a fixed integer constant; the icon is then
			// sized square at 52 units, e.g. 720 px wide gives (int)(720/640 × 52) = 58 px.
			drawable = context.getResources().getDrawable(data.starsignid + 2131166768);
			int width = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640f * 52d);
			drawable.setBounds(0, 0, width, width);
			dpNickname.setCompoundDrawables(drawable, null, null, null);
		}
		dpNickname.setCompoundDrawables(drawable, null, null, null);

		// 時間
		dpTxtTime.setText(TimeUtil.getDateStr(now, data.ct));

		// 本文
		if ((data.btx != null && !"".equals(data.btx))) {
			dpContent.setVisibility(View.VISIBLE);
			String btxText = data.btx == null ? "" : data.btx;
			dpContent.setText(btxText);
			ViewUtil.applyContentViewEllipsize(dpContent, 5);
		} else {
			dpContent.setVisibility(View.GONE);
		}

		// ポケショット
		if ( data.img != null && data.img.length() > 3 ) {
			dpPokeshowNoimage.setBackgroundResource(R.drawable.bbs2_loading);
			dpPokeshowNoimage.setVisibility(View.VISIBLE);
			dpPokeshowLayout.setVisibility(View.GONE);
			dpPokeshowFlag.setVisibility(View.VISIBLE);

			String url = UploadUtil.makePokeshotUrl(data.img, true);
			DebugManager.printLog( "debug05","pokeshot url: " + url);
			// Callbacks resolve views from the image's parent chain at callback time and act only
			// while i_lay_pokeshow_flag is visible, so a row recycled to a post without a pokeshot
			// (flag GONE) is left as its new bind set it.
			cacheManager.getFromUrl(url, dpPokeshow, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// No view changes once the activity is finishing.
					if ( context.isFinishing() ) {
						return;
					}

					// A detached image has no parents to reach, so the callback stops there.
					if (arg1.getParent() == null || arg1.getParent().getParent() == null)
						return;

					// Inside the listener this name refers to the image's parent view, not the
					// outer ImageView.
					View dpPokeshow = (View) arg1.getParent();
					View parent  = (View) arg1.getParent().getParent();

					parent.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource( R.drawable.bbs2_loading );
					if ( parent.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
						parent.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
						dpPokeshow.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingFailed( String arg0, View arg1, FailReason fail ) {
					if ( context.isFinishing() ) {
						return;
					}

					if (arg1.getParent() == null || arg1.getParent().getParent() == null)
						return;

					View dpPokeshow = (View) arg1.getParent();
					View parent  = (View) arg1.getParent().getParent();

					// On failure the placeholder switches from the loading drawable to the
					// no-image drawable and stays shown.
					if ( parent.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
						parent.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource( R.drawable.bbs2_noimage);
						parent.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
						dpPokeshow.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete( String arg0, View arg1, Bitmap arg2 ) {
					if ( context.isFinishing() ) {
						return;
					}

					if (arg1.getParent() == null || arg1.getParent().getParent() == null)
						return;

					View dpPokeshow = (View) arg1.getParent();
					View parent  = (View) arg1.getParent().getParent();

					// On success the placeholder is hidden and the frame holding the image is
					// shown.
					if ( parent.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
						parent.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
						dpPokeshow.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled( String uri, View arg1 ) {
				}
			});

		} else {
			// ポケショット無し
			dpPokeshowLayout.setVisibility(View.GONE);
			dpPokeshowNoimage.setVisibility(View.GONE);
			dpPokeshowFlag.setVisibility(View.GONE);
		}

		// A tap that only closed an open reaction selector is consumed; otherwise the stored image
		// name is passed to the activity's dialog.
		dpPokeshow.setOnClickListener(v -> {
			if ( removeReactionWindow() ) {
				return;
			}

			Bundle b = new Bundle();
			b.putString("pokeshow_url", data.img);
			b.putInt("userdata", 37770);
			context.showDialog(58827, b);
		});

		// The report dialog gets the poster's mid, nickname and row position; unlike other taps
		// this one does not close a reaction selector first.
		dpAlert.setOnClickListener(v -> {
			Bundle b = new Bundle();
			b.putBoolean("key_pop_is_wide", Boolean.TRUE);
			b.putInt("key_pop_bbs2_mid", data.mid);
			b.putString("key_pop_bbs2_nickname", data.nickname);
			b.putInt("userdata", 58828);
			b.putInt("key_pop_bbs2_position", position);
			if (!context.isFinishing()) {
				context.showDialog(58828, b);
			}
		});

		// 返信数
		if (data.commentCnt >= 0 && data.commentCnt < 1000) {
			dpComment.setText(String.valueOf(data.commentCnt));
		} else if (data.commentCnt > 999) {
			dpComment.setText("999+");
		}

		// The profile opens only when the active flags allow it, and needs the hosting activity to
		// be an AbsoluteActivity for the cast.
		dpData.setOnClickListener(v -> {
			if ( removeReactionWindow() ) {
				return;
			}

			if (activeflag.profile) {
				((AbsoluteActivity) context).fetchAndOpenProfileDialog(data.mid, false);
			}
		});

		// Both buttons are always hidden in this list; the trash listener is still attached and
		// would open a delete confirmation carrying the row position.
		dpColonian.setVisibility(View.GONE);

		dpTrash.setVisibility(View.GONE);
		dpTrash.setOnClickListener(v -> {
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			Bundle bundle = NotificationDialog.makeBundle(
					context.getString(R.string.l_want_to_delete_article),
					context.getString(R.string.m_want_to_delete_article),
					2,
					48769,
					position);

			if (!context.isFinishing()) {
				context.showDialog(58764, bundle);
			}

		});

		// コメントボタンの画像をタップでコメント書き込みを開く
		dpResnumLead.setOnClickListener(v -> {
			if ( removeReactionWindow() ) {
				return;
			}

			Intent intent = new Intent(context, BoardSubCommentWriteActivity.class);
			intent.putExtra("catid", data.caid);
			intent.putExtra("tno", data.tno);
			intent.putExtra("vipui", vipui);

			context.startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
		});

		// Reactions appear only when the feature is on for this session and the thread allows
		// them.
		if ( this.bbs_reaction_inservice && data.showreaction ) {
			// リアクション（6種）

			// 配列が6種に満たない場合は拡張する
			if ( data.reactions.length < 6 ) {
				data.reactions = new int[6];
				for ( int ii = 0; ii < 6; ii++ ) {
					data.reactions[ii] = 0;
				}
				data.reacting = 0;
			}

			// 値情報の補正
			if ( data.reacting < 0 || data.reacting > 6 ) {
				data.reacting = 0;
			}

			refreshReactionHist( convertView,data );

			// Empties any selector a recycled row still held in its layer.
			fl = convertView.findViewById( R.id.i_lay_reaction_select_layer );
			fl.removeAllViews();
			fl.setVisibility(View.VISIBLE);

			// With reactions on, the comment icon and count move right (x = 210 and 258 units) to
			// leave room for the reaction button; without them they sit at 13 and 61.
			iv = convertView.findViewById( R.id.i_img_resnum_lead );
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 210d), (int) (SCR_WIDTH * 0d));

			tv = convertView.findViewById( R.id.i_comment );
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int) (SCR_WIDTH * 258d), -100000);

			// The row view is kept in the listener so later taps redraw this row even though the
			// scratch fields change.
			final View reactionView = convertView;
			ib = convertView.findViewById( R.id.i_btn_reaction );
			ib.setVisibility(View.VISIBLE);
			ib.setOnClickListener( new View.OnClickListener() {
				private View v_reaction = reactionView;
				@Override
				public void onClick(View v) {
					// Reassigns the shared fl field to this row's selector layer.
					fl = v_reaction.findViewById( R.id.i_lay_reaction_select_layer );

					// もし選択用の窓が出ていたら消す
					if ( fl.getChildCount() > 0 ) {
						fl.removeAllViews();
					} else {
						//選択枠は出ていない

						// リアクション窓が出ていたら消す
						removeReactionWindow();

						// 取り消す
						if ( data.reacting > 0 ) {
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

							if ( data.reactions[data.reacting-1] > 0 ) {data.reactions[data.reacting-1]--;}
							sendReaction( data.caid, data.tno, 0, data.reacting, true );
							AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

							data.reacting = 0;

							refreshReactionHist( v_reaction, data );
						} else {
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
							// The selector gets the row position so the picked view's tag can
							// identify the thread in reactionClickListener.
							bbsReactionSelectView = new BbsReactionSelectView(context, fl, position, reactionClickListener);
							fl.addView(bbsReactionSelectView);

							reactionSelectingConvertView = v_reaction;
						}
					}
				}
			} );

		} else {
			// リアクションこの状態なら非表示にするだけ

			ll = convertView.findViewById( R.id.i_lay_reaction );
			ll.setVisibility(View.GONE);

			ib = convertView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.GONE);

			fl = convertView.findViewById( R.id.i_lay_reaction_select_layer );
			fl.setVisibility(View.GONE);

			iv = convertView.findViewById( R.id.i_img_resnum_lead );
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 0d));

			tv = convertView.findViewById( R.id.i_comment );
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int) (SCR_WIDTH * 61d), -100000);
		}

		// 投稿クリック
		convertView.setOnClickListener(v -> {
			if ( removeReactionWindow() ) {
				return;
			}

			Intent intent = new Intent(context, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
			intent.putExtra("INTENTTYPE", true);
			intent.putExtra("BBSTITLE", category.cat_name);
			intent.putExtra("BBS", data);
			intent.putExtra("BBS_POKESHOW_RG", category.pokeshot_auth);
			intent.putExtra("vipui", vipui);

			context.startActivityForResult(intent, 4);
		});



		// Supporter badge is set on every bind so recycled rows do not keep a stale badge.
		ImageView supImage = (ImageView) convertView.findViewById(R.id.i_img_supo);
		if (data.supporter) {
			supImage.setVisibility(View.VISIBLE);
		} else {
			supImage.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to do that for the list to redraw.
	 */
	public void setData(BbsM.ThreadList list) {
		this.listbbs = list;
	}

	/**
	 * Set when a next-page request starts and cleared when its result arrives; always read and
	 * written under the adapter's lock.
	 */
	private boolean isLoadingNextPage = false;

	/**
	 * Turns every design-unit size, margin and text size in a new row into pixels via SCR_WIDTH;
	 * text sizes are set in pixels so they follow the same scale.
	 */
	private void changeLayoutFit(View parent) {
		LayoutUtil.LayoutType type = LayoutUtil.LayoutType.LINEAR;

		LayoutUtil.setMarginAndSize(type, parent.findViewById(R.id.fr_img_body),
				(int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 18d), (int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 0d),
				(int) (SCR_WIDTH * 534d), (int) (SCR_WIDTH * 188d));

		iv = (ImageView) parent.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 188d), (int) (SCR_WIDTH * 188d));

		iv = (ImageView) parent.findViewById(R.id.i_img_friend);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 30d), (int) (SCR_WIDTH * 34d));

		iv = (ImageView) parent.findViewById(R.id.i_img_supo);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 133), (int) (SCR_WIDTH * 61d), (int) (SCR_WIDTH * 55), (int)(SCR_WIDTH*53));

		tv = (TextView) parent.findViewById(R.id.i_nickname);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 208d), (int) (SCR_WIDTH * 12d), (int) (SCR_WIDTH * 295d), (int) (SCR_WIDTH * 52d));
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 28d ) );

		ImageButton dpAlert = (ImageButton) parent.findViewById(R.id.i_alert);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, dpAlert, -(int)(SCR_WIDTH * 30d), (int)(SCR_WIDTH*12d), (int)(SCR_WIDTH*80d), (int)(SCR_WIDTH*56d));

		tv = (TextView) parent.findViewById(R.id.i_my_code);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, (int) (SCR_WIDTH * 208d), (int) (SCR_WIDTH * 74d), (int) (SCR_WIDTH * 138d), (int) (SCR_WIDTH * 30d));
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 20d ) );

		tv = (TextView) parent.findViewById(R.id.i_txt_time);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv, (int) (SCR_WIDTH * 208d), (int) (SCR_WIDTH * 118d), -100000, -100000, -100000, (int)(SCR_WIDTH*30d));
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 22d ) );

		btn = (Button) parent.findViewById(R.id.i_btn_colonian);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, (int) (SCR_WIDTH * 74d), (int) (SCR_WIDTH * 13d), -100000, (int) (SCR_WIDTH * 70d), (int) (SCR_WIDTH * 78d));
		// In good-sleep mode the button is disabled; nothing here re-enables it, so the setting at
		// inflation time sticks for that view.
		if(PocketColonyDirector.getInstance().getGoodSleepMode()) {
			btn.setEnabled(false);
		}

		btn = (Button) parent.findViewById(R.id.b_trash);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, -100000, (int) (SCR_WIDTH * 16d), -100000, (int) (SCR_WIDTH * 64d), (int) (SCR_WIDTH * 64d));

		ll = (LinearLayout) parent.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, 0, (int) (SCR_WIDTH * 10d), 0, -100000);

		tv = (TextView) parent.findViewById(R.id.i_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 13d), 0, (int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 0d));
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 26d ) );

		// Pokeshot frame is 554 × 287 units with the image inset 10 units inside at 534 × 267.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, parent.findViewById(R.id.i_lay_pokeshow),
				(int) (3 * SCR_WIDTH), (int) (3 * SCR_WIDTH), -100000, -100000, (int) (SCR_WIDTH * 554d), (int) (SCR_WIDTH * 287d));

		iv = (ImageView) parent.findViewById(R.id.i_pokeshow);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 10d), (int) (SCR_WIDTH * 10d), -100000, -100000, (int) (SCR_WIDTH * 534d), (int) (SCR_WIDTH * 267d));

		iv = (ImageView) parent.findViewById(R.id.i_pokeshow_mask);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 554d), (int) (SCR_WIDTH * 287d));

		ib = (ImageButton) parent.findViewById(R.id.i_btn_clear_pickup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int) (SCR_WIDTH * 15d), (int) (SCR_WIDTH * 15d), -100000, (int) (SCR_WIDTH * 76d), (int) (SCR_WIDTH * 79d));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, parent.findViewById(R.id.i_lay_pokeshow_noimage),
				(int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 13d), -100000, (int) (SCR_WIDTH * 10d), (int) (SCR_WIDTH * 534d), (int) (SCR_WIDTH * 62d));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, parent.findViewById(R.id.i_lay_bottom),
				(int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 14d), -100000, (int) (SCR_WIDTH * 10d), -100000, (int) (SCR_WIDTH * 60d));

		btn = (Button) parent.findViewById(R.id.i_btn_report);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 43d), (int) (SCR_WIDTH * 45d));

		iv = (ImageView) parent.findViewById(R.id.i_img_resnum_lead);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 210), (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 43d), (int) (SCR_WIDTH * 45d));

		tv = (TextView) parent.findViewById(R.id.i_comment);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv, (int) (SCR_WIDTH * 258), -100000, -100000, -100000, (int) (SCR_WIDTH * 60d), -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );


		// リアクション関連


		//1
		ll = (LinearLayout) parent.findViewById(R.id.i_lay_reaction);
		// The six reaction counters below share identical 34-unit icons and 24-unit text.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, ll, (int) (SCR_WIDTH * 13d), (int) (SCR_WIDTH * 14d), -100000, -100000, -100000, -100000);


		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_01);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_01);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );

		//2
		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_02);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_02);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );

		//3
		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_03);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_03);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );

		//4
		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_04);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_04);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );

		//5
		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_05);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_05);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );

		//6
		iv = (ImageView) parent.findViewById(R.id.i_img_reaction_cnt_06);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (SCR_WIDTH * 0d), (int) (SCR_WIDTH * 0d), (int)(SCR_WIDTH*34d), (int)(SCR_WIDTH*34d));

		tv = (TextView) parent.findViewById(R.id.i_txt_reaction_cnt_06);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int) (SCR_WIDTH * 6d), -100000, (int)(SCR_WIDTH*14d), -100000, -100000, -100000);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 24d ) );


		ib = (ImageButton) parent.findViewById(R.id.i_btn_reaction);
		// The reaction button is sized 110 × 90 units and offset 10 units left.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, -(int)(SCR_WIDTH*10d), (int)(SCR_WIDTH*0d), (int)(SCR_WIDTH*110d), (int)(SCR_WIDTH*90d));

		fl = (FrameLayout) parent.findViewById(R.id.i_lay_reaction_select_layer);
		// Left padding keeps the selector clear of the reaction button.
		fl.setPadding((int)(SCR_WIDTH*70d),0,0,(int)(SCR_WIDTH*5d));


		// 読み込み中表示
		ll = (LinearLayout) parent.findViewById(R.id.i_lay_loading);
		// Loading row is 100 units tall with a 30-unit spinner and a 200 × 80 unit label.
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 100d);
		ll.setLayoutParams(lllp);

		ProgressBar pb = (ProgressBar) parent.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams) pb.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 30d);
		lllp.height = (int) (SCR_WIDTH * 30d);
		lllp.leftMargin = (int) (SCR_WIDTH * 24d);
		pb.setLayoutParams(lllp);

		tv = (TextView) parent.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 200d);
		lllp.height = (int) (SCR_WIDTH * 80d);
		lllp.leftMargin = (int) (SCR_WIDTH * 24d);
		tv.setLayoutParams(lllp);
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( SCR_WIDTH * 28d ) );
	}


	/* リアクション選択時の処理 */
	View.OnClickListener reactionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( v == null ) {
				return;
			}

			// ﾀｸﾞﾃﾞｰﾀは"[typeno]_[position]"の形で持っている
			String tag = (String)v.getTag();
			DebugManager.printLog("---------- reactionClickListener tag = " + tag + " ----------");

			String[] tag_list = tag.split("_");
			int typeno = Integer.parseInt(tag_list[0]);
			int position = Integer.parseInt(tag_list[1]);
			// The position comes from the tag, not from the clicked view's row.
			BbsM.Thread data = getItem(position);

			//	UI更新
			if ( typeno == 1 ) {
				data.reactions[0]++;
				data.reacting = 1;
			} else if ( typeno == 2 ) {
				data.reactions[1]++;
				data.reacting = 2;
			} else if ( typeno == 3 ) {
				data.reactions[2]++;
				data.reacting = 3;
			} else if ( typeno == 4 ) {
				data.reactions[3]++;
				data.reacting = 4;
			} else if ( typeno == 5 ) {
				data.reactions[4]++;
				data.reacting = 5;
			} else if ( typeno == 6 ) {
				data.reactions[5]++;
				data.reacting = 6;
			}
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			//	ｻｰﾊﾞｰへ送信
			sendReaction( data.caid, data.tno, 0, typeno, false );
			AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

			// リアクション履歴の更新
			if ( reactionSelectingConvertView != null ) {
				refreshReactionHist( reactionSelectingConvertView, data );
			}

			// リアクション選択窓を閉じる
			removeReactionWindow();
		}
	};



	// 表示してる窓があれば、消す。そして、消したかどうか判定する
	public boolean removeReactionWindow()
	{
		boolean removed = false;

		if ( bbsReactionSelectView != null ) {
			FrameLayout fl_temp = (FrameLayout)bbsReactionSelectView.getParent();
			if ( fl_temp != null ) {
				fl_temp.removeAllViews();
				removed=true;
			}
			bbsReactionSelectView = null;
		}
		reactionSelectingConvertView = null;

		return removed;
	}


	/* リアクション履歴の更新 */
	private void refreshReactionHist( View rootView, BbsM.Thread data ) {
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_01);
		tv.setText( data.reactions[0] < 1000 ? ("" + data.reactions[0]) : "999+");
		if (data.reactions[0] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_01 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_01 ).setVisibility( View.VISIBLE );
		}
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_02);
		tv.setText( data.reactions[1] < 1000 ? ("" + data.reactions[1]) : "999+");
		if (data.reactions[1] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_02 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_02 ).setVisibility( View.VISIBLE );
		}
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_03);
		tv.setText( data.reactions[2] < 1000 ? ("" + data.reactions[2]) : "999+");
		if (data.reactions[2] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_03 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_03 ).setVisibility( View.VISIBLE );
		}
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_04);
		tv.setText( data.reactions[3] < 1000 ? ("" + data.reactions[3]) : "999+");
		if (data.reactions[3] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_04 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_04 ).setVisibility( View.VISIBLE );
		}
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_05);
		tv.setText( data.reactions[4] < 1000 ? ("" + data.reactions[4]) : "999+");
		if (data.reactions[4] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_05 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_05 ).setVisibility( View.VISIBLE );
		}
		tv = (TextView) rootView.findViewById(R.id.i_txt_reaction_cnt_06);
		tv.setText( data.reactions[5] < 1000 ? ("" + data.reactions[5]) : "999+");
		if (data.reactions[5] <= 0) {
			rootView.findViewById( R.id.i_lay_reaction_06 ).setVisibility( View.GONE );
		} else {
			rootView.findViewById( R.id.i_lay_reaction_06 ).setVisibility( View.VISIBLE );
		}

		ll = (LinearLayout) rootView.findViewById(R.id.i_lay_reaction);
		if ( (data.reactions[0] + data.reactions[1] + data.reactions[2] + data.reactions[3] + data.reactions[4] + data.reactions[5]) <= 0 ) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}

		ib = (ImageButton) rootView.findViewById( R.id.i_btn_reaction );
		// Values outside 1–6, including 0, fall to the default background.
		switch ( data.reacting ) {
			case 1:
				ib.setBackgroundResource( R.drawable.bbs2_reaction01_m );
				break;
			case 2:
				ib.setBackgroundResource( R.drawable.bbs2_reaction02_m );
				break;
			case 3:
				ib.setBackgroundResource( R.drawable.bbs2_reaction03_m );
				break;
			case 4:
				ib.setBackgroundResource( R.drawable.bbs2_reaction04_m );
				break;
			case 5:
				ib.setBackgroundResource( R.drawable.bbs2_reaction05_m );
				break;
			case 6:
				ib.setBackgroundResource( R.drawable.bbs2_reaction06_m );
				break;
			default:
				ib.setBackgroundResource( R.drawable.bbs2_reaction00_m );
				break;
		}
	}


	/* リアクション送信 */
	public void sendReaction( int catid, int tno, int cno, int typeno, boolean cancel ) {
		BbsThread reaction = new BbsThread("/rpc/social/bbs/reaction");
		reaction.addParam("catid", catid);
		reaction.addParam("tno", tno);
		reaction.addParam("cno", cno);
		reaction.addParam("typeno", typeno);
		reaction.addParam("cancel", cancel);

		reaction.setCompleteListener(model -> context.runOnUiThread(() -> {}));
		reaction.start();
	}
}
