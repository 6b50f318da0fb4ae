/*
 * Serves a fixed list of ready-made views as pager pages. instantiateItem adds the view for a
 * position to the container, destroyItem removes it, and isViewFromObject matches the two by
 * equality. Titles come from string resources for the first two positions only. No page state is
 * saved or restored.
 */
package com.brivirel.myclockfree.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

import java.util.List;

public class PagerTabsAdapter extends PagerAdapter {

	List<View> pageViews = null;
	
	public PagerTabsAdapter(List<View> pager) {
		this.pageViews = pager;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public int getCount() {
		return this.pageViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Positions other than 0 and 1 keep this placeholder.
		String label = "N/A";
		switch (position) {
		case 0:
			label = ClockApplication.getAppContext().getResources().getString(R.string.tab_sounds).toUpperCase();
			break;
		case 1:
			label = ClockApplication.getAppContext().getResources().getString(R.string.tab_music).toUpperCase();
			break;
		}
		return label;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = this.pageViews.get(position);
		container.addView(v, 0);
		// The page view doubles as its own key object, so isViewFromObject can compare it to the
		// view directly.
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// nothing to do
	}

	@Override
	public Parcelable saveState() {
		// nothing to do
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// nothing to do
	}

}
