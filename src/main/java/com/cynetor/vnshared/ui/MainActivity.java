/*
 * Hosts the app's single main screen: it installs a MainFrame view as the content and forwards
 * lifecycle, key, configuration, activity-result and permission callbacks to it. SharedLogic and
 * Analytics receive the same events whenever their singletons exist. onCreate publishes the
 * instance through a static field that onDestroy clears, and it also starts a once-a-second heap
 * log and, on devices with Bluetooth LE, a Bluetooth state receiver, both of which onDestroy
 * releases. onResume hands each distinct notification message and launch URI to the frame once.
 * ActivityRequests turns request names into integer codes that onActivityResult and the Play
 * Services dialog use.
 */
package com.cynetor.vnshared.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.VNActivity;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.Analytics.Actions;
import com.cynetor.vnlocationservice.Analytics.Categories;
import com.cynetor.vnlocationservice.Analytics.Property;
import com.cynetor.vnshared.logic.SharedLogic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

/**
 * Main activity class
 *
 */
public class MainActivity extends VNActivity {

    /**
     * Activity to select a profile pick.
     */
    public static final String PROFILE_PICTURE_SELECT = "profile_picture_select";

    /**
     * Activity to allow the user to update Google Play Services.
     */
    public static final String GOOGLE_PLAY_SERVICE_UPDATE_CODE = "google_play_service_update_code";

    /**
     * Activity to shows the Masked Wallet for an Android Pay transaction.
     */
    public static final String ANDROID_PAY_MASKED_WALLET_REQUEST = "android_pay_masked_wallet_request";

    /**
     * Activity to retrieve the full Wallet information for an Android Pay transaction.
     */
    public static final String ANDROID_PAY_FULL_WALLET_REQUEST = "android_pay_full_wallet_request";

    // Debug TAG
    protected final static String TAG = "MainActivity";

    // Storage for the main activity instance
    private static MainActivity g_Instance = null;

    /**
     * Root view of the activity. It comes from the core data service when a saved frame exists,
     * otherwise it is built in onCreate. It is set to null in onDestroy; onActivityResult and
     * onConfigurationChanged check for null before using it.
     */
    protected MainFrame m_MainFrame = null;

    /**
     * Last used-heap figure that was logged, in MB. It is static, so the value carries over to a
     * later instance of the activity, and logMemory writes a line only when the figure differs
     * from it.
     */
    protected static long g_LastUsedMemInMB = 0;

    /**
     * Non-null only between startMemoryLog and stopMemoryLog; startMemoryLog checks it, so
     * repeated calls never schedule a second timer.
     */
    protected Timer m_MemoryLogTimer = null;

    /**
     * Set only when checkBluetooth registers a receiver (API 18 or later with BLE), so onDestroy
     * unregisters it only when it is non-null.
     */
    private BroadcastReceiver m_Receiver = null;
    /**
     * Observable to store the name of an activity requests with their corresponding
     * request/result codes.
     */
    public ActivityRequests activityRequests;
    /**
     * Keep track of the GCM messages we've processed.  If the user hasn't opened the app from a notification then
     * the set stays empty.
     */
    private Set<String> processedGCMMessages = new HashSet<>();
    /**
     * Keep track of the URIs from intents that have been used to launch the app to avoid processing the same
     * data twice.
     */
    private Set<Uri> processedLaunchUris = new HashSet<>();

    /**
     * Get Main Activity instance
     * @return main activity instance
     */
    public static MainActivity getInstance() {
        // Null before the first onCreate and after onDestroy, so callers must handle a missing
        // instance.
        return g_Instance;
    }

    /**
     * Get Main Frame
     * @return main frame
     */
    public MainFrame getMainFrame() {
        return m_MainFrame;
    }

    /**
     * Is Profile Picture set.
     */
    protected boolean m_PicSet = false;

    /**
     * Get is Profile Picture set indicator
     * @return
     */
    public boolean getPicSet() {
        return m_PicSet;
    }

    /**
     * m_PicSet becomes true only when onActivityResult stores a picture path; clearing it lets a
     * caller detect the next successful selection.
     */
    public void clearPicSet() {
        m_PicSet = false;
    }

    /** Called when the activity is first created. */
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        CyneTorLog.d(this, "MainActivity.onCreate");

        // Stored before the frame is fetched or built, so getInstance already returns this
        // activity while the frame is being constructed and activated.
        g_Instance = this;

