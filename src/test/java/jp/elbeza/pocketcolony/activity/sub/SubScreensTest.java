package jp.elbeza.pocketcolony.activity.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.adapter.GachaTicketListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.OutlineTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sub screens on AbstractSubActivity, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        server = new ScreenHarness("lostpassword", tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The lost password screen (opened by the main screen's handler): reissue, then its notice goes back. */
    @Test
    public void reissueSendsTheLoginIdAndTheNoticeClosesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class);
        LostPasswordActivity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.i_edt_top)).setText("player@example.com");
        activity.findViewById(R.id.i_btn_reissue_password).performClick();

        ScreenHarness.waitFor(() -> !activity.findViewById(R.id.i_btn_reissue_password).isEnabled());
        assertTrue(server.requests(), server.requests().contains("/rpc/usr/resetpassword")
                && server.requests().contains("loginid=player%40example.com"));
        assertEquals(58787, (int) shadowOf(activity).getLastShownDialogId());

        // the notice's only button goes back to the login
        ScreenHarness.showLastDialog(activity, NotificationDialog.makeBundle("", "A new password was sent.", 1, 37714))
                .findViewById(R.id.i_btn_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The gacha collection's outline number, set after layout, asks a new layout, as its size follows its text (the
     * text bounds of Robolectric's legacy graphics are empty, so the width itself does not change here).
     */
    @Test
    public void outlineTextAsksALayoutForANewText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class);
        LostPasswordActivity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        OutlineTextView number = new OutlineTextView(activity, 20f, Color.BLACK, Color.WHITE, 2f);
        number.setText("1");
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(number);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(number.isLayoutRequested());

        number.setText("1234");

        assertTrue(number.isLayoutRequested());
    }

    /** The gacha ticket list's loader row, after the main cursor's last page, asks the second cursor's next page. */
    @Test
    public void ticketLoaderAsksTheSecondCursorsNextPage() throws Exception {
        Files.createDirectories(tmp.getRoot().toPath().resolve("rpc/gacha"));
        Files.write(tmp.getRoot().toPath().resolve("rpc/gacha/ticketlist.json"), ("{\"success\":true,\"time\":1,"
                + "\"resultData\":{\"cnt\":2,\"rowno\":-1,\"rowcnt\":10,\"browno\":-1,\"browcnt\":0,\"items\":"
                + "[{\"ticketid\":2,\"ticketseq\":13,\"ticketname\":\"Bonus ticket\",\"expiretime\":1900000000000}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class);
        LostPasswordActivity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        // a first page as GachaTicketListHandler lists it: the main cursor is done (-1), the second one at 5
        GachaM.TicketListResultData.Item ticket = new GachaM.TicketListResultData.Item();
        ticket.ticketname = "Ticket";
        GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
        loader.ui_loader = true;
        GachaTicketListAdapter adapter = new GachaTicketListAdapter(activity, new ArrayList<>(Arrays.asList(ticket, loader)),
                -1, ImageCacheManager.getInstance(activity), false, 5, 1);

        adapter.getView(1, null, new FrameLayout(activity));

        ScreenHarness.waitFor(() -> adapter.getCount() == 2
                && "Bonus ticket".equals(((GachaM.TicketListResultData.Item) adapter.getItem(1)).ticketname));
        assertTrue(server.requests(), server.requests().contains("\"browno\":5"));
    }

    /** A sub screen's close ends only that screen: the screen that opened it stays (AbstractActivity.onClose ends all). */
    @Test
    public void closingASubScreenKeepsItsOpener() {
        Intent list = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class)
                .putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
        CommonListActivity opener = Robolectric.buildActivity(CommonListActivity.class, list).setup().get();
        Intent intent = new Intent(opener, ReceiveFriendDonaActivity.class).putExtra("ba_i_sendable_dona", 1);
        ReceiveFriendDonaActivity sub = Robolectric.buildActivity(ReceiveFriendDonaActivity.class, intent).setup().get();

        sub.findViewById(R.id.i_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.isFinishing());
        assertFalse(opener.isFinishing());
    }
}
