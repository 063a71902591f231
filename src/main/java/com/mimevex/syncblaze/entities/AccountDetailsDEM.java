/*
 * Holds one account's usage and settings as a serializable set of counts, long usage totals,
 * preformatted usage strings, integer flags and disk-space figures. It is filled either field by
 * field through setters or in one pass from a JSONObject. The JSON constructor assigns a field
 * only when its key is present, so absent keys keep the field's initial value. No method derives
 * one field from another, so a numeric usage and its string form are stored independently and can
 * disagree if only one is set. Fields sit beside their accessors, but every field initializer runs
 * before either constructor body.
 */
package com.mimevex.syncblaze.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Accessor names often differ from the field and JSON key they map to. For example,
 * getIsExpiredCookie returns isExpired, and setBookmarkUsage writes bmkarkUsage. Check the body
 * before assuming a pairing.
 */
public class AccountDetailsDEM implements Serializable
{
	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable while the field
	 * types stay compatible. Changing or removing fields can still break deserialization of older
	 * data.
	 */
	private static final long serialVersionUID = 6795136370493999314L;
	
	/**
	 * Counts, ...Enabled values and planType are plain ints filled with optInt. Nothing here
	 * limits them to 0/1 or to non-negative numbers.
	 */
	private int bkmarkCount,multimediaCount, desktopdocCount, googledocsCount, googleAppsCount, googleAppsMailCount,
	tweetsCount, notescount, rsscount, googledocsEnabled, googleAppsEnabled, tweetsEnabled,
	facebookEnabled, deliciousEnabled,planType;
	
	/**
	 * These usage totals start at 0 and are read with optLong. Each has a separate ...Str field
	 * that is never computed from it.
	 */
	private long bmkarkUsage = 0L, multimediaUsage = 0L, desktopDocUsage = 0L, googleDocUsage = 0L, googleAppsUsage = 0L,
	notesUsage = 0L;
	
	/**
	 * String fields start as "" rather than null, so their getters return "" until a value is set.
	 * keyValue, declared further down without an initializer, starts as null instead.
	 */
	private String bmkarkUsageStr = "", multimediaUsageStr = "", desktopDocUsageStr = "", googleDocUsageStr = "",
	googleAppsUsageStr = "", notesUsageStr = "", syncUsageStr = "";
		
	/**
	 * Every assignment here writes 0 to a field that is already 0, because int fields default to 0
	 * and the gmail fields have 0 initializers. planType, the longs, the strings and the doubles
	 * are left at their declared or default values.
	 */
	public AccountDetailsDEM()
	{
		this.bkmarkCount = 0;
		this.multimediaCount = 0;
		this.desktopdocCount = 0;
		this.googledocsCount = 0;
		this.googleAppsCount = 0;
		this.gmailCount = 0;
		this.googleAppsMailCount = 0;
		this.tweetsCount = 0;
		this.notescount = 0;
		this.rsscount = 0;
		this.googledocsEnabled = 0;
		this.googleAppsEnabled = 0;
		this.gmailEnabled = 0;
		this.googleAppsMailEnabled = 0;
		this.tweetsEnabled = 0;
		this.facebookEnabled = 0;
		this.deliciousEnabled = 0;
		
	}
	
