/*
 * Keeps one RestServerStandIn per format for the whole test run and builds RestSession objects
 * that log in to it over plain http.
 */
package atg.rest.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;

import standin.RestServerStandIn;

/**
 * Starts the REST server stand-in of stubs/server once per format, on a free loopback port, and
 * gives sessions for it.
 */
class StandIn {

  static final String LOGIN = "demo";
  static final String PASSWORD = "secret";

  /**
   * Keyed by format word and touched only inside the synchronized port(), so concurrent tests
   * start each server only once.
   */
  private static final Map<String, Server> sServers = new HashMap<String, Server>();

  static synchronized int port(String pFormat) throws Exception {
    if (!sServers.containsKey(pFormat)) {
      sServers.put(pFormat, RestServerStandIn.start(0, LOGIN, PASSWORD, pFormat));
    }
    // The server was started on port 0, so the port it bound is read back from its URI.
    return sServers.get(pFormat).getURI().getPort();
  }

  /**
   * A session for the stand-in that answers in pFormat: json, xml or form (read as unknown).
   */
  static RestSession session(String pFormat) throws Exception {
    RestSession session = RestSession.createSession("localhost", port(pFormat), LOGIN, PASSWORD);
    session.setUseHttpsForLogin(false);
    return session;
  }

  /**
   * The stand-in's echo of a request: method, path, parameters, profile and cookie.
   */
  static JSONObject echo(RestResult pResult) throws IOException {
    return new JSONObject(pResult.readInputStream());
  }
}
