/*
 * Checks the host-to-Punycode URL conversion, the decoding of numeric character references and the
 * blank test in RestClientUtils.
 */
package atg.rest.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class RestClientUtilsTest {

  @Test
  public void urlToPunycodeConvertsHostKeepsPortAndEncodesPath() {
    // Only the host is converted: the port is kept and the space in the path becomes '+'.
    assertEquals("http://xn--e1afmkfd.xn--p1ai:8080/a+b/c.html",
        RestClientUtils.urlToPunycode("http://пример.рф:8080/a b/c.html"));
    // The reference in the host is decoded first, giving the same host as the literal spelling
    // above.
    assertEquals("http://xn--e1afmkfd.xn--p1ai/a", RestClientUtils.urlToPunycode("http://&#1087;ример.рф/a"));
  }

  @Test
  public void numCharRefsAreDecodedAboveTheBasicPlaneAndNonNumericOnesKept() {
    assertEquals("x\uD83D\uDE00y", RestClientUtils.numCharRefToUnicode("x&#128512;y"));
    // &#b; is not numeric, so it stays as written while the references on both sides are decoded.
    assertEquals("A&#b;B", RestClientUtils.numCharRefToUnicode("&#65;&#b;&#66;"));
    assertEquals("&#b;&#65;", RestClientUtils.numCharRefToUnicode("&#b;&#65;"));
    assertTrue(RestClientUtils.containsNumCharRefs("a&#65;"));
    assertFalse(RestClientUtils.containsNumCharRefs("a&#65"));
  }

  @Test
  public void isBlankOnWhitespace() {
    assertTrue(RestClientUtils.isBlank(" \t\n"));
    assertTrue(RestClientUtils.isBlank(null));
    assertFalse(RestClientUtils.isBlank(" a "));
  }
}
