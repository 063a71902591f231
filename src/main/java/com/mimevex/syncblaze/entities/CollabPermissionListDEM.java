/*
 * Carries one collaborator's name, collaboration permission, sync permission and group id. These
 * are set through setters or read from a JSONObject whose keys match the field names exactly. The
 * int fields start at 0 and the name at null when the matching key is absent.
 */
package com.mimevex.syncblaze.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class CollabPermissionListDEM implements Serializable 
{
	private static final long serialVersionUID = 1667579176945320861L;
	private String CollaboratorName;
	private int CollabPermission, SyncPermission, CollabGroupID;
	
	public CollabPermissionListDEM()
	{
		
	}
	
	/**
	 * getInt throws when a present value is not numeric, and the shared catch then skips the
	 * remaining keys. For example, a bad "CollabPermission" leaves SyncPermission and
	 * CollabGroupID at 0.
	 */
	public CollabPermissionListDEM(JSONObject collabpermjson)
	{
		try 
		{
			if(collabpermjson.has("CollaboratorName"))
				this.CollaboratorName = collabpermjson.getString("CollaboratorName");
			
			if(collabpermjson.has("CollabPermission"))
				this.CollabPermission = collabpermjson.getInt("CollabPermission");
			
			if(collabpermjson.has("SyncPermission"))
				this.SyncPermission = collabpermjson.getInt("SyncPermission");
			
			if(collabpermjson.has("CollabGroupID"))
				this.CollabGroupID = collabpermjson.getInt("CollabGroupID");			
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	public void SetCollaboratorName(String Collabname)
	{
		this.CollaboratorName = Collabname;
	}
	
	public void SetCollaboratorPermission (int CollabPermission)
	{
		this.CollabPermission = CollabPermission;
	}
	
	public void SetSyncPermission(int syncPermission)
	{
		this.SyncPermission = syncPermission;
	}
	
	/**
	 * Writes CollabGroupID, which is read from the "CollabGroupID" key despite this method's name.
	 */
	public void SetGroupCollabID(int GroupCollabID)
	{
		this.CollabGroupID = GroupCollabID;
	}
	
	public String getCollaboratorName()
	{
		return this.CollaboratorName;
	}
	
	public int getCollaboratorPermission()
	{
		return this.CollabPermission;
	}
	
	public int getSyncPermission()
	{
		return this.SyncPermission;
	}
	
	public int getGroupCollabID()
	{
		return this.CollabGroupID;
	}
}
