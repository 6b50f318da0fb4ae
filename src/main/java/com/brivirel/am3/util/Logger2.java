/*
 * Static logging front end over android.util.Log, with a global on switch and a minimum level that
 * use Log's numeric levels 2 (verbose) to 7 (assert). While disabled or below the level, messages
 * are dropped before any formatting. configure sets both values and, when enabling, also routes
 * Bolts unobserved task exceptions to logError.
 */
package com.brivirel.am3.util;

import android.util.Log;

import bolts.UnobservedTaskException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Logger2 {

  private static boolean enabled;
  private static int logLevel = 4; // LOG_INFO

  private static void log(int level, String msg, Object... args) {
    if (enabled && level >= logLevel) {
      if (msg == null) {
        msg = "null";
      } else if (args != null && args.length > 0) {
        msg = String.format(msg, args);
      }

      if (level == 7) { // Log.ASSERT
        Log.wtf("AppMessages3G", msg);
      } else {
        Log.println(level, "AppMessages3G", msg);
      }
    }
  }

  public static void verbose(String msg, Object... args) {
    log(2, msg, args);
  }

  public static void debug(String msg, Object... args) {
    log(3, msg, args);
  }

  public static void info(String msg, Object... args) {
    log(4, msg, args);
  }

  public static void warn(String msg, Object... args) {
    log(5, msg, args);
  }

  public static void error(String msg, Object... args) {
    log(6, msg, args);
  }

  public static void logError(Throwable throwable) {
    if (enabled && throwable != null) {
      ThrowableExtension.printStackTrace(throwable);
    }
  }

  public static void configure(boolean logEnable, int level) {
    enabled = logEnable;
    logLevel = level;
    if (enabled) {
      // The handler is installed only when enabling; a later configure(false) leaves it in place,
      // but logError then prints nothing.
      bolts.Task.setUnobservedExceptionHandler(new bolts.Task.UnobservedExceptionHandler() {

        @Override
        public void unobservedException(bolts.Task<?> task, UnobservedTaskException e) {
          logError(e);
        }
      });
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }

}
