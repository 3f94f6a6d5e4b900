/*
 * Runs the library's start-up sequence on a background thread, publishing a WFInitializer.Progress
 * step as each stage begins. It checks the server connection and waits up to 10 seconds for a
 * fresh GPS fix. It then gets the initialization state and starts the requested downloads side by
 * side, blocking until all of them finish. After that it initializes path finding, fetches the
 * server locator status and installs a location provider through ServiceProvider. Each server
 * request is an inner subclass that registers itself as cancellable; the download and status
 * requests also count requestLatch up in their constructors and down in onPostExecute. Errors go
 * to handleError, which calls the onError hook and cancels the task, and onCancelled then cancels
 * every registered subtask.
 */
package com.weltazo.wflibrary.main;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.weltazo.android.locate.LocatorDataCache;
import com.weltazo.android.locate.OutdoorLocationProvider;
import com.weltazo.wflibrary.common.AsyncTaskWF;
import com.weltazo.wflibrary.common.CacheFileHelper;
import com.weltazo.wflibrary.common.Cancellable;
import com.weltazo.wflibrary.common.CountUpDownLatch;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.map.BuildingEntity;
import com.weltazo.wflibrary.map.MapConfig;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;
import com.weltazo.wflibrary.server.CheckServerConnectionTask;
import com.weltazo.wflibrary.server.FetchBuildingDataTask;
import com.weltazo.wflibrary.server.FetchCellDataTask;
import com.weltazo.wflibrary.server.FetchContentDataTask;
import com.weltazo.wflibrary.server.FetchInitializationDataTask;
import com.weltazo.wflibrary.server.FetchLocatingDataTask;
import com.weltazo.wflibrary.server.FetchMapDataTask;
import com.weltazo.wflibrary.server.FetchServerLocatorStateTask;
import com.weltazo.wflibrary.server.messages.InitializationState;
import com.weltazo.wflibrary.wifiscanner.BssidRssiPair;
import com.weltazo.wflibrary.wifiscanner.WifiScanConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class InitializerTask extends AsyncTaskWF<Void,WFInitializer.Progress,Void> implements WifiScanConsumer {

    private static final String LOG_TAG = InitializerTask.class.getSimpleName();

    /**
     * Starting count of scanLatch; each consume call counts it down once.
     */
    private static final int NUMBER_OF_SCANS = 1;

    private Context context;
    /**
     * Starts empty and is replaced, not appended to, on each consume; the initialization request
     * gets whatever list is present when it is built.
     */
    private ArrayList<BssidRssiPair> scanResults = new ArrayList<BssidRssiPair>();
    private CountDownLatch scanLatch = new CountDownLatch(NUMBER_OF_SCANS);
    private InitializationState initState = null;
    /**
     * Counts outstanding requests: each latched request's constructor counts up and its
     * onPostExecute counts down, and await returns when the count is back to zero.
     */
    private CountUpDownLatch requestLatch = new CountUpDownLatch();
    /**
     * Every access synchronizes on the list itself, so onCancelled's iteration cannot interleave
     * with register and unregister calls.
     */
    private List<Cancellable> cancellableTasks = new ArrayList<Cancellable>();
    /**
     * Released either by the location listener or by a last-known fix that passes the freshness
     * check.
     */
    private CountDownLatch gpsLatch = new CountDownLatch(1);
    private Location location;
    private List<WFInitializer.Tasks> tasksToRun;
    /**
     * Stays 0.0 when the three-argument constructor is used.
     */
    private double restrictedLatitude;
    private double restrictedLongitude;

    /**
     * Keeps the application context rather than the caller's context, and initializes
     * CacheFileHelper and MapConfig on the constructing thread before any background work.
     */
    public InitializerTask(final Context context, final List<WFInitializer.Tasks> taskSet){
        this.context = context.getApplicationContext();
        tasksToRun = taskSet;
        CacheFileHelper.initialize(this.context);
        MapConfig.initialize(this.context);
    }

    public InitializerTask(final Context context, final double latitude, final double longitude, final List<WFInitializer.Tasks> taskSet) {
        this(context, taskSet);
        restrictedLatitude = latitude;
        restrictedLongitude = longitude;
    }

    /**
     * Calls the hook before cancel(true); because the task is then cancelled, the catch block in
     * doInBackground skips reporting an error a second time.
     */
    private void handleError(final Throwable e)
    {
        e.printStackTrace();
        onError(e);
        cancel(true);
    }

    protected void onError(final Throwable e){
        // a hook for subclasses
    }

    private void registerCancellable(final Cancellable task)
    {
        synchronized (cancellableTasks) {
            cancellableTasks.add(task);
        }
    }

    private void unregisterCancellable(final Cancellable task)
    {
        synchronized (cancellableTasks) {
            cancellableTasks.remove(task);
        }
    }

    /**
     * Cancels every pending subtask and empties the list before the base class handles the
     * cancellation.
     */
    @Override
    protected void onCancelled()
    {
        synchronized (cancellableTasks) {
            for (Cancellable task : cancellableTasks) {
                task.cancel(true);
            }
            cancellableTasks.clear();
        }
        super.onCancelled();
    }

    @Override
    public void consume(final List<BssidRssiPair> results) {
        // Copies the incoming list, so later changes to the caller's list do not affect
        // scanResults.
        scanResults = new ArrayList<BssidRssiPair>(results);
        scanLatch.countDown();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Opens the database session before any request can write to it.
            Database.initializeSession();

            publishProgress(WFInitializer.Progress.CHECKING_CONNECTION);
            final CheckConnectionTask check = new CheckConnectionTask();
            registerCancellable(check);
            check.execute();
            // Blocks until the check finishes; connectionIsGood stays false if the check errored
            // or returned null.
            check.await();
            if (!check.connectionIsGood()) {
                handleError(new Exception("Connection check failed!"));
                return null;
            }

            publishProgress(WFInitializer.Progress.GETTING_GPS);
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    location = loc;
                    gpsLatch.countDown();
                }
            };
            final OutdoorLocationProvider gpsLocator = ServiceProvider.getOutdoorLocationProvider();
            // The listener stores each new fix and counts gpsLatch down. The returned last-known
            // fix releases the latch only if it passes the freshness test below.
            location = gpsLocator.getLastKnownLocation(listener);

            //Make sure that the initialization process uses only "fresh" GPS info, not some stale cached
            //location info from some random previous time.
            if (null != location) {
                // Freshness window is 450 * 1000 ms = 450 s, or 7.5 minutes: a fix 5 minutes old
                // releases the latch at once, while a 10-minute-old fix leaves the wait to the
                // listener.
                if (location.getTime() > (System.currentTimeMillis() - (450 * 1000))) {
                    gpsLatch.countDown();
                }
            }

            // False after 10 seconds with no release; initialization goes on either way, falling
            // back to the restricted coordinates.
            boolean gpsLocated = gpsLatch.await(10, TimeUnit.SECONDS);

            if (!gpsLocated) {
                publishProgress(WFInitializer.Progress.GPS_TIMEOUT);
            }

            publishProgress(WFInitializer.Progress.GETTING_COARSE_LOCATION);

            if (tasksToRun.contains(WFInitializer.Tasks.INITIALIZATION)) {

                InitializationServerRequest request;
                // Without a fresh fix, the restricted coordinates fill both position slots; with
                // the three-argument constructor these are 0.0, 0.0.
                if (!gpsLocated || (location == null)) {
                    request = new InitializationServerRequest(scanResults, restrictedLatitude, restrictedLongitude, restrictedLatitude, restrictedLongitude);
                }
                else {
                    request = new InitializationServerRequest(scanResults, location.getLatitude(), location.getLongitude(), restrictedLatitude, restrictedLongitude);
                }

                request.execute();
                request.await(); // Needed because it sets the initState, which later requests depend on

                // The throw reaches the catch block, which routes it to handleError.
                if (initState == null) {
                    throw new Exception("Initialization request returned no state!");
                }

                // Publishes the IDs globally so other code and later runs that skip INITIALIZATION
                // can use them.
                Globals.VENUE_ID    = initState.venueId;
                Globals.BUILDING_ID = initState.buildingId;
                Globals.MAP_ID      = initState.mapId;
            } else {
                // When initialization is skipped, the state is rebuilt from Globals, so the
                // downloads use the previously stored IDs (-1 if none were ever set).
                initState = new InitializationState();
                initState.venueId = Globals.VENUE_ID;
                initState.buildingId = Globals.BUILDING_ID;
                initState.mapId = Globals.MAP_ID;
            }

            // The latch is awaited only if at least one download could have been started.
            // COPY_LOCATOR_CACHES is checked only inside this block, so it runs only when one of
            // these five tasks is also requested and LOCATOR is not.
            if (tasksToRun.contains(WFInitializer.Tasks.BUILDING) || tasksToRun.contains(WFInitializer.Tasks.MAP) ||
                tasksToRun.contains(WFInitializer.Tasks.CELL) || tasksToRun.contains(WFInitializer.Tasks.LOCATOR) ||
                tasksToRun.contains(WFInitializer.Tasks.CONTENT)) {

                publishProgress(WFInitializer.Progress.DOWNLOAD_CONTENT);
                // Each request's constructor counts the latch up before execute, so the count is
                // positive for every started request before the await below.
                if (tasksToRun.contains(WFInitializer.Tasks.BUILDING)) {
                    new BuildingServerRequest(initState.venueId).execute();
                }
                if (tasksToRun.contains(WFInitializer.Tasks.MAP)) {
                    new MapServerRequest(initState.venueId).execute();
                }
                if (tasksToRun.contains(WFInitializer.Tasks.CELL)) {
                    new CellServerRequest(initState.venueId).execute();
                }
                if (tasksToRun.contains(WFInitializer.Tasks.LOCATOR)) {
                    new LocatingServerRequest(context, initState.venueId).execute();
                } else if (tasksToRun.contains(WFInitializer.Tasks.COPY_LOCATOR_CACHES)) {
                    AssetManager am = context.getResources().getAssets();
                    // Lists the bundled cache folder for the venue; for venue 12 the folder is
                    // "assets-weltazo/cache12". The copy runs synchronously and adds nothing to
                    // the latch.
                    final String[] fileList = am.list(Globals.WELTAZO_ASSETS+"cache"+initState.venueId);
                    LocatorDataCache.addCache(context, fileList, initState.venueId);
                }
                if (tasksToRun.contains(WFInitializer.Tasks.CONTENT)) {
                    new ContentServerRequest(initState.venueId).execute();
                }
                // Returns once every started request has reached its onPostExecute, whether it
                // succeeded or failed.
                requestLatch.await();
            }
            publishProgress(WFInitializer.Progress.REFINING_POSITION);

            RawPathCalculator.initializePathFinding(context, new int[]{0});

            // A venue ID of 0 or below, including the -1 default, skips both the building fallback
            // and the locator status request.
            if (initState != null && initState.venueId > 0) {
                if (initState.buildingId <= 0) {
                    final List<BuildingEntity> allBuildings = Database.getAllBuildingsInVenue(initState.venueId);
                    // Put the user on the first (or only) building in the venue if we don't have a buildingID
                    if (! allBuildings.isEmpty()) {
                        initState.buildingId = allBuildings.get(0).getBuildingId();
                    }
                }

                // Reuses requestLatch, which is back at zero after the downloads, so this await
                // waits only for the status request.
                ServerLocatorStatusTask request = new ServerLocatorStatusTask(context, initState);
                request.execute();
                requestLatch.await();
            }

            // initState is non-null here: the initialization branch throws if the request left it
            // null, and the other branch builds a new one.
            ServiceProvider.setLocationProvider(initState);
            publishProgress(WFInitializer.Progress.LOAD_COMPLETE);
        } catch (Throwable t) {
            // Throwables raised after the task was cancelled, such as from waits cut short, are
            // not reported a second time.
            if (!isCancelled()) {
                handleError(t);
            }
        }

        return null;

    }

    /**
     * Each latched request reports an error through handleError but still unregisters itself and
     * counts the latch down, so doInBackground is not left waiting on a failed request.
     */
    private class BuildingServerRequest extends FetchBuildingDataTask {

        public BuildingServerRequest(long venudId) {
            super(venudId);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Same register, count-up and count-down pattern as BuildingServerRequest.
     */
    private class MapServerRequest extends FetchMapDataTask {

        public MapServerRequest(long venueId) {
            super(venueId);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Same register, count-up and count-down pattern as BuildingServerRequest.
     */
    private class CellServerRequest extends FetchCellDataTask {

        public CellServerRequest(long venudId) {
            super(venudId);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Same register, count-up and count-down pattern as BuildingServerRequest.
     */
    private class ContentServerRequest extends FetchContentDataTask {

        public ContentServerRequest(long venudId) {
            super(venudId);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Same register, count-up and count-down pattern as BuildingServerRequest.
     */
    private class LocatingServerRequest extends FetchLocatingDataTask {

        public LocatingServerRequest(Context context, long venudId) {
            super(context, venudId);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Counted on requestLatch like the downloads, so the status request is awaited separately in
     * doInBackground.
     */
    private class ServerLocatorStatusTask extends FetchServerLocatorStateTask {

        public ServerLocatorStatusTask(Context context, InitializationState state) {
            super(context, state);
            registerCancellable(this);
            requestLatch.countUp();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            unregisterCancellable(this);
            requestLatch.countDown();
        }
    }

    /**
     * Not counted on requestLatch; doInBackground waits for it directly with await.
     */
    private class CheckConnectionTask extends CheckServerConnectionTask {
        private boolean isConnected = false;

        public CheckConnectionTask() {
            super();
            registerCancellable(this);
        }

        public boolean connectionIsGood() {
            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (errorOccurred()) {
                handleError(getError());
            }

            // A null result leaves isConnected false, which doInBackground treats as a failed
            // check.
            if (result != null) {
                isConnected = result;
            }

            unregisterCancellable(this);
        }
    }

    /**
     * Not latched; doInBackground awaits it directly. A null result leaves initState untouched, so
     * doInBackground throws.
     */
    private class InitializationServerRequest extends FetchInitializationDataTask {

        public InitializationServerRequest(Iterable<BssidRssiPair> avgScanResult, double latitude, double longitude, double restrictedLatitude, double restrictedLongitude) {
            super(avgScanResult, latitude, longitude, restrictedLatitude, restrictedLongitude);
            registerCancellable(this);
        }

        @Override
        protected void onPostExecute(InitializationState result) {
            if (errorOccurred()) {
                handleError(getError());
            }
            if (result != null) {
                initState = result;
            }
            unregisterCancellable(this);

        }
    }

}
