/*
 * Runs the Google gacha ticket shop through list, purchase and verification against a local test
 * server and the PlayStore test store, reading the server's request log after each flow. openShop
 * waits both for the list and for the inventory query that follows the store's setup, so a tap
 * always comes after that setup. A purchase's answer is queued with PlayStore.answerNextPurchase
 * and handed back through onActivityResult as the store screen would; without one the purchase
 * ends cancelled and the server is told chargefail. The last test replays a second visit through
 * the engine's layer actions and the age screens with a stored age.
 */
package jp.elbeza.pocketcolony.activity.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleCollaboTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleTicketShopListActivity;
import jp.elbeza.pocketcolony.common.CCUserDefault;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import androidx.test.platform.app.InstrumentationRegistry;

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
 * The gacha ticket shop (Google), opened as AgeConfirmActivity opens it: its list comes from the game server
 * stand-in through GachaThread and the engine stand-in, a tap on a row registers the charge (BillThread) and starts
 * the purchase at the Play store stand-in through BillingUtility and IabHelper; on a second visit the engine's
 * banners open it and the collabo ticket shop past the age screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleTicketShopTest {

    /**
     * Only this folder is served; the au replies under it are not used here.
     */
    private static final Path BILLING = Paths.get("src/test/resources/billing");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void startServerAndGame() throws Exception {
        // a signed-in player standing on a planet (with its badges), as the game is when a shop opens
        server = new ScreenHarness(tmp.getRoot()).signIn().serve(BILLING);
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
    public void listsServerItemsAndUnpaidPurchaseEndsCancelled() throws Exception {
        GoogleTicketShopListActivity shop = openShop();
        ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
        // The served list holds a set the screen leaves out as unavailable, so one row remains.
        assertEquals("the unavailable set is left out", 1, list.getAdapter().getCount());
        assertEquals("jp.test.ticket6",
                ((GachaM.TicketShopListResultData.TicketEventItem) list.getAdapter().getItem(0)).productid);

        buyFirstRow(shop, list);
        // BILLING_USER_CANCEL is the dialog an unpaid purchase ends on.
        ScreenHarness.waitForDialog(shop, BillingUtility.BILLING_USER_CANCEL);

        // chargefail can be sent after the dialog shows, so the log is read only once it has
        // arrived.
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/bill/chargefail "));
        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/bill/registchargeinfo ") && log.contains("donano=501"));
        // The failure report names the first row's xcno and error code 20010.
        assertTrue(log, log.contains("xcno=XC-7") && log.contains("errcode=20010"));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void purchaseSetByTestIsVerifiedByServerAndCharged() throws Exception {
        GoogleTicketShopListActivity shop = openShop();
        // Queued before the tap, so the next purchase returns a paid result carrying this
        // signature.
        PlayStore.answerNextPurchase("test-signature");

        // The shop shows BIILING_SUCCESS only after the answer has gone through verification and
        // charge.
        buyAndAnswer(shop);
        ScreenHarness.waitForDialog(shop, BillingUtility.BIILING_SUCCESS);

        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/bill/verifyandroidpurchase ") && log.contains("signature=test-signature"));
        assertTrue(log, log.contains("POST /rpc/bill/startcharge ") && log.contains("xcno=XC-7"));
        // Comparing first indexes proves verification was asked before the charge.
        assertTrue(log, log.indexOf("/rpc/bill/verifyandroidpurchase") < log.indexOf("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void purchaseTheServerDoesNotVerifyIsNotCharged() throws Exception {
        // assertTrue also proves the file existed; once deleted, the verification call has no
        // answer and the flow must end in BIILING_ERROR.
        assertTrue(new File(tmp.getRoot(), "rpc/bill/verifyandroidpurchase.json").delete());
        GoogleTicketShopListActivity shop = openShop();
        PlayStore.answerNextPurchase("forged-signature");

        buyAndAnswer(shop);
        ScreenHarness.waitForDialog(shop, BillingUtility.BIILING_ERROR);

        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/bill/chargefail "));
        String log = server.requests();
        // The failure is still reported, now with error code 30040, and nothing is charged.
        assertTrue(log, log.contains("xcno=XC-7") && log.contains("errcode=30040"));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
    }

    /**
     * A second visit (the age of 20 stored): the engine's banners open the ticket shop and the collabo shop of its
     * schedule past the age screens, and a purchase sends the stored age bracket (AGE_OVER_20: 3).
     */
    @Test
    public void secondVisitSkipsTheAgeScreenAndSendsTheStoredBracket() throws Exception {
        // Stored before the layer action, so the age screen reads it and starts the shop at once.
        ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 20);
        // Tag 0 opens the ticket shop; the collabo call below passes 9 as its tag, which reaches
        // the server as collaboschid.
        Intent tickets = pastAgeScreen(AgeConfirmActivity.class, ALSL_ACTION_ID.TMP_OPEN_GTICKET_SHOP, 0);
        GoogleTicketShopListActivity shop = openShop(tickets);
        buyFirstRow(shop, shop.findViewById(R.id.i_gacha_ticket_list));
        // the unpaid purchase ends before the next one starts
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/bill/chargefail ") && !BillingUtility.isBilling());
        // The registration carries agetype=3, the bracket of the stored age.
        assertTrue(server.requests(), server.requests().contains("agetype=3"));

        // Marks the log's length so the checks below see only requests made after the first shop.
        int before = server.requests().length();
        Intent collabo = pastAgeScreen(AgeConfirmForCollaboActivity.class, ALSL_ACTION_ID.ON_OPEN_COLLABO_TICKET_SHOP, 9);
        GoogleCollaboTicketShopActivity collaboShop = Robolectric.buildActivity(GoogleCollaboTicketShopActivity.class, collabo).setup().get();
        ListView list = collaboShop.findViewById(R.id.i_ticket_price_list);
        ScreenHarness.waitFor(() -> list.getAdapter() != null);
        // substring(before) limits the check to the collabo shop's own list request.
        assertTrue(server.requests(), server.requests().substring(before).contains("\"collaboschid\":9"));
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.i_img_buy_ticket).performClick(); // row 0 is the banner
        // indexOf from the mark finds only a registration sent by the collabo shop.
        ScreenHarness.waitFor(() -> server.requests().indexOf("/rpc/bill/registchargeinfo ", before) >= 0);
        assertTrue(server.requests(), server.requests().substring(before).contains("agetype=3"));
    }

    /** The shop the age screen (opened on the engine's layer action, the main screen back in front) starts at once. */
    private Intent pastAgeScreen(Class<? extends Activity> ageScreen, ALSL_ACTION_ID action, int tag) {
        // The main screen is resumed first so the layer action is handled with it in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(server.game());
        JNIInterface.onLayerActionFromJNI("", action.value(), tag);
        // Idling runs the posted work, so the age screen's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call yields a newer one.
        Intent age = shadowOf(server.game()).getNextStartedActivity();
        assertEquals(ageScreen.getName(), age.getComponent().getClassName());
        // The age screen, built with the stored age, starts the shop itself; that started intent
        // is what the caller opens.
        Activity shown = Robolectric.buildActivity(ageScreen, age).setup().get();
        return shadowOf(shown).getNextStartedActivity();
    }

    /** Starts the shop as AgeConfirmActivity does for the ticket list, and waits for its list and billing setup. */
    private GoogleTicketShopListActivity openShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleTicketShopListActivity.class);
        // The age and dona-shortage extras AgeConfirmActivity puts for the ticket list.
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        return openShop(intent);
    }

    private GoogleTicketShopListActivity openShop(Intent intent) throws Exception {
        GoogleTicketShopListActivity shop = Robolectric.buildActivity(GoogleTicketShopListActivity.class, intent).setup().get();
        // The list's reply arrives asynchronously, so this polls until the list view and its
        // adapter both exist.
        ScreenHarness.waitFor(() -> {
            ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
            return list != null && list.getAdapter() != null;
        });
        // the inventory query that follows the store setup stores the subscription token last
        ScreenHarness.waitFor(() -> CCUserDefault.sharedUserDefault().getStringForKey("subs_purchase_token", null) != null);
        return shop;
    }

    private static void buyFirstRow(GoogleTicketShopListActivity shop, ListView list) {
        // populateItems creates the row views, so getChildAt(0) has a row to click.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.i_img_cost_bg).performClick();
    }

    /** Buys the first row and hands the store screen's answer back to the shop, as the store would. */
    private static void buyAndAnswer(GoogleTicketShopListActivity shop) throws Exception {
        buyFirstRow(shop, shop.findViewById(R.id.i_gacha_ticket_list));
        // The purchase starts the store screen through an IntentSender; the request being recorded
        // shows the shop has reached the store.
        ScreenHarness.waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest store = shadowOf(shop).getLastIntentSenderRequest();
        // Answers under the same request code with RESULT_OK and the queued result, so the shop
        // handles it as its own purchase's result.
        shadowOf(shop).callOnActivityResult(store.requestCode, Activity.RESULT_OK, PlayStore.purchaseResult());
    }
}
