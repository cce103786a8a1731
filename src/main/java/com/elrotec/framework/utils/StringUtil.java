/*
 * Checks strings for being null or empty and for containing digits only.
 */
package com.elrotec.framework.utils;

import java.util.regex.Pattern;

/**
 * Utils for String operations.
 */
public class StringUtil {

  /**
   * The * allows zero digits, so isNumber("") is true; a null value throws from matcher.
   */
  private static Pattern numberPattern = Pattern.compile("^[\\d]*$");

  private StringUtil() {
  }

  public static boolean isEmpty(String value) {
    if (value == null) {
      return true;
    }
    return value.equals("");
  }

  public static boolean isNumber(String value) {
    return numberPattern.matcher(value).matches();
  }
}
