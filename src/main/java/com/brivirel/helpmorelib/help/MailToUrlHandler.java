/*
 * canHandle accepts only URLs whose scheme is exactly mailto. handle opens a SENDTO intent for the
 * same URI and adds the HelpConfig's mail subject and text as extras when they are non-empty.
 */
package com.brivirel.helpmorelib.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivirel.helpmorelib.HelpConfig;
import com.brivirel.helpmorelib.HelpMoreManger;

/**
 * Hands mailto links to the mail app, with the subject and text of the HelpConfig when set.
 */
public class MailToUrlHandler implements UrlHandler {

  private static final String SCHEME_MAILTO = "mailto";

  @Override
  public boolean canHandle(Context context, String url) {
    // getScheme keeps the case as written, so "MAILTO:" is not claimed.
    return SCHEME_MAILTO.equals(Uri.parse(url).getScheme());
  }

  @Override
  public void handle(Context context, String url) {
    HelpConfig config = HelpMoreManger.getHelpConfig();
    // The address stays in the mailto URI itself. Only the subject and text go into extras.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
    if (!TextUtils.isEmpty(config.getMailSubject())) {
      intent.putExtra(Intent.EXTRA_SUBJECT, config.getMailSubject());
    }
    if (!TextUtils.isEmpty(config.getMailText())) {
      intent.putExtra(Intent.EXTRA_TEXT, config.getMailText());
    }
    // When no installed app takes SENDTO for this URI, startActivity throws
    // ActivityNotFoundException to the caller.
    context.startActivity(intent);
  }
}
