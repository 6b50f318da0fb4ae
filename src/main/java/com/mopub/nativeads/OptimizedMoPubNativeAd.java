/*
 * Hosts one MoPub native ad inside a FrameLayout and replaces it on a timer or when the view
 * becomes visible again; the layout comes from XML attributes or setters. loadAd creates the
 * MoPubNative, registers renderers that share one ViewBinder and makes the first request. Results
 * arrive in onNativeLoad or onNativeFail, which update the loading and loaded flags and notify the
 * NativeAdListener. Each impression or failure reschedules refreshRunnable on the Handler, which
 * reissues the request on the same MoPubNative. destroy tears everything down so that loadAd can
 * run again.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.base.R;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class OptimizedMoPubNativeAd extends FrameLayout implements MoPubNative.MoPubNativeNetworkListener,
    NativeAd.MoPubNativeEventListener {

  /**
   * Milliseconds between timed refreshes, and also the value setRefreshInterval falls back to for
   * zero or negative input.
   */
  public static final long DEFAULT_REFRESH_INTERVAL = 15000L;

  /**
   * The rendered ad currently attached as a child; it is replaced on every successful load and
   * read by getAdNetwork for its tag.
   */
  private View adView;

  /**
   * A positive resource id here overrides both type codes when loadAd picks the layout; 0, the
   * default, means the type mapping is used.
   */
  private int customLayoutId;
  /**
   * Type codes 0 to 5 are mapped to layouts in loadAd; the default 3 selects tablet_item_big_ad on
   * any device unless an attribute or setter changes it.
   */
  private int phoneNativeAdType = 3;
  private int tabletNativeAdType = 3;

  private MoPubNative moPubNative;
  private NativeAd nativeAd;

  private NativeAdListener listener;

  private Handler handler;
  private Runnable refreshRunnable;
  private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
  /**
   * Off by default, so impressions and failures only clear the pending callback and no timed
   * refresh is posted until setAutoRefreshEnabled(true).
   */
  private boolean autoRefreshEnabled;
  private boolean autoRefreshOnVisibilityChanges = true;
  /**
   * Set whenever a visibility change is not a visible one with a live MoPubNative; the next
   * visible change then requests a new ad at once instead of waiting for the timer.
   */
  private boolean refreshPending;

  /**
   * loading is true from a request until onNativeLoad or onNativeFail; loaded becomes true on the
   * first successful load and is cleared only by destroy, which is why loadAd refuses to run
   * twice.
   */
  private boolean loading;
  private boolean loaded;

  /**
   * @param context
   *            The Context the view is running in, through which it can access the current theme,
   *            resources, etc.
   */
  public OptimizedMoPubNativeAd(Context context) {
    super(context);

    setUpRefresh();
  }

  /**
   * @param context
   *            The Context the view is running in, through which it can access the current theme,
   *            resources, etc.
   * @param attrs
   *            The attributes of the XML tag that is inflating the view.
   */
  public OptimizedMoPubNativeAd(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
    setUpRefresh();
  }

  /**
   * @param context
   *            The Context the view is running in, through which it can access the current theme,
   *            resources, etc.
   * @param attrs
   *            The attributes of the XML tag that is inflating the view.
   * @param defStyle
   *            An attribute in the current theme that contains a reference to a style resource that
   *            supplies default values for the view. Can be 0 to not look for defaults.
   */
  public OptimizedMoPubNativeAd(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    readAttributes(context, attrs);
    setUpRefresh();
  }

  private void setUpRefresh() {
    // The no-argument Handler binds to the Looper of the constructing thread, so refreshes run on
    // that thread.
    handler = new Handler();
    refreshRunnable = new Runnable() {

      @Override
      public void run() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
          Log.d("Advertiser", "OptimizedMoPubNativeAd - Refresh!");
        }

        // Before loadAd there is nothing to refresh, so a timer firing then does nothing;
        // refreshes call makeRequest without the RequestParameters that were given to loadAd.
        if (moPubNative != null) {
          loading = true;
          moPubNative.makeRequest();
        }
      }
    };
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Missing attributes keep the defaults: type 3 for phone and tablet, and layout id 0; the
    // TypedArray must be recycled after reading.
    final TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.OptimizedMoPubNativeAd);

    phoneNativeAdType = typedArray.getInt(R.styleable.OptimizedMoPubNativeAd_ao_phone_native_ad_type,
        3);
    tabletNativeAdType = typedArray.getInt(R.styleable.OptimizedMoPubNativeAd_ao_tablet_native_ad_type,
        3);
    customLayoutId = typedArray.getResourceId(R.styleable.OptimizedMoPubNativeAd_ao_native_layout_id, 0);

    typedArray.recycle();
  }

  private void scheduleNextRefresh() {
    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - scheduleNextRefresh");
    }

    // Any pending refresh is removed first so that at most one is queued, even when auto refresh
    // is off.
    handler.removeCallbacks(refreshRunnable);

    if (autoRefreshEnabled) {
      handler.postDelayed(refreshRunnable, refreshInterval);
    }
  }

  private void cancelRefresh() {
    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - cancelRefresh");
    }
    if (handler != null) {
      handler.removeCallbacks(refreshRunnable);
    }
  }

  /**
   * Clears the flags so a later loadAd builds a new MoPubNative. The ad view is removed as a
   * child and the reference is dropped.
   */
  public void destroy() {
    cancelRefresh();
    if (moPubNative != null) {
      moPubNative.destroy();
    }

    if (nativeAd != null) {
      // The event listener is detached before the ad is destroyed, so no click or impression
      // callback from the old ad reaches this view afterwards.
      nativeAd.setMoPubNativeEventListener(null);
      nativeAd.destroy();
    }

    if (adView != null) {
      removeView(adView);
      adView = null;
    }

    loaded = false;
    loading = false;
    listener = null;
  }

  public void forceRefresh() {
    // Drops any timed refresh and requests immediately; before loadAd, moPubNative is null and
    // nothing happens.
    handler.removeCallbacks(refreshRunnable);
    if (moPubNative != null) {
      loading = true;
      moPubNative.makeRequest();
    }
  }

  public AdNetwork getAdNetwork() {
    // The tag on the rendered view names the network that served it, and an untagged view counts
    // as MoPub; adView must exist, so call this only after a load.
    final AdNetwork adNetwork = (AdNetwork) adView.getTag();
    return adNetwork == null ? AdNetwork.MOPUB : adNetwork;
  }

  public MoPubNative getMoPubNative() {
    return moPubNative;
  }

  public NativeAd getNAtiveAd() {
    return nativeAd;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isLoading() {
    return loading;
  }

  public void loadAd(String mopubKey) {
    loadAd(mopubKey, null);
  }

  public void loadAd(String mopubKey, RequestParameters parameters) {
    // A second call while a request is in flight, or after a success, is ignored; destroy resets
    // both flags so a fresh MoPubNative can be built.
    if (loaded || loading) {
      if (Log.isLoggable("Advertiser", Log.DEBUG)) {
        Log.d("Advertiser",
            "OptimizedMoPubNativeAd - loadAd called: Do not load because of conditions");
      }
      return;
    }

    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - loadAd called: Start load");
    }

    loaded = false;
    loading = true;

    moPubNative = new MoPubNative(getContext(), mopubKey, this);
    // phone_item_big_ad_port is kept when the type code is outside 0 to 5. Example: with is_tablet
    // true and tabletNativeAdType 4, the layout becomes tablet_item_small_ad.
    int layoutId = R.layout.phone_item_big_ad_port;

    if (customLayoutId <= 0) {
      // is_tablet is a boolean resource, so the choice follows the device's resource qualifiers.
      final boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
      final int adType = isTablet ? tabletNativeAdType : phoneNativeAdType;

      switch (adType) {
        case 0:
          layoutId = R.layout.phone_item_big_ad;
          break;
        case 1:
          layoutId = R.layout.phone_item_small_ad;
          break;
        case 2:
          layoutId = R.layout.phone_item_smallest_ad;
          break;
        case 3:
          layoutId = R.layout.tablet_item_big_ad;
          break;
        case 4:
          layoutId = R.layout.tablet_item_small_ad;
          break;
        case 5:
          layoutId = R.layout.tablet_item_smallest_ad;
          break;
      }
    } else {
      layoutId = customLayoutId;
    }

    // One binder maps the same view ids for every renderer registered below.
    final ViewBinder.Builder builder = new ViewBinder.Builder(layoutId);
    builder
        .titleId(R.id.ao_native_title)
        .mainImageId(R.id.ao_native_main_image)
        .iconImageId(R.id.ao_native_icon_image)
        .textId(R.id.ao_native_text)
        .callToActionId(R.id.ao_native_cta)
        .privacyInformationIconImageId(R.id.ao_native_ad_daa_icon_image)
        .addExtra("star_rating_extra", R.id.ao_native_rating)
        .addExtra("promo_text_extra", R.id.ao_native_promo);
    final ViewBinder viewBinder = builder.build();

    // Admob mopub renderers
    try {
      // The AdMob and Flurry renderers are loaded by reflection, so their classes need only be
      // present at run time; when one is absent or fails to construct, the exception is logged and
      // that renderer is skipped.
      final Class<?> cInstall = Class.forName("com.mopub.nativeads.AdMobInstallMopubRenderer");
      final Constructor<?> constructor = cInstall.getConstructor(ViewBinder.class);
      final Object o = constructor.newInstance(viewBinder);
      moPubNative.registerAdRenderer((MoPubAdRenderer) o);
    } catch (Exception e) {
      Log.e("Advertiser", e.getMessage(), e);
    }

    try {
      final Class<?> cContent = Class.forName("com.mopub.nativeads.AdMobContentMopubRenderer");
      final Constructor<?> constructor = cContent.getConstructor(ViewBinder.class);
      final Object o = constructor.newInstance(viewBinder);
      moPubNative.registerAdRenderer((MoPubAdRenderer) o);
    } catch (Exception e) {
      Log.e("Advertiser", e.getMessage(), e);
    }

    // Flurry mopub renderer
    try {
      // Flurry needs its own binder: the shared binder is wrapped, given the video view id, built,
      // and then passed to the Flurry renderer's constructor.
      final Class<?> cFlurryBuilder = Class.forName("com.mopub.nativeads.FlurryViewBinder$Builder");
      final Constructor<?> constructor1 = cFlurryBuilder.getConstructor(ViewBinder.class);
      final Object flurryBbuilder = constructor1.newInstance(viewBinder);

      final Method videoViewIdMethod = cFlurryBuilder.getMethod("videoViewId", int.class);
      videoViewIdMethod.invoke(flurryBbuilder, new Object[] {R.id.ao_native_video});

      final Method build1Method = cFlurryBuilder.getMethod("build");
      final Object viewBinder1 = build1Method.invoke(flurryBbuilder);

      final Class<?> cFlurryViewBinder = Class.forName("com.mopub.nativeads.FlurryViewBinder");

      final Class<?> cAdRender = Class.forName("com.mopub.nativeads.FlurryNativeAdRenderer");
      final Constructor<?> constructor = cAdRender.getConstructor(cFlurryViewBinder);
      final Object flurryAdRenderer = constructor.newInstance(viewBinder1);
      moPubNative.registerAdRenderer((MoPubAdRenderer) flurryAdRenderer);

    } catch (Exception e) {
      Log.e("Advertiser", e.getMessage(), e);
    }

    // The static renderer is registered last and unconditionally.
    final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
        viewBinder);
    moPubNative.registerAdRenderer(adRenderer);

    // Only this first request carries the parameters; later requests come from refreshes or
    // visibility changes.
    moPubNative.makeRequest(parameters);
  }

  /*
   * (non-Javadoc)
   * @see com.mopub.nativeads.NativeAd.MoPubNativeEventListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - onClick");
    }

    if (listener != null) {
      listener.onClick(view, getAdNetwork());
    }
  }

  /*
   * (non-Javadoc)
   * @see com.mopub.nativeads.NativeAd.MoPubNativeEventListener#onImpression(android.view.View)
   */
  @Override
  public void onImpression(View view) {
    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - onImpression");
    }

    if (listener != null) {
      listener.onImpression(view, getAdNetwork());
    }

    // The refresh timer starts from an impression or a failure, not from the load, so an ad that
    // is never shown is not replaced by the timer.
    scheduleNextRefresh();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener#onNativeFail(com.mopub.nativeads
   * .NativeErrorCode)
   */
  @Override
  public void onNativeFail(NativeErrorCode errorCode) {
    if (Log.isLoggable("Advertiser", Log.WARN)) {
      Log.w("Advertiser", "OptimizedMoPubNativeAd - onNativeFail " + errorCode);
    }

    if (listener != null) {
      listener.onNativeFail(errorCode);
    }

    // After a failed first load both flags are false, so loadAd may be called again; with auto
    // refresh on, the timer also retries.
    loading = false;
    scheduleNextRefresh();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener#onNativeLoad(com.mopub.nativeads
   * .NativeAd)
   */
  @Override
  public void onNativeLoad(NativeAd ad) {
    if (Log.isLoggable("Advertiser", Log.DEBUG)) {
      Log.d("Advertiser", "OptimizedMoPubNativeAd - onNativeLoad");
    }

    final TypedValue typedValue = new TypedValue();
    final Resources.Theme theme = getContext().getTheme();
    // resourceId stays 0 when the theme does not define ao_native_theme as a reference, and the
    // default native ad style is used instead.
    theme.resolveAttribute(R.attr.ao_native_theme, typedValue, true);
    int themeRedId = typedValue.resourceId;
    final ContextThemeWrapper contextWrapper = themeRedId == 0 ? new ContextThemeWrapper(
        getContext(), R.style.AONativeAdDefaultTheme) : new ContextThemeWrapper(getContext(),
            themeRedId);
    // The previous ad is detached and destroyed unless the same instance is delivered again.
    if (nativeAd != null && nativeAd != ad) {
      nativeAd.setMoPubNativeEventListener(null);
      nativeAd.destroy();
    }
    nativeAd = ad;
    if (adView != null) {
      removeView(adView);
    }

    // The renderer for this ad inflates the view with the themed context, so the view's styles
    // come from the native ad theme.
    adView = nativeAd.getMoPubAdRenderer().createAdView(contextWrapper, this);
    nativeAd.prepare(adView);
    nativeAd.renderAdView(adView);
    nativeAd.setMoPubNativeEventListener(this);
    addView(adView);
    loaded = true;
    loading = false;

    if (listener != null) {
      listener.onNativeLoad(this, getAdNetwork());
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View#onVisibilityChanged(android.view.View, int)
   */
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // With this off, visibility has no effect and refreshes follow only the timer.
    if (autoRefreshOnVisibilityChanges) {
      // Example: when the view is hidden, refreshPending is set and the timer is cancelled; when
      // it is shown again, one new ad is requested immediately and the flag is cleared. Any change
      // reported while moPubNative is null also marks a refresh as pending.
      if (moPubNative != null && visibility == View.VISIBLE) {
        if (refreshPending) {
          refreshPending = false;
          loading = true;
          moPubNative.makeRequest();
          if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - onVisibilityChanged. Load.");
          }
        }
      } else {
        refreshPending = true;
        cancelRefresh();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
          Log.d("Advertiser", "OptimizedMoPubNativeAd - onVisibilityChanged. Cancel refresh.");
        }
      }
    }
  }

  public void setAutoRefreshEnabled(boolean enabled) {
    autoRefreshEnabled = enabled;
    if (autoRefreshEnabled) {
      // When the view is not shown, nothing is posted; the next impression or failure schedules
      // the refresh.
      if (isShown()) {
        scheduleNextRefresh();
      }
    } else {
      cancelRefresh();
    }
  }

  public void setAutoRefreshOnVisibilityChanges(boolean enabled) {
    autoRefreshOnVisibilityChanges = enabled;
  }

  public void setCustomLayoutId(int layoutId) {
    this.customLayoutId = layoutId;
  }

  public void setNativeAdListener(NativeAdListener listener) {
    this.listener = listener;
  }

  public void setPhoneNativeAdType(int type) {
    phoneNativeAdType = type;
  }

  public void setRefreshInterval(long refreshInterval) {
    // Example: 0 or -5 becomes 15000, while 30000 is kept; the new value takes effect at the next
    // scheduling.
    this.refreshInterval = refreshInterval <= 0 ? DEFAULT_REFRESH_INTERVAL : refreshInterval;
  }

  public void setTabletNativeAdType(int type) {
    tabletNativeAdType = type;
  }

  /**
   * Callbacks default to no-ops, so a subclass overrides only the events it needs; onNativeLoad
   * hands back this view and the serving network.
   */
  public abstract static class NativeAdListener {
    public void onNativeFail(NativeErrorCode error) {
    }

    public void onNativeLoad(OptimizedMoPubNativeAd moPubNative,
        AdNetwork adNetwork) {
    }

    public void onClick(View adView, AdNetwork adNetwork) {
    }

    public void onImpression(View adView, AdNetwork adNetwork) {
    }
  }

}
