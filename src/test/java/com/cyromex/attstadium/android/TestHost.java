package com.cyromex.attstadium.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vnshared.ui.MainFrame;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a device does for the app under Robolectric: plays media and lets time pass while the
 * app's background requests answer; finds views on the screen.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Every media source plays for one second. */
    public static void playMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Runs the main looper for the given time, in real time, so background threads can answer. */
    public static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds or ten seconds have passed. */
    public static boolean runUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            runFor(50);
        }
        return condition.holds();
    }

    /** Waits for the venue SDK's UI configs: its panels read them, and doPanel opens one only while they are loaded. */
    public static void ready() throws Exception {
        assertTrue(runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return UIConfigs.getInstance() != null && UIConfigs.getInstance().getStatus() == 3;
            }
        }));
    }

    /** Opens the SDK's main screen that the host's last button started and waits for its main panel. */
    public static MainFrame openMain(Activity host) throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        CowboysMainActivity main = Robolectric.buildActivity(CowboysMainActivity.class, intent).setup().get();
        final MainFrame frame = main.getMainFrame();
        assertTrue(runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return frame.getMainPanel() != null;
            }
        }));
        return frame;
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view showing the text, for a tap. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public interface Condition {
        boolean holds();
    }
}
