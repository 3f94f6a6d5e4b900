/*
 * Checks the feed tab after it is opened a second time. The first pass goes through
 * StadiumToursTest.stadiumTab, then home, then the tab again through openStadiumTab. The feed
 * fragment is found among the child fragments of the fragment in content_frame, and its list is
 * polled until it holds five tweets, whose ids must come in a fixed order. Then the third row's
 * texts and both cache files are checked, and a tap on that row must start GenericWebViewActivity
 * with the tweet's URL, which is fetched over HTTP to confirm that the page is served.
 */
package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.io.api.twitter.models.Tweet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/** The feed tab, opened a second time with home between: the stand-in's two tweet lists merged newest first; a tap opens the tweet's page. */
@RunWith(RobolectricTestRunner.class)
public class TwitterFeedFragmentTest {

    @Before
    public void setUp() {
        StandInServer.startInProcess();
    }

    @Test
    public void feedMergesBothListsNewestFirstAndOpensATweet() throws Exception {
        MainActivity main = StadiumToursTest.stadiumTab(R.string.item_feed);
        // home, then the drawer item again: the feed of the screen opened anew
        TestHost.drawerItem(main, R.string.item_home);
        TestHost.runFor(200);
        StadiumToursTest.openStadiumTab(main, R.string.item_feed);
        // Stays null if no child fragment is a TwitterFeedFragment, and getListView then throws.
        // If there are several, the last one wins.
        TwitterFeedFragment feed = null;
        Fragment stadium = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : stadium.getChildFragmentManager().getFragments()) {
            if (tab instanceof TwitterFeedFragment) {
                feed = (TwitterFeedFragment) tab;
            }
        }
        final ListView list = feed.getListView();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // An exact count, not a bound: a doubled or lost tweet after reopening would
                // change it from five.
                return list.getAdapter() != null && list.getAdapter().getCount() == 5;
            }
        }));

        // The expected order alternates between the 1000 and 2000 ranges, which shows the two
        // lists were merged rather than appended one after the other.
        long[] ids = {1003, 2002, 1002, 2001, 1001};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((Tweet) list.getAdapter().getItem(i)).getId());
        }
        // Position 2 holds tweet 2002, whose page the tap below must open.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("The Stadium", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("@stadium", ((TextView) row.findViewById(R.id.tv_user_handle)).getText().toString());
        assertEquals("Self guided tours run every day this week & next.",
                ((TextView) row.findViewById(R.id.tv_image_caption)).getText().toString());
        assertTrue("each list is cached", new File(main.getCacheDir(), "StadiumTweets.cache").isFile()
                && new File(main.getCacheDir(), "CowboysArt.cache").isFile());

        list.performItemClick(row, 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The tweet's address travels as the "url" string extra of the started intent.
        String url = web.getStringExtra("url");
        assertEquals("http://127.0.0.1:8089/twitter/stadiumart/status/2002", url);
        // Fetched over real HTTP, so the server must still be listening at the host and port that
        // the URL names.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        InputStream in = page.getInputStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("a sculpture of light and steel"));
        in.close();
    }
}
