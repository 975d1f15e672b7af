/*
 * Static percent-encoder used for every OAuth name and value; not instantiable.
 */
package com.twitter.sdk.android.core.internal.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class f_2 {
  private f_2() {
  }

  /** RFC 3986 percent-encoding: all but ALPHA, DIGIT, '-', '.', '_' and '~' as UTF-8 %XX. */
  public static String c(String s) {
    if (s == null) {
      return null;
    }
    try {
      // URLEncoder form-encodes, so its output is adjusted: "a b*~" becomes a+b*%7E, then
      // a%20b%2A~. Null input returns null.
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
