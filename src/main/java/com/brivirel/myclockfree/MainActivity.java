/*
 * Runs the main clock screen: it shows the selected clock skin with a weather panel, a next-alarm
 * line and control buttons that hide themselves after a few seconds. A double tap toggles the
 * flashlight, a single tap shows or hides the buttons, and a vertical drag changes the window
 * brightness. onCreate builds the helper managers, and each onResume calls resumeScreen.
 * resumeScreen rebuilds the skin, weather and alarm text, then starts a per-second tick and a
 * delayed hide on one shared Timer, whose tasks post back to the UI thread. Alarm and flashlight
 * listeners recompute which texts and buttons are visible and whether in-app messages may appear.
 * A configuration change re-inflates the layout and runs resumeScreen again.
 */
package com.brivirel.myclockfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.help.HelpManager;
import com.brivirel.myclockfree.alarm.Alarm;
import com.brivirel.myclockfree.alarm.AlarmHelper;
import com.brivirel.myclockfree.alarm.RingingAlarmManager;
import com.brivirel.myclockfree.alarm.activity.AlarmListActivity;
import com.brivirel.myclockfree.alarm.activity.SetAlarmActivity;
import com.brivirel.myclockfree.base.CommonActivity;
import com.brivirel.myclockfree.feature.flashlight.FlashLight;
import com.brivirel.myclockfree.feature.flashlight.FlashLightManager;
import com.brivirel.myclockfree.feature.indicator.BatteryIndicatorView;
import com.brivirel.myclockfree.feature.interactio.UserInteractionManager;
import com.brivirel.myclockfree.settings.SettingsActivity;
import com.brivirel.myclockfree.settings.SettingsWeather;
import com.brivirel.myclockfree.settings.preference.SkinTypePreference;
import com.brivirel.myclockfree.settings.preference.WeatherBannerPreference;
import com.brivirel.myclockfree.skins.AbstractSkin;
import com.brivirel.myclockfree.skins.SkinType;
import com.brivirel.myclockfree.skins.analog.BaseAnalogSkin;
import com.brivirel.myclockfree.skins.analog.luxury.LuxuryGoldSkin;
import com.brivirel.myclockfree.skins.analog.luxury.LuxurySilverSkin;
import com.brivirel.myclockfree.skins.analog.thinline.ThinlineSkin;
import com.brivirel.myclockfree.sleeptimer.BackgroundSoundService;
import com.brivirel.myclockfree.sleeptimer.SleepTimerActivity;
import com.brivirel.myclockfree.utils.ALog;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.DateUtil;
import com.brivirel.myclockfree.utils.FlurryAgentHelper;
import com.brivirel.myclockfree.utils.Utils;
import com.brivirel.myclockfree.utils.config.DeviceConfig;
import com.brivirel.myclockfree.view.MainBackgroundImageView;
import com.brivirel.myclockfree.weather.WeatherHelper;
import com.brivirel.myclockfree.weather.view.WeatherCurrentDetailedWidget;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Configuration changes are handled in onConfigurationChanged by inflating a fresh layout, so
 * every view field below is reassigned there, and anything holding an older view must be rebound.
 */
public class MainActivity extends CommonActivity {

	/**
	 * Intent extra holding a skin type name; loadCurrentSkinType saves it as the chosen skin and
	 * then strips it from the intent, so it takes effect once.
	 */
	public static final String EXTAR_WIDGET_SKIN_TYPE = "extar_widget_type";
	
	/**
	 * Milliseconds that delayedHideButtons waits before hiding the control buttons.
	 */
	private static final int HIDE_TUTORIAL_DELAY = 5000;
	/**
	 * Brightness bounds in percent. Drags are clamped to the range from the minimum to 84.5, where
	 * the minimum is 2 for the market compared in getMinBrightnessLevelPercent and 6 otherwise.
	 */
	private static final float MIN_BRIGHTNESS_LEVEL_PERCENT_PRESTIGIO = 2.0f;
	private static final float MIN_BRIGHTNESS_LEVEL_PERCENT = 6.0f;
	private static final float MAX_BRIGHTNESS_LEVEL_PERCENT = 84.5f;
    /**
     * Vertical travel, in touch coordinates, that a move must exceed before brightness changes.
     * Smaller moves add up, because mLastGestureY is only reset once this value is passed.
     */
    private static final float DRAG_GESTURE_THRESHOLD = 20f;
	/**
	 * Preference key turning drag-to-change-brightness on or off; read with default true.
	 */
	private static final String KEY_SWIPE_BRIGHTNESS_CHANGE = "swipe_brightness_change";
	/**
	 * Preference key keeping the last brightness percent across launches; onCreate falls back to
	 * MAX_BRIGHTNESS_LEVEL_PERCENT when it is absent.
	 */
	private static final String KEY_SCREEN_BRIGHTNESS = "key_screen_brightness";

	/** Debug Tag. */
    private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Id passed to showDialog. The dialog is built once in onCreateDialog and refreshed in
	 * onPrepareDialog before every showing.
	 */
	private static final int DIALOG_WEATHER_PROMO = 0;
	
	/**
	 * Largest allowed gap between the promo background's height/width ratio and the screen's
	 * before the dialog content gets margins.
	 */
	private static final float ASCPECT_DIFFERENCE_TRESHOLD = 0.01f;
	
	private TextView mWeatherInfoText;
	private TextView mNextAlarmText;
	
	
	private ImageView mAlarmButton;
	private ImageView mSettingsButton;
	private ImageView mHelpButton;
	private ImageView mSleepTimerButton;
	
	/**
	 * One timer thread shared by the per-second clock task and the button hide task. onDestroy
	 * cancels it, after which it accepts no further tasks.
	 */
	private Timer mTimer;
	/**
	 * Per-second tick scheduled by updateEverySecond and cancelled in onPause.
	 */
	private TimerTask mUpdateClockTask;
	/**
	 * Pending one-shot hide. delayedHideButtons replaces it, and taps and onPause cancel it.
	 */
	private TimerTask mHideButtonsTask;
	/**
	 * The tutorial view and the group it was last added to are kept, so the view can be detached
	 * from an old layout before being added to a newly inflated one.
	 */
	private View mTutorialView;
	private ViewGroup mTutorialRoot;
	
	private SkinType mClockSkinType;
	private AbstractSkin mClockSkin;
	
	private WeatherHelper mWeatherHelper;
	/**
	 * First entry of AlarmHelper.getEnabledIdleAlarms, or null when the list is empty or the
	 * next-alarm line is turned off; onNextAlarmClick opens it for editing.
	 */
	private Alarm mNextAlarm ;
	/**
	 * True while the settings, help and timer buttons are showing; onTapGesture decides between
	 * hiding and showing by this flag.
	 */
	private boolean mButtonsDisplayed;
	private RingingAlarmManager mRingingAlarmManager;
    private FlashLightManager mFlashLightManager;
    private MainBackgroundImageView mSkinBackground;
    private SurfaceView mFlashLightPreviewSurface;
    private UserInteractionManager mUserInteractionManager;
    private BatteryIndicatorView mBatteryIndicatorView;
    
