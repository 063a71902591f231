package com.mimevex.syncblaze.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * AsyncTask for downloading file.
 */
public class FileDownloader extends AsyncTask<String, String, Map<Integer, String>>
{
	private static final int bufferSize = 4 * 1024;
	private static final int connectionTimeout = 45 * 1000;
	private static final String TAG = null;
	private int downloadStatus;
	private HttpURLConnection urlConnection = null;
	private HttpPost request = null;
	private ProgressDialog pDialog = null;
	private TextView txtView = null;
	private String filePath = "";
	private String cachePath = "";
	private String offlinePath = "";
	private String tmpFilePath = "";
	private DataManagementFileDEM syncFileDem = null;
	private List<NameValuePair> params = null;
	private FileSystemManager fsManager = null;
	/**
	 * Used only for the offline-table record, separate from downloadStatus, which callers read
	 * through getDownloadStatus.
	 */
	private int downloadState = Constants.DOWNLOAD_STATE.YET_TO_START.getValue();
	private Context context;

	public FileDownloader(Context context)
	{
		this.context = context;
		fsManager = new FileSystemManager();
	}

	/**
	 * Used to set the download status Downloading/Completed/Failed
	 * 
	 * @param downloadstatus
	 *            int value of downlod state
	 */
	public void setDownloadStatus(int downloadstatus)
	{
		this.downloadStatus = downloadstatus;
	}

	/**
	 * Used to get the download status Downloading/Completed/Failed
	 * 
	 * @return returns int value of downlod state
	 */
	public int getDownloadStatus()
	{
		return this.downloadStatus;
	}

	/**
	 * Used to set the download progress display
	 * 
	 * @param progressDialog
	 *            ProgressDialog instance
	 */
	public void setProgressDialog(ProgressDialog progressDialog)
	{
		this.pDialog = progressDialog;
	}

	public void setTextView(TextView txtView)
	{
		this.txtView = txtView;
	}

	/**
	 * Used to get the download progress display
	 * 
	 * @return returns ProgressDialog instance
	 */

	public ProgressDialog getProgressDialog()
	{
		return this.pDialog;
	}

	/**
	 * Used to set sync file details
	 * 
	 * @param syncFile
	 *            DataManagementFileDEM instance
	 */
	public void setSyncFileDEM(DataManagementFileDEM syncFile)
	{
		this.syncFileDem = syncFile;
	}

	/**
	 * Used to get the file details
	 * 
	 * @return returns DataManagementFileDEM instance
	 */
	public DataManagementFileDEM getSyncFileDEM()
	{
		return this.syncFileDem;
	}

	/**
	 * Used to resolve the file download path -- the offline folder for
	 * offline files, otherwise the cache folder.
	 */
	private void assertFileDownloadPath()
	{
		cachePath = Utilities.getCacheFilePath(syncFileDem);
		offlinePath = Utilities.getOfflineFilePath(syncFileDem);
		// Offline files are written to the offline folder. All others go to the cache folder.
		if(syncFileDem.getIsOffline())
		{
			filePath = offlinePath;
		}
		else
		{
			filePath = cachePath;
		}
	}

