/*
 * Keeps a local SQLite copy of venue data fetched from the server, and answers the map, routing,
 * facility, tag, permission and saved-location lookups built on it. initialize opens the file
 * through ExtendedSQLiteOpenHelper and stores the shared static database handle. initializeSession
 * then creates any missing tables and compiles most insert statements, so it must run before
 * insertBuildingData, insertCellData, insertContentData or insertSavedLocation. Each insert*Data
 * method drops and recreates its group of tables and refills them from one server message, mostly
 * inside a transaction. Reads run a query, map each row to an entity through the cursorTo* helpers
 * and close the cursor in a finally block.
 */
package com.weltazo.wflibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.TagEntity;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.map.BuildingEntity;
import com.weltazo.wflibrary.map.ExitCellEntity;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.SavedLocation;
import com.weltazo.wflibrary.map.VenueEntity;
import com.weltazo.wflibrary.pathfinder.PathCellsEntity;
import com.weltazo.wflibrary.pathfinder.PathConnectionsEntity;
import com.weltazo.wflibrary.pathfinder.PathMapsEntity;
import com.weltazo.wflibrary.server.messages.FetchBuildingData;
import com.weltazo.wflibrary.server.messages.FetchCellData;
import com.weltazo.wflibrary.server.messages.FetchContentData;
import com.weltazo.wflibrary.server.messages.FetchInitializationData;
import com.weltazo.wflibrary.server.messages.FetchMapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store for venue content fetched from the server.
 * <p/>
 */
public class Database {

    /**
     * Shared handle set by initialize and read by every static method, so any call made before
     * initialize fails with a NullPointerException.
     */
    static ExtendedSQLiteDatabase database;
    private static ExtendedSQLiteOpenHelper databaseHelper;

    /**
     * Each statement is compiled once and rebound for every row. insertVenue and insertVenueType
     * are compiled in insertInitializationData, insertMap in insertMapData and insertFacility in
     * insertContentData; initializeSession compiles the rest.
     */
    public static SQLiteStatement insertVenue;
    private static SQLiteStatement insertVenueType;
    private static SQLiteStatement insertBuilding;
    private static SQLiteStatement insertMap;
    private static SQLiteStatement insertCell;
    private static SQLiteStatement insertExitCell;
    private static SQLiteStatement insertConnection;
    private static SQLiteStatement insertSchedule;
    private static SQLiteStatement insertSavedLocation;
    private static SQLiteStatement insertTag;
    private static SQLiteStatement insertFacilityTag;
    private static SQLiteStatement insertFacility;
    private static SQLiteStatement insertRegion;
    private static SQLiteStatement insertPermission;
    private static SQLiteStatement insertRegionPermission;

    private static volatile boolean closed = false;

    private final static String LOG_TAG = Database.class.getSimpleName();

    /**
     * Schema version handed to the open helper in initialize.
     */
    private static final int VERSION = 8;

    /**
     * Not final: initialize replaces it with the caller's local name, and that name then stays in
     * use for any later initialize call in the process that passes null.
     */
    private static String DB_NAME = "weltazo";

    /**
     * Venue Table
     */

    private static final String VENUE_TABLE = "venue";

