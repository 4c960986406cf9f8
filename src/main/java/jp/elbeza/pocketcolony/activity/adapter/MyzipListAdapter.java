/*
 * Feeds a list view with thread rows and binds each MyBbsM.Thread to a reused row layout sized
 * from a 640-unit design width. A row whose item has ui_loader set acts as a marker at the end of
 * the list. Binding that row requests the next page, and on the UI thread the result replaces the
 * marker with the fetched threads and adds a new marker while the server's rowno stays positive.
 * Row listeners open profiles, comment entry, thread detail and image dialogs through the
 * BoardActivity. Reactions change counts locally and are then posted to the server. The edit-mode
 * flag, the one open reaction selection view and per-item trash_checked flags are shared by the
 * row handlers and by the edit-mode helpers that count, collect and clear them.
 */
package jp.elbeza.pocketcolony.activity.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.MyzipCommentWriteActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.utility.ViewUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

/**
 * マイZIP一覧画面のリストadapter.
 */
public class MyzipListAdapter extends BaseAdapter{

	/**
	 * Server time read once at construction and turned into milliseconds (seconds × 1000). Every
	 * row's post date is shown relative to it, and it does not move forward while the adapter
	 * exists.
	 */
	private long now;
	/**
	 * Ratio of the real screen width to the 640-unit design width. For example, a 1080-pixel
	 * screen gives 1.6875, so a 188-unit icon becomes (int)(188 × 1.6875) = 317 pixels.
	 */
	private double SCR_WIDTH=0;

	/**
	 * Backing list plus the paging state (rowno, rowcnt) and the pks flag. Paging appends to this
	 * object and the delete helpers remove from it, so the caller's ThreadList instance sees the
	 * same changes.
	 */
	private MyBbsM.ThreadList myBbsThread;
	private LayoutInflater inflater;
	private BoardActivity context;
	private ImageCacheManager cacheManager;
	/**
	 * Set while a next-page request is pending, so that binding the loader row again during
	 * scrolling does not start a second request. It is read and written only inside blocks
	 * synchronized on this adapter.
	 */
	private boolean isLoadingNextPage = false;

	/**
	 * Scratch references reassigned in changeLayoutFit, getView and refreshReactionHist. Each one
	 * is meaningful only right after it is assigned and carries nothing between calls.
	 */
	private TextView tv;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout ll;
	private RelativeLayout rl;
	private FrameLayout fl;
	private Button btn;
	private ImageButton ib;

	/**
	 * When true, bound rows show the trash toggle and most tap handlers return early. setEditmode
	 * only changes the flag, so a row picks up the change the next time it is bound.
	 */
	private boolean editmode;

	/**
	 * Read once at construction. When false, every bound row hides the reaction button, the counts
	 * bar and the selection layer.
	 */
	private boolean bbs_reaction_inservice;

	/**
	 * Owner id sent as omid with every next-page request.
	 */
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;

	// 表示中のリアクション選択ウィンドウ
	BbsReactionSelectView bbsReactionSelectView = null;
	// リアクション選択ウィンドウを表示している行のビュー
	private View reactionSelectingConvertView = null;

	/**
	 * Constructor
	 * @param context
	 * @param _bbsthreads スレッド一覧
	 * @param cache ImageCacheManager
	 */
	public MyzipListAdapter(BoardActivity context, MyBbsM.ThreadList _bbsthreads, ImageCacheManager cache,
			int bbsowner_userid, String bbsowner_coloniannickname) {
		// リストの初期定義
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		myBbsThread=_bbsthreads;
		cacheManager = cache;
		this.bbsowner_userid = bbsowner_userid;
		this.bbsowner_coloniannickname = bbsowner_coloniannickname;
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		// レイアウト調整用幅
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0; // 640を基準とする

		// Any later change to the director's reaction setting reaches this adapter only if a new
		// adapter is built.
		bbs_reaction_inservice = PocketColonyDirector.getInstance().isBbsReactionEnable();

	}

	// カウント取得
	public int getCount() {
		// A null list counts as empty. The loader marker row counts as an item, so the count
		// includes it.
		if(myBbsThread.threadList==null) return 0;
		return myBbsThread.threadList.size();
	}

	// アイテム取得
	public MyBbsM.Thread getItem(int position) {

		// A missing list or an out-of-range position gives null, and getView then returns the row
		// without binding it.
		if(myBbsThread.threadList==null) return null;
		if (position>=0 && position<myBbsThread.threadList.size() ) {
			return myBbsThread.threadList.get(position);
		} else {
			return null;
		}
	}

