/*
 * Checks the Help & More screens against a local help server provided by HelpServerRule. The first
 * test has the server supply a help page and a house-ad config, then opens the info panel from the
 * main screen and checks that its web view loads the server's page and that its banner wall shows
 * a native ad for the configured unit. The other tests check that HelpAndMoreActivity loads help
 * and more pages from local files, that the remote help address follows the help.server.url
 * property, and that both help activities hand tel, mailto and market links to the system while
 * web links stay in the page. Only the first test builds the main screen; closeAll tears it down
 * when present and always closes the data store.
 */
package com.brivirel.myclockfree.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.help.HelpManager;
import com.brivirel.helpmorelib.HelpServerRule;
import com.brivirel.helpmorelib.ads.AdManager;
import com.brivirel.helpmorelib.ads.BannerWallFragment;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.myclockfree.activity.HelpMoreActivity;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.fragments.InfoFragment;
import com.brivirel.myclockfree.helpmore.HelpAndMoreActivity;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's Help & More screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * The rule's put registers a response body for a path; the first test registers its pages
     * before initLibrary starts the library against the server.
     */
    @Rule
    public HelpServerRule server = new HelpServerRule();

    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @After
    public void closeAll() {
        // main is set only by the first test, so the other tests skip the teardown.
        if (main != null) main.pause().stop().destroy();
        app.getDataStore().close();
    }

    @Test
    public void theInfoButtonOpensHelpAndMoreWithThePageAndHouseAdsOfTheServer() throws Exception {
        server.put("helpmore/help_en.html", "<p>from the server</p>");
        // One house ad at position 1 for one package, with unit-a as its ad network key.
        server.put("house_ads.json", "[{\"position\":1,\"packagename\":\"com.example.a\",\"adnetworkkey\":\"unit-a\"}]");
        server.initLibrary();
        // Waits until the library has fetched the house-ad config, before the main screen is
        // built.
        HelpServerRule.await(() -> !MainSettings.getInstance().getRawHouseAdConfig().isEmpty());
        TimerBindings.install(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        main.get().findViewById(R.id.btnInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getMenuFragment() instanceof InfoFragment);
        WebView help = (WebView) main.get().findViewById(com.brivirel.helpmorelib.R.id.web_view);
        // The loaded address must be the server's, which shows the page was fetched from the
        // server rather than from a local file.
        HelpServerRule.await(() -> server.url("helpmore/help_en.html").equals(shadowOf(help).getLastLoadedUrl()));

        ViewPager pages = (ViewPager) main.get().findViewById(R.id.viewpager);
        // The Help & More pager opens on page 1.
        assertEquals(1, pages.getCurrentItem());
        // loadAds returns its network listener. Calling onNativeLoad on it delivers an ad for
        // unit-a, the key from the house-ad config, as a network response would.
        MoPubNative.MoPubNativeNetworkListener network = (MoPubNative.MoPubNativeNetworkListener) AdManager.getInstance().loadAds(main.get());
        network.onNativeLoad(new NativeAd("unit-a", new StaticNativeAd("App A", "Install", null, null, "market://details?id=com.example.a")));
        RecyclerView wall = null;
        // The wall is found among the panel's child fragments; if none is a BannerWallFragment,
        // wall stays null and the measure call fails.
        for (android.support.v4.app.Fragment page : main.get().getMenuFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof BannerWallFragment) wall = (RecyclerView) page.getView();
        }
        // Measuring and laying out by hand at 1080 by 1920 makes the RecyclerView create its first
        // child, which getChildAt(0) then reads.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1920);
        assertEquals("App A", ((TextView) wall.getChildAt(0).findViewById(com.brivirel.helpmorelib.R.id.tv_description)).getText().toString());
    }

    @Test
    public void theHelpAndMoreScreenShowsItsPagesAndHandsOtherLinksToTheSystem() throws Exception {
        // The synced help page is written to the local path where the screen looks for help in
        // English.
        java.io.File synced = new java.io.File(HelpManager.getHelpLocalPath("en"));
        synced.getParentFile().mkdirs();
        java.nio.file.Files.write(synced.toPath(), "<p>synced</p>".getBytes("UTF-8"));

        HelpAndMoreActivity screen = Robolectric.buildActivity(HelpAndMoreActivity.class).setup().get();
        WebView page = (WebView) screen.findViewById(com.brivirel.help.R.id.helpWebView);
        assertEquals("file:///" + HelpManager.getHelpLocalPath("en"), shadowOf(page).getLastLoadedUrl());
        // The file still holds the written text after the screen opens, so opening the screen did
        // not replace it.
        assertEquals("<p>synced</p>", new String(java.nio.file.Files.readAllBytes(synced.toPath()), "UTF-8"));
        screen.findViewById(com.brivirel.help.R.id.btnMore).performClick();
        assertEquals("file:///" + HelpManager.getMoreLocalPath("en"), shadowOf(page).getLastLoadedUrl());
        // After More is tapped, the more page must exist on disk at its local path.
        assertTrue(new java.io.File(HelpManager.getMoreLocalPath("en")).exists());

        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();
        // Each link must be taken over and start an activity with the same data: SENDTO for
        // mailto, VIEW for the others.
        for (String url : new String[] {"tel:123", "mailto:support@example.com", "market://details?id=x.y"}) {
            assertTrue(url, links.shouldOverrideUrlLoading(page, url));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(url.startsWith("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // An https link is not taken over, so the web view loads it itself.
        assertFalse(links.shouldOverrideUrlLoading(page, "https://example.com/page"));
    }

    @Test
    public void theOldHelpLibraryReachesTheHelpServerOfTheSetting() {
        // The property is set only for this call and reset in finally, so it does not carry over
        // to later tests in the same JVM.
        System.setProperty("help.server.url", "http://localhost:8080");
        try {
            // The remote address is the server address, then the alarm_clock_free_gp folder, then
            // help_ with the language code and .html.
            assertEquals("http://localhost:8080/alarm_clock_free_gp/help_en.html",
                    HelpAndMoreActivity.getMarketBasedHelpNameGenerator().getHelpRemoteUrl(java.util.Locale.ENGLISH));
        } finally {
            System.setProperty("help.server.url", "http://localhost:9");
        }
    }

    @Test
    public void theHelpMoreScreenShowsTheHelpPageAndItsLinksGoToTheSystem() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers a mail app for send intents of type message/rfc822, so a mail-send intent
        // resolves to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);

        HelpMoreActivity activity = Robolectric.buildActivity(HelpMoreActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(com.brivirel.help.R.id.helpMoreWebView);
        // This screen loads the bundled help page from the app's assets, not a synced file.
        assertEquals("file:///android_asset/help/google_free/help_en.html", shadowOf(page).getLastLoadedUrl());
        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();

        for (String url : new String[] {"tel:123", "market://details?id=x.y"}) {
            assertTrue(url, links.shouldOverrideUrlLoading(page, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // A mailto link with a subject becomes a started intent carrying a send intent, which
        // holds the address, the subject from the query and the app's share text as its body.
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:support@example.com?subject=Alarm"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Alarm", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_text), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(links.shouldOverrideUrlLoading(page, "https://example.com/page"));
    }
}
