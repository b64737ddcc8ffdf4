package atg.rest.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains static utility methods which allow getting / modifying components or executing methods on the server by
 * invoking REST.
 */
public class RestComponentHelper {

  public static String CLASS_VERSION =
      "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestComponentHelper.java#2 $$Change: 890096 $";

  /**
   * Gets a component from a REST path by performing a GET operation.
   * 
   * @param pComponentPath Component path to GET.
   * @param pParams Request parameters.
   * @param pSession REST Session with host name and context root.
   * @return return RestResult
   * @throws RestClientException
   */
  public static RestResult getComponent(String pComponentPath, Map<String, Object> pParams, RestSession pSession) 
      throws RestClientException
  {
    // Every helper validates before building a URL, so bad input never reaches createHttpRequest.
    // A whitespace-only path fails isBlank. A path with leading spaces fails the '/' check.
    if (RestClientUtils.isBlank(pComponentPath))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidComponentPath"));

    if (pSession == null)
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidSessionParam"));
    
    if (!pComponentPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestComponentHelper.ComponentPathMustBeginWithSlash"));

    // Component "/atg/Foo" becomes <host><root>/bean/atg/Foo.
    StringBuffer buf = new StringBuffer(pSession.getHostString());
    buf.append(pSession.getRestContextRoot())
       .append(RestConstants.BEAN)
       .append(pComponentPath);

    return pSession.createHttpRequest(buf.toString(), pParams, RestConstants.GET);
  }

  /**
   * Gets a property of a component from a REST path by performing a GET operation.
   * 
   * @param pComponentPath Component path to GET.
   * @param pProperty property of the component path.
   * @param pParams Parameters of that component / property.
   * @param pSession REST Session with host name and context root.
   * @return return RestResult
   * @throws RestClientException
   */
  public static RestResult getPropertyValue(String pComponentPath, String pProperty, Map<String, Object> pParams, RestSession pSession) 
      throws RestClientException
  {

    if (RestClientUtils.isBlank(pComponentPath))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidComponentPath"));

    if (RestClientUtils.isBlank(pProperty))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidPropertyParam"));
    
    if (pSession == null)
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidSessionParam"));
    
    if (!pComponentPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestComponentHelper.ComponentPathMustBeginWithSlash"));

    StringBuffer buf = new StringBuffer(pSession.getHostString());
    // The property is the last path segment, for example <host><root>/bean/atg/Foo/name. It is
    // appended without any encoding.
    buf.append(pSession.getRestContextRoot())
       .append(RestConstants.BEAN)
       .append(pComponentPath)
       .append("/")
       .append(pProperty);
    
    return pSession.createHttpRequest(buf.toString(), pParams, RestConstants.GET);
  }

  /**
   * Sets a property of a component at a REST path by performing a PUT operation.
   * 
   * @param pComponentPath Component path to PUT.
   * @param pProperty property of the component path.
   * @param pValue New property value.
   * @param pParams Additional request parameters.
   * @param pSession REST Session with host name and context root.
   * @return return RestResult
   * @throws RestClientException
   */
  public static RestResult setPropertyValue(String pComponentPath, String pProperty, Object pValue, Map<String, Object> pParams, RestSession pSession) 
      throws RestClientException
  {
    if (RestClientUtils.isBlank(pComponentPath))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidComponentPath"));

    if (RestClientUtils.isBlank(pProperty))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidPropertyParam"));

    if (pSession == null)
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidSessionParam"));
    
    if (!pComponentPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestComponentHelper.ComponentPathMustBeginWithSlash"));

    StringBuffer buf = new StringBuffer(pSession.getHostString());
    buf.append(pSession.getRestContextRoot())
       .append(RestConstants.BEAN)
       .append(pComponentPath)
       .append("/")
       .append(pProperty);

    // A new map holds the caller's parameters, so the caller's map is never changed when arg1 is
    // added. A caller-supplied arg1 is overwritten.
    Map<String, Object> params = new HashMap<String, Object>();

    if (pParams != null && pParams.size() > 0)
      params.putAll(pParams);

    // A null value is still sent as arg1, using the marker string NULL in its place.
    if (pValue != null)
      params.put(RestConstants.ARG1, pValue);
    else params.put(RestConstants.ARG1, RestConstants.NULL);

    return pSession.createHttpRequest(buf.toString(), params, RestConstants.PUT);
  }

  /**
   * Executes a method on the component using a POST.
   * 
   * @param pComponentPath Component path
   * @param pMethodName Name of the method to be invoked
   * @param pArguments Type and value of arguments required by the method.
   * @param pParams Additional request parameters.
   * @param pSession REST Session with host name and context root.
   * @return return RestResult
   * @throws RestClientException
   */
  public static RestResult executeMethod(String pComponentPath, String pMethodName, Object[] pArguments, Map<String, Object> pParams, RestSession pSession) 
      throws RestClientException
  {
    if (RestClientUtils.isBlank(pComponentPath))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidComponentPath"));

    if (RestClientUtils.isBlank(pMethodName))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidMethodName"));

    if (pSession == null)
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidSessionParam"));
    
    if (!pComponentPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestComponentHelper.ComponentPathMustBeginWithSlash"));

    StringBuffer buf = new StringBuffer(pSession.getHostString());
    buf.append(pSession.getRestContextRoot())
       .append(RestConstants.BEAN)
       .append(pComponentPath)
       .append("/")
       .append(pMethodName);

    // The method name becomes the last path segment. Its arguments go to the createHttpRequest
    // overload that takes an Object[].
    return pSession.createHttpRequest(buf.toString(), pParams, pArguments, RestConstants.POST);
  }

  /**
   * Sends a request to a component using a POST.
   * 
   * @param pComponentPath Component path
   * @param pParams Named parameters used by the service operation.
   * @param pSession REST Session with host name and context root.
   * @return return RestResult
   * @throws RestClientException
   */
  public static RestResult serviceRequest(String pComponentPath, Map<String, Object> pParams, RestSession pSession) 
      throws RestClientException
  {
    if (RestClientUtils.isBlank(pComponentPath))
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidComponentPath"));

    if (pSession == null)
      throw new RestClientException(Messages.getString("RestComponentHelper.InvalidSessionParam"));
    
    if (!pComponentPath.startsWith("/"))
      throw new RestClientException(Messages.getString("RestComponentHelper.ComponentPathMustBeginWithSlash"));

    // As in setPropertyValue, a new map holds the caller's parameters, so pParams may be null or
    // read-only and is never changed. Any INPUT value it holds is replaced.
    Map<String, Object> params = new HashMap<String, Object>();

    if (pParams != null && pParams.size() > 0)
      params.putAll(pParams);

    params.put(RestConstants.INPUT, RestSession.FORMAT.UNKNOWN.toString()); // don't force JSON or FORM input
        
    StringBuffer buf = new StringBuffer(pSession.getHostString());
    // Requests go under "/service", not "/bean": <host><root>/service/<path>.
    buf.append(pSession.getRestContextRoot())
       .append(RestConstants.SERVICE).append(pComponentPath);

    return pSession.createHttpRequest(buf.toString(), params, RestConstants.POST);
  }

}
