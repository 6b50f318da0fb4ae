/*
 * A single close helper: any exception from close, checked or unchecked, goes to Logger2 instead
 * of the caller.
 */
package com.brivirel.am3.util;

import java.io.Closeable;

public class IoUtils {

  /**
   * Closes quietly; null is allowed.
   */
  public static void close(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        Logger2.logError(e);
      }
    }
  }

}
