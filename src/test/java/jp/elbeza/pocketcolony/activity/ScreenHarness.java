package jp.elbeza.pocketcolony.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.service.startup.VersionInfoM;

import org.robolectric.Robolectric;

import standin.GameServer;

/**
 * For the screen tests: the game server stand-in answering from a copy of src/test/resources/game/NAME (the engine
 * and the HTTP threads send there), the main game screen up as JNIInterface's activity, the startup data set.
 */
public final class ScreenHarness {

    private final GameServer server;
    private final File data;
    private final String rpcHost = Variables.RPC_HOST;
    private final String rpcSslHost = Variables.RPC_SSLHOST;
    private final String host = System.getProperty("pocketcolony.host");

    public ScreenHarness(String name, File tmp) throws IOException {
        this(tmp);
        serve(Paths.get("src/test/resources/game", name));
    }

    /** The harness with no replies yet; serve() adds them. */
    public ScreenHarness(File tmp) throws IOException {
        data = tmp;
        server = GameServer.start(0, tmp);
        System.setProperty("pocketcolony.host", "127.0.0.1:" + server.port());
        Variables.RPC_HOST = Variables.RPC_SSLHOST = "127.0.0.1:" + server.port();
        Robolectric.buildActivity(AvatarActivity.class).setup();
        // the startup data every screen reads, with the web host on this server
        StartUpNoAuthM noAuth = new StartUpNoAuthM();
        noAuth.versioninfo = new VersionInfoM();
        noAuth.versioninfo.webUrl = "http://127.0.0.1:" + server.port() + "/web";
        noAuth.menusetting = new StartUpNoAuthM.MenuSetting();
        PocketColonyDirector.getInstance().setStartUpNoAuth(noAuth);
        PocketColonyDirector.getInstance().setStartUpAuth(new StartUpAuthM());
    }

    public void stop() {
        Variables.RPC_HOST = rpcHost;
        Variables.RPC_SSLHOST = rpcSslHost;
        if (host == null) System.clearProperty("pocketcolony.host"); else System.setProperty("pocketcolony.host", host);
        server.stop();
    }

    /** Adds the reply files under from to the server's data, replacing those of the same path. */
    public void serve(Path from) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The requests the server got, one "METHOD URI BODY" a line. */
    public String requests() {
        try {
            Path log = data.toPath().resolve("requests.log");
            return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first view of the type under root (depth first) that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Shows the dialog the activity asked for last with showDialog(id, args), as Activity.showDialog does:
     * Robolectric's showDialog calls only onCreateDialog(id), which the app leaves to the framework, so the app's
     * onCreateDialog(id, args) and onPrepareDialog(id, dialog, args) are called here with the caller's args.
     */
    public static Dialog showLastDialog(Activity activity, Bundle args) throws Exception {
        int id = shadowOf(activity).getLastShownDialogId();
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
        create.setAccessible(true);
        prepare.setAccessible(true);
        Dialog dialog = (Dialog) create.invoke(activity, id, args);
        prepare.invoke(activity, id, dialog, args);
        dialog.show();
        return dialog;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
