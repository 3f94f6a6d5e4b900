package com.weltazo.wflibrary.main;

import android.app.Application;
import android.content.Context;

import com.weltazo.wflibrary.analytics.LocationAnalyticsManager;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.server.ServerRequestException;
import com.weltazo.wflibrary.wifiscanner.HardwareWifiScanProvider;
import com.weltazo.wflibrary.wifiscanner.WifiDisabledException;

import java.util.List;

/**
 * The initializer allows for initializing data. To properly
 * initialize the Weltazo libarary, these steps should be taken:
 *
 * 1) Call {@link WFInitializer#init(Context, String)} Passing the applications
 *    context as well as the weltazo database name.
 * 2) Instantiate a WFInitializer object by supplying either a list of tasks from
 *    the Tasks enum, or passing in latitude and longitude coordinates as well as
 *    the list of tasks.
 * 3) Begin your session with the application context by calling
 *    {@link WFInitializer#beginSession(Application)}.
 * 4) Run the task by calling the WFInitializer's {@link WFInitializer#start()} function.
 *
 * <pre>
 * {@code
 * // Set up data
 *
 * @Override
 * protected void onCreate(Bundle savedInstanceState) {
 *     super.onCreate(savedInstanceState);
 *     WFInitializer.init(getApplicationContext(), "weltazo_database.db");
 *     (new WFInitializer(getApplication(), Arrays.asList(
 *         WFInitializer.Tasks.INITIALIZATION,
 *         WFInitializer.Tasks.CELL,
 *         WFInitializer.Tasks.MAP))).start();
 *     WFInitializer.beginSession(getApplication());
 * }
 * }
 * </pre>
 *
 */
@Api
public class WFInitializer {

  /**
   * Events are forwarded to this handler as they happen; while it is null, progress updates are
   * dropped.
   */
  private static final String LOG_TAG = WFInitializer.class.getSimpleName();
  private ProgressUpdateHandler progressHandler = null;
  private ErrorHandler errorHandler = null;
  private CompletionHandler completionHandler = null;
  /**
   * Upload is attempted in endSession only when this has been set.
   */
  private static LocationAnalyticsManager analytics;

  private InitTask initTask;

  @Api
  public static enum Tasks {
    @Api
    INITIALIZATION, @Api
    BUILDING, @Api
    MAP, @Api
    CELL, @Api
    LOCATOR, @Api
    CONTENT, @Api
    COPY_LOCATOR_CACHES
  }

  /**
   * Every value except LOADING is a distinct power of two, so several can be OR-ed into one int
   * and told apart; LOADING is 0 and cannot be detected in such a mask.
   */
  @Api
  public static enum Progress {
    @Api
    LOADING(0, "Loading..."),
    @Api
    GETTING_COARSE_LOCATION(1, "Getting Coarse Location..."),
    @Api
    CHECKING_CONNECTION(2, "Checking Connection..."),
    @Api
    CONNECTING(4, "Connecting..."),
    @Api
    RECEIVING(8, "Receiving..."),
    @Api
    LOAD_COMPLETE(16, "Load Complete!"),
    @Api
    CHECKING_WIFI(32, "Checking if WiFi is on..."),
    @Api
    DOWNLOAD_CONTENT(64, "Updating Content"),
    @Api
    SETUP(128, "Starting up..."),
    @Api
    REFINING_POSITION(256, "Refining Position..."),
    @Api
    GETTING_GPS(512, "Getting GPS Coordinates..."),
    @Api
    WFIF_SCAN_TIMEOUT(1024, "Could not get any WiFi scans"),
    @Api
    GPS_TIMEOUT(2048, "Could not get GPS fix");

    private int value;
    private String message;

    private Progress(int value, String message) {
      this.value = value;
      this.message = message;
    }

    public int getInt() {
      return value;
    }

    public String getMessage() {
      return message;
    }

  }

