/*
 * Runs one billing RPC per thread object, chosen by the module path given to the constructor.
 * run() sends the path to a private handler. Each handler copies named entries from the inherited
 * parameter map into a request map, passes it through makeParameters and posts it to the secure
 * bill URL. On success it parses the response's resultData string into a BillM model, then hands
 * the JsonResultModel to doCompleteListener. verifyPurchase is public and is called directly
 * rather than through run, and it returns its result instead of only notifying the listener.
 */
package jp.elbeza.pocketcolony.service.bill;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.common.AmountVo;

import org.json.JSONObject;

/**
 * 課金に関連した処理.
 */
public class BillThread extends PocketColonyThread {

    /**
     * 自身の有効金額を取得.
     */
    public static final String MODULE_BILL_DONA_MY_DONA_BALANCE = "/rpc/bill/dona/myDonaBalance";
    /**
     * ドナ一覧.
     */
    public static final String MODULE_BILL_DONA_DISPLAYDONALIST = "/rpc/bill/dona/displaydonalist";
    /**
     * ドナプレミアム.
     */
    public static final String MODULE_BILL_DONA_DONAPREMIUM = "/rpc/bill/dona/donapremium";
    /**
     * 決済失敗.
     */
    public static final String MODULE_BILL_CHARGEFAIL = "/rpc/bill/chargefail";
    /**
     * 決済開始.
     */
    public static final String MODULE_STARTCHARGE = "/rpc/bill/startcharge";
    /**
     * 保留中の決済.
     */
    public static final String MODULE_PENDING = "/rpc/bill/pending";
    /**
     * 決済登録情報返却API.
     */
    public static final String MODULE_REGISTCHARGEINFO = "/rpc/bill/registchargeinfo";
    /**
     * サーバー結果受信API.
     */
    public static final String MODULE_RECEIVE_SERVER_RESULT = "/rpc/bill/receiveserverresult";
    /**
     * 購入検証(Android).
     */
    public static final String MODULE_VERIFY_RECEIPT = "/rpc/bill/verifyandroidpurchase";
    /**
     * 購入検証(au).
     */
    public static final String MODULE_VERIFY_RECEIPT_AU = "/rpc/bill/verifyaupurchase";
    /**
     * クライアントログを送信する.
     */
    public static final String MODULE_SEND_CLIENT_LOG = "/rpc/uploadclientlog";
    /**
     * Donaの新公開画面用のJSONを取得する.
     */
    public static final String MODULE_BILL_DONA_LIST_PAGE = "/rpc/bill/dona/donalistpage";

