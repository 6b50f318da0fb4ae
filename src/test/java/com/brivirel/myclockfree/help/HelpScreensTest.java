package com.brivirel.myclockfree.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.HelpMoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Help & More screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        app.getDataStore().close();
    }

    @Test
    public void telMailtoAndMarketLinksOfTheHelpPagesGoToTheSystem() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);

        HelpMoreActivity activity = Robolectric.buildActivity(HelpMoreActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(com.brivirel.help.R.id.helpMoreWebView);
        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();

        for (String url : new String[] {"tel:123", "market://details?id=x.y"}) {
            assertTrue(url, links.shouldOverrideUrlLoading(page, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:support@example.com?subject=Alarm"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Alarm", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_text), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(links.shouldOverrideUrlLoading(page, "https://example.com/page"));
    }
}