        // Shared helpers are pointed at this activity; each onCreate overwrites the previous
        // value.
        Screen.uiContext = this;
        DataSource.getInstance().context = this;

        // Check if layout was saved
        m_MainFrame = (MainFrame) CoreDataModule.getInstance().getCoreDataService().getMainFrame(this);

        // No saved frame was returned, so a new one is built around this activity.
        if (m_MainFrame == null) {
            m_MainFrame = new MainFrame(this);
        }

        // The frame is attached as the content view before activate is called on it.
        setContentView(m_MainFrame);

        // Go to Activate state
        m_MainFrame.activate();

        // Begins the periodic heap log that stopMemoryLog ends in onDestroy.
        startMemoryLog();

        checkBluetooth();

        // Only SUCCESS leads to registerForGCM; every other status is just logged here and does
        // not open updatePlayServices.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );

        // Show no google services message if not available
        if ( status == ConnectionResult.SUCCESS ) {
            registerForGCM();
        }
        else {
            CyneTorLog.i(this, "No valid Google Play Services APK found.");
        }

        // Initialize observables
        initActivityRequestCodes();

        // By this point activityRequests has been created, so SharedLogic sees a populated
        // request-code table.
        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onCreate(this, savedInstanceState);
        }

        if (Analytics.getInstance() != null) {
            // The launch URI, when there is one, is attached as a LAUNCH_OPTION property; without
            // a URI the event is sent with null properties.
            Uri launchUri = getIntent().getData();
            Property[] properties = null;
            if (launchUri != null) {
                properties = new Property[]{new Property(Analytics.Properties.LAUNCH_OPTION, launchUri.toString())};
            }
            Analytics.getInstance().send(Categories.LIFECYCLE, Actions.APP_LAUNCH, properties);
        }
    }

    /**
     * Initialize the observables.
     */
    protected void initActivityRequestCodes() {
        // A new table is made each time, so codes restart from 0 in insertion order: profile
        // picture 0, Play Services update 1, masked wallet 2, full wallet 3.
        activityRequests = new ActivityRequests();
        activityRequests.addActivityRequestName(PROFILE_PICTURE_SELECT);
        activityRequests.addActivityRequestName(GOOGLE_PLAY_SERVICE_UPDATE_CODE);
        activityRequests.addActivityRequestName(ANDROID_PAY_MASKED_WALLET_REQUEST);
        activityRequests.addActivityRequestName(ANDROID_PAY_FULL_WALLET_REQUEST);
    }

    /**
     * When the activity is destroyed, releases the frame, receivers and timers.
     */
    @Override
    protected void onDestroy( ) {
        CyneTorLog.d(this, "MainActivity.onDestroy");

        // The base class is destroyed first, and the frame and receivers are released after it.
        super.onDestroy();

        // Counterpart of the activate call in onCreate.
        m_MainFrame.deactivate();

        if (m_Receiver != null) {
            unregisterReceiver(m_Receiver);
            m_Receiver = null;
        }

        stopMemoryLog();

        // The dedup sets live only as long as this instance, so a recreated activity can handle
        // the same launch data again.
        processedGCMMessages.clear();
        processedLaunchUris.clear();
        m_MainFrame = null;
        g_Instance = null;

        if (Analytics.getInstance() != null) {
            Analytics.getInstance().send(Categories.LIFECYCLE, Actions.APP_DESTROY);
        }

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onDestroy(this);
        }
    }

    /**
     * When activity starts.
     */
    @Override
    protected void onStart() {
        CyneTorLog.d(this, "MainActivity.onStart");
        super.onStart();
        // Each lifecycle step reaches the frame first, then SharedLogic and Analytics if they
        // exist.
        m_MainFrame.onStart();

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onStart(this);
        }

        if (Analytics.getInstance() != null) {
            Analytics.getInstance().send(Categories.LIFECYCLE, Actions.APP_FOREGROUND);
        }
    }

    /**
     * When activity stops.
     */
    @Override
    protected void onStop( ) {
        CyneTorLog.d(this, "MainActivity.onStop");
        super.onStop();
        m_MainFrame.onStop();

        if (Analytics.getInstance() != null) {
            Analytics.getInstance().send(Categories.LIFECYCLE, Actions.APP_BACKGROUND);
        }

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onStop(this);
        }
    }

    @Override
    protected void onPause() {
        CyneTorLog.d(this, "MainActivity.onPause");
        super.onPause();
        m_MainFrame.onPause();

        if (Analytics.getInstance() != null) {
            Analytics.getInstance().send(Analytics.Categories.LIFECYCLE, Analytics.Actions.APP_PAUSE);
        }

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onPause(this);
        }
    }

    @Override
    protected void onResume() {
        CyneTorLog.d(this, "MainActivity.onResume");
        super.onResume();
        m_MainFrame.onResume();

        // getIntent returns the same intent on every resume until it is replaced, so the processed
        // sets below stop the same launch data from reaching the frame twice. For example, a
        // launch with URI x passes x on the first resume and skips it on later resumes.
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Check for launch from a GCM
            String gcmString = startIntent.getStringExtra("gcm_message");
            // Messages are compared by content, so an identical message that arrives in a later
            // intent is also skipped.
            if ((gcmString != null) && (!processedGCMMessages.contains(gcmString))) {
                // Have we previously processed this message?
                m_MainFrame.setLaunchOptions(gcmString);
                processedGCMMessages.add(gcmString);
            }

            // Check for launch from an intent
            Uri intentUri = startIntent.getData();
            // Uri equality decides duplicates; once added, a URI is skipped until onDestroy clears
            // the set.
            if ((intentUri != null) && !processedLaunchUris.contains(intentUri)) {
                // Have we processed it already?
                m_MainFrame.setLaunchOptions(intentUri);
                processedLaunchUris.add(intentUri);
            }
        }

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onResume(this);
        }

        if (Analytics.getInstance() != null) {
            // Each resume starts a new random session id, which is set on both Requests and
            // Analytics before the resume event is sent. When Analytics is absent, Requests keeps
            // its previous id.
            String sessionId = UUID.randomUUID().toString();
            Requests.getInstance().setSessionId(sessionId);
            Analytics.getInstance().setSessionId(sessionId);
            Analytics.getInstance().send(Categories.LIFECYCLE, Actions.APP_RESUME);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        CyneTorLog.d(this, "Low memory");
        super.onLowMemory();
        // Low-memory warnings go to the frame, then to SharedLogic, and are recorded as a
        // LowMemory warning event.
        m_MainFrame.onLowMemory();

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onLowMemory(this);
        }
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().send(Analytics.Categories.LIFECYCLE, Analytics.Actions.APP_WARNING,
                    new Property[]{new Property(Analytics.Properties.WARNING_TYPE, "LowMemory")});
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first, so SharedLogic adds its entries to the same bundle.
        super.onSaveInstanceState(outState);

        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onSaveInstanceState(this, outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to SharedLogic and then to the frame whatever its request code; the
        // profile-picture handling below runs only afterwards.
        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }

        if (m_MainFrame != null) {
            m_MainFrame.onActivityResult(requestCode, resultCode, data);
        }

        // The Integer code is unboxed for the comparison; initActivityRequestCodes registers this
        // name first, giving code 0.
        if (requestCode == activityRequests.getActivityRequestCode(MainActivity.PROFILE_PICTURE_SELECT)) {
            if (Analytics.getInstance() != null) {
                Analytics.getInstance().send(Analytics.Categories.LIFECYCLE, Analytics.Actions.EXIT_EXTERNAL_SDK,
                        new Analytics.Property[]{new Analytics.Property(Analytics.Properties.SDK_NAME, "UIKit")});
            }

            // Because this local is false, the crop command below handles the selected image
            // rather than the media-column query.
            boolean useOldProfileImageApproach = false;

            // A cancelled pick, or one with no URI, stops here after the analytics event.
            if (resultCode == RESULT_OK) {
                Uri selectedUri = data.getData();

                if (selectedUri != null) {
                    if (useOldProfileImageApproach) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);

                        String imagePath = null;
                        if (cursor != null) {
                            // Reads the file-path column from the first row of the query result
                            // and closes the cursor before the path is used.
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imagePath = cursor.getString(columnIndex);
                            cursor.close();
                        }

                        if (imagePath != null) {
                            // A stored path sets m_PicSet and notifies user listeners of both a
                            // general change and a picture change.
                            Settings.getInstance().setProfilePic(imagePath);
                            m_PicSet = true;

                            Analytics.getInstance().send(Analytics.Categories.PROFILE, Analytics.Actions.PROFILE_PICTURE_UPDATED);

                            User.getInstance().notifyUserChanged();

                            User.getInstance().notifyProfilePictureChanged();
                        }
                    } else {
                        // The crop command receives the picked URI and the top content panel, or
                        // null when the main panel has no panel stack.
                        MainPanel mainPanel = getMainFrame().getMainPanel();
                        mainPanel.processCommandAction("profile_image_crop", selectedUri,
                                mainPanel.getContentPanelStack() != null
                                ? mainPanel.getContentPanelStack().getTopPanel() : null);
                    }
                }
            }
        }
    }



    @Override
    public boolean onKeyDown(int key, KeyEvent ev) {

        // The frame gets the key first; if it returns true the event is consumed and the base
        // class never sees it.
        if ( m_MainFrame.onKeyDown( key, ev ) ) {
            return true;
        }

        return super.onKeyDown( key, ev );
    }

    @Override
    public void onConfigurationChanged( Configuration config ) {
        super.onConfigurationChanged( config );

        if (m_MainFrame != null) {
            // The frame receives the new configuration before its orientation is updated.
            m_MainFrame.onConfigurationChanged( config );
            // When orientation is disabled, portrait is passed whatever the configuration says.
            m_MainFrame.setOrientation(m_EnableOrientation ? Screen.Orientation.currentOrientaton( config ) : Configuration.ORIENTATION_PORTRAIT );
        }
    }

    /**
     * Returns the key of the current environment, or null when no environment is selected.
     */
    public String getBraintreeKey() {
        String key = null;

        Environments.Environment env = Environments.getInstance().getEnvironment();
        if ( env != null ) {
            key = env.getBraintreeKey();
        }

        return key;
    }

    /**
     * The first run is after 1000 ms and then every 1000 ms. TimerTask runs on the timer's own
     * thread, so logMemory is posted to the UI thread.
     */
    protected void startMemoryLog( ) {
        if ( m_MemoryLogTimer == null ) {
            m_MemoryLogTimer = new Timer();

            m_MemoryLogTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    Utils.Thread.runOnUiThread( MainActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            logMemory( );
                        }
                    } );
                }
            }, 1000, 1000);
        }

    }

    protected void logMemory( ) {
        Runtime rt = Runtime.getRuntime();

        // Used heap is total minus free, in bytes, divided by 1048576 with truncation. For
        // example, 64 MB total and 16.5 MB free gives 47.5, which is logged as 47.
        long usedMemInMB=(rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long maxHeapSizeInMB=rt.maxMemory() / 1048576L;

        // Readings of 47, 47, 48 produce two log lines, because unchanged values are skipped.
        if ( g_LastUsedMemInMB != usedMemInMB ) {
            g_LastUsedMemInMB = usedMemInMB;
            CyneTorLog.d(this, String.format("Used: %d of %d", (int) usedMemInMB, (int) maxHeapSizeInMB));
        }

    }

    protected void stopMemoryLog( ) {
        if ( m_MemoryLogTimer != null ) {
            // Cancelling stops later runs, and nulling the field lets startMemoryLog create a
            // fresh timer.
            m_MemoryLogTimer.cancel();
            m_MemoryLogTimer = null;
        }

    }

    /**
     * A user-recoverable error opens the Play Services dialog with request code
     * GOOGLE_PLAY_SERVICE_UPDATE_CODE, so its outcome comes back through onActivityResult; any
     * other code only shows a toast.
     */
    public void updatePlayServices(int errorCode) {
        GooglePlayServicesUtil.getErrorString(errorCode);
        if(GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                    activityRequests.getActivityRequestCode(GOOGLE_PLAY_SERVICE_UPDATE_CODE));

            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            d.show();
        }
        else {
            Toast.makeText(getInstance(), "Update Google Play Services is not a User Recoverable Error", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Schedules the package's launch intent to fire about 100 ms later and then kills the current
     * process. A null context, package manager or launch intent, or any exception, is only logged
     * and the process keeps running.
     */
    public static void doRestart(Context c) {
        String TAG = "MainActivity";
        try {
            //check if the context is given
            if (c != null) {
                //fetch the packagemanager so we can get the default launch activity
                // (you can replace this intent with any other activity if you want
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    //check if we got the default intent
                    Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
                    if (mStartActivity != null) {
                        //create a pending intent so the application is restarted after System.exit(0)
                        // was called.
                        // We use an AlarmManager to call this intent in 100ms
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code is seconds since the epoch cast to int;
                        // FLAG_CANCEL_CURRENT replaces any pending intent that matches it.
                        int mPendingIntentId = (int) (System.currentTimeMillis()/1000);
                        PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId,
                                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        // An RTC alarm uses wall-clock time and does not wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        //kill the application
                        android.os.Process.killProcess(android.os.Process.myPid());
                        // Reached only if killProcess has not already ended the process.
                        System.exit(0);
                    } else {
                        CyneTorLog.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    CyneTorLog.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                CyneTorLog.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception e) {
            // The exception itself is discarded; only a generic message is logged.
            CyneTorLog.e(TAG, "Was not able to restart application");
        }
    }

    @SuppressLint("InlinedApi")
    private void checkBluetooth() {
        // Use this check to determine whether BLE is supported on the device.  Then
        // you can selectively disable BLE-related features.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The BLE feature check needs API 18 (JELLY_BEAN_MR2). On older devices, or without
            // BLE, no receiver is registered and m_Receiver stays null.
            boolean bleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (bleSupported) {
                m_Receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final String action = intent.getAction();
                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            // A missing extra defaults to ERROR, which matches no case, so nothing
                            // is logged.
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                    BluetoothAdapter.ERROR);
                            switch (state) {
                                case BluetoothAdapter.STATE_OFF:
                                    CyneTorLog.e(this, "Bluetooth off");
                                    break;
                                case BluetoothAdapter.STATE_TURNING_OFF:
                                    CyneTorLog.e(this, "Turning Bluetooth off...");
                                    break;
                                case BluetoothAdapter.STATE_ON:
                                    CyneTorLog.e(this, "Bluetooth on");
                                    break;
                                case BluetoothAdapter.STATE_TURNING_ON:
                                    CyneTorLog.e(this, "Turning Bluetooth on...");
                                    break;
                            }
                        }
                    }
                };
                // The registration lasts until onDestroy, which unregisters the receiver through
                // m_Receiver.
                registerReceiver(m_Receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        }
    }

    /**
     * Check to see if BLE is supported on this device.
     * @return True if BLE is supported, false if not.
     */
    @SuppressLint("InlinedApi")
    public boolean isBLESupported() {
        // Use this check to determine whether BLE is supported on the device.  Then
        // you can selectively disable BLE-related features.
        boolean bleSupported = false;
        // Same feature test as checkBluetooth but without registering anything; below API 18 the
        // result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return bleSupported;
    }

    /**
     * Did the user open the app from a GCM?
     * @return The set of GCM messages processed.
     */
    public Set<String> getProcessedGCMMessages() {
        // Returns the field itself, so changes a caller makes also change which messages onResume
        // treats as already handled.
        return processedGCMMessages;
    }

    private void registerForGCM() {
    }

    /**
     * Observable (observer pattern) of activity requests.
     */
    public static class ActivityRequests {
        /**
         * Maps request names to codes; index holds the next code to hand out.
         */
        private Map<String, Integer> values = new HashMap<>(16);
        private Integer index = 0;

        /**
         * Add an activity request name and a request/result code.
         *
         * @param activityRequestName The request name, usually defined by you as a static variable.
         */
        public void addActivityRequestName(String activityRequestName) {
            // index++ stores the current value and then advances it. Adding an existing name again
            // overwrites its code, so adding "a" twice leaves "a" at 1, not 0.
            values.put(activityRequestName, index++);
        }

        /**
         * Get the request/result code of the activity. Returns null if it doesn't exist.
         * @param activityRequestName
         * @return The request/result code of the activity.
         */
        public Integer getActivityRequestCode(String activityRequestName) {
            // Returns null for a name that was never added.
            return values.get(activityRequestName);
        }
    }

    // To receive the permission request result
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    protected android.content.Intent mCallIntent;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation pops the fragment back stack when it has entries; otherwise it only hides
        // the soft keyboard. Either way it reports the event as handled.
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getBackStackEntryCount() > 0 ) {
            try {
                // popBackStack throws IllegalStateException once state has been saved; the
                // exception is printed and navigation simply does not happen.
                fm.popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {

            // Hide keyboard if needed
            View view = getCurrentFocus();
            if (view != null) {
                // The keyboard is hidden using the window token of the focused view, so with no
                // focused view nothing is done.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Permission results go to the base class first, then to the frame.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward to the MainFrame
        m_MainFrame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
