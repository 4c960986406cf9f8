/*
 * Checks the friends list layout on screen. It serves the startup and friends-list replies, starts
 * the main screen's engine, opens CommonListActivity through the friend-list layer action and
 * waits until the friend's nickname is laid out. Then, for the nickname and both row buttons, it
 * requires the view to be shown with its window rectangle inside the decor view, reporting
 * position and size on failure.
 */
package jp.elbeza.pocketcolony.activity.list;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends list, opened from the main screen, shows each friend's row with its name and buttons inside the screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListRowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFriendsRowShowsItsNameAndButtonsInsideTheScreen() throws Exception {
        server = new ScreenHarness(tmp.getRoot());
        // START brings the game up to the main screen; FRIENDS_LIST answers the list's request.
        server.serve(Paths.get("src/test/resources/lists/START")).serve(Paths.get("src/test/resources/lists/FRIENDS_LIST"));
        EngineHost.surface(server.game());
        // Fails early, with the request log as its message, if the engine did not start.
        assertTrue(server.requests(), EngineHost.started(server.game()));
        // ListScreensTest.engine fires the layer action on the main screen and returns the intent
        // it starts.
        CommonListActivity friends = Robolectric.buildActivity(CommonListActivity.class,
                ListScreensTest.engine(ALSL_ACTION_ID.TMP_OPEN_FRIEND_LIST, "", 0)).setup().get();
        View screen = friends.getWindow().getDecorView();
        // A height above zero means the nickname's row has been laid out, not only bound.
        ScreenHarness.waitFor(() -> ScreenHarness.find(screen, TextView.class,
                t -> t.getId() == R.id.i_txt_nickname && t.getText().toString().contains("Rin") && t.getHeight() > 0) != null);

        for (int id : new int[] { R.id.i_txt_nickname, R.id.i_btn_favlevel_friend, R.id.i_btn_go_friend }) {
            View v = ScreenHarness.find(screen, View.class, c -> c.getId() == id);
            int[] at = new int[2];
            // getLocationInWindow fills the view's left and top corner in window coordinates.
            v.getLocationInWindow(at);
            String where = friends.getResources().getResourceEntryName(id) + " at " + at[0] + "," + at[1] + " size "
                    + v.getWidth() + "x" + v.getHeight() + " on a " + screen.getWidth() + "x" + screen.getHeight() + " screen";
            // Adding width and height gives the right and bottom edges, which must stay within the
            // screen. Example: a button at x 600 and 60 wide on a 640-wide screen ends at 660 and
            // fails.
            assertTrue(where, v.isShown() && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= screen.getWidth()
                    && at[1] + v.getHeight() <= screen.getHeight());
        }
    }
}
