/*
 * Runs ticket purchases in the shop list through the au ALML billing client. initInApp binds the
 * shared ALMLManager and, when no purchase is in progress, asks for a receipt confirmation to pick
 * up earlier purchases. A tap on a ticket's cost view starts this chain: buyTicketAction, then
 * getClientTxID, which asks the server for an xcno through BillThread, then issueReceipt. The ALML
 * callback hands each result to the UI thread, where the receipt is parsed, verified, saved to the
 * manager's retry list and charged. The BillingUtility billing flag acts as a shared lock; every
 * failure path and every popup button clears it. mItemId and mCommodityId are taken from the first
 * receipt and used later by handlePopupButtons.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.TicketShopListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class AUTicketShopListActivity extends TicketShopListActivity {

    /**
     * Shared singleton from ALMLManager.getInstance(). It parses receipts, verifies signatures,
     * keeps the retry list and starts the dona charge.
     */
    protected ALMLManager mAlmlMng;
    /**
     * Client taken from mAlmlMng once the context is set; every issue, confirm and invalidate
     * request goes through it.
     */
    protected ALMLClient mALMLClient;

    /**
     * Client transaction id returned by the registchargeinfo call. It is passed to issueReceipt
     * together with the product id.
     */
    private String xcno;
    /**
     * Item id from the first parsed receipt. invalidateItem uses it when the popup buttons 37675
     * or 37743 are pressed.
     */
    private String mItemId;
    /**
     * Commodity id from the first verified receipt. On button 37675 it is the key that removes the
     * saved receipt from the manager's retry list.
     */
    private String mCommodityId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initInApp() {

        // The context must be set before getALMLClient and bind are called, so the manager works
        // against this activity.
        mAlmlMng = ALMLManager.getInstance();
        mAlmlMng.setContext(this);
        mALMLClient = mAlmlMng.getALMLClient();

        boolean bNeedSleep = false;
        // bind() returning false means the client is not ready. In that case the shop shows a
        // load-failure dialog and no receipt request is made.
        bNeedSleep         = !mAlmlMng.bind();

        if(bNeedSleep) {
            BillingUtility.makeFile("[AU]AUTicketShopActivity === not initialized === ", true);
            if(!isFinishing()){
                showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail)));
            }
        } else {
            BillingUtility.makeFile("[AU]AUTicketShopActivity === initialized === ", true);

            // Confirmation runs only when no purchase is in progress. This stops a pending confirm
            // callback from competing with an issue callback that is already under way.
            if ( !BillingUtility.isBilling() ) {
                mALMLClient.confirmReceipt(this.getPackageName(), mItemReceiptCallback, "", "", "", 1);
            }
        }
    }

    @Override
    public void destroyInApp()
    {
        // Log files are removed before the client is unbound. Any upload has to happen earlier,
        // from handlePopupButtons.
        BillingUtility.removeAllFiles();
        mALMLClient.unbind();
    }

    @Override
    public void handlePopupButtons(View v, int button_id , Object tag) {
        // Every popup button releases the billing flag first, so a new purchase can start after
        // any dialog is dismissed.
        BillingUtility.setBilling(false);

        // This branch ends the activity itself and returns before super.handlePopupButtons runs.
        // It invalidates the item, drops the saved receipt, clears the startup ticket badge and
        // pushes a quest-queue check to native code.
        if (button_id == 37675) {
            BillingUtility.makeFile("[AU]AUTicketShopActivity === invalied item === ", true);
            BillingUtility.makeFile("[AU]AUTicketShopActivity invalidateItem invalidate item id  == : " + mItemId, true);
            //-- add invalidate item
            mALMLClient.invalidateItem(this.getPackageName(), mItemReceiptCallback, mItemId, "", "");

            // The retry-list entry is removed only when a commodity id was captured from a
            // verified receipt.
            if (mCommodityId != null && mCommodityId.length() > 0) {
                mAlmlMng.deleteRetryList(mCommodityId);
            }

            // getStartUpAuth() can be null. The badge is merged to native only after gticket has
            // been cleared.
            if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
                PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
                BadgeUtil.getInstance().mergeToNative();
            }
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
            finish();
            return;

        } else if (button_id == 37743) {
            //-- invalidate item
            BillingUtility.makeFile("[AU]AUTicketShopActivity === already purchased -> go invalidateItem === ", true);
            // Unlike 37675, this button invalidates the item but leaves the retry list and badge
            // alone, and then falls through to super.
            mALMLClient.invalidateItem(this.getPackageName(), mItemReceiptCallback, mItemId, "", "");

            BillingUtility.uploadBillingLogFile(37743);

        } else if (button_id == 37674) {
            // The failure dialogs built with 37674 as their last bundle value match this branch,
            // which uploads the billing log before super handles the button.
            BillingUtility.uploadBillingLogFile(37674);

        }

        super.handlePopupButtons(v, button_id, tag);
    }

    @Override
    public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem ticketEventItem) {

        // Checking and setting the flag under this activity's monitor makes it one step. A second
        // tap while a purchase runs returns at once instead of starting a second transaction.
        synchronized(this) {
            if(BillingUtility.isBilling()){
                return;
            }
            BillingUtility.setBilling(true);
        }

        BillingUtility.makeFile("[AU]AUTicketShopActivity === buy ticket to start === ", true);

        // The flag stays set from here on. Each failure branch in the server callback or the
        // receipt callbacks must clear it.
        getClientTxID(ticketEventItem);
    }

    //-- 1. xcno 얻어오기
    private void getClientTxID(GachaM.TicketShopListResultData.TicketEventItem ticketEventItem) {
        BillingUtility.makeFile("[AU]AUTicketShopActivity === get xcno to start === ", true);

        // Step 1: register charge info with the server to get an xcno for this ticket.
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");

        // Copied into finals so the anonymous listener can build the issueReceipt payload after
        // the server answers.
        final int itemno = ticketEventItem.itemno;
        final String productid = ticketEventItem.productid;
        final int reserveid = ticketEventItem.reserveid;

        thread.addParam("donano", itemno);
        thread.addParam("itemtype", "ticket");
        // age is not declared in this class; it is sent as the agetype parameter.
        thread.addParam("agetype", age);
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
        thread.addParam("reserveid", ticketEventItem.reserveid);

        thread.setCompleteListener(new PocketColonyListener(AUTicketShopListActivity.this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object model) {
                // The listener's result is handled on the UI thread because it shows dialogs,
                // toggles loading and starts issueReceipt.
                AUTicketShopListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillM.RegistChargeInfo data = null;

                        // A failed request or a null model goes to the generic error dialog built
                        // from the result.
                        if (result.isSuccess() && model != null) {
                            showLoading(false, "");

                            data = (BillM.RegistChargeInfo) model;
                            xcno = data.xcno;

                            // A successful response can still carry no xcno. In that case
                            // failreason decides which dialog is shown.
                            if(!TextUtils.isEmpty(xcno)) {
                                BillingUtility.makeFile("[AU]AUTicketShopActivity getClientTxID == product id ==== : " + productid + " ==== itemno ==== : " + mAlmlMng.concatItemInfo(itemno, false), true);
                                //-- 2. 구매 요청
                                mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, productid, xcno, TextUtils.join("_", new String[]{itemno + "", "ticket", reserveid + ""}));   //-- issue item
                            } else {
                                BillingUtility.setBilling(false);
                                showLoading(false, "");

                                if(!isFinishing()){
                                    // A failreason of -3 gets the age-over-limit dialog; any other
                                    // value gets the general purchase-failure dialog.
                                    if (data.failreason == -3) {
                                        showDialog(28778, NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title), getString(R.string.m_age_over_limit_desc)));
                                    } else {
                                        showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
                                    }
                                }
                            }
                        } else {
                            BillingUtility.setBilling(false);

                            showLoading(false, "");

                            BillingUtility.makeFile("[AU]AUTicketShopActivity === failed to get xcno === ", true);

                            if(!isFinishing()){
                                showDialog(58764, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    }
                });
            }
        });

        thread.start();
        // The spinner is turned on after the thread starts. Each branch of the completion callback
        // turns it off again.
        showLoading(true, "");
    }

    //======================================================================
    // Item Purchase & Invalidate Callback
    //======================================================================
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback(){
        /**
         * 구매 요청 콜백 통지.
         * @param ret        	결과값
         * @param receipts      Json 파싱된 결과 데이터.
         * @param signature     Purchase 해킹 체크를 위한 시그니쳐 키.
         */
        @Override
        public void onIssueReceiptResult(final int ret, final String receipts, final String signature, final Map<String, Object> uri_params) {
            // The result is posted to the UI thread, so setIssueReceiptResult runs there no matter
            // which thread ALML calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setIssueReceiptResult(ret, receipts, signature, uri_params);
                }
            });
        }

        /**
         * 아이템 소지 갱신 요청 콜백 통지.
         * @param ret        	결과값.
         * @param receipts      Json 파싱된 결과 데이터.
         * @param signature     Purchase 해킹 체크를 위한 시그니쳐 키.
         */
        @Override
        public void onConfirmReceiptResult(final int ret, final String receipts, final String signature, final Map<String, Object> uri_params) {
            // Handed to the UI thread the same way as issue results, so the handling always runs
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setConfirmReceiptResult(ret, receipts, signature, uri_params);
                }
            });
        }

        @Override
        public void onUpdateReceiptResult(int ret, String receipts, String signature, Map<String, Object> uri_params) {
        }

        /**
         * 아이템 무효화 요청 콜백 통지.
         * @param ret        	결과값.
         */
        @Override
        public void onInvalidateItemResult(int ret, Map<String, Object> uri_params) {
            // The invalidate result is only logged. Nothing is retried and the billing flag is not
            // changed here.
            BillingUtility.makeFile("[AU]AUTicketShopActivity onInvalidateItemResult === result code : ==== : " + ret, true);
        }

    };

    /**
     * Handles the confirmReceipt started in initInApp. For ret 0 it checks that receipt and
     * signature are present, parses the receipt, requires an item id, verifies the signature and
     * then charges. Only the first receipt in the parsed list is used.
     */
    private void setConfirmReceiptResult(int ret, String receipts, String signature, Map<String, Object> uri_params) {

        BillingUtility.makeFile("[AU]AUTicketShopActivity === confirm receipt result start === ", true);
        BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult receipt == result code : " + ret + " === receipt : " + receipts + "==== ", true);

        switch (ret) {
            case 0: {
                // An empty receipt or signature ends the flow with the purchase-failure dialog,
                // which carries 37674 so that pressing it uploads the log.
                if(TextUtils.isEmpty(receipts) || TextUtils.isEmpty(signature)) {
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == receipt or signature is null ==== ", true);
                    if(!isFinishing()){
                        showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
                    }
                } else {

                    // Parsing happens before verification here, because the item id is read from
                    // the parsed receipt and checked before verifyPurchase is called.
                    ArrayList<ReceiptM> receiptM = mAlmlMng.parseReceipt(receipts);

                    if(receiptM == null || receiptM.size() <= 0) {
                        BillingUtility.setBilling(false);
                        BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == parsing receipts is null ==== ", true);
                        if(!isFinishing()){
                            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
                        }
                    } else {
                        //-- get item id
                        mItemId = receiptM.get(0).item_id;

                        // An empty item id clears the flag and is only logged. No dialog is shown.
                        if(TextUtils.isEmpty(mItemId) || TextUtils.isEmpty(mItemId)) {
                            BillingUtility.setBilling(false);
                            BillingUtility.makeFile("[AU]AUTicketShopActivity == setConfirmReceiptResult itemid is null ====", true);
                        } else {
                            boolean result = mAlmlMng.verifyPurchase(receipts, signature);

                            if (!result) {
                                BillingUtility.setBilling(false);
                                BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == failed verify purchase ==== ", true);
                                if(!isFinishing()) {
                                    showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));
                                }
                            } else {
                                BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult === charge start === ", true);
                                mCommodityId = receiptM.get(0).commodity_id;
                                // The receipt is saved to the manager's retry list before the
                                // charge starts, so the list holds it while startChargeDona runs.
                                mAlmlMng.saveRetryList(receiptM.get(0));
                                mAlmlMng.startChargeDona(this, receipts);
                            }
                        }
                    }
                }
                break;
            }
            // -24 is left without a dialog and without clearing the billing flag.
            case -24: {
                break;
            }
            default: {
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == default error ==== ", true);
                if(!isFinishing()){
                    // Any other code shows the ALML message for ret inside the error text.
                    showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(ret)), 1, 37674));
                }
                break;
            }
        }
    }

    /**
     * Handles the issueReceipt result from step 2. It uses the same empty, parse and verify checks
     * as the confirm path, but item and commodity ids are stored only after verification succeeds.
     */
    private void setIssueReceiptResult(int ret, String receipts, String signature, Map<String, Object> uri_params) {
        BillingUtility.makeFile("[AU]AUTicketShopActivity === issue receipt result start === ", true);
        BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt == result code : " + ret + " === receipt : " + receipts + "==== ", true);

        /** 구매처리 성공 **/
        switch (ret) {
            case 0: {
                if(TextUtils.isEmpty(receipts) || TextUtils.isEmpty(signature)) {
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt or signature is null ==== ", true);
                    if(!isFinishing()){
                        showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
                    }
                } else {

                    ArrayList<ReceiptM> receiptM = mAlmlMng.parseReceipt(receipts);

                    if(receiptM == null || receiptM.size() <= 0) {
                        BillingUtility.setBilling(false);
                        BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == parsing receipts is null ==== ", true);
                        if(!isFinishing()){
                            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
                        }
                    } else {

                        boolean result = mAlmlMng.verifyPurchase(receipts, signature);
                        if (!result) {
                            BillingUtility.setBilling(false);
                            BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == failed verify purchase ==== ", true);
                            if(!isFinishing()){
                                showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));
                            }
                        } else {
                            BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult === charge start === ", true);
                            // Both ids come from the first receipt so that handlePopupButtons can
                            // later invalidate the item or drop the retry entry.
                            mItemId = receiptM.get(0).item_id;
                            mCommodityId = receiptM.get(0).commodity_id;
                            mAlmlMng.saveRetryList(receiptM.get(0));
                            mAlmlMng.startChargeDona(this, receipts);
                        }
                    }
                }
                break;
            }
            // -20 is treated as a user cancel. It clears the flag and shows the cancel dialog,
            // with no log-upload button.
            case -20: {
                // 구매 사용자 취소
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == ALML_ITEM_BUY_CANCEL =========== ", true);
                if(!isFinishing()) {
                    showDialog(28776, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_cancel), getString(R.string.l_buy_dona_cancel_msg)));
                }
                break;
            }
            default: {
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == default error =========== ", true);
                if(!isFinishing()){
                    showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(ret)), 1, 37674));
                }
                break;
            }
        }
    }

    @Override
    public void onBuyDona(View v) {
        // Only the cost background and dona icon views start a purchase; other views passed here
        // are ignored.
        if (v.getId() == R.id.i_img_cost_bg || v.getId() == R.id.i_img_dona_ico) {
            // The child-lock check runs before the tag is read.
            super.checkChildLock();
            // The tapped view's tag holds the ticket item. A null tag does nothing, so
            // buyTicketAction and its billing flag are never reached.
            GachaM.TicketShopListResultData.TicketEventItem data = (GachaM.TicketShopListResultData.TicketEventItem) v.getTag();
            if (data != null) {
                try {
                    int ii = data.itemno;
                } catch (Exception e) {
                }

                buyTicketAction(data);
            }
        }
    }

}
