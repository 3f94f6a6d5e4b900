/*
 * Loads every tag row, sorted by name, into TagEntity objects and hands the cursor to
 * Database.closeCursor in every case.
 */
package com.weltazo.wflibrary.database;

import com.weltazo.wflibrary.content.TagEntity;

import java.util.ArrayList;
import java.util.List;

public class TagQueries {
	public static List<TagEntity> getAllTags(){
		ExtendedCursor cursor = Database.database.rawQuery(
				"SELECT "+
				"id, venue_id, common, name "+
				"from tag "+
				"ORDER BY name ASC;", null);
		List<TagEntity> tags = new ArrayList<TagEntity>();
		try{
			while(cursor.moveToNext()){
				tags.add(cursorToTag(cursor));
			}
			// An empty tag table yields an empty list.
			return tags;
			
		} finally {
			Database.closeCursor(cursor);
		}
	}

	/**
	 * Reads columns by name; common is stored as an integer, so 1 becomes true and 0 false.
	 */
	private static final TagEntity cursorToTag(ExtendedCursor cursor) {
		return new TagEntity(
				cursor.getLong("id"),
				cursor.getLong("venue_id"),
				cursor.getString("name"),
				cursor.getInt("common")!=0
				);
	}
}
