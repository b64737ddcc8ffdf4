/*
 * Runs the client end to end against a server named on the command line: it opens a session, logs
 * in, prints the body of three reads and logs out, with every call sharing that one session and
 * its login.
 */
import atg.rest.client.RestComponentHelper;
import atg.rest.client.RestRepositoryHelper;
import atg.rest.client.RestResult;
import atg.rest.client.RestSession;

/**
 * Example of the REST client: logs in, reads a component's property, a repository item and the
 * result of an RQL query, then logs out.
 * Arguments: host port login password.
 */
public class RestClientExample {

  public static void main(String[] pArgs) throws Exception {
    RestSession session = RestSession.createSession(pArgs[0], Integer.parseInt(pArgs[1]), pArgs[2], pArgs[3]);
    // Called before login() so that the login request goes over http; RestSessionTest shows the
    // host string using https until this flag is set to false.
    session.setUseHttpsForLogin(false);
    System.out.println("Logged in, profile " + session.login());

    RestResult result = RestComponentHelper.getPropertyValue("/atg/store/Inventory", "stockLevel", null, session);
    System.out.println(result.readInputStream());

    result = RestRepositoryHelper.getItem("/atg/store/Catalog", "product", "prod10001", null, session);
    System.out.println(result.readInputStream());

    result = RestRepositoryHelper.executeRQLQuery("/atg/store/Catalog", "product", "displayName = \"Shirt\"", null, session);
    System.out.println(result.readInputStream());

    session.logout();
  }
}
