/*
 * Shows the friend ranking screen. It fetches ranked friends from the server in pages of ROWCNT
 * rows and builds either a ranked list or a no-friend panel inside i_lay_main. From there the
 * player can send dona to friends, open friend details, receive dona, or invite and search for
 * friends. Each server call runs on a FriendRankingThread whose completion listener moves to the
 * UI thread before touching views or the shared friendRanking model. The loading overlay sets
 * now_loading, which every click handler and the back key check first, and fitLayout must run
 * before other layout code because it sets SCR_WIDTH, from which nearly every size is scaled.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.FriendRankingAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.ReceiveFriendDonaActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendRankingM;
import jp.elbeza.pocketcolony.service.friend.FriendRankingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

public class FriendRankingActivity extends AbstractActivity {
	/**
	 * Page size sent as rowcnt on every ranking request, for the first page and for later ones
	 * alike.
	 */
	private static final int ROWCNT = 20;

	//ランキング
	private FrameLayout fl;
	/**
	 * Scratch view references reused by fitLayout, showRankingStatus and the show methods; each
	 * use reassigns them through findViewById, so they carry no state from one method to the next.
	 */
	private LinearLayout ll;
	private TextView tv;
	private Button btn;
	private ImageView imgBtn;
	private ImageView iv ;

	private FrameLayout.LayoutParams	fllp;
	private LinearLayout.LayoutParams	lllp;
	private RelativeLayout.LayoutParams rllp;

	/**
	 * Current ranking model: the friend list, which may end in a ui_loader placeholder item, the
	 * next-page cursor rowno, and the donation counters in leftinfo. It is replaced by each
	 * first-page fetch and set to null in onDestroy and when a send result forces a reload.
	 */
	private FriendRankingM.RankingList friendRanking;
	/**
	 * List index of the friend last tapped. The row and dona click listeners set it, and sendDona
	 * and getshowFriendDesc read it later, possibly after a confirmation dialog; it is -1 until
	 * the first tap.
	 */
	private int selecting_friendposition = -1;

	private ImageCacheManager iconImageManager;

	//adapter
	static FriendRankingAdapter friendRankingAdapter;

	//ランキングの種類
	boolean last_week_ranking = false;

	/**
	 * True while the loading overlay is up. Only toggleLoadingFilter changes it, and the click
	 * handlers and onBackPressed return early while it is set.
	 */
	boolean now_loading = false;

	/**
	 * Screen width in pixels, filled in by fitLayout; it stays 0 until then, which would collapse
	 * every size computed from it.
	 */
	private int SCR_WIDTH = 0;

	//縦幅640pxを100%としてそのサイズ比に対するフォントサイズの割合
	public static final double FONT_RATE = 0.039;

	//アクティビティ開始
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order of steps matters: fitLayout sizes the views before any image loads, and the
		// ranking fetch comes last, after the close and receive buttons have their listeners.
		super.onCreate(savedInstanceState);
		
		// レイアウト読込
		setContentView(R.layout.scr_act_friend_ranking);

		//画像キャッシュクラスとランキングデータ
		iconImageManager = ImageCacheManager.getInstance(this);
		// Non-null placeholder model until the first server response replaces it.
		friendRanking = new FriendRankingM.RankingList();

		fitLayout();

		//背景
		View view = findViewById(R.id.i_lay_fr_ranking_bg);
		String fname = PC_ItemFolderPolicy.getImagePathRanking("bg_friend_ranking");
		setBackgroundAssetFilename(view, fname);

		// This local iv shadows the field of the same name while the three background images load.
		ImageView iv;
		//メイン3つの画像
		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_header"),iv,null);

		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_content);
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_content"),iv,null);

		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_footer);
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_footer"),iv,null);

		setButtons();

		//トラッキング
		AdjustSDKEventHelper.getInstance().adjustSdkSetKpiPageCurrentAction("FriendlyRankingAct");

		//サーバーから取得
		fetchRanking();
	}

	//アクティビティ終了
	@Override
	protected void onDestroy() {
		
		friendRanking = null;

		//ListViewのAdapterをクリア
		RelativeLayout rlayout = (RelativeLayout)(((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itm_friend_ranking_list, new LinearLayout(this), false));
		ListView lv = (ListView)(rlayout.findViewById(R.id.i_lst_ranking_list));
		lv.setAdapter(null);
		
		// The adapter is static, so it is unloaded here to release its bitmaps and cleared so it
		// no longer holds the adapter built with this activity.
		if(friendRankingAdapter != null) {
	 		friendRankingAdapter.unloadBitmap();
	 		friendRankingAdapter = null;
		}

		// Recycles the bitmaps of the three background images and of the screen background, then
		// unbinds the root's references; the base class finishes teardown afterwards.
		ViewUnbindHelper.recycleBitmapFromImageView(this,R.id.i_img_ranking_bg_header);
		ViewUnbindHelper.recycleBitmapFromImageView(this,R.id.i_img_ranking_bg_content);
		ViewUnbindHelper.recycleBitmapFromImageView(this,R.id.i_img_ranking_bg_footer);
		ViewUnbindHelper.recycleBitmapFromBackground(this,R.id.i_lay_fr_ranking_bg);

		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_fr_ranking_bg);
		
		super.onDestroy();
	}

	//ランキングを表示する
	private void fetchRanking() {
		// Raises the overlay, so now_loading blocks other taps until the callback below lowers it.
		toggleLoadingFilter(true,getString(R.string.m_ranking_load_ranking_list));

		last_week_ranking = false;

		// The first page always starts at row 0, highest score first.
		final int rowno = 0;     //読み込み済みの行数
		final String order = "desc";

		FriendRankingThread thrd = new FriendRankingThread("/rpc/friend/ranking/list");
		thrd.addParam("rowcnt", ROWCNT);
		thrd.addParam("rowno", rowno);
		thrd.addParam("order", order);
		thrd.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The listener runs on the worker thread, so all model and view work is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// The overlay comes down before branching, on success and on failure
						// alike.
						toggleLoadingFilter(false);
						if (result.success) {
							friendRanking = (FriendRankingM.RankingList) (result.getResultData());
							if(friendRanking != null && friendRanking.friendList != null) {
								//まだ読み込み項目が残っていればローディング項目を追加
								if (friendRanking.rowno > 0) {
									// A positive rowno from the server means more rows remain. A
									// ui_loader placeholder is appended so the list shows a
									// load-more row, and fetchNextRanking later swaps it for the
									// next page.
									FriendRankingM.FriendItem loader = new FriendRankingM.FriendItem();
									loader.ui_loader = true;
									friendRanking.friendList.add(loader);
								}
								// The server's lastweek flag sets the mode for the whole screen;
								// it also steers showRankingStatus, the list layout, and the check
								// sent when the screen closes.
								if(friendRanking.lastweek) {
									//先週ランキング表示
									last_week_ranking = true;
									changeBgToLastWeek();
								}
								else {
									//今週ランキング
									last_week_ranking = false;
								}

								showRankingStatus();
							}
							// A list that came back empty but with rowno above 0 now holds the
							// loader item, so it takes the list branch instead of the no-friend
							// panel.
							if(friendRanking == null || friendRanking.friendList == null || friendRanking.friendList.size() == 0) {
								//フレンドが一人もいない。
								showNoFriend();
							}
							else {
								showRankingList();
							}
						} else {
							// Error dialogs are skipped once the activity is finishing, as in
							// every other callback here.
							if (!isFinishing()) {
								showDialog(
										58764,
										NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result))
								);
							}
						}
					}
				});
			}
		});
		thrd.start();
	}

	//次の行数を読み込み
	public void fetchNextRanking() {
		// Proceeds only when the last item is the loader placeholder. Because the loader is
		// removed before the request goes out, a second tap finds no loader and returns, until the
		// response adds a new one.
		int lastIndex = friendRanking.friendList.size()-1;
		if(lastIndex < 0 || !friendRanking.friendList.get(lastIndex).ui_loader) {
			return;
		}
		//現在の最終項目のローディングを消す
		friendRanking.friendList.remove(lastIndex);

		// rowno from the previous response is sent as the next rowno. A value of 0 or less means
		// nothing is left, and the loader simply stays removed.
		if(friendRanking.rowno > 0) {
			final String orderStr = "desc";

			FriendRankingThread thrd = new FriendRankingThread("/rpc/friend/ranking/list");
			thrd.addParam("rowcnt", ROWCNT);
			thrd.addParam("rowno", friendRanking.rowno);
			thrd.addParam("order", orderStr);
			thrd.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.success) {
								FriendRankingM.RankingList rank = (FriendRankingM.RankingList) (result.getResultData());

								//フレンドがいなければ追加しない
								//先週フラグが以前のフラグと異なれば追加しない
								if(rank != null && rank.friendList != null && friendRanking != null && friendRanking.friendList != null &&
										friendRanking.lastweek == rank.lastweek) {
									// Reached only when both lists exist and the page's lastweek
									// flag matches the one shown on screen; a page reporting the
									// other week is dropped. The cursor and the free dona unit
									// follow the newest page.
									friendRanking.friendList.addAll(rank.friendList);
									friendRanking.rowno = rank.rowno;
									friendRanking.leftinfo.freedonacnt = rank.leftinfo.freedonacnt;

									//まだ読み込み項目が残っていれば
									if (friendRanking.rowno > 0) {
										// Adds the placeholder again after the new rows so the
										// load-more row stays last.
										FriendRankingM.FriendItem loader = new FriendRankingM.FriendItem();
										loader.ui_loader = true;
										friendRanking.friendList.add(loader);
									}

									//先週のランキングで取得項目がゼロならば
									if(!PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.lastrankfix && last_week_ranking && rank.friendList.size() == 0) {
										//先週のランキングチェック
										setCheckedLastWeekRanking();
									}
								} else {
									// A missing or mismatched page in last-week mode still marks
									// the last-week ranking as checked. The branch above does the
									// same for an empty last-week page when the start-up
									// menusetting lastrankfix is off.
									if (last_week_ranking) {
										//先週のランキングチェック
										setCheckedLastWeekRanking();
									}
								}
								// The adapter is refreshed on success and on failure, since the
								// loader item was removed in both cases.
								if(friendRankingAdapter != null) {
									friendRankingAdapter.notifyDataSetChanged();
								}
							}
							else {
								if(friendRankingAdapter != null) {
									friendRankingAdapter.notifyDataSetChanged();
								}
								if (!isFinishing()) {
									showDialog(
											58764,
											NotificationDialog.makeBundle(
													"",
													ErrorMessageUtil.makeErrorMessage(result)
											)
									);
								}
							}
						}
					});
				}
			});
			thrd.start();
		}
	}

	//先週のランキングを確認済みにしてもらう
	private void setCheckedLastWeekRanking() {
		// Tells the server the last-week ranking was seen. It sends no parameters and ignores the
		// result, so the UI neither waits for the call nor reacts if it fails.
		FriendRankingThread thrd = new FriendRankingThread("/rpc/friend/ranking/checklastweek");
		thrd.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}
		});
		thrd.start();
	}

	//ドーナを送る
	private void sendDona() {
		// Precondition: selecting_friendposition indexes a real friend in friendRanking.friendList
		// and leftinfo is loaded; the dona click listener sets the index before any path reaches
		// here.
		toggleLoadingFilter(true,getString(R.string.m_ranking_load_send_dona));

		FriendRankingThread thrd = new FriendRankingThread("/rpc/donapresent/senddona");
		thrd.addParam("frienduserid",friendRanking.friendList.get(selecting_friendposition).mid);
		// The free dona unit last reported by the server is sent back with the request.
		thrd.addParam("freedonacnt",friendRanking.leftinfo.freedonacnt);
		thrd.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.success) {
							FriendRankingM.LeftInfo linfo = (FriendRankingM.LeftInfo) (result.getResultData());
							if (linfo != null && linfo.leftinfo != null) {
								// Adopts the server's counters. The remaining gift count is not
								// taken from the response but decremented locally, so 3 becomes 2.
								friendRanking.leftinfo.recvdonacnt = linfo.leftinfo.recvdonacnt;
								friendRanking.leftinfo.timeseconds = linfo.leftinfo.timeseconds;
								friendRanking.leftinfo.timestring = linfo.leftinfo.timestring;
								friendRanking.leftinfo.freedonacnt = linfo.leftinfo.freedonacnt;
								friendRanking.leftinfo.givingdonacnt --;

								// This already runs on the UI thread, so runOnUiThread executes it
								// at once; it refreshes the status texts and disables the dona
								// button of the selected row.
								runOnUiThread(new Runnable() {
									public void run() {
										showRankingStatus();
										//ランキングのアダプターの再設定(ドーナボタンを無効にするために)
										friendRankingAdapter.setPresentDisable(selecting_friendposition);
										friendRankingAdapter.notifyDataSetChanged();
									}
								});
							}
						}
						else {
							// On failure a one-button notice appears instead; in both cases the
							// overlay comes down at the end.
							final Bundle data = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title),
									getString(R.string.m_ranking_present_dona_error),
									1
							);
							data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							if (!isFinishing()) {
								showDialog(58764, data);
							}
						}

						toggleLoadingFilter(false);
					}
				});
				
			}
		});
		thrd.start();
	}

	/**
	 * ドーナプレゼントボタンの処理
	 */
	
	//ドーナボタンを押されたとき
	public View.OnClickListener sendDonaOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(now_loading) {
				return;
			}

			//ボタンのクリック音
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);
			
			//タグは "xxx-種類-位置" の形式
			String tag = (String)(view.getTag());
			// The tag has the form prefix-type-position, so a tag "a-2-5" gives type 2 and
			// position 5. A tag with fewer than three parts or non-numeric fields throws here.
			String spl[] = tag.split("-");
			int type = Integer.valueOf(spl[1]);
			int position = Integer.valueOf(spl[2]);
			// The position is stored before any dialog opens, so sendDona, reached later through
			// handlePopupButtons, knows whom to send to.
			selecting_friendposition = position;

			//自分の保有数をチェック
			if(friendRanking.leftinfo.givingdonacnt <= 0) {
				//ドーナプレゼント回数エラー
				Bundle data = NotificationDialog.makeBundle(
						getString(R.string.l_ranking_present_dona_title),
						getString(R.string.m_ranking_present_dona_disable_max),
						1
				);
				// The remaining-gifts check comes before the type check, so when no gifts are left
				// every type shows this notice with only a close button.
				data.putStringArray("buttonNames", new String[] {getString(R.string.l_close)});

				if (!isFinishing()) {
					showDialog(58764, data);
				}
			}
			else if (type == 0) {
				//端末による送信不可
				Bundle data = NotificationDialog.makeBundle(
						getString(R.string.l_ranking_present_dona_title),
						getString(R.string.m_ranking_present_dona_disable_device),
						1
				);
				// Types 0 and 1 show notices tagged with userdata 58789, the same number that
				// handlePopupButtons matches to call callSendDona on its positive button.
				data.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
				data.putInt("userdata",58789);

				if (!isFinishing()) {
					showDialog(58764, data);
				}
			}
			else if (type == 1) {
				//既に送信済み
				String title = getString(R.string.l_ranking_present_dona_title);
				String message = getString(R.string.m_ranking_present_dona_disable_given);
				final Bundle data = NotificationDialog.makeBundle(title, message, 1);
				data.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
				data.putInt("userdata",58789);

				if (!isFinishing()) {
					showDialog(58764, data);
				}
			}
			else if(type == 2) {
				// Type 2 can be sent. The saved pk_send_dona_repeat preference, false when never
				// set, skips the confirmation dialog, and a finishing activity also sends at once
				// because no dialog could be shown.
				boolean _b_repeat = ResourcesUtil.loadBoolPreference("pk_send_dona_repeat", false);
				
				if(isFinishing() || _b_repeat) {
					//確認なしで送信
					callSendDona();
				}
				else {
					//OKダイアログ
					Bundle data = new Bundle();
					// Confirmation dialog 58820 receives the current free dona unit under the key
					// send_dona.
					data.putInt("send_dona", friendRanking.leftinfo.freedonacnt);
					showDialog(58820, data);
				}
			}
		}
	};

	//ポップアップの操作
	@Override
	protected void handlePopupButtons(View view, int dialog_id, Object userdata) {
		// Routes dialog buttons by id. Id 58820 sends on any button it reports, since no view id
		// is checked there, while 58789 sends only on the positive button.
		switch (dialog_id) {
		case 58789:
			if(view.getId() == R.id.i_btn_positive) {
				callSendDona();
			}
			break;
		case 58820:
			callSendDona();
			break;
		case 58794:
			onClose(null);
			break;
		case 58790:
			// The visit-friend button closes this screen only when the director's
			// __QUEST_FIX_2017_ENABLED switch is on; otherwise nothing happens here.
			if (view.getId() == R.id.i_btn_visit_friend) {
				if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
					onClose(null);
				}
			}
			break;
		}
	}

	//ドーナを送る
	private void callSendDona() {
		sendDona();
	}

	//フレンドの詳細を見る
	private void getshowFriendDesc(int position) {
		// Opens friend-details dialog 58790 with the tapped row's item serialized under
		// data_key_friend_data; the position must be a valid index.
		Bundle data = new Bundle();
		data.putInt("userdata",58790);
		data.putSerializable("data_key_friend_data",friendRanking.friendList.get(position));

		if (!isFinishing()) {
			showDialog(58790, data);
		}
	}

	/**
	 * フレンドの詳細を見る
	 */
	//フレンド詳細
	public View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(now_loading) {
				return;
			}

			// The row's view id doubles as its list index, so the adapter must set each row's id
			// to its position.
			int position = v.getId();
			int mid = friendRanking.friendList.get(position).mid;

			//フレンドの詳細を見る
			selecting_friendposition = position;
			getshowFriendDesc(selecting_friendposition);
		}
	};

	//新しい行を読み込む
	public View.OnClickListener nextOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(now_loading) {
				return;
			}

			// Load-more tap; fetchNextRanking itself ignores it unless the last item is the
			// loader.
			fetchNextRanking();
		}
	};

	//ドーナの残数と回復時間の表示を行う
	private void showRankingStatus() {
		// Last-week mode hides the recovery time, the receive button and its badge. This week
		// shows the time string, and the badge only when recvdonacnt is above 0. The sendable
		// count is set in both modes, unless the time view is missing, which returns early before
		// reaching it.
		if(last_week_ranking) {
			tv = (TextView) findViewById(R.id.i_txt_limit_time);
			if(tv == null) {
				return;
			}

			tv.setVisibility(View.GONE);

			btn = (Button) findViewById(R.id.i_btn_receive_dona);
			btn.setVisibility(View.GONE);

			//受け取り可能なドーナ数
			tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
			tv.setVisibility(View.GONE);
		}
		else {
			//ドーナ回復時間
			tv = (TextView) findViewById(R.id.i_txt_limit_time);
			if(tv == null) {
				return;
			}
			tv.setText(getResources().getString(R.string.f_ranking_left_time, friendRanking.leftinfo.timestring));

			//受け取り可能なドーナ数
			tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
			if (friendRanking.leftinfo.recvdonacnt > 0) {
				int donacnt = friendRanking.leftinfo.recvdonacnt;
				tv.setText(String.valueOf(donacnt));

				//桁数に合わせて画像サイズ変更
				chgDonaCntLay(tv,donacnt);

				tv.setVisibility(View.VISIBLE);
			}
			else {
				tv.setVisibility(View.GONE);
			}
		}

		tv = (TextView) findViewById(R.id.i_txt_sendable_dona);
		tv.setText(getResources().getString(R.string.f_ranking_sendable_dona, friendRanking.leftinfo.givingdonacnt));

	}

	//この画面から戻ってきたときに今のステータス表示を取得
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 37677 is the request code that onReceiveDona uses.
		if(requestCode == 37677) {
			if (intent!=null) {
				boolean b_send_dona = intent.getBooleanExtra("ba_b_send_dona", false);

				// If the receive screen reports a send, the whole ranking reloads from row 0.
				// Otherwise only the badge updates from ba_dona_balance, and it is hidden when
				// that value is 0 or absent.
				if(b_send_dona) {
					//一度リセットして最初から読み込み
					friendRanking = null;
					fetchRanking();
				}
				else {
					int dona_balance = intent.getIntExtra("ba_dona_balance",0);
					//ドーナの残数を表示
					tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
					if (dona_balance > 0) {
						tv.setText(String.valueOf(dona_balance));
						tv.setVisibility(View.VISIBLE);
					}
					else {
						tv.setVisibility(View.GONE);
					}
				}

			}
		}
	}


	//背景の表示&ランキング表示
	private void showRankingList() {
		// Replaces whatever i_lay_main holds, list or no-friend panel, with a freshly inflated
		// list layout, so repeated fetches do not stack views.
		FrameLayout haikei_lay = (FrameLayout)findViewById(R.id.i_lay_main);
		haikei_lay.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout tmp_layout = (RelativeLayout)(inflater.inflate(R.layout.itm_friend_ranking_list, new LinearLayout(this), false));

		if(last_week_ranking) {
			// In last-week mode the invite button is sized but hidden, and its listener closes the
			// screen; the bottom band shrinks to 6% of the width.
			imgBtn = (ImageView)tmp_layout.findViewById(R.id.i_btn_invite_friend);
			imgBtn.setVisibility(View.GONE);

			fllp = (FrameLayout.LayoutParams)imgBtn.getLayoutParams();
			fllp.width = (int)(SCR_WIDTH * 0.444);
			fllp.height = (int)(SCR_WIDTH * 0.144);
			imgBtn.setLayoutParams(fllp);

			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(now_loading) {
						return;
					}

					onClose(null); 
				}
			});

			FrameLayout fl = (FrameLayout)tmp_layout.findViewById(R.id.i_lay_ranking_bottom);
			rllp = (RelativeLayout.LayoutParams)fl.getLayoutParams();
			rllp.height = (int)(SCR_WIDTH * 0.06);
			fl.setLayoutParams(rllp);
		}
		else {
			//フレンドを招待する
			imgBtn = (ImageView)tmp_layout.findViewById(R.id.i_btn_invite_friend);
			iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathRanking("btn_ranking_invite"), imgBtn, false);

			// The invite button is 44.4% by 14.4% of the screen width, so at 720 px wide it is 319
			// by 103 px.
			fllp = (FrameLayout.LayoutParams)imgBtn.getLayoutParams();
			fllp.width = (int)(SCR_WIDTH * 0.444);
			fllp.height = (int)(SCR_WIDTH * 0.144);
			imgBtn.setLayoutParams(fllp);

			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(now_loading) {
						return;
					}

					//SE
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

					inviteFriend();
				}
			});

			final double dRate;
			final int defPx = 640;
			// Values come from a 640-px-wide design and are scaled by dRate. At 1080 px, dRate is
			// 1.6875, so 40, 14, 116 and 89 become 67, 23, 195 and 150.
			dRate = (double)PC_Variables.getDisplayMetrics(null).screenWidth / (double)defPx;

			imgBtn = (ImageView)tmp_layout.findViewById(R.id.icn_invite_friend);
			iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2InviteCampaign("icn_invitecampaign"), imgBtn, false);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, imgBtn, (int)(40*dRate), (int)(14*dRate), (int)(116*dRate), (int)(89*dRate));			
			boolean _is_campaign = PocketColonyDirector.getInstance().getStartUpAuth().settings.isinvitecampaign;
			String _campaign_url = PocketColonyDirector.getInstance().getStartUpAuth().settings.invitecampaignurl;
			//URL文字数チェック
			boolean _is_campaign_url = !TextUtils.isEmpty(_campaign_url) && _campaign_url.length() > 5;
			// The campaign icon shows only when the start-up campaign flag is on and the URL is
			// longer than 5 characters; an empty or null URL hides it.
			if (_is_campaign && _is_campaign_url) {
				imgBtn.setVisibility(View.VISIBLE);
			} else {
				imgBtn.setVisibility(View.GONE);
			}

			FrameLayout fl = (FrameLayout)tmp_layout.findViewById(R.id.i_lay_ranking_bottom);
			rllp = (RelativeLayout.LayoutParams)fl.getLayoutParams();
			rllp.height = (int)(SCR_WIDTH * 0.24);
			fl.setLayoutParams(rllp);
		}

		ListView list = (ListView)tmp_layout.findViewById(R.id.i_lst_ranking_list);
		// Each call replaces the static adapter with a new one that wraps the current
		// friendRanking. fetchNextRanking and sendDona later change that model and then call
		// notifyDataSetChanged.
		friendRankingAdapter = new FriendRankingAdapter(this,iconImageManager, friendRanking, this);
		list.setAdapter(friendRankingAdapter);
		list.setScrollingCacheEnabled(false);
		haikei_lay.addView(tmp_layout);		
	}

	//フレンドがいないランキング画面を表示
	private void showNoFriend() {
		// Hides the player's receive button and badge, then puts the no-friend panel into
		// i_lay_main in place of any earlier content.
		btn = (Button) findViewById(R.id.i_btn_receive_dona);
		btn.setVisibility(View.GONE);
		tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
		tv.setVisibility(View.GONE);

		FrameLayout haikei_lay = (FrameLayout)findViewById(R.id.i_lay_main);
		haikei_lay.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout tmp_layout = (RelativeLayout)(inflater.inflate(R.layout.cmp_friend_ranking_no_friend, new LinearLayout(this), false));

		iv = (ImageView)tmp_layout.findViewById(R.id.i_img_cryingboy);

		// The crying image is a square 38% of the screen width on each side.
		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.width = (int)(SCR_WIDTH * 0.38);
		rllp.height = rllp.width;
		rllp.setMargins(0,(int)(SCR_WIDTH * 0.05),0,0);
		iv.setLayoutParams(rllp);

		// In last-week mode the search button is hidden, and the title and comment switch to the
		// last-week texts. The title is left-aligned, and both use 1.2 times the base font size.
		if(last_week_ranking) {
			btn = (Button) tmp_layout.findViewById(R.id.i_btn_search_friend);
			btn.setVisibility(View.GONE);

			tv = (TextView) tmp_layout.findViewById(R.id.i_txt_no_friend_title);
			tv.setText(getResources().getString(R.string.l_ranking_lastweek_title));

			rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
			rllp.setMargins((int)(SCR_WIDTH*0.034), (int)(SCR_WIDTH*0.045), (int)(SCR_WIDTH*0.034), 0);
			tv.setGravity(Gravity.START);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.2));

			tv = (TextView) tmp_layout.findViewById(R.id.i_txt_no_friend_comment);
			tv.setText(getResources().getString(R.string.l_ranking_lastweek_text));

			rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
			rllp.setMargins((int)(SCR_WIDTH*0.034), (int)(SCR_WIDTH*0.045), (int)(SCR_WIDTH*0.034), 0);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.2));

			haikei_lay.addView(tmp_layout);
		}
		else {
			tv = (TextView) tmp_layout.findViewById(R.id.i_txt_no_friend_title);
			// This week keeps the layout's texts, and the title uses 1.4 times the base font: 640
			// * 0.039 * 1.4 = 34.9, cut to 34 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.4));

			tv = (TextView) tmp_layout.findViewById(R.id.i_txt_no_friend_comment);
			rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
			rllp.setMargins((int)(SCR_WIDTH*0.034), (int)(SCR_WIDTH*0.035), (int)(SCR_WIDTH*0.034), 0);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.2));

			btn = (Button) tmp_layout.findViewById(R.id.i_btn_search_friend);
			rllp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
			rllp.width = (int)(SCR_WIDTH * 0.443);
			rllp.height = (int)(SCR_WIDTH * 0.144);
			btn.setLayoutParams(rllp);

			haikei_lay.addView(tmp_layout);

			// The search button's listener is attached after the panel is added, and it checks
			// now_loading like the other handlers.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(now_loading) {
						return;
					}
					
					searchFriend();
				}
			});

		}

		// Leaves the overlay hidden and now_loading false.
		toggleLoadingFilter(false);

	}

	//ドーナの数によって表示を変える
	private void chgDonaCntLay(TextView myTv,int donacnt) {
		final double dRate;
		final int defPx = 640;
		dRate = (double)PC_Variables.getDisplayMetrics(this).screenWidth / (double)defPx;

		// Widens the badge by 14 design px for each digit beyond two. At 640 px wide, 1234 has 4
		// digits, giving 52 + 14 * 2 = 80 px; counts of one or two digits leave the width
		// untouched.
		int dona_length = String.valueOf(donacnt).length();

		if(dona_length > 2) {
			fllp = (FrameLayout.LayoutParams)myTv.getLayoutParams();
			fllp.width = (int)(52 * dRate) + (int)(14 * dRate) * (dona_length-2);
			myTv.setLayoutParams(fllp);
		}
	}

	//先週の順位で表示
	private void changeBgToLastWeek() {

		//MEMO:色変更
		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
		// Swaps the three backgrounds for their last-week images and shortens the footer to 9.4%
		// of the width, replacing the 27.2% that fitLayout set.
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_header_last"),iv,null);

		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_footer);
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_footer_last"),iv,null);

		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH * 0.094);
		iv.setLayoutParams(rllp);

		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_content);
		iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_content_last"),iv,null);

	}

	//バックキーが押されたとき
	@Override
	public void onBackPressed() {
		// The back key is ignored while loading. Otherwise, in last-week mode, the server is told
		// the ranking was checked before the screen closes, as with the close button.
		if(now_loading) {
			return;
		}

		if(last_week_ranking) {
			//先週のランキングチェック
			setCheckedLastWeekRanking();
		}

		onClose(null); 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// When the user returns to this screen, the ranking is fetched again only if the model,
		// its list or its counters are missing.
		if (friendRanking == null || friendRanking.friendList == null || friendRanking.leftinfo == null) {
			//サーバーから取得
			fetchRanking();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 共通部分
	 */

	private void setButtons() {
		//閉じる
		fl = (FrameLayout)findViewById(R.id.i_lay_close_btn);
		// Both buttons are in the main layout and get their listeners once here; showRankingStatus
		// or showNoFriend may hide the receive button later.
		fl.setOnClickListener(onCloseClickListener);

		//プレイヤー自身のドーナプレゼントボタン
		btn = (Button)findViewById(R.id.i_btn_receive_dona);
		btn.setOnClickListener(onReceiveDonaClickListener);
	}

	//ランキングを閉じるボタン
	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(now_loading) {
				return;
			}

			// Same close path as the back key.
			if(last_week_ranking) {
				//先週のランキングチェック
				setCheckedLastWeekRanking();
			}

			//ボタンのクリック音
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);

			//終わり
			onClose(null);
		}
	};

	//ドーナギフト受け取りボタン
	public View.OnClickListener onReceiveDonaClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(now_loading) {
				return;
			}

			//ボタンのクリック音
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);

			onReceiveDona();
		}
	};

	//ドーナ受け取り画面へ
	void onReceiveDona() {
		// Does nothing until a ranking with leftinfo has loaded. It passes the remaining gift
		// count and the free dona unit, and the result comes back to onActivityResult under 37677.
		if(friendRanking != null && friendRanking.leftinfo != null) {
			Intent intent = new Intent(this, ReceiveFriendDonaActivity.class);
			intent.putExtra("ba_i_sendable_dona", friendRanking.leftinfo.givingdonacnt);
			intent.putExtra("ba_i_sendable_dona_unit", friendRanking.leftinfo.freedonacnt);

			startActivityForResult(intent,37677);
		}
	}

	//フレンド招待画面へ
	void inviteFriend() {
		Intent intent = new Intent(this, FriendInviteActivity.class);
		startActivity(intent);
	}

	//フレンド検索へ
	void searchFriend() {
		Intent intent = new Intent(this, CommonListActivity.class);
		// Opens the shared list screen on the friends list with the search flag set.
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
		intent.putExtra("ba_search_friend",true);
		startActivity(intent);
	}

	/*****************************************************/


	void fitLayout() {
		final double dRate;
		final int defPx = 640;

		//常に縦幅基準
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;
		dRate = (double)SCR_WIDTH / (double)defPx;

		//メイン3つの画像
		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_header);
		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH * 0.381);
		iv.setLayoutParams(rllp);


		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_content);
		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH * 0.3488);
		iv.setLayoutParams(rllp);

		iv = (ImageView)findViewById(R.id.i_img_ranking_bg_footer);
		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.height = (int)(SCR_WIDTH * 0.272);
		iv.setLayoutParams(rllp);

		//閉じるボタン
		fl = (FrameLayout)findViewById(R.id.i_lay_close_btn);
		fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH * 0.1125);
		fllp.height = (int)(SCR_WIDTH * 0.1219);
		fllp.rightMargin = (int)(SCR_WIDTH * 0.0125);
		fllp.topMargin = (int)(SCR_WIDTH * 0.0047);
		fl.setLayoutParams(fllp);

		//ドーナの回復時間
		tv = (TextView) findViewById(R.id.i_txt_limit_time);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH * 0.3125);
		fllp.height = (int)(SCR_WIDTH * 0.0625);
		fllp.rightMargin = (int)(SCR_WIDTH * 0.094);
		fllp.topMargin = (int)(SCR_WIDTH * 0.052);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE));

		//ランキング一覧
		ll = (LinearLayout)findViewById(R.id.i_lay_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.setMargins(
				(int)(SCR_WIDTH * 0.047),
				(int)(SCR_WIDTH * 0.26),
				(int)(SCR_WIDTH * 0.047),
				(int)(SCR_WIDTH * 0.035));

		ll.setLayoutParams(fllp);

		//ドーナ送信
		fl = (FrameLayout)findViewById(R.id.i_lay_status);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 0.127);
		fl.setLayoutParams(lllp);

		//送信できるドーナ数
		tv = (TextView) findViewById(R.id.i_txt_sendable_dona_text);
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		rllp.setMargins(
				(int)(SCR_WIDTH * 0.03),
				0,
				0,
				0);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.2));

		tv = (TextView) findViewById(R.id.i_txt_sendable_dona);
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		rllp.setMargins(
				(int)(SCR_WIDTH * 0.01),
				0,
				0,
				0);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.3));

		//プレイヤー自身のドーナプレゼントボタン
		btn = (Button)findViewById(R.id.i_btn_receive_dona);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.rightMargin = (int)(SCR_WIDTH * 0.0313);
		fllp.width = (int)(SCR_WIDTH * 0.275);
		fllp.height = (int)(SCR_WIDTH * 0.106);
		btn.setLayoutParams(fllp);

		//受け取り可能なドーナ数
		tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		// The badge uses design pixels. At dRate 1.125 it is 58 px wide and 60 px tall, sits 165
		// px from the top and 40 px from the right, and has a 24 px font; chgDonaCntLay widens it
		// from the 52-px base.
		fllp.height = (int)(54 * dRate);
		fllp.width = (int)(52 * dRate);
		fllp.topMargin = (int)(147 * dRate);
		fllp.rightMargin = (int)(36 * dRate);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)( 22 * dRate));
		tv.setPadding((int)(4*dRate), 0, (int)(4*dRate), (int)(4 * dRate));

		//ローディング中のテキスト
		tv = (TextView) findViewById(R.id.i_txt_loading_comment);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SCR_WIDTH * FONT_RATE * 1.5));

	}

	void toggleLoadingFilter(boolean isOn) {
		toggleLoadingFilter(isOn, null);
	}

	/**
	 * Sets now_loading together with the overlay's visibility, so the flag changes even when the
	 * overlay view is missing. The message is applied only when the overlay is shown.
	 */
	void toggleLoadingFilter(boolean isOn, String message) {
		FrameLayout lay_loading_filter = (FrameLayout)findViewById(R.id.i_lay_loading_filter);
		if(isOn) {
			//ローディング画面に入る
			now_loading = true;

			if(lay_loading_filter != null) {
				//表示
				lay_loading_filter.setVisibility(View.VISIBLE);
				//comment表示
				TextView loading_comment_textview = (TextView)lay_loading_filter.findViewById(R.id.i_txt_loading_comment);
				loading_comment_textview.setText(message);
			}
		}
		else {
			//ローディングを終わる
			now_loading = false;

			if(lay_loading_filter != null) {
				//非表示にする
				lay_loading_filter.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onDismissCommonDialog() {
		DebugManager.printLog("onDismissCommonDialog");
		
		super.onDismissCommonDialog();
	}

	@Override
	public void onDismissDialog(int id) {
		// Logs, then runs the base class's common-dialog dismissal for any id.
		DebugManager.printLog("onDismissDialog");

		super.onDismissCommonDialog();
	}

}
