/*
 * Holds the app's fixed values: folder names, limits, preference keys, request codes, and enums
 * that map API parameters, actions, status codes and transfer states to the strings or numbers
 * they carry. Most members are final, but SERVER_NAME and PORT_NUMBER can be reassigned, and
 * init() reads them to build API_URL and UPLOAD_API_URL. The static block runs init() once, when
 * the class loads, using the defaults. After any later change to the server or port, init() must
 * be called again before the URLs show the change.
 */
package com.mimevex.syncblaze.utils;

public class Constants {
	public static final String PRODUCT_NAME = "SyncBlaze Cloud";
	public static final String SERVER_ROOT_DIR_NAME = "Zukmo Sync Folder/";
	public static final String APP_ID = "com.mimevex.syncblaze";
	public static final String PRODUCT_VERSION = "v1.2.8";
	public static final String HOMEDIR = "/com.mimevex.syncblaze"; // store app specific files
	public static final String CACHEDIR = "/cache"; // to store cache files
	public static final String OFFLINEDIR = "/offline"; // to store synced and downloaded files
	public static final String ANDRIOD_DATA_DIRECTORY = "/Android/data"; // app specific files are stored in Android data folder
	
	public static final String PATH_TO_SD_CARD = "/mnt/sdcard";
	public static final String SIGNATURE_TYPE = "0";
	public static final boolean DEBUG = false;
	public static final int MAX_UPLOAD_RETRY_ATTEMPTS = 3;
	
	public static final String APP_SIGNATURE = "3ed8197e254367ba09ba8768ec422d262cfe12a4";
	
	/*
	 * Syncblaze cloud build - 1
	 * Syncblaze Single Partner build - 2
	 */
	public enum BUILD_TYPE {
		CLOUD(1),
		SP(2);
		BUILD_TYPE(int buildType) {
			this.value=buildType;
		}
		private int value;
		public int getValue() {
			return value;
		}
	};
	/**
	 * BUILD_TYPE.CLOUD was built with 1, so this evaluates to 1; SP would give 2.
	 */
	public static final int EDN_TYPE = BUILD_TYPE.CLOUD.getValue();
	
	public static final String DEFAULT_SERVER_NAME = "cloud.product.example";
	public static final String DEFAULT_PORT_NUMBER = "443";
	/**
	 * These start at the defaults but are not final, so they can change at runtime. The static
	 * block that calls init() sits below them in the source, so the defaults are already assigned
	 * when the URLs are first built.
	 */
	public static String SERVER_NAME = DEFAULT_SERVER_NAME;
	public static String PORT_NUMBER = DEFAULT_PORT_NUMBER;
	public static final boolean ENABLE_SERVER_FIELD = false;
	
	public static final String SUPPORT_EMAIL = "support@product.example";
	
	public static final String PREF_FILE = "SBPrefs";
	
	public static final int MAX_PASSCODE_FAIL_ATTEMPTS = 10;
	/**
	 * 1000 ms × 60 × 10 = 600000 ms.
	 */
	public static final long PASSCODE_LOCKOUT_TIME_MILLISECS = 1000*60*10; // 10 minutes
	
	/**
	 * The request codes run from 1 to 9 across these three declarations with no value repeated, so
	 * a single result handler can tell them apart.
	 */
	public static final int REQUEST_SELECT_FILES_TO_UPLOAD=1, REQUEST_PICK_FOLDER=2, REQUEST_LOG_IN=3;
	/* request actions for pass code setting */
	public static final int REQUEST_SET_PASSCODE=4, REQUEST_CHANGE_PASSCODE=5, REQUEST_PASSCODE_ERASE_DATA=6, REQUEST_REMOVE_PASSCODE=7;
	/* request action to authenticate pass code */
	public static final int REQUEST_AUTHENTICATE_PASSCODE=8, REQUEST_AUTHENTICATION_COMPLETED=9;
	/* result key - for setting-passcode activity */
	public static String PASSCODE_ACTION = "passcode_action", PASSCODE_RESULT="passcode_result", REQUEST_CODE="request_code", PASSCODE_AUTH_STATUS = "passcode_auth_status";
	/* pass code action types */
	public static enum PASSCODE_ACTION_TYPE {
		SET_PASSCODE_LOCK, UNLOCK_PASSCODE, CHANGE_PASSCODE_LOCK, REMOVE_PASSCODE_LOCK
	}
	public static enum PASSCODE_ACTION_RESULT {
		SUCCESS, FAILURE, LOGOUT
	}
	
