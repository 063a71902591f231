package com.mimevex.syncblaze.entities;

/**
 * Holds one offline file record. getSyncFileDem converts it into a DataManagementFileDEM.
 */
public class OfflineFileDEM {

	private long SG_GROUP_ID;				//Synced Group ID of the group
	private int SYNC_DIRECTORY_ID;
	private int SYNC_FILE_ID;
	private int VERSION_ID;
	private int FILE_STATUS;
	private int DOWNLOAD_STATUS;
	private int COLLABORATION_ID;
	private int FILE_PERMISSION;
	private int FILE_IS_SYNC;
	private double FILE_SIZE;
	private String FILE_PATH;
	private String FILE_NAME;
	private String FILE_HASH;
	private long CREATED_TIME;
	private long LAST_MODIFIED_TIME;
	/**
	 * DOWNLOAD_TIME, CREATED_TIME, DOWNLOAD_STATUS and SG_GROUP_ID exist only here. getSyncFileDem
	 * does not copy them.
	 */
	private long DOWNLOAD_TIME;

	/**
	 * Builds a new DataManagementFileDEM on every call. Changing this object afterwards does not
	 * change a copy already returned. String fields are passed as they are, so a null name, path
	 * or hash stays null.
	 */
	public DataManagementFileDEM getSyncFileDem() {
		DataManagementFileDEM syncFileDem = new DataManagementFileDEM();
		
		syncFileDem.setFileName(FILE_NAME);
		syncFileDem.setFilePath(FILE_PATH);
		syncFileDem.setDirectoryID(SYNC_DIRECTORY_ID);
		syncFileDem.setFileID(SYNC_FILE_ID);
		// VERSION_ID goes to the display version setter, not to a plain version ID.
		syncFileDem.setVersionIDToDisplay(VERSION_ID);
		syncFileDem.setFileHash(FILE_HASH);
		
		// the file status is passed on as the deleted flag
		syncFileDem.setIsDeleted(FILE_STATUS);
		
		syncFileDem.setFileSize(FILE_SIZE);
		// LAST_MODIFIED_TIME is set through setModifiedTime here, while this class's own accessors
		// are named setFileModifiedTime and getFileModifiedTime.
		syncFileDem.setModifiedTime(LAST_MODIFIED_TIME);
		// Collaboration ID, permission and is-sync flag are copied as raw ints, with no check or
		// conversion.
		syncFileDem.setFileCllbtnID(COLLABORATION_ID);
		syncFileDem.setFilePermission(FILE_PERMISSION);
		syncFileDem.setFileIsSync(FILE_IS_SYNC);
		return syncFileDem ;
	}

	/**
	 * @param grpID the grpID to set
	 */
	public void setGroupID(long grpID) {
		this.SG_GROUP_ID = grpID;
	}

	/**
	 * @return the grpID
	 */
	public long getGroupID() {
		return SG_GROUP_ID;
	}

	/**
	 * @param dirID the dirID to set
	 */
	public void setDirectoryID(int dirID) {
		SYNC_DIRECTORY_ID = dirID;
	}

	/**
	 * @return the dirID
	 */
	public int getDirectoryID() {
		return SYNC_DIRECTORY_ID;
	}

	/**
	 * @param fileID the fileID to set
	 */
	public void setFileID(int fileID) {
		this.SYNC_FILE_ID = fileID;
	}

	/**
	 * @return the fileID
	 */
	public int getFileID() {
		return SYNC_FILE_ID;
	}

	/**
	 * @param verID the verID to set
	 */
	public void setVersionID(int verID) {
		this.VERSION_ID = verID;
	}

	/**
	 * @return the verID
	 */
	public int getVersionID() {
		return VERSION_ID;
	}

	/**
	 * @param status the status to set
	 */
	public void setFileStatus(int status) {
		this.FILE_STATUS = status;
	}

	/**
	 * @return the status
	 */
	public int getFileStatus() {
		return FILE_STATUS;
	}

	/**
	 * @param status the status to set
	 */
	public void setFileDownloadStatus(int status) {
		this.DOWNLOAD_STATUS = status;
	}

	/**
	 * @return the download status
	 */
	public int getFileDownloadStatus() {
		return DOWNLOAD_STATUS;
	}

	/**
	 * @param fPath the Path to set
	 */
	public void setFilePath(String fPath) {
		this.FILE_PATH = fPath;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return FILE_PATH;
	}

	/**
	 * @param fName the Name to set
	 */
	public void setFileName(String fName) {
		this.FILE_NAME = fName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return FILE_NAME;
	}

	/**
	 * @param fHash the Hash to set
	 */
	public void setFileHash(String fHash) {
		this.FILE_HASH = fHash;
	}

	/**
	 * @return the file hash
	 */
	public String getFileHash() {
		return FILE_HASH;
	}

	/**
	 * @param fSize the size to set
	 */
	public void setFileSize(double fSize) {
		this.FILE_SIZE = fSize;
	}

	/**
	 * @return the size
	 */
	public double getFileSize() {
		return FILE_SIZE;
	}

	/**
	 * @param cTime the created time to set
	 */
	public void setFileCreatedTime(long cTime) {
		this.CREATED_TIME = cTime;
	}

	/**
	 * @return the createdTime
	 */
	public long getFileCreatedTime() {
		return CREATED_TIME;
	}

	/**
	 * @param mTime the modificationTime to set
	 */
	public void setFileModifiedTime(long mTime) {
		this.LAST_MODIFIED_TIME = mTime;
	}

	/**
	 * @return the modificationTime
	 */
	public long getFileModifiedTime() {
		return LAST_MODIFIED_TIME;
	}

	/**
	 * @param dTime the downloadTime to set
	 */
	public void setFileDownloadTime(long dTime) {
		this.DOWNLOAD_TIME = dTime;
	}

	/**
	 * @return the downloadTime
	 */
	public long getFileDownloadTime() {
		return DOWNLOAD_TIME;
	}

	/**
	 * @param colID the COLlaborationID to set
	 */
	public void setCollaborationID(int colID) {
		this.COLLABORATION_ID = colID;
	}

	/**
	 * @return the download Collaboration ID
	 */
	public int getCollaborationID() {
		return COLLABORATION_ID;
	}

	/**
	 * @param fPerm the permission to set
	 */
	public void setFilePermission(int fPerm) {
		this.FILE_PERMISSION = fPerm;
	}

	/**
	 * @return the download file permission
	 */
	public int getFilePermission() {
		return FILE_PERMISSION;
	}

	/**
	 * @param isSync the isSync to set
	 */
	public void setFileIsSync(int isSync) {
		this.FILE_IS_SYNC = isSync;
	}

	/**
	 * @return the isSync
	 */
	public int getFileIsSync() {
		return FILE_IS_SYNC;
	}

}
