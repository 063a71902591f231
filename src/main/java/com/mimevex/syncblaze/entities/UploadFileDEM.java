package com.mimevex.syncblaze.entities;

import com.mimevex.syncblaze.utils.Constants;

import java.io.Serializable;
import java.net.URI;

/**
 * One file queued for upload. It is Serializable, so every non-transient field here becomes part
 * of its serialized form.
 */
public class UploadFileDEM implements Serializable {
	
	/**
	 * Kept fixed so serialized instances can still be read after field-compatible changes. An
	 * incompatible field change needs a new value.
	 */
	private static final long serialVersionUID = 1L;
    
	private boolean isDirectory = false;
    /**
     * Every new entry starts with zero retries. Nothing in this class limits how high the count
     * can go.
     */
    private int status = 0,	retryAttempts = 0;
    private long uploadID = 0, createdTime  =0, uploadTime=0,modifiedTime=0,duration=0;
    private double fileSize = 0.0;
    /**
     * The strings start as "" so the getters return empty text rather than null until a setter
     * runs. The setters still accept null.
     */
    private String fileName = "", filePath = "", syncFolderPath = "", fileHash = "";
    /**
     * java.net.URI is Serializable, so the file URI is serialized along with the rest of the
     * entry.
     */
    private URI fileUri=null;
    private String mediaType="";
    
    public UploadFileDEM () {
        // Each new entry starts in the YET_TO_START upload state. The numeric fields start at zero
        // and isDirectory starts false.
        status = Constants.UPLOAD_STATE.UPLOAD_STATE_YET_TO_START.getValue();
    }
    
	/**
	 * @return the status
	 */
	public int getStatus () {
	    return status;
	}
	
	/**
	 * @param _status the status to set
	 */
	public void setStatus (int _status) {
	    this.status = _status;
	}
	
	/**
	 * @return the retry attempt count
	 */
	public int getRetryAttemptCnt () {
	    return retryAttempts;
	}
	
	/**
	 * @param _retryAttempts the retryAttempts to set
	 */
	public void setRetryAttemptCnt (int _retryAttempts) {
	    this.retryAttempts = _retryAttempts;
	}
	
	/**
	 * @return the uploadID
	 */
	public long getUploadID () {
	    return uploadID;
	}
	
	/**
	 * @param _uploadID the uploadID to set
	 */
	public void setUploadID (long _uploadID) {
	    this.uploadID = _uploadID;
	}
	
	/**
	 * @return the createdTime
	 */
	public long getFileCreatedTime () {
	    return createdTime;
	}
	
	/**
	 * @param cTime the createdTime to set
	 */
	public void setFileCreatedTime (long cTime) {
	    this.createdTime = cTime;
	}
	
	/**
	 * @return the uploadTime
	 */
	public long getFileUploadTime () {
	    return uploadTime;
	}
	
	/**
	 * @param uTime the uploadTime to set
	 */
	public void setFileUploadTime (long uTime) {
	    this.uploadTime = uTime;
	}

	/**
	 * @return the size
	 */
	public double getFileSize () {
	    return fileSize;
	}
	
	/**
	 * @param _fileSize the size to set
	 */
	public void setFileSize (double _fileSize) {
	    this.fileSize = _fileSize;
	}
	
	/**
	 * @return the fileName
	 */
	public String getFileName () {
	    return fileName;
	}
	
	/**
	 * @param _fileName the fileName to set
	 */
	public void setFileName (String _fileName) {
	    this.fileName = _fileName;
	}
	
	public String getFilePath () {
	    return filePath;
	}
	
	public void setFilePath (String _filePath) {
	    this.filePath = _filePath;
	}
	
	public String getSyncDirPath () {
	    return syncFolderPath;
	}
	
	public void setSyncDirPath (String _syncFolderPath) {
	    this.syncFolderPath = _syncFolderPath;
	}
	
	/**
	 * @return the file hash
	 */
	public String getFileHash () {
	    return fileHash;
	} 
	
	/**
	 * @param fileHash the fileHash to set
	 */
	public void setFileHash (String fileHash) {
	    this.fileHash = fileHash;
	}
	
	public boolean getIsDirectory(){
		return this.isDirectory;
	}
	
	public void setIsDirectory(boolean isDirectory){
		this.isDirectory = isDirectory;
	}
	
	/**
	 * @return the modified time
	 */
	public long getModifiedTime () {
	    return modifiedTime;
	}
	
	/**
	 * @param modifiedTime the modifiedTime to set
	 */
	public void setModifiedTime (long modifiedTime) {
	    this.modifiedTime = modifiedTime;
	} 
	
	/**
	 * @return the fileUri
	 */
	public URI getFileURI(){
		return this.fileUri;
	}
	
	/**
	 * @param fileUri the fileUri to set
	 */
	public void setFileURI(URI fileUri){
		this.fileUri = fileUri;
	}
	
	/**
	 * @return the duration
	 */
	public long getDuration(){
		return this.duration;
	}
	
	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration){
		this.duration = duration;
	}
	
	/**
	 * @return the mediaType
	 */
	public String getMediaType(){
		return this.mediaType;
	}
	
	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediatype(String mediaType){
		this.mediaType = mediaType;
	}
	
}
