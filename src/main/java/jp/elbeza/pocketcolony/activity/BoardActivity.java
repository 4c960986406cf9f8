/*
 * Shows a two-tab bulletin board screen. One tab lists the threads of a single user's personal
 * board in a pull-to-refresh list; the other lists public board categories in an expandable list,
 * grouped by parent category under a favorites group. The active tab is kept as 0 or 1 under
 * BOARD_TAG in CommonServiceLocator: changeBoard stores it, and loadList reads it back, switches
 * views for that tab and then either keeps cached data or starts a server request whose listener
 * posts the result to the UI thread. Deleting, reporting, blocking and writing go through numbered
 * confirmation dialogs that come back to handlePopupButtons. Successful sub-screens clear a cached
 * list so that the next loadList fetches it again, and every view size is scaled from a 640-unit
 * design by SCR_WIDTH.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.BoardThirdListAdapter;
import jp.elbeza.pocketcolony.activity.adapter.MyzipListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.MyzipWriteActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.block.ReportM;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsM.CategoryList;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;

public class BoardActivity extends AbstractActivity {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to choose which
	 * cached list to drop before reloading.
	 */
	public static int MYZIP_COMMERNT_CHANGED = 1;
	public static int MYZIP_CHANGED = 2;
	public static int BOARD_CHANGED = 3;

	private PullToRefreshListView pullableLv;
	private ExpandableListView expableLv;
	private LinearLayout ll;
	private ImageView iv;
	private Button btn;
	private ImageButton ib;
	private Button editButton, cancelEditButton;
	private Button iBtnWrite, iBtnWriteDis;
	private TextView tv;
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	/**
	 * Tab last loaded by loadList: 0 for the personal board, 1 for the public board. It stays -1
	 * until the first load, so the first changeBoard call always gets past its same-tab check.
	 */
	private int tag = -1;
	/**
	 * Scale factor, not a width: screen width divided by 640. On a 1080-pixel screen it is 1.6875,
	 * so the 122-unit header becomes (int)(122 * 1.6875) = 205 pixels.
	 */
	private double SCR_WIDTH = 0;

	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;

	private MyzipListAdapter myZipListAdapter;
	private BoardThirdListAdapter adapterPublic;
	/**
	 * Last received page of the personal board; setting its threadList to null forces the next
	 * loadList on tab 0 to fetch again.
	 */
	private MyBbsM.ThreadList myBbsThread;
	/**
	 * Cached public category list; null forces a fetch on the next public-tab load.
	 */
	private BbsM.BbsPublicList listCategory;
	private ImageCacheManager imageCacheManager;
	private int bbsowner_userid = 0;
	public String bbsowner_coloniannickname;
	private String defaultMessage = null;
	private View vfoot;
	private TextView pubBBSSubTitle;
	private TextView BBSSubTitle;
	/**
	 * Key of the favorites group in childMap; it is unboxed to -1 when passed to SparseArray.
	 */
	private Integer MINUS_1 = Integer.valueOf(-1);
	private MyBbsM.Bbs2MenuList menuData = null;

	private static final String BOARD_TAG = "BOARD_TAG";

	/**
	 * Page size sent as rowcnt with each personal board request.
	 */
	public static final int ROWCNT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a ba_userid extra the id is 0, and the block below falls back to the signed-in
		// user's own board and nickname.
		bbsowner_userid = getIntent().getIntExtra("ba_userid", 0);
		bbsowner_coloniannickname = getIntent().getStringExtra("ba_nickname");
		defaultMessage = getIntent().getStringExtra("ba_default_message");
		DebugManager.printLog("-------------- BoardActivity  userid=" + bbsowner_userid + " colonianid= nickname=" + bbsowner_coloniannickname+" --------------");

		if (bbsowner_userid == 0) {
			bbsowner_userid = PocketColonyDirector.getInstance().getMyMid();
			bbsowner_coloniannickname = PocketColonyDirector.getInstance().getMyUserProfile().nickname;
		}

		imageCacheManager = ImageCacheManager.getInstance(this);
		// layout values are designed for a 640px wide screen
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth/640.0;

		setContentView(R.layout.scr_act_board_new);

		// 헤더
		fitLayoutHeader();
		// 탭 레이아웃
		fitLayoutTab();
		// 컨텐츠 레이아웃
		fitLayoutContentBg();
		fitLayoutContents();
		registerLayerActionListener();

		// Starts as an empty list so that loadList's cache check and the later size checks have a
		// list to read before the first response.
		myBbsThread = new MyBbsM.ThreadList();
		myBbsThread.threadList = new ArrayList<MyBbsM.Thread>();

		// sub title for tab
		pubBBSSubTitle = (TextView) findViewById(R.id.info);
		BBSSubTitle = (TextView) findViewById(R.id.i_txt_title);

		vfoot = findViewById(R.id.i_lay_footer);

		pullableLv = (PullToRefreshListView) findViewById(R.id.i_lst_main_list);
		pullableLv.setBackgroundColor(-592138);

		ListView listView = null;
		if (pullableLv != null) {
			listView = pullableLv.getRefreshableView();
			listView.setSelector(new ColorDrawable(0));
			listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			listView.setDividerHeight((int) (4.0 * SCR_WIDTH));
			listView.setBackgroundColor(-592138);
			listView.setCacheColorHint(0);
			listView.setFadingEdgeLength(0);
			listView.setVerticalFadingEdgeEnabled(false);
		}

		// Pulling down stamps the current date and time as the last-updated label and reloads with
		// islocalonly false, so the cache is skipped and the shown tab is always fetched again.
		pullableLv.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pullableLv.setLastUpdatedLabel(
						DateUtils.formatDateTime(BoardActivity.this.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				loadList(false);
			}
		});

		// Empty View
		LinearLayout parentLayout = new LinearLayout(this);

		// Inflated with a temporary parent and attachToRoot false, then given MATCH_PARENT params
		// of its own and hidden.
		RelativeLayout emptyRL2 = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, parentLayout, false);
		emptyRL2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyRL2.setVisibility(View.GONE);

		fitLayoutEmptyView(emptyRL2);

		// resultView 는 PullToRefreshListView 에 속하지 않도록..
		((ViewGroup)listView.getParent()).addView(emptyRL2);
		// Added to the parent of the inner ListView and set as that ListView's empty view, so it
		// shows whenever the adapter has no rows; loadList toggles its icon and message per tab.
		listView.setEmptyView(emptyRL2);

		// for bottom view on the listview
		View v = new View(getBaseContext());
		v.setBackgroundResource(R.drawable.bgi_list_end_line_x);

		// Thin end-line view placed after the last row of the personal board list.
		pullableLv.getRefreshableView().addFooterView(v);

		expableLv = (ExpandableListView) findViewById(R.id.i_lst_main_exlist);
		expableLv.setGroupIndicator(null);
		expableLv.setSelector(new ColorDrawable(0));
		expableLv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		expableLv.setChildDivider(getResources().getDrawable(R.drawable.divider_pop_list_child));
		expableLv.setDividerHeight((int) (4.0 * SCR_WIDTH));
		expableLv.setBackgroundColor(-592138);
		expableLv.setCacheColorHint(0);
		expableLv.setFadingEdgeLength(0);
		expableLv.setVerticalFadingEdgeEnabled(false);

		// Created once and only refilled through setData after each public list response. It has
		// to exist before the changeBoard call below, which runs the first loadList and also needs
		// the empty-view fields and buttons set up above.
		adapterPublic = new BoardThirdListAdapter(BoardActivity.this);
		expableLv.setAdapter(adapterPublic);


		// 마이 집보기 활성 혹은 마이 집 글보기 리스트 선택
		changeBoard(true);

		// Local variable that shadows the field of the same name; it only makes the tab bar
		// visible.
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_tab_buttons);
		ll.setVisibility(View.VISIBLE);

		// A non-empty ba_default_message opens the write screen at once with that text; a
		// successful result comes back as MYZIP_CHANGED and reloads the thread list.
		if(defaultMessage != null && !"".equals(defaultMessage))
		{
			Intent intent = new Intent(this, MyzipWriteActivity.class);
			intent.putExtra("omid", bbsowner_userid);
			intent.putExtra("default_message", defaultMessage);
			startActivityForResult(intent, MYZIP_CHANGED);
		}

		AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSOpen(isMyBbs());
	}

	@Override
	protected void onResume() {
		// Registered again on each resume, before super.onResume, in addition to the call in
		// onCreate.
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the tab stored under BOARD_TAG and fills it. With islocalonly true, a tab that already
	 * has cached data (a non-empty thread list, or a non-null category list) only gets its views
	 * switched. Otherwise a request is started and showLoading(true) stays up until the listener
	 * turns it off. Example: after onActivityResult sets threadList to null, loadList(true) on tab
	 * 0 fails the cache check and fetches page 0 again.
	 */
	private void loadList(boolean islocalonly) {
		// A missing key counts as tab 0, the personal board.
		tag = CommonServiceLocator.getInstance().getData(BOARD_TAG) == null ? 0 : (Integer)CommonServiceLocator.getInstance().getData(BOARD_TAG);

		// Personal board: the pull list and the footer with the write buttons are shown, while the
		// expandable list and the public subtitle are hidden.
		if (tag == 0) {
			setTabButton(true);
			// 갱신이 필요하다고 표시된 경우 내 게시판 목록을 다시 불러오도록..
			if (isMyBbs() && PocketColonyDirector.getInstance().isMyBbsNeedRefresh()) {
				// Dropping the list defeats the cache check below, so this call fetches even when
				// islocalonly is true.
				myBbsThread.threadList = null;
				PocketColonyDirector.getInstance().setMyBbsNeedRefresh(false);
			}

			// The empty-view parts stay invisible while the request runs; the success path makes
			// them visible again.
			listEmptyViewIcon.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_self_board_none);
			vfoot.setVisibility(View.VISIBLE);
			pubBBSSubTitle.setVisibility(View.GONE);
			BBSSubTitle.setVisibility(View.VISIBLE);
			if (BBSSubTitle != null) {
				if (PocketColonyDirector.getInstance().getMyMid() == bbsowner_userid) {
					BBSSubTitle.setText(getResources().getString(R.string.m_zipinfo_mine, bbsowner_coloniannickname));
				} else {
					BBSSubTitle.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));
				}
			}

			pullableLv.setVisibility(View.VISIBLE);
			expableLv.setVisibility(View.GONE);

			if (myBbsThread.threadList != null && myBbsThread.threadList.size() > 0 && islocalonly) {
				return;
			}

			// Always requests the first page: rowno 0, ROWCNT rows, newest first.
			MyBbsThread tempBbsThread = new MyBbsThread("/rpc/social/mybbs/thread/list");

			tempBbsThread.addParam("omid", bbsowner_userid);
			tempBbsThread.addParam("rowcnt", ROWCNT);
			tempBbsThread.addParam("rowno", 0);
			tempBbsThread.addParam("order", "desc");


			tempBbsThread.setCompleteListener(new PocketColonyListener(this, false) {

				@Override
				protected void onComplete(JsonResultModel result, Object extraData) {
				}

				@Override
				public void onCompleteAction(JsonResultModel result) {
					// Parsing happens here, and every view change is handed to the UI thread
					// through runOnUiThread.
					if (result.success) {
						// Replaces the whole cached page, including any loader row added by an
						// earlier response.
						myBbsThread =  (MyBbsM.ThreadList) result.getResultData();
						// more rows on the server: append a loader item at the end of the list
						if(myBbsThread.rowno>0)
						{
							// A positive rowno in the response marks that more rows exist. A
							// placeholder thread with ui_loader set is then appended as the last
							// row for the adapter to render.
							MyBbsM.Thread loadingItem = new MyBbsM.Thread();
							loadingItem.ui_loader = true;
							myBbsThread.threadList.add(loadingItem);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								listEmptyViewIcon.setVisibility(View.VISIBLE);
								listEmptyViewMessage.setVisibility(View.VISIBLE);

								// A new adapter is built for every successful response, and the
								// edit-mode checks below read this new adapter.
								myZipListAdapter = new MyzipListAdapter(BoardActivity.this, myBbsThread, imageCacheManager, bbsowner_userid, bbsowner_coloniannickname);

								pullableLv.setAdapter(myZipListAdapter);
								pullableLv.onRefreshComplete();
								if(myBbsThread != null) {
									// pks decides whether the working write button is shown or the
									// disabled one, whose click only opens a notice dialog.
									if(myBbsThread.pks){
										iBtnWrite.setEnabled(true);
										iBtnWrite.setVisibility(View.VISIBLE);
										iBtnWriteDis.setVisibility(View.GONE);
									} else {
										iBtnWrite.setVisibility(View.GONE);
										iBtnWriteDis.setVisibility(View.VISIBLE);
									}

									// The edit button is offered only on the user's own board with
									// at least one row. Otherwise any active edit mode is left,
									// its checks are cleared, and the button is hidden.
									if(myBbsThread.threadList.size() > 0 && isMyBbs()){
										editButton.setVisibility(View.VISIBLE);
									} else {
										if(myZipListAdapter.isEditmode()) {
											myZipListAdapter.setEditmode(false);
											myZipListAdapter.resetTrashCheck();
											updateEditMode();
										}
										editButton.setVisibility(View.GONE);
									}
								}

								showLoading(false, "");
							}
						});
					} else {
						// On failure the list is hidden, the write button is disabled and the
						// server error is shown, unless the activity is finishing.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								pullableLv.setVisibility(View.INVISIBLE);
								vfoot.findViewById(R.id.i_btn_write).setEnabled(false);

								if (!isFinishing()) {
									showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							}
						});
					}
				}
			});

			tempBbsThread.start();
			showLoading(true, "");

		} else if (tag == 1) {

			// Switching to the public tab leaves personal-board edit mode and clears its checks;
			// the adapter is still null when no personal list has loaded yet.
			if (myZipListAdapter != null && myZipListAdapter.isEditmode()) {
				myZipListAdapter.setEditmode(false);
				myZipListAdapter.resetTrashCheck();
				updateEditMode();
			}
			setTabButton(false);
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setVisibility(View.GONE);
			vfoot.setVisibility(View.GONE);
			pubBBSSubTitle.setVisibility(View.VISIBLE);
			BBSSubTitle.setVisibility(View.GONE);

			pullableLv.setVisibility(View.GONE);
			expableLv.setVisibility(View.VISIBLE);

			// The public tab reuses listCategory whenever it is set and islocalonly is true.
			if (listCategory != null && islocalonly) {
				return;
			}

			BbsThread bbsThread = new BbsThread("/rpc/social/bbs/list");

			bbsThread.setCompleteListener(new PocketColonyListener(this, false) {

				@Override
				protected void onComplete(JsonResultModel result, Object extraData) {
				}

				@Override
				public void onCompleteAction(JsonResultModel result) {
					showLoading(false, "");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.success) {
								// Rebuilds parentList and childMap from the response, then hands
								// both to the adapter and refreshes it.
								listCategory = (BbsM.BbsPublicList) result.getResultData();
								analizeBbsPubList(listCategory);

								pubBBSSubTitle.setVisibility(View.VISIBLE);
								BBSSubTitle.setVisibility(View.GONE);
								adapterPublic.setData(parentList, childMap);
								adapterPublic.notifyDataSetChanged();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pubBBSSubTitle.setVisibility(View.INVISIBLE);
										BBSSubTitle.setVisibility(View.GONE);

										if (!isFinishing()) {
											showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
										}
									}
								});
							}
						}
					});
				}
			});

			bbsThread.start();
			showLoading(true, "");
		}
	}

	/**
	 * Dispatches clicks by view id; super.handleButtons runs afterwards whichever branch was
	 * taken.
	 */
	@Override
	public void handleButtons(View v) {
		if (v.getId() == R.id.i_btn_write) {
			Intent intent = new Intent(this, MyzipWriteActivity.class);
			intent.putExtra("omid", bbsowner_userid);
			// The write screen receives the last response's pks flag along with the board owner's
			// id.
			if(myBbsThread != null)
				intent.putExtra("pokeshot_pks", myBbsThread.pks);

			startActivityForResult(intent, MYZIP_CHANGED);
		}
		else if(v.getId() == R.id.i_btn_write_disable) {
			if (!isFinishing()) {
				showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_bbs_friend_dis_dialog)));
			}
		}
		else if (v.getId() == R.id.i_btn_tab_left || v.getId() == R.id.i_btn_tab_right) {
			changeBoard(v.getId() == R.id.i_btn_tab_left);
		} else if (v.getId() == R.id.i_btn_close_header) {
			onClose(null);
		} else if(v.getId() == R.id.i_btn_note_header) {
			prohibition(v);
		} else if(v.getId() == R.id.i_btn_help) {
			openHelpPage();
		} else if(v.getId() == R.id.b_edit) {
			// A click on the edit button during a pull gesture is ignored.
			if (pullableLv != null && pullableLv.isDragging())
				return;

			// The same button has two roles: outside edit mode it enters edit mode, and inside it
			// asks to delete the checked threads. With three checked tno values, the dialog text
			// shows the count 3 and the bundle carries the list as userdata2 under popup id 37773,
			// the id checked in handlePopupButtons.
			if (!myZipListAdapter.isEditmode()) {
				myZipListAdapter.setEditmode(true);
				updateEditMode();
			} else {
				ArrayList<Integer> lists = myZipListAdapter.getCheckedTnoList();
				if (lists.size() > 0) {
					Bundle bundle  = NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.f_want_to_delete_article_cnt, lists.size()), 2, 37773);
					bundle.putIntegerArrayList("userdata2", lists);
					showDialog(58764, bundle);
				}
			}
		} else if(v.getId() == R.id.i_btn_edit_cancel) {
			if (myZipListAdapter.isEditmode()) {
				myZipListAdapter.setEditmode(false);
				myZipListAdapter.resetTrashCheck();
				updateEditMode();
			}
		}
		super.handleButtons(v);
	}

	/**
	 * A background tap closes the adapter's reaction window when one is open; the returned flag is
	 * not used.
	 */
	public void handleOnClickBG(View v){
		if(myZipListAdapter != null) {
			// closes an open reaction window, if any
			if (myZipListAdapter.removeReactionWindow()) {
			}
		}
	}

	/**
	 * Routes dialog buttons by dialog id. Only the 58828 action menu stores menuData, so the 37756
	 * report confirmation it opens depends on that earlier call. Confirmed deletion (37773) and
	 * report (37756) return early. Any other button on those dialogs falls through the chain below
	 * to super, as do 58795 after onBackPressed and ids not matched here, such as the mute
	 * confirmations 37768 and 48777.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handlePopupButtons(View v, int dialogid, Object userdata) {
		if(dialogid == 58795) {
			onBackPressed();
		}

		// delete selected threads
		if(dialogid == 37773 && v.getId() == R.id.i_btn_positive) {
			_deleteUserThreadList((ArrayList<Integer>)userdata);
			return;
		}

		// report thread
		if(dialogid == 37756 && v.getId() == R.id.i_btn_positive) {
			if(myBbsThread.threadList != null) {
				// Looks up the thread number at the menu's stored position in the current thread
				// list; the report carries that tno and the poster's mid.
				int tno = myBbsThread.threadList.get(menuData.soucePositon).tno;
				BlockThreadUtil.doReport(this, new ReportM("mybbs", tno, 0L, menuData.mid));
				return;
			}
		}

		// thread action menu
		if(dialogid == 58828) {
			// Kept in a field so the later report confirmation can read it.
			menuData = (MyBbsM.Bbs2MenuList) userdata;
			if(menuData == null) return;

			if(v.getId() == R.id.i_btn_bbs2_alart) {
				Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_report_confirm), 6, 37756);
				if (!isFinishing()) {
					showDialog(58764, bundle);
				}

			}
			else if(v.getId() == R.id.i_btn_bbs2_block) {
				MyBbsM.Bbs2BlockUserinfo userInfo = new MyBbsM.Bbs2BlockUserinfo();
				userInfo.mid = menuData.mid;
				userInfo.nickname = menuData.nickname;

				String title = "";
				String message = "";
				int popupId = 0;
				// The current blocked flag chooses between a block confirmation (48778) and an
				// unblock one (48779). The user's mid and nickname travel as the dialog's
				// userdata.
				if (!menuData.blocked) {
					title = getString(R.string.l_want_to_doblock_user);
					message = getString(R.string.f_want_to_doblock_user, menuData.nickname);
					popupId = 48778;
				} else {
					title = getString(R.string.l_remove_block);
					message = getString(R.string.f_want_to_remove_block, menuData.nickname);
					popupId = 48779;
				}
				Bundle bundle = NotificationDialog.makeBundle(title, message, 2, popupId, userInfo);
				if (!isFinishing()) {
					showDialog(58764, bundle);
				}
			} else if(v.getId() == R.id.i_btn_bbs2_complete_block) {
				// 완전 차단
				MyBbsM.Bbs2BlockUserinfo userInfo = new MyBbsM.Bbs2BlockUserinfo();
				userInfo.mid = menuData.mid;
				userInfo.nickname = menuData.nickname;

				String title = "";
				String message = "";
				int popupId = 0;
				// isinmyblacklist chooses between the confirmation to block completely (48789) and
				// the one to lift it (48790).
				if(!menuData.isinmyblacklist){
					title = getString(R.string.l_want_to_docompleteblock_user);
					message = getString(R.string.f_want_to_docompleteblock_user, menuData.nickname);
					popupId = 48789;
				} else {
					title = getString(R.string.l_want_to_uncompleteblock_user);
					message = getString(R.string.f_want_to_uncompleteblock_user, menuData.nickname);
					popupId = 48790;
				}
				Bundle bundle = NotificationDialog.makeBundle(title, message, 2, popupId, userInfo);
				if (!isFinishing()) {
					showDialog(58764, bundle);
				}
			} else if(v.getId() == R.id.i_btn_bbs2_mute) {
				// muted chooses between the mute and unmute confirmations, each with its own
				// button labels.
				if(!menuData.muted) {
					Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_want_to_mute_user), 2, 37768);
					bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel), getString(R.string.l_want_to_mute_user)});
					if (!isFinishing()) {
						showDialog(58764, bundle);
					}
				} else {
					Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.f_want_to_remove_mute, menuData.nickname), 2, 48777);
					bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel), getString(R.string.l_remove_mute)});
					if (!isFinishing()) {
						showDialog(58764, bundle);
					}
				}
			}
		} else if(dialogid == 48779
				|| dialogid == 48778) {
			// Example: confirming 48779 calls bbsBlock with addBlock false, and confirming 48778
			// calls it with true.
			if(v.getId() == R.id.i_btn_positive) {
				// 차단 하기/풀기
				boolean addBlock = true;
				if (dialogid == 48779) addBlock = false;
				bbsBlock((MyBbsM.Bbs2BlockUserinfo) userdata, addBlock);
			}
		} else if(dialogid == 48790
				|| dialogid == 48789) {
			if(v.getId() == R.id.i_btn_positive) {
				// 완전 차단 하기/풀기
				boolean addBlock = true;
				if (dialogid == 48790) addBlock = false;
				bbsCompleteBlock((MyBbsM.Bbs2BlockUserinfo) userdata, addBlock);
			}
		} else {
			super.handlePopupButtons(v, dialogid, userdata);
		}
	}

	/**
	 * Builds the same BlockM as bbsCompleteBlock; only the BlockThreadUtil method called differs.
	 */
	private void bbsBlock(MyBbsM.Bbs2BlockUserinfo userInfo, boolean addBlock) {
		BlockM block = new BlockM(userInfo.mid, addBlock, userInfo.nickname, false);
		BlockThreadUtil.block(this, block);
	}

	/**
	 * 완전 차단 하기/풀기
	 * @param userInfo
	 * @param addBlock 차단하기(true)/풀기(false)
	 */
	private void bbsCompleteBlock(MyBbsM.Bbs2BlockUserinfo userInfo, boolean addBlock) {
		BlockM block = new BlockM(userInfo.mid, addBlock, userInfo.nickname, false);
		BlockThreadUtil.completeBlock(this, block);
	}

	private void openHelpPage() {
		Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
		intent.putExtra("help", true);
		startActivity(intent);
	}

	/**
	 * Does nothing when the field tag already equals the requested tab. Otherwise it stores the
	 * tab under BOARD_TAG, loads it with islocalonly true and sends the matching page-view event.
	 * Example: with tag 1 (public shown), changeBoard(true) stores 0, and loadList sets tag to 0
	 * and shows cached threads if there are any.
	 */
	public void changeBoard(boolean isMyZip) {
		// nothing to do when the requested tab is already shown
		if(!((tag == 0 && isMyZip) || (tag == 1 && !isMyZip))){
			if(isMyZip) {
                CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
            } else {
                CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);
            }

			loadList(true);
			if(isMyZip) {
				AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSOpen(isMyBbs());
			} else {
				AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSOpen();
			}
		}
	}

	/**
	 * Marks exactly one of the two tab buttons as selected.
	 */
	public void setTabButton(boolean isMyZipBtn) {
		findViewById(R.id.i_btn_tab_left).setSelected(isMyZipBtn);
		findViewById(R.id.i_btn_tab_right).setSelected(!isMyZipBtn);
	}

	public void prohibition(View v) {
		if (!isFinishing()) {
			showDialog(58773,
					CautionDialog.makeBundle(getString(R.string.l_prohibition), getString(R.string.m_prohibiton_info)));
		}
	}

	/**
	 * Ignores any result other than RESULT_OK. Clearing a cache and then calling loadList(true)
	 * forces a fetch only for the tab currently shown; a list cleared for the other tab is fetched
	 * when that tab is next opened through changeBoard.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == MYZIP_COMMERNT_CHANGED || requestCode == MYZIP_CHANGED) {
				myBbsThread.threadList = null;
			} else if(requestCode == BOARD_CHANGED) {
				listCategory = null;
			} else if(requestCode == 857) {
				myBbsThread.threadList = null;
			}

			loadList(true);
		}
	}

	/**
	 * Resets the director's current tab to 0 after the base close.
	 */
	@Override
	public void onClose(View v) {
		super.onClose(v);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * Back first closes an open reaction window and stops there. Otherwise it calls the base
	 * onClose directly, so the override above and its tab reset do not run.
	 */
	@Override
	public void onBackPressed() {
		if(myZipListAdapter != null) {
			if (myZipListAdapter.removeReactionWindow()) {
				return;
			}
		}

		super.onClose(null);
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
	 * True when the board shown belongs to the signed-in user; it gates the edit button and picks
	 * the page-view event.
	 */
	public boolean isMyBbs() {
		return (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid());
	}

	/**
	 * Header sizing: fixed height, then absolute position and size of the title image and the
	 * three header buttons. fl, lllp, iv and btn are scratch fields reused by every fitLayout
	 * method.
	 */
	private void fitLayoutHeader() {
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122.0 * SCR_WIDTH);
		fl.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.i_board_title);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, iv, (int) (198.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH), (int) (244.0 * SCR_WIDTH), (int) (60.0 * SCR_WIDTH));
		btn = (Button) findViewById(R.id.i_btn_note_header);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn, (int) (18.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH), (int) (70.0 * SCR_WIDTH), (int) (74.0 * SCR_WIDTH));
		btn = (Button) findViewById(R.id.i_btn_help);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn, (int) (100.0 * SCR_WIDTH), (int) (9.0 * SCR_WIDTH), (int) (120.0 * SCR_WIDTH), (int) (76.0 * SCR_WIDTH));
		btn = (Button) findViewById(R.id.i_btn_close_header);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn, (int) (552.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH), (int) (72.0 * SCR_WIDTH), (int) (78.0 * SCR_WIDTH));
	}

	/**
	 * Tab bar sizing: bar height, outer margins, text size and top padding of both tab buttons,
	 * plus their labels.
	 */
	private void fitLayoutTab() {
		ll = (LinearLayout) findViewById(R.id.i_lay_tab_buttons);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (89.0 * SCR_WIDTH);
		ll.setLayoutParams(lllp);
		btn = (Button) findViewById(R.id.i_btn_tab_left);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.setMargins((int) (15.0 * SCR_WIDTH), 0, 0, 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0 * SCR_WIDTH));
		btn.setText(R.string.l_myzipboard);
		btn.setPadding(0, (int) (20.0 * SCR_WIDTH), 0, 0);
		btn = (Button) findViewById(R.id.i_btn_tab_right);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.setMargins(0, 0, (int) (15.0 * SCR_WIDTH), 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0 * SCR_WIDTH));
		btn.setText(R.string.l_fullboard);
		btn.setPadding(0, (int) (20.0 * SCR_WIDTH), 0, 0);
	}

	/**
	 * Sets the margins of the list background and the fixed sizes of its frame images: 22 units
	 * for the top and side pieces, 46 units for the bottom row.
	 */
	private void fitLayoutContentBg() {
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (15.0 * SCR_WIDTH), 0, (int) (15.0 * SCR_WIDTH), (int) (15.0 * SCR_WIDTH));
		ll.setLayoutParams(fllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		lllp.height = (int) (22.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		lllp.height = (int) (22.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		lllp.height = (int) (46.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22.0 * SCR_WIDTH);
		lllp.height = (int) (46.0 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Sizes the subtitles, list margins and footer buttons, and stores the write, disabled-write,
	 * edit and cancel buttons in fields, so it must run before loadList uses them. The cancel
	 * button starts hidden until updateEditMode shows it.
	 */
	private void fitLayoutContents() {
		tv = (TextView) findViewById(R.id.info);
		LayoutUtil.setPositionAndSize(LayoutType.LINEAR, tv, (int) (41.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH), (int) (558.0 * SCR_WIDTH), (int) (48.0 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * SCR_WIDTH));

		tv = (TextView) findViewById(R.id.i_txt_title);
		LayoutUtil.setPositionAndSize(LayoutType.LINEAR, tv, (int) (0.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH), (int) (560.0 * SCR_WIDTH), (int) (68.0 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * SCR_WIDTH));

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.i_lst_main_list);
		LayoutUtil.setMargin(LayoutType.LINEAR, listView, (int) (40.0 * SCR_WIDTH), (int) (3.0 * SCR_WIDTH), (int) (40.0 * SCR_WIDTH), (int) (2.0 * SCR_WIDTH));

		ExpandableListView eListView = (ExpandableListView) findViewById(R.id.i_lst_main_exlist);
		LayoutUtil.setMargin(LayoutType.LINEAR, eListView, (int) (32.0 * SCR_WIDTH), (int) (3.0 * SCR_WIDTH), (int) (32.0 * SCR_WIDTH), (int) (54.0 * SCR_WIDTH));

		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, btn, -100000, (int) (7.0 * SCR_WIDTH), -100000, (int) (55.0 * SCR_WIDTH), (int) (286.0 * SCR_WIDTH), (int) (94.0 * SCR_WIDTH));
		btn = (Button) findViewById(R.id.i_btn_write_disable);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, btn, -100000, (int) (7.0 * SCR_WIDTH), -100000, (int) (55.0 * SCR_WIDTH), (int) (288.0 * SCR_WIDTH), (int) (94.0 * SCR_WIDTH));

		iBtnWrite = (Button)findViewById(R.id.i_btn_write);
		iBtnWriteDis = (Button)findViewById(R.id.i_btn_write_disable);

		cancelEditButton = (Button)findViewById(R.id.i_btn_edit_cancel);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, cancelEditButton, -100000, (int) (7.0 * SCR_WIDTH), -100000, (int) (55.0 * SCR_WIDTH), (int) (290.0 * SCR_WIDTH), (int) (96.0 * SCR_WIDTH));
		cancelEditButton.setVisibility(View.GONE);

		editButton = (Button) findViewById(R.id.b_edit);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, editButton, -100000, (int) (7.0 * SCR_WIDTH), (int) (38.0 * SCR_WIDTH), (int) (55.0 * SCR_WIDTH), (int) (124.0 * SCR_WIDTH), (int) (94.0 * SCR_WIDTH));
	}
	
	/**
	 * Group and child data for the public adapter, rebuilt by analizeBbsPubList on each successful
	 * public response.
	 */
	List<CategoryList> parentList = new ArrayList<BbsM.CategoryList>();
	SparseArray<ArrayList<CategoryList>> childMap = new SparseArray<ArrayList<CategoryList>>();

	/**
	 * Builds the two-level category view in two passes. The first keeps the favorites group and
	 * every category with parent_catid 0 as groups, each with a fresh child list. The second adds
	 * each leaf (parent_catid above 0, no children) to its parent's list and, once per matching
	 * favorite entry, to the favorites list. Example: A (catid 1, parent 0) and B (catid 5, parent
	 * 1, no children) with favorite catid 5 give parentList [favorites, A] and childMap {-1: [B],
	 * 1: [B]}.
	 */
	private void analizeBbsPubList(BbsM.BbsPublicList bbslistFull) {
		parentList.clear();
		CategoryList favorite = new CategoryList();
		favorite.catid = -1;
		favorite.cat_name = "お気に入り";
		parentList.add(favorite);
		
		ArrayList<CategoryList> childList = new ArrayList<CategoryList>();
		// childMap is not cleared between calls, but key -1 and each current top-level catid get
		// new lists, so their children never pile up across reloads.
		childMap.put(MINUS_1, childList);
		
		for(CategoryList itemList : bbslistFull.categoryList) {
			if(itemList.parent_catid == 0) {
				parentList.add(itemList);
				childList = new ArrayList<CategoryList>();
				childMap.put(itemList.catid, childList);
			}
		}
		
		for(CategoryList itemList : bbslistFull.categoryList) {
			if(itemList.parent_catid > 0 && itemList.child_catcnt == 0) {
				
				// 혹시나 잘못된데이터로 내려오는 경우를 대비해서 부모가 없다면 아예 제거
				if(childMap.indexOfKey(itemList.parent_catid) < 0) {
					continue;
				}
				
				// A leaf that matches a favorites entry gets is_fav set and also goes into the
				// favorites group.
				for(BbsM.FavoriteList flist : bbslistFull.favoriteList) {
					if(flist.catid == itemList.catid) {
						itemList.is_fav = true;
						
						// Both branches end with the item in the list under -1; an empty favorites
						// list is just swapped for a new one first.
						if(childMap.get(MINUS_1).isEmpty()) {
							childList = new ArrayList<CategoryList>();
							childMap.put(MINUS_1, childList);
							childMap.get(MINUS_1).add(itemList);
						} else {
							childMap.get(MINUS_1).add(itemList);
						}
					}
				}
				
				// Every surviving leaf also appears under its own parent, whether or not it is a
				// favorite.
				childMap.get(itemList.parent_catid).add(itemList);
			}
		}
	}
	
	/**
	 * Stores the empty view's icon and message in fields for loadList and scales them; it must run
	 * before the first loadList.
	 */
	void fitLayoutEmptyView(View emptyView) {
		listEmptyViewIcon = (ImageView) emptyView.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		lllp.width = (int) (215.0 * SCR_WIDTH);
		lllp.height = (int) (216.0 * SCR_WIDTH);
		listEmptyViewIcon.setLayoutParams(lllp);

		listEmptyViewMessage = (TextView) emptyView.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int) (40.0 * SCR_WIDTH), (int) (40.0 * SCR_WIDTH), (int) (40.0 * SCR_WIDTH), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26.0 * SCR_WIDTH));
	}
	
	/**
	 * Applies the adapter's edit mode to the buttons. In edit mode the edit button becomes a
	 * delete button that is enabled only while some thread is checked, the write button is hidden
	 * and cancel is shown; outside edit mode the reverse holds. Pull-to-refresh is off while
	 * editing, and myZipListAdapter must not be null here.
	 */
	private void updateEditMode() {
		boolean isEditmode = myZipListAdapter.isEditmode();
		
		if(isEditmode) {
			boolean isCheckedDelete = myZipListAdapter.isCheckedDelete();
			editButton.setBackgroundResource(isCheckedDelete ? R.drawable.btn_bbs_delete_on : R.drawable.btn_bbs_delete_off);
			editButton.setEnabled(isCheckedDelete);
			iBtnWrite.setEnabled(false);
			iBtnWrite.setVisibility(View.GONE);
			cancelEditButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setBackgroundResource(R.drawable.btn_comment_edit_x);
			editButton.setEnabled(true);
			iBtnWrite.setEnabled(true);
			iBtnWrite.setVisibility(View.VISIBLE);
			cancelEditButton.setVisibility(View.GONE);
		}
		
		myZipListAdapter.notifyDataSetChanged();
		pullableLv.setPullToRefreshEnabled(!isEditmode);
	}

	/**
	 * Lighter update for check changes: only the edit button's look and enabled state change, and
	 * only in edit mode. A null adapter or button leaves everything as is.
	 */
	public void onChangeEditStatus() {
		if (myZipListAdapter != null) {
			if(myZipListAdapter.isEditmode() && editButton != null) {
				if(myZipListAdapter.isCheckedDelete()) {
					editButton.setBackgroundResource(R.drawable.btn_bbs_delete_on);
					editButton.setEnabled(true);
				} else {
					editButton.setBackgroundResource(R.drawable.btn_bbs_delete_off);
					editButton.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Sends the owner id and the list of thread numbers in a single delbyowner request. On success
	 * the rows are removed through the adapter, and when no threads remain, edit mode ends and the
	 * edit button is hidden. On failure the server's error is shown in a notice dialog.
	 */
	private void _deleteUserThreadList(final ArrayList<Integer> tnolist){
		MyBbsThread thd = new MyBbsThread("/rpc/social/mybbs/thread/delbyowner");
		thd.addParam("omid",bbsowner_userid);
		thd.addParam("delno",tnolist);
		
		thd.setCompleteListener(new PocketColonyListener(this,false) {
			@Override
			protected void onComplete(JsonResultModel result, Object extraData) {
			}

			@Override
			public void onCompleteAction(JsonResultModel result) {
				// The loading indicator is removed before the UI work is posted; showLoading(true)
				// is called right after start below.
				showLoading(false, null);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.success){
							myZipListAdapter.delThreadItemByTnoList(tnolist);
							if(myBbsThread.threadList.size() <= 0) {
								myZipListAdapter.setEditmode(false);
								editButton.setVisibility(View.GONE);
							}
							updateEditMode();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});

			}

		});

		thd.start();
		showLoading(true, "");
	}	

}
