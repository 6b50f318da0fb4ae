/*
 * Tests the house-ad flow of the help-more library: the config served as house_ads.json is stored
 * in MainSettings, parsed into entries by position and package, loaded ads are matched to entries
 * by network key, and BannerWallFragment's RecyclerView lists them. A tap opens the ad's store
 * link with its referrer rebuilt from the saved campaign name. setUp serves the config, inits the
 * library and waits until the config is stored, so each test starts with it in place.
 */
package com.brivirel.helpmorelib.ads;

import static com.brivirel.helpmorelib.HelpServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.HelpServerRule;
import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.HouseAdConfigHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** House ads: their config comes from the server, their rows fill the banner wall, a tap opens the store. */
@RunWith(RobolectricTestRunner.class)
public class BannerWallTest {
    /**
     * Listed out of order: unit-b has position 1 and must show first.
     */
    private static final String CONFIG = "[{\"position\":2,\"packagename\":\"com.example.a\",\"adnetworkkey\":\"unit-a\"},"
            + "{\"position\":1,\"packagename\":\"com.example.b\",\"adnetworkkey\":\"unit-b\"}]";

    @Rule
    public HelpServerRule server = new HelpServerRule();

    private final MainSettings settings = MainSettings.getInstance();

    @Before
    public void setUp() throws Exception {
        server.put("house_ads.json", CONFIG);
        server.initLibrary();
        // The config is fetched in the background, so the test waits until it is stored.
        await(() -> !settings.getRawHouseAdConfig().isEmpty());
    }

    private static void layOut(RecyclerView wall) {
        // RecyclerView creates its child views only on measure and layout, so counts and clicks
        // need this first.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1920);
    }

    @Test
    public void houseAdsListByPositionAndOpenTheirStorePage() throws Exception {
        // With campaign Crosspromo__US_summer, the referrer Crosspromo__App%20A_Organic becomes
        // Crosspromo__App+A_summer_US: Organic gives way to summer then US, and the space is
        // written as +.
        settings.saveAdjustCampaign("Crosspromo__US_summer");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BannerWallFragment()).commitNow();

        // what the ad network hands back for each configured unit
        MoPubNative.MoPubNativeNetworkListener network = (MoPubNative.MoPubNativeNetworkListener) AdManager.getInstance().loadAds(activity);
        network.onNativeLoad(new NativeAd("unit-a", new StaticNativeAd("App A", "Install", null, null,
                "market://details?id=com.example.a&referrer=Crosspromo__App%20A_Organic")));
        network.onNativeLoad(new NativeAd("unit-b", new StaticNativeAd("App B", "Get", null, null,
                "market://details?id=com.example.b&referrer=Crosspromo__App%20B_Organic")));

        RecyclerView wall = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layOut(wall);
        // Rows follow position: App B at 1, then App A at 2, whose button shows its call to action
        // in upper case.
        assertEquals(2, wall.getChildCount());
        assertEquals("App B", ((TextView) wall.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
        assertEquals("INSTALL", ((TextView) wall.getChildAt(1).findViewById(R.id.btn_install)).getText().toString());

        wall.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.a&referrer=Crosspromo__App+A_summer_US", store.getDataString());
    }

    @Test
    public void aReloadedAdOrOneWithoutCampaignKeysKeepsTheWallWhole() throws Exception {
        settings.saveAdjustCampaign("Crosspromo__summer");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BannerWallFragment()).commitNow();
        RecyclerView wall = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        MoPubNative.MoPubNativeNetworkListener network = (MoPubNative.MoPubNativeNetworkListener) AdManager.getInstance().loadAds(activity);
        // Loading unit-a twice, with a layout between, still leaves one row for it.
        for (int i = 0; i < 2; i++) {
            network.onNativeLoad(new NativeAd("unit-a", new StaticNativeAd("App A", "Install", null, null,
                    "market://details?id=com.example.a&referrer=Crosspromo__App%20A_Organic")));
            layOut(wall);
        }
        // unit-x has no config entry yet is added, so the wall holds two rows: X first, then A.
        network.onNativeLoad(new NativeAd("unit-x", new StaticNativeAd("App X", "Get", null, null, "market://details?id=com.example.x")));
        layOut(wall);
        assertEquals(2, wall.getAdapter().getItemCount());

        wall.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A link with no referrer is opened unchanged; with campaign Crosspromo__summer, A's
        // referrer ends in App+A_summer.
        assertEquals("market://details?id=com.example.x", shadowOf(activity).getNextStartedActivity().getDataString());
        wall.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("market://details?id=com.example.a&referrer=Crosspromo__App+A_summer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedAndHiddenAppsAreLeftOut() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.a";
        // Installing package a drops its entry, 2 to 1; hiding b drops the other, 1 to 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals(1, HouseAdConfigHelper.parseConfig(RuntimeEnvironment.getApplication(), CONFIG).size());
        HelpMoreManger.setHiddenPackages(Arrays.asList("com.example.b"));
        assertEquals(0, HouseAdConfigHelper.parseConfig(RuntimeEnvironment.getApplication(), CONFIG).size());
    }

    @Test
    public void theStoredConfigIsReplacedOnlyWhenTheServerChangesIt() throws Exception {
        // The server file is unchanged since setUp fetched it, so the update keeps the stored
        // value even though it no longer matches; runAndJoin makes sure the update's threads have
        // ended before the check.
        settings.saveRawHouseAdConfig("[]");
        HelpServerRule.runAndJoin(() -> AdManager.getInstance().updateAdConfig(RuntimeEnvironment.getApplication()));
        assertEquals("[]", settings.getRawHouseAdConfig());
        server.put("house_ads.json", "[{\"position\":1,\"packagename\":\"com.example.c\",\"adnetworkkey\":\"unit-c\"}]");
        AdManager.getInstance().updateAdConfig(RuntimeEnvironment.getApplication());
        // Changed content on the server replaces the stored config, in the background.
        await(() -> settings.getRawHouseAdConfig().contains("unit-c"));
    }
}
