/*
 * Opens links with one of a fixed set of schemes by sending a plain ACTION_VIEW intent, so another
 * app shows or handles the link. canHandle and handle each parse the URL again; the two calls
 * share no state.
 */
package com.brivirel.helpmorelib.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Url handler for {@link android.content.Intent#ACTION_VIEW} for following schemes:
 * <ul>
 *   <li>http</li>
 *   <li>tel</li>
 *   <li>amzn</li>
 *   <li>market</li>
 *   <li>samsungapps</li>
 * </ul>
 */
class ActionViewUrlHandler implements UrlHandler {

  private static final String SCHEME_HTTP = "http";
  private static final String SCHEME_TEL = "tel";
  private static final String SCHEME_AMZN = "amzn";
  private static final String SCHEME_MARKET = "market";
  private static final String SCHEME_SAMSUNGAPPS = "samsungapps";

  /**
   * Matching is exact and case-sensitive, so "https" or "HTTP" links are not claimed. A URL
   * without a scheme gives a null scheme, which the set never contains.
   */
  private final Set<String> schemes = new HashSet<>(Arrays.asList(
      SCHEME_HTTP,
      SCHEME_TEL,
      SCHEME_AMZN,
      SCHEME_MARKET,
      SCHEME_SAMSUNGAPPS
  ));

  @Override
  public boolean canHandle(Context context, String url) {
    Uri uri = Uri.parse(url);
    return schemes.contains(uri.getScheme());
  }

  @Override
  public void handle(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // If no app resolves the intent, startActivity throws ActivityNotFoundException.
    // HelpWebViewClient catches it and returns false.
    context.startActivity(intent);
  }
}
