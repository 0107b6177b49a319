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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * What the tests share. Each test plays the host: location permission granted, AsyncTasks run
 * at once on the calling thread (their results arrive when the main looper idles), and no help
 * page read yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Arrays.fill(PSActivity.readFlags, false);
    }

    /** PSActivity started as MainActivity starts it. */
    protected ActivityController<PSActivity> startMap() {
        Intent intent = new Intent(app, PSActivity.class).putExtra("pollInterval", 15000L);
        return Robolectric.buildActivity(PSActivity.class, intent).setup();
    }

    /** A GPS fix from the device, one poll interval (15 s) after the last. */
    protected void fix(double latitude, double longitude) {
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
        return null;
    }

    /** Clicks the view with the given text, as a tap on it would. */
    static void click(Activity activity, String text) {
        TextView view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, view);
        view.performClick();
        idle();
    }

    /** A field's value, private or not, looked up on the object's class and its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
