/*
 * Sets up a signed-in messenger session and a local server with no reply files, then runs two
 * tests against that shared state. The first stores one friend in the local table, shows the
 * pop-up over a bare FragmentActivity, taps the favourite button twice and counts the change
 * requests the server logged. The second shows three dialogs, recreates the activity and reads
 * each restored dialog's state through its tag. tearDown stops the server and clears the
 * CocoDirector singleton, so one test's friends and profile do not reach the next.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Context;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A friend's profile pop-up whose favourite change the server refuses: the failure is told, and the pop-up takes the next tap.
 * The list, sleep-mode and video dialogs come back when the screen under them is made again.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsgProfilePopupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced in each setUp and stopped in each tearDown.
     */
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // commit() writes the session keys synchronously, so they are stored before the locator
        // calls on the following lines run.
        getApplication().getSharedPreferences("CmsgConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("jp.elbeza.ccnmsg.pref.datasave.isautologin", true)
                .putString("jp.elbeza.ccnmsg.pref.datasave.userkey", "me1")
                .putString("jp.elbeza.ccnmsg.pref.datasave.authtoken", "token1").commit();
        CmsgServiceLocator.getInstance().CmsgLoadAndAutoLogin_3();
        CmsgServiceLocator.getInstance().CmsgDoChkRPC_URL_5("http://game/", true);
        // no reply file: the server answers the friend-state change 404
        server = ScreenHarness.server(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this the friend row added in one test would still be in the singleton's tables
        // in the next.
        CocoDirector.getInstance().clearDirector();
    }

    @Test
    public void refusedFavouriteIsToldAndTheNextTapIsTaken() throws Exception {
        FriendModel friend = new FriendModel();
        friend.userkey = "fk";
        friend.nickname = "Ann";
        friend.relation = 10;
        friend.photourl = server.web() + "/fk.png";
        ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
        friends.add(friend);
        CocoDirector.getInstance().addNewFriendsToDb(friends);
        // The pop-up needs a host whose support FragmentManager can show it; a plain
        // FragmentActivity is enough.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the screen width the pop-up scales by, saved as the game saves it at start
        PC_Variables.MyDisplayMetrics metrics = new PC_Variables.MyDisplayMetrics();
        metrics.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        PC_Variables.saveDisplayMetrics(metrics);
        CmsgProfilePopup popup = CmsgProfilePopup.newInstance();
        popup.setProfileList(friends, 0);
        popup.show(activity.getSupportFragmentManager(), null);
        // Runs the posted fragment transaction, so popup.getView() is non-null on the first tap.
        ShadowLooper.idleMainLooper();

        String failed = getApplication().getString(R.string.e_profile_about_change_failed);
        // Two taps: the second proves the pop-up still reacts after the first refusal.
        for (int tap = 1; tap <= 2; tap++) {
            // Cleared before each tap, so the wait below cannot be met by the previous tap's
            // toast.
            ShadowToast.reset();
            popup.getView().findViewById(R.id.i_btn_tag).performClick();
            ScreenHarness.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        }
        // The limit -1 keeps trailing empty pieces, so a log with the path twice splits into 3
        // pieces and 3 - 1 = 2 requests.
        assertEquals(2, server.requests().split("/rpc/friends/changefriendstate/v2", -1).length - 1);
    }

    @Test
    public void listSleepAndVideoDialogsComeBackWhenTheScreenIsMadeAgain() {
        ProfileData me = new ProfileData();
        me.searchId = "s1";
        // Its searchId "s1" is the value expected in the invite text at the end.
        CocoDirector.getInstance().saveProfileData(me);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // Index 1 is the preselected entry, checked after recreation as getCheckedItemPosition()
        // == 1.
        new SimpleCheckListDialog("Tone", new CharSequence[] {"Sound 00", "Sound 01"}, 1, null, null).show(fm, "tone");
        // With these times the spinners are expected at positions 1 and 6 after recreation.
        new SleepModeDialog("01:00", "06:00", null).show(fm, "sleep");
        new VideoDialog("file:///invite.mp4", R.layout.pop_n_invite_friend).show(fm, "invite");
        ShadowLooper.idleMainLooper();

        // the device is turned: the fragment manager makes each dialog again from its class
        screen.recreate();
        // Lets the restored fragments build their dialogs before they are looked up.
        ShadowLooper.idleMainLooper();
        // recreate() yields a new activity with its own manager, so the old fm would not hold the
        // restored fragments.
        fm = screen.get().getSupportFragmentManager();
        AlertDialog tone = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("tone")).getDialog();
        assertEquals(2, tone.getListView().getCount());
        assertEquals(1, tone.getListView().getCheckedItemPosition());
        AlertDialog sleep = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("sleep")).getDialog();
        assertEquals(1, ((Spinner) sleep.findViewById(R.id.i_spi_start_time)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) sleep.findViewById(R.id.i_spi_end_time)).getSelectedItemPosition());
        TextView invite = fm.findFragmentByTag("invite").getView().findViewById(R.id.i_txt_pop_message);
        assertEquals(getApplication().getString(R.string.m_friend_list_pop_invite_friend, "s1"), invite.getText().toString());
    }
}