	/**
	 * Reads each known key independently into the matching field. Key spellings must match
	 * exactly, including "bmkarkUsage", "notescount" and "totlaUsage".
	 */
	public AccountDetailsDEM(JSONObject accountDetailsJson)
	{
		// A value of the wrong type keeps that field's default and parsing goes on with the next
		// key. A null argument is swallowed and leaves every field at its default.
		try 
		{
			// For optInt reads a missing key would also give 0, but the has() guard keeps the
			// field's initial value untouched. For the getString reads, the guard also avoids the
			// exception getString throws on a missing key.
			if(accountDetailsJson.has("bkmarkCount"))
				this.bkmarkCount= accountDetailsJson.optInt("bkmarkCount");
			if(accountDetailsJson.has("multimediaCount"))
				this.multimediaCount= accountDetailsJson.optInt("multimediaCount");
			if(accountDetailsJson.has("desktopdocCount"))
				this.desktopdocCount= accountDetailsJson.optInt("desktopdocCount");
			if(accountDetailsJson.has("googledocsCount"))
				this.googledocsCount= accountDetailsJson.optInt("googledocsCount");
			if(accountDetailsJson.has("googleAppsCount"))
				this.googleAppsCount= accountDetailsJson.optInt("googleAppsCount");
			if(accountDetailsJson.has("gmailCount"))
				this.gmailCount= accountDetailsJson.optInt("gmailCount");
			if(accountDetailsJson.has("googleAppsMailCount"))
				this.googleAppsMailCount= accountDetailsJson.optInt("googleAppsMailCount");
			if(accountDetailsJson.has("tweetsCount"))
				this.tweetsCount= accountDetailsJson.optInt("tweetsCount");
			if(accountDetailsJson.has("notescount"))
				this.notescount= accountDetailsJson.optInt("notescount");
			if(accountDetailsJson.has("rsscount"))
				this.rsscount= accountDetailsJson.optInt("rsscount");
			if(accountDetailsJson.has("googledocsEnabled"))
				this.googledocsEnabled= accountDetailsJson.optInt("googledocsEnabled");
			if(accountDetailsJson.has("googleAppsEnabled"))
				this.googleAppsEnabled= accountDetailsJson.optInt("googleAppsEnabled");
			if(accountDetailsJson.has("gmailEnabled"))
				this.gmailEnabled= accountDetailsJson.optInt("gmailEnabled");
			if(accountDetailsJson.has("googleAppsMailEnabled"))
				this.googleAppsMailEnabled= accountDetailsJson.optInt("googleAppsMailEnabled");
			if(accountDetailsJson.has("tweetsEnabled"))
				this.tweetsEnabled= accountDetailsJson.optInt("tweetsEnabled");
			if(accountDetailsJson.has("facebookEnabled"))
				this.facebookEnabled= accountDetailsJson.optInt("facebookEnabled");
			if(accountDetailsJson.has("deliciousEnabled"))
				this.deliciousEnabled= accountDetailsJson.optInt("deliciousEnabled");
			// optLong behaves like optInt but keeps 64-bit range. A value it cannot convert gives
			// 0.
			if(accountDetailsJson.has("bmkarkUsage"))
				this.bmkarkUsage = accountDetailsJson.optLong("bmkarkUsage");
			if(accountDetailsJson.has("multimediaUsage"))
				this.multimediaUsage = accountDetailsJson.optLong("multimediaUsage");
			if(accountDetailsJson.has("desktopDocUsage"))
				this.desktopDocUsage = accountDetailsJson.optLong("desktopDocUsage");
			if(accountDetailsJson.has("googleDocUsage"))
				this.googleDocUsage = accountDetailsJson.optLong("googleDocUsage");
			if(accountDetailsJson.has("googleAppsUsage"))
				this.googleAppsUsage = accountDetailsJson.optLong("googleAppsUsage");
			if(accountDetailsJson.has("gmailUsage"))
				this.gmailUsage = accountDetailsJson.optLong("gmailUsage");
			// gmailIndexUsage is loaded only as a long. It has no count or string companion.
			if(accountDetailsJson.has("gmailIndexUsage"))
				this.gmailIndexUsage = accountDetailsJson.optLong("gmailIndexUsage");
			if(accountDetailsJson.has("googleAppsMailUsage"))
				this.googleAppsMailUsage = accountDetailsJson.optLong("googleAppsMailUsage");
			if(accountDetailsJson.has("tweetsUsage"))
				this.tweetsUsage = accountDetailsJson.optLong("tweetsUsage");
			if(accountDetailsJson.has("notesUsage"))
				this.notesUsage = accountDetailsJson.optLong("notesUsage");
			if(accountDetailsJson.has("syncUsage"))
				this.syncUsage = accountDetailsJson.optLong("syncUsage");
			// All reads share one try block. Any exception raised here or in a later read ends
			// parsing at that key, and every field not yet reached keeps its initial value; for
			// example, keyValue stays null.
			if(accountDetailsJson.has("bmkarkUsageStr"))
				this.bmkarkUsageStr = accountDetailsJson.getString("bmkarkUsageStr");
			if(accountDetailsJson.has("multimediaUsageStr"))
				this.multimediaUsageStr = accountDetailsJson.getString("multimediaUsageStr");
			if(accountDetailsJson.has("desktopDocUsageStr"))
				this.desktopDocUsageStr = accountDetailsJson.getString("desktopDocUsageStr");
			if(accountDetailsJson.has("googleDocUsageStr"))
				this.googleDocUsageStr = accountDetailsJson.getString("googleDocUsageStr");
			if(accountDetailsJson.has("googleAppsUsageStr"))
				this.googleAppsUsageStr = accountDetailsJson.getString("googleAppsUsageStr");
			if(accountDetailsJson.has("gmailUsageStr"))
				this.gmailUsageStr = accountDetailsJson.getString("gmailUsageStr");
			if(accountDetailsJson.has("googleAppsMailUsageStr"))
				this.googleAppsMailUsageStr = accountDetailsJson.getString("googleAppsMailUsageStr");
			if(accountDetailsJson.has("tweetsUsageStr"))
				this.tweetsUsageStr = accountDetailsJson.getString("tweetsUsageStr");
			if(accountDetailsJson.has("notesUsageStr"))
				this.notesUsageStr = accountDetailsJson.getString("notesUsageStr");
			if(accountDetailsJson.has("syncUsageStr"))
				this.syncUsageStr = accountDetailsJson.getString("syncUsageStr");
			// The key is spelled "totlaUsage". A payload that sends "totalUsage" is ignored, and
			// the field stays 0.
			if(accountDetailsJson.has("totlaUsage"))
				this.totlaUsage = accountDetailsJson.optLong("totlaUsage");
			if(accountDetailsJson.has("allocatedSpace"))
				this.allocatedSpace = accountDetailsJson.optLong("allocatedSpace");
			// The total usage string is read independently of totlaUsage, so the two are not
			// checked against each other.
			if(accountDetailsJson.has("totlaUsageStr"))
				this.totlaUsageStr =  accountDetailsJson.getString("totlaUsageStr");
			if(accountDetailsJson.has("emailNotificationStatus"))
				this.emailNotificationStatus = accountDetailsJson.optInt("emailNotificationStatus");
			if(accountDetailsJson.has("userID"))
				this.userID = accountDetailsJson.optInt("userID");
			if(accountDetailsJson.has("roleID"))
				this.roleID = accountDetailsJson.optInt("roleID");
			if(accountDetailsJson.has("planType"))
				this.planType = accountDetailsJson.optInt("planType");
			if(accountDetailsJson.has("keyValue"))
				this.keyValue = accountDetailsJson.getString("keyValue");
			// optBoolean yields true only for a JSON true or a string equal to "true" ignoring
			// case. Anything else, including 1, gives false.
			if(accountDetailsJson.has("isExpired"))
				this.isExpired = accountDetailsJson.optBoolean("isExpired");
			// The explicit 0 fallback means a value that is not numeric stores 0.0. A numeric
			// string such as "2.5" stores 2.5.
			if(accountDetailsJson.has("resellerDiskSpaceAllotted"))
				this.resellerDiskSpaceAllotted = accountDetailsJson.optDouble("resellerDiskSpaceAllotted", 0);
			if(accountDetailsJson.has("resellerUserDiskSpace"))
				this.resellerUserDiskSpace = accountDetailsJson.optDouble("resellerUserDiskSpace", 0);
			if(accountDetailsJson.has("resellerAllotted"))
				this.resellerAllotted = accountDetailsJson.optDouble("resellerAllotted", 0);
			if(accountDetailsJson.has("adminDiskSpaceAllotted"))
				this.adminDiskSpaceAllotted = accountDetailsJson.optDouble("adminDiskSpaceAllotted", 0);
			if(accountDetailsJson.has("adminUserDiskSpace"))
				this.adminUserDiskSpace = accountDetailsJson.optDouble("adminUserDiskSpace", 0);
			if(accountDetailsJson.has("adminAllotted"))
				this.adminAllotted = accountDetailsJson.optDouble("adminAllotted", 0);
			// autoAllocation and uiSavedStatus come last. An exception in any earlier read leaves
			// them at 0.
			if(accountDetailsJson.has("autoAllocation"))
				this.autoAllocation = accountDetailsJson.optInt("autoAllocation");
			if(accountDetailsJson.has("uiSavedStatus"))
				this.uiSavedStatus = accountDetailsJson.optInt("uiSavedStatus");
			
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Filled from the "userID" key with optInt. A fractional or non-numeric value is truncated or
	 * becomes 0.
	 */
	private int userID;
	
	public int getUserID() 
	{
		return userID;
	}

	public void setUserID(int userID)
	{
		this.userID = userID;
	}

	/**
	 * No initializer, so getKeyValue returns null unless the JSON carries "keyValue" or the setter
	 * is called.
	 */
	private String keyValue;
	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	/**
	 * Exposed only through getIsExpiredCookie and setIsExpiredCookie. It defaults to false when
	 * the "isExpired" key is absent.
	 */
	private boolean isExpired;

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public boolean getIsExpiredCookie() {
		return isExpired;
	}

	public void setIsExpiredCookie(boolean isExpired) {
		this.isExpired = isExpired;
	}
	
	public void setBookmarkCount(int bkcount)
	{
		this.bkmarkCount = bkcount;
	}
	
	public int getBookmarkCount()
	{
		return this.bkmarkCount;
	}

	/**
	 * Writes bmkarkUsage, the same field the JSON constructor fills from the "bmkarkUsage" key.
	 */
	public void setBookmarkUsage(long bkUsage)
	{
		this.bmkarkUsage = bkUsage;
	}
	
	public long getBookmarkUsage()
	{
		return this.bmkarkUsage;
	}

	/**
	 * Setting the string does not update bmkarkUsage, and setting the long does not update this
	 * string. Callers must keep them in step.
	 */
	public void setBookmarkUsageStr (String bmkUsageStr)
	{
		this.bmkarkUsageStr = bmkUsageStr;
	}
	
	public String getBookmarkUsageStr ()
	{
		return this.bmkarkUsageStr;
	}
	
	/**
	 * The JSON key for this field is "notescount" in lower case, while the accessors use
	 * NotesCount.
	 */
	public void setNotesCount(int notecount)
	{
		this.notescount = notecount;
	}
	
	public int getNotesCount ()
	{
		return this.notescount;
	}
	
	/**
	 * syncUsage is declared below this setter, but its 0L initializer still runs before any
	 * constructor body. A value read from "syncUsage" is therefore not overwritten by it.
	 */
	public void setSyncUsage(long syncUsage)
	{
		this.syncUsage = syncUsage;
	}
	
	private long syncUsage = 0L ;
	
	public long getSyncUsage()
	{
		return this.syncUsage;
	}
	
	public void setNotesUsage(long noteUsage)
	{
		this.notesUsage = noteUsage;
	}
	
	public long getNotesUsage()
	{
		return this.notesUsage;
	}

	public void setNotesUsageStr(String notesUsageStr)
	{
		this.notesUsageStr = notesUsageStr;
	}
	
	public String getNotesUsageStr()
	{
		return this.notesUsageStr;
	}

	public void setSyncUsageStr (String syncUsageStr)
	{
		this.syncUsageStr = syncUsageStr;
	}
	
	public String getSyncUsageStr ()
	{
		return this.syncUsageStr;
	}
	
	/**
	 * Backed by rsscount, which is filled from the "rsscount" key. There is no usage or string
	 * field for it.
	 */
	public void setRssCount(int count)
	{
		this.rsscount = count;
	}
	
	public int getRssCount()
	{
		return this.rsscount;
	}

	public void setMultimediaCount(int mediacount)
	{
		this.multimediaCount = mediacount;
	}
	
	public int getMultimediaCount()
	{
		return this.multimediaCount;
	}
	
	public void setMultimediaUsage(long mediausage)
	{
		this.multimediaUsage = mediausage;
	}
	
	public long getMultimediaUsage()
	{
		return this.multimediaUsage;
	}
	
	public void setMultimediaUsageStr(String mediaUsageStr)
	{
		this.multimediaUsageStr = mediaUsageStr;
	}
	
	public String getMultimediaUsageStr()
	{
		return this.multimediaUsageStr;
	}
	
	/**
	 * Accessors say DesktopDocs while the field is desktopdocCount and the JSON key is
	 * "desktopdocCount".
	 */
	public void setDesktopDocsCount(int desktopdoccount)
	{
		this.desktopdocCount = desktopdoccount;
	}
	
	public int getDesktopDocsCount()
	{
		return this.desktopdocCount;
	}
	
	public void setDesktopDocsUsage(long desktopdocusage)
	{
		this.desktopDocUsage = desktopdocusage;
	}
	
	public long getDesktopDocsUsage()
	{
		return this.desktopDocUsage;
	}
	
	public void setDesktopDocsUsageStr (String desktopdocUsageStr)
	{
		this.desktopDocUsageStr = desktopdocUsageStr;
	}
	
	public String getDesktopDocsUsageStr ()
	{
		return this.desktopDocUsageStr;
	}
	
	public void setGoogleDocsCount(int gdoccount)
	{
		this.googledocsCount = gdoccount;
	}
	
	public int getGoogleDocsCount ()
	{
		return this.googledocsCount;
	}
	
	/**
	 * Writes googleDocUsage, which the JSON constructor reads from the "googleDocUsage" key, not
	 * "googleDocsUsage".
	 */
	public void setGoogleDocsUsage (long gdocusage)
	{
		this.googleDocUsage = gdocusage;
	}
	
	public long getGoogleDocsUsage()
	{
		return this.googleDocUsage;
	}
	
	public void setGoogleDocsUsageStr (String gdocUsageStr)
	{
		this.googleDocUsageStr = gdocUsageStr;
	}
	
	public String getGoogleDocsUsageStr()
	{
		return this.googleDocUsageStr;
	}
	
	public void setGoogleDocsEnabled (int gdocenabled)
	{
		this.googledocsEnabled = gdocenabled;
	}
	
	public int getGoogleDocsEnabled ()
	{
		return this.googledocsEnabled;
	}
	
	public void setGoogleAppsUsage (long gappusage)
	{
		this.googleAppsUsage = gappusage;
	}
	
	public void setGoogleAppsCount(int gappcount)
	{
		this.googleAppsCount = gappcount;
	}
	
	public int getGoogleAppsCount()
	{
		return this.googleAppsCount;
	}
	
	public long getGoogleAppsUsage ()
	{
		return this.googleAppsUsage;
	}
	
	public void setGoogleAppsUsageStr (String gappUsageStr)
	{
		this.googleAppsUsageStr = gappUsageStr;
	}
	
	public String getGoogleAppsUsageStr ()
	{
		return this.googleAppsUsageStr;
	}
	
	public void setGoogleAppsEnabled (int gappenabled)
	{
		this.googleAppsEnabled = gappenabled;
	}
	
	public int getGoogleAppsEnabled ()
	{
		return this.googleAppsEnabled;
	}

	/**
	 * Although declared after both constructors, this initializer runs first. The JSON
	 * constructor's assignment from "gmailCount" therefore survives.
	 */
	private int gmailCount = 0;
	
	public void setGmailCount(int gmailCount)
	{
		this.gmailCount = gmailCount;
	}
	
	public int getGmailCount()
	{
		return this.gmailCount;
	}
	
	private long gmailUsage = 0L;
	
	public void setGmailUsage (long gmailUsage)
	{
		this.gmailUsage = gmailUsage;
	}
	
	public long getGmailUsage()
	{
		return this.gmailUsage;
	}
	
	/**
	 * Stored apart from gmailUsage. No method adds the two together or into totlaUsage.
	 */
	private long gmailIndexUsage = 0L;
	
	public void setGmailIndexUsage (long gmailIndexUsage)
	{
		this.gmailIndexUsage = gmailIndexUsage;
	}
	
	public long getGmailIndexUsage()
	{
		return this.gmailIndexUsage;
	}
	
	private String gmailUsageStr= "";
	
	public void setGmailUsageStr (String gmailUsageStr)
	{
		this.gmailUsageStr = gmailUsageStr;
	}
	
	public String getGmailUsageStr()
	{
		return this.gmailUsageStr;
	}
	
	/**
	 * An int like the other ...Enabled fields. The no-arg constructor sets it to 0 even though the
	 * initializer already did.
	 */
	private int gmailEnabled = 0;
	
	public void setGmailEnabled(int gmailEnabled)
	{
		this.gmailEnabled = gmailEnabled;
	}
	
	public int getGmailEnabled()
	{
		return this.gmailEnabled;
	}
	
	/**
	 * Declared directly above its setter. Its string form is googleAppsMailUsageStr, set
	 * separately.
	 */
	private long googleAppsMailUsage = 0L;
	public void setGoogleAppsMailUsage (long googleAppsMailUsage)
	{
		this.googleAppsMailUsage = googleAppsMailUsage;
	}
	
	public void setGoogleAppsMailCount(int googleAppsMailCount)
	{
		this.googleAppsMailCount = googleAppsMailCount;
	}
	
	public int getGoogleAppsMailCount()
	{
		return this.googleAppsMailCount;
	}
	
	public long getGoogleAppsMailUsage()
	{
		return this.googleAppsMailUsage;
	}
	
	private String googleAppsMailUsageStr = "";
	
	public void setGoogleAppsMailUsageStr (String googleAppsMailUsageStr)
	{
		this.googleAppsMailUsageStr = googleAppsMailUsageStr;
	}
	
	public String getGoogleAppsMailUsageStr()
	{
		return this.googleAppsMailUsageStr;
	}
	
	private int googleAppsMailEnabled = 0;
	
	public void setGoogleAppsMailEnabled (int googleAppsMailEnabled)
	{
		this.googleAppsMailEnabled = googleAppsMailEnabled;
	}
	
	public int getGoogleAppsMailEnabled()
	{
		return this.googleAppsMailEnabled;
	}
	
	/**
	 * tweetsUsage is read from "tweetsUsage" and, like the other totals, is independent of
	 * tweetsUsageStr.
	 */
	private long tweetsUsage = 0L;
	
	public void setTweetsUsage(long tweetusage)
	{
		this.tweetsUsage = tweetusage;
	}
	
	public void setTweetsCount(int tweetcount)
	{
		this.tweetsCount = tweetcount;
	}
	
	public int getTweetsCount()
	{
		return this.tweetsCount;
	}
	
	public long getTweetsUsage()
	{
		return this.tweetsUsage;
	}
	
	private String tweetsUsageStr = "";
	
	public void setTweetsUsageStr(String tweetUsageStr)
	{
		this.tweetsUsageStr = tweetUsageStr;
	}
	
	public String getTweetsUsageStr()
	{
		return this.tweetsUsageStr;
	}
	
	public void setTweetsEnabled(int tweetenabled)
	{
		this.tweetsEnabled = tweetenabled;
	}
	
	public int getTweetsEnabled()
	{
		return this.tweetsEnabled;
	}
	
	public void setFacebookEnabled (int fbenabled)
	{
		this.facebookEnabled = fbenabled;
	}
	
	public int getFacebookEnabled()
	{
		return this.facebookEnabled;
	}
	
	/**
	 * Any int is stored as given. The parameter name does not restrict the value to a status
	 * range.
	 */
	public void setDeliciousEnabled (int status)
	{
		this.deliciousEnabled = status;
	}
	
	public int getDeliciousEnabled()
	{
		return this.deliciousEnabled;
	}
	
	/**
	 * Read from the "emailNotificationStatus" key but exposed as setEmailNotifyStatus and
	 * getEmailNotifyStatus.
	 */
	private int emailNotificationStatus = 0;
	
	public void setEmailNotifyStatus (int mailnotify)
	{
		this.emailNotificationStatus = mailnotify;
	}
	
	public int getEmailNotifyStatus ()
	{
		return this.emailNotificationStatus;
	}
	/**
	 * Holds the total used space under the field and key name totlaUsage. Accessors are
	 * setTotalUsesspace and getTotalUsedspace, and nothing sums the per-service usages into it.
	 */
	private long totlaUsage = 0L;
	
	public void setTotalUsesspace(long usedspace)
	{
		this.totlaUsage = usedspace;
	}
	
	public long getTotalUsedspace ()
	{
		return this.totlaUsage;
	}
	
	private  String totlaUsageStr = "";	
	
	public void setTotalUsedspaceStr (String usedspace)
	{
		this.totlaUsageStr = usedspace;
	}
	
	public String getTotalUsedspaceStr ()
	{
		return this.totlaUsageStr;
	}
	/**
	 * The six reseller and admin space fields are doubles without initializers, so they start at
	 * 0.0. Each getter maps to a differently named field; for example, getSpaceAllottedforReseller
	 * returns resellerDiskSpaceAllotted from the "resellerDiskSpaceAllotted" key.
	 */
	private double resellerDiskSpaceAllotted;
	
	public double getSpaceAllottedforReseller()
	{
		return this.resellerDiskSpaceAllotted;
	}
	
	public void setSpaceAllottedforReseller(double resellerDiskSpaceAllotted)
	{
		this.resellerDiskSpaceAllotted = resellerDiskSpaceAllotted;
	}
	
	private double resellerUserDiskSpace;
	
	public double getSpaceforResellerUser()
	{
		return this.resellerUserDiskSpace;
	}
	
	public void setSpaceforResellerUser(double resellerUserDiskSpace)
	{
		this.resellerUserDiskSpace = resellerUserDiskSpace;
	}
	
	private double resellerAllotted;
	
	public double getSpaceAllottedByReseller()
	{
		return this.resellerAllotted;
	}
	
	public void setSpaceAllottedByReseller(double resellerAllotted)
	{
		this.resellerAllotted = resellerAllotted;
	}
	
	/**
	 * The accessors say ForAccount, but the field and JSON key are adminDiskSpaceAllotted.
	 */
	private double adminDiskSpaceAllotted;
	
	public double getSpaceAllottedforAccount()
	{
		return this.adminDiskSpaceAllotted;
	}
	
	public void setSpaceAllottedforAccount(double adminDiskSpaceAllotted)
	{
		this.adminDiskSpaceAllotted = adminDiskSpaceAllotted;
	}
	
	private double adminUserDiskSpace;
	
	public double getSpaceforAdminUser()
	{
		return this.adminUserDiskSpace;
	}
	
	public void setSpaceforAdminUser(double adminUserDiskSpace)
	{
		this.adminUserDiskSpace = adminUserDiskSpace;
	}
	
	private double adminAllotted;
	
	public double getSpaceAllottedByAdmin()
	{
		return this.adminAllotted;
	}
	
	public void setSpaceAllottedByAdmin(double adminAllotted)
	{
		this.adminAllotted = adminAllotted;
	}
	
	/**
	 * Unlike the reseller and admin figures, this is a long read with optLong. A JSON value of 2.5
	 * is stored as 2.
	 */
	private long allocatedSpace;
	
	public long getSpaceAllocatedForUser()
	{
		return this.allocatedSpace;
	}
	
	public void setSpaceAllocatedForUser(long allocatedSpace)
	{
		this.allocatedSpace = allocatedSpace;
	}

	/**
	 * Filled from "roleID" with optInt, with no default beyond 0 when absent.
	 */
	private int roleID;
	
	public void setRoleID(int entityRoleID) 
	{
		this.roleID = entityRoleID;
	}

	public int getRoleID() 
	{

		return this.roleID;
	}	
	
	private int autoAllocation;
	
	public void setAutoAllocation(int autoAllocation) 
	{
		this.autoAllocation = autoAllocation;
	}

	public int getAutoAllocation() 
	{

		return this.autoAllocation;
	}
	
	/**
	 * Read from the "uiSavedStatus" key. The accessors spell it UISavedStatus.
	 */
	private int uiSavedStatus = 0;
	
	public void setUISavedStatus(int uiSavedStatus) 
	{
		this.uiSavedStatus = uiSavedStatus;
	}

	public int getUISavedStatus() 
	{

		return this.uiSavedStatus;
	}
}
