/*
 * Runs a venue map screen on top of WFMapFragment. When the library reports an indoor, outdoor or
 * floor switch, updateViews shows the matching container, title, floor switcher and destination
 * selector. Route requests from the selector, or from clicks on outdoor content, go either through
 * PathBuilder or, for parking lots, through DirectionToStadiumRouter using the last outdoor
 * location. Every finished route goes through setPath, which replaces the drawn paths and
 * remembers the path for later view updates. Destination lists are rebuilt from seat entrances,
 * venue facilities or parking lots depending on mapMode and currentSection. Setters called before
 * the view exists store their values in fields that onViewCreated and updateViews apply later.
 */
package com.weltazo.dallas;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltazo.dallas.content.DirectionsListFragment;
import com.weltazo.dallas.content.ParkingOverlayItem;
import com.weltazo.dallas.misc.DestinationSelectorLayout;
import com.weltazo.dallas.misc.FloorSwitcherView;
import com.weltazo.dallas.misc.InstructionsLayout;
import com.weltazo.dallas.seats.Entrance;
import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.utils.DirectionToStadiumRouter;
import com.weltazo.dallas.utils.ParkingLotsParser;
import com.weltazo.dallas.utils.PathBuilder;
import com.weltazo.dallas.utils.TagToIcon;
import com.weltazo.wflibrary.content.EyeshotItem;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFOutdoorContent;
import com.weltazo.wflibrary.content.WFSubContent;
import com.weltazo.wflibrary.content.WFTag;
import com.weltazo.wflibrary.directions.GoogleOutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.OnItemClick;
import com.weltazo.wflibrary.map.OnOutdoorContentClick;
import com.weltazo.wflibrary.map.OnUserFollowListener;
import com.weltazo.wflibrary.map.WFDoubleTapListener;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.map.WFMapFragment;
import com.weltazo.wflibrary.map.WFMapInitializationListener;
import com.weltazo.wflibrary.map.WFOnFloorSwitchListener;
import com.weltazo.wflibrary.map.WFOnIndoorSwitchListener;
import com.weltazo.wflibrary.map.WFOnMapClick;
import com.weltazo.wflibrary.map.WFOnOutdoorSwitchListener;
import com.weltazo.wflibrary.pathfinder.PathNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StadiumMapFragment extends WFMapFragment implements
        DestinationSelectorLayout.OnDestinationSelectedListener {

    private static final String LOG_TAG = StadiumMapFragment.class
            .getSimpleName();

    /**
     * Passed to PathBuilder as the name of the paths it builds.
     */
    public static final String PATH_NAME = LOG_TAG;

    private static final boolean DEBUG_PARKING_ROUTE = false;
    private static final boolean DEBUG = false;

    public static final int DEFAULT_FLOOR = 4;

    private FloorSwitcherView floorSwitcher;

    private View showDirectionListBar;

    private DestinationSelectorLayout destinationSelector;
    /**
     * Kept so that updateViews can reapply the selector's visibility after views are recreated,
     * not just when the setter runs.
     */
    private boolean showDestinationSelector = false;

    private View followUser;

    /**
     * Stored here because the superclass only receives it once isReady is true, or from
     * onViewCreated.
     */
    private WFDoubleTapListener onDoubleTapListener;
    private boolean showDoubleTapInstruction = false;
    private InstructionsLayout instructionsLayout;

    /**
     * Pending start and end values: updateViews pushes each into the selector once, then clears it
     * to null so it is not applied again.
     */
    private String startPoint = null;
    private String endPoint = null;
    private String currentSection = null;
    private Path displayedPath = null;

    /**
     * Rebuilt by refreshDestinationPoints and handed to the destination selector on every
     * updateViews call.
     */
    private final ArrayList<String> startList = new ArrayList<>();
    private final ArrayList<String> endList = new ArrayList<>();

    /**
     * Holds only the caller's items; parking lots are appended separately each time setItems runs.
     */
    private final List<WFSubContent> overlays = new ArrayList<>();
    /**
     * Parsed lazily on the first refresh that has an Activity, sorted once, then reused for
     * overlays, PathBuilder and the PARKING end list.
     */
    private List<ParkingOverlayItem> parkings = null;

    private View indoorContainer;
    private View outdoorContainer;

    private View titleBar;
    private TextView titleView;

    private DirectionToStadiumRouter directionToStadiumRouter;

    @Override
    public void setOnDoubleTapListener(WFDoubleTapListener listener) {
        this.onDoubleTapListener = listener;
        // Before the view is created, the listener is only stored, and onViewCreated forwards it
        // to the superclass.
        if (isReady) {
            super.setOnDoubleTapListener(listener);
        }
    }

    public enum MapMode {
        STADIUM, PARKING
    }

    private MapMode mapMode = MapMode.STADIUM;

    private OnItemClick onItemClick = null;

    /**
     * Set to true as the last step of onViewCreated, once every listener has been wired.
     */
    private boolean isReady = false;

    @Override
    public void setOnIndoorItemClick(OnItemClick onIndoorItemClick) {
        this.onItemClick = onIndoorItemClick;
    }

    /**
     * Only stores the mode; lists and hints change on the next refreshDestinationPoints and
     * updateViews, and auto-follow is decided in onViewCreated.
     */
    public void setMapMode(MapMode mapMode) {
        this.mapMode = mapMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_api;
    }

    @Override
    public int getIndoorParentId() {
        return R.id.indoor;
    }

    @Override
    public int getOutdoorParentId() {
        return R.id.outdoor;
    }

    public String getCurrentSection() {
        return currentSection;
    }

    /**
     * Null and unchanged values are ignored, so setting section "112" twice rebuilds the lists
     * only once. The entrance list depends on the section.
     */
    public void setCurrentSection(String currentSection) {
        if (currentSection != null) {
            if (this.currentSection == null
                    || !this.currentSection.equals(currentSection)) {
                this.currentSection = currentSection;
                refreshDestinationPoints();
            }
        }
    }

    public void setItems(List<? extends WFSubContent> overlays) {
        // A copy is taken before clearing, because onViewCreated and refreshDestinationPoints pass
        // this.overlays itself; clearing first would empty the argument.
        List<WFSubContent> incoming = overlays != null ? new ArrayList<WFSubContent>(overlays) : null;
        this.overlays.clear();

        List<WFSubContent> modified = new ArrayList<WFSubContent>();
        if (incoming != null) {
            this.overlays.addAll(incoming);
        }
        modified.addAll(this.overlays);
        if (parkings != null) {
            modified.addAll(parkings);
        }

        // The map receives the caller's items first, then the parking lots. For example, 3 items
        // and 5 lots give 8 overlays.
        super.setOverLays(modified);

        // Logos are reapplied because the set of overlay items on the map has just been replaced.
        updateEyeshotItems();

    }

    @Override
    public void onStart() {

        // Views are brought in line with the current map before the superclass starts.
        updateViews();

        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indoorContainer = view.findViewById(R.id.indoor_container);
        outdoorContainer = view.findViewById(R.id.outdoor_container);
        showDirectionListBar = view.findViewById(R.id.show_directions_bar);
        View showDirectionList = view.findViewById(R.id.show_directions_list);
        showDirectionList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bar holding this button is only made visible by updateViews when
                // displayedPath is non-null and has outdoor segments. Only Google outdoor paths
                // open the step list.
                OutdoorPath outdoorPath = displayedPath.getOutdoorPath();
                if (outdoorPath instanceof GoogleOutdoorPath) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    DirectionsListFragment fragment = new DirectionsListFragment();
                    fragment.setPath((GoogleOutdoorPath) outdoorPath);
                    fragmentTransaction.replace(R.id.child_fragment, fragment, DirectionsListFragment.TAG)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        directionToStadiumRouter = new DirectionToStadiumRouter(getActivity());

        followUser = (ImageView) view.findViewById(R.id.follow_user);
        // The follow button is offered only when the smart locator is in use; the follow listener
        // hides it while following is active.
        followUser.setVisibility(ServiceProvider.isSmartLocatorUsed() ? View.VISIBLE: View.GONE);

        followUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floorSwitcher.setExpanded(false);
                startFollowingUser();
            }
        });
        instructionsLayout = (InstructionsLayout) view
                .findViewById(R.id.instructions_layout);

        floorSwitcher = (FloorSwitcherView) view.findViewById(R.id.floor_switcher);
        floorSwitcher.setOnFloorSelectedListener(new FloorSwitcherView.OnFloorSelectedListener() {
            @Override
            public void onFloorSelected(int floorNumber) {
                // Browses the first available map with the chosen floor number; if none matches,
                // nothing happens.
                List<WFMapEntity> maps = getAvailableMaps();
                for (WFMapEntity m : maps) {
                    if (m.getFloorNumber() == floorNumber) {
                        browseMap(m);
                        return;
                    }
                }
            }
        });

        destinationSelector = (DestinationSelectorLayout) view.findViewById(R.id.destination_selector);
        destinationSelector.setOnDestinationSelectedListener(this);

        titleBar = view.findViewById(R.id.map_title_wrapper);
        titleView = (TextView) view.findViewById(R.id.map_title);

        WFOnOutdoorSwitchListener osl = new WFOnOutdoorSwitchListener() {

            @Override
            public void onOutdoorSwitch() {
                updateViews();
            }
        };

        WFOnIndoorSwitchListener isl = new WFOnIndoorSwitchListener() {

            @Override
            public void onIndoorSwitch(WFMapEntity map) {
                updateViews();
            }
        };

        OnOutdoorContentClick ooc = new OnOutdoorContentClick() {

            @Override
            public void onOutdoorContentClicked(WFOutdoorContent c) {
                // Tapping outdoor content treats its title as a parking lot name and routes there.
                removeAllPaths();
                addRouteToParkingLot(c.getTitle());
            }
        };

        WFOnFloorSwitchListener ofs = new WFOnFloorSwitchListener() {

            @Override
            public void onFloorSwitch(WFMapEntity map) {
                // Keeps the switcher in step when the floor changes from the map itself rather
                // than from the switcher.
                floorSwitcher.switchFloor(map.getFloorNumber());
                updateViews();
            }
        };
        OnUserFollowListener oufl = new OnUserFollowListener() {

            @Override
            public void onUserFollowTerminated() {
                followUser.setVisibility(ServiceProvider.isSmartLocatorUsed() ? View.VISIBLE: View.GONE);
            }

            @Override
            public void onUserFollowStarted() {
                followUser.setVisibility(View.GONE);
            }
        };

        OnItemClick oic = new OnItemClick() {

            @Override
            public void click(WFSubContent subContent) {
                if (onItemClick != null) {
                    onItemClick.click(subContent);
                }
            }
        };

        WFOnMapClick omc = new WFOnMapClick() {

            @Override
            public boolean onMapClick() {
                // Any tap on the map collapses the floor switcher.
                floorSwitcher.setExpanded(false);
                return true;
            }
        };

        setOnOutdoorSwitchListener(osl);
        setOnIndoorSwitchListener(isl);
        setOnUserFollowListener(oufl);
        // Registered through super because this class's own setOnIndoorItemClick only stores the
        // callback. The wrapper reads onItemClick at click time, so later setter calls take effect
        // without registering again.
        super.setOnIndoorItemClick(oic);
        setOnOutdoorContentClick(ooc);
        setOnFloorSwitchListener(ofs);
        setOnMapClick(omc);

        // Hands over any listener set before the view existed; this may be null.
        super.setOnDoubleTapListener(onDoubleTapListener);

        // Eyeshot logos are reapplied once the map finishes initializing.
        setOnMapInitializationListener(new WFMapInitializationListener() {

            @Override
            public void onMapInitializided() {
                updateEyeshotItems();

            }
        });

        // refreshDestinationPoints also calls setItems when an Activity is present, so overlays
        // are pushed again just below; the second call covers the case without an Activity.
        refreshDestinationPoints();
        setItems(overlays);

        // Only STADIUM mode starts following the user automatically.
        if(mapMode == MapMode.STADIUM) {
            startFollowingUser();
        }

        isReady = true;

    }

    @Override
    public void onDestinationSelected(String start, String end) {

        // An empty end shows a hint toast. An end starting with "Lot ", such as "Lot 5", skips
        // PathBuilder and uses the outdoor parking router.
        if (end == null || end.equals("")) {
            Toast.makeText(getActivity(), R.string.select_ending_point,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (end.startsWith("Lot ")) {
            addRouteToParkingLot(end);
            return;
        }

        try {
            // The builder receives the current section and the parking list. A
            // PathNotFoundException thrown while building is reported with a toast instead of
            // drawing anything.
            PathBuilder pathBuilder = new PathBuilder(getActivity(),
                    PATH_NAME, currentSection);
            pathBuilder.setParkings(parkings);

            pathBuilder.build(start, end, new Path.PathBuildStatusListener() {

                @Override
                public void onBuildSuccess(Path path) {
                    setPath(path);
                    setDestinationSelectorVisible(false);
                }

                // A failed build still draws whatever path came back and hides the selector, just
                // as success does.
                @Override
                public void onBuildError(Path path) {

                    setPath(path);
                    setDestinationSelectorVisible(false);

                }

                @Override
                public void onBuildStarted(Path path) {

                }
            });

        } catch (PathNotFoundException e) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.could_not_find_path),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The flag is always stored, so updateViews can reapply it; the view is changed at once only
     * if it exists.
     */
    public void setDestinationSelectorVisible(boolean visible) {
        showDestinationSelector = visible;
        if (destinationSelector != null) {
            destinationSelector.setVisibility(visible ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * The flag is stored for updateViews, which passes it to the instructions layout whenever an
     * indoor map is shown.
     */
    public void setShowDoubleTapInstructions(boolean show) {
        showDoubleTapInstruction = show;
        if (instructionsLayout != null) {
            instructionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Relies on instructionsLayout, which is assigned in onViewCreated.
     */
    public void reset() {
        instructionsLayout.reset();
        removeAllPaths();
    }

    /**
     * Stored as a pending value and also pushed now if the selector exists. updateViews applies it
     * again once, then clears it.
     */
    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        if (destinationSelector != null) {
            destinationSelector.setEndPoint(endPoint);
        }
    }

    /**
     * Earlier paths are removed before the new one is added. displayedPath drives the instruction
     * text and the outdoor directions bar in updateViews.
     */
    public void setPath(Path path) {
        removeAllPaths();
        addPath(path);
        displayedPath = path;
        if (instructionsLayout != null) {
            instructionsLayout.updateDirectionInstructions(getCurrentMap(),
                    path);
        }
    }

    /**
     * Routes from the literal "Current Location" to the selector's end point; an empty end point
     * does nothing.
     */
    public void directionToEndPoint() {
        if (destinationSelector != null) {
            String end = destinationSelector.getEndPoint();
            if (!TextUtils.isEmpty(end)) {
                onDestinationSelected("Current Location",
                        destinationSelector.getEndPoint());
            }
        }
    }

    public void directionTo(String to) {
        onDestinationSelected("Current Location", to);
    }


    /**
     * update view elements, depending on current map and mode
     */
    private void updateViews() {

        WFMapEntity map = getCurrentMap();

        // A floor number above zero counts as indoor. For example, floor 4 shows the indoor
        // container, while 0 shows the outdoor one.
        boolean isIndoor = map.getFloorNumber() > 0;

        if (isIndoor) {
            indoorContainer.setVisibility(android.view.View.VISIBLE);
            outdoorContainer.setVisibility(android.view.View.GONE);

            titleBar.setVisibility(View.VISIBLE);


            titleView.setText(map.getName());
            titleView.requestFocus();

            floorSwitcher.setFloors(getAvailableMaps(), map);

            instructionsLayout
                    .setShowDoubleTapInstructions(showDoubleTapInstruction);

            instructionsLayout.updateDirectionInstructions(map, displayedPath);

        } else {
            titleBar.setVisibility(View.GONE);
            indoorContainer.setVisibility(android.view.View.GONE);
            outdoorContainer.setVisibility(android.view.View.VISIBLE);
            // The directions list bar appears only when a displayed path has at least one outdoor
            // segment.
            boolean showDirectionsList = (displayedPath != null)
                && !displayedPath.getOutdoorPath().getSegments().isEmpty();
            showDirectionListBar.setVisibility(showDirectionsList? View.VISIBLE : View.GONE);
        }

        destinationSelector.setStartList(startList);
        destinationSelector.setEndList(endList);

        if (startPoint != null) {
            destinationSelector.setStartPoint(startPoint);
            startPoint = null;
        }
        if (endPoint != null) {
            destinationSelector.setEndPoint(endPoint);
            endPoint = null;
        }

        // In PARKING mode the end hint asks for a lot, and the start/end swap control is hidden.
        destinationSelector
                .setEndHint(mapMode == MapMode.STADIUM ? R.string.end_item_hint
                        : R.string.parking_lot_hint);
        destinationSelector.setSwapVisible(mapMode == MapMode.STADIUM);
        destinationSelector.setVisibility(showDestinationSelector ? View.VISIBLE
                        : View.GONE);

        // The start field is filled with "Current Location" only when the selector is shown, the
        // start is empty, and the locator's last result is indoor.
        if (showDestinationSelector && TextUtils.isEmpty(destinationSelector.getStartPoint())
                && ServiceProvider.isSmartLocatorUsed() && ServiceProvider.getLocationProvider().getLastResult().isIndoor()) {
            destinationSelector.setStartPoint("Current Location");
        }
    }

    /**
     * update eyeshot items
     */
    private void updateEyeshotItems() {
        List<EyeshotItem> eyeshots = getAllEyeshotIconsOnMap();
        for (EyeshotItem item : eyeshots) {
            updateEyeshotItem(item);

        }
        Collection<EyeshotItem> overlays = getAllOverlays();
        for (EyeshotItem item : overlays) {
            updateEyeshotItem(item);
        }
    }

    /**
     * determine and set logo to item based on facility`s tags
     * @param item
     */
    private static void updateEyeshotItem(EyeshotItem item) {
        WFFacility facility = item.getFacility();
        List<WFTag> tags = WFContentProvider.getTagsFor(facility);
        // the first tag whose icon is not the generic info marker determines the item`s logo
        for (WFTag tag : tags) {
            // Each tag overwrites the logo in turn, and the loop stops at the first icon other
            // than the info marker. For tags mapping to [info, seat, food], the seat icon wins.
            // With no tags the logo is left untouched; if every tag maps to info, the info icon
            // stays.
            int res = TagToIcon.tagToIcon(tag);
            String logoUrl = "res://" + res;
            item.setLogo(logoUrl);
            facility.setLogoUrl(logoUrl);
            if (res != R.drawable.ic_marker_info) {
                break;
            }
        }
    }


    /**
     * refreshes data sources for destination selector
     */
    private void refreshDestinationPoints() {

        Context context = getActivity();
        // Without an Activity, nothing is rebuilt, and both lists and overlays keep their previous
        // contents.
        if (context != null) {

            if (parkings == null) {
                parkings = ParkingLotsParser.parse(getActivity());
                // Lots are sorted once, so the PARKING end list and the overlay order follow
                // ParkingOverlayItem.Comparator.
                Collections.sort(parkings, new ParkingOverlayItem.Comparator());
            }

            startList.clear();
            endList.clear();

            if (mapMode == MapMode.STADIUM) {

                if (ServiceProvider.isSmartLocatorUsed()
                        && ServiceProvider
                        .getLocationProvider().getLastResult()
                        .isIndoor()) {
                    // "Current Location" is offered only when the locator's last result is indoor.
                    startList.add("Current Location");
                }
                startList.add("My Seat");
                // A new manifest database is opened on each refresh and closed right after the
                // entrances for currentSection are read.
                SeatManifestDatabase seatManifest = new SeatManifestDatabase(
                        context);
                List<Entrance> entrances = seatManifest
                        .getEntrances(currentSection);
                for (Entrance entrance : entrances) {
                    startList.add("Entrance " + entrance.entranceId);
                }

                seatManifest.close();

                List<WFFacility> facilities = WFContentProvider
                        .getFaciltiesInVenue();

                for (WFFacility f : facilities) {
                    startList.add(f.getTitle());

                }

                // In STADIUM mode the end list mirrors the start list, for example [Current
                // Location, My Seat, Entrance 3, each facility title].
                endList.addAll(startList);

            } else if (mapMode == MapMode.PARKING) {

                startList.add("Current Location");

                ArrayList<String> lots = new ArrayList<String>();
                for (ParkingOverlayItem parking : parkings) {
                    String title = parking.getTitle();
                    lots.add(title);
                    endList.add(title);
                }
            }

            // Overlays are pushed again so that lots parsed on the first refresh appear on the
            // map.
            setItems(overlays);
        }
    }

    private void addRouteToParkingLot(String lotName) {
        // Any previous route is cleared even if no new one can be built below.
        removeAllPaths();
        destinationSelector.setEndPoint(lotName);
        // Without a last known outdoor location, no route can start, so a toast is shown and
        // nothing is drawn.
        Location location = ServiceProvider.getOutdoorLocationProvider().getLastKnownLocation(null);
        if (location == null) {
            Toast.makeText(getActivity(), R.string.could_not_find_path, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result means the router has no preset for this lot, which is reported with its
        // own toast.
        OutdoorPath parkingPath = directionToStadiumRouter.getRoutePath(lotName, location.getLatitude(), location.getLongitude());
        if(parkingPath == null) {
            Toast.makeText(getActivity(), "There is no preset for current parking lot. Please try another.", Toast.LENGTH_SHORT).show();
        } else {
            DirectionToStadiumRouter.convertIntoPath(getActivity(), lotName, parkingPath, new Path.PathBuildStatusListener() {

                @Override
                public void onBuildSuccess(Path path) {
                    setPath(path);
                    setDestinationSelectorVisible(false);
                    // The views are refreshed so the outdoor directions bar can appear for the new
                    // path.
                    updateViews();

                }

                @Override
                public void onBuildError(Path path) {
                    // The callback can arrive after the fragment has lost its Activity, when no
                    // toast can be shown.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.could_not_find_path, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onBuildStarted(Path path) {

                }
            });
        }
    }


}
