package jp.elbeza.pocketcolony.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.block.BlockThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A service thread's request (BlockThread.list, as the block list screen makes it) goes through
 * RemoteServiceHelper, the GL thread and the native engine stand-in to the game server stand-in, and the
 * reply comes back through RemoteServiceHelper.response to the thread's completion listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenHarness server;

    @Before
    public void startServerAndGame() throws Exception {
        server = ScreenHarness.server(tmp.getRoot()).serve(Paths.get("src/test/resources/engine"));
        // the game screen hands itself to JNIInterface, whose GL thread carries the request to the engine
        server.openGame();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listRequestReachesServerAndListenerGetsTypedResult() throws Exception {
        JsonResultModel result = blockList();

        assertTrue(result.isSuccess());
        assertEquals(1700000000000L, result.getTime());
        FriendM list = result.getResultData();
        assertEquals(1, list.totalcnt);
        assertEquals("Kai", list.blockList.get(0).nickname);
        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/block/list "));
        assertTrue(log, log.contains("\"rowcnt\":20"));
    }

    @Test
    public void serverDownGivesListenerAFailedResult() throws Exception {
        server.stopServer();

        JsonResultModel result = blockList();

        assertFalse(result.isSuccess());
        assertNull(result.getResultData());
    }

    /** The reply comes in before the request's thread waits for it (here: while the test holds its lock). */
    @Test
    public void replyBeforeTheThreadWaitsStillReachesListener() throws Exception {
        AtomicReference<JsonResultModel> got = new AtomicReference<>();
        PocketColonyThread thread = new PocketColonyThread() {
            @Override
            public void run() {
                moduleName = "/rpc/block/list";
                completeListener = got::set;
                postRpcData(getUrl(), getCommandMap(), FriendM.class);
            }
        };
        synchronized (thread.LOCK) {
            thread.start();
            ScreenHarness.waitFor(() -> thread.getCallbackData() != null, 10000);
        }
        ScreenHarness.waitFor(() -> got.get() != null, 10000);

        assertTrue(got.get().isSuccess());
        assertEquals(1, ((FriendM) got.get().getResultData()).totalcnt);
    }

    /** Starts the request and idles the main looper, where the reply is delivered, until the listener runs. */
    private static JsonResultModel blockList() throws InterruptedException {
        AtomicReference<JsonResultModel> got = new AtomicReference<>();
        BlockThread.list(0, 20, false, got::set);
        ScreenHarness.waitFor(() -> got.get() != null, 10000);
        return got.get();
    }
}
