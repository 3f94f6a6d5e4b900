/*
 * Plays a splash video while two remote configurations load, then either prompts for an app
 * upgrade or moves on to SunsetActivity. Three asynchronous sources set shared flags: the video
 * completion listener, the PWAppKit configuration callbacks and the CME app-config callback. Each
 * of them calls tryShowUpdateDialog, which goes ahead only after all three have reported. The
 * gameday-date request runs alongside and only refreshes the app's cached dates, while onCreate
 * marks today as a gameday from dates already cached and records notification-launch extras.
 */
package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.AppConfigCallback;
import com.cyromex.attstadium.android.io.cme.Callback;
import com.cyromex.attstadium.android.io.cme.CancelableCallback;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.GamedayDate;
import com.cyromex.attstadium.android.service.DownloadService;
import com.cyromex.attstadium.android.view.CenterCropVideoTextureView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.alerts.PwAlertsRegister;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.core.PWAppKitListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class VideoSplashActivity extends FragmentActivity implements PWAppKitListener {

    private static final String TAG = VideoSplashActivity.class.getSimpleName();


    private CenterCropVideoTextureView mTextureVideoView;
    /**
     * Non-null once PWAppKit delivers a configuration; together with mConfigurationFetchFailed it
     * tells tryShowUpdateDialog that PWAppKit has answered either way.
     */
    private PWAppConfiguration mConfiguration;

    /**
     * Set only in onConfigurationFetched, so whenever it is true mConfiguration is also non-null.
     */
    private boolean mRequiresUpdate = false;
    private boolean mVideoCompleted = false;
    private boolean mConfigurationFetchFailed = false;
    private boolean mCMEAppConfigCompleted = false;
    private boolean mIsFromNotification = false;
    private boolean mLaunchIQ;

    /**
     * Wrapped in CancelableCallback so that onDestroy can cancel the pending request.
     */
    private CancelableCallback<AppConfig> mAppConfigCallback = new CancelableCallback<>(new AppConfigCallback() {
        @Override
        public void success(AppConfig appConfig) {
            Log.d(TAG, "CME Config: " + appConfig);

            if (appConfig != null) {
                // The server's forced gameday is applied only when getForceGameDayFlag returns -1;
                // any other value leaves the day flag untouched.
                if (AttStadiumApplication.getForceGameDayFlag() == -1 &&
                        appConfig.isForceGameday()) {
                    AttStadiumApplication.setDayFlag(Event.COWBOYS_GAMEDAY);
                }

                AttStadiumApplication.getInstance().setAppConfig(appConfig);
            }

            // Set on success and on failure alike, because the splash waits only for an answer,
            // not for a valid config.
            mCMEAppConfigCompleted = true;
            tryShowUpdateDialog();
        }

        @Override
        public void failure(String error) {
            Log.d(TAG, "Failed to get config: " + error);

            mCMEAppConfigCompleted = true;
            tryShowUpdateDialog();
        }
    });

    private CancelableCallback<List<GamedayDate>> mGamedayDatesCallback = new CancelableCallback<>(new Callback<List<GamedayDate>>() {
        @Override
        public void success(List<GamedayDate> result) {
            // Cached for later reads of getGamedayDates; this launch's gameday check in onCreate
            // has already run before the request was made.
            AttStadiumApplication.getInstance().cacheGamedayDates(result);
        }

        @Override
        public void failure(String error) {
            Log.d(TAG, "Failed to get gameday dates: " + error);
        }

        @Override
        public List<GamedayDate> deserialize(String json) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<GamedayDate>, which
            // Gson needs to build GamedayDate elements.
            TypeToken<List<GamedayDate>> tt = new TypeToken<List<GamedayDate>>() {};
            List<GamedayDate> result = gson.fromJson(json, tt.getType());
            return result;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_splash);

        // Check to see if the current date is a gameday date, if it is then set the day flag
        AttStadiumApplication app = AttStadiumApplication.getInstance();
        // Only year, month and day are compared, so a gameday stored at 19:30 matches a launch at
        // 08:00 on the same calendar day; the first match ends the loop.
        GregorianCalendar now = new GregorianCalendar();
        for (GamedayDate gamedayDate : app.getGamedayDates()) {
            // Entries without a date are skipped instead of failing the comparison.
            if (gamedayDate.getDate() == null) {
                continue;
            }

            GregorianCalendar gamedayCalendar = new GregorianCalendar();
            gamedayCalendar.setTime(gamedayDate.getDate());
            if (now.get(Calendar.YEAR) == gamedayCalendar.get(Calendar.YEAR) &&
                    now.get(Calendar.MONTH) == gamedayCalendar.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) == gamedayCalendar.get(Calendar.DAY_OF_MONTH)) {
                AttStadiumApplication.setDayFlag(Event.COWBOYS_GAMEDAY);
                break;
            }
        }

        mTextureVideoView = (CenterCropVideoTextureView)findViewById(R.id.cropTextureView);
        playVideo();

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.force_gameday_options);
        // The force-gameday selector in the layout is always hidden on this screen.
        radioGroup.setVisibility(View.GONE);

        // The environment is set before fetchConfiguration so that the fetch targets production.
        PWAppKit.getInstance().setEnvironment(PWAppKit.Environment.PROD);
        // This activity is both context and listener, so the result arrives in
        // onConfigurationFetched or onConfigurationFetchFailed.
        PWAppKit.getInstance().fetchConfiguration(this, this);

        AttStadiumApplication.getInstance().getCMEApi().getAppConfig(mAppConfigCallback);
        AttStadiumApplication.getInstance().getCMEApi().getGamedayDates(mGamedayDatesCallback);

        if (getIntent().hasExtra("com.cyromex.attstadium.android.notification_pid")) {
            String uniqueId = getIntent().getExtras().getString("com.cyromex.attstadium.android.notification_pid");
            // Reports the notification tap with its id, then marks this launch as coming from a
            // notification.
            PwAlertsRegister.sendPositiveClick(this, uniqueId);
            mIsFromNotification = true;

            /* Grab the IQ flag */
            if (getIntent().hasExtra("com.cyromex.attstadium.android.notification_iq")) {
                // Falls back to false if the extra cannot be read as a boolean; without a
                // notification launch the field keeps its default false.
                mLaunchIQ = getIntent().getBooleanExtra("com.cyromex.attstadium.android.notification_iq", false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both requests are canceled when the screen is destroyed, including after
        // launchMainActivity finishes it.
        mAppConfigCallback.cancel();
        mGamedayDatesCallback.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void playVideo() {
        String uriPath = "android.resource://" + getPackageName() + "/";
        //Get the object version of the video to play
        int videoId = R.raw.splash_video;
        uriPath += videoId;
        mTextureVideoView.setDataSource(this,Uri.parse(uriPath));

        // Set before play(); the end of the video is one of the three conditions needed to leave
        // the splash.
        mTextureVideoView.setOnCompletionListener(new CenterCropVideoTextureView.Listener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoCompleted = true;
                tryShowUpdateDialog();
            }
        });

        mTextureVideoView.play();
    }

    @Override
    public void onConfigurationFetched(PWAppConfiguration configuration, boolean requiresUpgrade) {
        mConfiguration = configuration;
        mRequiresUpdate = requiresUpgrade;

        // The download service starts only after a successful fetch; the failure path skips it.
        startService(DownloadService.getStartIntent(this));

        tryShowUpdateDialog();
    }

    @Override
    public void onConfigurationFetchFailed() {
        // PWAppKit failed to configure
        mConfigurationFetchFailed = true;
        tryShowUpdateDialog();
    }

    private void tryShowUpdateDialog() {
        // Moves on once the video has ended and both configurations have answered. A required
        // upgrade shows the store prompt first, and its buttons decide what follows.
        if (mVideoCompleted && (mConfiguration != null || mConfigurationFetchFailed) && mCMEAppConfigCompleted) {
            // showUpdateDialog is reached only when an upgrade is required, which also means
            // mConfiguration is set. With a non-null URL it always shows the dialog and returns
            // true, so the dialog's buttons decide what comes next. Without a required upgrade the
            // main screen opens at once.
            if (!mRequiresUpdate || !showUpdateDialog("market://details?id=" + getPackageName(), mConfiguration.isForceUpgradeEnabled())) {
                launchMainActivity();
            }
        }
    }

    private boolean showUpdateDialog(final String storeUrl, final boolean isForceUpgradeEnabled) {
        String title;
        String message;
        boolean updateRequired;

        // The only caller passes a non-null URL; a null URL would skip the dialog and return
        // false.
        if (storeUrl != null) {
            updateRequired = true;
            title = isForceUpgradeEnabled ? getString(R.string.update_required) : getString(R.string.update_available);
            message = isForceUpgradeEnabled ? getString(R.string.update_required_text) : getString(R.string.update_avaliable_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPlayUrl(storeUrl);
                }
            });
            // A forced upgrade gets no "not now" button, so the user can only go to the store or
            // cancel, and cancelling closes this screen.
            if (!isForceUpgradeEnabled) {
                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchMainActivity();
                    }
                });
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isForceUpgradeEnabled) {
                        finish(); //Close the app if back button pressed
                    } else {
                        launchMainActivity();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            updateRequired = false;
        }

        return updateRequired;
    }

    public void openPlayUrl(String playstoreUrl) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(playstoreUrl));
        startActivity(goToMarket);
    }

    private void launchMainActivity() {
        Intent intent = new Intent(this, SunsetActivity.class);
        ActivityAnimationHelper.startActivity(this, intent);
        // finish keeps the splash from staying under SunsetActivity on the back stack, and the
        // onDestroy that follows cancels both pending requests.
        finish();
    }
}
