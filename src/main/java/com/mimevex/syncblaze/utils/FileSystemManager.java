package com.mimevex.syncblaze.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.services.FileUploadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;

/**
 * This class is used to manipulate file system operations in android device
 */
public class FileSystemManager {

   public static final String                   TAG             = FileSystemManager.class.getName();

   public static final String                   MEDIA_TYPE_PLAIN_TEXT          = "text/plain";
   public static final String                   MEDIA_TYPE_IMAGE          = "image";

   public static final String                   MEDIA_TYPE_VIDEO          = "video";
   
   public  static String						 PATH_TO_SD_CARD;

   private static final int								BUFFER_SIZE = 8192;
   /* Set the SD card root path */
   static {
	   try{
	   // Fallback path used when the storage directory cannot be read.
	   PATH_TO_SD_CARD = Environment.getExternalStorageDirectory().getPath();
	   }catch (Throwable e) {
	    PATH_TO_SD_CARD = Constants.PATH_TO_SD_CARD;
	   }
  }
   
   /**
    * This method is used to check if SD card exists on the device or not.
    *
    * @return  "true" if sd card is present in the device, else "false".
    */
   public boolean isSDCardAvailable() {
      // Only a writable mount counts. A read-only mounted card returns false.
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
   }

   /**
    * This method is used to get the folders and files in the specified path.
    *
    * @param   path - file system path name that has to be listed.
    *
    * @return  Set of folders and files in the specified path.
    */
   public ArrayList<UploadFileDEM> getLocalFilesAndFolders(String path) {
      ArrayList<UploadFileDEM> folderList = new ArrayList<UploadFileDEM>();
      ArrayList<UploadFileDEM> fileList = new ArrayList<UploadFileDEM>();
      // A null, empty, non-directory or unreadable path yields an empty list.
      if (path != null && path.length() > 0) {
         File currentDirectory = new File(path);
         if (currentDirectory != null && currentDirectory.isDirectory()) {
            File[] directoryList = currentDirectory.listFiles();
            if (directoryList != null && directoryList.length > 0) {
               // The directory is walked from the last entry to the first. The order does not
               // matter because both lists are sorted below.
               for (int index = directoryList.length; index > 0;index--) {
                  File file = directoryList[index - 1];
                  UploadFileDEM fileOrDirectory = new UploadFileDEM();
                  fileOrDirectory.setFileName(file.getName());
                  fileOrDirectory.setFilePath(file.getPath());
                  fileOrDirectory.setFileSize(file.length());
                  fileOrDirectory.setFileURI(file.toURI());
                  fileOrDirectory.setIsDirectory(file.isDirectory());
                  fileOrDirectory.setModifiedTime(file.lastModified());
                  
                  if (file.isDirectory()) {
                     folderList.add(fileOrDirectory);
                  } else {
                     fileList.add(fileOrDirectory);
                  }
               }
            }
         }
      }

      Comparator<UploadFileDEM> comparator = new Comparator<UploadFileDEM>() {
         public int compare(UploadFileDEM lhs, UploadFileDEM rhs) {
            // Names come from File.getName(), so they are never null here. The sort ignores case,
            // so "b.txt" and "B.txt" keep their relative order.
            return lhs.getFileName().compareToIgnoreCase(rhs.getFileName());
         }
      };

      Collections.sort(folderList, comparator);

      Collections.sort(fileList, comparator);

      // Folders always come before files, each group sorted by name.
      folderList.addAll(fileList);

      return folderList;
   }
   
	/**
	 * This method is used to retrieve images and videos from local device.
	 * 
	 * @param context - application context.
	 * 
	 * @return list of all images and videos on the device.
	 */
	public ArrayList<UploadFileDEM> getAllImagesAndVideos(Context context) {
		ArrayList<UploadFileDEM> mediaList = new ArrayList<UploadFileDEM>();
		//get images
		ArrayList<UploadFileDEM> list = getAllImages(context);
		// Images are listed before videos, each keeping its cursor order.
		mediaList.addAll(list);
		//get videos
		list = getAllVideos(context);
		mediaList.addAll(list);

		return mediaList;
	}
   
