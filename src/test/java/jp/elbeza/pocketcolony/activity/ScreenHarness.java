/*
 * Serves the game server's replies for a Robolectric test from a temp folder and points every host
 * setting the app reads at that server. The constructor saves the original host values before
 * pointHosts overwrites them, so stop() can put them back. The screens variant also opens
 * AvatarActivity and installs startup data in PocketColonyDirector; gameState records this so
 * stop() clears only what was set. serve copies reply trees into the folder and requests reads the
 * server's log back from it. The static helpers find views, show dialogs and wait on the main
 * looper through EngineHost.runUntil.
 */
package jp.elbeza.pocketcolony.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.service.startup.VersionInfoM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/**
 * For the tests: the game server stand-in answering from a temp folder (the engine stand-in, the HTTP threads and
 * the messenger send there); for the screen tests also the main game screen up as JNIInterface's activity and the
 * startup data set. stop() puts back what it changed.
 */
public final class ScreenHarness {

    /**
     * Every host string the app gets is built from this server's port().
     */
    private final GameServer server;
    /**
     * The folder the server answers from: serve copies reply files into it, and requests reads
     * requests.log from it.
     */
    private final File data;
    /**
     * These five are read when the object is built. Field initializers run before the private
     * constructor's body, so before pointHosts changes the values, and stop() restores them from
     * here.
     */
    private final String rpcHost = Variables.RPC_HOST;
    private final String rpcSslHost = Variables.RPC_SSLHOST;
    private final String cmsgHost = CmsgVariables.RPC_HOST;
    private final String cmsgSslHost = CmsgVariables.RPC_SSLHOST;
    /**
     * Null when the property was unset; stop() then clears the property instead of setting it.
     */
    private final String host = System.getProperty("pocketcolony.host");
    private AvatarActivity game;
    /**
     * True only when the screens constructor installed startup data, so a server-only instance
     * leaves the director alone in stop().
     */
    private boolean gameState;

    /** The screens' harness with the replies of src/test/resources/game/NAME. */
    public ScreenHarness(String name, File tmp) throws IOException {
        this(tmp);
        serve(Paths.get("src/test/resources/game", name));
    }

    /** The screens' harness with no replies yet (serve() adds them): the server, the main game screen, the startup data. */
    public ScreenHarness(File tmp) throws IOException {
        this(tmp, true);
    }

    private ScreenHarness(File tmp, boolean screens) throws IOException {
        data = tmp;
        // The server must be running before pointHosts, which reads its port.
        server = GameServer.start(0, tmp);
        pointHosts();
        if (screens) {
            openGame();
            // the startup data every screen reads, with the web host on this server
            StartUpNoAuthM noAuth = new StartUpNoAuthM();
            noAuth.versioninfo = new VersionInfoM();
            noAuth.versioninfo.webUrl = web();
            // A default MenuSetting, so screens that read it find an object rather than null.
            noAuth.menusetting = new StartUpNoAuthM.MenuSetting();
            PocketColonyDirector.getInstance().setStartUpNoAuth(noAuth);
            // Starts out empty. signIn fills in its settings, so signIn depends on this being set
            // and works only on the screens variant.
            PocketColonyDirector.getInstance().setStartUpAuth(new StartUpAuthM());
            gameState = true;
        }
    }

    /** Only the server on tmp (no screen, no game state), the hosts pointed at it. */
    public static ScreenHarness server(File tmp) throws IOException {
        return new ScreenHarness(tmp, false);
    }

    /** Points the hosts at the server: the engine stand-in's (pocketcolony.host), the HTTP threads' and the messenger's. */
    private void pointHosts() {
        String at = "127.0.0.1:" + server.port();
        System.setProperty("pocketcolony.host", at);
        Variables.RPC_HOST = Variables.RPC_SSLHOST = at;
        CmsgVariables.RPC_HOST = CmsgVariables.RPC_SSLHOST = at;
    }

    /** The game's web host on this server, as the startup data gives it. */
    public String web() {
        return "http://127.0.0.1:" + server.port() + "/web";
    }

    /** Opens the main game screen, which hands itself to JNIInterface (whose GL thread carries requests to the engine). */
    public AvatarActivity openGame() {
        // Each call builds a new activity up to resumed and replaces the one kept in game; the
        // earlier one is not closed.
        game = Robolectric.buildActivity(AvatarActivity.class).setup().get();
        return game;
    }

    /** The main game screen the harness opened. */
    public AvatarActivity game() {
        return game;
    }

    /** Signs the player in on top of the startup data: the auth settings, a planet with its badges. */
    public ScreenHarness signIn() {
        // The badge gets an empty version list rather than null, and the same BadgeM object goes
        // both on the planet and into BadgeUtil.
        PocketColonyDirector.getInstance().getStartUpAuth().settings = new StartUpAuthM.Settings();
        BadgeM badge = new BadgeM();
        badge.versionList = new ArrayList<>();
        PlanetM planet = new PlanetM();
        planet.badge = badge;
        PocketColonyDirector.getInstance().setPlanetInfo(planet);
        BadgeUtil.getInstance().setBadgeInfo(badge);
        return this;
    }

