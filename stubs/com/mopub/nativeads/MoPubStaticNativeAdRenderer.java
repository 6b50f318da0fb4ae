// Stand-in for the MoPub native-ads SDK's renderer of static ads: inflates the binder's layout and
// puts the ad's texts into the binder's views.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
        // Only the title and call-to-action texts are set here; the SDK's renderer also fills the
        // body text and the main, icon and privacy images.
        if (ad instanceof StaticNativeAd) {
            StaticNativeAd staticAd = (StaticNativeAd) ad;
            setText(view, mViewBinder.titleId, staticAd.getTitle());
            setText(view, mViewBinder.callToActionId, staticAd.getCallToAction());
        }
    }

    private static void setText(View view, int id, String text) {
        View target = id != 0 ? view.findViewById(id) : null;
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }
}