	public static final int MAX_FILENAME_LENGTH = 248;
	
	/**
	 * toString() returns the stored key text rather than the constant's name, so
	 * PASSCODE_FAILED_ATTEMPTS_CNT converted to a string gives "pfa", not its enum name.
	 */
	public static enum PREFERENCES {
		DEVICEID("DeviceID"),
		SERVERNAME("ServerName"),
		PORTNUMBER("PortNumber"),
		EMAILID("EmailID"),
		MD5PASSWORD("MD5Password"),
		BASE64PASSWORD("Base64Password"),
		LOGINTIME("LoginTime"),
		USERID("UserID"),
		USERNAME("UserName"),
		PASSCODE_ENABLED_STATUS("passcode_settings_toggle"),
		PASSCODE_KEY_HASH("pkhash"),
		PASSCODE_FAILED_ATTEMPTS_CNT("pfa"),
		PASSCODE_LAST_FAILED_ATTEMPT_TIME("plfat"),
		PASSCODE_CAN_ERASE_DATA_ON_FAIL("passcode_settings_erase_data");

		
		private String value;
		private PREFERENCES(String value) {
			this.value = value;
		}
		public String toString() {
			return this.value;
		}
	}
	
	/**
	 * 300 × 1024 × 1024 = 314572800 is computed in int arithmetic, which still fits below
	 * Integer.MAX_VALUE, and is then widened to long; a larger factor would overflow before the
	 * widening.
	 */
	public static final long MAX_UPLOAD_SIZE_LIMIT = 300*1024*1024;
	
	/**
	 * The codes "11" to "14" come only from getValue(); toString() is not overridden here and
	 * still returns the constant name.
	 */
	public enum DEVICE_OS_TYPE {
		ANDROID_SMARTPHONE("11"),
		ANDROID_TABLET("12"),
		IPHONE("13"),
		IPAD("14");
		
		private String value;
		private DEVICE_OS_TYPE(String value) {
			this.value=value;
		}
		public String getValue() {
			return value;
		}
	}
	
	
	/**
	 * toString() gives the short parameter name, so concatenating EMAILID yields "id" and HASHKEY
	 * yields "hk".
	 */
	public enum API_PARAMS {
		DEVICEID("dv"),
		ACTION("action"),
		LOCALE("locale"),
		EMAILID("id"),
		LOGINTIME("lt"),
		REQUESTTIME("rt"),
		HASHKEY("hk"),
		STARTINDEX("start"),
		ENDINDEX("end"),
		QUERY("q"),
		PROCESSCOUNT("prc"),
		DOCUMENTID("doc"),
		DEFAULTVIEW("defview"),
		FILENAME("filename"),
		CONTENTTYPE("contype"),
		URL("u"),
		ACTUALTITLE("at"),
		EDITEDTITLE("et"),
		FAVORITE("fav"),
		SEARCH_TYPE("st"),
		NOTESTITLE("nt"),
		NOTESDESCRIPTION("nd"),
		TAGLIST("tlst"),
		SYNCDIRPATH("sdirpath"),
		SYNCFILENAME("sfn"),
		SYNCFILESIZE("sfs"),
		SYNCLISTTYPE("slt"),
		SIGNATURETYPE("sigtype"),
		ADDEDTYPE("atype"),
		SYNCFL_PERM("sfperm"),
		SYNCFL_COLID("sfcolid"),
		FL_ISSYNC("sfis"),
		NEWSYNCFLNAME("nsfn"),
		ACCOUNT_NAME("accname"),
		ACCOUNT_EMAIL("acceid"),
		DISC_SPACE_ALLOTTED("dsa"),
		CLIENT_MD5PSWD("cpswd"),
		GRP_NAME("gn"),
		START_DLOAD("sd"),
		FILE_LIST_TYPE("flt"),
		FL_ISCLBRTD("sfclbrtd"),
		COLL_OWNER_GRP_ID("clbrownrgrpid"),
		CLBRTOR_NAMES("clbrtornms"),
		CLBRTOR_HASH("clbrtorhk"),
		CLBRTD_PATH("clbrtdpath"),
		CLBRTN_ACT("clbrtact"),
		DIRECTORY_ID("did"),
		FILE_ID("fid"),
		CHECKSUM("chk"),
		IS_DIR("isdir"),
		IS_PERM_DEL("ispermdel"),
		DEVICE_NAME("devnm"),
		DEVICE_MODEL("devmdl"),
		DEVICE_OS_NAME("devos"),
		DEVICE_OS_VER("devosver"),
		DEVICE_TYPE("devtype"),
		BASE64_PASSWD("blp"),
		PASSWD_TYPE("lptype"),
		SW_VER("appver");
		
