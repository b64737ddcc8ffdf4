package atg.rest.client.beans;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Provides access to the configured {@link atg.rest.client.beans.IntrospectorService} implementation(s).
 */
public class IntrospectorServiceProvider
{
  public static String CLASS_VERSION =
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/beans/IntrospectorServiceProvider.java#2 $$Change: 890096 $";

  /**
   * Gets the IntrospectorService.
   * @return The first available (using java.util.ServiceLoader) IntrospectorService
   */
  public static IntrospectorService getIntrospectorService()
  {
    // A new ServiceLoader is built on every call, so each call instantiates a fresh provider
    // instead of reusing one.
    ServiceLoader<IntrospectorService> loader = ServiceLoader.load(IntrospectorService.class);
    Iterator<IntrospectorService> iterator = loader.iterator();

    if(iterator.hasNext())
    {
      return iterator.next();
    }
    else
    {
      // Callers must check for null, which is returned when no implementation is registered under
      // META-INF/services.
      return null;
    }
  }

}
