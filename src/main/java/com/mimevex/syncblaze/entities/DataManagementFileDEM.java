/*
 * Holds one file or folder entry decoded from a JSON object: name, size, timestamps, path,
 * identifiers, deletion and version flags, collaboration details, collaborator names and a list of
 * CollabPermissionListDEM objects built from nested JSON objects. The JSON constructor copies each
 * known key only if present, in a fixed order, inside one try block whose exceptions are
 * discarded, so the first value of the wrong type stops the copy and leaves all later fields at
 * their defaults. DataManagementFileListDEM builds one instance for each element of its file
 * array. fileHash and isOffline are never read from JSON and change only through their setters.
 */
package com.mimevex.syncblaze.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class stores the information of DataManagementList obtained from JSON
 * 
 */
public class DataManagementFileDEM implements Serializable {
    /**
     * Fixed version for Java serialization; changing it breaks deserialization of instances stored
     * before the change.
     */
    private static final long serialVersionUID = 1427971410076294671L;
    private String fileName; // File or folder name
    /**
     * Read with getDouble, so a numeric string such as "2048" also parses, while non-numeric text
     * throws and ends parsing.
     */
    private double fileSize; // File size
    /**
     * Read with getLong, which truncates a fractional JSON number to its whole part.
     */
    private long modifiedTime; // Last modified date of the file
    private boolean isDirectory; // Will return whether the file or folder
    private boolean isRootDrive; // Will return whether it is a root in a device
    /**
     * An integer, not a boolean like isDirectory, so a JSON true here makes getInt throw and ends
     * parsing.
     */
    private int hasChild; // Will return whether the folder has child or not
    private String filePath; // System file path
    private String deviceName;
    /**
     * Not among the keys the JSON constructor reads; only setFileHash assigns it, so a parsed
     * entry holds null here.
     */
    private String fileHash; // Will return the file hash
    private int isDeleted; // Will return whether the directory or file
                           // is deleted
    private int fileID; // Will return the file ID, based on the response
    private int dirID; // Will return id of dir
    private int versionIDToDisplay;
    private boolean isVersion; // Will return whether the file is head or version
    /**
     * Also not read from JSON; it stays false until setIsOffline is called.
     */
    private boolean isOffline; // Will return whether the file is offline
    /**
     * This field and the two text fields below are copied from JSON as given; the constructor does
     * not derive fileSizeStr or modifiedTimeStr from fileSize or modifiedTime, so the two forms
     * can disagree.
     */
    private String uniqueIDStr;
    private String fileSizeStr;
    private String modifiedTimeStr;

    // Collaboration
    private int cllbrtnType; // Collaboration type of the file
    private int isFileCllbrtd; // Is the file collaborated
    private int fileCllbtnID;
    private int filePermission;
    private int fileIsSync;
    private String actualCollPath; // Will return the actual collaboration path
    private String dirHashStr;
    private int dirCollOwnerGrpID;
    private int grpCollabID; // Group collaboration ID
    /**
     * Created only after every scalar key has been read without error, so an earlier failed read
     * leaves it null, as does the no-argument constructor.
     */
    private ArrayList<String> arrCllbrtrName;
    /**
     * Follows the same rule as arrCllbrtrName and is built after it; its capitalised name matches
     * the JSON key it is read from.
     */
    private ArrayList<CollabPermissionListDEM> CollabPermissionList;

    /**
     * Leaves every field at its default and both lists null.
     */
    public DataManagementFileDEM() {
    }

