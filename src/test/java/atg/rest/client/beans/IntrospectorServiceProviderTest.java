/*
 * Checks that IntrospectorServiceProvider returns a JavaIntrospectorService whose property
 * descriptors expose the read methods.
 */
package atg.rest.client.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class IntrospectorServiceProviderTest {

  public static class Item {
    public String getName() { return "n"; }
    public void setSize(int pSize) { }
  }

  @Test
  public void registeredServiceListsPropertiesWithReadMethods() throws Exception {
    IntrospectorService service = IntrospectorServiceProvider.getIntrospectorService();
    assertInstanceOf(JavaIntrospectorService.class, service);

    Map<String, PropertyDescriptor> byName = new HashMap<String, PropertyDescriptor>();
    for (PropertyDescriptor pd : service.getPropertyDescriptors(Item.class)) {
      byName.put(pd.getPropertyName(), pd);
    }
    assertEquals("n", byName.get("name").getReadMethod().invoke(new Item()));
    // The inherited getClass also appears, as the read method of a property named class.
    assertEquals("getClass", byName.get("class").getReadMethod().getName());
    // setSize alone makes size a property, but one without a read method.
    assertNull(byName.get("size").getReadMethod());
  }
}
