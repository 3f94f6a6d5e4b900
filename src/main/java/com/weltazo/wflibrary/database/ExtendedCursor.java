/*
 * Wraps an Android Cursor and forwards nearly every call to it unchanged, adding getters that take
 * a column name instead of an index. Instances come only from wrap, which ExtendedSQLiteDatabase
 * calls on each cursor its queries return. The wrapper keeps no state besides the wrapped cursor,
 * so position, observers and closing all live in that cursor. Callers move the cursor with
 * moveToNext or a similar call before reading values, then close it.
 */
package com.weltazo.wflibrary.database;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

class ExtendedCursor implements Cursor {

	/**
	 * Returns null for a null cursor instead of a wrapper, so callers that pass on a missing
	 * result must check for null themselves.
	 */
	public static ExtendedCursor wrap(Cursor cursor){
		return cursor==null?null:new ExtendedCursor(cursor);
	}
	
	/**
	 * The cursor every call is delegated to; it is set once by the private constructor and no
	 * member replaces it.
	 */
	private Cursor encapsulatedCursor;
	private ExtendedCursor(Cursor encapsulatedCursor) {
		this.encapsulatedCursor = encapsulatedCursor;
	}
	
	/**
	 * Closing the wrapper closes the wrapped cursor, since the wrapper has no separate state to
	 * release.
	 */
	public void close() {
		encapsulatedCursor.close();
	}

	public int getCount() {
		return encapsulatedCursor.getCount();
	}

	public boolean isAfterLast() {
		return encapsulatedCursor.isAfterLast();
	}

	public boolean isBeforeFirst() {
		return encapsulatedCursor.isBeforeFirst();
	}

	public boolean isClosed() {
		return encapsulatedCursor.isClosed();
	}

	public boolean isFirst() {
		return encapsulatedCursor.isFirst();
	}

	public boolean isLast() {
		return encapsulatedCursor.isLast();
	}

	/**
	 * Positioning calls only forward, and each returns the wrapped cursor's result, for example
	 * false when moving past the last row.
	 */
	public boolean move(int offset) {
		return encapsulatedCursor.move(offset);
	}

	public boolean moveToFirst() {
		return encapsulatedCursor.moveToFirst();
	}

	public boolean moveToLast() {
		return encapsulatedCursor.moveToLast();
	}

	public boolean moveToNext() {
		return encapsulatedCursor.moveToNext();
	}

	public boolean moveToPosition(int position) {
		return encapsulatedCursor.moveToPosition(position);
	}

	public boolean moveToPrevious() {
		return encapsulatedCursor.moveToPrevious();
	}

	public String toString() {
		return encapsulatedCursor.toString();
	}

	public int getPosition() {
		return encapsulatedCursor.getPosition();
	}

	public int getColumnIndex(String columnName) {
		return encapsulatedCursor.getColumnIndex(columnName);
	}

	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return encapsulatedCursor.getColumnIndexOrThrow(columnName);
	}

	public String getColumnName(int columnIndex) {
		return encapsulatedCursor.getColumnName(columnIndex);
	}

	public String[] getColumnNames() {
		return encapsulatedCursor.getColumnNames();
	}

	public int getColumnCount() {
		return encapsulatedCursor.getColumnCount();
	}

	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		encapsulatedCursor.copyStringToBuffer(columnIndex, buffer);
	}

	public void deactivate() {
		encapsulatedCursor.deactivate();
	}

	/**
	 * Forwards to the wrapped cursor's requery and returns its result, which reports whether the
	 * refresh succeeded.
	 */
	public boolean requery() {
		return encapsulatedCursor.requery();
	}

	public void registerContentObserver(ContentObserver observer) {
		encapsulatedCursor.registerContentObserver(observer);
	}

	public void unregisterContentObserver(ContentObserver observer) {
		encapsulatedCursor.unregisterContentObserver(observer);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		encapsulatedCursor.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		encapsulatedCursor.unregisterDataSetObserver(observer);
	}

	public void setNotificationUri(ContentResolver cr, Uri uri) {
		encapsulatedCursor.setNotificationUri(cr, uri);
	}

	public boolean getWantsAllOnMoveCalls() {
		return encapsulatedCursor.getWantsAllOnMoveCalls();
	}

	public Bundle getExtras() {
		return encapsulatedCursor.getExtras();
	}

	public void setExtras(Bundle extras) {
		encapsulatedCursor.setExtras(extras);
	}

	public Bundle respond(Bundle extras) {
		return encapsulatedCursor.respond(extras);
	}

	public boolean isNull(int columnIndex) {
		return encapsulatedCursor.isNull(columnIndex);
	}

	/**
	 * This and the other column-name overloads resolve the name with getColumnIndexOrThrow before
	 * reading, so a misspelled name throws IllegalArgumentException instead of reading column -1;
	 * with columns id, venue_id, common, name, isNull("common") checks index 2.
	 */
	public boolean isNull(String columnName) {
		return encapsulatedCursor.isNull(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public byte[] getBlob(int columnIndex) {
		return encapsulatedCursor.getBlob(columnIndex);
	}
	
	public byte[] getBlob(String columnName) {
		return encapsulatedCursor.getBlob(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public double getDouble(int columnIndex) {
		return encapsulatedCursor.getDouble(columnIndex);
	}
	
	public double getDouble(String columnName) {
		return encapsulatedCursor.getDouble(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public float getFloat(int columnIndex) {
		return encapsulatedCursor.getFloat(columnIndex);
	}

	public float getFloat(String columnName) {
		return encapsulatedCursor.getFloat(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public int getInt(int columnIndex) {
		return encapsulatedCursor.getInt(columnIndex);
	}

	/**
	 * Like the other named getters, the value comes from the current row, so the cursor must
	 * already sit on a valid position.
	 */
	public int getInt(String columnName) {
		return encapsulatedCursor.getInt(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public long getLong(int columnIndex) {
		return encapsulatedCursor.getLong(columnIndex);
	}
	
	public long getLong(String columnName) {
		return encapsulatedCursor.getLong(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public short getShort(int columnIndex) {
		return encapsulatedCursor.getShort(columnIndex);
	}
	
	public short getShort(String columnName) {
		return encapsulatedCursor.getShort(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	public String getString(int columnIndex) {
		return encapsulatedCursor.getString(columnIndex);
	}

	public String getString(String columnName) {
		return encapsulatedCursor.getString(encapsulatedCursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * Column type lookup is not offered by this wrapper: every call throws IllegalAccessError, so
	 * callers must know column types up front.
	 */
	public int getType(int columnIndex) {
		throw new IllegalAccessError("Not supported");
	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}
}
