/*
 * Maps the simple class names of mediation adapters to ad networks and to the key each network is
 * reported under. Each constant holds a key plus banner, interstitial, native and rewarded adapter
 * names, with an empty string where it has none. The lookup methods scan the constants in
 * declaration order, compare names ignoring case, return the first match and fall back to MOPUB.
 */
package com.brivirel.ads.advertiser;

public enum AdNetwork {
    /**
     * MOPUB comes first and has empty banner and interstitial names, so an empty name passed to
     * fromBannerClass, fromInterstitialClass or fromClassName resolves here.
     */
    MOPUB("mopub", "", "", "MoPubStaticNativeAd", "MoPubRewardedVideo"),
    MOPUB_HTML ("mopub_html", "HtmlBanner", "HtmlInterstitial"),
    MOPUB_MRAID ("mopub_mraid", "MraidBanner", "MraidInterstitial"),
    INMOBI ("inmobi", "InMobiBanner", "InMobiInterstitial", "InMobiStaticNativeAd", "InMobiRewardedCustomEvent"),
    MILLENIAL("millenial", "MillennialBanner", "MillennialInterstitial", "", "MillennialRewarded"),
    ADMOB("admob", "GooglePlayServicesBanner", "GooglePlayServicesInterstitial", "GooglePlayStaticNativeAd", "GooglePlayServicesRewardedVideo"),
    CHARTBOOST("chartboost"),
    VUNGLE("vungle"),
    REVMOB("revmob"),
    LIFESTREET("Lifestreet", "LSMopubBannerAdapter", "LSMopubInterstitialAdapter"),
    FACEBOOK("Facebook", "FacebookBanner", "FacebookInterstitial", "FacebookStaticNativeAd", ""),
    A9("a9", "AmazonAd", "AmazonAdInterstitial"),
    SESSIONM("sessionm"),
    PUBNATIVE("pubnative", "", "", "PubnativeNativeAd", ""),
    FLURRY("flurry", "", "", "FlurryStaticNativeAd", "FlurryCustomEventRewarded"),
    /**
     * Shares the key flurry with FLURRY, so events from either one report the same network.
     */
    FLURRY_NATIVE_VIDEO("flurry", "", "", "FlurryVideoEnabledNativeAd", ""),
    RUBICON("rubicon", "RFMMopubBannerAdapter", "RFMMopubInterstitialAdapter"),
    MYTARGET("mytarget", "MyTargetMopubEventBanner", "MyTargetMopubEventInterstitial", "MyTargetStaticNativeAd", "MyTargetMopubEventRewarded"),
    UNITY("applifier", "", "", "", "UnityRewardedVideo"),
    SMAATO("smaato", "SomaMopubAdapter", "SomaMopubAdapterInterstitial", "SmaatoForwardingNativeAd", "");

    private String key;
    private String bannerClass;
    private String interstitialClass;
    private String nativeClass;
    private String rewardedClass;

    /**
     * Networks built from a key alone carry only empty adapter names, and because an earlier
     * constant always matches an empty name first, no lookup returns them.
     */
    AdNetwork(final String key) {
        this(key, "", "");
    }

    AdNetwork(final String key, final String bannerClass, final String interstitialClass) {
        this(key, bannerClass, interstitialClass, "", "");
    }

    AdNetwork(final String key, final String bannerClass,
              final String interstitialClass, final String nativeClass, final String rewardedClass) {

        this.key = key;
        this.bannerClass = bannerClass;
        this.interstitialClass = interstitialClass;
        this.nativeClass = nativeClass;
        this.rewardedClass = rewardedClass;
    }

    /**
     * Null input never matches because equalsIgnoreCase(null) is false, so it yields MOPUB; for
     * example mraidbanner matches MraidBanner and returns MOPUB_MRAID.
     */
    public static AdNetwork fromBannerClass(String bannerClass) {
        for (AdNetwork network : AdNetwork.values()) {
            if (network.getBannerClass().equalsIgnoreCase(bannerClass)) {
                return network;
            }
        }
        return MOPUB;
    }

    public static AdNetwork fromInterstitialClass(String interstitialClass) {
        for (AdNetwork network : AdNetwork.values()) {
            if (network.getInterstitialClass().equalsIgnoreCase(interstitialClass)) {
                return network;
            }
        }
        return MOPUB;
    }

    /**
     * MOPUB has a native name, so an empty name matches MOPUB_HTML, the first constant without
     * one.
     */
    public static AdNetwork fromNativeClass(String nativeClass) {
        for (AdNetwork network : AdNetwork.values()) {
            if (network.getNativeClass().equalsIgnoreCase(nativeClass)) {
                return network;
            }
        }
        return MOPUB;
    }

    /**
     * The network with an adapter of any kind by this simple class name; MOPUB when none has one
     * or the name is null.
     */
    public static AdNetwork fromClassName(String className) {
        // The null check is needed here because className is the receiver of equalsIgnoreCase.
        if (className != null) {
            for (AdNetwork network : AdNetwork.values()) {
                // Only this lookup also checks rewarded adapter names, so UnityRewardedVideo
                // returns UNITY.
                if (className.equalsIgnoreCase(network.bannerClass) || className.equalsIgnoreCase(network.interstitialClass)
                        || className.equalsIgnoreCase(network.nativeClass) || className.equalsIgnoreCase(network.rewardedClass)) {
                    return network;
                }
            }
        }
        return MOPUB;
    }

    public String getKey() {
        return key;
    }

    /**
     * The name reported with ad events: the key.
     */
    public String getName() {
        return key;
    }

    public String getBannerClass() {
        return bannerClass;
    }

    public String getInterstitialClass() {
        return interstitialClass;
    }

    public String getNativeClass() {
        return nativeClass;
    }
}
