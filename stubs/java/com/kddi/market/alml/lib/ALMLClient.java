// Stand-in for the au Market billing client (KDDI ALML, not served by any registry). It binds, but nothing is
// ever bought here: issueReceipt answers -20 (purchase cancelled), confirmReceipt and invalidateItem answer -24
// (no item). Only a test's own setTestReceipt call makes the next issue/confirm answer 0 with its receipt.
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {
    public interface IItemReceiptCallback {
        void onIssueReceiptResult(int result, String receipt, String signature, Map<String, Object> param);

        void onInvalidateItemResult(int result, Map<String, Object> param);

        void onConfirmReceiptResult(int result, String receipt, String signature, Map<String, Object> param);

        void onUpdateReceiptResult(int result, String receipt, String signature, Map<String, Object> param);
    }

    private static String testReceipt;
    private static String testSignature;

    /** For tests only: the next issueReceipt or confirmReceipt answers 0 with this receipt and signature. */
    public static synchronized void setTestReceipt(String receipt, String signature) {
        testReceipt = receipt;
        testSignature = signature;
    }

    private static synchronized String[] takeTestReceipt() {
        if (testReceipt == null) return null;
        String[] r = {testReceipt, testSignature};
        testReceipt = testSignature = null;
        return r;
    }

    public int bind(Context context) {
        return 0;
    }

    public void unbind() {
    }

    public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String transactionId,
                             String info) {
        String[] r = takeTestReceipt();
        if (r != null) callback.onIssueReceiptResult(0, r[0], r[1], new HashMap<>());
        else callback.onIssueReceiptResult(-20, null, null, new HashMap<>());
    }

    public void confirmReceipt(String packageName, IItemReceiptCallback callback, String itemId, String transactionId,
                               String info, int count) {
        String[] r = takeTestReceipt();
        if (r != null) callback.onConfirmReceiptResult(0, r[0], r[1], new HashMap<>());
        else callback.onConfirmReceiptResult(-24, null, null, new HashMap<>());
    }

    public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String transactionId,
                               String info) {
        callback.onInvalidateItemResult(-24, new HashMap<>());
    }
}
