/*
 * Passes every broadcast it receives on to a listener and logs each step. onReceive never checks
 * the Intent's action, so only the filter used at registration limits what arrives.
 */
package jp.elbeza.pocketcolony.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.elbeza.pocketcolony.DebugManager;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * 購入情報更新のアクション.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";


    public interface IabBroadcastListener {
        void receivedIabBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugManager.printLog("billing / IabBroadcastReceiver onReceive");
        // A null listener is allowed; each broadcast is then only logged and nothing else happens.
        if (mListener != null) {
            DebugManager.printLog("billing / IabBroadcastReceiver receivedIabBroadcast");
            mListener.receivedIabBroadcast();
        }
    }
}
