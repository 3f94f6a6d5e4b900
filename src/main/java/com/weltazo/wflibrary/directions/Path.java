package com.weltazo.wflibrary.directions;

import android.content.Context;
import android.preference.PreferenceManager;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.IndoorSegment.DirectionsPointType;
import com.weltazo.wflibrary.map.ExitCellEntity;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.RawPath;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;
import com.weltazo.wflibrary.server.FetchGooglePathDataTask;
import com.weltazo.wflibrary.userlocation.UserEntity;

import java.util.Iterator;
import java.util.List;

/**
 * A Path object made of indoor and outdoor segments, which subclasses construct by adding points.
 * 
 * This class is intended to be sub-classed, not instantiated.
 */
@Api
public abstract class Path {

    /**
     * indoorPath and outdoorPath are the working copies that addPoint fills. The getters only
     * expose resultIndoorPath and resultOutdoorPath, which build() sets.
     */
    private final String           id;
    private IndoorPath             indoorPath                   = new IndoorPath();
    private OutdoorPath            outdoorPath                  = new OutdoorPath();
    private IndoorPath             resultIndoorPath             = new IndoorPath();
    private OutdoorPath            resultOutdoorPath            = new OutdoorPath();
    protected Context              context;
    /**
     * Last point added. A non-null value is what checkStarted and checkNotStarted treat as "a
     * start point has been set".
     */
    private DirectionsPoint        previousPoint;
    /**
     * Last segment added, indoor or outdoor. It is used to link the next segment and to pick icons
     * at the join.
     */
    private PathSegment            previousSegment;
    private DirectionsPointType    startIcon;
    private String                 title;

    /**
     * Key for the excluded portal codes, stored as a comma-separated list of PortalType numbers.
     */
    private static final String    PORTAL_TYPE_PREFERENCE       = "excluded_portal_types";

    /**
     * Receives status updates while a path is being built
     *
     */
    @Api
    public interface PathBuildStatusListener {
        /**
         * Called when the path build process has kicked off.
         * @param path
         */
        @Api
        public void onBuildStarted(Path path);

        /**
         * Called when the path was successfully built.
         * @param path
         */
        @Api
        public void onBuildSuccess(Path path);
        
        /**
         * Called when a serious path building error occurs, such as Google directions not working.
         * @param path
         */
        @Api
        public void onBuildError(Path path);
    }

    /**
     * Only the application context is kept, so context must be non-null.
     */
    public Path(Context context, String id, DirectionsPointType startIcon) {
        this.id = id;
        this.context = context.getApplicationContext();
        this.startIcon = startIcon;
    }

    /**
     *
     * @return  Unique identifier for this object
     */
    @Api
    public String getId() {
        return id;
    }

    /**
     *
     * @return  A title for this path object
     */
    @Api
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title The title to set
     */
    @Api
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Obtain the indoor path segments for this object
     * @return An IndoorPath object.
     */
    @Api
    public IndoorPath getIndoorPath() {
        return resultIndoorPath;
    }

    /**
     * Obtain the outdoor path segments for this object
     * @return An OutdoorPath object.
     */
    @Api
    public OutdoorPath getOutdoorPath() { return resultOutdoorPath; }

    /**
     * Clears the built result as well as the working paths. previousPoint is nulled so that a new
     * start point passes checkNotStarted.
     */
    @Api
    public void clearPath() {
        resultIndoorPath = new IndoorPath();
        resultOutdoorPath = new OutdoorPath();
        indoorPath = new IndoorPath();
        outdoorPath = new OutdoorPath();
        previousPoint = null;
        previousSegment = null;
    }

    /**
     * Drops only the working indoor path and the linking state. The result paths are untouched,
     * and the next point added becomes a fresh start.
     */
    protected void resetIndoorPath() {
        indoorPath = new IndoorPath();
        previousPoint = null;
        previousSegment = null;
    }

    protected void resetOutdoorPath() {
        outdoorPath = new OutdoorPath();
        previousPoint = null;
        previousSegment = null;
    }
    
