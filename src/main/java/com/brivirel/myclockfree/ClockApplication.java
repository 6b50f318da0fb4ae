package com.brivirel.myclockfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.brivirel.android.BrivirelSdk;
import com.brivirel.helpmorelib.HelpConfig;
import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.am3g.Am3GHelper;
import com.brivirel.myclockfree.data.AlarmDatabaseHelper;
import com.brivirel.myclockfree.events.Holder9;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.receiver.WeatherUpdateReceiver;
import com.brivirel.myclockfree.service.AppSessionTracker;
import com.brivirel.myclockfree.utils.AdjustHelper;
import com.brivirel.myclockfree.utils.FlashController;
import com.brivirel.myclockfree.utils.config.market.BaseBuildConfig;
import com.brivirel.sessiontracker.SessionTracker;
import com.brivirel.weather.WeatherApp;

import de.greenrobot.event.EventBus;

/**
 * The application: sets up the settings, the alarm store and the libraries at start, and gives
 * every part of the app its shared objects.
 */
public class ClockApplication extends WeatherApp {

    /**
     * Help pages, house-ad and badge configs of this edition; the system property help.server.url
     * replaces the host, e.g. http://localhost:8080 for the help stand-in server.
     */
    private static final String HELP_URL = System.getProperty("help.server.url", "http://help.example") + "/alarm_clock_free_gp/";

    /** Request code of the periodic weather refresh. */
    private static final int WEATHER_REFRESH_CODE = 334;

    private static ClockApplication instance;
    private static AppSettings settings;
    private static FlashController flashController;
    private static AlarmNotifier alarmNotifier;
    private static SharedCache sharedCache;
    private static AlarmSession alarmSession;
    private static AppState appState;

    private AlarmDatabaseHelper dataStore;
    private BillingProcessor billingProcessor;

    /**
     * The context and the settings are there already when the host builds the manifest's receivers:
     * the widget providers read them in their constructors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        appState = new AppState(this);
        settings = new AppSettings(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flashController = new FlashController(this);
        alarmNotifier = new AlarmNotifier(this);
        sharedCache = new SharedCache(alarmNotifier);
        alarmSession = new AlarmSession(this, alarmNotifier);

        BaseBuildConfig.getCurrentBuildConfig(this).init(this);
        WeatherApp.init(this, Const.WWO_KEY);
        SessionTracker.getInstance().init(this);
        BrivirelSdk.init(this);
        new HelpMoreManger().init(this, new HelpConfig.Builder().setHelpBaseUrl(HELP_URL).setHouseAdConfigUrl(HELP_URL + "house_ads.json").setBadgeConfigUrl(HELP_URL + "badge.json").setDebug(Const.DEBUG).build());
        AppSessionTracker.getInstance().start(this);
        Am3GHelper.initAm3(this);
        AdsManager.get().onCreateApp();
        AdjustHelper.startTracking(this);

        getDataStore();
        AlarmController.getInstance().reloadAlarms();
        startWidgetService();
    }

    public static ClockApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static AppSettings getSharedStorage() {
        return settings;
    }

    public static AppSettings getSettings() {
        return settings;
    }

    public static FlashController getSharedSettings() {
        return flashController;
    }

    public static SharedCache getSharedCache() {
        return sharedCache;
    }

    public static AlarmSession getAlarmSession() {
        return alarmSession;
    }

    public static AppState getAppState() {
        return appState;
    }

    public static AlarmNotifier getAlarmNotifier() {
        return alarmNotifier;
    }

    /**
     * @return the object that starts the app's services
     */
    public static ClockApplication getServiceHelper() {
        return instance;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the one alarm database of the app
     */
    public synchronized AlarmDatabaseHelper getDataStore() {
        if (dataStore == null) {
            dataStore = new AlarmDatabaseHelper(this);
        }
        return dataStore;
    }

    public synchronized BillingProcessor getBillingProcessor() {
        if (billingProcessor == null) {
            billingProcessor = new BillingProcessor(this, null, null);
        }
        return billingProcessor;
    }

    public boolean isBillingSupported() {
        return BillingProcessor.isIabServiceAvailable(this);
    }

    /**
     * @return true in a paid build, or when the ads were removed by a purchase
     */
    public boolean isAdFree() {
        return !Const.isFreeBuild() || getBillingProcessor().isPurchased(Const.removeAdsSku);
    }

    /**
     * The alarm schedule changed: widgets redraw.
     */
    public void sendHeroRefresh() {
        EventBus.getDefault().post(new Holder9());
    }

    /**
     * Starts service.WidgetUpdateService, which redraws the clock widgets while any is placed.
     */
    public void startWidgetService() {
        com.brivirel.myclockfree.service.WidgetUpdateService.start(this);
    }

    /**
     * Refreshes the weather now, whenever it was last fetched.
     */
    public void refreshWeatherNow() {
        updateWeather(true);
    }

    /**
     * Starts service.RefreshWeatherService.
     *
     * @param force fetch even if the weather was fetched less than three hours ago
     */
    public void updateWeather(boolean force) {
        startService(new Intent().setClassName(this, "com.brivirel.myclockfree.service.RefreshWeatherService").putExtra("FORCE", force));
    }

    /**
     * Refreshes the weather and keeps it refreshed every three hours until
     * {@link #cancelRefreshAlarm()}.
     */
    public void updateWeatherState(boolean force) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_HOUR,
                3 * AlarmManager.INTERVAL_HOUR, getRefreshIntent());
        updateWeather(force);
    }

    public void cancelRefreshAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRefreshIntent());
    }

    private PendingIntent getRefreshIntent() {
        return PendingIntent.getBroadcast(this, WEATHER_REFRESH_CODE, new Intent(this, WeatherUpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Lets the screen turn off while an alarm rings.
     */
    public void releaseWakeLock() {
        alarmSession.releaseWakeLock();
    }
}
