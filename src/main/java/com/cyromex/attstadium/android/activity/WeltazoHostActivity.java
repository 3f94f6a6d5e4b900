/*
 * Hosts the stadium screens in one fragment container, after checking Google Play services and
 * requiring a seat section no older than a day. onCreate runs a WFInitializer; a full content
 * download is queued only when the stored timestamp is over a day old or the stored version is
 * below VERSION. Progress updates drive a "loading" dialog, and removing it loads the screen
 * chosen by the start intent. loadFragmentById maps string resource ids to fragments, which
 * showFragment swaps into the container with a back-stack entry. The done flag, currentSection and
 * mode are shared between the initializer callbacks, navigation and the map's double-tap listener,
 * and onPause/onResume cancel and restart an unfinished initializer.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.dallas.CleanUpWeltazo;
import com.weltazo.dallas.ErrorDialog;
import com.weltazo.dallas.LoadingDialogueFragment;
import com.weltazo.dallas.StadiumMapFragment;
import com.weltazo.dallas.UserProfileFragment;
import com.weltazo.dallas.WeltazoHostCallback;
import com.weltazo.dallas.content.FacilityListFragment;
import com.weltazo.dallas.content.FacilityWebView;
import com.weltazo.dallas.content.MacAddressDialogFragment;
import com.weltazo.dallas.content.WhatsHere;
import com.weltazo.dallas.seats.Section;
import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.main.WFDrawables;
import com.weltazo.wflibrary.main.WFInitializer;
import com.weltazo.wflibrary.map.MapActivityBundleBuilder;
import com.weltazo.wflibrary.map.MapState;
import com.weltazo.wflibrary.map.OnItemClick;
import com.weltazo.wflibrary.map.WFDoubleTapListener;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragments reach the activity through the implemented callbacks: WeltazoHostCallback to set mode
 * and tags or to show the map and overlays, and UserProfileCallback to restart after a seat
 * change.
 */
public class WeltazoHostActivity extends FragmentActivity implements CleanUpWeltazo, WeltazoHostCallback, UserProfileFragment.UserProfileCallback {
    private static final String LOG_TAG = WeltazoHostActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * The map fragment is registered and found by this one tag, which lets getMapFragment(map)
     * reuse an existing instance instead of stacking a new one.
     */
    public static final String STADIUM_MAP_FRAGMENT_TAG = "mapFragment";

    /**
     * The extra holds a string resource id used as a screen key for loadFragmentById. When it is
     * absent, R.string.stadium_map is used.
     */
    private static final String EXTRA_TARGET_FRAGMENT_ID = "targetFrag";

    /**
     * Request code passed to the Play services error dialog.
     */
    public static final int REQUEST_SDK_ERROR = 5192;

    public static final String WELTAZO_FRAGMENT = "weltazoFragment";

    /**
     * Preferences key for the epoch milliseconds of the last finished run that included the
     * CONTENT task.
     */
    private static final String LAST_CONTENT_UPDATE = "lastContentUpdate";

    /**
     * 24 * 3600000 = 86,400,000 ms, which still fits in int arithmetic because it is below 2^31 -
     * 1 (about 2.147e9).
     */
    private static final long ONE_DAY_IN_MILLISECONDS = 24 * 3600000;

    private static final String VERSION_KEY = "version";

    /**
     * The stored version is compared against this value, so raising it forces one full download.
     * For example, a stored 9 is below 10, so the next launch queues BUILDING, MAP, CONTENT and
     * CELL.
     */
    private static final int VERSION = 10;

    /**
     * Stays null when Play services are missing or no valid section exists, which is why cleanUp
     * checks for null.
     */
    private WFInitializer init;

    private int mTargetFragmentId;

    private SharedPreferences preferences;

    /**
     * The double-tap listener and handleNearMe read this value. loadFragmentById sets it for map
     * screens, and fragments set it through setMode.
     */
    private Mode mode = Mode.None;

