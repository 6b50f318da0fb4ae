/*
 * Decides when promotional card dialogs are offered in MainActivity, and queues and shows them.
 * Counters stored in AppSettings drive the schedule: onLaunch bumps the launch count, and onSave
 * bumps the save-attempt count. The shouldShow methods match those counts against fixed schedules,
 * checking each card's settings flag first. The show methods build a CardDialogFragment whose
 * action opens a related screen, then addToStack queues it and calls showPendingCards.
 * showPendingCards displays the queue only when an activity is attached, resumed and idle.
 * attachActivity and onSessionEnd bracket a session, whose length can permanently register a long
 * session and so end the nightstand card.
 */
package com.brivirel.myclockfree.support;

import android.content.Intent;
import android.os.Bundle;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.am3g.Am3GHelper;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.fragments.AlarmEditFragment;
import com.brivirel.myclockfree.fragments.CardDialogFragment;
import com.brivirel.myclockfree.fragments.SettingsTabFragment;
import com.brivirel.myclockfree.fragments.TimersFragment;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppStateUtils;
import com.brivirel.myclockfree.utils.FacebookEvents;

import java.util.ArrayList;

public class CardRules {
    /**
     * Created on first use by getInstance without synchronization, so callers share one set of
     * counters, queue and flags.
     */
    private static CardRules instance = null;
    /**
     * Static and initialised when the class loads; attachActivity resets it, and onSessionEnd
     * measures the session from it.
     */
    private static long sessionStartTime = System.currentTimeMillis();
    /**
     * addToStack refuses a second card of the same type, so this holds at most one card per
     * CardType.
     */
    private ArrayList<CardDialogFragment> pendingCards = new ArrayList<CardDialogFragment>();
    private MainActivity activity;
    private AppSettings settings;
    /**
     * Set whenever a displayed card's type reports getCloseOnAction, not only for the pre-alarm
     * card. It blocks the sleep timer and nightstand cards until the next onLaunch resets it.
     */
    private boolean preAlarmShown = false;
    private boolean sessionActive = false;

    private CardRules() {
        settings = ClockApplication.getSharedStorage();
    }

    public static CardRules getInstance() {
        if (instance == null) {
            instance = new CardRules();
        }

        return instance;
    }

    /**
     * Ignored while no activity is attached. A card whose type is already queued is dropped
     * without re-running showPendingCards.
     */
    private void addToStack(CardDialogFragment f) {
        if (activity != null) {
            for (int i = 0; i < pendingCards.size(); i++) {
                if (pendingCards.get(i)!=null && pendingCards.get(i).getCardType() == f.getCardType())
                    return;
            }
            AppLog.logDebug("CARD_RULES", "addToStack: " + f.getCardType().name());
            pendingCards.add(f);
            showPendingCards();
        }
    }

