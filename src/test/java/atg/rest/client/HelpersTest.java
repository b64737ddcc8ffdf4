/*
 * Sends each helper call to the JSON server from StandIn and checks the HTTP method, the path
 * below /rest and the parameters it arrived with, all read back from the echo in the RestResult
 * body.
 */
package atg.rest.client;

import static atg.rest.client.StandIn.echo;
import static atg.rest.client.StandIn.session;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The component, repository and actor calls, each arriving at the REST server stand-in with its
 * method, path and parameters.
 */
public class HelpersTest {

  /**
   * Builds a mutable one-entry map for a helper's parameter argument.
   */
  private static Map<String, Object> params(String pName, Object pValue) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(pName, pValue);
    return params;
  }

  private static void assertArrived(String pMethod, String pPath, JSONObject pEcho) {
    assertEquals(pMethod, pEcho.get("method"));
    assertEquals(pPath, pEcho.get("path"));
  }

  @Test
  public void componentCalls() throws Exception {
    // login() also opens the session, so the later POSTs pass the server's session confirmation
    // check and carry profile-demo.
    RestSession session = session("json");
    session.login();

    // The integer 1 arrives as the string "1", because parameters travel as text.
    RestResult result = RestComponentHelper.getComponent("/atg/A", params("atg-rest-depth", 1), session);
    assertEquals(200, result.getResponseCode());
    assertEquals("OK", result.getResponseMessage());
    JSONObject echo = echo(result);
    result.close();
    assertArrived("GET", "/bean/atg/A", echo);
    assertEquals("1", echo.getJSONObject("parameters").get("atg-rest-depth"));

    assertArrived("GET", "/bean/atg/A/name", echo(RestComponentHelper.getPropertyValue("/atg/A", "name", null, session)));

    // A null value is sent as the marker atg-rest-null in arg1.
    echo = echo(RestComponentHelper.setPropertyValue("/atg/A", "name", null, null, session));
    assertArrived("PUT", "/bean/atg/A/name", echo);
    assertEquals("atg-rest-null", echo.getJSONObject("parameters").get("arg1"));

    // Method arguments are numbered from arg1 in order, so 3 becomes arg2 with the text "3".
    echo = echo(RestComponentHelper.executeMethod("/atg/A", "add", new Object[] {"x", 3}, null, session));
    assertArrived("POST", "/bean/atg/A/add", echo);
    assertEquals("x", echo.getJSONObject("parameters").get("arg1"));
    assertEquals("3", echo.getJSONObject("parameters").get("arg2"));
    assertEquals("profile-demo", echo.get("profile"));

    // A null or read-only parameter map is sent as well.
    assertArrived("POST", "/service/atg/Svc", echo(RestComponentHelper.serviceRequest("/atg/Svc", null, session)));
    // The helper adds atg-rest-input, yet Map.of is immutable, so the helper does not write into
    // the caller's map.
    echo = echo(RestComponentHelper.serviceRequest("/atg/Svc", Map.of("q", 5), session));
    assertArrived("POST", "/service/atg/Svc", echo);
    assertEquals("5", echo.getJSONObject("parameters").get("q"));
    assertEquals("UNKNOWN", echo.getJSONObject("parameters").get("atg-rest-input"));
  }

  @Test
  public void repositoryCalls() throws Exception {
    // The form server's format is read as unknown, and startSession alone is enough for the writes
    // below.
    RestSession session = session("form");
    session.startSession();
    String catalog = "/repository/atg/Catalog/product";

    assertArrived("GET", catalog + "/a1", echo(RestRepositoryHelper.getItem("/atg/Catalog", "product", "a1", null, session)));
    JSONObject echo = echo(RestRepositoryHelper.getItems("/atg/Catalog", "product", params("atg-rest-count", 5), session));
    assertArrived("GET", catalog, echo);
    assertEquals("5", echo.getJSONObject("parameters").get("atg-rest-count"));
    assertArrived("GET", catalog + "/a1/name",
        echo(RestRepositoryHelper.getPropertyValue("/atg/Catalog", "product", "a1", "name", null, session)));

    echo = echo(RestRepositoryHelper.setPropertyValue("/atg/Catalog", "product", "a1", "name", "Shirt", null, session));
    assertArrived("PUT", catalog + "/a1/name", echo);
    assertEquals("Shirt", echo.getJSONObject("parameters").get("arg1"));

    // A blank id is left out of the path, so the item is created at the item descriptor path, as
    // with the overload without an id two lines down.
    echo = echo(RestRepositoryHelper.createItem("/atg/Catalog", "product", " ", params("name", "Hat"), session));
    assertArrived("POST", catalog, echo);
    assertEquals("Hat", echo.getJSONObject("parameters").get("name"));
    assertArrived("POST", catalog + "/a2", echo(RestRepositoryHelper.createItem("/atg/Catalog", "product", "a2", null, session)));
    assertArrived("POST", catalog, echo(RestRepositoryHelper.createItem("/atg/Catalog", "product", null, session)));

    // DELETE makes the server remember the path, so the next read of that path answers 410.
    assertArrived("DELETE", catalog + "/a2", echo(RestRepositoryHelper.removeItem("/atg/Catalog", "product", "a2", null, session)));
    // The removed item answers 410 (Gone): a result with no body, not an exception.
    RestResult gone = RestRepositoryHelper.getItem("/atg/Catalog", "product", "a2", null, session);
    assertEquals(410, gone.getResponseCode());
    // An error status yields a null body from readInputStream rather than an exception.
    assertNull(gone.readInputStream());
  }

  @Test
  public void rqlQueryAndGetParametersArriveAsGiven() throws Exception {
    RestSession session = session("json");
    session.startSession();
    // The query holds quotes, a slash, spaces and non-ASCII letters, and it must arrive unchanged
    // as atg-rest-rql after URL encoding.
    String rql = "id = \"a/31\" AND name STARTS WITH \"été\"";
    JSONObject echo = echo(RestRepositoryHelper.executeRQLQuery("/atg/Catalog", "product", rql, params("tags", "a,b"), session));
    assertArrived("GET", "/repository/atg/Catalog/product", echo);
    assertEquals(rql, echo.getJSONObject("parameters").get("atg-rest-rql"));
    // The comma in an ordinary parameter is kept rather than split.
    assertEquals("a,b", echo.getJSONObject("parameters").get("tags"));

    // An array travels in the query as its JSON text.
    echo = echo(RestComponentHelper.getComponent("/atg/A", params("tags", new Object[] {"a", 2}), session));
    // Array elements become strings before the JSON text is built, so 2 arrives as "2".
    assertEquals("[\"a\",\"2\"]", echo.getJSONObject("parameters").get("tags"));
  }

  @Test
  public void actorChains() throws Exception {
    RestSession session = session("json");
    session.startSession();

    // Actor chains are addressed under /model, and the GET variant puts a=b in the query.
    JSONObject echo = echo(RestActorHelper.executeActorChainGet("/atg/Actor", params("a", "b"), session));
    assertArrived("GET", "/model/atg/Actor", echo);
    assertEquals("b", echo.getJSONObject("parameters").get("a"));

    // The server answers the POST with 303 and its Location, which is followed once with GET.
    assertArrived("GET", "/model/atg/Actor", echo(RestActorHelper.executeActorChainPost("/atg/Actor", params("a", "b"), session)));
  }
}
