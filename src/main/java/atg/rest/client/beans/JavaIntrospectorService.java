/*
 * Adapts the JDK bean Introspector to the IntrospectorService interface by copying each java.beans
 * property's name and read method into this package's PropertyDescriptor, and wrapping
 * introspection failures in the package's own exception.
 */
package atg.rest.client.beans;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

public class JavaIntrospectorService implements IntrospectorService{
  
  public static String CLASS_VERSION =
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/beans/JavaIntrospectorService.java#2 $$Change: 890096 $";

  @Override
  public List<PropertyDescriptor> getPropertyDescriptors(Class pClass) throws IntrospectionException
  {
    List<PropertyDescriptor> props = new ArrayList<PropertyDescriptor>();
    try
    {
      // The result includes inherited properties, such as "class" from Object.
      BeanInfo bi = Introspector.getBeanInfo(pClass);
      for(java.beans.PropertyDescriptor pd : bi.getPropertyDescriptors())
      {
        // The read method is null for a write-only property.
        PropertyDescriptor propDesc = new PropertyDescriptor(pd.getName(), pd.getReadMethod());
        props.add(propDesc);
      }
    }
    catch (java.beans.IntrospectionException e)
    {
      // The JDK exception is kept as the cause.
      throw new IntrospectionException(e);
    }
    
    return props;
  }

}
