package atg.rest.client;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Utility methods used by the Java REST Client 
 */
public class RestClientUtils
{
  public static String CLASS_VERSION =
      "$Id: //product/REST/version/11.1/client/java/src/classes/atg/rest/client/RestClientUtils.java#2 $$Change: 890096 $";

  protected static final String NUM_CHAR_REF_START = "&#";
  protected static final String NUM_CHAR_REF_END = ";";

  /**
   * Reserved characters defined in the URI Generic Syntax standard.
   * see http://www.ietf.org/rfc/rfc3986.txt section 2.2
   * [ ] is defined as reserved but doesn't appear to need to be encoded when present in the path;
   * escaping the [ and ] apparently causes them to not work correctly 
   */  
  public static Pattern RESERVED_URI_CHARS = Pattern.compile("\\!|\\*|\\'|\\(|\\)|\\;|\\:|\\@|\\&|\\=|\\+|\\$|\\,|\\/|\\?|\\#|\\[|\\]");


  /**
   *  Returns true if the string is null, has length zero, or contains only whitespace
   *
   *  @param pStr  the string to test
   *  @return true if the string is blank
   */
  public static boolean isBlank(String pStr)
  {
    // trim() removes only characters up to U+0020, so other whitespace, such as non-breaking
    // spaces, is not blank.
    if ((pStr == null) || (pStr.length() == 0) || (pStr.trim().length() == 0))
      return true;
    else return false;
  }

  
  /**
   *  Converts a url that has a host containing Unicode characters in it 
   *  to a url where the host is punycode.
   *
   *  @param pURL  the url to convert
   *  @return a url where the unicode characters in the host are converted to punycode
   */
  public static String urlToPunycode(String pURL) {
    // Null in gives null out.
    if(pURL == null) {
      return null;
    }
    
    String punycode = null;
    String unicodeString = null;
    String prefix = null;
    String path = null;
    String port = null;
    // Numeric references are decoded first, so an encoded host character reaches IDN conversion as
    // a real character.
    unicodeString = RestClientUtils.numCharRefToUnicode(pURL);
    
    // 1. remove everything after '?'
    int paramStart = unicodeString.indexOf("?");
    String noParamURL = null;
    // The query is cut only for the "://" search. The later steps still work on the full string,
    // so the query ends up in the saved path.
    if(paramStart > -1) {
      noParamURL = unicodeString.substring(0, paramStart);
    }
    else {
      noParamURL = unicodeString;
    }

    
    // 2. remove protocol
    int protocolEnd = noParamURL.indexOf("://");
    if(protocolEnd > -1) {
      protocolEnd = protocolEnd + 3;
      prefix = unicodeString.substring(0, protocolEnd);
      unicodeString = unicodeString.substring(protocolEnd);
    }

    // 3. remove port
    int pathStart = unicodeString.indexOf("/");
    int portStart = unicodeString.indexOf(":");
    // Only a ':' before the first '/' counts as a port. A ':' appearing only in the path is left
    // alone. The saved port keeps its ':', for example ":8080".
    if(portStart > -1) {
      
      if(pathStart == -1) {
        // The url contains a port but no path.  
        //  e.g. www.example.com:8080
        port = unicodeString.substring(portStart);
        unicodeString = unicodeString.substring(0, portStart);
      }
      
      else if(pathStart > -1 && portStart < pathStart) { //  ':' occurs sometime before '/' ,  too
        // The port is part of the host.  
        // e.g. пример:8080/path/some_file1.html
        port = unicodeString.substring(portStart, pathStart);
        // Host and path are rejoined without the port: "host:8080/p" becomes "host/p", with port
        // ":8080".
        String afterPort = unicodeString.substring(portStart + port.length());
        unicodeString = unicodeString.substring(0, portStart);
        unicodeString = unicodeString + afterPort;
      }
      
      
    }

    // 4. remove path and save it for later
    pathStart = unicodeString.indexOf("/");
    // The path is saved with reserved characters kept and everything else UTF-8 encoded. If
    // encoding fails, the raw path is kept.
    if(pathStart > -1) {
      path = unicodeString.substring(pathStart);
     
      try {
        path = urlEncodeDisallowedOnly(path);
      }
      catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }
      unicodeString = unicodeString.substring(0, pathStart);
    }
    
    
    try {
      // At this point only the bare host remains, without scheme, port or path.
      punycode = IDN.toASCII(unicodeString);
    }
    catch (IllegalArgumentException ex) {
      // A host that toASCII() cannot convert is kept as given, as the path is above, so the
      // request fails on that host rather than on the text "null".
      punycode = unicodeString;
    }
    
    // add the protocol back on if we removed it earlier.
    if (prefix != null) {
      // Reassembly follows the split order: scheme, host, port, path.
      punycode = prefix + punycode;
    }
    
    if (port != null) {
      punycode = punycode + port;
    }
    
    // add path and return
    if(path != null) {
      punycode = punycode + path;
    }
    
