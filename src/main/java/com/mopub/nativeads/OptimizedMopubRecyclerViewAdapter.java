/*
 * Wraps a RecyclerView adapter so that MoPub native ads are placed among its items, rendering
 * every ad with one layout chosen from a type code or a custom layout id. One of the init methods
 * must be called to register renderers. init picks the layout, builds one ViewBinder, tries the
 * AdMob renderers by reflection and always adds the static MoPub renderer. The override of a()
 * gives each created ad view holder a context that carries the native ad theme.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import com.brivirel.ads.advertiser.base.R;
import java.lang.reflect.Constructor;

public class OptimizedMopubRecyclerViewAdapter extends ExtendedMoPubRecyclerAdapter {

  /**
   * Type codes 0 to 5 select a layout in init, and the default 3 is tablet_item_big_ad; a positive
   * customLayoutId overrides the type.
   */
  private int adType = 3;
  private int customLayoutId;

  /**
   * @param activity
   *            The {@link android.app.Activity} that is displaying the RecyclerView.
   * @param originalAdapter
   *            The adapter to wrap.
   */
  public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter originalAdapter) {
    super(activity, originalAdapter);
  }

  /**
   * @param activity
   *            The {@link android.app.Activity} that is displaying the RecyclerView.
   * @param originalAdapter
   *            The adapter to wrap.
   * @param adPositioning
   *            The fixed or rate positioning.
   */
  public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
      MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
    super(activity, originalAdapter, adPositioning);
  }

  /**
   * @param activity
   *            The {@link android.app.Activity} that is displaying the RecyclerView.
   * @param originalAdapter
   *            The adapter to wrap.
   * @param adPositioning
   *            The server-side generated ad positions.
   */
  public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
      MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
    super(activity, originalAdapter, adPositioning);
  }

  /*
   * Wraps the context in the native ad theme (or the default one) before the ad view holder is
   * created.
   */
  @Override
  protected RecyclerView.ViewHolder a(Context context, MoPubAdRenderer adRenderer, ViewGroup parent) {
    final TypedValue typedValue = new TypedValue();
    final Resources.Theme theme = context.getTheme();
    // resourceId is 0 when the theme does not set ao_native_theme to a reference, and the default
    // style is used then.
    theme.resolveAttribute(R.attr.ao_native_theme, typedValue, true);
    int themeRedId = typedValue.resourceId;

    final ContextThemeWrapper contextWrapper = themeRedId == 0
        ? new ContextThemeWrapper(context, R.style.AONativeAdDefaultTheme)
        : new ContextThemeWrapper(context, themeRedId);
    return super.a(contextWrapper, adRenderer, parent);
  }

  public void init() {
    // Codes outside 0 to 5 keep phone_item_big_ad_port, which code 0 also selects here; in the
    // single-ad view, code 0 selects phone_item_big_ad instead.
    int layoutId = R.layout.phone_item_big_ad_port;
    if (customLayoutId <= 0) {
      final int adType = this.adType;

      switch (adType) {
        case 0:
          layoutId = R.layout.phone_item_big_ad_port;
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

    // All registered renderers share this binder and its view ids.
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

    // Admob renderers
    try {
      // Each AdMob renderer is optional: if its class is missing or construction fails, the
      // exception is logged only when ERROR logging is enabled for the tag, and init carries on.
      final Class<?> cInstall = Class.forName("com.mopub.nativeads.AdMobInstallMopubRenderer");
      final Constructor<?> constructor = cInstall.getConstructor(ViewBinder.class);
      final Object o = constructor.newInstance(viewBinder);
      registerAdRenderer((MoPubAdRenderer) o);
    } catch (Exception e) {
      if (Log.isLoggable("Advertiser", Log.ERROR)) {
        Log.e("Advertiser", e.getMessage(), e);
      }
    }

    try {
      final Class<?> cContent = Class.forName("com.mopub.nativeads.AdMobContentMopubRenderer");
      final Constructor<?> constructor = cContent.getConstructor(ViewBinder.class);
      final Object o = constructor.newInstance(viewBinder);
      registerAdRenderer((MoPubAdRenderer) o);
    } catch (Exception e) {
      if (Log.isLoggable("Advertiser", Log.ERROR)) {
        Log.e("Advertiser", e.getMessage(), e);
      }
    }

    // The static renderer is registered last, whether or not the optional ones were added.
    final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
        viewBinder);
    registerAdRenderer(adRenderer);
  }

  public void init(Context context, int customLayoutId) {
    context.getResources().getBoolean(R.bool.is_tablet);
    // Any positive id set here makes init ignore adType.
    this.customLayoutId = customLayoutId;
    init();
  }

  public void init(Context context, int phoneAdType, int tableType) {
    // adType takes the tablet or the phone code according to the is_tablet resource; a
    // customLayoutId set earlier still takes precedence.
    final boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
    adType = isTablet ? tableType : phoneAdType;
    init();
  }
}