  @Api
  public static enum Error {
    @Api
    WIFI_OFF,
    @Api
    HANDOVER_TIMEOUT,
    @Api
    NO_CONNECTION,
    @Api
    CANNOT_PARSE_PROTOBUF,
    @Api
    DATABASE_ERROR,
    @Api
    CANNOT_MAKE_REQUEST,
    @Api
    GPS_OFF,
    @Api
    NO_LOCATION,
    @Api
    WIFI_SCAN_TIMEOUT,
    @Api
    OTHER
  }

  /**
   * Allows for handling of progress updates from the initializer.
   */
  @Api
  public static interface ProgressUpdateHandler {
    /**
     * Called when a progress update is made.
     *
     * @param progressUpdate - the enum value of the progress update.
     */
    @Api
    public void onProgressUpdated(Progress progressUpdate);
  }

  /**
   * Allows for handling of error updates from the initializer
   */
  @Api
  public static interface ErrorHandler {
    /**
     * Called when an error occurs.
     *
     * @param k - the kind of error that occurred
     * @param message - user facing short message for describing the error
     */
    @Api
    public void onError(Error k, String message);
  }

  /**
   * Allows for handling of the completion of the initializer.
   */
  @Api
  public static interface CompletionHandler {
    /**
     * Called when the initializer is complete.
     */
    @Api
    public void onCompletion();
  }

  /**
   * Inits a WFInitializer object and begins a session.
   *
   * @param context the application context
   * @param tasks the configuration for the initializer.
   */
  @Api
  public WFInitializer(Application context, List<Tasks> tasks) {
    // The constructor already begins a session, so the ServiceProvider and the Wi-Fi scan provider
    // exist before start() runs the task.
    initTask = new InitTask(context, tasks);
    beginSession(context);
  }

  /**
   * Creates a WFInitialier object, providing a start latitude and longitude to
   * help inform the initializer of where the user may be.
   *
   * @param context the application context
   * @param lat The starting latitude of the user.
   * @param lon The starting longitude of the user.
   * @param tasks the configuration for the initializer.
   */
  @Api
  public WFInitializer(Application context, double lat, double lon, List<Tasks> tasks) {
    initTask = new InitTask(context, lat, lon, tasks);
    beginSession(context);
  }

  /**
   * Executes the initialization task. The handlers and the initializer should
   * be set up and ready to start before calling this function. This should only
   * be called once.
   */
  @Api
  public void start() {
    // Handlers are read when each event fires, not here. A handler set after start still receives
    // later events.
    initTask.execute();
  }

  @Api
  public void cancel() {
    // Once cancelled, onPostExecute skips the completion callback. Errors and progress are not
    // filtered here.
    initTask.cancel(true);
  }

  /**
   * Sets the progress update callback handler
   *
   * @param handler - callback handler
   */
  @Api
  public void setProgressUpdateHandler(ProgressUpdateHandler handler) {
    this.progressHandler = handler;
  }

  /**
   * Called when a progress update is made.
   *
   * @param p - the enum value of the progress update.
   */
  private void onProgressUpdated(Progress p) {
    if (this.progressHandler != null) {
      this.progressHandler.onProgressUpdated(p);
    }
  }

  /**
   * Sets the error update callback handler
   *
   * @param handler - callback handler
   */
  @Api
  public void setErrorHandler(ErrorHandler handler) {
    this.errorHandler = handler;
  }

  /**
   * Called when the initializer encounters an error
   *
   * @param k - the enum value of the error kind
   * @param msg - message describing the error
   */
  private void onError(Error k, String msg) {
    // An error with no handler set is dropped silently.
    if (this.errorHandler != null) {
      this.errorHandler.onError(k, msg);
    }
  }

  /**
   * Sets the completion update callback handler
   *
   * @param handler - callback handler
   */
  @Api
  public void setCompletionHandler(CompletionHandler handler) {
    this.completionHandler = handler;
  }

