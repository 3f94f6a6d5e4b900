/*
 * Runs the app's SDK start end to end under Robolectric. A class-level hook starts StandInServer
 * in process. Each test opens the main activity through ClientManager from a plain host activity
 * and records every status text shown by the frame's StatusPanel. One test waits for the main
 * panel and a READY initializer, then checks the order of the stage texts and the menu entries.
 * The other test adds the consumer key to VenueHandler.REVOKED and expects the start to stop at
 * authentication. tearDown empties that set after each test.
 */
package com.cynetor.vnclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vnshared.Initializer;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.MainPanel;
import com.cynetor.vnshared.ui.panels.StatusPanel;
import com.cyromex.attstadium.android.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import standin.VenueHandler;

/**
 * The venue SDK start as the app runs it: the Application's onCreate starts the SDK against the
 * stand-in's environment (res/raw/target), and the host opens CowboysMainActivity through ClientManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** The consumer key of the stand-in's environment (stubs/server/data/venue.json). */
    private static final String CONSUMER_KEY = "standin-android";

    /**
     * Holds the successive distinct non-empty texts from both status labels, in the order they
     * appeared. JUnit creates a new test instance for each test method, so each test starts with
     * an empty list.
     */
    private final List<String> m_Shown = new ArrayList<String>();

    @BeforeClass
    public static void startServer() {
        // Before the Application is created: its onCreate already asks for the environment.
        StandInServer.startInProcess();
    }

    @After
    public void tearDown() {
        // Clears the refused keys after every test, so a key refused in one test cannot make a
        // later test fail authentication.
        VenueHandler.REVOKED.clear();
    }

    /**
     * Opens CowboysMainActivity from a host activity as ClientManager does, before the main looper
     * has delivered any answer, and records the status texts its frame shows from then on.
     */
    private MainFrame open() {
        // A bare Activity acts as the host. Robolectric's shadow captures the Intent from
        // startExplore instead of launching it, and the Intent is then passed to the main
        // activity's controller.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        ClientManager.getInstance().startExplore(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Only create runs at this point. Start, resume and visible follow once the watchers are
        // attached, so the texts set during those steps are recorded.
        ActivityController<CowboysMainActivity> controller = Robolectric.buildActivity(CowboysMainActivity.class, intent).create();
        final MainFrame frame = controller.get().getMainFrame();
        // The cast requires the top panel to be a StatusPanel when loading begins. Any other panel
        // makes the test fail with ClassCastException.
        StatusPanel status = (StatusPanel) frame.getTopPanel();
        record(status.m_ProgressLabel);
        record(status.m_StatusLabel);
        controller.start().resume().visible();
        return frame;
    }

    private void record(final TextView label) {
        label.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Records only non-empty texts that differ from the last recorded one. For
                // example, the sequence "Authenticating...", empty, "Authenticating..." leaves a
                // single entry.
                if (s.length() > 0 && (m_Shown.isEmpty() || !s.toString().equals(m_Shown.get(m_Shown.size() - 1)))) {
                    m_Shown.add(s.toString());
                }
            }
        });
    }

    /**
     * Collects the text of every TextView in the subtree, depth first and in child order. A view
     * that is neither a TextView nor a ViewGroup contributes nothing.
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
    public void startGoesThroughTheStagesToTheMainPanelWithItsMenu() throws Exception {
        final MainFrame frame = open();
        // The test fails unless the main panel and the READY status are both reached while
        // runUntil is waiting.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return frame.getMainPanel() != null && Initializer.getInstance().getInitStatus() == Initializer.InitializerStatus.READY;
            }
        }));
        // Connectivity is known before the frame opens (Robolectric answers it at once); the
        // configuration may arrive together with the venues.
        List<String> stages = Arrays.asList("Loading environment...", "Authenticating...", "Loading venues...", "Loading configuration...");
        // Only the first three texts must match exactly and in order. The following check allows
        // any further entries taken from the four stages, as long as there are at most four
        // entries in total.
        assertEquals(stages.subList(0, 3), m_Shown.subList(0, 3));
        assertTrue(m_Shown.toString(), stages.containsAll(m_Shown) && m_Shown.size() <= 4);
        MainPanel main = frame.getMainPanel();
        assertTrue(texts(main).toString(), texts(main).contains("Find My Seat"));
        assertTrue(texts(main).toString(), texts(main).contains("Explore the stadium"));
        // At the end of a successful start the user status must read 3; the failure test waits for
        // 4 instead.
        assertEquals(3, User.getInstance().getStatus());
    }

    @Test
    public void refusedConsumerKeyEndsInAuthenticationFailed() throws Exception {
        // Added before open, so the key is already refused when authentication runs.
        VenueHandler.REVOKED.add(CONSUMER_KEY);
        final MainFrame frame = open();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return User.getInstance().getStatus() == 4;
            }
        }));
        // Keeps running for a further 300 after the status change, so any status text posted late
        // is recorded before the exact comparison.
        TestHost.runFor(300);
        // This exact list shows that the start never moved on to loading venues after the refusal.
        assertEquals(Arrays.asList("Loading environment...", "Authenticating...", "Authentication failed"), m_Shown);
        assertEquals(CoreDataModule.InitStatus.FAILED, CoreDataModule.getInstance().getInitStatus());
        assertTrue(frame.getTopPanel() instanceof StatusPanel);
        assertEquals(null, frame.getMainPanel());
    }
}