    /**
     * Text columns use COLLATE NOCASE, so equality and ordering on venue_name and venue_logo
     * ignore ASCII case.
     */
    private static final String VENUE_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS venue (venue_id INTEGER NOT NULL PRIMARY KEY, " +
                                                         "venue_name VARCHAR(50) NOT NULL DEFAULT '' COLLATE NOCASE, " +
                                                         " venue_logo VARCHAR(255) NOT NULL DEFAULT '' COLLATE NOCASE, type_id INTEGER NOT NULL DEFAULT '1', " +
                                                         " latitude DOUBLE NOT NULL DEFAULT '0.0', longitude DOUBLE NOT NULL DEFAULT '0.0', " +
                                                         " eyeshot_distance INTEGER NOT NULL DEFAULT '0', browsable INTEGER NOT NULL DEFAULT '1');";

    /**
     * Venue Type Table
     */

    private static final String VENUE_TYPE_TABLE = "venue_type";

    private static final String VENUE_TYPE_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS venue_type (type_id INTEGER NOT NULL PRIMARY KEY, " +
                                                              "type_name VARCHAR(255) NOT NULL DEFAULT '' COLLATE NOCASE);";

    /**
     * Building Table
     */

    private static final String BUILDING_TABLE = "building";

    private static final String BUILDING_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS building (building_id INTEGER NOT NULL PRIMARY KEY, venue_id INTEGER NOT NULL DEFAULT '0', " +
                                                            " building_name VARCHAR(255) NOT NULL DEFAULT '' COLLATE NOCASE, latitude DOUBLE NOT NULL DEFAULT '0.0', " +
                                                            " longitude DOUBLE NOT NULL DEFAULT '0.0');";

    /**
     * Map Table
     */

    private static final String MAP_TABLE = "map";

    private static final String MAP_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS map (map_id INTEGER NOT NULL PRIMARY KEY, building_id integer NOT NULL default '0', " +
                                                       " venue_id INTEGER NOT NULL DEFAULT '0',  width INTEGER NOT NULL default '0',  height INTEGER NOT NULL default '0'," +
                                                       " floor_number INTEGER NOT NULL default '0',  tile_size integer NOT NULL default '0'," +
                                                       " scaling_factor DOUBLE NOT NULL default '0.0',  map_name VARCHAR(255) NOT NULL default '' COLLATE NOCASE);";

    /**
     * Cell Table
     */

    private static final String CELL_TABLE = "cell";

    /**
     * cell_id comes from the server and is the value that exit_cell, connection, facility and
     * save_locations rows refer to. No foreign keys are declared, so dropping this table leaves
     * those rows in place.
     */
    private static final String CELL_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS cell (cell_id INTEGER NOT NULL PRIMARY KEY, " +
                                                        "x_coordinate INTEGER NOT NULL default '0', " +
                                                        " y_coordinate INTEGER NOT NULL default '0', name VARCHAR NOT NULL default '' COLLATE NOCASE, " +
                                                        " map_id INTEGER NOT NULL default '0', portal_type INTEGER NOT NULL default '0', " +
                                                        " exit_type INTEGER NOT NULL default '0', region_id INTEGER NOT NULL default '0');";


    /**
     * Exit Cell table
     */

    private static final String EXIT_CELL_TABLE = "exit_cell";

    /**
     * _id is generated, so the same cell_id can appear in several rows. insertExitCell never binds
     * connection_cell_id, so it keeps its default of 0.
     */
    private static final String EXIT_CELL_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS exit_cell (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cell_id INTEGER NOT NULL DEFAULT '0', " +
                                                             " building_id INTEGER NOT NULL DEFAULT '0', latitude DOUBLE NOT NULL DEFAULT '0.0', " +
                                                             " longitude DOUBLE NOT NULL DEFAULT '0.0', connection_cell_id INTEGER NOT NULL DEFAULT '0');";

    /**
     * Connection table
     */

    private static final String CONNECTION_TABLE = "connection";

    /**
     * node_id links a connection to its rows in schedule; getTimeExcludedCells joins the two
     * tables on it.
     */
    private static final String CONNECTION_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS connection (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                                              " cell_id INTEGER NOT NULL DEFAULT '0', connected_cell_id INTEGER NOT NULL DEFAULT '0'," +
                                                              " cost DOUBLE NOT NULL DEFAULT '0.0', node_id INTEGER NOT NULL default '0');";

    /**
     * Schedule table
     */

    private static final String SCHEDULE_TABLE = "schedule";

    /**
     * insertSchedule writes both times through SQLite time(), which gives HH:MM:SS text that
     * compares correctly as plain strings.
     */
    private static final String SCHEDULE_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS schedule" +
                                                            "(node_id INTEGER NOT NULL default '0', start_time TEXT, end_time TEXT);";

    /**
     * Saved locations table
     */

    private static final String SAVED_LOCATIONS_TABLE = "save_locations";

    /**
     * Only insertSavedLocation adds rows here and only deletedSavedLocation removes them. Neither
     * dropTables nor any insert*Data method touches this table, so saved locations survive data
     * refreshes.
     */
    private static final String SAVED_LOCATIONS_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS save_locations " +
                                                                   "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, venue_id INTEGER NOT NULL DEFAULT '0', " +
                                                                   "building_id INTEGER NOT NULL DEFAULT '0',  map_id INTEGER NOT NULL DEFAULT '0', " +
                                                                   "cell_id INTEGER NOT NULL DEFAULT '0',  x_coordinate INTEGER NOT NULL DEFAULT '0', " +
                                                                   "y_coordinate INTEGER NOT NULL DEFAULT '0',  name VARCHAR(50) NOT NULL DEFAULT 'My Saved Location' );";


    /**
     * Facility table
     */

    private static final String FACILITY_TABLE = "facility";

    /**
     * facility_id is declared AUTOINCREMENT, but insertContentData always binds the server's id
     * explicitly.
     */
    private static final String FACILITY_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS facility (facility_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                                            "name VARCHAR(50) NOT NULL DEFAULT '',  description VARCHAR(50) NOT NULL DEFAULT ''," +
                                                            "  url VARCHAR(50) NOT NULL DEFAULT '', logo VARCHAR(50) NOT NULL DEFAULT '', " +
                                                            " contact_number  VARCHAR(50) NOT NULL DEFAULT '', " +
                                                            " cell_id INTEGER NOT NULL DEFAULT '0', map_id INTEGER NOT NULL DEFAULT '0', " +
                                                            " building_id INTEGER NOT NULL DEFAULT '0', venue_id INTEGER NOT NULL DEFAULT '0', " +
                                                            " region_id INTEGER NOT NULL DEFAULT '0', visibility INTEGER NOT NULL DEFAULT '0', " +
                                                            " x_coordinate INTEGER NOT NULL DEFAULT '0', y_coordinate INTEGER NOT_NULL DEFAULT '0');";

    /**
     * Tag table
     */

    static final String TAG_TABLE = "tag";

    /**
     * name has no NOCASE collation, so getTagWithName matches names exactly, while
     * getAllFacilitiesWithTagsLike relies on LIKE.
     */
    private static final String TAG_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS tag (" +
                                                       "id INTEGER NOT NULL PRIMARY KEY, " +
                                                       "name VARCHAR(50) NOT NULL DEFAULT '', " +
                                                       " common INTEGER NOT NULL DEFAULT '0', venue_id INTEGER NOT NULL DEFAULT '0');";

    /**
     * Facility_Tag table
     */

    private static final String FACILITY_TAG_TABLE = "facility_tag";

    /**
     * Composite primary key: inserting the same tag and facility pair twice raises a constraint
     * error.
     */
    private static final String FACILITY_TAG_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS facility_tag (tag_id INTEGER NOT NULL, " +
                                                                "facility_id INTEGER NOT NULL, PRIMARY KEY(tag_id, facility_id));";

    /**
     * Region Table
     */

    private static final String REGION_TABLE = "region";

    /**
     * user_permission is the single value that getPermissionForCell returns for a cell's
     * region_id.
     */
    private static final String REGION_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS region (region_id INTEGER NOT NULL PRIMARY KEY, " +
                                                          "user_permission INTEGER NOT NULL);";

    /**
     * Permission Table
     */

    private static final String PERMISSION_TABLE = "permission";

    private static final String PERMISSION_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS permission (permission_id INTEGER NOT NULL PRIMARY KEY, " +
                                                              "name VARCHAR(50) NOT NULL default '');";


    /**
     * Region_Permission Table
     */

    private static final String REGION_PERMISSION_TABLE = "region_permission";

    /**
     * Many-to-many link read by getRegionsForPermission; the composite key keeps each pair unique.
     */
    private static final String REGION_PERMISSION_TABLE_DEFINITION = "CREATE TABLE IF NOT EXISTS region_permission (region_id INTEGER NOT NULL, " +
                                                                     "permission_id INTEGER NOT NULL, PRIMARY KEY(permission_id, region_id));";

    /**
     * Shared head of every facility query; cursorToFacility reads exactly these columns by name.
     * The four prefixed columns also exist in tables that callers join. The unprefixed ones must
     * stay unique across any joined table, or SQLite rejects the query as ambiguous. DISTINCT
     * drops the duplicate rows a join can produce, such as one facility matching several tags.
     */
    private static String selectFaciltyColumns = "SELECT" + " DISTINCT " + FACILITY_TABLE + ".facility_id, " + FACILITY_TABLE + ".map_id, " + FACILITY_TABLE + ".cell_id, " + FACILITY_TABLE + ".name, " +
                                                 " logo, url, x_coordinate, y_coordinate, contact_number, description, visibility FROM " + FACILITY_TABLE;

    /**
     * Accepts null and already-closed cursors, so a finally block can call it whatever state the
     * query left behind.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Selects the column that getFacilitiesIn filters on; the TAG column lives in facility_tag,
     * not in facility.
     */
    public enum Granularity {
        CELL("cell_id"),
        MAP("map_id"),
        BUILDING("building_id"),
        VENUE("venue_id"),
        TAG("tag_id");

        private final String columnName;

        Granularity(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    /**
     * Opens the content database, using the given local database name if one is passed.
     */
    public static void initialize(Context context, String localDbName) {
        // A null name keeps the current DB_NAME. Any other value replaces it, and the resulting
        // flag is passed as the last argument to the helper.
        boolean fromLocalDb = localDbName != null;

        if (fromLocalDb) {
            DB_NAME = localDbName;
        }

        databaseHelper = new ExtendedSQLiteOpenHelper(
                context, DB_NAME, null, VERSION, fromLocalDb);

        // Opens or creates the file now, so the handle is ready before initializeSession runs.
        database = databaseHelper.getWritableDatabase();
    }

    public static void initializeFromLocalDB() {


    }

    public static void initializeSession() {
        Cursor c = database.rawQuery("PRAGMA synchronous = NORMAL", null);
        c.moveToFirst();
        closeCursor(c);
        // The tables must exist first, because compileStatement fails on a table that does not
        // exist.
        create();

        insertBuilding = database.compileStatement("INSERT OR REPLACE INTO " + BUILDING_TABLE + " " +
                                                   "(building_id, venue_id, building_name, latitude, longitude) VALUES (?,?,?,?,?)");


        insertCell = database.compileStatement("INSERT OR REPLACE INTO " + CELL_TABLE + " " +
                                               "(cell_id, name, x_coordinate, y_coordinate, map_id, portal_type, exit_type, region_id) VALUES (?,?,?,?,?,?,?,?)");

        // Plain INSERT: exit_cell has a generated key, so every call adds a new row.
        insertExitCell = database.compileStatement("INSERT INTO " + EXIT_CELL_TABLE + "(cell_id, building_id, latitude, longitude) VALUES (?,?,?,?)");

        insertConnection = database.compileStatement("INSERT OR REPLACE INTO " + CONNECTION_TABLE + " (cell_id, connected_cell_id, cost, node_id) VALUES (?,?,?,?)");

        // time(?) normalises the bound text to HH:MM:SS, and text it cannot parse becomes NULL.
        insertSchedule = database.compileStatement("INSERT INTO " + SCHEDULE_TABLE + " (node_id, start_time, end_time) VALUES (?,time(?),time(?))");

        insertSavedLocation = database.compileStatement("INSERT INTO " + SAVED_LOCATIONS_TABLE + " (venue_id, building_id, map_id, cell_id, x_coordinate, y_coordinate, name) " +
                                                        " VALUES (?,?,?,?,?,?,?)");

        // These statements use plain INSERT on tables with a primary key. A repeated key raises a
        // constraint error, and that error aborts the surrounding transaction in insertContentData
        // or insertCellData.
        insertTag = database.compileStatement("INSERT INTO " + TAG_TABLE + " (id, name, common, venue_id) " +
                                              " VALUES(?,?,?,?)");

        insertFacilityTag = database.compileStatement("INSERT INTO " + FACILITY_TAG_TABLE + " (tag_id, facility_id) " +
                                                      " VALUES(?,?)");
        insertRegion = database.compileStatement("INSERT INTO " + REGION_TABLE + " (region_id, user_permission) " +
                                                 " VALUES(?,?)");

        insertPermission = database.compileStatement("INSERT INTO " + PERMISSION_TABLE + " (permission_id, name) " +
                                                     " VALUES(?,?)");

        insertRegionPermission = database.compileStatement("INSERT INTO " + REGION_PERMISSION_TABLE + " (region_id, permission_id) " +
                                                           " VALUES(?,?)");


    }

    /**
     * Create the tables
     */
    private static final void create() {

        // Every definition uses IF NOT EXISTS, so this only adds missing tables and never clears
        // existing data.
        database.execSQL(MAP_TABLE_DEFINITION);

        database.execSQL(VENUE_TABLE_DEFINITION);

        database.execSQL(VENUE_TYPE_TABLE_DEFINITION);

        database.execSQL(BUILDING_TABLE_DEFINITION);

        database.execSQL(CELL_TABLE_DEFINITION);

        database.execSQL(EXIT_CELL_TABLE_DEFINITION);

        database.execSQL(CONNECTION_TABLE_DEFINITION);

        database.execSQL(SCHEDULE_TABLE_DEFINITION);

        database.execSQL(SAVED_LOCATIONS_TABLE_DEFINITION);

        database.execSQL(FACILITY_TABLE_DEFINITION);

        database.execSQL(TAG_TABLE_DEFINITION);

        database.execSQL(FACILITY_TAG_TABLE_DEFINITION);

        database.execSQL(REGION_TABLE_DEFINITION);

        database.execSQL(PERMISSION_TABLE_DEFINITION);

        database.execSQL(REGION_PERMISSION_TABLE_DEFINITION);

    }

    /**
     * Drop the tables
     *
     * @param database database to drop tables from
     */
    static final void dropTables(SQLiteDatabase database) {

        // All drops commit together; if one throws, endTransaction runs without
        // setTransactionSuccessful and rolls the others back.
        database.beginTransaction();

        try {

            database.execSQL("DROP TABLE IF EXISTS " + MAP_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + VENUE_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + VENUE_TYPE_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + BUILDING_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + CELL_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + EXIT_CELL_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + CONNECTION_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + FACILITY_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + TAG_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + FACILITY_TAG_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + PERMISSION_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + REGION_PERMISSION_TABLE);


            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    public static void insertInitializationData(FetchInitializationData.FetchedInitializationData data) {

        // On a closed database the call silently does nothing, and the caller gets no sign that
        // nothing was stored.
        if (database.isOpen()) {
            // The drops, recreations and inserts share one transaction. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back to the previous
            // venue tables.
            database.beginTransaction();

            try {
                database.execSQL("DROP TABLE IF EXISTS " + VENUE_TYPE_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + VENUE_TABLE);

                database.execSQL(VENUE_TABLE_DEFINITION);

                database.execSQL(VENUE_TYPE_TABLE_DEFINITION);

                // Compiled after the tables are recreated, so the statements refer to the new
                // tables.
                insertVenueType = database.compileStatement("INSERT OR REPLACE INTO " + VENUE_TYPE_TABLE + " (type_id, type_name) VALUES (?,?)");

                insertVenue = database.compileStatement("INSERT OR REPLACE INTO " + VENUE_TABLE + " (venue_id, venue_name, venue_logo, type_id, latitude, longitude, eyeshot_distance, browsable) " +
                                                        " VALUES (?,?,?,?,?,?,?,?)");

                // INSERT OR REPLACE: a type id repeated in the message keeps the last name written
                // for it.
                for (FetchInitializationData.VenueType venueType : data.getVenueTypesList()) {
                    insertVenueType.bindLong(1, venueType.getId());
                    insertVenueType.bindString(2, venueType.getName());
                    insertVenueType.execute();
                }

                for (FetchInitializationData.Venue venue : data.getVenuesList()) {
                    insertVenue.bindLong(1, venue.getId());
                    insertVenue.bindString(2, venue.getName());
                    insertVenue.bindString(3, venue.getLogo());
                    insertVenue.bindLong(4, venue.getType());
                    insertVenue.bindDouble(5, venue.getLatitude());
                    insertVenue.bindDouble(6, venue.getLongitude());
                    insertVenue.bindLong(7, venue.getEyeshotDistance());
                    // The column defaults to 1, but every row written here binds the message's own
                    // value.
                    insertVenue.bindLong(8, venue.getBrowsable());
                    insertVenue.execute();
                }

                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
            }
        }
    }


    public static void insertBuildingData(FetchBuildingData.FetchedBuildingData data) {

        if (database.isOpen()) {
            database.beginTransaction();

            try {
                // The drop happens inside the transaction, so a failure during the loop restores
                // the previous building rows.
                database.execSQL("DROP TABLE IF EXISTS " + BUILDING_TABLE);

                database.execSQL(BUILDING_TABLE_DEFINITION);

                // Uses the statement compiled by initializeSession; INSERT OR REPLACE lets a
                // repeated building id overwrite the earlier row.
                for (FetchBuildingData.Building building : data.getBuildingsList()) {
                    insertBuilding.bindLong(1, building.getId());
                    insertBuilding.bindLong(2, building.getVenueId());
                    insertBuilding.bindString(3, building.getName());
                    insertBuilding.bindDouble(4, building.getLatitude());
                    insertBuilding.bindDouble(5, building.getLongitude());
                    insertBuilding.execute();
                }

                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
            }
        }
    }


    public static void insertMapData(FetchMapData.FetchedMapData data) {

        if (database.isOpen()) {

            // The drop, recreation and compile happen before the transaction starts. If an insert
            // later throws, the rollback undoes only the inserts and the map table stays empty.
            database.execSQL("DROP TABLE IF EXISTS " + MAP_TABLE);

            database.execSQL(MAP_TABLE_DEFINITION);

            insertMap = database.compileStatement("INSERT OR REPLACE INTO " + MAP_TABLE + "(map_id, building_id, venue_id, width, height, floor_number, tile_size," +
                                                  " scaling_factor, map_name) VALUES (?,?,?,?,?,?,?,?,?)");

            database.beginTransaction();

            try {

                for (FetchMapData.Map map : data.getMapsList()) {
                    insertMap.bindLong(1, map.getId());
                    insertMap.bindLong(2, map.getBuildingId());
                    insertMap.bindLong(3, map.getVenueId());
                    insertMap.bindLong(4, map.getWidth());
                    insertMap.bindLong(5, map.getHeight());
                    insertMap.bindLong(6, map.getFloor());
                    // tile_size is stored as the fixed value 128 for every map, not taken from the
                    // message.
                    insertMap.bindLong(7, 128);
                    // Stored as a double; cursorToMap reads it back as a float.
                    insertMap.bindDouble(8, map.getScalingFactor());
                    insertMap.bindString(9, map.getName());
                    insertMap.execute();
                }

                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
            }
        }
    }

    public static void insertCellData(FetchCellData.FetchedCellData data) {

        if (database.isOpen()) {
            // One transaction covers the cell, routing, schedule, region and permission tables, so
            // they are replaced together or not at all.
            database.beginTransaction();

            try {

                database.execSQL("DROP TABLE IF EXISTS " + CELL_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + EXIT_CELL_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + CONNECTION_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + CONNECTION_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + PERMISSION_TABLE);

                database.execSQL("DROP TABLE IF EXISTS " + REGION_PERMISSION_TABLE);

                database.execSQL(CELL_TABLE_DEFINITION);

                database.execSQL(EXIT_CELL_TABLE_DEFINITION);

                database.execSQL(CONNECTION_TABLE_DEFINITION);

                database.execSQL(SCHEDULE_TABLE_DEFINITION);

                database.execSQL(REGION_TABLE_DEFINITION);

                database.execSQL(PERMISSION_TABLE_DEFINITION);

                database.execSQL(REGION_PERMISSION_TABLE_DEFINITION);

                // Cells use INSERT OR REPLACE, so a repeated cell id keeps its last occurrence.
                for (FetchCellData.Cell cell : data.getCellsList()) {

                    insertCell.bindLong(1, cell.getId());
                    insertCell.bindString(2, cell.getName());
                    insertCell.bindLong(3, cell.getX());
                    insertCell.bindLong(4, cell.getY());
                    insertCell.bindLong(5, cell.getMapId());
                    insertCell.bindLong(6, cell.getPortalType());
                    insertCell.bindLong(7, cell.getExitType());
                    insertCell.bindLong(8, cell.getRegionId());
                    insertCell.execute();
                }

                for (FetchCellData.ExitCell exitCell : data.getExitsList()) {

                    insertExitCell.bindLong(1, exitCell.getCellId());
                    insertExitCell.bindLong(2, exitCell.getBuildingId());
                    insertExitCell.bindDouble(3, exitCell.getLatitude());
                    insertExitCell.bindDouble(4, exitCell.getLongitude());
                    insertExitCell.execute();
                }

                for (FetchCellData.Connection connection : data.getConnectionsList()) {

                    insertConnection.bindLong(1, connection.getCellId());
                    insertConnection.bindLong(2, connection.getConnectedCellId());
                    insertConnection.bindDouble(3, connection.getCost());
                    insertConnection.execute();
                }

                // Permissions and regions use plain INSERT, so a repeated id throws and rolls back
                // the whole cell refresh, drops included.
                for (FetchCellData.Permission permission : data.getPermissionsList()) {
                    insertPermission.bindLong(1, permission.getPermissionId());
                    insertPermission.bindString(2, permission.getName());
                    insertPermission.execute();
                }

                for (FetchCellData.Region region : data.getRegionsList()) {
                    insertRegion.bindLong(1, region.getRegionId());
                    insertRegion.bindLong(2, region.getUserPermissionId());
                    insertRegion.execute();


                    // Each permission id listed on a region becomes one region_permission row. For
                    // example, region 5 with permission ids [1, 3] adds the rows (5,1) and (5,3).
                    for (Long permissionId : region.getPermissionIdsList()) {
                        insertRegionPermission.bindLong(1, region.getRegionId());
                        insertRegionPermission.bindLong(2, permissionId);
                        insertRegionPermission.execute();
                    }
                }

                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();

            }
        }

    }

    public static void insertContentData(FetchContentData.FetchedContentData data, long venueId) {

        if (database.isOpen()) {

            // As in insertMapData, the drops and recreations run outside the transaction below. A
            // failing insert leaves these three tables empty instead of restoring the old rows.
            database.execSQL("DROP TABLE IF EXISTS " + FACILITY_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + TAG_TABLE);

            database.execSQL("DROP TABLE IF EXISTS " + FACILITY_TAG_TABLE);

            database.execSQL(FACILITY_TABLE_DEFINITION);

            database.execSQL(TAG_TABLE_DEFINITION);

            database.execSQL(FACILITY_TAG_TABLE_DEFINITION);

            // Compiled here because the facility table was just recreated; insertTag and
            // insertFacilityTag still come from initializeSession.
            insertFacility = database.compileStatement("INSERT INTO " + FACILITY_TABLE + " (facility_id, name, description, url, logo, contact_number, cell_id, map_id, " +
                                                       " building_id, venue_id, region_id, visibility, x_coordinate, y_coordinate) " +
                                                       " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            database.beginTransaction();

            try {

                for (FetchContentData.Facility facility : data.getFacilitiesList()) {

                    insertFacility.bindLong(1, facility.getId());
                    insertFacility.bindString(2, facility.getName());
                    insertFacility.bindString(3, facility.getDescription());
                    insertFacility.bindString(4, facility.getUrl());
                    insertFacility.bindString(5, facility.getLogo());
                    insertFacility.bindString(6, facility.getContactNumber());
                    insertFacility.bindLong(7, facility.getCellId());
                    insertFacility.bindLong(8, facility.getMapId());
                    insertFacility.bindLong(9, facility.getBuildingId());
                    insertFacility.bindLong(10, facility.getVenueId());
                    insertFacility.bindLong(11, facility.getRegionId());
                    insertFacility.bindLong(12, facility.getVisibility());
                    insertFacility.bindLong(13, facility.getX());
                    insertFacility.bindLong(14, facility.getY());
                    insertFacility.execute();

                    // Link rows are written for each facility before the tags themselves exist.
                    // facility_tag declares no foreign key, so the tag rows can arrive later in
                    // the same transaction.
                    for (Long tagId : facility.getTagIdsList()) {
                        insertFacilityTag.bindLong(1, tagId);
                        insertFacilityTag.bindLong(2, facility.getId());
                        insertFacilityTag.execute();

                    }

                }

                for (FetchContentData.Tag tag : data.getTagsList()) {

                    insertTag.bindLong(1, tag.getId());
                    insertTag.bindString(2, tag.getName());
                    // The boolean is stored as 1 or 0, and cursorToTag reads it back with == 1.
                    insertTag.bindLong(3, tag.getCommon() ? 1 : 0);
                    insertTag.bindLong(4, tag.getVenue());
                    insertTag.execute();
                }

                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Runs outside any transaction and does nothing when the database is closed. Names may repeat,
     * because only _id is unique.
     */
    public static void insertSavedLocation(long venueId, long buildingId, long mapId, long cellId, int xCoordinate, int yCoordinate, String name) {

        if (database.isOpen()) {

            insertSavedLocation.bindLong(1, venueId);
            insertSavedLocation.bindLong(2, buildingId);
            insertSavedLocation.bindLong(3, mapId);
            insertSavedLocation.bindLong(4, cellId);
            insertSavedLocation.bindLong(5, xCoordinate);
            insertSavedLocation.bindLong(6, yCoordinate);
            insertSavedLocation.bindString(7, name);
            insertSavedLocation.execute();
        }

    }

    /**
     * Rows come back ordered by floor_number ascending, lowest floor first; an unknown venue gives
     * an empty list.
     */
    public static List<MapEntity> getAllMapsInVenue(long venueId) {

        List<MapEntity> result = new ArrayList<>();

        ExtendedCursor cursor = database.query(MAP_TABLE, new String[]{"venue_id", "building_id", "map_id", "width", "height",
                "floor_number", "map_name", "scaling_factor"}, "venue_id = " + venueId, null, null, null, "floor_number");

        assert (cursor != null);

        try {
            while (cursor.moveToNext()) {
                result.add(cursorToMap(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Reads columns by name, so every query feeding it must select all eight map columns.
     */
    private static MapEntity cursorToMap(ExtendedCursor cursor) {

        MapEntity.Builder mapBuilder = new MapEntity.Builder();

        mapBuilder.setVenueId(cursor.getLong("venue_id"))
                .setBuildingId(cursor.getLong("building_id"))
                .setMapId(cursor.getLong("map_id"))
                .setWidth(cursor.getInt("width"))
                .setHeight(cursor.getInt("height"))
                .setName(cursor.getString("map_name"))
                .setFloorNumber(cursor.getInt("floor_number"))
                .setScalingFactor(cursor.getFloat("scaling_factor"));

        return mapBuilder.build();
    }

    public static List<MapEntity> getAllMapsInBuilding(long buildingId) {

        List<MapEntity> maps = new ArrayList<>();

        ExtendedCursor cursor = database.query(MAP_TABLE, new String[]{"venue_id", "building_id", "map_id", "width", "height",
                "floor_number", "map_name", "scaling_factor"}, "building_id = " + buildingId, null, null, null, "floor_number");

        assert (cursor != null);

        try {
            while (cursor.moveToNext()) {
                maps.add(cursorToMap(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return maps;
    }

    /**
     * The outer join, followed by dt.cell_id IS NOT NULL, keeps only cells that have at least one
     * facility. DISTINCT collapses a cell with several facilities into one row. The aliases id, x
     * and y are the names read below.
     */
    public static List<CellEntity> getAllCellsInMapWithContent(long mapId) {

        ExtendedCursor cursor = database.rawQuery("SELECT DISTINCT  ct.cell_id AS id," +
                                                  "  ct.x_coordinate AS x," +
                                                  "  ct.y_coordinate AS y," +
                                                  "  ct.map_id," +
                                                  "  ct.portal_type, ct.region_id " +
                                                  " FROM cell AS ct " +
                                                  " LEFT OUTER JOIN facility AS dt ON ct.cell_id = dt.cell_id " +
                                                  " WHERE " +
                                                  " ct.map_id =  " + mapId + " AND " +
                                                  "  dt.cell_id IS NOT NULL; ", null);
        List<CellEntity> cells = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                CellEntity cell = new CellEntity(cursor.getLong("id"), cursor.getInt("x"), cursor.getInt("y"), cursor.getLong("map_id"), cursor.getInt("portal_type"), cursor.getInt("region_id"));
                cells.add(cell);
            }
        } finally {
            closeCursor(cursor);
        }
        return cells;
    }

    /**
     * Returns CellEntity.NULL when no cell has this id.
     */
    public static CellEntity getCellEntity(long cellId) {

        ExtendedCursor cursor = database.rawQuery("SELECT cell_id, x_coordinate, y_coordinate, map_id, portal_type, region_id" +
                                                  " FROM cell" +
                                                  " WHERE cell_id = " + cellId, null);

        try {
            if (cursor.moveToNext()) {
                return new CellEntity(cursor.getLong("cell_id"), cursor.getInt("x_coordinate"), cursor.getInt("y_coordinate"), cursor.getLong("map_id"), cursor.getInt("portal_type"), cursor.getInt("region_id"));
            }
        } finally {
            closeCursor(cursor);
        }
        return CellEntity.NULL;
    }

    /**
     * exit_cell can hold several rows for one cell, and the first row returned is used. A cell
     * with no exit row gives ExitCellEntity.NULL.
     */
    public static ExitCellEntity getExitCellEntity(long cellId) {


        ExtendedCursor cursor = database.rawQuery("SELECT cell_id, building_id, latitude, longitude" +
                                                  " FROM exit_cell" +
                                                  " WHERE cell_id = " + cellId, null);

        try {
            if (cursor.moveToNext()) {
                return cursorToExitCell(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return ExitCellEntity.NULL;
    }

    /**
     * Every exit of the building, in whatever order SQLite returns them; an empty list when there
     * are none.
     */
    public static List<ExitCellEntity> getExitCellsInBuilding(long buildingId) {


        ExtendedCursor cursor = database.rawQuery("SELECT cell_id, " +
                                                  " building_id, latitude, longitude" +
                                                  " FROM exit_cell" +
                                                  " WHERE building_id = " + buildingId, null);
        List<ExitCellEntity> exitCells = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                exitCells.add(cursorToExitCell(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return exitCells;
    }

    private static ExitCellEntity cursorToExitCell(ExtendedCursor cursor) {
        return new ExitCellEntity(cursor.getLong("cell_id"), cursor.getLong("building_id"), cursor.getDouble("latitude"), cursor.getDouble("longitude"));

    }

    /**
     * Uses a bound parameter and LIMIT 1, and never returns null. When no map matches, it builds a
     * placeholder named outside for Globals.VENUE_ID, with zero ids and sizes and a scaling factor
     * of 1.0.
     */
    public static MapEntity getMap(long mapId) {

        ExtendedCursor cursor = database.query(MAP_TABLE, new String[]{"venue_id", "building_id", "map_id", "width", "height",
                "floor_number", "map_name", "scaling_factor"}, "map_id = ?", new String[]{mapId + ""}, null, null, null, "1");

        try {
            if (cursor.moveToFirst()) {
                return cursorToMap(cursor);
            }

            MapEntity.Builder mapBuilder = new MapEntity.Builder();

            mapBuilder.setVenueId(Globals.VENUE_ID)
                    .setBuildingId(0)
                    .setMapId(0)
                    .setWidth(0)
                    .setHeight(0)
                    .setName("outside")
                    .setFloorNumber(0)
                    .setScalingFactor(1.0f);

            return mapBuilder.build();

        } finally {
            closeCursor(cursor);
        }
    }


    /**
     * Returns null when no map is on that floor; an exception while reading is printed and also
     * leaves the result null. floor_number is not unique, so the first row returned wins.
     */
    public static MapEntity getMapWithFloorNumber(long floorNumber) {

        MapEntity entity = null;

        ExtendedCursor cursor = database.rawQuery("SELECT venue_id, building_id, map_id, width, height, floor_number, map_name, scaling_factor FROM map" +
                                                  " WHERE floor_number = " + floorNumber, null);

        try {
            if (cursor.moveToFirst()) {

                entity = cursorToMap(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return entity;
    }

    /**
     * -1 means no map is on that floor; when several maps share the floor, the first row returned
     * is used.
     */
    public static long floorToMap(int floor) {
        ExtendedCursor cursor = database.rawQuery("SELECT map_id FROM map WHERE floor_number = " + floor, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong("map_id");
            }
        } finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /**
     * getCount runs the query so the entity can be sized up front. Columns are read by position,
     * matching the projection order map_id, floor_number, scaling_factor.
     */
    public static PathMapsEntity getPathMaps() {
        ExtendedCursor cursor = database.query(MAP_TABLE, new String[]{"map_id", "floor_number", "scaling_factor"}, null, null, null, null, null);


        assert (cursor != null);

        int length = cursor.getCount();
        PathMapsEntity pathMaps = new PathMapsEntity(length);
        try {
            while (cursor.moveToNext()) {
                pathMaps.addPathMap(cursor.getLong(0), cursor.getInt(1), (float) cursor.getDouble(2));
            }
        } finally {
            closeCursor(cursor);
        }
        return pathMaps;
    }

    /**
     * Loads every cell of every map, read by position in projection order; region_id is not
     * loaded.
     */
    public static PathCellsEntity getPathCells() {
        ExtendedCursor cursor = database.query(CELL_TABLE, new String[]{"cell_id", "x_coordinate", "y_coordinate", "map_id", "portal_type"}, null, null, null, null, null);

        assert (cursor != null);

        int length = cursor.getCount();
        PathCellsEntity pathCells = new PathCellsEntity(length);
        try {
            while (cursor.moveToNext()) {
                pathCells.addPathCell(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getLong(3),
                        cursor.getInt(4));
            }
        } finally {
            closeCursor(cursor);
        }
        return pathCells;
    }

    /**
     * Loads every connection, with its cost narrowed to float. Schedules are not applied here;
     * getTimeExcludedCells reports them separately.
     */
    public static PathConnectionsEntity getPathConnections() {

        ExtendedCursor cursor = database.query(CONNECTION_TABLE, new String[]{"cell_id", "connected_cell_id", "cost"}, null, null, null, null, null);

        assert (cursor != null);

        int length = cursor.getCount();
        PathConnectionsEntity pathConnections = new PathConnectionsEntity(length);

        try {

            while (cursor.moveToNext()) {
                pathConnections.addPathConnection(cursor.getLong(0), cursor.getLong(1), (float) cursor.getDouble(2));
            }
        } finally {
            closeCursor(cursor);
        }
        return pathConnections;
    }

    /**
     * SQLite's time('now') is UTC, so schedules are compared against UTC time. For example, at
     * 12:30:00 a schedule from 12:00:00 to 13:00:00 matches and returns its connection's cell_id.
     * A window whose end is earlier than its start, such as 22:00:00 to 06:00:00, never matches,
     * because both conditions cannot hold at once.
     */
    public static List<Long> getTimeExcludedCells() {

        //Retrieve cells with a connection whose schedule covers the current time
        ExtendedCursor cursor = database.rawQuery("SELECT DISTINCT cell_id " +
                                                  "FROM connection " +
                                                  "INNER JOIN schedule ON connection.node_id = schedule.node_id " +
                                                  "WHERE " +
                                                  "time('now') >= start_time AND time('now') < end_time;", null);

        assert (cursor != null);

        List<Long> excludedCells = new ArrayList<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                excludedCells.add(cursor.getLong("cell_id"));
            }
        } finally {
            closeCursor(cursor);
        }

        return excludedCells;
    }


    /**
     * Returns {scaling_factor, eyeshot_distance}. Both stay 0 when the map is missing or its
     * venue_id has no venue row, because the inner join then yields nothing.
     */
    public static float[] getEyeshotConfiguration(long mapId) {

        ExtendedCursor cursor = database.rawQuery("SELECT map.scaling_factor, venue.eyeshot_distance " +
                                                  "FROM map " +
                                                  "INNER JOIN venue ON map.venue_id = venue.venue_id " +
                                                  " WHERE map.map_id = " + mapId, null);

        float[] eyeshotConfig = new float[2];

        try {
            if (cursor.moveToFirst()) {
                eyeshotConfig[0] = (float) cursor.getDouble("scaling_factor");
                eyeshotConfig[1] = cursor.getInt("eyeshot_distance");
            }
        } finally {
            closeCursor(cursor);
        }

        return eyeshotConfig;
    }

    /**
     * Returns null, not a NULL entity, when the id is unknown.
     */
    public static FacilityEntity getFacility(long id) {

        FacilityEntity entity = null;

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + " WHERE " +
                                                  FACILITY_TABLE + ".facility_id = " + id, null);

        assert (cursor != null);

        try {
            if (cursor.moveToFirst()) {
                entity = cursorToFacility(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return entity;

    }

    public static List<FacilityEntity> getFacilitiesIn(Granularity level, long id) {

        // Only TAG needs a join, because tag links live in facility_tag. For example, MAP with id
        // 3 produces "... WHERE facility.map_id = 3 ORDER BY facility.name ASC", while TAG with id
        // 3 joins and filters on facility_tag.tag_id = 3.
        String join = level == Granularity.TAG ? " INNER JOIN " + FACILITY_TAG_TABLE + " ON " + FACILITY_TABLE + ".facility_id = " +
                                                 FACILITY_TAG_TABLE + ".facility_id" : "";
        String table = level == Granularity.TAG ? FACILITY_TAG_TABLE : FACILITY_TABLE;

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + join + " WHERE " +
                                                  table + "." + level.getColumnName() + " = " + id + " ORDER BY " + FACILITY_TABLE +
                                                  ".name ASC", null);

        assert (cursor != null);

        List<FacilityEntity> facilities = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                facilities.add(cursorToFacility(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return facilities;
    }

    /**
     * Scans every facility on the map, provided the map belongs to buildingId, and keeps the one
     * with the smallest truncated distance. Because the comparison is strict, the first row wins a
     * tie. Returns FacilityEntity.NULL when the scan finds no rows.
     */
    public static FacilityEntity getClosestFacility(int xCoordinate, int yCoordinate, long mapId, long buildingId) {

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + " INNER JOIN " + MAP_TABLE + " ON " +
                                                  FACILITY_TABLE + ".map_id = " + MAP_TABLE + ".map_id " +
                                                  " WHERE " + FACILITY_TABLE + ".map_id = " + mapId + " AND " + MAP_TABLE + ".building_id = " + buildingId, null);

        int smallestDistance = Integer.MAX_VALUE;
        int currentXCoordinate;
        int currentYCoordinate;
        int distance;
        FacilityEntity closestFacility = FacilityEntity.NULL;

        try {
            while (cursor.moveToNext()) {
                currentXCoordinate = cursor.getInt("x_coordinate");
                currentYCoordinate = cursor.getInt("y_coordinate");
                distance = distance(xCoordinate, yCoordinate, currentXCoordinate, currentYCoordinate);

                if (distance < smallestDistance) {
                    closestFacility = cursorToFacility(cursor);
                    smallestDistance = distance;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return closestFacility;
    }


    /**
     * Same linear scan over the map's cells; -1 means the map has no cells. For example, from
     * (0,0), cells at (3,4) and (5,0) both measure 5, so the one returned first wins.
     */
    public static long getClosestCell(int xCoordinate, int yCoordinate, long mapId) {

        ExtendedCursor cursor = database.rawQuery("SELECT cell_id, x_coordinate, y_coordinate FROM " + CELL_TABLE +
                                                  " WHERE map_id = " + mapId, null);

        int smallestDistance = Integer.MAX_VALUE;
        int currentXCoordinate;
        int currentYCoordinate;
        int distance;
        long cellId = -1;

        try {
            while (cursor.moveToNext()) {
                currentXCoordinate = cursor.getInt("x_coordinate");
                currentYCoordinate = cursor.getInt("y_coordinate");
                distance = distance(xCoordinate, yCoordinate, currentXCoordinate, currentYCoordinate);

                if (distance < smallestDistance) {
                    cellId = cursor.getLong("cell_id");
                    smallestDistance = distance;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return cellId;
    }

    /**
     * Euclidean distance truncated to int: (0,0) to (1,1) gives sqrt(2) ≈ 1.41, which becomes 1.
     * The squares and their sum use int arithmetic, so large differences overflow; a single
     * difference above 46340 already does.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        int xDiff = x1 - x2;
        int yDiff = y1 - y2;
        int xSquared = xDiff * xDiff;
        int ySquared = yDiff * yDiff;
        return (int) Math.sqrt(xSquared + ySquared);
    }

    /**
     * Facilities on one cell, sorted by name; an empty list when there are none.
     */
    public static List<FacilityEntity> getFacilitiesAtCell(final long cellId) {

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + " WHERE " + FACILITY_TABLE + ".cell_id = " + cellId + " ORDER BY " + FACILITY_TABLE +
                                                  ".name ASC", null);

        assert (cursor != null);

        List<FacilityEntity> facilities = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                FacilityEntity newFacility = cursorToFacility(cursor);
                facilities.add(newFacility);
            }
        } finally {
            closeCursor(cursor);

        }
        return facilities;

    }

    /**
     * True when the query yields at least one row; the rows themselves are never read.
     */
    public static boolean hasFacilitiesAtCell(long cellId) {

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + " WHERE " + FACILITY_TABLE + ".cell_id = " + cellId + " ORDER BY " + FACILITY_TABLE +
                                                  ".name ASC", null);
        try {
            return cursor.moveToFirst();

        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Reads by column name, so the query must select every column listed in selectFaciltyColumns.
     */
    private static FacilityEntity cursorToFacility(ExtendedCursor cursor) {

        return new FacilityEntity(cursor.getLong("facility_id"), cursor.getLong("map_id"),
                cursor.getLong("cell_id"),
                cursor.getInt("x_coordinate"),
                cursor.getInt("y_coordinate"),
                cursor.getString("name"),
                cursor.getString("logo"),
                cursor.getString("url"),
                cursor.getString("contact_number"),
                cursor.getString("description"),
                cursor.getInt("visibility"));
    }

    /**
     * COUNT always yields exactly one row, so the result depends only on whether the count is
     * nonzero.
     */
    public static boolean isExitCell(long cellId) {

        boolean exists = false;
        ExtendedCursor cursor = database.rawQuery("SELECT COUNT (*) FROM " + EXIT_CELL_TABLE + " where cell_id = " + cellId, null);

        try {
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) != 0;
            }
        } finally {
            closeCursor(cursor);
        }
        return exists;
    }

    public static VenueEntity getVenue(long venueId) {

        // Only the id, name and coordinates are loaded; logo, type and eyeshot distance are not
        // read here.
        ExtendedCursor cursor = database.query(VENUE_TABLE, new String[]{"venue_id", "venue_name", "longitude", "latitude"}, "venue_id = " + venueId, null, null, null, null);

        assert cursor != null;
        assert (cursor.moveToFirst() && cursor.getCount() == 1);

        try {

            VenueEntity.VenueEntityBuilder venueBuilder = new VenueEntity.VenueEntityBuilder();

            cursor.moveToNext();

            venueBuilder.setVenueId(cursor.getLong("venue_id"))
                    .setLongitude(cursor.getDouble("longitude"))
                    .setLatitude(cursor.getDouble("latitude"))
                    .setName(cursor.getString("venue_name"));

            return venueBuilder.build();

        } finally {
            closeCursor(cursor);
        }
    }

    public static List<BuildingEntity> getAllBuildingsInVenue(long venueId) {

        List<BuildingEntity> result = new ArrayList<>();

        ExtendedCursor cursor = database.query(BUILDING_TABLE, new String[]{"venue_id", "building_name", "building_id", "longitude", "latitude"}, "venue_id = " + venueId, null, null, null, null);

        assert (cursor != null && cursor.moveToFirst());

        try {
            while (cursor.moveToNext()) {
                result.add(cursorToBuilding(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Shared by getAllBuildingsInVenue and getBuilding; reads columns by name, so both queries
     * must select all five.
     */
    private static BuildingEntity cursorToBuilding(ExtendedCursor cursor) {

        BuildingEntity.BuildingEntityBuilder buildingBuilder = new BuildingEntity.BuildingEntityBuilder();

        buildingBuilder.setVenueId(cursor.getLong("venue_id"))
                .setBuildingId(cursor.getLong("building_id"))
                .setLongitude(cursor.getDouble("longitude"))
                .setLatitude(cursor.getDouble("latitude"))
                .setName(cursor.getString("building_name"));
        return buildingBuilder.build();
    }

    public static BuildingEntity getBuilding(long buildingId) {

        ExtendedCursor cursor = database.query(BUILDING_TABLE, new String[]{"venue_id", "building_name", "building_id", "longitude", "latitude"}, "building_id = " + buildingId, null, null, null, null);

        assert (cursor != null && cursor.moveToFirst());
        try {
            if (cursor.moveToNext()) {
                return cursorToBuilding(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return BuildingEntity.NULL;
    }

    /**
     * All saved locations across every venue, in table order.
     */
    public static List<SavedLocation> getAllSavedLocations() {

        ExtendedCursor cursor = database.rawQuery("" +
                                                  "SELECT _id, venue_id, building_id, map_id, cell_id, x_coordinate, y_coordinate, name" +
                                                  " FROM save_locations", null);
        List<SavedLocation> savedLocations = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                SavedLocation savedLocation;
                savedLocation = cursorTosavedLocation(cursor);
                savedLocations.add(savedLocation);
            }
        } finally {
            closeCursor(cursor);
        }
        return savedLocations;
    }

    /**
     * Exact name match; with duplicate names the first row wins, and SavedLocation.NULL is
     * returned when none matches. String.valueOf turns a null name into the text "null".
     */
    public static SavedLocation getSavedLocation(String name) {

        ExtendedCursor cursor = database.rawQuery("" +
                                                  "SELECT _id, venue_id, building_id, map_id, cell_id, x_coordinate, y_coordinate, name" +
                                                  " FROM save_locations where name = ?", new String[]{String.valueOf(name)});
        try {
            if (cursor.moveToNext()) {
                return cursorTosavedLocation(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return SavedLocation.NULL;
    }

    /**
     * Deletes by the generated _id only, so another location with the same name is kept; returns
     * true when a row was removed.
     */
    public static boolean deletedSavedLocation(SavedLocation location) {

        int deleted = database.delete(SAVED_LOCATIONS_TABLE, "_id = " + location.getId(), null);
        return deleted > 0;
    }


    private static SavedLocation cursorTosavedLocation(ExtendedCursor cursor) {
        SavedLocation.Builder builder = new SavedLocation.Builder();
        return builder.setLocationId(cursor.getLong("_id"))
                .setVenueId(cursor.getLong("venue_id"))
                .setBuildingId(cursor.getLong("building_id"))
                .setMapId(cursor.getLong("map_id"))
                .setCellId(cursor.getLong("cell_id"))
                .setXCoordinate(cursor.getInt("x_coordinate"))
                .setYCoordinate(cursor.getInt("y_coordinate"))
                .setName(cursor.getString("name"))
                .build();
    }

    /**
     * The unqualified tag_id resolves to facility_tag, the only joined table that has that column.
     */
    public static List<FacilityEntity> getAllFacilitiesWithTag(TagEntity tag) {

        ExtendedCursor cursor = database.rawQuery(selectFaciltyColumns + " INNER JOIN " + FACILITY_TAG_TABLE + " ON " +
                                                  FACILITY_TABLE + ".facility_id = " + FACILITY_TAG_TABLE + ".facility_id " +
                                                  " WHERE tag_id = " + tag.getId() + " ORDER BY " + FACILITY_TABLE + ".name ASC", null);
        List<FacilityEntity> facilities = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                facilities.add(cursorToFacility(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return facilities;
    }


    /**
     * Adds one LIKE clause per name and closes the trailing OR with 0. For example, [caf, wc]
     * gives "tag.name like ? OR tag.name like ? OR 0" with the arguments %caf% and %wc%. An empty
     * list leaves WHERE 0 and returns nothing. The names are bound, but % and _ inside them still
     * act as wildcards, and SQLite LIKE ignores ASCII case.
     */
    public static List<FacilityEntity> getAllFacilitiesWithTagsLike(List<String> tagNames) {

        String selection = selectFaciltyColumns + " INNER JOIN " + FACILITY_TAG_TABLE + " ON " +
                           FACILITY_TABLE + ".facility_id = " + FACILITY_TAG_TABLE + ".facility_id " +
                           " INNER JOIN " + TAG_TABLE + " ON " + FACILITY_TAG_TABLE + ".tag_id = " + TAG_TABLE + ".id WHERE ";

        List<String> selectionArgs = new ArrayList<>();
        for (String tagName : tagNames) {
            selection += "tag.name like ? OR ";
            selectionArgs.add("%" + tagName + "%");
        }
        selection += "0 ORDER BY " + FACILITY_TABLE + ".name ASC";

        ExtendedCursor cursor = database.rawQuery(selection, selectionArgs.toArray(new String[0]));
        List<FacilityEntity> facilities = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                facilities.add(cursorToFacility(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return facilities;
    }

    /**
     * Tags of one facility, found through facility_tag; the unqualified facility_id resolves to
     * facility_tag.
     */
    public static List<TagEntity> getTagsFor(FacilityEntity facility) {

        ExtendedCursor cursor = database.rawQuery("SELECT id, name, common, venue_id from " + TAG_TABLE +
                                                  " INNER JOIN " + FACILITY_TAG_TABLE + " ON " +
                                                  " tag.id = facility_tag.tag_id WHERE facility_id = " + facility.getId() + ";", null);
        List<TagEntity> tags = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                tags.add(cursorToTag(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return tags;
    }

    private static TagEntity cursorToTag(ExtendedCursor cursor) {
        return new TagEntity(cursor.getLong("id"), cursor.getLong("venue_id"),
                cursor.getString("name"), cursor.getInt("common") == 1);
    }


    /**
     * Returns 0 when the cell's region has no row.
     */
    public static int getPermissionForCell(CellEntity cell) {

        ExtendedCursor cursor = database.rawQuery("SELECT user_permission FROM region WHERE region_id = " + cell.getRegionId(), null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt("user_permission");
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns the matching region ids followed by a 0 terminator. For example, regions 4 and 7
     * give [4, 7, 0], and no match gives [0].
     */
    public static int[] getRegionsForPermission(int permissionId) {
        ExtendedCursor cursor = database.rawQuery("SELECT region_id FROM region_permission WHERE permission_id = " + permissionId, null);

        int[] regions = new int[cursor.getCount() + 1];
        int index = 0;

        try {
            while (cursor.moveToNext()) {
                regions[index] = cursor.getInt("region_id");
                index++;
            }
        } finally {
            closeCursor(cursor);
        }
        regions[cursor.getCount()] = 0;
        return regions;
    }

    /**
     * Exact, case-sensitive match; returns null when no tag has the name.
     */
    public static TagEntity getTagWithName(String name) {

        TagEntity entity = null;

        ExtendedCursor cursor = database.rawQuery("SELECT id, name, common, venue_id " +
                                                  "FROM tag WHERE name = ?", new String[]{String.valueOf(name)});

        try {
            if (cursor.moveToNext()) {
                return cursorToTag(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return entity;
    }

    /**
     * Closing the helper closes the shared handle; later insert*Data and insertSavedLocation calls
     * then see isOpen as false and do nothing.
     */
    public static void close() {
        closed = true;

        if (databaseHelper != null) {
            databaseHelper.close();
        }

    }

}
