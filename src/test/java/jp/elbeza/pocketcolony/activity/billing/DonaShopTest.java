package jp.elbeza.pocketcolony.activity.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleDonaShopActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.utility.FileUtil;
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

import standin.GameServer;
import standin.PlayStore;

/**
 * The dona shop (Google), opened as AgeConfirmActivity opens it: its page comes from the game server stand-in
 * (BillThread), and its list of packs is built once the engine stand-in has downloaded the packs' present-item
 * thumbnails from the server's data (data: src/test/resources/billing/dona).
 */
@RunWith(RobolectricTestRunner.class)
public class DonaShopTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;

    @Before
    public void startServerAndGame() throws Exception {
        File data = tmp.newFolder("server");
        Path src = Paths.get(getClass().getResource("/billing/dona").toURI());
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
        // a signed-in player past the tutorial, as the game is when a shop opens
        PocketColonyDirector.getInstance().setStartUpNoAuth(new StartUpNoAuthM());
        StartUpAuthM auth = new StartUpAuthM();
        auth.istutorialfinish = true;
        PocketColonyDirector.getInstance().setStartUpAuth(auth);
        // the planet's reply hands on the player's dona premium (AbstractBaseUIHandler)
        PlanetM planet = new PlanetM();
        planet.donaPremium = new DonaPremiumM();
        PocketColonyDirector.getInstance().setPlanetInfo(planet);
        PocketColonyDirector.getInstance().setDonaPremium(planet.donaPremium);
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
    public void listsTheServersPacksOnceTheirItemsAreDownloaded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleDonaShopActivity.class);
        intent.putExtra("ba_b_hidesubsbanner", false);
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        GoogleDonaShopActivity shop = Robolectric.buildActivity(GoogleDonaShopActivity.class, intent).setup().get();

        ListView list = shop.findViewById(R.id.i_dona_price_list);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null) {
            assertTrue("no dona list within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the server's two packs, then the shop's own "omake" row
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("jp.test.dona100", ((BillM.DonaPageInfo) list.getAdapter().getItem(0)).productid);
        assertEquals("jp.test.dona500", ((BillM.DonaPageInfo) list.getAdapter().getItem(1)).productid);
        // the present item's thumbnail is where the row reads it
        assertTrue(new File(FileUtil.getDownloadRscDir() + "ja/thumb/room/250/7_lamp@2x.png").isFile());
    }
}