	/**
	 * This method is used to retrieve images from local device.
	 *
	 * @param context - application context.
	 */
	public ArrayList<UploadFileDEM> getAllImages(Context context) {
		ArrayList<UploadFileDEM> list = new ArrayList<UploadFileDEM>();
		// Rows come back by _ID descending, so the highest media IDs come first.
		String [] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, null, null, MediaStore.Images.Media._ID+ " desc");
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				do {
					String filePath = cursor.getString(dataIndex);
					int uploadID = cursor.getInt(idIndex);
					UploadFileDEM objUploadImageDEM  = new UploadFileDEM();
					objUploadImageDEM.setFilePath(filePath);
					objUploadImageDEM.setUploadID(uploadID);
					objUploadImageDEM.setMediatype(MEDIA_TYPE_IMAGE);
					list.add(objUploadImageDEM);
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

   /**
    * This method is used to retrieve videos from local device.
    *
    * @param context - application context,
    */
   public ArrayList<UploadFileDEM> getAllVideos(Context context) {
      ArrayList<UploadFileDEM> list = new ArrayList<UploadFileDEM>();
      String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};

      Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " desc");
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            do {
               String filePath  = cursor.getString(dataIndex);
               int uploadID = cursor.getInt(idIndex);
               // MediaStore gives duration in milliseconds. Integer division truncates to seconds,
               // so 95,500 ms becomes 95.
               long duration = cursor.getLong(durationIndex) / 1000;
               UploadFileDEM objUploadVideoDEM  = new UploadFileDEM();
               objUploadVideoDEM.setFilePath(filePath);
               objUploadVideoDEM.setUploadID(uploadID);
               objUploadVideoDEM.setDuration(duration);
               objUploadVideoDEM.setMediatype(MEDIA_TYPE_VIDEO);
               list.add(objUploadVideoDEM);
            }
            while (cursor.moveToNext());
         }
         cursor.close();
      }

      return list;
   }

	/**
	 * This method is used to retrieve thumbnail of media either for video or image.
	 * 
	 * @param mediaType - type of media.
	 * 
	 * @param mediaID - media id.
	 * 
	 * @return bitmap of media.
	 */
	public Bitmap getThumbnail(Context context, String mediaType, long mediaID) {
		// Any media type other than MEDIA_TYPE_IMAGE is treated as a video. A null type throws.
		if(mediaType.equals(MEDIA_TYPE_IMAGE)) {
			return getImageThumbnail(context, mediaID);
		} else {
			return getVideoThumbnail(context, mediaID);
		}
	}
	
	/**
	 * This method is used to retrieve thumbnail of image.
	 * 
	 * @param context - application context.
	 * 
	 * @param imageID - media id.
	 * 
	 * @return bitmap of media.
	 */
	public Bitmap getImageThumbnail(Context context, long imageID) {
		int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
		// Tablets get the larger MINI_KIND thumbnail. Other devices get MICRO_KIND.
		if(Utilities.isTablet(context)){
			kind = MediaStore.Images.Thumbnails.MINI_KIND;
		}
		Bitmap bitmap = null;
		try {
			// A null bitmap is returned when the lookup throws or no thumbnail exists.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageID, kind, null);
		} catch (Exception exception) {
			System.out.println("media exception : "+exception);
			exception.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * This method is used to retrieve thumbnail of video.
	 * 
	 * @param context - application context.
	 * 
	 * @param videoID - media id.
	 * 
	 * @return bitmap of media.
	 */
	public Bitmap getVideoThumbnail(Context context, long videoID) {
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		if(Utilities.isTablet(context)){
			kind = MediaStore.Video.Thumbnails.MINI_KIND;
		}
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoID, kind, null);
		} catch (Exception e) {
			System.out.println("media video exception : "+e);
			e.printStackTrace();
		}
		return bitmap;
	}
	
   /**
	 * This method is used to process the uploading files and push it  
	 * to data base tables.
	 * 
	 * @param activity - application activity instance.
	 * 
	 * @param mediaFiles - list of selected files for uploading.
	 * 
	 * @param pickedFolder - folder instance for uploading.
	 * 
	 * @param serverFileList - server files list.
	 * 
	 * @param sourceType - source type of the selected files.
	 */
   public void processUploadingFiles(final Activity activity, final ArrayList<UploadFileDEM> mediaFiles, final DataManagementFileDEM pickedFolder,
			ArrayList<String> serverFileList, final int sourceType) {
		final ArrayList<UploadFileDEM> dupFileList = new ArrayList<UploadFileDEM>();
		for (UploadFileDEM objUploadFile : mediaFiles) {
			// Duplicates are matched by exact, case-sensitive file name against the server list.
			// Folder and size are not compared.
			if (serverFileList.contains(objUploadFile.getFileName())) {
				dupFileList.add(objUploadFile);
			}
		}
		if (dupFileList.size() > 0) {
			String alertMessage = "", positiveBtnTxt = "", negativeBtnTxt = "";
			// dupFileList is a subset of mediaFiles, so its size never exceeds the selection. One
			// message branch always applies: all files conflict, or only some do.
			if (dupFileList.size() == 1) {
				String dupFileName = dupFileList.get(0).getFileName();
				if (mediaFiles.size() == dupFileList.size()) {
					alertMessage = String
							.format(activity.getText(
									R.string.upload_single_file_conflict).toString(),
									dupFileName);
					positiveBtnTxt = activity.getText(R.string.replace_single_file).toString();
					negativeBtnTxt = activity.getText(R.string.cancel).toString();
				} else if (mediaFiles.size() > dupFileList.size()) {
					alertMessage = String.format(activity.getText(R.string.upload_one_file_conflict).toString(),
							dupFileName);
					positiveBtnTxt = activity.getText(R.string.replace_one_file).toString();
					negativeBtnTxt = activity.getText(R.string.dont_replace_one_file).toString();
				}
			} else if (dupFileList.size() > 1) {
				if (mediaFiles.size() > dupFileList.size()) {
					alertMessage = String
							.format(activity.getText(R.string.upload_multiple_files_conflict).toString(),dupFileList.size(), mediaFiles.size());
					positiveBtnTxt = activity.getText(R.string.replace_multiple_files).toString();
					negativeBtnTxt = activity.getText(
							R.string.dont_replace_multiple_files).toString();
				} else if (mediaFiles.size() == dupFileList.size()) {
					alertMessage = activity.getText(R.string.upload_all_files_conflict).toString();
					positiveBtnTxt = activity.getText(R.string.replace_all_files).toString();
					negativeBtnTxt = activity.getText(R.string.cancel).toString();
				}
			}

			new AlertDialog.Builder(activity).setMessage(alertMessage)
					.setPositiveButton(positiveBtnTxt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Replace uploads the whole selection, duplicates included.
							startAsyncUpload(activity, mediaFiles, pickedFolder, sourceType);
						}
					}).setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The session flag is set before the upload starts. If every file was
							// a duplicate, the list becomes empty and startAsyncUpload only
							// finishes the activity.
							SessionState.getSessionState().setIsFrmUploadConflictCancel(true);
							mediaFiles.removeAll(dupFileList);
							startAsyncUpload(activity, mediaFiles, pickedFolder, sourceType);
						}
					}).show();	
		} else {
			startAsyncUpload(activity, mediaFiles, pickedFolder, sourceType);
		}
	}

	/**
	 * This method is used to starts upload file in an async task.
	 * 
	 * @param activity - application activity instance.
	 * 
	 * @param mediaFiles - list of selected files for uploading.
	 * 
	 * @param pickedFolder - folder instance for uploading.
	 * 
	 * @param sourceType - source type of the selected files.
	 */
	private void startAsyncUpload(final Activity activity, final ArrayList<UploadFileDEM> mediaFiles, 
			final DataManagementFileDEM pickedFolder, final int sourceType) {
		// With nothing left to upload, the activity is closed and no task or progress dialog is
		// created.
		if(mediaFiles.size() > 0){
			AsyncTask<String, String, String> prepareUpload = new AsyncTask<String, String, String>() {
				private ProgressDialog dialog = null;
				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(activity, "", activity.getText(R.string.preparing_for_upload));
				}
				@Override
				protected String doInBackground(String... params) {
					// Copying and the database save run off the main thread. The progress dialog
					// stays up until onPostExecute.
					processUploadDetails(activity, mediaFiles, pickedFolder, sourceType);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();
					// Source type 0 returns a result to the calling activity. Type 1 starts the
					// upload service directly. Any other value leaves the activity open after the
					// dialog closes.
					if(sourceType == 0){
						Intent intent = new Intent();
						intent.putExtra("uploadFiles", true);
						intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else if(sourceType == 1) {
						activity.startService(new Intent(activity, FileUploadService.class));
						activity.finish();
					}
				}
			};
			prepareUpload.execute("");
		} else {
			activity.finish();
		}
	}
   
   /**
	 * This method is used to process the uploading file details and push it  
	 * to data base tables.
	 * 
	 * @param activity - application activity instance.
	 * 
	 * @param mediaFiles - list of selected files for uploading.
	 * 
	 * @param pickedFolder - folder instance for uploading.
	 * 
	 * @param sourceType - source type of the selected files.
	 */
	private void processUploadDetails(final Activity activity, final ArrayList<UploadFileDEM> mediaFiles,
			final DataManagementFileDEM pickedFolder, int sourceType) {
		String destinationPath = Constants.SERVER_ROOT_DIR_NAME;
		if(pickedFolder != null) {
			destinationPath = pickedFolder.getFilePath();
			if(!destinationPath.endsWith("/")){
				destinationPath = destinationPath + "/";
			}
			// The destination always ends with "/". For example, path "/Docs" and name "Photos"
			// give "/Docs/Photos/". With no picked folder, a fixed relative default folder is used
			// instead.
			destinationPath = destinationPath + pickedFolder.getFileName() + "/";
		}
		
		String offlineFolderPath = Utilities.getOfflineFolderPath(); 
		
		for(UploadFileDEM uploadFile: mediaFiles){
			uploadFile.setSyncDirPath(destinationPath);
			// A file at or above MAX_UPLOAD_SIZE_LIMIT is marked as a large-file failure, but it is
			// still copied below and still saved to the database.
			if(uploadFile.getFileSize() >= Constants.MAX_UPLOAD_SIZE_LIMIT) {
				uploadFile.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE_LARGE_FILE.getValue());
			}
			// The offline copy mirrors the sync directory under the offline folder. For example,
			// with sync path "Docs/Photos/", a file lands at offline + "Docs/Photos/" + its name.
			String offlineDirRelativePath = offlineFolderPath + uploadFile.getSyncDirPath();
			createDirPath(offlineDirRelativePath);
			
			offlineDirRelativePath += uploadFile.getFileName();
			boolean isCopyed = copyFile(uploadFile.getFilePath(), offlineDirRelativePath);
			// The file path is switched to the offline copy only when the copy succeeded.
			// Otherwise the entry keeps pointing at the original file.
			if(isCopyed) {
				uploadFile.setFilePath(offlineDirRelativePath);
				uploadFile.setFileCreatedTime(new Date().getTime());
			}
		}
		// Long.valueOf throws NumberFormatException if the stored user ID is not numeric.
		long userID = Long.valueOf(SessionState.getSessionState().getUserID());
		DatabaseUtils.getInstance().saveUploadFileDetails(userID, mediaFiles);
	}
	
	/**
     * Method to process the shared files and push it to database
     * 
     * @param activity
     * @param intent
     * @param pickedFolder
     */
	public void processSharedFiles(final Activity  activity, Intent intent, 
			DataManagementFileDEM pickedFolder, ArrayList<String> serverFileList, int sourceType) {
		String action = intent.getAction();
		ArrayList<UploadFileDEM> mediaFiles = new ArrayList<UploadFileDEM>();
		if (action.equals(Intent.ACTION_SEND)) {
			// In a single share, text wins over a stream. The stream extra is read only when there
			// is no text.
			String sharedTxt = intent.getStringExtra(Intent.EXTRA_TEXT);
			if(sharedTxt != null) {
				String destinationPath = Constants.SERVER_ROOT_DIR_NAME;
				if(pickedFolder != null) {
					destinationPath = pickedFolder.getFilePath();
					if(!destinationPath.endsWith("/")){
						destinationPath = destinationPath + "/";
					}
					destinationPath = destinationPath + pickedFolder.getFileName() + "/";
				}
				String offFolderPath = Utilities.getOfflineFolderPath();
				createFileFromText(sharedTxt, mediaFiles, serverFileList, destinationPath, offFolderPath);
				
				//saving upload details to db
				long userID = Long.valueOf(SessionState.getSessionState().getUserID());
				DatabaseUtils.getInstance().saveUploadFileDetails(userID, mediaFiles);
				activity.startService(new Intent(activity, FileUploadService.class));
				activity.finish();
			} else {
			    // The URI is read from the extras Bundle, so a share with no extras throws here.
			    Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			    if (uri != null) {
			      String [] projection = {MediaStore.Images.Media.DATA};
			      getFileDetailsForUri(activity, uri, projection, mediaFiles);
			      processUploadingFiles(activity, mediaFiles, pickedFolder, serverFileList, sourceType);
			    }
			}
	    } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
	    	ArrayList<String> sharedTxtLt = intent.getStringArrayListExtra(Intent.EXTRA_TEXT);
	    	if(sharedTxtLt != null) {
	    		String destinationPath = Constants.SERVER_ROOT_DIR_NAME;
				if(pickedFolder != null) {
					destinationPath = pickedFolder.getFilePath();
					if(!destinationPath.endsWith("/")){
						destinationPath = destinationPath + "/";
					}
					destinationPath = destinationPath + pickedFolder.getFileName() + "/";
				}
	    		String offFolderPath = Utilities.getOfflineFolderPath();
	    		for(String txt : sharedTxtLt) {
	    			createFileFromText(txt, mediaFiles, serverFileList, destinationPath, offFolderPath);
	    		}
	    		//saving upload details to db
				long userID = Long.valueOf(SessionState.getSessionState().getUserID());
				DatabaseUtils.getInstance().saveUploadFileDetails(userID, mediaFiles);
	    		activity.startService(new Intent(activity, FileUploadService.class));
				activity.finish();
	    	} else {
	    		// The stream extra is cast unchecked to a list of URIs. An element of another type
	    		// fails only when the loop reads it.
	    		ArrayList<Uri> uriArray = (ArrayList<Uri>) intent.getExtras().get(Intent.EXTRA_STREAM);
		        if (uriArray != null) {
		        	String [] projection = {MediaStore.Images.Media.DATA};
		        	for(Uri uri : uriArray){
		        		getFileDetailsForUri(activity, uri, projection, mediaFiles);
		        	}
					processUploadingFiles(activity, mediaFiles, pickedFolder, serverFileList, sourceType);
		        }
	    	}
	    }
	}

	/**
	 * This method is used to create file from shared text in offline folder.
	 * 
	 * @param text - text which is shared from external applications.
	 * 
	 * @param mediaFiles - list of selected files for uploading.
	 * 
	 * @param serverFileList - server files list.
	 * 
	 * @param destinationPath - upload folder path.
	 * 
	 * @param offFolderPath - offline folder path.
	 */
	private void createFileFromText(final String text, ArrayList<UploadFileDEM> mediaFiles,
			ArrayList<String> serverFileList, String destinationPath, String offFolderPath) {
		String relativePath = offFolderPath +  destinationPath;
        createDirPath(relativePath);
        
        // Names are tried in the order "Untitled.txt", "Untitled (1).txt", "Untitled (2).txt"
        // until one is absent from the server list. The name taken joins the list, so the next
        // text of the same share gets the next name.
        String fileName = "Untitled.txt";
        int count = 0;
        while(serverFileList.contains(fileName)){
        	count++;
        	fileName = "Untitled (" + count + ").txt";
        }
        serverFileList.add(fileName);
        relativePath += fileName;
        try{
        	/*break down the string into bytes*/
            byte[] data = text.getBytes();
            /*Create the new file in the offline folder*/
            File newFile = new File(relativePath);
            FileOutputStream fos = new FileOutputStream(newFile);
            /*write the bytes in file*/
            fos.write(data);
            fos.close();
            
            UploadFileDEM textFile = new UploadFileDEM();
            textFile.setFilePath(relativePath);
            textFile.setFileName(newFile.getName());
            textFile.setFileSize(newFile.length());
            textFile.setModifiedTime(newFile.lastModified());
            textFile.setFileURI(newFile.toURI());
            textFile.setSyncDirPath(destinationPath);
            textFile.setFileCreatedTime(new Date().getTime());
			if(textFile.getFileSize() >= Constants.MAX_UPLOAD_SIZE_LIMIT) {
				textFile.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE_LARGE_FILE.getValue());
			}
            // The entry is added only after the file is written. Any exception drops this text
            // without a record.
            mediaFiles.add(textFile);
       } catch (Exception e){
       }
	}
   
	/**
	 * This method is used to retrieve file details from shared intent.
	 * 
	 * @param context - activity context.
	 * 
	 * @param uri - uri of selected file.
	 * 
	 * @param projection - string arrays of column id values
	 * 
	 * @param mediaFiles - list to add file details.
	 */
	private void getFileDetailsForUri(Context context, Uri uri, String [] projection, ArrayList<UploadFileDEM> mediaFiles){
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// A provider that gives no file path column is read as one that gives no cursor.
		if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			cursor.close();
			cursor = null;
		}
		if (cursor != null) {
		      if (cursor.moveToFirst()) {
		        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        do {
		          String filePath  = cursor.getString(dataIndex);
		          File file = new File(filePath);
		          // In a do-while loop, continue jumps to the moveToNext() condition, so a skipped
		          // row still advances the cursor and the loop ends normally at the last row.
		          if (isInAppDataDir(context, file)) {
		            continue;
		          }
		          UploadFileDEM fileData  = new UploadFileDEM();
		          fileData.setFilePath(filePath);
		          // save the object in the array
		          fileData.setFileName(file.getName());
		          fileData.setFileSize(file.length());
		          fileData.setModifiedTime(file.lastModified());
		          fileData.setFileURI(file.toURI());
		          mediaFiles.add(fileData);
		        }
		        while (cursor.moveToNext());
		      }
		      cursor.close();
		    } else if (uri.toString().startsWith("file://")
		    		&& !isInAppDataDir(context, new File(uri.getPath()))) { //uri with file protocol
		    	UploadFileDEM fileData  = new UploadFileDEM();
		    	fileData.setFilePath(uri.getPath());
		    	File file = new File(uri.getPath());
		    	fileData.setFileName(file.getName());
		    	fileData.setFileSize(file.length());
		    	fileData.setModifiedTime(file.lastModified());
		    	fileData.setFileURI(file.toURI());
		    	mediaFiles.add(fileData);
		    } else {
		      String message = context.getString(R.string.error_access_upload_file, uri.getLastPathSegment());
		      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		    }
	}

	/**
	 * Checks whether the given file lies inside the application's own data directory.
	 */
	private boolean isInAppDataDir(Context context, File file) {
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links before comparing. Appending the
			// separator keeps a sibling such as "/data/x2" from matching a data directory
			// "/data/x". If either path cannot be resolved, true is returned, so the file is
			// treated as inside and skipped.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
   /**
    * This methods perform md5 hash computation and convert the hash to hex string
    *
    * @param filePath
    *
    * @return md5 string
    */
   public String doMD5FileHash(String filePath) {
      String cksFileHash    = "";
      try {
         MessageDigest   digest = MessageDigest.getInstance("MD5");

         InputStream     inputStream = new FileInputStream(filePath);

         InputStream     inputStreamBuffer = new BufferedInputStream(inputStream);

         try {
            // Each read through the DigestInputStream also updates the digest. A read error is
            // swallowed, and the hash then covers only the bytes read so far. The finally block
            // closes the outer stream, which also closes the buffered and file streams beneath it.
            inputStream = new DigestInputStream(inputStreamBuffer, digest);

            // Read stream to EOF as normal...
            while(inputStream.read() != -1) {
               ;
            }
         }catch(Exception e) {
         }finally {
            inputStream.close();
         }

         byte[] hash = digest.digest();
         Formatter   formatter = new Formatter();
         for (byte b:hash) {
            // Formatter treats a negative byte as unsigned, so -1 gives "ff" and 10 gives "0a". A
            // 16-byte MD5 digest always yields 32 lowercase hex characters.
            formatter.format("%02x",b);
         }

         cksFileHash = formatter.toString();
      } catch(Exception exception) {       
      }

      // An empty string is returned when the algorithm or file cannot be opened.
      return cksFileHash;
   }

   /**
    * This method determines whether a file or directory exists at the specified pathname
    *
    * @param pathname - file or directory path
    *
    * @return  true if and only if the file or directory exists; false otherwise
    */
   public synchronized boolean isExists(String pathname) {
      File objFile = new File(pathname);
      return objFile.exists();
   }

   /**
    * This method creates the directory named by the specified directory path,
    * including any necessary but nonexistent parent directories.
    *
    * @param dirPath - directory path
    *
    * @return  true if the directory exists afterwards; false otherwise
    */
   public synchronized boolean createDirPath(String dirPath) {
      boolean isDirCreated = false;

      try {
         File   objDirLocation   = new File(dirPath);
         if(!objDirLocation.exists()) {
            objDirLocation.mkdirs();
         }
         // The result reports existence, not creation. It is also true when the directory was
         // already there, or when a regular file sits at that path.
         isDirCreated = objDirLocation.exists();
      } catch(Exception objException) {
      }

      return isDirCreated;
   }

   /**
    * This method copies the sourcePath file to targetPath
    *
    * @param sourcePath - source file path
    * @param targetPath - target file path
    *
    * @return true if and only if the file copied to the target path; false otherwise.
    */
   public synchronized boolean copyFile(String sourcePath, String targetPath) {
      boolean isCopied = false;
      try {
         File      srcFile     = new File(sourcePath);
         File      targetFile  = new File(targetPath);
         InputStream objInStream    = new FileInputStream(srcFile);
         OutputStream   objOutStream = new FileOutputStream(targetFile);

       //create buffer for storing transferred data 
         byte[] data = new byte[BUFFER_SIZE];

         int   sizeRead = 0;
      //read the file upto the buffer capacity
         while((sizeRead = objInStream.read(data)) > 0) { 
            objOutStream.write(data, 0, sizeRead);
         }

         objInStream.close();
         objOutStream.close();

         // Success is judged only by the target existing after both streams close. An exception
         // before that returns false.
         isCopied = targetFile.exists();
      } catch(Exception objException) {
      }

      return isCopied;
   }

   /**
    * This method deletes the file or directory denoted by this abstract pathname
    * recursively if it's a directory
    *
    * @param targetPath - file or directory path
    *
    * @return true if and only if the file or directory is successfully deleted; false otherwise
    */
   public synchronized boolean delete(String targetPath) {
      boolean isDeleted = false;
      try {
         File   objFile = new File(targetPath);
         if(objFile.exists()) {
            // Children are removed first because File.delete fails on a non-empty directory. A
            // child's failure is not reported, but the parent's delete then returns false.
            if(objFile.isDirectory()) {
               File[]   list   = objFile.listFiles();
               int         length = list.length;
               for (int i = 0; i < length; i++) {
                  delete(list[i].getPath());
               }
            }
            isDeleted   = objFile.delete();
         }
      } catch(Exception objException) {
      }

      return isDeleted;
   }

}
