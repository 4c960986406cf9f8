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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.elbeza.pocketcolony.PocketColonyApplication;
import jp.elbeza.pocketcolony.activity.avatar.MainUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;

/** The start: the launcher activity through PocketColonyApplication, with the stand-in server's replies. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ScreenHarness server;

	@Before
	public void startServer() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startupRepliesLeadToTheMainScreen() throws Exception {
		Activity a = EngineHost.launch();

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
		Files.write(tmp.getRoot().toPath().resolve("monitor/maintenance.txt"),
				"{\"success\":true,\"message\":\"Back at 15:00\"}".getBytes(StandardCharsets.UTF_8));
		Activity a = EngineHost.launch();

		EngineHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Back at 15:00", next.getStringExtra("ba_mtnc_msg"));
	}
}
