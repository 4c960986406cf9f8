/*
 * Binds a paged list of board comments to ListView rows: each row is inflated from one layout,
 * scaled once to the screen width, and then filled and wired on every bind for profile,
 * invitation-code copy, planet move, trash check, report and reactions. Paging works through a
 * placeholder entry with ui_loader set at the end of the list; binding it calls loadNextPage, and
 * listPageLoader later swaps the placeholder for the fetched comments, adding a new placeholder
 * while rowno stays above zero. In edit mode the rows show trash buttons whose trash_checked flags
 * live on the Comment objects, where getCheckedCnoList and getTrashCheckedCount read them. At most
 * one reaction selection window is tracked at a time, and most taps first try
 * removeAllReactionWindow, treating the tap as used up if a window was closed.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.MyzipCommentHandler;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsM.Comment;
import jp.elbeza.pocketcolony.service.social.MyBbsM.Comments;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

public class MyzipCommentListAdapter extends BaseAdapter {
	
	/**
	 * Scratch view references (tv, iv, btn, ll, lllp, fl, fllp, ib) are shared by changeLayoutFit,
	 * getView and refreshReactionHist, so each holds only the last view that one of them touched.
	 */
	private LayoutInflater	inflater;
	
	private Activity		context;
	private MyBbsM.Comments		comments;
	private MyBbsM.Thread bbs;

	private ImageCacheManager cacheManager;
	private MyzipCommentHandler handler;
	
	private TextView tv;
	private ImageView iv;
	private Button btn;
	private LinearLayout ll;
	
	private LinearLayout.LayoutParams lllp;
	
	/**
	 * Read once in the constructor, so a later change in the director's setting only reaches
	 * adapters built after it.
	 */
	private boolean bbs_reaction_inservice;
	/**
	 * Guards against starting a second next-page fetch while one is in flight; getView sets it
	 * under the adapter lock and listPageLoader clears it under the same lock.
	 */
	private boolean isLoadingNextPage;
	/**
	 * System time multiplied by 1000 and fixed at construction, so every row's relative date is
	 * measured against the moment the adapter was built.
	 */
	private long now;
	private boolean mIsFromMyNews=false;
	
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private ImageButton ib;
	
	/**
	 * Ratio of the real screen width to a 640-unit design width; for example a 1080-pixel screen
	 * gives 1.6875, so a 114-unit avatar becomes 192 pixels.
	 */
	private double SCR_WIDTH=0;

	public MyzipCommentListAdapter(Activity context, MyBbsM.Comments comments, MyBbsM.Thread bbs, ImageCacheManager cacheManager, boolean fromNews, MyzipCommentHandler h) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.comments = comments;
		this.bbs = bbs;
		this.cacheManager = cacheManager;
		this.handler = h;
		this.isLoadingNextPage = false;
		this.mIsFromMyNews = fromNews;
		
		// Computed only here; it is not refreshed on later binds.
		now = 1000 * PocketColonyDirector.getInstance().getSystemTime();
		
		// 画面横幅を基準とする比率の事前計算
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;
		
		//bbs2 reaction check
		bbs_reaction_inservice = PocketColonyDirector.getInstance().isBbsReactionEnable();
	}

	/**
	 * The count includes the loader placeholder, so while more pages exist it is one more than the
	 * number of real comments.
	 */
	public int getCount() {
		if (comments != null && comments.commentList != null) {
			return comments.commentList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Out-of-range positions or a missing list give null, and getView then returns the row without
	 * filling it.
	 */
	public Comment getItem(int position) {
		if (comments != null && comments.commentList != null 
				&& position >= 0 && position < comments.commentList.size()) {
			return comments.commentList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The id is just the position, so ids shift whenever delCommentItem or delCommentItemByCnoList
	 * removes an entry.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View convView = null;
		// Only a fresh inflation gets changeLayoutFit; a recycled view already carries its scaled
		// sizes and margins.
		if(convertView == null) {
			convertView = convView = inflater.inflate(R.layout.itm_comment, parent, false);
			changeLayoutFit(convertView);
		} else {
			convView = convertView;
		}
		// Final copy so that the reaction click listener can reach this row's views after getView
		// has returned.
		final View convertViewx = convView;
		Comment comment = getItem(position);
		
		if ( comment == null ) {
			return convView;
		} else if ( comment.ui_loader ) {
			// The check and the set of isLoadingNextPage happen together under the lock, so two
			// binds cannot both pass the check.
			synchronized( this ) {
				convView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if ( isLoadingNextPage ) {
					return convView;
				}
				isLoadingNextPage = true;
			}
			
			// Called outside the lock; the fetch result arrives later through listPageLoader.
			loadNextPage();
			return convView;
		} else {
			convView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		}
		
		
		
		TextView timeText = (TextView) convView.findViewById(R.id.i_txt_time);
		TextView ctxText = (TextView) convView.findViewById(R.id.i_content);
		Button colonianButton = (Button) convView.findViewById(R.id.i_btn_colonian);
		if( PocketColonyDirector.getInstance().getGoodSleepMode() ) {
			colonianButton.setEnabled(false);
		}
		
		Button trashBtn = (Button) convView.findViewById(R.id.b_trash);
		
		TextView myCodeView = (TextView) convView.findViewById(R.id.i_my_code);
		Button btnReport = (Button) convView.findViewById(R.id.i_btn_report);
		
		
		ImageView ivBody = (ImageView) convView.findViewById(R.id.i_img_body);

		// The user's own avatar comes from the cached own profile image, and others come from the
		// body_thumb URL for their mid.
		int myMid = PocketColonyDirector.getInstance().getMyMid();
		if (comment.mid == myMid) {
			cacheManager.getMyProfileImage("body_thumb", ivBody);
		} else {
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(comment.mid, "body_thumb"), ivBody);
		}
		// Order matters: taps in edit mode are ignored, a tap that closes a reaction window stops
		// there, and only otherwise does the profile dialog open.
		ivBody.setOnClickListener( (View v) -> {
			if( isEditmode() ) {
				return;
			}

			if( removeAllReactionWindow() ) {
				return;
			}

			((AbsoluteActivity)context).fetchAndOpenProfileDialog(comment.mid, false);
		});

		ImageView ivFriend = (ImageView)convView.findViewById(R.id.i_img_friend);
		if ( comment.friend ) {
			ivFriend.setVisibility(View.VISIBLE);
		} else {
			ivFriend.setVisibility(View.GONE);
		}

		TextView nicknameText = (TextView)convView.findViewById( R.id.i_nickname );
		nicknameText.setText(comment.nickname);

		// The drawable id is a base id plus starsignid, so each star-sign value picks the drawable
		// at that offset from the base.
		Drawable starIcon = context.getResources().getDrawable( 2131166768+comment.starsignid );
		// Same 640-unit scaling as SCR_WIDTH but in float; on a 720-pixel screen the rate is 1.125
		// and the icon is 58 pixels square.
		float rate = PC_Variables.getDisplayMetrics(null).screenWidth/640.f;
		int iconSize = (int)(52.0*rate);
		starIcon.setBounds(0, 0, iconSize, iconSize);
		nicknameText.setCompoundDrawables(starIcon, null, null, null);
		
		// A null or empty invitation code hides the code view; otherwise the view shows it and a
		// tap hands it to the handler to copy.
		if (comment.invitationcode == null || comment.invitationcode.length() <= 0) {
			myCodeView.setVisibility(View.GONE);
		} else {
			myCodeView.setVisibility(View.VISIBLE);
			myCodeView.setText(comment.invitationcode);
			myCodeView.setOnClickListener( (View v) -> {
				if( isEditmode() ) {
					return;
				}

				if( removeAllReactionWindow() ) {
					return;
				}

				handler.copyMyCode(comment.invitationcode);
			});
		}
		timeText.setText(TimeUtil.getDateStr(now, comment.ct));
		ctxText.setText(comment.ctx);
		ctxText.setTextIsSelectable(true);
		// ｺﾛﾆｱﾝﾎﾞﾀﾝの表示・非表示
		if ((handler.isMyBbs() || comment.mid == PocketColonyDirector.getInstance().getMyMid()) && editmode) {
			
			colonianButton.setVisibility(View.GONE);
			trashBtn.setVisibility(View.VISIBLE);
		} else {
			
			colonianButton.setVisibility(View.VISIBLE);
			trashBtn.setVisibility(View.GONE);
		}
		
		// Edit mode is not checked here, because on deletable rows in edit mode this button is
		// GONE.
		colonianButton.setOnClickListener( (View v) -> {
			if( removeAllReactionWindow() ) {
				return;
			}
			((CommonListActivity)context).loadToMoveToPlanet(comment.mid, comment.nickname);
		});
		
		// ｺﾞﾐ箱ﾎﾞﾀﾝの背景を更新
		trashBtn.setBackgroundResource((comment.trash_checked == true) ? R.drawable.btn_trash_check_on : R.drawable.btn_trash_check_off );
		
		// ｺﾞﾐ箱のｸﾘｯｸ処理
		trashBtn.setOnClickListener( (View v) -> {
			if( removeAllReactionWindow() ) {
				return;
			}

			// Sound
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			// 反転
			comment.trash_checked = !comment.trash_checked;
			// With 100 comments already checked, checking one more makes the count 101, which
			// exceeds 100, so the dialog appears and the flag goes back to false.
			if( comment.trash_checked && this.getTrashCheckedCount() > 100 ) {
				Bundle bundle = NotificationDialog.makeBundle(
						"",
						context.getString(R.string.f_board_delete_check_over,100));
				if( ! context.isFinishing() ) {
					context.showDialog(58764, bundle);
				}
				comment.trash_checked = false;

				return;
			}

			// 背景更新
			v.setBackgroundResource((comment.trash_checked == true) ? R.drawable.btn_trash_check_on : R.drawable.btn_trash_check_off );
			// The handler is told after every accepted toggle so it can update its edit controls.
			if( handler != null ) {
				handler.onChangeEditStatus();
			}
		});
		
		// INVISIBLE rather than GONE keeps the button's space in the layout, so rows line up
		// whether or not a report button shows.
		if( comment.mid == PocketColonyDirector.getInstance().getMyMid() || isEditmode() ) {
			btnReport.setVisibility(View.INVISIBLE);
		} else {
			btnReport.setVisibility(View.VISIBLE);
			btnReport.setOnClickListener((View v) -> {
				if (isEditmode()) {
					return;
				}

				if( removeAllReactionWindow() ) {
					return;
				}

				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
				Bundle rep_bundle = new Bundle();
				// The wide flag is the inverse of mIsFromMyNews.
				rep_bundle.putBoolean("key_pop_is_wide", (mIsFromMyNews == true) ? false : true);
				rep_bundle.putInt("key_pop_bbs2_mid", comment.mid);
				rep_bundle.putString("key_pop_bbs2_nickname", comment.nickname);
				rep_bundle.putInt("userdata", 58828);
				// The row position goes into the bundle so the report dialog can refer back to
				// this entry.
				rep_bundle.putInt("key_pop_bbs2_position", position);
				if( ! context.isFinishing() ) {
					context.showDialog(58828, rep_bundle);
				}
			});
		}
		

		if( bbs_reaction_inservice && comment.showreaction ) {

			// リアクション数の配列が不足していれば初期化
			if( comment.reactions.length < 6 ) {
				comment.reactions = new int[6];
				for( int i=0; i<comment.reactions.length; i++ ){
					comment.reactions[i] = 0;
				}
				comment.reacting = 0;
			}
			// Any selection outside 0 to 6 is treated as no selection, which is the default branch
			// in refreshReactionHist.
			if( comment.reacting < 0 || comment.reacting > 6 ) {
				comment.reacting = 0;
			}

			this.refreshReactionHist( convView, comment );
			
			// The select layer is emptied on every bind so that a recycled row does not carry a
			// window opened for a different comment.
			this.fl = (FrameLayout)convView.findViewById(R.id.i_lay_reaction_select_layer);
			this.fl.removeAllViews();
			this.fl.setVisibility(View.VISIBLE);
	
			this.ib = (ImageButton)convView.findViewById(R.id.i_btn_reaction);
			this.ib.setVisibility(View.VISIBLE);
			this.ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// リアクションボタンを編集モード時に押した場合は何もしない
					if( isEditmode() ) {
						return; 
					}

					if( removeAllReactionWindow() ) {
						return;
					}

					FrameLayout frameLayout = (FrameLayout)convertViewx.findViewById(R.id.i_lay_reaction_select_layer);
	
					// When this row already shows a window, the tap only closes it.
					if (frameLayout.getChildCount() > 0) {
						frameLayout.removeAllViews();
					} else {
	
						// Closes any window still tracked for another row before this row acts.
						removeReactionWindow();
						// Tapping the button with a reaction already chosen withdraws it: the
						// chosen count drops by one but not below zero, the cancel is sent with
						// the old type, the selection returns to 0 and the row is redrawn.
						if (comment.reacting > 0) {
							// リアクション選択済みの場合は、リアクションを取り消す
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
	
							//カウントを-する
							if( comment.reactions[comment.reacting-1] > 0 ) {
								comment.reactions[comment.reacting-1] -= 1;
							}
							sendReaction( bbs.omid, comment.tno, comment.cno, comment.reacting, true);	//cancel=true
							//Adjust sdk send event
							AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(bbs.mid == PocketColonyDirector.getInstance().getMyMid());
							
							//ステータス変更
							comment.reacting = 0;
							// 再描画
							refreshReactionHist( convertViewx, comment );
	
						} else {
	
							// On a thread the handler reports as not writable, no selection window
							// opens, although withdrawing an existing reaction above is still
							// allowed.
							if (!handler.isThreadWritable()) {
								return;
							}
	
							// リアクション選択ウィンドウを表示
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
	
							
							// The window is built with this row's position so its buttons' tags
							// can name the row, and the row view is kept so reactionClickListener
							// can redraw it.
							bbsReactionSelectView = new BbsReactionSelectView(context, frameLayout, position, reactionClickListener);
							frameLayout.addView(bbsReactionSelectView);
							reactionSelectingConvertView = convertViewx;
						}
	
					}
				}
			});
		} else {
			// With reactions off or hidden for this comment, every reaction view is hidden and the
			// lead image and comment views are moved to their positions without reactions.
			this.ll = (LinearLayout)convView.findViewById(R.id.i_lay_reaction);
			ll.setVisibility(View.GONE);
			this.ib = (ImageButton)convView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.GONE);
			
			this.fl = (FrameLayout)convView.findViewById(R.id.i_lay_reaction_select_layer);
			fl.setVisibility(View.GONE);

			this.iv = (ImageView)convView.findViewById(R.id.i_img_resnum_lead);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0));
			
			this.tv = (TextView)convView.findViewById(R.id.i_comment);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, this.tv, (int)(SCR_WIDTH*48.0), -100000);
		}
		// タッチ時にリアクションウィンドウを閉じる
		this.fl = (FrameLayout)convView.findViewById(R.id.i_lay_main);
		if ( fl != null ) {
			fl.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllReactionWindow();
				}
			});
		}

		
		return convView;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger a
	 * redraw.
	 */
	public void setData( MyBbsM.Comments comments ) {
		this.comments = comments;
	}

	// 編集モード
	private boolean editmode;
	public void setEditmode( boolean e ) {
		this.editmode = e;
	}
	public boolean isEditmode() {
		return editmode;
	}

	/**
	 * Returns true at the first checked comment; null entries are skipped and a missing list gives
	 * false.
	 */
	public boolean isCheckedDelete() {
		if( comments == null || comments.commentList == null ) {
			return false;
		}
		for( int i=0; i<comments.commentList.size(); i++ ) {
			Comment comment = comments.commentList.get(i);
			if( comment!=null ) {
				if( comment.trash_checked == true ) {
					return true;
				}
			}
		}
		return false;
	}
	
	// コメント削除
	public void delCommentItem(int position) {
		comments.commentList.remove(position);
		notifyDataSetChanged();
		handler.refleshResNum();
	}
	
	/**
	 * Each comment whose cno appears in cnolist is removed; the i-- keeps the index on the entry
	 * that slid into the freed slot. Example: cno values 5, 7, 9 with cnolist {7} remove index 1,
	 * step back to 0 and then check 9 at index 1.
	 */
	public void delCommentItemByCnoList( long cnolist[] ) {
		for( int i=0; i<comments.commentList.size(); i++ ) {
			Comment comment = comments.commentList.get(i);
			if( comment!=null ) {
				for( int j=0; j<cnolist.length; j++ ) {
					if( comment.cno == cnolist[j] ) {
						comments.commentList.remove(i); i--;
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
		handler.refleshResNum();
	}
	
	/**
	 * Runs the whole page merge on the UI thread, because the list and the adapter's notifications
	 * must only change there.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		public void onCompleteAction(JsonResultModel result) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					synchronized(MyzipCommentListAdapter.this) {
						// Cleared before anything else, so the flag is reset even when the fetch
						// failed.
						isLoadingNextPage = false;
					}
					
					// The last entry is taken to be the loader placeholder and is removed whatever
					// the result, so after a failure no placeholder is left to start another
					// fetch.
					comments.commentList.remove(comments.commentList.size()-1);
					notifyDataSetChanged();
					
					if ( !result.success ) {
						return;
					}
					
					Comments tempList = (Comments)result.getResultData();
					if (tempList != null && tempList.commentList != null) {
						comments.commentList.addAll(tempList.commentList);
						
						// The whole merged list is scanned for a comment by the current user, and
						// the result decides whether the handler enables its edit button.
						boolean isMychrister = false;
						if ( comments.commentList != null && comments.commentList.size() > 0 ) {
							for ( Comment cs : comments.commentList ) {
								if ( cs.mid == PocketColonyDirector.getInstance().getMyMid() ) {
									isMychrister = true;
									break;
								}
							}
						}
						handler.setEditButtonFromAdapter(isMychrister);
						
						// A positive rowno means more pages remain; a new placeholder at the end
						// makes the next bind of that row fetch the page starting at that rowno.
						if (tempList.rowno > 0) {
							Comment uiComment = new Comment();
							uiComment.ui_loader = true;
							comments.commentList.add(uiComment);
						}
						comments.rowno = tempList.rowno;
						notifyDataSetChanged();
						handler.refleshResNum();
					}
				}
			});
		}
	};
	
	/**
	 * Uses comments.rowno from the last merged page as the fetch position, and sends results to
	 * listPageLoader.
	 */
	public void loadNextPage() {
		handler.fetchCommentList(comments.rowno, listPageLoader, false);
	}

	/**
	 * Scales every element of a freshly inflated row from 640-unit design values by SCR_WIDTH;
	 * with a ratio of 1.6875 the 534-unit frame width becomes 901 pixels.
	 */
	private void changeLayoutFit(View convView) {		
		//------------------------------------------------------------------
		// LinearLayout
		//------------------------------------------------------------------
		// LinearLayout : ﾌﾚｰﾑ
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, convView.findViewById(R.id.fr_img_body),
				(int)(SCR_WIDTH*24.0),
				(int)(SCR_WIDTH*18.0),
				(int)(SCR_WIDTH*24.0),
				(int)(SCR_WIDTH*0.0),
				(int)(SCR_WIDTH*534.0),
				(int)(SCR_WIDTH*114.0));
		
		// ImageView : ｱﾊﾞﾀｰ
		this.iv = (ImageView)convView.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.iv, (int)(SCR_WIDTH*114.0), (int)(SCR_WIDTH*114.0));
		
		// ImageView
		this.iv = (ImageView)convView.findViewById(R.id.i_img_friend);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.iv, (int)(SCR_WIDTH*30.0), (int)(SCR_WIDTH*34.0));

		// ImageView : ｻﾎﾟ
		this.iv = (ImageView)convView.findViewById(R.id.i_img_supo);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.iv, (int)(SCR_WIDTH*62.0), (int)(SCR_WIDTH*61.0), (int)(SCR_WIDTH*55.0), (int)(SCR_WIDTH*53.0));
		
		// TextView : ﾆｯｸﾈｰﾑ
		this.tv = (TextView)convView.findViewById(R.id.i_nickname);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.tv, (int)(SCR_WIDTH*134.0), (int)(SCR_WIDTH*12.0), (int)(SCR_WIDTH*325.0), (int)(SCR_WIDTH*52.0));
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*28.0));
		
		// TextView : 招待ｺｰﾄﾞ
		this.tv = (TextView)convView.findViewById(R.id.i_my_code);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.tv, (int)(SCR_WIDTH*134.0), (int)(SCR_WIDTH*74.0), (int)(SCR_WIDTH*138.0), (int)(SCR_WIDTH*30.0));
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*20.0));

		// TextView : 日付
		this.tv = (TextView)convView.findViewById(R.id.i_txt_time);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.tv, (int)(SCR_WIDTH*290.0), (int)(SCR_WIDTH*74.0), -100000, -100000, -100000, (int)(SCR_WIDTH*30.0));

		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*22.0));
		
		// Button : ｺﾛﾆｱﾝ
		this.btn = (Button)convView.findViewById(R.id.i_btn_colonian);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.btn, -100000, -100000, (int)(SCR_WIDTH*10.0), -100000, (int)(SCR_WIDTH*70.0), (int)(SCR_WIDTH*78.0));
		// Same good-sleep rule as in getView, applied here on first inflation.
		if( PocketColonyDirector.getInstance().getGoodSleepMode() ) {
			this.btn.setEnabled(false);
		}

		// Button : ｺﾞﾐ箱
		this.btn = (Button)convView.findViewById(R.id.b_trash);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.btn, -100000, -100000, (int)(SCR_WIDTH*16.0), -100000, (int)(SCR_WIDTH*64.0), (int)(SCR_WIDTH*64.0));

		//------------------------------------------------------------------
		// LinearLayout
		//------------------------------------------------------------------
		// LinearLayout : ﾒｯｾｰｼﾞ
		this.ll = (LinearLayout)convView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, this.ll, (int)(SCR_WIDTH*24.0), (int)(SCR_WIDTH*10.0), (int)(SCR_WIDTH*24.0), -100000);

		// TextView : ﾒｯｾｰｼﾞ
		this.tv = (TextView)convView.findViewById(R.id.i_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*13.0), 0, (int)(SCR_WIDTH*13.0), (int)(SCR_WIDTH*0.0));
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*26.0));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, convView.findViewById(R.id.i_lay_bottom),
				(int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*8.0), (int)(SCR_WIDTH*3.0), (int)(SCR_WIDTH*10.0),
				-100000, (int)(SCR_WIDTH*60.0));

		// Button : 通報ボタン
		this.btn = (Button)convView.findViewById(R.id.i_btn_report);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.btn, (int)(SCR_WIDTH*43.0), (int)(SCR_WIDTH*45.0));
		
		
		//BBS2-Reaction ここから
		//------------------------------------------------------------------
		// LinearLayout
		//------------------------------------------------------------------
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, convView.findViewById(R.id.i_lay_reaction), 
				(int)(SCR_WIDTH*13.0), (int)(SCR_WIDTH*14.0), -100000, -100000, -100000, -100000);

		// Each of the six reaction groups gets a 34-unit icon and a 24-unit count text with the
		// same margins, matching the six slots refreshReactionHist fills.
		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_01);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_01);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_02);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_02);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_03);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_03);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_04);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_04);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_05);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_05);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.iv = (ImageView)convView.findViewById(R.id.i_img_reaction_cnt_06);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*0.0), (int)(SCR_WIDTH*34.0), (int)(SCR_WIDTH*34.0));
		this.tv = (TextView)convView.findViewById(R.id.i_txt_reaction_cnt_06);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.tv, (int)(SCR_WIDTH*6.0), -100000, (int)(SCR_WIDTH*14.0), -100000, -100000, -100000);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.0));

		this.ib = (ImageButton)convView.findViewById(R.id.i_btn_reaction);
		// A negative x offset of 15 units moves the reaction button slightly left of its frame's
		// edge.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.ib, 
					(int)(SCR_WIDTH*-15.0), 
					(int)(SCR_WIDTH*0.0), 
					(int)(SCR_WIDTH*110.0), 
					(int)(SCR_WIDTH*90.0));

		this.fl = (FrameLayout)convView.findViewById(R.id.i_lay_reaction_select_layer);
		// Left padding of 90 units places a selection window to the right of the reaction button.
		this.fl.setPadding((int)(SCR_WIDTH*90.0), 0, 0, (int)(SCR_WIDTH*5.0));
		//BBS2-Reaction ここまで
		
		//読み込み中
		this.ll = (LinearLayout)convView.findViewById(R.id.i_lay_loading);
		// The loading row is 150 units tall with 2-unit side margins, so the placeholder row has a
		// fixed scaled height.
		this.lllp = (LinearLayout.LayoutParams)this.ll.getLayoutParams();
		this.lllp.height = (int)(SCR_WIDTH*150.0);
		this.lllp.setMargins((int)(SCR_WIDTH*2.0), 0, (int)(SCR_WIDTH*2.0), 0);
		this.ll.setLayoutParams(this.lllp);
		
		ProgressBar pb = (ProgressBar)convView.findViewById(R.id.progress_bar);
		this.lllp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		this.lllp.width = (int)(SCR_WIDTH*30.0);
		this.lllp.height = (int)(SCR_WIDTH*30.0);
		this.lllp.leftMargin = (int)(SCR_WIDTH*24.0);
		pb.setLayoutParams(this.lllp);
		
		this.tv = (TextView)convView.findViewById(R.id.progress_text);
		this.lllp = (LinearLayout.LayoutParams)this.tv.getLayoutParams();
		this.lllp.width = (int)(SCR_WIDTH*200.0);
		this.lllp.height = (int)(SCR_WIDTH*80.0);
		this.lllp.leftMargin = (int)(SCR_WIDTH*24.0);
		this.tv.setLayoutParams(this.lllp);
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*28.0));
	}
	
	
	/**
	 * The single open selection window and the row it belongs to; removeReactionWindow clears both
	 * together.
	 */
	BbsReactionSelectView bbsReactionSelectView = null;
	private View reactionSelectingConvertView = null;
	
	/**
	 * Handles a tap inside the selection window: it records the chosen reaction locally, sends it,
	 * redraws the row and closes the window.
	 */
	View.OnClickListener reactionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if ( v == null ) return;

			// タグは「リアクション種別_コメント位置」の形式
			String tag = (String)v.getTag();
			DebugManager.printLog("---------- reactionClickListener tag = " + tag +" ----------");
			String [] tagSplit = tag.split("_");
			int type = Integer.parseInt(tagSplit[0]);
			int clickedIndex = Integer.parseInt(tagSplit[1]);
			
			Comment c = getItem(clickedIndex);
			
			// Types 1 to 6 map to count index type minus 1; any other type changes no count or
			// selection but is still sent.
			if ( type == 1 ) {
				c.reactions[0]++;
				c.reacting = 1;
			} else if ( type == 2 ) {
				c.reactions[1]++;
				c.reacting = 2;
			} else if ( type == 3 ) {
				c.reactions[2]++;
				c.reacting = 3;
			} else if ( type == 4 ) {
				c.reactions[3]++;
				c.reacting = 4;
			}  else if ( type == 5 ) {
				c.reactions[4]++;
				c.reacting = 5;
			}  else if ( type == 6 ) {
				c.reactions[5]++;
				c.reacting = 6;
			}
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			
			// 1を増やして送信
			sendReaction( bbs.omid, c.tno, c.cno, type, false);	//cancel=false
			
			//Adjust sdk send event
			AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(handler.isMyBbs());

			// 表示更新
 			if ( reactionSelectingConvertView != null ) {
				refreshReactionHist( reactionSelectingConvertView, c );
			}
			
			//選択したらWindow消す
			removeReactionWindow();
		}
	};
	
	/**
	 * リアクション選択ウィンドウを削除
	 * @return 削除した場合はtrue
	 */
	public boolean removeReactionWindow() {
		boolean ret = false;
		if ( bbsReactionSelectView != null ) {
			FrameLayout vg = (FrameLayout)bbsReactionSelectView.getParent();
			if ( vg != null ) {
				vg.removeAllViews();
				ret = true;
			}
			bbsReactionSelectView = null;
		}
		reactionSelectingConvertView = null;
		return ret;
	}

	// リアクション数と選択状態を表示に反映
	private void refreshReactionHist( View v, Comment c ) {

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_01);
		this.tv.setText(c.reactions[0] >= 1000 ? "999+" : ""+c.reactions[0]);
		v.findViewById(R.id.i_lay_reaction_01).setVisibility(c.reactions[0] > 0 ? View.VISIBLE : View.GONE);

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_02);
		this.tv.setText(c.reactions[1] >= 1000 ? "999+" : ""+c.reactions[1]);
		v.findViewById(R.id.i_lay_reaction_02).setVisibility(c.reactions[1] > 0 ? View.VISIBLE : View.GONE);

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_03);
		this.tv.setText(c.reactions[2] >= 1000 ? "999+" : ""+c.reactions[2]);
		v.findViewById(R.id.i_lay_reaction_03).setVisibility(c.reactions[2] > 0 ? View.VISIBLE : View.GONE);

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_04);
		this.tv.setText(c.reactions[3] >= 1000 ? "999+" : ""+c.reactions[3]);
		v.findViewById(R.id.i_lay_reaction_04).setVisibility(c.reactions[3] > 0 ? View.VISIBLE : View.GONE);

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_05);
		this.tv.setText(c.reactions[4] >= 1000 ? "999+" : ""+c.reactions[4]);
		v.findViewById(R.id.i_lay_reaction_05).setVisibility(c.reactions[4] > 0 ? View.VISIBLE : View.GONE);

		this.tv = (TextView)v.findViewById(R.id.i_txt_reaction_cnt_06);
		this.tv.setText(c.reactions[5] >= 1000 ? "999+" : ""+c.reactions[5]);
		v.findViewById(R.id.i_lay_reaction_06).setVisibility(c.reactions[5] > 0 ? View.VISIBLE : View.GONE);

		//全部０なら非表示、どれかあったら表示
		LinearLayout ll_reaction_box = (LinearLayout)v.findViewById(R.id.i_lay_reaction);
		
		// When all six counts add up to zero or less, the whole reaction box is hidden.
		if( c.reactions[0]+
			c.reactions[1]+
			c.reactions[2]+
			c.reactions[3]+
			c.reactions[4]+
			c.reactions[5] <= 0 ) {
			ll_reaction_box.setVisibility(View.GONE);
		} else {
			ll_reaction_box.setVisibility(View.VISIBLE);
		}
		
		// 選択中のリアクションをボタンに表示
		ImageButton ib_mark = (ImageButton)v.findViewById(R.id.i_btn_reaction);  
		
		// Selections 1 to 6 show the matching reaction mark; 0 shows the empty mark, which is
		// greyed out when the thread is not writable.
		switch ( c.reacting ) {
			case 1:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction01_m );
				break;
			case 2:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction02_m );
				break;
			case 3:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction03_m );
				break;
			case 4:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction04_m );
				break;
			case 5:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction05_m );
				break;
			case 6:
				ib_mark.setBackgroundResource( R.drawable.bbs2_reaction06_m );
				break;
			default:
				ib_mark.setBackgroundResource( handler.isThreadWritable() ? R.drawable.bbs2_reaction00_m : R.drawable.bbs2_reaction00_m_off );
				break;
		}
	}

	/**
	 * Sends a single reaction or cancel request for the board owner, thread and comment on its own
	 * service thread; callers update the display before calling, and the callback only reads the
	 * result.
	 */
	public void sendReaction( int omid, int tno, int cno, int typeno, boolean cancel) {
		// callback
		PocketColonyCompleteListener doCallback = new PocketColonyCompleteListener() {
			public void onCompleteAction(JsonResultModel result) {
				context.runOnUiThread( new Runnable() {
					public void run() {
						boolean bPostSucc = result.success;
					}
				});
			}
		};
		// リクエストパラメータセット
		MyBbsThread service = new MyBbsThread("/rpc/social/mybbs/reaction");

		service.addParam("omid", omid);
		service.addParam("tno", tno);
		service.addParam("cno", cno);
		service.addParam("typeno", typeno);
		service.addParam("cancel", cancel);

		service.setCompleteListener(doCallback);
		service.start();
	}
	
	
	/**
	 * チェックされているコメントのCNO一覧を返す
	 */
	public ArrayList<Long>getCheckedCnoList() {
		ArrayList<Long> ret = new ArrayList<Long>();
		if( comments == null || comments.commentList == null ) {
			return ret;
		}
		int size = comments.commentList.size();
		for( int i=0; i<size; i++ ) {
			Comment c = comments.commentList.get(i);
			if( c.trash_checked ) {
				ret.add(new Long(c.cno));
			}
		}
		return ret;
	}
	// ｺﾞﾐ箱が押されている数を取得
	public int getTrashCheckedCount() {
		int ret = 0;
		if( comments == null || comments.commentList == null ) {
			return ret;
		}
		int size = comments.commentList.size();
		for( int i=0; i<size; i++ ) {
			Comment c = comments.commentList.get(i);
			if( c.trash_checked ) {
				ret++;
			}
		}

		return ret;
	}
	
	/**
	 * ｺﾞﾐ箱のチェックをすべて外す
	 */
	public void resetTrashCheck() {
		int size = comments.commentList.size();
		for( int i=0; i<size; i++ ) {
			Comment c = comments.commentList.get(i);
			c.trash_checked = false;
		}
	}
	
	/**
	 * Tries this adapter's window first and then the handler's; a true result tells the click
	 * handlers the tap has already been used to close a window.
	 */
	private boolean removeAllReactionWindow() {
		if ( removeReactionWindow() ) {
			return true;
		}
		return handler.removeReactionWindow();
	}
}
