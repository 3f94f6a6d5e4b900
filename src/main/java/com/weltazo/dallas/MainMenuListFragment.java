/*
 * Main menu of the stadium guide. On creation it starts a WFInitializer and shows its progress in
 * a "loading" dialog and its failures in ErrorDialogs; list clicks stay blocked until the
 * completion handler sets done. Clicks then open the map, seat directions, amenities, food list or
 * profile screen, each replacing the weltazo_fragment container and pushing a back stack entry
 * above the MAIN_MENU entry. The seat section comes from the user profile and must have been saved
 * within one day; its coordinates seed RawPathCalculator. The static mode decides what a double
 * tap on the map does, and the "weltazo" preferences hold the content refresh timestamp, data
 * version and accessibility choice.
 */
package com.weltazo.dallas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.dallas.content.FacilityListFragment;
import com.weltazo.dallas.content.FacilityWebView;
import com.weltazo.dallas.content.MacAddressDialogFragment;
import com.weltazo.dallas.content.WhatsHere;
import com.weltazo.dallas.seats.Section;
import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.dallas.utils.FontsUtil;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.directions.Path;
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
 * The host activity drives this fragment through the static show, hide and onBackPressed helpers;
 * cleanUp is the CleanUpWeltazo hook that hide calls.
 */
public class MainMenuListFragment extends ListFragment implements
		CleanUpWeltazo {
	private static final String LOG_TAG = MainMenuListFragment.class
			.getSimpleName();

	/**
	 * Read only by doubleTapListener: NearMe and FindNearMe open the facility list, StadiumMap
	 * asks the map for directions to its end point, and the other values make a double tap do
	 * nothing.
	 */
	public enum Mode {
		None, StadiumMap, ParkingMap, FindNearMe, ShowAllOnMap, NearMe;
	}

	public static final String MAIN_MENU = "mainMenu";
	public static final String WELTAZO_FRAGMENT = "weltazoFragment";
	public final static String STADIUM_MAP_FRAGMENT_TAG = "mapFragment";
	/**
	 * Request code handed to the Play services error dialog in show.
	 */
	public static final int REQUEST_SDK_ERROR = 5192;
	private static final String USER_ACCESSIBILITY_SETTING = "user_accessibility";
	/**
	 * Preference key for the epoch-millisecond time of the last run that included the CONTENT
	 * task; when it is absent the default 0 makes the one-day check pass.
	 */
	private static final String LAST_CONTENT_UPDATE = "lastContentUpdate";

	private static final boolean DEBUG = false;
	/**
	 * Static, so a value set by setMode or by a menu click outlives any single fragment instance
	 * and is what the double-tap listener sees.
	 */
	private static Mode mode = Mode.None;
	private WFInitializer init;
	private boolean done = false;
	private Object updateLock = new Object();
	private String currentSection = null;
	private SharedPreferences preferences;
	private CheckBox accessibilityCheckBox;
	private ArrayList<String> tags;
	
	/**
	 * Compared with the stored version in onCreate; a stored value below this (0 when never
	 * written) forces the full download even within a day, so raising it forces one refresh on the
	 * next launch.
	 */
	private static final int VERSION = 10;
    private static final String VERSION_KEY = "version";

	/**
	 * One day in milliseconds -> 24 * 60 * 60 * 1000
	 */
	private static final long ONE_DAY_IN_MILLISECONDS = 86400000;

	/**
	 * Looked up in the activity's view hierarchy rather than in this fragment's inflated layout.
	 */
	private TextView version;

	/**
	 * Without a usable Play services install it shows the library's error dialog and finishes the
	 * activity when that dialog is dismissed; otherwise it clears the back stack and installs a
	 * fresh menu under the MAIN_MENU tag and back stack name, which clearStack and hide later pop
	 * back to.
	 */
	public static void show(final FragmentActivity parent) {
		int isGMSAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(parent);
		if (isGMSAvailable != ConnectionResult.SUCCESS) {
			final Dialog result = GooglePlayServicesUtil.getErrorDialog(
					isGMSAvailable, parent, REQUEST_SDK_ERROR);
			result.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					parent.finish();
				}
			});
			result.show();
		} else {
			FragmentManager fm = parent.getSupportFragmentManager();
			// popBackStackImmediate pops synchronously, so the count drops on each pass and the
			// loop stops once the stack is empty.
			while (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			}
			fm.beginTransaction()
					.replace(R.id.weltazo_fragment, new MainMenuListFragment(),
							MAIN_MENU).addToBackStack(MAIN_MENU).commit();
		}
	}

	/**
	 * When the menu is on screen, cleanUp cancels an unfinished initializer and pops back to it;
	 * otherwise the stack is popped down to the MAIN_MENU entry, keeping that entry because the
	 * flag is 0. The library session ends in both cases.
	 */
	public static void hide(FragmentManager fm) {
		Fragment fragment = fm.findFragmentById(R.id.weltazo_fragment);
		if (fragment instanceof MainMenuListFragment) {
			try {
				((MainMenuListFragment) fragment).cleanUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			fm.popBackStackImmediate(MAIN_MENU, 0);
		}
		WFInitializer.endSession();
	}

	/**
	 * Finishes the activity when the container is empty or holds the menu, lets a facility list
	 * handle back itself, and does nothing for other fragments; it returns false in every case.
	 */
	public static boolean onBackPressed(FragmentActivity parent) {
		Fragment currentFragment = parent.getSupportFragmentManager()
				.findFragmentById(R.id.weltazo_fragment);
		if (currentFragment == null) {
			parent.finish();
		} else if (currentFragment instanceof MainMenuListFragment) {
			parent.finish();
		} else if (currentFragment instanceof FacilityListFragment) {
			((FacilityListFragment) currentFragment).onBackPressed();
		}
		return false;
	}

	/**
	 * Lets every disk and network call run on the calling thread; the SDK check is needed because
	 * StrictMode does not exist below Gingerbread.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void disableStrictMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Points the library's static drawable ids at this app's resources; onCreate runs it before
	 * WFInitializer.init so markers and paths use these icons.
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

	public static void setMode(Mode mode) {
		MainMenuListFragment.mode = mode;
	}

	public MainMenuListFragment() {
	}

	/**
	 * Builds the label as the package versionName, a dot and the BUILD_NUMBER meta-data value, so
	 * versionName "2.1" with build "45" reads as the version string followed by "2.1.45".
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Activity activity = this.getActivity();
		version = (TextView) activity.findViewById(R.id.version_info);
		String versionName = null;
		try {
			ApplicationInfo ai = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			Context context = activity.getApplicationContext();

			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName
					+ "." + ai.metaData.getString("com.weltazo.dallas.BUILD_NUMBER");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText(getString(R.string.version) + versionName);

	}

	/**
	 * Order matters: the back stack is cleared, drawables and the library are set up, the task
	 * list is chosen from the stored refresh data, and the initializer is started with its
	 * handlers attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clearBackStack();
		setupAPI();

		WFInitializer.init(getActivity(), null);
		// INITIALIZATION runs on every launch; the download tasks are appended only when the
		// refresh check below passes.
		final List<WFInitializer.Tasks> tasksToRun = new ArrayList<WFInitializer.Tasks>();
		tasksToRun.add(WFInitializer.Tasks.INITIALIZATION);

		preferences = getActivity().getSharedPreferences(
				"weltazo", Context.MODE_PRIVATE);
		Date now = new Date();
		long lastContentUpdate = preferences.getLong(LAST_CONTENT_UPDATE, 0);
		Calendar cNow = Calendar.getInstance();
		cNow.setTime(now);
		// Example: stored 100,000,000 ms and now 190,000,000 ms give 90,000,000, which exceeds
		// 86,400,000, so the download tasks are queued.
		long timeDifference = cNow.getTimeInMillis() - lastContentUpdate;
		int currentVersion = preferences.getInt(VERSION_KEY, 0);
		if (timeDifference > ONE_DAY_IN_MILLISECONDS
				|| currentVersion < VERSION) {
			tasksToRun.add(WFInitializer.Tasks.BUILDING);
			tasksToRun.add(WFInitializer.Tasks.MAP);
			tasksToRun.add(WFInitializer.Tasks.CONTENT);
			tasksToRun.add(WFInitializer.Tasks.CELL);
			// The timestamp and version are written when the tasks finish, not when they are
			// queued.
		}

		init = new WFInitializer(getActivity().getApplication(),
				Globals.DALLAS_STADIUM_LATITUDE,
				Globals.DALLAS_STADIUM_LONGITUDE, tasksToRun);
		init.start();
		init.setCompletionHandler(new WFInitializer.CompletionHandler() {
			@Override
			public void onCompletion() {
				// Only runs that queued CONTENT reset the timestamp and version, so a launch that
				// did just INITIALIZATION does not push the next refresh back by a day.
				if (tasksToRun.contains(WFInitializer.Tasks.CONTENT)) {
					preferences.edit()
							.putLong(LAST_CONTENT_UPDATE, System.currentTimeMillis())
							.putInt(VERSION_KEY, VERSION).commit();
				}
				// getSection returns "" and switches to the profile screen when the seat is unset
				// or older than a day; in that case the path calculator is not seeded here.
				String sectionName = getSection();
				if (!sectionName.equals("")) {
					SeatManifestDatabase databaseL = new SeatManifestDatabase(
							getActivity());
					Section section = databaseL.getSection(sectionName);
					databaseL.close();

					RawPathCalculator.initWithCoordinates(getActivity(),
							 section.xCoordinate, section.yCoordinate,
														  section.floor);
				}
				// Set last, after the seat seeding, and read by onListItemClick to let menu
				// actions through.
				done = true;
			}
		});
		init.setErrorHandler(new WFInitializer.ErrorHandler() {
			@Override
			public void onError(WFInitializer.Error error, String message) {
				// Connection, request and parse failures share the no_connection message.
				if (error == WFInitializer.Error.NO_CONNECTION
						|| error == WFInitializer.Error.CANNOT_MAKE_REQUEST
						|| error == WFInitializer.Error.CANNOT_PARSE_PROTOBUF) {
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.no_connection).show(
									getFragmentManager());
				} else if (error == WFInitializer.Error.WIFI_OFF) {
					// Wi-Fi being off is not reported to the user
				} else if (error == WFInitializer.Error.GPS_OFF) {
					// GPS being off also reuses the no_connection text.
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.no_connection).show(
									getFragmentManager());
				} else if (error == WFInitializer.Error.NO_LOCATION) {
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.no_location).show(
									getFragmentManager());
				} else if (error == WFInitializer.Error.WIFI_SCAN_TIMEOUT) {
					// setFinishActivityOnDissmis(false) keeps the activity open when this dialog
					// is dismissed, unlike the other dialogs, which use the builder's default.
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.wifi_scan_timeout)
							.setTitle(R.string.locating_problem)
							.setFinishActivityOnDissmis(false)
							.show(getFragmentManager());
				} else {
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.unknown_error).show(
									getFragmentManager());
				}
			}
		});
		init.setProgressUpdateHandler(new WFInitializer.ProgressUpdateHandler() {
			@Override
			public void onProgressUpdated(WFInitializer.Progress progressUpdate) {
				// Steps that carry a message update the loading dialog under updateLock so
				// overlapping callbacks change it one at a time; the steps with empty blocks leave
				// the current text as it is.
				if (progressUpdate == WFInitializer.Progress.SETUP) {
					synchronized (updateLock) {
						updateInitProgress(R.string.getting_wifi_scans);
					}
				} else if (progressUpdate == WFInitializer.Progress.CHECKING_WIFI) {
					// no progress text for this step
				} else if (progressUpdate == WFInitializer.Progress.CHECKING_CONNECTION) {
					synchronized (updateLock) {
						updateInitProgress(R.string.checking_connection);
					}
				} else if (progressUpdate == WFInitializer.Progress.GETTING_GPS) {
					synchronized (updateLock) {
						updateInitProgress(R.string.getting_gps);
					}
				} else if (progressUpdate == WFInitializer.Progress.GETTING_COARSE_LOCATION) {
					synchronized (updateLock) {
					}
				} else if (progressUpdate == WFInitializer.Progress.DOWNLOAD_CONTENT) {
					synchronized (updateLock) {
						updateInitProgress(R.string.updating_content);
					}
				} else if (progressUpdate == WFInitializer.Progress.REFINING_POSITION) {
					synchronized (updateLock) {
					}
				} else if (progressUpdate == WFInitializer.Progress.LOAD_COMPLETE) {
					synchronized (updateLock) {
						// A negative id tells updateInitProgress to remove the dialog once loading
						// is complete.
						updateInitProgress(-1);
					}
				} else if (progressUpdate == WFInitializer.Progress.WFIF_SCAN_TIMEOUT) {
					new ErrorDialog.Builder(getActivity())
							.setText(R.string.wifi_scan_timeout)
							.setTitle(R.string.locating_problem)
							.setFinishActivityOnDissmis(false)
							.show(getFragmentManager());
				}
			}

			// Pending transactions are run first so that a dialog shown by the previous call can
			// be found by its "loading" tag. A negative id removes that dialog, a positive id
			// changes its text, and with no dialog a new one is shown carrying the id in its
			// "text" argument.
			private void updateInitProgress(int stringResId) {
				getFragmentManager().executePendingTransactions();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				LoadingDialogueFragment existingDialogue = (LoadingDialogueFragment) getFragmentManager()
						.findFragmentByTag("loading");
				if (existingDialogue != null && stringResId < 0) {
					ft.remove(existingDialogue);
					ft.commit();
				} else if (existingDialogue != null) {
					existingDialogue.setText(stringResId);
				} else {
					LoadingDialogueFragment
							loadingDialogueFragment = new LoadingDialogueFragment();
					Bundle arguments = new Bundle();
					arguments.putInt("text",
							stringResId);
					loadingDialogueFragment.setArguments(arguments);
					ft = getFragmentManager().beginTransaction();
					loadingDialogueFragment.show(ft, "loading");
				}
			}
		});
	}

	/**
	 * popBackStack is asynchronous, so the count stays the same while the loop runs and one pop is
	 * queued for each entry.
	 */
	private void clearBackStack() {
		for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * The layout is inflated without attaching it; preferences, which setupUserAccessiblityOption
	 * reads, was already set because onCreate runs first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View list = inflater.inflate(R.layout.main_menu_list_fragment, null,
				false);
		setupMainMenuListItems();
		setupUserAccessiblityOption(list);
		return list;
	}

	/**
	 * The saved choice is applied and shown before the change listener is attached, so restoring
	 * it does not write the preference again; afterwards a click anywhere on the row toggles the
	 * box, and the listener applies and saves the new value.
	 */
	private void setupUserAccessiblityOption(View root) {
		accessibilityCheckBox = (CheckBox) root
				.findViewById(R.id.userAccessibilityCheckBox);
		FontsUtil.applyTypefaceBold((TextView) root
				.findViewById(R.id.userAccessibilityText));
		boolean userAccessibility = preferences.getBoolean(
				USER_ACCESSIBILITY_SETTING, false);
		if (userAccessibility) {
			accessibilityCheckBox.setChecked(true);
			setUseElevatorsAndRamps();
		} else {
			accessibilityCheckBox.setChecked(false);
			setUseStairsOnly();
		}
		root.findViewById(R.id.userAccessibilityLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accessibilityCheckBox
								.setChecked(!accessibilityCheckBox.isChecked());

					}
				});
		accessibilityCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setUseElevatorsAndRamps();
							preferences
									.edit()
									.putBoolean(
											USER_ACCESSIBILITY_SETTING, true)
									.commit();
						} else {
							setUseStairsOnly();
							preferences
									.edit()
									.putBoolean(
											USER_ACCESSIBILITY_SETTING, false)
									.commit();
						}

					}
				});

	}

	/**
	 * The third constructor argument is the string id that onListItemClick reads back through
	 * getName to choose an action; header rows pass -1 there, so clicking one matches no branch.
	 */
	private void setupMainMenuListItems() {
		List<MainMenuItem> mainMenuItems = new ArrayList<MainMenuItem>();
		MainMenuItem mapsHeader = new MainMenuItem(R.string.maps_header, -1,
				-1, -1);
		mainMenuItems.add(mapsHeader);
		MainMenuItem stadiumMap = new MainMenuItem(-1, R.drawable.wf_icon_map,
				R.string.stadium_map, R.string.stadium_map_description);
		mainMenuItems.add(stadiumMap);
		MainMenuItem parkingMap = new MainMenuItem(-1,
				R.drawable.wf_icon_parking, R.string.parking_map,
				R.string.parking_map_description);
		mainMenuItems.add(parkingMap);
		MainMenuItem directionsheader = new MainMenuItem(
				R.string.directions_header, -1, -1, -1);
		mainMenuItems.add(directionsheader);
		MainMenuItem directionsToSeat = new MainMenuItem(-1,
				R.drawable.wf_icon_seating, R.string.directions_to_seat,
				R.string.directions_to_seat_description);
		mainMenuItems.add(directionsToSeat);

		MainMenuItem updateSeat = new MainMenuItem(-1,
				R.drawable.wf_icon_seating, R.string.wf_update_seat, R.string.wf_update_seat_description);
		mainMenuItems.add(updateSeat);

		MainMenuItem directionsToStadium = new MainMenuItem(-1,
				R.drawable.wf_icon_traffic, R.string.directions_to_stadium,
				R.string.directions_to_stadium_description);
		mainMenuItems.add(directionsToStadium);
		MainMenuItem amenitiesHeader = new MainMenuItem(R.string.amenities_header,
				-1, -1, -1);
		mainMenuItems.add(amenitiesHeader);

		MainMenuItem amenities = new MainMenuItem(-1,
				R.drawable.wf_icon_checkin, R.string.amenities,
				R.string.amenities_description);
		mainMenuItems.add(amenities);

		MainMenuItem foodAndDrink = new MainMenuItem(-1,
				R.drawable.wf_icon_concessions, R.string.food_and_drink,
				R.string.food_and_drink_description);
		mainMenuItems.add(foodAndDrink);

		MainMenuArrayAdapter adapter = new MainMenuArrayAdapter(getActivity(),
				R.layout.main_menu_item, mainMenuItems);
		setListAdapter(adapter);
	}

	/**
	 * Until initialization finishes every click only shows a toast; afterwards the item's name id
	 * picks the screen to open.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (!done) {
			Toast.makeText(getActivity(), "Not done initializing",
					Toast.LENGTH_SHORT).show();
		} else {
			MainMenuItem item = (MainMenuItem) getListAdapter()
					.getItem(position);
			id = item.getName();
			if (id == R.string.wf__debug_set_macaddress) {
				MacAddressDialogFragment.newInstance().show(getFragmentManager(), "debug");
			} else if (id == R.string.stadium_map) {
				mode = Mode.StadiumMap;
				StadiumMapFragment mapFragment = getMapFragment();
				showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
			} else if (id == R.string.parking_map
					|| id == R.string.directions_to_stadium) {
				mode = Mode.StadiumMap;
				StadiumMapFragment mapFragment = getMapFragment(WFMapEntity.NULL);
				mapFragment.setDestinationSelectorVisible(id == R.string.directions_to_stadium);
				mapFragment.setMapMode(StadiumMapFragment.MapMode.PARKING);
				showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);

			} else if (id == R.string.directions_to_seat) {
				String sectionName = getSection();
				if (!sectionName.equals("")) {
					mode = Mode.StadiumMap;
					// The path calculator is seeded again only when the section differs from the
					// last one used, so repeated taps with the same seat skip the database read.
					if (currentSection == null
							|| !currentSection.equals(sectionName)) {
						SeatManifestDatabase database = new SeatManifestDatabase(
								getActivity());
						Section section = database.getSection(sectionName);
						RawPathCalculator.initWithCoordinates(getActivity(),
								 section.xCoordinate, section.yCoordinate,
														  section.floor);
						database.close();
					}
					currentSection = sectionName;
					StadiumMapFragment mapFragment = getMapFragment();
					mapFragment.setCurrentSection(currentSection);
					// The map fragment is given "My Seat" as its end point, so a double tap in
					// StadiumMap mode asks for directions there.
					mapFragment.setEndPoint("My Seat");
					mapFragment.setDestinationSelectorVisible(true);
					showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
				}
			} else if (id == R.string.wf_update_seat) {
				UserProfileFragment userProfile = new UserProfileFragment();
				showFragment(userProfile, "userProfile");
			} else if (id == R.string.saved_locations) {
				Toast.makeText(getActivity(),
						getString(R.string.saved_locations) + " coming soon.",
						Toast.LENGTH_SHORT).show();
			} else if (id == R.string.amenities) {
				String sectionName = getSection();
				if (!sectionName.equals("")) {
					// Records the section and seeds the path calculator from the seat manifest
					// before the amenities screen opens.
					if (currentSection != sectionName) {
						SeatManifestDatabase database = new SeatManifestDatabase(
								getActivity());
						Section section = database.getSection(sectionName);
						currentSection = sectionName;
						RawPathCalculator.initWithCoordinates(getActivity(),
								 section.xCoordinate, section.yCoordinate,
														  section.floor);
						database.close();
					}
					Fragment whatsHere = new WhatsHere();
					showFragment(whatsHere, "whats_here");
				}
			} else if (id == R.string.food_and_drink) {
				String sectionName = getSection();
				if (!sectionName.equals("")) {
					// Records the section and seeds the path calculator from the seat manifest
					// before the food and drink list opens.
					if (currentSection != sectionName) {
						SeatManifestDatabase database = new SeatManifestDatabase(
								getActivity());
						Section section = database.getSection(sectionName);
						currentSection = sectionName;
						RawPathCalculator.initWithCoordinates(getActivity(),
								 section.xCoordinate, section.yCoordinate,
														  section.floor);
						database.close();
					}
					FacilityListFragment listFragment = FacilityListFragment
							.createFoodDrinksInstance();
					showFragment(listFragment, "foodAndDrink");
				}
			}
		}
	}

	/**
	 * Returns the profile's section, or "" after a toast and a switch to the profile screen when
	 * the section is empty or older than a day; callers treat "" as a reason to stop.
	 */
	private String getSection() {
		UserProfileEntity user = UserProfileEntity.getInstance(getActivity());
		String sectionName = user.getSection();
		if (sectionName.equals("") || !seatInfoUpToOfDate()) {
			Toast.makeText(getActivity(), "Please update your seating information",
					Toast.LENGTH_SHORT).show();
			sectionName = "";
			UserProfileFragment userProfile = new UserProfileFragment();
			showFragment(userProfile, "userProfile");
		}
		return sectionName;
	}

	/**
	 * True when the profile was saved at most 86,400,000 ms ago: saved 23 hours ago passes, saved
	 * 25 hours ago fails.
	 */
	private boolean seatInfoUpToOfDate() {
		Date now = new Date();
		UserProfileEntity userProfile = UserProfileEntity
				.getInstance(getActivity().getApplicationContext());
		Date lastUpdate = userProfile.getLastUpdate();
		Calendar cNow = Calendar.getInstance();
		cNow.setTime(now);
		Calendar cLastUpdate = Calendar.getInstance();
		cLastUpdate.setTime(lastUpdate);
		return (cNow.getTimeInMillis() - cLastUpdate.getTimeInMillis()) <= ONE_DAY_IN_MILLISECONDS;
	}

	/**
	 * Each screen gets its own unnamed back stack entry, so Back returns to the previous screen
	 * and popping to MAIN_MENU removes them all.
	 */
	public void showFragment(Fragment fragment, String name) {
		getFragmentManager().beginTransaction()
				.replace(R.id.weltazo_fragment, fragment, name)
				.addToBackStack("").commit();
	}

	/**
	 * Cancels the initializer only while it is still running, returns to the menu, and resets done
	 * so later clicks are blocked again.
	 */
	@Override
	public void cleanUp() {
		if (init != null && !done) {
			init.cancel();
		}
		clearStack();
		done = false;
	}

	/**
	 * Picks the map from the last location fix: its own map when mapId is positive, the default
	 * floor when the user is outdoors, and otherwise null, in which case the overload uses the
	 * fragment's current map.
	 */
	public StadiumMapFragment getMapFragment() {
		LocationEntity location = ServiceProvider.getLocationProvider()
				.getLastResult();
		WFMapEntity map = null;

		if (location.mapId > 0) {
			map = WFContentProvider.getMap(location.mapId);
		} else if (Globals.userState == MapState.OUTDOOR) {
			map = WFContentProvider.getMapWithFloor(StadiumMapFragment.DEFAULT_FLOOR);
		}

		return getMapFragment(map);
	}

	/**
	 * Reuses a map fragment already registered under the tag, updating its section and resetting
	 * it; otherwise it builds one with map arguments, the section, the double-tap listener and a
	 * handler for indoor item clicks. A non-null map then replaces EXTRA_MAP in the arguments, and
	 * STADIUM mode is always set, so callers that want another mode set it after this call.
	 */
	public StadiumMapFragment getMapFragment(WFMapEntity map) {
		StadiumMapFragment mapFragment = (StadiumMapFragment) getFragmentManager()
				.findFragmentByTag(STADIUM_MAP_FRAGMENT_TAG);
		if (mapFragment != null) {
			mapFragment.setCurrentSection(getSection());
			mapFragment.reset();
		} else {
			mapFragment = new StadiumMapFragment();
			MapActivityBundleBuilder builder = new MapActivityBundleBuilder();
			builder.setMap(map != null ? map
								   : mapFragment.getCurrentMap());
			mapFragment.setArguments(builder.build());
			mapFragment.setCurrentSection(getSection());
			mapFragment.setOnDoubleTapListener(doubleTapListener);
			mapFragment.setOnIndoorItemClick(new OnItemClick() {

				@Override
				public void click(WFSubContent content) {
					// Pops the map entry first so that the facility page replaces the map on the
					// stack; the "clear_stack" flag goes to that page in its arguments.
					getFragmentManager().popBackStackImmediate();
					FacilityWebView facilityWebView = new FacilityWebView();
					Bundle arguments = new Bundle();
					arguments.putSerializable("facility", content);
					arguments.putSerializable("clear_stack", true);
					facilityWebView.setArguments(arguments);
					showFragment(facilityWebView, "facilityWebView");
				}
			});

		}
		if (map != null) {
			Bundle args = mapFragment.getArguments();
			args.putSerializable(MapActivityBundleBuilder.EXTRA_MAP, map);
		}
		mapFragment.setMapMode(StadiumMapFragment.MapMode.STADIUM);
		return mapFragment;
	}

	/**
	 * Pops every entry above the MAIN_MENU entry and keeps the menu itself.
	 */
	public void clearStack() {
		getFragmentManager().popBackStackImmediate(MAIN_MENU, 0);
	}

	/**
	 * Opens the map with the given content items as overlays.
	 */
	public void showOverlays(List<? extends WFSubContent> overlays) {
		StadiumMapFragment mapFragment = getMapFragment();
		mapFragment.setItems(overlays);
		showFragment(mapFragment, STADIUM_MAP_FRAGMENT_TAG);
	}

	/**
	 * Accessible routing excludes stairs and escalators, so paths use elevators and the remaining
	 * portal types.
	 */
	private void setUseElevatorsAndRamps() {
		List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
		excludedPortalTypes.add(Path.PortalType.STAIRS);
		excludedPortalTypes.add(Path.PortalType.ESCALATOR);
		Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
	}

	/**
	 * Only elevators are excluded here, so escalators stay allowed in this mode.
	 */
	private void setUseStairsOnly() {
		List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
		excludedPortalTypes.add(Path.PortalType.ELEVATOR);
		Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
	}

	/**
	 * Stored for handleNearMe, which passes the list to the facility list as "tags_list"; it stays
	 * null until this is called.
	 */
	public void setTags(final ArrayList<String> tags) {
		this.tags = tags;
	}

	/**
	 * Looks up the map fragment by tag at tap time instead of holding a reference, so it acts on
	 * whichever instance is registered.
	 */
	private final WFDoubleTapListener doubleTapListener = new WFDoubleTapListener() {
		@Override
		public void doubleTap() {
			if (mode == Mode.NearMe || mode == Mode.FindNearMe) {
				handleNearMe();
			} else if (mode == Mode.StadiumMap) {
				StadiumMapFragment mapFragment = (StadiumMapFragment) getFragmentManager()
						.findFragmentByTag(STADIUM_MAP_FRAGMENT_TAG);
				mapFragment.directionToEndPoint();
			}
		}
	};

	/**
	 * Pops one back stack entry, or two in FindNearMe mode, then shows the facility list, reusing
	 * an existing "facility_list" fragment, with the tags and "calculate_distance" set. The last
	 * line goes through getMapFragment(null), which resets a registered map fragment and turns its
	 * double-tap hint off.
	 */
	public void handleNearMe() {
		getFragmentManager().popBackStackImmediate();
		if (mode == Mode.FindNearMe) {
			getFragmentManager().popBackStackImmediate();
		}
		Fragment fragment = getFragmentManager().findFragmentByTag("facility_list");
		if (fragment == null) {
			fragment = new FacilityListFragment();
		}
		Bundle arguments = new Bundle();
		arguments.putStringArrayList("tags_list", tags);
		arguments.putSerializable("calculate_distance", true);
		fragment.setArguments(arguments);
		showFragment(fragment, "facility_list");
		getMapFragment(null).setShowDoubleTapInstructions(false);
	}
}
