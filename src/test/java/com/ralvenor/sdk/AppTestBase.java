/*
 * Base for Robolectric tests that run the app against one shared PlatformServer. Before each test
 * it resets the server, routes HTTP through it and clears GameActivity.REPORTS. After each test it
 * lets pending callbacks land, then uses reflection to null the SDK's static singletons, so the
 * next Application start rebuilds them. Helpers launch the game activity, simulate a process
 * restart, poll reports while pumping the main looper, and read dialogs and view texts by
 * resource-id name.
 */
package com.ralvenor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.stub.game.GameActivity;
import com.ralvenor.stubserver.PlatformServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the platform server stand-in once, points the app's http traffic at it, resets the SDK's
 * singletons between tests and launches the game stand-in the way Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server on an OS-chosen port is shared by every test in the JVM, and each test
     * only resets it.
     */
    protected static PlatformServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;
    /**
     * This is the extra server made by answerWithoutData; resetSdk stops it and clears the field.
     */
    private HttpServer bare;

    /** Singletons the SDK keeps in static fields (each class's own-typed static fields are nulled). */
    private static final String[] SINGLETONS = {
            "com.ixlerex.tzchannellibrary.main.IXLEREX",
            "com.ralvenor.sdk.application.Global",
            "com.ralvenor.sdk.ui.service.TzService",
            "com.ralvenor.sdk.dao.UserDbHelper",
            "com.ralvenor.sdk.ui.widget.manager.MiddleManager",
            "com.ralvenor.sdk.ui.widget.roundView.RoundView",
            "com.ralvenor.sdk.module.pay.PayManager",
            "com.ralvenor.sdk.module.pay.OtherPayManager",
            "com.ralvenor.sdk.utils.DataReporting",
            "com.ralvenor.sdk.utils.core.CoreFuncUtil",
            "com.ralvenor.sdk.plugin.FacebookPlugin",
            "com.ralvenor.sdk.plugin.GoogleLoginPlugin",
            "com.ralvenor.sdk.plugin.GooglePayPlugin",
            "com.ralvenor.sdk.plugin.MyCardPlugin",
            "com.ralvenor.sdk.plugin.FirebasePlugin",
            "com.ralvenor.sdk.plugin.AppsFlyerPlugin",
    };

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new PlatformServer().start(0);
        }
        server.reset();
        // Applied again before every test, so a redirection made by an earlier test through
        // answerWithoutData does not carry over.
        server.useAsProxy();
        // REPORTS is a shared static list. Every access in this class locks on the list itself.
        synchronized (GameActivity.REPORTS) {
            GameActivity.REPORTS.clear();
        }
    }

    @After
    public void resetSdk() throws Exception {
        // 让后台线程的回调落地，再清掉单例：下一个测试的 Application.onCreate 从头开始
        idle(300);
        // stop(0) closes the extra server without waiting for open exchanges, and this happens
        // before the singletons are dropped.
        if (bare != null) {
            bare.stop(0);
            bare = null;
        }
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                // A field is reset when it is static, not final, and either of the class's own
                // type or a non-primitive field named platform. For example, a static Global field
                // inside Global is nulled, while a static int or a static final constant is left
                // alone.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == cls || !f.getType().isPrimitive() && f.getName().equals("platform"))) {
                    f.setAccessible(true);
                    // A value that implements AutoCloseable is closed before it is dropped.
                    if (f.get(null) instanceof AutoCloseable) {
                        ((AutoCloseable) f.get(null)).close();
                    }
                    f.set(null, null);
                }
            }
        }
        // initFirst is a primitive boolean, so the type test above skips it, and it is set back to
        // false here.
        Field initFirst = IXLEREX.class.getDeclaredField("initFirst");
        initFirst.setAccessible(true);
        initFirst.setBoolean(null, false);
    }

    /**
     * Points the app's http traffic at a server that answers every request with code 0 and no
     * data object (until {@code server.useAsProxy()}); returns the request lines it gets.
     */
    protected List<String> answerWithoutData() throws IOException {
        // A synchronized list, because the HttpServer handler adds lines from its own threads
        // while the test reads them; count locks the list while iterating.
        List<String> got = java.util.Collections.synchronizedList(new ArrayList<>());
        // Bound to loopback on port 0, which lets the OS pick a free port.
        bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            got.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"code\":0,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        // Only the http.proxyPort system property is changed, and it stays changed until something
        // sets it again.
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        return got;
    }

    /** How many of those request lines contain the text. */
    protected static long count(List<String> lines, String text) {
        // Locks on the list itself, the same lock a synchronizedList uses, so streaming cannot
        // race with handler threads adding lines.
        synchronized (lines) {
            return lines.stream().filter(l -> l.contains(text)).count();
        }
    }

    /** A new start of the process: the game closes, the SDK's memory is gone, the Application starts again. */
    protected void newStart() throws Exception {
        // The activity is taken through pause, stop and destroy before the reset, so its teardown
        // runs against the old SDK state.
        controller.pause().stop().destroy();
        resetSdk();
        // onCreate is called again on the same Application object after the reset, to model a new
        // process start.
        RuntimeEnvironment.getApplication().onCreate();
        synchronized (GameActivity.REPORTS) {
            GameActivity.REPORTS.clear();
        }
    }

    /** Launches the game stand-in and waits for its init result. */
    protected GameActivity launch() {
        // Robolectric's setup() drives create, start, postCreate, resume and visible, the way a
        // launch does.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Either init outcome ends the wait. If neither report ever arrives, waitFor fails after
        // 15 seconds.
        waitFor(() -> reported("onInitSuccess") || reported("onInitFailed"));
        idle(200);
        return game;
    }

    protected static boolean reported(String prefix) {
        return report(prefix) != null;
    }

    protected static String report(String prefix) {
        synchronized (GameActivity.REPORTS) {
            for (String line : GameActivity.REPORTS) {
                // The first matching line in insertion order is returned. Because the match uses
                // startsWith, the prefix "onInit" would match both onInitSuccess and onInitFailed.
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (clock included) while worker threads talk to the server. */
    protected static void idle(long ms) {
        // Each pass advances the main looper by 50 ms and sleeps 10 ms of real time. idle(300)
        // therefore makes up to about 30 passes and can move the looper clock well past 300 ms,
        // and the do-while runs once even for 0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The real-time limit is 15 seconds. The condition is checked before each pump, so a
        // condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; reports: " + GameActivity.REPORTS);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, while the caller's loop keeps
            // running.
            Thread.currentThread().interrupt();
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected int id(String name) {
        // getIdentifier returns 0 when the app has no id with that name.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** A view by id name in the latest dialog. */
    protected <T extends View> T dialogView(String name) {
        // Throws a NullPointerException if no dialog has been shown yet.
        return latestDialog().findViewById(id(name));
    }

    /** The texts a view tree shows, visible ones only, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view hides its whole subtree, because recursion stops here.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Adds at most one entry per view: non-empty text, else the hint as "<hint>", else the
        // content description as "[desc]". For example, an empty field with the hint Password adds
        // "<Password>".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.add("<" + ((TextView) v).getHint() + ">");
        } else if (v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]");
        }
        // Children are visited in index order, which gives a depth-first, parent-first list.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