    private SharedPreferences mSharedPrefs;
    private Dialog mWeatherPromoDialog;
    /**
     * Current brightness percent: loaded from KEY_SCREEN_BRIGHTNESS, changed by vertical drags and
     * written back after each change.
     */
    private float mScreenBrightnessPercent;

    private GestureDetector mGestureDetector;
    
    /**
     * Y of the touch-down or of the last move that changed brightness; each delta is measured from
     * here.
     */
    private float mLastGestureY;
    private DeviceConfig.ScreenResolution mScreenResolution;
    /**
     * Id that the skin container is laid out ABOVE. It is saved when a non-analog skin drops that
     * rule, so an analog skin can put it back. It stays 0 until first saved.
     */
    private int mSkinAboveResId;
    /**
     * Reacts to the ringing alarm's state: while it rings or is snoozed, the flashlight off-switch
     * and in-app messages are blocked; at IDLE both are allowed again. The alarm text, weather
     * text and buttons are then brought in line with the new state.
     */
    private RingingAlarmManager.AlarmStateChangeListener mAlarmStateChangeListener = new RingingAlarmManager.AlarmStateChangeListener() {
        @Override
        public void onAlarmStateChanged(Alarm.AlarmState newAlarmState) {
            ALog.d(TAG, "onAlarmStateChanged: newAlarmState = " + newAlarmState);
            
            switch (newAlarmState) {
                case RINGING:
                    mFlashLightManager.enableSwitchOffButton(false);
                    denyAppMesssages();
                    
                    break;

                case SNOOZED:
                    mFlashLightManager.enableSwitchOffButton(false);
                    denyAppMesssages();
                    
                    break;
                    
                case IDLE:
                    // allowAppMesssages still checks the flashlight, so messages stay blocked at
                    // IDLE if the light is on.
                    mFlashLightManager.enableSwitchOffButton(true);
                    allowAppMesssages();
                    break;
                default:
                    break;
            }

            // In portrait the next-alarm line is only kept while an alarm is active or the
            // flashlight is on; otherwise it is removed here.
            if (isNextAlarmTextShowAllowed()) {
                showNextAlarm();
            } else {
                mNextAlarmText.setVisibility(View.GONE);
            }
            syncWeatherTextVisibility();
            // showButtons hides every control instead when the alarm is ringing, so this call also
            // covers the RINGING case.
            showButtons();
        }
    };
    
    /**
     * When the alarm manager removes its window flags, the night-stand window setup is applied
     * again through Utils.
     */
    private RingingAlarmManager.WindowFlagsChangeListener mWindowFlagsChangeListener = new RingingAlarmManager.WindowFlagsChangeListener() {
        @Override
        public void onWindowFlagsChangeChanged(boolean isAdded, int appliedFlags) {
            if (!isAdded) {
                Utils.ensureNightStandmode(MainActivity.this);
            }
        }
    };
    
    /**
     * Turning the flashlight on or off changes what isAdditionalUiControlsDisabled returns, so the
     * next-alarm line and the message gate are recomputed.
     */
    private FlashLight.FlashLightStateChangeListener mFlashLightStateChangeListener = new FlashLight.FlashLightStateChangeListener() {
        @Override
        public void onFlashLightStateChanged(boolean isSwitchedOn) {
            if (isNextAlarmTextShowAllowed()) {
                showNextAlarm();
            } else {
                mNextAlarmText.setVisibility(View.GONE);
            }
            
            // Messages are allowed only when no alarm is active and the flashlight is off.
            if (isAdditionalUiControlsDisabled()) {
                allowAppMesssages();
            } else {
                denyAppMesssages();
            }
        }
    };

    /**
     * Created and registered in each onResume and unregistered in onPause.
     */
    private StopSleepTimerReceiver mStopSleepTimerReceiver;

    /**
     * Snapshot of system brightness taken in onCreate and written back in onPause.
     */
    private SystemBrightnessManager mSystemBrightnessManager;