    /**
     * Returns true unless the launching intent carries a deep_link_source extra and the activity
     * was not launched from recents. The activity must already be attached, because it is read
     * without a null check.
     */
    private boolean hasNoDeepLink() {
        boolean getDeepLink = true;
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras!=null && !activity.launchedFromRecents)
                getDeepLink = ! extras.containsKey("deep_link_source");
        }

        return getDeepLink;
    }

    /******************************************** PUBLIC *****************************************/
    public void attachActivity(MainActivity act) {
        activity = act;
        sessionStartTime = System.currentTimeMillis();
        sessionActive = true;

        AppLog.logDebug("CARD_RULES", "SESSION START");
    }

    /**
     * The save-attempt count grows on every call, even with a null alarm. A non-null alarm's id is
     * remembered, so the pre-alarm card's action can open that alarm later.
     */
    public void onSave(Alarm alarm) {
        settings.incrementSaveAttempts();

        if (alarm != null) {
            settings.setSaveAttemptId(alarm.getId());

            FacebookEvents.logAlarmSaved(alarm);
        }

        AppLog.logDebug("CARD_RULES", "SAVE: " + settings.getSaveAttempts());

        // The pre-alarm card is considered only when AppStateUtils.isAndroid7normal returns false;
        // getInstance() here is the same object as this.
        if (!AppStateUtils.isAndroid7normal()) {
            if (getInstance().shouldShowPreAlarmCard()) {
                getInstance().showPreAlarmCard();
            }
        }
    }

    /**
     * The card is due on launch counts 10 and 16, then on 24, 48, 72 and so on. For example, a
     * count of 48 gives (48 - 24) % 24 == 0, so it is due, while 30 is not. The card is never due
     * once the sleep timer has been used, after a close-on-action card this launch, or on a
     * deep-link launch.
     */
    public boolean shouldShowSleepTimerCard() {
        boolean requestTimerCard = false;

        if (!settings.getFlag("card_sleeptimer"))
            return false;

        if (!hasNoDeepLink())
            return false;

        int launchCount = settings.getLaunchCount();

        if (!preAlarmShown
                && !settings.isSleepTimerUsed()) {

            if (launchCount == 10 || launchCount == 16) {
                requestTimerCard = true;
            } else if (launchCount >= 24) {
                requestTimerCard = ((launchCount - 24) % 24 == 0);
            }
        }

        return requestTimerCard;
    }

    /**
     * The card is due on launch counts 6 and 12, then every 20 from 20 on (20, 40, 60, and so on).
     * It stops for good once onSessionEnd has registered a long session.
     */
    public boolean shouldShowNightstandCard() {
        boolean requestNstCard = false;

        if (!settings.getFlag("card_nightstand"))
            return false;

        if (!hasNoDeepLink())
            return false;

        int launchCount = settings.getLaunchCount();

        if (!preAlarmShown && !settings.isLongSessionRegistered()) {

            if (launchCount == 6 || launchCount == 12) {
                requestNstCard = true;
            } else if (launchCount >= 20) {
                requestNstCard = ((launchCount - 20) % 20 == 0);
            }
        }

        return requestNstCard;
    }

    /**
     * The card is due on save attempts 15 and 22, then every 30 from 30 on (30, 60, 90, and so
     * on), until the pre-alarm feature is used. Unlike the other two cards, it ignores deep links
     * and preAlarmShown.
     */
    public boolean shouldShowPreAlarmCard() {
        boolean requestCard = false;

        if (!settings.getFlag("card_gentleprealarm"))
            return false;

        int saveAttempts = settings.getSaveAttempts();

        if (!settings.isPrealarmUsed()) {

            if (saveAttempts == 15 || saveAttempts == 22) {
                requestCard = true;
            } else if (saveAttempts >= 30) {
                requestCard = ((saveAttempts - 30) % 30 == 0);
            }
        }

        return requestCard;
    }

    /**
     * The pre-alarm card is not included; it is scheduled only from onSave.
     */
    public boolean shouldShowAnyCard() {
        return shouldShowNightstandCard() || shouldShowSleepTimerCard();
    }

    /**
     * True between attachActivity and onSessionEnd.
     */
    public boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Each launch clears preAlarmShown, so a card shown on an earlier launch no longer blocks the
     * launch-count cards.
     */
    public void onLaunch() {
        preAlarmShown = false;

        settings.incrementLaunchCount();

        AppLog.logDebug("CARD_RULES", "LAUNCHES: " + settings.getLaunchCount());
    }

    /**
     * At most one card per call, and the sleep timer card wins when both are due on the same
     * launch count.
     */
    public void showPendingCard() {
        if (shouldShowSleepTimerCard())
            showSleepTimerCard();
        else if (shouldShowNightstandCard())
            showNightStandCard();
    }

    /**
     * Sessions of 20 minutes or more register a long session, which silences the nightstand card
     * from then on. Sessions of 10 to 20 minutes only log a nightstand event. For example, 15
     * minutes is 900000 ms, which is at least 600000 but under 1200000, so only the event is
     * logged. The attached activity is left in place.
     */
    public void onSessionEnd() {
        AppLog.logDebug("CARD_RULES", "SESSION END");
        sessionActive = false;

        long sessionLength = System.currentTimeMillis() - sessionStartTime;

        if (sessionLength >= 20 * 60 * 1000) { // 20 Minutes
            settings.setLongSessionRegistered();

            AppLog.logDebug("CARD_RULES", "LONG SESSION DETECTED");
        } else {
            if (sessionLength >= 10 * 60 * 1000) { // 10 Minutes
                FacebookEvents.logNightstand();
            } else
                AppLog.logDebug("CARD_RULES", "SESSION LEN.: " + sessionLength);
        }
    }

    public void showPreAlarmCard() {
        if (!settings.getFlag("card_gentleprealarm")) {
            AppLog.logDebug("CARD_RULES", "showPreAlarmCard - DISABLED!");
            return;
        }

        CardDialogFragment f = new CardDialogFragment();
        f.setCardType(CardDialogFragment.CardType.PRE_ALARM);
        f.setListener(new CardDialogFragment.CardActionListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onActionClicked() {
                if (activity != null) {
                    long alarmId = settings.getSaveAttemptId();

                    AppLog.logDebug("CARD_RULES", "LAST EDIT ID: " + alarmId);

                    // An id of 0 counts as no remembered save; the most recently updated alarm
                    // from AlarmDao is used instead. If that also gives nothing, the action does
                    // nothing.
                    if (alarmId == 0) {
                        PreAlarmAlarm lastUpdatedAlarm = new AlarmDao().getLastUpdatedAlarm();

                        if (lastUpdatedAlarm != null)
                            alarmId = lastUpdatedAlarm.getId();
                    }

                    if (alarmId != 0) {
                        Bundle args = new Bundle();
                        args.putLong("alarm_id", alarmId);
                        activity.openFragment(new AlarmEditFragment().withArguments(args), null);
                    }
                }
            }
        });
        addToStack(f);
    }

    public void showNightStandCard() {
        if (!settings.getFlag("card_nightstand")) {
            AppLog.logDebug("CARD_RULES", "showNightStandCard - DISABLED!");
            return;
        }

        CardDialogFragment f = new CardDialogFragment();
        f.setCardType(CardDialogFragment.CardType.NIGHTSTAND);
        f.setListener(new CardDialogFragment.CardActionListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onActionClicked() {
                if (activity != null) {
                    Bundle args = new Bundle();
                    args.putBoolean("intent_extra_open_skins", true);
                    activity.openFragment(new SettingsTabFragment().withArguments(args), null);
                }
            }
        });
        addToStack(f);
    }

    public void showSleepTimerCard() {
        if (!settings.getFlag("card_sleeptimer")) {
            AppLog.logDebug("CARD_RULES", "showTimerCard - DISABLED!");
            return;
        }

        CardDialogFragment f = new CardDialogFragment();
        f.setCardType(CardDialogFragment.CardType.SLEEP_TIMER);
        f.setListener(new CardDialogFragment.CardActionListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onActionClicked() {
                if (activity != null) {
                    Bundle args = new Bundle();
                    args.putBoolean("intent_extra_open_sleep_rimer", true);
                    activity.openFragment(new TimersFragment().withArguments(args), null);
                }
            }
        });
        addToStack(f);
    }

    /**
     * Nothing is shown while Am3GHelper reports being on screen, and the queue is kept for a later
     * call. With no activity attached, the queue is discarded. With an activity that is not both
     * resumed and idle, cards stay queued until a later call.
     */
    public void showPendingCards() {
        if (Am3GHelper.isOnScreen()) {
            return;
        }

        if ((activity == null) && (pendingCards.size() != 0)) {
            pendingCards.clear();
            return;
        }
        if ((activity != null) && activity.isResumed()) {
            if (activity.isIdle()) {
                // Walks backwards so that remove(i - 1) never shifts an entry not yet visited. The
                // newest card is shown first: a queue of NIGHTSTAND then SLEEP_TIMER shows
                // SLEEP_TIMER, then NIGHTSTAND.
                for (int i = pendingCards.size(); i > 0; i--) {
                    if (pendingCards.get(i - 1)!=null) {
                        pendingCards.get(i - 1).show(activity.getSupportFragmentManager(), "card");
                        if (pendingCards.get(i - 1).getCardType().getCloseOnAction()) {
                            preAlarmShown = true;
                        }
                    }

                    // Null entries are removed as well, so after a full pass the queue is empty.
                    pendingCards.remove(i-1);
                }
            }
        }
    }
}
