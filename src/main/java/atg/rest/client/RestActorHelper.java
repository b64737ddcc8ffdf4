package atg.rest.client;

import java.io.IOException;
import java.util.Map;

/**
 * Contains static utility methods which allow executing Nucleus Actor Chains on the server by invoking REST.
 */
public class RestActorHelper {

  public static final String CLASS_VERSION =
      "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestActorHelper.java#2 $$Change: 890096 $";

  /**
   * Executes an actor chain with a GET request.
   */
  public static RestResult executeActorChainGet(String pActorPath, Map<String, Object> pParameters,
                                         RestSession pSession) throws RestClientException {
    return getActorResult(pActorPath, pParameters, pSession, RestConstants.GET);
  }

  /**
   * Executes an actor chain with a POST request.
   */
  public static RestResult executeActorChainPost(String pActorPath, Map<String, Object> pParameters,
                                         RestSession pSession) throws RestClientException {
    return getActorResult(pActorPath, pParameters, pSession, RestConstants.POST);
  }

  /**
   * Gets a response from a REST Nucleus path with GET or a POST.
   */
  protected static RestResult getActorResult(String pActorPath, Map<String, Object> pParameters,
                                             RestSession pSession, String pHttpMethod)
                                             throws RestClientException {
    // Checks run before any request is made: null path, then leading '/', then null session. Each
    // failure throws RestClientException.
    if (pActorPath == null)
      throw new RestClientException(Messages.getString("RestActorHelper.NullActorPath"));
    if (! pActorPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestActorHelper.ActorPathMustBeginWithSlash"));
    if (pSession == null)
      throw new RestClientException(Messages.getString("RestActorHelper.NullSession"));

    // The URL is host + context root + "/model" + actor path. For example, actor "/a/B" becomes
    // <host><root>/model/a/B. The path must start with '/' so that no separator is added here.
    StringBuilder url = new StringBuilder(pSession.getHostString());
    url.append(pSession.getRestContextRoot())
       .append(RestConstants.MODEL)
       .append(pActorPath);

    RestResult result = pSession.createHttpRequest(url.toString(), pParameters, pHttpMethod);

    try {
      // A 3xx response is followed only once. The Location target is fetched with GET and no
      // parameters, whatever the first method was. Without a Location header, the 3xx result is
      // returned as is.
      if (result.getResponseCode() >= 300 && result.getResponseCode() < 400) {
        String redirectURL = result.getConnection().getHeaderField("Location");

        if (redirectURL != null) {
          result = pSession.createHttpRequest(redirectURL, null, RestConstants.GET);
        }
      }
    } catch (IOException ioe) {
      // I/O errors from reading the status or header surface as RestClientException.
      throw new RestClientException(ioe);
    }

    return result;  
  }
}
