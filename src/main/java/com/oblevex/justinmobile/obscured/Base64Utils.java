/*
 * Helpers that Base64-encode strings joined with ":" as UTF-8, and decode Base64 back to bytes or
 * to a string.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {
  public static String encodeJoined(String... items) {
    String joined = StringUtils.join(items, ":");
    byte[] joinedBytes = joined.getBytes(Charset.forName("UTF8"));
    // DEFAULT wraps the output with newlines, and the result ends with one.
    return Base64.encodeToString(joinedBytes, Base64.DEFAULT);
  }

  public static byte[] decodeBase64(String encoded) {
    byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
    return bytes;
  }

  public static String decodeToString(String encoded) {
    return ByteUtils.bytesToString(decodeBase64(encoded));
  }
}
