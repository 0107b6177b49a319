package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsVersionAndIntervalAndAcceptOpensTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Ver. 1.0 Google", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        EditText interval = activity.findViewById(R.id.interval);
        assertEquals("15", interval.getText().toString());

        interval.setText("30");
        TestSupport.click(activity, "Accept");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(30000L, next.getLongExtra("pollInterval", 0));
    }
}
