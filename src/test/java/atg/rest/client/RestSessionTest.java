/*
 * Drives RestSession against the StandIn servers for json, xml and form: host strings, session and
 * login state, logout, partition and cookie parameters, and the conversion of method arguments for
 * each input format, with every conversion test ending in the same name-collision check.
 */
package atg.rest.client;

import static atg.rest.client.StandIn.echo;
import static atg.rest.client.StandIn.session;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class RestSessionTest {

  /**
   * Has only public getters, so the JSON and XML conversions send it as an object of its readable
   * properties plus atg-rest-class-type.
   */
  public static class Bean {
    public String getName() { return "n"; }
    public int getCount() { return 2; }
  }

  @Test
  public void hostStringFollowsSchemeAndDefaultPorts() {
    RestSession session = RestSession.createSession("example.com", 443);
    // A port equal to the scheme's default is left out: 443 under https, and 80 once the session
    // switches to http.
    assertEquals("https://example.com", session.getHostString());
    session.setPort(80);
    assertEquals("https://example.com:80", session.getHostString());
    session.setUseHttpsForLogin(false);
    assertEquals("http://example.com", session.getHostString());
    // An IPv6 literal gets brackets before the port is appended.
    session = RestSession.createSession("::1", 8080, RestSession.PARTITION.SITE, "s1");
    session.setUseHttpsForLogin(false);
    assertEquals("http://[::1]:8080", session.getHostString());
  }

  @Test
  public void startSessionReadsFormatsAndKeepsTheSessionCookie() throws Exception {
    RestSession session = session("xml");
    // startSession reads the server's format into both the input and the output format and keeps
    // the JSESSIONID cookie as the session id, which later requests send as their whole Cookie
    // header.
    session.startSession();
    assertEquals(RestSession.FORMAT.XML, session.getInputFormat());
    assertEquals(RestSession.FORMAT.XML, session.getOutputFormat());
    assertTrue(session.getSessionId().startsWith("JSESSIONID="), session.getSessionId());
    assertEquals(session.getSessionId(), echo(RestComponentHelper.getComponent("/atg/A", null, session)).get("cookie"));
  }

  @Test
  public void loginThroughProfileServices() throws Exception {
    RestSession session = session("json");
    assertEquals("profile-demo", session.login());
    assertEquals("profile-demo", echo(RestComponentHelper.getComponent("/atg/A", null, session)).get("profile"));
    // A second login on a session that is already logged in is refused, and the message names the
    // user id.
    RestClientException e = assertThrows(RestClientException.class, () -> session.login());
    assertEquals("Already logged in as user profile-demo", e.getMessage());

    RestSession wrong = session("json");
    e = assertThrows(RestClientException.class, () -> wrong.login(StandIn.LOGIN, "wrong"));
    // The server's refusal becomes this exception, and no user id is kept.
    assertEquals("Login was unsuccessful", e.getMessage());
    assertNull(wrong.getUserId());
  }

  @Test
  public void loginThroughInternalProfileFormHandlerAndLogout() throws Exception {
    RestSession session = session("xml");
    // Logs in through the internal profile form handler instead of ProfileServices and ends with
    // the same profile.
    session.setUseInternalProfileForLogin(true);
    assertEquals("profile-demo", session.login());
    session.logout();
    // logout resets the user id, the session id and both formats to their state before login.
    assertNull(session.getUserId());
    assertNull(session.getSessionId());
    assertEquals(RestSession.FORMAT.UNKNOWN, session.getInputFormat());
    assertEquals(RestSession.FORMAT.UNKNOWN, session.getOutputFormat());
    // With the session id gone, a new login starts a new session.
    assertEquals("profile-demo", session.login());
  }

  @Test
  public void logoutClearsTheProfileOnTheServer() throws Exception {
    RestSession session = session("form");
    session.login();
    String sessionId = session.getSessionId();
    session.logout();
    // Putting the old id back rejoins the server session that logout ended; its profile is gone,
    // which shows that logout reached the server and not only the client.
    session.setSessionId(sessionId);
    assertEquals(JSONObject.NULL, echo(RestComponentHelper.getComponent("/atg/A", null, session)).get("profile"));
  }

  @Test
  public void partitionAddsPushSiteOrPushRealm() throws Exception {
    RestSession session = RestSession.createSession("localhost", StandIn.port("json"), RestSession.PARTITION.SITE, "s1");
    session.setUseHttpsForLogin(false);
    session.startSession();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("a", 1);
    JSONObject parameters = echo(RestComponentHelper.getComponent("/atg/A", params, session)).getJSONObject("parameters");
    // The site id is added as pushSite next to the caller's own parameters.
    assertEquals("s1", parameters.get("pushSite"));
    assertEquals("1", parameters.get("a"));

    // Changing the partition type renames the parameter to pushRealm and drops pushSite.
    session.setPartitionType(RestSession.PARTITION.PROFILE_REALM);
    parameters = echo(RestComponentHelper.executeMethod("/atg/A", "m", null, null, session)).getJSONObject("parameters");
    assertEquals("s1", parameters.get("pushRealm"));
    assertFalse(parameters.has("pushSite"));
  }

  @Test
  public void resendCookieSendsSavedFieldsBeforeTheSessionId() throws Exception {
    RestSession session = session("json");
    session.startSession();
    session.setCookieFields(Set.of("a=1"));
    // Saved cookie fields are not sent until setResendCookie(true) is called.
    assertEquals(session.getSessionId(), echo(RestComponentHelper.getComponent("/atg/A", null, session)).get("cookie"));
    session.setResendCookie(true);
    // After that they come first, joined to the session id by ';'.
    assertEquals("a=1;" + session.getSessionId(), echo(RestComponentHelper.getComponent("/atg/A", null, session)).get("cookie"));
  }

  @Test
  public void postBeforeStartSessionIsRefusedByTheServer() throws Exception {
    RestSession session = session("json");
    // Without startSession the POST has no matching session confirmation number, so the server
    // answers 409 and the client throws with that status in its message.
    RestClientException e = assertThrows(RestClientException.class,
        () -> RestComponentHelper.executeMethod("/atg/A", "m", null, null, session));
    assertTrue(e.getMessage().contains("409"), e.getMessage());
  }

  @Test
  public void formFieldsInTheUnknownFormat() throws Exception {
    RestSession session = session("form");
    session.startSession();
    // The server's format word is neither json nor xml, so the format stays UNKNOWN and arguments
    // are sent as form text.
    assertEquals(RestSession.FORMAT.UNKNOWN, session.getInputFormat());
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("atg-rest-depth", 2);
    JSONObject parameters = echo(RestComponentHelper.executeMethod("/atg/A", "m",
        new Object[] {"a b", Arrays.asList(1, 2), null}, params, session)).getJSONObject("parameters");
    assertEquals("a b", parameters.get("arg1"));
    // A collection is sent as its class, its element class and its elements, joined by ':'.
    assertEquals("java.util.Arrays$ArrayList:java.lang.Integer:[1,2]", parameters.get("arg2"));
    assertEquals("atg-rest-null", parameters.get("arg3"));
    assertEquals("2", parameters.get("atg-rest-depth"));

    RestClientException e = assertThrows(RestClientException.class, () -> RestComponentHelper.executeMethod("/atg/A", "m",
        new Object[] {new Object[] {"a"}}, null, session));
    // An Object[] argument has no text form in the UNKNOWN format, so the call is refused.
    assertEquals("Unable to convert the object [Ljava.lang.Object;", e.getMessage());
    assertCollisionRefused(session);
  }

  @Test
  public void jsonArgumentsConvertedByType() throws Exception {
    RestSession session = session("json");
    session.startSession();
    Date date = new Date(0);
    JSONObject parameters = echo(RestComponentHelper.executeMethod("/atg/A", "m", new Object[] {7, date, String.class,
        Collections.singletonMap("k", 1.5), new int[] {1, 2}, new Object[] {"a", 2}, new Bean()}, null, session))
        .getJSONObject("parameters");
    assertEquals("7", parameters.get("arg1"));
    // Built with the same pattern and the default time zone, so the check holds in any zone the
    // test runs in.
    assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z").format(date), parameters.get("arg2"));
    assertEquals("java.lang.String", parameters.get("arg3"));
    // A map is sent as its class, its key class and its value class, followed by its entries.
    assertEquals("java.util.Collections$SingletonMap:java.lang.String:java.lang.Double:[k=1.5]", parameters.get("arg4"));
    // An int[] is sent as bracketed, comma-separated text, while an Object[] becomes a JSON array
    // of strings.
    assertEquals("[1, 2]", parameters.get("arg5"));
    assertEquals("[\"a\",\"2\"]", parameters.get("arg6").toString());
    JSONObject bean = parameters.getJSONObject("arg7");
    assertEquals(Bean.class.getName(), bean.get("atg-rest-class-type"));
    assertEquals("n", bean.get("name"));
    assertEquals("2", bean.get("count"));
    assertCollisionRefused(session);
  }

  @Test
  public void xmlArgumentsAndParameters() throws Exception {
    RestSession session = session("xml");
    session.startSession();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("atg-rest-depth", 2);
    JSONObject parameters = echo(RestComponentHelper.executeMethod("/atg/A", "m",
        new Object[] {new Object[] {"a", 2}, new Bean()}, params, session)).getJSONObject("parameters");
    // In XML an Object[] arrives as bracketed, comma-separated text rather than as separate
    // elements.
    assertEquals("[a, 2]", parameters.get("arg1"));
    JSONObject bean = parameters.getJSONObject("arg2");
    assertEquals(Bean.class.getName(), bean.get("atg-rest-class-type"));
    assertEquals("n", bean.get("name"));
    assertEquals("2", parameters.get("atg-rest-depth"));
    assertCollisionRefused(session);
  }

  /**
   * A caller parameter named like a generated argument (arg1) is refused rather than replaced, and
   * the message ends with the clashing name and value.
   */
  private static void assertCollisionRefused(RestSession pSession) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("arg1", "y");
    RestClientException e = assertThrows(RestClientException.class,
        () -> RestComponentHelper.executeMethod("/atg/A", "m", new Object[] {"x"}, params, pSession));
    assertEquals("Parameter name collision between the parameter name and the constructed internal parameter name arg1:x",
        e.getMessage());
  }
}
