/*
 * Three-way comparison of longs that returns -1, 0 or 1, so compareLongs(3, 5) is -1.
 */
package com.brivirel.am3.util;

public class LongComparator {

  public static int compareLongs(long first, long second) {
    return first < second ? -1 : first == second ? 0 : 1;
  }

}
