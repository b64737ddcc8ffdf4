/*
 * Names shared by the REST client helpers: request parameter names, URL path segments, HTTP method
 * names and a marker for null values. The helpers join a session's host and context root, one
 * segment and a component or actor path into a URL, then pass parameters built from these names to
 * the session's request call.
 */
package atg.rest.client;

/**
 * Contains static definitions in the REST Client libraries.
 */

public interface RestConstants
{
  public static final String CLASS_VERSION =
      "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestConstants.java#2 $$Change: 890096 $";

  static final String DEPTH = "atg-rest-depth";
  static final String OUTPUT = "atg-rest-output";
  /**
   * serviceRequest always sets this to the UNKNOWN format, replacing any value the caller gave.
   */
  static final String INPUT = "atg-rest-input";
  
  static final String INDEX = "atg-rest-index";
  static final String COUNT = "atg-rest-count";
  static final String RQL = "atg-rest-rql";
  
  static final String TRANSIENT = "atg-rest-transient";
  
  static final String METHOD = "atg-rest-method";
  static final String CLASS_TYPE = "atg-rest-class-type";
  static final String HTTP_METHOD = "atg-rest-http-method";
  static final String SIMPLE_RESPONSE_CODES = "atg-rest-simple-response-codes";
  static final String APPEND_MULTI_VALUES = "atg-rest-append-multi-values";
  static final String USE_JSON_FOR_INPUT = "atg-rest-json-input";
  public static final String ENABLE_FORM_HANDLER_RETURN_PROPERTIES = "atg-rest-return-form-handler-properties";
  public static final String PROPERTY_FILTERS = "atg-rest-property-filters";

  public static final String SHOW_PROPERTY_PATHS = "atg-rest-show-rest-paths";
  public static final String VIEW = "atg-rest-view";

  /**
   * The helpers put each segment right after the context root, so "/bean" plus "/a/B" gives root +
   * "/bean/a/B".
   */
  static final String BEAN = "/bean";
  static final String REPOSITORY = "/repository";
  static final String SERVICE = "/service";
  static final String MODEL = "/model";
  
  static final String GET = "GET";
  static final String POST = "POST";
  static final String PUT = "PUT";
  static final String DELETE = "DELETE";
  /**
   * setPropertyValue sends this as the arg1 value when the new value is null.
   */
  static final String NULL = "atg-rest-null";
  static final String ARG = "arg";
  static final String ARG1 = "arg1";
  static final String DYN_SESS_CONF = "_dynSessConf";
  
}
