/*
 * Opens the local SQLite database through Android's SQLiteOpenHelper; it holds three tables, for
 * offline files, cached files and queued uploads. getHelper hands out one shared instance, created
 * lazily from the first Context it receives. The first time the database file is made, onCreate
 * builds the three tables. The table and column names are public so other code can build queries
 * against the same schema.
 */
package com.mimevex.syncblaze.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_PATH = "";
	private static final String DATABASE_NAME = "SyncFileDB.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String OFFLINE_TABLE = "SYNC_OFFLINE_FILE_INFO";
	public static final String CACHE_TABLE = "SYNC_CACHE_FILE_INFO";
	public static final String UPLOAD_TABLE = "UPLOAD_FILE_INFO";
	
	// Common table fields
	public static final String SG_GROUP_ID = "SG_GROUP_ID";
	public static final String SYNC_DIRECTORY_ID = "SYNC_DIRECTORY_ID";
	public static final String SYNC_FILE_ID = "SYNC_FILE_ID";
	public static final String VERSION_ID = "VERSION_ID";
	public static final String FILE_STATUS = "FILE_STATUS";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	public static final String DOWNLOAD_TIME = "DOWNLOAD_TIME";
	public static final String COLLABORATION_ID = "COLLABORATION_ID";
	public static final String FILE_PERMISSION = "FILE_PERMISSION";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_PATH = "FILE_PATH";
	
	
	
	// OFFLINE table fields
	public static final String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
	public static final String FILE_HASH = "FILE_HASH";
	public static final String FILE_IS_SYNC = "FILE_IS_SYNC";
	
	
	// UPLOAD table fields
	public static final String FILE_UPLOAD_ID = "FILE_UPLOAD_ID";
	public static final String UPLOAD_STATUS = "UPLOAD_STATUS";
	public static final String SYNC_UPLOAD_FOLDER_PATH = "SYNC_UPLOAD_FOLDER_PATH";
	public static final String UPLOADED_TIME = "UPLOADED_TIME";
	public static final String RETRY_ATTEMPTS = "RETRY_ATTEMPTS";
	
	
	
	/**
	 * Once this is set, later getHelper calls return it and ignore the Context they pass in.
	 */
	private static DatabaseHandler instance=null;
	
	
	/**
	 * Being synchronized stops two threads from both seeing null and each creating its own helper.
	 */
	public static synchronized DatabaseHandler getHelper(Context context) {
		if(instance == null) {
			instance = new DatabaseHandler(context);
		}
		return instance;
	}
	
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so edits to
	 * these statements reach fresh installs only. IF NOT EXISTS also lets a statement run again
	 * without error when its table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are keyed by group, directory and file ID together. The same file ID under two
		// directories therefore gives two rows, while inserting the same three values twice
		// conflicts.
		String CREATE_OFFLINE_TABLE = "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE + " ("
				+ SG_GROUP_ID + " BIGINT NOT NULL, "
				+ SYNC_DIRECTORY_ID + " BIGINT NOT NULL, "
				+ SYNC_FILE_ID + " BIGINT NOT NULL, "
				+ VERSION_ID + " INTEGER, "
				+ FILE_STATUS + " INTEGER, "
				+ DOWNLOAD_STATUS + " INTEGER, "
				+ FILE_PATH + " VARCHAR(255) NOT NULL, "
				+ FILE_NAME + " VARCHAR(255) NOT NULL, "
				+ FILE_HASH + " VARCHAR(255) NOT NULL, "
				+ FILE_SIZE + " BIGINT, "
				+ CREATED_TIME + " BIGINT, "
				+ LAST_MODIFIED_TIME + " BIGINT, "
				+ DOWNLOAD_TIME + " BIGINT, "
				+ COLLABORATION_ID + " BIGINT, "
				+ FILE_PERMISSION + " INTEGER, "
				+ " " + FILE_IS_SYNC + " INTEGER, "
				+ "PRIMARY KEY (" + SG_GROUP_ID + ", " + SYNC_DIRECTORY_ID + ", " + SYNC_FILE_ID + ")"
				+ ")";
		
		// Each statement has its own try block, so a failure here is only printed and the other
		// two tables are still attempted. A table that failed is simply missing afterwards.
		try {
			db.execSQL(CREATE_OFFLINE_TABLE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		// Same layout as the offline table without DOWNLOAD_STATUS and FILE_HASH, and with the
		// same three-part key.
		String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + CACHE_TABLE + " ("
				+ SG_GROUP_ID + " BIGINT NOT NULL, "
				+ SYNC_DIRECTORY_ID + " BIGINT NOT NULL, "
				+ SYNC_FILE_ID + " BIGINT NOT NULL, "
				+ VERSION_ID + " INTEGER, "
				+ FILE_STATUS + " INTEGER, "
				+ FILE_PATH + " VARCHAR(255) NOT NULL, "
				+ FILE_NAME + " VARCHAR(255) NOT NULL, "
				+ FILE_SIZE + " BIGINT, "
				+ CREATED_TIME + " BIGINT, "
				+ LAST_MODIFIED_TIME + " BIGINT, "
				+ DOWNLOAD_TIME + " BIGINT, "
				+ COLLABORATION_ID + " BIGINT, "
				+ FILE_PERMISSION + " INTEGER, "
				+ " " + FILE_IS_SYNC + " INTEGER, "
				+ "PRIMARY KEY (" + SG_GROUP_ID + ", " + SYNC_DIRECTORY_ID + ", " + SYNC_FILE_ID + ")"
				+ ")";
		
		try {
			db.execSQL(CREATE_CACHE_TABLE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		// The UNIQUE rule with ON CONFLICT REPLACE means that queuing a file with the same name
		// for the same target folder path deletes the old row and inserts the new one. The new row
		// gets a fresh FILE_UPLOAD_ID, and RETRY_ATTEMPTS goes back to 0 unless a value is
		// supplied.
		String CREATE_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS " + UPLOAD_TABLE + " ("
    				 + FILE_UPLOAD_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
    				 + SG_GROUP_ID + " INTEGER NOT NULL, "
    				 + FILE_NAME + " VARCHAR NOT NULL, "
    				 + FILE_PATH + " VARCHAR NOT NULL, "
    				 + SYNC_UPLOAD_FOLDER_PATH + " VARCHAR NOT NULL, "
    				 + FILE_SIZE + " BIGINT NOT NULL, "
    				 + CREATED_TIME + " BIGINT, "
    				 + UPLOADED_TIME + " BIGINT, "
    				 + UPLOAD_STATUS + " INTEGER NOT NULL, "
    				 + RETRY_ATTEMPTS + " INTEGER NOT NULL DEFAULT 0, "
    				 + "UNIQUE(" + SYNC_UPLOAD_FOLDER_PATH + ", " + FILE_NAME + ") ON CONFLICT REPLACE"
    				 + ")";
			try {
				db.execSQL(CREATE_UPLOAD_TABLE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		
		
		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public void close() {
		super.close();
		
	}

}
