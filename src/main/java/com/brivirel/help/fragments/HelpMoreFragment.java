/*
 * Abstract support-library Fragment that shows either the help page or the "more" page in a
 * WebView. onCreateView inflates the layout and sets up the WebView. onStart then registers the
 * JavaScript interface and loads the remembered page, which is MORE_PAGE if none was set. loadPage
 * prefers a copy downloaded by HelpManager.updateHelpAssets and otherwise falls back to the
 * bundled asset. HelpManager.init must run before onStart; otherwise its getters throw
 * IllegalStateException, which loadPage catches and logs, leaving the view empty.
 */
package com.brivirel.help.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brivirel.help.HelpManager;
import com.brivirel.help.R;
import com.brivirel.help.assist.HelpMoreJavaScriptInterface;
import com.brivirel.help.assist.HelpMorePage;

import java.io.File;
import java.util.Locale;

public abstract class HelpMoreFragment extends Fragment
{
	private static final String ASSET_FILE_PREFIX = "file:///android_asset/";
	private static final String LOCAL_FILE_PREFIX = "file:///";
	private static final String TAG = HelpMoreFragment.class.getSimpleName();

	private final int mWebViewColor = Color.TRANSPARENT;

	private int mScrollAmount;

	protected WebView mWebView;
	private FrameLayout mScroll;

	private HelpMorePage mDefaultPage;

	private void loadDefaultPage()
	{
		if (mDefaultPage == null)
		{
			// With no page chosen through setDefaultPage or loadPage, the "more" page is shown.
			mDefaultPage = HelpMorePage.MORE_PAGE;
		}
		loadPage(mDefaultPage);
	}

	public void loadPage(HelpMorePage page)
	{
		// Remembered so that the next onStart, for example after returning to the fragment,
		// reloads the same page.
		mDefaultPage = page;
		// The locale is read on every call, so a language change selects another folder and file
		// on the next load.
		Locale curLocale = Locale.getDefault();

		switch (page)
		{
		case HELP_PAGE:
		{
			try
			{
				File helpLocal = new File(HelpManager.getHelpLocalPath(curLocale));
				// The local copy exists only after a successful download for this language;
				// otherwise the APK asset is used.
				if (helpLocal.exists())
				{
					// Load from local storage
					mWebView.loadUrl(LOCAL_FILE_PREFIX + HelpManager.getHelpLocalPath(curLocale));
				}
				else
				{
					// Load from assets
					mWebView.loadUrl(ASSET_FILE_PREFIX + HelpManager.getHelpAssetPath(curLocale));
				}
			}
			catch (Exception e)
			{
				// The IllegalStateException from an uninitialized HelpManager ends up here; the
				// WebView keeps whatever it showed before.
				Log.e(TAG, e.getMessage(), e);
			}
		}
			break;
		case MORE_PAGE:
		{
			try
			{
				File moreLocal = new File(HelpManager.getMoreLocalPath(curLocale));
				if (moreLocal.exists())
				{
					// Load from local storage
					mWebView.loadUrl(LOCAL_FILE_PREFIX + HelpManager.getMoreLocalPath(curLocale));
				}
				else
				{
					// Load from assets
					mWebView.loadUrl(ASSET_FILE_PREFIX + HelpManager.getMoreAssetPath(curLocale));
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		default:
			break;
		}

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		float density = getResources().getDisplayMetrics().density;
		// 25 density-independent pixels converted to pixels; at density 2.0 this is 50.
		mScrollAmount = (int) (25 * density);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reloading re-runs the page scripts, so they can query getOrientation and getSize again
		// for the new configuration.
		mWebView.reload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.help_more_fragment, null);
		mScroll = (FrameLayout) view.findViewById(R.id.helpMoreScroll);
		mWebView = (WebView) mScroll.findViewById(R.id.helpMoreWebView);

		WebSettings ws = mWebView.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		// JavaScript must be on for pages to call the interface registered in setupWebView.
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

		return mScroll;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Setup comes before loading, because addJavascriptInterface affects only pages loaded
		// after the call.
		setupWebView();
		loadDefaultPage();
	}

	public void setDefaultPage(HelpMorePage page)
	{
		// Only stores the choice; nothing is loaded until onStart or loadPage runs.
		mDefaultPage = page;
	}

	protected void setupWebView()
	{
		// Built with the application context, so the interface holds no reference to the Activity.
		HelpMoreJavaScriptInterface hmjsi = new HelpMoreJavaScriptInterface(getActivity().getApplicationContext());
		mWebView.addJavascriptInterface(hmjsi, hmjsi.name);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setBackgroundColor(mWebViewColor);
	}
}
