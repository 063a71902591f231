/*
 * Runs queued file uploads on a background thread. It reads pending UploadFileDEM records from the
 * database and posts each file as a multipart HTTPS request, with the request parameters carried
 * in the URL query. Failed attempts are retried, and progress and status are reported through
 * local broadcasts. onPreExecute registers a receiver for cancel intents and onPostExecute removes
 * it, so cancels are only heard while the task runs. The receiver and the worker share the
 * cancelled and refresh flags and currentUploadingFile: cancelling the file in flight sets
 * cancelled, which uploadFile checks between chunks, while any other cancel or a refresh() call
 * sets refresh, which ends the current pass and makes doInBackground start a new one from a
 * freshly loaded list.
 */
package com.mimevex.syncblaze.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.services.FileUploadService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FileUploadHandler extends AsyncTask<String, Integer, String> {
	private static final String TAG = FileUploadHandler.class.getName();
	/**
	 * Only the response read uses this constant; the file-read code in uploadFile declares a local
	 * of the same name that hides it.
	 */
	private static final int bufferSize = 4096 ;
	/**
	 * Size of each file read and of the response buffer, and the chunk size handed to chunked
	 * streaming.
	 */
	private static final int chunkLength = 4096 ;
	private static final int connectionTimeout = 60*1000;
	/**
	 * Sentinel that uploadFile returns after a cancel; doFileUpload checks for it before trying to
	 * parse any JSON.
	 */
	private static final String UPLOAD_CANCELLED = "Cancelled";
	
	private Context context = null;
	private HttpsURLConnection connection = null;
	/**
	 * Record being sent right now; cancel() compares incoming cancel requests against it by sync
	 * dir path and file name.
	 */
	private UploadFileDEM currentUploadingFile = null;
	private boolean uploading = false;
	private boolean refresh = false;
	private boolean cancelled = false;
	/**
	 * Remaining is reset from each pass's list size, while the completed count keeps growing over
	 * every pass of this task instance.
	 */
	private int totalUploadsRemaining = 0;
	private int totalUploadsComplete = 0;
	/**
	 * Runs from 0 to about 100: the file body is scaled to 96, then the trailer and response reads
	 * add small steps.
	 */
	private int progress = 0;
	private boolean isReceiverRegistered = false;
	
	public FileUploadHandler(Context ctxt) {
		context = ctxt;
	}
	
	private final BroadcastReceiver fileUploadReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	if (intent.getAction().equals(FileUploadService.INTENT_CANCEL_UPLOAD)) {
    			// cancel() matches this record to the current upload by sync path and file name,
    			// not by reference.
    			UploadFileDEM fileDem = (UploadFileDEM) intent.getSerializableExtra("fileDem");
    			cancel(fileDem);
    		}
        } 
    }; 
    
    private void registerReceiver() {
		// The guard keeps a second call from registering the same receiver twice.
		if (isReceiverRegistered == false) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(FileUploadService.INTENT_CANCEL_UPLOAD);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.registerReceiver(fileUploadReceiver, intentFilter);
		    isReceiverRegistered = true;
		}
    }
    
    private void unregisterReceiver() {
    	if (isReceiverRegistered == true) {
    		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    		localBroadcastManager.unregisterReceiver(fileUploadReceiver);
    	    isReceiverRegistered = false;
    	}
    }
	
	/**
	 * The running pass returns at its next file, and doInBackground then runs another pass over a
	 * reloaded list.
	 */
	public void refresh() {
		refresh = true;
	}
	
	/**
	 * For the file in flight only the flag is set, and uploadFile does the cleanup between chunks;
	 * a queued file and its database row are deleted here at once, and a refresh is forced so the
	 * worker drops the stale entry from its in-memory list; a null request does nothing.
	 */
	private void cancel(UploadFileDEM fileDem) {
		if (fileDem != null && currentUploadingFile != null && fileDem.getSyncDirPath().equals(currentUploadingFile.getSyncDirPath()) && 
				fileDem.getFileName().equals(currentUploadingFile.getFileName())) {
			cancelled = true;
		} else if (fileDem != null) {
			FileSystemManager fsMgr = new FileSystemManager();
			fsMgr.delete(fileDem.getFilePath());
			DatabaseUtils dbUtils = new DatabaseUtils(context);
			dbUtils.removeUploadDetails(fileDem);
			refresh = true;
			refreshUploadList();
		}
	}
	
	public boolean isUploading() {
		return uploading;
	}
	
	public int getCurrentUploadProgress() {
		return progress;
	}
	
	protected void onPreExecute() {
		registerReceiver();
	}
	
	/**
	 * Each pass clears refresh first, so a refresh arriving during a pass makes the do-while run
	 * another pass once this one returns.
	 */
	protected String doInBackground(String... args) {
		uploading = true;
		do {
			doFileUpload(args);
		} while (refresh == true);
		uploading = false;
		
		return "";
	}
    
    /**
     * Runs on the main thread for each publishProgress call and rebroadcasts the first value as an
     * upload-progress intent.
     */
    protected void onProgressUpdate(Integer... progress) {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_UPLOAD_PROGRESS);
    	intent.addFlags(progress[0]);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * Unregistering only after all passes finish keeps cancels heard for the whole run.
     */
    protected void onPostExecute(String response) {
    	unregisterReceiver();
    }
    
    private void doFileUpload(String... args) {
    	try {
    		// Cleared before the list is read, so any refresh requested from here on ends this
    		// pass and schedules another.
    		refresh = false;
    		DatabaseUtils dbUtils = new DatabaseUtils(context);
            ArrayList<UploadFileDEM> uploadList = dbUtils.getUploadFileList();
            // A null list ends the pass without sending any notification.
            if (uploadList == null) {
            	return;
            }
            boolean failNotify = false;
            // Each file that is processed or cancelled lowers this, and a final notification is
            // sent only when it reaches 0.
            totalUploadsRemaining = uploadList.size();
            
            uploadLoop:
            for (UploadFileDEM fileDem : uploadList) {
            	currentUploadingFile = fileDem;
            	// Cleared for each file so that a leftover cancel from an earlier file cannot stop
            	// this one.
            	cancelled = false;
            	
            	// A refresh, from refresh() or from cancelling a queued file, abandons this list;
            	// doInBackground reloads it.
            	if (refresh == true) {
            		return;
            	}
            	
            	notifyUploadsRemaining();
            	// Without a network the pass stops with remaining above 0, so no completion or
            	// failure notice is sent.
            	if (Utilities.isNetworkAvailable(context) == false) {
            		refreshUploadList();
            		break;
            	}
            	// Marked in progress and saved before sending, so the upload list shows it as
            	// active.
            	fileDem.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue());
				dbUtils.updateUploadDetails(fileDem);
				refreshUploadList();
				// Each failed attempt adds one to the stored retry count, so with a limit of 3 and
				// a saved count of 1 at most two more tries happen here; a success breaks out
				// early.
				while (fileDem.getRetryAttemptCnt() < Constants.MAX_UPLOAD_RETRY_ATTEMPTS) {
	            	// Params are rebuilt on every attempt so the request time and hash key are
	            	// fresh.
	            	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	            	setRequestParams(params, fileDem, args);

					String response = uploadFile(params, fileDem);
					// uploadFile has already deleted the file and its row, so skipping the save
					// below keeps the row from being written back.
					if (response != null && response.equals(UPLOAD_CANCELLED)) {
						totalUploadsRemaining--;
						cancelled = false;
						// the cancelled upload has already been removed, go on with the next file
						continue uploadLoop;
					}
					
		    		fileDem.setFileUploadTime(new Date().getTime());
					JSONParser parser = new JSONParser();
					// The empty string that uploadFile returns when the request fails makes the
					// JSONObject constructor throw, so this yields null and counts as a failed
					// attempt.
					JSONObject jsonObject = parser.getJSONObject(response);
					if (jsonObject == null) {
						fileDem.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE.getValue());
						fileDem.setRetryAttemptCnt(fileDem.getRetryAttemptCnt()+1);
					} else {
						// Only a status equal to the API success value completes the file; if the
						// field is absent getInt throws, and the outer catch ends the whole pass.
						if (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_SUCCESS.getValue()) {
							fileDem.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_COMPLETE.getValue());
							totalUploadsComplete++;
							break;
						}
						else  {	
							fileDem.setStatus(Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE.getValue());
							fileDem.setRetryAttemptCnt(fileDem.getRetryAttemptCnt()+1);
						}
					}
            	}//end-while
				// Reaching the limit flags the pass for a failure notice, which is used only if no
				// file has completed.
				if (fileDem.getRetryAttemptCnt() >= Constants.MAX_UPLOAD_RETRY_ATTEMPTS) {
					failNotify = true;
				}
            	// Saving the final status and retry count lets a later pass continue the count.
            	dbUtils.updateUploadDetails(fileDem);
            	refreshUploadList();
            	totalUploadsRemaining--;
            }//end-foreach
            
            // Completion wins over failure: with 2 files done and 1 failed the completion notice
            // is sent, and with neither the notification is cleared.
            if (totalUploadsRemaining == 0) {
            	if (totalUploadsComplete > 0) {
            		notifyUploadsComplete();
            	} 
            	else if (failNotify == true) {
            		notifyUploadFailed();
            	}
            	else {
            		clearNotification();
            	}
            }
    	}
    	catch(Exception ex) {
    		
    	}
    }
    
    private void notifyUploadsRemaining() {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_SHOW_UPLOADS_REMAINING);
    	intent.addFlags(totalUploadsRemaining);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private void notifyUploadsComplete() {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_UPLOADS_COMPLETE);
    	intent.addFlags(totalUploadsComplete);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private void notifyUploadFailed() {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_UPLOADS_FAILED);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private void clearNotification()
    {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_CLEAR_NOTIFICATION);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private void refreshUploadList() {
    	Intent intent = new Intent();
    	intent.setAction(FileUploadService.INTENT_REFRESH_UPLOAD_LIST);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * By index, args carries 0 the action number, 1 the email id, 2 a value used only in the hash,
     * 3 the base64 password (possibly empty) and 4 the login time.
     */
    private void setRequestParams(ArrayList<NameValuePair> params, UploadFileDEM fileDem, String...args) {
    	//setting action
        Integer action = Integer.parseInt(args[0]);
    	
    	String locale = Locale.getDefault().toString();
    	
		// The server gets the action plus one, while the hash uses API_ACTIONS at the unshifted
		// index: args[0] "2" sends "3" and hashes API_ACTIONS.get(2).
		Integer sendact = action + 1; 
		params.add(new BasicNameValuePair(Constants.API_PARAMS.ACTION.toString(), sendact.toString()));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.EMAILID.toString(), args[1]));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.LOGINTIME.toString(), args[4]));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.LOCALE.toString(), locale));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.SW_VER.toString(), Constants.PRODUCT_VERSION));

		//setting device id
		String deviceID = Utilities.getDeviceID(context);
		if (deviceID != null) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICEID.toString(), deviceID));
		}
		//setting device name
		if (Build.DEVICE != null) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_NAME.toString(), Build.DEVICE));
		}
		//setting device model
		if (Build.MODEL != null) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_MODEL.toString(), Build.MODEL));
		}
		//setting OS version
		if (Build.VERSION.RELEASE != null) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_VER.toString(), Build.VERSION.RELEASE));
			String os = "Android " + Build.VERSION.RELEASE;
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_NAME.toString(), os));
		}
		//setting device type
		SessionState session = SessionState.getSessionState();
		if (session.getIsTablet()) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_TABLET.getValue()));
		}
		else {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_SMARTPHONE.getValue()));
		}
		//settings for base64 password
		String base64Password = args[3];
		// PASSWD_TYPE tells the server whether a base64 password came with the request: "1" with
		// it, "0" without.
		if (base64Password != null && base64Password.length() > 0) {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.BASE64_PASSWD.toString(), base64Password));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "1"));
		}
		else {
			params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "0"));
		}
		//Setting sync directory path
		params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(), fileDem.getSyncDirPath()));
		//setting sync file name
		params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(), fileDem.getFileName()));
		//setting sync file size
		params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(), Double.toString(fileDem.getFileSize())));
		//setting timestamp
		String requestTime = Long.toString(Utilities.getCurrentGMTTime());
		params.add(new BasicNameValuePair(Constants.API_PARAMS.REQUESTTIME.toString(), requestTime));
		//Hashing - setting HASHKEY
		String hashKey = Utilities.getHmacSHA1HashKey(args[1], args[2], args[4], Constants.API_ACTIONS.get(action).toString(), requestTime);
		params.add(new BasicNameValuePair(Constants.API_PARAMS.HASHKEY.toString(), hashKey));
    }
    
    /**
     * Joins name=value pairs with & and URL-encodes only the values as UTF-8, so [(a, "x y"), (b,
     * "1")] gives a=x+y&b=1.
     */
    public  String getPostData(List<NameValuePair> params) {
	    StringBuilder result = new StringBuilder();
	    try {
	        for (NameValuePair pair : params)
	        {
	            if (result.length() > 0)
	                result.append("&");

	            result.append(pair.getName());
	            result.append("=");
	            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	        }
	    }
	    catch(Exception ex) {
				 
		}
	    return result.toString();
	}
    
    /**
     * Returns the raw response body, UPLOAD_CANCELLED after a cancel, or "" if no response could
     * be read.
     */
    private String uploadFile(ArrayList<NameValuePair> params, UploadFileDEM fileDem) {
        String response = "";
    	try{
    	     
	         String lineEnd = "\r\n";
	         String twoHyphens = "--";
	         String boundary =  "******";
	         
	         // All request parameters travel in the query string, and the body holds only the
	         // file.
	         String url = Constants.UPLOAD_API_URL + "?" + getPostData(params);
	         URL uploadUrl = new URL(url);
	         
	         connection = (HttpsURLConnection)uploadUrl.openConnection();
	         
	         connection.setDoInput(true);
	         connection.setDoOutput(true);
	         connection.setUseCaches(false);
	         connection.setConnectTimeout(connectionTimeout);
	         // Chunked mode streams the body in 4096-byte chunks instead of buffering the whole
	         // file to learn its length.
	         connection.setChunkedStreamingMode(chunkLength);
	         
	         connection.setRequestMethod("POST");
	         connection.setRequestProperty("Connection", "Keep-Alive");
	         connection.setRequestProperty("Transfer-Encoding", "chunked");
	         connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	         
	         BufferedOutputStream dos = new BufferedOutputStream( connection.getOutputStream());
	         // Multipart preamble: a boundary line, one part whose name and filename are both the
	         // file name, then a blank line before the raw bytes.
	         dos.write((twoHyphens + boundary + lineEnd).getBytes());
	         dos.write(("Content-Disposition: form-data; name=\"" +
	                     fileDem.getFileName() + "\";filename=\"" +
	                     fileDem.getFileName() +"\"" + lineEnd).getBytes());
	         dos.write(lineEnd.getBytes());
	         
	         FileInputStream fileInputStream = new FileInputStream(new File(fileDem.getFilePath()));
	         
	         // create a buffer of maximum size
	         progress = 0;
	         int byteAvailable = fileInputStream.available();
	         int byteRead = 0;
	         // Each read asks for min(bytes left, 4096): a 10000-byte file reads 4096, 4096, 1808,
	         // then 0, which ends the loop; an empty file gets a zero-length buffer and skips the
	         // loop.
	         int bufferSize = Math.min(byteAvailable, chunkLength);
	         byte[] buffer = new byte[bufferSize];
	         byteRead = fileInputStream.read(buffer, 0, bufferSize);
	         double byteUploaded = 0;
	         
	         // read file and write it into form...
	         while (byteRead > 0) {
	        	 // The flag is checked before each chunk, so a cancel takes effect within one
	        	 // chunk; the request is dropped and the file and its row are removed here.
	        	 if (cancelled == true) {
	        		 try {
						fileInputStream.close();
						dos.close();
					} catch (Exception ex) {

					}
	        		 connection.disconnect();
	        		FileSystemManager fsMgr = new FileSystemManager();
	    			fsMgr.delete(fileDem.getFilePath());
	    			DatabaseUtils dbUtils = new DatabaseUtils(context);
	                dbUtils.removeUploadDetails(fileDem);
	                progress = 0;
	                refreshUploadList();
	                return UPLOAD_CANCELLED;
	        	 }
	        	 dos.write(buffer, 0, byteRead);
	             byteAvailable = fileInputStream.available();
	             byteUploaded += byteRead;
	             // Body progress is scaled to 96: halfway through an 8192-byte file it is 48, and
	             // at the end 96.
	             progress = (int)((96*byteUploaded)/fileDem.getFileSize());
	             publishProgress(progress);
	             bufferSize = Math.min(byteAvailable, chunkLength);
	             byteRead = fileInputStream.read(buffer, 0, bufferSize);        
	         }
	         
	         // send multipart form data necessary after file data...
	         dos.write(lineEnd.getBytes());
	         // The closing boundary with a trailing -- ends the multipart body, after which
	         // progress steps to 97.
	         dos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
	         publishProgress(++progress);
	         // close streams
	         fileInputStream.close();
	                                    
	         dos.flush();
	         dos.close();
	     } catch (Throwable e) {
	    	 
	     }
	     
	     try { 
	         // Opening the input stream completes the request and waits for the server reply.
	         BufferedInputStream serverResponseBuffer = new BufferedInputStream( connection.getInputStream() );
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         publishProgress(++progress);
	         // create a buffer of maximum size
	         int byteRead = 0;
	         byte[] buffer = new byte[chunkLength];

	         // read the server response
	         byteRead = serverResponseBuffer.read( buffer, 0, bufferSize);
	         while (byteRead > 0) {
	             baos.write( buffer, 0, byteRead);
	             publishProgress(++progress);
	             byteRead = serverResponseBuffer.read( buffer, 0, bufferSize );
	         }
	         publishProgress(++progress);
	         serverResponseBuffer.close();
	         baos.close();
	         
	         progress = 0;
	         // Decoded with the platform default charset; progress is reset for the next file.
	         response = new String(baos.toByteArray());
	     } catch( Exception e) {
	    	 
	     }
	     
	     return response;
	}	
}
