package atg.rest.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The RestRepositoryHelper class is a utility class that helps simplify accessing the
 * Repository REST API. Each method provided by this utility creates an HttpUrlConnection for
 * the caller to open and invoke the respective resource in the repository.
 */
public class RestRepositoryHelper {
    // static version string variable.
    public static String CLASS_VERSION = "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestRepositoryHelper.java#2 $$Change: 890096 $";

    /**
    * Creates an HttpUrlConnection to get an item.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pItemId the item id.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath, pItemDescriptorName, or pItemId are null or
    * pSession is null.
    */
    public static RestResult getItem(String pRepositoryPath, String pItemDescriptorName,
        String pItemId, Map<String, Object> pParams, RestSession pSession)
      throws RestClientException
    {
      // Each blank check runs before the startsWith check at the end, so that check relies on
      // these having already rejected a missing path. Every failure throws RestClientException
      // with a localized message instead of returning.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemId)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemId");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      // The path is appended directly after "/repository" with no separator.
      // "/atg/commerce/Catalog" gives ".../repository/atg/commerce/Catalog", while
      // "atg/commerce/Catalog" would give ".../repositoryatg/commerce/Catalog".
      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product/a31

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
        a31 - the item id
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);
      // The item id is appended exactly as given. This method does no encoding, so any characters
      // in the id go into the URL path unchanged.
      buf.append("/").append(pItemId);

