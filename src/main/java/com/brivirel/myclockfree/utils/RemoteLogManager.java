/*
 * Watches how fast the battery level falls and, when it drops faster than a set rate over more
 * than an hour, records the device's logcat output into a file in app storage and uploads it to
 * Crashlytics in segments. The power listener keeps a baseline level and time, and each plug
 * change resets them. Each level change recomputes the drain rate and may start a LoggerThread.
 * That thread stops on a timeout or file-size cap, then calls back into sendLogs on its own
 * thread. A counter in default shared preferences caps how many logs are ever sent, and once it is
 * reached startMonitoring does nothing.
 */
package com.brivirel.myclockfree.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivirel.myclockfree.feature.interactio.PowerStateInteractionManager;
import com.brivirel.myclockfree.feature.interactio.PowerStateInteractionManager.PowerPlugState;
import com.brivirel.myclockfree.feature.interactio.PowerStateInteractionManager.PowerStateChangeListener;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * Owns the PowerStateInteractionManager that init creates and keeps one LoggerThread reference at
 * a time. Callers drive it with startMonitoring and stopMonitoring, and uploads happen from the
 * logger thread's completion hook.
 */
public class RemoteLogManager {

    /**
     * Tag for every ALog call here, including those inside LoggerThread, which reads it from the
     * outer class.
     */
    private static final String LOG_TAG = RemoteLogManager.class.getSimpleName();

    /**
     * Preference key for the number of uploaded logs. It lives in the default shared preferences,
     * so the count survives app restarts.
     */
    private static final String KEY_LOG_SEND_COUNT = "key_log_send_count";

    /**
     * With a limit of one, the first successful upload makes isSendCountReached return true on
     * every later check, for both startMonitoring and sendLogs.
     */
    private static final int MAX_LOGS_SEND_COUNT = 1;// one log file per user

    /**
     * Passed to LoggerThread as its timeout: 1000 * 60 * 60 = 3,600,000 ms. Collection therefore
     * ends at the first logcat line read after an hour has passed.
     */
    private static final long LOG_COLLECTING_TIME_INTERVAL = 1000 * 60 * 60;//one hour

    /**
     * Size cap for LoggerThread: 1024 * 512 = 524,288 bytes. It is compared against the file's
     * length on disk, which grows only when buffered lines are flushed.
     */
    private static final long MAX_FILE_SIZE_BYTES = 1024 * 512;  //512 Kb

    /**
     * Minimum span between the baseline and the latest level reading before a drain rate is acted
     * on. checkBatteryLevelChange needs the span to be strictly greater than 3,600,000 ms.
     */
    private static final long MIN_BATTERY_MONITORING_TIME_INTERVAL = 1000 * 60 * 60;//one hour

    /**
     * Drain rate, in percent per hour, that must be strictly exceeded to start log collection. For
     * example, 20 percent lost in one hour qualifies and 19 does not.
     */
    private static final float BATTERY_DRAIN_THRESHOLD = 19f; // percent / hour

    /**
     * Upload segment size, 60 * 1024 = 61,440 bytes, counted from the encoded bytes of each line
     * without newlines. It is held as a float, so dividing by it in sendToCrashlytics is float
     * division.
     */
    private static final float MAX_LOG_SEGMENT_SIZE = 60 * 1024;// 60 kb

    /**
     * Default shared preferences; here they hold only the send counter.
     */
    private SharedPreferences mPrefs;
    /**
     * Set only after all three init steps succeed, and stays false if any of them throws.
     */
    private boolean mIsInited;
    /**
     * Source of plug and battery-level callbacks. It is started by startMonitoring and stopped by
     * stopMonitoring, by sendLogs once the limit is reached, and by finalize.
     */
    private PowerStateInteractionManager mPowerInteractionManager;

    /**
     * Last plug state reported to the listener; it reads as unknown until the first plug callback
     * arrives.
     */
    private PowerPlugState mCurrentPlugState = PowerPlugState.PLUGGED_UNKNOWN;
    /**
     * Level and time captured at the last plug change. They mark the start of the window over
     * which drain is measured.
     */
    private float mInitialBatteryLevel;
    private long mInitialTimeStamp;
    /**
     * Most recent reading from onBatteryLevelChanged. Together with the baseline it gives the
     * level drop and the elapsed time.
     */
    private float mLastBatteryLevel;
    private long mLastTimeStamp;
    /**
     * The current or last logger thread. A finished thread stays referenced but reports that it is
     * not collecting, so a new one can replace it.
     */
    private LoggerThread mLoggerThread;
    /**
     * Absolute path of the app's internal files directory, where every log file is created.
     */
    private String mLogFolder;

