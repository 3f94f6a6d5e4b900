package com.cynetor.vngamecenter;

import static com.cyromex.attstadium.android.TestHost.openMain;
import static com.cyromex.attstadium.android.TestHost.find;
import static com.cyromex.attstadium.android.TestHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.vnclient.ClientManager;
import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.events.EventActivity;
import com.cynetor.vngamecenter.ui.aroundnfl.AroundNFLHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterHomePanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterPlayByPlayPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterRosterPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterStatsPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterUpdateDetailPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterUpdatesPanel;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterVideoPanel;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.controls.VideoBase;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.PanelActivity;
import com.cyromex.attstadium.android.activity.VideosActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The game center from the venue SDK's menu and the stadium app's game and video buttons, on the stand-in's
 * game (stubs/server/data/game.json) and its UI config (venue-ui.json menu, game_center2, video_panel2).
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    private Application app;
    private VideosActivity host;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ready();
        // as the device's user allowed it: the SDK's screen asks for storage as it opens
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = TestHost.videos();
    }

    /** Waits for the UI configs (doPanel opens a panel only while they are loaded) and the game's info and summary. */
    private static void ready() throws Exception {
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return UIConfigs.getInstance() != null && UIConfigs.getInstance().getStatus() == 3
                        && Game.getInstance().getGameInfo() != null && Game.getInstance().getSummary() != null;
            }
        }));
    }

    /** The main activity the host's last start opened, and its panel stack once the main panel shows. */
    private ContentPanelStack main() throws Exception {
        final MainFrame frame = openMain(host);
        return find(frame.getMainPanel(), ContentPanelStack.class);
    }

    /** The game center home: the first entry of the game center's list. */
    private ContentPanelStack gameCenter() throws Exception {
        ContentPanelStack stack = gameCenterList();
        tap(stack, "Game Center");
        return stack;
    }

    /** The game center's list, from the menu of the venue SDK's screen that the red zone button opens. */
    private ContentPanelStack gameCenterList() throws Exception {
        host.findViewById(R.id.redZoneButton).performClick();
        MainFrame frame = openMain(host);
        TestHost.menu(frame.getMainPanel(), "Game Center");
        return frame.getMainPanel().getContentPanelStack();
    }

    /** The root panel of the panel activity the host's last doPanel started. */
    private ContentPanel panel() throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), intent.getComponent().getClassName());
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ContentPanelStack stack = (ContentPanelStack) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        stack.getRootPanel().activate();
        return stack.getRootPanel();
    }

    /** Taps the entry (a row, or a widget of the game center's) with this text; returns the panel it pushed. */
    private static View tap(ContentPanelStack stack, String text) {
        View entry = findText(stack.getChildAt(stack.getChildCount() - 1), text);
        assertNotNull(text + " in " + texts(stack), entry);
        if (entry.hasOnClickListeners())
            entry.performClick();
        else {
            while (!(entry instanceof Widget))
                entry = (View) entry.getParent();
            for (int i = 0; i < ((ViewGroup) entry).getChildCount(); i++)
                if (((ViewGroup) entry).getChildAt(i).hasOnClickListeners())
                    ((ViewGroup) entry).getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the push slides it in (an animation Robolectric does not run): it is the stack's last view
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /** The texts the view shows, a list's rows included. */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                result.addAll(texts(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    /** Taps the row of the panel's list that shows this text, once it shows. */
    private static void tapRow(View panel, String text) throws Exception {
        shows(panel, text);
        ListView list = find(panel, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " takes no tap");
    }

    /** Runs until the view shows a text containing each of these. */
    private static void shows(final View view, final String... parts) throws Exception {
        boolean shown = TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                String all = texts(view).toString();
                for (String part : parts)
                    if (!all.contains(part))
                        return false;
                return true;
            }
        });
        assertTrue(texts(view).toString(), shown);
    }

    @Test
    public void homeShowsTheScoreAndAScoreChangeOnTheStandIn() throws Exception {
        ContentPanelStack stack = gameCenter();
        View home = stack.getChildAt(stack.getChildCount() - 1);
        assertTrue(home instanceof GameCenterHomePanel);
        shows(home, "Comets 7 - 10 Otters", "2nd Quarter  7:42");
        // the stand-in's game changes: its push reaches the open panel
        change("game_summary", "{\"visiting\": {\"score\": 14, \"timeouts\": 2}, \"clock\": \"3:10\"}");
        shows(home, "Comets 14 - 10 Otters", "2nd Quarter  3:10");
    }

    /** Changes the stand-in's game, which tells the app. */
    private static void change(String name, String fields) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8089/game/admin/" + name).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(fields.getBytes("UTF-8"));
        out.close();
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void playByPlayShowsTheDrivesWithTheFirstOpen() throws Exception {
        ready();
        host.findViewById(R.id.gamedayReplaysButton).performClick();
        ContentPanel panel = panel();
        assertTrue(panel instanceof GameCenterPlayByPlayPanel);
        assertEquals("GAMEDAY REPLAYS", panel.getHeaderBar().getTitleView().getText().toString());
        shows(panel, "1ST QUARTER", "Comets: punt 3:12", "VIS: 2 Plays | 31 Yards", "2ND QUARTER", "Otters: touchdown 4:40",
                "R. Ulloa pass short right to C. Denholm for 12 yards.");
    }

    @Test
    public void statsShowTheScoringAndBothTeams() throws Exception {
        View stats = tap(gameCenter(), "Stats");
        assertTrue(stats instanceof GameCenterStatsPanel);
        shows(stats, "Q1 2:15  VIS 3 - HOM 0", "Total yards 211 (passing 140, rushing 71) in 28 plays", "Time of possession 14:02");
    }

    @Test
    public void statsLoadAgainWhenTheStandInReportsNewOnes() throws Exception {
        View stats = tap(gameCenter(), "Stats");
        shows(stats, "Visiting  7");
        change("stats", "{\"visiting\": {\"score\": 10, \"q3\": 3, \"time_of_possession\": \"16:05\"}}");
        shows(stats, "Visiting  10", "Quarters  0  0  3  0  OT 0", "Time of possession 16:05");
    }

    @Test
    public void boxScoreKickingColumnsShowLongestFieldGoalAndPoints() throws Exception {
        View box = tap(gameCenterList(), "Box Score");
        // the home score, then the kicker: player, field goals, longest field goal, extra points, points
        shows(box, "[10, T. Quayle, 1, 38, 1, 4]");
    }

    @Test
    public void rosterListsBothTeamsByNumber() throws Exception {
        View roster = tap(gameCenter(), "Roster");
        assertTrue(roster instanceof GameCenterRosterPanel);
        shows(roster, "Otters", "Comets", "#4  T. Quayle  K", "#12  D. Okafor  QB");
        List<String> shown = texts(roster);
        assertTrue(shown.toString(), shown.indexOf("#4  T. Quayle  K") < shown.indexOf("#7  R. Ulloa  QB"));
        assertTrue(shown.toString(), shown.indexOf("#7  R. Ulloa  QB") < shown.indexOf("#32  J. Pike  RB"));
    }

    @Test
    public void updatesListTheNewsAndATapOpensOne() throws Exception {
        ContentPanelStack stack = gameCenter();
        View updates = tap(stack, "Updates");
        assertTrue(updates instanceof GameCenterUpdatesPanel);
        shows(updates, "Otters take the lead", "Comets strike first");
        View detail = tap(stack, "Comets strike first");
        assertTrue(detail instanceof GameCenterUpdateDetailPanel);
        shows(detail, "M. Varga connects from 41 yards on the opening drive.");
    }

    @Test
    public void newsShowsTheLatestUpdate() throws Exception {
        View news = tap(gameCenterList(), "Latest News");
        assertTrue(news instanceof GameCenterUpdateDetailPanel);
        shows(news, "Otters take the lead", "J. Pike breaks free for an 18-yard touchdown run to put the Otters ahead.");
    }

    @Test
    public void videosPlayTheGameFeedsThroughTheVideoPanel() throws Exception {
        TestHost.playMedia();
        // the app's red zone button opens the game's red zone feed, a live feed that plays only at the venue
        host.findViewById(R.id.redZoneButton).performClick();
        GameCenterVideoPanel panel = (GameCenterVideoPanel) main().getRootPanel();
        assertEquals("http://127.0.0.1:8089/files/videos/clip.mp4?feed=redzone", panel.getUrl());
        shows(panel, "We are unable to confirm that you are at the venue");
        // a play's replay among the gameday replays (not restricted by the stand-in's UI config) plays the feeds of
        // the stand-in's play
        ready();
        host.findViewById(R.id.gamedayReplaysButton).performClick();
        ContentPanel plays = panel();
        tapRow(plays, "Otters: touchdown 4:40");
        tapRow(plays, "J. Pike up the middle for 18 yards, TOUCHDOWN.");
        final VideoBase replay = find(plays.getContentPanelStack().getPopupPanel(), VideoBase.class);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return replay.getFeeds() != null && replay.getDuration() == 1000;
            }
        }));
        assertEquals("endzone", replay.getFeeds().get(0).getName());
        ClientManager.getInstance().startVideoOnDemand(host);
        panel = (GameCenterVideoPanel) main().getRootPanel();
        assertEquals(app.getString(com.cynetor.vnshared.R.string.video_on_demand_url), panel.getUrl());

        // a GPS fix at the stand-in's venue (stubs/server/data/venue.json), given to the application the
        // venue SDK started with (it starts once a test process): the SDK's screen, left and opened again,
        // takes it and finds the device at the venue, where the live feed plays
        host.findViewById(R.id.redZoneButton).performClick();
        ActivityController<CowboysMainActivity> screen = Robolectric.buildActivity(CowboysMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        Application sdk = (Application) CoreLocationManager.getInstance().getContext();
        shadowOf(sdk).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7473);
        fix.setLongitude(-97.0945);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) sdk.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        screen.pause().resume();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return Venues.getInstance().getInsideVenue() != null;
            }
        }));
        host.findViewById(R.id.redZoneButton).performClick();
        View live = main().getRootPanel();
        final VideoBase video = find(live, VideoBase.class);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return video.getDuration() == 1000;
            }
        }));
        assertFalse(texts(live).toString(), texts(live).toString().contains("unable to confirm"));
    }

    @Test
    public void aroundTheLeagueShowsTheLeagueScores() throws Exception {
        View league = tap(gameCenter(), "Around the League");
        assertTrue(league instanceof AroundNFLHomePanel);
        shows(league, "Week 5", "Comets @ Otters", "Marmots @ Herons");
    }

    @Test
    public void eventDayStatusIsBeforeTheEventWhileTheNextGameIsDaysAway() throws Exception {
        // the stand-in's next event is three days away
        EventActivity.getInstance().refresh();
        assertEquals(EventActivity.Status.BeforeEventUnknown, Settings.getInstance().getEventStatus());
        assertEquals("BeforeEventUnknown", Settings.getInstance().getEventStatusStr());
    }
}
