/*
 * Robolectric tests that open the settings screens as real activities and check what each screen
 * shows, what it sends and how it ends. Every test gets a fresh ScreenHarness built on a temporary
 * folder. The tests edit or delete the rpc JSON files under that folder to shape what the server
 * answers, and they read the harness's request log to see what was sent. Screens are opened either
 * directly by list id through openList, or through tapSettingsRow, which clicks a row of the
 * settings list and then builds the activity that the click recorded.
 */
package jp.elbeza.pocketcolony.activity.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;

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

/**
 * The screens that the settings open: follow and drop-out settings, the inquiry page and the inquiry
 * mail notice, each opened the way the settings list opens it; the news and sound settings; the profile screen whose
 * profile failed to load; the trash-box and cleaning histories' paging.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * A new folder for every test, so a file one test deletes or rewrites does not leak into the
     * next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // The harness is given the folder root; the tests change its rpc files to change the
        // answers.
        server = new ScreenHarness("settings", tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Stops the harness after every test, including failed ones.
        server.stop();
    }

    /**
     * The predicate accepts every view, so this returns whatever match ScreenHarness.find picks
     * for the type. It returns null when nothing matches, which the drop-out test's wait relies
     * on.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        return ScreenHarness.find(root, type, v -> true);
    }

    private static CommonListActivity openList(AbstractBaseListUIHandler.ListId id) {
        // CommonListActivity chooses its screen from the "comlistid" extra, so one activity class
        // serves every list id here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("comlistid", id);
        // setup() runs the lifecycle through resume, so the screen's views exist when this
        // returns.
        return Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
    }

    /** Opens the settings list as the main screen does and taps the row of the menu id. */
    private static CommonListActivity tapSettingsRow(String menuId) {
        CommonListActivity settings = openList(AbstractBaseListUIHandler.ListId.SETTING);
        // the rows SettingListHandler keeps with the fan site and kyun history menus off
        List<String> rows = new ArrayList<>(Arrays.asList(settings.getResources().getStringArray(R.array.a_setting_layout_test)));
        // With these rows removed, the indexes match the visible list. A menu id that is not in
        // the array gives position -1.
        rows.removeAll(Arrays.asList("CS_POKECOLOFANSITE", "CS_KYUN_HIST"));
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        int position = rows.indexOf(menuId);
        // The position is passed as the row id too, and no row view is given.
        list.performItemClick(null, position, position);
        return settings;
    }

    /** SettingProfileHandler.setFollow: the box shows the server's flag and a tap saves the new one. */
    @Test
    public void followSettingShowsAndSavesTheFlag() throws Exception {
        CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE_FOLLOW);
        CheckBox box = find(activity.getWindow().getDecorView(), CheckBox.class);
        // The flag arrives from the server asynchronously, so the test waits until the box shows
        // it as set.
        ScreenHarness.waitFor(box::isChecked);

        box.performClick();
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/setting/followupdate"));
        assertFalse(box.isChecked());
        // The request log is the assertion message, so a failure prints what was actually sent.
        assertTrue(server.requests(), server.requests().contains("\"followflg\":false"));
    }

    /** A save the server refuses puts the box back and says why. */
    @Test
    public void followSaveFailurePutsTheBoxBack() throws Exception {
        // With the stored answer gone, the follow update request fails.
        tmp.getRoot().toPath().resolve("rpc/setting/followupdate.json").toFile().delete();
        CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE_FOLLOW);
        CheckBox box = find(activity.getWindow().getDecorView(), CheckBox.class);
        ScreenHarness.waitFor(box::isChecked);

        box.performClick();
        // The box being checked again shows that the screen undid the tap after the refusal.
        ScreenHarness.waitFor(box::isChecked);
        // This is the same dialog id that the profile load failure test waits for.
        assertEquals(58764, (int) shadowOf(activity).getLastShownDialogId());
    }

    /** SettingJibunNewsHandler: the first box shows the server's flag for mp and a tap saves the new one. */
    @Test
    public void jibunNewsSettingSavesTheTappedFlag() throws Exception {
        CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.SETTING_JIBUNNEWS_SETUP);
        CheckBox box = activity.findViewById(R.id.i_checkbox_mynews_01);
        // The server's mp flag is off, so the tap must send true.
        ScreenHarness.waitFor(() -> !box.isChecked());

        box.performClick();
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/setting/settimelineflags"));
        assertTrue(server.requests(), server.requests().contains("\"actionType\":\"mp\",\"flag\":true"));
    }

    /** SettingSoundHandler: the saved full volumes show as full bars. */
    @Test
    public void soundSettingShowsFullVolumeAsFullBars() {
        // No server wait is needed here because the volumes come from saved settings, not from an
        // rpc answer.
        CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.SETTING_EDIT_SOUND);
        for (int id : new int[] { R.id.i_bar_music, R.id.i_bar_sound }) {
            SeekBar bar = activity.findViewById(id);
            assertEquals(bar.getMax(), bar.getProgress());
        }
    }

    /** The drop-out row: the recommend key is shown, the confirmed drop sends the reason, the settings pass it on. */
    @Test
    public void dropOutUnregistersAndClosesTheSettings() throws Exception {
        CommonListActivity settings = tapSettingsRow("CS_DROP_OUT");
        // Robolectric only records the started activity, so the test builds the drop-out screen
        // from the recorded intent itself.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        CommonListActivity drop = Robolectric.buildActivity(CommonListActivity.class, started.intent).setup().get();
        View body = drop.getWindow().getDecorView();
        // The recommend key is in the harness's answer; waiting for its text means the screen has
        // loaded.
        ScreenHarness.waitFor(() -> ScreenHarness.find(body, TextView.class, t -> "RK-1234".contentEquals(t.getText())) != null);

        find(body, EditText.class).setText("moving on");
        String dropTitle = drop.getString(R.string.l_setting_drop_title);
        ScreenHarness.find(body, Button.class, b -> dropTitle.contentEquals(b.getText())).performClick();
        // The button only asks for the confirmation dialog. The harness shows the last requested
        // dialog with these arguments so that its buttons can be clicked.
        Dialog confirm = ScreenHarness.showLastDialog(drop,
                NotificationDialog.makeBundle(dropTitle, "", 6, 37776));
        confirm.findViewById(R.id.i_btn_positive).performClick();
        // The screen finishes only after the unregister call returns, so the test waits for that
        // before checking the request body.
        ScreenHarness.waitFor(drop::isFinishing);
        assertTrue(server.requests().contains("\"ureason\":\"moving on\""));
        assertEquals(Activity.RESULT_OK, shadowOf(drop).getResultCode());

        // Passes the drop-out screen's result back to the settings list, just as the system would
        // when the screen closes.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(drop).getResultIntent());
        assertTrue(settings.isFinishing());
        // The settings list passes the unregistration on in its own result as the ba_unregist
        // extra.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("ba_unregist", false));
    }

    /** The FAQ row opens the inquiry screen on the FAQ page of the game's web host. */
    @Test
    public void faqRowOpensTheFaqPage() {
        CommonListActivity settings = tapSettingsRow("CS_FAQ");
        Intent started = shadowOf(settings).getNextStartedActivity();
        InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class, started).setup().get();
        WebView web = find(inquiry.getWindow().getDecorView(), WebView.class);
        // The expected address is built from the same startup data that the inquiry screen reads.
        String webUrl = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl;
        assertEquals(webUrl + "/faq/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Before the startup data gives the web host, the inquiry screen opens empty instead of at a bad address. */
    @Test
    public void inquiryPageWaitsForTheWebHost() {
        // Clearing versioninfo leaves the screen with no web host to build an address from.
        PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryActivity.class).putExtra("help", true);
        InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class, intent).setup().get();
        // No load at all is expected, so a null last URL passes.
        assertNull(shadowOf(find(inquiry.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** The inquiry row without the new form shows the mail notice (DID_MAIL_INFO), whose button starts the mail. */
    @Test
    public void inquiryRowShowsTheMailNotice() throws Exception {
        CommonListActivity settings = tapSettingsRow("CS_INQUIRY");
        // The inquiry row shows a dialog instead of starting an activity.
        assertEquals(AbstractCommonDialog.DID_MAIL_INFO, (int) shadowOf(settings).getLastShownDialogId());
        Bundle args = new Bundle();
        args.putInt("userdata", 58786);
        Dialog notice = ScreenHarness.showLastDialog(settings, args);
        // The class is checked by name, so the test does not need that class to be visible.
        assertEquals("jp.elbeza.pocketcolony.activity.dialog.MailInfoDialog", notice.getClass().getName());
        assertEquals(ResourcesUtil.getMessageFromFile("support_msg.txt"),
                ((TextView) notice.findViewById(R.id.i_txt_noti_desc)).getText().toString());

        // The started mail intent is looked up on the application's shadow, not the activity's.
        notice.findViewById(R.id.i_btn_negative).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Starting the mail also closes the notice.
        assertFalse(notice.isShowing());
    }

    /** SettingProfileHandler: after the profile fails to load and its error shows, back closes the screen. */
    @Test
    public void profileLoadFailureStillClosesOnBack() throws Exception {
        CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE);
        ScreenHarness.waitForDialog(activity, 58764);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The trash-box and cleaning histories' adapters: a next page the server refuses is asked for once, not on and on. */
    @Test
    public void historiesAskAFailedNextPageOnce() throws Exception {
        // Each case gives the list id name, the rpc path that the list pages from, and one item
        // written with that history's own field names.
        String[][] cases = { { "SETTING_TRASHBOX_HISTORY_LIST", "rpc/recycle/history", "{\"item_name\":\"Cup\",\"create_time\":1}" },
                { "SETTING_CLEANING_HISTORY_LIST", "rpc/coordievent/v3/ee/fresh/clean/hist", "{\"itemname\":\"Cup\",\"cleantime\":1}" } };
        for (String[] c : cases) {
            // a first page of 40 rows with more to come, then the next page refused
            Path history = tmp.getRoot().toPath().resolve(c[1] + ".json");
            Files.createDirectories(history.getParent());
            // Forty copies of the item with rowno 40 make a full first page, and the list then
            // expects a next page starting at row 40.
            Files.write(history, ("{\"success\":true,\"time\":1,\"resultData\":{\"rowno\":40,\"items\":["
                    + String.join(",", Collections.nCopies(40, c[2])) + "]}}").getBytes(StandardCharsets.UTF_8));
            CommonListActivity activity = openList(AbstractBaseListUIHandler.ListId.valueOf(c[0]));
            ListView list = find(activity.getWindow().getDecorView(), ListView.class);
            // The first page must be drawn before the answer is switched. Otherwise the first page
            // itself would be the one refused.
            ScreenHarness.waitWithClock(() -> list.getAdapter() != null && list.getChildCount() > 0);
            // From here on, every request to this path is refused.
            Files.write(history, "{\"success\":false,\"time\":1}".getBytes(StandardCharsets.UTF_8));

            // Selecting row 39, the last of the 40, scrolls the list to its end, which asks for
            // the next page.
            list.setSelection(39);
            LongSupplier nextPages = () -> server.requests().lines()
                    .filter(l -> l.contains(c[1] + " ") && l.contains("\"rowno\":40")).count();
            ScreenHarness.waitWithClock(() -> nextPages.getAsLong() > 0);
            // Keeps waiting two more seconds of wall time so that any repeated request has time to
            // appear.
            long end = System.currentTimeMillis() + 2000;
            ScreenHarness.waitWithClock(() -> System.currentTimeMillis() > end);
            // Exactly one request is allowed. The message names the case and shows the whole
            // request log.
            assertEquals(c[0] + "\n" + server.requests(), 1, nextPages.getAsLong());
        }
    }
}
