/*
 * Shared base for the feedback-flow screens. Each subclass gets the platform-appropriate theme,
 * and a store filled from an on-disk JSON cache when nothing is loaded yet. It also gets an
 * optional keep-screen-on flag, analytics sessions between onStart and onStop, and matching slide
 * transitions on every startActivity and finish. RoboGuice injects the store and Gson parser. The
 * helpers read the current screen's Snitchable and metadata from intent extras, and the recent
 * list and tour flag from preferences.
 */
package com.dallemex.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.dallemex.lib.R;
import com.dallemex.lib.api.ApplicationData;
import com.dallemex.lib.api.Snitchable;
import com.dallemex.lib.api.SnitchableList;
import com.dallemex.lib.api.SnitchableMetadata;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.base.Charsets;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base for all Activities involved in the user snitch flow.
 */
public abstract class SnitchFlowActivity extends RoboFragmentActivity {

	public static final float SPINNER_TEXT_SIZE = 18;
	/**
	 * Preference and extra keys shared by subclasses; USER_STAT_EARNED_STAR is also passed as an
	 * intent extra from ThankYouActivity to the start screen.
	 */
	public static final String USER_STAT_NUM_SNITCHES = "numSnitches";
	public static final String USER_STAT_NUM_SNITCH_POINTS = "numSnitchPoints";
	public static final String USER_STAT_NUM_STARS = "numStars";
	public static final String USER_STAT_NUM_HEROES_MADE = "numHeroesMade";
	public static final String USER_STAT_POINTS_UNTIL_NEXT_LEVEL = "pointsUntilNextLevel";
	public static final String USER_STAT_EARNED_STAR = "earnedStar";
	public static final String HAS_SEEN_APPTOUR = "hasSeenAppTour";
	public static final String RECENT_SNITCHABLES = "recent_snitchables";

	/**
	 * Used as a preference key in onCreate rather than as an intent extra.
	 */
	public static final String EXTRA_SCREEN_ALWAYS_ON = "screen_always_on";
	public static final String EXTRA_SNITCHABLE = "snitchable";
	public static final String EXTRA_METADATA = "metadata";
	// marks if this activity is started as part of the initial creation of the Snitch flow
	public static final String EXTRA_START_SNITCH = "start_snitch";
	// dallemex entity to load
	public static final String EXTRA_ENTITY_ID = "entity_id";
	public static final String EXTRA_SEARCH_NAME = "search_name";
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LON = "lon";

	/**
	 * Name of an optional file in app-private storage that ThankYouActivity decodes as its logo.
	 */
	public static final String LOGO_FILE_NAME = "logo.png";
	public static final String TAG = "Dallemex";

	/**
	 * When false, screens opened or closed from here appear without the incoming slide; the
	 * outgoing slide still plays.
	 */
	private boolean useAnimation = true;
	@Inject protected ApplicationDataStore store;
	@Inject protected Gson parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme runs before super.onCreate so the theme is in place before the window and any
		// views are created.
		usePlatformAppropriateTheme();
		// RoboFragmentActivity injects store and parser during this call, so
		// readCachedApplicationData and any helper using them must come after it.
		super.onCreate(savedInstanceState);

		// If the API data is not available, read cached data from disk.
		readCachedApplicationData();

		// The "com.dallemex.lib" file is opened in mode 0 (private). The same file holds the
		// app-tour flag and the entity id that SnitchStartActivity persists, so it is separate
		// from the default preferences used by getSnitchableList.
		SharedPreferences settings = getSharedPreferences("com.dallemex.lib", 0);
		boolean isScreenAlwaysOn = settings.getBoolean(EXTRA_SCREEN_ALWAYS_ON, false);

		if(isScreenAlwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// overridePendingTransition takes effect only right after startActivity or finish, so it
		// follows the super call; this applies to every launch from a subclass, chooser intents
		// included.
		super.startActivity(intent);
		if(getUseAnimation())
			overridePendingTransition(R.anim.dallemex_slide_in_right, R.anim.dallemex_slide_out_left);
		else
			overridePendingTransition(R.anim.dallemex_no_animation, R.anim.dallemex_slide_out_left);
	}
		
