/*
 * Hosts the help WebView and acts as its loader. onCreateView configures the WebView and installs
 * a HelpWebViewClient that gets this fragment as both its WebLoader and its PageLoadListener. Each
 * onResume loads the bundled HTML for the current locale and then hands the fragment to CacheUtil.
 * On errors the client calls back loadCache, loadFromResources or loadWeb. Anchors requested
 * before the WebView exists are kept in anchorUrlIdToLoad and scrolled to once a page finishes
 * loading.
 */
package com.brivirel.helpmorelib.help;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.util.CacheUtil;
import com.brivirel.helpmorelib.util.HelpMoreJavaScriptInterface;
import com.brivirel.helpmorelib.util.LocaleHelper;
import com.brivirel.helpmorelib.util.Logger;
import com.brivirel.helpmorelib.util.WebLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows help WebView content.
 */
public class HelpFragment extends Fragment implements HelpWebViewClient.PageLoadListener, WebLoader {

  /**
   * Argument key written by newInstance and read in onCreate.
   */
  private static final String OVERSCROLL_MODE = "overScrollMode";
  /**
   * Pending anchor id, set by scrollContentTo while webView is still null, and cleared once a page
   * load has scrolled to it.
   */
  private String anchorUrlIdToLoad = null;
  private WebView webView;
  /**
   * When false, setupWebView turns over-scrolling off. It stays false if the fragment has no
   * arguments.
   */
  boolean overScrollMode = false;

  /**
   * The flag goes into the arguments bundle, so it is restored when the system recreates the
   * fragment through the no-arg constructor.
   */
  public static HelpFragment newInstance(boolean overScrollMode) {
    HelpFragment fragment = new HelpFragment();

    Bundle extras = new Bundle();

    extras.putBoolean(OVERSCROLL_MODE, overScrollMode);
    fragment.setArguments(extras);

    return fragment;
  }

  public HelpFragment() {
    super();
  }

  /**
   * Scrolls to the pending anchor only once, clearing it so later page loads do not scroll again.
   */
  private void onHelpLoaded() {
    if (null != anchorUrlIdToLoad) {
      Logger.d("start delayed: " + anchorUrlIdToLoad);
      webView.loadUrl("javascript:document.getElementById('" + anchorUrlIdToLoad + "').scrollIntoView();");
      anchorUrlIdToLoad = null;
    }
  }

  /**
   * Builds a new list on each call. HelpWebViewClient uses the first handler whose canHandle is
   * true, so the ACTION_VIEW handler is asked before the mail handler.
   */
  protected List<UrlHandler> createUrlHandlers() {
    return new ArrayList<UrlHandler>() {
      {
        add(new ActionViewUrlHandler());
        add(new MailToUrlHandler());
      }
    };
  }

  protected WebViewClient createWebViewClient() {
    return new HelpWebViewClient(this, this, createUrlHandlers());
  }

  /**
   * Used by HelpWebViewClient after a host lookup error. LOAD_CACHE_ELSE_NETWORK serves any cached
   * copy of the page before trying the network. It does nothing before onCreateView.
   */
  @Override
  public void loadCache() {
    if (null != webView) {
      Logger.d("loadCache");
      webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

      final String url = LocaleHelper.getFullUrl(HelpMoreManger.getHelpConfig().getHelpBaseUrl());

      webView.loadUrl(url);
    }
  }

