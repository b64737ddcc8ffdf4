/*
 * Calls each helper with one bad argument at a time and asserts the exact RestClientException
 * message, which shows both which check fired and the order in which the checks run.
 */
package atg.rest.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Every helper refuses bad arguments before any request; the session points at a port nothing
 * listens on, so a request made anyway would fail with another message.
 */
public class HelperArgumentsTest {

  /**
   * Built without login or startSession; it serves only as a non-null session for the checks.
   */
  private final RestSession mSession = RestSession.createSession("localhost", 1);

  /**
   * assertThrows also passes for subclasses, so the exact message is what ties each failure to one
   * particular check.
   */
  private static void assertRefused(String pMessage, Executable pCall) {
    RestClientException e = assertThrows(RestClientException.class, pCall);
    assertEquals(pMessage, e.getMessage());
  }

  @Test
  public void componentHelperChecks() {
    // A path of one space counts as empty, so blank strings are refused, not only the empty
    // string.
    assertRefused("The component path cannot be empty.", () -> RestComponentHelper.getComponent(" ", null, mSession));
    assertRefused("The component path must begin with '/'.", () -> RestComponentHelper.getPropertyValue("atg/A", "p", null, mSession));
    assertRefused("The property name cannot be empty.", () -> RestComponentHelper.setPropertyValue("/atg/A", "", 1, null, mSession));
    // A null method name gets the same wording as an empty one.
    assertRefused("The method name cannot be empty.", () -> RestComponentHelper.executeMethod("/atg/A", null, null, null, mSession));
    assertRefused("The session cannot be null.", () -> RestComponentHelper.serviceRequest("/atg/A", null, null));
  }

  @Test
  public void repositoryHelperChecks() {
    // A null repository path is also reported as empty.
    assertRefused("The repository path cannot be empty.", () -> RestRepositoryHelper.getItems(null, "product", null, mSession));
    assertRefused("The item descriptor name cannot be empty.", () -> RestRepositoryHelper.createItem("/atg/R", " ", null, mSession));
    assertRefused("The item id cannot be empty.", () -> RestRepositoryHelper.removeItem("/atg/R", "product", "", null, mSession));
    assertRefused("The RQL query cannot be empty.", () -> RestRepositoryHelper.executeRQLQuery("/atg/R", "product", " ", null, mSession));
    assertRefused("The property name cannot be empty.", () -> RestRepositoryHelper.setPropertyValue("/atg/R", "product", "a1", null, 1, null, mSession));
    assertRefused("The repository path must begin with '/'.", () -> RestRepositoryHelper.getItem("atg/R", "product", "a1", null, mSession));
    // createItem accepts a blank id (HelpersTest posts it to the item descriptor path), so the
    // path without '/' is the only fault in this call.
    assertRefused("The repository path must begin with '/'.", () -> RestRepositoryHelper.createItem("atg/R", "product", " ", null, mSession));
    assertRefused("The session cannot be null.", () -> RestRepositoryHelper.getPropertyValue("/atg/R", "product", "a1", "p", null, null));
  }

  @Test
  public void actorHelperChecks() {
    // The actor helper words its path check as "null" rather than "empty", unlike the other
    // helpers.
    assertRefused("The actor path cannot be null.", () -> RestActorHelper.executeActorChainGet(null, null, mSession));
    assertRefused("The actor path must begin with '/'.", () -> RestActorHelper.executeActorChainPost("a/B", null, mSession));
    assertRefused("The session cannot be null.", () -> RestActorHelper.executeActorChainGet("/a/B", null, null));
  }
}
