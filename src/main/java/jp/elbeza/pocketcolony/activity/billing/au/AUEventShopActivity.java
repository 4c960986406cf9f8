/*
 * Runs a paid item purchase for the event shop screen through the ALML billing client. buyAction
 * closes at once for free items; otherwise getClientTxID asks the server for a transaction number
 * (xcno) and passes it to issueReceipt. Client callbacks are moved to the UI thread, where
 * setIssueReceiptResult or setConfirmReceiptResult checks, parses and verifies the receipt and
 * then calls startChargeDona. When binding succeeds in initInApp and no purchase is flagged,
 * confirmReceipt looks for a receipt left from an earlier run. The popup handler later invalidates
 * the item stored in mItemId, clears any retry entry and finishes. Every failure path clears the
 * BillingUtility billing flag before showing a dialog.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.EventShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

/**
 * Event用のラッパークラス
 * 課金や装飾品追加はこのクラスであつかう
 */
public class AUEventShopActivity extends EventShopActivity {

    /**
     * Obtained from the manager in initInApp, so buyAction, the popup handler and destroyInApp all
     * depend on initInApp having run first.
     */
    protected ALMLClient mALMLClient;
    protected ALMLManager mAlmlMng;

    /**
     * Set only on the confirmReceipt path. After a fresh issueReceipt purchase it stays null, so
     * the popup handler then skips deleting a retry entry.
     */
    private String mCommodityId;
    /**
     * Both receipt handlers fill this from the first parsed receipt. The popup handler passes it
     * to invalidateItem.
     */
    private String mItemId;
    /**
     * Transaction number returned by registchargeinfo and passed to issueReceipt as its txid
     * argument.
     */
    private String xcno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the billing-in-progress flag each time the activity is created.
        BillingUtility.setBilling(false);

        // The background is hidden when the boolean extra is true or when the item type is
        // "donabank". Either condition alone is enough.
        if(getIntent() != null && getIntent().getExtras().containsKey("ba_b_otonapack") && getIntent().getExtras().getBoolean("ba_b_otonapack")){
            hideActivityBackground();
        }

