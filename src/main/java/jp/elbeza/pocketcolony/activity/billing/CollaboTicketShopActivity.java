/*
 * Runs the collaboration ticket shop screen, where a ticket price list is shown along with the
 * user's monthly VIP stage progress. On creation it reads the schedule id from the intent and lays
 * out the static stage panel. fetchItemList then requests the ticket shop list; a valid reply is
 * stored in ticketModel and drives setData, which fills the price list and the stage panel. Button
 * presses, dialog results and billing completion either open web popups through showDonaStagePopup
 * or close the screen. Server or network errors end in a dialog whose confirm button finishes the
 * activity.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.CollaboTicketListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.BubbleProgressBarOnlyBar;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

public class CollaboTicketShopActivity extends BillingCommonActivity {
	// -------- dona stage -----------
	private static final int POPUP_STAGE_INFO = 1;
	private static final int POPUP_STAGE_BONUS = 2;
	private static final int POPUP_STAGE_POINT = 3;

	/**
	 * Stage data message passed to the dialog opened on download completion; in setStageInfo a
	 * non-null value can also switch isStagePlusDone on.
	 */
	protected CommonMessageM donaStageDataMessage;
	/**
	 * Last successful ticket shop reply; setData, setTicketList and setStageInfo all read it, so
	 * they may only run after fetchItemList has stored it.
	 */
	protected GachaM.TicketShopListResultData ticketModel;

	/**
	 * Copied from ticketModel.vipstage only when the stage is released; while it is null,
	 * showDonaStagePopup leaves out all stage extras.
	 */
	private GachaM.TicketShopListResultData.VipStage vipStageInfo;

	/**
	 * Scale from a 640-pixel-wide design to the real screen width, computed when the object is
	 * constructed; e.g. a 1080-pixel screen gives 1.6875, so a 616 design width becomes
	 * (int)1039.5 = 1039 px.
	 */
	private double mFactor = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

	/**
	 * Collaboration schedule id from the "collabo_schid" extra, 0 when absent; it is sent with the
	 * list request and handed to the list adapter.
	 */
	protected int mSchId = 0;

	// 스테이지 팝업에 전달하는 스테이지 플러스 상태
	private boolean isStagePlusDone = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the listener registration and before any findViewById, because
		// every later step reads views from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_collabo_ticket_shop);
		registerLayerActionListener();

		// The schedule id is read before super.init() and setVipStage(), so mSchId is in place
		// before any later step uses it.
		if(getIntent().getExtras() != null){
			mSchId = getIntent().getIntExtra("collabo_schid", 0);
		}

		super.init();

		// Sizes the stage panel only; its contents are filled later by setStageInfo once the list
		// reply arrives.
		setVipStage();
	}

	@Override
	protected void onResume() {
		// Registered again on every resume, as well as in onCreate, before the base class resume
		// runs.
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	protected int makeUniqueReqCode() {
		Random random = new Random();
        // nextInt(Short.MAX_VALUE) returns 0..32766, so the code is in 1..32767: positive and
        // small enough for a short. Two calls may return the same value.
        return random.nextInt(Short.MAX_VALUE) + 1;
	}

	@Override
	protected void fitLayout() {
		// Most sizes here are fractions of screen width; e.g. at width 720, marginGap1 =
		// (int)10.08 = 10 and the ticket count text is (int)(720*0.0429) = 30 px.
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		int height = PC_Variables.getDisplayMetrics(null).screenHeight;

		FrameLayout lay_ticketshop = (FrameLayout) findViewById(R.id.i_lay_ticketshop);
		// The shop frame uses the 640-based mFactor, while the header, the counter and the list
		// margins below use direct width fractions.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, lay_ticketshop, (int)(616*mFactor), (int)(936*mFactor));

		FrameLayout lay_header = (FrameLayout) findViewById(R.id.i_lay_header);
		LinearLayout.LayoutParams lay_header_params = (LinearLayout.LayoutParams) lay_header.getLayoutParams();
		// The same gap is reused for the header top, the counter's right margin and all four list
		// margins, so the spacing stays consistent.
		int marginGap1 = (int) (width * 0.014);
		lay_header_params.setMargins(0, marginGap1, 0, 0);
		lay_header.setLayoutParams(lay_header_params);

		FrameLayout imgBg = (FrameLayout) findViewById(R.id.i_lay_bgi_ticket);
		LinearLayout.LayoutParams img_bg_params = (LinearLayout.LayoutParams) imgBg.getLayoutParams();
		img_bg_params.width = (int) (width * 0.250);
		img_bg_params.height = (int) (width * 0.0734);

		img_bg_params.setMargins((int) (width * 0.01), 0, 0, 0);
		imgBg.setLayoutParams(img_bg_params);

		TextView totalTicket = (TextView) findViewById(R.id.i_txt_total_ticket);
		totalTicket.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.039*1.1));
		FrameLayout.LayoutParams totalTicketParams = (FrameLayout.LayoutParams) totalTicket.getLayoutParams();
		totalTicketParams.setMargins(0, 0, marginGap1, 0);
		totalTicket.setLayoutParams(totalTicketParams);

		Button btn_close = (Button) findViewById(R.id.i_btn_close);
		btn_close.setBackgroundResource(R.drawable.btn_pop_close_collabo_x);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn_close, (int)(82*mFactor), (int)(83*mFactor));
		// Sets only the close button's right and bottom offsets from design values; the first two
		// arguments are passed to LayoutUtil as given.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, btn_close, -100000, -100000, (int)(-1*mFactor), (int)(-6*mFactor));

		LinearLayout layList = (LinearLayout) findViewById(R.id.i_lay_list);
		LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) layList.getLayoutParams();
		listParams.setMargins(marginGap1, marginGap1, marginGap1, marginGap1);
		layList.setLayoutParams(listParams);
    }

	@Override
	public void handleButtons(View v) {

		switch (v.getId()) {

		case R.id.i_btn_close:
			finish();
			break;

		case R.id.i_btn_caution:
			// The caution dialog is skipped while the activity is already finishing, so that no
			// dialog opens on a closing window.
			if (!isFinishing())
				showDialog(58773, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title),
						getString(R.string.m_buy_ticket_caution)));
			break;

		case R.id.i_btn_link_detail:
			// Both the detail link and the bonus button open the same stage popup; only the page
			// constant, and so the URL, differs.
			showDonaStagePopup(POPUP_STAGE_INFO);
			break;

		// 보너스 받기
		case R.id.i_btn_stagebonus:
			showDonaStagePopup(POPUP_STAGE_BONUS);
			break;

		default:
			// Any other id falls to the base billing handler.
			super.handleButtons(v);
			break;
		}
	}

	// 공통 Dialog에 따라 이벤트 분리
	@Override
	public void handlePopupButtons(View v, int nType, Object objData){
		DebugManager.printLog("------------- handlePopupButtons userData = "+nType+" ------------");
		// The base class handles the event first; the checks below only decide whether this screen
		// also closes.
		super.handlePopupButtons(v, nType, objData);

		// 서버 에러 다이얼로그 ok 클릭
		if(nType == 37721){
			finish();
		}
		// 통신 에러 다이얼로그 ok 클릭
		else if(nType == 37729){
			finish();
		}

		// 그 외 다이얼로그 negative 버튼 클릭 시 화면 닫기
		else if(v.getId() == R.id.i_btn_negative){
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void closeActivity(int userData) {
		// Only for this user data is the ticket count redrawn from PocketColonyDirector and the
		// collaboration gacha badge flag cleared. Every other value goes straight to the quest
		// queue step.
		if (userData == 28777) {
			DebugManager.printLog("---------------- BILLING SUCCESS------------------");
			// 구입결과에 따라 티켓 개수 업데이트
			TextView totalTicket = (TextView) findViewById(R.id.i_txt_total_ticket);
			totalTicket.setText(String.valueOf(PocketColonyDirector.getInstance().getTotalCollaboTicket()));
			// 뱃지 정보 갱신
			BadgeM badgeMessage = BadgeUtil.getInstance().getBadgeInfo();
			if (badgeMessage != null) {
				// The badge is saved only when the flag actually changes, so a repeat call does
				// not write it again.
				if (badgeMessage.collaboGachaNewFlag) {
					badgeMessage.collaboGachaNewFlag = false;
					BadgeUtil.getInstance().saveBadgeInfo(badgeMessage);
				}
			}
		}

		// check quest queue 처리
		{
			// The quest queue check is signalled to the native layer on every close path, whatever
			// the user data, before the screen finishes.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "");
		}
		finish();
	}

	/*
	 * handler
	 */

	@Override
	public void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int nType, Object objData) {
		DebugManager.printLog("------- handleDialogEvent event_id = "+event+" ----------");
		// 도나 스테이지 팝업이 닫힐 때
		if(event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE){
			finish();
		}
	}

	@Override
	protected void initInApp() {
	}

	@Override
	protected void execInApp() {
	}

	@Override
	protected void fetchItemList() {
		// The request runs through GachaThread; its callback returns off the UI thread, so all
		// view work is posted with runOnUiThread.
		GachaThread.ticketShopList(false, mSchId, new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object object) {

				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply counts as usable only when it succeeded and carries a payload;
                        // otherwise the error path builds a message from the result.
                        if (result.isSuccess() && object != null) {
                            showLoading(false, "");
                            ticketModel = (GachaM.TicketShopListResultData) object;
                            // A reply that succeeds but has no item list, or whose first item
                            // lacks disp or productid, is treated as a server error. It shows
                            // dialog 58787 with 37721, which handlePopupButtons turns into
                            // finish(). Only the first item is checked.
                            if (ticketModel.ticketEventItem == null) {
								Bundle args = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error), 1, 37721);
								showDialog(58787, args);
								return;

                            } else if (ticketModel.ticketEventItem.size() == 0
								|| ticketModel.ticketEventItem.get(0).disp == null
								|| ticketModel.ticketEventItem.get(0).productid == null) {
								Bundle args = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error), 1, 37721);
								showDialog(58787, args);
								return;
							}

                            // Reached only after validation, so setData and its callees can index
                            // ticketEventItem and read vipstage.
                            setData();
                        } else {
                            showLoading(false, "");
                            // No error dialog is shown if the activity is already finishing,
                            // though the loading indicator is still hidden.
                            if (!isFinishing()) {
								// 통신 에러 다이얼로그 ok 버튼 클릭시 종료
                            	Bundle args = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37729);
                            	showDialog(58787, args);
                            }
                        }
                    }
                });
			}
		});

		// The loading indicator is turned on after the request is issued, and each callback path
		// turns it off.
		showLoading(true, "");
	}

	@Override
	protected void destroyInApp() {

	}

	private void setData() {
		// Fills the title, ticket count and list background, then the list and stage panel; needs
		// ticketModel set.
		ImageView title = (ImageView) findViewById(R.id.i_img_tickettitle);
		View list_bg = findViewById(R.id.i_lay_shop_bg);
		title.setBackgroundResource(R.drawable.title_ticket_buy);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, title,
				(int)(35*mFactor), (int)(0*mFactor),(int)(0*mFactor),(int)(0*mFactor),
				(int)(210*mFactor), (int)(42*mFactor));

		TextView totalTicket = (TextView) findViewById(R.id.i_txt_total_ticket);
		// The count comes from PocketColonyDirector's stored total, not from the list reply.
		totalTicket.setText(String.valueOf(PocketColonyDirector.getInstance().getTotalCollaboTicket()));

		// 티켓 구매 이미지 사이즈 조정
		int deviceHeight = PC_Variables.getDisplayMetrics(null).screenHeight;

		list_bg.setBackgroundResource(R.drawable.bg_ticket_buy_960);
		// The list background is sized from mFactor, e.g. 592 x 908 design pixels become 999 x
		// 1532 at a factor of 1.6875.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, list_bg,
				(int)(592*mFactor), (int)(908*mFactor));
		// The list is built before the stage panel, so a stage panel failure would still leave the
		// prices shown.
		setTicketList();
		setStageInfo();
	}

	private void setTicketList() {
		// Builds a new list of the server items with one marker row at each end, so n items give n
		// + 2 rows.
		ArrayList<GachaM.TicketShopListResultData.TicketEventItem> eventItems = new ArrayList<GachaM.TicketShopListResultData.TicketEventItem>();

		// 리스트 맨 앞 항목
			GachaM.TicketShopListResultData.TicketEventItem bonusTitleItem = new GachaM.TicketShopListResultData.TicketEventItem();
			// itemno -10 marks the leading row; it carries no server data and is always first.
			bonusTitleItem.itemno = -10;
			eventItems.add(bonusTitleItem);
		for (GachaM.TicketShopListResultData.TicketEventItem eventItem : ticketModel.ticketEventItem) {
			// Server items keep their reply order between the two marker rows.
			eventItems.add(eventItem);
		}

		// 리스트 맨 뒤 항목
			GachaM.TicketShopListResultData.TicketEventItem noticeItem = new GachaM.TicketShopListResultData.TicketEventItem();
			// itemno -9 marks the trailing row, always last.
			noticeItem.itemno = -9;
			eventItems.add(noticeItem);

		// 티켓 가격 리스트 설정
		ListView listView = (ListView) findViewById(R.id.i_ticket_price_list);
		// The adapter gets the schedule id and the shared imageManager along with the rows.
		CollaboTicketListAdapter adapter = new CollaboTicketListAdapter(this, imageManager, eventItems, mSchId);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		// A zero cache hint together with a transparent selector and no fading edges keeps the
		// list background visible while scrolling and tapping.
		listView.setCacheColorHint(0); // transparent
		listView.setFadingEdgeLength(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem info){
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {

		DebugManager.printLog("---------------- onRequestUiAction action = "+action+" ------------------");
		// Only download completion is handled here; every action, that one included, is still
		// passed to the base class afterwards.
		switch (action) {

			// 다운로드 완료 시 스테이지 정보 팝업 표시
			case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
				DebugManager.printLog("------------ ON_DOWNLOAD_WITH_KEY_COMPLETE ------------");
				showLoading(false, "");
				if(donaStageDataMessage==null){
					finish();
				}

				Bundle args = new Bundle();
				// The popup gets the held stage message as "userdata2" and the same id 58818 as
				// both dialog id and user data.
				args.putInt("userdata", 58818);
				args.putSerializable("userdata2", donaStageDataMessage);
				showDialog(58818, args);
			}
				break;

			default:
				break;
		}
		super.onRequestUiAction(action, params);
	}


	// 스테이지 정보 업데이트
	private void setStageInfo(){
		DebugManager.printLog("---------- setStageInfo ----------");
		// -------------- vip stage ---------------
		// vipstage 미출시 시 표시하지 않음
		if (!ticketModel.vipstage.release_yn) {
			return;
		}
		vipStageInfo = ticketModel.vipstage;
		int nextStage;
		// Server fields: this month's stage and charged amount, the max stage number, and the
		// charge bounds of the current stage used for the balloon and the bar.
		final int thisStage = vipStageInfo.this_month_stage_no;
		int lastMonthMaxChargeNo = vipStageInfo.max_stage_no;
		int yenAmount = vipStageInfo.this_month_charging;
		int nextYenAmount = vipStageInfo.cur_max_charging;
		int prevYenAmount = vipStageInfo.cur_min_charging;
		boolean isStarDate = vipStageInfo.star_stage_on;

		// 현재 스테이지 아이콘
		final ImageView nowStage = (ImageView) findViewById(R.id.i_img_nowstage);
		// The current stage icon is loaded from local files by stage number, and its name is set
		// from the same number.
		imageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(thisStage)), nowStage, false);
		TextView nowStageName = (TextView) findViewById(R.id.i_txt_nowstage);
		nowStageName.setText(getRankName(thisStage));

		// 최고 단계에 도달했으면 레전드 표시
		final ImageView nextStageImg = (ImageView) findViewById(R.id.i_img_nextstage);
		// Legend view when the current stage has reached max_stage_no, except stage 8. E.g. this
		// 5, max 5 shows legend; this 8, max 5 takes the normal branch.
		if (thisStage >= lastMonthMaxChargeNo && thisStage != 8) {
			findViewById(R.id.i_lay_normal_stage).setVisibility(View.GONE);
			findViewById(R.id.i_lay_legend_stage).setVisibility(View.VISIBLE);
			// 이펙트 배경
			FrameLayout effectFrame = (FrameLayout) findViewById(R.id.i_lay_legend_icon);
			setBackgroundAssetFilename(effectFrame, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_hikakira"));
			// 레전드 등급 아이콘
			final ImageView legendStage = (ImageView) findViewById(R.id.i_img_legendstage);
			// The legend icon always uses stage 7's icon, whatever the current stage is.
			imageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(7)),
					legendStage, false);
			// 레전드 달성 문구
			final ImageView legendStageTitle = (ImageView) findViewById(R.id.i_img_legendtassei);
			imageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_lgndtassei"),
					legendStageTitle, false);
			// 배경 프레임
			final FrameLayout donaStageBG = (FrameLayout) findViewById(R.id.i_lay_donastage_bg);
			setBackgroundAssetFilename(donaStageBG, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_brownbiglgnd"));
			// The stage plus banner is hidden in the legend view, and isStagePlusDone keeps its
			// earlier value.
			findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
		} else {
			findViewById(R.id.i_lay_legend_stage).setVisibility(View.GONE);
			findViewById(R.id.i_lay_normal_stage).setVisibility(View.VISIBLE);

			// By default the next stage is one higher, e.g. 3 -> 4.
			nextStage = thisStage + 1;
			// 스타 스테이지 기간에는 다음 단계를 따로 지정
			if (isStarDate) {
				if (thisStage == 8) nextStage = 7;
				if (thisStage == 6) nextStage = 8;
			}
			imageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(nextStage)),
					nextStageImg, false);
			TextView nextStageName = (TextView) findViewById(R.id.i_txt_nextstage);
			nextStageName.setText(getRankName(nextStage));
			// 다음 단계까지 남은 금액
			int noayenAmount = nextYenAmount-yenAmount+1;

			// 충전 내역이 없으면 첫 충전 말풍선 표시
			if (yenAmount == 0 && nextYenAmount == 0) {
				findViewById(R.id.i_lay_balloon).setVisibility(View.GONE);
				findViewById(R.id.i_lay_balloon_first).setVisibility(View.VISIBLE);
			// 스테이지 6이고 vipstageplus 정보가 있으면(스타 기간 제외)
			} else if ((ticketModel.vipstageplus != null && ticketModel.vipstageplus.size() > 0)
				&& (ticketModel.vipstage != null && ticketModel.vipstage.this_month_stage_no == 6)
				&& !isStarDate) {

				// Below the plus charge the banner shows the gap; e.g. charge 10000 and charged
				// 7000 show 3000.
				if (yenAmount < ticketModel.vipstageplus.get(0).charge) {
					// 스테이지 플러스까지 남은 금액
					int noaPlusAmount = ticketModel.vipstageplus.get(0).charge-yenAmount;
					((TextView)findViewById(R.id.i_txt_goldstage_plus_2)).setText(getString(R.string.l_donastage_goldplus_2,
							noaPlusAmount));
					// 말풍선 숨김
					findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.VISIBLE);
					findViewById(R.id.i_lay_balloon).setVisibility(View.GONE);
					// 보너스 받기 버튼 상태 변수
					isStagePlusDone = true;
				} else {
					findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
					findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
					// 보너스 받기 버튼 상태 변수
					isStagePlusDone = false;
					NumberDrawingView amountDasted = (NumberDrawingView) findViewById(R.id.i_txt_balloon_2);
					// At or above the plus charge, the balloon shows the normal next-stage
					// remainder instead.
					amountDasted.setDrawText("¥"+noayenAmount);
				}

				// 스테이지 데이터 기준으로 플러스 금액을 넘었으면 상태 활성
				if (donaStageDataMessage != null && yenAmount >= donaStageDataMessage.data.vipstageplus.get(0).charge) {
					isStagePlusDone = true;
				}

			} else {
				findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
				findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
				NumberDrawingView amountDasted = (NumberDrawingView) findViewById(R.id.i_txt_balloon_2);
				// The normal case shows the remaining amount in the balloon and hides the stage
				// plus banner.
				amountDasted.setDrawText("¥"+noayenAmount);
				// 보너스 받기 버튼 상태 변수
				isStagePlusDone = false;
			}
		}
		// 스테이지 진행 바
		BubbleProgressBarOnlyBar stageBar = (BubbleProgressBarOnlyBar) findViewById(R.id.i_oth_stage_bar);
		// The bar spans the current stage's charge range; e.g. min 3000, max 5000, charged 3200
		// gives max 2001 and progress 200. Both the legend and normal views reach this step.
		stageBar.setMax((nextYenAmount-prevYenAmount + 1));
		stageBar.setProgress((yenAmount-prevYenAmount));
		findViewById(R.id.i_lay_donastage_title).setVisibility(View.VISIBLE);
		findViewById(R.id.i_lay_donastage_bg).setVisibility(View.VISIBLE);
	}

	private void setVipStage() {

		// -------------- vip stage 표시 -------------
		final ImageView img_donastage_title = (ImageView) findViewById(R.id.i_img_donastage_title);
		// Runs once from onCreate, before any data arrives; it only sizes and skins the stage
		// views that setStageInfo fills later.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, img_donastage_title,
                (int)(0*mFactor), (int)(0*mFactor), (int)(0*mFactor), (int)(0*mFactor),
                (int)(283 * mFactor), (int)(36 * mFactor));

		FrameLayout layDonaStageBg = (FrameLayout) findViewById(R.id.i_lay_donastage_bg);
		// The normal background image is set here; setStageInfo replaces it with the legend image
		// when the legend view applies.
		setBackgroundAssetFilename(layDonaStageBg, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_brownbig"));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, layDonaStageBg,
                (int)(0*mFactor), (int)(0*mFactor), (int)(0*mFactor), (int)(20 * mFactor),
                (int)(550 * mFactor), (int)(204 * mFactor));

		TextView txtDonaStageInfo = (TextView) findViewById(R.id.i_txt_donastage_info);
		txtDonaStageInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20*mFactor));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txtDonaStageInfo,
    		0, (int)(5*mFactor), 0, 0);

		Button btnLinkDetail = (Button) findViewById(R.id.i_btn_link_detail);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnLinkDetail,
                0, 0, (int)(2 * mFactor), (int)(2 * mFactor),
                (int)(97 * mFactor), (int)(42 * mFactor));

        FrameLayout oth_stage_bar = (FrameLayout) findViewById(R.id.i_lay_bar);
		setBackgroundAssetFilename(oth_stage_bar, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_gagetop"));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, oth_stage_bar,
                0, (int)(50*mFactor), 0, 0,
                (int)(300 * mFactor), (int)(54 * mFactor));

        BubbleProgressBarOnlyBar stageBar = (BubbleProgressBarOnlyBar) findViewById(R.id.i_oth_stage_bar);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, stageBar,
                (int)(10 * mFactor), (int)(7 * mFactor), 0, 0,
                (int)(279 * mFactor), (int)(32 * mFactor));
		// The bar's drawing width is set to the same scaled width as its layout, 279 design
		// pixels.
		stageBar.setBarWidth((int)(279 * mFactor));

        LinearLayout nowStage = (LinearLayout) findViewById(R.id.i_lay_nowstage);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, nowStage,
    		(int)(10 * mFactor), (int)(30 * mFactor), 0, 0);

        // The current and next stage icons share one 112 x 87 design size, so the two icons stay
        // equal in size.
        final ImageView vipStageNow = (ImageView) findViewById(R.id.i_img_nowstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, vipStageNow,
    		0, 0, 0, 0,
    		(int)(112 * mFactor), (int)(87 * mFactor));

        TextView nowStageName = (TextView) findViewById(R.id.i_txt_nowstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, nowStageName,
    		0, (int)(5 * mFactor), 0, 0,
			(int)(122 * mFactor), (int)(38 * mFactor));
		setBackgroundAssetFilename(nowStageName, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_whiteshort"));
		nowStageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactor));

        LinearLayout nextStage = (LinearLayout) findViewById(R.id.i_lay_nextstage);

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, nextStage,
    		0, (int)(30 * mFactor), (int)(10 * mFactor), 0);

        final ImageView vipStageNext = (ImageView) findViewById(R.id.i_img_nextstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, vipStageNext,
    		0, 0, 0, 0,
    		(int)(112 * mFactor), (int)(87 * mFactor));

        TextView nextStageName = (TextView) findViewById(R.id.i_txt_nextstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, nextStageName,
    		0, (int)(5 * mFactor), 0, 0,
			(int)(122 * mFactor), (int)(38 * mFactor));
		setBackgroundAssetFilename(nextStageName, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_whiteshort"));
		nextStageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactor));

        // 전설 등급
        final FrameLayout vipStageIcon = (FrameLayout) findViewById(R.id.i_lay_legend_icon);
		// The legend effect frame is larger than the stage icons, 182 x 154, so the effect
		// background can surround the legend icon.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, vipStageIcon,
    		0, 0, 0, 0,
    		(int)(182 * mFactor), (int)(154 * mFactor));

        final ImageView vipStageLegend = (ImageView) findViewById(R.id.i_img_legendstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipStageLegend,
    		0, 0, (int)(10*mFactor), 0,
    		(int)(112 * mFactor), (int)(87 * mFactor));

        ImageView vipStageTassei = (ImageView) findViewById(R.id.i_img_legendtassei);
		// A negative left margin of 30 design pixels lets the legend caption extend to the left of
		// its slot.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, vipStageTassei,
    		-(int)(30 * mFactor), 0, 0, 0,
    		(int)(364 * mFactor), (int)(56 * mFactor));

        final Button btnStageBonus = (Button) findViewById(R.id.i_btn_stagebonus);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnStageBonus,
    		0, 0, 0, (int)(10 * mFactor),
    		(int)(235 * mFactor), (int)(59 * mFactor));

    	// 남은 금액 말풍선
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_balloon),
    		(int)(82 * mFactor), 0, 0, (int)(148 * mFactor),
    		(int)(478 * mFactor), (int)(87 * mFactor));

    	// 말풍선 문구 1
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_1),
    		-100000, (int)(16 * mFactor), (int)(6*mFactor), -100000,
    		(int)(47 * mFactor), (int)(24 * mFactor));

    		// 남은 금액 숫자
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_2),
    		-100000, (int)(16 * mFactor), -100000, -100000);

    	// 말풍선 문구 3
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_3),
    		(int)(6 * mFactor), (int)(16 * mFactor), (int)(3 * mFactor), -100000,
    		(int)(202 * mFactor), (int)(24 * mFactor));

    	// 첫 충전 말풍선
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_balloon_first),
    		(int)(80 * mFactor), 0, 0, (int)(148 * mFactor),
    		(int)(478 * mFactor), (int)(87 * mFactor));

    	// 첫 충전 문구
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_first_1),
    		-100000, (int)(16 * mFactor), (int)(1*mFactor), -100000,
    		(int)(235 * mFactor), (int)(25 * mFactor));

    	// 첫 충전 아래쪽 문구
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_first_3),
    		(int)(2 * mFactor), (int)(16 * mFactor), (int)(3*mFactor), -100000,
    		(int)(202 * mFactor), (int)(24 * mFactor));

    	// goldstage_plus 팝업
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_goldstage_plus),
    		(int)(145 * mFactor), -100000, -100000, (int)(160 * mFactor),
    		(int)(326 * mFactor), (int)(60 * mFactor));

    	// 스테이지 플러스 배경
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_bg),
    		(int)(326 * mFactor), (int)(48 * mFactor));

    	// 스테이지 플러스 화살표
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_arrow),
    		(int)(123 * mFactor), (int)(40 * mFactor), -100000, -100000,
    		(int)(17 * mFactor), (int)(25 * mFactor));

    	// stageplus_present
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_present),
    		(int)(17 * mFactor), (int)(4 * mFactor), -100000, -100000,
    		(int)(33 * mFactor), (int)(33 * mFactor));

    	// 스테이지 플러스 문구 영역
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_goldstage_plus_txt),
    		(int)(55 * mFactor), (int)(0 * mFactor), -100000, -100000,
    		(int)(271 * mFactor), (int)(48 * mFactor));

        // 스테이지 플러스 문구 1
        TextView txtPlus1 = (TextView) findViewById(R.id.i_txt_goldstage_plus_1);
		// The three stage plus texts share a 21-pixel design size; only the middle one, which
		// holds the remaining amount, has a left gap.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtPlus1,
			0, 0,	0, 0);
		txtPlus1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * mFactor));

        // 남은 금액 문구
        TextView txtPlus2 = (TextView) findViewById(R.id.i_txt_goldstage_plus_2);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtPlus2,
			(int)(2 * mFactor), 0, 0, 0);
		txtPlus2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * mFactor));

        // 스테이지 플러스 문구 3
        TextView txtPlus3 = (TextView) findViewById(R.id.i_txt_goldstage_plus_3);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtPlus3,
			(int)(0 * mFactor), 0, 0, 0);
		txtPlus3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * mFactor));
	}

	// 도나 스테이지 팝업 표시
	private void showDonaStagePopup(int curPage){
		// Builds the stage popup arguments; the page constant only selects which URL string
		// resource goes in "url".
		Bundle args = new Bundle();
		String url = "";
		if(curPage == POPUP_STAGE_INFO){
			url = this.getString(R.string.DONASTAGE_INFO_URL);
		} else if(curPage == POPUP_STAGE_BONUS){
			url = this.getString(R.string.DONASTAGE_DETAIL_URL);
		} else if(curPage == POPUP_STAGE_POINT){
			url = this.getString(R.string.DONASTAGE_POINT_URL);
		} else{
			// nothing;
		}
		// 팝업 인자 설정
		args.putString("url", url);
		args.putBoolean("from_donashop", true);
		// Stage numbers, the plus flag and the star flag are added only after setStageInfo has
		// stored a released stage; otherwise the popup gets just the URL and the shop marker.
		if(this.vipStageInfo != null){
			args.putInt("this_month_stage_no",  this.vipStageInfo.this_month_stage_no);
			args.putInt("last_month_stage_no",  this.vipStageInfo.last_month_stage_no);

			args.putBoolean("donashop_royalplus",  this.isStagePlusDone);
			args.putBoolean("star_stage_on", this.vipStageInfo.star_stage_on);
		}
		// The same dialog id is used for all three pages.
		showDialog(58807, args);
	}
}
