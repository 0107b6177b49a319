/*
 * Starts a StubServer on the port in the stub.port system property (0 when unset), serving the
 * files under stubs/data, and points the app at it. It then builds the manifest's launcher
 * activity through Robolectric and prints the text of every visible TextView in its window. The
 * launcher class comes from the package manager's launch intent, so the manifest decides which
 * activity starts.
 */
package com.jalvadex.pigspotter.co.za;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Starts the app in its host: the stand-in server that the app's HTTP and twitter4j are pointed
 * at, then the launcher activity of the manifest under Robolectric, printing
 * what its screen shows. Not a test (surefire leaves it out); run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0), Paths.get("stubs", "data"));
        // The app is pointed at the port the server reports, not at the requested value.
        TestSupport.pointAtServer(server.port());
        System.out.println("Started the stand-in server (app server, geocoder, Twitter) on 127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the layout is inflated
        // and attached before its window is walked.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName() + "; its screen shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints each shown TextView's text in brackets, then
     * visits children in index order. Buttons and EditTexts extend TextView, so their labels and
     * contents print too. isShown() is false when the view or any ancestor is not VISIBLE, so
     * hidden subtrees are still walked but print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