    return punycode;
  }
  
  
  /**
   * Encode disallowed url characters but leave allowed ones as-is
   */
  public static String urlEncodeDisallowedOnly(String pUrl) throws UnsupportedEncodingException
  {
    String url = pUrl;

    // Splitting on single reserved characters separates the segments to encode. Each separator is
    // then copied back from the original string by position. "/a b/c" splits into "", "a b", "c"
    // and yields "/a+b/c".
    String[] afterSplit = RESERVED_URI_CHARS.split(url);
    StringBuffer buf = new StringBuffer();
    int start = -1;
    String current = null;
    String encoded = null, match = null;
    
    for (int i=0; i< afterSplit.length; i++)
    {
      current = afterSplit[i];
      // URLEncoder uses form encoding, so a space becomes '+', not "%20".
      encoded = URLEncoder.encode(current, "UTF-8");
      buf.append(encoded);
      
      // include the unescaped character from the original string
      start = start + current.length() + 1;
      if (start < url.length()) {
        match = url.charAt(start) + "";
        buf.append(match);
      }
    }

    // Pattern.split drops trailing empty segments. Any tail after the last segment is made only of
    // reserved characters, so it is copied unencoded: "/a//" stays "/a//".
    start++;
    if (start < url.length())
      buf.append(url.substring(start));
    
    return buf.toString();
  }
  

  /**
   * Replace occurrances of character code references string such as '&#55296;' with their corresponding
   * Unicode character(s)
   * @param pVal The string to be searched for character code refenences
   * @return a String in which character code references are replaced with their corresponding Unicode characters
   * 
   * Similar to StringEscapeUtils.unescaupeHtml4() but handles character codes > 65535, which occur in some Unicode characters
   * unescapeHtml4 converts these to '?'
   */
  public static String numCharRefToUnicode(String pVal)
  {
    // The input is returned unchanged, null included, unless the first "&#" starts a numeric
    // reference. So "&#a;&#65;" is left entirely as it is.
    if (!containsNumCharRefs(pVal))
      return pVal;

    StringBuffer decodedBuffer = new StringBuffer("");

    int start = 0;
    int eStart, eEnd;
    boolean foundEnd = false;

    while (!foundEnd)
    {
      eStart = pVal.indexOf(NUM_CHAR_REF_START, start);
      eEnd = pVal.indexOf(NUM_CHAR_REF_END, eStart);

      if (eEnd < eStart) // no terminating ';' after the remaining "&#"
      {
        foundEnd = true;
        continue;
      }

      boolean valid = false;

      // Only decimal digits parse, so "&#x41;" is copied verbatim. A value above 65535 becomes a
      // surrogate pair: "&#128512;" yields two chars.
      String encodedNum = pVal.substring(eStart + 2, eEnd);
      int iVal = 0;
      try
      {
        iVal = Integer.parseInt(encodedNum);
        valid = true;
      }
      catch (NumberFormatException e)
      {
        valid = false;
      }

      char[] decodedChars = null;

      if (valid)
      {
        decodedChars = Character.toChars(iVal);
      }

      if (!valid) // non-numeric - value is not a character code ref - just append what we parsed
      {
        // For a non-numeric reference, the pending text and the reference through ';' are copied
        // unchanged.
        decodedBuffer.append(pVal.substring(start, eEnd + 1)); // append everything through the ';'
      }
      else
      {
        if (start < eStart)
        {
          decodedBuffer.append(pVal.substring(start, eStart)); // add what we've parsed so far
        }

        decodedBuffer.append(decodedChars); // then append the decoded (replacement) character(s)
      }

      // Scanning resumes after the ';'. When no further "&#" exists, the loop ends and the tail is
      // appended below.
      start = eEnd + 1;
      int nextStart = pVal.indexOf(NUM_CHAR_REF_START, start);

      if (nextStart < 0)
        foundEnd = true;
    }

    decodedBuffer.append(pVal.substring(start));

    return decodedBuffer.toString();
  }

  
  /**
   * Return true if the first "&#" in the string starts a numeric character code reference such as '&#55296;'
   * @param pVal The string to be tested for character code references
   * @return true if a character code reference is found in the input string.
   */
  public static boolean containsNumCharRefs(String pVal)
  {
    if (pVal == null)
      return false;

    int start = pVal.indexOf(NUM_CHAR_REF_START);
    int end = -1;

    if (start >= 0)
    {
      end = pVal.indexOf(NUM_CHAR_REF_END, start);
      // Only the first "&#" and the first ';' after it are examined.
      if (end <= start)
        return false;

      String encodedNum = pVal.substring(start + 2, end);
      int iVal = 0;
      boolean parseSuccess = false;

      try
      {
        iVal = Integer.parseInt(encodedNum);
        parseSuccess = true;
      }
      catch (NumberFormatException e)
      {
        parseSuccess = false;
      }

      return parseSuccess;
    }

    return false;
  }

}