    /**
     * Example: {"fileName":"a.txt","fileSize":"big","fileID":4} stores "a.txt", then getDouble
     * throws on "big", so fileID stays 0 and both lists stay null. A null json throws at the first
     * has call and gives a fully default object.
     */
    public DataManagementFileDEM(JSONObject json) {
        try {
            if (json.has("fileName")) {
                this.fileName = json.getString("fileName");
            }
            if (json.has("fileSize")) {
                this.fileSize = json.getDouble("fileSize");
            }
            if (json.has("modifiedTime")) {
                this.modifiedTime = json.getLong("modifiedTime");
            }
            if (json.has("isDirectory")) {
                this.isDirectory = json.getBoolean("isDirectory");
            }
            if (json.has("isRootDrive")) {
                this.isRootDrive = json.getBoolean("isRootDrive");
            }
            if (json.has("isVersion")) {
                this.isVersion = json.getBoolean("isVersion");
            }
            if (json.has("hasChild")) {
                this.hasChild = json.getInt("hasChild");
            }
            if (json.has("filePath")) {
                this.filePath = json.getString("filePath");
            }
            if (json.has("isDeleted")) {
                this.isDeleted = json.getInt("isDeleted");
            }
            if (json.has("fileID")) {
                this.fileID = json.getInt("fileID");
            }
            if (json.has("versionIDToDisplay")) {
                this.versionIDToDisplay = json.getInt("versionIDToDisplay");
            }
            if (json.has("dirID")) {
                this.dirID = json.getInt("dirID");
            }
            if (json.has("cllbrtnType")) {
                this.cllbrtnType = json.getInt("cllbrtnType");
            }
            if (json.has("uniqueIDStr")) {
                this.uniqueIDStr = json.getString("uniqueIDStr");
            }
            if (json.has("modifiedTimeStr")) {
                this.modifiedTimeStr = json.getString("modifiedTimeStr");
            }
            if (json.has("fileSizeStr")) {
                this.fileSizeStr = json.getString("fileSizeStr");
            }
            if (json.has("isFileCllbrtd")) {
                this.isFileCllbrtd = json.getInt("isFileCllbrtd");
            }
            if (json.has("fileCllbtnID")) {
                this.fileCllbtnID = json.getInt("fileCllbtnID");
            }
            if (json.has("filePermission")) {
                this.filePermission = json.getInt("filePermission");
            }
            if (json.has("fileIsSync")) {
                this.fileIsSync = json.getInt("fileIsSync");
            }
            if (json.has("actualCollPath")) {
                this.actualCollPath = json.getString("actualCollPath");
            }
            if (json.has("dirCollOwnerGrpID")) {
                this.dirCollOwnerGrpID = json.getInt("dirCollOwnerGrpID");
            }
            if (json.has("dirHashStr")) {
                this.dirHashStr = json.getString("dirHashStr");
            }
            if (json.has("grpCollabID")) {
                this.grpCollabID = json.getInt("grpCollabID");
            }
            if (json.has("deviceName")) {
                this.deviceName = json.getString("deviceName");
            }
            // The list is created before its key is checked, so a response without the key still
            // gives an empty, non-null list.
            this.arrCllbrtrName = new ArrayList<String>();
            if (json.has("arrCllbrtrName")) {
                JSONArray jsonArr = json.getJSONArray("arrCllbrtrName");
                for (int i = 0; i < jsonArr.length(); i++) {
                    this.arrCllbrtrName.add(jsonArr.getString(i));
                }
            }
            // Built after the name list, so a failure while reading the names leaves this list
            // null.
            this.CollabPermissionList = new ArrayList<CollabPermissionListDEM>();
            if (json.has("CollabPermissionList")) {
                JSONArray jsonArr = json.getJSONArray("CollabPermissionList");
                for (int i = 0; i < jsonArr.length(); i++) {
                    // getJSONObject throws when an element is not an object, which ends parsing
                    // with the permission entries added so far kept; anything thrown out of the
                    // CollabPermissionListDEM constructor ends it the same way.
                    CollabPermissionListDEM clbPermDEM = new CollabPermissionListDEM(jsonArr.getJSONObject(i));
                    this.CollabPermissionList.add(clbPermDEM);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * deviceName is the last scalar key the constructor reads, so any earlier failed read leaves
     * it null.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String devName) {
        this.deviceName = devName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean getIsDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean getIsRootDrive() {
        return isRootDrive;
    }

    public void setIsRootDrive(boolean isRoot) {
        this.isRootDrive = isRoot;
    }

    public int getHasChild() {
        return hasChild;
    }

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getFileID() {
        return fileID;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    /**
     * Returns dirID, filled from the JSON key dirID.
     */
    public int getDirectoryID() {
        return dirID;
    }

    public void setDirectoryID(int dirID) {
        this.dirID = dirID;
    }

    /**
     * Stores into uniqueIDStr, the field filled from the JSON key uniqueIDStr.
     */
    public void setFileUniqueID(String uniqueid) {
        this.uniqueIDStr = uniqueid;
    }

    public String getFileUniqueID() {
        return uniqueIDStr;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public void setFileModifiedTimeStr(String modifiedTimeStr) {
        this.modifiedTimeStr = modifiedTimeStr;
    }

    public String getFileModifiedTimeStr() {
        return modifiedTimeStr;
    }

    public void setFileSizeStr(String fileSizeStr) {
        this.fileSizeStr = fileSizeStr;
    }

    public boolean getIsVersion() {
        return isVersion;
    }

    public void setIsVersion(boolean isVersion) {
        this.isVersion = isVersion;
    }

    public boolean getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public int getVersionIDToDisplay() {
        return versionIDToDisplay;
    }

    public void setVersionIDToDisplay(int versionIDToDisplay) {
        this.versionIDToDisplay = versionIDToDisplay;
    }

    // Collaboration
    public int getCollaborationType() {
        return cllbrtnType;
    }

    public void setCollaborationType(int cllbrtnType) {
        this.cllbrtnType = cllbrtnType;
    }

    public int getIsFileCllbrtd() {
        return isFileCllbrtd;
    }

    public void setIsFileCllbrtd(int isFileCllbrtd) {
        this.isFileCllbrtd = isFileCllbrtd;
    }

    public int getFileCllbtnID() {
        return fileCllbtnID;
    }

    public void setFileCllbtnID(int fileCllbtnID) {
        this.fileCllbtnID = fileCllbtnID;
    }

    public int getFilePermission() {
        return filePermission;
    }

    public void setFilePermission(int filePermission) {
        this.filePermission = filePermission;
    }

    public int getFileIsSync() {
        return fileIsSync;
    }

    public void setFileIsSync(int fileIsSync) {
        this.fileIsSync = fileIsSync;
    }

    public String getActualCollPath() {
        return actualCollPath;
    }

    public void setActualCollPath(String actualCollPath) {
        this.actualCollPath = actualCollPath;
    }

    public int getDirCollOwnerGrpID() {
        return dirCollOwnerGrpID;
    }

    public void setDirCollOwnerGrpID(int dirCollOwnerGrpID) {
        this.dirCollOwnerGrpID = dirCollOwnerGrpID;
    }

    public String getDirHashStr() {
        return this.dirHashStr;
    }

    public void setDirHashStr(String dirHashStr) {
        this.dirHashStr = dirHashStr;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this entry.
     */
    public ArrayList<String> getArrCllbrtrName() {
        return this.arrCllbrtrName;
    }

    public void setArrCllbrtrName(ArrayList<String> arrCllbrtrName) {
        this.arrCllbrtrName = arrCllbrtrName;
    }

    /**
     * Replaces the list reference outright, dropping the list built from JSON; null is stored as
     * given.
     */
    public void setCollabPermissionList(ArrayList<CollabPermissionListDEM> arrCollabPermissionList) {
        this.CollabPermissionList = arrCollabPermissionList;
    }

    public ArrayList<CollabPermissionListDEM> getCollabPermissionList() {
        return this.CollabPermissionList;
    }

    public void setGrpCollabID(int grpCollaborationID) {
        this.grpCollabID = grpCollaborationID;
    }

    public int getGrpCollabID() {
        return this.grpCollabID;
    }
}
