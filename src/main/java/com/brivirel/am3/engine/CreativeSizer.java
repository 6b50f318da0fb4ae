/*
 * Sizes graphic creatives to the screen and loads them with Glide. getScreenPoint gives the usable
 * pixels for an orientation, and pickFrame chooses that orientation's frame list and the entry
 * whose position is nearest the screen's shorter side. fitSize scales that entry to the screen.
 * preloadFrame then downloads the image synchronously, while loadInto resizes an ImageView and
 * loads the image into it.
 */
package com.brivirel.am3.engine;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivirel.am3.model.FrequencyRule;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.util.UrlCacheKey;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class CreativeSizer
{
	public static int getStatusBarHeight()
	{
		Resources resources = AppContext.getApplication().getResources();
		// Looks up the platform's status_bar_height dimension and returns 0 when the identifier is
		// not found.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Usable screen size (without the status bar) for the given orientation.
	 */
	private static Point getScreenPoint(int screenSize)
	{
		// Zero means use the current configuration orientation.
		if (screenSize == 0)
		{
			screenSize = AppContext.getApplication().getResources().getConfiguration().orientation;
		}
		DisplayMetrics dm = AppContext.getApplication().getResources().getDisplayMetrics();
		Point size = new Point();

		int width = dm.widthPixels;
		int height = dm.heightPixels - getStatusBarHeight();

		if (screenSize == Configuration.ORIENTATION_PORTRAIT)
		{
			size.x = Math.min(width, height);
			size.y = Math.max(width, height);
		}
		else if (screenSize == Configuration.ORIENTATION_LANDSCAPE)
		{
			size.x = Math.max(width, height);
			size.y = Math.min(width, height);
		}
		// Any orientation other than portrait or landscape leaves the point at 0 by 0.
		return size;
	}

	private static Point fitSize(FrequencyRule rule, Point screen)
	{
		//fit by width
		double ratio = (double) Math.min(screen.x, screen.y) / rule.getPosition();
		// Example: screen 1080x1920 and position 540 give ratio 2, so count 500 and limit 1000
		// become 1000x2000; since 2000 exceeds 1920, both scale by 0.96 to 960x1920.
		Point result = new Point();
		result.x = (int) (rule.getCount() * ratio);
		result.y = (int) (rule.getLimit() * ratio);

		//fit by height if not fit already
		if (result.y > screen.y)
		{
			ratio = (double) screen.y / result.y;
			result.y = screen.y;
			result.x = (int) (result.x * ratio);
		}
		return result;
	}

	/**
	 * Prepare optimal frame for the image
	 */
	public static FrequencyRule preloadFrame(GraphicCreative media, int screenSize) throws InterruptedException, ExecutionException
	{
		Point point = getScreenPoint(screenSize);
		FrequencyRule result = pickFrame(media, screenSize, Math.min(point.x, point.y));
		if (result != null)
		{
			Point size = fitSize(result, point);
			// Blocks the calling thread until the download finishes; a failure surfaces as
			// ExecutionException.
			Glide.with(AppContext.getApplication())
					.load(new UrlCacheKey(result.getName()))
					.downloadOnly(size.x, size.y)
					.get();
		}
		return result;
	}

	/**
	 * Picks the frame whose size is closest to the given screen dimension.
	 */
	public static FrequencyRule pickFrame(GraphicCreative media, int orientation, int screen)
	{
		FrequencyRule result = null;

		List<FrequencyRule> rules = null;
		if (orientation == 0)
		{
			orientation = AppContext.getApplication().getResources().getConfiguration().orientation;
		}

		// Landscape and any other orientation use getOverlays.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			rules = media.getFrames();
		}
		else
		{
			rules = media.getOverlays();
		}

		if (rules != null && !rules.isEmpty())
		{
			int diff = -1;
			for (FrequencyRule rule : rules)
			{
				int d = Math.abs(rule.getPosition() - screen);
				// The nearest position wins and ties keep the earlier entry: positions 480, 720
				// and 1080 against 1000 differ by 520, 280 and 80, so 1080 is chosen.
				if (diff == -1 || d < diff)
				{
					diff = d;
					result = rule;
				}
			}
		}
		return result;
	}


	public static void loadInto(ImageView imageView, GraphicCreative media, int screenOrientation, com.bumptech.glide.request.RequestListener<UrlCacheKey, com.bumptech.glide.load.resource.drawable.GlideDrawable> listener)
	{
		Point point = getScreenPoint(screenOrientation);
		//try pick best frame
		FrequencyRule rule = pickFrame(media, screenOrientation, Math.min(point.x, point.y));
		// With no frame, the listener gets an exception callback with null arguments and the view
		// is left untouched.
		if (rule == null)
		{
			//return error in case if no suitable frame exists
			listener.onException(null, null, null, false);
		}
		else
		{
			Point size = fitSize(rule, point);
			// Expects the view to already have layout params; the override size matches them so
			// the decoded image fills the frame.
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = size.x;
			params.height = size.y;
			imageView.setLayoutParams(params);

			//start loading
			Glide.with(AppContext.getApplication())
					.load(new UrlCacheKey(rule.getName()))
					.override(size.x, size.y)
					.dontAnimate()
					.fitCenter()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.listener(listener)
					.into(imageView);

		}
	}
}
