/*
 * Drives the fan hub screen. One slot holds a profile or logged-out fragment and another holds a
 * features fragment; feature taps go to other screens after login and location checks. Facebook
 * login opens a Graph session and checks the age range before trying a server login loader; a
 * false result falls back to fetching profile fields and creating an account, which leads to a
 * media-consent screen. A Google API client watches location, and a persisted "updates requested"
 * flag lets startPeriodicUpdates be called before the client connects so that onConnected picks it
 * up. Inside the stadium a once-per-day welcome dialog shows, and on gameday inside the geofence
 * locker content is unlocked, its image fetched with Picasso, and a download loader started with
 * that image.
 */
package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.FanZoneFeaturesFragment;
import com.cyromex.attstadium.android.fragment.FanZoneLoggedOutFragment;
import com.cyromex.attstadium.android.fragment.FanZoneUserProfileFragment;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.LockerContent;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.loaders.CreateFacebookUserLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.EditAccountInfoLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.LogOutLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.LoginWithFacebookLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.UpdateProfileImageLoader;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.cyromex.attstadium.android.mycontent.loaders.DownloadLockerContentLoader;
import com.cyromex.attstadium.android.mycontent.loaders.UnlockLockerContentLoader;
import com.cyromex.attstadium.android.service.fanzone.FanZoneService;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.core.PwLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Acts as the callback target for both fragments, for framework loaders with Boolean results, and
 * for the Google API client and its location updates; loaders with other result types use the
 * inner callback objects further down.
 */
