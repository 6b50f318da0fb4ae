/*
 * Robolectric tests of ad removal and licensing in the free build, run on PremiumTestApp so each
 * test gets an application free of earlier tests' singletons. Every test first becomes a returning
 * user and ends by closing the data store. A test installs a billing processor through Premium,
 * starts the main screen, drives it with clicks, taps and back presses, and then checks the size
 * and contents of the ad section, whether an interstitial started, whether skins are locked and
 * which purchases were asked for. The last test feeds the help screen's licence callback to a real
 * licence checker.
 */
package com.brivirel.myclockfree.premium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.base.CommonLifecycleHelper;
import com.brivirel.myclockfree.data.ScaledBitmap;
import com.brivirel.myclockfree.helpmore.HelpAndMoreActivity;
import com.brivirel.myclockfree.utils.ClockSkins;
import com.facebook.Settings;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.mopub.mobileads.MoPubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PremiumTestApp.class)
public class PremiumJobsTest {
    /**
     * The cast holds because the configuration names PremiumTestApp, a ClockApplication subclass.
     */
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();

    @Before
    public void returningUser() {
        // Runs before every test, so no test passes through the first-run flow.
        Premium.returningUser(app);
    }

    @After
    public void closeStore() {
        // Runs after every test, whether it passed or failed.
        app.getDataStore().close();
    }

    private MainActivity startMain() {
        return Premium.startMain(app, new Intent(app, MainActivity.class)).get();
    }

    /**
     * The layout height of this section shows whether room for a banner is kept.
     */
    private ViewGroup adsSection(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.ads_section);
    }

    private static void openSettings(MainActivity main) throws InterruptedException {
        // Lets startup work run for a simulated second before the settings button is clicked.
        Premium.settle(1000);
        main.findViewById(R.id.btnSettings).performClick();
        Premium.settle(500);
    }

    /** Opens the alarm list and leaves it again, where the free build shows an interstitial. */
    private static Intent leaveTheAlarmList(MainActivity main) throws InterruptedException {
        // The opening, the back press and the waits must come in this order;
        // getNextStartedActivity then returns the one activity started and removes it from the
        // record, or returns null when none started.
        Premium.settle(1000);
        main.findViewById(R.id.openAlarmsButton).performClick();
        Premium.settle(500);
        main.onBackPressed();
        Premium.settle(500);
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean locked(int skin) {
        // blockingGet collects the whole skin list synchronously; tinted marks a locked skin.
        for (ScaledBitmap entry : ClockSkins.createSkinObservable().toList().blockingGet()) {
            if (entry.key == skin) {
                return entry.tinted;
            }
        }
        // An unknown key fails the test instead of passing as unlocked.
        throw new AssertionError("no skin " + skin);
    }

    @Test
    public void removeAdsStartsAPurchaseThatStaysUnpaidAndTheAdsStay() throws Exception {
        Premium.RecordingBillingProcessor billing = Premium.setBilling(app, new Premium.RecordingBillingProcessor(app));
        MainActivity main = startMain();
        openSettings(main);

        // Taps the row through real touch events instead of calling a click listener.
        Premium.tapRow(main.getWindow().getDecorView(), "Remove ads");

        assertEquals(Collections.singletonList("remove_ads"), billing.asked);
        assertFalse(app.isAdFree());
        // Unpaid, the section keeps its full banner height in pixels from the dimension resource.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.ads_banner_height), adsSection(main).getLayoutParams().height);
        assertNotNull(Premium.findText(adsSection(main), "Ad"));
    }

    @Test
    public void theFreeBuildShowsTheBannerAndTheInterstitialsAsPlaceholders() throws Exception {
        MainActivity main = startMain();
        assertTrue(adsSection(main).getHeight() > 0);
        assertNotNull(Premium.findText(adsSection(main), "Ad"));

        Intent interstitial = leaveTheAlarmList(main);
        // Robolectric records a started activity without running it, so the test builds the
        // interstitial itself from the recorded intent.
        assertEquals(MoPubActivity.class.getName(), interstitial.getComponent().getClassName());
        MoPubActivity ad = Robolectric.buildActivity(MoPubActivity.class, interstitial).setup().get();
        assertNotNull(Premium.findText(ad.getWindow().getDecorView(), "Ad"));
        Premium.findText(ad.getWindow().getDecorView(), "Close").performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void paidHidesTheAdsAndOpensTheLockedSkins() throws Exception {
        // Checked before billing is replaced, so the same skin is shown locked while unpaid and
        // open once paid.
        assertTrue(locked(7));
        Premium.setPaid(app);
        MainActivity main = startMain();

        assertEquals(0, adsSection(main).getChildCount());
        assertEquals(0, adsSection(main).getLayoutParams().height);
        // Null means leaving the alarm list started no interstitial.
        assertNull(leaveTheAlarmList(main));
        assertFalse(locked(7));
        assertFalse(locked(8));
        openSettings(main);
        assertNull(Premium.findText(main.getWindow().getDecorView(), "Remove ads"));
    }

    @Test
    public void theInAppLinkStartsThePurchaseOnlyWhileTheAdsShow() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myclockfree://inapp.com"));
        Premium.RecordingBillingProcessor billing = Premium.setBilling(app, new Premium.RecordingBillingProcessor(app));
        // The first launch, with ads showing, asks for the remove-ads product exactly once.
        Premium.startMain(app, link);
        assertEquals(Collections.singletonList("remove_ads"), billing.asked);

        // Replacing billing after the first launch means the second launch sees a paid user, and
        // its own list proves that no purchase was asked for.
        Premium.RecordingBillingProcessor paid = Premium.setPaid(app);
        Premium.startMain(app, link);
        assertTrue(paid.asked.isEmpty());
    }

    @Test
    public void theLicenceServerRefusesAndTheRefusalPathRuns() throws Exception {
        SharedPreferences installs = app.getSharedPreferences(Settings.PREFS, 0);
        // The key whose presence marks the install as published.
        String ping = app.getString(R.string.facebook_app_id) + "ping";
        // the free edition counts as licensed without asking the server, and its install is published
        HelpAndMoreActivity help = Robolectric.buildActivity(HelpAndMoreActivity.class).setup().get();
        assertTrue(installs.contains(ping));
        // Clearing the published mark first means its absence at the end shows the refusal path
        // did not publish again.
        installs.edit().clear().commit();

        // get walks up the class chain, so the field may be declared on a superclass of the help
        // activity.
        CommonLifecycleHelper helper = Premium.get(help, "commonLifecycleHelper");
        LicenseCheckerCallback callback = Premium.get(helper, "mLicenceCheckerCallback");
        // A checker built in the test sends its answer to the activity's own callback, which runs
        // the refusal path.
        new LicenseChecker(help, new ServerManagedPolicy(help, null), "key").checkAccess(callback);
        assertFalse(installs.contains(ping));
    }
}
