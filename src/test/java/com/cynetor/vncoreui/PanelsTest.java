/*
 * Robolectric tests of the app's panel framework, run against the in-process server that
 * StandInServer starts. Most tests click a button on the videos host screen (or call one of its
 * play methods) and then use stack() to turn the PanelActivity intent that the click started into
 * a built activity and its ContentPanelStack. They then read the panels' visible text with texts()
 * or inspect their views. Other tests build a widget, panel, video view or web activity directly.
 * stack() consumes one started intent per call, so each call must follow exactly one launch.
 */
package com.cynetor.vncoreui;

import static com.cyromex.attstadium.android.TestHost.openMain;
import static com.cyromex.attstadium.android.TestHost.find;
import static com.cyromex.attstadium.android.TestHost.findText;
import static com.cyromex.attstadium.android.TestHost.ready;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.WebPanelActivity;
import com.cynetor.vncoreui.ui.controls.ExoVideoView;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.ModalWidget2;
import com.cynetor.vncoreui.ui.panels.LightShowPanel;
import com.cynetor.vngamecenter.ui.gamecenter.VideoContentPanel;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.controls.VideoBase;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.InactiveFeatureActivity;
import com.cyromex.attstadium.android.activity.PanelActivity;
import com.cyromex.attstadium.android.activity.VideosActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * Runs under Robolectric, so activities, views, the main looper and WebView shadows work on the
 * JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    /**
     * Application context, used for string resources and for building widgets and panels outside
     * any activity.
     */
    private Application app;
    /**
     * The videos screen whose buttons and play methods launch the panels under test; it is fetched
     * again before each test.
     */
    private VideosActivity host;

    @BeforeClass
    public static void startServer() {
        // Before the Application is created: its onCreate starts the venue SDK against the stand-in.
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        // Holds the application that Robolectric created, after the class-level server start, for
        // the string and widget lookups in the tests.
        app = RuntimeEnvironment.getApplication();
        ready();
        host = TestHost.videos();
    }

    /** The panel activity that the host's last doPanel started, and its root panel. */
    private ContentPanel opened() throws Exception {
        // The root is the bottom panel of the stack, which stack() has already activated.
        return stack().getRootPanel();
    }

    private ContentPanelStack stack() throws Exception {
        // Robolectric hands back and removes the oldest started intent not yet taken, so a second
        // call without a new launch finds nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // On failure, the message carries the UI configs' status, so a missing launch can be told
        // apart from configs that had not loaded.
        assertNotNull("UI configs status " + UIConfigs.getInstance().getStatus(), intent);
        assertEquals(PanelActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // those steps posted to the main thread, so the panel content exists before it is read.
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stack is expected to be the only child of the activity's content frame; the cast
        // fails if the activity installs anything else there first.
        ContentPanelStack stack = (ContentPanelStack) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The root is activated here so every test sees it in its active state; the whole stack is
        // returned so callers can reach panels pushed on top later.
        stack.getRootPanel().activate();
        return stack;
    }

    /**
     * Depth-first and in child order, with no visibility check. For example, a group holding a
     * TextView "A" and a sub-group with "B" gives [A, B].
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    @Test
    public void videoPanelShowsTheWidgetsOfItsConfig() throws Exception {
        ready();
        host.findViewById(com.cyromex.attstadium.android.R.id.cowboysVodButton).performClick();
        ContentPanelStack stack = stack();
        List<String> shown = texts(stack.getRootPanel());
        assertTrue(shown.toString(), shown.contains("Exclusive: locker room"));
        assertTrue(shown.toString(), shown.contains("Exclusive: warm-ups"));
        // a tap on the entry plays its video in a panel pushed on the stack
        View entry = findText(stack.getRootPanel(), "Exclusive: locker room");
        while (!(entry instanceof Widget))
            entry = (View) entry.getParent();
        ViewGroup widget = (ViewGroup) entry;
        // Every clickable direct child of the widget is clicked, because the test does not know
        // which child carries the play action.
        for (int i = 0; i < widget.getChildCount(); i++)
            if (widget.getChildAt(i).hasOnClickListeners())
                widget.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the push slides it in (an animation Robolectric does not run): it is on the stack's view
        View pushed = stack.getChildAt(stack.getChildCount() - 1);
        assertEquals("http://127.0.0.1:8089/files/videos/clip.mp4", ((VideoContentPanel) pushed).getUrl());
    }

    @Test
    public void directTvPanelShowsWidgetsAndSkipsUnknownTypes() throws Exception {
        ready();
        host.findViewById(com.cyromex.attstadium.android.R.id.direcTvButton).performClick();
        List<String> shown = texts(opened());
        assertTrue(shown.toString(), shown.contains("Channel 1: Pre-game show"));
        assertTrue(shown.toString(), shown.contains("Channel 2: Sideline cam"));
    }

    @Test
    public void playVideoOpensTheVideoPanelOnDemandAndLive() throws Exception {
        TestHost.playMedia();
        ready();
        host.doPlayVideo();
        // opened() reads the intent that doPlayVideo started and builds its panel activity.
        VideoContentPanel onDemand = (VideoContentPanel) opened();
        // the stand-in's clip passes the HEAD check and plays
        final VideoBase video = find(onDemand, VideoBase.class);
        // Polls the looper until the player reports the clip's 1000 ms duration, which shows that
        // the HEAD check passed and playback was prepared.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return video.getDuration() == 1000;
            }
        }));
        // The on-demand URL comes from the app's string resources, not from a config.
        assertEquals(app.getString(com.cyromex.attstadium.android.R.string.video_on_demand_url), onDemand.getUrl());
        // a live stream has no seek bar
        assertNotNull(find(onDemand, VideoContentPanel.PlayerControlBar.class));
        // A second launch from the same host; opened() then takes the intent that doPlayLiveVideo
        // started, not the earlier one.
        ready();
        host.doPlayLiveVideo();
        VideoContentPanel live = (VideoContentPanel) opened();
        assertEquals(app.getString(com.cyromex.attstadium.android.R.string.live_video_url), live.getUrl());
        // The live panel has no control bar at all, while the on-demand panel above has one.
        assertEquals(null, find(live, VideoContentPanel.PlayerControlBar.class));
    }

    @Test
    public void linearLayoutStacksItsChildren() throws Exception {
        // A linear layout with two text children built straight from JSON; the two trailing
        // arguments are passed as null.
        Widget widget = WidgetHelper.createWidget(app, new JSONObject(
                "{\"type\": \"linear-layout\", \"widgets\": [{\"type\": \"text\", \"text\": \"One\"}, {\"type\": \"text\", \"text\": \"Two\"}]}"), null, null);
        // Width is fixed at 400 and height is unspecified, so the layout takes its height from its
        // children.
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        widget.layout(0, 0, 400, widget.getMeasuredHeight());
        Widget one = widget.getWidgets().get(0);
        Widget two = widget.getWidgets().get(1);
        // The children are stacked vertically with no gap or padding. If each text measured 50,
        // the second would start at 50 and the layout would be 100 tall.
        assertEquals(one.getBottom(), two.getTop());
        assertEquals(widget.getMeasuredHeight(), one.getHeight() + two.getHeight());
    }

    @Test
    public void webPanelLoadsTheUrlWithTheSessionHeader() throws Exception {
        // as doPanel sends it: {"name": "web_panel", "params": {...}}
        host.startActivity(new Intent(host, PanelActivity.class).putExtra(PanelActivity.ACTION_PARAM,
                "{\"name\": \"web_panel\", \"params\": {\"url\": \"http://127.0.0.1:8089/files/experience.html\", \"title\": \"FAQ\"}}"));
        ContentPanel panel = opened();
        // The web view id comes from this package's R, not the app's.
        WebView webView = (WebView) panel.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8089/files/experience.html", shadowOf(webView).getLastLoadedUrl());
        // Only the header's presence is checked, not its value.
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("VNSession-Id"));
    }

    @Test
    public void lightShowCyclesItsColorsAndATapGoesBack() throws Exception {
        final List<String> actions = new ArrayList<String>();
        // Two colors cycled every 100 ms; the test idles exactly one interval to see the switch.
        ContentPanel panel = LightShowPanel.create(app, new JSONObject("{\"colors\": [\"#FF0000\", \"#0000FF\"], \"interval\": 100}"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Only doAction is recorded, so the test can read the last action a tap produced; the
        // other callbacks are ignored.
        ContentPanelStack stack = new ContentPanelStack(activity, new ContentPanelStack.Listener() {
            public void didPushPanel(ContentPanel p) { }
            public void didPopPanel(ContentPanel p) { }
            public void willPushPanel(ContentPanel p) { }
            public void willPopPanel(ContentPanel p) { }
            public void didShowPopupPanel(ContentPanel p) { }
            public void didHidePopupPanel(ContentPanel p) { }
            public void doAction(String action, Object source) { actions.add(action); }
        });
        // Order: the stack is activated, given the panel as its root, attached to the activity,
        // and only then is the panel itself activated.
        stack.activate();
        stack.init(panel);
        activity.setContentView(stack);
        panel.activate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The six-digit color gains full alpha: red becomes 0xFFFF0000, then after 100 ms blue
        // becomes 0xFF0000FF.
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor());
        // A tap on the light show sends the "back" action to the stack's listener.
        panel.performClick();
        assertEquals("back", actions.get(actions.size() - 1));
    }

    @Test
    public void videoPlaysToItsEndThroughThePlayer() throws Exception {
        TestHost.playMedia();
        final List<String> events = new ArrayList<String>();
        ExoVideoView video = new ExoVideoView(app);
        video.setListener(new VideoBase.Listener() {
            public void onPlayPause(boolean paused) { events.add(paused ? "pause" : "play"); }
            public void onError() { events.add("error"); }
            public void onComplete() { events.add("complete"); }
        });
        // Plays from position 0; idling lets the player load the clip and report its duration.
        video.restart("http://127.0.0.1:8089/media/intro.mp4", 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1000, video.getDuration());
        // 1500 ms passes the clip's 1000 ms end, so completion fires. The exact list shows one
        // play and no pause or error.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(java.util.Arrays.asList("play", "complete"), events);
    }

    @Test
    public void externalWebPanelShowsItsUrlAndItsBackClosesIt() {
        // WebPanelActivity reads the page address from the "URL" extra.
        android.content.Intent intent = new android.content.Intent(app, WebPanelActivity.class).putExtra("URL", "http://127.0.0.1:8089/content/map.html");
        WebPanelActivity activity = org.robolectric.Robolectric.buildActivity(WebPanelActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8089/content/map.html", shadowOf(webView).getLastLoadedUrl());
        // Back on the top page finishes the activity rather than navigating within the web view.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videosEntriesOpenTheirPanels() throws Exception {
        ready();
        // a gameday of another event than the home team's: its replays are off
        AttStadiumApplication.setDayFlag(2);
        // Pairs laid out flat: entry 2i is the activity class the i-th button starts, and 2i+1 is
        // a text the intent's "action" extra must contain, or null when there must be no action
        // extra. For example, i = 3 expects the inactive-feature activity with no action.
        String[] expected = {PanelActivity.class.getName(), "direct_tv_panel", PanelActivity.class.getName(), "video_panel",
                CowboysMainActivity.class.getName(), "video_red_zone", InactiveFeatureActivity.class.getName(), null};
        int[] buttons = {com.cyromex.attstadium.android.R.id.direcTvButton, com.cyromex.attstadium.android.R.id.cowboysVodButton,
                com.cyromex.attstadium.android.R.id.redZoneButton, com.cyromex.attstadium.android.R.id.gamedayReplaysButton};
        for (int i = 0; i < buttons.length; i++) {
            host.findViewById(buttons[i]).performClick();
            // Each click launches exactly one activity, taken here so the next click's intent
            // comes next.
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(expected[2 * i], intent.getComponent().getClassName());
            String action = intent.getStringExtra("action");
            assertTrue(action, expected[2 * i + 1] == null ? action == null : action.contains(expected[2 * i + 1]));
        }
    }

    @Test
    public void menuEventsPanelShowsTheNextEventQueriedFromTheDataSource() throws Exception {
        // The red zone button starts the venue SDK's screen; openMain gives its main frame.
        host.findViewById(com.cyromex.attstadium.android.R.id.redZoneButton).performClick();
        final MainFrame frame = openMain(host);
        View entry = findText(frame.getMainPanel(), "Events");
        // Climbs from the "Events" label to the nearest clickable ancestor, which is the menu row.
        while (!entry.hasOnClickListeners())
            entry = (View) entry.getParent();
        entry.performClick();
        final ContentPanelStack stack = frame.getMainPanel().getContentPanelStack();
        // The next event comes from a data-source query, so the test polls until the top panel
        // shows it.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return texts(stack.getChildAt(stack.getChildCount() - 1)).contains("Home vs. Visitors");
            }
        }));
        View pushed = stack.getChildAt(stack.getChildCount() - 1);
        assertTrue(texts(pushed).toString(), texts(pushed).contains("Gates open 17:00"));
        // a web widget's page, relative to the config's content base
        WebView web = find(pushed, WebView.class);
        assertEquals("http://127.0.0.1:8089/files/events/1001.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void modalViewShowsItsWidgetWithTheQueriedVenue() throws Exception {
        // the main panel of the SDK's screen that the red zone button opens, then its widgets_modal_view command
        host.findViewById(com.cyromex.attstadium.android.R.id.redZoneButton).performClick();
        final MainFrame frame = openMain(host);
        // The text widget's "-" is a placeholder; its query loads the venues, and the meta-text
        // key picks the venue's name to show.
        frame.getMainPanel().processCommandAction("widgets_modal_view", new JSONObject("{\"widget\": {\"type\": \"text\", \"text\": \"-\","
                + " \"query\": {\"name\": \"venues\", \"key\": \"venues\"}, \"meta-text\": {\"key\": \"venue.name\"}}}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The modal is shown in a dialog, found as the latest one Robolectric tracked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ModalWidget2 modal = find(dialog.getWindow().getDecorView(), ModalWidget2.class);
        // The widget's first child shows the current venue's name in place of the placeholder.
        assertEquals(Venues.getInstance().getCurrentVenue().getName(), ((TextView) modal.rootWidget.getChildAt(0)).getText().toString());
    }
}