public class FanZoneActivity extends CameraActivity implements FanZoneFeaturesFragment.FanZoneFeaturesCallback, FanZoneLoggedOutFragment.FanZoneLoggedOutCallback,
		LoaderManager.LoaderCallbacks<Boolean>, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Intent extra keys read back with a default of false, so an intent not built by
	 * getStartIntent behaves as non-settings, normal up button and no finish on login.
	 */
	private static final String ARG_SETTINGS_MODE = "settings_mode";
	private static final String ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR = "override_up_button_behaviour";
	private static final String ARG_FINISH_ACTIVITY_ON_LOGIN = "finish_activty_on_login";
	/**
	 * Bundle key carrying the session token from logout to the log-out loader.
	 */
	private static final String ARG_SESSION_TOKEN = "sessionToken";
	/**
	 * Request codes routed in onActivityResult; REQUEST_CODE_CAMERA, REQUEST_CODE_GALLERY and
	 * REQUEST_CODE_CROP come from the superclass chain.
	 */
	private static final int REQUEST_CODE_LOGIN = 102;
	private static final int REQUEST_CODE_CREATE_PROFILE = 103;
	/**
	 * Name of a separate preferences file; only the presence of the key below is ever checked.
	 */
	private static final String MY_CONTENT_TUTORIAL = "MyContentTutorial";
	private static final String VIEWED_MY_CONTENT_TUTORIAL = "ViewedMyContentTutorial";
	/**
	 * Bundle key that passes the cropped image URL to the profile-image loader.
	 */
	private static final String PROFILE_IMAGE_URL = "profileImageURL";
	
	/**
	 * Keys shared between the Graph response parsing and the bundle given to the account-creation
	 * loader; FACEBOOK_AGE_RANGE is also the only field asked for in the age check.
	 */
	public static final String FACEBOOK_EMAIL_KEY = "email";
	public static final String FACEBOOK_GENDER_KEY = "gender";
	public static final String FACEBOOK_AUTH_TOKEN = "auth_token";
	public static final String FACEBOOK_AGE_RANGE = "age_range";
	
	/**
	 * Stays null in settings mode, where the features fragment is never added;
	 * updateFeaturesFragment checks for this.
	 */
	private FanZoneFeaturesFragment mFeaturesFragment;
	/**
	 * Set only while a user session exists; checkIfLoggedIn clears it when it shows the logged-out
	 * fragment.
	 */
	private FanZoneUserProfileFragment mUserProfileFragment;
	private UserManagementApi mUserManagementApi;
	private static final int REQUEST_CODE_SWEEP_STAKES = 111;
	private static final int REQUEST_CODE_MEDIA_CONSENT = 110;

	//Location Based Constants
	private static final int REQUEST_CODE_LOCATION = 400;
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * 30000 ms equals UPDATE_INTERVAL_IN_SECONDS times MILLISECONDS_PER_SECOND (30 x 1000), and
	 * the 1000 ms fastest interval is likewise 1 x 1000.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 30;
	public static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int FAST_CEILING_IN_SECONDS = 1;
	/**
	 * Keys in the SHARED_PREFERENCES file: the epoch-millisecond time the welcome dialog was last
	 * shown, and whether location updates should run, which outlives client disconnects and
	 * reconnects.
	 */
	public static final String KEY_LAST_DIALOG_DATE = "FAN_ZONE_ACTIVITY.KEY_LAST_DIALOG_DATE";
	public static final String KEY_UPDATES_REQUESTED = "FAN_ZONE_ACTIVITY.KEY_UPDATES_REQUESTED";
	public static final String SHARED_PREFERENCES = "FAN_ZONE_ACTIVITY.SHARED_PREFERENCES";
	
	//Location services
	private Location mLastKnowLocation;
	/**
	 * Built in setupLocationVariables during onCreate, connected in onStart and disconnected in
	 * onStop, so location calls in between check isConnected first.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Opened once in setupLocationVariables; every write goes through this shared editor and is
	 * committed at once.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	AlertDialog mWelcomeDialog;
	/**
	 * Bound only outside settings mode; null until onServiceConnected runs and again after a
	 * disconnect.
	 */
	private FanZoneService mService = null;
	
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Each loader flow with a non-Boolean result gets its own callback object, because the
	 * activity itself handles only Boolean loaders.
	 */
	private CreateFacebookAccountCallBack mCreateFacebookAccountCallBack = new CreateFacebookAccountCallBack();
	private UpdateAccountCallBack mUpdateAccountCallBack = new UpdateAccountCallBack();
	/**
	 * Keeps the gameday unlock to at most once per activity instance, although checkIfLoggedIn
	 * calls checkLockerContent after every login change.
	 */
	private boolean mCheckedLockerContent = false;
	/**
	 * Filled in by the unlock loader and read when the download loader is created; mBitmap stays
	 * null if no image URL came back or Picasso failed.
	 */
	private String mThumbnailUrl;
	/**
	 * Set asynchronously by checkCowboysIQ; until its response arrives both stay false, so the
	 * features count as unavailable.
	 */
	private boolean mIsCowboysIQAvailable;
	private boolean mIsPostAPicAvailable;
	private Bitmap mBitmap;
	
	/**
	 * Facebook session callback; once the session is open, checks the user's age range before logging in.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        // Fires on any session state change; only an open session triggers the Graph request, and
        // any exception is just printed.
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                final String authToken = session.getAccessToken();
                // make request to the /me API
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                    // callback after Graph API response with user object
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                        	PwLog.d("FACEBOOK RESPONSE", response.toString());
                        	try {
                        		// age_range arrives as an object such as {"min":21}; a missing
                        		// object or "min" key throws JSONException, which is caught, so
                        		// neither login nor logout happens. With min 21, 21 >= 18 starts
                        		// the login loader; with min 13 a toast shows and the cached
                        		// Facebook token is cleared.
                        		JSONObject ageRangeObject =  (JSONObject) user.getInnerJSONObject().get(FanZoneActivity.FACEBOOK_AGE_RANGE);
                        		String min = ageRangeObject.getString("min");
                        		Integer age = Integer.valueOf(min);
                        		if(age >= 18){
                        			startloginWithFacebookLoader(authToken);
                        		} else {
                        			Toast.makeText(mContext, "We're sorry, but you must be 18 years of age or older to create a Fan Zone account", Toast.LENGTH_SHORT).show();
                        			logoutOfFacebook();
                        		}
                        	}catch (JSONException e) {
								e.printStackTrace();
                        	}
                        }
                    }
                });

                // Limits the /me request to the age range field, the only one the check reads.
                Bundle params = request.getParameters();
                params.putString("fields", FanZoneActivity.FACEBOOK_AGE_RANGE);
                request.setParameters(params);
                request.executeAsync();
            }
            if (exception != null) {
                exception.printStackTrace();
            }

        }
    };
    
    private ServiceConnection mConnection = new ServiceConnection() {
        //Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// The cast expects the bound service to return its FanzoneServiceBinder.
        	FanZoneService.FanzoneServiceBinder fanzoneBinder = (FanZoneService.FanzoneServiceBinder) service;
        	mService = fanzoneBinder.getService();
        }

        //Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
	
	/**
	 * Builds the only intent shape this activity reads: settings mode skips the features fragment
	 * and service binding, the override flag makes home act as back, and finishActivityOnLogin
	 * closes the screen once a session is found.
	 */
	public static Intent getStartIntent(Context context, boolean settingsMode, boolean overrideUpButtonBehaviour, boolean finishActivityOnLogin) {
		Intent intent = new Intent(context, FanZoneActivity.class);
		intent.putExtra(ARG_SETTINGS_MODE, settingsMode);
		intent.putExtra(ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR, overrideUpButtonBehaviour);
		intent.putExtra(ARG_FINISH_ACTIVITY_ON_LOGIN, finishActivityOnLogin);
		return intent;
	}

	/**
	 * Only the presence of the key counts, not its stored value, so once set the tutorial is not
	 * shown again unless that preference file is cleared.
	 */
	public static boolean userHasViewedLockerTutorial(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_CONTENT_TUTORIAL, Context.MODE_PRIVATE);
		return sharedPreferences.contains(VIEWED_MY_CONTENT_TUTORIAL);
	}

	public static void setUserHasViewedLockerTutorial(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_CONTENT_TUTORIAL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(VIEWED_MY_CONTENT_TUTORIAL, true);
		// commit writes synchronously, so a userHasViewedLockerTutorial call right after sees the
		// key.
		editor.commit();
	}

	/**
	 * mContext and mUserManagementApi must be set before checkIfLoggedIn, and
	 * setupLocationVariables must run before it too, because checkIfLoggedIn may start location
	 * updates, which need the client, the request and the preference editor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		mProgressDialog = new ProgressDialog(this);
		mUserManagementApi = AttStadiumApplication.getInstance().getUserManagementApi();
		setContentView(R.layout.activity_fanzone_home);
		
		//get fragment manager
		if(!getIntent().getBooleanExtra(ARG_SETTINGS_MODE, false)){
			// The features fragment and the service binding happen only outside settings mode;
			// onDestroy unbinds under the same test so the two stay paired.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			mFeaturesFragment = FanZoneFeaturesFragment.newInstance();
			ft.replace(R.id.fragment_features, mFeaturesFragment);
			ft.commit();
			Intent fanzoneServiceIntent = new Intent(this, FanZoneService.class);
			bindService(fanzoneServiceIntent, mConnection, BIND_AUTO_CREATE);
		}

		//check whether a user is logged in, to show the right UI
		setupLocationVariables();
		// Fills the user slot and may request location updates; checkCowboysIQ then sets the
		// feature flags asynchronously.
		checkIfLoggedIn();
		checkCowboysIQ();
	}
	
	/**
	 * Create a new location client, using the enclosing class to handle
	 * callbacks.
	 */
	private void initGoogleApiClient() {
		// Registers only the location services API, with this activity receiving both connection
		// and failure callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		        .addApi(LocationServices.API)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .build();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// With the flag set, home behaves like back and the event is consumed; otherwise
				// the superclass decides.
				boolean overrideUpButtonBehavior = getIntent().getBooleanExtra(ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR, false);
				if (overrideUpButtonBehavior) {
					onBackPressed();
					result = true;
				} else {
					result = super.onOptionsItemSelected(item);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Mirrors the bind condition in onCreate.
		if(!getIntent().getBooleanExtra(ARG_SETTINGS_MODE, false)){
			unbindService(mConnection);
		}
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// Removing updates needs a connected client; stopPeriodicUpdates also clears the persisted
		// flag, so after the next onStart the connection callback does not resume updates unless
		// something requests them again.
		if (mGoogleApiClient.isConnected()) {
			stopPeriodicUpdates();
		}
		mGoogleApiClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Connecting is asynchronous; onConnected runs later and reads the last location.
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Camera and gallery results belong to the superclass.
			case REQUEST_CODE_CAMERA:
			case REQUEST_CODE_GALLERY:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			// The login and sweepstakes screens can change the session, so the user slot is
			// rebuilt.
			case REQUEST_CODE_LOGIN:
			case REQUEST_CODE_SWEEP_STAKES:
				checkIfLoggedIn();
				break;
			case REQUEST_CODE_CREATE_PROFILE:
				// A created profile leads straight on to the sweepstakes screen, whose result
				// comes back later under REQUEST_CODE_SWEEP_STAKES.
				if (resultCode == RESULT_OK) {
					ActivityAnimationHelper.startActivityForResult(this, new Intent(this, SweepStakesActivity.class), REQUEST_CODE_SWEEP_STAKES);
				}
				checkIfLoggedIn();
				break;
			case REQUEST_CODE_CROP:
				// The crop screen returns the image URL in the "imageURL" extra; the profile-image
				// loader sends it on, and onLoadFinished then refreshes the profile image view.
				if (resultCode == RESULT_OK) {
					Bundle args = new Bundle();
					String imageUrl = data.getStringExtra("imageURL");
					args.putString(PROFILE_IMAGE_URL, imageUrl);
					getLoaderManager().restartLoader(R.id.loader_update_profile_image_url,args, FanZoneActivity.this);
				}
				break;
			case REQUEST_CODE_MEDIA_CONSENT:
				// Agreeing on the consent screen shown after Facebook account creation marks the
				// profile image public through the account-update loader; the user slot is rebuilt
				// whether or not the user agreed.
				if (resultCode == RESULT_OK) {
					Bundle args = new Bundle();
					args.putBoolean("isProfileImagePublic", true);
					getLoaderManager().restartLoader(R.id.loader_update_user_profile,args, mUpdateAccountCallBack);
				}
				checkIfLoggedIn();
				break;
			case REQUEST_CODE_LOCATION:
				// Coming back from the system location settings starts updates whatever the result
				// code; if the client is not connected this only sets the persisted flag for
				// onConnected.
				startPeriodicUpdates();
				break;
			default:
				// Unmatched codes go to the superclass and then to the active Facebook session,
				// which needs the result of its login screen to finish opening and reach
				// statusCallback.
				super.onActivityResult(requestCode, resultCode, data);
				Session.getActiveSession().onActivityResult(this, requestCode,
                        resultCode, data);
		}
	}
	
	/**
	 * Rebuilds the user slot from whether a session exists; with a session and the finish-on-login
	 * extra set, the screen closes before any fragment change.
	 */
	private void checkIfLoggedIn() {
		boolean loggedIn = false;
		//get fragment manager
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mUserManagementApi.getCurrentSession() != null) {

			if (getIntent().getBooleanExtra(ARG_FINISH_ACTIVITY_ON_LOGIN, false)) {
				finish();
				return;
			}
			
			// current user is logged in
			loggedIn = true;
			mUserProfileFragment = FanZoneUserProfileFragment.newInstance(FanZoneActivity.this);
			
			ft.replace(R.id.fragment_user, mUserProfileFragment);
			// commitAllowingStateLoss lets the replacement go through even after the state was
			// saved, as can happen when this runs from onActivityResult or a loader callback.
			ft.commitAllowingStateLoss();
		} else {
			boolean settingsMode = getIntent().getBooleanExtra(ARG_SETTINGS_MODE, false);
			FanZoneLoggedOutFragment fragment = FanZoneLoggedOutFragment.newInstance(settingsMode);
			ft.replace(R.id.fragment_user, fragment);
			ft.commitAllowingStateLoss();
			// Cleared because the profile fragment is no longer in the slot.
			mUserProfileFragment = null;
		}
				
		updateFeaturesFragment(loggedIn);

		// A logged-in user outside the geofence gets location updates to detect arrival; with
		// neither GPS nor the network provider on, a dialog sends them to the location settings
		// instead.
		if (loggedIn) {
			if(!AttStadiumApplication.getInstance().isInsideAttStadiumGeofence()){
				if (isGPSEnabled()) {
					startPeriodicUpdates();
				} else {
					showLocationRequestDialog();
				}
			}
		}
		// Runs in both login states; checkLockerContent tests the login state itself.
		checkLockerContent();
	}
	
	/**
	 * Starts the unlock loader (support loader id 0, callbacks mUnlockContentLoader) only when it
	 * is gameday, the user is inside the geofence and logged in, and it has not already run in
	 * this activity.
	 */
	private void checkLockerContent(){
		//Check to see if user logged in at gameday event and automatically add content
		if(AttStadiumApplication.isGameday()){
			if(AttStadiumApplication.getInstance().isInsideAttStadiumGeofence()){
				if(AttStadiumApplication.getInstance().getUserManagementApi().isLoggedIn()){
					if(!mCheckedLockerContent){
						// initLoader reuses an existing loader with id 0 instead of starting a new
						// one, and the flag keeps later calls from reaching here.
						getSupportLoaderManager().initLoader(0, null, mUnlockContentLoader);
						mCheckedLockerContent = true;
					}
				}
			}
		}
	}
	private void updateFeaturesFragment(boolean loggedIn) {
		// Null in settings mode.
		if (mFeaturesFragment != null) {
			mFeaturesFragment.setIsLoggedIn(loggedIn);
		}
	}

	@Override
	public void onClickPostPic() {
		PwAnalyticsModule.addEvent(this, getString(R.string.analytics_event_post_a_pic));
		// The checks run in a fixed order and the first failing one decides: not logged in,
		// profile picture not public, not inside the stadium by last known location, and then the
		// availability flag from checkCowboysIQ.
		if (mUserManagementApi.getCurrentSession() == null || mUserManagementApi.getCurrentSession().getUserId() == null) {
			Toast.makeText(this, "You must login to access this feature.", Toast.LENGTH_SHORT).show();
		}else if(!AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().isProfilePicPublic()){
			Toast.makeText(this, "Your profile picture must be public to access this feature", Toast.LENGTH_SHORT).show();
		} else if(!AttStadiumApplication.getInstance().isInsideAttStadium(mLastKnowLocation)){
			//Not at Game Day Event
			ActivityAnimationHelper.startActivity(this, InactiveFeatureActivity.getInstance(this, InactiveFeatureActivity.TYPE_POST_A_PIC));
		}else if(mIsPostAPicAvailable){
			Intent intent = new Intent(getApplicationContext(), FanZonePostAPictureActivity.class);
			startActivity(intent);
		}else {
			ActivityAnimationHelper.startActivity(this, InactiveFeatureActivity.getInstance(getApplicationContext(), InactiveFeatureActivity.TYPE_POST_A_PIC));
		}
	}

	@Override
	public void showMyContent() {
		PwAnalyticsModule.addEvent(this, getString(R.string.analytics_event_locker));
		// A logged-out user sees the tutorial once; the flag is stored before the tutorial starts,
		// so every later logged-out tap only shows the login toast.
		if (mUserManagementApi.getCurrentSession() == null || mUserManagementApi.getCurrentSession().getUserId() == null) {
			if (!userHasViewedLockerTutorial(this)) {
				setUserHasViewedLockerTutorial(this);
				Intent intent = new Intent(this, MyContentTutorialActivity.class);
				ActivityAnimationHelper.startActivity(this, intent);
			} else {
				Toast.makeText(this, "You must login to access this feature.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(this, MyContentGalleryActivity.class);
			ActivityAnimationHelper.startActivity(this, intent);
		}
	}

	@Override
	public void editAccountInfo() {
		// Passes the settings-mode flag on to the edit screen.
		ActivityAnimationHelper.startActivity(this, EditProfileActivity.getStartIntent(this, getIntent().getBooleanExtra(ARG_SETTINGS_MODE, false)));
	}

	@Override
	public void logout() {
		// Without a session the tap does nothing; otherwise the token goes to the log-out loader,
		// and onLoadFinished rebuilds the UI on success.
		if (mUserManagementApi.getCurrentSession() != null) {
			Bundle args = new Bundle();
			args.putString(ARG_SESSION_TOKEN, mUserManagementApi.getCurrentSession().getToken());
			// restartLoader discards any earlier log-out loader, so each tap runs a fresh request.
			getLoaderManager().restartLoader(R.id.loader_log_out, args, this);
		}
	}

	@Override
	public void login() {
		ActivityAnimationHelper.startActivityForResult(this, FanZoneLoginActivity.getStartIntent(this), REQUEST_CODE_LOGIN);
	}
	
	@Override
	public void loginWithFacebook() {
		// Asks only for the email permission and routes every state change to statusCallback.
		Session session = Session.getActiveSession();
        Session.OpenRequest request = new Session.OpenRequest(this);
        final ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("email");
        request.setPermissions(permissions);
        request.setCallback(statusCallback);
        
        // With no active session a new one becomes active, and a token cached from before is
        // opened straight away.
        if (session == null) {
            session = new Session(this);
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(request);
            }
        }
        // A session that is neither open nor closed is opened for read with the request; an open
        // or closed one goes through openActiveSession with the login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(request);
        } else {
            Session.openActiveSession(this, true, permissions, statusCallback);
        }
	}
	
	/**
	 * Called from statusCallback once the age check passes; onLoadFinished then chooses between
	 * refreshing the UI and creating an account.
	 */
	public void startloginWithFacebookLoader(String authToken){
		Bundle args = new Bundle();
		args.putString(FACEBOOK_AUTH_TOKEN, authToken);
		getLoaderManager().restartLoader(R.id.loader_log_in_facebook, args, this);
	}

	@Override
	public void createProfile() {
		// The result arrives under REQUEST_CODE_CREATE_PROFILE.
		ActivityAnimationHelper.startActivityForResult(this, FanZoneCreateProfileActivity.getStartIntent(this), REQUEST_CODE_CREATE_PROFILE);
	}
	
	@Override
	public void pollsQuizzes() {
		PwAnalyticsModule.addEvent(this, getString(R.string.analytics_event_cowboys_iq));
		// After the login check, the user must be inside the stadium by last known location on a
		// gameday. An available event then opens CowboysIQActivity, an event dated today opens it
		// with the "results" extra, and anything else shows the inactive screen.
		if (mUserManagementApi.getCurrentSession() == null || mUserManagementApi.getCurrentSession().getUserId() == null) {
			Toast.makeText(this, "You must login to access this feature.", Toast.LENGTH_SHORT).show();
		}else if(AttStadiumApplication.getInstance().isInsideAttStadium(mLastKnowLocation) && AttStadiumApplication.isGameday()){
			if(mIsCowboysIQAvailable){
				Intent intent = new Intent(getApplicationContext(), CowboysIQActivity.class);
				startActivity(intent);
			}else if(resultsAvailable()){
				Intent intent = new Intent(getApplicationContext(), CowboysIQActivity.class);
				intent.putExtra("results", true);
				startActivity(intent);
			}else {
				ActivityAnimationHelper.startActivity(this, InactiveFeatureActivity.getInstance(getApplicationContext(), InactiveFeatureActivity.TYPE_COWBOYS_IQ));
			}
		}else {//Not at Game Day Event
			ActivityAnimationHelper.startActivity(this, InactiveFeatureActivity.getInstance(this, InactiveFeatureActivity.TYPE_COWBOYS_IQ));
		}
	}
	
	/**
	 * Compares only the day of year of the stored event time with today, in the default time zone;
	 * no stored event gives false. For example, an event on day 250 checked on day 250 gives true.
	 */
	private boolean resultsAvailable(){
		boolean result = false;
		EventResponse iqEvent = AttStadiumApplication.getInstance().getIQEvent();
		if(iqEvent != null){
			Calendar eventTime = Calendar.getInstance();
			eventTime.setTimeInMillis(iqEvent.getDateMilis());
			Calendar now = Calendar.getInstance();
			
			if(eventTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
				result = true;
			}
		}
		return result;
	}
	
	
	private void checkCowboysIQ() {
		// Asynchronous; both flags keep their previous values until a response or failure arrives.
		AttStadiumApplication.getInstance().getCowboysIQApi().getEvents(new retrofit.Callback<EventResponse>() {

			@Override
			public void success(EventResponse eventResponse, retrofit.client.Response response) {
				
				// Each flag needs a successful response, at least one active event, a payload and
				// its own sub-payload. For example, success with 1 active event, an IQ payload and
				// no picture payload sets mIsCowboysIQAvailable true and mIsPostAPicAvailable
				// false.
				if(eventResponse.isSuccess() && eventResponse.getactiveEvents() > 0 && eventResponse.getPayLoad() != null && eventResponse.getPayLoad().getIQPayload() != null){
					mIsCowboysIQAvailable = true;
				}else{
					mIsCowboysIQAvailable = false;
				}
				
				if(eventResponse.isSuccess() && eventResponse.getactiveEvents() > 0 && eventResponse.getPayLoad() != null && eventResponse.getPayLoad().getPAPPayload() != null){
					mIsPostAPicAvailable = true;
				}else{
					mIsPostAPicAvailable = false;
				}
				
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// A failed request turns both features off.
				retrofitError.printStackTrace();
				mIsCowboysIQAvailable = false;
				mIsPostAPicAvailable = false;
				
			}
						
		});
	}

	@Override
	public android.content.Loader<Boolean> onCreateLoader(int id, Bundle data) {
		// Only the three Boolean loaders are built here; the profile-update and account-creation
		// loaders use their own callback objects, and any other id gives null.
		if (id == R.id.loader_log_out) {
			return new LogOutLoader(this, data.getString(ARG_SESSION_TOKEN));
		} else if (id == R.id.loader_update_profile_image_url) {
			return new UpdateProfileImageLoader(this, data.getString(PROFILE_IMAGE_URL));
		} else if (id == R.id.loader_log_in_facebook) {
			return new LoginWithFacebookLoader(this, data.getString(FACEBOOK_AUTH_TOKEN));
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(android.content.Loader<Boolean> loader, Boolean success) {
		// Log-out refreshes the UI only on success, and the profile image view is refreshed
		// whatever the result. A failed Facebook login is taken to mean no account exists yet, so
		// the profile fields are fetched to create one. Loaders are destroyed after use so a
		// cached result is not delivered again.
		if (success && loader.getId() == R.id.loader_log_out) {
			checkIfLoggedIn();
			getLoaderManager().destroyLoader(R.id.loader_log_out);
		} else if (loader.getId() == R.id.loader_update_profile_image_url) {
				mUserProfileFragment.refreshImageView();
				getLoaderManager().destroyLoader(R.id.loader_update_profile_image_url);
		} else if (loader.getId() == R.id.loader_log_in_facebook) {
			if(!success){
				requestFacebookForAccountCreationDetails();
			}else{
				checkIfLoggedIn();
			}
			getLoaderManager().destroyLoader(R.id.loader_log_in_facebook);
		}
	}

	@Override
	public void onLoaderReset(android.content.Loader<Boolean> loader) {
		// nothing to do
	}

	@Override
	public void onClickUniteThisHouse() {
		Intent intent = new Intent(this, UniteThisHouseTutorialActivity.class);
		startActivity(intent);
	}
	
	private void requestFacebookForAccountCreationDetails() {
        // Asks the Graph /me endpoint for id, email, gender and names; only a non-null user leads
        // on to account creation, and any other response ends the flow silently.
        Session session = Session.getActiveSession();
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null) {
                	PwLog.d("FACEBOOK RESPONSE", response.toString());
                	// Email and gender come from the raw graph object and either may be absent;
                	// absent values are left out of the bundle.
                	String email = (String) response.getGraphObject().getProperty(FACEBOOK_EMAIL_KEY);
                	String gender = (String) response.getGraphObject().getProperty(FACEBOOK_GENDER_KEY);
                	// Picture URL built from the Facebook user id, asking for a 500 by 500 square
                	// image.
                	String profileImageUrl = "https://graph.facebook.com/"+user.getId()+"/picture?type=square&width=500&height=500";
                	
                	// Keys here must match what CreateFacebookAccountCallBack reads; the keys it
                	// reads that are never set here (password, dob, phonenumber, usemyphoto) come
                	// back as null or false.
                	Bundle data = new Bundle();
                	
                	if(email != null){
                		data.putString(FACEBOOK_EMAIL_KEY, email);
                	}
                	if(gender != null){
                		data.putString(FACEBOOK_GENDER_KEY, gender);
                	}
                	if(user.getId() != null){
                		data.putString("username", user.getId());
                	}
                	if(user.getFirstName() != null){
                		data.putString("firstname", user.getFirstName());
                	}
                	if(user.getLastName() != null){
                		data.putString("lastname", user.getLastName());
                	}
                	
                	data.putString("imageurl", profileImageUrl);
                	startCreateFacebookUserLoader(data);
                }
            }
        });

        Bundle params = request.getParameters();
        params.putString("fields", "id,email,gender,first_name,last_name");
        request.setParameters(params);
        request.executeAsync();
    }

	public void startCreateFacebookUserLoader(Bundle data) {
		// Shows a non-cancelable progress dialog that the account-creation callback dismisses,
		// then adds the current Facebook access token to the caller's bundle.
		mProgressDialog.setMessage("Creating account..");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		data.putString(FACEBOOK_AUTH_TOKEN, Session.getActiveSession().getAccessToken());
		getLoaderManager().restartLoader(R.id.loader_create_facebook_account, data, mCreateFacebookAccountCallBack);
	}

	void logoutOfFacebook() {
		// Clears the cached token so the next Facebook login starts from scratch; a missing
		// session is ignored.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Creates a Fan Zone account from the Facebook profile details and then asks for media consent.
	 */
	private class CreateFacebookAccountCallBack
		implements
		LoaderManager.LoaderCallbacks<com.cyromex.attstadium.android.io.usermanagement.loaders.Response<com.cyromex.attstadium.android.io.usermanagement.models.Session>> {

		@Override
		public android.content.Loader<com.cyromex.attstadium.android.io.usermanagement.loaders.Response<com.cyromex.attstadium.android.io.usermanagement.models.Session>> onCreateLoader(int id, Bundle data) {

			// Builds the user from the bundle filled in requestFacebookForAccountCreationDetails,
			// plus the Facebook token under "auth_token", and registers it with the "facebook"
			// type.
			User createUser = new User(data.getString("username"), data.getString("email"), data.getString("password"));
			createUser.setPublicData(data.getString("imageurl"), data.getString("lastname"), data.getString("firstname"), data.getString("email") ,data.getBoolean("usemyphoto") );
			createUser.setPrivateData(data.getString("dob"), data.getString("gender"), data.getString("phonenumber"));
			String facebookToken = data.getString("auth_token");
			return new CreateFacebookUserLoader(mContext, createUser, "facebook", facebookToken);
		}

		@Override
		public void onLoadFinished(android.content.Loader<com.cyromex.attstadium.android.io.usermanagement.loaders.Response<com.cyromex.attstadium.android.io.usermanagement.models.Session>> loader,
				com.cyromex.attstadium.android.io.usermanagement.loaders.Response<com.cyromex.attstadium.android.io.usermanagement.models.Session> response) {

			// The dialog is dismissed before either branch; network errors get a generic toast and
			// other errors show the server message.
			mProgressDialog.dismiss();
			if (response.hasError()) {
				if (response.getError().isNetworkError()) {
					Util.showNoNetworkToast(mContext);
				} else {
					Util.showToast(mContext, response.getError().getMessage());
				}
			} else {
				Toast.makeText(mContext, "Profile created", Toast.LENGTH_SHORT).show();
				String consentText = AttStadiumApplication.getInstance().getAppConfig().getMediaText();
				// The consent screen shows the configured media text with an agree button, and its
				// result goes to the REQUEST_CODE_MEDIA_CONSENT case in onActivityResult.
				Intent intent = SettingsInfoActivity.getStartIntent(mContext, R.string.settings_media_consent, consentText, null, -1, true, R.string.agree);
				startActivityForResult(intent, REQUEST_CODE_MEDIA_CONSENT);
			}
			// Whatever the outcome, the loader is destroyed and the Facebook session closed, so a
			// retry goes through the whole Facebook flow again.
			getLoaderManager().destroyLoader(R.id.loader_create_facebook_account);
			logoutOfFacebook();
		}

		@Override
		public void onLoaderReset(android.content.Loader<com.cyromex.attstadium.android.io.usermanagement.loaders.Response<com.cyromex.attstadium.android.io.usermanagement.models.Session>> loader) {

		}
	}
	
	/**
	 * Updates the user's account information and refreshes the features fragment when done.
	 */
	private class UpdateAccountCallBack implements LoaderManager.LoaderCallbacks<Void> {
		@Override
		public android.content.Loader<Void> onCreateLoader(int id, Bundle args) {
			// Hands the caller's bundle, such as the isProfileImagePublic flag, to the edit loader
			// unchanged.
			return new EditAccountInfoLoader(mContext, args);
		}

		@Override
		public void onLoadFinished(android.content.Loader<Void> loader, Void result) {
			// The result is Void; the features fragment is refreshed from whether a session still
			// exists.
			updateFeaturesFragment(mUserManagementApi.getCurrentSession() != null);
			getLoaderManager().destroyLoader(R.id.loader_update_user_profile);
		}

		@Override
		public void onLoaderReset(android.content.Loader<Void> loader) {
		}
	}
	

	/**
	 * This sets the parameters of time and battery usage we use in the Geo fence periodic update methods.  
	 */
	private void setupLocationVariables() {
		// Sets a 30 second interval, a 1 second fastest interval and high accuracy. It must run
		// before anything that calls setRequestUpdates because it creates mEditor. The flag is
		// reset to false on every create, so a value left true by an earlier instance does not
		// start updates by itself.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
		mPrefs = getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
		initGoogleApiClient();
		buildWelcomeDialog();
		setRequestUpdates(false);
	}
	
	/**
	 * Builds the welcome dialog with the gameday or non-gameday message; confirming it unlocks the day's
	 * locker item on a gameday, and otherwise opens the user's content.
	 */
	private void buildWelcomeDialog() {
		// The message is picked once, when onCreate builds the dialog, from the gameday state at
		// that time.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();
		boolean isgameday = AttStadiumApplication.isGameday();
		String message;
		if(isgameday){
			message = appConfig.getWelcomeMessageGameday();
		}else{
			message = appConfig.getWelcomeMessageNonGameday();
		}
		builder.setMessage(message);
		// The gameday test inside the click handler runs at click time, so it can differ from the
		// one that picked the message.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On a gameday confirming unlocks the day's locker item; otherwise it opens the
				// user's content through the same login checks as the menu.
				if (AttStadiumApplication.isGameday()) {
					ActivityAnimationHelper.startActivity(FanZoneActivity.this, new Intent(mContext, MyContentDownloadActivity.class));
				} else {
					showMyContent();
				}
				dialog.dismiss();
			}
		});
		// Create the AlertDialog object
		mWelcomeDialog = builder.create();
	}
	
	/**
	 * This is a dialog option that will pop up to inform a user that they are in the stadium.
	 */
	private void showWelcomeDialog() {
			// The same dialog object is reused, so this check prevents a second show while it is
			// on screen.
			if (!mWelcomeDialog.isShowing()) {
			mWelcomeDialog.show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Failures are only logged; no resolution is attempted.
		Log.d("FanZone","onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d("FanZone","onConnected updates requested " + isRequestingUpdates());
		// The last location may be null before any fix; it is stored whether or not updates are
		// requested.
		mLastKnowLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// Picks up a request made while the client was still connecting, such as the one from
		// checkIfLoggedIn in onCreate.
		if (isRequestingUpdates()) {
			checkCurrentLocation();
			startPeriodicUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("FanZone","onDisconnected: " + String.valueOf(cause));
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("FanZone","onLocationChanged " + location.toString());
		// Each new fix reruns the stadium check, which stops updates once the user is inside.
		mLastKnowLocation = location;
		checkCurrentLocation();
	}
	
	private void showLocationRequestDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.location_request_dialog_title);
		builder.setMessage(R.string.location_request_dialog_message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(callGPSSettingIntent, REQUEST_CODE_LOCATION);
			}
		});
		// Create the AlertDialog object and show it
		builder.create().show();
	}
	
	private boolean isGPSEnabled(){
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
	    // Either the GPS or the network provider is enough to count as enabled.
	    if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	        enabled = true;
	    }
	    Log.d("FanZone","isGPSEnabled " + enabled);
	    return enabled;
	}
	
	/**
	 * Starts location updates, used to show the welcome dialog at most once per day when the user is inside the stadium.
	 */
	private void startPeriodicUpdates() {
		Log.d("FanZone","startPeriodicUpdates");
		// The flag is set before the connection test, so a call made while disconnected is carried
		// out later by onConnected.
		setRequestUpdates(true);
		if(mGoogleApiClient.isConnected()){
			// Checks the last known location at once instead of waiting up to 30 seconds for the
			// first update.
			checkCurrentLocation();
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}else{
			Log.d("FanZone","location client wasn't connected requesting updates " + isRequestingUpdates());
		}
		
	}
	
	/**
	 * This is called to end the location updates from google services
	 */
	private void stopPeriodicUpdates() {
		Log.d("FanZone","stopPeriodicUpdates");
		// Clears the flag even when disconnected, so a later onConnected does not restart updates.
		setRequestUpdates(false);
		if(mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	
	private void checkCurrentLocation(){
		Log.d("FanZone","checkCurrentLocation");
		// Being inside stops updates whether or not the dialog shows today; outside, updates keep
		// running.
		if (AttStadiumApplication.getInstance().isInsideAttStadium(mLastKnowLocation)) {
			Log.d("FanZone","welcome dialog");
			// show dialog at most once per day
			if(mPrefs.contains(KEY_LAST_DIALOG_DATE)){
				// contains was checked first, so the default is never used. For example, if it was
				// last shown on day 100 and today is day 101 of the same year, the days differ, so
				// the time is stored and the dialog shows; a second check on day 101 finds the
				// same day and shows nothing.
				long timestamp = mPrefs.getLong(KEY_LAST_DIALOG_DATE, new Date().getTime());
				Date oldDate = new Date(timestamp);
				Date newDate = new Date();
				boolean sameDay = isSameDay(oldDate, newDate);
				if (!sameDay) {
					Log.d("FanZone","it wasn't same day, showing dialog");
					mEditor.putLong(KEY_LAST_DIALOG_DATE, new Date().getTime());
					mEditor.commit();
					showWelcomeDialog();
				} else {
					Log.d("FanZone","it was same day, not showing dialog");
					// already showed the dialog
				}
			}else{
				Log.d("FanZone","first game day dialog, showing dialog");
				mEditor.putLong(KEY_LAST_DIALOG_DATE, new Date().getTime());
				mEditor.commit();
				showWelcomeDialog();
			}
			stopPeriodicUpdates();
		}
	}
	
	/**
	 * Two dates count as the same day when both year and day of year match in the default time
	 * zone; 31 December and the following 1 January differ.
	 */
	private boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		boolean sameDay = cal1.get(Calendar.YEAR) == cal2
		.get(Calendar.YEAR)
		&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
		.get(Calendar.DAY_OF_YEAR);

		return sameDay;
	}
	
	private void setRequestUpdates(boolean updatesRequested) {
		// commit writes synchronously, so isRequestingUpdates reads the new value at once.
		mEditor.putBoolean(KEY_UPDATES_REQUESTED, updatesRequested);
		mEditor.commit();
	}
	

	private boolean isRequestingUpdates() {
		return mPrefs.getBoolean(KEY_UPDATES_REQUESTED, false);
	}

	@Override
	public void onVideosSelected() {
		// Videos need the user inside by last known location on a day that isNonGameDay rejects.
		if(AttStadiumApplication.getInstance().isInsideAttStadium(mLastKnowLocation) && !AttStadiumApplication.isNonGameDay()){
			ActivityAnimationHelper.startActivity(this, VideosActivity.getStartIntent(this));
		}else{
			ActivityAnimationHelper.startActivity(this, InactiveFeatureActivity.getInstance(this, InactiveFeatureActivity.TYPE_VIDEO));
		}
		
	}
	
	/**
	 * This is the initialized/registered loader that unlocks the game day locker content
	 */
	private android.support.v4.app.LoaderManager.LoaderCallbacks<LockerContent> mUnlockContentLoader = new android.support.v4.app.LoaderManager.LoaderCallbacks<LockerContent>() {

		@Override
		public Loader<LockerContent> onCreateLoader(int id, Bundle args) {
			// Unlocks content for the current gameday event id; the result may be null.
			return new UnlockLockerContentLoader(mContext, AttStadiumApplication.getGameDayEventID());
		}

		@Override
		public void onLoadFinished(Loader<LockerContent> loader, LockerContent lockerContent) {
			String downloadUrl = null;
			if(lockerContent != null){
				// Picks the image URL for the screen density: 240 dpi uses hdpi, 320 xhdpi, 480
				// and 640 both xxhdpi, and 160 or any other value, such as 420, uses mdpi.
				switch (getResources().getDisplayMetrics().densityDpi) {
			        case DisplayMetrics.DENSITY_HIGH:
			        	downloadUrl = lockerContent.getHdpiUrl();
			            break;
			        case DisplayMetrics.DENSITY_XHIGH:
			        	downloadUrl = lockerContent.getXhdpiUrl();
			            break;
			        case DisplayMetrics.DENSITY_XXHIGH:
			        case DisplayMetrics.DENSITY_XXXHIGH:
			        	downloadUrl = lockerContent.getXxhdpiUrl();
			            break;
			        case DisplayMetrics.DENSITY_MEDIUM:
			        default:
			        	downloadUrl = lockerContent.getMdpiURL();
			        	break;
				}
				// Stored for the download loader, which reads it when created.
				mThumbnailUrl = lockerContent.getthumbnailURL();
			}
			if(downloadUrl != null){
				// Picasso reports to target, whose callbacks start the download loader with or
				// without the bitmap.
				Picasso.with(mContext).load(downloadUrl).into(target);
			} else {
				// Without a URL the download loader starts at once; otherwise it starts once the
				// image has loaded or failed.
				getSupportLoaderManager().initLoader(1, null, mDownloadContentLoader);
			}
		}
		

		@Override
		public void onLoaderReset(Loader<LockerContent> loader) {
		}
	};
	
	/**
	 * This is the initialized/registered loader that starts the download of the locker content
	 */
	private android.support.v4.app.LoaderManager.LoaderCallbacks<String> mDownloadContentLoader = new android.support.v4.app.LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// Reads mThumbnailUrl and mBitmap when created, so it must start only after the unlock
			// result and the Picasso callback; with id 1 and initLoader, a second call reuses the
			// existing loader.
			return new DownloadLockerContentLoader(mContext, AttStadiumApplication.getGameDayEventID(), mThumbnailUrl, mBitmap);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String errorMessage) {
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
			//nothing to do here
		}		
	};
	
	/**
	 * Picasso target that keeps the downloaded locker image for the download loader
	 */
	private Target target = new Target() {

		// Held in a field because Picasso keeps targets only weakly, so a local target could be
		// collected before a callback arrives; a failure starts the same download loader with
		// mBitmap still null.
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			getSupportLoaderManager().initLoader(1, null, mDownloadContentLoader);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Stored before the loader starts, because the loader takes mBitmap when it is
			// created.
			mBitmap = bitmap;
			getSupportLoaderManager().initLoader(1, null, mDownloadContentLoader);
		}
	};
	
}
