/*
 * Handles the help WebView's callbacks. Each finished page is passed to the listener, a failed
 * load picks a fallback source through the WebLoader, and each clicked link is offered to the URL
 * handlers in list order.
 */
package com.brivirel.helpmorelib.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.helpmorelib.util.LocaleHelper;
import com.brivirel.helpmorelib.util.Logger;
import com.brivirel.helpmorelib.util.WebLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpWebViewClient extends WebViewClient {

  /**
   * Listener of page loading.
   */
  public interface PageLoadListener {

    void onPageLoaded();
  }

  protected WebLoader webLoader;
  protected PageLoadListener pageLoadListener;
  /**
   * The constructor replaces this list. A null list makes shouldOverrideUrlLoading throw a
   * NullPointerException.
   */
  protected List<UrlHandler> urlHandlers = new ArrayList<>();

  public HelpWebViewClient(WebLoader webLoader,
                           PageLoadListener pageLoadListener,
                           List<UrlHandler> urlHandlers) {
    this.webLoader = webLoader;
    this.pageLoadListener = pageLoadListener;
    this.urlHandlers = urlHandlers;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Logger.d("WebViewClient.onPageFinished + " + url);

    if (null != pageLoadListener) {
      pageLoadListener.onPageLoaded();
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    Logger.d("WebViewClient.onPageStarted. url: " + url);
  }

  /**
   * A host lookup failure, such as having no network, falls back to the cache. Other errors fall
   * back to the English bundled asset when the failing URL contains its name, and to the English
   * web page otherwise.
   */
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Logger.d("onReceivedError: " + errorCode
                 + "\n description:" + description
                 + "\n failingUrl: " + failingUrl
    );

    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
      Logger.d("loadCache");
      webLoader.loadCache();
    }
    else {
      Logger.d("loadFromResources");

      if (failingUrl.contains(LocaleHelper.getCurrentAssertName("en"))) {
        webLoader.loadFromResources("en");
      }
      else {
        webLoader.loadWeb("en");
      }
    }
  }

  /**
   * Only the first handler that claims the link runs. True stops the WebView from loading the
   * link. If handle throws, false lets the WebView load the link itself, and later handlers are
   * not tried.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Check if there is handler for the url and use it to handle the url
    Context context = view.getContext();
    for (UrlHandler handler : urlHandlers) {
      if (handler.canHandle(context, url)) {
        try {
          handler.handle(view.getContext(), url);
          return true;
        }
        catch (Exception e) {
          return false;
        }
      }
    }
    // If there is no handler to handle the url just return false
    return false;
  }
}
