/*
 * Shows two pages in a pager below a navigation bar whose button closes the screen. Two tab labels
 * and the pager stay in step: tapping a label selects its page, and each page change recolours the
 * labels so the selected one is highlighted. A WebViewClient field hands phone, store and mail
 * links to other apps instead of loading them in the web view.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.share.ShareTextProvider;
import com.brivirel.myclockfree.view.NavigationBar;

public class HelpMoreActivity extends FragmentActivity {

	private NavigationBar navBar;

	/**
	 * Checks whether any activity can take an ACTION_SEND of type message/rfc822, which is an
	 * email client. When none can, mailto links fall through and load in the web view.
	 */
	final boolean hasEmailApp() {
		PackageManager pm = getPackageManager();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		return pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY) .size() > 0;
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These links open through ACTION_VIEW, and an error from a missing handler is
			// swallowed. Returning true keeps the web view from loading the URL in both cases.
			if (url.startsWith("tel:") || url.startsWith("amzn:") || url.startsWith("market:") || url.startsWith("samsungapps::")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception ex) {
				}
				return true;
			} else if (url.startsWith("mailto:") && hasEmailApp()) {

				// Rebuilds the mailto link as a SEND intent so the chooser lists mail apps. The
				// body is the app's share text, not any body given in the link.
				MailTo mt = MailTo.parse(url);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setType("message/rfc822");

				String email[] = { mt.getTo() };
				intent.putExtra(Intent.EXTRA_EMAIL, email);
				intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				String ccSubject = mt.getCc();
				// The Cc address is wrapped in a one-element array only when the link has one.
				// Otherwise the extra is put as null.
				intent.putExtra(Intent.EXTRA_CC, ccSubject == null ? null : new String[] { ccSubject });

				intent.putExtra(Intent.EXTRA_TEXT, ShareTextProvider.getInstance().getShareText());

				startActivity(Intent.createChooser(intent, "Send mail..."));

				return true;
			} else
				return false;
		}

		// The empty body means load errors get no handling here.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help_more);

		navBar = (NavigationBar) findViewById(R.id.navBar);
		navBar.setIcon(R.drawable.ic_launcher);
		navBar.setTitle(R.string.app_name);
		navBar.setButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final TextView helpTab = (TextView) findViewById(R.id.btnHelp);
		final TextView moreTab = (TextView) findViewById(R.id.btnMore);

		// These colours match page 0, where the pager starts, until a page change recolours them.
		helpTab.setTextColor(getResources().getColor(R.color.holo_blue_dark));
		moreTab.setTextColor(getResources().getColor(R.color.text_white));

		RelativeLayout tabs = (RelativeLayout) findViewById(R.id.tabs);

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HelpMorePagerAdapter(this, tabs, getSupportFragmentManager()));
		pager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					helpTab.setTextColor(getResources().getColor(R.color.holo_blue_dark));
					moreTab.setTextColor(getResources().getColor(R.color.text_white));
					break;
				case 1:
					helpTab.setTextColor(getResources().getColor(R.color.text_white));
					moreTab.setTextColor(getResources().getColor(R.color.holo_blue_dark));
					break;

				// Any position other than 0 or 1 falls back to the page 0 colours.
				default:
					helpTab.setTextColor(getResources().getColor(R.color.holo_blue_dark));
					moreTab.setTextColor(getResources().getColor(R.color.text_white));
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		helpTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		moreTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});

		// open the "More" tab first when the settings ask for it
		if (AppSettings.shouldOpenMorePage()) {
			// The page listener is already registered, so this jump also recolours the tabs to
			// highlight the second one.
			pager.setCurrentItem(1);
		}
	}

}
