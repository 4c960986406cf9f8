/*
 * Fetches the gacha ticket shop list from the server and shows either a single first-purchase
 * ticket offer or a scrollable list of the available ticket sets. onCreate registers the layer
 * listener, sends page-view events and calls fetchItemList, whose callback switches to the UI
 * thread and either stores ticketModel and calls setData, or shows an error dialog whose event id
 * makes handlePopupButtons finish the activity. The buy button runs the child-lock check and then
 * buyTicketAction with the first ticket item. After billing, closeActivity clears the cached
 * ticket flag and badges, then either queues a quest check and finishes, or runs the dona stage
 * check. In that second case, ON_DOWNLOAD_WITH_KEY_COMPLETE shows the dona stage dialog and hides
 * the shop popup.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.TicketShopListAdapterV2;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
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

/**
 * ガチャちけっとのショップダイアログ
 *
 */
public class TicketShopListActivity extends BillingCommonActivity {

            /**
             * setDataOneTicket compares the server's integer tickettype with these ordinals (NONE
             * 0, SET_2 1, SET_6 2, SET_11 3, SET_20 4, SET_3 5, SET_13 6, SET_27 7), so reordering
             * or inserting constants changes which background a ticket gets.
             */
            public enum TicketType
            {
                TICKET_TYPE_NONE,     ///<-- チケットなし
                TICKET_TYPE_SET_2,     ///<-- 2枚以下
                TICKET_TYPE_SET_6,     ///<-- 6枚のセットタイプ
                TICKET_TYPE_SET_11,     ///<-- 11枚のセットタイプ
                TICKET_TYPE_SET_20,     ///<-- 20枚のセットタイプ
                TICKET_TYPE_SET_3,     //-- チケット初回購入
                TICKET_TYPE_SET_13, //-- チケット初回キャンペーン
                TICKET_TYPE_SET_27,
            };
    /**
     * Equals 1/640, the same base screen width that fitLayout and fitLayoutPurchaseTicketFirstTime
     * divide by.
     */
    public static final double FONT_RATE = 0.0015625;		// フォントレート
    //	データ
    protected CommonMessageM donaStageDataMessage;
    /**
     * Null until the shop list request succeeds; handleButtons checks it before buying, and
     * closeActivity reads its vipstage without a check.
     */
    protected GachaM.TicketShopListResultData ticketModel;
    /**
     * The filtered items handed to the list adapter; it stays null on the first-purchase layout.
     */
    protected List<GachaM.TicketShopListResultData.TicketEventItem> newTicketModels = null;
    @Override
    protected void fetchItemList() {
        // The result arrives through the listener, so the UI work is posted with runOnUiThread
        // because it touches views and shows dialogs.
        GachaThread.ticketShopList(false, 0, new PocketColonyListener(this,false){

            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if(result.isSuccess() && obj != null){
                            showLoading(false, "");
                            ticketModel = (GachaM.TicketShopListResultData)obj;

                            // Only the first item's disp and productid are checked, because the
                            // single-ticket layout reads exactly those; event id 37721 makes
                            // handlePopupButtons finish the activity when the dialog is answered.
                            if(ticketModel.ticketEventItem==null||ticketModel.ticketEventItem.size()==0||ticketModel.ticketEventItem.get(0).disp==null||ticketModel.ticketEventItem.get(0).productid==null)	//--- アプリで使うデータが存在しない
                            {
                                // エラーメッセージを表示と同時に購入ポップアップを終了する
                                Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error), 1, 37721);
                                showDialog(58787, b);
                                return;
                            }

                            setData(ticketModel);
                        }
                        else
                        {
                            // Error code 1052 clears the cached gticket flag for the gacha tab
                            // before the error dialog is shown.
                            if(result.getEcode()==1052)
                            {
                                // ガチャタブのキャッシュ情報を消す
                                if(PocketColonyDirector.getInstance().getStartUpAuth() != null){
                                    PocketColonyDirector.getInstance().getStartUpAuth().gticket=false;
                                }
                            }

                            showLoading(false, "");
                            // A dialog is only shown while the activity is not finishing, since it
                            // may already be closing when the response arrives.
                            if(!isFinishing()){
                                // エラーコードの情報で表示するエラーメッセージを切替する
                                String errorMsg = ErrorMessageUtil.makeErrorMessage(result);
                                Bundle b = NotificationDialog.makeBundle("",errorMsg, 1, 37729);
                                showDialog(58787, b);
                            }
                        }
                    }
                });
            }
        });
        // Loading starts after the request is issued; each callback branch hides it before any
        // dialog or layout change.
        showLoading(true, "");
    }

    @Override
    protected int makeUniqueReqCode() {
        // nextInt(32767) returns 0 to 32766, so adding 1 gives 1 to 32767 and never 0; for example
        // a draw of 0 yields 1.
        Random rand = new Random();
        return rand.nextInt(32767) + 1;
    }

    @Override
    public void handleButtons(View v) {
        if(v.getId() == R.id.i_btn_close)
        {
            finish();
        }else if(v.getId() == R.id.i_btn_buy)
        {
            // Without a loaded model that has at least one item, the buy button does nothing.
            if(ticketModel != null && ticketModel.ticketEventItem != null && ticketModel.ticketEventItem.size()>0)
            {
                // The child-lock check runs first, but its result is not consulted before
                // buyTicketAction receives the first item.
                this.checkChildLock();//子供ロックのチェック
                buyTicketAction(ticketModel.ticketEventItem.get(0));
            }
        }else if(v.getId() == R.id.i_btn_caution)
        {
            //何かあった時の為のサポートセンター誘導ポップアップ
            if(!isFinishing()){
                Bundle b = CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), getString(R.string.m_buy_ticket_caution));
                showDialog(58773, b);
            }
        }

    }

    @Override
    public void handlePopupButtons(View v, int event_id, Object obj) {
        DebugManager.printLog("------------- handlePopupButtons userData = "+event_id+" ------------");
        // The base handling runs first; then either error dialog id from fetchItemList (37721 or
        // 37729) or a negative button closes the shop.
        super.handlePopupButtons(v, event_id, obj);
        if (event_id == 37721) {
            finish();
            return;
        }
        if (event_id == 37729) {
            finish();
            return;
        }
        if (v.getId() == R.id.i_btn_negative)
        {
            finish();
        }

    }

    @Override
    public void closeActivity(int reqCode){
        // Both purchase request codes 28777 and 28780 clear the gticket flag and push badge state
        // to native code; only 28777 sets result 9.
        if(reqCode == 28777)
        {
            DebugManager.printLog("---------------- BILLING SUCCESS------------------");
            if(PocketColonyDirector.getInstance().getStartUpAuth() != null){
                PocketColonyDirector.getInstance().getStartUpAuth().gticket=false;
                BadgeUtil.getInstance().mergeToNative();
            }

            setResult(9);
        }

        if(reqCode == 28780){
            DebugManager.printLog("---------------- BILLING SUCCESS------------------");

            if(PocketColonyDirector.getInstance().getStartUpAuth() != null){
                PocketColonyDirector.getInstance().getStartUpAuth().gticket=false;
                BadgeUtil.getInstance().mergeToNative();
            }

            // For 28780, the saved badge topic flag is written back only when it was set, which
            // avoids a needless save.
            BadgeM cacheVersion = BadgeUtil.getInstance().getBadgeInfo();
            if(cacheVersion.gtopicFlag){
                cacheVersion.gtopicFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(cacheVersion);
            }
        }

        // With the quest fix flag on, the quest queue is checked and the shop closes. Otherwise
        // the dona stage check copies last_month_stage_no from ticketModel, so that branch needs a
        // successful fetch first.
        if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "");
            finish();
        }else {
            // ドナステージをチェックする
            donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage();
            donaStageDataMessage.data.last_month_stage_no = ticketModel.vipstage.last_month_stage_no;
            this.checkDonaStageFromCommonMessage(donaStageDataMessage);
        }

        // The base closeActivity runs for every request code, after the handling above.
        super.closeActivity(reqCode);

    }

    @Override
    public void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent dialogEvent, final int event_id, Object obj) {
        DebugManager.printLog("------- handleDialogEvent event_id = "+dialogEvent+" ----------");
        // Closing the dona stage dialog also ends the shop, because its popup was hidden when that
        // dialog opened.
        if(dialogEvent == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE){
            finish();
        }
    }

    // TicketShopListActivityの独自処理
    public void onBuyDona(View v)
    {
    }

    public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem item){ }

    @Override
    protected void execInApp() {
    }

    @Override
    protected void destroyInApp() {
    }

    @Override
    protected void initInApp() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adjustイベント測定
        super.onCreate(savedInstanceState);
        // The listener is registered here and again in onResume, so UI actions are received after
        // the activity returns to the foreground.
        registerLayerActionListener();
        // kpi_pageview_gacha_ticket_shop
        AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewGachaTicketShop("");
        // Records the ticket shop as the current page for later events.
        AdjustSDKEventHelper.getInstance().adjustSdkSetKpiPageCurrentAction("GachaTicketShop");
        fetchItemList();
    }

    @Override
    protected void onResume() {
        registerLayerActionListener();
        super.onResume();
    }

    //	 デフォルトのダイアログ＞一枚だけをの場合
    private void setDataOneTicket(GachaM.TicketShopListResultData ticketModel) {
        String imagePath;
        int tickettype;
        // First-time buyers get a fixed background image; other buyers get one chosen from the
        // first item's ticket type.
        if(ticketModel.is_purchase_ticket_first_time){
            imagePath = PC_ItemFolderPolicy.getImagePathTicketSetWithName("popup_gachakenset_first_time");
        }else{
            tickettype = ticketModel.ticketEventItem.get(0).tickettype;
            // Types that share a background are folded together: 5 (SET_3) becomes 1, 6 (SET_13)
            // becomes 3 and 7 (SET_27) becomes 4, while 1 to 4 stay as they are. A type of 0 or
            // less gives an empty image path.
            if(tickettype > 0){
                // 同じ背景を使うチケットタイプをまとめる
                if((tickettype == TicketType.TICKET_TYPE_SET_2.ordinal()||(tickettype==TicketType.TICKET_TYPE_SET_3.ordinal())))
                {
                    tickettype = TicketType.TICKET_TYPE_SET_2.ordinal();
                }else if(tickettype == TicketType.TICKET_TYPE_SET_11.ordinal() || tickettype==TicketType.TICKET_TYPE_SET_13.ordinal()){
                    tickettype = TicketType.TICKET_TYPE_SET_11.ordinal();
                }else if(tickettype==TicketType.TICKET_TYPE_SET_20.ordinal()||tickettype==TicketType.TICKET_TYPE_SET_27.ordinal()){
                    tickettype=TicketType.TICKET_TYPE_SET_20.ordinal();
                }
                imagePath = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(tickettype);
            }else{
                imagePath = "";
            }
        }

        ImageView i_img_bg = (ImageView) findViewById(R.id.i_img_bg);
        imageManager.findFromLocal(imagePath,i_img_bg,false);
        // With a bonus, the item name and bonus count are built as HTML in two font colors and
        // rendered through Html.fromHtml; otherwise the plain name is shown.
        if(ticketModel.bonusTicketCnt > 0)
        {
            // チケットの通常表示
            StringBuilder builder = new StringBuilder();
            builder.append("<font color=#6E3A03>");
            builder.append(ticketModel.ticketEventItem.get(0).disp);
            builder.append("</font>");
            builder.append("<font color=#D84D3D>");
            // ボーナス分を表示する
            String bonusStr = getString(R.string.l_gacha_ticket_bonus_count,ticketModel.bonusTicketCnt);
            builder.append(bonusStr);
            builder.append("</font>");
            ((TextView) findViewById(R.id.i_txt_name)).setText(Html.fromHtml(builder.toString()));
        }
        else
        {
            ((TextView) findViewById(R.id.i_txt_name)).setText(ticketModel.ticketEventItem.get(0).disp);
        }

        // The price field depends on the store build: the Google market build shows price, the au
        // market build shows disp_price, and any other build leaves the text unchanged.
        if(getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET)))
        {
            ((TextView) findViewById(R.id.i_txt_price)).setText(getString(R.string.l_price_yen, ticketModel.ticketEventItem.get(0).price));
        }
        else if(getString(R.string.APPID).equals(getString(R.string.APPID_AUMARKET)))
        {
            ((TextView) findViewById(R.id.i_txt_price)).setText(getString(R.string.l_price_yen, ticketModel.ticketEventItem.get(0).disp_price));
        }
        findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.VISIBLE);
    }

    // デフォルトのダイアログ＞リストに複数枚がある場合
    private void setData(GachaM.TicketShopListResultData ticketModel) {

        // setContentView has to run before the fit methods and findViewById, since they look up
        // views in the chosen layout.
        if(ticketModel.is_purchase_ticket_first_time)
        {
            // ガチャ一回限りのチケットセットの表示
            setContentView(R.layout.scr_act_ticket_shop);
            fitLayoutPurchaseTicketFirstTime();
            setDataOneTicket(ticketModel);
        }
        else
        {
            // ガチャチケットのリスト表示
            setContentView(R.layout.scr_act_ticket_shop_list);
            fitLayout();

            // 表示するチケットセットのモデルを生成する
            newTicketModels = new ArrayList<GachaM.TicketShopListResultData.TicketEventItem>();
            for(GachaM.TicketShopListResultData.TicketEventItem item: ticketModel.ticketEventItem)
            {
                // 以下の場合、表示しない
                // item が null
                // item.productid が無い
                // item.available　が falseの場合
                if(item != null && item.productid != null && item.available)
                {
                    newTicketModels.add(item);
                }
            }

            // 取得したチケットモデル分表示する
            ListView lv = (ListView) findViewById(R.id.i_gacha_ticket_list);
            // The bonus count is passed to the adapter so it can label the rows.
            TicketShopListAdapterV2 adapter = new TicketShopListAdapterV2(this,imageManager,newTicketModels,ticketModel.bonusTicketCnt);

            lv.setAdapter(adapter);
            lv.setDividerHeight(0);

            // Cache hint, fading edges, scrolling cache and selector are all cleared or made
            // transparent so the list draws flat over the popup background.
            lv.setCacheColorHint(0);
            lv.setFadingEdgeLength(0);
            lv.setVerticalFadingEdgeEnabled(false);
            lv.setScrollingCacheEnabled(false);
            lv.setSelector(new ColorDrawable(0));

            findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.VISIBLE);
        }

        // initInApp runs only after either layout has been built and filled.
        initInApp();
    }

    protected void fitLayoutPurchaseTicketFirstTime(){
        // 押しポップアップだけあわせる
        double rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        LayoutUtil.LayoutType t = LayoutUtil.LayoutType.VIEWGROUP;
        LayoutUtil.setSize(t, findViewById(R.id.i_lay_pop_ticket_shop), (int)(512.0f*rate), (int)(624.0f*rate));
        t = LayoutUtil.LayoutType.FRAME;
        LayoutUtil.setSize(t, findViewById(R.id.i_lay_pop), (int)(488.0f*rate), (int)(606.0f*rate));
        LayoutUtil.setSize(t, findViewById(R.id.i_img_bg), (int)(488.0f*rate), (int)(606.0f*rate));
        LayoutUtil.setSize(t, findViewById(R.id.i_btn_close), (int)(72.0f*rate), (int)(78.0f*rate));

        // 説明タブ
        t = LayoutUtil.LayoutType.FRAME;
        // Only the two leading margins and the size are scaled values; the other arguments are
        // passed as the same constant used throughout these layout calls.
        LayoutUtil.setMarginAndSize(t, findViewById(R.id.i_btn_caution), (int)(20.0f*rate), (int)(20.0f*rate), -100000, -100000, (int)(70.0f*rate), (int)(74.0f*rate));

        // 商品の名前と情報
        TextView i_txt_name= (TextView)findViewById(R.id.i_txt_name);
        // Text sizes use pixel units so they scale with the same rate as the views; at rate 1.6875
        // the 24 design size becomes 40 pixels.
        i_txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(24.0f*rate));
        LayoutUtil.setMargin(t, i_txt_name, -100000, -100000, -100000, (int)(190.0f*rate));

        // 商品のお値段
        TextView i_txt_price = (TextView) findViewById(R.id.i_txt_price);
        i_txt_price.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(24.0f*rate));
        LayoutUtil.setMargin(t, i_txt_price, -100000, -100000, -100000, (int)(164.0f*rate));

        // 購入ボタン
        LayoutUtil.setMarginAndSize(t, findViewById(R.id.i_btn_buy), -100000, -100000, -100000, (int)(50.0f*rate), (int)(278.0f*rate), (int)(80.0f*rate));
    }

    @Override
    protected void fitLayout(){
        // サイズレートの制作
        double rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        LayoutUtil.LayoutType t = LayoutUtil.LayoutType.VIEWGROUP;
        LayoutUtil.setSize(t, findViewById(R.id.i_lay_pop_ticket_shop), (int)(638.0f*rate), (int)(869.0f*rate));
        t = LayoutUtil.LayoutType.FRAME;
        LayoutUtil.setSize(t, findViewById(R.id.i_lay_pop), (int)(638.0f*rate), (int)(869.0f*rate));
        LayoutUtil.setSize(t, findViewById(R.id.i_img_bg), (int)(638.0f*rate), (int)(869.0f*rate));
        LayoutUtil.setMarginAndSize(t, findViewById(R.id.i_btn_close), -100000, (int)(15.0f*rate), -100000, -100000, (int)(72.0f*rate), (int)(78.0f*rate));

        LayoutUtil.setMarginAndSize(t, findViewById(R.id.i_btn_caution), (int)(29.0f*rate), (int)(62.0f*rate), -100000, -100000, (int)(70.0f*rate), (int)(74.0f*rate));

        ListView lv = (ListView) findViewById(R.id.i_gacha_ticket_list);
        // The list is placed 250 design pixels down and sized 598 by 520, so its rows scroll
        // inside the popup background.
        LayoutUtil.setMarginAndSize(t, lv, (int)(20.0f*rate), (int)(250.0f*rate), -100000, -100000, (int)(598.0f*rate), (int)(520.0f*rate));

        // The background is loaded here, unlike the first-purchase layout, whose image is chosen
        // per ticket type in setDataOneTicket.
        String imagePath = PC_ItemFolderPolicy.getImagePathTicketSetWithName("win_gachaSet");
        ImageView i_img_bg = (ImageView) findViewById(R.id.i_img_bg);
        imageManager.findFromLocal(imagePath,i_img_bg,false);
    }

    @Override
    protected void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID action_id,Object ...args ) {
        DebugManager.printLog("---------------- onRequestUiAction action = "+action_id+" ------------------");
        switch (action_id) {
            case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
                DebugManager.printLog("------------ ON_DOWNLOAD_WITH_KEY_COMPLETE ------------");
                // Loading started for the dona stage download is hidden before the result dialog
                // appears.
                this.showLoading(false, "");
                if(donaStageDataMessage==null){
                    this.finish();
                }
                // Dialog 58818 receives the dona stage message in its bundle, and the shop popup
                // is hidden so only that dialog stays visible.
                Bundle b = new Bundle();
                b.putInt("userdata", 58818);
                b.putSerializable("userdata2", donaStageDataMessage);
                this.showDialog(58818, b);
                ((FrameLayout) findViewById(R.id.i_lay_pop_ticket_shop)).setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
        // Every action, handled or not, is passed on to the base class.
        super.onRequestUiAction(action_id, args);
    }

    // copy メソッド
    public List<GachaM.TicketShopListResultData.TicketEventItem> deepCopy(List<GachaM.TicketShopListResultData.TicketEventItem> original) throws IOException, ClassNotFoundException {
        // 元のリストを書き込むためのByteArrayOutputStream
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // ObjectOutputStreamで書き込む
        ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);
        // Writing the list and reading it back yields new list and item objects with no shared
        // references; this needs the list and items to be Serializable, or an IOException is
        // thrown.
        objOutStream.writeObject(original);

        // 同じリストを復元するためのByteArrayInputStreamを生成
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
        // ObjectInputStreamで読み込む
        ObjectInputStream objInStream = new ObjectInputStream(inputStream);
        @SuppressWarnings("unchecked")
        List<GachaM.TicketShopListResultData.TicketEventItem> copy = (List<GachaM.TicketShopListResultData.TicketEventItem>) objInStream.readObject();

        return copy;
    }
}
