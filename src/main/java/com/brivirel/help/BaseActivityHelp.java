/*
 * An abstract activity: onCreate inflates the help layout, turns on JavaScript in the WebView and
 * wires the two buttons. Each button runs the subclass's openHelp or openMore, then lets an
 * optional HelpDecorator recolor the tabs. Two PageInterface handlers are built before
 * onCreateLayout runs. They forward page calls to getManufacturer and getDeviceInfo, so subclass
 * overrides reach the page.
 */
package com.brivirel.help;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivirel.help.assist.HelpMoreJavaScriptInterface;

/**
 * Help and More screen: a Help and a More button over one WebView. Subclasses say what each button
 * opens; pages reach getManufacturer and getDeviceInfo through the "AndroidFunction" interface.
 */
public abstract class BaseActivityHelp extends Activity
{
	protected WebView mWebView;
	protected View mBtnHelp;
	protected View mBtnMore;
	protected HelpMoreJavaScriptInterface mJSHandlerHelp;
	protected HelpMoreJavaScriptInterface mJSHandlerMore;
	/**
	 * Stays null unless a subclass sets it, so both click listeners check for null before marking
	 * a tab.
	 */
	protected HelpDecorator mHelpDecorator;

	protected View.OnClickListener onHelpClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The page opens first and the tab is marked afterwards. Without a decorator the click
			// still opens the page.
			openHelp();
			if (mHelpDecorator != null)
				mHelpDecorator.select(mBtnHelp);
		}
	};

	protected View.OnClickListener onMoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openMore();
			if (mHelpDecorator != null)
				mHelpDecorator.select(mBtnMore);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must hold a WebView with id helpWebView and views btnHelp and btnMore. The
		// casts here and in select rely on these types.
		setContentView(R.layout.help_base_activity);
		mWebView = (WebView) findViewById(R.id.helpWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mBtnHelp = findViewById(R.id.btnHelp);
		mBtnMore = findViewById(R.id.btnMore);
		mBtnHelp.setOnClickListener(onHelpClickListener);
		mBtnMore.setOnClickListener(onMoreClickListener);
		mJSHandlerHelp = new PageInterface();
		mJSHandlerMore = new PageInterface();
		// Runs last, so a subclass sees the web view, both buttons and both handlers already set.
		onCreateLayout();
	}

	protected String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	protected abstract void openHelp();

	protected abstract void openMore();

	/**
	 * Default is empty. A subclass overrides this to give pages extra device text through
	 * getAdditional.
	 */
	public String getDeviceInfo()
	{
		return "";
	}

	/**
	 * Called once the views exist; a subclass sets mHelpDecorator here.
	 */
	public void onCreateLayout()
	{
	}

	private class PageInterface extends HelpMoreJavaScriptInterface
	{
		PageInterface()
		{
			super(BaseActivityHelp.this);
		}

		@Override
		@JavascriptInterface
		public String getManufacturer()
		{
			return BaseActivityHelp.this.getManufacturer();
		}

		@Override
		@JavascriptInterface
		public String getAdditional()
		{
			return getDeviceInfo();
		}
	}

	/**
	 * Marks the button of the page on show.
	 */
	public static class HelpDecorator
	{
		private final Activity mActivity;
		private final BaseActivityHelp mHelp;

		public HelpDecorator(Activity activity, BaseActivityHelp help)
		{
			mActivity = activity;
			mHelp = help;
		}

		void select(View selected)
		{
			// Both colors are read on each call. The selected button gets help_tab_selected and
			// the other gets help_tab_normal. Both buttons must be TextViews, or the casts throw.
			int on = mActivity.getResources().getColor(R.color.help_tab_selected);
			int off = mActivity.getResources().getColor(R.color.help_tab_normal);
			((TextView) mHelp.mBtnHelp).setTextColor(selected == mHelp.mBtnHelp ? on : off);
			((TextView) mHelp.mBtnMore).setTextColor(selected == mHelp.mBtnMore ? on : off);
		}
	}
}
