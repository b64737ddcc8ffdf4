package atg.rest.client;

import atg.core.net.URLUtils;
import atg.rest.client.beans.IntrospectionException;
import atg.rest.client.beans.IntrospectorServiceProvider;
import atg.rest.client.beans.PropertyDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to manage a session with a Dynamo server.
 */
public class RestSession {
	//-------------------------------------
	// CLASS VERSION
	//-------------------------------------
	public static String CLASS_VERSION = "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestSession.java#2 $$Change: 890096 $";
	
	//-------------------------------------
	// Constants
	//-------------------------------------
	private static String PUSH_REALM_PARAM_NAME = "pushRealm";
	private static String PUSH_SITE_PARAM_NAME = "pushSite";
	private static String QUESTION_MARK = "?";
	private static String AMPERSAND = "&";
	private static String EQUALS = "=";
	private static String JSESSIONID = "JSESSIONID";
	//-------------------------------------
	// Enumerated Format
	//-------------------------------------
	public enum FORMAT {
		UNKNOWN,
		JSON,
		XML;
	}
	
	public enum PARTITION {
		SITE,
		PROFILE_REALM;
	}
  /**
   * Results are tracked weakly. When a result becomes unreachable, its reference lands in this
   * queue, and its connection is closed later.
   */
  private ReferenceQueue<RestResult> mWeakRestResultReferenceQueue = new ReferenceQueue<RestResult>();
  private ThreadLocal<ConnectionAwareWeakReference<RestResult>> mConnAwareRestResultWeakRefThreadLocal = new ThreadLocal<ConnectionAwareWeakReference<RestResult>>();
	//-------------------------------------
	// Instance Variables
	//-------------------------------------
	//This returns the connection of the last result created on the current thread
	HttpURLConnection getConnection(){
  	// Returns null when this thread has made no request yet or when its last result has already
  	// been collected.
  	HttpURLConnection connection = null;
		if (mConnAwareRestResultWeakRefThreadLocal != null) {
      ConnectionAwareWeakReference<RestResult> restResultWeakRef = mConnAwareRestResultWeakRefThreadLocal.get();
      if (restResultWeakRef != null) {
        RestResult restResult = restResultWeakRef.get();
        if (restResult != null) {
          connection = restResult.getConnection();
        }
      }
    }
		return connection;
	}
	
	//This is the host for the server.
	private String mHost = "localhost";
	public String getHost() {
		return mHost;
	}
	public void setHost(String pHost) {
		this.mHost = pHost;
	}

	//This is the port for the server.
	private int mPort = 80;
	public int getPort() {
		return mPort;
	}
	public void setPort(int pPort) {
		this.mPort = pPort;
	}

	//This is the username for logging in
	private String mUsername = null;
	public String getUsername() {
		return mUsername;
	}
	public void setUsername(String pUsername) {
		this.mUsername = pUsername;
	}
	
