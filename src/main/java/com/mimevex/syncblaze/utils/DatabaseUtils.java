/*
 * Keeps per-user file records in a local SQLite database in three tables: files kept offline,
 * cached files, and queued uploads. A lazily created singleton owns a DatabaseHandler. Each method
 * that touches the database takes a reference with openDatabase and gives it back with
 * closeDatabase, so a shared counter decides when the single writable connection is fetched and
 * closed. Offline and cache rows are keyed by FILE_PATH plus FILE_NAME, and the lookup, save and
 * single-file delete queries also filter by SG_GROUP_ID set to the session user ID. Saves check
 * whether a row exists, then update or insert it. Errors are caught and printed, not rethrown, so
 * callers get empty lists, false or 0 instead of exceptions.
 */
package com.mimevex.syncblaze.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.OfflineFileDEM;
import com.mimevex.syncblaze.entities.UploadFileDEM;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseUtils {

	public static final String TAG = DatabaseUtils.class.getName();
	/**
	 * Set by the constructor and dereferenced by openDatabase, so initializeInstance, getInstance
	 * or the constructor must run before any database call.
	 */
	static DatabaseHandler dbHandler = null;
	/**
	 * Singleton holder, filled by initializeInstance or getInstance, whichever runs first.
	 */
	static DatabaseUtils dbUtils = null;
	/**
	 * Context used by getInstance when it must create the singleton; if null, it is filled from
	 * the session state's app context first.
	 */
	public static Context contxt = null;
	/**
	 * Shared by all instances and overwritten with the result of openDatabase on each call.
	 */
	private static SQLiteDatabase database;
	/**
	 * Number of callers currently holding the connection. Each openDatabase must be matched by
	 * exactly one closeDatabase: with an extra close the count goes from 0 to -1, the next open
	 * only brings it back to 0, and no new connection is fetched.
	 */
	private static AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Building any instance replaces the static dbHandler that all instances share, not just this
	 * one's.
	 */
	public DatabaseUtils(Context context) {
		createDBUtilsInstance(context);
	}

	/**
	 * Only the first call's context is used; later calls, with any context, leave the existing
	 * instance as it is.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (dbUtils == null) {
			dbUtils = new DatabaseUtils(context);
		}
	}

	/**
	 * Creates the singleton on first use from contxt, or from the session's app context when
	 * contxt is null, then returns the same instance on every later call.
	 */
	public static synchronized DatabaseUtils getInstance() {
		if (dbUtils == null) {
			if(contxt == null){
				contxt = SessionState.getSessionState().getAppContext();
			}
			dbUtils = new DatabaseUtils(contxt);
		}
		return dbUtils;
	}

	private synchronized void createDBUtilsInstance(Context context) {
		dbHandler = new DatabaseHandler(context);
	}
	
	// Reference-counted: the connection is opened by the first caller and closed by the last one.
	public static synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 asks the handler for a connection. For example, two
        // overlapping callers raise the count to 1 and then to 2, and both get the same object.
        if(mOpenCounter.incrementAndGet() == 1) {
            database = dbHandler.getWritableDatabase();
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        // Closes only when the last holder releases it: going from 2 to 1 leaves the connection
        // open, and going from 1 to 0 closes it.
        if(mOpenCounter.decrementAndGet() == 0) {
            database.close();
        }
    }

	/**
	 * Maps one row of SELECT * on the offline table by column position 0 to 15, so it depends on
	 * that column order. The cursor must already sit on a row, and this method does not move it.
	 */
	private synchronized OfflineFileDEM cursorToOfflineFile(Cursor cursor) {
		OfflineFileDEM offlineFile = new OfflineFileDEM();
		long grpID = cursor.getLong(0);
		int dirID = cursor.getInt(1);
		int fileID = cursor.getInt(2);
		int verID = cursor.getInt(3);
		int fileStatus = cursor.getInt(4);
		int dloadStatus = cursor.getInt(5);
		String fPath = cursor.getString(6);
		String fName = cursor.getString(7);
		String fHash = cursor.getString(8);
		double fSize = cursor.getDouble(9);
		long cTime = cursor.getLong(10);
		long mTime = cursor.getLong(11);
		long dTime = cursor.getLong(12);
		int colID = cursor.getInt(13);
		int fPerm = cursor.getInt(14);
		int isSync = cursor.getInt(15);
		offlineFile.setGroupID(grpID);
		offlineFile.setDirectoryID(dirID);
		offlineFile.setFileID(fileID);
		offlineFile.setVersionID(verID);
		offlineFile.setFileStatus(fileStatus);
		offlineFile.setFileDownloadStatus(dloadStatus);
		offlineFile.setFilePath(fPath);
		offlineFile.setFileName(fName);
		offlineFile.setFileHash(fHash);
		offlineFile.setFileSize(fSize);
		offlineFile.setFileCreatedTime(cTime);
		offlineFile.setFileModifiedTime(mTime);
		offlineFile.setFileDownloadTime(dTime);
		offlineFile.setCollaborationID(colID);
		offlineFile.setFilePermission(fPerm);
		offlineFile.setFileIsSync(isSync);
		return offlineFile;
	}

	/**
	 * Returns the current user's offline rows in query order. If an error occurs partway, the rows
	 * read before it are still returned.
	 */
	public synchronized  ArrayList<OfflineFileDEM> getAllOfflineFilesList() {
		ArrayList<OfflineFileDEM> fileList = new ArrayList<OfflineFileDEM>();
		try {
			// The connection is kept in the shared field, and the finally block checks that field
			// before giving back its reference.
			database = openDatabase();
			Cursor cursor = database.rawQuery("SELECT * FROM SYNC_OFFLINE_FILE_INFO WHERE SG_GROUP_ID=\"" + SessionState.getSessionState().getUserID() + "\"", null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OfflineFileDEM offlineFile = cursorToOfflineFile(cursor);
				fileList.add(offlineFile);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("offline sql getReadableDatabase e : " + e);
			e.printStackTrace();
		} finally {
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileList;
	}

	/**
	 * Returns only the names of the current user's offline rows whose FILE_PATH equals filePath
	 * exactly; rows in subfolders have longer paths and are not included.
	 */
	public synchronized  ArrayList<String> getOfflineFilesAtPath(String filePath) {
		ArrayList<String> fileList = new ArrayList<String>();
		try {
			database = openDatabase();
			String query = "SELECT FILE_NAME FROM SYNC_OFFLINE_FILE_INFO WHERE SG_GROUP_ID=\"" + SessionState.getSessionState().getUserID() + "\" AND FILE_PATH=?";
			Cursor cursor = database.rawQuery(query, new String[] { filePath });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fileList.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("offline sql getReadableDatabase e : " + e);
			e.printStackTrace();
		} finally {
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileList;
	}

	/**
	 * Writes the given download status and hash into the offline table.
	 */
	public synchronized void saveFileDetailsToOfflineTable(DataManagementFileDEM syncFileDem,int status,String fileHash) {
		saveFileDetailsToTable(syncFileDem ,status ,fileHash , DatabaseHandler.OFFLINE_TABLE);
	}

	/**
	 * Cache rows are saved as COMPLETE with an empty hash. The cache branch of
	 * saveFileDetailsToTable writes neither value, so both arguments only fill the shared
	 * signature.
	 */
	public synchronized void saveFileDetailsToCacheTable(DataManagementFileDEM syncFileDem) {
		saveFileDetailsToTable(syncFileDem  ,Constants.DOWNLOAD_STATE.COMPLETE.getValue() ,"" , DatabaseHandler.CACHE_TABLE);
	}

	
	/**
	 * Upserts one file row in tableName. The existence check runs first and takes and returns its
	 * own reference; a second reference then covers the update or insert. A tableName other than
	 * the offline or cache constant opens and closes the database but writes nothing.
	 */
	private synchronized void saveFileDetailsToTable(DataManagementFileDEM syncFileDem,int status,String fileHash,String tableName) {
		// Records whether this method took a reference, so the finally block releases one only
		// then and not when the guard below skips the write.
		boolean opened = false;
		try 
		{
			// Files with a directory ID, file ID or modified time of 0 or less are skipped without
			// opening the database or writing anything.
			if (syncFileDem.getDirectoryID() > 0 && syncFileDem.getFileID() > 0 && syncFileDem.getModifiedTime() > 0) {
				// Version and status checks are off, so any row with the same path and name counts
				// as existing, whatever its version or download state.
				boolean exists = isSyncFileExistsInTable(syncFileDem, false, false , tableName);
				// Download time is stored in whole seconds; for example, 5,250 ms becomes 5.
				long downloadTime = (new Date().getTime()) / 1000;

				opened = true;
				database = openDatabase();
				ContentValues values = new ContentValues();

				if (exists) 
				{
					// The update matches on path and name, as the existence check above does, and
					// also stores the directory ID and file ID, which change when a file is replaced.
					String whereClause = "SG_GROUP_ID=\"" + SessionState.getSessionState().getUserID() + "\" AND FILE_PATH=? AND FILE_NAME=?";
					String[] whereArgs = new String[] { syncFileDem.getFilePath(), syncFileDem.getFileName() };
					values.put("SYNC_DIRECTORY_ID", syncFileDem.getDirectoryID());
					values.put("SYNC_FILE_ID", syncFileDem.getFileID());
					// Only the offline branch writes DOWNLOAD_STATUS and FILE_HASH; the cache
					// branch below leaves those columns as they are.
					if(tableName.equals(DatabaseHandler.OFFLINE_TABLE)){
						values.put("VERSION_ID", syncFileDem.getVersionIDToDisplay());
						values.put("FILE_STATUS", syncFileDem.getIsDeleted());
						values.put("DOWNLOAD_STATUS", status);
						values.put("FILE_PATH", syncFileDem.getFilePath());
						values.put("FILE_NAME", syncFileDem.getFileName());
						values.put("FILE_HASH", fileHash);
						values.put("FILE_SIZE", syncFileDem.getFileSize());
						values.put("LAST_MODIFIED_TIME", syncFileDem.getModifiedTime());
						values.put("DOWNLOAD_TIME", downloadTime);
						values.put("COLLABORATION_ID", syncFileDem.getFileCllbtnID());
						values.put("FILE_PERMISSION", syncFileDem.getFilePermission());
						values.put("FILE_IS_SYNC", syncFileDem.getFileIsSync());
						long updatedRows = database.update(DatabaseHandler.OFFLINE_TABLE, values, whereClause, whereArgs);
					}else if(tableName.equals(DatabaseHandler.CACHE_TABLE)){
						values.put("VERSION_ID", syncFileDem.getVersionIDToDisplay());
						values.put("FILE_STATUS", syncFileDem.getIsDeleted());
						values.put("FILE_PATH", syncFileDem.getFilePath());
						values.put("FILE_NAME", syncFileDem.getFileName());
						values.put("FILE_SIZE", syncFileDem.getFileSize());
						values.put("LAST_MODIFIED_TIME", syncFileDem.getModifiedTime());
						values.put("DOWNLOAD_TIME", downloadTime);
						values.put("COLLABORATION_ID", syncFileDem.getFileCllbtnID());
						values.put("FILE_PERMISSION", syncFileDem.getFilePermission());
						values.put("FILE_IS_SYNC", syncFileDem.getFileIsSync());
						long updatedRows = database.update(DatabaseHandler.CACHE_TABLE, values, whereClause, whereArgs);
					}
				} 
				else 
				{
					if(tableName.equals(DatabaseHandler.OFFLINE_TABLE)){
						// New rows take SG_GROUP_ID from the session user, so the filtered
						// lookups, updates and deletes in this class can find them.
						values.put("SG_GROUP_ID", SessionState.getSessionState().getUserID());
						values.put("SYNC_DIRECTORY_ID", syncFileDem.getDirectoryID());
						values.put("SYNC_FILE_ID", syncFileDem.getFileID());
						values.put("VERSION_ID", syncFileDem.getVersionIDToDisplay());
						values.put("FILE_STATUS", syncFileDem.getIsDeleted());
						values.put("DOWNLOAD_STATUS", status);
						values.put("FILE_PATH", syncFileDem.getFilePath());
						values.put("FILE_NAME", syncFileDem.getFileName());
						values.put("FILE_HASH", fileHash);
						values.put("FILE_SIZE", syncFileDem.getFileSize());
						values.put("LAST_MODIFIED_TIME", syncFileDem.getModifiedTime());
						values.put("DOWNLOAD_TIME", downloadTime);
						values.put("COLLABORATION_ID", syncFileDem.getFileCllbtnID());
						values.put("FILE_PERMISSION", syncFileDem.getFilePermission());
						values.put("FILE_IS_SYNC", syncFileDem.getFileIsSync());
						database.insert(DatabaseHandler.OFFLINE_TABLE, null, values);
					}else if(tableName.equals(DatabaseHandler.CACHE_TABLE)){
						values.put("SG_GROUP_ID", SessionState.getSessionState().getUserID());
						values.put("SYNC_DIRECTORY_ID", syncFileDem.getDirectoryID());
						values.put("SYNC_FILE_ID", syncFileDem.getFileID());
						values.put("VERSION_ID", syncFileDem.getVersionIDToDisplay());
						values.put("FILE_STATUS", syncFileDem.getIsDeleted());
						values.put("FILE_PATH", syncFileDem.getFilePath());
						values.put("FILE_NAME", syncFileDem.getFileName());
						values.put("FILE_SIZE", syncFileDem.getFileSize());
						values.put("LAST_MODIFIED_TIME", syncFileDem.getModifiedTime());
						values.put("DOWNLOAD_TIME", downloadTime);
						values.put("COLLABORATION_ID", syncFileDem.getFileCllbtnID());
						values.put("FILE_PERMISSION", syncFileDem.getFilePermission());
						values.put("FILE_IS_SYNC", syncFileDem.getFileIsSync());
						database.insert(DatabaseHandler.CACHE_TABLE, null, values);
					}
				}
			}
		}catch (Exception e) {
			System.out.println("getOfflineFilesAtPath saveFileDetailsToTable e : " + e);
			e.printStackTrace();
		} finally{
			if(opened){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * With checkVersion true, a row counts only if its VERSION_ID equals the file's display
	 * version; the download status is not checked.
	 */
	public synchronized boolean isFileExistsinOfflineTable(DataManagementFileDEM syncFileDem, boolean checkVersion) {
		return isSyncFileExistsInTable(syncFileDem, checkVersion, false , DatabaseHandler.OFFLINE_TABLE);
	}

	public synchronized boolean isFileExistsinCacheTable(DataManagementFileDEM syncFileDem, boolean checkVersion) {
		return isSyncFileExistsInTable(syncFileDem, checkVersion, false , DatabaseHandler.CACHE_TABLE);
	}


	/**
	 * Counts the current user's rows in tableName with this path and name. It can narrow the count
	 * by version and, for the offline table only, by a COMPLETE download status; in this class
	 * checkStatus is passed as false at every call. It returns true for a count of 1 or more and
	 * false on any error.
	 */
	private synchronized boolean isSyncFileExistsInTable(DataManagementFileDEM syncFileDem, boolean checkVersion, boolean checkStatus, String tableName) {

		try {
			database = openDatabase();
			String query = "SELECT COUNT(*) FROM " + tableName + " WHERE SG_GROUP_ID=\"" + SessionState.getSessionState().getUserID() + "\" AND FILE_PATH=?"
					+ " AND FILE_NAME=?";
			if (checkVersion) {
				query += " AND VERSION_ID = \"" + syncFileDem.getVersionIDToDisplay() + "\"";
			}
			if(checkStatus && tableName.equals(DatabaseHandler.OFFLINE_TABLE)) {
				query += " AND DOWNLOAD_STATUS = \"" + Constants.DOWNLOAD_STATE.COMPLETE.getValue() + "\"";
			}

			Cursor cursor = database.rawQuery(query, new String[] { syncFileDem.getFilePath(), syncFileDem.getFileName() });
			cursor.moveToFirst();

			// COUNT(*) always yields one row, so reading column 0 right after moveToFirst works
			// even when nothing matches; the count is then 0.
			int cnt = cursor.getInt(0);
			boolean fileExists = false;
			if (cnt > 0) {
				fileExists = true;
			}	
			cursor.close();
			// Returning from inside try still runs finally, so the reference is given back before
			// the caller gets the result.
			return fileExists;
		} catch (Exception e) {
			System.out.println("isSyncFileExistsInTable getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Deletes by path and name and passes "Offline", so the local copy is removed as well.
	 */
	public synchronized void removeFileDetailsFromOfflineTable(DataManagementFileDEM syncFileDem) {
		removeFileDetailsFromTable(syncFileDem.getFilePath(), syncFileDem.getFileName(), DatabaseHandler.OFFLINE_TABLE , "Offline");
	}
	
	public synchronized void removeFileDetailsFromOfflineTable(OfflineFileDEM offlineFileDem) {
		removeFileDetailsFromTable(offlineFileDem.getFilePath(), offlineFileDem.getFileName(), DatabaseHandler.OFFLINE_TABLE , "Offline");
	}

	/**
	 * Deletes the cache row by path and name without touching any local file.
	 */
	public synchronized void removeFileDetailsFromCacheTable(DataManagementFileDEM syncFileDem) {
		removeFileDetailsFromTable(syncFileDem.getFilePath(), syncFileDem.getFileName(), DatabaseHandler.CACHE_TABLE , "Cache");
	}
	
	
	/**
	 * Deletes the current user's row for this path and name from tableName. callFrom chooses
	 * whether the copy in the offline directory is deleted first.
	 */
	private synchronized void removeFileDetailsFromTable(String filePath ,String fileName, String tableName , String callFrom) {
		try {
			
			database = openDatabase();
			String whereClause = "SG_GROUP_ID=\"" + SessionState.getSessionState().getUserID() + "\" AND FILE_PATH=? AND FILE_NAME=?";

			// Offline entries also have a local copy that must be deleted
			if(callFrom == "Offline"){
			   // filePath and fileName are joined with no separator, so filePath must end with
			   // one; for example "/docs/" and "a.txt" give ".../docs/a.txt".
			   String localStorageLocation = Constants.PATH_TO_SD_CARD + Constants.ANDRIOD_DATA_DIRECTORY + Constants.HOMEDIR + Constants.OFFLINEDIR + "/" + filePath +fileName; 
			   File file = new File(localStorageLocation);
			   if(file.exists()){
				  try {
					  // File.delete reports failure by returning false, and that result is not
					  // checked, so the row below is deleted either way.
					  file.delete();
				   } catch (Exception e) {
				  }
			   }
			}
			long deletedRows = database.delete(tableName, whereClause, new String[] { filePath, fileName });
		} catch (Exception e) {
			System.out.println("removeFileDetailsFromTable getReadableDatabase e : " + e);
			e.printStackTrace();
		} finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes every row in tableName whose FILE_PATH equals folderPath exactly, for all users,
	 * because there is no SG_GROUP_ID filter. Rows in deeper subfolders are kept.
	 */
	public void removeFolderDetailsFromTable(String tableName,String folderPath){
		try{
			System.out.println("folder path : " + folderPath + " table : " + tableName);
			database = openDatabase();
			long deletedRows = database.delete(tableName, "FILE_PATH = ?", new String[] { folderPath });
		}catch(Exception e){
			System.out.println("e : " + e);
			e.printStackTrace();
		}finally {
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Clears the cache, offline and upload tables in turn. Each clear catches its own errors, so a
	 * failure in one does not stop the others.
	 */
	public synchronized void removeFileDetailsFromAllTable() {
		removeAllFileDetailsFromTable(DatabaseHandler.CACHE_TABLE);
		removeAllFileDetailsFromTable(DatabaseHandler.OFFLINE_TABLE);
		removeAllFileDetailsFromTable(DatabaseHandler.UPLOAD_TABLE);
	}

	public synchronized void removeAllCacheDetails() {
		removeAllFileDetailsFromTable(DatabaseHandler.CACHE_TABLE);
	}
	/**
	 * A null where clause deletes every row in the table for all users, so signed-out data is
	 * removed as well.
	 */
	private synchronized void removeAllFileDetailsFromTable(String tableName) {
		try {
			database = openDatabase();
			long deletedRows = database.delete(tableName, null, null);
		} catch (Exception e) {
			System.out.println("removeAllFileDetailsFromTable getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inserts one upload row per entry, each tagged with the userID argument and not the session
	 * user. Rows are inserted one by one outside a transaction, so an exception partway keeps the
	 * rows already written. An empty list opens and closes the database without writing.
	 */
	public synchronized void saveUploadFileDetails(long userID, ArrayList<UploadFileDEM> uploadList) {
		try {
			database = openDatabase();

			for (UploadFileDEM fileDem : uploadList) {
				ContentValues values = new ContentValues();
				values.put("SG_GROUP_ID", userID);
				values.put("FILE_NAME", fileDem.getFileName());
				values.put("FILE_PATH", fileDem.getFilePath());
				values.put("SYNC_UPLOAD_FOLDER_PATH", fileDem.getSyncDirPath());
				values.put("FILE_SIZE", fileDem.getFileSize());
				values.put("CREATED_TIME", fileDem.getFileCreatedTime());
				values.put("UPLOADED_TIME", fileDem.getFileUploadTime());
				values.put("UPLOAD_STATUS", fileDem.getStatus());
				values.put("RETRY_ATTEMPTS", fileDem.getRetryAttemptCnt());
				database.insert(DatabaseHandler.UPLOAD_TABLE, null, values);
			}
		}catch (Exception e) {
			System.out.println("saveUploadFileDetails getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads pending uploads for all users, since this query has no SG_GROUP_ID filter.
	 */
	public synchronized ArrayList<UploadFileDEM> getUploadFileList() {
		ArrayList<UploadFileDEM> uploadFileList = new ArrayList<UploadFileDEM>();
		// Pending uploads are those not started, those in progress, and failures with fewer than
		// MAX_UPLOAD_RETRY_ATTEMPTS attempts, the limit getRecentUploadFileList uses too. For example,
		// a failure at 2 attempts stays pending, while at 3 it moves to the recent list.
		String selectQuery = "SELECT * FROM UPLOAD_FILE_INFO " +
							 "WHERE (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_YET_TO_START.getValue() + ") " +
							 	"OR (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE.getValue() + " AND RETRY_ATTEMPTS < " + Constants.MAX_UPLOAD_RETRY_ATTEMPTS + ") " +
							 	"OR (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue() + ")" ;
		try 
		{
			database = openDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

		    // moveToFirst returns false on an empty result, so the do-while runs only when there
		    // is at least one row.
		    if (cursor.moveToFirst()) {
		        do {
		        	UploadFileDEM fileDem = new UploadFileDEM();
		        	// Columns are read by position: 0 is the upload ID, column 1 is not read, and
		        	// 2 to 9 follow the order in which saveUploadFileDetails puts the values, from
		        	// FILE_NAME to RETRY_ATTEMPTS.
		        	fileDem.setUploadID(cursor.getInt(0));
		        	fileDem.setFileName(cursor.getString(2));
		        	fileDem.setFilePath(cursor.getString(3));
		        	fileDem.setSyncDirPath(cursor.getString(4));
		        	fileDem.setFileSize(cursor.getDouble(5));
		        	fileDem.setFileCreatedTime(cursor.getLong(6));
		        	fileDem.setFileUploadTime(cursor.getLong(7));
		        	fileDem.setStatus(cursor.getInt(8));
		        	fileDem.setRetryAttemptCnt(cursor.getInt(9));
		            uploadFileList.add(fileDem);
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		} catch (Exception e) {
			System.out.println("getUploadFileList getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uploadFileList;
	}
	
	/**
	 * Uses the same column mapping as getUploadFileList; the two methods differ only in their
	 * WHERE clause, and this one has no user filter either.
	 */
	public synchronized ArrayList<UploadFileDEM> getRecentUploadFileList() {
		ArrayList<UploadFileDEM> uploadFileList = new ArrayList<UploadFileDEM>();
		// Complement of the pending set: completed uploads, large-file failures, and failures that
		// reached MAX_UPLOAD_RETRY_ATTEMPTS attempts.
		String selectQuery = "SELECT * FROM UPLOAD_FILE_INFO "
				+ "WHERE (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_COMPLETE.getValue() + ") "
				+ "OR (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE_LARGE_FILE.getValue() + ") "
				+ "OR (UPLOAD_STATUS = " + Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE.getValue() + " AND RETRY_ATTEMPTS >= " + Constants.MAX_UPLOAD_RETRY_ATTEMPTS + ")";
		try 
		{
			database = openDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

		    if (cursor.moveToFirst()) {
		        do {
		        	UploadFileDEM fileDem = new UploadFileDEM();
		        	fileDem.setUploadID(cursor.getInt(0));
		        	fileDem.setFileName(cursor.getString(2));
		        	fileDem.setFilePath(cursor.getString(3));
		        	fileDem.setSyncDirPath(cursor.getString(4));
		        	fileDem.setFileSize(cursor.getDouble(5));
		        	fileDem.setFileCreatedTime(cursor.getLong(6));
		        	fileDem.setFileUploadTime(cursor.getLong(7));
		        	fileDem.setStatus(cursor.getInt(8));
		        	fileDem.setRetryAttemptCnt(cursor.getInt(9));
		            uploadFileList.add(fileDem);
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		} catch (Exception e) {
			System.out.println("getRecentUploadFileList getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uploadFileList;
	}

	/**
	 * Changes only upload time, status and retry count on the row whose FILE_UPLOAD_ID matches;
	 * name, path and size stay as inserted. Entries read back through the two list methods carry
	 * this ID, and an ID that matches no row changes nothing.
	 */
	public synchronized void updateUploadDetails(UploadFileDEM fileDem) {
		try 
		{
			database = openDatabase();
			ContentValues values = new ContentValues();
			values.put("UPLOADED_TIME", fileDem.getFileUploadTime());
			values.put("UPLOAD_STATUS", fileDem.getStatus());
			values.put("RETRY_ATTEMPTS", fileDem.getRetryAttemptCnt());

			database.update(DatabaseHandler.UPLOAD_TABLE, values, "FILE_UPLOAD_ID = ?", new String[] { Long.toString(fileDem.getUploadID()) });
		}catch (Exception e) {
			System.out.println("updateUploadDetails getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes exactly the row with this upload ID; other rows for the same file are kept.
	 */
	public synchronized void removeUploadDetails(UploadFileDEM uploadDem) {
		try 
		{
			database = openDatabase();
			database.delete(DatabaseHandler.UPLOAD_TABLE, "FILE_UPLOAD_ID = ?", new String[] { Long.toString(uploadDem.getUploadID()) });
		}catch (Exception e) {
			System.out.println("removeUploadDetails getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sums FILE_SIZE over the whole cache table for all users. If the query fails, 0 is returned.
	 */
	public synchronized double getOfflineCacheSize() {
		double offlineSize = 0;
		try 
		{
			database = openDatabase();
			String query = "select SUM(FILE_SIZE) from SYNC_CACHE_FILE_INFO";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			offlineSize = cursor.getDouble(0);
			cursor.close();
		} catch (Exception e) {
			System.out.println("getOfflineCacheSize getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return offlineSize;
	}

	public synchronized void renameSyncFileInCacheTable(DataManagementFileDEM fileDem, String newFileName) {
		renameSyncFileInTable(fileDem, newFileName, DatabaseHandler.CACHE_TABLE);
	}
	
	public synchronized void renameSyncFileInOfflineTable(DataManagementFileDEM fileDem, String newFileName) {
		renameSyncFileInTable(fileDem, newFileName, DatabaseHandler.OFFLINE_TABLE);
	}
	
	
	/**
	 * For a file, renames FILE_NAME on rows in tableName that match the old path and name, for all
	 * users. For a directory, it rewrites FILE_PATH prefixes on rows found by scanning the offline
	 * table and then the cache table.
	 */
	public synchronized void renameSyncFileInTable(DataManagementFileDEM fileDem, String newFileName, String tableName) {
		try 
		{
			database = openDatabase();
			ContentValues values = new ContentValues();
			
			// A directory rename rewrites FILE_PATH on rows in the old folder and in every folder
			// below it. For example, "/docs/" + "a" gives "/docs/a/", which becomes "/docs/b/",
			// and "/docs/a/x/" becomes "/docs/b/x/".
			if (fileDem.getIsDirectory()) 
			{
				// For a directory, the offline table is scanned whatever tableName is. The scan
				// finds the paths to update.
				String query = "SELECT FILE_PATH FROM " + DatabaseHandler.OFFLINE_TABLE;
				Cursor cursor = database.rawQuery(query, null);
				cursor.moveToFirst();
				// Both strings hold the old folder path with its trailing slash: one is the prefix
				// to match, and the other's length marks where the rest of the path begins.
				String updateFilePath = fileDem.getFilePath() + fileDem.getFileName() + "/";
				String filePath = fileDem.getFilePath() + fileDem.getFileName() + "/";
				// This starting value is replaced before each update in the loops below.
				values.put("FILE_PATH", fileDem.getFilePath() + newFileName + "/");
				while (!cursor.isAfterLast()) {
					String dbFilePath = cursor.getString(0);
					// One update changes every row with that path; later rows of the same path
					// then match none.
					if (dbFilePath.startsWith(updateFilePath)) {
						values.put("FILE_PATH", fileDem.getFilePath() + newFileName + "/" + dbFilePath.substring(filePath.length()));
						database.update(DatabaseHandler.OFFLINE_TABLE, values, "FILE_PATH = ?", new String[] {  dbFilePath });
					}
					cursor.moveToNext();
				}
				cursor.close();
				
				// This scan reads paths from the cache table and writes each rewritten path into
				// tableName.
				query = "SELECT FILE_PATH FROM SYNC_CACHE_FILE_INFO";
				cursor = database.rawQuery(query, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String dbFilePath = cursor.getString(0);
					if (dbFilePath.startsWith(updateFilePath)) {
						values.put("FILE_PATH", fileDem.getFilePath() + newFileName + "/" + dbFilePath.substring(filePath.length()));
						database.update(tableName, values, "FILE_PATH = ?", new String[] {  dbFilePath });
					}
					cursor.moveToNext();
				}
				cursor.close();
			}else{
				// Only FILE_NAME changes and the path stays the same. The match is on path and
				// name alone, with no SG_GROUP_ID filter.
				values.put("FILE_NAME", newFileName);
				database.update(tableName, values, "FILE_PATH = ? AND FILE_NAME = ?", new String[] { fileDem.getFilePath() , fileDem.getFileName() });
			}
		}catch (Exception e) {
			System.out.println("renameSyncFileInTable getReadableDatabase e : " + e);
			e.printStackTrace();
		}finally{
			if(database != null){
				try {
					closeDatabase();
					System.out.println("database closed in finally");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