	// アイテムID取得
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever paging removes the marker or
		// deletions remove threads.
		return position;
	}



	// 個別アイテムレイアウト
	public View getView(int position, View convertView, ViewGroup parent) {

		View createView = null;
		// Only a newly inflated row goes through changeLayoutFit. A recycled row keeps the sizes
		// it already has, which is why the sizing is not repeated on every bind.
		if (convertView == null) {
			// リスト個別レイアウトの初期取得
			createView = inflater.inflate(R.layout.itm_board_second, parent, false);

			// リスト個別レイアウトの調整
			changeLayoutFit(createView);

		}
		else {
			createView = convertView;
		}

		// アイテム取得
		MyBbsM.Thread item = getItem(position);
		// With no item, the row is returned as is; a recycled row may still show its previous
		// content.
		if (item == null) {
			return createView;
		}


		// 次の1ページを取得
		 if( item.ui_loader ) {

			// The check and the set happen under the same monitor that the completion callback
			// uses to clear the flag, so only one page request is in flight at a time.
			synchronized (this) {

				createView.findViewById(R.id.i_lay_data).setVisibility( View.GONE );
				createView.findViewById(R.id.i_lay_bottom).setVisibility( View.GONE );
				createView.findViewById(R.id.i_lay_reaction).setVisibility(View.GONE);
				createView.findViewById(R.id.i_lay_loading).setVisibility( View.VISIBLE );

				// A request is already pending, so the row only shows the loading state and no
				// second request is sent.
				if( isLoadingNextPage ) return createView;
				isLoadingNextPage = true;

			}

			createView.findViewById(R.id.i_lay_data).setVisibility( View.GONE );
			createView.findViewById(R.id.i_lay_bottom).setVisibility( View.GONE );
			createView.findViewById(R.id.i_lay_reaction).setVisibility(View.GONE);
			createView.findViewById(R.id.i_lay_loading).setVisibility( View.VISIBLE );

			// Page request for this owner. It starts at the rowno from the last response, fetches
			// BoardActivity.ROWCNT rows and asks for them in descending order.
			MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/list");
			thread.addParam("omid", bbsowner_userid );
			thread.addParam("rowcnt", BoardActivity.ROWCNT);
			thread.addParam("rowno", myBbsThread.rowno);
			thread.addParam("order", "desc");

			// 完了リスナー定義
			thread.setCompleteListener((thread2) -> {

				// The list is changed and notifyDataSetChanged is called only on the UI thread,
				// which keeps the adapter's data in step with the list view.
				context.runOnUiThread(() -> {
				synchronized ( this ) {
					isLoadingNextPage = false;
				}

				// ローディング行を削除
				myBbsThread.threadList.remove( myBbsThread.threadList.size() - 1 );

				if( thread2.success ) {

				    MyBbsM.ThreadList loadedList = thread2.getResultData();
				    // A success with no rows ends paging, because no new marker row is appended.
				    if (loadedList==null || loadedList.threadList == null) {
				        notifyDataSetChanged();
				        return;
				    }

				    myBbsThread.threadList.addAll(loadedList.threadList);
				    myBbsThread.rowcnt = loadedList.rowcnt;
				    myBbsThread.rowno = loadedList.rowno;

					// A positive rowno means more rows remain. For example, a response with rowno
					// 40 appends a marker, and binding that marker requests rows from 40 on; a
					// rowno of 0 ends paging.
					if( loadedList.rowno > 0 ) {

						MyBbsM.Thread newItem = new MyBbsM.Thread();
						newItem.ui_loader = true;
						myBbsThread.threadList.add(newItem);
					}

					//listに追加したので画面更新
					notifyDataSetChanged();
					return;
				}

				// エラーの場合
				String[] params = {"next page load error"};
				// On failure, no marker is added back, so paging stops until the list is loaded
				// again.
				DebugManager.printObject( MyzipListAdapter.class ,params );
				notifyDataSetChanged();
				});

			});

			// スレッド開始
			thread.start();
			// The marker row is returned with only its loading layer visible, and no thread fields
			// are bound.
			return createView;
		} else {
			// A recycled row may last have been a marker row, so its data and bottom areas are
			// shown again. The reaction bar is set later by refreshReactionHist or by the branch
			// where reactions are off.
			createView.findViewById(R.id.i_lay_data).setVisibility( View.VISIBLE );
			createView.findViewById(R.id.i_lay_bottom).setVisibility( View.VISIBLE );
			createView.findViewById(R.id.i_lay_loading).setVisibility( View.GONE );
		}

		// リストの内部値を取得

		ImageView 		body_image = (ImageView)  	createView.findViewById(R.id.i_img_body);		// body
		ImageView 		friend_image = (ImageView)  createView.findViewById(R.id.i_img_friend);		// friend
		TextView 		nickname_text = (TextView)  createView.findViewById(R.id.i_nickname);		// ニックネーム
		ImageButton 	alert_button = (ImageButton)createView.findViewById(R.id.i_alert);			// 通報、ブロックボタン
		TextView 		mycode_text = (TextView)	createView.findViewById(R.id.i_my_code);		// マイコード
		TextView 		time_text = (TextView)  	createView.findViewById(R.id.i_txt_time);		// ★日時
		Button 			colonian_button = (Button)	createView.findViewById(R.id.i_btn_colonian);  	// コロニアン登録
		Button 			coment_btn = (Button)		createView.findViewById(R.id.b_trash);  	// 削除
		ImageView 		resnum_leadimg = (ImageView)createView.findViewById(R.id.i_img_resnum_lead);
		FrameLayout 	pokeshow_flame = ((FrameLayout)createView.findViewById(R.id.i_lay_pokeshow));		// 投稿画像
		ImageView 		pokeshow_image = (ImageView)createView.findViewById(R.id.i_pokeshow);		// 投稿画像
		ImageView 		pokeshow_noimg = (ImageView)createView.findViewById(R.id.i_lay_pokeshow_noimage);		  // 投稿画像 無し
		ImageView 		pokeshow_flag = (ImageView)createView.findViewById(R.id.i_lay_pokeshow_flag);		  // 投稿画像 有り無し判別用
		TextView 		msg_text = (TextView)  		createView.findViewById(R.id.i_content);			// 投稿テキスト
		TextView 		resnum_text = (TextView)  	createView.findViewById(R.id.i_comment);		// レス数

		Button 			report_button = (Button)createView.findViewById(R.id.i_btn_report); // 通報ボタン

		// Own member id. It decides which body image source is used and whether the alert button
		// appears.
		int myid = PocketColonyDirector.getInstance().getMyMid();


		// Own posts load the cached own body image and hide the report/block button. Other posts
		// load the body image by the poster's mid and show the button.
		alert_button.setImageResource(R.drawable.arrow_down);
		if (item.mid == myid) {

			// [自分の投稿の場合]

			// 自分の場合は自分のボディの画像で取得
			cacheManager.getMyProfileImage("body", body_image);

			// 通報・ブロックボタンを非表示に
			alert_button.setVisibility(View.INVISIBLE);

		} else {
			// [他人の投稿の場合]

			// 他人の場合はボディ画像を取得
			String bodyUrl = ProfileImgUtil.getUrl(item.mid, "body");
			// The body image URL is built from the poster's mid.
			cacheManager.getFromUrl(bodyUrl, body_image);

			// 通報・ブロックボタンを表示
			alert_button.setVisibility(View.VISIBLE);
		}

		// friendチェック
		if (item.friend) {
			friend_image.setVisibility(View.VISIBLE);
		} else {
			friend_image.setVisibility(View.GONE);
		}

		//マイコード
		if( item.invitationcode != null && item.invitationcode.length() > 0 ) {
			// A null or empty code hides the field.
			mycode_text.setText( item.invitationcode );
		}else {
			mycode_text.setVisibility(View.GONE);
		}

		// ニックネーム
		nickname_text.setText(item.nickname);

		// 星座
		Drawable astrologic = context.getResources().getDrawable(item.starsignid + 2131166768);
		// Star-sign icon size is 52 design units, so a 1080-pixel screen gives (int)(1080 / 640 ×
		// 52) = 87 pixels square.
		int isize = (int)(PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f * 52.0);
		astrologic.setBounds(0, 0, isize, isize);
		nickname_text.setCompoundDrawables(astrologic, null, null, null);

		//投稿日
		time_text.setText( TimeUtil.getDateStr(now, item.ct) );

		// 本文
		if (item.btx != null && !item.btx.isEmpty() ) {
			msg_text.setVisibility(View.VISIBLE);
			String tmpbtx = item.btx==null ? "" : item.btx;
			msg_text.setText( tmpbtx );
			// The shown text is limited through ViewUtil.applyContentViewEllipsize with a limit of
			// 5.
			ViewUtil.applyContentViewEllipsize(msg_text,5);
		} else {
			msg_text.setVisibility(View.GONE);
		}

		// マイZIPでは通報ボタンは出さない
		report_button.setVisibility( View.GONE );

		// 投稿画像
		if (item.img != null && item.img.length() > 3) {

			// An image path longer than 3 characters counts as an attached image. The loading
			// placeholder is shown and the frame stays hidden until the load completes. The
			// visible flag view marks the row as one that expects an image.
			pokeshow_noimg.setBackgroundResource(R.drawable.bbs2_loading);
			pokeshow_noimg.setVisibility(View.VISIBLE);
			pokeshow_flame.setVisibility(View.GONE);
			pokeshow_flag.setVisibility(View.VISIBLE);

			// Builds the image URL from the stored path with makePokeshotUrl(item.img, true).
			String url = UploadUtil.makePokeshotUrl(item.img, true);
			DebugManager.printLog("debug05", "pokeshot url: " + url);
			cacheManager.getFromUrl(url, pokeshow_image, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted( String imageUri, View view) {

					// The callbacks reach the row through the image's grandparent (image, then
					// frame, then row container). They do nothing once the activity is finishing
					// or if the view has been detached.
					if( !context.isFinishing() ) {
						if( view.getParent() != null && view.getParent().getParent() != null ) {

							View pokeshow_image = (View)view.getParent();
							View li = (View)view.getParent().getParent();
							li.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_loading);

							// A recycled row rebound to a post with no image has its flag hidden,
							// so a late callback for the old image leaves that row unchanged.
							if( li.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
								li.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
								pokeshow_image.setVisibility(View.GONE);
							}
						}
					}

				}

				@Override
				public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {

					if( !context.isFinishing() ) {
						if( view.getParent() != null && view.getParent().getParent() != null ) {

							View pokeshow_image = (View)view.getParent();
							View li = (View)view.getParent().getParent();

							if( li.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
								// On failure, the placeholder switches to the no-image drawable,
								// provided the row still expects an image.
								li.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_noimage);
								li.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
								pokeshow_image.setVisibility(View.GONE);
							}
						}
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					if( !context.isFinishing() ) {
						if( view.getParent() != null && view.getParent().getParent() != null ) {

							View pokeshow_image = (View)view.getParent();
							View li = (View)view.getParent().getParent();

							if( li.findViewById(R.id.i_lay_pokeshow_flag).getVisibility() == View.VISIBLE ) {
								// On success, the placeholder is hidden and the frame holding the
								// loaded image is shown.
								li.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
								pokeshow_image.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// nothing
				}
			});

		} else {
			pokeshow_flame.setVisibility(View.GONE);
			pokeshow_noimg.setVisibility(View.GONE);
			pokeshow_flag.setVisibility(View.GONE);
		}

		// If a tap only closes an open reaction window, it does nothing more. Edit mode also
		// ignores the tap. Otherwise a dialog opens with the raw stored image path.
		pokeshow_image.setOnClickListener((view) -> {

			boolean removed = removeReactionWindow();
			if( removed ) return;
			if( isEditmode() ) return;

			Bundle dialog_tag_data = new Bundle();
			dialog_tag_data.putString("pokeshow_url", item.img);
			dialog_tag_data.putInt("userdata", 37770);
			context.showDialog(58827, dialog_tag_data);
		});

		// Opens the report/block dialog with the poster's mid, nickname and the row position
		// captured at bind time.
		alert_button.setOnClickListener((view) -> {

			// 自分以外の場合は[通報・ブロックダイアログ]表示
			Bundle dialog_tag_data = new Bundle();

			dialog_tag_data.putBoolean("key_pop_is_wide", true);

			dialog_tag_data.putInt("key_pop_bbs2_mid", item.mid);
			dialog_tag_data.putString("key_pop_bbs2_nickname", item.nickname);
			dialog_tag_data.putInt("userdata", 58828);
			dialog_tag_data.putInt("key_pop_bbs2_position", position);

			if( !context.isFinishing() ) {
				context.showDialog(58828, dialog_tag_data);
			}
		});

		//レス数
		if (item.commentCnt >= 0 && item.commentCnt < 1000) {
			resnum_text.setText(String.valueOf(item.commentCnt));
		} else if (item.commentCnt > 999) {
			resnum_text.setText("999+");
		}

		// Reactions appear only when the service is on and the item allows them.
		if (bbs_reaction_inservice && item.showreaction )
		{
			// リアクション配列が6未満の場合は作り直す
			if (item.reactions.length < 6) {
				// The item is normalized to six counters. reacting 0 means no reaction yet, and
				// values 1–6 name the reaction chosen. Anything out of range is reset to 0.
				item.reactions = new int[6];
				for (int i = 0; i < 6; ++i) item.reactions[i] = 0;
				item.reacting = 0;
			}
			if (item.reacting < 0 || item.reacting > 6) item.reacting = 0;

			// 非表示にされていた可能性があるので戻す
			createView.findViewById(R.id.i_btn_reaction).setVisibility(View.VISIBLE);
			createView.findViewById(R.id.i_lay_reaction_select_layer).setVisibility(View.VISIBLE);
			// With the reaction button present, the comment icon sits at 210 design units and its
			// count at 258.
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, resnum_leadimg, (int)(210 * SCR_WIDTH), 0);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, resnum_text, (int)(258 * SCR_WIDTH), -100000);

			//リアクションの値表示
			refreshReactionHist(createView,item);

			//リアクション選択中リアクションウィンドウの中身を取得
			FrameLayout flLay = (FrameLayout) createView.findViewById(R.id.i_lay_reaction_select_layer);
 			// A recycled row may still hold a selection view that was opened for another position,
 			// so the layer is emptied before the row is bound.
 			flLay.removeAllViews(); //最初に一度空にしておく

			// リアクションボタンのリスナー
			ib = (ImageButton)createView.findViewById(R.id.i_btn_reaction);
			// Row reference captured for the click handler, because ib is a shared field that
			// later binds reassign.
			View rowView = createView;
			ib.setOnClickListener((view) -> {

				if( isEditmode() ) return;

				//リアクションウィンドウの中身を取得
				FrameLayout flLay2 = (FrameLayout) rowView.findViewById(R.id.i_lay_reaction_select_layer);

				//既に表示されていた場合は一旦消す
				if (flLay2.getChildCount() > 0) {
					// A second tap on the same row's button closes its open selection window and
					// consumes the tap.
					flLay2.removeAllViews();
					return;
				}

				//リアクションウィンドウを消す
				removeReactionWindow();

				//既にリアクションしていた場合
				if( item.reacting > 0 ) {

					//リアクション取り消し
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

					// reacting is 1-based and the counter array is 0-based. For example, reacting
					// 3 decrements reactions[2], and a counter already at 0 is left at 0.
					int index = item.reacting - 1;
					if( item.reactions[index] > 0 ) item.reactions[index]--;
					// A cancel is sent with typeno set to the previous reaction and cancel true.
					// item.reacting is read here before it is reset below.
					sendReaction( item.omid, item.tno,0, item.reacting, true);

					// KPI送信
						boolean isMyBbs = false;
						if (item.mid == PocketColonyDirector.getInstance().getMyMid()) {
							isMyBbs = true;
						}
						AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(isMyBbs);


					// The local state is cleared after the cancel is sent, and the row is redrawn
					// from the updated counters.
					item.reacting = 0;
					refreshReactionHist(rowView,item);

				}
				else //自分がまだリアクションしていなかった場合
				{
					// Without pks, no new reaction can be chosen; refreshReactionHist shows the
					// off variant of the empty button.
					if (!myBbsThread.pks) {
						return;
					}
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					// The selection view receives the row position. Its choices call
					// reactionClickListener, which reads a tag of the form reactionNo_position.
					bbsReactionSelectView = new BbsReactionSelectView(context, flLay2, position, reactionClickListener);

					flLay2.addView(bbsReactionSelectView);
					// The row is remembered so the listener can redraw it without looking it up
					// again by position.
					reactionSelectingConvertView = rowView;

				}

			});

		}
		else
		{

			//リアクションを出さない場合
			ll = (LinearLayout) createView.findViewById(R.id.i_lay_reaction);
			// With reactions off, the reaction views are hidden and the comment icon and count
			// move left to 13 and 61 units.
			ll.setVisibility(View.GONE);

			ib = (ImageButton) createView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.GONE);

			fl = (FrameLayout) createView.findViewById(R.id.i_lay_reaction_select_layer);
			fl.setVisibility(View.GONE);

			// レス数
			iv = (ImageView) createView.findViewById(R.id.i_img_resnum_lead);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int)(13 * SCR_WIDTH), 0);

			tv = (TextView) createView.findViewById(R.id.i_comment);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int)(61 * SCR_WIDTH), -100000);
		}



		// アイコンのクリックイベント
		body_image.setOnClickListener((view) -> {

			// A tap that closes a reaction window is used up. Otherwise, outside edit mode, the
			// poster's profile dialog opens.
			boolean removed = removeReactionWindow();
			if( removed ) return;

			if( isEditmode() ) return;

			// 押したスレの mid の席見を開く
			context.fetchAndOpenProfileDialog(item.mid,false);
		});


		// コロニアン登録ボタンは非表示
		colonian_button.setVisibility( View.GONE );

		// 編集モードの場合削除ボタンを表示
		if( editmode ) {
			// The trash toggle appears only in edit mode.
			coment_btn.setVisibility(View.VISIBLE);
		} else {
			coment_btn.setVisibility(View.GONE);
		}
		// The item is stored as the button tag, and the toggle handler uses that tag to flip
		// trash_checked.
		coment_btn.setBackgroundResource( item.trash_checked ? R.drawable.btn_trash_check_on : R.drawable.btn_trash_check_off);
		coment_btn.setTag(item);
		// The comment icon can be tapped only when pks is set.
		resnum_leadimg.setEnabled(myBbsThread.pks);
		resnum_leadimg.setOnClickListener((view) -> {

			boolean removed = removeReactionWindow();
			if( removed ) return;

			if( isEditmode() ) return;

			// Opens comment writing for this thread. The result comes back under
			// MYZIP_COMMERNT_CHANGED.
			Intent intent = new Intent(context, MyzipCommentWriteActivity.class);

			intent.putExtra("omid",item.omid);
			intent.putExtra("tno",item.tno);
			context.startActivityForResult(intent, BoardActivity.MYZIP_COMMERNT_CHANGED);
		});

		// 削除ボタン押下時
		coment_btn.setOnClickListener((view) -> {
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			// The item stored on the button at bind time is flipped.
			MyBbsM.Thread tag = (MyBbsM.Thread)view.getTag();
			tag.trash_checked = !tag.trash_checked;

			// 100件を超えてしまったらチェックを解除
			if (tag.trash_checked && getTrashCheckedCount() > 100) {
				Bundle data = NotificationDialog.makeBundle( "", context.getString( R.string.f_board_delete_check_over, 100 ) );
				if( !context.isFinishing() ) {
					context.showDialog( 58764, data);
				}
				tag.trash_checked = false;
				return;
			}

			view.setBackgroundResource( item.trash_checked ? R.drawable.btn_trash_check_on : R.drawable.btn_trash_check_off);
			// Lets the activity react to the changed selection.
			context.onChangeEditStatus();
		});


		// 投稿画像無し表示押下時
		pokeshow_noimg.setOnClickListener((view) -> {

			boolean removed = removeReactionWindow();
			if( removed ) return;

			// In edit mode a tap on the no-image placeholder has no further effect.
			if( isEditmode() ) {
			}
		});

		// 押下時
		createView.setOnClickListener((view) -> {

			// A row tap closes any open reaction window or, outside edit mode, checks that the
			// thread still exists before opening its comments.
			boolean removed = removeReactionWindow();
			if( removed ) return;

			// 編集モード中なら何もしない
			if( isEditmode() ) return;

			// スレッド存在チェック
			checkTitleExistMine(item.omid, item.tno);

		});

		// The bound row, which can be recycled for another position later.
		return createView;
	}


	/**
	 * リスト個別レイアウト自動調整
	 *
	 * @param view
	 */
	private void changeLayoutFit(View view) {

		// アイコン画像
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.fr_img_body), (int)(13 * SCR_WIDTH), (int)(18 * SCR_WIDTH), (int)(13 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(534 * SCR_WIDTH), (int)(188 * SCR_WIDTH));
		// Body icon is 188 design units square inside a frame with 13-unit side margins.
		iv = (ImageView) view.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(188 * SCR_WIDTH), (int)(188 * SCR_WIDTH));
		iv = (ImageView) view.findViewById(R.id.i_img_friend);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(30 * SCR_WIDTH), (int)(34 * SCR_WIDTH));
		iv = (ImageView) view.findViewById(R.id.i_img_supo);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(62 * SCR_WIDTH), (int)(61 * SCR_WIDTH), (int)(55 * SCR_WIDTH), (int)(53 * SCR_WIDTH));

		// ニックネーム、日時、コロニアン登録ボタン
		tv = (TextView) view.findViewById(R.id.i_nickname);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(208 * SCR_WIDTH), (int)(12 * SCR_WIDTH), (int)(295 * SCR_WIDTH), (int)(52 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));

		ImageButton alertButton = (ImageButton)view.findViewById(R.id.i_alert);
		// The alert button starts 30 units to the left of its layout position.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, alertButton, -(int)(30 * SCR_WIDTH), (int)(12 * SCR_WIDTH), (int)(80 * SCR_WIDTH), (int)(56 * SCR_WIDTH));

		tv = (TextView) view.findViewById(R.id.i_my_code);
		// x,y,width,height
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, (int)(208 * SCR_WIDTH), (int)(74 * SCR_WIDTH), (int)(138 * SCR_WIDTH), (int)(30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SCR_WIDTH));

		tv = (TextView) view.findViewById(R.id.i_txt_time);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv,(int)(208 * SCR_WIDTH), (int)(118 * SCR_WIDTH), -100000, -100000, -100000, (int)(30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * SCR_WIDTH));

		btn = (Button) view.findViewById(R.id.i_btn_colonian);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, (int)(74 * SCR_WIDTH), (int)(13 * SCR_WIDTH), -100000, (int)(70 * SCR_WIDTH), (int)(78 * SCR_WIDTH));
		// In good-sleep mode the colonian button is disabled when the row is created.
		if(PocketColonyDirector.getInstance().getGoodSleepMode()) {
			btn.setEnabled(false);
		}

		// 削除アイコン
		btn = (Button) view.findViewById(R.id.b_trash);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, -100000, (int)(16 * SCR_WIDTH), -100000, (int)(64 * SCR_WIDTH), (int)(64 * SCR_WIDTH));

		// 投稿ボディ
		ll = (LinearLayout) view.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, 0, (int)(10 * SCR_WIDTH), 0 , -100000);
		tv = (TextView) view.findViewById(R.id.i_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tv, (int)(13 * SCR_WIDTH), 0,(int)(13 * SCR_WIDTH), (int)(0 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * SCR_WIDTH));

		// 画像表示
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_pokeshow), (int)(3 * SCR_WIDTH), (int)(3 * SCR_WIDTH), -100000, -100000, (int)(554 * SCR_WIDTH), (int)(287 * SCR_WIDTH));
		iv = (ImageView) view.findViewById(R.id.i_pokeshow);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv,(int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH), -100000, -100000, (int)(534 * SCR_WIDTH), (int)(267 * SCR_WIDTH));
		iv = (ImageView) view.findViewById(R.id.i_pokeshow_mask);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(554 * SCR_WIDTH), (int)(287 * SCR_WIDTH));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_pokeshow_noimage),(int)(13 * SCR_WIDTH), (int)(13 * SCR_WIDTH), -100000, (int)(10 * SCR_WIDTH), (int)(534 * SCR_WIDTH), (int)(62 * SCR_WIDTH));

		// 下部エリア、通報ボタン
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_bottom), (int)(0 * SCR_WIDTH), (int)(14 * SCR_WIDTH), -100000, (int)(10 * SCR_WIDTH), -100000, (int)(60 * SCR_WIDTH));
		 btn = (Button) view.findViewById(R.id.i_btn_report);
		 LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn, (int)(43 * SCR_WIDTH), (int)(45 * SCR_WIDTH));

		// レスアイコン
		iv = (ImageView) view.findViewById(R.id.i_img_resnum_lead);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(210 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(43 * SCR_WIDTH), (int)(45 * SCR_WIDTH));


		tv = (TextView) view.findViewById(R.id.i_comment);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv, (int)(258 * SCR_WIDTH), -100000, -100000, -100000, (int)(60 * SCR_WIDTH), -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクション大枠
		ll = (LinearLayout)view.findViewById(R.id.i_lay_reaction);
		// The reaction area is made visible at creation. getView then hides it per item.
		ll.setVisibility(View.VISIBLE);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_reaction),(int)(13 * SCR_WIDTH), (int)(14 * SCR_WIDTH), -100000, -100000, -100000, -100000);

		// リアクションカウント_01
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_01);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_01);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクションカウント_02
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_02);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_02);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクションカウント_03
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_03);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_03);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクションカウント_04
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_04);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_04);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクションカウント_05
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_05);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_05);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクションカウント_06
		iv = (ImageView)view.findViewById(R.id.i_img_reaction_cnt_06);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(34 * SCR_WIDTH), (int)(34 * SCR_WIDTH));

		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_06);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(6 * SCR_WIDTH), -100000, (int)(14 * SCR_WIDTH), -100000, -100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

		// リアクション用ボタン
		ib = (ImageButton)view.findViewById(R.id.i_btn_reaction);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int)(-15 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(110 * SCR_WIDTH), (int)(90 * SCR_WIDTH));
		// The reaction button starts visible; getView hides it when reactions are off.
		ib.setVisibility(View.VISIBLE);

		// リアクションセレクションウィンドウ
		fl = (FrameLayout)view.findViewById(R.id.i_lay_reaction_select_layer);
		fl.setPadding((int)(70 * SCR_WIDTH), 0, 0, (int)(5 * SCR_WIDTH));
		fl.setVisibility(View.VISIBLE);


		// Loader row layout: 100 units tall, with a 30-unit spinner and a 200×80 text area.
		ll = (LinearLayout)view.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(100 * SCR_WIDTH);
		ll.setLayoutParams(lllp);

		ProgressBar pb = (ProgressBar)view.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		lllp.width = (int)(30 * SCR_WIDTH);
		lllp.height = (int)(30 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		pb.setLayoutParams(lllp);

		tv = (TextView)view.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(200 * SCR_WIDTH);
		lllp.height = (int)(80 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		lllp.topMargin = (int)(34 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));

	}

	// スレッドの存在を確認してコメント一覧を開く
	public void checkTitleExistMine(int _omid, int _tno) {

		// Fetches the thread detail. Success opens the comment list with that detail, and failure
		// shows the deleted-thread notice.
		MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/detail");
		thread.addParam("omid", _omid);
		thread.addParam("tno",_tno);

		// 完了リスナー定義
		thread.setCompleteListener((thread2) -> {

			context.runOnUiThread(()-> {

				// Hides the loading indicator that was shown when the request started.
				context.showLoading(false, "");

				if( thread2.success ) {
					MyBbsM.ThreadDetail threadDetail = thread2.getResultData();

					Intent oIntent = new Intent(context, CommonListActivity.class);
					oIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
					oIntent.putExtra("INTENTTYPE", false);
					oIntent.putExtra("MYBBSLIST", threadDetail);
					// The result comes back to the board under MYZIP_CHANGED.
					context.startActivityForResult(oIntent, BoardActivity.MYZIP_CHANGED);

					return;
				}

				// 削除されていた場合はメッセージ表示
				Bundle data = NotificationDialog.makeBundle( "", context.getString( R.string.m_board_deleted_thread ) );
				data.putInt("userdata", 58795);
				if( !context.isFinishing() ) {
					context.showDialog( 58764, data);
				}
			});
		});

		// スレッド開始
		thread.start();

		 // The loading indicator is shown after the request starts, and the completion callback
		 // hides it.
		 context.showLoading(true, "");
	}


	/**
	 * リアクションウィンドウを消す（消した場合はtrue）
	 */
	public boolean removeReactionWindow () {
		// Returns true only if the selection view was still attached to a layer. Tap handlers use
		// that result to consume the tap.
		boolean result = false;
		if( bbsReactionSelectView != null ) {

			FrameLayout oParent = (FrameLayout)bbsReactionSelectView.getParent();

			if( oParent != null ) {
				result = true;
				oParent.removeAllViews();
			}

			// The reference and the remembered row are cleared in every case, so a later reaction
			// choice has no row to redraw.
			bbsReactionSelectView = null;
		}

		reactionSelectingConvertView = null;

		return result;
	}

	/**
	 * Fills the six counters. Counts of 1000 or more show "999+", zero counts hide their slot, and
	 * a total of zero hides the whole bar. The button image follows reacting.
	 */
	private void refreshReactionHist( View view , MyBbsM.Thread item) {

		//リアクション1ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_01);
		tv.setText( item.reactions[0] < 1000 ? ""+item.reactions[0] : "999+" );
		view.findViewById(R.id.i_lay_reaction_01).setVisibility( item.reactions[0] > 0 ? View.VISIBLE : View.GONE );

		//リアクション2ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_02);
		tv.setText( item.reactions[1] < 1000 ? ""+item.reactions[1] : "999+" );
		view.findViewById(R.id.i_lay_reaction_02).setVisibility( item.reactions[1] > 0 ? View.VISIBLE : View.GONE );

		//リアクション3ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_03);
		tv.setText( item.reactions[2] < 1000 ? ""+item.reactions[2] : "999+" );
		view.findViewById(R.id.i_lay_reaction_03).setVisibility( item.reactions[2] > 0 ? View.VISIBLE : View.GONE );

		//リアクション4ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_04);
		tv.setText( item.reactions[3] < 1000 ? ""+item.reactions[3] : "999+" );
		view.findViewById(R.id.i_lay_reaction_04).setVisibility( item.reactions[3] > 0 ? View.VISIBLE : View.GONE );

		//リアクション5ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_05);
		tv.setText( item.reactions[4] < 1000 ? ""+item.reactions[4] : "999+" );
		view.findViewById(R.id.i_lay_reaction_05).setVisibility( item.reactions[4] > 0 ? View.VISIBLE : View.GONE );

		//リアクション6ヒストグラムのセット
		tv = (TextView)view.findViewById(R.id.i_txt_reaction_cnt_06);
		tv.setText( item.reactions[5] < 1000 ? ""+item.reactions[5] : "999+" );
		view.findViewById(R.id.i_lay_reaction_06).setVisibility( item.reactions[5] > 0 ? View.VISIBLE : View.GONE );

		// リアクションヒストグラムの表示非表示のセッティング
		ll = (LinearLayout) view.findViewById(R.id.i_lay_reaction);
		// Sum of the six counters. For example, {0,2,0,0,1,0} totals 3, so the bar stays visible.
		if ((item.reactions[0] + item.reactions[1] + item.reactions[2] + item.reactions[3] + item.reactions[4] + item.reactions[5]) <= 0) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}

		//リアクションのセット
		ib = (ImageButton)view.findViewById(R.id.i_btn_reaction);
		switch ( item.reacting ) {
		case 1: ib.setBackgroundResource(R.drawable.bbs2_reaction01_m); break;
		case 2: ib.setBackgroundResource(R.drawable.bbs2_reaction02_m); break;
		case 3: ib.setBackgroundResource(R.drawable.bbs2_reaction03_m); break;
		case 4: ib.setBackgroundResource(R.drawable.bbs2_reaction04_m); break;
		case 5: ib.setBackgroundResource(R.drawable.bbs2_reaction05_m); break;
		case 6: ib.setBackgroundResource(R.drawable.bbs2_reaction06_m); break;
		// No reaction yet: the empty button, in its on or off variant depending on pks.
		default:ib.setBackgroundResource(myBbsThread.pks ? R.drawable.bbs2_reaction00_m : R.drawable.bbs2_reaction00_m_off ); break;
		}
	}

	 // リアクションウィンドウからクリックイベントが飛ぶとコールされるリスナー
	 View.OnClickListener reactionClickListener = (view) -> {

		 // A tag of "3_12" means reaction 3 on row 12, which increments reactions[2] and sets
		 // reacting to 3.
		 if(view == null) return;
		 // タグは「リアクション番号_行位置」
		 String sparams = (String)view.getTag();
		 String[] param = sparams.split("_");
		 int reactionNo = Integer.parseInt(param[0]);
		 int position = Integer.parseInt(param[1]);
		 MyBbsM.Thread item = getItem(position);

		 //リアクションに伴いカウント増やす
		 switch( reactionNo ) {
		 	// A reactionNo outside 1–6 changes nothing locally, but it is still sent.
		 	case 1: item.reactions[0]++; item.reacting = 1; break;
		 	case 2: item.reactions[1]++; item.reacting = 2; break;
		 	case 3: item.reactions[2]++; item.reacting = 3; break;
		 	case 4: item.reactions[3]++; item.reacting = 4; break;
		 	case 5: item.reactions[4]++; item.reacting = 5; break;
		 	case 6: item.reactions[5]++; item.reacting = 6; break;
		 }

		// 効果音
		 SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		// The new reaction is sent with cnum 0 and cancel false, after the local counter has
		// already been increased.
		sendReaction( item.omid, item.tno, 0 , reactionNo, false);

		// KPI送信
		AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(context.isMyBbs());

		//ビューを更新
		if( reactionSelectingConvertView != null ) {
			refreshReactionHist(reactionSelectingConvertView, item);
		}

		 //リアクション選択ウィンドウを消す
		 removeReactionWindow();
	 };

	 /**
	  * リアクション送信
	  * @param omid
	  * @param tno
	  * @param cno
	  * @param typeno
	  * @param cancel
	  */
	 public void sendReaction(final int omid, final int tno, final int cno , final int typeno, final boolean cancel) {
		// The completion callback posts an empty runnable, so local counts stay as set whatever
		// the server replies.
		MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/reaction");
			thread.addParam("omid", omid);
			thread.addParam("tno", tno);
			thread.addParam("cno", cno);
			thread.addParam("typeno", typeno);
			thread.addParam("cancel", cancel);


			// 完了リスナー定義
			thread.setCompleteListener((thread2) -> {
				context.runOnUiThread(() -> {
				});
			});

			// スレッド開始
			thread.start();


	 }



	 //編集モード関連

	 /**
	  * 削除ボタン表示・非表示
	  *
	  * @param editMode
	  */
	 public void setEditmode(boolean editMode) {
		 // Only the flag changes; rows show the new mode when they are next bound.
		 editmode = editMode;
	 }

	 /**
	  * 編集モードかどうかを返す
	  * @return true: 編集モード
	  */
	 public boolean isEditmode() {
		 return editmode;
	 }

	 /**
	  * 削除チェックが入っているかチェックする
	  *
	  * @return true: 一個以上入っている
	  */
	 public boolean isCheckedDelete() {
		// A null list counts as nothing checked, and null items are skipped.
		if (myBbsThread == null || myBbsThread.threadList == null) return false;

		for (int i = 0; i < myBbsThread.threadList.size(); i++) {
			MyBbsM.Thread item = myBbsThread.threadList.get(i);
			if (item == null) continue;
			if (item.trash_checked) return true;
		}

		return false;
	 }

	 /**
	  * 削除チェックした内容を取得する
	  * @return チェックしたtnoリスト
	  */
	 public ArrayList<Integer> getCheckedTnoList() {
		 // Collects the tno of each checked item in list order; a null list gives an empty list.
		 ArrayList<Integer> tnoList = new ArrayList<Integer>();
			if (myBbsThread == null || myBbsThread.threadList == null) return tnoList;
			for (int i = 0; i < myBbsThread.threadList.size(); i++) {
				MyBbsM.Thread item = myBbsThread.threadList.get(i);
				if (!item.trash_checked) continue;
				tnoList.add(item.tno);
			}
			return tnoList;
	 }

	 /**
	  * 削除にチェックした件数を返す
	  * @return 件数
	  */
	 public int getTrashCheckedCount() {
		 // Counts checked items, and getView uses the total to enforce the cap of 100.
		 int count = 0;
		 if (myBbsThread != null && myBbsThread.threadList != null) {
			 for (int i = 0; i < myBbsThread.threadList.size(); i++) {
				 MyBbsM.Thread item = myBbsThread.threadList.get(i);
				 if (item.trash_checked) count++;
			 }
		 }

		 return count;
	 }

	 /**
	  * tno指定して削除されたスレッドを内部配列から削除する
	  * @param deleteListTno 削除tnoリスト
	  */
	 public void delThreadItemByTnoList(ArrayList<Integer> deleteListTno) {

			DebugManager.printLog("-------- delThreadItemByTnoList ---------");

			MyBbsM.Thread item = null;
			// After a removal, i is decremented so the element that moves into slot i is checked
			// next. For example, removing index 2 moves the old index 3 into 2.
			for (int i = 0; i < myBbsThread.threadList.size(); i++) {
				item = myBbsThread.threadList.get(i);
				if (item == null) continue;

				for (int j = 0; j < deleteListTno.size(); j++) {
					if (item.tno == deleteListTno.get(j)) {

						myBbsThread.threadList.remove(i);
						i--;
						break;
					}
				}
			}

			DebugManager.printLog("-------- delThreadItemByTnoList end ---------");

			// Refreshes the list after the deletions.
			notifyDataSetChanged();
	 }

	 /**
	  * 削除チェックをリセットする
	  */
	 public void resetTrashCheck() {
		 // Clears every check flag without notifying the list, so rows keep their old toggle image
		 // until they are bound again.
		 for (int i = 0; i < myBbsThread.threadList.size(); i++) {
			 MyBbsM.Thread item = myBbsThread.threadList.get(i);
			 item.trash_checked = false;
		 }
	 }
}
