package atg.rest.client.beans;

import java.lang.reflect.Method;

/**
 * Analogous to (and only representative of) java.beans.PropertyDescriptor.
 */
public class PropertyDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/beans/PropertyDescriptor.java#2 $$Change: 890096 $";
  
  /**
   * @param pPropertyName A string containing the development name of the property.
   * @param pReadMethod The method used to read this property value.
   */
  public PropertyDescriptor(String pPropertyName, Method pReadMethod)
  {
    // Neither argument is validated; a null read method marks a write-only property.
    this.mPropertyName = pPropertyName;
    this.mReadMethod = pReadMethod;
  }

  /**
   * A string containing the developer name of the property.
   */
  private String mPropertyName = null;

  public String getPropertyName()
  {
    return mPropertyName;
  }

  public void setPropertyName(String pPropertyName)
  {
    mPropertyName = pPropertyName;
  }

  /**
   * The Java method used to read the value of the property.
   */
  private Method mReadMethod = null;

  /**
   * May be null, so callers invoking it must check first.
   */
  public Method getReadMethod()
  {
    return mReadMethod;
  }

  /**
   * Descriptors are mutable, so shared instances can be changed by any holder.
   */
  public void setReadMethod(Method pReadMethod)
  {
    mReadMethod = pReadMethod;
  }

  
}