        // The constant comes first, so a null itemtype gives false here instead of throwing.
        if("donabank".equals(data.purchaseInfo.itemtype)){
            hideActivityBackground();
        }
    }


    /*******************************************************************************************************************************************
     * au
     */
    /**
     * 自作のALMLのManager生成
     */
    @Override
    protected void initInApp() {
        // The shared manager gets this activity as its context before the client is read from it,
        // so the client is tied to the current screen.
        mAlmlMng = ALMLManager.getInstance();
        mAlmlMng.setContext(this);
        mALMLClient = mAlmlMng.getALMLClient();

        // auマーケットアプリ・端末との通信初期化
        boolean isBindResult = mAlmlMng.bind();

        // When binding fails, the code only logs and shows the load failure dialog. The client is
        // not used to confirm receipts.
        if (!isBindResult) {
            // バインドに失敗した場合はエラーメッセージを表示する
            BillingUtility.makeFile("[AU]AUEventShopActivity === not initialized === ", true);

            if (!isFinishing()) {
                showDialog(58764,
                        NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail)));
            }
        } else {
            BillingUtility.makeFile("[AU]AUEventShopActivity === initialized === ", true);

            // Only when no purchase is flagged as running. The "", "", "", 1 arguments are passed
            // as they are, and the answer comes back through onConfirmReceiptResult to
            // setConfirmReceiptResult.
            if (!BillingUtility.isBilling()) {
                // 復帰時にトランザクションを確定させる処理を呼び出す
                // 復帰時にアプリ側で商品を配るようになっているかを確認
                mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
            }
        }

    }

    @Override
    public void destroyInApp() {
        // The billing log files are removed first, then the client is unbound. This uses the
        // client field set in initInApp.
        BillingUtility.removeAllFiles();
        mALMLClient.unbind();
    }

    /**
     * ポップアップのボタンからの戻り処理
     */
    @Override
    public void handlePopupButtons(View v, final int buttonType, Object value) {

        // Any popup button clears the billing flag first, whichever branch runs next.
        BillingUtility.setBilling(false);

        // Of these three button codes, only 37674 is attached to dialogs built in this class:
        // every error dialog below uses it. So those errors end by uploading the log and
        // cancelling.
        if (buttonType == 37675) {

            BillingUtility.makeFile("[AU]AUEventShopActivity === invalied item === ", true);

            BillingUtility.makeFile("[AU]AUEventShopActivity invalidateItem invalidate item id  == : " + mItemId, true);
            // Invalidates the item taken from the last handled receipt. Its result is only logged
            // in onInvalidateItemResult.
            mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");

            // 現在リトライ中のものがあればリトライリストから削除する
            if (mCommodityId != null && mCommodityId.length() > 0) {
                // Only the confirmReceipt path sets mCommodityId and calls saveRetryList, so only
                // a resumed purchase has an entry to remove here.
                mAlmlMng.deleteRetryList(mCommodityId);
            }

            PocketColonyDirector.getInstance().isNowNoCheckCommonMessage = true;

            // 大人パック購入の場合
            if (data.purchaseInfo.itemtype.equals("otonapack")) {
                setResult(16);

                String resultDonaJson = PocketColonyDirector.getInstance().getOtonaData();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OTONA_GACHA_PACK_RESULT_ITEMS.value(), resultDonaJson);
            } else if (!data.purchaseInfo.itemtype.equals("donabank")) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
            }
            setResult(16);
            finish();

        } else if (buttonType == 37743) {
            // Also invalidates the stored item, but it uploads the log under this button code and
            // returns RESULT_CANCELED instead of 16.
            BillingUtility.makeFile("[AU]AUEventShopActivity === already purchased -> go invalidateItem === ", true);
            mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");

            BillingUtility.uploadBillingLogFile(37743);

            setResult(RESULT_CANCELED);
            finish();

        } else if (buttonType == 37674) {

            BillingUtility.uploadBillingLogFile(37674);

            setResult(RESULT_CANCELED);
            finish();
        }

        // The base handler runs after every branch, even after finish() has been requested.
        super.handlePopupButtons(v, buttonType, value);
    }


    /*******************************************************************************************************************************************
     * au
     */

    /**
     * 購入時の処理
     */
    @Override
    public void buyAction() {
        // Free items finish with result 16 without contacting the server or the billing client.
        if (data.isfree) {
            setResult(16);
            finish();
        } else {
            BillingUtility.makeFile("[AU]AUEventShopActivity === buy event to start === ", true);
            getClientTxID();
        }
    }

    /**
     * 新しくトランザクションをサーバーから取得する
     */
    private void getClientTxID() {

        // 新規xcnoを発行
        BillingUtility.makeFile("[AU]AUEventShopActivity === get xcno to start === ", true);
        // Posts the purchase details to the server. The reply arrives in the listener below, and
        // the thread is only started at the end of this method.
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        thread.addParam("donano", data.purchaseInfo.inappno);

        String itemtype = data.purchaseInfo.itemtype;
        // 上記以外のitemtypeは直接課金として扱う
        if ("ticketama".equals(itemtype)
                || "otonapack".equals(itemtype)
                || "donabank".equals(itemtype)) {
            thread.addParam("itemtype", itemtype);
        } else {
            thread.addParam("itemtype", "direct");
        }
        thread.addParam("agetype", age);
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
        thread.addParam("actionno", data.purchaseInfo.actionno);
        if (data.itemInfo != null) {
            // The item sequence is sent only when item info is present.
            thread.addParam("itemseq", data.itemInfo.seq);
        }
        thread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel json, Object result) {
                // The dialogs and the loading view are updated on the UI thread.
                runOnUiThread(() -> {
                    if (json.isSuccess() && result != null) {
                        showLoading(false, "");

                        BillM.RegistChargeInfo info = (BillM.RegistChargeInfo) result;

                        xcno = info.xcno;
                        // The request succeeded but gave no transaction number. A failreason of -3
                        // selects the age limit dialog; any other reason selects the generic
                        // purchase failure dialog.
                        if (TextUtils.isEmpty(xcno)) {
                            BillingUtility.setBilling(false);
                            // トランザクション取得失敗
                            showLoading(false, "");

                            if (!isFinishing()) {
                                if (info.failreason == -3){ // 年齢制限
                                    showDialog(28778,
                                            NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title),
                                            getString(R.string.m_age_over_limit_desc)));
                                } else {
                                    showDialog(28770,
                                            NotificationDialog.makeBundle(getString(R.string.l_buy_dona),
                                                    getString(R.string.m_buy_dona_fail_with_google)));
                                }
                            }
                            return;
                        }

                        // 課金開始

                        ALMLManager.PURCHASE_TYPE type;

                        // Maps the item type to PURCHASE_TYPE using the same three names as the
                        // server request. Anything else becomes PURCHASE_EVENT, which matches
                        // "direct" above.
                        String itemType = data.purchaseInfo.itemtype;
                        if ("ticketama".equals(itemType)) {
                            type = ALMLManager.PURCHASE_TYPE.PURCHASE_TICKETEGG;
                        } else if ("otonapack".equals(itemType)) {
                            type = ALMLManager.PURCHASE_TYPE.PURCHASE_OTONAPACK;
                        } else if ("donabank".equals(itemType)) {
                            type = ALMLManager.PURCHASE_TYPE.PURCHASE_DONABOX;
                        } else {
                            type = ALMLManager.PURCHASE_TYPE.PURCHASE_EVENT;
                        }

                        BillingUtility.makeFile("[AU]AUEventShopActivity getClientTxID == product id ==== : " + data.purchaseInfo.productid + " ==== itemno ==== : " + mAlmlMng.concatItemInfo(data.purchaseInfo.inappno, type, data.purchaseInfo.actionno, data.purchaseInfo.packid), true);

                        // The product id, the new xcno and the item info string built by
                        // concatItemInfo go to issueReceipt. The outcome arrives in
                        // onIssueReceiptResult.
                        mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, //callback
                                data.purchaseInfo.productid,//item id
                                xcno,//txid
                                mAlmlMng.concatItemInfo(data.purchaseInfo.inappno, type, data.purchaseInfo.actionno, data.purchaseInfo.packid)); //item info
                    } else {
                        // A failed request or a null result clears the flag and shows the server's
                        // error message built by ErrorMessageUtil.
                        BillingUtility.setBilling(false);
                        // トランザクション取得失敗
                        showLoading(false, "");

                        BillingUtility.makeFile("[AU]AUEventShopActivity === failed to get xcno === ", true);
                        if (!isFinishing()) {
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(json)));
                        }
                    }
                });
            }
        });
        thread.start();
        // The loading view is shown right after the thread starts and is hidden on both outcomes
        // in the listener.
        showLoading(true, "");
    }

    /**
     * リスナー
     */
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {

        // Issue and confirm results are passed to the UI thread because their handlers show
        // dialogs and change activity fields.
        @Override
        public void onIssueReceiptResult(final int result, final String receipt,
                                         final String signature, final Map<String, Object> params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setIssueReceiptResult(result, receipt, signature, params);
                }
            });
        }

        // Update results are ignored.
        @Override
        public void onUpdateReceiptResult(final int result, final String receipt,
                                          final String signature, final Map<String, Object> params) {
        }

        @Override
        public void onInvalidateItemResult(final int result, final Map<String, Object> params) {
            BillingUtility.makeFile("[AU]AUEventShopActivity onInvalidateItemResult === result code : ==== : " + result, true);
        }

        // Handles the answer to the confirmReceipt call made in initInApp.
        @Override
        public void onConfirmReceiptResult(final int result, final String receipt,
                                           final String signature, final Map<String, Object> params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setConfirmReceiptResult(result, receipt, signature, params);
                }
            });
        }
    };

    /**
     * 未確定レシートの確認結果を処理する
     */
    private void setConfirmReceiptResult(int result, String receipt, String signature,
                                         Map<String, Object> params) {
        BillingUtility.makeFile("[AU]AUEventShopActivity === confirm receipt result start === ", true);
        BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult receipt == result code : " + result + " === receipt : " + receipt + "==== ", true);
        // Result 0 goes on to parse the receipt, -24 ends with nothing done, and any other code
        // shows an error that includes the text from getResultMsg.
        switch (result) {

            case -24:
                break;

            case 0:

                // Both receipt and signature must be non-empty. If either is missing, the else
                // branch shows the error dialog.
                if (!TextUtils.isEmpty(receipt) && !TextUtils.isEmpty(signature)) {
                    ArrayList<ReceiptM> list = mAlmlMng.parseReceipt(receipt);
                    if (list == null || list.isEmpty()) {

                        BillingUtility.setBilling(false);
                        BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult == parsing receipts is null ==== ", true);

                        // エラーメッセージダイアログを表示
                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                            getString(R.string.m_buy_dona_fail_with_google),
                                            1,
                                            37674));
                        }
                        return;
                    }

                    // Itemidを取得する
                    mItemId = list.get(0).item_id;

                    // An empty item id stops processing with the flag cleared and no dialog shown.
                    if (TextUtils.isEmpty(mItemId) || TextUtils.isEmpty(mItemId)) {
                        // 課金しない
                        BillingUtility.setBilling(false);
                        BillingUtility.makeFile("[AU]AUEventShopActivity == setConfirmReceiptResult itemid is null ====", true);
                        return;
                    }

                    // 署名検証を実行する
                    boolean verifyResult = mAlmlMng.verifyPurchase(receipt, signature);
                    // The signature is checked before anything is charged. A failed check shows
                    // its own error text with button code 37674.
                    if (!verifyResult) {

                        BillingUtility.setBilling(false);
                        BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult == failed verify purchase ==== ", true);
                        if (!isFinishing()) {
                            showDialog(58764,
                                    NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                            getString(R.string.f_buy_dona_error_5),
                                            1,
                                            37674));
                        }
                        return;
                    } else {
                        BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult === charge start === ", true);

                        // The commodity id and the retry entry are recorded before charging, so
                        // the popup handler can delete that entry after the charge.
                        mCommodityId = list.get(0).commodity_id;
                        mAlmlMng.saveRetryList(list.get(0));
                        // The verified receipt is passed with this activity to the manager to
                        // start the charge.
                        mAlmlMng.startChargeDona(this, receipt);
                    }
                } else {
                    // receiptまたはsignatureが空の場合はエラー
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult == receipt or signature is null ==== ", true);
                    if (!isFinishing()) {
                        showDialog(58764,
                                NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                        getString(R.string.m_buy_dona_fail_with_google),
                                        1,
                                        37674));
                    }
                }
                break;

            default:
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUEventShopActivity setConfirmReceiptResult == default error ==== ", true);
                if (!isFinishing()) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                    getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)),
                                    1,
                                    37674));
                }
                break;
        }

    }

    /**
     * レシート発行結果を処理する
     */
    private void setIssueReceiptResult(int result, String receipt, String signature,
                                       Map<String, Object> params) {

        BillingUtility.makeFile("[AU]AUEventShopActivity === issue receipt result start === ", true);
        BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == receipt == result code : " + result + " === receipt : " + receipt + "==== ", true);

        // Result 0 checks, parses and verifies the receipt. -20 shows the cancel dialog. Any other
        // code shows the error dialog with the message from getResultMsg.
        switch (result) {
            case 0:

                // Unlike the confirm path, emptiness is checked before parsing. There is also no
                // item id check and no retry entry here.
                if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {

                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == receipt or signature is null ==== ", true);
                    if (!isFinishing()) {
                        showDialog(58764,
                                NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                        getString(R.string.m_buy_dona_fail_with_google),
                                        1,
                                        37674));
                    }
                    return;
                }

                ArrayList<ReceiptM> list = mAlmlMng.parseReceipt(receipt);

                if (list == null || list.isEmpty()) {

                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == parsing receipts is null ==== ", true);

                    // エラーメッセージダイアログを表示
                    if (!isFinishing()) {
                        showDialog(58764,
                                NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                        getString(R.string.m_buy_dona_fail_with_google),
                                        1,
                                        37674));
                    }
                    return;
                }

                // 署名検証を実行する
                boolean verifyResult = mAlmlMng.verifyPurchase(receipt, signature);
                if (!verifyResult) {
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == failed verify purchase ==== ", true);
                    if (!isFinishing()) {
                        showDialog(58764,
                                NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                        getString(R.string.f_buy_dona_error_5),
                                        1,
                                        37674));
                    }
                    return;
                } else {

                    BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult === charge start === ", true);
                    // Only mItemId is stored. mCommodityId and the retry list are left alone,
                    // which differs from setConfirmReceiptResult.
                    mItemId = list.get(0).item_id;
                    mAlmlMng.startChargeDona(this, receipt);
                }

                break;

            // The cancel dialog has its own dialog code and no button code, so closing it does not
            // reach the 37674 branch.
            case -20:
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == ALML_ITEM_BUY_CANCEL =========== ", true);
                if (!isFinishing()) {
                    showDialog(28776,
                            NotificationDialog.makeBundle(getString(R.string.l_buy_dona_cancel), getString(R.string.l_buy_dona_cancel_msg)));
                }

                break;

            default:
                // Any other result clears the flag and shows the error text together with the
                // manager's message for that code.
                BillingUtility.setBilling(false);
                BillingUtility.makeFile("[AU]AUEventShopActivity setIssueReceiptResult == default error =========== ", true);
                if (!isFinishing()) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                    getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)),
                                    1,
                                    37674));
                }

                break;
        }

    }

}