		private String value;
		private API_PARAMS(String value) {
			this.value = value;
		}
		public String toString() {
			return value;
		}
	};
	
	public enum API_RESPONSE_KEYS {
		STATUS("status"),
		USERID("userID"),
		USERNAME("fullName"),
		MESSAGE("message");
		
		private String value;
		private API_RESPONSE_KEYS(String value) {
			this.value=value;
		}
		public String toString() {
			return value;
		}
	}
	
	public enum SEARCH {
		INDEX_EVERYTHING,
		INDEX_BOOKMARK,
		INDEX_GOOGLEDOCS,
		INDEX_DESKTOPDOCS,
		INDEX_TWITTER,
		INDEX_MULTIMEDIA,
		INDEX_GOOGLEAPPS,
		INDEX_NOTES,
		INDEX_RSS
	};
	
	/**
	 * Values 100 to 107 report successful outcomes and 201 to 218 report errors or required
	 * actions. The numbering jumps between the two ranges, so use getValue() and not the ordinal
	 * to read a code.
	 */
	public enum API_STATUS {
		
		API_STATUS_SUCCESS(100),
		API_STATUS_LOGIN_SUCCESS(101),
		API_STATUS_ADDED_TO_FAV(102),
		API_STATUS_REMOVED_FROM_FAV(103),
		API_STATUS_ADD_SUCCESS(104),
		API_STATUS_UPDATE_SUCCESS(105),
		API_STATUS_NO_SEARCH_RESULT(106),
		API_STATUS_FORGOT_PASSWORD(107),
		API_STATUS_INVALID_USER_NAME(201),
		API_STATUS_INVALID_REQUEST(202),
		API_STATUS_SET_ACC_PSWD(203),
		API_STATUS_SESSION_EXPIRED(204),
		API_STATUS_INVALID_ACTION(205),
		API_STATUS_INVALID_START_END_INDEX(206),
		API_STATUS_INVALID_START_INDEX(207),
		API_STATUS_NO_SEARCH_QUERY(208),
		API_STATUS_INVALID_DOCUMENT_ID(209),
		API_STATUS_INVALID_PROCESS_CNT(210),
		API_STATUS_PROCESS_REQUEST_ERR(211),
		API_STATUS_TWIT_DISABLED_ERR(212),
		API_STATUS_INVALID_SERVICE_TYPE(213),
		API_STATUS_INVITE_NOT_ACCEPTED(214),
		API_STATUS_USER_DEACTIVATED(215),
		API_STATUS_TIME_DIFF_TOO_LARGE(216),
		API_STATUS_DEVICE_DEACTIVATED(217),
		API_STATUS_WIPE_DEVICE_DATA(218);
		
		private int value;
		private API_STATUS(int value) {
			this.value = value;
		}
		public int getValue() {
			return this.value;
		}
		
	}
	
	public enum API_ACTIONS {
		LOGIN("Login"),
		BOOKMARKLOGIN("BookmarkLogin"),
		GETEVERYTHING("GetEverything"),
		GETFAVORITES("GetFavorites"),
		SEARCHZUKMO("SearchZukmo"),
		SHOWREADER("ShowReader"),
		MAKEFAVORITE("MakeFavorite"),
		REMOVEFAVORITE("RemoveFavorite"),
		SETPASSWORD("SetPassword"),
		ADDURL("AddUrl"),
		GETBOOKMARKS("GetBookmarks"),
		GETMULTIMEDIA("GetMultimedia"),
		GETDOCUMENTS("GetDocuments"),
		GETGOGLDOCS("GetGoglDocs"),
		GETNOTES("GetNotes"),
		GETTWEETS("GetTweets"),
		ADDNOTES("AddNotes"),
		ADDTWEETASBOOKMARK("AddTweetasBookmark"),
		GETRSSFEEDLIST("GetRSSFeedList"),
		GETRSSFEEDDETAILS("GetRSSFeedDetails"),
		ADDRSSFEEDASBOOKMARK("AddRSSFeedAsBookmark"),
		GETSYNCFILELIST("GetSyncFileList"),
		DELETESYNCFILE("DeleteSyncFile"),
		DOWNLOADSYNCFILE("DownloadSyncFile"),
		GETSYNCSEARCHRESULT("GetSyncSearchResult"),
		SHARESYNCFILELINK("ShareSyncFileLink"),
		OPENSYNCFILEINVIEWER("OpenSyncFileInViewer"),
		GETACCOUNTDETAILS("GetAccountDetails"),
		RENAMESYNCFILEORFOLDER("RenameSyncFileOrFolder"),
		RESTORESYNCFILE("RestoreSyncFile"),
		GETSYNCFILEVERSIONS("GetSyncFileVersions"),
		GETACCOUNTLIST("GetAccountList"),
		GETADMINSUBGROUPS("GetAdminSubGroups"),
		ADDADMINACCOUNT("AddAdminAccount"),
		ADDUSER("AddUser"),
		EDITNOTES("EditNotes"),
		SYNCFILEUPLOAD("SyncFileUpload"),
		DELETESYNCFOLDER("DeleteSyncFolder"),
		MODIFYCOLLABORATION("ModifyCollaboration"),
		VERIFYCHECKSUM("VerifyChecksum"),
		FORGOTPASSWORD("ForgotPassword"),
		CREATEFOLDER("CreateFolder");
		
