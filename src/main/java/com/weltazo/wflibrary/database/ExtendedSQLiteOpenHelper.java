/*
 * Opens the library's SQLite database through an inner SQLiteOpenHelper, whose create and upgrade
 * callbacks are routed back to this wrapper. In local-database mode the constructor makes sure a
 * database file exists under the app's databases folder, copying it from a bundled asset on first
 * run, after a failed open or on a version upgrade. Without that mode, an upgrade hands the
 * database to Database.dropTables. Readable and writable handles come back wrapped as
 * ExtendedSQLiteDatabase.
 */
package com.weltazo.wflibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ExtendedSQLiteOpenHelper {
	private static final String LOG_TAG=ExtendedSQLiteOpenHelper.class.getSimpleName();
	private SQLiteOpenHelper helper;
	private final boolean useLocalDb;
	public ExtendedSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,boolean userLocalDb) {
		// The inner helper is built first because loadDatabase, called below, opens the database
		// through it; context, DB_NAME and DB_PATH are also set before that call, since onUpgrade
		// and the copy step read them.
		helper=new SQLiteOpenHelperImpl(context, name, factory, version, this);
		this.useLocalDb=userLocalDb;
		if(userLocalDb){
			this.context=context.getApplicationContext();
			this.DB_NAME=name;
			// For a package named com.example.app this gives data/data/com.example.app/databases/,
			// and databaseExists checks DB_PATH plus DB_NAME.
			this.DB_PATH = "data/data/"+context.getPackageName()+"/databases/";
			loadDatabase(version);
		}
		
	}
	public void close() {
		helper.close();
	}
	public void onCreate(SQLiteDatabase db) {
		
	}
	public void onOpen(SQLiteDatabase db) {
		
	}
	public ExtendedSQLiteDatabase getReadableDatabase() {
		return ExtendedSQLiteDatabase.wrap(helper.getReadableDatabase());
	}
	public ExtendedSQLiteDatabase getWritableDatabase() {
		return ExtendedSQLiteDatabase.wrap(helper.getWritableDatabase());
	}
	
	/**
	 * Closes the inner helper when this object is collected and clears the field, so a later call
	 * does not close it twice.
	 */
	@Override
	protected void finalize() throws Throwable {
		try{
			if(helper!=null) {
				helper.close();
				helper=null;
			}
		} finally{
			super.finalize();
		}
	}
	
	private static class SQLiteOpenHelperImpl extends SQLiteOpenHelper {
		private ExtendedSQLiteOpenHelper parentWrapper;
		public SQLiteOpenHelperImpl(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version,
				ExtendedSQLiteOpenHelper parentWrapper) {
			super(context, name, factory, version);
			this.parentWrapper=parentWrapper;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			parentWrapper.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			parentWrapper.onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void close() {
			try{
				// Clears the back reference so no later callback reaches the wrapper; super.close
				// still runs from the finally block.
				parentWrapper=null; 
			} finally{
				super.close();
			}
		}
	}
	
	//using local db
    private Context context;	
 
    private String DB_NAME; 
    private String DB_PATH; 
	
	/**
	 * An existing file is opened once as a probe, and if that throws, the file is deleted and
	 * copied again from the asset. A missing file is created from the asset.
	 */
	private void loadDatabase(int version) {
		boolean dbExist = databaseExists();
		if(dbExist){
			try {
				getWritableDatabase();
			} catch(Exception e){
				recreate();
			}
		} else {
			createDatabase();
		}
	}
	
	private boolean databaseExists() {
    	File dbfile = new File(DB_PATH + DB_NAME);
    	return dbfile.exists();
    }
	
	private void createDatabase() {
		if(useLocalDb){
			//this will create an empty database in the system
	    	this.getReadableDatabase();
	    	try {
	    		copydatabase();
	    	} catch (IOException e) {
	    		// An IOException from the copy is rethrown as an unchecked Error, so the
	    		// constructor fails instead of returning.
	    		throw new Error("Error copying database");
	    	}
		}
    }
	
	private void copydatabase() throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The asset is read from "assets-weltazo/" plus the database name, for example
            // "assets-weltazo/tags.db".
            is = context.getAssets().open("assets-weltazo/" + DB_NAME);
            os = new FileOutputStream(DB_PATH + DB_NAME);
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer))>0) {
                os.write(buffer, 0, length);
            }
            // Close the streams
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The streams may already have been closed by the lines above; closing again is
            // harmless, and any exception from it is ignored.
            if (os != null) try { os.close(); } catch (IOException ignored) { }
            if (is != null) try { is.close(); } catch (IOException ignored) { }
        }

    }
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if(useLocalDb){
			boolean dbExist = databaseExists();
			if(dbExist){
				recreate();
			} else {
				createDatabase();
			}
		} else {
			Database.dropTables(db);			
		}
		
	}
	private void recreate() {
		if(useLocalDb){
			context.deleteDatabase(DB_NAME);
			createDatabase();
		}
	}
	
	private void save() {
		try {
			InputStream is = new FileInputStream(DB_PATH + DB_NAME);
			OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+DB_NAME);	            
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer))>0) {
                os.write(buffer, 0, length);
            }
            // Close the streams
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}
