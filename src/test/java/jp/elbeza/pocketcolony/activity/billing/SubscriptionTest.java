/*
 * Runs the Google subscription purchase screen against a local test server and the PlayStore test
 * store. open builds the subscription data the engine hands on and starts
 * GoogleSubscriptionActivity, which registers the charge and starts the purchase on its own. The
 * first test holds the PlayStore class lock so the store's inventory query waits while the charge
 * is registered, then releases it and expects a cancelled end; the second answers the purchase and
 * expects verification before the charge. PlayStore and the billing flag are reset around each
 * test.
 */
package jp.elbeza.pocketcolony.activity.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Paths;

import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleSubscriptionActivity;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PlayStore;

/**
 * The subscription purchase (Google), opened as AgeConfirmActivity opens it on ON_BUY_SUBSCRIPTION_START: it
 * registers the charge (BillThread) at once and starts the subscription purchase at the Play store stand-in, whose
 * setup and inventory query it started on opening (SubsBillingUtility).
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void startServerAndGame() throws Exception {
        server = new ScreenHarness(tmp.getRoot()).signIn().serve(Paths.get("src/test/resources/billing"));
        // PlayStore keeps its answers statically; reset drops any answer a previous test queued.
        PlayStore.reset();
        BillingUtility.setBilling(false);
    }

    @After
    public void stopServer() {
        server.stop();
        PlayStore.reset();
    }

    @Test
    public void unpaidSubscriptionEndsCancelledAlsoWhenTheChargeIsRegisteredBeforeTheInventoryQueryEnds() throws Exception {
        GoogleSubscriptionActivity subs;
        // the store is slow: its inventory query (getPurchases) waits while the charge is registered
        synchronized (PlayStore.class) {
            subs = open();
            ScreenHarness.waitFor(() -> server.requests().contains("/rpc/bill/registchargeinfo "));
            // Gives the main thread time to handle the registration reply while the store is still
            // held.
            EngineHost.settle(300, 3000);
        }
        // After the lock is released the query ends and the unpaid purchase shows
        // BILLING_USER_CANCEL; equals on the boxed id also copes with no dialog shown yet.
        ScreenHarness.waitWithClock(() -> Integer.valueOf(BillingUtility.BILLING_USER_CANCEL).equals(shadowOf(subs).getLastShownDialogId()));

        ScreenHarness.waitWithClock(() -> server.requests().contains("/rpc/bill/chargefail "));
        String log = server.requests();
        // donano=901 is the inappno that open sets.
        assertTrue(log, log.contains("donano=901") && log.contains("xcno=XC-7") && log.contains("errcode=20010"));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void subscriptionSetByTestIsVerifiedByServerAndCharged() throws Exception {
        // Queued before opening, since the screen starts the purchase by itself.
        PlayStore.answerNextPurchase("test-signature");
        GoogleSubscriptionActivity subs = open();
        // The purchase starts the store screen through an IntentSender; its request being recorded
        // shows the screen has reached the store.
        ScreenHarness.waitWithClock(() -> shadowOf(subs).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest store = shadowOf(subs).getLastIntentSenderRequest();
        // Answers under the same request code with RESULT_OK and the queued result, as the store
        // screen would.
        shadowOf(subs).callOnActivityResult(store.requestCode, Activity.RESULT_OK, PlayStore.purchaseResult());
        ScreenHarness.waitWithClock(() -> Integer.valueOf(BillingUtility.BIILING_SUCCESS).equals(shadowOf(subs).getLastShownDialogId()));

        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/bill/verifyandroidpurchase ") && log.contains("signature=test-signature"));
        // itemtype=subscription comes from the purchase info set in open.
        assertTrue(log, log.contains("POST /rpc/bill/startcharge ") && log.contains("itemtype=subscription"));
        // Comparing first indexes proves verification was asked before the charge.
        assertTrue(log, log.indexOf("/rpc/bill/verifyandroidpurchase") < log.indexOf("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    /** Starts the subscription screen as AgeConfirmActivity does, with the engine's subscription data. */
    private static GoogleSubscriptionActivity open() {
        BillM.Data data = new BillM.Data();
        data.purchaseInfo = new BillM.PurchaseInfo();
        // inappno 901 reappears in the server's log as donano.
        data.purchaseInfo.inappno = 901;
        data.purchaseInfo.itemtype = "subscription";
        data.purchaseInfo.productid = "jp.pocketcolony.android.dona.subs.group1_100";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleSubscriptionActivity.class);
        intent.putExtra("ba_age", 3);
        // The whole data object travels as the ba_o_subscription extra.
        intent.putExtra("ba_o_subscription", data);
        return Robolectric.buildActivity(GoogleSubscriptionActivity.class, intent).setup().get();
    }
}