    /**
     * A player logged in to the messenger (the session it saved) with the tutorial done, whom the game's startup let
     * in (not banned), with the messenger profile "Me"; the messenger's hosts are on this server.
     */
    public static void messengerSignedIn() {
        // commit() writes synchronously, so the messenger's load on the next lines reads these
        // values. The method is static and needs no server of its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("CmsgConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("jp.elbeza.ccnmsg.pref.datasave.isautologin", true)
                .putBoolean("jp.elbeza.ccnmsg.pref.datasave.tutorialdone", true)
                .putString("jp.elbeza.ccnmsg.pref.datasave.userkey", "me1")
                .putString("jp.elbeza.ccnmsg.pref.datasave.loginid", "login1")
                .putString("jp.elbeza.ccnmsg.pref.datasave.authtoken", "token1")
                .putString("jp.elbeza.ccnmsg.pref.datasave.auth", "auth1").commit();
        // The load runs after the commit so it finds the saved session.
        CmsgServiceLocator.getInstance().CmsgLoadAndAutoLogin_3();
        CmsgServiceLocator.getInstance().CmsgDoChkRPC_URL_5("http://game/", true);
        StartUpAuthM auth = new StartUpAuthM();
        auth.banFlag = "N";
        PocketColonyDirector.getInstance().setStartUpAuth(auth);
        ProfileData me = new ProfileData();
        me.nickname = "Me";
        CocoDirector.getInstance().saveProfileData(me);
    }

    /** Stops the server only (the hosts stay on it), as when the server goes down. */
    public void stopServer() {
        server.stop();
    }

    /** Stops the server, puts the hosts back and clears the game state the harness set. */
    public void stop() {
        Variables.RPC_HOST = rpcHost;
        Variables.RPC_SSLHOST = rpcSslHost;
        CmsgVariables.RPC_HOST = cmsgHost;
        CmsgVariables.RPC_SSLHOST = cmsgSslHost;
        if (host == null) System.clearProperty("pocketcolony.host"); else System.setProperty("pocketcolony.host", host);
        server.stop();
        // The planet is cleared as well, since signIn may have set it on top of the startup data.
        if (gameState) {
            PocketColonyDirector.getInstance().setStartUpNoAuth(null);
            PocketColonyDirector.getInstance().setStartUpAuth(null);
            PocketColonyDirector.getInstance().setPlanetInfo(null);
        }
    }

    /** Adds the reply files under from to the server's data, replacing those of the same path. */
    public ScreenHarness serve(Path from) throws IOException {
        // The walk's first entry is from itself, which maps onto the data folder. Parents come
        // before their children, so each directory exists before files are copied into it. The
        // try-with-resources block closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream into an Iterable so the loop body can throw IOException,
            // which a forEach lambda could not.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Using toString() lets a path from one file system resolve against the data
                // folder's file system.
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return this;
    }

    /** The requests the server got, one "METHOD URI BODY" a line. */
    public String requests() {
        try {
            Path log = data.toPath().resolve("requests.log");
            // A missing log means the server has had no requests yet, and that reads as an empty
            // result.
            return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first view of the type under root (depth first) that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // The root is tested before its children, so the search is depth first in pre-order and a
        // matching root wins.
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether a TextView under root shows the text. */
    public static boolean hasText(View root, String text) {
        // Only an exact match of the whole text counts; a TextView that merely contains the text
        // does not.
        return find(root, TextView.class, t -> text.equals(t.getText().toString())) != null;
    }

    /**
     * Shows the dialog the activity asked for last with showDialog(id, args), as Activity.showDialog does:
     * Robolectric's showDialog calls only onCreateDialog(id), which the app leaves to the framework, so the app's
     * onCreateDialog(id, args) and onPrepareDialog(id, dialog, args) are called here with the caller's args.
     */
    public static Dialog showLastDialog(Activity activity, Bundle args) throws Exception {
        int id = shadowOf(activity).getLastShownDialogId();
        // Both methods are protected on Activity, so they are reached by reflection with
        // setAccessible. Invoking them dispatches to the app's overrides.
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
        create.setAccessible(true);
        prepare.setAccessible(true);
        // Create, then prepare, then show, in the same order Activity.showDialog uses.
        Dialog dialog = (Dialog) create.invoke(activity, id, args);
        prepare.invoke(activity, id, dialog, args);
        dialog.show();
        return dialog;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms is the same cap EngineHost.started uses.
        waitFor(condition, 20000);
    }

    /** Idles the main looper until the condition holds; fails when it does not within maxMs. */
    public static void waitFor(BooleanSupplier condition, long maxMs) throws InterruptedException {
        // Example: maxMs 10000 gives "not done within 10 s". Integer division truncates, so 1500
        // ms reads as 1 s.
        if (!EngineHost.runUntil(condition, maxMs)) throw new AssertionError("not done within " + maxMs / 1000 + " s");
    }

    /** Waits with the main looper's clock going on, so that the app's delayed posts come due. */
    public static void waitWithClock(BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            // Each check moves the looper clock 100 ms before done is read, so a post delayed 1 s
            // runs by about the tenth check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Idles the main looper until the dialog the activity showed last (showDialog) is the one of the id. */
    public static void waitForDialog(Activity activity, int id) throws InterruptedException {
        waitFor(() -> Integer.valueOf(id).equals(shadowOf(activity).getLastShownDialogId()));
    }

    /** The broadcasts the app sent with the action. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Only intents whose action equals the one given are kept; an intent with no action never
        // matches.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    /** A sweep's failure line: what, the root cause, and the app's frame it was thrown at. */
    public static String failure(String what, Throwable t) {
        Throwable root = t;
        while (root.getCause() != null) root = root.getCause();
        // The first frame in the app's own packages is reported; when there is none, at prints as
        // null.
        StackTraceElement at = Arrays.stream(root.getStackTrace())
                .filter(e -> e.getClassName().startsWith("jp.elbeza.")).findFirst().orElse(null);
        return what + ": " + root + " at " + at;
    }
}
