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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleTicketShopListActivity;
import jp.elbeza.pocketcolony.common.CCUserDefault;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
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

import standin.GameServer;
import standin.PlayStore;

/**
 * The gacha ticket shop (Google), opened as AgeConfirmActivity opens it: its list comes from the game server
 * stand-in through GachaThread and the engine stand-in, a tap on a row registers the charge (BillThread) and starts
 * the purchase at the Play store stand-in through BillingUtility and IabHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleTicketShopTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;
    private File data;

    @Before
    public void startServerAndGame() throws Exception {
        data = tmp.newFolder("server");
        Path src = Paths.get(getClass().getResource("/billing").toURI());
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        server = GameServer.start(0, data);
        String host = "127.0.0.1:" + server.port();
        System.setProperty("pocketcolony.host", host);
        Variables.RPC_HOST = host;
        Variables.RPC_SSLHOST = host;
        Robolectric.buildActivity(AvatarActivity.class).setup();
        // a signed-in player standing on a planet (with its badges), as the game is when a shop opens
        PocketColonyDirector.getInstance().setStartUpNoAuth(new StartUpNoAuthM());
        PocketColonyDirector.getInstance().setStartUpAuth(new StartUpAuthM());
        PocketColonyDirector.getInstance().setPlanetInfo(new PlanetM());
        BadgeM badge = new BadgeM();
        badge.versionList = new ArrayList<>();
        BadgeUtil.getInstance().setBadgeInfo(badge);
        PlayStore.reset();
        BillingUtility.setBilling(false);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("pocketcolony.host");
        PlayStore.reset();
    }

    @Test
    public void listsServerItemsAndUnpaidPurchaseEndsCancelled() throws Exception {
        GoogleTicketShopListActivity shop = openShop();
        ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
        assertEquals("the unavailable set is left out", 1, list.getAdapter().getCount());
        assertEquals("jp.test.ticket6",
                ((GachaM.TicketShopListResultData.TicketEventItem) list.getAdapter().getItem(0)).productid);

        buyFirstRow(shop, list);
        waitForDialog(shop, BillingUtility.BILLING_USER_CANCEL);

        waitFor(() -> log().contains("/rpc/bill/chargefail "), "charge failure report");
        String log = log();
        assertTrue(log, log.contains("POST /rpc/bill/registchargeinfo ") && log.contains("donano=501"));
        assertTrue(log, log.contains("xcno=XC-7") && log.contains("errcode=20010"));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void purchaseSetByTestIsVerifiedByServerAndCharged() throws Exception {
        GoogleTicketShopListActivity shop = openShop();
        PlayStore.answerNextPurchase("test-signature");

        buyAndAnswer(shop);
        waitForDialog(shop, BillingUtility.BIILING_SUCCESS);

        String log = log();
        assertTrue(log, log.contains("POST /rpc/bill/verifyandroidpurchase ") && log.contains("signature=test-signature"));
        assertTrue(log, log.contains("POST /rpc/bill/startcharge ") && log.contains("xcno=XC-7"));
        assertTrue(log, log.indexOf("/rpc/bill/verifyandroidpurchase") < log.indexOf("/rpc/bill/startcharge"));
        assertFalse(BillingUtility.isBilling());
    }

    @Test
    public void purchaseTheServerDoesNotVerifyIsNotCharged() throws Exception {
        assertTrue(new File(data, "rpc/bill/verifyandroidpurchase.json").delete());
        GoogleTicketShopListActivity shop = openShop();
        PlayStore.answerNextPurchase("forged-signature");

        buyAndAnswer(shop);
        waitForDialog(shop, BillingUtility.BIILING_ERROR);

        waitFor(() -> log().contains("/rpc/bill/chargefail "), "charge failure report");
        String log = log();
        assertTrue(log, log.contains("xcno=XC-7") && log.contains("errcode=30040"));
        assertFalse(log, log.contains("/rpc/bill/startcharge"));
    }

    /** Starts the shop as AgeConfirmActivity does for the ticket list, and waits for its list and billing setup. */
    private GoogleTicketShopListActivity openShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleTicketShopListActivity.class);
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        GoogleTicketShopListActivity shop = Robolectric.buildActivity(GoogleTicketShopListActivity.class, intent).setup().get();
        waitFor(() -> {
            ListView list = shop.findViewById(R.id.i_gacha_ticket_list);
            return list != null && list.getAdapter() != null;
        }, "ticket list");
        // the inventory query that follows the store setup stores the subscription token last
        waitFor(() -> CCUserDefault.sharedUserDefault().getStringForKey("subs_purchase_token", null) != null,
                "store setup");
        return shop;
    }

    private static void buyFirstRow(GoogleTicketShopListActivity shop, ListView list) {
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.i_img_cost_bg).performClick();
    }

    /** Buys the first row and hands the store screen's answer back to the shop, as the store would. */
    private static void buyAndAnswer(GoogleTicketShopListActivity shop) throws Exception {
        buyFirstRow(shop, shop.findViewById(R.id.i_gacha_ticket_list));
        waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null, "store purchase screen");
        ShadowActivity.IntentSenderRequest store = shadowOf(shop).getLastIntentSenderRequest();
        shadowOf(shop).callOnActivityResult(store.requestCode, Activity.RESULT_OK, PlayStore.purchaseResult());
    }

    private static void waitForDialog(Activity activity, int id) throws InterruptedException {
        waitFor(() -> Integer.valueOf(id).equals(shadowOf(activity).getLastShownDialogId()), "dialog " + id);
    }

    private String log() {
        try {
            return new String(Files.readAllBytes(new File(data, "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Idles the main looper, where the replies and store answers arrive, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
