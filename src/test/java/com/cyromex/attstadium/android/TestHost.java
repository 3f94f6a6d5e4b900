package com.cyromex.attstadium.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.activity.EventDayActivity;
import com.cyromex.attstadium.android.activity.FanZoneLoginActivity;
import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.activity.VideosActivity;
import com.cyromex.attstadium.android.service.fanzone.FanZoneService;
import com.weltazo.dallas.userprofile.SectionsListActivity;
import com.weltazo.dallas.userprofile.UserProfileFragmentActivity;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * What a device does for the app under Robolectric: plays media and lets time pass while the
 * app's background requests answer; finds views on the screen; follows a user's taps.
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

    /**
     * The venue SDK screen's menu, by the menu button on the right of the header of the panel on top (the stand-in's
     * UI config puts it there); taps the entry once it shows on the screen.
     */
    public static void menu(final MainPanel main, final String entry) throws Exception {
        View button = ((ContentPanel.WidgetHeaderBar) main.getContentPanelStack().getTopPanel().getHeaderBar()).rightBtn;
        assertTrue("the header shows the menu button", button.getGlobalVisibleRect(new Rect()));
        button.performClick();
        final View[] shown = new View[1];
        assertTrue(entry + " shows on the screen", runUntil(new Condition() {
            @Override
            public boolean holds() {
                shown[0] = findText(main, entry);
                return shown[0] != null && shown[0].getGlobalVisibleRect(new Rect());
            }
        }));
        View view = shown[0];
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the screen's last tap started. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity is started", intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        runFor(100);
        return activity;
    }

    /** MainActivity once the stand-in's events make today a gameday: its drawer then holds the gameday item. */
    public static MainActivity gamedayMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView items = (ListView) main.findViewById(R.id.listview);
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean holds() {
                return items.getAdapter().getCount() == 10;
            }
        }));
        return main;
    }

    /** Taps MainActivity's drawer item with the title. */
    public static void drawerItem(MainActivity main, int title) {
        ListView items = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(main.getString(title)))
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
    }

    /** Taps MainActivity's drawer item with the title; returns the screen the item opened. */
    public static Activity tapDrawer(MainActivity main, int title) throws Exception {
        drawerItem(main, title);
        return next(main);
    }

    /** MainActivity → drawer Gameday → the event day, once its date shows. */
    public static EventDayActivity eventDay() throws Exception {
        EventDayActivity eventDay = (EventDayActivity) tapDrawer(gamedayMain(), R.string.item_gameday);
        final TextView date = (TextView) eventDay.findViewById(R.id.tv_event_date);
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean holds() {
                return date.getText().length() > 0;
            }
        }));
        return eventDay;
    }

    /**
     * My Seat from the stadium map screen's menu: the section searched for and tapped in the list of
     * the manifest's 12 sections, row and seat at their positions in the spinners, saved.
     */
    public static UserProfileFragmentActivity chooseSeat(Activity stadiumMap, String section, int row, int seat)
            throws Exception {
        shadowOf(stadiumMap).clickMenuItem(R.id.menu_my_seat);
        UserProfileFragmentActivity form = (UserProfileFragmentActivity) next(stadiumMap);
        form.findViewById(R.id.section).performClick();
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        SectionsListActivity list = Robolectric.buildActivity(SectionsListActivity.class, listIntent).setup().get();
        final ListView sections = (ListView) list.findViewById(android.R.id.list);
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean holds() {
                return sections.getAdapter().getCount() == 12;
            }
        }));
        ((EditText) list.findViewById(R.id.search_box)).setText(section);
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean holds() {
                return sections.getAdapter().getCount() == 1;
            }
        }));
        sections.performItemClick(sections.getAdapter().getView(0, null, sections), 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(form).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ((Spinner) form.findViewById(R.id.row)).setSelection(row);
        runFor(100);
        ((Spinner) form.findViewById(R.id.seat)).setSelection(seat);
        findText(form.getWindow().getDecorView(), form.getString(R.string.wf_save_and_close)).performClick();
        return form;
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

    /** MainActivity, its drawer item with the title tapped; returns the screen the item opened. */
    public static Activity drawer(int title) throws Exception {
        return tapDrawer(Robolectric.buildActivity(MainActivity.class).setup().get(), title);
    }

    /** Taps the row of the settings screen's entry with the key. */
    public static void tapSetting(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** MainActivity's at-the-stadium button, then that screen's stadium map button, which starts the venue SDK's screen. */
    public static Activity stadiumMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.atStadiumButton).performClick();
        Activity atStadium = next(main);
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        return atStadium;
    }

    /** The stand-in server, and FanZoneService's own binder for the fan zone: Robolectric creates no bound service. */
    public static void fanZoneService() {
        StandInServer.startInProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FanZoneService.class),
                Robolectric.buildService(FanZoneService.class).get().onBind(null));
    }

    /** The device stands at the app's geofence: a GPS fix there, with the location permission. */
    public static void inStadium() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location stadium = new Location(LocationManager.GPS_PROVIDER);
        stadium.setLatitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLatitude());
        stadium.setLongitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLongitude());
        stadium.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, stadium);
    }

    /** MainActivity → drawer fan zone → Videos, in the stadium, on the gameday the stand-in's events make today. */
    public static VideosActivity videos() throws Exception {
        fanZoneService();
        inStadium();
        Activity zone = tapDrawer(gamedayMain(), R.string.item_fanzone_account);
        zone.findViewById(R.id.btn_videos).performClick();
        return (VideosActivity) next(zone);
    }

    /** The fan zone's login button, the form filled in and sent; once it closes, its result goes back to the fan zone. */
    public static void logIn(Activity fanZone, String email, String password) throws Exception {
        fanZone.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(fanZone).getNextStartedActivity();
        assertNotNull("the login screen is started", next);
        assertEquals(FanZoneLoginActivity.class.getName(), next.getComponent().getClassName());
        final Activity login = Robolectric.buildActivity(FanZoneLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(runUntil(new Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        }));
        shadowOf(fanZone).receiveResult(next, Activity.RESULT_OK, null);
    }
}