      // pParams is passed through untouched and may be null or empty as far as this method is
      // concerned.
      return pSession.createHttpRequest(buf.toString(), pParams, "GET");
    }

    /**
    * Creates an HttpUrlConnection to get items.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath or pItemDescriptorName are null or
    * pSession is null.
    */
    public static RestResult getItems(String pRepositoryPath,
        String pItemDescriptorName, Map<String, Object> pParams, RestSession pSession)
      throws RestClientException
    {
      // This uses the same checks as getItem, minus the item id. The URL stops at the item
      // descriptor, so it addresses the whole descriptor rather than one item.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);

      // This is the same URL as createItem without an id, but here it is sent as a GET.
      return pSession.createHttpRequest(buf.toString(), pParams, "GET");
    }

    /**
    * Creates an HttpUrlConnection to execute a query.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pRQL the rql query string that represents the rql query to be executed.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath, pItemDescriptorName, or pRQL are null or
    * pSession is null.
    */
    public static RestResult executeRQLQuery(String pRepositoryPath,
        String pItemDescriptorName, String pRQL, Map<String, Object> pParams,
        RestSession pSession)
      throws RestClientException
    {
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      // A blank query is rejected here and never reaches the server.
      if (RestClientUtils.isBlank(pRQL)) {
        String msg = Messages.getString("RestRepositoryHelper.RQLCannotBeEmpty");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);

      // The query goes into a fresh map, so the caller's map is never modified by the added
      // atg-rest-rql entry.
      Map<String, Object> params = new HashMap<String, Object>();

      // A null or empty pParams just leaves the map empty. Caller entries are copied first, so an
      // atg-rest-rql key in pParams is replaced by pRQL.
      if (pParams != null && pParams.size() > 0) {
        params.putAll(pParams);
      }

      // The RQL query is passed in the atg-rest-rql parameter.
      params.put("atg-rest-rql", pRQL);

      // The query travels as a request parameter, not in the path, so the URL is the same one
      // getItems builds.
      return pSession.createHttpRequest(buf.toString(), params, "GET");
    }

    /**
    * Creates an HttpUrlConnection to get a property value of an item.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pItemId the item id.
    * @param pProperty the name of the property.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath, pItemDescriptorName, pItemId, or pProperty are null or
    * pSession is null.
    */
    public static RestResult getPropertyValue(String pRepositoryPath,
        String pItemDescriptorName, String pItemId, String pProperty,
        Map<String, Object> pParams, RestSession pSession)
      throws RestClientException
    {
      // All four path parts and the session must be present before the URL is built.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemId)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemId");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pProperty)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidPropertyParam");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product/a31/displayName

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
        a31 - the item id
        displayName - the property
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);
      // The property name becomes the last path segment, after the item id, e.g.
      // ".../product/a31/displayName". Neither segment is encoded here.
      buf.append("/").append(pItemId).append("/").append(pProperty);

      // Only the value is fetched; any extra options travel in pParams.
      return pSession.createHttpRequest(buf.toString(), pParams, "GET");
    }


    /**
    * Creates an HttpUrlConnection to set a property value of an item.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pItemId the item id.
    * @param pProperty the name of the property.
    * @param pValue the property value.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath, pItemDescriptorName, pItemId, or pProperty are null or
    * pSession is null.
    */
    public static RestResult setPropertyValue(String pRepositoryPath, String pItemDescriptorName,
        String pItemId, String pProperty, Object pValue, Map<String, Object> pParams,
        RestSession pSession) throws RestClientException
    {
      // The checks match getPropertyValue, so both methods address the same URL for the same
      // arguments.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
          String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
          throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
          String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
          throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemId)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemId");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pProperty)) {
          String msg = Messages.getString("RestRepositoryHelper.InvalidPropertyParam");
          throw new RestClientException(msg);
      }

      if (pSession == null) {
          String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
          throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
          String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
          throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product/a31/displayName

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
        a31 - the item id
        displayName - the property
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);
      buf.append("/").append(pItemId).append("/").append(pProperty);

      // A new map is built so that adding arg1 never alters the caller's map.
      Map<String, Object> params = new HashMap<String, Object>();

      // Caller entries go in first, so an arg1 key already in pParams is always overwritten by the
      // value below.
      if (pParams != null && pParams.size() > 0) {
          params.putAll(pParams);
      }

      // The value is passed in arg1; a null value is sent as atg-rest-null.
      if (pValue != null) {
        params.put("arg1", pValue);
      } else {
        // A null value still produces an arg1 entry, so a PUT always carries a value.
        params.put("arg1", "atg-rest-null");
      }

      // PUT on the property URL, whereas getPropertyValue sends GET on the same URL.
      return pSession.createHttpRequest(buf.toString(), params, "PUT");
    }

    /**
    * Creates an HttpUrlConnection to create an item without specifying an itemId.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pParams any parameters for the specified item. Can be properties that need to be set on the item
    * that will be created, or can be any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath or pItemDescriptorName are null or
    * pSession is null.
    */
    public static RestResult createItem(String pRepositoryPath, String pItemDescriptorName,
        Map<String, Object> pParams, RestSession pSession) throws RestClientException {
      // This has no item id check. The server is left to assign the id of the new item.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);

      // For a create, pParams may hold property values for the new item as well as query options.
      // They are passed unchanged.
      return pSession.createHttpRequest(buf.toString(), pParams, "POST");
    }

    /**
    * Creates an HttpUrlConnection to create an item with the specified itemId.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pItemId the item id.
    * @param pParams any parameters for the specified item. Can be properties that need to be set on the item
    * that will be created, or can be any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath or pItemDescriptorName are null or
    * pSession is null.
    */
    public static RestResult createItem(String pRepositoryPath, String pItemDescriptorName,
        String pItemId, Map<String, Object> pParams, RestSession pSession) throws RestClientException {

      // if itemId has not been specified, then call the method that creates
      // the item without having to specify an itemId.

      if (RestClientUtils.isBlank(pItemId)) {
        // A null or blank id falls back to the id-less overload. That overload runs its own path,
        // descriptor and session checks, so those checks are not skipped.
        return createItem(pRepositoryPath, pItemDescriptorName, pParams, pSession);
      }

      // These checks run only when an id was given. Otherwise the delegate above has already
      // performed them.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product/a31

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
        a31 - the item id
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);
      buf.append("/").append(pItemId);

      // This is a POST to the item URL that includes the id, unlike the other overload, which
      // posts to the descriptor URL.
      return pSession.createHttpRequest(buf.toString(), pParams, "POST");
    }

    /**
    * Creates an HttpUrlConnection to remove an item.
    * @param pRepositoryPath the repository path.
    * @param pItemDescriptorName the item descriptor.
    * @param pItemId the item id.
    * @param pParams any query string parameters that need to added to the URL. Can be in addition
    * to any repository resource specific query parameters or repository resource specific query parameters.
    * @param pSession the RestSession. Must be non-null.
    * @throws RestClientException if pRepositoryPath, pItemDescriptorName, or pItemId are null or
    * pSession is null.
    */
    public static RestResult removeItem(String pRepositoryPath, String pItemDescriptorName,
        String pItemId, Map<String, Object> pParams, RestSession pSession) throws RestClientException {
      // The item id is required here. Without it the URL would address the whole item descriptor.
      if (RestClientUtils.isBlank(pRepositoryPath)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidRepositoryPath");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemDescriptorName)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemDescriptor");
        throw new RestClientException(msg);
      }

      if (RestClientUtils.isBlank(pItemId)) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidItemId");
        throw new RestClientException(msg);
      }

      if (pSession == null) {
        String msg = Messages.getString("RestRepositoryHelper.InvalidSessionParam");
        throw new RestClientException(msg);
      }

      if (!pRepositoryPath.startsWith("/")) {
        String msg = Messages.getString("RestRepositoryHelper.RepositoryPathMustBeginWithSlash");
        throw new RestClientException(msg);
      }

      StringBuffer buf = new StringBuffer(pSession.getHostString());

      /*
        ex) http://hostname:7001/atg-rest/repository/atg/commerce/Catalog/product/a31

        http - protocal
        hostname - hostname
        7001 - port
        atg-rest - context root
        repository - repository service
        /atg/commerce/Catalog - the repository path
        product - the item descriptor
        a31 - the item id
      */
      buf.append(pSession.getRestContextRoot()).append("/repository").append(pRepositoryPath).
          append("/").append(pItemDescriptorName);
      buf.append("/").append(pItemId);

      // DELETE uses the same item URL as getItem. Only the HTTP method differs.
      return pSession.createHttpRequest(buf.toString(), pParams, "DELETE");
    }
}