    /**
     * Listener handed to the power manager. Both callbacks write the baseline and latest-reading
     * fields that checkBatteryLevelChange reads.
     */
    private PowerStateChangeListener mPowerStateChangeListener = new PowerStateChangeListener() {

        // A plug change in either direction restarts the measurement window. Baseline and latest
        // values both become the current level and time, so the elapsed interval is zero again.
        @Override
        public void onPlugStateChanged(PowerPlugState plugState) {
            // If reading the level throws, the previous baseline stays in place and only the plug
            // state below is updated.
            try {
                mInitialBatteryLevel = mPowerInteractionManager.getBatteryLevel();
                mInitialTimeStamp = System.currentTimeMillis();
                mLastBatteryLevel = mInitialBatteryLevel;
                mLastTimeStamp = mInitialTimeStamp;
            }catch (Exception e ) {
                ALog.d(LOG_TAG, "onPlugStateChanged: exception", e);
            }
            mCurrentPlugState = plugState;
            ALog.d(LOG_TAG, "onPlugStateChanged: " + plugState);

        }

        // Records the new reading and then re-evaluates drain. The rate computed here is only
        // logged; checkBatteryLevelChange repeats the same calculation to make the decision.
        @Override
        public void onBatteryLevelChanged(Intent pIntent, float batteryLevelPercents) {
            mLastBatteryLevel = batteryLevelPercents;
            mLastTimeStamp = System.currentTimeMillis();
            long timeInterval = mLastTimeStamp - mInitialTimeStamp;
            float deltaBattery = mInitialBatteryLevel - mLastBatteryLevel;
            // Float division: right after a plug change the elapsed time is zero hours, so the
            // rate is Infinity or NaN, which only appears in this log message.
            float drainPerHour = deltaBattery / msToHour(timeInterval);
            ALog.d(LOG_TAG, "onBatteryLevelChanged: " + mLastBatteryLevel + ", initial level = " + mInitialBatteryLevel
                    + ", passed time interval = " + (float) timeInterval / 1000f + " sec. ( " + msToHour(timeInterval)
                    + " hours) drain level = " + drainPerHour + " percent/hour");
            // Called after the latest fields are updated, so the check sees this reading.
            checkBatteryLevelChange();
        }
    };

    /**
     * The constructor never throws, because setup errors are caught inside init.
     */
    public RemoteLogManager(Context context) {
        init(context);
    }

    /**
     * Fills the preferences, the folder and the power manager in that order. The flag makes
     * repeated calls do nothing once all three have succeeded.
     */
    private void init(Context context) {
        try {
            if (!mIsInited) {
                mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                mLogFolder = getLogFileFolder(context);
                // The listener field is already set at this point, because field initialisers run
                // before the constructor body calls init.
                mPowerInteractionManager = new PowerStateInteractionManager(context,
                        mPowerStateChangeListener);
                mIsInited = true;
            }
        } catch (Throwable e) {
            // If a step fails, fields set before it keep their values and those after it remain
            // null.
            ALog.w(LOG_TAG, e); // no exceptions must be thrown here
        }
    }

