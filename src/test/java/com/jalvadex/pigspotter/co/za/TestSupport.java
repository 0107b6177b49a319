/*
 * Base for the app's Robolectric tests, which drive real activities against a local stub server.
 * Before each test, setUpHost starts that server once, routes HTTP and twitter4j to it through
 * system properties, grants location permissions, runs AsyncTask bodies inline and clears
 * PSActivity.readFlags. The action helpers end with idle, so posted results land before the next
 * assertion. field and setField reach private state through find.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * What the tests share. Each test plays the host: location permission granted, AsyncTasks run
 * at once on the calling thread (their results arrive when the main looper idles), and no help
 * page read yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /** The app's server, geocoder and Twitter stand-in, started once for all tests. */
    protected static StubServer server;

    protected Application app;

    @Before
    public void setUpHost() throws IOException {
        // Static, so only the first test starts it and later tests share it; its port is read
        // back, not fixed.
        if (server == null) {
            server = StubServer.start(0, Paths.get("stubs", "data"));
        }
        // Redone for each test, since a test may aim the properties at another server, as
        // TwitterTest does.
        pointAtServer(server.port());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // readFlags is static, so without this one test's reads would carry into the next.
        Arrays.fill(PSActivity.readFlags, false);
    }

    /** Points the app's HTTP (through the JVM's proxy settings) and twitter4j at a port. */
    protected static void pointAtServer(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
    }

    /** A GET to the app's server, as another user's app would send it. */
    protected static String serverGet(String pathAndQuery) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://server.example" + pathAndQuery).openConnection();
        // getInputStream throws IOException on a 4xx or 5xx status, so an error reply fails the
        // test instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** PSActivity started as MainActivity starts it. */
    protected ActivityController<PSActivity> startMap() {
        // 15000 ms matches the 15 s that fix advances the clock; setup() runs create, start,
        // resume and visible.
        Intent intent = new Intent(app, PSActivity.class).putExtra("pollInterval", 15000L);
        return Robolectric.buildActivity(PSActivity.class, intent).setup();
    }

    /** A GPS fix from the device, one poll interval (15 s) after the last. */
    protected void fix(double latitude, double longitude) {
        // Advancing first spaces fixes one poll interval apart and runs any delayed main-looper
        // work due in that time; both timestamps below then carry the advanced clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView (or Button) in the tree whose text is the given one. */
    static TextView viewWithText(View root, String text) {
        // Depth-first and pre-order, so a parent matches before its children and earlier children
        // before later ones; Buttons match because they are TextViews.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match gives null; click turns that into an assertion failure.
        return null;
    }

    /** Clicks the view with the given text, as a tap on it would. */
    static void click(Activity activity, String text) {
        TextView view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, view);
        // performClick runs the listener at once; idle then runs what it posted.
        view.performClick();
        idle();
    }

    /** A field's value, private or not, looked up on the object's class and its superclasses. */
    @SuppressWarnings("unchecked")
    /** The dialog shown last, and its title as it shows. */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String latestDialogTitle() {
        // Throws NullPointerException when no dialog has been shown or the dialog has no appcompat
        // title view.
        return ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * The cast to T is unchecked, so a wrong type fails with ClassCastException at the caller;
     * access errors become AssertionError.
     */
    static <T> T field(Object target, String name) {
        try {
            return (T) find(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a private field, for state the host can't reach otherwise (such as the wall clock). */
    static void setField(Object target, String name, Object value) {
        try {
            find(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Object target, String name) {
        // Starts at the runtime class, so a subclass's field hides a superclass field of the same
        // name; the loop ends after Object.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new AssertionError("no field " + name);
    }
}
