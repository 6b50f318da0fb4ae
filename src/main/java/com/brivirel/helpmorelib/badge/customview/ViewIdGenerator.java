package com.brivirel.helpmorelib.badge.customview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Generate a value suitable for use in R.id
   * This value is not unique in App's scope but it is unique in the scope of other views with ids generated using this code
   * @return a value to use as a R.id
   */

  @SuppressLint("NewApi")
  public static int generateViewId() {
    // Below API 17 ids come from this counter; from API 17 on, the platform generator is used.
    if (android.os.Build.VERSION.SDK_INT < 17) {
      while (true) {
        final int result = sNextGeneratedId.get();
        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
        int newValue = result + 1;
        // Roll over to 1, not 0.
        if (newValue > 0x00FFFFFF) {
          newValue = 1;
        }
        // compareAndSet fails when another thread moved the counter first, so the loop reads and
        // tries again. Returned ids run 1 to 0x00FFFFFF and then start again at 1.
        if (sNextGeneratedId.compareAndSet(result, newValue)) {
          return result;
        }
      }
    }
    else {
      return View.generateViewId();
    }
  }
}
