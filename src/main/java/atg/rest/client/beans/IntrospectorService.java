package atg.rest.client.beans;

import java.util.List;

/**
 * Service interface for getting information about beans classes.
 */
public interface IntrospectorService
{
  /**
   * Interface fields are implicitly public, static and final, so this constant cannot be
   * reassigned.
   */
  static String CLASS_VERSION =
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/beans/IntrospectorService.java#2 $$Change: 890096 $";
  
  /**
   * @param pClass This parameter specifies the Class object for which this information should be collected.
   * @return a List of PropertyDescriptor objects that provide relevant information about the specified class.
   * @throws IntrospectionException
   */
  List<PropertyDescriptor> getPropertyDescriptors(Class pClass) throws IntrospectionException;
}
