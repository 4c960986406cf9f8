/*
 * Shows a campaign ticket purchase popup with a countdown to the campaign's end. fetchItemList
 * requests the ticket shop list and, on success, keeps it in ticketModel and calls setData, which
 * draws the popup and starts the countdown; a failure or unusable data instead shows a
 * notification dialog whose button closes the activity. When the countdown expires, the buy button
 * is disabled and the campaign banner is hidden. After a purchase, closeActivity sets a result for
 * the gacha shop and then either finishes or shows a stage dialog once a download completes.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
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
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class CampaignTicketShopActivity extends BillingCommonActivity {

	private SimpleDateFormat df = new SimpleDateFormat("ss", Locale.getDefault());
	/**
	 * Created by showTimeLimit and cancelled and cleared in finish.
	 */
	private CountDownTimer countdownTimer = null;
	/**
	 * Set only by a successful fetchItemList; handleButtons checks it for null before buying, and
	 * closeActivity reads its vipstage.
	 */
	protected GachaM.TicketShopListResultData ticketModel;
	/**
	 * Filled by closeActivity on the non-quest path; onRequestUiAction finishes instead of showing
	 * the stage dialog while it is still null.
	 */
	protected CommonMessageM donaStageDataMessage;
	private String strDate;
	/**
	 * Assigned in setData before showTimeLimit starts the timer, because onTick and onFinish write
	 * to it.
	 */
	private TextView txtTimer;

	@Override
	protected void fetchItemList() {

		// The popup stays hidden until setData has data to show.
		findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.GONE);

		GachaThread.ticketShopList(true, 0, new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				// View and dialog work is posted to the UI thread because the listener's callback
				// thread is not guaranteed to be it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (result.isSuccess() == true && obj != null) {
							showLoading(false, "");


							ticketModel = (GachaM.TicketShopListResultData) obj;

							// Only the first item's disp and productid are checked; if either is
							// missing, the server-error dialog is shown with user data 37721,
							// which handlePopupButtons turns into finish.
							if(ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.size() == 0
									|| ticketModel.ticketEventItem.get(0).disp == null || ticketModel.ticketEventItem.get(0).productid == null){
								final Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error), 1, 37721);
								showDialog(58787, bundle);
								return;
							}

							setData();
						}
						else {
							// Error code 1052 clears the gticket flag on the startup auth, but
							// only when that object exists.
							if(result.getEcode() == 1052 && PocketColonyDirector.getInstance().getStartUpAuth() != null) {
								PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
							}

							showLoading(false, "");

							// The dialog is skipped when the activity is already closing.
							if (isFinishing() == false) {
								final Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37729);
								showDialog(58787, bundle);
							}
						}
					}
				});
			}
		});

		// The loading indicator is shown after the request is sent and is hidden again in both
		// callback branches.
		showLoading(true, "");
	}

	private void setData(){

		final ImageView imageView = (ImageView) findViewById(R.id.i_img_bg);
		final String imgPath_bg = PC_ItemFolderPolicy.getImagePathTicketSetWithName("gachakenCP_bg");
		imageManager.findFromLocal(imgPath_bg, imageView, false);

		txtTimer = (TextView) findViewById(R.id.i_txt_time);

		findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.VISIBLE);

		// Needs txtTimer and ticketModel to be set, which the lines above and fetchItemList
		// guarantee.
		showTimeLimit();

		Button button_buy = (Button) findViewById(R.id.i_btn_buy);

		final String imgPathBuy = FileUtil.getDownloadRscDir() + PC_ItemFolderPolicy.getImagePathTicketSetWithName("gachakenCP_btn");
		// The button image is loaded synchronously from the download directory through a file URI.
		final Bitmap bmpBuy = ImageLoader.getInstance().loadImageSync("file://" + imgPathBuy);
		button_buy.setBackgroundDrawable(new BitmapDrawable(getResources(), bmpBuy));

		button_buy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The buy action fires on press, not release: the background is dimmed to half
				// alpha (128 of 255) and restored to 255 on ACTION_UP.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setVisibility(View.GONE);
					view.getBackground().setAlpha(128);
					view.setVisibility(View.VISIBLE);

					handleButtons(view);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setVisibility(View.GONE);
					view.getBackground().setAlpha(255);
					view.setVisibility(View.VISIBLE);
				}
				// Returning true consumes the whole touch sequence.
				return true;
			}
		});
	}

	public void showTimeLimit(){
		// The duration is endtime minus the current epoch milliseconds; if the campaign has
		// already ended, the duration is zero or negative and CountDownTimer calls onFinish right
		// away.
		countdownTimer = new CountDownTimer(ticketModel.gtcampaign.endtime - System.currentTimeMillis(), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining seconds are recomputed from the wall clock instead of from
				// millisUntilFinished. Example: 93784 s gives dsec 4 and 1563 minutes, which
				// becomes 26 hours 3 minutes, then 1 day 2 hours.
				long lastTime = (ticketModel.gtcampaign.endtime -  System.currentTimeMillis()) / 1000;
				int dsec = (int) (lastTime % 60);
				int dminutes = (int) (lastTime / 60);
				int dhours = 0;
				int ddays = 0;
				if (dminutes > 0) {
					dhours = dminutes / 60;
					dminutes = dminutes % 60;
				}
				if (dhours > 0) {
					ddays = dhours / 24;
					dhours = dhours % 24;
				}

				strDate = "";
				// At most the two largest nonzero units are shown, and zero units are skipped. The
				// example above shows only day and hour; 1 day 0 hours 5 minutes shows day and
				// minutes.
				int count = 0;

				if (ddays > 0) {
					strDate = getString(R.string.f_time_day, ddays);
					count += 1;
				}

				if (count < 2 && dhours > 0) {
					if (strDate.length() > 0) {
						strDate += " ";
					}
					strDate += getString(R.string.f_time_hour, dhours);
					count += 1;
				}

				if (count < 2 && dminutes > 0) {
					if (strDate.length() > 0) {
						strDate += " ";
					}
					strDate += getString(R.string.f_time_min, dminutes);
					count += 1;
				}

				if (count < 2 && dsec > 0) {
					if (strDate.length() > 0) {
						strDate += " ";
					}
					strDate += getString(R.string.f_time_sec, dsec);
				}
				// When every unit is zero, the text is empty.
				txtTimer.setText(strDate);
			}

			@Override
			public void onFinish() {
				// Greys out and disables the buy button, then tells the native side to hide the
				// campaign banner.
				final View buttonBuy = findViewById(R.id.i_btn_buy);
				buttonBuy.setBackgroundResource(R.drawable.btn_buy_grey);
				buttonBuy.setEnabled(false);
				txtTimer.setText(getString(R.string.l_buy_ticket_time_over));

				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_GTICKET_CAMPAIGN_BANNER.value(), "");
			}


		}.start();
	}

	/**
	 * [Event] BUY GTICKET
	 * @param ticketData GACHA TICKET SHOP LIST RESULT
	 */
	public void buyTicketAction(GachaM.TicketShopListResultData ticketData){
		return;
	}

	@Override
	protected void initInApp() {
		return;
	}

	@Override
	protected void destroyInApp() {
		return;
	}

	@Override
	protected void execInApp() {
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_campaign_ticket_shop);

		registerLayerActionListener();

		super.init();
	}

	@Override
	protected void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	public void handleButtons(final View view) {

		if (view.getId() == R.id.i_btn_close) {
			finish();
		} else if (view.getId() == R.id.i_btn_buy){
			// Ignores the press when no ticket list or no ticket items have been loaded.
			if(ticketModel == null || ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.size() <= 0){
				return;
			}

			// The child lock check runs before the purchase call.
			checkChildLock();

			buyTicketAction(ticketModel);
		}
		else if( view.getId() == R.id.i_btn_caution ){
			// The caution dialog is only opened while the activity is not finishing.
			if( isFinishing() != true ){
				final String title = CampaignTicketShopActivity.this.getString( R.string.l_gacha_caution_title );
				final String message = CampaignTicketShopActivity.this.getString(R.string.m_buy_ticket_caution);
				final Bundle bundle = CautionDialog.makeBundle( title, message );
				showDialog(58773, bundle);
			}
		}
	}

	@Override
	public void handlePopupButtons(View view, final int userData, final Object obj) {
		DebugManager.printLog("------------- handlePopupButtons userData = "+userData+" ------------");

		// The superclass handles the popup first; both error dialogs (37721, 37729) then close the
		// screen, and any other popup closes it only on its negative button.
		super.handlePopupButtons(view, userData, obj);

		if(userData == 37721){
			finish();
		}
		else if (userData == 37729) {
			finish();
		}
		else {
			if( view.getId() == R.id.i_btn_negative ){
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Stops further ticks from writing to txtTimer after the screen closes.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void closeActivity(int eventId) {
		// Event 28781 is handled as billing success: the campaign badge flag is cleared and saved,
		// the banner is hidden, and result code 20 routes the caller to the gacha shop without
		// shop mode.
		if(eventId == 28781){
			DebugManager.printLog("---------------- BILLING SUCCESS------------------");
			BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
			if(badgeM != null && badgeM.gticketCampaignFlag){
				badgeM.gticketCampaignFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo(badgeM);
			}

			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_GTICKET_CAMPAIGN_BANNER.value(), "");

			final Intent intent = new Intent();
			intent.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
			intent.putExtra("ba_shop_mode", false);
			this.setResult(20, intent);

			PocketColonyDirector.getInstance().setFlagGachaShop(true);
		}

		// With the quest flag set, the quest queue is checked natively and the screen closes.
		// Otherwise the stage message gets last_month_stage_no from ticketModel and is checked,
		// and its dialog is shown later in onRequestUiAction.
		if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "");
			finish();
		}
		else {
			donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage();
			donaStageDataMessage.data.last_month_stage_no = ticketModel.vipstage.last_month_stage_no;
			checkDonaStageFromCommonMessage(donaStageDataMessage);
		}
	}

	@Override
	public void handleDialogEvent(final AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, final int userData, final Object obj) {
		DebugManager.printLog("------- handleDialogEvent event_id = " + event + " ----------");
		// Closing the stage dialog closes this screen; other dialog events are ignored.
		if (event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE) {
			finish();
		}
	}

	@Override
	protected int makeUniqueReqCode() {
		final Random rand = new Random();
		// nextInt(32767) returns 0 to 32766, so request codes range from 1 to 32767.
		return rand.nextInt(32767) + 1;
	}

	@Override
	protected void fitLayout() {
		// Sizes are laid out for a 640-pixel-wide screen and scaled to the real width. On a
		// 1080-wide screen the scale is 1.6875, so the 558 outer width becomes (int) 941.6 = 941.
		final double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop_ticket_shop), (int)(558.0f * scale), (int)(916.0f * scale));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int)(534.0f * scale), (int)(892.0f * scale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), (int)(534.0f * scale), (int)(892.0f * scale));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(72.0f * scale), (int)(78.0f * scale));

		// -100000 keeps the existing margin
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_caution),
				(int)(20.0f * scale),
				(int)(20.0f * scale),
				-100000,
				-100000,
				(int)(70.0f * scale),
				(int)(74.0f * scale));

		final TextView txtTimeTitle = (TextView)findViewById(R.id.i_txt_time_title);
		txtTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21.0f * scale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txtTimeTitle, -100000, (int)(260.0f * scale), -100000, -100000);

		final TextView txtTime = (TextView)findViewById(R.id.i_txt_time);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(58.0f * scale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txtTime, -100000, (int)(280.0f * scale), -100000, -100000);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_buy),
				-100000,
				-100000,
				-100000,
				(int)(75.0f * scale),
				(int)(242.0f * scale),
				(int)(76.0f * scale));

	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... params) {
		DebugManager.printLog("---------------- onRequestUiAction action = " + action_id + " ------------------");
		switch (action_id) {
			// When the download finishes, the stage message is passed as userdata2 to dialog 58818
			// and the ticket popup is hidden.
			case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
				DebugManager.printLog("------------ ON_DOWNLOAD_WITH_KEY_COMPLETE ------------");
				showLoading(false, "");
				if (donaStageDataMessage == null) {
					finish();
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("userdata", 58818);
				bundle.putSerializable("userdata2", donaStageDataMessage);
				showDialog(58818, bundle);
				findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.GONE);
			}
			break;
		}
		// Runs for every action, after this screen's own handling.
		super.onRequestUiAction(action_id, params);
	}

}