    /**
     * moduleName is both the key run() dispatches on and the "moduleName" value sent with every
     * request. Handlers that read super.parameter need that map filled before run is called.
     */
    public BillThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Each test calls equals on the constant, so a null or unknown moduleName matches no
        // branch. run then returns without sending a request or calling the listener.
        if (MODULE_BILL_DONA_MY_DONA_BALANCE.equals(super.moduleName)) {
            //自身の有効金額を取得.
            myDonaBalance();
        } else if (MODULE_BILL_DONA_DISPLAYDONALIST.equals(super.moduleName)) {
            //ドナ一覧
            displayDonaList();
        } else if (MODULE_BILL_DONA_DONAPREMIUM.equals(super.moduleName)) {
            //ドナプレミアム
            donapremium();
        } else if (MODULE_BILL_CHARGEFAIL.equals(super.moduleName)) {
            //決済失敗
            chargefail();
        } else if (MODULE_STARTCHARGE.equals(super.moduleName)) {
            //決済開始
            startCharge();
        } else if (MODULE_PENDING.equals(super.moduleName)) {
            //保留中の決済
            pending();
        } else if (MODULE_REGISTCHARGEINFO.equals(super.moduleName)) {
            //決済登録情報返却API
            registChargeInfo();
        } else if (MODULE_RECEIVE_SERVER_RESULT.equals(super.moduleName)) {
            // Posts xcno, planetno and received_code, and parses the reply into a
            // RegistChargeInfo.
            receiveServerResult();
        } else if (MODULE_BILL_DONA_LIST_PAGE.equals(super.moduleName)) {
            //Donaの新公開画面用のJSONを取得
            displayDonaListPage();
        }
    }

    /**
     * MODULE_BILL_DONA_MY_DONA_BALANCE の処理.
     */
    private void myDonaBalance() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<String, Object>();
        // This is the only handler that skips makeParameters and the secure bill URL. It calls
        // postRpcData with getUrl and AmountVo.class, and it calls neither JsonUtil nor
        // doCompleteListener itself.
        param.put("moduleName", moduleName);
        super.postRpcData(super.getUrl(), param, AmountVo.class);
    }

    /**
     * MODULE_BILL_DONA_DISPLAYDONALIST の処理.
     */
    private void displayDonaList() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        // Every handler except myDonaBalance posts the map built by makeParameters, not its own
        // param map.
        Map params = super.makeParameters(param);

        // The same object is passed to postBillRpcData and read afterwards, so its success flag
        // reflects that call. It also carries the parsed result to the listener.
        JsonResultModel<BillM.PublicDonaList> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.PublicDonaList recvModel = null;
        if (errorModel.success) {
            try {
                // A parse failure or a missing resultData key is caught and printed, leaving
                // recvModel null. The listener can then receive a successful status with null
                // data.
                recvModel = (BillM.PublicDonaList) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.PublicDonaList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called on every path, so on failure the listener's result data is null rather than
        // stale.
        errorModel.setResultData(recvModel);

        // Every handler passes false as the second argument.
        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_BILL_DONA_DONAPREMIUM の処理.
     */
    private void donapremium() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.DonaPremium> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.DonaPremium recvModel = null;
        if (errorModel.success) {
            try {
                // Same sequence as displayDonaList, parsing into DonaPremium.
                recvModel = (BillM.DonaPremium) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.DonaPremium.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_BILL_CHARGEFAIL の処理.
     */
    private void chargefail() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        // A key missing from parameter is added as a null value, because HashMap accepts nulls.
        param.put("xcno", super.parameter.get("xcno"));
        param.put("errcode", super.parameter.get("errcode"));
        param.put("errdesc", super.parameter.get("errdesc"));
        Map params = super.makeParameters(param);

        // The response JSON is discarded and setResultData is never called, so the listener learns
        // only whether the call succeeded.
        JsonResultModel<Object> errorModel = new JsonResultModel<>();
        super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_STARTCHARGE の処理.
     */
    private void startCharge() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        // Forwards ten parameter entries; the reply is parsed into a ChargeInfo.
        param.put("moduleName", moduleName);
        param.put("xcno", super.parameter.get("xcno"));
        param.put("donano", super.parameter.get("donano"));
        param.put("orderid", super.parameter.get("orderid"));
        param.put("itemtype", super.parameter.get("itemtype"));
        param.put("reserveid", super.parameter.get("reserveid"));
        param.put("ownermid", super.parameter.get("ownermid"));
        param.put("isroom", super.parameter.get("isroom"));
        param.put("actionno", super.parameter.get("actionno"));
        param.put("purchasetoken", super.parameter.get("purchasetoken"));
        param.put("packid", super.parameter.get("packid"));
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.ChargeInfo> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.ChargeInfo recvModel = null;
        if (errorModel.success) {
            try {
                recvModel = (BillM.ChargeInfo) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.ChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_PENDING の処理.
     */
    private void pending() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.PendingInfo> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.PendingInfo recvModel = null;
        if (errorModel.success) {
            try {
                // Same sequence as displayDonaList, parsing into PendingInfo.
                recvModel = (BillM.PendingInfo) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.PendingInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_REGISTCHARGEINFO の処理.
     */
    private void registChargeInfo() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        // Forwards eight parameter entries; the reply is parsed into a RegistChargeInfo.
        param.put("donano", super.parameter.get("donano"));
        param.put("itemtype", super.parameter.get("itemtype"));
        param.put("agetype", super.parameter.get("agetype"));
        param.put("planetno", super.parameter.get("planetno"));
        param.put("itemseq", super.parameter.get("itemseq"));
        param.put("actionno", super.parameter.get("actionno"));
        param.put("reserveid", super.parameter.get("reserveid"));
        param.put("packid", super.parameter.get("packid"));
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.RegistChargeInfo> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.RegistChargeInfo recvModel = null;
        if (errorModel.success) {
            try {
                recvModel = (BillM.RegistChargeInfo) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.RegistChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_VERIFY_RECEIPT の処理.
     */
    public String verifyPurchase() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        param.put("signature", super.parameter.get("signature"));
        param.put("signeddata", super.parameter.get("signeddata"));
        DebugManager.printLog("---------------- getSecureBillUrl = " + super.getSecureBillUrl() + " ------------------");
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.VerifyPurchaseResult> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        // The listener is notified before the reply is parsed, and setResultData is never called,
        // so it receives only the status. The caller gets the data through the return value.
        super.doCompleteListener(errorModel, false);

        BillM.VerifyPurchaseResult recvModel = null;
        String signedData = null;
        if (errorModel.isSuccess()) {
            try {
                recvModel = (BillM.VerifyPurchaseResult) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.VerifyPurchaseResult.class);
                if (recvModel != null) {
                    signedData = recvModel.signedData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return signedData;
    }

    /**
     * MODULE_RECEIVE_SERVER_RESULT の処理.
     */
    private void receiveServerResult() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        // Reads the same xcno key that chargefail and startCharge read.
        param.put("xcno", super.parameter.get("xcno"));
        param.put("planetno", super.parameter.get("planetno"));
        param.put("received_code", super.parameter.get("received_code"));
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.RegistChargeInfo> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.RegistChargeInfo recvModel = null;
        if (errorModel.success) {
            try {
                recvModel = (BillM.RegistChargeInfo) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.RegistChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }

    /**
     * MODULE_BILL_DONA_LIST_PAGE の処理.
     */
    private void displayDonaListPage() {
        // パラメータ作成
        Map<String, Object> param = new HashMap<>();
        // Same sequence as displayDonaList, parsing into PublicDonaListPage.
        param.put("moduleName", moduleName);
        Map params = super.makeParameters(param);

        JsonResultModel<BillM.PublicDonaListPage> errorModel = new JsonResultModel<>();
        JSONObject jsonObject = super.postBillRpcData(super.getSecureBillUrl(), params, errorModel);
        BillM.PublicDonaListPage recvModel = null;
        if (errorModel.success) {
            try {
                recvModel = (BillM.PublicDonaListPage) JsonUtil.parseJson(jsonObject.getString("resultData"), BillM.PublicDonaListPage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errorModel.setResultData(recvModel);

        super.doCompleteListener(errorModel, false);
    }
}