  /**
   * Triggered when the initialization of the app data is complete.
   */
  private void onCompletion() {
    // The session hook runs before the user's completion handler, so the handler sees an
    // initialized session.
    onSessionInitialized();
    if (this.completionHandler != null) {
      this.completionHandler.onCompletion();
    }
  }

  /**
   * Initialize WFLibrary. Configures debugging and initializes the database.
   *
   * @param context          A valid application context.
   * @param weltazoDatabaseName The database name, i.e. db_name.db
   */
  @Api
  public static void init(final Context context, String weltazoDatabaseName) {
    // Debug configuration is applied before the database is opened.
    Globals.configureDebuggable(context);
    Database.initialize(context, weltazoDatabaseName);
  }

  @Api
  public static void beginSession(Application a) {
    // The instance is created first, and the hardware scan provider is then attached using the
    // same Application.
    ServiceProvider.createInstance(a);
    ServiceProvider.setWifiScanProvider(new HardwareWifiScanProvider(a));
  }

  public static void onSessionInitialized() {

  }

  @Api
  public static void endSession() {
    // Teardown order is service provider, then database, then an analytics upload if analytics has
    // been set.
    ServiceProvider.destroyInstance();
    Database.close();
    if (analytics != null) {
      analytics.upload();
    }
  }

  @Api
  public static void setUserPermissionLevel(String name) {
  }

  private class InitTask extends InitializerTask {

    public InitTask(Application context, List<Tasks> tasks) {
      super(context, tasks);
    }

    public InitTask(Application context, double latitude, double longitude, List<Tasks> tasks) {
      super(context, latitude, longitude, tasks);
    }

    @Override
    protected void onError(Throwable err) {
      // Specific subtypes are tested before the general ServerRequestException branch, which would
      // otherwise take them. Server and connection failures both report NO_CONNECTION. Any other
      // ServerRequestException reports CANNOT_PARSE_PROTOBUF.
      if (err instanceof ServerRequestException.BadRequestException) {
        // Cannot create request
        WFInitializer.this.onError(Error.CANNOT_MAKE_REQUEST, err.getMessage());
      } else if (err instanceof ServerRequestException.ServerException) {
        WFInitializer.this.onError(Error.NO_CONNECTION, err.getMessage());
      } else if (err instanceof ServerRequestException.ConnectionException) {
        WFInitializer.this.onError(Error.NO_CONNECTION, err.getMessage());
      } else if (err instanceof ServerRequestException.DatabaseOperationException) {
        WFInitializer.this.onError(Error.DATABASE_ERROR, err.getMessage());
      } else if (err instanceof ServerRequestException) {
        WFInitializer.this.onError(Error.CANNOT_PARSE_PROTOBUF, err.getMessage());
      } else if (err instanceof WifiDisabledException) {
        WFInitializer.this.onError(Error.WIFI_OFF, err.getMessage());
      } else if (err instanceof ServerRequestException.LocationServicesNotEnabledException) {
        WFInitializer.this.onError(Error.GPS_OFF, err.getMessage());
      } else if (err instanceof ServerRequestException.NoLocationException) {
        WFInitializer.this.onError(Error.NO_LOCATION, err.getMessage());
      } else if (err instanceof ServerRequestException.WifiScanTimeout) {
        WFInitializer.this.onError(Error.WIFI_SCAN_TIMEOUT, err.getMessage());
      } else {
        // Unrecognised throwables report OTHER with an empty message, and their own message is not
        // passed on.
        WFInitializer.this.onError(Error.OTHER, "");
      }
    }

    @Override
    protected void onPostExecute(Void v) {
      // Completion fires only for a run that was not cancelled.
      if (!isCancelled()) {
        WFInitializer.this.onCompletion();
      }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
      // One value is expected per publish. With assertions off, only the first value is forwarded,
      // and an empty array throws.
      assert(values.length == 1);

      WFInitializer.this.onProgressUpdated(values[0]);
    }
  }
}
