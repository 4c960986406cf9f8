package jp.elbeza.pocketcolony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jp.elbeza.pocketcolony.PocketColonyApplication;
import jp.elbeza.pocketcolony.activity.avatar.MainUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import standin.GameServer;

/** The start: the launcher activity through PocketColonyApplication, with the stand-in server's replies. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private GameServer server;
	private final String host = Variables.RPC_HOST;
	private final String property = System.getProperty("pocketcolony.host");

	@Before
	public void copyExampleData() throws Exception {
		data = tmp.newFolder("server-data");
		Path from = Paths.get("stubs/server-data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = data.toPath().resolve(from.relativize(p).toString());
				Files.createDirectories(to.getParent());
				Files.copy(p, to);
			}
		}
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		Variables.RPC_HOST = Variables.RPC_SSLHOST = host;
		if (property != null)
			System.setProperty("pocketcolony.host", property);
		else
			System.clearProperty("pocketcolony.host");
	}

	private Activity launch() throws Exception {
		server = GameServer.start(0, data);
		Variables.RPC_HOST = Variables.RPC_SSLHOST = "127.0.0.1:" + server.port();
		System.setProperty("pocketcolony.host", Variables.RPC_HOST);
		return EngineHost.launch();
	}

	@Test
	public void startupRepliesLeadToTheMainScreen() throws Exception {
		Activity a = launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof PocketColonyApplication);
		assertTrue(a instanceof AvatarActivity);
		assertTrue(EngineHost.start((AvatarActivity) a));
		assertTrue(((AvatarActivity) a).getCurrentUIHandler() instanceof MainUIHandler);
		assertTrue(PocketColonyDirector.getInstance().checkInfoExists());
		assertEquals(1001, PocketColonyDirector.getInstance().getMyMid());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void maintenanceAnswerOpensTheMaintenanceScreen() throws Exception {
		Files.write(new File(data, "monitor/maintenance.txt").toPath(),
				"{\"success\":true,\"message\":\"Back at 15:00\"}".getBytes(StandardCharsets.UTF_8));
		Activity a = launch();

		EngineHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Back at 15:00", next.getStringExtra("ba_mtnc_msg"));
	}
}
