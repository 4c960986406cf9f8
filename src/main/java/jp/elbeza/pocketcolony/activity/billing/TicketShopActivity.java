/*
 * Shows a ticket-set shop popup: it requests the shop list through GachaThread and waits with a
 * loading indicator. On the UI thread it then either shows an error dialog or fills the
 * background, description and price from the first entry of ticketEventItem. The popup stays
 * hidden until setData makes it visible, and fitLayout scales every view from a 640-pixel-wide
 * design. When a billing result code arrives, closeActivity clears the startup-auth ticket flag
 * and may clear a badge flag. It then either queues a quest check and finishes, or stores a dona
 * stage message that the download-complete action later shows in a dialog.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class TicketShopActivity extends BillingCommonActivity{

	/**
	 * チケットセットの種類（ordinal がサーバの tickettype と対応する）
	 */
	public enum TicketType {
		/**
		 * New constants must be appended after the last one, because setData compares the server
		 * tickettype against these ordinals (NONE is 0, SET_27 is 7).
		 */
		TICKET_TYPE_NONE,
		TICKET_TYPE_SET_2,
		TICKET_TYPE_SET_6,
		TICKET_TYPE_SET_11,
		TICKET_TYPE_SET_20,
		TICKET_TYPE_SET_3,
		TICKET_TYPE_SET_13,
		TICKET_TYPE_SET_27,
	}
	
	/**
	 * Equals 1/640, the same design width that fitLayout divides by.
	 */
	public static final double FONT_RATE = 0.0015625;

	/**
	 * Null until fetchItemList succeeds, and the buy button ignores presses while it is null.
	 */
	protected GachaM.TicketShopListResultData ticketModel;

	/**
	 * Written in closeActivity only when the quest-fix flag is off, and read by
	 * ON_DOWNLOAD_WITH_KEY_COMPLETE to fill the dialog.
	 */
	protected CommonMessageM donaStageDataMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// The layout must be inflated before any findViewById call made later by setData,
		// fitLayout or the button handlers.
		setContentView( R.layout.scr_act_ticket_shop );
		registerLayerActionListener();
		super.init();
	}

	@Override
	protected void onResume() {

		// The listener is registered again on every resume, before the base class resumes.
		registerLayerActionListener();
		super.onResume();
	}
	
	@Override
	public void handleButtons(View view) {
		if( view.getId() == R.id.i_btn_close ){

			finish();
		}else if( view.getId() == R.id.i_btn_buy  ){
			if( ticketModel == null )
				return;
			// A list with no entries makes the buy button do nothing.
			if( ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.size() <= 0)
				return;
			
			// checkChildLock runs first, but buyTicketAction is called right after it whatever the
			// check does here.
			checkChildLock();
			
			buyTicketAction( ticketModel );

		}else if( view.getId() == R.id.i_btn_caution ){
			// No caution dialog is opened while the activity is already closing.
			if( this.isFinishing() == false )
				showDialog( 58773, CautionDialog.makeBundle( getString( R.string.l_gacha_caution_title ),getString( R.string.m_buy_ticket_caution )) );
		}
	}
	
	@Override
	public void handlePopupButtons( View view, int userdata, Object userdata2 ){
		DebugManager.printLog("------------- handlePopupButtons userData = " + userdata + " ------------" );
		super.handlePopupButtons( view, userdata, userdata2 );
		// 37721 is the userdata of the malformed-list dialog and 37729 that of the fetch-error
		// dialog in fetchItemList, so dismissing either one closes the shop, as does any negative
		// button.
		if( userdata == 37721 ){
			finish();
		}else if( userdata == 37729 ){
			finish();
		}else if( view.getId() == R.id.i_btn_negative ){
			finish();
		}
	}

	@Override
	public void closeActivity(int resultCode ) {
		// Result 28777 clears the gticket flag, pushes badge state to native and returns result 9
		// to the caller.
		if( resultCode == 28777 ){
			DebugManager.printLog("---------------- BILLING SUCCESS------------------" );
			if( PocketColonyDirector.getInstance().getStartUpAuth() != null ){
				PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
				BadgeUtil.getInstance().mergeToNative();
			}
			setResult(9);
		}
		// Result 28780 does the same flag clearing without setting a result, and also clears
		// gtopicFlag and saves the badge only when that flag was set.
		if( resultCode == 28780 ){
			DebugManager.printLog("---------------- BILLING SUCCESS------------------" );
			if( PocketColonyDirector.getInstance().getStartUpAuth() != null ){
				PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
				BadgeUtil.getInstance().mergeToNative();
			}
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if( badge != null && badge.gtopicFlag == true){
				badge.gtopicFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo( badge );
			}
		}
		
		// This step runs for every result code. With the flag on, the shop finishes at once;
		// otherwise the dona stage message is kept and checked, and super.closeActivity runs in
		// both cases.
		if( PocketColonyDirector.__QUEST_FIX_2017_ENABLED ){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "" );
			finish();
		}else{
			donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage();
			checkDonaStageFromCommonMessage( donaStageDataMessage );
		}
		
		super.closeActivity(resultCode);
	}
	
	@Override
	public void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userdata, Object extradata) {
		DebugManager.printLog("------- handleDialogEvent event_id = " + event_id + " ----------");
		// Only CLOSE_DONA_STAGE closes the shop, and all other dialog events are ignored here.
		if( event_id == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE ){
			finish();
		}
	}

	
	@Override
	protected void fetchItemList(){

		// Hidden first so that no stale or empty popup shows while the request runs.
		findViewById( R.id.i_lay_pop_ticket_shop ).setVisibility(View.GONE);
		GachaThread.ticketShopList( false, 0, new PocketColonyListener( this, false ) {
			
			@Override
			protected void onComplete(final JsonResultModel model, final Object data) {
				// UI work is posted to the main thread because the listener callback is not
				// assumed to run on it.
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						if( model.isSuccess() && data != null ){
							showLoading( false, "" );
							ticketModel = (GachaM.TicketShopListResultData)data;
							
							// Only the first item is validated, since setData reads only item 0.
							if( ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.size() == 0 || ticketModel.ticketEventItem.get(0).disp == null || ticketModel.ticketEventItem.get(0).productid == null ){
								Bundle	bundle	=	NotificationDialog.makeBundle( "", getString( R.string.m_common_server_error ), 1, 37721 );
								showDialog( 58787 , bundle );
							}else{
								setData( ticketModel );
							}
						}else{
							// Error code 1052 also clears the ticket flag before the error dialog
							// is shown.
							if( model.getEcode() == 1052 && PocketColonyDirector.getInstance().getStartUpAuth() != null ){
								PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
							}
							
							showLoading( false, "" );
							if( isFinishing() == false ){
								Bundle bundle	=	NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage( model ), 1, 37729  );
								showDialog( 58787 , bundle );
							}
						}
					}
				});
			}
		});
		// The loading indicator is turned on after the request starts, and both callback branches
		// turn it off.
		showLoading( true, "" );
	}
	
	private void setData(final GachaM.TicketShopListResultData readyModel) {

		// 背景画像セット
		ImageView bgImage	=	(ImageView)findViewById( R.id.i_img_bg );
		String	bgPath		=	"";
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		// The first-purchase background overrides any tickettype-based background.
		if( badge != null && badge.is_purchase_ticket_first_time == true){
			bgPath = PC_ItemFolderPolicy.getImagePathTicketSetWithName("popup_gachakenset_first_time");
		}else{
			int i = readyModel.ticketEventItem.get(0).tickettype;
			
			// A tickettype of 0 or below picks no tickettype-based background.
			if(  i > 0 ){
				
				// Each larger set shares the background of its paired set. For example, tickettype
				// 6 (SET_13) uses the image for ordinal 3 (SET_11), while 2 (SET_6) and any value
				// above 7 use their own number.
				if( i == TicketType.TICKET_TYPE_SET_2.ordinal() || i == TicketType.TICKET_TYPE_SET_3.ordinal() ){
					// 例外
					bgPath = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(TicketType.TICKET_TYPE_SET_2.ordinal());
				}else if( i == TicketType.TICKET_TYPE_SET_11.ordinal() || i == TicketType.TICKET_TYPE_SET_13.ordinal() ){
					bgPath = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(TicketType.TICKET_TYPE_SET_11.ordinal());
				}else if( i == TicketType.TICKET_TYPE_SET_20.ordinal() || i == TicketType.TICKET_TYPE_SET_27.ordinal() ){
					bgPath = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(TicketType.TICKET_TYPE_SET_20.ordinal());
				}else{
					bgPath = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(i);
				}
			}
		}
		imageManager.findFromLocal( bgPath, bgImage, false );	
		
		TextView txt	=	(TextView)findViewById(R.id.i_txt_name);
		// ダイアログ紹介文
		if( readyModel.bonusTicketCnt > 0){
			String str	=	"<font color=#6E3A03>" + readyModel.ticketEventItem.get(0).disp + "</font>" + "<font color=#D84D3D>" + getString( R.string.l_gacha_ticket_bonus_count, readyModel.bonusTicketCnt ) + "</font>";
			txt.setText( Html.fromHtml( str ) );
		}else{	
			txt.setText( readyModel.ticketEventItem.get(0).disp );
		}
		
		// マーケットごとに表示価格を切り替える
		if( getString(R.string.APPID).equals( getString(R.string.APPID_GOOGLEMARKET ) )){
			txt = (TextView)findViewById( R.id.i_txt_price );
			txt.setText( getString( R.string.l_price_yen, readyModel.ticketEventItem.get(0).price ) );
		}else if( getString(R.string.APPID).equals( getString(R.string.APPID_AUMARKET ) )){
			txt = (TextView)findViewById( R.id.i_txt_price );
			txt.setText( getString( R.string.l_price_yen, readyModel.ticketEventItem.get(0).disp_price ) );
		}
		findViewById( R.id.i_lay_pop_ticket_shop ).setVisibility(View.VISIBLE);
	}
	
	

	/**
	 * Has an empty body, so in this class a buy press does nothing beyond checkChildLock.
	 */
	public void buyTicketAction( GachaM.TicketShopListResultData ticketModel ){
		
	}

	
	@Override
	protected int makeUniqueReqCode() {
		// nextInt(Short.MAX_VALUE) yields 0 to 32766, so the code is always 1 to 32767, positive
		// and within 16 bits.
		return 	new Random().nextInt( Short.MAX_VALUE ) +1;
	}

	@Override
	protected void fitLayout() {

		// Every size is a design pixel value times rate. On a 1080-pixel-wide screen rate is
		// 1.6875, so the outer popup becomes 864 by 1053 pixels.
		double rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		int margin;
		int size;
		LayoutUtil.setSize( LayoutUtil.LayoutType.VIEWGROUP, findViewById( R.id.i_lay_pop_ticket_shop ), (int)( 512 * rate ), (int)( 624 * rate ) );
		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_lay_pop ), (int)( 488 * rate ), (int)( 606 * rate ) );
		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_img_bg ), (int)( 488 * rate ), (int)( 606 * rate ) );
		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_btn_close ), (int)( 72 * rate ), (int)( 78 * rate ) );

		// -100000 はその値を変更しないことを表す
		size = (int)( 70 * rate );
		margin = (int)(20 * rate);
		LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_btn_caution ), margin, margin, -100000, -100000, size, (int)( 74 * rate ) );

		// The name and price share one pixel size, set in COMPLEX_UNIT_PX so density does not
		// scale it again.
		size = (int)( 24 * rate );
		TextView txtName = (TextView)findViewById( R.id.i_txt_name );
		txtName.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
		LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, txtName, -100000, -100000, -100000, (int)( 190 * rate ) );

		TextView txtPrice = (TextView)findViewById( R.id.i_txt_price );
		txtPrice.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
		LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, txtPrice, -100000, -100000, -100000, (int)( 164 * rate ) );

		size = (int)( 80 * rate );
		// Only one margin of the buy button is set, and its size comes from 278 by 80 design
		// pixels.
		LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME, findViewById( R.id.i_btn_buy ), -100000, -100000, -100000, (int)( 50 * rate ), (int)( 278 * rate ), size );

	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... data) {
		
		DebugManager.printLog("---------------- onRequestUiAction action = " + action + " ------------------" );
		Bundle bundle;
		FrameLayout frame;
		switch (action) {
		
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:{
			
			DebugManager.printLog( "------------ ON_DOWNLOAD_WITH_KEY_COMPLETE ------------" );
			// Loading is hidden before the dona stage dialog 58818 is opened with the stored
			// message, and the shop popup is then hidden behind it.
			showLoading( false, "" );
			if( donaStageDataMessage == null ){
				finish();
			}
			
			bundle	=	new Bundle();
			bundle.putInt( "userdata", 58818 );
			bundle.putSerializable( "userdata2", donaStageDataMessage );
			showDialog( 58818, bundle );
			frame = (FrameLayout)findViewById( R.id.i_lay_pop_ticket_shop );
			frame.setVisibility( View.GONE );
		}
		
		break;

		default:
			break;
		}
		
		// The base class still receives every action, including the one handled above.
		super.onRequestUiAction(action, data);
	}

	@Override
	protected void initInApp(){}

	@Override
	protected void destroyInApp(){}

	@Override
	protected void execInApp(){}
}
