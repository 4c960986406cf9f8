/*
 * Opens each list screen of CommonListActivity the way the app does, against a local test server,
 * and checks that the screen asked the expected path and shows what a predicate accepts. setUp
 * starts the engine on the main screen with the START replies and sets the common dona data;
 * screens are then reached through a layer action, a click, a row tap or a settings row, and a
 * screen's own reply folder is served just before it opens. check never throws: a timeout or an
 * exception is added to failures, and the large test fails once at its end listing every failed
 * screen. The other tests cover paging, pull to refresh, gift messages and plant gifts, the
 * board's post button and a failing gift box.
 */
package jp.elbeza.pocketcolony.activity.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import jp.elbeza.pocketcolony.PC_Variables.ITEM_TYPE;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler.ListType;
import jp.elbeza.pocketcolony.activity.sub.BoardSubWriteActivity;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.RemoteServiceHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.social.VisitorlistM;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every list screen of CommonListActivity, opened as the app opens it (the main screen's layer actions after the
 * engine's start, the settings rows, the screens' own buttons and rows; else the opener's intent), shows what the
 * server stand-in answers to the handler's own request (replies: src/test/resources/lists/SCREEN); and the two
 * rules the lists rest on: the loader row asks the next page, a pull down reloads; the gift box's failure notice
 * and the gift message kept for the next gift.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * One reply folder per screen name, plus START and the paging folders; check serves the folder
     * named like the screen when it exists.
     */
    private static final Path LISTS = Paths.get("src/test/resources/lists");
    /**
     * The usual predicate: at least one data row in a visible list.
     */
    private static final Predicate<CommonListActivity> ROWS = ListScreensTest::rows;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;
    /**
     * One line per failed screen, so a single run reports all of them together.
     */
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ScreenHarness(tmp.getRoot());
        // the start up to the main screen, with the menus and settings of src/test/resources/lists/START
        server.serve(LISTS.resolve("START"));
        EngineHost.surface(server.game());
        // Later layer actions need the started engine; the request log in the message shows what
        // was asked if it did not start.
        assertTrue(server.requests(), EngineHost.started(server.game()));
        // the engine hands on the common part of its replies: the player's dona
        RemoteServiceHelper.setCommonData("{\"amount\":{\"donapayamt\":100,\"donafreeamt\":20}}");
        // Drains the main looper so nothing from startup is still pending when the first screen
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /*
     * Left out: SETTING_EDIT_PROFILE_FOLLOW and SETTING_DROP (SettingScreensTest); PHONENUMBER_LIST and EMAIL_LIST
     * list the device's contacts (no contacts provider here: the query answers null); SETTING_INVITATION_CODE_INPUT
     * and SEND_FREE_GIFT_LIST, which nothing in the app opens; NONE, DONA_BANK_BOOK and the MINI_ ids, which have
     * no handler (the screen closes).
     */
    @Test
    public void everyListScreenShowsTheServersReply() {
        // the main screen's layer actions (AbstractBaseUIHandler.onRequestUiAction) and the screens they lead to
        check("FRIENDS_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_FRIEND_LIST, "", 0), "/rpc/friend/searchfriend",
                ROWS);
        check("NOTICE_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_NOTICE, "", 0), "/rpc/info/info/list", ROWS);
        // A screen reached from another screen's button needs that screen's activity, so check's
        // result is kept and used as the next opener.
        CommonListActivity tickets = check("GACHA_TICKET_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_GACHA_TICKET_LIST, "", 0),
                "/rpc/gacha/ticketlist", ROWS);
        // click returns the intent the ticket list starts; check builds it as a new
        // CommonListActivity.
        check("GACHA_TICKET_HISTORY_LIST", () -> click(tickets, R.id.i_btn_used), "/rpc/gacha/usedticketlist", ROWS);
        // Tag 1 on the collabo layer action; this list asks the same path as the plain ticket
        // list.
        CommonListActivity melo = check("MYMELO_GACHA_TICKET_LIST", () -> engine(ALSL_ACTION_ID.ON_OPEN_COLLABO_TICKET_LIST, "", 1),
                "/rpc/gacha/ticketlist", ROWS);
        check("MYMELO_GACHA_TICKET_HISTORY_LIST", () -> click(melo, R.id.i_btn_used), "/rpc/gacha/usedticketlist",
                ROWS);
        CommonListActivity news = check("MYNEWS_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_MY_NEWS, "", 0),
                "/rpc/social/timeline/newlist", ROWS);
        check("MUTE_LIST", () -> click(news, R.id.i_btn_mute_list), "/rpc/social/timeline/mutelist", ROWS);
        // a news row of the player's own board asks for the thread first (MynewsAdapter.checkTitleExistMine)
        check("MYZIP_COMMENTS_LIST", () -> tapRow(news, 0), "/rpc/social/mybbs/thread/detail", ROWS);
        CommonListActivity gifts = check("GIFT_BOX_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_PRESENT_LIST, "", 0),
                "/rpc/present/list", ROWS);
        // Tapping the gift box's first row opens its detail, which must show the gift's text.
        check("GIFT_DETAIL", () -> tapRow(gifts, 0), "/rpc/present/detail", a -> text(a, "Enjoy the chair"));
        // The layer action's JSON gives the board's category id and name.
        CommonListActivity board = check("BOARDSUB_LIST", () -> engine(ALSL_ACTION_ID.ON_OPEN_BBS,
                "{\"bbscatid\":5,\"bbscatnm\":\"Rooms\"}", 0), "/rpc/social/bbs/thread/list", ROWS);
        check("BOARDSUB_COMMENTS_LIST", () -> tapRow(board, 0), "/rpc/social/bbs/comment/list", ROWS);
        // the engine's one-item purchase (openPlanetShoppingPaymentOne) and planet shop (openPlanetShoppingList)
        check("SHOPPING_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_PLANET_SHOPPING_PAYMENT_ONE, ITEM, 0), null,
                ROWS);
        check("PET_SHOPPING_PLANET_LIST", () -> engine(ALSL_ACTION_ID.TMP_OPEN_PLANET_SHOPPING_LIST, ITEM, 0),
                "/rpc/pet/shop/planetitem/chk", ROWS);
        // AbstractPetUIHandler.goToShoppingList of the dog's pet, food and toy shops
        check("PET_SHOPPING_LIST", () -> petShop(ListId.PET_SHOPPING_LIST, ITEM_TYPE.PET_ITEM_PET), "/rpc/pet/shop/pet/chk",
                ROWS);
        // Food and toy shops both ask the same path; they differ by the list id.
        check("PET_SHOPPING_FOOD_LIST", () -> petShop(ListId.PET_SHOPPING_FOOD_LIST, ITEM_TYPE.USER_ITEM),
                "/rpc/useritem/shop/chkhaving", ROWS);
        check("PET_SHOPPING_TOY_LIST", () -> petShop(ListId.PET_SHOPPING_TOY_LIST, ITEM_TYPE.USER_ITEM),
                "/rpc/useritem/shop/chkhaving", ROWS);
        // the dish after cooking (AbstractBaseUIHandler.presentFoodAfterCook; its layer action needs the cooking
        // scene), then the gift's message and its receiver
        CommonListActivity gift = check("SEND_GIFT_LIST", () -> list(ListId.SEND_GIFT_LIST).putExtra("ba_shopping_list", items())
                .putExtra("ba_item_type", ITEM_TYPE.ROOM_ITEM_OTHER).putExtra("ba_check_list", false).putExtra("ba_after_cook", true)
                .putExtra("ba_food_recipe_id", 1).putExtra("ba_food_cook_point_willget", 5).putExtra("ba_food_make_count", 1),
                // the server's delivery fee replaces the price of an owned dish
                "/rpc/present/info", a -> rows(a) && shown(a, R.id.i_txt_total, "10"));
        // 110 equals the common data's 100 paid plus 20 free dona less the 10 total shown on the
        // gift list.
        CommonListActivity message = check("PRESENT_MSG", () -> click(gift, R.id.i_btn_buy), null,
                a -> shown(a, R.id.i_txt_remaining_dona, "110"));
        // Tapping the receiver field opens the friend list that asks the same search as
        // FRIENDS_LIST.
        check("FRIENDS_ONLY_LIST", () -> click(message, R.id.i_txt_receivers), "/rpc/friend/searchfriend", ROWS);
        // the profile's visitor tab (AbsoluteActivity, dialog 48763)
        check("VISITOR_LIST", ListScreensTest::visitors, "/rpc/social/visitorlist", ROWS);
        // the album buttons of the board's and the talk room's write screens: the saved pokeshow thumbnails, none here
        check("SELECT_POKESHOW", () -> list(ListId.SELECT_POKESHOW), null, ListScreensTest::empty);
        // The talk room's album list, checked the same way: no saved thumbnails, so its empty view
        // shows.
        check("CMSG_SELECT_POKESHOW", () -> list(ListId.CMSG_SELECT_POKESHOW), null, ListScreensTest::empty);
        // FriendInviteActivity's search button, then the search screen's own
        CommonListActivity search = check("FRIEND_INVITATION_SEARCH_LIST", () -> list(ListId.FRIEND_INVITATION_SEARCH_LIST)
                .putExtra("comlisttype", ListType.TYPE_NONE_LIST).putExtra("ba_mycode", "AB12CD"), null, a -> text(a, "AB12CD"));
        // The search text is set first, so the search button's request carries it.
        check("FRIEND_INVITATION_SEARCH_RESULT_LIST", () -> {
            ((EditText) search.findViewById(R.id.i_edt_friend_search)).setText("Mio");
            return click(search, R.id.i_btn_friend_search);
        }, "/rpc/friend/searchuserbystr", ROWS);

        // the settings (the main screen's TMP_OPEN_OPTION), their rows and the screens these lead to
        check("SETTING", () -> engine(ALSL_ACTION_ID.TMP_OPEN_OPTION, "", 0), null, ROWS);
        // settingsRow opens a fresh settings list for every row, so each tap starts from the same
        // list.
        check("SETTING_ACCOUNT", () -> settingsRow("CS_ACCOUNT"), "/rpc/setting/getaccountsetting", a -> text(a, "kai@example.com"));
        CommonListActivity profile = check("SETTING_EDIT_PROFILE", () -> settingsRow("CS_EDIT_PROFILE"), "/rpc/setting/myprofile",
                a -> text(a, "Kai Star"));
        check("SETTING_EDIT_PROFILE_BIRTH", () -> click(profile, R.id.i_lay_birth), null, a -> text(a, "1990"));
        check("SETTING_MY_CODE", () -> settingsRow("CS_MY_CODE"), "/rpc/event/invitation/mycode", a -> text(a, "AB12CD"));
        // The predicate is always true: the screen only has to open and stay open, with no request
        // expected.
        check("SETTING_TWITTER_SETUP", () -> settingsRow("CS_TWITTER"), null, a -> true);
        check("SETTING_WELCOME_MSG", () -> settingsRow("CS_EDIT_WELCOME_MSG"), "/rpc/setting/visitmessage",
                a -> text(a, "Welcome to Kai Star"));
        check("SETTING_DONAHISTORY_LIST", () -> settingsRow("CS_DONA"), "/rpc/bill/dona/saveddonahistory", ROWS);
        check("SETTING_TRASHBOX_HISTORY_LIST", () -> settingsRow("CS_TRASHBOX_HIST"), "/rpc/recycle/history", ROWS);
        check("SETTING_CLEANING_HISTORY_LIST", () -> settingsRow("CS_CLEANING_HIST"), "/rpc/coordievent/v3/ee/fresh/clean/hist",
                ROWS);
        CommonListActivity lock = check("SETTING_CHILD_LOCK", () -> settingsRow("CS_CHILD_LOCK"), null, a -> true);
        // The passcode row of the child lock screen opens its passcode screen, which only has to
        // stay open.
        check("SETTING_CHILD_LOCK_PASSCODE", () -> click(lock, R.id.i_lay_passcode_update), null, a -> true);
        // the box shows the startup data's flag (nothing calls the handler's getNagusameStatus)
        check("SETTING_NAGUSAME", () -> settingsRow("CS_NAGUSAME"), null, ListScreensTest::checked);
        check("BLOCK_LIST", () -> settingsRow("CS_BLOCK_LIST"), "/rpc/block/list", ROWS);
        // !checked holds only when no box on the screen is ticked, matching the served setting.
        check("SETTING_MYBBS_SETUP", () -> settingsRow("CS_MYBBS_SETUP"), "/rpc/setting/getmybbssetting", a -> !checked(a));
        check("SETTING_JIBUNNEWS_SETUP", () -> settingsRow("CS_JIBUNNEWS_SETUP"), "/rpc/setting/gettimelineflags", a -> !checked(a));
        // Only the second online mark shows and the first is gone, matching the served status.
        check("SETTING_GACHAROOM_SETUP", () -> settingsRow("CS_GACHAROOM_SETUP"), "/rpc/setting/getgacharoomstatus",
                a -> a.findViewById(R.id.i_img_check_online_2).getVisibility() == View.VISIBLE
                        && a.findViewById(R.id.i_img_check_online_1).getVisibility() == View.GONE);
        check("SETTING_EDIT_SOUND", () -> settingsRow("CS_EDIT_SOUND"), null, a -> true);
        CommonListActivity push = check("SETTING_PUSH_COMMON", () -> settingsRow("CS_EDIT_NOTIFICATION"), null, ROWS);
        // P_COMMON_MUTE is a row index; tapRow adds the list's header count to it.
        check("SETTING_PUSH_MUTE", () -> tapRow(push, SettingPushCommonHandler.P_COMMON_MUTE), null, a -> text(a, "21:00"));
        check("SETTING_EDIT_PUSH", () -> tapRow(push, SettingPushCommonHandler.P_POKECOLO), "/rpc/setting/pushnotice",
                ROWS);
        check("SETTING_NPC_AS_FRIEND", () -> settingsRow("CS_NPCFRIEND"), "/rpc/friend/colocharacter/list", ROWS);
        check("SETTING_CACHE_CLEAR", () -> settingsRow("CS_CACHE_CLEAR"), null, a -> true);

        // One assertion for all screens, listing each failure with the paths the server was asked.
        assertTrue(failures.size() + " screens failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** A page that has more (rowno > 0) ends in a loader row; shown, it asks the next page from that cursor. */
    @Test
    public void aLoaderRowAsksTheNextPage() throws Exception {
        server.serve(LISTS.resolve("paging/first"));
        // Only create runs here, so the first request goes out while its reply cannot yet be
        // shown.
        ActivityController<CommonListActivity> screen = Robolectric.buildActivity(CommonListActivity.class, visitors()).create();
        // the first page is read, its reply waiting for the main looper, before the server holds the next page
        for (long end = System.currentTimeMillis() + 10000; !server.requests().contains("visitorlist"); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < end);
        Thread.sleep(300);
        // From here the visitor list path answers with the second page.
        server.serve(LISTS.resolve("paging/next"));
        // The rest of the lifecycle delivers the waiting first-page reply on the main looper.
        CommonListActivity a = screen.start().postCreate(null).resume().visible().get();
        ScreenHarness.waitFor(() -> rows(a));
        // the loader row comes into view
        ListView list = a.getListView();
        // Binding the last position shows the loader row, which sends the next-page request.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Two rows, the next page's visitor second, means the loader row has been replaced by that
        // page.
        ScreenHarness.waitFor(() -> list.getAdapter().getCount() == 2
                && "Ren".equals(((VisitorlistM.Thread) list.getAdapter().getItem(1)).targetNickname));
        // rowno 20 is the cursor the first page returned.
        assertTrue(server.requests(), server.requests().contains("\"rowno\":20"));
    }

    /** A next page the server refuses leaves the list as its view knows it: a tap lays it out again without a throw. */
    @Test
    public void aFailedNextPageKeepsTheListLaidOut() throws Exception {
        server.serve(LISTS.resolve("paging/first"));
        ActivityController<CommonListActivity> screen = Robolectric.buildActivity(CommonListActivity.class, visitors()).create();
        for (long end = System.currentTimeMillis() + 10000; !server.requests().contains("visitorlist"); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < end);
        Thread.sleep(300);
        // The next-page request now gets a failing reply.
        server.serve(LISTS.resolve("paging/failed"));
        CommonListActivity a = screen.start().postCreate(null).resume().visible().get();
        ScreenHarness.waitFor(() -> rows(a));
        ListView list = a.getListView();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The failure is shown as dialog 58764 before the tap is tried.
        ScreenHarness.waitForDialog(a, 58764);
        // a tap on the loader row, still on screen, lays the list out again (AbsListView.onTouchUp)
        View loader = list.getChildAt(list.getChildCount() - 1);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, loader.getTop() + loader.getHeight() / 2f, 0));
        // The test passes if the looper runs the layout that follows without a throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull down from the list's top asks the list again and shows the new reply. */
    @Test
    public void aPullDownReloadsTheList() throws Exception {
        server.serve(LISTS.resolve("VISITOR_LIST"));
        CommonListActivity a = Robolectric.buildActivity(CommonListActivity.class, visitors()).setup().get();
        ScreenHarness.waitFor(() -> rows(a));
        // Served after the first list shows, so the reload can be told apart by its first row.
        server.serve(LISTS.resolve("paging/next"));
        PullToRefreshListView pull = ScreenHarness.find(root(a), PullToRefreshListView.class, v -> true);
        // A drag of 300 dp below y 10. Example: at density 1.5 that is 10 + 450 = 460 px, reached
        // in two moves so the view sees a pull.
        float down = 10, far = down + 300 * a.getResources().getDisplayMetrics().density;
        for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, down }, { MotionEvent.ACTION_MOVE, far / 2 },
                { MotionEvent.ACTION_MOVE, far }, { MotionEvent.ACTION_UP, far } })
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], 50, e[1], 0));
        ListView list = a.getListView();
        ScreenHarness.waitFor(() -> "Ren".equals(((VisitorlistM.Thread) list.getItemAtPosition(0)).targetNickname));
        // The refresh state must be cleared once the new reply shows.
        assertFalse(pull.isRefreshing());
    }

    /** A gift box the server fails to list says so (dialog 58764), shown from the UI thread as a device needs. */
    @Test
    @Config(shadows = LooperCheckingActivity.class)
    public void aGiftBoxTheServerFailsToListSaysSo() throws Exception {
        // Only START is served here, so the gift box's list request gets no list reply.
        Intent opened = engine(ALSL_ACTION_ID.TMP_OPEN_PRESENT_LIST, "", 0);
        CommonListActivity gifts = Robolectric.buildActivity(CommonListActivity.class, opened).setup().get();
        // With LooperCheckingActivity in place, reaching this dialog proves showDialog ran on a
        // thread with a Looper.
        ScreenHarness.waitForDialog(gifts, 58764);
    }

    /** A gift's message is kept: the next gift's message screen offers it, and taking it fills the box. */
    @Test
    public void theNextGiftOffersTheLastMessage() throws Exception {
        // Served first, so the gift list and the send have their replies.
        server.serve(LISTS.resolve("SEND_GIFT_LIST"));
        Intent gift = list(ListId.SEND_GIFT_LIST).putExtra("ba_shopping_list", items())
                .putExtra("ba_item_type", ITEM_TYPE.ROOM_ITEM_OTHER).putExtra("ba_check_list", false);
        CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class, gift).setup().get();
        ScreenHarness.waitFor(() -> rows(list));
        Intent write = click(list, R.id.i_btn_buy);
        CommonListActivity message = Robolectric.buildActivity(CommonListActivity.class, write).setup().get();
        // the receiver, as the friend list answers
        Intent friends = click(message, R.id.i_txt_receivers);
        // A friend item set by hand stands in the friend list's answer.
        FriendM.FriendItem mio = new FriendM.FriendItem();
        mio.mid = 7;
        mio.nickname = "Mio";
        // receiveResult hands the result to the message screen as if the friend list had returned
        // it.
        shadowOf(message).receiveResult(friends, Activity.RESULT_OK, new Intent().putExtra("friend", mio));
        ((EditText) message.findViewById(R.id.i_edt_message)).setText("Hope you like it");
        message.findViewById(R.id.i_btn_buy).performClick();
        // Shows the send confirmation built from the same bundle the screen used, so its positive
        // button can be clicked to send.
        ScreenHarness.showLastDialog(message, NotificationDialog.makeBundle(message.getString(R.string.l_do_gift),
                message.getString(R.string.m_want_to_send_gift), 2, 37675)).findViewById(R.id.i_btn_positive).performClick();
        // The gift has been sent once this dialog shows.
        ScreenHarness.waitForDialog(message, 58787);

        // The same write intent again; the kept message is offered as soon as this screen sets up.
        CommonListActivity next = Robolectric.buildActivity(CommonListActivity.class, write).setup().get();
        assertEquals(Integer.valueOf(58764), shadowOf(next).getLastShownDialogId());
        // Accepting the offer copies the kept message into the message box.
        ScreenHarness.showLastDialog(next, NotificationDialog.makeBundle("", next.getString(R.string.use_last_friend_request_msg_confirm),
                2, GiftWriteHandler.REQ_LAST_PRESENT_MSG)).findViewById(R.id.i_btn_positive).performClick();
        assertEquals("Hope you like it", ((EditText) next.findViewById(R.id.i_edt_message)).getText().toString());
    }

    /** A plant gift sends the checked plants only (their itemseq), not every plant of the list. */
    @Test
    public void aPlantGiftSendsOnlyTheCheckedPlants() throws Exception {
        CommonItemM.CommonItemList plants = new CommonItemM.CommonItemList();
        // Two plants of the same item number, told apart only by itemseq 101 and 102.
        for (long seq : new long[] { 101, 102 })
            plants.add((CommonItemM) JsonUtil.parseJson("{\"itemno\":8,\"itemtype\":\"plant\",\"presentyn\":\"Y\",\"itemseq\":" + seq + "}",
                    CommonItemM.class));
        Intent gift = list(ListId.SEND_GIFT_LIST).putExtra("ba_shopping_list", plants)
                .putExtra("ba_item_type", ITEM_TYPE.ROOM_ITEM_PLANT).putExtra("ba_check_list", false);
        CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class, gift).setup().get();
        // the second plant unticked
        ListView rows = list.getListView();
        // The second plant's position after any headers; clicking it unticks it.
        int second = rows.getHeaderViewsCount() + 1;
        rows.performItemClick(rows.getAdapter().getView(second, null, rows), second, second);
        CommonListActivity message = Robolectric.buildActivity(CommonListActivity.class, click(list, R.id.i_btn_buy)).setup().get();
        FriendM.FriendItem mio = new FriendM.FriendItem();
        mio.mid = 7;
        // The receiver is set through the friend list's result, as in the gift message test.
        shadowOf(message).receiveResult(click(message, R.id.i_txt_receivers), Activity.RESULT_OK, new Intent().putExtra("friend", mio));
        message.findViewById(R.id.i_btn_buy).performClick();
        ScreenHarness.showLastDialog(message, NotificationDialog.makeBundle(message.getString(R.string.l_do_gift),
                message.getString(R.string.m_want_to_send_gift), 2, 37675)).findViewById(R.id.i_btn_positive).performClick();
        ScreenHarness.waitForDialog(message, 58787);
        // Only the ticked plant's itemseq 101 is sent.
        assertTrue(server.requests(), server.requests().contains("\"seqlist\":[101]"));
    }

    /** Activity.showDialog as on a device, where the dialog's Handler needs a Looper on the calling thread. */
    @Implements(Activity.class)
    public static class LooperCheckingActivity extends ShadowActivity {
        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // A null Looper means the calling thread never prepared one; throwing here fails the
            // test as a device's Handler would.
            if (Looper.myLooper() == null)
                throw new RuntimeException("Can't create handler inside thread " + Thread.currentThread().getName()
                        + " that has not called Looper.prepare()");
            return super.showDialog(id, args);
        }
    }

    /** The board's post button (the list's bottom center button) opens the write screen of the board's category. */
    @Test
    public void theBoardsPostButtonOpensTheWriteScreen() throws Exception {
        server.serve(LISTS.resolve("BOARDSUB_LIST"));
        // The layer action's JSON carries category id 5, which the write intent must pass on.
        Intent opened = engine(ALSL_ACTION_ID.ON_OPEN_BBS, "{\"bbscatid\":5,\"bbscatnm\":\"Rooms\"}", 0);
        CommonListActivity board = Robolectric.buildActivity(CommonListActivity.class, opened).setup().get();
        ScreenHarness.waitFor(() -> rows(board));
        Intent write = click(board, R.id.i_btn_bottom_center);
        assertEquals(BoardSubWriteActivity.class.getName(), write.getComponent().getClassName());
        // The post button's intent carries the board's category id as catid.
        assertEquals(5, write.getIntExtra("catid", 0));
    }

    /** The profile's visitor tab (AbsoluteActivity, dialog 48763). */
    private static Intent visitors() {
        // The visitor tab is reached through its extras alone: the pull list type and the profile
        // flag.
        return list(ListId.VISITOR_LIST).putExtra("comlisttype", ListType.TYPE_PULL_LIST).putExtra("ba_from_profile", true);
    }

    /** Serves the screen's replies, opens it and waits for its request and for shows; a failure is kept. */
    private CommonListActivity check(String screen, Callable<Intent> opener, String path, Predicate<CommonListActivity> shows) {
        try {
            Path replies = LISTS.resolve(screen);
            // A screen with its own folder gets it served over what is already served; screens
            // without one use earlier replies.
            if (Files.isDirectory(replies)) server.serve(replies);
            // Only requests after this mark count, so a path asked by an earlier screen does not
            // pass this one.
            int before = server.requests().length();
            Intent intent = opener.call();
            CommonListActivity a = Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // A null path means no request is expected, so asked starts true.
            boolean asked = path == null;
            // Loops until the path was asked, the screen is not finishing and the predicate holds;
            // asked stays true once set.
            while (!(asked = asked || server.requests().substring(before).contains(" " + path + " ")) || a.isFinishing()
                    || !shows.test(a)) {
                if (System.currentTimeMillis() > end) {
                    // After 10 seconds the screen is recorded with its reason and the paths asked,
                    // and the activity is still returned for chained checks.
                    failures.add(screen + ": " + (asked ? "nothing shown" : "no request " + path) + " " + requested(before));
                    return a;
                }
                // Runs the main looper each round so replies posted to it are shown.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            return a;
        } catch (Throwable e) {
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            String at = "";
            for (StackTraceElement s : root.getStackTrace())
                if (s.getClassName().startsWith("jp.elbeza") && !s.getClassName().endsWith("Test")) {
                    at = " at " + s;
                    break;
                }
            failures.add(screen + ": " + root + at);
            // A chained check whose opener uses this null activity fails in turn and is recorded
            // too.
            return null;
        }
    }

    private String requested(int before) {
        // Reduces each logged request line to its second word, the path, and joins them with
        // commas. Example: "POST /rpc/present/list x" becomes "/rpc/present/list".
        return "asked " + server.requests().substring(before).replaceAll("(?m)^\\S+ (\\S+).*$", "$1").trim().replace('\n', ',');
    }

    /**
     * One chair priced 30, the item list the shop and gift screens receive.
     */
    private static final String ITEM = "{\"itemno\":5,\"itemtype\":\"chair\",\"itemname\":\"Wood chair\",\"price\":30,\"btype\":\"R\"}";

    private static CommonItemM.CommonItemList items() throws Exception {
        CommonItemM.CommonItemList items = new CommonItemM.CommonItemList();
        items.add((CommonItemM) JsonUtil.parseJson(ITEM, CommonItemM.class));
        return items;
    }

    private static Intent petShop(ListId id, ITEM_TYPE type) throws Exception {
        // The dog planet's ordinal, with the check list and shop mode on, as the pet shops pass
        // them.
        return list(id).putExtra("ba_pet_planet_no", PLANET_TYPE.PLANET_TYPE_DOG.ordinal()).putExtra("ba_shopping_list", items())
                .putExtra("ba_check_list", true).putExtra("ba_item_type", type).putExtra("ba_shop_mode", true);
    }

    private static Intent list(ListId id) {
        // comlistid picks the screen's handler; callers add the rest of the extras.
        return new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("comlistid", id);
    }

    /** The intent the main screen starts on the engine's layer action, with the main screen back in front. */
    static Intent engine(ALSL_ACTION_ID action, String json, int tag) {
        AvatarActivity main = JNIInterface.getActivity();
        // The main screen is resumed first so the layer action is handled with it in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        JNIInterface.onLayerActionFromJNI(json, action.value(), tag);
        // Idling runs the posted start, so getNextStartedActivity sees it.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call yields a newer one.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent the screen starts on a click of the view. */
    private static Intent click(CommonListActivity from, int view) throws InterruptedException {
        from.findViewById(view).performClick();
        return started(from);
    }

    /** The intent the screen starts on a tap of the row of its list (the row's own listener, else the list's). */
    private static Intent tapRow(CommonListActivity from, int row) throws InterruptedException {
        // The first list with an adapter and rows, whichever view holds it.
        ListView list = ScreenHarness.find(root(from), ListView.class, l -> l.getAdapter() != null && l.getCount() > 0);
        int position = list.getHeaderViewsCount() + row;
        View v = list.getAdapter().getView(position, null, list);
        // performClick returns false when the row has no click listener of its own; then the
        // list's item click is used.
        if (!v.performClick()) list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return started(from);
    }

    /** The next activity the screen starts, once it has (its opener may wait for a reply). */
    private static Intent started(CommonListActivity from) throws InterruptedException {
        // peek leaves the intent queued, so the wait does not use it up before
        // getNextStartedActivity.
        ScreenHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The intent the settings list starts for the row of the menu id. */
    private static Intent settingsRow(String menuId) {
        Intent opened = engine(ALSL_ACTION_ID.TMP_OPEN_OPTION, "", 0);
        CommonListActivity settings = Robolectric.buildActivity(CommonListActivity.class, opened).setup().get();
        // the rows SettingListHandler keeps with the fan site and kyun history menus off
        List<String> rows = new ArrayList<>(Arrays.asList(settings.getResources().getStringArray(R.array.a_setting_layout_test)));
        // The row index in the menu array, after the two hidden menus are removed, is the list
        // position; a missing id gives -1.
        rows.removeAll(Arrays.asList("CS_POKECOLOFANSITE", "CS_KYUN_HIST"));
        ListView list = ScreenHarness.find(settings.getWindow().getDecorView(), ListView.class, v -> true);
        list.performItemClick(null, rows.indexOf(menuId), rows.indexOf(menuId));
        return shadowOf(settings).getNextStartedActivity();
    }

    private static View root(CommonListActivity a) {
        return a.getWindow().getDecorView();
    }

    /** A visible list with at least one row of data. */
    private static boolean rows(CommonListActivity a) {
        // Headers and footers are subtracted, so a lone header or footer row is not enough.
        return ScreenHarness.find(root(a), ListView.class, l -> l.getVisibility() == View.VISIBLE && l.getAdapter() != null
                && l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() > 0) != null;
    }

    /** The list's empty view shows. */
    private static boolean empty(CommonListActivity a) {
        ListView list = a.getListView();
        // The empty view is shown only when the adapter has no rows.
        return list.getEmptyView() != null && list.getEmptyView().getVisibility() == View.VISIBLE;
    }

    private static boolean shown(CommonListActivity a, int view, String text) {
        // contentEquals compares the shown CharSequence without turning it into a String first.
        return text.contentEquals(((TextView) a.findViewById(view)).getText());
    }

    private static boolean text(CommonListActivity a, String text) {
        // Any TextView on the screen whose text contains the given part.
        return ScreenHarness.find(root(a), TextView.class, t -> t.getText().toString().contains(text)) != null;
    }

    private static boolean checked(CommonListActivity a) {
        // Any ticked box anywhere on the screen.
        return ScreenHarness.find(root(a), CheckBox.class, CheckBox::isChecked) != null;
    }
}
