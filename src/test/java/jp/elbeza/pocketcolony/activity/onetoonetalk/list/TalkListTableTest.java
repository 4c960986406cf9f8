package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListRow;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.DeleteTalkListAsyncTask;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.InsertTalkListIfNotExistsTask;
import jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask.UpdateTalkListUnreadCountAsyncTask;
import jp.elbeza.pocketcolony.database.DatabaseOpenHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The one-to-one talk list as its screens keep it: rows from the server's list (TalkListFragment), a first talk
 * added by the message screen, unread counts lowered when a talk is read, a deleted talk removed, all read back
 * through TalkListLoader; and the message screen's rows as its loads come in.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkListTableTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;

    @Before
    public void setUp() {
        DatabaseOpenHelper.removeDatabase(context);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        CocoDirector.getInstance().clearDirector();
    }

    private static OneToOneTalkM.FriendInfo friend(long mid) {
        OneToOneTalkM.FriendInfo f = new OneToOneTalkM.FriendInfo();
        f.mid = mid;
        f.nickname = "user" + mid;
        f.isblock = OneToOneTalkM.NO;
        return f;
    }

    /** A row of the server's talk list, as TalkListFragment writes it. */
    private void serverRow(long mid, long msgno, int unread, String last, long ut) {
        OneToOneTalkM.TalkListResultData.Item item = new OneToOneTalkM.TalkListResultData.Item();
        item.friendinfo = friend(mid);
        item.msgno = msgno;
        item.nmc = unread;
        item.lmd = last;
        item.ut = ut;
        new TalkListTable(context).insertOrUpdate(item);
    }

    /** The message list of a talk with mid, its messages (ln, ct) in any order. */
    private static OneToOneTalkM.MessageListResultData messages(long mid, Object... lnCt) {
        OneToOneTalkM.MessageListResultData data = new OneToOneTalkM.MessageListResultData();
        data.friendinfo = friend(mid);
        data.usermaillist = new ArrayList<>();
        for (int i = 0; i < lnCt.length; i += 2) {
            OneToOneTalkM.MessageListResultData.Item m = new OneToOneTalkM.MessageListResultData.Item();
            m.ln = (String) lnCt[i];
            m.ct = (Long) lnCt[i + 1];
            data.usermaillist.add(m);
        }
        return data;
    }

    private static FriendM.FriendItem partner(int mid) {
        FriendM.FriendItem p = new FriendM.FriendItem();
        p.mid = mid;
        return p;
    }

    /** The server's message list reply of a talk with mid 9: the messages of the mnos (ct 10 * mno). */
    private static byte[] messageReply(long... mnos) {
        StringBuilder list = new StringBuilder();
        for (long mno : mnos) {
            list.append(list.length() > 0 ? "," : "").append("{\"mno\":").append(mno).append(",\"ct\":").append(10 * mno)
                    .append(",\"mid\":9,\"dt\":\"m").append(mno).append("\"}");
        }
        return ("{\"success\":true,\"time\":1,\"resultData\":{\"friendinfo\":{\"mid\":9,\"nickname\":\"user9\","
                + "\"isfriend\":\"Y\",\"isblock\":\"N\",\"isretired\":\"N\"},\"usermaillist\":[" + list + "]}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private List<TalkListRow> load() {
        List<TalkListRow> rows = new ArrayList<>();
        try (Cursor c = new TalkListLoader(context).loadInBackground()) {
            while (c.moveToNext()) rows.add(TalkListRow.generateFromCursor(c));
        }
        return rows;
    }

    @Test
    public void talkListJob() throws Exception {
        serverRow(7, 70, 3, "see you", 100);
        // a first talk with 8: the newest message makes the row, above the older talk
        new InsertTalkListIfNotExistsTask(partner(8), messages(8, "hello", 150L, "newest", 200L, "first", 120L)).execute(context).get();
        // 7's talk opened with 2 of its 3 messages unread
        new UpdateTalkListUnreadCountAsyncTask(7, 2).execute(context).get();

        List<TalkListRow> rows = load();
        assertEquals(2, rows.size());
        assertEquals(8, rows.get(0).friendinfo.mid);
        assertEquals("newest", rows.get(0).lmd);
        assertEquals(200, rows.get(0).ut);
        assertEquals("user8", rows.get(0).friendinfo.nickname);
        assertEquals(1, rows.get(1).nmc);

        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("action_delete_talk_list_complete"));
        new DeleteTalkListAsyncTask(70).execute(context).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("action_delete_talk_list_complete"), got);
        assertEquals(1, load().size());
        assertEquals(8, load().get(0).friendinfo.mid);
    }

    /** A first-talk insert never overwrites the server's row, and reading more than is unread stops at 0. */
    @Test
    public void existingRowsAndUnreadFloor() throws Exception {
        serverRow(7, 70, 3, "see you", 100);
        new InsertTalkListIfNotExistsTask(partner(7), messages(7, "later", 300L)).execute(context).get();
        new UpdateTalkListUnreadCountAsyncTask(7, 5).execute(context).get();

        TalkListRow row = load().get(0);
        assertEquals(1, load().size());
        assertEquals("see you", row.lmd);
        assertEquals(70, row.msgno);
        assertEquals(0, row.nmc);
    }

    /**
     * A newer load (scrolled to the bottom) answered while an older one (scrolled to the top) is sent: the newer
     * messages go below and the older above, each in time order.
     */
    @Test
    public void olderAndNewerLoadsInFlightEachGoToTheirEnd() throws Exception {
        server = new ScreenHarness(tmp.getRoot()).signIn();
        Path reply = tmp.getRoot().toPath().resolve("rpc/onetoonetalk/messagelist.json");
        Files.createDirectories(reply.getParent());
        Files.write(reply, messageReply(5, 6));
        FriendM.FriendItem friend = partner(9);
        friend.nickname = "user9";
        OneToOneTalkActivity a = Robolectric.buildActivity(OneToOneTalkActivity.class,
                OneToOneTalkActivity.newIntent(context, friend)).setup().get();
        ScreenHarness.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(MessageListFragment.FRAGMENT_TAG) != null);
        MessageListFragment f = (MessageListFragment) a.getSupportFragmentManager().findFragmentByTag(MessageListFragment.FRAGMENT_TAG);
        ScreenHarness.waitFor(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == 2);
        EngineHost.settle(300, 5000);

        Files.write(reply, messageReply(7, 8));
        f.onScrollDown(null, 0, 2, 2);
        // the newer reply is in, waiting for the main thread
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        Files.write(reply, messageReply(3, 4));
        f.onScrollUp(null, 0, 2, 2);
        ScreenHarness.waitFor(() -> f.getListAdapter().getCount() == 6);

        List<Long> mnos = new ArrayList<>();
        ListAdapter rows = f.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) mnos.add(((OneToOneTalkM.MessageListResultData.Item) rows.getItem(i)).mno);
        assertEquals(Arrays.asList(3L, 4L, 5L, 6L, 7L, 8L), mnos);
    }
}