    /**
     * Creates drawables for the working indoor path, not the built result.
     */
    protected void createDrawables() {
        if (!indoorPath.getSegments().isEmpty()) {
            for (IndoorSegment segment : indoorPath.getSegments()) {
                segment.createDrawable(context);
            }
        }
    }

    /**
     * Sets the portal types to exclude from indoor path calculation.
     * @param portalTypes
     */
    @Api
    public static void setExcludedPortalTypes(Context context, List<PortalType> portalTypes) {
        // Every code gets a trailing comma, e.g. [STAIRS, ELEVATOR] gives "1,3,". An empty list
        // stores "", which reads back as no exclusions.
        String portalTypeString = "";
        for (PortalType portalType : portalTypes) {
            portalTypeString = portalTypeString + portalType.getPortalType() + ",";
        }
        // commit() writes synchronously, so the next getRawPath call already sees the new list.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PORTAL_TYPE_PREFERENCE, portalTypeString).commit();
    }

    /**
     * Reads portal types to exclude from indoor pathfinding theough standard Android Preferences
     * @param context
     * @return An array of portal types that have been disabled
     */
    protected static int[] getExcludedPortalTypes(Context context) {
        String saveData = PreferenceManager.getDefaultSharedPreferences(context).getString(
                PORTAL_TYPE_PREFERENCE, null);
        
        int[] excludedPortals;
        // A missing or empty value means nothing is excluded. split drops the trailing empty
        // entry, so "1,3," gives {1, 3}.
        if (saveData != null && saveData.length() != 0) {
            String split[] = saveData.split(",");
            excludedPortals = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                // A non-numeric entry in the stored value makes parseInt throw
                // NumberFormatException.
                excludedPortals[i] = Integer.parseInt(split[i]);
            }
        } else {
            excludedPortals = new int[0];
        }
        return excludedPortals;
    }

    /**
     * Calculates the closest exit cell entity of the building pointed to by {@code buildingId},
     * starting from the cell described by {@code cell}. 
     * @param cell
     * @param buildingId
     * @return
     */
    protected ExitCellEntity getExitCell(CellEntity cell, long buildingId) {
        // One raw path search from the cell to every exit of the building. Its final cell is the
        // exit that was reached.
        List<ExitCellEntity> exitCells = findAllExitCells(buildingId);
        long closestExitCell = findClosestExitCell(cell.getCellId(), exitCells);
        ExitCellEntity exitCellEntity = Database.getExitCellEntity(closestExitCell);
        return exitCellEntity;
    }

    /**
     * Returns the closest exit cell, using {@link #getRawPath(Context, long, long[])}
     * @param startCellId The cell to calculate the closest ExitCell from
     * @param exitCells The list of exit cells to calculate the closest exit cell to
     * @return The CellId of the closest ExitCell to the provided cell
     */
    protected long findClosestExitCell(long startCellId,
            List<ExitCellEntity> exitCells) {
        // The end cell of the raw path is taken as the chosen exit. If cellIds is empty, the index
        // is -1 and the array access throws.
        long exitsCellsArray[] = new long[exitCells.size()];
        for (int i = 0; i < exitsCellsArray.length; i++) {
            exitsCellsArray[i] = exitCells.get(i).getCellId();
        }
        RawPath rawPath = getRawPath(context, startCellId, exitsCellsArray);
        int lastElement = rawPath.cellIds.length - 1;
        return rawPath.cellIds[lastElement];
    }

    /**
     * Calculates an indoor path using {@link RawPathCalculator#calculatePath(long, long[], int[])}
     * @param context
     * @param startCellId   The start cell id
     * @param endCellIds    Possible end destinations
     * @return The raw requestPath computed
     */
    public static RawPath getRawPath(Context context, long startCellId, long[] endCellIds) {
        int[] excludedPortalTypes;
        // Exclusions are read from preferences on every call, so changes apply to the next
        // calculation without rebuilding this object.
        excludedPortalTypes = Path.getExcludedPortalTypes(context);
        RawPath rawPath = RawPathCalculator.calculatePath(startCellId, endCellIds,
                excludedPortalTypes);
        return rawPath;
    }

    /**
     * Find a list of all exit cells in a particular building
     * @param buildingId    The ID of the building
     * @return
     */
    protected static List<ExitCellEntity> findAllExitCells(long buildingId) {
        return Database.getExitCellsInBuilding(buildingId);
    }

    /**
     * A map id above 0 marks an indoor point; otherwise currentPoint is cast to OutdoorPoint.
     */
    private void addPoint(DirectionsPoint currentPoint, IndoorPoint nextPoint) {
        long nextMapId = nextPoint.getMapId();
        long buildingId = Database.getMap(nextMapId).getBuildingId();
        if (currentPoint.getMapId() > 0) {
            IndoorPoint previousPoint = (IndoorPoint) currentPoint;
            long previousMapId = previousPoint.getMapId();
            long previousBuildingId = Database.getMap(previousMapId).getBuildingId();
            // Same building: a single indoor route, even when it changes floors.
            if (previousBuildingId == buildingId) {
                calculateFloorSwitch(previousPoint, nextPoint);
            }
            else {
                // Different buildings: walk to the nearest exit of the old building, go outdoors
                // between the two exits, then walk from the new building's exit to the target.
                // This order lets the outdoor segment mark the preceding indoor segment's end as
                // an outdoor portal.
                ExitCellEntity previousExitCell = getExitCell(previousPoint.getCell(), previousBuildingId);
                ExitCellEntity nextExitCell = getExitCell(nextPoint.getCell(), buildingId);
                
                addPoint(previousPoint, new IndoorPoint(previousExitCell.getCellId()));
                OutdoorPoint startPoint = new OutdoorPoint(previousExitCell.getLatitude(),
                        previousExitCell.getLongitude(), previousMapId);
                OutdoorPoint endPoint = new OutdoorPoint(nextExitCell.getLatitude(),
                        nextExitCell.getLongitude(), nextMapId);
                addSegment(new OutdoorSegment(startPoint, endPoint));
                // This recursive call stays inside one building, so it ends in
                // calculateFloorSwitch.
                addPoint(new IndoorPoint(nextExitCell.getCellId()), nextPoint);
            }
        }
        else {
            // Outdoor to indoor: an outdoor segment to the nearest exit of the target building,
            // then an indoor route from that exit.
            OutdoorPoint previousPoint = (OutdoorPoint) currentPoint;
            ExitCellEntity nextExitCell = getExitCell(nextPoint.getCell(), buildingId);
            OutdoorPoint endPoint = new OutdoorPoint(nextExitCell.getLatitude(),
                    nextExitCell.getLongitude(), nextMapId);
            addSegment(new OutdoorSegment(previousPoint, endPoint));
            addPoint(new IndoorPoint(nextExitCell.getCellId()), nextPoint);
        }
    }

    /**
     * Add an IndoorPoint, possibly containing map changes, indicating that an outdoor path should be
     * calculated to the closest exit in the latest building
     * @param currentPoint  The IndoorPoint to add
     */
    protected void addPoint(IndoorPoint currentPoint) {
        // The first point only records the start; segments appear from the second point on.
        if (previousPoint != null) {
            addPoint(previousPoint, currentPoint);
        }

        previousPoint = currentPoint;
    }

    /**
     * Same as {@link #addPoint(DirectionsPoint, IndoorPoint)}, but takes an OutdoorPoint instead
     * and adds it to the {@link OutdoorPath} for outdoor directions
     * @param currentPoint The outdoor point to add
     */
    protected void addPoint(OutdoorPoint currentPoint) {
        if (previousPoint != null) {
            // Leaving a building: route indoors to its nearest exit first, then outdoors from the
            // exit's coordinates to the new point.
            if (previousPoint.getMapId() > 0) {
                IndoorPoint indoorPoint = (IndoorPoint) previousPoint;
                long mapId = indoorPoint.getMapId();
                long buildingId = Database.getMap(mapId).getBuildingId();
                ExitCellEntity exitCell = getExitCell(indoorPoint.getCell(), buildingId);
                addPoint(indoorPoint, new IndoorPoint(exitCell.getCellId()));
                OutdoorPoint startPoint = new OutdoorPoint(exitCell.getLatitude(),
                        exitCell.getLongitude(), mapId);
                addSegment(new OutdoorSegment(startPoint, currentPoint));
            } else {
                OutdoorPoint previous = (OutdoorPoint) previousPoint;
                addSegment(new OutdoorSegment(previous, currentPoint));
            }
        }
        previousPoint = currentPoint;
    }

    /**
     * Calculates and adds indoor path segments when a floor switch occurs and adds the points to
     * the {@link IndoorPath}.
     * @param start The {@link IndoorPoint} to calculate a path from
     * @param end   The {@link IndoorPoint} to calculate a path to
     */
    private void calculateFloorSwitch(IndoorPoint start, IndoorPoint end) {
        // The whole cost is scaled by the start map's scaling factor, even when the route crosses
        // maps.
        RawPath rawPath = getRawPath(context, start.getCell().getCellId(), new long[] { end.getCell().getCellId() });
        MapEntity map = Database.getMap(start.getMapId());
        indoorPath.addCost(rawPath.cost * map.getScalingFactor());

        IndoorPoint previous = start;

        // The route is split wherever the map id changes. For example, with mapIds {5,5,7,7} and a
        // start on map 5, i=2 adds start to cellIds[1], and the final segment runs from cellIds[2]
        // to end. This relies on mapIds[0] matching the start's map, otherwise cellIds[-1] is
        // read.
        for (int i = 0, length = rawPath.mapIds.length; i < length; i++) {
            if (rawPath.mapIds[i] != previous.getMapId()) {
                IndoorPoint next = new IndoorPoint(rawPath.cellIds[i - 1]);
                addSegment(new IndoorSegment(previous, next));
                previous = new IndoorPoint(rawPath.cellIds[i]);
            }
        }
        addSegment(new IndoorSegment(previous, end));
    }

    /**
     * Adds indoor path segments to this object, grouping them into appropriate map objects
     * @param currentSegment    The current indoor path segment to add
     */
    private void addSegment(IndoorSegment currentSegment) {
        if (previousSegment == null) {
            // No previous indoor segment, add the start icon
            currentSegment.setStartPointType(startIcon);
        } else {
            previousSegment.setNextPoint(currentSegment.getStartPoint());
            // Map id 0 identifies an outdoor segment.
            if(previousSegment.getMapId() == 0) {
                // The previous segment was an outdoor portal, the current is the beginning
                currentSegment.setStartPointType(DirectionsPointType.OUTDOOR_PORTAL);
            } else if (previousSegment.getMapId() == currentSegment.getMapId()) {
                // The previous segment and this segment are on the same map, the previous end point must be a waypoint
                ((IndoorSegment) previousSegment).setEndPointType(DirectionsPointType.WAYPOINT);

                // Generate the previous drawable, because now we will know how the curve should
                // bend from the rotation of the end waypoint to the rotation of the start point of the next
                // curve, which is just directly after it.
                ((IndoorSegment) previousSegment).createDrawable(context);
            } else {
                // The previous segment and this segment are on different maps, the previous end point must be a map change
                DirectionsPointType portalType = determinePortalType(currentSegment.getStartPoint().getCell());
                ((IndoorSegment) previousSegment).setEndPointType(portalType);
                currentSegment.setStartPointType(portalType);
                // Generate the previous drawable for the same reason as the waypoint case
                ((IndoorSegment) previousSegment).createDrawable(context);
            }
            
            // Links the two segments both ways together with setNextPoint above.
            currentSegment.setPreviousPoint(previousSegment.getEndPoint());
        }

        // Only the first segment on each map is marked active, so getActiveSegmentOnMap returns
        // that one.
        List<IndoorSegment> segmentsOnMap = indoorPath.getSegments(currentSegment.getMapId());
        
        if (segmentsOnMap.isEmpty()) {
            // This is the first segment on the current map, indicate that it is active
            currentSegment.setActive(true);
        }

        addSegment(indoorPath, currentSegment);
        previousSegment = currentSegment;
    }

    /**
     * Obtains a {@link DirectionsPointType} from the Cell provided, for use with drawing portal
     * markers
     * @param cell  The cell to obtain the portal type from
     * @return The directions point type for the provided cell
     */
    private static DirectionsPointType determinePortalType(CellEntity cell) {
        DirectionsPointType pointType;
        // The codes 1 to 4 must match the PortalType enum numbers. Any other code gets no portal
        // icon.
        switch (cell.getPortalType()) {
        case 1: pointType = DirectionsPointType.STAIRS;break;
        case 2: pointType = DirectionsPointType.ESCALATOR;break;
        case 3: pointType = DirectionsPointType.ELEVATOR;break;
        case 4: pointType = DirectionsPointType.RAMP;break;
        default: pointType = DirectionsPointType.NOTHING;break;
        }
        return pointType;
    }

    /**
     * Adds the provided {@code currentSegment} to the {@link OutdoorPath}
     * @param currentSegment    The current outdoor path segment to add
     */
    private void addSegment(OutdoorSegment currentSegment) {
        if (previousSegment == null) {
            // No previous segment, so just add this segment
            addSegment(outdoorPath, currentSegment);
            previousSegment = currentSegment;
        } else {
            previousSegment.setNextPoint(currentSegment.getStartPoint());
            // Outdoor segments get no drawable here. Only the indoor segment being left is
            // finished and redrawn with its portal end.
            if (previousSegment.getMapId() != 0) {
                // The previous segment was indoors, so we are leaving a building.
                // Mark the end of the previous indoor segment as an outdoor portal
                ((IndoorSegment) previousSegment).setEndPointType(DirectionsPointType.OUTDOOR_PORTAL);
                ((IndoorSegment) previousSegment).createDrawable(context);
            }
            currentSegment.setPreviousPoint(previousSegment.getEndPoint());
            addSegment(outdoorPath, currentSegment);
            previousSegment = currentSegment;
        }
    }

    /**
     * Adds the provided outdoor segment to this object's {@link OutdoorPath}
     * @param path          Not used; the segment always goes to this object's outdoor path
     * @param currentSegment    The outdoor segment to add to the path
     * @return
     */
    protected boolean addSegment(OutdoorPath path, OutdoorSegment currentSegment) {
        outdoorPath.addSegment(currentSegment);
        return true;
    }

    /**
     * Adds the provided indoor segment to this object's {@link IndoorPath}
     * @param path          Not used; the segment always goes to this object's indoor path
     * @param currentSegment    The indoor segment to add to the path
     * @return
     */
    protected boolean addSegment(IndoorPath path, IndoorSegment currentSegment) {
        indoorPath.addSegment(currentSegment);
        return true;
    }

    /**
     * Also throws after clearPath, resetIndoorPath or resetOutdoorPath, since they null
     * previousPoint.
     */
    protected void checkStarted() {
        if (previousPoint == null) {
            throw new IllegalStateException("You must call setStartPoint first");
        }
    }

    protected void checkNotStarted() {
        if (previousPoint != null) {
            throw new IllegalStateException("You cannot set the start point multiple times");
        }
    }

    /**
     * Indicates that this is the end of a path by setting the end icon on the last indoor segment
     */
    protected void setEndOfPathIcon() {
        // Needs at least one segment since the last reset; a null previousSegment throws
        // NullPointerException. A path ending outdoors gets no end icon.
        if (previousSegment.getMapId() > 0) {
            ((IndoorSegment) previousSegment).setEndPointType(DirectionsPointType.END_ICON);
            ((IndoorSegment) previousSegment).createDrawable(context);
        }
    }

    /**
     * @return The total cost of traversing the path. The result is in the same units as
     *         the cell graph weights of the map containing the path. This could be for example
     *         centimeters or time in seconds or even some abstract cost.
     */
    @Api
    public float getTotalCost() {
        // Outdoor cost only counts once a fetched GoogleOutdoorPath has become the result. Before
        // that, only the indoor cost is returned.
        float outdoorPathCost = 0;
        if (resultOutdoorPath instanceof GoogleOutdoorPath) {
            outdoorPathCost = ((GoogleOutdoorPath) resultOutdoorPath).getCost();
        }
        return resultIndoorPath.getCost() + outdoorPathCost;
    }

    /**
     * @param map The map entity to get directions for
     * 
     * @return The list of path segments inside the provided {@code map}
     */
    public List<IndoorSegment> getSegmentsOnMap(WFMapEntity map) {
        // map must be a MapEntity, otherwise this cast throws ClassCastException.
        long mapId = ((MapEntity) map).getId();
        return getSegmentsOnMap(mapId);
    }

    /**
     * @param mapId The map ID to get directions for
     * 
     * @return The list of path segments inside the provided {@code mapId}
     */
    public List<IndoorSegment> getSegmentsOnMap(long mapId) {
        return resultIndoorPath.getSegments(mapId);
    }

    /**
     * @param currentMap
     * @return The IndoorSegment on the provided {@code currentMap} that is to be drawn in
     *         "focus mode". If there are not routes on this map, then null is returned.
     */
    @Api
    public IndoorSegment getActiveSegmentOnMap(WFMapEntity currentMap) {
        // Reads the built result, so before build() this finds nothing and returns null.
        List<IndoorSegment> segments = getSegmentsOnMap(currentMap);
        for (IndoorSegment segment : segments) {
            if (segment.isActive()) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Copies "work in progress" object segments to the "complete" path ones, terminating the calculation
     */
    protected void build() {
        // The working objects are handed over by reference, not copied. Later addPoint calls
        // change the result too until a reset or clearPath replaces them.
        resultIndoorPath = indoorPath;
        // Carries the mode of the previous result outdoor path over to the new one.
        outdoorPath.setMode(resultOutdoorPath.getMode());
        resultOutdoorPath = outdoorPath;
    }

    @Api
    public void build(final PathBuildStatusListener listener) {
        build();
        // Keeps the outdoor path being fetched, so the callback can tell whether the working path
        // was replaced meanwhile.
        final OutdoorPath outdoorPath = this.outdoorPath;
        if (outdoorPath.getSegments().isEmpty()) {
            // With no outdoor segments, success is reported at once on the calling thread, and
            // onBuildStarted is never called.
            if (listener != null) {listener.onBuildSuccess(this);}
        } else {
            new FetchGooglePathDataTask(id, outdoorPath) {
                protected void onPreExecute() {
                    if (listener != null) {listener.onBuildStarted(Path.this);}
                };

                protected void onPostExecute(com.weltazo.wflibrary.directions.GoogleOutdoorPath result) {
                    super.onPostExecute(result);
                    // On failure the result keeps the unfetched outdoor path set by build().
                    if (result == null) {
                        if (listener != null) {listener.onBuildError(Path.this);}
                    } else {
                        // The working path and the result are each replaced only if they are
                        // still the one that was fetched.
                        if (outdoorPath == Path.this.outdoorPath) {
                            Path.this.outdoorPath = result;
                        }
                        if (outdoorPath == Path.this.resultOutdoorPath) {
                            Path.this.resultOutdoorPath = result;
                        }
                        if (listener != null) {listener.onBuildSuccess(Path.this);}
                    }
                };
            }.execute();
        }
    }

    public abstract void updatePath(UserEntity userLocationEntity);

    public abstract void setPathUpdateListener(PathUpdateListener pathUpdateListener);

    public abstract void onOutdoorSwitch();

    public abstract void onIndoorSwitch();

    /**
     * These numbers are stored in preferences and compared with cell portal types. Renumbering
     * breaks saved exclusions and determinePortalType.
     */
    @Api
    public enum PortalType {
        @Api
        STAIRS(1),
        @Api
        ESCALATOR(2),
        @Api
        ELEVATOR(3),
        @Api
        RAMP(4);

        private final int portalType;

        private PortalType(int val) {
            portalType = val;
        }

        public int getPortalType() {
            return portalType;
        }
    }
}