	@Override
	public void finish() {
		super.finish();
		// Reverse of startActivity: the previous screen slides in from the left while this one
		// leaves to the right.
		if(getUseAnimation())
			overridePendingTransition(R.anim.dallemex_slide_in_left, R.anim.dallemex_slide_out_right);
		else
			overridePendingTransition(R.anim.dallemex_no_animation, R.anim.dallemex_slide_out_right);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Both tracking services are gated by one boolean resource, and onStop checks the same
        // flag, so each session start has a matching end.
        if(shouldUseGoogleAnalytics()){
            EasyTracker.getInstance(this).activityStart(this);
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(shouldUseGoogleAnalytics()){
            EasyTracker.getInstance(this).activityStop(this);
            FlurryAgent.onEndSession(this);
        }
    }

    protected boolean shouldUseGoogleAnalytics(){
        return getResources().getBoolean(R.bool.dallemex_enable_google_analytics);
    }

	// Helpers to make actionBar compatible to pre-Honeycomb devices.
	private void usePlatformAppropriateTheme() {
		if(actionBarAvailable()) {
			setTheme(R.style.Dallemex_Theme);
		}
		else {
			setTheme(R.style.Dallemex_OldTheme);
		}
	}

	protected boolean shouldShowSnitchFlowTitle() {
		return getResources().getBoolean(R.bool.dallemex_enable_snitch_flow_titles);
	}

	protected boolean shouldAutoCloseThankYouActivity() {
		return getResources().getBoolean(R.bool.dallemex_autoclose_thank_you_activity);
	}

	/**
	 * Returns null when the intent has no such extra; subclasses such as TaxonomyActivity
	 * dereference it at once, so those screens must be launched with EXTRA_SNITCHABLE.
	 */
	protected Snitchable getSnitchable() {
		return (Snitchable) getIntent().getSerializableExtra(EXTRA_SNITCHABLE);
	}

	protected SnitchableMetadata getMetadata() {
		return (SnitchableMetadata) getIntent().getSerializableExtra(EXTRA_METADATA);
	}

	private void readCachedApplicationData() {
		// Only fills an empty store, so data already set by SnitchStartActivity's fetch is not
		// replaced by the cached copy.
		if(!store.hasData()) {
			try {
				// openFileInput throws FileNotFoundException when no cache exists yet; that case
				// is swallowed below and the store stays empty. Gson's own parse exceptions are
				// not caught and leave onCreate.
				InputStreamReader reader = new InputStreamReader(openFileInput(ApplicationData.CACHE_FILE_NAME), Charsets.UTF_8);
				try {
					store.setData(new Gson().fromJson(reader, ApplicationData.class));
				} finally {
					try {
						// Close errors are ignored; by this point the parse has either finished or
						// already thrown.
						reader.close();
					} catch (IOException e) {
						// noop
					}
				}
			} catch (FileNotFoundException e) {
				// noop
			}
		}
	}

	protected boolean actionBarAvailable() {
		// Honeycomb is the first release with the framework action bar; older devices get the old
		// theme and subclasses skip getActionBar().
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The recent list lives in the default preferences, not the "com.dallemex.lib" file. A
	 * missing entry parses "{}" into an empty SnitchableList.
	 */
	protected SnitchableList getSnitchableList() {
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(this);
		return parser.fromJson(settings.getString(SnitchFlowActivity.RECENT_SNITCHABLES, "{}"), SnitchableList.class);
	}

	protected void setUseAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
	}

	public boolean getUseAnimation() {
		return useAnimation;
	}

	/**
	 * Reads the same private preference file as onCreate; false until something stores true under
	 * HAS_SEEN_APPTOUR.
	 */
	protected boolean hasSeenAppTour(){
		SharedPreferences settings = getSharedPreferences("com.dallemex.lib", 0);
		return settings.getBoolean(HAS_SEEN_APPTOUR, false);
	}

}
