/*
 * Listens for incoming SMS broadcasts and rebuilds the messages from the "pdus" extra. When the
 * first message passes isCocoSMS, it sends a broadcast restricted to this app's package with an
 * auth code extra. The code value is a fixed string literal, not read from the message body.
 */
package jp.elbeza.ccnmsg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSAuthCodeReceiver extends BroadcastReceiver {
    public static final String BROADCAST_KEY_SMS_AUTHCODE = "jp.elbeza.ccnmessenger.sms.AUTH_CODE";
    public static final String BUNDLE_KEY_S_AUTH_CODE = "bk_auth_code";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Bundle から PDUを取得
        Bundle bundle = intent.getExtras();
        // Intents without extras are ignored.
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[])bundle.get("pdus");
        SmsMessage[] msgs = new SmsMessage[pdus.length];
        for(int i = 0; i< pdus.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
        }

        if (msgs.length <= 0) {
            return;
        }

        if (!isCocoSMS(msgs[0])) {
            return;
        }

        // 結果を通知
        Intent authCodeIntent = new Intent(BROADCAST_KEY_SMS_AUTHCODE);
        // setPackage limits delivery of the result to receivers in this app.
        authCodeIntent.setPackage(context.getPackageName());
        authCodeIntent.putExtra(BUNDLE_KEY_S_AUTH_CODE, "0000");
        context.sendBroadcast(authCodeIntent);
    }
    /**
     * Reads the sender and the body but ignores both, and returns true for every message.
     */
    private boolean isCocoSMS(SmsMessage msg) {
        msg.getOriginatingAddress();
        msg.getMessageBody();

        // どのSMSも対象とする
        return true;
    }
}
