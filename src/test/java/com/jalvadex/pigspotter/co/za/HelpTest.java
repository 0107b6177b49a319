/*
 * Checks that each HelpActivity button opens its page, and that a page sets its entry in
 * PSActivity's static readFlags only after fifteen resumed seconds on screen. Also checks that
 * read buttons are white and unread ones cyan. Flags set while help is open are saved to the
 * Settings preferences when PSActivity gets the help result back, and a fresh start loads them
 * again. readFlags is static, so its values live for the whole JVM rather than for one activity.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;

import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

public class HelpTest extends TestSupport {

    /**
     * BUTTONS and PAGES are parallel arrays. Index i names a button, the activity it opens, and
     * the readFlags entry that page sets.
     */
    private static final String[] BUTTONS = {"Polling interval", "Drawer", "Menu", "Normal Mode", "Add Mode",
            "My Spots", "Twitter", "Street View", "Traffic"};
    private static final Class<?>[] PAGES = {PollingIntervalActivity.class, DrawerActivity.class,
            MenuActivity.class, NormalModeActivity.class, AddModeActivity.class, MySpotsHelpActivity.class,
            TwitterHelpActivity.class, StreetViewActivity.class, TrafficActivity.class};

    /**
     * Advances the main looper's clock and runs any delayed posts that fall due in that span,
     * which is how the pages' timers are driven here.
     */
    private static void waitSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void eachPageCountsAsReadAfterFifteenSecondsOnScreen() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(help);
        for (int i = 0; i < PAGES.length; i++) {
            click(help, BUTTONS[i]);
            assertEquals(PAGES[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());

            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> page =
                    Robolectric.buildActivity((Class<? extends Activity>) PAGES[i]).setup();
            // The page gets 14 seconds on screen, then 5 paused, 19 seconds in all, and the flag
            // must still be false, so paused time does not count. Fifteen resumed seconds after
            // that must set it.
            waitSeconds(14);
            page.pause();
            waitSeconds(5);
            assertFalse(BUTTONS[i], PSActivity.readFlags[i]);
            page.resume();
            waitSeconds(15);
            assertTrue(BUTTONS[i], PSActivity.readFlags[i]);
        }
    }

    @Test
    public void unreadButtonsAreCyanAndFlagsAreSavedBackInTheMap() {
        // Entry 4 is pre-set, so button4 shows white, while button1, whose entry is unset, stays
        // cyan.
        PSActivity.readFlags[4] = true;
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(Color.WHITE, ((Button) help.findViewById(R.id.button4)).getCurrentTextColor());
        assertEquals(Color.CYAN, ((Button) help.findViewById(R.id.button1)).getCurrentTextColor());

        ActivityController<PSActivity> map = startMap();
        click(map.get(), "Help");
        PSActivity.readFlags[1] = true;
        ShadowActivity shadow = shadowOf(map.get());
        // Returns the started help activity's result to the map with RESULT_CANCELED. The entry
        // set at index 1 meanwhile must be saved as readDrawer even on a cancelled result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("readDrawer", false));

        // Clearing all flags mimics a fresh process, so startMap must restore index 1 from
        // preferences.
        Arrays.fill(PSActivity.readFlags, false); // a new start of the app
        startMap();
        assertTrue(PSActivity.readFlags[1]);
    }
}
