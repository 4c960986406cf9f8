/*
 * Runs the ticket purchase flow for this shop screen through ALMLClient, from server registration
 * to receipt checks to the charge. initInApp binds the shared ALMLManager and, if no purchase is
 * running, asks for pending receipts. A tap goes buyTicketAction → getClientTxID, which posts
 * registchargeinfo and, once it has an xcno, calls issueReceipt. The client's callbacks are moved
 * to the UI thread and handled in setIssueReceiptResult or setConfirmReceiptResult, which parse
 * and verify the receipt before startChargeDona. The BillingUtility billing flag is the shared
 * lock: it is set when a purchase starts and cleared on most failure paths and on any popup
 * button, where mItemId and mCommodityId are used again.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.CollaboTicketShopActivity;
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
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

/**
 * Overrides the inherited ticket shop hooks (initInApp, destroyInApp, handlePopupButtons,
 * buyTicketAction) with the ALML purchase path.
 */
public class AUCollaboTicketShopActivity extends CollaboTicketShopActivity {
    /**
     * Shared manager from ALMLManager.getInstance(); initInApp points its context at this activity
     * before use.
     */
    protected ALMLManager mAlmlMng;
    /**
     * Client taken from the manager; used for confirmReceipt, issueReceipt and invalidateItem, and
     * unbound in destroyInApp.
     */
    protected ALMLClient mALMLClient;
    /**
     * Transaction number returned by registchargeinfo; it is passed to issueReceipt and tied to
     * that receipt request.
     */
    private String xcno;
    /**
     * item_id of the first parsed receipt, set by both receipt handlers; stays null until a
     * receipt has parsed, and handlePopupButtons passes it to invalidateItem.
     */
    private String mItemId;
    /**
     * commodity_id of the first receipt, set only on the confirm path just before it is saved to
     * the retry list.
     */
    private String mCommodityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If bind fails, the load-failure popup 58764 is shown, but only while the activity is not
     * finishing. On success, pending receipts are only queried when no purchase holds the billing
     * flag, so a confirm result does not arrive during a purchase this screen started.
     */
    @Override
    protected void initInApp() {
        mAlmlMng = ALMLManager.getInstance();
        mAlmlMng.setContext(this);
        mALMLClient = mAlmlMng.getALMLClient();

        if (mAlmlMng.bind() == false) {
            BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === not initialized === ", true);
            if (!isFinishing()) {
                showDialog(
                        58764,
                        NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail)));
            }

        } else {
            BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === initialized === ", true);

            if (!BillingUtility.isBilling()) {
                // The result comes back through mItemReceiptCallback.onConfirmReceiptResult.
                mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
            }
        }
    }

    /**
     * Log files are removed before the client is unbound.
     */
    @Override
    public void destroyInApp() {
        BillingUtility.removeAllFiles();
        mALMLClient.unbind();
    }

    /**
     * One callback object serves confirmReceipt, issueReceipt and invalidateItem. The handlers
     * show dialogs and write fields, so the two receipt results are posted to the UI thread.
     */
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {

        @Override
        public void onIssueReceiptResult(final int result, final String signedReceipt, final String signature,
                                         final Map<String, Object> statusMap) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setIssueReceiptResult(result, signedReceipt, signature, statusMap);
                }
            });

        }

        @Override
        public void onConfirmReceiptResult(final int result, final String signedReceipt, final String signature,
                                           final Map<String, Object> statusMap) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setConfirmReceiptResult(result, signedReceipt, signature, statusMap);
                }
            });
        }

        // Update results are ignored.
        @Override
        public void onUpdateReceiptResult(final int result, final String signedReceipt, final String signature,
                                          Map<String, Object> statusMap) {
            // no need
        }

        // The invalidate result is only logged. It does not change the billing flag or any field.
        @Override
        public void onInvalidateItemResult(final int result, Map<String, Object> statusMap) {
            BillingUtility.makeFile(
                    "[AU]AUCollaboTicketShopActivity onInvalidateItemResult === result code : ==== : " + result, true);
        }
    };

    /**
     * Every popup button clears the billing flag first, so dismissing any dialog lets
     * buyTicketAction start again.
     */
    @Override
    public void handlePopupButtons(View v, int popupID, Object data) {
        BillingUtility.setBilling(false);

        // Popup 37675 invalidates the item, drops the commodity from the retry list, informs the
        // native layer and closes the screen. It does not call the superclass.
        if (popupID == 37675) {
            BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === invalied item === ", true);
            BillingUtility
                    .makeFile("[AU]AUCollaboTicketShopActivity invalidateItem invalidate item id  == : " + mItemId,
                            true);
            mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");

            // mCommodityId is set only on the confirm path, so purchases finished through the
            // issue path skip deleteRetryList here.
            if (mCommodityId != null && mCommodityId.length() > 0) {
                mAlmlMng.deleteRetryList(mCommodityId);
            }

            // Signals the native side through JNIInterface with an empty value before the activity
            // finishes.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
            finish();
        } else {
            // Popup 37743 also invalidates mItemId and uploads the log. 37674 only uploads the
            // log. Every popup id other than 37675 then reaches the superclass handler.
            if (popupID == 37743) {
                BillingUtility
                        .makeFile("[AU]AUCollaboTicketShopActivity === already purchased -> go invalidateItem === ",
                                true);
                mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
                BillingUtility.uploadBillingLogFile(popupID);
            } else if (popupID == 37674) {
                BillingUtility.uploadBillingLogFile(popupID);
            }

            super.handlePopupButtons(v, popupID, data);
        }
    }
    
    /***** 비지니스 로직 *******************/
    @Override
    public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem ticket) {
        // Checking and setting the flag inside one synchronized block means two quick taps cannot
        // both start a purchase. The second returns without feedback. The flag stays set until a
        // failure path or a popup button clears it.
        synchronized (this) {
            if (BillingUtility.isBilling()) {
                return;
            }

            BillingUtility.setBilling(true);
        }
        
        // Loading is shown at once and shown again after the request thread starts.
        showLoading(true, "");

        getClientTxID(ticket);

    }

    /**
     * Reacts only to the buy image. The ticket comes from the view's tag, so the tag must hold a
     * TicketEventItem or the cast throws.
     */
    public void onBuyTicket(View v) {
        if (v.getId() == R.id.i_img_buy_ticket) {

            super.checkChildLock();
            // 비지니스 로직
            buyTicketAction((GachaM.TicketShopListResultData.TicketEventItem) v.getTag());

        }
    }

    // 레지스트 찬스로 clientTxID 가져오기
    private void getClientTxID(final GachaM.TicketShopListResultData.TicketEventItem item) {
        BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === get xcno to start === ", true);

        // Registchargeinfo
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");

        // Copied into finals so the completion lambda can read them after this method returns.
        final int donaNo = item.itemno;
        final String productId = item.productid;
        final int reserveId = item.reserveid;

        String itemType = "ticket";

        thread.addParam("donano", donaNo); // dona number
        thread.addParam("itemtype", itemType); // collabo ticket
        // age is an inherited field; this request sends its current value.
        thread.addParam("agetype", age); // age
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal()); // planetno
        thread.addParam("reserveid", item.reserveid);
        thread.addParam("actionno", 15);

        // The completion may arrive off the UI thread, so the handling is posted back with
        // runOnUiThread.
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel result, Object args) {
                AUCollaboTicketShopActivity.this.runOnUiThread(() -> {
                    // A failed result or missing args ends the attempt: the flag is cleared,
                    // loading is hidden and the error text is built from the result.
                    if (result.isSuccess() == false || args == null) {
                        // if clientTxID is null, then, not charge dona.
                        BillingUtility.setBilling(false);
                        showLoading(false, "");

                        BillingUtility
                                .makeFile("[AU]AUCollaboTicketShopActivity === failed to get xcno === ",
                                        true);

                        if (!isFinishing()) {
                            // 사용자에게 구매 불가 통보
                            showDialog(
                                    58764,
                                    NotificationDialog.makeBundle("",
                                            ErrorMessageUtil.makeErrorMessage(result)));
                        }
                        return;
                    }

                    showLoading(false, "");

                    // args is cast to RegistChargeInfo, so the request must deliver that type on
                    // success.
                    BillM.RegistChargeInfo regInfo = (BillM.RegistChargeInfo) args;
                    xcno = regInfo.xcno;

                    // A success response with an empty xcno is still a failure. failreason -3
                    // selects the age-limit popup 28778; any other reason selects 28770.
                    if (TextUtils.isEmpty(xcno)) {
                        // clientTxID가 비어있을 경우 도나 충전 실패 처리
                        BillingUtility.setBilling(false);
                        showLoading(false, "");

                        if (!isFinishing()) {
                            // 나이제한 초과인 경우와 아닌 경우를 구분하여 표시
                            if (regInfo.failreason == -3) {
                                // 나이제한 초과
                                showDialog(
                                        28778,
                                        NotificationDialog.makeBundle(
                                                getString(R.string.l_age_over_limit_title),
                                                getString(R.string.m_age_over_limit_desc)));
                            } else {
                                // 그 외의 원인으로 실패한 경우
                                showDialog(
                                        28770,
                                        NotificationDialog.makeBundle(
                                                getString(R.string.l_buy_dona),
                                                getString(R.string.m_buy_dona_fail_with_google)));
                            }
                        }

                        return;
                    }


                    BillingUtility
                            .makeFile(
                                    "[AU]AUCollaboTicketShopActivity getClientTxID == product id ==== : "
                                            + productId
                                            + " ==== itemno ==== : "
                                            + mAlmlMng.concatItemInfo(donaNo, false), true);

                    // The last argument joins three values with underscores; for donaNo 120 and
                    // reserveId 7 it becomes "120_ticket_7". The result arrives at
                    // onIssueReceiptResult.
                    mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, productId, xcno,
                            TextUtils.join("_", new String[]{"" + donaNo, itemType, "" + reserveId}));

                });
            }
            
        });

        // The request runs on its own thread; this method returns right away with loading shown.
        thread.start();
        showLoading(true, "");
    }

    // ALML client confirmReceipt 결과 처리
    private void setConfirmReceiptResult(int result, String signedReceipt, String signature,
                                         Map<String, Object> statusMap) {
        BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === confirm receipt result start === ", true);

        BillingUtility.makeFile(
                "[AU]AUCollaboTicketShopActivity setConfirmReceiptResult receipt == result code : " + result + " === "
                        + "receipt : " + signedReceipt + "==== ", true);

        switch (result) {
            case -24: {
                // no dialog for this result code
                break;
            }

            case 0: {
                // An empty receipt or signature shows the error popup with button id 37674, whose
                // press uploads the billing log.
                if (TextUtils.isEmpty(signedReceipt) == true || TextUtils.isEmpty(signature) == true) {
                    BillingUtility.setBilling(false);
                    BillingUtility
                            .makeFile(
                                    "[AU]AUCollaboTicketShopActivity setConfirmReceiptResult == receipt or signature is null ==== ",
                                    true);

                    if (!isFinishing()) {
                        showDialog(
                                58764,
                                NotificationDialog.makeBundle(
                                        this.getString(R.string.l_buy_dona_error), this
                                                .getString(R.string.m_buy_dona_fail_with_google), 1,
                                        37674));
                    }

                    break;

                } else {
                    // Only the first parsed receipt is used below. A null or empty list ends
                    // handling with the same 37674 popup.
                    ArrayList<ReceiptM> receiptList = mAlmlMng.parseReceipt(signedReceipt);
                    if (null == receiptList || receiptList.size() <= 0) {
                        BillingUtility.setBilling(false);
                        BillingUtility
                                .makeFile(
                                        "[AU]AUCollaboTicketShopActivity setConfirmReceiptResult == parsing receipts is null ==== ",
                                        true);

                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(
                                            this.getString(R.string.l_buy_dona_error), this.getString(R
                                                    .string.m_buy_dona_fail_with_google),
                                            1, 37674));
                        }

                        return;
                    }

                    mItemId = receiptList.get(0).item_id;

                    // An empty item id clears the flag and stops without any dialog.
                    if (TextUtils.isEmpty(mItemId) == true || TextUtils.isEmpty(mItemId) == true) {
                        BillingUtility.setBilling(false);
                        BillingUtility
                                .makeFile("[AU]AUCollaboTicketShopActivity == setConfirmReceiptResult itemid is null ====",
                                        true);
                        break;
                    }

                    // The signature is checked against the receipt before any charge. On failure
                    // the user sees f_buy_dona_error_5.
                    boolean verifyResult = mAlmlMng.verifyPurchase(signedReceipt, signature);

                    if (!verifyResult) {
                        BillingUtility.setBilling(false);
                        BillingUtility
                                .makeFile(
                                        "[AU]AUCollaboTicketShopActivity setConfirmReceiptResult == failed verify purchase ==== ",
                                        true);

                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(
                                            this.getString(R.string.l_buy_dona_error),
                                            this.getString(R.string.f_buy_dona_error_5), 1,
                                            37674));
                        }

                        return;
                    }

                    BillingUtility
                            .makeFile("[AU]AUCollaboTicketShopActivity setConfirmReceiptResult === charge start === ",
                                    true);

                    // The receipt goes into the retry list before startChargeDona. Only the 37675
                    // popup path removes it again.
                    mCommodityId = receiptList.get(0).commodity_id;
                    // saved to retry list
                    mAlmlMng.saveRetryList(receiptList.get(0));

                    // The flag stays set here; it is cleared later when the user presses a popup
                    // button.
                    mAlmlMng.startChargeDona(this, signedReceipt);

                }
                break;
            }

            // The numeric code is turned into text by getResultMsg and placed into
            // f_buy_dona_error_3.
            default: {
                BillingUtility.setBilling(false);
                BillingUtility
                        .makeFile("[AU]AUCollaboTicketShopActivity setConfirmReceiptResult == default error ==== ",
                                true);

                if (!isFinishing()) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(this.getString(R.string.l_buy_dona_error), this
                                    .getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1,
                                    37674));
                }

                break;
            }
        }
    }

    // ALML client issueReceipt 결과 처리
    private void setIssueReceiptResult(int result, String signedReceipt, String signature,
                                       Map<String, Object> statusMap) {

        BillingUtility.makeFile("[AU]AUCollaboTicketShopActivity === issue receipt result start === ", true);

        BillingUtility.makeFile(
                "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == receipt == result code : " + result
                        + " === " + "receipt : " + signedReceipt + "==== ", true);

        switch (result) {
            case 0: {
                if (TextUtils.isEmpty(signedReceipt) == true || TextUtils.isEmpty(signature) == true) {
                    BillingUtility.setBilling(false);
                    BillingUtility
                            .makeFile(
                                    "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == receipt or signature is null ==== ",
                                    true);

                    if (!isFinishing()) {
                        showDialog(
                                58764,
                                NotificationDialog.makeBundle(
                                        this.getString(R.string.l_buy_dona_error), this
                                                .getString(R.string.m_buy_dona_fail_with_google), 1,
                                        37674));
                    }

                    break;

                } else {
                    // Parsing must yield at least one receipt; otherwise the 37674 error popup
                    // ends handling.
                    ArrayList<ReceiptM> receiptList = mAlmlMng.parseReceipt(signedReceipt);
                    if (null == receiptList || receiptList.size() <= 0) {
                        BillingUtility.setBilling(false);
                        BillingUtility
                                .makeFile(
                                        "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == parsing receipts is null ==== ",
                                        true);

                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(
                                            this.getString(R.string.l_buy_dona_error), this.getString(R
                                                    .string.m_buy_dona_fail_with_google),
                                            1, 37674));
                        }

                        return;
                    }

                    // Verification runs before mItemId is set, so a failed check leaves mItemId as
                    // it was.
                    boolean verifyResult = mAlmlMng.verifyPurchase(signedReceipt, signature);

                    if (!verifyResult) {
                        BillingUtility.setBilling(false);
                        BillingUtility
                                .makeFile(
                                        "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == failed verify purchase ==== ",
                                        true);

                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(
                                            this.getString(R.string.l_buy_dona_error),
                                            this.getString(R.string.f_buy_dona_error_5), 1,
                                            37674));
                        }

                        return;
                    }

                    BillingUtility
                            .makeFile("[AU]AUCollaboTicketShopActivity setIssueReceiptResult === charge start === ",
                                    true);
                    // Only mItemId is recorded on this path; mCommodityId is left unchanged.
                    mItemId = receiptList.get(0).item_id;
                    mAlmlMng.startChargeDona(this, signedReceipt);
                }
                break;
            }

            // Cancel popup 28776 is built without a button id, so it does not trigger a log
            // upload.
            case -20: {
                BillingUtility.setBilling(false);
                BillingUtility
                        .makeFile(
                                "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == ALML_ITEM_BUY_CANCEL =========== ",
                                true);

                if (!isFinishing()) {
                    showDialog(28776,
                            NotificationDialog.makeBundle(
                                    this.getString(R.string.l_buy_dona_cancel),
                                    this.getString(R.string.l_buy_dona_cancel_msg)));
                }

                break;

            }

            // Any other code clears the flag and shows popup 58764, with the client's message for
            // that code.
            default: {
                BillingUtility.setBilling(false);
                BillingUtility
                        .makeFile(
                                "[AU]AUCollaboTicketShopActivity setIssueReceiptResult == default error =========== ",
                                true);

                if (!isFinishing()) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(this.getString(R.string.l_buy_dona_error), this
                                    .getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1,
                                    37674));
                }

                break;
            }
        }
    }
}