    /**
     * Static so the folder can be resolved without an instance. It returns the absolute path of
     * the app's private files directory.
     */
    public static String getLogFileFolder(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Creates a thread whose completion hook uploads the file it wrote. The file is opened in the
     * thread's constructor, so if it cannot be opened the error is only logged and mLoggerThread
     * keeps its previous value.
     */
    private void startNewLoggerThread() {
        try {
            mLoggerThread = new LoggerThread(LOG_COLLECTING_TIME_INTERVAL, MAX_FILE_SIZE_BYTES, mLogFolder) {

                @Override
                protected void onLogFinished(File logFile) {
                    // Runs on the logger thread itself, so the upload and the preference write
                    // happen off the caller's thread.
                    sendLogs(logFile);
                }
            };
            // Returns at once; collection proceeds on the new thread.
            mLoggerThread.start();
        } catch (Exception e) {
            ALog.w(LOG_TAG, "cannot start logger thread",e);
        }
    }

    /**
     * False when no thread has been created yet, and also after a thread has finished, because run
     * clears the flag when collecting ends.
     */
    public boolean isCollectingLogs() {
        boolean res = mLoggerThread != null && mLoggerThread.isCollectingLogs();
        ALog.d(LOG_TAG, "isCollectingLogs = " + res);
        return res;
    }

    /**
     * Called with each completed log file. If the persisted counter is already at the limit, it
     * stops the battery monitor and returns without uploading; otherwise it uploads the file and
     * then increases the counter.
     */
    protected void sendLogs(File logFile) {
        if(isSendCountReached()) {
            ALog.d(LOG_TAG,"send count reached. Unregistering monitor");
            try {
                // Reached only on a call made after the limit was hit; the upload that reaches the
                // limit does not stop the monitor itself.
                mPowerInteractionManager.onStop();
            }catch(Exception e ) {
                ALog.d(LOG_TAG, "problems while stopping battery monitor", e);
            }
            return;
        }
        ALog.d(LOG_TAG, "sendLog: logFile = " + logFile);
        try {
            // The counter goes up only when the upload returns without throwing, so a failed read
            // leaves the count unchanged and a later log can still be sent.
            sendToCrashlytics(logFile);
            increaseLogSendCounter();
        } catch (Exception e) {
            // Failures are reported to Crashlytics itself rather than rethrown, since this runs at
            // the end of the logger thread with no caller to catch them.
            Crashlytics.log(Log.ERROR, LOG_TAG, "unable to send log");
            Crashlytics.logException(e);
        }

    }

    /**
     * Streams the file line by line into the Crashlytics log. Each time the byte count of lines
     * logged since the last cut reaches the segment size, it logs a tagged non-fatal through
     * workaroundCrashlyticsCrashLogGrouping so the buffered lines are reported with it. Tags have
     * the form fileName(i/n).
     */
    private void sendToCrashlytics(File logFile) throws IOException {
        ALog.d(LOG_TAG, "start send log to crashlytics");
        String line;
        long fileSize = logFile.length();
        // Estimated number of segments. For a 150,000-byte file, 150000 / 61440 = 2.44, truncated
        // to 2, plus 1 gives 3.
        long segmentsCount = (long) ((float)fileSize / MAX_LOG_SEGMENT_SIZE) + 1;
        BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
        // The total is fixed into the pattern here and String.format fills in the index for each
        // segment, so log_battery_123.txt(%d/3) becomes log_battery_123.txt(1/3).
        String logTag = logFile.getName() + "(%d/" + segmentsCount + ")";
        long currentLoggedSize = 0;
        int segmentIndex = 1;
        try {

                while ((line = bufferedReader.readLine()) != null) {
                    Crashlytics.log(line);
                    // getBytes uses the platform default charset, and line terminators are not
                    // counted.
                    currentLoggedSize += line.getBytes().length;
                    // Checked after each line, so a segment can go past 61,440 bytes by up to the
                    // length of the line that crosses the limit.
                    if (currentLoggedSize >= MAX_LOG_SEGMENT_SIZE) {
                        ALog.d(LOG_TAG,"segment size reached. Sending logs");
                        // Reset before tagging so the next segment counts from zero.
                        currentLoggedSize = 0;
                        String messageTag = String.format(logTag, segmentIndex);
                        segmentIndex++;
                        workaroundCrashlyticsCrashLogGrouping(messageTag);
                        ALog.d(LOG_TAG, "Logs sent: " + messageTag);

                    }
                }
            // The leftover lines are tagged with the total count, so in the 3-segment example the
            // tail after segments 1 and 2 is reported as (3/3). An empty file skips both the loop
            // and this step, so no report is logged.
            if (currentLoggedSize > 0) { //ensure the last file segment is also sent
                String messageTag = String.format(logTag, segmentsCount);
                workaroundCrashlyticsCrashLogGrouping(messageTag);
                ALog.d(LOG_TAG, "ensure all logs are sentL: last file segment sent " + messageTag);
            }

        } finally {
            // Closed in finally so the file handle is released even when reading or Crashlytics
            // throws; the exception still reaches sendLogs.
            bufferedReader.close();
        }
        ALog.d(LOG_TAG, "finish send log to crashlytics");
    }

    /**
     * Reads, increments and writes back the persisted counter. commit writes synchronously before
     * it returns.
     */
    private void increaseLogSendCounter() {
        int sendCount = mPrefs.getInt(KEY_LOG_SEND_COUNT, 0);
        sendCount++;
        mPrefs.edit().putInt(KEY_LOG_SEND_COUNT, sendCount).commit();
    }

    /**
     * True once the persisted count is at or above the limit. A missing key reads as 0, so a fresh
     * install starts below it.
     */
    private boolean isSendCountReached() {
        boolean res = false;
        int sendCount = mPrefs.getInt(KEY_LOG_SEND_COUNT, 0);
        if (sendCount >= MAX_LOGS_SEND_COUNT) {
            res = true;
        }
        ALog.d(LOG_TAG, "isSendCountReached: sendCount = " + sendCount
                + ", max_count = " + MAX_LOGS_SEND_COUNT
                + ", is reached = " + res);

        return res;
    }

    /**
     * Starts a thread only when none is collecting, so repeated drain alerts during one collection
     * do not open a second logcat reader.
     */
    private void startCollectLogsAsync() {
        if (!isCollectingLogs()) {
            startNewLoggerThread();
        }
    }

    /**
     * The drain rate is the level drop from the baseline divided by the elapsed hours. Example:
     * baseline 80 percent, latest 58 percent, 66 minutes elapsed gives 22 / 1.1 = 20 percent per
     * hour. The interval exceeds an hour and 20 exceeds 19, so collection starts.
     */
    protected void checkBatteryLevelChange() {
        long timeInterval = mLastTimeStamp - mInitialTimeStamp;
        // A rising level, as while charging, gives a negative drop and a negative rate, which
        // never passes the threshold.
        float deltaBattery = (mInitialBatteryLevel - mLastBatteryLevel);
        float drainPerHour = deltaBattery / msToHour(timeInterval);
        // Both conditions are strict; at exactly 3,600,000 ms elapsed, the second branch applies
        // instead.
        if (timeInterval > MIN_BATTERY_MONITORING_TIME_INTERVAL && drainPerHour > BATTERY_DRAIN_THRESHOLD) {
            ALog.d(LOG_TAG, "battery drain detected: initial level = " + mInitialBatteryLevel
                    + ", currentLevel = " + mLastBatteryLevel
                    + ", time interval = " + msToHour(timeInterval)
                    + ", drain speed (percent/hour) = " + drainPerHour);
            startCollectLogsAsync();
        } else if (timeInterval <= MIN_BATTERY_MONITORING_TIME_INTERVAL) {
            ALog.d(LOG_TAG, "battery monitoring time interval is not reached: passed inteval = " + timeInterval
                    + ", minTimeInterval = " + MIN_BATTERY_MONITORING_TIME_INTERVAL);
        } else if (drainPerHour <= BATTERY_DRAIN_THRESHOLD) {
            ALog.d(LOG_TAG, "battery drain is below threshold. current drain = " + deltaBattery
                    + ", threshold drain = " + BATTERY_DRAIN_THRESHOLD);
        }
    }

    /**
     * Converts milliseconds to fractional hours as a float: 5,400,000 ms gives 1.5.
     */
    private float msToHour(long timeInterval) {
        return (float) timeInterval / (float) (1000 * 60 * 60);
    }

    /**
     * Text appended at the end of each log file: brand, model and OS release on separate lines,
     * each ending in a newline.
     */
    private static String collectPhoneInfo() {
        return String.format("Carrier:%s\nModel:%s\nFirmware:%s\n", Build.BRAND,
                Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * Registers for battery callbacks only while the persisted send limit has not been reached.
     * After one log has been sent, calling this does nothing.
     */
    public void startMonitoring() {
        if(!isSendCountReached()) {
            ALog.d(LOG_TAG,"start monitoring");
            mPowerInteractionManager.onStart();
        }
    }

    /**
     * Unregisters without checking the counter. It does not touch a running logger thread, which
     * keeps collecting until its own stop condition.
     */
    public void stopMonitoring() {
        mPowerInteractionManager.onStop();
        ALog.d(LOG_TAG,"stop monitoring");
    }

    /**
     * Stops the power manager when the object is garbage collected, in case stopMonitoring was
     * never called. The null check covers an init that failed before the manager was created.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(mPowerInteractionManager != null) {
            mPowerInteractionManager.onStop();
        }

    }
    /**
     * Writes a random value to the Crashlytics log, then logs exactly one non-fatal
     * RuntimeException whose message carries logTitle. nextInt(301) returns 0 to 300 inclusive and
     * each of those values has a case, so one exception is logged on every call.
     */
    public static void workaroundCrashlyticsCrashLogGrouping(String logTitle) {
        // A new Random is created per call; only the spread of values matters, not their sequence.
        Random rand = new Random();
        int value = rand.nextInt(300 + 1);
        // Logged before the exception, so the chosen value is part of the log attached to that
        // report.
        Crashlytics.log("rand value = " + value);
        /*
        An ugly hack to force crashlytics report crash logs with same title separately
         */
        switch (value) {
            // Every case builds the same message, but each constructs its exception at a different
            // point in the source. The stack traces recorded with the reports therefore differ by
            // case.
            case 0:
                // The message is battery drain logging followed by the segment tag, for example
                // battery drain logging log_battery_123.txt(1/3).
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 1:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 2:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 3:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 4:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 5:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 6:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 7:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 8:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 9:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 10:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 11:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 12:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 13:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 14:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 15:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 16:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 17:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 18:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 19:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 20:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 21:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 22:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 23:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 24:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 25:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 26:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 27:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 28:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 29:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 30:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 31:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 32:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 33:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 34:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 35:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 36:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 37:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 38:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 39:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 40:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 41:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 42:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 43:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 44:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 45:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 46:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 47:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 48:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 49:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 50:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 51:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 52:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 53:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 54:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 55:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 56:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 57:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 58:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 59:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 60:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 61:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 62:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 63:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 64:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 65:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 66:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 67:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 68:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 69:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 70:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 71:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 72:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 73:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 74:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 75:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 76:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 77:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 78:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 79:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 80:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 81:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 82:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 83:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 84:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 85:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 86:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 87:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 88:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 89:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 90:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 91:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 92:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 93:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 94:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 95:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 96:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 97:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 98:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 99:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 100:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 101:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 102:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 103:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 104:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 105:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 106:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 107:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 108:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 109:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 110:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 111:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 112:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 113:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 114:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 115:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 116:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 117:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 118:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 119:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 120:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 121:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 122:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 123:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 124:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 125:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 126:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 127:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 128:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 129:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 130:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 131:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 132:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 133:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 134:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 135:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 136:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 137:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 138:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 139:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 140:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 141:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 142:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 143:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 144:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 145:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 146:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 147:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 148:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 149:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 150:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 151:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 152:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 153:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 154:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 155:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 156:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 157:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 158:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 159:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 160:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 161:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 162:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 163:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 164:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 165:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 166:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 167:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 168:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 169:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 170:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 171:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 172:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 173:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 174:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 175:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 176:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 177:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 178:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 179:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 180:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 181:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 182:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 183:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 184:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 185:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 186:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 187:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 188:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 189:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 190:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 191:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 192:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 193:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 194:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 195:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 196:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 197:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 198:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 199:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 200:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 201:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 202:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 203:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 204:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 205:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 206:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 207:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 208:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 209:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 210:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 211:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 212:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 213:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 214:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 215:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 216:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 217:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 218:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 219:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 220:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 221:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 222:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 223:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 224:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 225:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 226:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 227:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 228:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 229:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 230:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 231:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 232:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 233:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 234:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 235:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 236:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 237:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 238:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 239:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 240:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 241:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 242:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 243:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 244:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 245:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 246:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 247:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 248:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 249:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 250:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 251:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 252:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 253:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 254:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 255:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 256:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 257:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 258:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 259:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 260:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 261:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 262:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 263:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 264:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 265:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 266:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 267:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 268:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 269:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 270:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 271:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 272:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 273:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 274:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 275:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 276:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 277:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 278:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 279:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 280:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 281:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 282:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 283:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 284:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 285:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 286:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 287:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 288:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 289:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 290:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 291:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 292:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 293:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 294:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 295:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 296:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 297:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 298:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            case 299:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
            // Highest value nextInt(301) can return. If the bound on that call changes, values
            // without a matching case fall through the switch and log no exception.
            case 300:
                Crashlytics.logException(new RuntimeException("battery drain logging " + logTitle));
                break;
        }
    }
    /**
     * Logcat reader that writes its output to one file until a timeout or size cap, then hands the
     * file to onLogFinished on its own thread. Each instance runs once, and startNewLoggerThread
     * creates a new instance for every collection.
     */
    private static abstract class LoggerThread extends Thread {

        /**
         * Lines are buffered and written to the file in batches of this size, so the on-disk
         * length checked against the cap can lag by up to 99 lines.
         */
        private static final int LINE_NUMBER_BEFORE_FLUSH = 100;


        /**
         * Collection time limit in ms; a negative value turns the timeout check off.
         */
        private long mTimeoutMs;

        /**
         * Held by run for the whole collection and callback. getLogFileAndInterrupt also takes it,
         * so while run is in progress a caller on another thread waits until it finishes.
         */
        private Object mSyncLock;
        /**
         * True only while startCollecting runs.
         */
        private boolean mIsCollectingLogs;
        /**
         * Cap in bytes on the file's on-disk length; a negative value turns the size check off.
         */
        private long mMaxFileSize;
        private File mLogFile;
        /**
         * Lines read but not yet written. The buffer is cleared when collection starts and after
         * each flush.
         */
        private ArrayList<String> mOutLines;
        /**
         * Opened on the file in the constructor and closed at the end of startCollecting, so one
         * thread instance writes exactly one file.
         */
        private PrintWriter mPrintWriter;

        /**
         * Creates the folder if needed and opens a new file named log_battery_ followed by the
         * current time in ms and .txt. Opening the file can throw, and startNewLoggerThread
         * catches that.
         */
        public LoggerThread(long pTimeoutMs, long pMaxFileSize,
                            String logFolderPath) throws Exception {
            mSyncLock = new Object();
            mTimeoutMs = pTimeoutMs;
            mMaxFileSize = pMaxFileSize;
            String logFileName = "log_battery_" + System.currentTimeMillis() + ".txt";
            File logFolderPathFile = new File(logFolderPath);
            logFolderPathFile.mkdirs();
            mLogFile = new File(logFolderPathFile, logFileName);
            mOutLines = new ArrayList<>();
            // A PrintWriter on a File creates or truncates it at once, so an empty file exists on
            // disk even before start is called.
            mPrintWriter = new PrintWriter(mLogFile);
        }

        public boolean isCollectingLogs() {
            return mIsCollectingLogs;
        }

        /**
         * Sets the interrupt flag and returns the file once the lock is free. Called from run, it
         * returns at once, because Java monitors are reentrant and the same thread already holds
         * the lock.
         */
        public File getLogFileAndInterrupt() {
            interrupt();
            synchronized (mSyncLock) {
                return mLogFile;
            }
        }

        /**
         * The whole body holds the lock: collection first, then the callback. The flag is cleared
         * in finally, so an exception escaping startCollecting still marks the thread idle, though
         * it then skips the callback.
         */
        @Override
        public void run() {
            synchronized (mSyncLock) {
                try {
                    mIsCollectingLogs = true;
                    startCollecting();
                } finally {
                    mIsCollectingLogs = false;
                }
                // Interruption only changes what is logged; the file is still passed on.
                if (isInterrupted()) {
                    ALog.d(LOG_TAG, "logging process was interrupted");
                }
                // The callback receives the file whether collection ended by timeout, size cap,
                // end of logcat output or interruption.
                onLogFinished(getLogFileAndInterrupt());
            }

        }

        /**
         * Runs logcat -v time as a child process and copies its lines into the buffer, flushing
         * every 100 lines. It stops at the end of output, on interruption, or when the elapsed
         * time exceeds the timeout or the flushed file exceeds the size cap; in the last two cases
         * it adds a line naming the reason. The process is then destroyed, the rest of the buffer
         * written, device info appended and the writer closed.
         */
        private void startCollecting() {
            ALog.d(LOG_TAG, "start log collecting");
            long timeStamp = System.currentTimeMillis();
            // Lowers the priority of this thread itself, since run calls this method.
            setPriority(Thread.MIN_PRIORITY); //not to affect android other process
            ArrayList<String> params = new ArrayList<>();
            // Passed as the argument to -v, where it selects the output format.
            String bufferName = "time";
            params.add("-v");
            params.add(bufferName);
            Process process = null;
            try {
                ArrayList<String> command = new ArrayList<>();
                command.add("logcat");
                command.addAll(params);
                // The command is passed as an array of arguments, so no shell parses it.
                process = Runtime.getRuntime().exec(command.toArray(new String[0]));
                String line = null;
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                mOutLines.clear();
                boolean isFinished = false;
                // The interrupt and finish checks run only after a line has been read. While
                // logcat produces nothing, readLine blocks and the thread keeps waiting.
                while ((line = bufferedReader.readLine()) != null && !isInterrupted() && !isFinished) {
                    mOutLines.add(line);
                    if (mOutLines.size() >= LINE_NUMBER_BEFORE_FLUSH) {
                        flushBufferToFile();
                    }
                    // With the defaults, once more than 3,600,000 ms have passed, the next line
                    // ends collection with the timeout message. Before that, once the flushed file
                    // exceeds 524,288 bytes, it ends with the size message.
                    long collectingLogTimeInterval = System.currentTimeMillis() - timeStamp;
                    // Each condition also requires a non-negative limit, so passing -1 turns that
                    // limit off.
                    if ((collectingLogTimeInterval > mTimeoutMs && mTimeoutMs >= 0)
                            || (mLogFile.length() > mMaxFileSize && mMaxFileSize >= 0)) {
                        if (collectingLogTimeInterval > mTimeoutMs) {
                            line = "collecting timeout: interval = "
                                    + ((float) collectingLogTimeInterval / 1000f) + "sec. , initialTime = "
                                    + ((float) timeStamp / 1000f) + " sec. current time = "
                                    + ((float) System.currentTimeMillis() / 1000f) + " sec., timeOut = " + (mTimeoutMs / 1000f) + " sec.";
                            ALog.d(LOG_TAG, "collecting timeout: interval = "
                                    + ((float) collectingLogTimeInterval / 1000f) + "sec. , initialTime = "
                                    + ((float) timeStamp / 1000f) + " sec. current time = "
                                    + ((float) System.currentTimeMillis() / 1000f) + " sec., timeOut = " + (mTimeoutMs / 1000f) + " sec.");
                            // Added to the buffer so the stop reason is written into the file
                            // itself, not only to ALog.
                            mOutLines.add(line);
                        } else if (mLogFile.length() > mMaxFileSize) {
                            line = "max file size reched: fileSize = " + mLogFile.length() + " bytes, max file size = " + mMaxFileSize + " bytes";
                            ALog.d(LOG_TAG, "max file size reched: fileSize = " + mLogFile.length()
                                    + " bytes, max file size = " + mMaxFileSize + " bytes");
                            mOutLines.add(line);
                        }
                        // Ends the loop at its next condition check.
                        isFinished = true;
                    }
                }

            } catch (Exception e) {
                // Errors starting or reading logcat are only logged. The code after the finally
                // block still writes the buffer and closes the file, so onLogFinished receives a
                // partial log.
                ALog.w(LOG_TAG, e);
            } finally {
                if (process != null) {
                    // Destroyed in every outcome, so logcat does not keep running after collection
                    // ends.
                    process.destroy();
                    try {
                        process.getInputStream().close();
                    } catch (IOException e) {
                        ALog.w(LOG_TAG, e);
                    }
                }
            }
            // Writes any lines left over from the last partial batch, including the stop-reason
            // line.
            flushBufferToFile();
            // println adds a newline after the device info, which already ends in one.
            mPrintWriter.println(collectPhoneInfo());
            // The file is complete once the writer is closed here, before run hands it to
            // onLogFinished.
            mPrintWriter.close();
            ALog.d(LOG_TAG, "finish log collecting");
        }

        /**
         * Writes the buffered lines, empties the buffer and flushes, so that mLogFile.length()
         * reflects them for the size check.
         */
        private void flushBufferToFile() {
            for (String outline : mOutLines) {
                mPrintWriter.println(outline);
            }
            mOutLines.clear();
            mPrintWriter.flush();
        }

        /**
         * Called on this thread with the finished file, while the lock is still held.
         */
        protected abstract void onLogFinished(File logFile);
    }
}
