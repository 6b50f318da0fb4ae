/*
 * Runs the main clock screen: it takes the alarm, deep-link, URI and timer extras from the
 * launching or new intent, keeps the loaded alarm in activeAlarm and passes it to
 * MainScreenUiController and the WeatherViewController. Ringing is ended through stopAlarm or
 * snoozeAlarm, reached from buttons, keys, notification extras, dismiss dialogs and two
 * CountdownTimers (auto-snooze and pre-alarm auto-stop). A third CountdownTimer fades the buttons
 * out after idle time, and each user interaction restores them. Menu fragments go into a slide-up
 * panel through openFragment, which replaces the container under the tag MENU_STACK and pushes a
 * back stack entry, and the back stack listener then opens, closes or positions the panel from the
 * top fragment. onCreate must build screenController and the timers before loadAlarmFromIntent
 * runs, since most methods dereference them.
 */
package com.brivirel.myclockfree.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.badge.BadgeManager;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.ads.InterType;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.dismiss.DismissDialogFragment;
import com.brivirel.myclockfree.dismiss.math.MathDialogFragment;
import com.brivirel.myclockfree.dismiss.shake.ShakeDialogFragment;
import com.brivirel.myclockfree.device.DeviceScreenHelper;
import com.brivirel.myclockfree.events.AlarmChangedEvent;
import com.brivirel.myclockfree.events.AlarmSetDoneEvent;
import com.brivirel.myclockfree.events.AlarmSettingsChangedEvent;
import com.brivirel.myclockfree.events.IntPair;
import com.brivirel.myclockfree.events.NextAlarmChangedEvent;
import com.brivirel.myclockfree.events.PanelStateEvent;
import com.brivirel.myclockfree.events.PremiumCheckEvent;
import com.brivirel.myclockfree.events.UserInteractionEvent;
import com.brivirel.myclockfree.events.SettingsUpdatedEvent;
import com.brivirel.myclockfree.events.AlarmStoppedEvent;
import com.brivirel.myclockfree.fragments.AlarmButtonsFragment;
import com.brivirel.myclockfree.fragments.AlarmEditFragment;
import com.brivirel.myclockfree.fragments.AlarmsListFragment;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.InfoFragment;
import com.brivirel.myclockfree.fragments.PrePermissionDialogFragment;
import com.brivirel.myclockfree.fragments.SettingsTabFragment;
import com.brivirel.myclockfree.fragments.TimersFragment;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.receiver.BatteryStatusReceiver;
import com.brivirel.myclockfree.remote.AppSettingsLoader;
import com.brivirel.myclockfree.service.AlarmService;
import com.brivirel.myclockfree.service.AppSessionTracker;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.support.CardRules;
import com.brivirel.myclockfree.support.WeatherViewController;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.ui.GuideScreen;
import com.brivirel.myclockfree.ui.MainScreenUiController;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.ClockViewFader;
import com.brivirel.myclockfree.utils.FacebookEvents;
import com.brivirel.myclockfree.utils.FlashController;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.brivirel.myclockfree.view.ClockSV;
import com.brivirel.myclockfree.xternal.ExtensionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends PremiumActivity {

    /**
     * Static flag set true in onResume and false in onPause; openFragment ignores every call while
     * it is false, so navigation posted before the activity resumes is dropped.
     */
    public static boolean resumed = false;
    /**
     * Counts info button taps; it is incremented on each tap, never reset here, and read through
     * getTapCount.
     */
    private static int tapCount = 0;
    static final Uri addAlarmUri = Uri.parse("android-app://com.example.clock/add_alarm");
    static final Uri alarmWebUri = Uri.parse("android-app://com.example.clock/http/www.vendor.example/my_alarm_clock_android.html");
    static final Uri promoUri = Uri.parse("http://www.vendor.example/my_alarm_clock_android.html");
    /**
     * The three listeners below are built in onCreate and handed to the idle, snooze and auto-stop
     * CountdownTimers; only their onTimerFinished callbacks do any work.
     */
    private StateListener uiHideListener;
    private StateListener snoozeListener;
    private StateListener autoStopListener;
    /**
     * Y coordinate of the last applied brightness step; set on ACTION_DOWN and moved after each
     * step so every part of a swipe counts once.
     */
    private float touchStartY;
    /**
     * Brightness in percent, kept between 1 and AppSettings.getBrightnessLevel by
     * adjustBrightness; it is loaded from preferences in onCreate and saved back on each swipe
     * step.
     */
    private float brightnessPercent;
    /**
     * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy.
     */
    private BatteryStatusReceiver batteryReceiver = null;
    private AlarmDao alarmStore;
    /**
     * Receives activeAlarm through notifyAlarmChanged, which skips the update while the timer
     * fragment is visible.
     */
    private WeatherViewController alarmNotifier;
    /**
     * Created only when house ads are available, so every use checks it for null.
     */
    private BadgeManager badgeManager;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * The alarm that is ringing or snoozed, or the upcoming alarm when none rings; stopAlarm sets
     * it to null, and many checks in this class treat a non-null value as an alarm being in
     * progress.
     */
    protected com.brivirel.myclockfree.data.PreAlarmAlarm activeAlarm = null;
    /**
     * One-shot java.util.Timer for the delayed panel-state event; scheduleStateEvent cancels and
     * replaces it so at most one event is pending.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Fades the info container, weather container and footer; it runs between onResume and onPause
     * only.
     */
    private ClockViewFader overlayHelper;
    private ClockSV clockView;
    private SleepTimerService.SleepTimerListener sleepTimerListener;
    private TimerService.TimerListener timerListener;
    /**
     * SystemClock.elapsedRealtime of the last navigation openFragment accepted; onResume and
     * onNewIntent reset it to 0 so the first navigation after them is never throttled.
     */
    private long lastNavigationTime;

    /**
     * Opens the weather app or its promo, but only when both weather preferences are on and no
     * alarm service is running.
     */
    private View.OnClickListener weatherClickListener = v -> {
        if (!isTouchPanelEnabled() || !isSwipeEnabled()) {
            return;
        }

        if (!preferences.isAlarmServiceRunning()) {
            if (AppUtils.isWeatherAppInstalled(MainActivity.this)) {
                openWeatherApp();
            } else {
                showWeatherPromo();
            }
        }
    };

    public SleepTimerService sleepTimerService;
    public TimerService timerService;
    /**
     * Hides the buttons after idle time; created by startIdleTimer, started in onResume and
     * restarted by every interaction.
     */
    private CountdownTimer idleTimer;
    /**
     * Re-snoozes a snoozed alarm after 30 CountdownTimer units; restarted by loadAlarmFromIntent
     * and reset by stopAlarm and snoozeAlarm.
     */
    private CountdownTimer snoozeTimer;
    /**
     * Ends a pre-alarm through snoozeAlarm after 60 CountdownTimer units; restarted only for
     * pre-alarm intents.
     */
    private CountdownTimer autoStopTimer;

    // Animations needed to fade buttons out and in
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    // Slide up panel holding the menu fragments
    protected SlideUp slideUp;
    protected ViewGroup slideContainer;
    protected RelativeLayout fragmentContainer;
    private FragmentManager fragmentManager;
    /**
     * Last event.second seen from an IntPair event; updateSystemUi runs only when this value
     * changes.
     */
    private int currentState = 0;
    /**
     * Turns true once request 369 returns RESULT_OK or handleResultReceived runs; until then each
     * refreshAfterAlarm asks for the location permission again.
     */
    private boolean resultReceived = false;
    public MainScreenUiController screenController;
    /**
     * Gravity.END or Gravity.START, chosen by the back stack listener from the top fragment's
     * panelPosition; while it is still 0, getPanelPosition reports LEFT.
     */
    private int panelGravity = 0;
    /**
     * Set when the intent carries an alarm id above 0; cleared by stopAlarm, or on an intent
     * without an id when no alarm is loaded.
     */
    boolean alarmActive = false;

    /**
     * Show initial screen
     */
    private void showInitialScreen() {
        // With the guide pending, only the timer fragment is shown, 300 ms later; otherwise the UI
        // refresh is posted, the screen unfrozen and the ads section updated only on a free build
        // that is not ad-free.
        if (GuideScreen.shouldShowGuide()) {
            new Handler().postDelayed(() -> screenController.showTimerFragment(), 300);
        } else {
            refreshUiDelayed();
            screenController.unFreezeUI();
            if (Const.isFreeBuild() && !ClockApplication.getInstance().isAdFree()) {
                screenController.updateAdsSection();
            }
        }
    }

    private void updateTimerButton() {
        // While an alarm is running or loaded, or AlarmButtonsFragment.resumed3 is set, the clock
        // fragment is left as it is.
        if (preferences.isAlarmServiceRunning() || activeAlarm != null || AlarmButtonsFragment.resumed3) {
            AppLog.logDebug("ALARM_BTN", "TIMER SKIP");
            return;
        }

        // The net result below: the clock fragment ends up shown exactly when timerService exists
        // and is playing, and hidden in all other cases, sleep countdown or not.
        if (sleepTimerService != null && sleepTimerService.isCountingDown()) {
            screenController.hideClockFragment();
        }

        if (timerService != null) {
            if (timerService.isPlaying()) {
                screenController.showClockFragment();
                return;
            }
        }

        screenController.hideClockFragment();
    }

    private void initFadeAnimations() {
        // Both fades last 600 ms and use fillAfter, so the buttons keep the final alpha after the
        // animation ends instead of snapping back.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(600L);
        fadeInAnimation.setStartOffset(0L);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(600L);
        fadeOutAnimation.setStartOffset(0L);
        fadeOutAnimation.setFillAfter(true);
    }

    private void refreshAlarmUi() {
        screenController.updateBatteryText();
        notifyAlarmChanged();
    }

    /**
     * Updates system UI.
     */
    private void updateSystemUi() {
        // Called on each interaction: if the idle timer is not running, as after it finished and
        // faded the buttons out, they fade back in; if it is still running, pending animations are
        // just cleared. Restarting the timer then begins the idle countdown again.
        if (idleTimer != null) {
            if (fadeInAnimation != null) {
                boolean timerRunning = idleTimer.isRunning();
                if (!timerRunning) {
                    screenController.animateButtons(fadeInAnimation);
                } else {
                    screenController.clearButtonAnimations();
                }
            }

            idleTimer.restart();
        }

        screenController.refreshNextAlarm();
        // Clearing the flags undoes the SYSTEM_UI_FLAG_LOW_PROFILE set when the idle timer
        // finished.
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Starts idle timer used to hide UI elements.
     */
    private void startIdleTimer() {
        // Reuses an existing timer after resetting it; the timer is not started here, onResume
        // starts it.
        if (idleTimer == null) {
            idleTimer = new CountdownTimer(uiHideListener);
        } else {
            idleTimer.reset();
        }
        idleTimer.setDuration(6);
    }

    /**
     * Attempts to open a weather application. If application is not installed - opens a recommendation screen.
     */
    private void openWeatherApp() {
        Intent launchIntent = new Intent();
        // Tries the component from AppUtils.getMainAppComponent first, then getFreeAppComponent,
        // and shows the promo only when both launches throw ActivityNotFoundException; the
        // analytics event is logged only for the second component.
        try {
            launchIntent.setComponent(AppUtils.getMainAppComponent());
            startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            try {
                launchIntent.setComponent(AppUtils.getFreeAppComponent());
                startActivity(launchIntent);
                Analytics.logWeather("weather_installed");
            } catch (ActivityNotFoundException activityNotFoundException) {
                showWeatherPromo();
            }
        }
    }

    private void setupGestures() {
        // Double tap toggles the flash; it returns false and does nothing while the alarm buttons
        // fragment is resumed, an alarm is loaded or the timer is playing.
        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggle flashlight on two taps
                if (AlarmButtonsFragment.resumed3 || activeAlarm != null || (timerService != null && timerService.isPlaying())) {
                    return false;
                }

                // Without the CAMERA permission the tap only triggers the permission request; the
                // user must double tap again once it is granted.
                if (!checkPermission("android.permission.CAMERA")) {
                    requestCameraPermission();
                    return false;
                }

                // The isShowFl preference gates the flash; with an alarm service running the flash
                // is only turned off, never on.
                if (preferences.isShowFl()) {
                    FlashController flashController = ClockApplication.getSharedSettings();
                    if (flashController != null) {
                        if (preferences.isAlarmServiceRunning() || activeAlarm != null) {
                            flashController.turnOff();
                        } else {
                            flashController.toggle();
                        }
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        };
        final GestureDetector detector = new GestureDetector(this, onGestureListener);
        detector.setOnDoubleTapListener(onGestureListener);
        detector.setIsLongpressEnabled(true);
        // The decor view reports the detector's result as consumed, so touches that are not double
        // taps fall through to the normal view handling.
        getWindow().getDecorView().setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /**
     * Adjusts screen brightness according to the swipes
     *
     * @param delta vertical swipe distance in pixels
     */
    private void adjustBrightness(float delta) {
        // Converts a swipe distance into a brightness step: with a screen height of 2000 px and a
        // delta of 40 px, percent is 2; with a brightness level of 100, brightnessPercent grows by
        // 2 / 100 * 6 = 0.12, then is clamped to the range 1 to that level.
        AppLog.logDebug("screen_auto_brightness_adj", "DELTA: " + delta);
        int screenHeight = DeviceScreenHelper.getInstance().getScreenHeight();
        float maxBright = AppSettings.getBrightnessLevel(this);
        float percent = (delta / screenHeight) * 100;
        AppLog.logDebug("screen_auto_brightness_adj", "PERCENT: " + percent);
        // Nothing changes, saved or applied, unless the move-to-change-brightness preference is
        // on.
        if (preferences.isMoveToChangeBrightness()) {
            brightnessPercent += (percent / maxBright) * 6;
            if (brightnessPercent < 1.0f) {
                brightnessPercent = 1.0f;
            } else if (brightnessPercent > maxBright) {
                brightnessPercent = maxBright;
            }
            AppLog.logDebug("screen_auto_brightness_adj", "mScreenBrightnessPercent: " + brightnessPercent);
            preferences.setBrightness(brightnessPercent);
            setScreenBrightness(brightnessPercent);
        }
    }

    /**
     * Handle deep link
     */
    private void handleDeepLink(Intent intent) {
        // Runs on the UI thread and is ignored for launches from recents. Only a String extra
        // deep_link_source is read: next day alarm check opens the alarm list and cancels that
        // pending check, alarm notification opens the alarm list, go to sleep reminder and any
        // other value open nothing.
        runOnUiThread(() -> {
            if (launchedFromRecents) {
                return;
            }

            if (intent != null && intent.getExtras() != null) {
                BaseFragment fragment = null;
                String deepLinkSource = null;
                AlarmNotifier notifier = ClockApplication.getAlarmNotifier();
                Bundle notificationExtras = intent.getExtras();
                if (notificationExtras != null && notificationExtras.containsKey("deep_link_source") && notificationExtras.get("deep_link_source") instanceof String) {
                    deepLinkSource = notificationExtras.getString("deep_link_source", null);
                }
                if (deepLinkSource != null) {
                    if (deepLinkSource.equals("next day alarm check")) {
                        fragment = new AlarmsListFragment();
                        if (notifier != null) {
                            ClockApplication.getAlarmNotifier().cancelNextDayAlarmCheck();
                        }
                    } else if (deepLinkSource.equals("alarm notification")) {
                        fragment = new AlarmsListFragment();
                    } else if (deepLinkSource.equals("go to sleep reminder")) {
                        return;
                    }
                    if (fragment != null) {
                        // openFragment may still drop this when the activity is not resumed or a
                        // navigation happened in the last 300 ms.
                        openFragment(fragment, null);
                    }
                }
            }
        });
    }

    private boolean hasOpenTimerExtra(Intent intent) {
        // True only for a launch not from recents whose boolean extra
        // intent_extra_open_timer_fragment is present and true.
        return !launchedFromRecents && intent != null && null != intent.getExtras() && intent.getExtras().containsKey("intent_extra_open_timer_fragment") && intent.getBooleanExtra("intent_extra_open_timer_fragment", false);
    }

    /**
     * Shows timer fragment
     */
    private void openTimerFragment(Intent intent) {
        // Opens the timers fragment on the right side 300 ms later when hasOpenTimerExtra holds;
        // intents without extras do nothing.
        if (launchedFromRecents) {
            return;
        }

        if (intent == null) {
            return;
        }

        if (null != intent.getExtras()) {
            boolean openTimer = hasOpenTimerExtra(intent);
            if (openTimer) {
                new Handler().postDelayed(() -> runOnUiThread(() -> openFragment(new TimersFragment(), BaseFragment.Position.RIGHT)), 300);
            }
        }
    }

    /**
     * Handle data from intent
     */
    private void handleUriIntent(Intent intent) {
        // Handles two URI forms, compared without case: scheme myclockfree with host inapp.com
        // starts the premium check, only when the app is not ad-free; the build's own scheme with
        // host new.alarm clears the back stack and opens an empty alarm editor 300 ms later.
        if (launchedFromRecents) {
            return;
        }

        boolean checkPremiumAccess = false;

        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();

        if (uri != null) {
            if (!ClockApplication.getInstance().isAdFree() &&
                    uri.getScheme().equalsIgnoreCase("myclockfree") && uri.getHost().equalsIgnoreCase("inapp.com")) {
                checkPremiumAccess = true;
            } else {
                if (uri.getScheme().equalsIgnoreCase(Const.isFreeBuild() ? "myclockfree" : "myclock") &&
                        uri.getHost().equalsIgnoreCase("new.alarm")) {
                    new Handler().postDelayed(() -> {
                        clearBackStack();
                        openFragment(new AlarmEditFragment(), null);
                    }, 300);
                }
            }
        }

        if (checkPremiumAccess) {
            checkPremiumAccess();
        }
    }

    private void handleAlarmActions(Intent intent) {
        // Dismiss wins when both extras are set. It goes through stopAlarmClick, so shake and math
        // dismiss types still show their dialog, 300 ms later; snooze runs at once.
        boolean snoozeFromNotification = intent.getBooleanExtra("intent_extra_alarm_action_snooze", false);
        boolean dismissFromNotification = intent.getBooleanExtra("intent_extra_alarm_action_dismiss", false);
        if (dismissFromNotification) {
            new Handler().postDelayed(() -> stopAlarmClick(null), 300);
        } else if (snoozeFromNotification) {
            snoozeAlarm();
        }
    }

    private void loadAlarmFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A launch from recents replays the old intent, so its alarm extras are removed to keep it
        // from ringing, snoozing or dismissing an alarm a second time.
        if (launchedFromRecents) {
            intent.removeExtra("alarm_id");
            intent.removeExtra("is_pre_alarm_id");
            intent.removeExtra("intent_extra_alarm_action_snooze");
            intent.removeExtra("intent_extra_alarm_action_dismiss");
        }

        // An id of 0, the default when the extra is missing, means the intent names no alarm.
        long id = intent.getLongExtra("alarm_id", 0);
        boolean prealarmState = intent.getBooleanExtra("is_pre_alarm_id", false);
        boolean snooze = intent.getBooleanExtra("intent_extra_alarm_action_snooze", false);
        boolean dismiss = intent.getBooleanExtra("intent_extra_alarm_action_dismiss", false);
        AppLog.logDebug("ALARM_ACTION", "SNOOZE: " + snooze);
        AppLog.logDebug("ALARM_ACTION", "DISMISS: " + dismiss);
        AppLog.logDebug("PRE_ALARM", "INTENT STATE: " + prealarmState);
        // setAlarmActive returns the stored alarm for the id, marked as ringing, as a pre-alarm
        // when the flag is set.
        alarmStore = new AlarmDao();

        if (id > 0) {
            alarmActive = true;
            maybeShowSupport();

            activeAlarm = alarmStore.setAlarmActive(id, prealarmState);
            // The id may name an alarm deleted since the intent was made (an old notification).
            AppLog.logDebug("PRE_ALARM_LOG", "LOADED ATTEMPTS: " + (activeAlarm != null ? activeAlarm.getPreAlarmAttempts() : "no alarm"));
            if (preferences.isAlarmServiceRunning() || activeAlarm != null) {
                // For a pre-alarm the snooze timestamp is cleared; the panel and back stack are
                // cleared so the ringing screen is not covered, and the flash is forced off.
                if (prealarmState && activeAlarm != null) {
                    activeAlarm.setSnoozeTimestamp(0L);
                }

                clearBackStack();
                closePanelImmediately();

                FlashController flashController = ClockApplication.getSharedSettings();
                if (flashController != null) {
                    // Turn flash off
                    flashController.turnOff();
                }

                // A pre-alarm arms the 60-unit auto-stop timer; a regular alarm whose isSnoozed()
                // is true arms the 30-unit auto-snooze timer. Both timers are created in onCreate
                // before this method runs.
                if (prealarmState) {
                    autoStopTimer.restart();
                } else if (activeAlarm != null && activeAlarm.isSnoozed()) {
                    // Start auto snooze timer if the alarm is snoozed
                    snoozeTimer.restart();
                }
                Analytics.logOrientationOnAlarm(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
                notifyAlarmChanged();
            }
        } else {
            // Without an id, an alarm already loaded stays; otherwise the upcoming alarm is shown
            // and alarmActive is cleared.
            if (activeAlarm == null) {
                alarmActive = false;
                activeAlarm = alarmStore.getUpcomingAlarm();
            }
        }
        screenController.setAlarm(activeAlarm);
        // Extras from the intent act right after loading; dismiss calls stopAlarm directly, so no
        // dismiss dialog is shown here.
        if (dismiss) {
            stopAlarm();
        } else if (snooze) {
            snoozeAlarm();
        }
    }

    public static int getTapCount() {
        return tapCount;
    }

    public boolean isUiBusy() {
        // True while the timer fragment is visible; notifyAlarmChanged skips its update then.
        return screenController.isTimerVisible();
    }

    protected void maybeShowSupport() {
        // Pending cards are shown only when no alarm, timer or sleep session is active and the
        // card session is running.
        if (isIdle() && CardRules.getInstance().isSessionActive()) {
            CardRules.getInstance().showPendingCards();
        }
    }

    public boolean isAlarmSessionActive() {
        // Any of these counts as activity: a tracked session, a ringing alarm, a loaded alarm, a
        // playing timer or an active sleep timer.
        return AppSessionTracker.getInstance().isSessionActive() || isAlarmRinging() || alarmActive || activeAlarm != null || (timerService != null && timerService.isPlaying()) || (sleepTimerService != null && sleepTimerService.isActive());
    }

    public boolean isIdle() {
        return !isAlarmSessionActive();
    }

    public BaseFragment.Position getPanelPosition() {
        BaseFragment.Position position = null;
        // Returns null while the panel is hidden, so openFragment keeps the new fragment's own
        // panelPosition then.
        if (slideUp.isVisible()) {
            position = panelGravity == Gravity.END ? BaseFragment.Position.RIGHT : BaseFragment.Position.LEFT;
        }
        return position;
    }

    public void scheduleStateEvent() {
        // After 120000 ms, or 10000 ms in a debug build, the TimerTask posts PanelStateEvent(true)
        // from the Timer's thread, and only if the panel is still closed. Each call replaces the
        // pending task, so the event fires only after that long without interaction or panel
        // changes.
        int showDelay = Const.DEBUG ? 10000 : 120000;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isPanelClosed()) {
                    EventBus.getDefault().post(new PanelStateEvent(isPanelClosed()));
                }
            }
        };
        timer.schedule(timerTask, showDelay);
    }

    public void applyOrientation() {
        // Nothing happens until the location permission preference is applied. Rotation 0 with
        // system auto-rotate off locks portrait; 1 portrait, 2 sensor landscape, 3 reverse
        // portrait; any other value, and 0 with auto-rotate on, follow the sensor.
        if (!preferences.isLocationPermissionApplied()) {
            return;
        }
        int oriValue = preferences.getRotation();
        boolean sensor;
        sensor = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

        if (!sensor && oriValue == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            switch (oriValue) {
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 3:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }
    }

    public boolean isAlarmRinging() {
        // Unlike isAlarmSessionActive, only the intent flag and the alarm service preference count
        // here.
        return alarmActive || preferences.isAlarmServiceRunning();
    }

    public void notifyAlarmChanged() {
        // The view is not updated while the timer fragment is visible.
        if (!isUiBusy()) {
            alarmNotifier.update(activeAlarm);
        }
    }

    public void stopAlarm() {
        // The flag, the alarm service and the auto-snooze timer are cleared before anything else,
        // so the snooze timer cannot re-snooze an alarm being dismissed.
        alarmActive = false;
        stopService(new Intent(this, AlarmService.class));
        snoozeTimer.reset();

        // With no loaded alarm only the screen is cleared; with one, a full-screen ad is
        // requested, the alarm dismissed and dropped, the UI restored and AlarmController asked to
        // reload alarms.
        if (activeAlarm == null) {
            screenController.setAlarm(null);
        } else {
            AdsManager.get().showFullScreenAds(InterType.ON_ALARM_STOP);

            activeAlarm.dismiss();
            activeAlarm = null;

            screenController.setAlarm(null);
            maybeShowSupport();
            refreshAfterAlarm();

            notifyAlarmChanged();
            screenController.unFreezeUI();
            updateSystemUi();

            AlarmController.getInstance().reloadAlarms();
        }
    }

    public void snoozeAlarm() {
        // Both auto timers are reset first, since their listeners call back into this method.
        snoozeTimer.reset();
        autoStopTimer.reset();

        boolean alarmRunning = preferences.isServiceRunning(AlarmService.class);

        // With the alarm service not running, this only refreshes the alarm view; key presses
        // reach this case on every non-back key.
        if (!alarmRunning) {
            screenController.refreshAlarm();
            return;
        }

        stopService(new Intent(this, AlarmService.class));
        maybeShowSupport();

        if (activeAlarm == null) {
            screenController.setAlarm(null);
            screenController.refreshNextAlarm();
        } else {
            // When isSnoozed() is false, snoozing becomes a full stopAlarm; otherwise the alarm is
            // snoozed and stays loaded and shown.
            if (!activeAlarm.isSnoozed()) {
                stopAlarm();
            } else {
                activeAlarm.snooze();

                screenController.setAlarm(activeAlarm);
                screenController.refreshNextAlarm();
                refreshAfterAlarm();

                notifyAlarmChanged();
            }
        }
    }

    public void clearBackStack() {
        // The count is read once and one pop is queued per entry; popBackStack runs
        // asynchronously, and the back stack listener closes the panel once the count reaches 0.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            int backStackCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    protected void showWeatherPromo() {
        // Nothing is shown when the market check in Const is true; otherwise System.gc runs before
        // the promo activity starts.
        if (!Const.isAmazonMarket()) {
            System.gc();
            Analytics.logWeather("banner_shown");
            startActivity(new Intent(this, WeatherPromoActivity.class));
        }
    }

    public boolean isTouchPanelEnabled() {
        // The weather panel responds to touches only when both this and isSwipeEnabled are true.
        return preferences.isShowWeather();
    }

    public boolean isSwipeEnabled() {
        return preferences.isShowWeatherMore();
    }

    public void resetScreenDefault() {
        // Refreshes the screen without clearing the back stack.
        resetScreen(false);
    }

    public void setScreenBrightness(float val) {
        AppLog.logDebug("screen_auto_brightness_adj", "INVAL: " + val);
        // With the move-to-change-brightness preference off, even the saved brightness is not
        // applied and the window keeps its default.
        if (!preferences.isMoveToChangeBrightness()) {
            return;
        }
        // The value is capped at the brightness level, then turned into the 0 to 1 window range:
        // 50 becomes 0.5.
        float autoBrightLevel = AppSettings.getBrightnessLevel(this);
        if (val > autoBrightLevel) {
            val = autoBrightLevel;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = val / 100;
        getWindow().setAttributes(params);
        AppLog.logDebug("screen_auto_brightness_adj", "VAL: " + params.screenBrightness);
    }

    /**
     * Shows fake alarm for preview purposes
     *
     * @param alarm attached alarm
     */
    public void showAlarm(Alarm alarm) {
        // Preview only: the alarm is wrapped in a PreAlarmAlarm for the screen controller, and
        // activeAlarm and the alarm service are left alone.
        if (null != alarm) {
            ViewUtils.hideKeyboard(MainActivity.this);
            setPanelOpen(false);
            com.brivirel.myclockfree.data.PreAlarmAlarm newPreAlarm = new com.brivirel.myclockfree.data.PreAlarmAlarm(alarm);
            screenController.showFakeAlarm(newPreAlarm);
        }
    }

    /**
     * Opens fragment in the slide up panel
     *
     * @param fragment fragment to be shown.
     */
    public void openFragment(BaseFragment fragment, BaseFragment.Position position) {
        // Calls before onResume, and calls within 300 ms of the last accepted one, are dropped; a
        // null fragment still updates the throttle time.
        if (!resumed) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastNavigationTime < 300) {
            return;
        }
        lastNavigationTime = SystemClock.elapsedRealtime();
        if (null != fragment) {
            BaseFragment menuFragment = getMenuFragment();
            // When the new fragment's class is the current menu fragment's class or a subclass of
            // it, the panel is just reopened and no transaction is made.
            if (null != menuFragment && menuFragment.getClass().isAssignableFrom(fragment.getClass())) {
                MainActivity.this.openPanel();
            } else {
                // While the panel is visible the new fragment takes the current side, overwriting
                // its panelPosition; the position argument is not read.
                BaseFragment.Position current = getPanelPosition();
                if (null != current) {
                    fragment.panelPosition = current;
                }
                // The MENU_STACK tag is what getMenuFragment looks up; commitAllowingStateLoss
                // keeps the commit from throwing after state is saved; the new back stack entry
                // makes the listener open the panel.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment, "MENU_STACK")
                        .addToBackStack("BOTTOM")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService sleepTimerService) {
        // The listener shows the sleep timer's remaining time in timeLeftText and hides it on stop
        // or finish; onDestroy removes it.
        this.sleepTimerService = sleepTimerService;
        sleepTimerListener = new SleepTimerService.SleepTimerListener() {
            @Override
            public void onStopped() {
                screenController.timeLeftText.setVisibility(View.GONE);
            }

            @Override
            public void onTrackChanged(RingtoneInfo track) {
            }

            @Override
            public void onTimeUpdated(int hours, int minutes, int seconds) {
                screenController.timeLeftText.setVisibility(View.VISIBLE);
                String progress = MainActivity.this.sleepTimerService.getCountdown().getRemainingFormatted();
                screenController.timeLeftText.setText(progress);
            }

            @Override
            public void onStarted() {
                screenController.timeLeftText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onFinished() {
                screenController.timeLeftText.setVisibility(View.GONE);
            }
        };
        this.sleepTimerService.addListener(sleepTimerListener);

        if (isResumed()) {
            maybeShowSupport();
        }
    }

    @Override
    protected void onTimerConnected(TimerService timerService) {
        // Like the sleep timer listener, it keeps timeLeftText in sync; it also calls
        // updateTimerButton on stop, tick, start and reset, so the clock fragment follows the
        // timer's playing state.
        this.timerService = timerService;
        timerListener = new TimerService.TimerListener() {
            @Override
            public void onCancelled() {
                screenController.timeLeftText.setVisibility(View.GONE);
            }

            @Override
            public void onStopped() {
                updateTimerButton();
            }

            @Override
            public void onAlarmStarted() {
                screenController.timeLeftText.setVisibility(View.GONE);
            }

            @Override
            public void onTimerFinished() {
                screenController.timeLeftText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTimeUpdated(int hours, int minutes, int seconds) {
                screenController.timeLeftText.setVisibility(View.VISIBLE);
                String progress = MainActivity.this.timerService.getCountdown().getRemainingFormatted();
                screenController.timeLeftText.setText(progress);
                updateTimerButton();
            }

            @Override
            public void onCountdownStarted() {
                updateTimerButton();
            }

            @Override
            public void onReset() {
                updateTimerButton();
            }

            @Override
            public void onPaused() {
            }
        };
        timerService.addListener(timerListener);
        updateTimerButton();
        if (isResumed()) {
            maybeShowSupport();
        }
    }

    /**
     * Sets open state of the main panel.
     *
     * @param open flag to indicate if the panel is open.
     */
    public void setPanelOpen(boolean open) {
        // Shows or hides with animation only when the state differs; unlike openPanel it does not
        // check the back stack or a ringing alarm.
        if (!open) {
            if (slideUp.isVisible()) {
                slideUp.hide();
            }
        } else {
            if (!slideUp.isVisible()) {
                slideUp.show();
            }
        }
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.mRootView);
    }

    public void resetScreen(boolean cleanStack) {
        // Redraws the clock, theme, next alarm and battery text, then the alarm view; clearing the
        // back stack also closes the panel through the listener.
        if (null != clockView) {
            clockView.refresh();
        }
        screenController.applyTheme();
        screenController.refreshNextAlarm();
        screenController.updateBatteryText();
        notifyAlarmChanged();
        if (cleanStack) {
            clearBackStack();
        }
    }

    protected void showInitialScreenIfNeeded() {
        // The pre-permission dialog appears only on a free build with no alarm service running and
        // the permission neither applied nor granted; in all other cases the initial screen is
        // shown at once.
        if (!preferences.isAlarmServiceRunning() && !preferences.isLocationPermissionApplied() && !hasLocationPermission() && Const.isFreeBuild()) {
            PrePermissionDialogFragment dialog = new PrePermissionDialogFragment();
            dialog.show(getSupportFragmentManager(), "POPOVER");
        } else {
            showInitialScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 369 with RESULT_OK runs the same steps as handleResultReceived; any other
        // result is only logged.
        if (requestCode == 369) {
            if (resultCode == RESULT_OK) {
                resultReceived = true;
                requestLocationPermissions();
                showInitialScreen();
            } else {
                AppLog.logDebug("MANUAL_CLOSE", "YES");
            }
        }

    }

    /**
     * Handle back button click on panel
     */
    @Override
    public void onBackPressed() {
        // Order of handling: a ringing alarm is snoozed; with the panel closed a playing timer is
        // stopped; a hidden panel or empty back stack gets the default behaviour; otherwise one
        // entry is popped, and the listener closes the panel after the last.
        if (preferences.isAlarmServiceRunning()) {
            snoozeAlarm();
        } else if (isPanelClosed() && getTimerService() != null && getTimerService().isPlaying()) {
            getTimerService().stopPlayer();
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            AppLog.logDebugFormat("BACK_PRESSED", "Stack count = %d", backStackCount);
            if (!slideUp.isVisible()) {
                super.onBackPressed();
                AppLog.logDebug("BACK_PRESSED", "super.onBackPressed();");
            } else if (backStackCount == 0) {
                super.onBackPressed();
                AppLog.logDebug("BACK_PRESSED", "super.onBackPressed();");
            } else {
                getSupportFragmentManager().popBackStack();
                AppLog.logDebug("BACK_PRESSED", "getSupportFragmentManager().popBackStack();");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After refreshing, the panel-state event is reset to false and its delay started again.
        super.onConfigurationChanged(newConfig);
        refreshAlarmUi();
        maybeShowSupport();
        updateTimerButton();
        EventBus.getDefault().post(new PanelStateEvent(false));
        scheduleStateEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags let the activity appear over the lock screen, turn the screen on and
        // keep it on, which the ringing screen needs.
        RingtoneCatalog.reloadMusic();

        // Show over the lock screen, turn the screen on and keep it on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        clockView = (ClockSV) findViewById(R.id.clockSV);

        AppSettingsLoader.loadRemoteSettings();
        FacebookEvents.logInstallSource();
        CardRules.getInstance().attachActivity(this);
        Bundle itentBundle;
        if (null != getIntent().getExtras()) {
            itentBundle = getIntent().getExtras();
        } else {
            itentBundle = new Bundle();
        }
        // Launch cards start only for ordinary launches: from recents, or with neither an alarm id
        // nor a deep link source in the extras.
        if (launchedFromRecents || !itentBundle.containsKey("alarm_id") && !itentBundle.containsKey("deep_link_source") && !itentBundle.containsKey("deep_link_source")) {
            CardRules.getInstance().onLaunch();
        }

        // Fragment slider initialization
        fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
        slideContainer = (ViewGroup) findViewById(R.id.slideView);
        // Bind slider
        slideUp = new SlideUpBuilder(slideContainer)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {

                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build();

        // A tap on the container outside a fragment empties the back stack and closes the panel.
        fragmentContainer.setOnClickListener(v -> {
            clearBackStack();
            closePanel();
        });

        // Runs only on builds where the Const market check passes.
        if (Const.isGoogleMarket()) {
            Intent intent = getIntent();
            // An alarm set from another app through AlarmClock.ACTION_SET_ALARM needs EXTRA_HOUR.
            // It is stored, then opened in the editor when the store returns an id above 0, once
            // the activity is resumed (openFragment ignores calls before that).
            if (AlarmClock.ACTION_SET_ALARM.equals(intent.getAction()) && intent.hasExtra(AlarmClock.EXTRA_HOUR)) {
                long alarmId = AlarmController.createAlarmFromIntent(intent);
                // The editor is opened 300 ms later because openFragment ignores calls until
                // onResume has set resumed.
                if (alarmId > 0) {
                    PreAlarmAlarm alarm = new AlarmDao().getAlarmById(alarmId);
                    if (null != alarm) {
                        Bundle editBundle = new Bundle();
                        editBundle.putLong("alarm_id", alarm.getId());
                        new Handler().postDelayed(() -> openFragment(new AlarmEditFragment()
                                .withArguments(editBundle), null), 300);
                    }
                }
            }
        }

        com.brivirel.help.HelpManager.updateHelpAssets();

        if (HelpMoreManger.isHouseAdsAvailable()) {
            // showBadge still hides the badge when the app is ad-free or the market check in Const
            // is true.
            badgeManager = new BadgeManager(new BadgeManager.OnBadgeShowListener() {
                @Override
                public void hideBadge() {
                    screenController.hideBadge();
                }

                @Override
                public void showBadge() {
                    if (ClockApplication.getInstance().isAdFree() || Const.isAmazonMarket()) {
                        screenController.hideBadge();
                    } else {
                        screenController.showBadge();
                    }
                }
            });
            badgeManager.checkIfNeedToShowBadge();
        }

        // Every later call in this class reaches the screen controller, so it is built before the
        // click streams and listeners below use its views.
        screenController = new MainScreenUiController(this, preferences);

        // Each button click is mapped to a new fragment on a computation thread and delivered on
        // the main thread to openFragment; the subscriptions are kept in disposables.
        Consumer<BaseFragment> openFragmentConsumer = fragment -> openFragment(fragment, null);
        disposables.add(
                com.jakewharton.rxbinding2.view.RxView.clicks(screenController.alarmsButton)
                        .observeOn(Schedulers.computation())
                        .map(o -> {
                            return new AlarmsListFragment();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(openFragmentConsumer));
        disposables.add(
                com.jakewharton.rxbinding2.view.RxView.clicks(screenController.timerButton)
                        .observeOn(Schedulers.computation())
                        .map(o -> {
                            return new TimersFragment();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(openFragmentConsumer));
        disposables.add(
                com.jakewharton.rxbinding2.view.RxView.clicks(screenController.settingsButton)
                        .observeOn(Schedulers.computation())
                        .map(o -> {
                            return new SettingsTabFragment();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(openFragmentConsumer));

        screenController.infoButton.setOnClickListener(null);
        screenController.infoButton.setOnClickListener(v -> {
            // Counts the tap and clears the badge before the info screen opens on the right.
            tapCount++;

            if (badgeManager != null) {
                badgeManager.badgedItemWasClicked();
            }

            openFragment(new InfoFragment(),
                    BaseFragment.Position.RIGHT);
        });

        // Each tap looks up the nearest alarm on an io thread and opens its editor on the main
        // thread; a null result opens nothing and errors are ignored.
        screenController.nextAlarmText.setOnClickListener(v-> AlarmController.getInstance().getNearAlarmObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreAlarmAlarm>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(PreAlarmAlarm preAlarmAlarm) {
                        if (preAlarmAlarm != null) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("alarm_id", preAlarmAlarm.getId());

                            openFragment(new AlarmEditFragment().withArguments(bundle), null);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                    }
                }));

        screenController.timeLeftText.setOnTouchListener(null);
        // A tap on the remaining-time text opens the timers fragment.
        screenController.timeLeftText.setOnClickListener(view -> openFragment(new TimersFragment(), null));

        alarmNotifier = new WeatherViewController(this);

        // UI hide state callback
        uiHideListener = new StateListener() {
            @Override
            public void onTimerStarted() {
            }

            @Override
            public void onTimerPaused() {
            }

            @Override
            public void onTimerResumed() {
            }

            @Override
            public void onTimerReset() {
            }

            @Override
            public void onTimerTick() {
            }

            @Override
            public void onTimerFinished() {
                // Fades the buttons out and dims the system bars only while the panel is closed;
                // updateSystemUi reverses both on the next interaction.
                if (null != fadeOutAnimation && !isPanelOpen()) {
                    screenController.animateButtons(fadeOutAnimation);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        };

        // Snooze alarm callback
        snoozeListener = new StateListener() {
            @Override
            public void onTimerStarted() {
            }

            @Override
            public void onTimerPaused() {
            }

            @Override
            public void onTimerResumed() {
            }

            @Override
            public void onTimerReset() {
            }

            @Override
            public void onTimerTick() {
            }

            @Override
            public void onTimerFinished() {
                // Re-snoozes only with auto-snooze enabled and a loaded alarm whose isSnoozed() is
                // true; snoozeAlarm itself returns early if the service has stopped.
                if (preferences.isAutoSnooze() && null != activeAlarm && activeAlarm.isSnoozed()) {
                    snoozeAlarm();
                }
            }
        };
        snoozeTimer = new CountdownTimer(snoozeListener);
        snoozeTimer.setDuration(30);

        autoStopListener = new StateListener() {
            @Override
            public void onTimerStarted() {
            }

            @Override
            public void onTimerPaused() {
            }

            @Override
            public void onTimerResumed() {
            }

            @Override
            public void onTimerReset() {
            }

            @Override
            public void onTimerTick() {
            }

            @Override
            public void onTimerFinished() {
                // A pre-alarm still loaded and ready is snoozed when the 60-unit timer ends.
                if (null != activeAlarm && activeAlarm.isPreAlarmReady()) {
                    snoozeAlarm();
                }
            }
        };
        autoStopTimer = new CountdownTimer(autoStopListener);
        autoStopTimer.setDuration(60);
        // Restores the saved brightness; setScreenBrightness applies it only with the swipe
        // preference on.
        brightnessPercent = preferences.getBrightness();
        AppLog.logDebug("screen_auto_brightness_adj", "SAVED VAL: " + brightnessPercent);
        setScreenBrightness(brightnessPercent);

        // Battery status receiver
        batteryReceiver = new BatteryStatusReceiver();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Bind weather panel
        View weatherContainer = findViewById(R.id.weatherContainer);
        if (weatherContainer != null) {
            weatherContainer.setOnClickListener(weatherClickListener);
            weatherContainer.setOnTouchListener((v, event) -> {
                // A frozen screen swallows every touch on the weather panel.
                if (screenController.isFrozen()) {
                    return true;
                }
                // With both weather preferences on, the panel dims to 0.5 alpha while pressed or
                // moving and returns to 1.0 otherwise; when the market check in Const is true and
                // no weather app is installed, the touch is swallowed before the click can fire.
                if (isSwipeEnabled() && isTouchPanelEnabled()) {
                    if (Const.isAmazonMarket() && !AppUtils.isWeatherAppInstalled(MainActivity.this)) {
                        return true;
                    }
                    v.setAlpha(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE ? 1.0f : 0.5f);
                }
                // Passing the event on keeps the click listener working, since this listener
                // always reports the touch as consumed.
                v.onTouchEvent(event);
                return true;
            });
        }

        screenController.applyTheme();

        // The fade animations exist before the idle timer is set up, but the timer only starts in
        // onResume.
        initFadeAnimations();
        startIdleTimer();
        ExtensionManager.doAction(MainActivity.this, "NEW_SESSION", null);
        if (preferences.isShowWeather()) {
            ClockApplication.getInstance().updateWeatherState(false);
        }

        // Keeps the panel in step with the back stack: an empty stack restores fullscreen and
        // closes the panel; otherwise the top fragment decides. The alarm editor and alarm list
        // leave fullscreen, others keep it, the first entry shows a close icon, and the parent's
        // gravity follows panelPosition, so a RIGHT fragment sets Gravity.END.
        backStackListener = () -> {
            FragmentManager fm = getSupportFragmentManager();
            if (null != fm) {
                int count = fm.getBackStackEntryCount();
                if (count == 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    closePanel();
                } else {
                    BaseFragment lastFragment = getMenuFragment();
                    if (null != lastFragment) {
                        if (lastFragment instanceof AlarmEditFragment || lastFragment instanceof AlarmsListFragment) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                        if (count == 1 && null != getSupportActionBar()) {
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
                        }
                        panelGravity = lastFragment.panelPosition == BaseFragment.Position.RIGHT ? Gravity.END : Gravity.START;
                        if (((RelativeLayout) fragmentContainer.getParent()).getGravity() != panelGravity) {
                            ((RelativeLayout) fragmentContainer.getParent()).setGravity(panelGravity);
                        }
                        openPanel();
                    } else {
                        // A back stack entry without a BaseFragment under MENU_STACK closes the
                        // panel.
                        closePanel();
                    }
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Cold-start URI handling; onNewIntent handles later intents.
        handleUriIntent(getIntent());
        setupGestures();

        // The fader covers the info container, weather container and footer, and is started in
        // onResume.
        overlayHelper = new ClockViewFader(this);
        overlayHelper.addView(screenController.infoContainer);
        overlayHelper.addView(weatherContainer);
        overlayHelper.addView(screenController.footerPanel);
        // Runs the reserved event call once on an io thread.
        disposables.add(
                Observable.create((ObservableOnSubscribe<Object>) emitter -> FacebookEvents.reserved())
                        .subscribeOn(Schedulers.io())
                        .subscribe());

        // Deep link and timer extras of a cold start are handled 300 ms later, and only when
        // deep_link_source is present.
        new Handler().postDelayed(() -> {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("deep_link_source")) {
                handleDeepLink(intent);
                openTimerFragment(intent);
            }
        }, 300);

        showInitialScreenIfNeeded();

        // Runs last so the timers and screen controller it uses already exist; a loaded alarm also
        // closes the panel.
        loadAlarmFromIntent(getIntent());

        // Preloads the promo background into Glide's disk cache for later screens.
        Glide.with(this)
                .load("http://project.assets.example/my_alarm_clock_gp/promo_background_optimized.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();
    }

    @Override
    protected void onDestroy() {
        // Stopping SleepTimerService and resetting every timer keeps callbacks from reaching a
        // destroyed activity; the service listeners are removed before super.onDestroy.
        unregisterReceiver(batteryReceiver);
        stopService(new Intent(getApplicationContext(), SleepTimerService.class));
        screenController.release();
        ClockApplication.getInstance().cancelRefreshAlarm();
        CardRules.getInstance().onSessionEnd();
        if (idleTimer != null) {
            idleTimer.reset();
            idleTimer = null;
        }
        if (snoozeTimer != null) {
            snoozeTimer.reset();
            snoozeTimer = null;
        }
        if (autoStopTimer != null) {
            autoStopTimer.reset();
            autoStopTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerService != null) {
            timerService.removeListener(timerListener);
        }
        if (sleepTimerService != null) {
            sleepTimerService.removeListener(sleepTimerListener);
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("unused")
    public void onEventMainThread(IntPair event) {
        // Repeated events with the same second value are ignored.
        if (currentState != event.second) {
            currentState = event.second;
            updateSystemUi();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlarmChangedEvent event) {
        notifyAlarmChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PremiumCheckEvent event) {
        checkPremiumAccess();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SettingsUpdatedEvent event) {
        maybeShowSupport();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlarmStoppedEvent event) {
        // After a stop the alarm view and the next alarm text are both refreshed.
        screenController.refreshAlarm();
        screenController.updateNextAlarm(null);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NextAlarmChangedEvent event) {
        screenController.updateNextAlarm(null);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlarmSetDoneEvent event) {
        screenController.onAlarmSetDone();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlarmSettingsChangedEvent event) {
        notifyAlarmChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(com.brivirel.myclockfree.events.WeatherUpdatedEvent event) {
        notifyAlarmChanged();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // With an interactive dismiss page showing, back goes to the previous page and reopens the
        // panel when possible; every other key, and back with no previous page, is passed to
        // setAlarmPage.
        if (screenController.isAlarmVisible() && screenController.getAlarmFragment().isInteractiveDismiss()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && screenController.getAlarmFragment().canGoBack()) {
                screenController.getAlarmFragment().goBack();
                reopenPanel();
            } else {
                screenController.setAlarmPage(keyCode);
            }
        } else {
            // Outside that page back gets the default handling, while any other key snoozes; the
            // key is consumed while the alarm service preference still reports running.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }

            snoozeAlarm();
            return preferences.isAlarmServiceRunning() || super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resetting the throttle lets the new intent's navigation through openFragment even right
        // after another navigation.
        lastNavigationTime = 0;
        super.onNewIntent(intent);

        refreshAlarmUi();
        handleUriIntent(intent);
        handleDeepLink(intent);
        openTimerFragment(intent);
        handleAlarmActions(intent);
        maybeShowSupport();

        // A loaded alarm, or no menu fragment, closes the panel without animation.
        if (activeAlarm != null || getMenuFragment() == null) {
            closePanelImmediately();
        }
    }

    @Override
    protected void onPause() {
        AppLog.logDebug("onUserLeaveHint", "set to 0");
        super.onPause();
        overlayHelper.stop();
        // Setting resumed to false blocks openFragment, and resetting the idle timer keeps the
        // buttons from fading while the activity is away.
        hadWindowFocus = hasWindowFocus();
        resumed = false;
        if (idleTimer != null) {
            idleTimer.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug("AM3G", "MainActivity onResume");
        resumed = true;
        // A running idle timer restarts; a stopped one, as after onPause, starts fresh.
        lastNavigationTime = 0;
        overlayHelper.start();
        screenController.refreshNextAlarm();
        if (idleTimer != null) {
            boolean timerRunning = idleTimer.isRunning();
            if (timerRunning) {
                idleTimer.restart();
            } else {
                idleTimer.start();
            }
        }
        updateSystemUi();
        refreshAlarmUi();
        updateTimerButton();
        screenController.onAlarmSetDone();
        scheduleStateEvent();
        setScreenBrightness(preferences.getBrightness());
        // 100 ms later the panel is closed if an alarm is loaded or no menu fragment exists.
        new Handler().postDelayed(() -> {
            if (activeAlarm != null || getMenuFragment() == null) {
                closePanelImmediately();
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment manager used by clearBackStack is set here, so clearBackStack does nothing
        // before the first onStart.
        applyOrientation();
        preferences.resetNormalActivityFinish();
        fragmentManager = getSupportFragmentManager();
        if (Const.isGoogleMarket()) {
        }

        if (getMenuFragment() == null) {
            closePanelImmediately();
        }
        FlashController flash = ClockApplication.getSharedSettings();
        if (flash != null) {
            // Flash state 1 shows the bedtime fragment, state 3 hides it, and other states change
            // nothing; onStop removes this listener.
            flash.setStateListener(state -> {
                if (state == 1) {
                    screenController.showBedtimeFragment();
                } else if (state == 3) {
                    screenController.hideBedtimeFragment();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // The flash listener set in onStart is cleared and the flash turned off whenever the
        // activity stops.
        FlashController flashController = ClockApplication.getSharedSettings();
        if (flashController != null) {
            flashController.clearListener();
            flashController.turnOff();
        }

        preferences.logNormalActivityFinish();
        super.onStop();
    }

    /**
     * Records in onPause whether the window had focus.
     */
    boolean hadWindowFocus = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // Brightness swipes work only while the panel is closed. Example: down at y 500, move to
        // 470 gives delta 30, which passes the 20 px threshold and moves the start to 470; a move
        // to 460 then gives 10 and is ignored.
        if (isPanelOpen()) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the point of the last adjustment, so each part
                    // of a swipe counts once. A positive delta means the finger moved up.
                    float delta = touchStartY - event.getY();
                    if (Math.abs(delta) >= 20.0f) {
                        adjustBrightness(delta);
                        touchStartY = event.getY();
                    }
                    break;
                default:
                    break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onUserInteraction() {
        // Every interaction posts a user interaction event and a closed-panel state, brings the
        // buttons back, reapplies orientation and starts the 2-minute panel-state delay again.
        super.onUserInteraction();
        EventBus.getDefault().post(new UserInteractionEvent());
        EventBus.getDefault().post(new PanelStateEvent(false));
        updateSystemUi();
        applyOrientation();
        scheduleStateEvent();
    }

    @Override
    protected void onUserLeaveHint() {
        // A leave within 100 ms of the last interaction is logged as a Home key press; either way
        // the method only logs.
        long runt = System.currentTimeMillis() - lastUserInteraction;
        super.onUserLeaveHint();
        if (runt < 100) {
            // Home key was pressed
            AppLog.logInfo("onUserLeaveHint", "Home Key Pressed");
        } else {
            // We are leaving, but will probably be back shortly!
            AppLog.logInfo("onUserLeaveHint", "We are leaving, but will probably be back shortly!");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void reopenPanel() {
        openPanel();
    }

    public void handleResultReceived() {
        // Same steps as a RESULT_OK for request 369: stop further permission prompts after alarms,
        // request the location permissions, show the initial screen.
        resultReceived = true;
        requestLocationPermissions();
        showInitialScreen();
    }

    /**
     * Indicates if slide up panel is closed.
     *
     * @return true if panel is closed, false otherwise.
     */
    public boolean isPanelClosed() {
        return !slideUp.isVisible();
    }

    /**
     * Indicates if slide up panel is opened.
     *
     * @return true if panel is opened, false otherwise.
     */
    public boolean isPanelOpen() {
        return slideUp.isVisible();
    }

    public void snoozeAlarmClick(View v) {
        snoozeAlarm();
    }

    public void stopAlarmClick(View v) {
        // A null alarm or the standard dismiss type stops at once; shake and math types show their
        // dialog, where solving stops the alarm, failing does nothing and closing it during a
        // pre-alarm snoozes; other types do nothing.
        if (activeAlarm == null || activeAlarm.getDismissType() == DismissAlarmType.STANDARD.value) {
            stopAlarm();
        } else {
            if (activeAlarm.getDismissType() == DismissAlarmType.SHAKE.value) {
                new ShakeDialogFragment()
                        .setAlarm(activeAlarm)
                        .setListener(new DismissDialogFragment.DismissListener() {

                            @Override
                            public void onSolved() {
                                stopAlarm();
                            }

                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onDismissed(boolean preAlarm) {
                                if (preAlarm) {
                                    snoozeAlarm();
                                }
                            }
                        })
                        .show(getFragmentManager(), "Dismiss");
            } else if (activeAlarm.getDismissType() == DismissAlarmType.MATH.value) {
                new MathDialogFragment()
                        .setAlarm(activeAlarm)
                        .setListener(new DismissDialogFragment.DismissListener() {

                            @Override
                            public void onSolved() {
                                stopAlarm();
                            }

                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onDismissed(boolean preAlarm) {
                                if (preAlarm) {
                                    snoozeAlarm();
                                }
                            }
                        })
                        .show(getFragmentManager(), "Dismiss");
            }
        }
    }

    public void stopTimer(View v) {
        // Hides the clock fragment and stops the timer player if the service is bound.
        screenController.hideClockFragment();
        if (getTimerService() != null) {
            getTimerService().stopPlayer();
        }
        maybeShowSupport();
    }

    public void openPanel() {
        // With an empty back stack or a ringing alarm the panel is forced closed instead of
        // opened.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closePanelImmediately();
        } else if (preferences.isAlarmServiceRunning()) {
            closePanelImmediately();
        } else if (!slideUp.isVisible()) {
            AppLog.logDebug("PANEL_LOG", "openPanel");
            slideUp.show();
        }
    }

    public void closePanelImmediately() {
        AppLog.logDebug("PANEL_LOG", "closePanelImmediately");
        // Hides without animation and starts the panel-state delay again.
        slideUp.hideImmediately();
        scheduleStateEvent();
    }

    public void closePanel() {
        // Animates the hide only if the panel is visible, but starts the panel-state delay again
        // either way.
        if (slideUp.isVisible()) {
            AppLog.logDebug("PANEL_LOG", "closePanel");
            slideUp.hide();
        }
        scheduleStateEvent();
    }

    public BaseFragment getMenuFragment() {
        // Finds the fragment that openFragment added under MENU_STACK; null when none exists or it
        // is not a BaseFragment.
        Fragment lastFrag = getSupportFragmentManager().findFragmentByTag("MENU_STACK");
        if (lastFrag != null && lastFrag instanceof BaseFragment) {
            return (BaseFragment) lastFrag;
        } else {
            return null;
        }
    }

    public void refreshAfterAlarm() {
        notifyAlarmChanged();
        // The location permission is requested after every alarm refresh until a result has been
        // received.
        if (!resultReceived) {
            requestLocationPermission();
        }
    }

    public void refreshUiDelayed() {
        (new Handler())
                .post(() -> {
                    screenController.hideTimerFragment();
                    refreshAfterAlarm();
                    showSupportRequest();
                });
    }

    protected void showSupportRequest() {
        // Same idle and session checks as maybeShowSupport, but showPendingCard is called here
        // instead of showPendingCards.
        if (isIdle() && CardRules.getInstance().isSessionActive()) {
            CardRules.getInstance().showPendingCard();
        }
    }
}
