package com.brivirel.helpmorelib.help;

import android.content.Context;

/**
 * Handles links for WebView.
 */
public interface UrlHandler {

  /**
   * Indicates if this handler can handle passed url,
   *
   * @param context Context.
   * @param url Url to be handled.
   * @return True if this handler can handle the url, false otherwise.
   */
  boolean canHandle(Context context, String url);

  /**
   * Fires the action This handler associated with passed url.
   *
   * @param context Context.
   * @param url Url whose associated action should be fired.
   */
  void handle(Context context, String url);
}
