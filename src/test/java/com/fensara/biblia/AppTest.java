/*
 * Base for Robolectric tests that drive the real app through its screens. launch resolves the
 * manifest's launcher intent, start builds and fully sets up the activity an intent names, and
 * follow starts whatever the app itself started next. Together these let open and openFromMenu
 * chain tests from screen to screen. Each started activity is recorded with its controller in a
 * shared map, which turn needs in order to recreate it and which is cleared after each test.
 * Further helpers run the main looper, poll for background work, swap the HTTP proxy port and read
 * toasts, dialogs and visible text.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.BookmarksController;
import com.fensara.biblia.controllers.BreviaryController;
import com.fensara.biblia.controllers.LooksController;
import com.fensara.biblia.controllers.MenuController;
import com.fensara.biblia.controllers.PraysController;
import com.fensara.biblia.controllers.ReadingsController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would: the manifest's launcher activity first, then each screen from
 * the intent the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Maps each live activity to the controller that built it, so turn can find the controller
     * from the activity alone; the map is static and is therefore cleared after every test.
     */
    private static final Map<Activity, ActivityController<Activity>> controllers = new HashMap<>();

    /** The screens the menu and the widget open, in the order of their buttons. */
    protected static final Class<?>[] SCREENS = {BibleController.class, LooksController.class, BookmarksController.class,
            ReadingsController.class, PraysController.class, BreviaryController.class};

    @After
    public void forgetActivities() {
        controllers.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static MenuController launch() {
        // The launcher intent comes from the package manager, so a test fails here if the manifest
        // names no launcher activity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher activity", intent);
        return (MenuController) start(intent).get();
    }

    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> start(Intent intent) {
        try {
            // The class is loaded from the component name, so the intent must be explicit; a name
            // with no matching class becomes a test failure.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume and makes the activity visible before the looper
            // is idled.
            ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity started last, built from the intent it was started with. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow() {
        idle();
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // followed only once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return (T) start(next).get();
    }

    protected static <T extends Activity> T open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        return follow();
    }

    protected static <T extends Activity> T openFromMenu(int buttonId) {
        return open(launch(), buttonId);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Turns the screen: Android recreates the activity from its saved state. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turn(T activity) {
        ActivityController<Activity> controller = controllers.get(activity);
        // Switches the qualifiers to the opposite orientation, so the configuration change always
        // differs from the current one.
        RuntimeEnvironment.setQualifiers(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
        controller.configurationChange();
        controller.visible();
        idle();
        // Recreation yields a new activity instance, registered again under the same controller,
        // so callers must go on with the returned activity.
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    protected static void idle() {
        // Advances the main looper's clock by 500 ms, running every task that falls due in that
        // time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the app's own worker threads, running what they post. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds of idle plus a 20 ms sleep, which is at least ten seconds of
            // sleeping before the timeout; an exception thrown by the condition becomes an
            // AssertionError.
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Runs with the app's HTTP proxy pointed at another port. */
    protected static void withProxyPort(int port, Runnable run) {
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            run.run();
        } finally {
            // Restores the previous value even when run throws.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /** Runs with the app's HTTP proxy pointed at a server that answers every request with an error. */
    protected static void withServerError(Runnable run) throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Status 500 with length -1 sends no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            withProxyPort(failing.getAddress().getPort(), run);
        } finally {
            failing.stop(0);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Everything a dialog shows: its title, its message and the text in its own view. */
    protected static String dialogText(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage() + "\n" + text(shadowOf(dialog).getView());
    }

    /** The text of every shown TextView under view, a line each. */
    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // Only TextViews that isShown reports as visible add a line, buttons included, and the
        // walk is depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String string(int id) {
        return app().getString(id);
    }
}
