// Stand-in for the MoPub native-ads SDK's base class of an ad's content.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
