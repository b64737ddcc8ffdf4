package atg.rest.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Represents an HTTP response from a REST call made to the ATG REST Server.
 */
public class RestResult implements AutoCloseable{
    // static version string variable.
    public static String CLASS_VERSION = "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestResult.java#2 $$Change: 890096 $";

    /**
    * Returns the RestSession associated with this execution result.
    */
    public RestSession getSession() {
        return mSession;
    }

    /**
     * Package-private, so only classes in this package can attach a session to a result.
     */
    void setSession(RestSession pSession) {
        mSession = pSession;
    }

    private RestSession mSession = null;

    /**
    * Returns the outstanding HttpURLConnection established with the ATG REST Server.
    */
    public HttpURLConnection getConnection() {
      return mConnection;
    }

    void setConnection(HttpURLConnection pConnection) {
      mConnection = pConnection;
    }

    private HttpURLConnection mConnection = null;

    static RestResult create(RestSession pSession,
        HttpURLConnection pConnection) {
          return new RestResult(pSession, pConnection);
    }

    /**
     * Leaves both session and connection null. Only the two-argument constructor guarantees both
     * are set.
     */
    RestResult() {};

    RestResult(RestSession pSession) {
        this();
        // A null session fails immediately with IllegalArgumentException, not RestClientException.
        if (pSession == null) {
          String msg = Messages.getString("RestResult.SessionCannotBeNull");
          throw new IllegalArgumentException(msg);
        }

        setSession(pSession);
    }

    RestResult(RestSession pSession, HttpURLConnection pConnection) {
        this(pSession);
        // The session is checked first through this(pSession), so if both are null the session
        // error is the one reported.
        if (pConnection == null) {
          String msg = Messages.getString("RestResult.ConnectionCannotBeNull");
          throw new IllegalArgumentException(msg);
        }

        setConnection(pConnection);
    }

    /**
    * Reads the input stream from the HTTP Response.
    * @return the content of the response.
    */
    public String readInputStream() throws IOException {
        BufferedReader in = null;
        try {

            // It is possible for the getInputStream() method to fail if
            // an input stream does not exist (specific HTTP status code
            // or if there is an error on the server)
            InputStreamReader reader = null;
            // A null session can only come from the no-argument constructor. In that case the
            // platform default charset decodes the body.
            if (getSession() != null) {
              reader = new InputStreamReader(getInputStream(), getSession().getEncoding());
            } else {
              reader = new InputStreamReader(getInputStream());
            }

            in = new BufferedReader(reader);
        } catch (IOException e) {

            // HTTP 410 (GONE) denotes that something was removed;
            // throw the IOException if it is NOT this response state
            if (getResponseCode() != HttpURLConnection.HTTP_GONE) {
                // The response message is prefixed to the original text, and the original stack
                // trace is kept so it still points at the failing read.
                IOException ioe = new IOException(getResponseMessage() + " " + e.getMessage());
                ioe.setStackTrace(e.getStackTrace());
                throw ioe;
            }
        }

        // This is reached only when the stream could not be opened and the status was 410 (GONE),
        // so callers get null instead of a body.
        if (in == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        char [] chArray = new char[4096];
        int size = -1;
        // Reads in 4096-char chunks until the reader returns -1, so the whole body is held in
        // memory.
        while ((size = in.read(chArray, 0, chArray.length)) != -1) {
          buf.append(chArray, 0, size);
        }

        return buf.toString();
    }

    /**
    * Same as calling getConnection().getResponseCode();
    * @return The response code returned by the HTTP Server.
    * @throws IOException
    */
    public int getResponseCode() throws IOException {
      return getConnection().getResponseCode();
    }

    /**
    * Same as calling getConnection().getResponseMessage();
    * @return The response code message returned by the HTTP Server.
    * @throws IOException
    */
    public String getResponseMessage() throws IOException {
      return getConnection().getResponseMessage();
    }

    /**
    * Same as calling getConnection().getInputStream();
    * @return The InputStream from the web server.
    * @throws IOException
    */
    public InputStream getInputStream() throws IOException {
      return getConnection().getInputStream();
    }

    /**
     * This method calls getConnection().disconnect(). Disconnects from the ATG REST Server.
     */
    @Override
    public void close() {
      // This lets a result be used in try-with-resources. It disconnects rather than just closing
      // the stream.
      getConnection().disconnect();
    }
}
