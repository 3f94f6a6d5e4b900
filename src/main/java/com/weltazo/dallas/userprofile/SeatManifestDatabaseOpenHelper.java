/*
 * Has SQLiteOpenHelper open a database file copied from the app's assets. The constructor copies
 * the asset to the database path when no file is there, so every later open finds an existing
 * file.
 */
package com.weltazo.dallas.userprofile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.main.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the seat manifest that ships with the app, copying it from the assets on first use.
 */
class SeatManifestDatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "seat_manifest";
	private static final int VERSION = 1;

	SeatManifestDatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		File file = context.getDatabasePath(DATABASE_NAME);
		// The copy runs only when no file exists, so later constructions never overwrite a
		// database that is already in place.
		if (!file.exists()) {
			copyFromAssets(context, file);
		}
	}

	private static void copyFromAssets(Context context, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Creates the databases directory, which may not exist yet if no database has been
			// opened before.
			file.getParentFile().mkdirs();
			in = context.getAssets().open(Globals.WELTAZO_ASSETS + DATABASE_NAME);
			out = new FileOutputStream(file);
			StreamHelper.copyStream(in, out);
		} catch (IOException e) {
			// Removes a partly written file so that the next construction finds no file and copies
			// again.
			file.delete();
			throw new IllegalStateException("Cannot copy the seat manifest", e);
		} finally {
			StreamHelper.closeStream(in);
			StreamHelper.closeStream(out);
		}
	}

	/**
	 * Nothing is created here. The tables come from the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
