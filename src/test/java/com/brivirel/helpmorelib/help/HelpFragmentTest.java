/*
 * Tests HelpFragment's WebView: it first loads bundled help HTML, then the server page by URL,
 * with a cache mode set by whether that page changed. A per-language timestamp in shared
 * preferences marks the last check; within 15 minutes of it the stored page is reused unchecked.
 * Tests move that timestamp back and pause and resume the activity to force a new load.
 */
package com.brivirel.helpmorelib.help;

import static com.brivirel.helpmorelib.HelpServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivirel.helpmorelib.HelpServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The help tab: bundled page first, then the server's page, then the WebView's cache while unchanged. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    @Rule
    public HelpServerRule server = new HelpServerRule();

    private ActivityController<FragmentActivity> controller;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server.put("helpmore/help_en.html", "<p>from the server</p>");
        server.initLibrary();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HelpFragment()).commitNow();
        // The WebView from the fragment's layout, whose loads and settings the shadow reports.
        webView = (WebView) controller.get().findViewById(com.brivirel.helpmorelib.R.id.web_view);
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /** Resumes after the 15 minutes in which the stored page is used unchecked; returns the cache mode of the server page's load. */
    private int resumeAfter15Minutes() throws Exception {
        String lang = java.util.Locale.getDefault().getLanguage();
        // The key is per default language, and the preferences name must match the library's own;
        // 16 minutes back puts the check past the 15-minute window.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.brivirel.helpmorelib_preferences", 0)
                .edit().putLong("pref_help_timestamp_etag_" + lang, System.currentTimeMillis() - 16 * 60 * 1000).commit();
        // Blanking the last loaded URL lets the await below see a fresh load of the server page.
        webView.loadUrl("about:blank");
        controller.pause().resume();
        await(() -> server.url("helpmore/help_en.html").equals(web().getLastLoadedUrl()));
        return webView.getSettings().getCacheMode();
    }

    @Test
    public void helpShowsTheBundledPageThenTheServerPage() throws Exception {
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("<h1>Help</h1>"));
        await(() -> server.url("helpmore/help_en.html").equals(web().getLastLoadedUrl()));
        // The first server load skips the cache: LOAD_NO_CACHE.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
    }

    @Test
    public void thePageComesFromTheCacheUntilItChanges() throws Exception {
        await(() -> server.url("helpmore/help_en.html").equals(web().getLastLoadedUrl()));
        // A resume inside the 15 minutes reuses the cache, and so does a later one while the page
        // is unchanged; a changed page is loaded without cache.
        controller.pause().resume();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());

        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, resumeAfter15Minutes());
        server.put("helpmore/help_en.html", "<p>changed</p>");
        assertEquals(WebSettings.LOAD_NO_CACHE, resumeAfter15Minutes());
    }

    @Test
    public void aMissingLanguageFallsBackToEnglish() throws Exception {
        await(() -> server.url("helpmore/help_en.html").equals(web().getLastLoadedUrl()));
        // There is no German page, so the English one is loaded without cache after the bundled
        // page shows again; the locale is reset so other tests keep US.
        java.util.Locale.setDefault(java.util.Locale.GERMAN);
        try {
            assertEquals(WebSettings.LOAD_NO_CACHE, resumeAfter15Minutes());
            assertTrue(web().getLastLoadDataWithBaseURL().data.contains("<h1>Help</h1>"));
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }

    @Test
    public void telMailtoAndMarketLinksGoToTheSystem() {
        for (String url : new String[] {"tel:123", "mailto:support@example.com", "market://details?id=x.y"}) {
            // tel and market links open with a view intent and mailto with a send-to intent, each
            // handled here by returning true; https returns false, so the WebView loads it itself.
            assertTrue(url, web().getWebViewClient().shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(url, started.getData().toString());
            assertEquals(url.startsWith("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, started.getAction());
        }
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/page"));
    }
}
