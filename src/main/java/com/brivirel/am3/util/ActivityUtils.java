package com.brivirel.am3.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

  /**
   * Hides the soft keyboard of the activity the message is about to cover.
   */
  public static void prepare(Activity activity) {
    View focus = activity.getCurrentFocus();
    if (focus != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

}