	@Override
	protected Map<Integer, String> doInBackground(String... args)
	{
		// Stays empty when no sync file was set or when an exception escapes.
		Map<Integer, String> result = new HashMap<Integer, String>();

		try
		{
			if(syncFileDem != null)
			{
				assertFileDownloadPath();
				// An existing local copy is checked against the server by checksum. A missing one
				// asks the server for a download URL directly.
				if(Utilities.isFilesExistsAtPath(filePath))
				{
					// The hash is stored on the sync file before the checksum call because
					// setPostParamsForAPI reads it back through getFileHash() for the CHECKSUM
					// param.
					String fileHash = fsManager.doMD5FileHash(filePath);
					syncFileDem.setFileHash(fileHash);
					if(syncFileDem.getIsOffline())
					{
						DatabaseUtils dbUtils = new DatabaseUtils(context);
						// An offline file is recorded as DOWNLOADING with its current local hash
						// before the server decides whether a new copy is needed.
						dbUtils.saveFileDetailsToOfflineTable(syncFileDem, Constants.DOWNLOAD_STATE.DOWNLOADING_FILE.getValue(), fileHash);
					}
					result = verifyFileCheckSumInServer();
					// Unless a new copy was downloaded, the local copy is still the one hashed
					// above, so its record is saved as complete again.
					if(syncFileDem.getIsOffline() && !result.containsKey(0))
					{
						new DatabaseUtils(context).saveFileDetailsToOfflineTable(syncFileDem, Constants.DOWNLOAD_STATE.COMPLETE.getValue(), fileHash);
					}
				}
				else
				{
					result = getFiledownloadURL();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Used to verify the checksum of the local file whether there is any update
	 * in the file from the server.
	 * 
	 * If local file is latest it returns message to the calling activity.
	 * 
	 * If local file is older the server returns the download URL for the same and download begins.
	 * 
	 * @return Returns File verification status details
	 */
	private Map<Integer, String> verifyFileCheckSumInServer()
	{
		Map<Integer, String> result = new HashMap<Integer, String>();
		try
		{
			String responseJsonStr = "";
			setPostParamsForAPI(Constants.API_ACTIONS.VERIFYCHECKSUM.ordinal());
			request = getHttpPostRequest();
			HttpResponse response = getResponse(request);
			StatusLine status = response.getStatusLine();
			// The body is read only on HTTP 200. Any other status reaches the parser with the
			// empty initial string.
			if(status.getStatusCode() == HttpStatus.SC_OK)
			{
				InputStream inputStream = getResponseInputStream(response);
				responseJsonStr = readDataFromInputStream(inputStream);
			}
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = jsonParser.getJSONObject(responseJsonStr);
			if(null != jsonObject)
			{
				if(jsonObject.has("dataServiceErrorCode"))
				{
					int errCode = jsonObject.getInt("dataServiceErrorCode");
					String url = "";
					if(jsonObject.has("dataServiceErrorCodeMsg"))
					{
						url = jsonObject.getString("dataServiceErrorCodeMsg");
					}
					// Code 0 means dataServiceErrorCodeMsg holds the download URL. Codes 2 and 3
					// are informational and start no download.
					if(errCode == 0)
					{
						if(url.length() > 0)
						{
							// Start the download from file download url
							result = startDownload(url);
						}
						else
						{
							downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
							result.put(1, "Could not create URL from string " + url);
						}
					}
					else if(errCode == 2)
					{
						result.put(1, "File is up-to-date");
					}
					else if(errCode == 3)
					{
						result.put(1, "File is deleted or renamed");
					}
					else
					{
						downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
						result.put(1, "Could not create URL from string " + url);
					}
				}
				else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue())
				{
					downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					result.put(jsonObject.getInt("status"), jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.MESSAGE.toString()));
				}
				else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue())
				{
					downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					result.put(jsonObject.getInt("status"), jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.MESSAGE.toString()));
				}
				else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue())
				{
					downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					result.put(jsonObject.getInt("status"), jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.MESSAGE.toString()));
				}
				else
				{
					downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					result.put(1, "Could not create URL from string");
				}
			}
		}
		catch(Exception ex)
		{
			// A failed request or an unreadable reply is reported as a failure.
			downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
			result.put(1, "Could not verify the file: " + ex);
		}
		return result;
	}

	/**
	 * Used to make a webservice call to the webserver, get the file download URL
	 * and start the download from it.
	 * 
	 * @return Returns file download status details to the calling method.
	 */
	private Map<Integer, String> getFiledownloadURL()
	{
		Map<Integer, String> res = new HashMap<Integer, String>();
		try
		{
			String responseJsonStr = "";
			setPostParamsForAPI(Constants.API_ACTIONS.DOWNLOADSYNCFILE.ordinal());
			request = getHttpPostRequest();
			HttpResponse response = getResponse(request);
			StatusLine status = response.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK)
			{
				InputStream inputStream = getResponseInputStream(response);
				responseJsonStr = readDataFromInputStream(inputStream);
			}
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = jsonParser.getJSONObject(responseJsonStr);
			// A nonzero dataServiceErrorCode puts the server's message under key 2. Code 0 without
			// a dataServiceErrorCodeMsg key returns an empty map.
			if(null != jsonObject && jsonObject.has("dataServiceErrorCode"))
			{
				if(jsonObject.getInt("dataServiceErrorCode") == 0)
				{
					if(jsonObject.has("dataServiceErrorCodeMsg"))
					{
						String url = jsonObject.getString("dataServiceErrorCodeMsg");
						// Start the download from file download url
						if(null != url && url.length() > 0)
						{
							res = startDownload(url);
						}
						else
						{
							downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
							String errStr = "Could not create URL from string " + url;
							res.put(1, errStr);
							return res;
						}
					}
				}
				else
				{
					downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					String errStr = jsonObject.getString("dataServiceErrorCodeMsg");
					res.put(2, errStr);
				}
			}
		}
		catch(Exception ex)
		{
			downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
			res.put(2, context.getResources().getString(R.string.server_error));
		}
		return res;
	}

	/**
	 * Used to start the download from the download URL received from server
	 * 
	 * @param downloadurl
	 *            download URL of server returned after webservice call
	 * @return Returns file download status
	 */
	private Map<Integer, String> startDownload(String downloadurl)
	{
		Map<Integer, String> res = new HashMap<Integer, String>();
		try
		{
			// Only spaces are escaped, because URL does not encode its input. Any other reserved
			// characters in the server URL pass through unchanged.
			downloadurl = downloadurl.replaceAll(" ", "%20");
			URL url = new URL(downloadurl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// Output stays off: on Android it would turn the GET into a POST.
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				double bytesTotal = urlConnection.getContentLength();
				String state = Environment.getExternalStorageState();
				// Free space is checked only when external storage is mounted. Otherwise the
				// download fails with the SD-card message under key 2.
				if(Environment.MEDIA_MOUNTED.equals(state))
				{
					double freeSpaceAvailbale = Utilities.getFreeStorageSpace();
					if(freeSpaceAvailbale < bytesTotal)
					{
						res.put(2, context.getResources().getString(R.string.file_download_fail_insufficient_space));
						return res;
					}
				}
				else
				{
					res.put(2, context.getResources().getString(R.string.sd_card_unavailable));
					return res;
				}
				File actualfile = new File(filePath);
				// The body is written to "<name>.tmp" beside the target and renamed over it only
				// after the read loop. The existing file stays in place until the download ends,
				// and a stale temp file is removed first.
				String fileName = actualfile.getName() + ".tmp";
				File folder = actualfile.getParentFile();
				if(!folder.exists())
				{
					folder.mkdirs();
				}
				File file = new File(folder, fileName);
				// Kept so onCancelled can delete the partial temp file.
				tmpFilePath = file.getPath();
				if(file.exists())
				{
					file.delete();
				}

				FileOutputStream fileOutput = new FileOutputStream(file);

				// this will be used in reading the data from the internet
				InputStream inputStream = urlConnection.getInputStream();
				int bufferLength = 0;
				// create a buffer...
				byte[] buffer = new byte[bufferSize];
				double total = 0;

				if(pDialog != null)
				{
					pDialog.setIndeterminate(false);
				}
				downloadStatus = Constants.DOWNLOAD_STATE.DOWNLOADING_FILE.getValue();
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					// On cancellation reading stops and the existing file is left as it is.
					// onCancelled aborts the connection and removes the temp file.
					if(!isCancelled())
					{
						total += bufferLength;
						// Whole percent of bytes read so far, e.g. 8192 of 16384 bytes gives 50, or 0
						// without a length. The value is passed as a string and parsed back in
						// onProgressUpdate.
						final int percent = bytesTotal > 0 ? (int) ((total * 100) / bytesTotal) : 0;
						publishProgress(Integer.toString(percent));

						// writing buffer contents to file
						fileOutput.write(buffer, 0, bufferLength);
					}
					else
					{
						break;
					}
				}
				if(isCancelled())
				{
					fileOutput.close();
					return res;
				}

				downloadStatus = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
				// The stream is closed before the rename so that every written byte is in the file
				// that takes the final name.
				fileOutput.close();
				file.renameTo(actualfile);
				// The recorded size is the Content-Length from the server, not a count of the
				// bytes actually written; without a Content-Length it is the bytes read.
				syncFileDem.setFileSize(bytesTotal < 0 ? total : bytesTotal);

				String fileSize = Utilities.convertBytesToReadableString(syncFileDem.getFileSize());
				// Modified time is held in seconds. The long literal makes the multiply to
				// milliseconds run in long arithmetic, so large timestamps cannot overflow int.
				String modifiedTime = Utilities.getFormattedDateFromUnixTime(syncFileDem.getModifiedTime() * 1000L);
				if(null != txtView)
				{
					final String s = String.format(context.getResources().getString(R.string.modified_status), fileSize, modifiedTime);
					// This runs on the worker thread, so the text is set on the view's own thread.
					txtView.post(new Runnable()
					{
						public void run()
						{
							txtView.setText(s + "");
						}
					});
				}
				res.put(0, "Completed");
				if(pDialog != null)
				{
					pDialog.dismiss();
				}
				DatabaseUtils dbUtils = new DatabaseUtils(context);
				// After a download the record is kept in exactly one table: offline files leave
				// the cache table and cached files leave the offline table.
				if(syncFileDem.getIsOffline())
				{
					dbUtils.removeFileDetailsFromCacheTable(syncFileDem);
					String fileHash = fsManager.doMD5FileHash(filePath);
					// The offline record is marked COMPLETE only when the downloaded file produces
					// a non-empty hash. Otherwise it is saved as FAILURE.
					downloadState = Constants.DOWNLOAD_STATE.FAILURE.getValue();
					if(fileHash != null && fileHash.length() > 0)
					{
						downloadState = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
					}
					dbUtils.saveFileDetailsToOfflineTable(syncFileDem, downloadState, fileHash);
				}
				else
				{
					dbUtils.removeFileDetailsFromOfflineTable(syncFileDem);
					dbUtils.saveFileDetailsToCacheTable(syncFileDem);
				}
			}
		}
		catch(Exception e)
		{
			// A failed transfer is reported, and its partial temp file is removed.
			downloadStatus = Constants.DOWNLOAD_STATE.FAILURE.getValue();
			new File(tmpFilePath).delete();
			res.put(2, context.getResources().getString(R.string.server_error));
		}
		return res;
	}

	@Override
	protected void onCancelled()
	{
		// The POST is aborted if one was made. The temp file is deleted only when the GET
		// connection was opened, since tmpFilePath is set after that.
		if(request != null)
		{
			request.abort();
		}
		if(urlConnection != null)
		{
			urlConnection.disconnect();
			File tmpFile = new File(tmpFilePath);
			if(tmpFile.exists())
			{
				tmpFile.delete();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		try
		{
			if(pDialog != null)
			{
				pDialog.setProgress(Integer.parseInt(values[0]));
			}
			if(txtView != null)
			{
				txtView.setText(Utilities.convertBytesToReadableString(syncFileDem.getFileSize())+" , "+values[0]+"% downloaded");
			}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Used to set the post parameters needed for webservice call.
	 * @param action indicates to check whether the call is for getting
	 * download URL or for checksum verification of the file 
	 */
	private void setPostParamsForAPI(int action)
	{
		// The action code sent to the server is the enum ordinal plus one, so ordinal 0 goes out
		// as "1". The hash key below still uses the unshifted ordinal through
		// API_ACTIONS.get(action).
		Integer sendact = action + 1;
		String emailID = SessionState.getSessionState().getEmailID();
		String loginTime = SessionState.getSessionState().getLoginTime();
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Constants.API_PARAMS.ACTION.toString(), sendact.toString()));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.EMAILID.toString(), emailID));
		params.add(new BasicNameValuePair(Constants.API_PARAMS.LOGINTIME.toString(), loginTime));
		//passLocale
		params.add(new BasicNameValuePair(Constants.API_PARAMS.LOCALE.toString(), Locale.getDefault().toString()));
		//passSW_VER
		params.add(new BasicNameValuePair(Constants.API_PARAMS.SW_VER.toString(), Constants.PRODUCT_VERSION));
		// Drops a trailing ".0..." from the double, so 2048.0 is sent as "2048". A value with a
		// real fraction such as 10.5 is left as "10.5".
		String fileSize = Double.toString(syncFileDem.getFileSize()).replaceAll("\\.0*$", "");
		String base64Password = SessionState.getSessionState().getBase64Password();
        if(base64Password !=null && base64Password.length() > 0){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.BASE64_PASSWD.toString(), base64Password));
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "1"));	
        }
        else{
        	//passPASSWDTYPE
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "0")); 
        }
		
		//device details
		String device_id = Utilities.getDeviceID(context);
        if(device_id != null){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICEID.toString(), device_id));	
        }
        if(Build.DEVICE != null){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_NAME.toString(), Build.DEVICE));	
        }
        if(Build.MODEL != null){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_MODEL.toString(), Build.MODEL));	
        }
        if(Build.VERSION.RELEASE != null){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_VER.toString(), Build.VERSION.RELEASE));	
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_NAME.toString(), "Android " + Build.VERSION.RELEASE));	
        }
        
        if(SessionState.getSessionState().getIsTablet()){
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_TABLET.getValue()));
        }else{
        	params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_SMARTPHONE.getValue()));
        }

		// The download-URL call identifies the file by path, name and size. The checksum call adds
		// directory id, file id and the local hash.
		if(action == Constants.API_ACTIONS.DOWNLOADSYNCFILE.ordinal())
		{

			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(), syncFileDem.getFilePath()));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(), syncFileDem.getFileName()));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(), fileSize));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(), Integer.toString(syncFileDem.getFileCllbtnID())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_PERM.toString(), Integer.toString(syncFileDem.getFilePermission())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISSYNC.toString(), Integer.toString(syncFileDem.getFileIsSync())));
		}
		else
		{
			params.add(new BasicNameValuePair(Constants.API_PARAMS.DIRECTORY_ID.toString(), Integer.toString(syncFileDem.getDirectoryID())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.FILE_ID.toString(), Integer.toString(syncFileDem.getFileID())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.CHECKSUM.toString(), syncFileDem.getFileHash()));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(), syncFileDem.getFilePath()));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(), syncFileDem.getFileName()));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(), fileSize));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(), Integer.toString(syncFileDem.getFileCllbtnID())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_PERM.toString(), Integer.toString(syncFileDem.getFilePermission())));
			params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISSYNC.toString(), Integer.toString(syncFileDem.getFileIsSync())));
		}
		// REQUESTTIME must carry the same value that goes into the HMAC below. The hash binds
		// email, MD5 password, login time, action name and this time, so changing any of these
		// params without changing the hash inputs breaks the pairing.
		String requestTime = Long.toString(Utilities.getCurrentGMTTime());
		params.add(new BasicNameValuePair(Constants.API_PARAMS.REQUESTTIME.toString(), requestTime));
		String hashKey = Utilities.getHmacSHA1HashKey(emailID, SessionState.getSessionState().getMD5Password(), loginTime, Constants.API_ACTIONS.get(action).toString(), requestTime);
		params.add(new BasicNameValuePair(Constants.API_PARAMS.HASHKEY.toString(), hashKey));
	}
	
    /**
     * Used to get HttpPost request for webservice call 
     * @return returns HttpPost object
     */
	private HttpPost getHttpPostRequest()
	{
		HttpPost request = new HttpPost(Constants.API_URL); // Set the url
		request.setHeader("Content-Type", "application/x-www-form-urlencoded"); // set the header

		try
		{
			UrlEncodedFormEntity urlEncodedEntity = new UrlEncodedFormEntity(params, "UTF-8");
			// send post parameters
			request.setEntity(urlEncodedEntity);

		}
		catch(Exception e)
		{
		}

		return request;
	}
	
	/**
	 * Used to get HttpResponse from the webserver after executing
	 * the request parameters(HttpPost) itself
	 * 
	 * @param request HttpPost object
	 * @return returns HttpResponse object
	 */
	private HttpResponse getResponse(HttpPost request)
	{
		HttpResponse response = null;
		try
		{
			BasicHttpParams httpParams = new BasicHttpParams();
			//Setting the time out for request if no response
			ConnManagerParams.setTimeout(httpParams, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
			HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the https scheme is registered, on Constants.PORT_NUMBER, so Constants.API_URL
			// must use https for execute to find a scheme.
			schemeRegistry.register(new Scheme("https", socketFactory, Integer.parseInt(Constants.PORT_NUMBER)));
			// A new connection manager and client are built for every request, so no connections
			// are pooled across calls. The reply is read into memory and the manager shut down.
			ThreadSafeClientConnManager cManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(cManager, httpParams);
			response = httpClient.execute(request);
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			cManager.shutdown();
		}
		catch(Exception e)
		{
		}
		return response;
	}
	
	/**
	 * Used to get InputStream after response from server
	 * 
	 * @param response
	 *            HttpResponse object returned by server
	 * @return returns InputStream instance
	 */
	private InputStream getResponseInputStream(HttpResponse response)
	{
		InputStream stream = null;
		try
		{
			stream = response.getEntity().getContent();
		}
		catch(Exception e)
		{
		}
		return stream;
	}

	/**
	 * Used to get string value from the response InputStream received from
	 * server
	 * 
	 * @param inputStream
	 *            InputStream instance returned from server
	 * @return returns string data after reading the inputstream
	 */
	private String readDataFromInputStream(InputStream inputStream)
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] arrBytes = new byte[bufferSize];
		int readBytes;

		try
		{
			while((readBytes = inputStream.read(arrBytes)) != -1)
			{
				content.write(arrBytes, 0, readBytes);
			}
		}
		catch(Exception ex)
		{
		}
		try
		{
			inputStream.close();
			content.close();
		}
		catch(Exception e)
		{
		}

		// Bytes are decoded with the platform default charset.
		return new String(content.toByteArray());
	}
}
