package com.brivirel.am3.util;

/**
 * Per-thread value of the request being sent; StatsSender clears it after each request.
 */
public class RequestContext {

  private static final ThreadLocal<Object> current = new ThreadLocal<>();

  public static void set(Object value) {
    current.set(value);
  }

}
