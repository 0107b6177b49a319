/*
 * Checks TwitterActivity against the stub Twitter service that TestSupport points twitter4j at.
 * One test posts from two accounts and reads the timeline rows back through the adapter. The other
 * opens the activity against a server with no accounts, then with no network, and checks the
 * overlay and the error toast each time.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterTest extends TestSupport {

    /** A twitter4j client for an account of the stand-in, as another app would hold it. */
    static Twitter twitter(String token) {
        // Only the access token differs between callers and picks the account; the key and secrets
        // are fixed.
        ConfigurationBuilder config = new ConfigurationBuilder().setOAuthConsumerKey("key").setOAuthConsumerSecret("secret");
        return new TwitterFactory(config.build()).getInstance(new AccessToken(token, "secret"));
    }

    private static String row(ListAdapter adapter, ListView list, int position, int id) {
        // A null convertView builds a fresh row, so the list needn't be laid out.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timelineListsOnlyTheAppAccountsTweetsNewestFirst() throws Exception {
        // The other account posts in between, so its tweet must be dropped, not just sorted last.
        twitter("example-handle-access-token").updateStatus("#SpeedTrap @ first");
        twitter("other-user-access-token").updateStatus("not ours");
        twitter("example-handle-access-token").updateStatus("#Accident @ second");
        // The activity must show one row fewer than this timeline, leaving out the other account's
        // tweet: three posts give two rows.
        List<Status> timeline = twitter("example-handle-access-token").getHomeTimeline();

        TwitterActivity activity = Robolectric.buildActivity(TwitterActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        ListView list = activity.findViewById(R.id.timeline);
        ListAdapter adapter = list.getAdapter();
        assertEquals(timeline.size() - 1, adapter.getCount());
        assertEquals("#Accident @ second", row(adapter, list, 0, R.id.text));
        assertEquals("#SpeedTrap @ first", row(adapter, list, 1, R.id.text));
        // The expected name ends with three spaces, so the row's padding is checked too.
        assertEquals("Example Handle   ", row(adapter, list, 0, R.id.username));
        assertEquals("@ExampleHandle", row(adapter, list, 0, R.id.screenname));
        // timeline.get(0) is the newest post, the one in row 0; the pattern and locale must match
        // what the row shows.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(timeline.get(0).getCreatedAt()),
                row(adapter, list, 0, R.id.date));

        // A timeline that comes back after the activity is gone is dropped.
        TimelineTask late = new TimelineTask(activity);
        ((WeakReference<?>) field(late, "activityRef")).clear();
        // No assertion follows: the case passes if finishing with a cleared reference throws
        // nothing.
        late.execute();
        idle();
    }

    @Test
    public void timelineReportsAFailedFetchAndNoNetwork() throws Exception {
        // Empty account and place files give a server with no accounts, against which the app's
        // fetch is expected to fail.
        Path noAccounts = Files.createTempDirectory("no-accounts");
        Files.write(noAccounts.resolve("accounts.tsv"), new byte[0]);
        Files.write(noAccounts.resolve("places.tsv"), new byte[0]);
        // This server is never stopped; the next test's setUpHost points back at the shared one.
        pointAtServer(StubServer.start(0, noAccounts).port());
        TwitterActivity failed = Robolectric.buildActivity(TwitterActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, failed.findViewById(R.id.overlay).getVisibility());
        assertEquals("Oops! Something went wrong getting the Twitter timeline.", ShadowToast.getTextOfLatestToast());

        // With no active network, the second launch is the offline case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TwitterActivity offline = Robolectric.buildActivity(TwitterActivity.class).setup().get();
        assertEquals("An active Internet connection is required to read the Twitter timeline.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.overlay).getVisibility());
    }
}
