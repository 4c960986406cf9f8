/*
 * Finishes one Activity when a broadcast with either the app-close or the intro-close action
 * arrives. Senders get matching Intents from the two static factory methods. Whoever creates the
 * receiver for an Activity must register it for these actions.
 */
package jp.elbeza.pocketcolony.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class AppClosingBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AppClosingBroadcastReceiver.class.getSimpleName();

    /**
     * Both action strings are prefixed with the class's canonical name, which keeps them distinct
     * from other apps' actions. onReceive treats the two actions the same way.
     */
    public static final String ACTION_APP_CLOSE   = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_APP_CLOSE";
    public static final String ACTION_INTRO_CLOSE = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_INTRO_CLOSE";

    public static Intent createAppClosingSenderIntent() {
        Intent intent = new Intent();
        intent.setAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
        return intent;
    }

    public static Intent createIntroClosingSenderIntent() {
        Intent intent = new Intent();
        intent.setAction(AppClosingBroadcastReceiver.ACTION_INTRO_CLOSE);
        return intent;
    }

    /**
     * Held weakly, so a receiver that is still registered does not keep its Activity from being
     * collected. Once the Activity is gone, onReceive does nothing.
     */
    private WeakReference<Activity> mActivityReference;

    public AppClosingBroadcastReceiver(Activity activity) {
        super();
        mActivityReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // TextUtils.equals accepts a null action, which matches neither constant and is ignored.
        if (TextUtils.equals(action, AppClosingBroadcastReceiver.ACTION_APP_CLOSE)
                || (TextUtils.equals(action, AppClosingBroadcastReceiver.ACTION_INTRO_CLOSE))) {
            Activity activity = mActivityReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