    /**
     * Fed from onTouchEvent. Single taps arrive through onSingleTapConfirmed, so a tap that turns
     * into a double tap never toggles the buttons.
     */
    private GestureDetector.OnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean handled = true;
            // Double tap toggles the flashlight unless the preference (default true) is off.
            // Returning false then leaves the event unconsumed.
            if (mSharedPrefs.getBoolean("flashlilght_enabled", true)) {
                mFlashLightManager.toggle();
            } else {
                handled = false;
            }
            return handled;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onTapGesture();
            return true;
        }
    };

    /**
     * Click handler for the weather icon and text. The weather preference picks between launching
     * the weather app, showing the promo dialog or doing nothing.
     */
    private View.OnClickListener mOnWeatherLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while an alarm rings, so the alarm screen can't be covered by
            // another app or the dialog.
            if (mRingingAlarmManager != null && mRingingAlarmManager.isRinig()) {
                return;
            }
            
            WeatherBannerPreference.BannerState bannerState = WeatherBannerPreference.getValue(MainActivity.this);
            switch (bannerState) {
                case OPEN_WEATHER_LIVE:
                    tryOpenWeatherLive();
                    break;

                case SHOW_BANNER:
                    showWeatherPromoDialogIfAllowed();
                    break;
                case DISABLED:
                    ALog.d(TAG, "weather panel click disabled");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Launch counter key; updateRunCounter increments it on every non-alarm launch.
     */
    private static final String APP_RUN_COUNT_PREF = "app_run_count";

    /**
     * The tutorial is offered on launches 1 to 3 only.
     */
    private static final int SHOW_TUTORIAL_MAX_LAUNCH_COUNT = 3;

    /**
     * Posted to the UI thread by the timer task. The null check covers ticks that arrive before
     * setSkin has set a skin.
     */
    private Runnable updateClockTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mClockSkin != null) {
                mClockSkin.updateTime();
            }
        }
    };

    private boolean mShowTutorial;

    /**
     * The order matters. Preferences are loaded before updateRunCounter reads them, and views are
     * inflated before FlashLightManager receives the preview surface. The ringing-alarm manager is
     * still null during initViews, which the visibility checks allow for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateHelpAssets(this);
        AlarmHelper.syncNextAlarmNotification(this);
        
        // The resolution is read first because it decides, a few lines below, whether system
        // brightness settings may be touched.
        mScreenResolution = DeviceConfig.getDeviceConfig(this).getResolution();
        Const.initDeviceMetricsAndKeys(this);

        initTapJoy();
        
        // Built before any brightness change, so its constructor records the user's original
        // system settings.
        mSystemBrightnessManager = new SystemBrightnessManager(this, mScreenResolution == DeviceConfig.ScreenResolution.S0);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Brightness percent defaults to the 84.5 maximum on first run.
        mScreenBrightnessPercent = mSharedPrefs.getFloat(KEY_SCREEN_BRIGHTNESS, MAX_BRIGHTNESS_LEVEL_PERCENT);
        mGestureDetector = new GestureDetector(this, mSimpleGestureListener);

        // A launch marked as a ringing-alarm instance skips the counter, so alarm launches never
        // use up the three tutorial launches and never show it.
        boolean isAlarmRinging = getIntent().getBooleanExtra("extra_is_rinig_alarm_activity_instance", false);

        if (! isAlarmRinging) {
            mShowTutorial = updateRunCounter();                
        }

        mWeatherHelper = new WeatherHelper(this);
        mTimer = new Timer();

        initViews();

        mUserInteractionManager = new UserInteractionManager(this);
        mRingingAlarmManager = new RingingAlarmManager(this);
        mRingingAlarmManager.registerAlarmStateChangeListener(mAlarmStateChangeListener);
        mRingingAlarmManager.registerWindowFlagsChangeListener(mWindowFlagsChangeListener);
        
        mFlashLightManager = new FlashLightManager(this, mFlashLightPreviewSurface);
        mFlashLightManager.registerStateChangeListener(mFlashLightStateChangeListener);
    }

    private void updateHelpAssets(Context context) {
        HelpManager.updateHelpAssets();
    }

    /**
     * Landscape always allows the next-alarm line; portrait allows it only while an alarm is
     * ringing or snoozed, or the flashlight is on.
     */
    private boolean isNextAlarmTextShowAllowed() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean res = !isPortrait || isAdditionalUiControlsDisabled();
        ALog.d(TAG, "isNextAlarmTextShowAllowed: " + res);
        return res;
    }

    /**
     * Weather text is shown only when allowed and non-blank, so an empty reading leaves no gap in
     * the layout.
     */
    protected void syncWeatherTextVisibility() {
        if (isWeatherTextShowAllowed() && mWeatherInfoText.getText().toString().trim().length() > 0) {
            mWeatherInfoText.setVisibility(View.VISIBLE);
        } else {
            mWeatherInfoText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only portrait with a ringing alarm hides the weather text. A null manager (during onCreate's
     * initViews) counts as not ringing.
     */
    private boolean isWeatherTextShowAllowed() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean res = !isPortrait || mRingingAlarmManager == null || !mRingingAlarmManager.isRinig();
        
        ALog.d(TAG, "isWeatherTextShowAllowed: " + res);
        return res;
    }
    
    /**
     * True when the alarm is IDLE (or the manager is absent) and the flashlight is off (or its
     * manager is absent), meaning no alarm or flashlight controls are active.
     */
    private boolean isAdditionalUiControlsDisabled() {
        return (mRingingAlarmManager == null || mRingingAlarmManager.getAlarmState() == Alarm.AlarmState.IDLE)
            && (mFlashLightManager == null || !mFlashLightManager.isSwitchedOn());
    }

    private void initTapJoy() {
        if (Const.DEFAULT_MARKET == DeviceConfig.Market.GOOGLE && Const.IS_FREE) {
        }
    }
    
    /**
     * Increments and synchronously commits the launch count, then reports whether the tutorial
     * should show. For example, a third launch under an English locale returns true, while a
     * fourth launch, or any launch under another language, returns false.
     */
    private boolean updateRunCounter() {
        int runCount = mSharedPrefs.getInt(APP_RUN_COUNT_PREF, 0);
        runCount++;
        
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(APP_RUN_COUNT_PREF, runCount);
        editor.commit();
        
        return runCount <= SHOW_TUTORIAL_MAX_LAUNCH_COUNT && Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    @Override
    protected void onStop() {
        ALog.d(TAG, "onStop()");
        // The flashlight is switched off whenever the screen stops being visible, so the camera
        // light is not left on in the background.
        mFlashLightManager.switchOff();

        super.onStop();
    }
    
    @Override
    protected void onDestroy() {

        if (mWeatherHelper != null) {
            mWeatherHelper.close();
        }
        
        if (mTimer != null) {
            // Cancelling the timer stops both the clock tick and any pending hide, and ends the
            // timer thread.
            mTimer.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Расположение кнопок зависит от текущего скина. Поэтому показываем туториал когда кнопки видны, а когда туториал
     * уже отрыт - кнопки пересоздаем
     */
    private boolean showTutorialIfNeed(boolean continueTutorial) {
        
        // Nothing happens unless this launch qualifies for the tutorial or the tutorial view is
        // already on screen.
        if (!mShowTutorial && !continueTutorial) {
            return false;
        }
        
        // если мы в процессе просмотра туториала, то сначала закрываем от него
        if (mTutorialRoot != null && mTutorialView != null) {
            mTutorialRoot.removeView(mTutorialView);
        }

        if (mTutorialView == null) {
            initTutorialView();
        }
        
        // After a re-inflate, this is a new buttons group. The extra removeView clears the case
        // where the view is already a child, so addView does not fail on a view that has a parent.
        mTutorialRoot = (ViewGroup)findViewById(R.id.buttons_viewgroup);
        mTutorialRoot.removeView(mTutorialView);

        // For one market build the close control is hidden; the overlay still closes on any tap
        // through its click listener.
        if (Const.DEFAULT_MARKET == DeviceConfig.Market.PRESTIGIO) {
            mTutorialView.findViewById(R.id.tutorial_id_close).setVisibility(View.INVISIBLE);
        }
        
        mTutorialRoot.addView(mTutorialView);
        return true;
    }
    
    private void initTutorialView() {
        LayoutInflater li = getLayoutInflater(); 
        // Inflated with the buttons group as parent so it gets that group's layout params, but not
        // attached here; showTutorialIfNeed attaches it.
        mTutorialView = li.inflate(R.layout.tutorial, (ViewGroup)findViewById(R.id.buttons_viewgroup), false);

        if (Const.DEFAULT_MARKET == DeviceConfig.Market.PRESTIGIO) {
            mTutorialView.findViewById(R.id.tutorial_sleep_timer).setVisibility(View.INVISIBLE);
        }
        
        // A tap anywhere on the overlay closes it.
        mTutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
            }
        });

    }
    
    /**
     * Besides removing the overlay, closing the tutorial stops it for the rest of this launch and
     * starts the five-second button hide.
     */
    private void hideTutorial() {
        ((ViewGroup)findViewById(R.id.buttons_viewgroup)).removeView(mTutorialView);
        mShowTutorial = false;
        delayedHideButtons();
    }

	@Override
	protected void onStart() {
	    super.onStart();
	    ALog.d(TAG, "onStart()");
	    
	}

	/**
	 * The ringing-alarm manager is started and stopped on window focus rather than on lifecycle
	 * callbacks, so it also pauses when a dialog or the shade takes focus.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ALog.d(TAG, "onWindowFocusChanged(): hasFocus = " + hasFocus);
        if (hasFocus) {
            mRingingAlarmManager.onStart();
        } else {
            mRingingAlarmManager.onStop();
        }
    }
	
	@Override
    public void onResume() {
        super.onResume();
        ALog.d(TAG, "onResume()");

        initRateOrPromoteDialog();
        
        mWeatherHelper.onResume();
        // resumeScreen must run before onPause, which cancels mUpdateClockTask without a null
        // check.
        resumeScreen();
        
        // Paired with the unregister in onPause; this receiver only reacts while the screen is in
        // front.
        IntentFilter filter = new IntentFilter("com.brivirel.myclockfree.sleeptimer.stop");
        mStopSleepTimerReceiver = new StopSleepTimerReceiver();
        registerReceiver(mStopSleepTimerReceiver, filter);
        
        // Allows messages only if no alarm or flashlight state blocks them; see allowAppMesssages.
        allowAppMesssages();
        mUserInteractionManager.onResume();
        initBatteryIndicatorViewVisibility();
    }

	@Override
    public void onPause() {
        ALog.d(TAG, "onPause()");
        denyAppMesssages();
        
        // Puts the user's recorded system brightness mode and level back before the app leaves the
        // foreground.
        mSystemBrightnessManager.restoreSettings();

        mUpdateClockTask.cancel();
        if (mHideButtonsTask != null) {
            mHideButtonsTask.cancel();
        }
        
        if (mWeatherHelper != null) {
            mWeatherHelper.onPause();
        }
        
        if (mStopSleepTimerReceiver != null) {
            unregisterReceiver(mStopSleepTimerReceiver);
        }
        
        mUserInteractionManager.onPause();
        super.onPause();
    }

    /**
     * Besides the market check, messages are only allowed when isAdditionalUiControlsDisabled is
     * true, so an active alarm or a lit flashlight keeps them blocked.
     */
    private void allowAppMesssages() {
        ALog.d(TAG, "allowAppmesssages()");

        if (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO && isAdditionalUiControlsDisabled()) {
            ALog.d(TAG, "really allow");
            AppMessagesSession.allowShowMessage();
        }
    }

    /**
     * Denying is unconditional apart from the market check, unlike allowing.
     */
    private void denyAppMesssages() {
        ALog.d(TAG, "denyAppMesssages()");

        if (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO) {
            ALog.d(TAG, "really deny");
            AppMessagesSession.denyShowMessage();
        }
    }

    private void initRateOrPromoteDialog() {
        if (Const.DEFAULT_MARKET != DeviceConfig.Market.AMAZON) {
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    
	/**
	 * Rebuilds the whole screen state. The tutorial is checked first because its return value
	 * decides whether the buttons hide on the timer. Then come the skin, weather, brightness,
	 * alarm text, the per-second tick and the buttons.
	 */
	private void resumeScreen() {
	    Utils.startTimeMeasure();
	    // An overlay still in the layout after a re-inflate counts as continuing the tutorial, so
	    // it is shown again even when this launch did not start it.
	    boolean keepButtons = showTutorialIfNeed(findViewById(R.id.tutorial_view) != null);

	    setSkin();
	    tuneWeatherPanel();

	    mSystemBrightnessManager.setBrightnessLevel(mScreenBrightnessPercent);
	    showNextAlarm();
	    updateEverySecond();
	    showButtons();

	    // While the tutorial is up, the buttons it points at stay visible; closing the tutorial
	    // starts the hide timer instead.
	    if (!keepButtons) {
	        delayedHideButtons();
	    }
	    
	    tuneWeatherPanel();
	    
	    // setSkin re-attached the skin, so it is hidden again if the promo dialog is still open,
	    // keeping the dialog the only visible content.
	    if (mWeatherPromoDialog != null && mWeatherPromoDialog.isShowing()) {
	        hideSkin();
	    }
	    
        Utils.finishTimeMeasure(TAG, "resumeScreen()");
	}

	/**
	 * Inflates a fresh layout and rebuilds the screen, then hands the new preview surface to the
	 * flashlight manager, because the previous surface belonged to the discarded views.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        initViews();
        resumeScreen();

        tuneWeatherPanel();
        showNextAlarm();
        mFlashLightManager.onConfigurationChanged(newConfig);
        mFlashLightManager.setSurfaceView(mFlashLightPreviewSurface);
        
        mRingingAlarmManager.onConfigurationChanged(newConfig);
        mUserInteractionManager.onConfigurationChanged(newConfig);
        initBatteryIndicatorViewVisibility();
    }

    /**
     * Key events are passed to the alarm and interaction managers as observers, and normal key
     * handling still runs through super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mRingingAlarmManager.dispatchKeyEvent(event);
        mUserInteractionManager.dispatchKeyEvent(event);
        
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_WEATHER_PROMO:
                // show() locks the screen to sensor portrait and hides the skin behind the dialog;
                // dismiss() releases the orientation and shows the skin again, so the two calls
                // must stay paired.
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

                    @Override
                    public void show() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        super.show();
                        hideSkin();
                    }
                    @Override
                    public void dismiss() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        showSkin();
                        super.dismiss();
                    }
                    
                };
                
                // Transparent window background, so only the layout's own background image is
                // drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (Const.DEFAULT_MARKET != DeviceConfig.Market.AMAZON) {
                    dialog.setContentView(R.layout.weather_promo_dialog);
                } else {
                    dialog.setContentView(R.layout.weather_promo_dialog_amazon);
                    
                    // On the device model checked here, the second terms row is removed.
                    if (DeviceConfig.KindleModel.isKindle()) {
                        dialog.findViewById(R.id.term2_layout).setVisibility(View.GONE);
                    }
                }
                
                dialog.setCancelable(true);
                
                View cancelButton = dialog.findViewById(R.id.button_cancel);
                View downloadButton = dialog.findViewById(R.id.button_get_it);
                
                View.OnClickListener cancelClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                
                cancelButton.setOnClickListener(cancelClickListener);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                
                ImageView background = (ImageView)dialog.findViewById(R.id.background);
                
                // Measuring with 0, 0 (UNSPECIFIED) gives the image's natural size. Example: on an
                // 800x1280 screen the ratio is 1.6; a 1.5 background differs by 0.1, which exceeds
                // 0.01, so margins are applied.
                background.measure(0, 0);
                float backgroundAspect = (float)background.getMeasuredHeight() / background.getMeasuredWidth();
                float screenAspect = (float)getWindowManager().getDefaultDisplay().getHeight() / getWindowManager().getDefaultDisplay().getWidth();
                
                if (Math.abs(backgroundAspect - screenAspect) > ASCPECT_DIFFERENCE_TRESHOLD) {
                    int bgMargin = getResources().getDimensionPixelSize(R.dimen.weather_promo_dialog_margins);
                    RelativeLayout rootLayout = (RelativeLayout)dialog.findViewById(R.id.root);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)rootLayout.getLayoutParams();
                    lp.setMargins(bgMargin, bgMargin, bgMargin, bgMargin);
                }
                
                if (Const.IS_FREE) {
                    ImageView weaterIcon = (ImageView)dialog.findViewById(R.id.icon);
                    weaterIcon.setImageResource(R.drawable.weather_promo_icon_free);
                }

                // Kept so resumeScreen can tell whether the dialog is still showing.
                mWeatherPromoDialog = dialog;
                
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Runs before each showing, so the button's action follows whether the weather app is
     * installed at that moment, not when the dialog was first built.
     */
    @Override
    @Deprecated
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
            case DIALOG_WEATHER_PROMO:
                ImageView background = (ImageView) dialog.findViewById(R.id.background);
                View buttonOpen = dialog.findViewById(R.id.button_get_it);

                // When installed, both the background and the button open the app. Otherwise both
                // open the store page for the free or paid package, chosen by build flags, and
                // close the dialog.
                if (Utils.isWeatherLiveInstalled(this)) {
                    if (Const.DEFAULT_MARKET != DeviceConfig.Market.AMAZON) {
                        ((ImageView) buttonOpen).setImageResource(R.drawable.weather_promo_open);
                    }
                    View.OnClickListener openWeatherClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tryOpenWeatherLive();
                        }
                    };

                    background.setOnClickListener(openWeatherClickListener);
                    buttonOpen.setOnClickListener(openWeatherClickListener);
                } else {
                    View.OnClickListener launckMarketClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Const.IS_FREE && Const.DEFAULT_MARKET != DeviceConfig.Market.SAMSUNG) {
                                Utils.launchCurrentMarket(MainActivity.this, "com.brivirel.weatherlive.free");
                            } else {
                                Utils.launchCurrentMarket(MainActivity.this, "com.brivirel.weatherlive");
                            }
                            dialog.dismiss();
                        }
                    };

                    background.setOnClickListener(launckMarketClickListener);
                    buttonOpen.setOnClickListener(launckMarketClickListener);
                }
                
                // A new widget fills the dialog's current-weather area from the shared weather
                // helper on each showing.
                View root = dialog.findViewById(R.id.root);
                new WeatherCurrentDetailedWidget(this, root, mWeatherHelper);
                
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Called from onCreate and on every configuration change. The device metrics are re-read
     * because they differ between orientations, and the layout used depends on the free flag.
     */
    private void initViews() {
        Const.initDeviceMetricsAndKeys(this);

        if (Const.IS_FREE) {
            setContentView(R.layout.main_screen_free);
        } else {
            setContentView(R.layout.main_screen);
        }

        // Container that attachSkinToParent fills with the skin view.
        mRootClockSkinView = (ViewGroup)findViewById(R.id.styled_alarm);

        mWeatherInfoText = (TextView) findViewById(R.id.weather_info);
        mAlarmButton = (ImageView) findViewById(R.id.alarms_btn);
        mSettingsButton = (ImageView) findViewById(R.id.prefs_btn);
        mHelpButton = (ImageView) findViewById(R.id.help_btn);
        mSleepTimerButton = (ImageView) findViewById(R.id.timer_btn);
        mNextAlarmText = (TextView) findViewById(R.id.next_alarm);
        mSkinBackground = (MainBackgroundImageView) findViewById(R.id.skin_background);
        mFlashLightPreviewSurface = (SurfaceView)findViewById(R.id.flashlight_preview_surface);
        mBatteryIndicatorView = (BatteryIndicatorView)findViewById(R.id.battery_indicator_layout);
        
        initWeatherPromoBanner();
        
        bindViews();
    }

    /**
     * Battery indicator preference defaults to shown, and is re-read on resume and after rotation.
     */
    private void initBatteryIndicatorViewVisibility() {
        if (!mSharedPrefs.getBoolean("key_battary_indicator", true)) {
            mBatteryIndicatorView.setVisibility(View.GONE);
        } else {
            mBatteryIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lower brightness floor (2 instead of 6 percent) for the market compared here.
     */
    private float getMinBrightnessLevelPercent() {
        return Const.DEFAULT_MARKET == DeviceConfig.Market.PRESTIGIO ? MIN_BRIGHTNESS_LEVEL_PERCENT_PRESTIGIO : MIN_BRIGHTNESS_LEVEL_PERCENT;
    }

    private void initWeatherPromoBanner() {
        ALog.d(TAG, "Screen resolution: " + mScreenResolution);
        
        // Weather click handlers are only attached when the banner feature is available; otherwise
        // the weather panel ignores taps.
        if (SettingsWeather.isWeatherBannerAvailable(this)) {
            WeatherBannerPreference.init(this);
            
            View weatherIconView = findViewById(R.id.weather_icon);
            weatherIconView.setOnClickListener(mOnWeatherLayoutClickListener);
            mWeatherInfoText.setOnClickListener(mOnWeatherLayoutClickListener);
        }
    }

    /**
     * Tries the full weather app's component first, then the free one; if neither exists, it falls
     * back to the promo dialog.
     */
    private void tryOpenWeatherLive() {
        Intent weatherLiveIntent = new Intent();
        
        try {
            weatherLiveIntent.setComponent(Utils.getComponentNameWeatherLiveFull());
            startActivity(weatherLiveIntent);
        } catch (ActivityNotFoundException e) {
            try {
                weatherLiveIntent.setComponent(Utils.getComponentNameWeatherLiveFree());
                startActivity(weatherLiveIntent);
            } catch (ActivityNotFoundException e1) {
                ALog.e(TAG, "Cannot open Weather Live: " + e);
                showWeatherPromoDialogIfAllowed();
            }
        }
    }

    
    
    /**
     * The promo only appears while no alarm is active and the flashlight is off.
     */
    protected void showWeatherPromoDialogIfAllowed() {
        if (isAdditionalUiControlsDisabled()) {
            showDialog(DIALOG_WEATHER_PROMO);
        }
    }

    /**
     * The caller's mode can only be downgraded: the weather preference off gives HIDE, and a skin
     * that can't fit detail gives temperature only.
     */
    private void showWeather(WeatherHelper.WeatherShowMode weatherShowMode) {
        if (!isShowWeather()) {
            weatherShowMode = WeatherHelper.WeatherShowMode.HIDE;
        } else if (!showDetailedWeather(mClockSkin)) {
            weatherShowMode = WeatherHelper.WeatherShowMode.SHOW_TEMPERATURE_ONLY;
        }
        
        mWeatherHelper.update(weatherShowMode);
    }
	
	/**
	 * Lazily loads preferences in case this runs before onCreate sets them; weather display
	 * defaults to on.
	 */
	private boolean isShowWeather() {
		if (mSharedPrefs == null) {
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
		}
		return mSharedPrefs.getBoolean("weather_show", true);
	}
    
    /**
     * The next-alarm line needs both its preference (default true) and showDetails. When either is
     * false, mNextAlarm is cleared, which hides the line and makes taps on it do nothing.
     */
    private void showNextAlarm() {
        boolean showNextAlarm = mSharedPrefs.getBoolean("display_show_next_alarm", true);
        showNextAlarm &= showDetails();
        
        if (!showNextAlarm) {
            mNextAlarm = null;
            showNextAlarmDescription();
        } else {
            // The first element of the list, in whatever order AlarmHelper returns it, is treated
            // as the next alarm.
            List<Alarm> alarmsList = AlarmHelper.getEnabledIdleAlarms(this);
            if (alarmsList.size() > 0) {
                mNextAlarm = alarmsList.get(0);
            } else {
                mNextAlarm = null;
            }                               
            
            showNextAlarmDescription();
        }
    }

    /**
     * Portrait defers to the skin. In landscape a wide low-density display overrides the skin: for
     * example, 1280 px at 160 dpi always gets detail, while 1280 px at 240 dpi leaves the choice
     * to the skin.
     */
    @SuppressWarnings("deprecation")
	private boolean showDetailedWeather(AbstractSkin skin) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            
            DisplayMetrics metrics = new DisplayMetrics();  
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            
            return width >= 1280 && metrics.densityDpi <= 200 ? true : skin.showDetailedWeatherLand();
        } else {
            return skin.showDetailedWeatherPort();
        }
    }

    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ALog.d(TAG, "onNewIntent()");
        // Replaces the stored intent, so the next onResume sees the new intent's skin extra in
        // loadCurrentSkinType.
        setIntent(intent);
    }

    /**
     * Reloads the skin on every resume and detaches the previous skin view before swapping. Text
     * colours are reset for the skin, and the skin's own icon set is applied afterwards so its
     * colour can override them.
     */
    private void setSkin() {
        mClockSkinType = loadCurrentSkinType();
        AbstractSkin loadedSkin = mClockSkinType.getSkin(this);
        
        // These branches only log; the swap below always runs.
        if (mClockSkin != null && loadedSkin.getClass().equals(mClockSkin.getClass())) {
            ALog.d(TAG, "No need to update skin (" + mClockSkin.getClass().getSimpleName() + ")");
        } else if (loadedSkin.isFromCache()) {
            ALog.d(TAG, "No need to update skin - loaded from cache (" + loadedSkin.getClass().getSimpleName() + ")");
        }
        
        if (mClockSkin != null) {
            ((ViewGroup)mClockSkin.getParent()).removeView(mClockSkin);
        }
        mClockSkin = loadedSkin;
        
        ALog.d(TAG, "Updateing skin to " + mClockSkin.getClass().getSimpleName());

        prepareSkin();
        checkSkinAlignment();
        
        // Luxury skins use black text for weather, next alarm and battery; other skins use light
        // gray.
        if (mClockSkin instanceof LuxurySilverSkin || mClockSkin instanceof LuxuryGoldSkin) {
            mWeatherInfoText.setTextColor(getResources().getColor(android.R.color.black));
            mNextAlarmText.setTextColor(getResources().getColor(android.R.color.black));
            mBatteryIndicatorView.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            mWeatherInfoText.setTextColor(getResources().getColor(R.color.light_gray));
            mNextAlarmText.setTextColor(getResources().getColor(R.color.light_gray));
            mBatteryIndicatorView.setTextColor(getResources().getColor(R.color.light_gray));
        }
        
        // Must come after the default colours above, because a customized icon set overrides some
        // of them.
        applyCuztomizedIcons(loadedSkin);
        attachSkinToParent();
    }

    /**
     * Detaches the skin from any earlier parent first, since a cached skin may still be attached
     * to a container from a layout discarded on rotation, and a view can't have two parents.
     */
    private void attachSkinToParent() {
        ViewGroup parent = (ViewGroup)mClockSkin.getParent();
        if (parent != null) {
            parent.removeView(mClockSkin);
        }
        
        mRootClockSkinView.removeAllViews();
        mRootClockSkinView.addView(mClockSkin);
    }
    
    private void prepareSkin() {
        // The skin's configuration is refreshed before its background bitmap is read, so the
        // background matches the current settings.
        mClockSkin.updateConfig();
        mSkinBackground.setImageBitmap(mClockSkin.getSkinBackground());
        mSkinBackground.postInit();
    }

    private ViewGroup mRootClockSkinView;

    /**
     * Non-analog skins drop the container's ABOVE rule, and its anchor id is remembered first.
     * Analog skins put the remembered anchor back if the rule is missing, so switching skin types
     * back and forth keeps the layout.
     */
    private void checkSkinAlignment() {
        RelativeLayout.LayoutParams skinLayoutParams = (RelativeLayout.LayoutParams)mRootClockSkinView.getLayoutParams();
        // getRules holds 0 for an unset rule, so values above 0 mean an ABOVE anchor is present.
        int aboveSkinLayoutParam = skinLayoutParams.getRules()[RelativeLayout.ABOVE];
        
        if (!(mClockSkin instanceof BaseAnalogSkin)) {
            if (aboveSkinLayoutParam > 0) {
                mSkinAboveResId = skinLayoutParams.getRules()[RelativeLayout.ABOVE];
            }
            Utils.removeRule(skinLayoutParams, RelativeLayout.ABOVE);
        } else {
            if (aboveSkinLayoutParam <= 0) {
                skinLayoutParams.addRule(RelativeLayout.ABOVE, mSkinAboveResId);                
            }
        }
    }

    

    /**
     * Skins without a customized icon set return null and keep the default icons.
     */
    private void applyCuztomizedIcons(AbstractSkin skin) {
        AbstractSkin.MainScreenIconSet iconSet = skin.getCustomizedIconSet();
        
        if (iconSet != null) {
            mWeatherHelper.setWeatherIcons(iconSet);
            
            mSettingsButton.setImageDrawable(iconSet.getSettingsIconDrawable(this));
            mHelpButton.setImageDrawable(iconSet.getInfoIconDrawable(this));
            mAlarmButton.setImageDrawable(iconSet.getNextAlarmIconDrawable(this));
            mSleepTimerButton.setImageDrawable(iconSet.getSleepTimerIconDrawable(this));

            // Only a non-white set colour is applied, and it reaches the next-alarm and battery
            // texts but not the weather text.
            if (iconSet.getTextColor() != Color.WHITE) {
                int textColor = iconSet.getTextColor();
                
                mNextAlarmText.setTextColor(textColor);
                mBatteryIndicatorView.setTextColor(textColor);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space, so showing the skin again does not shift
     * other views.
     */
    private void hideSkin() {
        mRootClockSkinView.setVisibility(View.INVISIBLE);
    }
    
    private void showSkin() {
        mRootClockSkinView.setVisibility(View.VISIBLE);
    }
    

	/**
	 * Starts from full weather, drops to temperature only when showDetails is false, and
	 * showWeather may lower the mode further.
	 */
	private void tuneWeatherPanel() {
		syncWeatherTextVisibility();
		WeatherHelper.WeatherShowMode weatherShowMode = WeatherHelper.WeatherShowMode.SHOW_FULL;
		if (!showDetails()) {
            weatherShowMode = WeatherHelper.WeatherShowMode.SHOW_TEMPERATURE_ONLY;
		}
		
        showWeather(weatherShowMode);
	}

    /**
     * Details are suppressed only for the thin-line skin in landscape.
     */
    private boolean showDetails() {
        return !(mClockSkin instanceof ThinlineSkin) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A skin sent by the widget wins and is saved as the preference; otherwise the saved or
     * default skin is used.
     */
    private SkinType loadCurrentSkinType() {
        Intent intent = getIntent();

        SkinType result = SkinType.getDefaultSkinType();
        if (intent.hasExtra(EXTAR_WIDGET_SKIN_TYPE)) {
            result = SkinType.fromString(this, getIntent().getStringExtra(EXTAR_WIDGET_SKIN_TYPE));
            SkinTypePreference.saveSkinType(this, result);

            // Removing the extra means later resumes fall back to the saved preference instead of
            // reapplying the widget's choice.
            intent.removeExtra(EXTAR_WIDGET_SKIN_TYPE);
        } else {
            result = SkinTypePreference.getSavedOrDefaultSkinType(this);
        }
        return result;
    }

    

    /**
     * Для показа анимации зависимых от времени скинов надо чтоб время обновлялось каждую секунду, для этого ставим
     * задание на таймере.
     */
    private void updateEverySecond() {
        if (mUpdateClockTask != null) {
            mUpdateClockTask.cancel();
        }
        
        mUpdateClockTask = new TimerTask() {
            @Override
            public void run() {
                updateTimeInGuiThread();
            }
        };
        Calendar now = Utils.getCurrentCalendar();
        // Aligns the first tick to the next whole second. At 12:00:00.350 the delay is 650 ms, so
        // ticks land at 12:00:01.000 and every 1000 ms after.
        int delay = 1000 - (now.get(Calendar.MILLISECOND));
        // Fixed-delay scheduling; each tick only posts work to the UI thread.
        mTimer.schedule(mUpdateClockTask, delay, 1000);
    }

    /**
     * TimerTask runs on the timer thread, and skin views may only be touched on the UI thread.
     */
    private void updateTimeInGuiThread() {
        runOnUiThread(updateClockTimeRunnable);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    /**
     * Wires the button clicks. It must run after each inflate because the views are new.
     */
    private void bindViews() {
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs an analytics event before opening settings.
                FlurryAgentHelper.logEvent("Home Screen: Settings icon clicked");
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showHelpActivity(MainActivity.this);
            }
        });
        mAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgentHelper.logEvent("Home Screen: Alarm LIst - Alarm icon clicked");
                startActivity(new Intent(MainActivity.this, AlarmListActivity.class));
            }
        });
        mNextAlarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextAlarmClick();
            }
        });
        mSleepTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgentHelper.logEvent("Home Screen: Sleep timer - Sleep timer icon clicked");
                startActivity(new Intent(MainActivity.this, SleepTimerActivity.class));
            }
        });
    }
    
    /**
     * 1 цикл простого жеста (отпустили палец) может разбиваться на несколько сообщений с
     * ACTION_MOVE, и каждый из них будет испускать сигнал на изменени¤ прозрачности. А
     * GestureDetector с определением жестов тут не помогает, т.к. в большинстве случаев
     * "давали о себе знать" onFling, onScroll, onLongPress. Поэтому будем сначала анализировать
     * сырые сообщения, чуток их подфильтровав и отфильтровав ошибочные, а потом уже, если
     * ничего не поработало, будем проверять результат работы GestureDetector
     */
    private void onVerticalDragGesture(float delta) {
        // Brightness changes only when the swipe preference (default true) is on; the new value is
        // clamped, applied to the window and committed at once.
        if (mSharedPrefs.getBoolean(KEY_SWIPE_BRIGHTNESS_CHANGE, true)) {
            // Math.round gives an int, so the division truncates. A delta of 45.7 gives 46 / 3 =
            // 15, capped to +10 by the min below. A delta of -45.7 gives -15, which the min leaves
            // untouched, so decreases are limited only by the clamp.
            final float distanceIncrement = Math.round(delta) / 3;
            
            // не надо увеличивать сильно
            mScreenBrightnessPercent += Math.min(10, distanceIncrement);
            
            final float minBrigntness = getMinBrightnessLevelPercent();
            // Clamped between the market minimum (2 or 6) and 84.5.
            if (mScreenBrightnessPercent < minBrigntness) {
                mScreenBrightnessPercent = minBrigntness;
            } else if (mScreenBrightnessPercent > MAX_BRIGHTNESS_LEVEL_PERCENT) {
                mScreenBrightnessPercent = MAX_BRIGHTNESS_LEVEL_PERCENT;
            }
            
            ALog.d("ttag", "blackFilterAlpha = " + mScreenBrightnessPercent);
            mSystemBrightnessManager.setBrightnessLevel(mScreenBrightnessPercent);
            
            // Committed synchronously on each step, so the level survives the app being killed.
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putFloat(KEY_SCREEN_BRIGHTNESS, mScreenBrightnessPercent);
            editor.commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the interaction manager and the gesture detector before the raw
        // brightness tracking below.
        mUserInteractionManager.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        
        // smooth change brightness
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastGestureY = event.getY();
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Screen Y grows downward, so moving the finger up gives a positive delta and
                // raises brightness.
                final float delta = mLastGestureY - event.getY();
                // Only moves over 20 units count, and the reference point is reset only then, so
                // slow drags still step in chunks.
                if (Math.abs(delta) > DRAG_GESTURE_THRESHOLD) {
                    mLastGestureY = event.getY();
                    onVerticalDragGesture(delta);
                }

                break;

            default:
                break;
        }
        
        return super.onTouchEvent(event);
    }

    /**
     * Opens the alarm editor for the alarm shown in the next-alarm line; does nothing when none is
     * set.
     */
    private void onNextAlarmClick() {
        if (mNextAlarm != null) {
            Intent intent = new Intent(this, SetAlarmActivity.class);
            intent.putExtra("extra_alarm_id", mNextAlarm.id);
            startActivity(intent);
        }
    }
    
    private void onTapGesture() {
        // если отрыт туториал, то в качестве реакции на тап - закрываем его
        hideTutorial();
        
        // hideTutorial has just scheduled a hide, so that task is cancelled before an immediate
        // hide, or replaced by the new schedule when showing.
        if (mButtonsDisplayed) {
            if (mHideButtonsTask != null) {
                mHideButtonsTask.cancel();
            }
            hideButtons();
        } else {
            showButtons();
            delayedHideButtons();
        }
    }

    /**
     * The text is refreshed whenever an alarm exists. It is shown only if that alarm is enabled,
     * the layout rules allow it and the alarm button is visible, so hiding the button also hides
     * the line.
     */
    private void showNextAlarmDescription() {
        if (mNextAlarm != null) {
            String dayText = AlarmHelper.getAlarmRingDay(this, mNextAlarm);
            mNextAlarmText.setText(dayText + ", " + formatTime(mNextAlarm));
        }
        
        if (mNextAlarm != null && mNextAlarm.enabled && isNextAlarmTextShowAllowed() && mAlarmButton.getVisibility() == View.VISIBLE) {
            mNextAlarmText.setVisibility(View.VISIBLE);
            ALog.trace(TAG);
        } else {
            mNextAlarmText.setVisibility(View.GONE);
        }
    }

    /**
     * Only hour and minute come from the alarm; the date part of today's calendar does not affect
     * the formatted time.
     */
    private String formatTime(Alarm nextAlarm) {
        Calendar cal = Utils.getCurrentCalendar();
        cal.set(Calendar.HOUR_OF_DAY, nextAlarm.hour);
        cal.set(Calendar.MINUTE, nextAlarm.minutes);
        return DateUtil.formatTime(this, cal);
    }
    
    /**
     * Soft hide: the alarm button stays when enabled alarms exist and no alarm rings, and the
     * sleep-timer button stays while background sound plays.
     */
    private void hideButtons() {
        updateAlarmButton(mRingingAlarmManager.isRinig());

        // Kept visible so a running sleep timer stays reachable; StopSleepTimerReceiver hides it
        // when the sound stops.
        if (!BackgroundSoundService.isPlaying()) {
            mSleepTimerButton.setVisibility(View.INVISIBLE);    
        }
        mSettingsButton.setVisibility(View.INVISIBLE);
        mHelpButton.setVisibility(View.INVISIBLE);      
        
        mButtonsDisplayed = false;
    }
    
    /**
     * Hides every control without exception; used while an alarm rings.
     */
    private void forceHideButtons() {
        mButtonsDisplayed = false;
        updateAlarmButton(true);
        mSettingsButton.setVisibility(View.INVISIBLE);
        mHelpButton.setVisibility(View.INVISIBLE);          
        mSleepTimerButton.setVisibility(View.INVISIBLE);
    }

    /**
     * With forceHide false, the button shows whenever at least one enabled alarm exists.
     */
    private void updateAlarmButton(boolean forceHide) {
        boolean show = false;
        
        if (!forceHide) {
            List<Alarm> alarmsList = AlarmHelper.getEnabledAlarms(this);
            if (alarmsList.size() > 0) {
                show = true;
            } else {
                show = false;
            }
        } 
        
        showAlarmButtonWithDescription(show);
    }

    /**
     * Always refreshes the next-alarm line, since its visibility depends on the alarm button.
     */
    private void showAlarmButtonWithDescription(boolean show) {
        if (show) {
            mAlarmButton.setVisibility(View.VISIBLE);
        } else {
            mAlarmButton.setVisibility(View.INVISIBLE);
        }
        showNextAlarmDescription();     
    }

	/**
	 * While an alarm rings, this falls through to forceHideButtons, so the controls can't be shown
	 * over the alarm.
	 */
	private void showButtons() {
        if (!mRingingAlarmManager.isRinig()) {
            mButtonsDisplayed = true;

            showAlarmButtonWithDescription(true);
            mSettingsButton.setVisibility(View.VISIBLE);
            mHelpButton.setVisibility(View.VISIBLE);
            // The sleep-timer control is not offered in one market build.
            if (Const.DEFAULT_MARKET == DeviceConfig.Market.PRESTIGIO) {
                mSleepTimerButton.setVisibility(View.INVISIBLE);
            } else {
                mSleepTimerButton.setVisibility(View.VISIBLE);
            }
            ALog.d(TAG, "showButtons");
        } else {
            forceHideButtons();
        }
	}

    /**
     * Any earlier pending hide is cancelled, so only the latest request counts and the buttons
     * disappear five seconds after the last one.
     */
    private void delayedHideButtons() {
        if (mHideButtonsTask != null) {
            mHideButtonsTask.cancel();
        }
        
        mHideButtonsTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ALog.d(TAG, "delayedHideButtons");
                        hideButtons();
                    }
                });
            }
        };
        // One-shot task; its body posts the hide to the UI thread.
        mTimer.schedule(mHideButtonsTask, HIDE_TUTORIAL_DELAY);
    }
    
    /**
     * Proxy for screen brightness settings. If system settings change disallowed - we neither
     * change or keep them.
     */
    @SuppressWarnings("deprecation")
    private static class SystemBrightnessManager {

        /**
         * True only for the resolution class checked in onCreate; otherwise system settings are
         * never read or written.
         */
        private boolean mCanChangeSystemSettings;
        private ContentResolver mContentResolver;
        private Window mWindow;
        
        /**
         * System brightness mode and level captured at construction; restoreSettings writes them
         * back.
         */
        private int brightessMode;
        private int brightessLevel;

        /**
         * The permission flag must be set before saveSettings, which checks it.
         */
        public SystemBrightnessManager(Activity activity, boolean canChangeSystemSettings) {
            canChangeSystemSettings(canChangeSystemSettings);
            mContentResolver = activity.getContentResolver();
            mWindow = activity.getWindow();
            
            saveSettings();
        }

        public void saveSettings() {
            if (mCanChangeSystemSettings) {
                try {
                    brightessMode = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                    brightessLevel = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    ALog.e(TAG, e.toString());
                }
            }
        }

        /**
         * Called from onPause; it puts back the values recorded in the constructor, not values
         * from any later point.
         */
        public void restoreSettings() {
            if (mCanChangeSystemSettings) {
                Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightessMode);
                Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS, brightessLevel);
            }
        }

        /**
         * Manual mode is set so the system's automatic brightness does not work against the window
         * level.
         */
        private void setModeManual() {
            if (mCanChangeSystemSettings) {
                Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }

        /**
         * The window brightness is set even when system settings can't be changed; only the
         * manual-mode switch depends on the flag.
         */
        public void setBrightnessLevel(float brightnessLevelPercent) {
            setModeManual();

            WindowManager.LayoutParams layout = mWindow.getAttributes();
            // Window brightness ranges from 0 to 1, so the percent is divided by 100: 84.5 becomes
            // 0.845 and 6 becomes 0.06.
            layout.screenBrightness = brightnessLevelPercent / 100;
            mWindow.setAttributes(layout);
        }
        
        public void canChangeSystemSettings(boolean canChangeSystemSettings) {
            mCanChangeSystemSettings = canChangeSystemSettings;
        }
    }
    
    /**
     * Handles the sleep-timer stop broadcast. It hides the timer button only when the settings
     * button is hidden, because that means the other controls were auto-hidden and this button
     * stayed visible only for the playing sound.
     */
    public class StopSleepTimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivirel.myclockfree.sleeptimer.stop".equals(intent.getAction())) {
                if (mSettingsButton.getVisibility() == View.INVISIBLE) {
                    mSleepTimerButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
