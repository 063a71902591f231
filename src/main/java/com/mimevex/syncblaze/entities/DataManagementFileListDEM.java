/*
 * Decodes one data-service response: a status code and message, collaboration owner details,
 * collaborator names, and three arrays whose elements become DataManagementFileDEM,
 * DataManagementFileCollaborationDEM and CollabPermissionListDEM objects, one for each element.
 * The constructor reads the scalar keys first, then the name array, then the three object arrays
 * in that order, creating each list just before its key check. All of this is inside one try block
 * whose exceptions are discarded, so a failure stops parsing at that point and the lists not yet
 * reached stay null.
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
public class DataManagementFileListDEM implements Serializable {

    private static final String TAG = DataManagementFileListDEM.class.getName();
    /**
     * Public, static and not final, so one value is shared by every instance and any code can
     * reassign it.
     */
    public static String DATA_MANAGEMENT_FILE_lIST = "";
    private ArrayList<DataManagementFileDEM> dataManagementFileLists;
    private ArrayList<DataManagementFileCollaborationDEM> dataMgntCollaborationLists;
    private ArrayList<CollabPermissionListDEM> arrCollabPermissionList;

    // Common parameters related to API
    private int dataServiceErrorCode;
    private String dataServiceErrorCodeMsg;
    private String dataSerCollOwnerName;
    private String dataSerCollActualHash;
    private String dataSerCollActualPath;
    private int dataServiceCollOwnerGrpID;
    private int dataServiceCollaborationID;
    private ArrayList<String> dataMgntCollaboratorsName;
    /**
     * Not read from JSON; only setAPIAction assigns it, so a parsed instance reports 0 until it is
     * set.
     */
    private int action; // Action performed through API

    /**
     * Leaves every list and field at its default, so all four list getters return null until the
     * setters are used.
     */
    public DataManagementFileListDEM() {
    }

    /**
     * Example: if the fourth element of dataManagementFileLists is a number, getJSONObject throws
     * after three file entries were added, so the file list holds three items while the
     * collaboration and permission lists stay null. A bad value inside a file or collaboration
     * element object is handled by that element's own constructor and does not stop this loop.
     */
    public DataManagementFileListDEM(JSONObject json) {
        try {
            // The status keys are read first, so the error code and message survive a failure
            // anywhere in the arrays below.
            if (json.has("dataServiceErrorCode")) {
                this.dataServiceErrorCode = json.getInt("dataServiceErrorCode");
            }
            if (json.has("dataServiceErrorCodeMsg")) {
                this.dataServiceErrorCodeMsg = json.getString("dataServiceErrorCodeMsg");
            }
            if (json.has("dataServiceCollOwnerGrpID")) {
                this.dataServiceCollOwnerGrpID = json.getInt("dataServiceCollOwnerGrpID");
            }

            if (json.has("dataServiceCollaborationID")) {
                this.dataServiceCollaborationID = json.getInt("dataServiceCollaborationID");
            }

            if (json.has("dataSerCollOwnerName")) {
                this.dataSerCollOwnerName = json.getString("dataSerCollOwnerName");
            }

            if (json.has("dataSerCollActualHash")) {
                this.dataSerCollActualHash = json.getString("dataSerCollActualHash");
            }
            if (json.has("dataSerCollActualPath")) {
                this.dataSerCollActualPath = json.getString("dataSerCollActualPath");
            }

            // Created before its key check, so the list is empty rather than null when the
            // response omits the key.
            this.dataMgntCollaboratorsName = new ArrayList<String>();
            if (json.has("dataMgntCollaboratorsName")) {
                JSONArray jsonArr = json.getJSONArray("dataMgntCollaboratorsName");
                for (int i = 0; i < jsonArr.length(); i++) {
                    this.dataMgntCollaboratorsName.add(jsonArr.getString(i));
                }
            }

            this.dataManagementFileLists = new ArrayList<DataManagementFileDEM>();
            if (json.has("dataManagementFileLists")) {
                JSONArray jsonArr = json.getJSONArray("dataManagementFileLists");
                for (int i = 0; i < jsonArr.length(); i++) {
                    // DataManagementFileDEM's constructor catches its own exceptions, so a
                    // malformed file entry is still added, partly filled, and the loop goes on.
                    DataManagementFileDEM fileDEM = new DataManagementFileDEM(jsonArr.getJSONObject(i));
                    this.dataManagementFileLists.add(fileDEM);
                }
            }

            this.dataMgntCollaborationLists = new ArrayList<DataManagementFileCollaborationDEM>();
            if (json.has("dataMgntCollaborationLists")) {
                JSONArray jsonArr = json.getJSONArray("dataMgntCollaborationLists");
                for (int i = 0; i < jsonArr.length(); i++) {
                    // DataManagementFileCollaborationDEM's constructor also catches its own
                    // exceptions, so a malformed collaboration entry is added partly filled.
                    DataManagementFileCollaborationDEM flColDEM = new DataManagementFileCollaborationDEM(jsonArr
                            .getJSONObject(i));
                    this.dataMgntCollaborationLists.add(flColDEM);
                }
            }

            this.arrCollabPermissionList = new ArrayList<CollabPermissionListDEM>();
            if (json.has("arrCollabPermissionList")) {
                JSONArray jsonArr = json.getJSONArray("arrCollabPermissionList");
                for (int i = 0; i < jsonArr.length(); i++) {
                    // Anything thrown out of the CollabPermissionListDEM constructor ends parsing
                    // here, keeping the permission entries added so far.
                    CollabPermissionListDEM colPermDEM = new CollabPermissionListDEM(jsonArr.getJSONObject(i));
                    this.arrCollabPermissionList.add(colPermDEM);
                }
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<DataManagementFileDEM> getDataManagementFileLists() {
        return dataManagementFileLists;
    }

    /**
     * Reads the same field as getDataManagementCollaborationLists; both getter and setter pairs
     * share dataMgntCollaborationLists.
     */
    public ArrayList<DataManagementFileCollaborationDEM> getDataManagementCollabLists() {
        return dataMgntCollaborationLists;
    }

    /**
     * Stores the caller's list reference as given, replacing the parsed list; null is accepted.
     */
    public void setDataManagementFileLists(ArrayList<DataManagementFileDEM> srveFileLists) {
        this.dataManagementFileLists = srveFileLists;
    }

    public void setDataManagementCollabLists(ArrayList<DataManagementFileCollaborationDEM> servercollabFileLists) {
        this.dataMgntCollaborationLists = servercollabFileLists;
    }

    public void setDataManagementCollabPermissionList(ArrayList<CollabPermissionListDEM> servercollabPermissionLists) {
        this.arrCollabPermissionList = servercollabPermissionLists;
    }

    public ArrayList<CollabPermissionListDEM> getDataManagementCollabPermissionList() {
        return this.arrCollabPermissionList;
    }

    public int getDataServiceErrorCode() {
        return dataServiceErrorCode;
    }

    public void setDataServiceErrorCode(int errorCode) {
        this.dataServiceErrorCode = errorCode;
    }

    public String getDataServiceErrorCodeMsg() {
        return dataServiceErrorCodeMsg;
    }

    public void setDataServiceErrorCodeMsg(String errorCodeMsg) {
        this.dataServiceErrorCodeMsg = errorCodeMsg;
    }

    public ArrayList<DataManagementFileCollaborationDEM> getDataManagementCollaborationLists() {
        return dataMgntCollaborationLists;
    }

    public void setDataManagementCollaborationLists(ArrayList<DataManagementFileCollaborationDEM> dataMgntCollaborationLists) {
        this.dataMgntCollaborationLists = dataMgntCollaborationLists;
    }

    public int getAPIAction() {
        return action;
    }

    public void setAPIAction(int action) {
        this.action = action;
    }

    public String getDataServiceCollOwnerName() {
        return dataSerCollOwnerName;
    }

    public void setDataServiceCollOwnerName(String dataSerCollOwnerName) {
        this.dataSerCollOwnerName = dataSerCollOwnerName;
    }

    public int getDataServiceCollaborationID() {
        return dataServiceCollaborationID;
    }

    public void setDataServiceCollaborationID(int dataServiceCollaborationID) {
        this.dataServiceCollaborationID = dataServiceCollaborationID;
    }

    public int getDataServiceCollOwnerGrpID() {
        return dataServiceCollOwnerGrpID;
    }

    public void setDataServiceCollOwnerGrpID(int dataServiceCollOwnerGrpID) {
        this.dataServiceCollOwnerGrpID = dataServiceCollOwnerGrpID;
    }

    public String getDataServiceCollActualPath() {
        return dataSerCollActualPath;
    }

    public void setDataServiceCollActualPath(String dataSerCollActualPath) {
        this.dataSerCollActualPath = dataSerCollActualPath;
    }

    /**
     * Returns dataSerCollActualHash, filled from the JSON key of the same name.
     */
    public String getDataServiceCollHash() {
        return dataSerCollActualHash;
    }

    public void setDataServiceCollHash(String dataSerCollActualHash) {
        this.dataSerCollActualHash = dataSerCollActualHash;
    }

    /**
     * Returns the stored list itself, so a caller's changes show through this response object.
     */
    public ArrayList<String> getDataManagementCollaboratorsName() {
        return dataMgntCollaboratorsName;
    }

    public void setDataManagementCollaboratorsName(ArrayList<String> dataMgntCollaboratorsName) {
        this.dataMgntCollaboratorsName = dataMgntCollaboratorsName;
    }
}