    /**
     * Stored by fragments through setTags and passed as "tags_list" to the facility list in
     * handleNearMe. It is null until setTags is called.
     */
    private ArrayList<String> tags;

    /**
     * Set true only by the completion handler. loadFragmentById refuses to navigate while it is
     * false, and cleanUp clears it.
     */
    private boolean done = false;

    // Set when a pause cancels an unfinished initializer, so that onResume starts over.
    private boolean initCancelled = false;

    /**
     * Every progress update that changes the loading dialog is wrapped in a block synchronized on
     * this object.
     */
    private Object updateLock = new Object();

    /**
     * Name of the section whose coordinates loadFragmentById last passed to RawPathCalculator, so
     * the database lookup is skipped when the section is unchanged. It starts as null, so the
     * first seat-based screen always seeds the calculator.
     */
    private String currentSection = null;

    /**
     * Attached only to map fragments that getMapFragment(map) builds new. In the two near-me modes
     * it opens the facility list, in StadiumMap it asks the map for directions, and in any other
     * mode it does nothing.
     */
    private final WFDoubleTapListener doubleTapListener = new WFDoubleTapListener() {
        @Override
        public void doubleTap() {
            if (mode == Mode.NearMe || mode == Mode.FindNearMe) {
                handleNearMe();
            } else if (mode == Mode.StadiumMap) {
                StadiumMapFragment mapFragment = (StadiumMapFragment) getSupportFragmentManager()
                    .findFragmentByTag(STADIUM_MAP_FRAGMENT_TAG);
                mapFragment.directionToEndPoint();
            }
        }
    };

