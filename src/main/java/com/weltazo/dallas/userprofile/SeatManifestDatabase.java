/*
 * Runs read-only queries over the seat manifest SQLite database: section ids, one section's
 * coordinates, a section's rows, the seats in a row and the entrances serving a section. The
 * constructor opens one readable handle that every query shares. Each query binds its arguments,
 * copies the cursor into new objects, closes the cursor and returns them. close must come last,
 * because the queries need the handle open.
 */
package com.weltazo.dallas.userprofile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.dallas.seats.Entrance;
import com.weltazo.dallas.seats.Section;

import java.util.ArrayList;
import java.util.List;

public class SeatManifestDatabase {

	SQLiteDatabase database;
	SeatManifestDatabaseOpenHelper openHelper;

	public SeatManifestDatabase(Context context) {
		openHelper = new SeatManifestDatabaseOpenHelper(context);
		// Opened once here and reused by every query until close.
		database = openHelper.getReadableDatabase();
	}

	public List<String> getSections() {
		Cursor cursor = database
				.rawQuery(
						"SELECT section_id FROM sections ORDER BY section_id ASC",
						null);
		List<String> sections = new ArrayList<String>();
		while (cursor.moveToNext()) {
			sections.add(cursor.getString(0));
		}

		closeCursor(cursor);

		return sections;
	}
	
	public Section getSection(String section) {
	    // Stays null when no section matches, so callers get null rather than an exception.
	    Section section1 = null;
		Cursor cursor = database
				.rawQuery(
						"SELECT section_id, xCoordinate, yCoordinate, floor FROM sections WHERE section_id = ?",
						new String[] { String.valueOf(section) });
	    if (cursor.moveToNext()) {
	        section1 = new Section(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
	    }
	    closeCursor(cursor);
	        
        return section1;
	}

	/**
	 * name*1 makes SQLite compare names numerically first, with text that has no leading number
	 * counting as 0, then as text: names 10, 2, B, A come out as A, B, 2, 10.
	 */
	public List<String> getRows(String section) {
		Cursor cursor = database
				.rawQuery(
						"SELECT name FROM rows WHERE section_id = ?"
								+ " ORDER BY name*1 ASC, name ASC",
						new String[] { String.valueOf(section) });
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0));
		}

		closeCursor(cursor);

		return rows;
	}

	/**
	 * Rows are matched by name within the section through the join on row_id; seats use the same
	 * numeric-then-text ordering as getRows.
	 */
	public List<String> getSeats(String section, String row) {
		Cursor cursor = database
				.rawQuery(
						"SELECT seats.name FROM seats "
								+ "INNER JOIN rows ON rows.row_id = seats.row_id "
								+ "WHERE section_id = ? "
								+ "AND rows.name = ?"
								+ " ORDER BY seats.name*1 ASC, seats.name ASC",
						new String[] { String.valueOf(section), String.valueOf(row) });
		List<String> seats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			seats.add(cursor.getString(0));
		}

		closeCursor(cursor);

		return seats;
	}
	
	/**
	 * Entrances are found through the section_to_entrances link table and ordered by
	 * entrance_number; columns are read by position, so the SELECT order must match the Entrance
	 * constructor's parameter order.
	 */
	public List<Entrance> getEntrances(String section) {
	    Cursor cursor = database
	        .rawQuery(
	            "SELECT section_id, entrances.entrance_id, xCoordinate, yCoordinate, floor, entrance_number, latitude, longitude FROM entrances "
	                    + "INNER JOIN section_to_entrances ON entrances.entrance_id = section_to_entrances.entrance_id "
	                    + "WHERE section_id = ? "
	                    + "ORDER BY entrance_number ASC",
	            new String[] { String.valueOf(section) });
	    List<Entrance> entrances = new ArrayList<Entrance>();
	    while(cursor.moveToNext()) {
	        entrances.add(new Entrance(cursor.getString(0), cursor.getString(1),
	                cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
	                cursor.getDouble(6), cursor.getDouble(7)));
	    }
	    closeCursor(cursor);
	    return entrances;
	}

	public void close() {
		// Checks that the database is open first, so a second close does not close it again.
		if (database != null && database.isOpen())
			database.close();
		openHelper.close();
	}

	/**
	 * Null-tolerant helper shared by every query.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