		private String value;
		private API_ACTIONS(String value) {
			this.value = value;
		}
		public String toString() {
			return value;
		}
		/**
		 * Maps a position to a constant by declaration order through values(), so 0 gives LOGIN
		 * and 1 gives BOOKMARKLOGIN. Inserting or reordering constants shifts every later index,
		 * and an index outside 0 to 41 throws ArrayIndexOutOfBoundsException.
		 */
		public static API_ACTIONS get(int index) {
			return values()[index];
		}
	};
	
	/**
	 * getValue() starts at 1 while ordinals start at 0, so the two differ by one; DOWNLOAD_STATE
	 * below follows the same pattern.
	 */
	public enum UPLOAD_STATE {
		UPLOAD_STATE_YET_TO_START(1),
		UPLOAD_STATE_UPLOAD_IN_PROGRESS(2),
		UPLOAD_STATE_COMPLETE(3),
		UPLOAD_STATE_FAILURE(4),
		UPLOAD_STATE_FAILURE_LARGE_FILE(5);
		
		private int value;
		private UPLOAD_STATE(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
		
	}
	
	public enum DOWNLOAD_STATE {
		YET_TO_START(1),
		FETCHING_DOWNLOAD_URL(2),
		DOWNLOADING_FILE(3),
		COMPLETE(4),
		FAILURE(5);
		
		private int value;
		private DOWNLOAD_STATE(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
	}
	
	public enum SYNC_FILE_OPTIONS {
		
		OPEN(1),
		MARKOFFLINE(2),
		UNMARKOFFLINE(3),
		SHARE(4),
		DELETE(5),
		RENAME(6),
		CANCEL(7);
		
		
		private int value;
		private String tag;
		private SYNC_FILE_OPTIONS(int value) {
			this.value=value;
			
			// The tag is picked from the numeric value, so 4 gives "qavitem_share". A value
			// outside 1 to 7 matches no case and leaves tag null.
			switch(value) {
			case 1: tag = "qavitem_open";
					break;
			case 2: tag = "qavitem_markoffline";
					break;
			case 3: tag = "qavitem_unmarkoffline";
					break;
			case 4: tag = "qavitem_share";
					break;
			case 5: tag = "qavitem_delete";
					break;
			case 6: tag = "qavitem_rename";
					break;
			case 7: tag = "qavitem_cancel";
					break;
			}
		}
		public int getValue() {
			return value;
		}
		
		public String getTag() {
			return tag;
		}
	}
	
	/**
	 * Both are filled by init() and share the same scheme, host and port prefix; they differ only
	 * in the path at the end.
	 */
	public static String API_URL;
	public static String UPLOAD_API_URL;
	static {
		init();
	}
	
	public static void init() {
		// The port is added with a leading colon only when it is non-empty: "443" makes the base
		// end in ":443/", while an empty port leaves the host followed directly by "/".
		// PORT_NUMBER must not be null, or length() throws.
		API_URL = "https://" + SERVER_NAME + (PORT_NUMBER.length() > 0 ? ":" + PORT_NUMBER : PORT_NUMBER) + "/";
		// This copy is taken before API_URL gets its suffix, so the upload URL grows from the bare
		// base and not from the API path.
		UPLOAD_API_URL = API_URL;

		API_URL = API_URL + "mobileApis";
		UPLOAD_API_URL = UPLOAD_API_URL + "fileUploader";
	}
	
}
