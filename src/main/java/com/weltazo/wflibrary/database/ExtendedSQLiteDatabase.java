/*
 * Thin wrapper over an Android SQLiteDatabase that passes statements, writes and transactions
 * straight through but returns every query result as an ExtendedCursor, so readers can fetch
 * columns by name. ExtendedSQLiteOpenHelper produces instances through wrap. Transactions follow
 * the platform order: beginTransaction, then setTransactionSuccessful once the work is done, then
 * endTransaction in a finally block.
 */
package com.weltazo.wflibrary.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

class ExtendedSQLiteDatabase {
	/**
	 * Null in gives null out, matching ExtendedCursor.wrap.
	 */
	public static ExtendedSQLiteDatabase wrap(SQLiteDatabase database){
		return database==null?null:new ExtendedSQLiteDatabase(database);
	}
	
	private final SQLiteDatabase encapsulatedDatabase;
	private ExtendedSQLiteDatabase(SQLiteDatabase encapsulatedDatabase) {
		this.encapsulatedDatabase = encapsulatedDatabase;
	}

	/**
	 * Each query overload wraps the platform cursor; the result is null only if the platform call
	 * returned null.
	 */
	public ExtendedCursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return ExtendedCursor.wrap(encapsulatedDatabase.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy));
	}

	public ExtendedCursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return ExtendedCursor.wrap(encapsulatedDatabase.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit));
	}

	public ExtendedCursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return ExtendedCursor.wrap(encapsulatedDatabase.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit));
	}

	@SuppressWarnings("deprecation")
	public ExtendedCursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct,
			String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return ExtendedCursor.wrap(encapsulatedDatabase.queryWithFactory(cursorFactory, distinct, table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public ExtendedCursor rawQuery(String sql, String[] selectionArgs) {
		return ExtendedCursor.wrap(encapsulatedDatabase.rawQuery(sql, selectionArgs));
	}

	public void beginTransaction() {
		encapsulatedDatabase.beginTransaction();		
	}

	/**
	 * Commits the work since beginTransaction only if setTransactionSuccessful was called in
	 * between; otherwise the work is rolled back.
	 */
	public void endTransaction() {
		encapsulatedDatabase.endTransaction();
		
	}

	public void setTransactionSuccessful() {
		encapsulatedDatabase.setTransactionSuccessful();
	}

	public void execSQL(String sql) {
		encapsulatedDatabase.execSQL(sql);
		
	}
	
	/**
	 * Returns the platform SQLiteStatement unwrapped; the caller owns it and should close it after
	 * use.
	 */
	public SQLiteStatement compileStatement(String sql) {
		return encapsulatedDatabase.compileStatement(sql);
	}

	/**
	 * Returns the new row id, or -1 when the platform insert fails.
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		return encapsulatedDatabase.insert(table, nullColumnHack, values);
	}

	/**
	 * update and delete both return the number of rows affected, so zero means the where clause
	 * matched nothing.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return encapsulatedDatabase.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return encapsulatedDatabase.delete(table, whereClause, whereArgs);
	}

	/**
	 * Package-private, unlike the other members, so only code in this package can ask whether the
	 * connection is still open.
	 */
	boolean isOpen() {
		return encapsulatedDatabase.isOpen();
	}

	public int getVersion() {
		return encapsulatedDatabase.getVersion();
	}
}
