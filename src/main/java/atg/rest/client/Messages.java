/*
 * Resolves the client's message keys to text through one ResourceBundle for the default locale,
 * which is kept for the lifetime of the class.
 */
package atg.rest.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the localized messages of the REST client from the messages bundle in this package.
 */
class Messages {

  private static final String BUNDLE_NAME = "atg.rest.client.messages";

  /**
   * Loaded once while the class initializes, so a missing bundle makes the first use of Messages
   * fail rather than each lookup.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * Returns the message for a key. A key the bundle lacks gives "!key!", since every caller
   * builds an exception message from the result.
   */
  static String getString(String pKey) {
    try {
      return RESOURCE_BUNDLE.getString(pKey);
    }
    catch (MissingResourceException e) {
      return '!' + pKey + '!';
    }
  }
}
