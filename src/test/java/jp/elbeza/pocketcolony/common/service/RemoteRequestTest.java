package jp.elbeza.pocketcolony.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.block.BlockThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * A service thread's request (BlockThread.list, as the block list screen makes it) goes through
 * RemoteServiceHelper, the GL thread and the native engine stand-in to the game server stand-in, and the
 * reply comes back through RemoteServiceHelper.response to the thread's completion listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;

    @Before
    public void startServerAndGame() throws Exception {
        File data = tmp.newFolder("server");
        File reply = new File(data, "rpc/block/list.json");
        reply.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/engine/rpc/block/list.json")) {
            Files.copy(in, reply.toPath());
        }
        server = GameServer.start(0, data);
        System.setProperty("pocketcolony.host", "127.0.0.1:" + server.port());
        // the game screen hands itself to JNIInterface, whose GL thread carries the request to the engine
        Robolectric.buildActivity(AvatarActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("pocketcolony.host");
    }

    @Test
    public void listRequestReachesServerAndListenerGetsTypedResult() throws Exception {
        JsonResultModel result = blockList();

        assertTrue(result.isSuccess());
        assertEquals(1700000000000L, result.getTime());
        FriendM list = result.getResultData();
        assertEquals(1, list.totalcnt);
        assertEquals("Kai", list.blockList.get(0).nickname);
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "server/requests.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("POST /rpc/block/list "));
        assertTrue(log, log.contains("\"rowcnt\":20"));
    }

    @Test
    public void serverDownGivesListenerAFailedResult() throws Exception {
        server.stop();

        JsonResultModel result = blockList();

        assertFalse(result.isSuccess());
        assertNull(result.getResultData());
    }

    /** Starts the request and idles the main looper, where the reply is delivered, until the listener runs. */
    private static JsonResultModel blockList() throws InterruptedException {
        AtomicReference<JsonResultModel> got = new AtomicReference<>();
        BlockThread.list(0, 20, false, got::set);
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer within 10 s", got.get());
        return got.get();
    }
}
