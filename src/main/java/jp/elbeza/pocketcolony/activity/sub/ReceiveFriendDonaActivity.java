/*
 * Shows the friends who have sent this user dona and lets the user accept them, one at a time or
 * all at once, and send dona back. onCreate sizes the static views and then requests the list from
 * the server through a FriendRankingThread. Depending on the reply, it inflates either the friend
 * list or an empty-list view into i_lay_main. Each server callback is moved to the UI thread with
 * runOnUiThread before it touches views or shared fields such as givingdonacnt, freedonacnt,
 * receivedDonaCount and selecting_position. The loading filter and now_loading stay set while a
 * request is running, and onBackPressed returns the remaining count and whether a send happened to
 * the caller.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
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
import jp.elbeza.pocketcolony.activity.adapter.ReceiveDonaFriendAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.friend.FriendRankingM;
import jp.elbeza.pocketcolony.service.friend.FriendRankingThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class ReceiveFriendDonaActivity extends AbstractSubActivity {

	/** フォントサイズの比率. */
	public static final double FONT_RATE = 0.039;
	
	/** スクリーンサイズ */
	private int SCREEN_WIDTH;
	
	/**
	 * Created once in onCreate and handed to ReceiveDonaFriendAdapter when the list is built.
	 */
	private ImageCacheManager imageCacheManager;
	
	/** 贈れるドナ数.	 */
	private int givingdonacnt = 0;
	
	/**
	 * 受け取ったドナの数
	 */
	private int receivedDonaCount = 0;
	
	/**
	 * ドナを受け取れる友達一覧のアダプタ
	 */
	ReceiveDonaFriendAdapter receiveDonaFriendAdapter;
	
	/**
	 * 受け取り予定のドナ一覧
	 */
	private FriendRankingM.DonaUserList receiveDonaList;
	
	/**
	 * ローディング中か.
	 */
	boolean now_loading = false;
	
	/**
	 * 選択中の一覧の位置
	 */
	private int selecting_position = -1;

	/**
	 * ドナを贈ったかどうか
	 */
	private boolean isSendDona = false;
	
	/**
	 * 無料配布のドナの数
	 */
	int freedonacnt = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: the layout must be set before any findViewById call, and
		// SCREEN_WIDTH must be read before fitLayout, because every size there is a fraction of
		// it.
		super.onCreate(savedInstanceState);
		
		imageCacheManager = ImageCacheManager.getInstance(this);
		
		setContentView(R.layout.scr_act_receive_friend_dona);
		
		SCREEN_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;
		
		Intent args = this.getIntent();
		// Both counts come from the launching intent and default to 0 when the extra is absent, so
		// the field initializer of 1 for freedonacnt is always overwritten here.
		givingdonacnt = args.getIntExtra("ba_i_sendable_dona", 0);
		freedonacnt = args.getIntExtra("ba_i_sendable_dona_unit", 0);
		// Empty placeholder until the server reply replaces it. Row indices used by sendDona and
		// onReceiveDona refer to the list stored by the callback.
		receiveDonaList = new FriendRankingM.DonaUserList();
		
		// レイアウトを調整.
		fitLayout();
		setButtons();
		
		// ドナを受け取れる友達一覧をサーバから取得
		getShowReceiveDonaList();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * ドナを受け取れる友達をサーバから取得して一覧を表示する.
	 */
	private void getShowReceiveDonaList() {
		// The filter stays visible until showReceiveDonaList, showNoReceiveDona or the error
		// branch hides it.
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_list));
		FriendRankingThread friendRankingThread = new FriendRankingThread("/rpc/donapresent/receiveduserlist");
		friendRankingThread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The completion listener may run off the UI thread, so all view work is posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							// 受け取るドナ一覧のリストを作成.
							receiveDonaList = (FriendRankingM.DonaUserList) result.getResultData();
							// A missing list or friendList returns before either view is inflated,
							// so i_lay_main stays empty.
							if (receiveDonaList == null || receiveDonaList.friendList == null) {
								return;
							} else if (receiveDonaList.friendList.size() > 0) {
								showReceiveDonaList();
							} else {
								showNoReceiveDona();
							}
						} else {
							Bundle args = NotificationDialog.makeBundle(
									getString(R.string.l_server_error), 
									getString(R.string.m_ranking_fail_receive_list)
									);
							// showDialog is skipped when the activity is already finishing, so no
							// dialog is attached to a closing window.
							if(!isFinishing()) {
								showDialog(58764, args);
							}
							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		
		friendRankingThread.start();
	}

	/** 
	 * 受け取れる友達のリストを表示.
	 **/
	private void showReceiveDonaList() {
		DebugManager.printLog("------ showReceiveDonaList -----");
		
		FrameLayout lay_main = (FrameLayout) findViewById(R.id.i_lay_main);

		// The temporary LinearLayout is only a parent for reading the root's layout attributes;
		// attachToRoot is false so the view can be sized first and added to i_lay_main below.
		RelativeLayout leyout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.itm_receive_dona_friend_list, new LinearLayout(getBaseContext()), false);
		ListView listView = (ListView) leyout.findViewById(R.id.i_lst_receive_dona);
		// The adapter is built from receiveDonaList and the current freedonacnt. Row buttons call
		// back into this activity's onReceiveDonaClickListener and onSendDonaClickListener through
		// the tags they carry.
		receiveDonaFriendAdapter = new ReceiveDonaFriendAdapter(this, imageCacheManager, this, receiveDonaList, freedonacnt);
		listView.setAdapter(receiveDonaFriendAdapter);
		listView.setScrollingCacheEnabled(false);
		
		// 「すべて受け取る」ボタン
		Button receiveAllDonaBtn = (Button) leyout.findViewById(R.id.i_btn_receive_all);
		RelativeLayout.LayoutParams btnLayout = (RelativeLayout.LayoutParams) receiveAllDonaBtn.getLayoutParams();
		// Sizes scale with screen width; for a 720 px screen this gives 319 x 103 px, since the
		// cast truncates 319.68 and 103.68.
		btnLayout.width = (int) (SCREEN_WIDTH*0.444);
		btnLayout.height = (int) (SCREEN_WIDTH*0.144);
		receiveAllDonaBtn.setLayoutParams(btnLayout);
		receiveAllDonaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SE
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

				onReceiveAllDona();
			}
		});
		
		// 「もどる」ボタン
		Button backToRankingBtn = (Button) leyout.findViewById(R.id.i_btn_back_to_ranking);
		btnLayout = (RelativeLayout.LayoutParams) backToRankingBtn.getLayoutParams();
		btnLayout.width = (int) (SCREEN_WIDTH*0.228);
		btnLayout.height = (int) (SCREEN_WIDTH*0.144);
		backToRankingBtn.setLayoutParams(btnLayout);
		backToRankingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SE
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
				backToRanking();
			}
		});
		
		TextView sendableText = (TextView) leyout.findViewById(R.id.i_txt_sendable_dona);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendableText.getLayoutParams();
		params.setMargins((int) (SCREEN_WIDTH*0.03), 0, 0, (int) (SCREEN_WIDTH*0.02));
		sendableText.setLayoutParams(params);
		// Text size in pixels is width × 0.039 × 1.2, so 720 px gives (int) 33.696 = 33 px.
		sendableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((SCREEN_WIDTH * FONT_RATE) * 1.2));
	
		// Added only once the child views are sized, and only after a successful, non-empty reply.
		lay_main.addView(leyout);
		
		toggleLoadingFilter(false);
	}

	/** ドナを送ってくれる友達がいなかった場合. */
	private void showNoReceiveDona() {
		DebugManager.printLog("------ showNoReceiveDona -----");
		
		FrameLayout lay_main = (FrameLayout) findViewById(R.id.i_lay_main);
		
		// Same detached-inflate pattern as the list view, using the empty-list layout.
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cmp_receive_dona_no_friend, new LinearLayout(getBaseContext()), false);
		ImageView cryingboy = (ImageView) layout.findViewById(R.id.i_img_cryingboy);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cryingboy.getLayoutParams();
		layoutParams.width = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.45);
		// Height equals width, so the image is a square of 45% of the screen width.
		layoutParams.height = layoutParams.width;
		cryingboy.setLayoutParams(layoutParams);
		TextView empty_list_comment = (TextView) layout.findViewById(R.id.i_txt_no_friend_comment);
		empty_list_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((PC_Variables.getDisplayMetrics(this).screenWidth * FONT_RATE) * 1.2));


		Button backbtn = (Button) layout.findViewById(R.id.i_btn_back_to_ranking);
		RelativeLayout.LayoutParams backbtnparam = (RelativeLayout.LayoutParams) backbtn.getLayoutParams();
		backbtnparam.width = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.444);
		backbtnparam.height = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.144);
		backbtn.setLayoutParams(backbtnparam);
		
		lay_main.addView(layout);
		
		toggleLoadingFilter(false);

		// backToRanking plays the click sound itself, so this listener calls it directly.
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToRanking();
			}
		});
	}
	
	/**
	 * 画面のレイアウトを調整
	 */
	void fitLayout() {
		// Needs setContentView and SCREEN_WIDTH to be set first. Each view's existing LayoutParams
		// are edited in place and reassigned so the new size takes effect.
		ImageView ranking_header_bg = (ImageView) findViewById(R.id.i_img_friend_dona_bg_header);
		android.widget.RelativeLayout.LayoutParams layout_headerbg = (RelativeLayout.LayoutParams) ranking_header_bg.getLayoutParams();
		layout_headerbg.height = (int) (SCREEN_WIDTH * 0.163);
		ranking_header_bg.setLayoutParams(layout_headerbg);

		ImageView ranking_bottom_bg = (ImageView) findViewById(R.id.i_img_friend_dona_bg_bottom);
		android.widget.RelativeLayout.LayoutParams layout_bottombg = (RelativeLayout.LayoutParams) ranking_bottom_bg.getLayoutParams();
		layout_bottombg.height = (int) (SCREEN_WIDTH * 0.072);
		ranking_bottom_bg.setLayoutParams(layout_bottombg);

		Button button = (Button) findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams layout_param = (FrameLayout.LayoutParams) button.getLayoutParams();
		// The close button sits in a FrameLayout, so FrameLayout.LayoutParams is used here and
		// RelativeLayout.LayoutParams for the header images.
		layout_param.width = (int) (SCREEN_WIDTH * 0.1125);
		layout_param.height = (int) (SCREEN_WIDTH * 0.1219);
		layout_param.rightMargin = (int) (SCREEN_WIDTH * 0.0125);
		layout_param.topMargin = (int) (SCREEN_WIDTH * 0.0047);
		button.setLayoutParams(layout_param);

		TextView title = (TextView) findViewById(R.id.i_txt_receive_dona_list_title);
		FrameLayout.LayoutParams layout_title = (FrameLayout.LayoutParams) title.getLayoutParams();
		layout_title.width = (int) (SCREEN_WIDTH * 0.83);
		layout_title.height = (int) (SCREEN_WIDTH * 0.108);
		layout_title.setMargins((int) (SCREEN_WIDTH * 0.073), (int) (SCREEN_WIDTH * 0.068), 0, 0);
		title.setLayoutParams(layout_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((SCREEN_WIDTH * FONT_RATE) * 1.4));

		FrameLayout body = (FrameLayout) findViewById(R.id.i_lay_main);
		FrameLayout.LayoutParams param_receivelist_body = (FrameLayout.LayoutParams) body.getLayoutParams();
		param_receivelist_body.width = (int) (SCREEN_WIDTH * 0.855);
		// The top margin of 0.2 × width places the list body below the header, whose height is
		// 0.163 × width.
		param_receivelist_body.setMargins((int) (SCREEN_WIDTH * 0.073), (int) (SCREEN_WIDTH * 0.2), 0, 0);
		body.setLayoutParams(param_receivelist_body);
	}

	/**
	 * 押せるボタン全体に click イベントをセット.
	 */
	private void setButtons() {
		Button button = (Button) findViewById(R.id.i_btn_close);
		button.setOnClickListener(onCloseClickListener);
	}
	
	/**
	 * 送るボタンが押された時にサーバからドナを送る.
	 */
	private void sendDona() {
		// Precondition: selecting_position must index a row of receiveDonaList.friendList. The
		// send listener sets it before either calling this method or showing the confirmation
		// dialog.
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_send_dona));
		FriendRankingThread sendDonaThread = new FriendRankingThread("/rpc/donapresent/senddona");
		sendDonaThread.addParam("frienduserid", receiveDonaList.friendList.get(selecting_position).mid);
		// Sends the current freedonacnt, which may come from the intent or from the previous
		// send's reply.
		sendDonaThread.addParam("freedonacnt", freedonacnt);
		sendDonaThread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				final JsonResultModel returned = result;
				ReceiveFriendDonaActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (returned.success) {
							FriendRankingM.LeftInfo resultData = (FriendRankingM.LeftInfo) returned.getResultData();
							if (resultData != null && resultData.leftinfo != null) {
								// The server's leftinfo replaces both local counters, so the label
								// and the next freedonacnt sent follow the server's values.
								givingdonacnt = resultData.leftinfo.givingdonacnt;
								freedonacnt = resultData.leftinfo.freedonacnt;
								showRemainDonaCount();
								// This already runs on the UI thread, where runOnUiThread executes
								// the block at once, so the row is marked right after the label
								// updates.
								ReceiveFriendDonaActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										receiveDonaFriendAdapter.setAlreadyDonaPresent(selecting_position);
										receiveDonaFriendAdapter.notifyDataSetChanged();
									}
								});
							}
						} else {
							Bundle args = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title), 
									getString(R.string.m_ranking_present_dona_error), 
									1
									);
							args.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
							if(!isFinishing()) {
								showDialog(58764, args);
							}
						}
						// Runs on both branches, so the filter is hidden whether the send
						// succeeded or failed.
						toggleLoadingFilter(false);
					}
				});
			}
		});
		sendDonaThread.start();
		// Set as soon as the request is started, before any reply, and reported to the caller
		// through setResultIntent.
		isSendDona = true;
	}
	
	/**
	 * ドナを受け取るボタンが押された時の処理.
	 */
	private void onReceiveDona(final int position) {
		DebugManager.printLog("----- onReceiveDona　-----");
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_dona));
		// Read before the request so its mid and receivedtime can be sent. selecting_position is
		// also updated to this row.
		FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
		selecting_position = position;
		FriendRankingThread receiveDonaThread = new FriendRankingThread("/rpc/donapresent/acceptdona");
		receiveDonaThread.addParam("frienduserid", item.mid);
		receiveDonaThread.addParam("receivedtime", item.receivedtime);
		receiveDonaThread.setCompleteListener(new PocketColonyListener(this, true) {
			@Override
			protected void onComplete(JsonResultModel result, Object userData) {
				final JsonResultModel returned = result;
				ReceiveFriendDonaActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (returned.success) {
							// On success the adapter switches the row to its send mode and the
							// item is flagged as received.
							receiveDonaFriendAdapter.setDonaPresentMode(position);
							FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
							if (item != null) {
								item.applyReceivedDona = true;
							}
							receiveDonaFriendAdapter.notifyDataSetChanged();
							// Counts accepted rows. setResultIntent subtracts this from the
							// adapter's count.
							receivedDonaCount++;
							showRemainDonaCount();
							toggleLoadingFilter(false);
						} else {
							Bundle args = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title), 
									getString(R.string.m_ranking_present_dona_receive_error), 
									1
									);
							args.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
							if(!isFinishing()) {
								showDialog(58764, args);
							}
							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		receiveDonaThread.start();
	}
	
	/**
	 * すべて受け取るボタンが押された時にサーバからドナーを受け取る.
	 */	
	private void onReceiveAllDona() {
		DebugManager.printLog("----- onReceiveAllDona　-----");
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_dona));
		FriendRankingThread receiveAllDonaThread = new FriendRankingThread("/rpc/donapresent/acceptalldona");
		receiveAllDonaThread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				final JsonResultModel returned = result;
				ReceiveFriendDonaActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success every row is switched to send mode and flagged as received,
						// whatever its previous state.
						if (returned.isSuccess()) {
							for (int i = 0; i < receiveDonaList.friendList.size(); i++) {
								receiveDonaFriendAdapter.setDonaPresentMode(i);
								FriendRankingM.FriendItem item = receiveDonaList.friendList.get(i);
								if (item != null) {
									item.applyReceivedDona = true;
								}
							}
							receiveDonaFriendAdapter.notifyDataSetChanged();
							// Set to the list size rather than incremented, so rows already
							// accepted one by one are not counted twice.
							receivedDonaCount = receiveDonaList.friendList.size();
							
							//１回でも押したら、押さないようにする。この画面閉じるしかうごかないとする
							Button button = (Button) ReceiveFriendDonaActivity.this.findViewById(R.id.i_btn_receive_all);
							if(button != null) {
								// The button stays disabled for the rest of this screen, so
								// accept-all can succeed at most once here.
								button.setEnabled(false);
							}
							// 受け取り完了のポップアップを表示する
							Bundle args = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_received_dona), 
									getString(R.string.m_ranking_received_all_dona), 
									1
									);
							args.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
							// This userdata value reaches handlePopupButtons, where it
							// deliberately does nothing.
							args.putInt("userdata", 58792);
							if(!isFinishing()) {
								showDialog(58764, args);
							}
							
							// すべてを受け取ったのでバッジフラグを初期化.
							BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
							if (badge != null && badge.recvDonaFlag) {
								badge.recvDonaFlag = false;
								BadgeUtil.getInstance().saveBadgeInfo(badge);
							}
							toggleLoadingFilter(false);
						} else {
							Bundle args = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title), 
									getString(R.string.m_ranking_present_dona_receive_error), 
									1
									);
							args.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
							if(!isFinishing()) {
								showDialog(58764, args);
							}
							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		receiveAllDonaThread.start();
	}
	
	/**
	 * ローディング中用のフィルタ描画.
	 */
	void toggleLoadingFilter(boolean showLoading) {
		// Passing null is fine when hiding, because the message is only used when show is true.
		toggleLoadingFilter(showLoading, null);
	}

	/**
	 * ローディング表示のON/OFF
	 * @param show trueの場合は表示、falseの場合は非表示になる
	 */
	void toggleLoadingFilter(boolean show, String loadingMessage) {
		FrameLayout lay_loading_filter = (FrameLayout) this.findViewById(R.id.i_lay_loading_filter);
		// now_loading mirrors the filter's visibility. The per-row receive and send listeners read
		// it to ignore taps while a request runs.
		if (show) {
			now_loading = true;
			lay_loading_filter.setVisibility(View.VISIBLE);
			TextView tvload = (TextView) lay_loading_filter.findViewById(R.id.i_txt_loading_comment);
			tvload.setText(loadingMessage);
		} else {
			now_loading = false;
			lay_loading_filter.setVisibility(View.GONE);
		}
	}

	/**
	 * 閉じるボタンが押されたときの処理.
	 */
	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ボタンクリック音再生
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			onClose(null);
		}
	};
	
	/**
	 * すべての受け取るボタンが押されたときの処理.
	 */
	public View.OnClickListener onReceiveAllDonaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ボタンクリック音再生
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			onReceiveAllDona();
		}
	};
	
	/**
	 * 受け取るボタンが押されたときの処理.
	 */
	public View.OnClickListener onReceiveDonaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps while a request is in flight, so one row cannot be accepted twice.
			if (now_loading) {
				return;
			}
			
			// ボタンクリック音再生
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			String tag = (String) v.getTag();
			// The position is the second dash-separated field of the tag; for example a tag "x-3"
			// gives position 3.
			int position = Integer.valueOf(tag.split("-")[1]);
			onReceiveDona(position);
		}
	};

	/**
	 * 送るボタンが押されたときの処理.
	 */
	public View.OnClickListener onSendDonaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (now_loading) {
				return;
			}

			// ボタンクリック音再生
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			
			String tag = (String) v.getTag();

			// tag は「xxx-モード-位置」の形式.
			// 贈れるドナが残っているかを示す givingdonacnt を最初にチェック.
			int mode = Integer.valueOf(tag.split("-")[1]);
			// For example, a tag "x-2-4" gives mode 2 and position 4. The position is stored even
			// when the send is then refused below.
			int position = Integer.valueOf(tag.split("-")[2]);
			selecting_position = position;
	
			// An exhausted send count is checked first, so this dialog wins over any mode-specific
			// message.
			if (givingdonacnt <= 0) {
				Bundle args = NotificationDialog.makeBundle(
						getString(R.string.l_ranking_present_dona_title), 
						getString(R.string.m_ranking_present_dona_disable_max), 
						1
						);
				args.putStringArray("buttonNames", new String[] {getString(R.string.l_close)});
				if(!isFinishing()) {
					showDialog(58764, args);
				}
				return;
			}
			
			// Modes 0 and 1 only show an explanatory dialog, mode 2 proceeds to send, and any
			// other value does nothing.
			switch (mode) {
			case 0:
				Bundle args = NotificationDialog.makeBundle(
						getString(R.string.l_ranking_present_dona_title), 
						getString(R.string.m_ranking_present_dona_disable_device), 
						1
						);
				args.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
				args.putInt("userdata", 58789);
				if(!isFinishing()) {
					showDialog(58764, args);
				}
				break;
			case 1:
				Bundle args2 = NotificationDialog.makeBundle(
						getString(R.string.l_ranking_present_dona_title), 
						getString(R.string.m_ranking_present_dona_disable_given), 
						1
						);
				args2.putStringArray("buttonNames", new String[] {getString(R.string.l_confirm)});
				args2.putInt("userdata", 58789);
				if(!isFinishing()) {
					showDialog(58764, args2);
				}
				break;
			case 2:
				// When this preference is true the confirmation is skipped and the send happens at
				// once.
				boolean showDialog = ResourcesUtil.loadBoolPreference("pk_send_dona_repeat", false);

				if (!isFinishing() && !showDialog) {
					Bundle tab = new Bundle();
					tab.putInt("send_dona", freedonacnt);
					// The confirmation dialog carries freedonacnt. Its button comes back to
					// handlePopupButtons with 58820, which calls sendDona for the stored
					// selecting_position.
					showDialog(58820, tab);
					break;
				}
				sendDona();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Passes 0, so the balance comes from the adapter branch of setResultIntent, or 0 if no
		// list was shown.
		setResultIntent(0);
		super.onBackPressed();
	}
	
	@Override
	protected void handlePopupButtons(View v, int userData, Object data) {
		// Dialogs without a matching userdata value, including the plain error dialogs, do nothing
		// here.
		switch (userData) {
		case 58792:
			// すべて受け取った後の確認は何もしない
			break;
		case 58820:
			sendDona();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the result for the calling screen: the count of rows not yet accepted and whether a
	 * send was started.
	 */
	private void setResultIntent(int dialogId) {
		Intent intent = new Intent();
		if (dialogId == 58792) {
			intent.putExtra("ba_dona_balance", 0);
		} else if (receiveDonaFriendAdapter == null) {
			intent.putExtra("ba_dona_balance", 0);
		} else {
			// For example, 5 rows with 2 accepted gives a balance of 3; after accept-all it gives
			// 0.
			intent.putExtra("ba_dona_balance", receiveDonaFriendAdapter.getCount() - receivedDonaCount);
		}
		intent.putExtra("ba_b_send_dona", isSendDona);
		// The caller reads this fixed result code together with the ba_dona_balance and
		// ba_b_send_dona extras.
		setResult(37677, intent);
	}
	
	/** 残りのドナの表示. */
	private void showRemainDonaCount() {
		TextView txt_sendable_dona = (TextView) findViewById(R.id.i_txt_sendable_dona);
		// The label may be hidden at first; the first update after a send or receive makes it
		// visible.
		if (txt_sendable_dona.getVisibility() != View.VISIBLE) {
			txt_sendable_dona.setVisibility(View.VISIBLE);
		}
		// Title and formatted count are joined; the count shown is givingdonacnt as updated by the
		// last send reply.
		String label = getResources().getString(R.string.f_ranking_sendable_dona_title) +
				getResources().getString(R.string.f_ranking_sendable_dona, givingdonacnt);
		txt_sendable_dona.setText(label);
	}
	
	/**
	 * 前の画面へ戻る.
	 */
	private void backToRanking() {
		// ボタンクリック音再生
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		// Goes through onBackPressed so the result intent is always set before the activity
		// finishes.
		onBackPressed();
	}
}
