/*
 * Replacement for outside code: the server platform's core library, which no registry serves.
 * It holds only the member that RestSession calls.
 */
package atg.core.net;

public class URLUtils {

  /**
   * Returns the host as it must stand in a URL's authority: an IPv6 literal (it holds ':') in
   * brackets, unless it already has them; any other host unchanged.
   */
  public static String getAddressForUrl(String pHost) {
    if (pHost != null && pHost.indexOf(':') != -1 && !pHost.startsWith("[")) {
      return "[" + pHost + "]";
    }
    return pHost;
  }
}