  /**
   * Reads "<assetDir>/<asset name for locale>" fully into a string and loads it as HTML. A null or
   * empty locale falls back to the device locale.
   */
  @Override
  public void loadFromResources(String locale) {
    Logger.d("loadFromResources");
    if (null == locale || TextUtils.isEmpty(locale)) {
      Logger.d("LOAD FROM RES, locale failed");
      locale = LocaleHelper.getCurrentLocale();
    }

    Logger.d("LOAD FROM RES " + locale);

    final String assetPath = HelpMoreManger.getHelpConfig().getAssetDir();

    try {
      // getActivity is null while the fragment is detached, and then nothing is loaded.
      Context context = HelpFragment.this.getActivity();
      if (context != null) {
        Resources res = context.getResources();
        if (res != null) {
          AssetManager am = res.getAssets();
          if (am != null) {
            InputStream is = am.open(assetPath + "/" + LocaleHelper.getCurrentAssertName(locale));
            String data = null;

            data = CacheUtil.readFromInputStream(is);

            // This base URL lets relative links and images in the HTML resolve to files in the
            // same asset folder.
            final String baseURL = "file:///android_asset/" + assetPath + "/";

            // A null webView (before onCreateView) throws the NullPointerException caught below,
            // so the call quietly does nothing.
            webView.loadDataWithBaseURL(baseURL, data, "text/html", "UTF-8", null);
          }
        }
      }

    }
    catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
      // A missing asset for the locale makes the method retry with the English asset.
      loadFromResources("en");
    }
    catch (NullPointerException e){
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * LOAD_NO_CACHE forces a network fetch of the locale-specific help URL.
   */
  public void loadWeb() {
    if (null != webView) {
      Logger.d("loadWeb");
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      final String url = LocaleHelper.getFullUrl(HelpMoreManger.getHelpConfig().getHelpBaseUrl());

      Logger.d("###URL: " + url);
      webView.loadUrl(url);
    }
  }

  /**
   * A null argument falls back to loadWeb(). Otherwise the argument goes to getFullUrlForLocale as
   * the locale; HelpWebViewClient passes "en".
   */
  @Override
  public void loadWeb(String urlId) {
    if (null == urlId) {
      loadWeb();
    }
    else if (null != webView) {
      Logger.d("loadWeb with locale");
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      final String url = LocaleHelper.getFullUrlForLocale(HelpMoreManger.getHelpConfig().getHelpBaseUrl(), urlId);

      Logger.d("###URL: " + url);
      webView.loadUrl(url);
    }
  }

  /**
   * Meant to be called by the host activity. It returns true when the WebView's history used the
   * back press.
   */
  public boolean onBackPressed() {
    boolean isBackHandled = false;
    if (webView.canGoBack()) {
      webView.goBack();
      isBackHandled = true;
    }
    return isBackHandled;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle extras = getArguments();

    if (null != extras) {
      overScrollMode = extras.getBoolean(OVERSCROLL_MODE);
    }

    Logger.d("onCreate");
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    Logger.d("onCreateView");

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    final View v = inflater.inflate(R.layout.help_fragment, container, false);

    webView = (WebView) v.findViewById(R.id.web_view);

    setupWebView();

    return v;
  }

  /**
   * HelpWebViewClient calls this after every finished page. The anchor is cleared so later loads
   * do not scroll again.
   */
  @Override
  public void onPageLoaded() {
    if (null != anchorUrlIdToLoad) {
      Logger.d("start delayed: " + anchorUrlIdToLoad);
      webView.loadUrl("javascript:document.getElementById('" + anchorUrlIdToLoad + "').scrollIntoView();");
      anchorUrlIdToLoad = null;
    }
  }

  /**
   * Each resume shows the bundled content first, so something is visible before CacheUtil decides
   * about fresher content.
   */
  @Override
  public void onResume() {
    super.onResume();
    Logger.d("onResume");
    loadFromResources(LocaleHelper.getCurrentLocale());
    CacheUtil.checkContentForRelevance(this);
  }

  /**
   * With a WebView present, the script runs at once against whatever document is loaded. Otherwise
   * the id waits for onPageLoaded.
   */
  public void scrollContentTo(final String urlId) {
    if (null != webView) {
      Logger.d("scrollContentTo: " + urlId);
      webView.loadUrl("javascript:document.getElementById('" + urlId + "').scrollIntoView();");
    }
    else {
      Logger.d("scrollContentTo: delayed" + urlId);
      anchorUrlIdToLoad = urlId;
    }
  }

  /**
   * Runs from onCreateView before any load, so these settings and the client apply to the first
   * page.
   */
  protected void setupWebView() {
    Logger.d("setupWebView");

    // to enable cache loading
    WebSettings webSettings = webView.getSettings();

    // enabling java script and providition interface for custom Help Content and injecting it in WebView
    webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
    webSettings.setAppCacheEnabled(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setJavaScriptEnabled(true);
    // The optional interface from the help config is exposed to page JavaScript under its name
    // field.
    HelpMoreJavaScriptInterface helpMoreJavaScriptInterface = HelpMoreManger.getHelpConfig().getScriptInterface();
    if (helpMoreJavaScriptInterface != null) {
      helpMoreJavaScriptInterface.setContext(getActivity());
      webView.addJavascriptInterface(helpMoreJavaScriptInterface, helpMoreJavaScriptInterface.name);
    }

    if (!overScrollMode) {
      webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // The background color comes from the help config.
    webView.setBackgroundColor(HelpMoreManger.getHelpConfig().getWebViewBackgroundColor());

    webView.setWebViewClient(createWebViewClient());
  }

}