	//This is the password for logging in
	private String mPassword = null;
	private String mPartitionId;
	private PARTITION mPartitionType;

	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String pPassword) {
		this.mPassword = pPassword;
	}
	
	public void setPartitionId(String pPartitionId){
	  this.mPartitionId = pPartitionId;
	}
	public String getPartitionId(){
    return mPartitionId;
  }
	public void setPartitionType(PARTITION pPartitionType){
    this.mPartitionType = pPartitionType;
  }
  public PARTITION getPartitionType(){
    return mPartitionType;
  }
  
	
	//This is the scheme to access the server
	//It is http by default
	private String mScheme = "http";
	public String getScheme() {
		return mScheme;
	}
	public void setScheme(String pScheme) {
		this.mScheme = pScheme;
	}

	//This is the context root for accessing the REST servlet.
	//It is "/rest" by default, but can be different if the overall 
	//context root is something other than "/".
	private String mRestContextRoot = "/rest";
	public String getRestContextRoot() {
		return mRestContextRoot;
	}
	public void setRestContextRoot(String pRestContextRoot) {
		this.mRestContextRoot = pRestContextRoot;
	}

	//This determines whether to use the internal profile form handler (if true)
	//or the UserProfiling ProfileServices for login/logout.
	private boolean mUseInternalProfileForLogin = false;
	public boolean isUseInternalProfileForLogin() {
		return mUseInternalProfileForLogin;
	}
	public void setUseInternalProfileForLogin(boolean pUseInternalProfileForLogin) {
		this.mUseInternalProfileForLogin = pUseInternalProfileForLogin;
	}
	
	//This will determine whether to use HTTPS for login.
	private boolean mUseHttpsForLogin = true;
	public boolean isUseHttpsForLogin() {
		return mUseHttpsForLogin;
	}
	public void setUseHttpsForLogin(boolean pUseHttpsForLogin) {
		this.mUseHttpsForLogin = pUseHttpsForLogin;
		
		// Turning HTTPS on or off also switches the scheme. A scheme set earlier is therefore
		// replaced.
		if(pUseHttpsForLogin){
			setScheme("https");
		}
		else{
			setScheme("http");
		}
	}
	
	
	//If not null, then the session has a current user logged in.
	private String mUserId = null;
	public String getUserId() {
		return mUserId;
	}
	protected void setUserId(String pUserId) {
		this.mUserId = pUserId;
	}
	
	//This will force the session to resend the cookie back to the server
	private boolean mResendCookie = false;
	public boolean isResendCookie() {
		return mResendCookie;
	}
	public void setResendCookie(boolean pResendCookie) {
		this.mResendCookie = pResendCookie;
	}
	
	//These are the cookie fields that will be sent back to the server
	private Set<String> mCookieFields;
	public void setCookieFields(Set<String> pCookieFields) {
		this.mCookieFields = pCookieFields;
	}
	public Set<String> getCookieFields() {
		return mCookieFields;
	}
	
	//This keeps track of the current session id
	private String mSessionId = null;
	public String getSessionId() {
		return mSessionId;
	}
	public void setSessionId(String pSessionId) {
		this.mSessionId = pSessionId;
	}
	
	//This determines which encoding to use for the text.
	//The default is UTF-8.
	private String mEncoding = "UTF-8";
	public String getEncoding() {
		return mEncoding;
	}
	public void setEncoding(String pEncoding) {
		this.mEncoding = pEncoding;
	}
	
	//This keeps track of the input format as determined by the
	//Dynamo Configuration defaultInputCustomizer
	private FORMAT mInputFormat = FORMAT.UNKNOWN;
	public FORMAT getInputFormat() {
		return mInputFormat;
	}
	public void setInputFormat(FORMAT pInputFormat) {
		this.mInputFormat = pInputFormat;
	}
	
	//This keeps track of the output format as determined by the
	//Dynamo Configuration defaultOutputCustomizer
	private FORMAT mOutputFormat = FORMAT.UNKNOWN;
	public FORMAT getOutputFormat() {
		return mOutputFormat;
	}
	public void setOutputFormat(FORMAT pOutputFormat) {
		this.mOutputFormat = pOutputFormat;
	}
	
	//This keeps track of the session confirmation number if there
	//is one
	private String mSessionConfirmationNumber = "";
	private String getSessionConfirmationNumber() {
		return mSessionConfirmationNumber;
	}
	private void setSessionConfirmationNumber(String pSessionConfirmationNumber) {
		this.mSessionConfirmationNumber = pSessionConfirmationNumber;
	}
	
	//-------------------------------------
	// Static methods
	//-------------------------------------
	/**
	 * This will create an instance of the session.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @param pUsername  The username or loginName for logging into the Dynamo server
	 * @param pPassword  The password to use to login to the Dynamo server
	 * @return  The created RestSession object
	 */
	public static RestSession createSession(String pHost, int pPort, String pUsername, String pPassword){
		return new RestSession(pHost, pPort, pUsername, pPassword);
	}
	
	/**
	 * This will create an instance of the session.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @param pUsername  The username or loginName for logging into the Dynamo server
	 * @param pPassword  The password to use to login to the Dynamo server
	 * @return  The created RestSession object
	 */
	public static RestSession createSession(String pHost, int pPort, String pUsername, String pPassword, PARTITION pPartitionType, String pPartitionId){
		return new RestSession(pHost, pPort, pUsername, pPassword, pPartitionType, pPartitionId);
	}
	
	/**
	 * This will create an instance of the session.  This will not establish a login
	 * session if it is used with the parameterless login.  It will only be used
	 * to access non-Dynamo-login-secured calls.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @return  The created RestSession object
	 */
	public static RestSession createSession(String pHost, int pPort){
		return new RestSession(pHost, pPort);
	}
	/**
	 * This will create an instance of the session.  This will not establish a login
	 * session if it is used with the parameterless login.  It will only be used
	 * to access non-Dynamo-login-secured calls.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @return  The created RestSession object
	 */
	public static RestSession createSession(String pHost, int pPort,PARTITION pPartitionType, String pPartitionId){
    return new RestSession(pHost, pPort,pPartitionType,pPartitionId);
  }
	/**
	 * Simple Constructor
	 */
	RestSession(){
		
	}
	
	/**
	 * This will create an instance of the session.  This will not establish a login
	 * session if it is used with the parameterless login.  It will only be used
	 * to access non-Dynamo-login-secured calls.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 */
	RestSession(String pHost, int pPort){
		this();
		setHost(pHost);
		setPort(pPort);
	}
	RestSession(String pHost, int pPort,PARTITION pPartitionType, String pPartitionId){
    this();
    setHost(pHost);
    setPort(pPort);
    setPartitionType(pPartitionType);
    setPartitionId(pPartitionId);
  }
	
	/**
	 * This will create an instance of the session.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @param pUsername  The username or loginName for logging into the Dynamo server
	 * @param pPassword  The password to use to login to the Dynamo server
	 */
	RestSession(String pHost, int pPort, String pUsername, String pPassword){
		this(pHost, pPort);
		setUsername(pUsername);
		setPassword(pPassword);
	}
	/**
	 * This will create an instance of the session.
	 * @param pHost  The host name of the Dynamo server
	 * @param pPort  The port number of the Dynamo application
	 * @param pUsername  The username or loginName for logging into the Dynamo server
	 * @param pPassword  The password to use to login to the Dynamo server
	 */
	RestSession(String pHost, int pPort, String pUsername, String pPassword, PARTITION pPartitionType, String pPartitionId ){
	  this(pHost, pPort,pPartitionType, pPartitionId);
    setUsername(pUsername);
    setPassword(pPassword);
  }
	
	//-------------------------------------
	// Session Methods
	//-------------------------------------
	
	/**
	 * This will login to the Dynamo server using the "loginUser" via REST.
	 * @param pUsername  The username or loginName for logging into the Dynamo server
	 * @param pPassword  The password to use to login to the Dynamo server
	 * @return  The internal profile ID of the user that is logged in if successful
	 * @throws RestClientException  If an existing user is already logged in, or
	 * if the "loginUser" login is unsuccessful
	 */
	public synchronized String login(String pUsername, String pPassword) throws RestClientException{
		setUsername(pUsername);
		setPassword(pPassword);
		return login();
	}
	
	/**
	 * This will login to the Dynamo server using the "loginUser" via REST using
	 * the username and password provided during creation of this session.
	 * @return  The internal profile ID of the user that is logged in if successful
	 * @throws RestClientException  If an existing user is already logged in, or
	 * if the "loginUser" login is unsuccessful
	 */
	public synchronized String login() throws RestClientException{
		// Logging in requires that no user id be set. A session id is obtained first if there is
		// none.
		if(!RestClientUtils.isBlank(getUserId())){
			throw new RestClientException(Messages.getString("RestSession.AlreadyLoggedIn") + " " + getUserId()); //"Already logged in as user "
		}
		if(RestClientUtils.isBlank(getSessionId())){
			startSession();
		}
		
		String hostString = getHostString();
		StringBuffer buf = new StringBuffer(hostString);
		
	 Map<String, Object> params = new HashMap<String, Object>();
		// The two login services expect different parameter names: value.login and value.password,
		// or arg1 and arg2.
		if(isUseInternalProfileForLogin()){
			params.put("value.login", getUsername());
			params.put("value.password", getPassword());
			buf.append(getRestContextRoot()).append("/bean").append("/atg/userprofiling/InternalProfileFormHandler/login");
		}
		else{
			params.put("arg1", getUsername());
			params.put("arg2", getPassword());
			buf.append(getRestContextRoot()).append("/bean").append("/atg/userprofiling/ProfileServices/loginUser");
		}
		params.put("atg-rest-output", "json");
		
		RestResult result = createHttpRequest(buf.toString(), params, null, "POST");
		
		try {
			JSONObject json = new JSONObject(result.readInputStream());
			// The profile id is read from "atgResponse". On a parse or read failure the user id is
			// left unset and an exception is thrown.
			setUserId(json.getString("atgResponse"));
		}
		catch (JSONException e) {
			throw new RestClientException(Messages.getString("RestSession.LoginUnsuccessful"), e); //"Login was unsuccessful"
		}
		catch (IOException e) {
			throw new RestClientException(Messages.getString("RestSession.LoginUnsuccessful"), e); //"Login was unsuccessful"
		}
		
		return getUserId();
	} //login()
	
 	public synchronized void startSession() throws RestClientException{
		// A session counts as started once a confirmation number is held. This is cleared only by
		// logout.
		if(!RestClientUtils.isBlank(getSessionConfirmationNumber())){
			throw new RestClientException(Messages.getString("RestSession.AlreadyLoggedIn") + " " + getUserId()); //"Already logged in as user "
		}
		String hostString = getHostString();
		
		//Get Session Confirmation number
		StringBuffer buf = new StringBuffer(hostString);
		RestResult result = null;
		Map<String, Object> params = new HashMap<String, Object>();
		buf = new StringBuffer(hostString);
		params.put("atg-rest-output", "json");
		buf.append(getRestContextRoot()).append("/bean").append("/atg/rest/SessionConfirmation/sessionConfirmationNumber");
		result = createHttpRequest(buf.toString(), params, "GET");
		
		try {
			JSONObject json = new JSONObject(result.readInputStream());
			String sessionConfNumber = json.getString("sessionConfirmationNumber");
			// A blank confirmation number is not stored, so startSession can be called again.
			if(!RestClientUtils.isBlank(sessionConfNumber)){
				setSessionConfirmationNumber(sessionConfNumber);
			}
		}
		catch (JSONException e) {
			// Every failure in startSession calls logout first, so the session does not keep a
			// partly started state.
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataGettingSessionConfNumber"), e); //"Bad return data from Dynamo trying to get the session confirmation number."
		}
		catch (IOException e) {
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataGettingSessionConfNumber"), e); //"Bad return data from Dynamo trying to get the session confirmation number."
		}
		
		//Get the output format
		buf = new StringBuffer(hostString);
		params.clear();		
		params.put("atg-rest-output", "json");
		buf.append(getRestContextRoot()).append("/bean").append("/atg/rest/Configuration/defaultOutputCustomizer/format");
		result = createHttpRequest(buf.toString(), params, "GET");
		
		try {
			JSONObject json = new JSONObject(result.readInputStream());
			String outputFormat = json.getString("format");
			// Format strings other than xml or json leave the format unchanged.
			if(outputFormat.equalsIgnoreCase("xml")){
				setOutputFormat(FORMAT.XML);
			}
			else if(outputFormat.equalsIgnoreCase("json")){
				setOutputFormat(FORMAT.JSON);
			}
		}
		catch (JSONException e) {
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataDeterminingOutputFormat"), e); //"Bad return data from Dynamo trying to determine the output format."
		}
		catch (IOException e) {
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataDeterminingOutputFormat"), e); //"Bad return data from Dynamo trying to determine the output format."
		}

		//Get the input format
		buf = new StringBuffer(hostString);
		buf.append(getRestContextRoot()).append("/bean").append("/atg/rest/Configuration/defaultInputCustomizer/format");
		// This reuses params from the output-format request, so it still asks for JSON output.
		result = createHttpRequest(buf.toString(), params, "GET");
		
		try {
			JSONObject json = new JSONObject(result.readInputStream());
			String inputFormat = json.getString("format");
			if(inputFormat.equalsIgnoreCase("xml")){
				setInputFormat(FORMAT.XML);
			}
			else if(inputFormat.equalsIgnoreCase("json")){
				setInputFormat(FORMAT.JSON);
			}
		}
		catch (JSONException e) {
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataDeterminingInputFormat"), e); //"Bad return data from Dynamo trying to determine the input format."
		}
		catch (IOException e) {
			logout();
			throw new RestClientException(Messages.getString("RestSession.BadReturnDataDeterminingInputFormat"), e); //"Bad return data from Dynamo trying to determine the input format."
		}
	}
	
  private boolean updateSessionId(){
	  HttpURLConnection connection = getConnection();
    if (connection != null) {
      Map<String, List<String>> headerFields = connection.getHeaderFields();
      List<String> cookies = headerFields.get("Set-Cookie");
      if (cookies !=null) {
        Iterator<String> iter = cookies.iterator();
        while (iter.hasNext()) {
          String cookie = iter.next();
          String[] cookieFields = cookie.split(";");
          // Only the part before the first ';' of each Set-Cookie header is used. The cookie name
          // must equal JSESSIONID, ignoring case, and the whole "JSESSIONID=value" pair is stored,
          // so it can be sent back unchanged in the Cookie header.
          if (cookieFields[0].toUpperCase().contains(JSESSIONID)) {
            String[] jsessionCookie = cookieFields[0].split(EQUALS);
            if (jsessionCookie[0].trim().equalsIgnoreCase(JSESSIONID)) {
              if (RestClientUtils.isBlank(getSessionId()) || !getSessionId().equals(cookie)) {
                setSessionId(cookieFields[0]);
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }
  /**
   * This will logout the current user.
   * @return  The result of the logout operation.
   * @throws RestClientException  If an error occurs during the logout.
   */
  public synchronized RestResult logout() throws RestClientException{
    RestResult result = null;
    try {
      // The logout request is sent only when a user is logged in. Without one, null is returned.
      if (!RestClientUtils.isBlank(getUserId())) {
        StringBuffer buf = new StringBuffer(getHostString());
        if (isUseInternalProfileForLogin()) {
          buf.append(getRestContextRoot()).append("/bean").append("/atg/userprofiling/InternalProfileFormHandler/logout");
        } else {
          buf.append(getRestContextRoot()).append("/bean").append("/atg/userprofiling/ProfileServices/logoutUser");
        }

        result = createHttpRequest(buf.toString(), null, "POST");
      }
    } finally {
      // The finally block always disconnects this thread's last connection and resets all session
      // state, even when the logout request throws.
      HttpURLConnection connection = getConnection();
      if (connection !=null) {
        connection.disconnect();
      }
      
      setUserId(null);
      setSessionId(null);
      setSessionConfirmationNumber("");
      setOutputFormat(FORMAT.UNKNOWN);
      setInputFormat(FORMAT.UNKNOWN);
    }

    return result;
  }
  /**
   * This will clear the orphaned connections created yet no longer used or 
   * referenced.
   */
  protected void clearOrphanedConnections()
  {
    Reference<? extends RestResult> restResultRef = null;
    
    // Drains every reference the collector has queued. Each result that is no longer referenced
    // has its connection disconnected, and references whose result is still reachable are skipped.
    do {
      restResultRef = mWeakRestResultReferenceQueue.poll();
      if (restResultRef != null) {
        RestResult restResult = restResultRef.get();
        if (restResult == null) {
          HttpURLConnection orphanedConnection = ((ConnectionAwareWeakReference<RestResult>)restResultRef).getConnection();
          if (orphanedConnection != null) {
            orphanedConnection.disconnect();
          }
        }
      }
    } while(restResultRef != null);
  }
	
	//-------------------------------------
	// Helper Methods
	//-------------------------------------
	/**
	 * This will create an HTTPUrlConnection using the objects passed in.  This will return a live reqeust, not a stale object like the RestResult.
	 * @param pURL  The URL to access
	 * @param pParams  The parameters to send.  Can be JSON, XML, or a Map
	 * @param pMethodType  The method type for the request (GET, POST, PUT, DELETE)
	 * @return  The created HttpURLConnection object
	 * @throws RestClientException  If there is an error during the request
	 * @throws IOException  If the connection fails
	 */
	protected HttpURLConnection createHttpConnection(String pURL, Object pParams, String pMethodType) throws RestClientException, IOException{
	  // Orphaned connections are released before every new connection, so leaks are bounded by the
	  // time between requests.
	  clearOrphanedConnections();
		String paramString = convertToParameterString(pParams, pMethodType);
		// The URL is converted before the parameter string is added, since its values are already
		// URL-encoded and must not be encoded twice.
		pURL = RestClientUtils.urlToPunycode(pURL);
		// Only GET and DELETE carry parameters in the query string. For example, "/x" plus "a=1"
		// becomes "/x?a=1", and "/x?b=2" plus "a=1" becomes "/x?b=2&a=1".
		if((pMethodType.equalsIgnoreCase("GET") || pMethodType.equalsIgnoreCase("DELETE")) && !RestClientUtils.isBlank(paramString)){
			StringBuffer buf = new StringBuffer(pURL);
			buf.append((pURL.indexOf('?') == -1) ? '?' : '&');
			buf.append(paramString);
			pURL = buf.toString();
		}
		
		URL url = new URL(pURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(pMethodType);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		// Redirects are not followed, so a redirect response comes back to the caller rather than
		// a different resource.
		connection.setInstanceFollowRedirects(false);
		
		//The cookie is built from the saved cookie fields (if the resendCookie
		//flag is set), followed by the current sessionId if there is one.
		StringBuilder cookie = new StringBuilder();
		
		
		// The Cookie header is the saved fields, each followed by ';', then the session id. For
		// example, {"a=1"} and "JSESSIONID=xyz" give "a=1;JSESSIONID=xyz". The header is set even
		// when it is empty.
		if(isResendCookie() && getCookieFields()!=null && getCookieFields().size()>0){
			Iterator<String> iter = getCookieFields().iterator();
			while (iter.hasNext()) {
				String field = iter.next();
				cookie.append(field).append(";");
			}
		}
		
		if(!RestClientUtils.isBlank(getSessionId())){
			cookie.append(getSessionId());
		}
		
		connection.setRequestProperty("Cookie", cookie.toString());
		
		if(pMethodType.equalsIgnoreCase("POST") || pMethodType.equalsIgnoreCase("PUT")){
			StringBuffer buf = new StringBuffer();
			// JSON and XML bodies are sent as a single multipart part named "arguments". The
			// boundary is built from three random longs in base 36, which makes a collision with
			// the body text unlikely.
			if(pParams instanceof JSONObject || pParams instanceof Document){
				String boundary = Long.toString(mRandom.nextLong(), 36)
						+Long.toString(mRandom.nextLong(), 36)
						+Long.toString(mRandom.nextLong(), 36);
				
				buf.append("--").append(boundary).append("\r\n");
				buf.append("Content-Disposition: form-data; name=\"arguments\"\r\n");
				buf.append("Content-type: application/" + (pParams instanceof JSONObject ? "json" : "xml")+"\r\n");
				buf.append("\r\n");
				buf.append(paramString);
				buf.append("\r\n");
				buf.append("--").append(boundary).append("--");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
			}
			else if(pParams instanceof Map){
				buf.append(paramString);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			
			byte[] body = buf.toString().getBytes(getEncoding());
			connection.setRequestProperty("Content-Length", Long.toString(body.length));

			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.flush();
		}
		
		// The call has no effect when getOutputStream has already opened the connection for POST
		// or PUT.
		connection.connect();
		return connection;
	} //createHttpConnection
	
	/**
	 * This will read the result of the HTTP Connection back from the server
	 * @param pURL  The URL to access
	 * @param pParams  The parameters to send
	 * @param pMethodType  The method type for the request (GET, POST, PUT, DELETE)
	 * @return  The RestResult of the call
	 * @throws RestClientException  If there is an error during the request
	 */
	public RestResult createHttpRequest(String pURL, Map<String, Object> pParams, String pMethodType) throws RestClientException{
		return createHttpRequest(pURL, pParams, null, pMethodType);
	}
	/**
	 * This will read the result of the HTTP Connection back from the server
	 * @param pURL  The URL to access
	 * @param pParams  The parameters to send
	 * @param pArguments  The array of objects to set into the argument parameters
	 * @param pMethodType  The method type for the request (GET, POST, PUT, DELETE)
	 * @return  The result of the call
	 * @throws RestClientException  If there is an error during the request
	 */
	public RestResult createHttpRequest(String pURL, Map<String, Object> pParams, Object[] pArguments, String pMethodType) throws RestClientException{
	  RestResult oldRestResult = null;
    // Closes the previous result created on this thread before starting a new request, so a thread
    // should finish reading one result before it issues the next request.
    ConnectionAwareWeakReference<RestResult> restResultWeakRef = mConnAwareRestResultWeakRefThreadLocal.get();
    
    if (restResultWeakRef != null) {
      oldRestResult = restResultWeakRef.get();
      if (oldRestResult != null)
      {
        oldRestResult.close();
      }
    }
    
	  RestResult newRestResult = null;
		HttpURLConnection connection = null;
		try{
		  //If there is a partition id, then we will want to add the pushRealm or pushSite parameter to the URL.
		  if (getPartitionId() != null)
		  {
		    String sepChar = QUESTION_MARK;
		    if (pURL.indexOf(QUESTION_MARK) != -1) {
          sepChar = AMPERSAND;
		    }
		    String partitionType = null;
		    if (getPartitionType() == PARTITION.PROFILE_REALM) {
		      partitionType = PUSH_REALM_PARAM_NAME;
		    } else {
          partitionType = PUSH_SITE_PARAM_NAME;
		    }
		    // This runs before the query parameters are added, so createHttpConnection sees the
		    // '?' and joins its own parameters with '&'.
		    pURL = pURL + sepChar + partitionType + EQUALS + getPartitionId();
		  }
		  
			Object paramObj = packageParameters(pParams, pArguments, pMethodType);
			connection = createHttpConnection(pURL, paramObj, pMethodType);
			
			//Create the result object
			newRestResult = RestResult.create(this, connection);
	    
	    //save a weak reference to the new result in the thread local, so that we can release the connection should there be "leaks"
      ConnectionAwareWeakReference<RestResult> weakRestResultReference = new ConnectionAwareWeakReference<RestResult>(newRestResult, mWeakRestResultReferenceQueue, connection);
      // The thread-local keeps only a weak reference to the newest result. Once the caller drops
      // that result and it is collected, the reference reaches the queue, and
      // clearOrphanedConnections can still disconnect its connection.
      mConnAwareRestResultWeakRefThreadLocal.set(weakRestResultReference);

			//Look for cookies to return to the server
			connection.getInputStream(); //This is necessary to cause the map to be populated with the headers
			
			updateSessionId();
		}
		catch(IOException e){
		  // When the connection was never created, there is no response to inspect, so the
		  // exception is wrapped as is.
		  if (connection == null) {
		    throw new RestClientException(e);
		  }
		  try {
		    // A 410 response is not treated as an error: no exception is thrown and the result
		    // created above is returned. Any other status is reported with the server's response
		    // message added to the original message.
		    if(connection.getResponseCode() != HttpURLConnection.HTTP_GONE){
	        IOException ioe = new IOException(connection.getResponseMessage()+" "+e.getMessage());
	        ioe.setStackTrace(e.getStackTrace());
	        throw new RestClientException(ioe);
		    }
		  } catch (IOException ee) {
        // If the status itself cannot be read, the original exception is wrapped rather than the
        // second one.
        throw new RestClientException(e);
		  }
	  }
		
		return newRestResult;
	} //createHttpRequest
	
	private Random mRandom = new Random();
	
	/**
	 * This will package the parameters into a single context object based on the
	 * input mechanism customizations.
	 * @param pParams  The parameters to send
	 * @param pArguments  The array of objects to set into the argument parameters
	 * @param pMethodType  The method type for the request (GET, POST, PUT, DELETE)
	 * @return  The formatted parameter object
	 * @throws RestClientException  If there is an error during the packaging operation
	 */
	@SuppressWarnings("unchecked")
	protected Object packageParameters(Map<String, Object> pParams, Object[] pArguments, String pMethodType) throws RestClientException{
		if(pParams == null){
			pParams = new HashMap<String, Object>();
		}
		
		FORMAT inputFormat = getInputFormat();
		// An "atg-rest-input" parameter overrides the session's input format for this call only.
		// Any value other than json or xml falls back to UNKNOWN.
		String input = (String) pParams.get("atg-rest-input");
		
		//If the input format is being forced, switch it to this format.		
		if(!RestClientUtils.isBlank(input)){
			if(input.equalsIgnoreCase("json")){
				inputFormat = FORMAT.JSON;
			}
			else if(input.equalsIgnoreCase("xml")){
				inputFormat = FORMAT.XML;
			}
			else{
				//If we were unable to specifically determine the input format,
				//then we should know to look for primitive types in our
				//argument array, and to base our formatting on our conversion
				//needs later based on input/output formatting.
				inputFormat = FORMAT.UNKNOWN;
			}
		}

		// With an UNKNOWN input format, parameters travel as a Map. On a new or logged-out session
		// the input format is UNKNOWN, so the requests made by startSession take this path.
		if(inputFormat == FORMAT.UNKNOWN){
			Map<String, Object> params = new HashMap<String, Object>();
			
			// POST requests always carry the session confirmation number. It is an empty string
			// until startSession obtains one.
			if(pMethodType.equalsIgnoreCase("POST")){
				params.put("_dynSessConf", getSessionConfirmationNumber());
			}
			
			//Set all of the arguments
			for(int i=1; pArguments != null && i<=pArguments.length; i++){
				//Put the primitives through the type conversion.
				params.put("arg" + i, convertType(pArguments[i-1], inputFormat));
			}
			
			//Copy all of the map contents to the parameters
			Iterator<String> iter = pParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// A caller parameter that reuses a generated name such as "arg1" or "_dynSessConf"
				// is rejected rather than overwritten.
				if(params.containsKey(key)){
					throw new RestClientException(Messages.getString("RestSession.ParameterNameCollision") + " "+ key + ":"+params.get(key).toString()); //"Parameter name collision between the parameter name "+key+" and the constructed internal parameter name"
				}
				params.put(key, convertType(pParams.get(key), inputFormat));
			}
			return params;
		}
		
		if(inputFormat == FORMAT.JSON){
			JSONObject json = new JSONObject();
			try {
				
				if(pMethodType.equalsIgnoreCase("POST")){
					json.put("_dynSessConf", getSessionConfirmationNumber());
				}
				
				//Copy all of the arguments
				for(int i=1; pArguments != null && i<=pArguments.length; i++){
					//Put the primitives through the type conversion.
					json.put("arg" + i, convertType(pArguments[i-1], inputFormat));
				}
				
				//Copy all of the map contents to the parameters
				Iterator<String> iter = pParams.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if(json.has(key)){
						throw new RestClientException(Messages.getString("RestSession.ParameterNameCollision") + " "+ key + ":" + json.get(key).toString()); //"Parameter name collision between the parameter name "+key+" and the constructed internal parameter name"
					}
					json.put(key, convertType(pParams.get(key), inputFormat));
				}
				return json;
			}
			catch (JSONException e) {
				throw new RestClientException(e);
			}
			
		}
		
		if(inputFormat == FORMAT.XML){
			Document xml = DocumentHelper.createDocument();
			Element root = DocumentHelper.createElement("parameters");
			xml.add(root);

			if(pMethodType.equalsIgnoreCase("POST")){
				Element parameterElement = root.addElement("_dynSessConf");
				parameterElement.setText(getSessionConfirmationNumber());
			}

			//Set all of the arguments
			for (int i=1; pArguments != null && i<=pArguments.length; i++) {
				Element parameterElement = root.addElement("arg" + i);
				Object convertedValue = convertType(pArguments[i-1], inputFormat);
				
				//If we got a converted value back as a string, then simply set the text for the
				//element.  Otherwise, we got a document back, and we will want to set the arguments
				//from the root of that object just into the resulting element.
				if(convertedValue instanceof String){
					parameterElement.setText(convertedValue.toString());
				}
				else if(convertedValue instanceof Element){
					Iterator children = ((Element) convertedValue).elements().iterator();
					while (children.hasNext()) {
						Element child = (Element) children.next();
						parameterElement.add((Element) child.detach());
					}
				}
			}
			
			//Copy all of the map contents to the parameters
			Iterator<String> iter = pParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// The key is used as an XPath relative to root, so a plain name finds an earlier
				// element with that name.
				if(root.selectSingleNode(key) != null){
					throw new RestClientException(Messages.getString("RestSession.ParameterNameCollision") + " "+ key + ":" + root.selectSingleNode(key).getText()); //"Parameter name collision between the parameter name "+key+" and the constructed internal parameter name"
				}
				Element parameterElement = root.addElement(key);
				Object convertedValue = convertType(pParams.get(key), inputFormat);
				if(convertedValue instanceof String){
					parameterElement.setText(convertedValue.toString());
				}
				else if(convertedValue instanceof Element){
					Iterator children = ((Element) convertedValue).elements().iterator();
					while (children.hasNext()) {
						Element child = (Element) children.next();
						parameterElement.add((Element) child.detach());
					}
				}
			}
			return xml;
		}

		throw new RestClientException(Messages.getString("RestSession.UnknownInputFormatType") + " "+inputFormat); //"Unknown input format type "
	} //packageParameters
	
	private String convertContainerToString(Object pContainer) throws RestClientException{
		if(pContainer instanceof Node){
			StringWriter sw = null;
			XMLWriter xmlWriter = null;
			
			try {
				sw = new StringWriter();
				xmlWriter = new XMLWriter(sw);
				xmlWriter.write((Node) pContainer);
				xmlWriter.flush();
			}
			catch (IOException e) {
				throw new RestClientException(e);
			}
			finally{
				try {
					if(xmlWriter!=null){
						xmlWriter.close();
					}
				}
				catch (IOException e) {
				}
			}
			
			return sw.toString();
		}
		else if(pContainer instanceof JSONObject){
			try {
				// JSON containers are written indented by 2 spaces. Nodes are written as XML text.
				// Anything else uses toString.
				return ((JSONObject)pContainer).toString(2);
			}
			catch (JSONException e) {
				throw new RestClientException(e);
			}
		}
		return pContainer.toString();
	}
	/**
	 * This will convert a Java dataType into a string, or into a JSON or XML
	 * container for arrays and other objects.
	 * @param pValue  The object to convert
	 * @param pFormat  The format of the output that we are targeting
	 * @return  The resulting object converted from pValue
	 * @throws RestClientException  If the object cannot be converted
	 */
	Object convertType(Object pValue, FORMAT pFormat) throws RestClientException{
		//Null is passed on as a marker string
		if(pValue == null){
			// A null value is sent as this marker string, because an empty value could not be told
			// apart from null.
			return "atg-rest-null";
		}

		//If we have a string or a primitive, then return a string containing it
		if(pValue instanceof String){
			return pValue;
		}
		Class<?> cls = pValue.getClass();
		if(Number.class.isAssignableFrom(cls) 
		|| Character.class.isAssignableFrom(cls)
		|| Boolean.class.isAssignableFrom(cls)
		|| Byte.class.isAssignableFrom(cls)){
			return pValue.toString();
		}
		
		if(Date.class.isAssignableFrom(cls)){
			synchronized (sDateFormat) { //We need to synchronize this since DateFormat is not thread-safe
				return sDateFormat.format((Date)pValue);
			}
		}
		
		if(pValue instanceof Class){
			return ((Class<?>) pValue).getName();
		}
		
		if(Collection.class.isAssignableFrom(cls)){
			return convertCollectionType(pValue, pFormat);
		}
		
		if(Map.class.isAssignableFrom(cls)){
			return convertMapType(pValue, pFormat);
		}
		
		if(cls.isArray()){
			// Primitive arrays become Arrays.toString text. For example, int[]{1,2} becomes "[1,
			// 2]".
			if(cls.getComponentType().isPrimitive()){
				return convertPrimitiveArrayType(pValue, cls);
			}			
			return convertObjectArrayType(pValue, pFormat);
			
		}
		
		return convertObjectType(pValue, pFormat);
	} //convertType
	
	private String convertCollectionType(Object pValue, FORMAT pFormat) throws RestClientException{
		Collection<?> coll = (Collection<?>) pValue;
		StringBuffer buf = new StringBuffer();
		// The format is collectionClass:firstElementClass:[items]. For example, a list holding 1
		// and 2 gives "java.util.ArrayList:java.lang.Integer:[1,2]", and an empty list gives
		// "java.util.ArrayList::[]". The element type is taken from the first element only.
		buf.append(coll.getClass().getName()).append(":");
		if(coll.size()>0){
			buf.append(coll.iterator().next().getClass().getName());
		}
		buf.append(":[");
		Iterator<?> iter = coll.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			Object container = convertType(o,pFormat);
			buf.append(convertContainerToString(container));
			buf.append(',');
		}
		
		// The trailing comma is removed only when at least one item was written.
		if(coll.size()>0){
			buf.deleteCharAt(buf.length()-1);
		}
		buf.append("]");
		return buf.toString();
	}
	
	private String convertMapType(Object pValue, FORMAT pFormat) throws RestClientException{
		Map<?, ?> map = (Map<?, ?>) pValue;
		StringBuffer buf = new StringBuffer();
		// The format is mapClass:keyClass:valueClass:[k=v,...]. For example, {a=1} gives
		// "java.util.HashMap:java.lang.String:java.lang.Integer:[a=1]". Both types are taken from
		// the first entry.
		buf.append(map.getClass().getName()).append(":");
		
		//Put in the key type
		if(map.size()>0){
			buf.append(map.keySet().iterator().next().getClass().getName());
		}
		buf.append(":");

		//Put in the value type
		if(map.size()>0){
			buf.append(map.values().iterator().next().getClass().getName());
		}
		buf.append(":[");
		Iterator<?> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			Object o = map.get(key);
			Object keyContainer = convertType(key,pFormat);
			buf.append(convertContainerToString(keyContainer));
			buf.append('=');
			Object container = convertType(o,pFormat);
			buf.append(convertContainerToString(container));
			buf.append(',');
		}
		
		if(map.size()>0){
			buf.deleteCharAt(buf.length()-1);
		}
		
		buf.append("]");
		return buf.toString();
	}
	
	private String convertPrimitiveArrayType(Object pValue, Class pClass){
		if(char[].class.isAssignableFrom(pClass)){
			return Arrays.toString((char[]) pValue);
		}
		if(byte[].class.isAssignableFrom(pClass)){
			return Arrays.toString((byte[]) pValue);
		}
		if(int[].class.isAssignableFrom(pClass)){
			return Arrays.toString((int[]) pValue);
		}
		if(long[].class.isAssignableFrom(pClass)){
			return Arrays.toString((long[]) pValue);
		}
		if(short[].class.isAssignableFrom(pClass)){
			return Arrays.toString((short[]) pValue);
		}
		if(double[].class.isAssignableFrom(pClass)){
			return Arrays.toString((double[]) pValue);
		}
		if(float[].class.isAssignableFrom(pClass)){
			return Arrays.toString((float[]) pValue);
		}
		if(boolean[].class.isAssignableFrom(pClass)){
			return Arrays.toString((boolean[]) pValue);
		}
		return null; //This will never happen
	}

	private Object convertObjectArrayType(Object pValue, FORMAT pFormat) throws RestClientException{
		Object array;
		Object container = null;
		
		// JSON keeps the array as a JSONArray. XML flattens it to one string such as "[a, b]". An
		// UNKNOWN format throws an exception.
		if(pFormat == FORMAT.JSON){
			array = new JSONArray();
			Object[] paramArray = (Object[]) pValue;
			for(int i=0; i<paramArray.length; i++){
				((JSONArray) array).put(convertType(paramArray[i], pFormat));
			}
			return array;
		}
		
		if(pFormat == FORMAT.XML){
			Object[] paramArray = (Object[]) pValue;
			array = new Object[paramArray.length];
			for(int i=0; i<paramArray.length; i++){
				container = convertType(paramArray[i], pFormat);
				((Object[]) array)[i] = convertContainerToString(container);
			}
			
			//Format the converted elements as a single string
			return Arrays.toString((Object[]) array);
		}
		
		throw new RestClientException(Messages.getString("RestSession.UnableToConvertObject") + " " + pValue.getClass().getName()); //"Unable to convert the object "
	} //convertObjectArrayType
	
	private Object convertObjectType(Object pValue, FORMAT pFormat) throws RestClientException{
		try{
		
			// Each readable property is converted recursively and stored as its string form. A
			// null property becomes JSONObject.NULL, and properties without a read method are
			// skipped. The class name is recorded under "atg-rest-class-type".
			if(pFormat == FORMAT.JSON){
				try {
					JSONObject json = new JSONObject();
					json.put("atg-rest-class-type", pValue.getClass().getName());
					for (PropertyDescriptor pd : IntrospectorServiceProvider.getIntrospectorService().getPropertyDescriptors(pValue.getClass())) {
						Method readMethod = pd.getReadMethod();
						if (readMethod!=null) {
							Object returnValue = readMethod.invoke(pValue);
							if (returnValue!=null) {
								Object converted = convertType(returnValue, pFormat);
								if (converted!=null) {
									json.put(pd.getPropertyName(), converted.toString());
								}
							} else {
								json.put(pd.getPropertyName(), JSONObject.NULL);
							}
						}
					}
	
					return json;
				}
				catch (JSONException e) {
					throw new RestClientException(e);
				}
			}
			
			if(pFormat == FORMAT.XML){
				Element properties = DocumentHelper.createElement("properties");
				
				Element classType = DocumentHelper.createElement("atg-rest-class-type");
				classType.addText(pValue.getClass().getName());
				properties.add(classType);
				
		    //Walk through the properties of the object, and convert them into elements of a simple document
				for (PropertyDescriptor pd : IntrospectorServiceProvider.getIntrospectorService().getPropertyDescriptors(pValue.getClass())) {
					// Unlike the JSON branch, every property gets an element. It is left empty
					// when there is no read method or when the value is null.
					Element property = DocumentHelper.createElement(pd.getPropertyName());
					Method readMethod = pd.getReadMethod();
					if(readMethod != null){
						Object returnVal = readMethod.invoke(pValue);
						if(returnVal != null){
							Object converted = convertType(returnVal, pFormat);
							if(converted != null){
								property.addText(converted.toString());
							}
						}
					}
					properties.add(property);
				}
				return properties;
			}

			throw new RestClientException(Messages.getString("RestSession.UnableToConvertObject") + " " + pValue.getClass().getName()); //"Unable to convert the object "
		}
		catch (IntrospectionException e) {
			throw new RestClientException(e);
		}
		catch (InvocationTargetException e) {
			throw new RestClientException(e);
		}
		catch (IllegalAccessException e) {
			throw new RestClientException(e);
		}
	}
	
	/**
	 * This will generate a param string for the request
	 * @param pParams  The parameters
	 * @param pMethodType  The method type (GET, POST, etc.)
	 * @return  The URL parameter string for GET and DELETE, the request body for other methods, or null if there are no parameters
	 * @throws RestClientException  If encoding fails
	 */
	private String convertToParameterString(Object pParams, String pMethodType) throws RestClientException{
		// Null parameters produce no query string and no body text.
		if(pParams == null){
			return null;
		}
		
		String paramString = null;
		if(pParams instanceof JSONObject){
			if(pMethodType.equalsIgnoreCase("GET") || pMethodType.equalsIgnoreCase("DELETE")){
				paramString = convertToURLParameterString((JSONObject) pParams);
			}
			else{
				try {
					paramString = ((JSONObject) pParams).toString(2);
				}
				catch (JSONException e) {
					throw new RestClientException(e);
				}
			}
		}
		else if(pParams instanceof Document){
			if(pMethodType.equalsIgnoreCase("GET") || pMethodType.equalsIgnoreCase("DELETE")){
				//Get the GET parameter string from an XML document - element tags will become properties.
				paramString = convertToURLParameterString((Document) pParams);
			}
			else{
				//Get the resulting string from an XML document
				paramString = ((Document) pParams).asXML();
			}
		}
		else if(pParams instanceof Map){
			//Get the parameter string from a Map
			paramString = convertToURLParameterString((Map<String, String>) pParams);
		}
		else {
			throw new RestClientException(Messages.getString("RestSession.UnableToProcessReqParams") + " " + pParams.getClass().getName()); //"Unable to process request parameters for type "
		}
		return paramString;
	}
	
	private String convertToURLParameterString(JSONObject pJSON) throws RestClientException{
		StringBuffer buf = new StringBuffer();
		try {
			Iterator<?> iter = pJSON.keys();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				buf.append(param).append('=');
				// Values are URL-encoded with the session encoding, for example "a b" becomes
				// "a+b", but parameter names are not encoded.
				buf.append(URLEncoder.encode(pJSON.get(param).toString(), getEncoding()));
				if(iter.hasNext()){
					buf.append('&');
				}
			}
		}
		catch (JSONException e) {
			throw new RestClientException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new RestClientException(e);
		}
		
		return buf.toString();
	}
	
	private String convertToURLParameterString(Document pXMLDocument) throws RestClientException{
		StringBuffer buf = new StringBuffer();
		try {
			Iterator<?> iter = pXMLDocument.getRootElement().elementIterator();
			while (iter.hasNext()) {
				Element element = (Element) iter.next();
				buf.append(element.getName()).append('=');
				buf.append(URLEncoder.encode(element.getText(), getEncoding()));
				if(iter.hasNext()){
					buf.append('&');
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new RestClientException(e);
		}
		return buf.toString();
	}
	
	private String convertToURLParameterString(Map<String, String> pParams) throws RestClientException{
		StringBuffer buf = new StringBuffer();
		try {
			Iterator<?> iter = pParams.keySet().iterator();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				buf.append(param).append('=');
				buf.append(URLEncoder.encode(pParams.get(param), getEncoding()));
				if(iter.hasNext()){
					buf.append('&');
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new RestClientException(e);
		}
		return buf.toString();
	}
	
	/**
	 * This will generate a hostString of 
	 * scheme://host:<port>.
	 * @return The hostString for the connection.
	 */
	public String getHostString(){
		StringBuffer buf = new StringBuffer();
		if(isUseHttpsForLogin()){
			buf.append("https://").append(URLUtils.getAddressForUrl(getHost()));
			if(getPort() != 443){
				buf.append(":").append(getPort());
			}
		}
		else{
			buf.append(getScheme()).append("://").append(URLUtils.getAddressForUrl(getHost()));
			if(getPort() != 80){
				buf.append(":").append(getPort());
			}
		}
		return buf.toString();
	}
	
  /**
   * Holds a strong reference to the connection, so the connection can still be disconnected after
   * the result it belongs to has been collected.
   */
  public class ConnectionAwareWeakReference<T> extends WeakReference<T> {

    private HttpURLConnection mConnection;
    
    public ConnectionAwareWeakReference (T pReferent, ReferenceQueue<? super T> pReferenceQueue, HttpURLConnection pConnection) {
      super(pReferent, pReferenceQueue);
      mConnection = pConnection;
    }
    
    public HttpURLConnection getConnection() {
      return mConnection;
    }
    
    public void setConnection(HttpURLConnection pConnection) {
      mConnection = pConnection;
    }
  }
	//-------------------------------------
	// DateFormat
	//-------------------------------------
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z"); //Shared by all instances; access is synchronized
										//since SimpleDateFormat is not thread-safe.
} //Class RestSession
