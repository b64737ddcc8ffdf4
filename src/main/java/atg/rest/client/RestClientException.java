package atg.rest.client;

/**
 * Exception with extended functionality for REST clients
 */

public class RestClientException extends Exception {
  public static String CLASS_VERSION = 
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestClientException.java#2 $$Change: 890096 $";

  /**
   * Constructor with message only.
   */
  public RestClientException(String pMessage) {
    // The helpers in this package throw this exception for invalid arguments and for wrapped I/O
    // errors.
    super(pMessage);
  }

  /**
   * Constructor with cause only.
   */
  public RestClientException(Throwable pCause) {
    super(pCause);
  }

  /**
   * Constructor with message and cause.
   */
  public RestClientException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
