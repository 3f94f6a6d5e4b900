/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer listing DrawerItem entries, and
 * a content frame that shows the fragment chosen from that list. On first creation it checks
 * whether to prompt for a rating and builds the navigation. It then requests the event list
 * through a caching, cancelable Retrofit callback. When the events arrive, setEvents picks the
 * game-day event and day flag, stores them on the application object and rebuilds the drawer to
 * match. Drawer clicks go through selectItem, which either swaps the content fragment or starts
 * another activity. Geofence registration is scheduled once per app version through a
 * shared-preferences flag.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.ATTStadiumFragment;
import com.cyromex.attstadium.android.fragment.HomeFragment;
import com.cyromex.attstadium.android.fragment.ReportIncidentFragment;
import com.cyromex.attstadium.android.io.CachingCancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.utils.RateThisApp;
import com.crashlytics.android.Crashlytics;
import com.experience.android.activities.ExperienceWebViewActivity;
import com.dallemex.lib.activity.SnitchStartActivity;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Drawer setup and setEvents use getSupportActionBar, so the toolbar is installed as the action
 * bar in onCreate before either of them can run.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String PREFS_NAME = "AppPrefs";
    /**
     * The stored key is this prefix followed by the version string, so a version string V gives
     * the key isFirstLaunchV. Each new version starts without that key and reads the default true.
     */
    public static final String KEY_IS_FIRST_LAUNCH = "isFirstLaunch";

    private TextView mAppVersion;
    private LinearLayout mContentLayout;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    private Toolbar mToolbar;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Current drawer entries, rebuilt by setupNavigationItems; on a game day they hold one extra
     * entry at index 1.
     */
    private DrawerItem[] mDraweritems;
    /**
     * Cached stadium fragment shared by the tab entries in selectItem. It is reset to null on
     * every drawer rebuild, and in selectItem when a fresh instance is wanted.
     */
    private ATTStadiumFragment mStadiumFragment = null;

    /**
     * Kept as a field so onStop can cancel the pending events request.
     */
    private CachingCancelableCallback<EventsList> mCancelableCallback;
    /**
     * Cached adapter; setupNavigationItems nulls it so getDrawerAdapter builds a new one over the
     * new item array.
     */
    private DrawerAdapter mDrawerAdapter = null;
    private int mPreviousDrawerSelection;
    /**
     * The whole drawer panel, which closeDrawer needs; mDrawerList is only the list inside it.
     */
    private View mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        setContentView(R.layout.activity_main);

        // Starts from the activity's own label; setTitle replaces it later.
        mTitle = getTitle();
        mDrawerTitle = "";
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.left_drawer);
        mDrawerList = (ListView) findViewById(R.id.listview);
        mAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mAppVersion.setText(Util.getVersion(this));
        mContentLayout = (LinearLayout) findViewById(R.id.content);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Only when first created, not when recreated from a saved state
        if (savedInstanceState == null) {
            // The configuration is read from cache only, so it may be null on an early launch.
            PWAppConfiguration config = PWAppKit.getInstance().getCachedConfiguration(this);
            // Without a cached configuration, the rating check falls back to an interval value of
            // 5.
            RateThisApp.tryRate(this, config == null ? 5 : config.getAppLaunchInterval());
            // On recreation this is skipped and no toggle exists yet, so setEvents builds the
            // drawer through its null-toggle check when the events arrive.
            setupNavigation();
        }

        // The anonymous TypeToken subclass keeps the generic EventsList type available at runtime
        // for Gson. It is passed together with the "Events" key.
        mCancelableCallback = new CachingCancelableCallback<>(this, "Events", new TypeToken<EventsList>() {
        }.getType());
        mCancelableCallback.setCallback(new Callback<EventsList>() {
            @Override
            public void success(EventsList eventsList, Response response) {
                // The events drive game-day detection and the drawer rebuild.
                setEvents(eventsList.getEvents());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("UpcomingEvents", "error " + error);
                // Display the no-network toast.
                Util.showNoNetworkToast(MainActivity.this);

            }
        });

        // The first argument uses HTTP Cache-Control syntax; max-age=54000 seconds is 15 hours
        // (54000 / 3600).
        AttStadiumApplication.getInstance().getAttStadiumApi().getEvents("public, max-age=54000", mCancelableCallback);

        // Geofence registration, once per app version
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
        String version = Util.getVersion(this);
        // A missing key reads as true, which is the case on the first launch of each version.
        boolean isFirstLaunchForVersion = sp.getBoolean(KEY_IS_FIRST_LAUNCH + version, true);
        if (isFirstLaunchForVersion) {
            AttStadiumApplication.getInstance().scheduleGeofenceRegistration();

            SharedPreferences.Editor e = sp.edit();
            e.putBoolean(KEY_IS_FIRST_LAUNCH + version, false);
            // commit writes synchronously, so the flag is stored before onCreate goes on.
            e.commit();
        }
        // Set the Actionbar title
        getSupportActionBar().setTitle("AT&T STADIUM");

        // Must come after the title is set: the support Toolbar creates its title view only once a
        // non-empty title is given. Before that, the reflected field would be null and no font
        // would be applied.
        setActionbarFont();
    }

    @Override
    protected void onStop() {
        if (mCancelableCallback != null) {
            // Cancels the events request that onCreate started.
            mCancelableCallback.cancel();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.action_settings:
                openSettings();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the cached instance, creating it on first use. Callers set mStadiumFragment to null
     * beforehand to force a new instance.
     */
    private ATTStadiumFragment getStadiumFragment() {
        //If it isn't necessary to nullify the fragment then set it once
        if (mStadiumFragment == null)
            mStadiumFragment = new ATTStadiumFragment();

        return mStadiumFragment;
    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(DrawerItem drawerItem) {
        // The id is the string resource id of the item's drawer title, which is why every case
        // below matches an R.string value.
        int id = drawerItem.getId();
        // Only used by the placeholder fragment in the default case.
        String title = drawerItem.getActionbarTitle();
        // Zero means no analytics event; only a few cases set a resource id here.
        int analyticsEvent = 0;
        // Stays null for the cases that start another activity, so no fragment transaction happens
        // for them.
        Fragment fragment = null;

        switch (id) {
            case R.string.item_home:
                // Home always gets a new fragment instance.
                fragment = new HomeFragment();
                break;
            case R.string.item_att_stadium:
            case R.string.item_events_tours_feed:
                // The missing break is deliberate. Clearing the cached fragment first makes
                // getStadiumFragment build a fresh instance for these items. The tab items below
                // fall into the same code but keep the existing instance and only switch its tab
                // by id.
                mStadiumFragment = null;
            case R.string.item_stadium_tours:
            case R.string.item_events:
            case R.string.item_feed:
                // The tab entries reuse the cached fragment, so picking another tab moves the
                // shown fragment to that page. The replace below is then skipped because the
                // fragment is already visible.
                fragment = getStadiumFragment();
                // Any exception from switching the tab is printed, and the fragment is still
                // shown.
                try {
                    ((ATTStadiumFragment) fragment).setCurrentItemWithId(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.item_planning_your_visit:
                Intent intent = PlanningYourVisitActivity.getStartIntent(this);
                ActivityAnimationHelper.startActivity(this, intent);
                break;
            case R.string.item_at_the_stadium:
                Intent i1 = AtTheStadiumActivity.getStartIntent(this);
                ActivityAnimationHelper.startActivity(this, i1);
                break;
            case R.string.item_fanzone_account:
                openFanZoneSettings();
                break;
            case R.string.item_about_att_stadium:
                openAboutThisApp();
                break;
            case R.string.item_report_incident:
                fragment = new ReportIncidentFragment();
                analyticsEvent = R.string.analytics_event_report_incident;
                break;
            case R.string.item_feedback:
                // The game-day state selects which entity id string the feedback screen receives.
                openDallemexFeedback(AttStadiumApplication.isGameday());
                analyticsEvent = R.string.analytics_event_feedback;
                mDrawerLayout.closeDrawer(mDrawer);
                break;
            case R.string.item_settigs:
                openSettings();
                break;
            case R.string.item_cowboys_experience:
                Intent i2 = new Intent(this, ExperienceWebViewActivity.class);
                // The target screen reads the page to show from the URL_TO_LOAD extra.
                i2.putExtra("URL_TO_LOAD", getString(R.string.experience_url_release));
                ActivityAnimationHelper.startActivity(this, i2);
                break;
            case R.string.item_experiences:
                Intent i3 = new Intent(this, ExperienceWebViewActivity.class);
                // Opens the same URL as the entry above; this entry also closes the drawer and
                // records an analytics event.
                i3.putExtra("URL_TO_LOAD", getString(R.string.experience_url_release));
                ActivityAnimationHelper.startActivity(this, i3);
                mDrawerLayout.closeDrawer(mDrawer);
                analyticsEvent = R.string.analytics_gameday_cowboys_experiences;
                break;
            case R.string.item_dallas_cowboys:
            case R.string.item_dallas_cowboys_app:
                PackageManager manager = getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                Intent i4 = manager.getLaunchIntentForPackage("com.yinzcam.nfl.cowboys");
                if (i4 == null) {
                    // Not installed: open the store listing instead
                    Intent webIntent = new Intent();
                    webIntent.setData(Uri.parse("market://details?id=com.yinzcam.nfl.cowboys"));
                    ActivityAnimationHelper.startActivity(this, webIntent);
                } else {
                    ActivityAnimationHelper.startActivity(this, i4);
                }
                mDrawerLayout.closeDrawer(mDrawer);
                analyticsEvent = R.string.analytics_gameday_cowboys_team_app;
                break;
            case R.string.item_gameday:
            case R.string.item_event:
                // Both the game-day entry and the generic event entry open the same event day
                // screen.
                Intent event = EventDayActivity.getStartIntent(this);
                ActivityAnimationHelper.startActivity(this, event);
                break;
            case R.string.item_sub_terms:
                openTermsAndConditions();
                break;
            case R.string.item_sub_privacy_policy:
                openPrivacyPolicy();
                break;
            case R.string.item_sub_attributions:
                openAttributions();
                break;
            default:
                // Get the PlaceholderFragment
                fragment = PlaceholderFragment.newInstance(title);
                break;
        }

        // The visibility check avoids replacing a fragment already on screen, which happens when a
        // tab entry returns the cached stadium fragment.
        if (fragment != null && !fragment.isVisible()) {
            // Bind appropriate fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        // Every selection closes the drawer, including those that only start another activity.
        mDrawerLayout.closeDrawer(mDrawer);

        if (analyticsEvent != 0) {
            // The event name is the resolved string, not the resource id.
            PwAnalyticsModule.addEvent(this, getString(analyticsEvent));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Shows the logo only when the title is empty or matches the stadium string, ignoring
        // case; any other title hides it. The text itself is only stored in mTitle here.
        mTitle = title;
        if (mTitle.toString().isEmpty() || mTitle.toString().equalsIgnoreCase(getString(R.string.at_t_stadium))) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        } else {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after the state is restored makes the toggle icon match whether the drawer is
        // open. It is skipped while the drawer is still unbuilt.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Lets the toggle update its state after a configuration change such as rotation.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Placeholder to show the fragments correct
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Argument key for the text the placeholder shows.
         */
        public static final String ARGS_TITLE = "title";

        /**
         * Passes the text through the arguments bundle, which Android keeps when it recreates the
         * fragment.
         */
        public static Fragment newInstance(String placeholderText) {
            Bundle args = new Bundle();
            args.putString(ARGS_TITLE, placeholderText);
            Fragment f = new PlaceholderFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
            TextView phtv = (TextView) rootView.findViewById(R.id.placeholder_text);
            // getArguments is non-null only for instances built by newInstance.
            phtv.setText(getArguments().getString(ARGS_TITLE));

            return rootView;
        }
    }

    /**
     * Starts the feedback screen with a start flag and an entity id. The id is the game-day string
     * when isGameday is true and the tours string otherwise.
     */
    public void openDallemexFeedback(boolean isGameday) {
        final Intent intent = new Intent(this, SnitchStartActivity.class);
        intent.putExtra("start_snitch", true);
        intent.putExtra("entity_id", getString(isGameday ? R.string.dallemex_gameday_id : R.string.dallemex_tours_id));
        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Wires list clicks, the action bar home button and a new toggle. Each rebuild calls this
     * again and replaces the previous toggle and drawer listener.
     */
    private void setupNavigationDrawer() {
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set menu item click listener
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the current adapter, so the game-day entry inserted at index
                // 1 is already counted in the position.
                DrawerItem item = mDrawerAdapter.getItem(position);
                selectItem(item);
            }
        });

        // Shows the home button as the drawer indicator instead of the logo.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // The two strings are the accessibility descriptions for the open and closed drawer
        // states.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {

                DrawerItem item = (DrawerItem) mDrawerList.getItemAtPosition(mDrawerList.getCheckedItemPosition());
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Keeps the toggle's own indicator animation running while the drawer slides.
                super.onDrawerSlide(drawerView, slideOffset);
                // Calculate placement on view
                float moveFactor = (mDrawerList.getWidth() * slideOffset);
                // Move the content along with the drawer; before Honeycomb use a zero-length TranslateAnimation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The content moves by the list width times the offset. A list 600 px wide at
                    // slideOffset 0.5 shifts it 300 px right, and at offset 1 it moves the full
                    // width.
                    mContentLayout.setTranslationX(moveFactor);
                } else {

                    // Before Honeycomb there is no setTranslationX, so a zero-length animation
                    // from the previous offset to the new one, with fillAfter, leaves the content
                    // drawn at the new position.
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f,
                            0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    mContentLayout.startAnimation(anim);

                    // Remembered so the next slide event animates from where this one left the
                    // content.
                    lastTranslate = moveFactor;
                }
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Last offset applied by the pre-Honeycomb path; it starts at 0, the closed position.
     */
    private float lastTranslate;

    /**
     * dayFlag is the application's day flag: NON_GAMEDAY gives the base list, and any other value
     * adds one entry.
     */
    private void setupNavigationItems(int dayFlag) {
        // Generate items in navigation
        mDraweritems = getDrawerItems();
        // A gameday adds its event day menu below Home
        if (dayFlag != Event.NON_GAMEDAY) {
            // With the 9 base items the new array holds 10: Home stays at 0, the game-day entry
            // goes to 1, and the other 8 are copied to indices 2 to 9.
            DrawerItem[] items = new DrawerItem[mDraweritems.length + 1];
            items[0] = mDraweritems[0];
            // Only COWBOYS_GAMEDAY gets the game-day title; every other non-NON_GAMEDAY flag gets
            // the generic event title.
            items[1] = new DrawerItem(this, dayFlag == Event.COWBOYS_GAMEDAY ? R.string.item_gameday : R.string.item_event, R.drawable.ic_about);
            System.arraycopy(mDraweritems, 1, items, 2, mDraweritems.length - 1);
            mDraweritems = items;
        }
        // Both caches are cleared so the adapter is built over the new array and the stadium
        // fragment is created again on its next selection.
        mDrawerAdapter = null;
        mStadiumFragment = null;
        // Set the adapter for the list view
        mDrawerList.setAdapter(getDrawerAdapter());
    }

    /**
     * Builds the adapter lazily from the current mDraweritems.
     */
    private DrawerAdapter getDrawerAdapter() {
        if (mDrawerAdapter == null) {
            mDrawerAdapter = new DrawerAdapter(this, mDraweritems);
        }
        return mDrawerAdapter;
    }

    /**
     * Get the items for the drawer
     */
    private DrawerItem[] getDrawerItems() {
        // Home must stay at index 0: setupNavigation opens item 0 by default, and the game-day
        // insertion keeps index 0 in place.
        DrawerItem[] items = new DrawerItem[]{
                new DrawerItem(this, R.string.item_home, R.drawable.ic_home),
                // ------- SECTION 1 -------
                new DrawerItem(this, R.string.item_planning_your_visit, R.drawable.ic_plan),
                new DrawerItem(this, R.string.item_at_the_stadium, R.drawable.ic_about),
                new DrawerItem(this, R.string.item_events_tours_feed, R.drawable.ic_about),
                // ------- SECTION 2 -------
                new DrawerItem(this, R.string.item_fanzone_account, R.drawable.ic_fanzone),
                // ------- SECTION 3 -------
                new DrawerItem(this, R.string.item_cowboys_experience, R.drawable.ic_cowboysexperience),
                new DrawerItem(this, R.string.item_dallas_cowboys_app, R.drawable.ic_dc),
                // ------- SECTION 4 -------
                new DrawerItem(this, R.string.item_about_att_stadium, R.drawable.ic_info),
                new DrawerItem(this, R.string.item_settigs, R.drawable.ic_settings)
        };

        return items;
    }

    /**
     * Picks the game day event from the loaded events (forced locally, forced by the app config,
     * or today's event) and rebuilds the navigation.
     */
    private void setEvents(List<Event> events) {
        // Today's date in the device's default time zone, compared field by field below.
        GregorianCalendar today = new GregorianCalendar();
        AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();
        String forceEventId = appConfig.getForceGamedayEventId();
        Event currentEvent = null;
        Log.d(TAG, "setEvents: Local ForceGameDayFlag = " + AttStadiumApplication.getForceGameDayFlag());
        Log.d(TAG, "setEvents: AppConfig: isForceGameday = " + appConfig.isForceGameday() + " , forceEventId = " + forceEventId);
        Log.d(TAG, "setEvents: AppConfig: isForceGameday = " + appConfig.isForceGameday() + " , forceEventId = " + forceEventId);

        // Below zero means no local override, so the app config may force an event, and otherwise
        // today's date decides. Above zero picks the first event with that gameday flag. Exactly
        // zero changes nothing here.
        if (AttStadiumApplication.getForceGameDayFlag() < 0) {
            // Forcing through the app config sets only the event id; the day flag keeps its
            // current value.
            if (appConfig.isForceGameday() && !TextUtils.isEmpty(forceEventId)) {
                Log.d(TAG, "setEvents: b");
                // The first event with a matching id wins; if none matches, nothing is stored.
                for (Event event : events) {
                    if (forceEventId.equals(event.getId())) {
                        Log.d(TAG, "setEvents: eventid = " + event.getId());
                        AttStadiumApplication.setGameDayEventID(event.getId());
                        break;
                    }
                }
            } else {
                Log.d(TAG, "setEvents: c");
                // Look for an event taking place today
                for (Event event : events) {
                    // Events without a date cannot be matched to today and are skipped.
                    if (event.getDate() == null) {
                        continue;
                    }
                    GregorianCalendar eventDate = new GregorianCalendar();
                    eventDate.setTime(event.getDate());
                    // Only year, month and day are compared, so an event at 23:30 matches at 08:00
                    // on the same calendar date.
                    if (today.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR)
                            && today.get(Calendar.MONTH) == eventDate.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) == eventDate.get(Calendar.DAY_OF_MONTH)) {
                        // The first event dated today wins.
                        currentEvent = event;
                        break;
                    }
                }
                if (currentEvent != null) {
                    Log.d(TAG, "setEvents: eventid = " + currentEvent.getId());
                    AttStadiumApplication.setGameDayEventID(currentEvent.getId());
                    // This flag later decides which extra drawer entry setupNavigationItems
                    // inserts.
                    AttStadiumApplication.setDayFlag(currentEvent.getGamedayFlag());
                } else {
                    // With no event today the flag is reset, so the drawer loses its extra entry.
                    AttStadiumApplication.setDayFlag(Event.NON_GAMEDAY);
                }
            }
        } else if (AttStadiumApplication.getForceGameDayFlag() > 0) {
            Log.d(TAG, "setEvents: a");
            for (Event event : events) {
                // The local override picks an event by its gameday flag. Only the event id is
                // stored; the day flag is left unchanged.
                if (event.getGamedayFlag() == AttStadiumApplication.getForceGameDayFlag()) {
                    Log.d(TAG, "setEvents: eventid = " + event.getId());
                    AttStadiumApplication.setGameDayEventID(event.getId());
                    break;
                }
            }
        }
        // This rebuilds adapter, drawer and toggle. The first item is selected again only while
        // Home (or nothing) is shown, so a screen the user picked meanwhile stays.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A null toggle means the drawer was never built, as on a recreated activity, so the full
        // setup including the default selection runs.
        if (mDrawerToggle == null || shown == null || shown instanceof HomeFragment) {
            setupNavigation();
        } else {
            // Otherwise only the list and toggle are rebuilt, and the fragment on screen is left
            // as it is.
            setupNavigationItems(AttStadiumApplication.getInstance().getDayFlag());
            setupNavigationDrawer();
        }
        // Both branches have just created a new toggle, so syncing makes its icon match the drawer
        // state.
        mDrawerToggle.syncState();
    }

    private void setupNavigation() {
        Log.d(TAG, "setEvents: setupNavigation: getDayFlag = " + AttStadiumApplication.getInstance().getDayFlag());
        // Reads the day flag that setEvents may have just stored; before any events load, it is
        // whatever the application holds.
        setupNavigationItems(AttStadiumApplication.getInstance().getDayFlag());
        setupNavigationDrawer();
        // Open the first item by default
        selectItem((DrawerItem) mDrawerList.getAdapter().getItem(0));
    }

    /**
     * Class to manage the Items that are shown in the drawer
     */
    class DrawerItem {
        /**
         * Child entries, null unless setSubItems is called.
         */
        private DrawerItem[] mSubItems;
        /**
         * The title string resource id doubles as the item's identity in selectItem.
         */
        private int mId;
        private int mIconId;
        private String mDrawerTitle;
        private String mActionBarTitle;

        /**
         * Uses the title resource for both the drawer text and the action bar title.
         */
        public DrawerItem(Context context, @StringRes int titleResId, @DrawableRes int iconResId) {
            this(context, titleResId, titleResId, iconResId);
        }

        public DrawerItem(Context context, @StringRes int titleResId, @StringRes int abTitleResId, @DrawableRes int iconResId) {
            mId = titleResId;
            // Strings are resolved once here, so an item keeps the text its context's resources
            // gave at creation.
            mDrawerTitle = context.getString(titleResId);
            mActionBarTitle = context.getString(abTitleResId);
            mIconId = iconResId;
        }

        public String getDrawerTitle() {
            return mDrawerTitle;
        }

        public String getActionbarTitle() {
            return mActionBarTitle;
        }

        public int getId() {
            return mId;
        }

        public int getIconId() {
            return mIconId;
        }

        public DrawerItem[] getSubItems() {
            return mSubItems;
        }

        public void setSubItems(DrawerItem[] subItems) {
            mSubItems = subItems;
        }

        @Override
        public String toString() {
            return mDrawerTitle;
        }
    }

    /**
     * Adapter to show all navigationItems in the Drawer
     */
    private static class DrawerAdapter extends BaseAdapter {
        /**
         * Applied as raw pixels by both setCompoundDrawablePadding and setPadding, so the
         * on-screen size varies with screen density.
         */
        private static final int BASE_PADDING = 48;
        private static final int MAX_LEFT_PADDING = (BASE_PADDING * 2);
        private DrawerItem[] mItems;
        private Context mContext;
        private float mVisiblePercent;

        public DrawerAdapter(Context context, DrawerItem[] objects) {
            mContext = context;
            mItems = objects;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public DrawerItem getItem(int position) {
            // Returns DrawerItem rather than Object, so the click listener needs no cast.
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_drawer, parent, false);

            // First get the TextView from inflated layout
            TextView textView = (TextView) view.findViewById(R.id.txt_drawer_title);
            // The row shows the drawer title, not the action bar title.
            textView.setText(getItem(position).getDrawerTitle());

            //  Second, set the Compound Drawables left (of text) and relative to the field "iconId"
            textView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIconId(), 0, 0, 0);
            textView.setCompoundDrawablePadding(BASE_PADDING);

            //Set Format and Font Styles.
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/TitilliumText22L003.otf");
            textView.setTypeface(typeFace);

            // Left padding of the item
            int padding = BASE_PADDING;
            // Indents every row by the same left padding.
            view.setPadding(padding, 0, 0, 0);
            return view;
        }

        /**
         * Stores the percentage and asks the list to redraw its rows.
         */
        public void setVisiblePercentage(float percent) {
            mVisiblePercent = percent;
            notifyDataSetChanged();
        }
    }


    /**
     * Shows the packaged about.htm text in the info screen. A read failure shows a short toast
     * instead.
     */
    public void openAboutThisApp() {
        try {
            String aboutText = Util.readTextFromFile(this, "about.htm");
            // Passes the HTML as content with no URL, so this resolves to the overload taking a
            // drawable resource for the hero image.
            openSettingsInfoActivty(R.string.settings_about_att_stadium, aboutText, null, R.drawable.att105_android_settings_aboutattstadium_image);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't open about text.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides the getStartIntent arguments, this overload adds a "title" extra holding the about
     * item's string.
     */
    public void openSettingsInfoActivty(int titleResId, String content, String contentUrl, int heroResId) {
        Intent intent = SettingsInfoActivity.getStartIntent(this, titleResId, content, contentUrl, heroResId, false, -1);
        intent.putExtra("title", getResources().getString(R.string.item_about_att_stadium));
        ActivityAnimationHelper.startActivity(this, intent);
    }

    public void openFanZoneSettings() {
        ActivityAnimationHelper.startActivity(this, FanZoneActivity.getStartIntent(this, false, false, false));
    }

    /**
     * Calls that pass null as the last argument resolve to this overload, because null cannot
     * convert to int.
     */
    public void openSettingsInfoActivty(int titleResId, String content, String contentUrl, String heroImageURL) {
        Intent intent = SettingsInfoActivity.getStartIntent(this, titleResId, content, contentUrl, heroImageURL, false, -1);
        ActivityAnimationHelper.startActivity(this, intent);
    }

    public void openTermsAndConditions() {
        try {
            // If the app config is null, the NullPointerException is caught below and a toast is
            // shown instead of the screen.
            String termsUrl = AttStadiumApplication.getInstance().getAppConfig().getTermsAndConditionsUrll();
            openSettingsInfoActivty(R.string.settings_terms, null, termsUrl, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't open Terms and Conditions.", Toast.LENGTH_SHORT).show();
        }
    }

    public void openPrivacyPolicy() {
        try {
            // Same pattern as the terms screen, with the privacy policy URL.
            String privacyTextUrl = AttStadiumApplication.getInstance().getAppConfig().getPrivacyPolicyUrl();
            openSettingsInfoActivty(R.string.settings_privacy, null, privacyTextUrl, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't open privacy policy.", Toast.LENGTH_SHORT).show();
        }

    }

    public void openAttributions() {
        // Only the title resource is given; content, URL and hero image are all null.
        openSettingsInfoActivty(R.string.settings_attributions, null, null, null);
    }


    /**
     * Sets Actionbar and its items font to custom.
     */
    private void setActionbarFont() {
        // Getting Toolbar's Title view through Java reflection.
        TextView titleTextView = null;
        try {
            // getDeclaredField searches only the exact runtime class, so on a Toolbar subclass it
            // throws NoSuchFieldException. Both exceptions are swallowed and the font is then
            // skipped.
            Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(mToolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        // The font is loaded from the app's assets even when no title view was found.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/TitilliumText22L006.otf");
        if (titleTextView != null) {
            titleTextView.setTypeface(typeface);
        }
    }
}
