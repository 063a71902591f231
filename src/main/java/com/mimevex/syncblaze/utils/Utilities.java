package com.mimevex.syncblaze.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.OfflineFileDEM;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {

	private static final String TAG = Utilities.class.getName();
	// Remembered from the first network check.
	private static Context contxt = null;

	/**
	 * <p>
	 * Check whether the Network access is available or not.
	 * </p>
	 * 
	 * @param <code>Context</code>
	 * @return <code>boolean</code> Network Availability.
	 */
	public static boolean isNetworkAvailable(Context context) {

		if (contxt == null) {
			contxt = context.getApplicationContext();
		}
		boolean networkAvailability = false;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cManager.getActiveNetworkInfo();

		if ((mNetworkInfo != null) && (mNetworkInfo.isConnected())) {
			if (mNetworkInfo.isRoaming()) {
				networkAvailability = true;
			}
			else {
				networkAvailability = true;
			}
		}
		else {
			networkAvailability = false;
		}
		return networkAvailability;
	}

	/**
	 * <p>
	 * Check whether the device is Tablet or not.
	 * </p>
	 * 
	 * @param <code>Context</code>
	 * @return <code>boolean</code> Tablet Availability.
	 */
	public static boolean isTablet(Context context) {
		if (context != null) {
			int screenLayout = context.getResources().getConfiguration().screenLayout;
			boolean xlargeScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
			if (xlargeScreen) {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				int density = metrics.densityDpi;
				if (density == DisplayMetrics.DENSITY_HIGH
						|| density == DisplayMetrics.DENSITY_MEDIUM
						|| density == DisplayMetrics.DENSITY_TV
						|| density == DisplayMetrics.DENSITY_MEDIUM
						|| density == DisplayMetrics.DENSITY_XHIGH) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Check whether the Current OS Level is Honeycomb or later.
	 * </p>
	 * 
	 * @return <code>boolean</code> Availability of the Current OS Level.
	 */
	public static boolean isLatest() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? true
				: false;
	}

	/**
	 * <p>
	 * Get the Device ID for Securities.
	 * </p>
	 * 
	 * @param <code>Context</code>
	 * @return <code>String</code> Device ID.
	 */
	public static String getDeviceID(Context context) {
		PreferencesHandler prefsManager = new PreferencesHandler(context);
		String deviceID = prefsManager
				.getPreference(Constants.PREFERENCES.DEVICEID.toString());
		if (deviceID == null || deviceID.length() == 0) {
			try {
				UUID uuid = null;
				final String androidId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);

				if (androidId != null
						&& !androidId
								.equals("9774d56d682e549c")) {
					uuid = UUID.nameUUIDFromBytes(androidId
							.getBytes("utf8"));
				} else {
					TelephonyManager tManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					final String deviceId = tManager.getDeviceId();
					if (deviceId != null) {
						uuid = UUID.nameUUIDFromBytes(deviceId
								.getBytes("utf8"));
					} else {
						uuid = UUID.randomUUID();
					}
				}
				if (uuid != null) {
					deviceID = uuid.toString();
					// Kept, so that a random ID stays the same on the next call
					prefsManager.setPreference(Constants.PREFERENCES.DEVICEID.toString(), deviceID);
				}
			} catch (Exception e) {
			}
		}
		return deviceID;
	}

	/**
	 * <p>
	 * Generate MD5 Hash Key for the passed String (or) Object.
	 * </p>
	 * 
	 * @return <code>String</code> MD5 HashKey Value.
	 */
	public static synchronized String getMD5HashKey(String strValue) {
		String md5Value = null;
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(strValue.getBytes());
			md5Value = bytesToHex(mDigest.digest());
		} catch (Exception e) {
		}
		return md5Value;
	}

	/**
	 * <p>
	 * Convert bytes to HEX. Used for MD5 Generation.
	 * </p>
	 * 
	 * @return <code>String</code> HEX Value.
	 */
	private static synchronized String bytesToHex(byte[] bytes) {
		char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
		char[] chars = new char[bytes.length * 2];
		int ibyte;
		for (int i = 0, j = 0; i < bytes.length; i++) {
			ibyte = bytes[i] & 0xff;
			chars[j++] = HEX_DIGITS[ibyte >> 4];
			chars[j++] = HEX_DIGITS[ibyte & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * <p>
	 * Generate HMAC_SHA1 Hash Key for the passed String (or) Object.
	 * </p>
	 * 
	 * @return <code>String</code> HMACSHA1 HashKey Value.
	 */
	public static synchronized String getHmacSHA1HashKey(String... bits) {
		String strParams = "";
		for (String string : bits) {
			strParams = strParams + string;
		}
		try {
			SecretKey secretKey = new SecretKeySpec(
					"YOUR_HMAC_SECRET_KEY".getBytes(),
					"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretKey);
			byte[] digest = mac.doFinal(strParams.getBytes());
			return bytesToHex(digest);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * <p>
	 * Get the Current GMT Time.
	 * </p>
	 * 
	 * @return <code>long</code> GMT Time.
	 */
	public static long getCurrentGMTTime() {
		return new Date().getTime();
	}

	/**
	 * <p>
	 * Get the MIME Type of the passed string (FileName).
	 * </p>
	 * 
	 * @param <code>String</code> FileName
	 * @return <code>String</code> MIME Type
	 */
	public static String getMimeType(String fileName) {
		String type = null;
		int extIndex = fileName.lastIndexOf(".");
		if (extIndex > -1) {
			String extension = fileName.substring(extIndex + 1);
			if ((extension != null) && (extension.trim().length() > 0)) {
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				type = mimeTypeMap.getMimeTypeFromExtension(extension.trim());
			}
		}
		return type;
	}

	/**
	 * <p>
	 * Generate Icon Resource Id of the passed String (FileName).
	 * </p>
	 * 
	 * @param <code>String</code> fileName
	 * @return <code>Integer</code> icon Resource
	 */
	public static synchronized int getIconForSyncFile(boolean isDirectory,
			String itmName, int collaborationType, int isDeleted) {
		int resID = R.drawable.folder;
		if (isDirectory) {
			if (collaborationType == 1 && isDeleted == 1) {
				resID = R.drawable.deleted_shared_folder;
			} else if (collaborationType == 1) {
				resID = R.drawable.shared_folder;
			} else if (isDeleted == 1) {
				resID = R.drawable.deleted_folder;
			}
		} else {
			if (isDeleted == 1) {
				resID = R.drawable.deleted_file;
			} else {
				resID = getIconForSyncFile(itmName);
			}
		}
		return resID;
	}

	/**
	 * <p>
	 * Generate the Right and Precise Icon Resource Id of the passed String
	 * (FileName).
	 * </p>
	 * 
	 * @param <code>String</code> fileName
	 * @return <code>Integer</code> icon Resource
	 */
	public static synchronized int getIconForSyncFile(String fileName) {
		int resID = R.drawable.file_unknown;
		if (fileName != null) {
			String mimeType = getMimeType(fileName);

			if (mimeType != null) {
				if (mimeType.equalsIgnoreCase("text/plain")
						|| mimeType.equalsIgnoreCase("text/html")
						|| mimeType.equalsIgnoreCase("text/css")) {
					resID = R.drawable.file_text;
				} else if (mimeType.equalsIgnoreCase("application/pdf")) {
					resID = R.drawable.file_pdf;
				} else if (mimeType.contains("image")) {
					resID = R.drawable.file_image;
				} else if (mimeType
						.equalsIgnoreCase("application/msword")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
						|| mimeType
								.equalsIgnoreCase("application/vnd.oasis.opendocument.text")
						|| mimeType.equalsIgnoreCase("application/rtf")
						|| mimeType
								.equalsIgnoreCase("application/vnd.oasis.opendocument.text")) {
					resID = R.drawable.file_word;
				} else if (mimeType
						.equalsIgnoreCase("application/vnd.ms-excel")
						|| mimeType.equalsIgnoreCase("application/excel")
						|| mimeType
								.equalsIgnoreCase("application/x-msexcel")
						|| mimeType
								.equalsIgnoreCase("application/x-excel")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template")) {
					resID = R.drawable.file_spreadsheet;
				} else if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow")
						|| mimeType
								.equalsIgnoreCase("application/mspowerpoint")
						|| mimeType
								.equalsIgnoreCase("application/powerpoint")) {
					resID = R.drawable.file_ppt;
				} else if (mimeType.contains("audio")) {
					resID = R.drawable.file_music;
				} else if (mimeType.contains("video")) {
					resID = R.drawable.file_media;
				} else if (mimeType
						.contains("application/x-compressed")
						|| mimeType
								.contains("application/x-zip-compressed")
						|| mimeType.contains("application/zip")
						|| mimeType.contains("multipart/x-zip")
						|| mimeType.contains("application/x-bzip2")
						|| mimeType.contains("application/x-bzip")
						|| mimeType.contains("application/x-gzip")) {
					resID = R.drawable.file_zip;
				} else if (mimeType
						.contains("application/octet-stream")) {
					resID = R.drawable.file_exe;
				}
			} else {
				int extIndex = fileName.lastIndexOf(".");
				if (extIndex > -1) {
					String extension = fileName.substring(extIndex + 1);
					if ((extension != null)
							&& (extension.trim()
									.equals("exe")) || extension.trim()
									.equals("bin")) {
						resID = R.drawable.file_exe;
					}
				}
			}
		}
		return resID;
	}

	/**
	 * <p>
	 * Generate Preview Icon Resource Id of the passed String (FileName).
	 * </p>
	 * 
	 * @param <code>String</code> fileName
	 * @return <code>Integer</code> icon Resource
	 */
	public static synchronized int getIconForPathExtension(String fileName) {
		int resID = R.drawable.file_unknown_large;

		if (fileName != null) {
			String mimeType = getMimeType(fileName);

			if (mimeType != null) {
				if (mimeType.equalsIgnoreCase("text/plain")
						|| mimeType
								.equalsIgnoreCase("text/html")
						|| mimeType
								.equalsIgnoreCase("text/css")) {
					resID = R.drawable.file_text_large;
				} else if (mimeType.equalsIgnoreCase("application/pdf")) {
					resID = R.drawable.file_pdf_large;
				} else if (mimeType.contains("image")) {
					resID = R.drawable.file_image_large;
				} else if (mimeType
						.equalsIgnoreCase("application/msword")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
						|| mimeType
								.equalsIgnoreCase("application/vnd.oasis.opendocument.text")
						|| mimeType.equalsIgnoreCase("application/rtf")
						|| mimeType
								.equalsIgnoreCase("application/vnd.oasis.opendocument.text")) {
					resID = R.drawable.file_word_large;
				} else if (mimeType
						.equalsIgnoreCase("application/vnd.ms-excel")
						|| mimeType.equalsIgnoreCase("application/excel")
						|| mimeType
								.equalsIgnoreCase("application/x-msexcel")
						|| mimeType
								.equalsIgnoreCase("application/x-excel")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template")) {
					resID = R.drawable.file_spreadsheet_large;
				} else if (mimeType
						.equalsIgnoreCase("application/vnd.ms-powerpoint")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")
						|| mimeType
								.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow")
						|| mimeType
								.equalsIgnoreCase("application/mspowerpoint")
						|| mimeType
								.equalsIgnoreCase("application/powerpoint")) {
					resID = R.drawable.file_ppt_large;
				} else if (mimeType.contains("audio")) {
					resID = R.drawable.file_music_large;
				} else if (mimeType.contains("video")) {
					resID = R.drawable.file_media_large;
				} else if (mimeType
						.contains("application/x-compressed")
						|| mimeType
								.contains("application/x-zip-compressed")
						|| mimeType.contains("application/zip")
						|| mimeType.contains("multipart/x-zip")
						|| mimeType.contains("application/x-bzip2")
						|| mimeType.contains("application/x-bzip")
						|| mimeType.contains("application/x-gzip")) {
					resID = R.drawable.file_zip_large;
				} else if (mimeType
						.contains("application/octet-stream")) {
					resID = R.drawable.file_exe_large;
				}
			} else {
				int extIndex = fileName.lastIndexOf(".");
				if (extIndex > -1) {
					String extension = fileName.substring(extIndex + 1);
					if ((extension != null)
							&& (extension.trim()
									.equals("exe")) || extension.trim()
									.equals("bin")) {
						resID = R.drawable.file_exe_large;
					}
				}
			}
		}
		return resID;
	}

	/**
	 * <p>
	 * Generate proper File size unit for the passed size.
	 * </p>
	 * 
	 * @param <code>double</code> size in Bytes.
	 * @return <code>String</code> size with proper unit.
	 */
	public static synchronized String convertBytesToReadableString(double size) {
		int n = 1024;
		ArrayList<String> sUnits = new ArrayList<String>(Arrays.asList(
				"Bytes", "KB", "MB", "GB",
				"TB", "PB", "EB", "ZB",
				"YB"));
		int i = 0;
		for (i = 0; (size >= n) && (i < sUnits.size()); i++) {
			size = size / n;
		}
		DecimalFormat dFormat = new DecimalFormat("0.00");
		String sizeStr = dFormat.format(size) + " "
				+ sUnits.get(i);
		return sizeStr;
	}

	/**
	 * <p>
	 * Generate formatted date (unix format) to readable string.
	 * </p>
	 * 
	 * @param <code>long</code> unix date.
	 * @return <code>String</code> time to display.
	 */
	public static synchronized String getFormattedDateFromUnixTime(
			long unixTime) {
		Date tDate = new Date(unixTime);
		Date nDate = new Date();
		long tDuration = (nDate.getTime() - tDate.getTime()) / 1000;
		String retStr = null;
		ArrayList<String> tPeriod = new ArrayList<String>(Arrays.asList(
				"second", "minute", "hour",
				"day", "week", "month", "year",
				"decade"));
		ArrayList<String> tPeriods = new ArrayList<String>(Arrays.asList(
				"seconds", "minutes", "hours",
				"days", "weeks", "months", "years",
				"decades"));
		ArrayList<Float> tUnits = new ArrayList<Float>(Arrays.asList(60.0f,
				60.0f, 24.0f, 7.0f, 4.35f, 12.0f, 10.0f));
		int i = 0;
		for (i = 0; (i < tUnits.size()) && (tDuration >= tUnits.get(i)); i++) {
			tDuration = (long) (tDuration / tUnits.get(i));
		}
		tDuration = Math.round(tDuration);
		if (tDuration != 1) {
			retStr = (int) tDuration + " " + tPeriods.get(i);
		} else {
			retStr = (int) tDuration + " " + tPeriod.get(i);
		}
		return retStr;
	}

	/**
	 * <p>
	 * Create Directory path and store it!
	 * </p>
	 * 
	 * @param <code>String</code> dir Path
	 */
	public static synchronized void createDirPath(String dirPath) {
		try {
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * <p>
	 * Check if the file(s) are available at path.
	 * </p>
	 * 
	 * @param <code>String</code> dir Path
	 * @return <code>boolean</code> available.
	 */
	public static synchronized boolean isFilesExistsAtPath(String dirPath) {
		File file = new File(dirPath);
		return file.exists();
	}

	/**
	 * <p>
	 * Open file(s) stored at particular path in its native format!
	 * </p>
	 * 
	 * @param <code>String</code> dir Path
	 */
	public static synchronized void openFileAtPath(Activity activity, String dirPath) {
		if (dirPath != null) {
			try {
				File pfile = new File(dirPath);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String fileExtension = dirPath.substring(dirPath
						.lastIndexOf(".") + 1);
				fileExtension = fileExtension.toLowerCase();
				if (mimeTypeMap.getMimeTypeFromExtension(fileExtension) != null)
				{
					String mimeType = mimeTypeMap
							.getMimeTypeFromExtension(fileExtension);
					if (Utilities.isTablet(activity)) {
						if (fileExtension.equals("txt")) {
							intent.setDataAndType(Uri.fromFile(pfile),
									FileSystemManager.MEDIA_TYPE_PLAIN_TEXT);
						} else {
							intent.setDataAndType(Uri.fromFile(pfile), mimeType);
						}
					}
					else {
						intent.setDataAndType(Uri.fromFile(pfile), mimeType);
					}
					try {
						activity.startActivityForResult(intent, Constants.REQUEST_AUTHENTICATION_COMPLETED);
					} catch (ActivityNotFoundException anfe) {
						System.out.println("exception : "
								+ anfe.getLocalizedMessage());
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * <p>
	 * Get the file given the relative path of the resource.
	 * </p>
	 * 
	 * @param <code>SyncFileDEM</code> Sync DEM Object
	 * @return <code>String</code> file path.
	 */
	public static synchronized String getFilePath(DataManagementFileDEM syncFileDEM) {
		String filePath = syncFileDEM.getFilePath();
		filePath = filePath + syncFileDEM.getFileName();
		return filePath;
	}

	/**
	 * <p>
	 * Return the available Offline Directory path for file storage.
	 * </p>
	 * 
	 * @return <code>String</code> storage path.
	 */
	public static String getOfflineFolderPath() {
		String path = Environment.getExternalStorageDirectory()
				+ Constants.ANDRIOD_DATA_DIRECTORY + Constants.HOMEDIR + Constants.OFFLINEDIR + "/";
		return path;
	}

	/**
	 * <p>
	 * Return the available Cache Directory path for file storage.
	 * </p>
	 * 
	 * @return <code>String</code> storage path.
	 */
	public static String getCacheFolderPath() {
		String path = Environment.getExternalStorageDirectory()
				+ Constants.ANDRIOD_DATA_DIRECTORY + Constants.HOMEDIR + Constants.CACHEDIR + "/";
		return path;
	}

	/**
	 * <p>
	 * Get the local file path given the relative path of the resource.
	 * </p>
	 * 
	 * @param <code>SyncFileDEM</code> Sync DEM Object
	 * @return <code>String</code> storage cache file path.
	 */
	public static synchronized String getCacheFilePath(DataManagementFileDEM syncFileDEM) {
		String path = getCacheFolderPath() + getFilePath(syncFileDEM);
		return path;
	}

	/**
	 * <p>
	 * Get the local file path given the relative path of the resource.
	 * </p>
	 * 
	 * @param <code>SyncFileDEM</code> Sync DEM Object
	 * @return <code>String</code> storage offline file path.
	 */
	public static synchronized String getOfflineFilePath(DataManagementFileDEM syncFileDEM) {
		String path = getOfflineFolderPath() + getFilePath(syncFileDEM);
		return path;
	}

	/**
	 * <p>
	 * Get the local file path given the relative path of the resource.
	 * </p>
	 * 
	 * @param <code>OfflineFileDEM</code> Offline DEM Object
	 * @return <code>String</code> storage cache file path.
	 */
	public static synchronized String getCacheFilePath(OfflineFileDEM offlineFileDEM) {
		String path = getCacheFolderPath() + offlineFileDEM.getFilePath() + offlineFileDEM.getFileName();
		return path;
	}

	/**
	 * <p>
	 * Get the local file path given the relative path of the resource.
	 * </p>
	 * 
	 * @param <code>OfflineFileDEM</code> Offline DEM Object
	 * @return <code>String</code> storage offline file path.
	 */
	public static synchronized String getOfflineFilePath(OfflineFileDEM offlineFileDEM) {
		String path = getOfflineFolderPath() + offlineFileDEM.getFilePath() + offlineFileDEM.getFileName();
		return path;
	}

	/**
	 * <p>
	 * Remove the file given the absolute path of the resource.
	 * </p>
	 * 
	 * @param <code>String</code> absolute path of the resource.
	 * @return <code>Boolean</code> removed successfully or not (true/false)
	 */
	public static synchronized boolean removeFileAtPath(String filePath) {
		File file = new File(filePath);
		boolean isDeleted = file.delete();
		return isDeleted;
	}

	/**
	 * <p>
	 * Move the file given the source and destination path of the resource.
	 * </p>
	 * 
	 * @param <code>String</code> source and destination path
	 * @return <code>Boolean</code> moved successfully or not (true/false)
	 */
	public static synchronized boolean moveFile(String srcPath, String destPath) {
		boolean res = false;
		try {
			File fileMove = new File(srcPath);
			if (fileMove.exists()) {
				File moveFl = new File(destPath);
				moveFl.getParentFile().mkdirs();
				res = fileMove.renameTo(moveFl);
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * <p>
	 * Delete the file given the absolute path of the resource.
	 * </p>
	 * 
	 * @param <code>String</code> absolute path of the resource.
	 * @return <code>Boolean</code> deleted successfully or not (true/false)
	 */
	public static synchronized boolean deleteFileAtPath(String filePath) {
		boolean res = false;
		try {
			if (isFilesExistsAtPath(filePath)) {
				File fObj = new File(filePath);
				res = fObj.delete();
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * <p>
	 * Get the Total Storage Space the device has!
	 * </p>
	 * 
	 * @return <code>Double</code> total storage space. 
	 */
	public static double getTotalStorageSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long totalBlks = stat.getBlockCount();
		int blkSize = stat.getBlockSize();
		double total = totalBlks * blkSize;
		return total;
	}

	/**
	 * <p>
	 * Get the Available memory space the device has!
	 * </p>
	 * 
	 * @return <code>Double</code> free storage space. 
	 */
	public static double getFreeStorageSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long availBlks = stat.getAvailableBlocks();
		int blkSize = stat.getBlockSize();
		double free = availBlks * blkSize;
		return free;
	}
	
	/**
	 * <p>
	 * Validate File/Folder Name before storing locally.
	 * </p>
	 * 
	 * @param <code>String</code> file Name
	 * @return <code>boolean</code> validated or not. 
	 */
	public static boolean validateFileorFolderName(String filename) {
		boolean validationFlag = true;
		Pattern p = Pattern
				.compile("[\"/\\\\:\\?<>*|]",
						Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(filename);
		boolean b = m.find();
		if (b) {
			validationFlag = false;
		} else if (filename.startsWith(".")
				&& (filename.lastIndexOf(".") < 1)) {
			validationFlag = false;
		} else if (filename.endsWith(".")) {
			validationFlag = false;
		} else if (filename.equals("con")
				|| filename.equals("prn")
				|| filename.equals("aux")
				|| filename.equals("nul")) {
			validationFlag = false;
		}
		return validationFlag;
	}
	
	/**
	 * <p>
	 * Delete folder locally
	 * </p>
	 * 
	 * @param <code>Context</code> context of the local database
	 * @param <code>String</code> folderPath
	 */
	public static void deleteFolderLocally(Context context, String folderPath, String serverPath, boolean isOffline) {
		FileSystemManager fsManager = new FileSystemManager();
		fsManager.delete(folderPath);
		String tableName = isOffline ? DatabaseHandler.OFFLINE_TABLE : DatabaseHandler.CACHE_TABLE;
		DatabaseUtils dbManager = new DatabaseUtils(context);
		dbManager.removeFolderDetailsFromTable(tableName, serverPath);
	}
	
	/**
	 * <p>
	 * Clean up all the local files and its details regarding the Account!
	 * </p>
	 */
	public static void wipeLocalData(Context context) {
		FileSystemManager fsManager = new FileSystemManager();
		String offlinePath = getOfflineFolderPath();
		fsManager.delete(offlinePath);
		String cachePath = getCacheFolderPath();
		fsManager.delete(cachePath);
		DatabaseUtils dbManager = new DatabaseUtils(context);
		dbManager.removeFileDetailsFromAllTable();
		SessionStateHandler sStateHandler = new SessionStateHandler();
		sStateHandler.removeSession(context);
		
	}
	
	/**
	 * <p>
	 * Show LoginActivity with the given activation status
	 * and finish the current activity.
	 * </p>
	 */
	public static void showLoginUIOnDeviceDeactivation(Activity activity, int status) {
		Intent loginActivity = new Intent(activity, LoginActivity.class);
		loginActivity.putExtra("activationStatus", status);
		activity.startActivity(loginActivity);
		activity.finish();
	}
	
	/**
	 * <p>
	 * Check for folder and file name exists in the current folder
	 * </p>
	 * @return whether the name exists
	 */
	public static boolean checkFileNameExists(ArrayList<DataManagementFileDEM> syncFileList, String fileName) {
		boolean isExists = false;
		for (int i = 0; i < syncFileList.size(); i++) {
			if (syncFileList.get(i).getFileName().equals(fileName)) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}

}
