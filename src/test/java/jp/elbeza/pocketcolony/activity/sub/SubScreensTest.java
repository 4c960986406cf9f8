/*
 * Opens sub screens through Robolectric with the Intents the app builds and checks what their
 * buttons do. A ScreenHarness created with "lostpassword" and a temporary folder answers the
 * requests; it is made before each test and stopped after it. The first test drives the reissue
 * button through the server request, the dialog it shows and that dialog's button. The second
 * opens a settings list, opens a sub screen over it and closes only the sub screen.
 */
package jp.elbeza.pocketcolony.activity.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;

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

    /**
     * Each test gets a fresh directory for the harness, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // A new harness per test; tearDown stops it so no server outlives its test.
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
        // setup() runs create, start and resume, so the views exist before findViewById.
        LostPasswordActivity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.i_edt_top)).setText("player@example.com");
        activity.findViewById(R.id.i_btn_reissue_password).performClick();

        // Polls until the reissue button is disabled, and only then reads the server's request
        // log.
        ScreenHarness.waitFor(() -> !activity.findViewById(R.id.i_btn_reissue_password).isEnabled());
        // The login id arrives URL-encoded, so the "@" shows up in the logged request as "%40".
        assertTrue(server.requests(), server.requests().contains("/rpc/usr/resetpassword")
                && server.requests().contains("loginid=player%40example.com"));
        // Robolectric's shadow records the id last passed to showDialog; the expected id is
        // compared exactly as given.
        assertEquals(58787, (int) shadowOf(activity).getLastShownDialogId());

        // the notice's only button goes back to the login
        ScreenHarness.showLastDialog(activity, NotificationDialog.makeBundle("", "A new password was sent.", 1, 37714))
                .findViewById(R.id.i_btn_negative).performClick();
        // Clicking the dialog's negative button must finish the lost password screen.
        assertTrue(activity.isFinishing());
    }

    /** A sub screen's close ends only that screen: the screen that opened it stays (AbstractActivity.onClose ends all). */
    @Test
    public void closingASubScreenKeepsItsOpener() {
        // A settings list screen plays the opener that the sub screen is started from.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class)
                .putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
        CommonListActivity opener = Robolectric.buildActivity(CommonListActivity.class, list).setup().get();
        // The sub screen's Intent is built from the opener as its context and carries
        // ba_i_sendable_dona set to 1.
        Intent intent = new Intent(opener, ReceiveFriendDonaActivity.class).putExtra("ba_i_sendable_dona", 1);
        ReceiveFriendDonaActivity sub = Robolectric.buildActivity(ReceiveFriendDonaActivity.class, intent).setup().get();

        sub.findViewById(R.id.i_btn_close).performClick();
        // Idles the main looper so anything the close click posted runs before the finishing
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.isFinishing());
        // The opener must still be running after its sub screen closes.
        assertFalse(opener.isFinishing());
    }
}