    /**
     * targetFragId should be one of the ids handled in loadFragmentById; any other id leaves the
     * container unchanged once loading ends.
     */
    public static Intent getStartIntent(Context context, int targetFragId) {
        Intent intent = new Intent(context, WeltazoHostActivity.class);
        intent.putExtra(EXTRA_TARGET_FRAGMENT_ID, targetFragId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTargetFragmentId = getIntent().getIntExtra(EXTRA_TARGET_FRAGMENT_ID, R.string.stadium_map);

        setContentView(R.layout.weltazo_host_fragment_activity);

        // Play services are checked before any other setup. On failure, the error dialog's
        // dismissal finishes the activity, so no initializer is ever created.
        int googlePlayServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (googlePlayServiceStatus != ConnectionResult.SUCCESS) {
            Dialog result = GooglePlayServicesUtil.getErrorDialog(googlePlayServiceStatus, this, REQUEST_SDK_ERROR);
            result.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    WeltazoHostActivity.this.finish();
                }
            });
            result.show();
        }

        else {
            // getSection returns "" and pushes the profile screen when the seat is missing or
            // stale. In that case nothing is initialized, and saving the profile restarts the
            // activity through onUserProfileUpdated.
            String sectionName = getSection();
            if (!sectionName.equals("")) {
                // The drawable ids must be in the library's globals before the initializer and the
                // map use them.
                setupAPI();
                WFInitializer.init(this, null);

                // Declared final because the completion handler reads it to decide whether to save
                // the new timestamp and version.
                final List<WFInitializer.Tasks> tasksToRun = new ArrayList<WFInitializer.Tasks>();
                tasksToRun.add(WFInitializer.Tasks.INITIALIZATION);

                preferences = getSharedPreferences("weltazo", MODE_PRIVATE);

                Date now = new Date();
                long lastContentUpdate = preferences.getLong(LAST_CONTENT_UPDATE, 0);

                Calendar cNow = Calendar.getInstance();
                cNow.setTime(now);

                // On first run the stored value is 0, so the difference equals the current epoch
                // time, far above one day.
                long timeDifference = cNow.getTimeInMillis() - lastContentUpdate;
                Log.d(LOG_TAG, "timeDifference = " + timeDifference);

                int currentVersion = preferences.getInt(VERSION_KEY, 0);

                // Content is refetched when more than a day has passed since the stored timestamp
                // or the stored version is below VERSION. On first run both stored values default
                // to 0, so the full download always runs then. The new timestamp and version are
                // saved when the tasks finish, not when they are queued.
                if (timeDifference > ONE_DAY_IN_MILLISECONDS || currentVersion < VERSION) {
                    Log.d(LOG_TAG, "download content");

                    tasksToRun.add(WFInitializer.Tasks.BUILDING);
                    tasksToRun.add(WFInitializer.Tasks.MAP);
                    tasksToRun.add(WFInitializer.Tasks.CONTENT);
                    tasksToRun.add(WFInitializer.Tasks.CELL);
                }

                // The initializer is given the stadium's fixed coordinates and the task list
                // chosen above.
                init =
                    new WFInitializer(getApplication(), Globals.DALLAS_STADIUM_LATITUDE, Globals.DALLAS_STADIUM_LONGITUDE, tasksToRun);

                init.start();

                init.setCompletionHandler(new WFInitializer.CompletionHandler() {

                    @Override
                    public void onCompletion() {
                        // Only runs that queued CONTENT update the timestamp and version, so an
                        // initialization-only run keeps the older timestamp and the daily refresh
                        // schedule.
                        if (tasksToRun.contains(WFInitializer.Tasks.CONTENT)) {
                            // Reset the time.
                            preferences.edit().putLong(LAST_CONTENT_UPDATE, System.currentTimeMillis()).putInt(VERSION_KEY, VERSION).commit();
                        }

                        // The section is read again at completion. If it has gone stale meanwhile,
                        // getSection shows the profile screen and the calculator is left unseeded.
                        String sectionName = getSection();

                        if (!sectionName.equals("")) {
                            SeatManifestDatabase database = new SeatManifestDatabase(WeltazoHostActivity.this);
                            // The seat's section gives the path calculator its x, y and floor
                            // start point.
                            Section section = database.getSection(sectionName);
                            database.close();
                            RawPathCalculator.initWithCoordinates(WeltazoHostActivity.this, section.xCoordinate, section.yCoordinate,
                                section.floor);
                        }

                        // Set after the path calculator is seeded, so navigation unlocked by this
                        // flag finds a start point.
                        done = true;
                    }
                });

                init.setErrorHandler(new WFInitializer.ErrorHandler() {

                    @Override
                    public void onError(WFInitializer.Error error, String message) {
                        // Connection, request and protobuf failures all share the no_connection
                        // dialog. GPS_OFF below uses the same text.
                        if (error == WFInitializer.Error.NO_CONNECTION || error == WFInitializer.Error.CANNOT_MAKE_REQUEST
                                || error == WFInitializer.Error.CANNOT_PARSE_PROTOBUF) {
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.no_connection).show(
                                getSupportFragmentManager());
                        } else if (error == WFInitializer.Error.WIFI_OFF) {
                            // No dialog is shown when Wi-Fi is off.
                        } else if (error == WFInitializer.Error.GPS_OFF) {
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.no_connection).show(
                                getSupportFragmentManager());
                        } else if (error == WFInitializer.Error.NO_LOCATION) {
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.no_location).show(
                                getSupportFragmentManager());
                        } else if (error == WFInitializer.Error.WIFI_SCAN_TIMEOUT) {
                            // Only this dialog, and the matching progress case, turns off
                            // finishing the activity on dismiss. The other dialogs keep the
                            // builder's default.
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.wifi_scan_timeout)
                                    .setTitle(R.string.locating_problem).setFinishActivityOnDissmis(false).show(
                                getSupportFragmentManager());
                        } else {
                            // Unmatched errors also get logged with their name for diagnosis.
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.unknown_error).show(
                                getSupportFragmentManager());
                            Log.e(LOG_TAG, "handle error = " + error.toString());
                        }
                    }
                });

                init.setProgressUpdateHandler(new WFInitializer.ProgressUpdateHandler() {

                    @Override
                    public void onProgressUpdated(WFInitializer.Progress progressUpdate) {

                        // Each stage maps to the text shown in the loading dialog. Stages with no
                        // call inside their block leave the current text as it is.
                        if (progressUpdate == WFInitializer.Progress.SETUP) {
                            synchronized (updateLock) {
                                updateInitProgress(R.string.getting_wifi_scans);
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.CHECKING_WIFI) {
                            // Nothing is shown while checking Wi-Fi.
                        }

                        else if (progressUpdate == WFInitializer.Progress.CHECKING_CONNECTION) {
                            synchronized (updateLock) {
                                updateInitProgress(R.string.checking_connection);
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.GETTING_GPS) {
                            synchronized (updateLock) {
                                updateInitProgress(R.string.getting_gps);
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.GETTING_COARSE_LOCATION) {
                            synchronized (updateLock) {
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.DOWNLOAD_CONTENT) {
                            synchronized (updateLock) {
                                updateInitProgress(R.string.updating_content);
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.REFINING_POSITION) {
                            synchronized (updateLock) {
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.LOAD_COMPLETE) {
                            synchronized (updateLock) {
                                // -1 is the signal for updateInitProgress to remove the dialog and
                                // load the target screen.
                                updateInitProgress(-1);
                            }
                        }

                        else if (progressUpdate == WFInitializer.Progress.WFIF_SCAN_TIMEOUT) {
                            // A scan timeout reported as progress gets the same non-finishing
                            // dialog as the WIFI_SCAN_TIMEOUT error.
                            new ErrorDialog.Builder(WeltazoHostActivity.this).setText(R.string.wifi_scan_timeout)
                                    .setTitle(R.string.locating_problem).setFinishActivityOnDissmis(false).show(
                                getSupportFragmentManager());
                        }
                    }

                    // Handles three cases: a negative id with an existing dialog means delayed
                    // removal, a valid id with an existing dialog means a text change, and no
                    // existing dialog means a new dialog built with the id in its "text" argument.
                    private void updateInitProgress(int stringResId) {
                        // DialogFragment.show commits asynchronously. Flushing pending
                        // transactions first lets findFragmentByTag see a dialog shown by an
                        // earlier update, so a second one is not created.
                        getSupportFragmentManager().executePendingTransactions();
                        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        final LoadingDialogueFragment existingDialogue =
                            (LoadingDialogueFragment) getSupportFragmentManager().findFragmentByTag("loading");

                        // The transaction is begun now but committed 500 ms later.
                        // commitAllowingStateLoss keeps that late commit from throwing if the
                        // activity's state was saved in between.
                        if (existingDialogue != null && stringResId < 0) {
                            // The Handler binds to the looper of the thread calling this, and the
                            // runnable runs on that same thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ft.remove(existingDialogue);
                                    ft.commitAllowingStateLoss();
                                    // Runs after the dialog removal is committed. It still shows
                                    // the not-done toast if done is false at that moment.
                                    loadFragmentById(mTargetFragmentId);
                                }
                            }, 500);
                        }

                        else if (existingDialogue != null) {
                            existingDialogue.setText(stringResId);
                        }

                        else {
                            LoadingDialogueFragment loadingDialogueFragment = new LoadingDialogueFragment();

                            Bundle arguments = new Bundle();
                            arguments.putInt("text", stringResId);

                            loadingDialogueFragment.setArguments(arguments);
                            // show commits ft under the "loading" tag, the same tag the lookup
                            // above uses.
                            loadingDialogueFragment.show(ft, "loading");
                        }
                    }
                });
            }
        }
    }

    /**
     * The facility list gets to handle back first, then the default pops the back stack. If that
     * leaves the container empty, the activity finishes instead of showing a blank screen.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment);
        if (currentFragment instanceof FacilityListFragment) {
            FacilityListFragment facilityList = (FacilityListFragment) currentFragment;
            facilityList.onBackPressed();
        }

        super.onBackPressed();

        Fragment remainingFragment = getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment);
        if (remainingFragment == null) {
            finish();
        }
    }

    /**
     * Assigns static drawable resource ids in the library's WFDrawables, so these settings apply
     * wherever the library reads them.
     */
    private static void setupAPI() {
        WFDrawables.userIcon = R.drawable.ic_user_small;
        WFDrawables.eyeshotIcon = R.drawable.ic_marker_info;
        WFDrawables.pathEndIcon = R.drawable.ic_marker_path_end;
        WFDrawables.pathIndoorPortal = R.drawable.ic_portal_dark_shadow;
        WFDrawables.pathOutdoorPortal = R.drawable.ic_portal_light_shadow;
        WFDrawables.pathWaypoint = R.drawable.wf_empty;
        WFDrawables.mapBackground = R.drawable.map_background;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * id is a string resource id used as a menu key. Every branch except the first requires done
     * to be true.
     */
    private void loadFragmentById(int id) {
        if (!done) {
            Toast.makeText(this, "Not done initializing", Toast.LENGTH_SHORT).show();
        } else if (id == R.string.wf__debug_set_macaddress) {
            // Show a dialog for MAC address input.
            MacAddressDialogFragment.newInstance().show(getSupportFragmentManager(), "debug");
        }

        else if (id == R.string.stadium_map) {
            // Map screens set StadiumMap mode so that a double tap on the map asks for directions.
            mode = Mode.StadiumMap;
            StadiumMapFragment mapFragment = getMapFragment();
            showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
        }

        else if (id == R.string.parking_map || id == R.string.directions_to_stadium) {
            mode = Mode.StadiumMap;
            // Passes WFMapEntity.NULL instead of the location-based map. PARKING has to be set
            // after this call, because getMapFragment(map) always resets the mode to STADIUM.
            StadiumMapFragment mapFragment = getMapFragment(WFMapEntity.NULL);
            // The destination selector shows for directions to the stadium and stays hidden for
            // the plain parking map.
            mapFragment.setDestinationSelectorVisible(id == R.string.directions_to_stadium);

            mapFragment.setMapMode(StadiumMapFragment.MapMode.PARKING);
            showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
        }

        else if (id == R.string.directions_to_seat) {

            String sectionName = getSection();
            Log.d(LOG_TAG, "sectioName = " + sectionName);

            if (!sectionName.equals("")) {
                mode = Mode.StadiumMap;

                // The section database is opened only when the seat differs from the one last used
                // to seed the path calculator.
                if (!sectionName.equals(currentSection)) {
                    SeatManifestDatabase database = new SeatManifestDatabase(this);
                    Section section = database.getSection(sectionName);
                    RawPathCalculator.initWithCoordinates(this, section.xCoordinate, section.yCoordinate, section.floor);
                    database.close();
                }

                currentSection = sectionName;

                StadiumMapFragment mapFragment = getMapFragment();
                mapFragment.setCurrentSection(currentSection);
                // Names the path end point "My Seat", with directions starting from the current
                // section.
                mapFragment.setEndPoint("My Seat");
                mapFragment.setDestinationSelectorVisible(true);
                showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
            }
        }

        else if (id == R.string.wf_update_seat) {
            // Show the UserProfileFragment.
            showFragment(new UserProfileFragment(), "userProfile");
        }

        else if (id == R.string.saved_locations) {
            Toast.makeText(this, getString(R.string.saved_locations) + " coming soon.", Toast.LENGTH_SHORT).show();
        }

        else if (id == R.string.amenities) {

            String sectionName = getSection();

            if (!sectionName.equals("")) {
                // Seeds the path calculator the same way as the directions branch, but records
                // currentSection only when the section changed.
                if (!sectionName.equals(currentSection)) {
                    SeatManifestDatabase database = new SeatManifestDatabase(this);
                    Section section = database.getSection(sectionName);
                    currentSection = sectionName;
                    RawPathCalculator.initWithCoordinates(this, section.xCoordinate, section.yCoordinate, section.floor);
                    database.close();
                }

                Fragment whatsHere = new WhatsHere();
                showFragment(whatsHere, "whats_here");
            }
        }

        else if (id == R.string.food_and_drink) {
            String sectionName = getSection();

            if (!sectionName.equals("")) {
                if (!sectionName.equals(currentSection)) {
                    SeatManifestDatabase database = new SeatManifestDatabase(this);
                    Section section = database.getSection(sectionName);
                    currentSection = sectionName;
                    RawPathCalculator.initWithCoordinates(this, section.xCoordinate, section.yCoordinate, section.floor);
                    database.close();
                }

                // Uses the facility list's food-and-drink factory instead of a plain instance.
                showFragment(FacilityListFragment.createFoodDrinksInstance(), "foodAndDrink");
            }
        }
    }

    /**
     * Returns the stored section, or "" when it is empty or the profile is over a day old. In that
     * case it also shows a toast and pushes the profile screen. getMapFragment(map) calls it too,
     * so a stale seat can push the profile screen during map setup.
     */
    private String getSection() {
        UserProfileEntity userEntity = UserProfileEntity.getInstance(this);
        String sectionName = userEntity.getSection();

        Log.d(LOG_TAG, "bad section = " + sectionName.equals(""));
        Log.d(LOG_TAG, "!seatInfoUpToOfDate() = " + !seatInfoUpToOfDate());

        if (sectionName.equals("") || !seatInfoUpToOfDate()) {
            Toast.makeText(this, "Please update your seating information", Toast.LENGTH_SHORT).show();
            sectionName = "";
            showFragment(new UserProfileFragment(), "userProfile");
        }

        return sectionName;
    }

    /**
     * Returns true unless more than 86,400,000 ms have passed since the profile's last update, so
     * exactly one day still counts as current. For example, an update 25 h ago gives 90,000,000 >
     * 86,400,000, so the result is false.
     */
    private boolean seatInfoUpToOfDate() {
        Date now = new Date();
        UserProfileEntity userProfile = UserProfileEntity.getInstance(this.getApplicationContext());
        Date lastUpdate = userProfile.getLastUpdate();

        Calendar cNow = Calendar.getInstance();
        cNow.setTime(now);

        Calendar cLastUpdate = Calendar.getInstance();
        cLastUpdate.setTime(lastUpdate);

        long timeDifference = cNow.getTimeInMillis() - cLastUpdate.getTimeInMillis();
        boolean upToDate = true;

        if (timeDifference > ONE_DAY_IN_MILLISECONDS) {
            Log.d(LOG_TAG, "timeDifference = " + timeDifference);
            Log.d(LOG_TAG, "timeDifference > ONE_DAY_IN_MILLISECONDS = " + (timeDifference > ONE_DAY_IN_MILLISECONDS));
            upToDate = false;
        }

        return upToDate;
    }

    /**
     * Each call replaces the container's fragment and adds a back-stack entry, so back returns to
     * the previous screen. commit() throws if called after the state is saved, unlike the
     * commitAllowingStateLoss used for the loading dialog.
     */
    public void showFragment(Fragment fragment, String name) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.weltazo_fragment, fragment, name);
        ft.addToBackStack("");
        ft.commit();
    }

    @Override
    public void showMapFragment(Fragment mapFragment) {
        showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
    }

    @Override
    public void cleanUp() {
        // The initializer is cancelled only while unfinished. This runs from onPause, and onResume
        // then recreates the activity so that a new initializer runs.
        if (init != null && !done) {
            init.cancel();
            initCancelled = true;
        }

        // Cleared even when the initializer had finished. From then on, loadFragmentById answers
        // with the not-done toast until a completion handler sets done again.
        done = false;
    }

    /**
     * Picks the map from the last location result. A positive mapId selects that map, outdoor
     * state selects the default floor, and otherwise null is passed on, so an existing fragment
     * keeps its map arguments.
     */
    @Override
    public StadiumMapFragment getMapFragment() {

        LocationEntity location = ServiceProvider.getLocationProvider().getLastResult();
        WFMapEntity map = null;

        if (location.mapId > 0L) {
            map = WFContentProvider.getMap(location.mapId);
        } else if (Globals.userState == MapState.OUTDOOR) {
            // Outdoor mode.
            map = WFContentProvider.getMapWithFloor(StadiumMapFragment.DEFAULT_FLOOR);

        }

        return getMapFragment(map);
    }

    /**
     * Reuses the tagged fragment after refreshing its section and calling reset, or builds a new
     * one with arguments, the double-tap listener and the indoor click handler. Either way, the
     * fragment is returned in STADIUM mode.
     */
    public StadiumMapFragment getMapFragment(WFMapEntity map) {
        StadiumMapFragment mapFragment =
            (StadiumMapFragment) getSupportFragmentManager().findFragmentByTag(STADIUM_MAP_FRAGMENT_TAG);

        if (mapFragment != null) {
            mapFragment.setCurrentSection(getSection());
            mapFragment.reset();
        } else {
            mapFragment = new StadiumMapFragment();
            MapActivityBundleBuilder builder = new MapActivityBundleBuilder();

            // A new fragment with no map given starts from its own current map.
            builder.setMap(map != null ? map : mapFragment.getCurrentMap());

            mapFragment.setArguments(builder.build());
            mapFragment.setCurrentSection(getSection());

            mapFragment.setOnDoubleTapListener(doubleTapListener);
            mapFragment.setOnIndoorItemClick(new OnItemClick() {

                @Override
                public void click(WFSubContent content) {
                    // Pops the map's back-stack entry before showing the facility page, so back
                    // from the page skips the map.
                    getSupportFragmentManager().popBackStackImmediate();
                    FacilityWebView facilityWebView = new FacilityWebView();
                    Bundle args = new Bundle();
                    args.putSerializable("facility", content);
                    args.putSerializable("clear_stack", true);
                    facilityWebView.setArguments(args);
                    showFragment(facilityWebView, "facilityWebView");
                }
            });
        }

        if (map != null) {
            // A reused fragment's existing argument bundle is changed in place, because
            // setArguments cannot be called once a fragment is added.
            Bundle args = mapFragment.getArguments();
            args.putSerializable(MapActivityBundleBuilder.EXTRA_MAP, map);
        }

        mapFragment.setMapMode(StadiumMapFragment.MapMode.STADIUM);
        return mapFragment;
    }

    @Override
    public void showOverlays(List<? extends WFSubContent> overlays) {
        // The overlays go onto the location-based map fragment, which is then brought to the
        // front.
        StadiumMapFragment mapFragment = getMapFragment();
        mapFragment.setItems(overlays);
        showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    protected void onPause() {
        // Cancels an unfinished initializer before the activity pauses.
        cleanUp();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initCancelled) {
            // recreate runs onCreate again with a new initializer. The new instance starts with
            // initCancelled set to false.
            recreate();
        }
    }

    /**
     * Pops the map's entry, plus one more in FindNearMe mode, then shows the facility list with
     * the stored tags and distance calculation on. The tagged list fragment is reused if it
     * exists.
     */
    public void handleNearMe() {
        getSupportFragmentManager().popBackStackImmediate();

        if (mode == Mode.FindNearMe) {
            getSupportFragmentManager().popBackStackImmediate();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("facility_list");

        if (fragment == null) {
            fragment = new FacilityListFragment();
        }

        Bundle arguments = new Bundle();
        arguments.putStringArrayList("tags_list", tags);
        arguments.putSerializable("calculate_distance", true);
        fragment.setArguments(arguments);
        showFragment(fragment, "facility_list");
        // Uses the tagged map fragment if one exists, turning off its double-tap hint now that the
        // user has used the gesture.
        getMapFragment(null).setShowDoubleTapInstructions(false);
    }

    /**
     * Restarting with the same target lets onCreate check the updated seat and run the initializer
     * again.
     */
    @Override
    public void onUserProfileUpdated(UserProfileFragment frag) {
        // Create an intent and start this activity again.
        ActivityAnimationHelper.startActivity(this, getStartIntent(this, mTargetFragmentId));

        finish();
    }
}
