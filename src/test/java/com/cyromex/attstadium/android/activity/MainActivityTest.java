/*
 * Tests the main screen and the screens reached from its drawer and settings, with StandInServer
 * started in process and media playback set up through TestHost before each test. launch builds a
 * fresh MainActivity and stores it in mMain. openDrawerItem and the tests read that field, so
 * launch comes first. Screens are built from the intents the main screen recorded. Asynchronous
 * content such as the event date, legal texts and notices is awaited by polling with
 * TestHost.runUntil. The rate-dialog test relies on launches counting across MainActivity
 * instances within the same test.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.dallemex.lib.activity.SnitchStartActivity;
import com.experience.android.activities.ExperienceWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

/** The main screen and the screens its drawer and settings open, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch and read by openDrawerItem, so it refers to the latest launched main screen.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        TestHost.playMedia();
    }

    /**
     * Each call builds and sets up a new MainActivity, which the rate-dialog test relies on to
     * count launches.
     */
    private MainActivity launch() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        return mMain;
    }

    /**
     * Matches drawer rows by comparing each adapter item's toString with the resource string. It
     * clicks the first match with a null view and returns the next recorded intent. If no row
     * matches, it throws AssertionError naming the missing title.
     */
    private Intent openDrawerItem(int titleResId) {
        ListView items = (ListView) mMain.findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(mMain.getString(titleResId))) {
                items.performItemClick(null, i, i);
                return shadowOf(mMain).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer item " + mMain.getString(titleResId));
    }

    private static TextView text(android.app.Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void homeShowsTodaysEventWithItsTeamImage() throws Exception {
        launch();
        // Formats today's date in the default locale as the full month name, the day without
        // padding and the four-digit year. This is the form the home screen must show.
        final String today = new SimpleDateFormat("MMMM d, yyyy").format(new Date());
        // The home fragment, its view and the date view may not exist yet while the event loads.
        // Each step is therefore null-checked, and the test waits for a visible, non-empty date.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                Fragment home = mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                View view = home == null ? null : home.getView();
                TextView date = view == null ? null : (TextView) view.findViewById(R.id.tv_event_date);
                return date != null && date.getVisibility() == View.VISIBLE && date.getText().length() > 0;
            }
        }));
        View home = mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(today, ((TextView) home.findViewById(R.id.tv_event_date)).getText().toString());
        // The hero image must have received a drawable from the event's team image.
        assertNotNull(((ImageView) home.findViewById(R.id.iv_hero_image)).getDrawable());

        home.findViewById(R.id.atStadiumButton).performClick();
        assertEquals(AtTheStadiumActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.planningButton).performClick();
        assertEquals(PlanningYourVisitActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        launch();
        assertEquals(PlanningYourVisitActivity.class.getName(),
                openDrawerItem(R.string.item_planning_your_visit).getComponent().getClassName());
        assertEquals(AtTheStadiumActivity.class.getName(),
                openDrawerItem(R.string.item_at_the_stadium).getComponent().getClassName());
        assertEquals(FanZoneActivity.class.getName(),
                openDrawerItem(R.string.item_fanzone_account).getComponent().getClassName());
        // That drawer item opens an app-store link, so only the intent's market: scheme is
        // checked.
        assertEquals("market", openDrawerItem(R.string.item_dallas_cowboys_app).getData().getScheme());
        assertEquals(SettingsActivity.class.getName(), openDrawerItem(R.string.item_settigs).getComponent().getClassName());

        Intent experience = openDrawerItem(R.string.item_cowboys_experience);
        ExperienceWebViewActivity page = Robolectric.buildActivity(ExperienceWebViewActivity.class, experience).setup().get();
        // The experience screen's first content child is its WebView. The expected page is on the
        // local server's files path.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8089/files/experience.html", shadowOf(web).getLastLoadedUrl());

        Intent about = openDrawerItem(R.string.item_about_att_stadium);
        SettingsInfoActivity info = Robolectric.buildActivity(SettingsInfoActivity.class, about).setup().get();
        // Idling the main looper runs work posted during setup, such as the title and content,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mMain.getString(R.string.item_about_att_stadium), info.getTitle().toString());
        assertTrue(text(info, R.id.tv_content).getText().toString().contains("About the Stadium"));
    }

    /**
     * Calls the preference's click listener directly instead of clicking a view, so the preference
     * must have a listener set. Returns whatever activity the listener started.
     */
    private static Intent clickSetting(SettingsActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * The expected text doubles as the failure message, and the test polls because the info screen
     * loads its content asynchronously.
     */
    private static void assertShowsText(Intent intent, final String text) throws Exception {
        final SettingsInfoActivity info = Robolectric.buildActivity(SettingsInfoActivity.class, intent).setup().get();
        assertTrue(text, TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return text(info, R.id.tv_content).getText().toString().contains(text);
            }
        }));
    }

    @Test
    public void settingsShowTheLegalTextsOfTheAppConfiguration() throws Exception {
        // The splash loads the app configuration, which names the legal pages on the stand-in.
        Robolectric.buildActivity(VideoSplashActivity.class).setup();
        // Polls until the app configuration has a non-empty terms text, showing that the splash
        // finished loading the configuration.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return AttStadiumApplication.getInstance().getAppConfig().getTermsText().length() > 0;
            }
        }));
        launch();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openDrawerItem(R.string.item_settigs)).setup().get();
        // Idle the main looper so the settings fragment is attached before its preferences are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertShowsText(clickSetting(settings, "pref_terms_conditions"), "Stand-in text of the terms and conditions page.");
        assertShowsText(clickSetting(settings, "pref_privacy_policy"), "Stand-in text of the privacy policy page.");
        Intent feedback = clickSetting(settings, "pref_feedback_gameday");
        assertEquals(SnitchStartActivity.class.getName(), feedback.getComponent().getClassName());
        // The gameday feedback entry starts the survey screen with the gameday id from resources
        // as entity_id.
        assertEquals(settings.getString(R.string.dallemex_gameday_id), feedback.getStringExtra("entity_id"));
    }

    @Test
    public void attributionsListTheNoticesShippedWithTheApp() throws Exception {
        launch();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openDrawerItem(R.string.item_settigs)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsInfoActivity info = Robolectric.buildActivity(SettingsInfoActivity.class,
                clickSetting(settings, "pref_attributions")).setup().get();
        // The attributions fragment's root view is the ListView of notices.
        final ListView notices = (ListView) info.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // The notices load asynchronously; the test expects exactly 6 entries.
                return notices.getAdapter() != null && notices.getAdapter().getCount() == 6;
            }
        }));
        View first = notices.getAdapter().getView(0, null, notices);
        // Row 0 is built through the adapter itself and must name Gson.
        assertEquals("Gson", ((TextView) first.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void rateDialogComesAfterTheLaunchCountAndStopsOnceRated() {
        // With no cached app configuration the interval is 5 launches.
        for (int i = 0; i < 5; i++) {
            // Each of the first five launches must leave no alert dialog recorded; the failure
            // message names the launch number.
            launch();
            assertNull("launch " + (i + 1), ShadowAlertDialog.getLatestAlertDialog());
        }
        // The sixth launch passes the interval, and the rate dialog appears.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView actions = (ListView) dialog.findViewById(R.id.listview);
        // The first action opens the store page for this app (ACTION_VIEW with the package name as
        // its id parameter) and dismisses the dialog.
        actions.performItemClick(null, 0, 0);
        Intent store = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(mMain.getPackageName(), store.getData().getQueryParameter("id"));
        assertFalse(dialog.isShowing());

        // Clearing the recorded dialogs means the null check after the next launch cannot find the
        // earlier rate dialog.
        ShadowAlertDialog.reset();
        launch();
        // Once the user has rated, a further launch past the interval shows no prompt.
        assertNull("rated: no more prompts", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void planAndAtTheStadiumOpenWithTheirMenus() throws Exception {
        launch();
        PlanningYourVisitActivity plan = Robolectric.buildActivity(PlanningYourVisitActivity.class,
                openDrawerItem(R.string.item_planning_your_visit)).setup().get();
        // Idle the main looper so the planning screen's buttons are ready before the events button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        plan.findViewById(R.id.eventsButton).performClick();
        assertEquals(EventsActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        AtTheStadiumActivity atStadium = Robolectric.buildActivity(AtTheStadiumActivity.class,
                openDrawerItem(R.string.item_at_the_stadium)).setup().get();
        // runFor(500) gives the at-the-stadium screen time to finish loading before its map button
        // is clicked.
        TestHost.runFor(500);
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        // Only checks that the map button started some activity, without naming which one.
        assertNotNull(shadowOf(atStadium).getNextStartedActivity());
    }
}
