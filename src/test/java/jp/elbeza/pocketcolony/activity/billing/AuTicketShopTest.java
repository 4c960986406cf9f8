/*
 * Drives the au gacha ticket shop end to end against a local test server, judging each flow by the
 * server's request log. Each test starts AUTicketShopListActivity with the age screen's extras,
 * waits for its list, taps the first row's price and waits for the dialog that ends the flow.
 * setUp signs in and serves the shared billing replies, then the au replies over them. The
 * market's answer is set per test through ALMLClient.setTestReceipt; with none, the purchase stops
 * before verification. tearDown clears that receipt and stops the server, so no test's answer
 * reaches the next.
 */
package jp.elbeza.pocketcolony.activity.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.kddi.market.alml.lib.ALMLClient;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.billing.au.AUTicketShopListActivity;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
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

/**
 * The gacha ticket shop of the au build: AgeConfirmActivity opens AUTicketShopListActivity when the APPID string
 * resource is not APPID_GOOGLEMARKET (a build-time value; this build is the Google one, so the shop is started with
 * the extras that branch puts). Its list comes from the server stand-in, a tap registers the charge and asks the
 * au Market stand-in (ALMLClient) for a receipt; a receipt goes through the server's /rpc/bill/verifyaupurchase
 * (data: src/test/resources/billing, with billing/au over it) before /rpc/bill/startcharge.
 */
@RunWith(RobolectricTestRunner.class)
public class AuTicketShopTest {

    /**
     * Root of the shared billing replies; the au folder under it is served second, so its files
     * take the place of same-named shared ones.
     */
    private static final Path BILLING = Paths.get("src/test/resources/billing");
    /** The receipt the market would issue for the first row: the app's xcno as commodity, its info as summary. */
    private static final String RECEIPT = "<receipts><receipt><item_id>jp.test.ticket6</item_id>"
            + "<issue_id>AU-1</issue_id><commodity_id>XC-7</commodity_id><summary>501_ticket_0</summary></receipt></receipts>";

    /**
     * A fresh folder per test; the served reply files are read from here, so deleting one, as the
     * third test does, leaves that call without its reply.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // Order matters: sign-in first, then the common billing data, then the au replies layered
        // over it.
        server = new ScreenHarness(tmp.getRoot()).signIn().serve(BILLING).serve(BILLING.resolve("au"));
        // The billing flag is static; clearing it keeps a flag left by another test from passing
        // or failing the final isBilling checks here.
        BillingUtility.setBilling(false);
    }

    @After
    public void tearDown() {
        // The receipt is held statically by ALMLClient; without clearing it, a later test would
        // get a paid purchase instead of an unpaid one.
        ALMLClient.setTestReceipt(null, null);
        server.stop();
    }

    @Test
    public void listsServerItemsAndUnpaidPurchaseEndsCancelled() throws Exception {
        // With no receipt set, the tap only registers the charge for the first row and the flow
        // stops before verification.
        AUTicketShopListActivity shop = openShop();
        ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
        // The served list holds a set the screen leaves out as unavailable, so one row remains.
        assertEquals("the unavailable set is left out", 1, list.getAdapter().getCount());
        assertEquals("jp.test.ticket6",
                ((GachaM.TicketShopListResultData.TicketEventItem) list.getAdapter().getItem(0)).productid);

        buyFirstRow(shop);
        // Only once this dialog is shown has the flow ended, so the request log is read after it.
        ScreenHarness.waitForDialog(shop, 28776);

        String log = server.requests();
        // donano=501 is the first row's number in the registration request.
        assertTrue(log, log.contains("POST /rpc/bill/registchargeinfo ") && log.contains("donano=501"));
        // Without a receipt neither the verification nor the charge call may appear.
        assertFalse(log, log.contains("/rpc/bill/verifyaupurchase") || log.contains("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void receiptSetByTestIsVerifiedByServerAndCharged() throws Exception {
        AUTicketShopListActivity shop = openShop();
        // Set before the tap, so the market call made during the purchase returns this receipt and
        // signature.
        ALMLClient.setTestReceipt(RECEIPT, "test-signature");

        buyFirstRow(shop);
        ScreenHarness.waitForDialog(shop, 58819);

        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/bill/verifyaupurchase ") && log.contains("signature=test-signature"));
        // The receipt's fields reach the charge: commodity_id XC-7 becomes xcno and issue_id AU-1
        // becomes orderid.
        assertTrue(log, log.contains("POST /rpc/bill/startcharge ") && log.contains("xcno=XC-7")
                && log.contains("orderid=AU-1") && log.contains("itemtype=ticket"));
        // Comparing the first index of each path proves verification was asked before the charge.
        assertTrue(log, log.indexOf("/rpc/bill/verifyaupurchase") < log.indexOf("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void receiptTheServerDoesNotVerifyIsNotCharged() throws Exception {
        // Deleting the served reply file leaves the verification call without its answer, so no
        // charge may follow.
        Files.delete(tmp.getRoot().toPath().resolve("rpc/bill/verifyaupurchase.json"));
        AUTicketShopListActivity shop = openShop();
        ALMLClient.setTestReceipt(RECEIPT, "forged-signature");

        buyFirstRow(shop);
        ScreenHarness.waitForDialog(shop, 58764);

        String log = server.requests();
        // The receipt is still sent for verification, but the flow stops there.
        assertTrue(log, log.contains("/rpc/bill/verifyaupurchase "));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    /** Starts the shop with the extras of AgeConfirmActivity's au ticket-list branch and waits for its list. */
    private static AUTicketShopListActivity openShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AUTicketShopListActivity.class);
        // The age and dona-shortage extras the age screen's au branch puts on the intent.
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        // setup runs the lifecycle through resume, which starts the list request.
        AUTicketShopListActivity shop = Robolectric.buildActivity(AUTicketShopListActivity.class, intent).setup().get();
        // The list's reply arrives asynchronously, so this polls until the list view and its
        // adapter both exist.
        ScreenHarness.waitFor(() -> {
            ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
            return list != null && list.getAdapter() != null;
        });
        return shop;
    }

    private static void buyFirstRow(AUTicketShopListActivity shop) {
        ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
        // populateItems creates the row views, so getChildAt(0) has a row to click.
        shadowOf(list).populateItems();
        // A click on the first row's price background starts the purchase.
        list.getChildAt(0).findViewById(R.id.i_img_cost_bg).performClick();
    }
}
