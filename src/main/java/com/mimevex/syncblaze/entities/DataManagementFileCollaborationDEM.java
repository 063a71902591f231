/*
 * Holds one collaboration record decoded from a JSON object, including a list of collaborator
 * names, and exposes each value through a getter and setter pair. The JSON constructor copies each
 * known key into its field only when that key is present, so absent keys leave Java defaults (0,
 * false, null), except xmlSyncPermission. All parsing sits in one try block whose exceptions are
 * discarded, so a value of the wrong type stops the copy at that key and every later field keeps
 * its default. Many accessor names differ from the field and JSON key they touch; for example,
 * getSyncCollaboratorName reads accName.
 */
package com.mimevex.syncblaze.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class serves as the Collaboration Data Entity Model (DEM) class for
 * DataManagementFileCollaboration JSON response
 * 
 */
public class DataManagementFileCollaborationDEM implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes instances serialized before the
     * change fail to deserialize.
     */
    private static final long serialVersionUID = -4016381496206426544L;
    private int collaborationID; // ID referring the collaboration
    private int collOwnerGrpID; // Collaboration Owner ID
    private int collaboratorGroupID;
    private int sharedUserID; // Unique User ID
    private String accName; // Collaboration Name
    private String cllbrtedPath; // Path of collaboration created by share user
    private String sharedUserName; // Name of collaboration created by share
                                   // user/owner
    private int permission;
    private int collActionType;
    private int isSync;
    private String hashStr;
    private String collaboratedTime;
    private boolean isOwner;
    private boolean isFolderDelete;
    /**
     * An integer flag read with getInt, unlike isOwner and isFolderDelete, so a JSON true or false
     * here throws and ends parsing.
     */
    private int isUserNeedToJoin; // User left collaboration and need to join
    private String collaborationOwner;
    /**
     * Starts as an empty string instead of null and keeps that value when the key is absent or
     * parsing fails earlier, so neither constructor leaves it null.
     */
    private String xmlSyncPermission = "";
    /**
     * The JSON constructor creates this before checking its key, so it is an empty list when the
     * key is absent; it stays null with the no-argument constructor or when an earlier read
     * throws.
     */
    private ArrayList<String> collaboratorsList;

    /**
     * Leaves every field at its default, including a null collaboratorsList, for filling through
     * setters.
     */
    public DataManagementFileCollaborationDEM() {
    }

    /**
     * Example: {"collaborationID":12,"permission":"abc","isSync":1} stores 12, then getInt throws
     * on "abc", so permission, isSync and every later field stay default and collaboratorsList
     * stays null. A null json throws at the first has call and is swallowed the same way, leaving
     * a fully default object.
     */
    public DataManagementFileCollaborationDEM(JSONObject json) {
        try {
            // Each key is tested with has before reading, so a missing key is skipped rather than
            // throwing; the order of reads matters because the first failed read ends the whole
            // copy.
            if (json.has("collaborationID")) {
                this.collaborationID = json.getInt("collaborationID");
            }
            if (json.has("collOwnerGrpID")) {
                this.collOwnerGrpID = json.getInt("collOwnerGrpID");
            }

            if (json.has("collaboratorGroupID")) {
                this.collaboratorGroupID = json.getInt("collaboratorGroupID");
            }

            if (json.has("sharedUserID")) {
                this.sharedUserID = json.getInt("sharedUserID");
            }
            if (json.has("accName")) {
                this.accName = json.getString("accName");
            }

            if (json.has("cllbrtedPath")) {
                this.cllbrtedPath = json.getString("cllbrtedPath");
            }

            if (json.has("sharedUserName")) {
                this.sharedUserName = json.getString("sharedUserName");
            }

            if (json.has("permission")) {
                this.permission = json.getInt("permission");
            }

            if (json.has("collActionType")) {
                this.collActionType = json.getInt("collActionType");
            }

            if (json.has("isSync")) {
                this.isSync = json.getInt("isSync");
            }

            if (json.has("hashStr")) {
                this.hashStr = json.getString("hashStr");
            }

            if (json.has("collaboratedTime")) {
                this.collaboratedTime = json.getString("collaboratedTime");
            }

            // getBoolean accepts JSON true and false or the strings "true" and "false" in any
            // case; a number such as 1 throws and ends parsing.
            if (json.has("isOwner")) {
                this.isOwner = json.getBoolean("isOwner");
            }

            if (json.has("isUserNeedToJoin")) {
                this.isUserNeedToJoin = json.getInt("isUserNeedToJoin");
            }

            if (json.has("isFolderDelete")) {
                this.isFolderDelete = json.getBoolean("isFolderDelete");
            }

            if (json.has("collaborationOwner")) {
                this.collaborationOwner = json.getString("collaborationOwner");
            }

            if (json.has("xmlSyncPermission")) {
                this.xmlSyncPermission = json.getString("xmlSyncPermission");
            }

            this.collaboratorsList = new ArrayList<String>();
            if (json.has("collaboratorsList")) {
                JSONArray jsonArr = json.getJSONArray("collaboratorsList");
                // Names are appended in array order and duplicates are kept as separate entries.
                for (int i = 0; i < jsonArr.length(); i++) {
                    this.collaboratorsList.add(jsonArr.getString(i));
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns accName, the value of the JSON key accName.
     */
    public String getSyncCollaboratorName() {
        return this.accName;
    }

    public void setSyncCollaboratorName(String accName) {
        this.accName = accName;
    }

    public String getSyncCllbrtorPath() {
        return this.cllbrtedPath;
    }

    public void setSyncCllbrtorPath(String cllbrtedPath) {
        this.cllbrtedPath = cllbrtedPath;
    }

    public String getSyncCllbrtOwnerUserName() {
        return this.sharedUserName;
    }

    public void setSyncCllbrtOwnerUserName(String sharedUserName) {
        this.sharedUserName = sharedUserName;
    }

    public int getSyncCllbrtorPermission() {
        return this.permission;
    }

    public void setSyncCllbrtorPermission(int permission) {
        this.permission = permission;
    }

    public int getCllbrtorIsSync() {
        return this.isSync;
    }

    public void setCllbrtorIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getSyncCllbrtorHashStr() {
        return this.hashStr;
    }

    public void setSyncCllbrtorHashStr(String hashStr) {
        this.hashStr = hashStr;
    }

    public String getSyncCllbrtedTime() {
        return this.collaboratedTime;
    }

    public void setSyncCllbrtedTime(String collaboratedTime) {
        this.collaboratedTime = collaboratedTime;
    }

    /**
     * Returns sharedUserID, the value of the JSON key sharedUserID.
     */
    public int getSyncCllbrtOwnerZukmoUserID() {
        return this.sharedUserID;
    }

    public void setSyncCllbrtOwnerZukmoUserID(int sharedUserID) {
        this.sharedUserID = sharedUserID;
    }

    public int getSyncCllbrtnActionType() {
        return this.collActionType;
    }

    public void setSyncCllbrtnActionType(int collActionType) {
        this.collActionType = collActionType;
    }

    public boolean getCollIsOwner() {
        return this.isOwner;
    }

    public void setCollIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean getCollIsFolderDelete() {
        return this.isFolderDelete;
    }

    public void setCollIsFolderDelete(boolean isFolderDelete) {
        this.isFolderDelete = isFolderDelete;
    }

    public void setSyncCllbrtnID(int collaborationID) {
        this.collaborationID = collaborationID;
    }

    public int getSyncCllbrtnID() {
        return this.collaborationID;
    }

    public int getSyncCllbrtorGroupID() {
        return this.collaboratorGroupID;
    }

    public void setSyncCllbrtorGroupID(int collaboratorGroupID) {
        this.collaboratorGroupID = collaboratorGroupID;
    }

    public int getSyncCllbrtnOwnerGrpID() {
        return this.collOwnerGrpID;
    }

    public void setSyncCllbrtnOwnerGrpID(int collOwnerGrpID) {
        this.collOwnerGrpID = collOwnerGrpID;
    }

    public int getIsUserNeedToJoin() {
        return isUserNeedToJoin;
    }

    public void setIsUserNeedToJoin(int isUserNeedToJoin) {
        this.isUserNeedToJoin = isUserNeedToJoin;
    }

    /**
     * Returns the stored list object itself, so changes a caller makes are seen through this
     * instance; it can be null as described for the field.
     */
    public ArrayList<String> getCollaboratorsName() {
        return collaboratorsList;
    }

    /**
     * Stores the caller's list reference as given, including null, which getCollaboratorsName then
     * returns.
     */
    public void setCollaboratorsName(ArrayList<String> collaboratorsName) {
        this.collaboratorsList = collaboratorsName;
    }

    public String getSyncCllbnOwner() {
        return this.collaborationOwner;
    }

    public void setSyncCllbnOwner(String collaborationOwner) {
        this.collaborationOwner = collaborationOwner;
    }

    public String getSyncPermissionXml() {
        return this.xmlSyncPermission;
    }

    public void setSyncPermissionXml(String xmlPermissionSet) {
        this.xmlSyncPermission = xmlPermissionSet;
    }
}
