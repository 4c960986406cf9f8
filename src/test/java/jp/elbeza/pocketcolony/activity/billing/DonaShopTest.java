package jp.elbeza.pocketcolony.activity.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleDonaShopActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;
import jp.elbeza.pocketcolony.view.DonaShopBannerView;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    private ScreenHarness server;

    @Before
    public void startServerAndGame() throws Exception {
        server = new ScreenHarness(tmp.getRoot()).signIn().serve(Paths.get("src/test/resources/billing/dona"));
        // a signed-in player past the tutorial, as the game is when a shop opens
        PocketColonyDirector.getInstance().getStartUpAuth().istutorialfinish = true;
        // the planet's reply hands on the player's dona premium (AbstractBaseUIHandler)
        PlanetM planet = PocketColonyDirector.getInstance().getPlanetInfo();
        planet.donaPremium = new DonaPremiumM();
        PocketColonyDirector.getInstance().setDonaPremium(planet.donaPremium);
        PlayStore.reset();
        BillingUtility.setBilling(false);
    }

    @After
    public void stopServer() {
        server.stop();
        PlayStore.reset();
    }

    private GoogleDonaShopActivity openShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleDonaShopActivity.class);
        intent.putExtra("ba_b_hidesubsbanner", false);
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        return Robolectric.buildActivity(GoogleDonaShopActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheServersPacksOnceTheirItemsAreDownloaded() throws Exception {
        GoogleDonaShopActivity shop = openShop();

        ListView list = shop.findViewById(R.id.i_dona_price_list);
        ScreenHarness.waitFor(() -> list.getAdapter() != null);
        // the server's two packs, then the shop's own "omake" row
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("jp.test.dona100", ((BillM.DonaPageInfo) list.getAdapter().getItem(0)).productid);
        assertEquals("jp.test.dona500", ((BillM.DonaPageInfo) list.getAdapter().getItem(1)).productid);
        // the present item's thumbnail is where the row reads it
        assertTrue(new File(FileUtil.getDownloadRscDir() + "ja/thumb/room/250/7_lamp@2x.png").isFile());
    }

    /** A number drawn after layout with more digits than before (a reused row) is measured to its new width. */
    @Test
    public void numberViewTakesTheWidthOfALongerText() throws Exception {
        GoogleDonaShopActivity shop = openShop();
        NumberDrawingView number = new NumberDrawingView(shop);
        number.setPrefix("btn_friend_sub_favlevel"); // glyphs 0 to 4, all of one size
        number.setDrawText("1");
        ((FrameLayout) shop.findViewById(android.R.id.content)).addView(number);
        shadowOf(Looper.getMainLooper()).idle();
        int oneDigit = number.getWidth();

        number.setDrawText("1234");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4 * oneDigit, number.getWidth());
    }

    /** Numbers given in the layout's attributes are drawn as inflated, before any setDrawText. */
    @Test
    public void numberViewDrawsTheTextOfItsAttributes() throws Exception {
        GoogleDonaShopActivity shop = openShop();
        NumberDrawingView number = new NumberDrawingView(shop, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numberPrefix, "btn_friend_sub_favlevel").addAttribute(R.attr.drawText, "12").build());
        number.measure(0, 0);
        number.layout(0, 0, number.getMeasuredWidth(), number.getMeasuredHeight());
        List<Bitmap> drawn = new ArrayList<>();
        number.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        assertEquals(1, drawn.size());
        assertEquals(number.getMeasuredWidth(), drawn.get(0).getWidth());
    }

    /** The banners' countdowns, one per shown copy of a banner, stop with the shop. */
    @Test
    public void bannerCountdownsStopWhenTheShopCloses() throws Exception {
        server.serve(Paths.get("src/test/resources/billing/dona-banner"));
        Path page = tmp.getRoot().toPath().resolve("rpc/bill/dona/donalistpage.json");
        String reply = new String(Files.readAllBytes(page), StandardCharsets.UTF_8);
        // two banners ending in 2100, so the strip shows each three times, every copy counting down
        reply = reply.replace("{\"bannerurl\":\"b1.png\",\"endtime\":0}",
                "{\"bannerurl\":\"b1.png\",\"endtime\":4102444800000},{\"bannerurl\":\"b2.png\",\"endtime\":4102444800000}");
        Files.write(page, reply.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleDonaShopActivity.class);
        intent.putExtra("ba_b_hidesubsbanner", false);
        intent.putExtra("ba_age", 3);
        intent.putExtra("ba_dona_not_enough", false);
        ActivityController<GoogleDonaShopActivity> controller = Robolectric.buildActivity(GoogleDonaShopActivity.class, intent).setup();
        FrameLayout row = controller.get().findViewById(R.id.i_lay_banner);
        ScreenHarness.waitFor(() -> row.getVisibility() == View.VISIBLE);
        GridView grid = ((DonaShopBannerView) row.getChildAt(0)).getAdapter();
        ScreenHarness.waitWithClock(() -> grid.getChildCount() == 6);

        controller.pause().stop().destroy();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.i_txt_timer)).getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(shown.get(i), ((TextView) grid.getChildAt(i).findViewById(R.id.i_txt_timer)).getText().toString());
        }
    }

    @Test
    public void showsTheServersBannerOnANarrowScreen() throws Exception {
        server.serve(Paths.get("src/test/resources/billing/dona-banner"));
        GoogleDonaShopActivity shop = openShop();
        FrameLayout row = shop.findViewById(R.id.i_lay_banner);
        ScreenHarness.waitFor(() -> row.getVisibility() == View.VISIBLE);
        int width = PC_Variables.getDisplayMetrics(null).screenWidth;
        assertTrue(width < 640);
        // one 628-wide page of the 640-wide design, scaled to the screen
        GridView grid = ((DonaShopBannerView) row.getChildAt(0)).getAdapter();
        assertEquals((int) (628 * width / 640.0), grid.getRequestedColumnWidth());
    }
}
