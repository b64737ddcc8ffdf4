package atg.rest.client.beans;

/**
 * Analogous to (and only representative of) java.beans.IntrospectionException
 * this exception is thrown by the IntrospectorService if there are problems
 * consuming the bean introspection SPI.
 */
public class IntrospectionException extends Exception
{
  public static String CLASS_VERSION =
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/beans/IntrospectionException.java#2 $$Change: 890096 $";

  /**
   * @param pCause The underlying cause of the exception.
   */
  public IntrospectionException(Throwable pCause)
  {
    // Passes no message of its own, so getMessage() returns the cause's toString(), or null when
    // the cause is null.
    super(pCause);
  }
}
