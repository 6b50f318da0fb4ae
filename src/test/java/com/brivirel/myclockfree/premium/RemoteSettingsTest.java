/*
 * Tests the remote settings fetch against a local HTTP server that serves a temporary JSON file,
 * which each test can rewrite to change the answer. Setup starts the server on a free port, points
 * the app at it through a system property, registers for SettingsUpdatedEvent to count updates and
 * makes the io scheduler run work on the calling thread. A test triggers a fetch with a
 * package-replaced broadcast or a direct loadRemoteSettings call, then checks card flags, whether
 * an ads refresh is due, the A/B data and Adjust log lines. Teardown undoes the scheduler swap,
 * stops the server and points the property away from it.
 */
package com.brivirel.myclockfree.premium;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.AbTestData;
import com.brivirel.myclockfree.events.SettingsUpdatedEvent;
import com.brivirel.myclockfree.receiver.PackageReplaceReceiver;
import com.brivirel.myclockfree.remote.AppSettingsLoader;
import com.brivirel.myclockfree.utils.AdjustHelper;
import com.brivirel.myclockfree.utils.UserVersionStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import settingsserver.SettingsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PremiumTestApp.class)
public class RemoteSettingsTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AppSettings settings = ClockApplication.getSettings();
    private File file;
    private HttpServer server;
    /**
     * Counts SettingsUpdatedEvent posts; each test runs on a fresh instance, so it starts at 0.
     */
    private int updates;

    @Before
    public void startServer() throws Exception {
        // A copy, so tests can overwrite what the server answers without touching the stub file.
        file = File.createTempFile("settings", ".json");
        Files.copy(new File("stubs/settingsserver/settings.json").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = SettingsServer.start(0, file);
        System.setProperty("settings.server.url", "http://localhost:" + server.getAddress().getPort());
        // EventBus of this package finds the public onEvent method by its name.
        EventBus.getDefault().register(this);
        // the fetch runs at once on the calling thread, so a test knows when it has ended
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void stopServer() {
        // Removes the trampoline handler so later tests get the usual io scheduler.
        RxJavaPlugins.reset();
        server.stop(0);
        // Points later fetches away from the stopped server.
        System.setProperty("settings.server.url", "http://localhost:9");
        file.delete();
        app.getDataStore().close();
    }

    public void onEvent(SettingsUpdatedEvent event) {
        updates++;
    }

    private void packageReplaced() {
        // setClass sends the broadcast straight to the receiver; the data names the app's own
        // package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))
                .setClass(app, PackageReplaceReceiver.class));
    }

    @Test
    public void anUpdateFetchesTheSettingsAndAppliesCardsAndTheAbGroup() throws Exception {
        assertFalse(settings.getFlag("card_nightstand"));
        assertFalse(AbTestData.getInstance().isComplete());

        packageReplaced();
        // The update may be posted to the main looper, which await keeps idling.
        Premium.await(() -> updates == 1);

        assertTrue(settings.getFlag("card_nightstand"));
        assertFalse(settings.getFlag("card_sleeptimer"));
        assertTrue(settings.getFlag("card_gentleprealarm"));
        // A successful fetch records its time, so no refresh is due right after it.
        assertFalse(settings.isAdsRefreshDue());
        assertTrue(AbTestData.getInstance().isComplete());
        assertEquals("ab_b", AbTestData.getInstance().getLdTrackId());
    }

    private static long adjustEvents(String text) {
        // Counts Adjust log lines whose message matches exactly.
        return ShadowLog.getLogsForTag("Adjust").stream().filter(item -> item.msg.equals(text)).count();
    }

    @Test
    public void eventsWaitForTheAbTrackIdAndThenGoOutWithIt() throws Exception {
        UserVersionStatus.getInstance().addVersionCode(149);
        // The first answer carries only a complete A/B group and no cards, and the registration
        // event sent after it is logged with no parameters zero times, so it is held back.
        Files.write(file.toPath(), "{\"ab_test\":{\"group_name\":\"B\",\"is_complete\":true}}".getBytes());
        AppSettingsLoader.loadRemoteSettings();
        Premium.await(() -> updates == 1);
        AdjustHelper.trackRegistration();
        assertEquals(0, adjustEvents("event safafz {}"));

        Files.copy(new File("stubs/settingsserver/settings.json").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Setting the last fetch time to 0 makes the fetch due again; without it, a second call
        // within a day would skip the fetch, as the next test shows.
        settings.setAdsRefreshTime(0);
        AppSettingsLoader.loadRemoteSettings();
        Premium.await(() -> updates == 2);
        AdjustHelper.trackRegistration();
        // Two matching lines, the held-back event and the new one, both go out with the track id
        // from the full stub.
        assertEquals(2, adjustEvents("event safafz {ldtrackid=ab_b}"));
    }

    @Test
    public void settingsFetchedLessThanADayAgoAreNotFetchedAgain() throws Exception {
        // A fetch time of now means no refresh is due, so the call posts one update event without
        // applying anything from the server.
        settings.setAdsRefreshTime(System.currentTimeMillis());
        AppSettingsLoader.loadRemoteSettings();
        assertEquals(1, updates);
        assertFalse(settings.getFlag("card_nightstand"));
    }

    @Test
    public void anAnswerThatIsNoJsonChangesNothingAndIsAskedForAgain() throws Exception {
        Files.write(file.toPath(), "<html>maintenance</html>".getBytes());
        packageReplaced();
        // Idles once instead of awaiting, since no update is expected to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, updates);
        assertFalse(settings.getFlag("card_nightstand"));
        // A failed fetch records no time, so the next call fetches again.
        assertTrue(settings.isAdsRefreshDue());

        Files.copy(new File("stubs/settingsserver/settings.json").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AppSettingsLoader.loadRemoteSettings();
        Premium.await(() -> updates == 1);
        assertTrue(settings.getFlag("card_nightstand"));
    }
}
