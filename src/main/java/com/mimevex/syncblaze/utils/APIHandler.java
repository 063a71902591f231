/*
 * Sends one signed form POST to the API over HTTPS on a background thread and returns the response
 * body text, or a localized error string. doInBackground runs the steps in order: setRequestParams
 * turns the positional args into the params list, and getHttpPostRequest encodes that list as a
 * UTF-8 form body. getResponse then builds a fresh client and stores its connection manager in
 * cManager, and readDataFromInputStream drains the body. The finally block shuts cManager down
 * only after the read, so the stream must be consumed before that point. params and cManager live
 * on the instance, so each instance serves one request, which matches AsyncTask running an
 * instance only once.
 */
package com.mimevex.syncblaze.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.mimevex.syncblaze.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class APIHandler extends AsyncTask<String, String, String>{
	
	private static final String TAG = APIHandler.class.getName();
	/**
	 * Chunk size in bytes for each read in readDataFromInputStream.
	 */
	private static final int bufferSize=4096;
	/**
	 * Milliseconds, applied three ways in getResponse: waiting for a connection from the manager,
	 * opening the socket, and each socket read, so a slow request can take longer than 45 seconds
	 * in total.
	 */
	private static final int connectionTimeout = 45000;
	/**
	 * Filled by setRequestParams and encoded in getHttpPostRequest; pairs go out in the order they
	 * were added.
	 */
	private List<NameValuePair> params = null;
	/**
	 * Set by getResponse and shut down in doInBackground's finally; it stays null if getResponse
	 * fails before creating it, which the finally checks for.
	 */
	private ClientConnectionManager cManager = null;
	/**
	 * Source of the device ID, the localized error strings and the network check.
	 */
	protected Context context = null;
	
	/**
	 * The params list starts empty; nothing is sent until the task is executed with its args.
	 */
	public APIHandler(Context context)
	{
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
	}

	/**
	 * Runs off the main thread, with args in the layout described on setRequestParams. Any
	 * exception, including an index missing from args, lands in the empty catch, so the method
	 * returns a string rather than throwing.
	 */
	@Override
	protected String doInBackground(String... args) {
		try
		{
			setRequestParams(args);
			HttpPost request = getHttpPostRequest();
			HttpResponse response = getResponse(request);
			
			StatusLine status = response.getStatusLine();
			// Only a 200 status reads the body; any other code, such as 404 or 500, drops to the
			// fallback string without touching the entity.
			if(status.getStatusCode() == HttpStatus.SC_OK)
			{
				InputStream inputStream = getResponseInputStream(response);
				String body = readDataFromInputStream(inputStream);
				// readDataFromInputStream returns null when a read fails partway, so a partial
				// body is never returned.
				if(body != null)
					return body;
			}
		}
		catch(Exception exception)
		{
		}
		finally
		{
			// The request's own connection manager is shut down once the body is read
			if(cManager != null)
				cManager.shutdown();
		}
		// Every failure ends here: a non-200 status, a null response, a body cut short, a parse
		// error or a short args array. The caller gets either the body or one of these two
		// localized strings, chosen by whether the network is reachable now.
		return !Utilities.isNetworkAvailable(context)?context.getResources().getString(R.string.no_network):context.getResources().getString(R.string.server_error);
	}
	
	/**
	 * Build the POST parameters for the requested API action
	 * @param args action ordinal, email, secret, base64 password, login time, then action specific values
	 */
	private void setRequestParams(String... args)
	{
		// A non-numeric first arg throws NumberFormatException here and ends the request in
		// doInBackground's catch before any pair is added.
		Integer action = Integer.parseInt(args[0]);
		String locale = Locale.getDefault().toString();
		// The server numbering runs one ahead of the enum ordinal: ordinal 0 is sent as ACTION 1,
		// ordinal 5 as 6.
		Integer sendact = action+1;
		// Default params required for all API's
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ACTION.toString(), sendact.toString()));
		// args[1] and args[4] are sent as given; args[2] is never sent and only feeds the hash at
		// the end.
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.EMAILID.toString(), args[1]));
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.LOGINTIME.toString(), args[4]));
		// The default locale string, for example en_US.
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.LOCALE.toString(), locale));
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SW_VER.toString(), Constants.PRODUCT_VERSION));
		// device values
		String deviceID = Utilities.getDeviceID(context);
		// Each device field is added only when present, so some devices send fewer pairs.
		if(deviceID != null)
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICEID.toString(), deviceID));
		if(Build.DEVICE != null)
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_NAME.toString(),  Build.DEVICE));
		if(Build.MODEL != null)
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_MODEL.toString(), Build.MODEL));
		if(Build.VERSION.RELEASE != null) {
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_VER.toString(), Build.VERSION.RELEASE));
			// The OS name is built from the release, so release 4.4 gives Android 4.4.
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_OS_NAME.toString(), "Android "+Build.VERSION.RELEASE));
		}
		// Exactly one DEVICE_TYPE pair is sent, chosen by the tablet flag kept in the session
		// state.
		if(SessionState.getSessionState().getIsTablet()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_TABLET.getValue()));
		}else{
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DEVICE_TYPE.toString(), Constants.DEVICE_OS_TYPE.ANDROID_SMARTPHONE.getValue()));
		}
		
		String base64Password = args[3];
		// A non-empty args[3] is sent with PASSWD_TYPE 1; a null or empty one sends only
		// PASSWD_TYPE 0.
		if(base64Password != null && base64Password.length() > 0) {
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.BASE64_PASSWD.toString(), base64Password));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "1"));
		}else{
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.PASSWD_TYPE.toString(), "0"));
		}
		
		// The chain below picks extra pairs by action and reads fixed indexes from 5 upward, so
		// args must be long enough for the chosen action or an ArrayIndexOutOfBoundsException ends
		// the request.
		if((action == Constants.API_ACTIONS.LOGIN.ordinal()) || (action == Constants.API_ACTIONS.FORGOTPASSWORD.ordinal()) || (action == Constants.API_ACTIONS.GETACCOUNTLIST.ordinal()) || (action == Constants.API_ACTIONS.GETADMINSUBGROUPS.ordinal()) || (action == Constants.API_ACTIONS.GETACCOUNTDETAILS.ordinal()) || (action == Constants.API_ACTIONS.GETRSSFEEDLIST.ordinal())) {
			// these actions need only the default params
		}else if(action == Constants.API_ACTIONS.BOOKMARKLOGIN.ordinal()) {
			// BOOKMARKLOGIN reads its URL from args[6], skipping args[5].
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.URL.toString(), args[6]));
		}else if((action == Constants.API_ACTIONS.SHOWREADER.ordinal()) || (action == Constants.API_ACTIONS.MAKEFAVORITE.ordinal()) || (action == Constants.API_ACTIONS.REMOVEFAVORITE.ordinal())) {
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DOCUMENTID.toString(), args[5]));
		}else if(action == Constants.API_ACTIONS.ADDURL.ordinal()) {
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.URL.toString(), args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ACTUALTITLE.toString(), args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.EDITEDTITLE.toString(), args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FAVORITE.toString(), args[8]));
		}else if(action == Constants.API_ACTIONS.ADDNOTES.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.NOTESTITLE.toString(), args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.NOTESDESCRIPTION.toString(), args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.TAGLIST.toString(), args[7]));
		}else if((action == Constants.API_ACTIONS.ADDTWEETASBOOKMARK.ordinal()) || (action == Constants.API_ACTIONS.ADDRSSFEEDASBOOKMARK.ordinal())) {
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.URL.toString(), args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.TAGLIST.toString(), args[6]));
		}else if((action == Constants.API_ACTIONS.GETSYNCFILELIST.ordinal()) || (action == Constants.API_ACTIONS.GETSYNCFILEVERSIONS.ordinal()))
		{
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCLISTTYPE.toString(),args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(), args[6]));
			
			// Only the file list adds the collaboration id and list type; GETSYNCFILEVERSIONS
			// stops after the directory path.
			if(action == Constants.API_ACTIONS.GETSYNCFILELIST.ordinal())
			{
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(), args[7]));
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FILE_LIST_TYPE.toString(), args[8]));
			}
		}else if((action == Constants.API_ACTIONS.DELETESYNCFILE.ordinal()) || (action == Constants.API_ACTIONS.DOWNLOADSYNCFILE.ordinal()) || (action == Constants.API_ACTIONS.SHARESYNCFILELINK.ordinal()) || (action == Constants.API_ACTIONS.OPENSYNCFILEINVIEWER.ordinal()) || (action == Constants.API_ACTIONS.RENAMESYNCFILEORFOLDER.ordinal()) || (action == Constants.API_ACTIONS.RESTORESYNCFILE.ordinal()))
		{
			// These six actions share the same file fields in args[5] to args[10]; rename, delete
			// and share then add their own.
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(), args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(), args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(), args[8]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_PERM.toString(),  args[9]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISSYNC.toString(),    args[10]));
			
			// Rename reads up to args[12], so it needs 13 entries.
			if(action == Constants.API_ACTIONS.RENAMESYNCFILEORFOLDER.ordinal())
			{
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.NEWSYNCFLNAME.toString(), args[11]));
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.IS_DIR.toString(), args[12]));
			}
			else if(action == Constants.API_ACTIONS.DELETESYNCFILE.ordinal())
			{
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.IS_PERM_DEL.toString(), args[11]));
			}
			else if(action == Constants.API_ACTIONS.SHARESYNCFILELINK.ordinal())
			{
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.IS_DIR.toString(), args[11]));
			}
		}else if((action == Constants.API_ACTIONS.DELETESYNCFOLDER.ordinal()) || (action == Constants.API_ACTIONS.MODIFYCOLLABORATION.ordinal()))
		{
			// Both actions send the file and collaboration fields in args[5] to args[16]; deleting
			// a folder also reads args[17], 18 entries in all.
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(),     args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(),    args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(),    args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(),    args[8]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_PERM.toString(),     args[9]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISSYNC.toString(),       args[10]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISCLBRTD.toString(),     args[11]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLBRTN_ACT.toString(),      args[12]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLBRTD_PATH.toString(),     args[13]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.COLL_OWNER_GRP_ID.toString(), args[14]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLBRTOR_HASH.toString(),    args[15]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLBRTOR_NAMES.toString(),   args[16]));
			
			if(action == Constants.API_ACTIONS.DELETESYNCFOLDER.ordinal())
			{
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.IS_PERM_DEL.toString(),  args[17]));
			}
		}else if(action == Constants.API_ACTIONS.ADDADMINACCOUNT.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ACCOUNT_NAME.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ACCOUNT_EMAIL.toString(),  args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLIENT_MD5PSWD.toString(),  args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DISC_SPACE_ALLOTTED.toString(),  args[8]));
		}else if(action == Constants.API_ACTIONS.ADDUSER.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ACCOUNT_EMAIL.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CLIENT_MD5PSWD.toString(),  args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.GRP_NAME.toString(),  args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DISC_SPACE_ALLOTTED.toString(),  args[8]));
		}else if(action == Constants.API_ACTIONS.SYNCFILEUPLOAD.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(),  args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(),  args[7]));
		}else if(action == Constants.API_ACTIONS.GETSYNCSEARCHRESULT.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.QUERY.toString(),  args[5]));
		}else if(action == Constants.API_ACTIONS.VERIFYCHECKSUM.ordinal()){
			// Checksum verification reads up to args[13], so it needs 14 entries.
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DIRECTORY_ID.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FILE_ID.toString(),  args[6]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.CHECKSUM.toString(),  args[7]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(),  args[8]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(),  args[9]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILESIZE.toString(),  args[10]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_COLID.toString(),  args[11]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFL_PERM.toString(),  args[12]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.FL_ISSYNC.toString(),  args[13]));
		}else if(action == Constants.API_ACTIONS.CREATEFOLDER.ordinal()){
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCDIRPATH.toString(),  args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SYNCFILENAME.toString(),  args[6]));
		}else {
			// Any action not matched above lands here as a paged list, with start and end indexes
			// taken from args[5] and args[6].
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.STARTINDEX.toString(), args[5]));
			this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ENDINDEX.toString(), args[6]));
			if(action == Constants.API_ACTIONS.SEARCHZUKMO.ordinal()){
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.QUERY.toString(), args[7]));
				// PROCESSCOUNT is sent only above 1: "3" adds it, while "1" or "0" leaves it out;
				// a non-numeric value throws and ends the request.
				if(Integer.parseInt(args[8]) > 1) {
					this.params.add(new BasicNameValuePair(Constants.API_PARAMS.PROCESSCOUNT.toString(), args[8]));
				}
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SEARCH_TYPE.toString(), args[9]));
				// When the search type in args[9] equals the INDEX_RSS ordinal, args[10] is also
				// read and sent under the SEARCH_TYPE key.
				if(Integer.parseInt(args[9]) == Constants.SEARCH.INDEX_RSS.ordinal())
					this.params.add(new BasicNameValuePair(Constants.API_PARAMS.SEARCH_TYPE.toString(), args[10]));
			}else if(action == Constants.API_ACTIONS.GETRSSFEEDDETAILS.ordinal()){
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.DOCUMENTID.toString(), args[7]));
			}else if(action == Constants.API_ACTIONS.GETGOGLDOCS.ordinal()){
				this.params.add(new BasicNameValuePair(Constants.API_PARAMS.ADDEDTYPE.toString(), args[7]));
			}
		}
		
		// The time is read once and used both as a sent pair and as hash input, so the two values
		// match.
		String requestTime = Long.toString(Utilities.getCurrentGMTTime());
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.REQUESTTIME.toString(), requestTime));
		
		// The hash covers the email, args[2], the login time, the action name and the request
		// time; it is computed after every other pair is added but takes none of them as input.
		String hashKey = Utilities.getHmacSHA1HashKey(args[1], args[2], args[4], Constants.API_ACTIONS.get(action).toString(), requestTime);
		this.params.add(new BasicNameValuePair(Constants.API_PARAMS.HASHKEY.toString(), hashKey));
	}
	
	/**
	 * Generate http post request
	 * @return HttpPost instance
	 */
	private HttpPost getHttpPostRequest()
	{
		// Posts to the fixed API_URL; getResponse registers only the https scheme, so an http URL
		// would find no scheme and fail.
		HttpPost request = new HttpPost(Constants.API_URL);
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		try
		{
			// Pairs are percent-encoded as UTF-8 form fields in list order, so a value a b&c is
			// sent as a+b%26c.
			UrlEncodedFormEntity urlEncodedEntity = new UrlEncodedFormEntity(this.params, "UTF-8");
			request.setEntity(urlEncodedEntity);
		}
		catch(Exception exception){}
		// If building the entity throws, the request is still returned, with no body.
		return request;
	}
	
	/**
	 * Get response for the corresponding http post request
	 * @param request
	 * @return HttpResponse instance
	 */
	private HttpResponse getResponse(HttpPost request)
	{
		HttpResponse response = null;
		try
		{
			// A new parameter set and connection manager are built on every call rather than
			// shared.
			HttpParams httpParameters = new BasicHttpParams();
			// This timeout bounds the wait for a connection from the manager; the two lines below
			// bound the connect and each read.
			ConnManagerParams.setTimeout(httpParameters, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, connectionTimeout);
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
			// Turns off Nagle buffering so small request writes go out at once.
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			// system trust store and default hostname verification
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
	        // Only https is registered, on the port parsed from PORT_NUMBER; a non-numeric port
	        // throws here and the method returns null.
	        schemeRegistry.register(new Scheme("https", sf, Integer.parseInt(Constants.PORT_NUMBER)));

	        // Kept in the field so doInBackground can shut it down after the body is read;
	        // shutting it down here would close the stream before it is read.
	        cManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(cManager, httpParameters);
			response = httpClient.execute(request);
		}
		catch(Exception exception){}
		// null covers timeouts and connection or TLS errors; doInBackground then fails on
		// getStatusLine and falls back.
		return response;
	}
	
	/**
	 * get InputStream from HttpResponse
	 * @param response
	 * @return InputStream object
	 */
	private InputStream getResponseInputStream(HttpResponse response)
	{
		InputStream inputStream = null;
		try
		{
			HttpEntity entity = response.getEntity();
			// A response with no entity leaves this null, which makes the later read fail and the
			// body come back null.
			inputStream = entity.getContent();
		}
		catch(Exception exception){}
		return inputStream;
		
	}
	
	/**
	 * read response text from the input stream
	 * @param inputStream
	 * @return response text, or null when the read fails partway
	 */
	private String readDataFromInputStream(InputStream inputStream)
	{
		// Collects the whole body in memory before returning it.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] arrBytes = new byte[bufferSize];
		int readBytes;
		// Turns true only when the loop reaches end of stream, so a null stream or a mid-read
		// error yields null.
		boolean complete = false;
		try
		{
			// Reads in 4096-byte chunks until end of stream. A read error leaves the body
			// incomplete.
			while((readBytes = inputStream.read(arrBytes)) != -1)
			{
				// Writes only the bytes just read, since the last chunk is usually shorter than
				// 4096.
				content.write(arrBytes, 0, readBytes);
			}
			complete = true;
		}
		catch(Exception exception){}
		try
		{
			// Both streams are closed whether or not the read finished; a close error is ignored
			// and does not change the result.
			inputStream.close();
			content.close();
		}
		catch(Exception exception){}
		// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
		return complete ? new String(content.toByteArray()) : null;
	}
}
