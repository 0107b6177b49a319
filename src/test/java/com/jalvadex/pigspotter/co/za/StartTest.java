/*
 * Launches the activity the manifest marks as launcher and checks its version label and the
 * default interval of 15. Entering 30 and tapping Accept must start PSActivity with the interval
 * in milliseconds.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends TestSupport {

    @Test
    public void launcherShowsVersionAndIntervalAndAcceptOpensTheMap() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Ver. 1.0 Google", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        EditText interval = activity.findViewById(R.id.interval);
        assertEquals("15", interval.getText().toString());

        interval.setText("30");
        click(activity, "Accept");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSActivity.class.getName(), next.getComponent().getClassName());
        // 30 seconds arrive as the long extra pollInterval, 30 × 1000 = 30000.
        assertEquals(30000L, next.getLongExtra("pollInterval", 0));
    }
}
