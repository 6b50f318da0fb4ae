/*
 * Tests BadgeManager with badge.json served by the help server; the listener appends + for each
 * show and - for each hide, so the string records the calls in order. check runs one badge check
 * and waits for one more callback.
 */
package com.brivirel.helpmorelib.badge;

import static com.brivirel.helpmorelib.HelpServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivirel.helpmorelib.HelpServerRule;
import com.brivirel.helpmorelib.settings.MainSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The badge on the main screen's help button: shown for a new house-ad version, cleared once seen. */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    @Rule
    public HelpServerRule server = new HelpServerRule();

    /** "+" for each show, "-" for each hide. */
    private final StringBuilder badge = new StringBuilder();
    private final BadgeManager.OnBadgeShowListener listener = new BadgeManager.OnBadgeShowListener() {
        @Override
        public void showBadge() {
            badge.append('+');
        }

        @Override
        public void hideBadge() {
            badge.append('-');
        }
    };

    @Before
    public void setUp() throws Exception {
        // Version 2, state 1 and zero days: the badge shows on the first check.
        server.put("badge.json", "{\"version\":2,\"state\":1,\"daysafterinstall\":0,\"daystoshownext\":0}");
        server.initLibrary();
    }

    private void check(BadgeManager manager) throws Exception {
        int before = badge.length();
        manager.checkIfNeedToShowBadge();
        await(() -> badge.length() > before);
    }

    @Test
    public void theBadgeShowsANewVersionAndClearsOnceSeen() throws Exception {
        BadgeManager manager = new BadgeManager(listener);
        check(manager);
        // A click on the badged item hides the badge; a new manager afterwards adds nothing, so
        // the seen version stays cleared.
        manager.badgedItemWasClicked();
        await(() -> badge.length() == 2);
        new BadgeManager(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+-", badge.toString());
    }

    @Test
    public void theConfigIsAskedForAtMostEvery8Hours() throws Exception {
        BadgeManager manager = new BadgeManager(listener);
        check(manager);
        // A second check right after the first makes no call; runAndJoin and the idle let any late
        // one arrive before the assert.
        HelpServerRule.runAndJoin(manager::checkIfNeedToShowBadge);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+", badge.toString());
        // Moving the last request 9 hours back opens the 8-hour window, and the next check shows
        // the badge again.
        MainSettings.getInstance().setLastConfigRequestTime(System.currentTimeMillis() - 9 * 3600 * 1000L);
        check(manager);
        assertEquals("++", badge.toString());
    }

    @Test
    public void aNewInstallWaitsTheDaysAfterInstall() throws Exception {
        // A fresh install with daysafterinstall 3 gets a hide, not a show.
        server.put("badge.json", "{\"version\":2,\"state\":1,\"daysafterinstall\":3}");
        check(new BadgeManager(listener));
        assertEquals("-", badge.toString());
    }
}
