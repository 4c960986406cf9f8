/*
 * Robolectric test. A stored auto-login and RPC URL sign the messenger in, a local server with no
 * reply file answers the friend state change with 404, and one friend is stored in the database
 * and shown in CmsgProfilePopup. The favourite button is tapped twice, and each tap must end with
 * the failure toast. The server must also log two change requests, which shows that a failed
 * change leaves the pop-up ready for another try.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile pop-up whose favourite change the server refuses: the failure is told, and the pop-up takes the next tap. */
@RunWith(RobolectricTestRunner.class)
public class CmsgProfilePopupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // Saved under the keys the auto-login reads, so CmsgLoadAndAutoLogin_3 finds a user key
        // and a token.
        getApplication().getSharedPreferences("CmsgConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("jp.elbeza.ccnmsg.pref.datasave.isautologin", true)
                .putString("jp.elbeza.ccnmsg.pref.datasave.userkey", "me1")
                .putString("jp.elbeza.ccnmsg.pref.datasave.authtoken", "token1").commit();
        // Runs before the RPC base is set and before the harness server starts.
        CmsgServiceLocator.getInstance().CmsgLoadAndAutoLogin_3();
        CmsgServiceLocator.getInstance().CmsgDoChkRPC_URL_5("http://game/", true);
        // no reply file: the server answers the friend-state change 404
        server = ScreenHarness.server(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test gets a server of its own.
        server.stop();
    }

    @Test
    public void refusedFavouriteIsToldAndTheNextTapIsTaken() throws Exception {
        FriendModel friend = new FriendModel();
        friend.userkey = "fk";
        friend.nickname = "Ann";
        // The same relation value that the add test in CmsgFriendJobsTest expects after a friend
        // is added.
        friend.relation = 10;
        friend.photourl = server.web() + "/fk.png";
        ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
        friends.add(friend);
        CocoDirector.getInstance().addNewFriendsToDb(friends);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the screen width the pop-up scales by, saved as the game saves it at start
        PC_Variables.MyDisplayMetrics metrics = new PC_Variables.MyDisplayMetrics();
        metrics.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        PC_Variables.saveDisplayMetrics(metrics);
        CmsgProfilePopup popup = CmsgProfilePopup.newInstance();
        popup.setProfileList(friends, 0);
        popup.show(activity.getSupportFragmentManager(), null);
        // Runs the dialog's pending fragment transaction and layout before its view is looked up.
        ShadowLooper.idleMainLooper();

        String failed = getApplication().getString(R.string.e_profile_about_change_failed);
        for (int tap = 1; tap <= 2; tap++) {
            // Reset on each tap so the wait sees only this tap's toast.
            ShadowToast.reset();
            popup.getView().findViewById(R.id.i_btn_tag).performClick();
            // Each tap waits up to 10 s for the failure text to become the latest toast.
            ScreenHarness.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus 1 counts the
        // path's occurrences: two taps make two requests.
        assertEquals(2, server.requests().split("/rpc/friends/changefriendstate/v2", -1).length - 1);
    }
}
