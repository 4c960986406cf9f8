/*
 * Shows a purchase popup for one item taken from the intent extra "ba_o_purchase", filling its
 * name, description, images and price from the item's purchaseInfo and scaling each view to the
 * screen width against a 640-pixel base. onCreate stores the item before super.init(), and
 * fetchItemList and fitLayout read data without a null check of their own. The buy button runs
 * checkChildLock and then buyAction, which is empty here. closeActivity reacts to the billing
 * result. Items whose itemtype is "ticketama" get a taller layout and their own images, and action
 * number 7 switches them further to the event styling.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class EventShopActivity extends BillingCommonActivity {

    /**
     * Action number that selects the event ticketama variant; it is also built into image names
     * such as "bg_ticketama_7" and "img_yeniconB_7".
     */
    public static final int TIMEMACHINE_ACTION_NO = 7;
    public static final double FONT_RATE = 0.0015625;
    // Value passed to LayoutUtil for margins and sizes that are not set
    private static final int UNSPECIFIED = -100000;
    /**
     * The item on offer, read from the intent; it stays null when the extra is absent, and then
     * the buy button does nothing.
     */
    protected PlantM.Data data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_event_shop);

        // The extra is read before super.init(), so anything that init triggers already sees data.
        if ( getIntent() != null && getIntent().getExtras().containsKey( "ba_o_purchase" ) ) {
            this.data = (PlantM.Data) getIntent().getExtras().getSerializable( "ba_o_purchase" );
        }
        super.init();
    }

    @Override
    public void handleButtons(View v) {
        if(v.getId()==R.id.i_btn_close){
            // Closing reports RESULT_CANCELED to the caller before the screen goes away.
            setResult(RESULT_CANCELED);
            finish();
        }else if(v.getId()==R.id.i_btn_buy){
            // A buy tap with no item is ignored, so no child-lock check or purchase starts.
            if(data == null){
                return;
            }
            // The child-lock check runs before buyAction, which is empty in this class.
            checkChildLock();
            buyAction();
        }

    }

    @Override
    public void handlePopupButtons(View v,int userData,Object data) {
        DebugManager.printLog("------------- handlePopupButtons userData = "+userData+" ------------");
        // The base class handles the popup first; the negative button then also closes this
        // screen.
        super.handlePopupButtons(v,userData,data);
        if(v.getId()==R.id.i_btn_negative){
            finish();
        }
    }

    /**
     * The in-app setup, run and teardown hooks do nothing in this screen.
     */
    @Override
    protected void execInApp() {}
    @Override
    protected void initInApp() {}
    @Override
    protected void destroyInApp(){};
    @Override
    public void finish() {
        // Clears the child context that hideActivityBackground sets, before the normal finish.
        setChildContext(null);
        super.finish();
    }


    @Override
    public void closeActivity( int resultCode ) {
        DebugManager.printLog("---------------- closeActivity ------------------");
        // Only result code 28777 takes the success path; any other code is just logged. In both
        // cases super.closeActivity still runs afterwards with the same code.
        if ( resultCode == 28777 ) {
            DebugManager.printLog("---------------- EventShopActivity closeActivity - BILLING SUCCESS------------------");
        	PocketColonyDirector.getInstance().isNowNoCheckCommonMessage = true;
        	setResult(16);


            // After a successful purchase, "otonapack" passes the director's stored result string
            // to the native layer, "donabank" sends nothing, and every other type sends an empty
            // SET_CHECK_QUEST_QUEUE value.
            if(data.purchaseInfo.itemtype.equals("otonapack")){
                String otonaGachaPackResult = PocketColonyDirector.getInstance().getOtonaData();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OTONA_GACHA_PACK_RESULT_ITEMS.value(), otonaGachaPackResult);
            }else if(!data.purchaseInfo.itemtype.equals("donabank")){//ドナバンク以外の購入時

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "");
            }
            // finish runs before super.closeActivity, so the child context is already cleared when
            // the base class handles the result.
            finish();
        }else{
            DebugManager.printLog("---------------- closeActivity - BILLING FAIL------------------");
        }

        super.closeActivity( resultCode );

    }
    @Override
    protected void fetchItemList() {
        // With no purchaseInfo nothing is filled in, and the popup container is not switched to
        // VISIBLE here.
        if(data.purchaseInfo != null) {
            String itemtype = data.purchaseInfo.itemtype;
            int actionno = data.purchaseInfo.actionno;
            // isEventTicketama depends only on actionno, but the event styling below is applied
            // only inside the ticketama branch.
            final boolean isTicketama = "ticketama".equals(itemtype);
            final boolean isEventTicketama = actionno == TIMEMACHINE_ACTION_NO;
            ((TextView) findViewById(R.id.i_txt_name)).setText(data.purchaseInfo.disp);// サーバー指定のリソースを使用

            ((TextView) findViewById(R.id.i_txt_desc)).setText(data.purchaseInfo.desc);// サーバー指定のリソースを使用
            String imgPath = "";
        	if(isTicketama){
                ImageView bgImage = (ImageView) findViewById(R.id.bg_ticketama_img);
        		findViewById(R.id.bg_default).setVisibility(View.GONE);
        		// The event variant loads "bg_ticketama_7"; every other ticketama loads
        		// "bg_ticketama_2". The default background is hidden in both cases.
        		imgPath = PC_ItemFolderPolicy.getImagePathDirectShopWithName( isEventTicketama?"bg_ticketama_" +  TIMEMACHINE_ACTION_NO:"bg_ticketama_2");

                imageManager.findFromLocal(imgPath, bgImage, false);

                ImageView weditamaBgImage = (ImageView) findViewById(R.id.i_img_bg);
        		// The thumbnail name uses actionno directly, so actionno 3 loads
        		// "thumb_ticketama_3".
        		imgPath = PC_ItemFolderPolicy.getImagePathDirectShopWithName( "thumb_ticketama_" + String.valueOf(actionno));
                imageManager.findFromLocal(imgPath, weditamaBgImage, false);

                String msg = getString(R.string.ticketama_info_msg);
        		if(isEventTicketama){
        			msg = getString(R.string.eventticketama_info_msg);
        		}
                ((TextView) findViewById(R.id.i_txt_msg)).setText(msg);

        		// The event variant recolors the name, price, description and message texts and
        		// swaps in its own yen icon.
        		if(isEventTicketama){
        			((TextView)findViewById(R.id.i_txt_name)).setTextColor(Color.parseColor("#a4253a"));
        			((TextView)findViewById(R.id.i_txt_price)).setTextColor(Color.parseColor("#575757"));
        			((TextView)findViewById(R.id.i_txt_desc)).setTextColor(Color.parseColor("#575757"));
        			((TextView)findViewById(R.id.i_txt_msg)).setTextColor(Color.parseColor("#a39e84"));
                    ImageView yenImage = (ImageView) findViewById(R.id.i_img_yen);
        			imgPath = PC_ItemFolderPolicy.getImagePathDirectShopWithName( "img_yeniconB_" + TIMEMACHINE_ACTION_NO);
                    imageManager.findFromLocal(imgPath, yenImage, false);

        		}
        	}else{
                ((ImageView) findViewById(R.id.bg_ticketama_img)).setVisibility(View.GONE);
        		// Compares actionno with the enum ordinal, so reordering ACTION_NUMS changes which
        		// image is shown.
        		if(data.purchaseInfo.actionno == BillM.ACTION_NUMS.ACTION_HAARVEST_QUICK.ordinal()){
                    findViewById(R.id.i_img_bg).setBackgroundResource(R.drawable.img_quickgrow);
        		}else{
                    findViewById(R.id.i_img_bg).setBackgroundResource(R.drawable.img_magic);
        		}
        	}
        	findViewById(R.id.i_lay_pop_event_shop).setVisibility(View.VISIBLE);
        	// Free items get the free button and a price of 0, whatever purchaseInfo holds.
        	if(data.isfree){
                findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_free);
                ((TextView) findViewById(R.id.i_txt_price)).setText(String.valueOf(0));
        	}else{
                findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_buy_x);
                // When APPID equals the Google market id, price is shown; otherwise disp_price is
                // shown. "%,d" groups digits by locale, so 1200 becomes "1,200" in an English
                // locale.
                int price = getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET)) ? data.purchaseInfo.price : data.purchaseInfo.disp_price;
                String priceStr = String.format(Locale.getDefault(), "%,d", price);
                ((TextView) findViewById(R.id.i_txt_price)).setText(priceStr);
        	}
        }
    }
    @Override
    protected int makeUniqueReqCode() {
        Random rnd = new Random();
        // nextInt(Short.MAX_VALUE) gives 0 to 32766, so the code is 1 to 32767. A new Random is
        // created each call, so repeated codes are possible.
        return rnd.nextInt(Short.MAX_VALUE) + 1;
    }

    @Override
    protected void fitLayout() {
        // Every size below is a 640-wide design value times rate. On a 1080-pixel screen rate is
        // 1.6875, so 510 becomes 860 after the int cast truncates 860.625.
        float width = PC_Variables.getDisplayMetrics(null).screenWidth;
        float baseWidth = 640;
        double rate = width / baseWidth;
        boolean isTicketama = false;
        boolean isEventTicketama = false;
        // Without purchaseInfo both flags stay false and the regular layout is used.
        if(data.purchaseInfo != null) {
        	isTicketama = "ticketama".equals(data.purchaseInfo.itemtype);
        	isEventTicketama = data.purchaseInfo.actionno == TIMEMACHINE_ACTION_NO;
        }
        if(isTicketama){
        	// Ticketama popups are 665 and 600 tall against 520 and 500 for regular items; the
        	// widths are the same.
        	LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop_event_shop), (int) (510 * rate), (int) (665 * rate));
        	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (488 * rate), (int) (600 * rate));
        }else{
            LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop_event_shop), (int) (510 * rate), (int) (520 * rate));
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (488 * rate), (int) (500 * rate));
        }
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (488 * rate), (int) (180 * rate));
        // UNSPECIFIED fills the sides that this call leaves unset.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), UNSPECIFIED, (int) (10 * rate), UNSPECIFIED, UNSPECIFIED);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), (int) (488 * rate), UNSPECIFIED);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (488 * rate), (int) (30 * rate));
        // The ticketama background is sized for every item type; fetchItemList hides it for
        // non-ticketama items.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_ticketama_img), (int) (505 * rate), (int) (650 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_ticketama_img), UNSPECIFIED, (int) (20 * rate), UNSPECIFIED, UNSPECIFIED);   

        TextView nameText = (TextView) findViewById(R.id.i_txt_name);
        // Text sizes are in raw pixels and truncated to int, so 28 * 1.6875 = 47.25 becomes 47px.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * rate));
        if(isEventTicketama){
        	// Only the event variant also fixes the name box at 250 by 70 design units.
        	LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, nameText, UNSPECIFIED, (int) (65 * rate), UNSPECIFIED, (int) (10 * rate),(int) (250 * rate), (int) (70 * rate));
        }else{
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, nameText, UNSPECIFIED, (int) (65 * rate), UNSPECIFIED, (int) (10 * rate));
        }

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), (int) (158 * rate), (int) (142 * rate));
        if(isEventTicketama){
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), UNSPECIFIED, (int) (145 * rate), UNSPECIFIED, (int) (10 * rate));
        }else{
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), UNSPECIFIED, (int) (105 * rate), UNSPECIFIED, (int) (10 * rate));
        }
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_price_bg), (int) (158 * rate), (int) (56 * rate));
        if(isEventTicketama){
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_price_bg), UNSPECIFIED, (int) (300 * rate), UNSPECIFIED, (int) (30 * rate));
        }else{
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_price_bg), UNSPECIFIED, (int) (260 * rate), UNSPECIFIED, (int) (30 * rate));
        }

        TextView priceText = (TextView) findViewById(R.id.i_txt_price);
        if(isEventTicketama){
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * rate));
        }else{
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * rate));
        }
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, priceText, UNSPECIFIED, UNSPECIFIED, (int) (10 * rate), UNSPECIFIED);


        if(isEventTicketama){
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, priceText, (int) (30 * rate), UNSPECIFIED, (int) (10 * rate), UNSPECIFIED);
        }else{
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, priceText, (int) (30 * rate), UNSPECIFIED, (int) (10 * rate), UNSPECIFIED);
        }
        ImageView yenImage = (ImageView) findViewById(R.id.i_img_yen);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, yenImage, (int) (24 * rate), (int) (36 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, yenImage, (int) (20 * rate), UNSPECIFIED, UNSPECIFIED, UNSPECIFIED);


    	// This screen always shows the yen icon and hides the dona icon, whatever the item type.
    	yenImage.setVisibility(View.VISIBLE);
        ImageView donaImage = (ImageView) findViewById(R.id.i_img_dona);
    	donaImage.setVisibility(View.GONE);
    	if(isTicketama){

	        TextView descText = (TextView) findViewById(R.id.i_txt_desc);
	        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * rate));
	        if(isEventTicketama){
	            // The description's fourth margin value is 190 for the event variant, 210 for a
	            // regular ticketama and 130 for other items.
	            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, descText, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (190 * rate));
	        }else{
	            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, descText, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (210 * rate));
	        }

	        if(isEventTicketama){
	            // The buy button is 278 wide in every case; only its height differs, 80 for the
	            // event variant and 90 for a regular ticketama.
	            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_buy), UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (90 * rate), (int) (278 * rate), (int) (80 * rate));
	        }else{
	            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_buy), UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (90 * rate), (int) (278 * rate), (int) (90 * rate));
	        }

	        TextView msgText = (TextView) findViewById(R.id.i_txt_msg);
	        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * rate));
	        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, msgText, (int) (20 * rate), UNSPECIFIED, (int) (20 * rate), UNSPECIFIED);
    	}else{
            TextView descText = (TextView) findViewById(R.id.i_txt_desc);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * rate));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, descText, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (130 * rate));

            // Non-ticketama items keep the 80-high button but use a fourth margin of 20 instead of
            // 90.
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_buy), UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, (int) (20 * rate), (int) (278 * rate), (int) (80 * rate));
    	}

    	
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (72 * rate), (int) (78 * rate));
        // The close button is moved only for the event ticketama; other items keep its layout
        // position.
        if(isTicketama && isEventTicketama){
        	LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close),(int) (-2 * rate), (int) (24 * rate));
        }
	}

    protected void hideActivityBackground() {
        // Marks this activity as the child context, which finish clears again, then hides the
        // popup and shows the loading indicator.
        setChildContext(this);
        View eventShopActivity = findViewById(R.id.i_lay_pop_event_shop);
        if (eventShopActivity != null) {
        	eventShopActivity.setVisibility(View.GONE);
        }
        checkChildLock();
        showLoading(true,"");
        // buyAction runs one second later through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(() -> buyAction(),1000);
    }
    /**
     * Empty here, so neither the buy button nor the delayed call in hideActivityBackground starts
     * a purchase in this class.
     */
    protected void buyAction(){}

}
