// Stand-in for the MoPub native-ads SDK's static ad content: texts, image urls and click url.
package com.mopub.nativeads;

/**
 * Concrete and constructor-filled here; the SDK's is abstract, filled by setters, and also has
 * body text.
 */
public class StaticNativeAd extends BaseNativeAd {

    private final String mTitle;
    private final String mCallToAction;
    private final String mMainImageUrl;
    private final String mIconImageUrl;
    private String mClickDestinationUrl;

    public StaticNativeAd(String title, String callToAction, String mainImageUrl, String iconImageUrl,
                          String clickDestinationUrl) {
        mTitle = title;
        mCallToAction = callToAction;
        mMainImageUrl = mainImageUrl;
        mIconImageUrl = iconImageUrl;
        mClickDestinationUrl = clickDestinationUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public String getClickDestinationUrl() {
        return mClickDestinationUrl;
    }

    public void setClickDestinationUrl(String url) {
        mClickDestinationUrl = url;
    }
}
