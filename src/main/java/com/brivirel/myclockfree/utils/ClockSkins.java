/*
 * Keeps the catalogue of selectable clock skins and builds the ClockView for the skin stored in
 * settings. A single lazily created instance loads the preview list through an RxJava Observable
 * that emits on an io thread and delivers on the main thread, so getSkins can be empty or partial
 * until delivery finishes. The static helpers map a skin id to its digital flag and colour, and
 * createClockView combines them with applySettings so every view it builds gets the same 24-hour,
 * seconds and weekday options.
 */
package com.brivirel.myclockfree.utils;

import android.support.v4.content.ContextCompat;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.ScaledBitmap;
import com.brivirel.myclockfree.view.AntiqueClock;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.DigitalClock;
import com.brivirel.myclockfree.view.ThinlineClock;
import com.brivirel.myclockfree.view.UltrasonicClock;
import com.brivirel.myclockfree.view.WordyClock;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ClockSkins {
    /**
     * Set both by getInstance and inside the constructor, the latter before loadSkins runs.
     */
    private static ClockSkins instance;
    /**
     * Filled only on the main thread by the observer in loadSkins; getSkins hands out this same
     * list object.
     */
    private List<ScaledBitmap> skins = new ArrayList<>();
    /**
     * Read once when the instance is created and used by applySettings and createClockView.
     */
    private AppSettings settings = ClockApplication.getSharedStorage();

    private ClockSkins() {
        instance = this;
        loadSkins();
    }

    // Skin ids: 1..5 digital (white, yellow, red, green, blue), 6 thinline, 7 antique, 8 wordy, 9 ultrasonic
    public static Observable<ScaledBitmap> createSkinObservable() {
        // Emits the nine previews in display order rather than id order, then completes; the order
        // of onNext calls is the order the skins end up in the list. Runs on whichever scheduler
        // subscribes, an io thread in loadSkins.
        return Observable.create(emitter -> {
            emitter.onNext(new ScaledBitmap(5, R.drawable.skin_preview_digital,
                    R.string.settings_clock_digital_blue));
            emitter.onNext(new ScaledBitmap(4, R.drawable.skin_preview_digital,
                    R.string.settings_clock_digital_green));
            emitter.onNext(new ScaledBitmap(2, R.drawable.skin_preview_digital,
                    R.string.settings_clock_digital_yellow));
            emitter.onNext(new ScaledBitmap(3, R.drawable.skin_preview_digital,
                    R.string.settings_clock_digital_red));
            emitter.onNext(new ScaledBitmap(1, R.drawable.skin_preview_digital,
                    R.string.settings_clock_digital_white));
            emitter.onNext(new ScaledBitmap(6, R.drawable.skin_preview_analogue_thinline,
                    R.string.settings_clock_thinline));
            emitter.onNext(new ScaledBitmap(7, R.drawable.skin_preview_antique,
                    R.string.settings_clock_antique, !ClockApplication.getInstance().isAdFree()));

            emitter.onNext(new ScaledBitmap(8, R.drawable.skin_preview_wordy,
                    R.string.settings_clock_wordy, !ClockApplication.getInstance().isAdFree()));

            emitter.onNext(new ScaledBitmap(9, R.drawable.skin_preview_ultrasonic,
                    R.string.settings_clock_ultrasonic));
            emitter.onComplete();
        });
    }

    /**
     * True exactly for ids 1 to 5, the ones createClockView renders with DigitalClock.
     */
    public static boolean isDigitalSkin(int type) {
        switch (type) {
            case 5:
            case 4:
            case 2:
            case 3:
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Any id outside 1..5, including the analogue ids, falls back to the white colour, e.g. 9
     * gives digital_white.
     */
    public static int getSkinColor(int type) {
        switch (type) {
            case 5:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_blue);
            case 4:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_green);
            case 3:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_red);
            case 1:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_white);
            case 2:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_yellow);
            default:
                return ContextCompat.getColor(ClockApplication.getAppContext(), R.color.digital_white);
        }
    }

    /**
     * Lazily creates the instance on the first call; the constructor starts loading the skins at
     * once.
     */
    public static ClockSkins getInstance() {
        if (instance == null) {
            instance = new ClockSkins();
        }

        return instance;
    }

    /**
     * Copies the three display options from settings at call time, so a view must be re-applied or
     * rebuilt to follow a later change.
     */
    public void applySettings(ClockView clockView) {
        clockView.setHourMode(settings.isUse24h() ? ClockView.HOUR_MODE_24H : ClockView.HOUR_MODE_12H);
        clockView.setShowSeconds(settings.isShowSecondsSetting());
        clockView.setShowWeekDays(settings.isShowWeekDay());
    }

    /**
     * Runs createSkinObservable off the main thread and appends each preview on the main thread.
     */
    public void loadSkins() {
        createSkinObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ScaledBitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Clearing at subscription makes a repeated loadSkins replace the list
                        // rather than append nine more entries.
                        skins.clear();
                    }

                    @Override
                    public void onNext(ScaledBitmap scaledBitmap) {
                        skins.add(scaledBitmap);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Errors and completion are ignored, leaving whatever previews had already
                    // arrived.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public List<ScaledBitmap> getSkins() {
        return skins;
    }

    /**
     * Builds the view for the id read from getClockConfig. Ids 1..5 share DigitalClock with a
     * colour per id. Any id outside 1..9 returns null, so callers must handle null.
     */
    public ClockView createClockView() {
        int skinId = settings.getClockConfig();
        ClockView clockView = null;
        switch (skinId) {
            case 1:
            case 3:
            case 2:
            case 4:
            case 5:
                clockView = new DigitalClock(ClockApplication.getAppContext());
                ((DigitalClock) clockView).setClockColor(getSkinColor(skinId));
                applySettings(clockView);
                break;
            case 6:
                clockView = new ThinlineClock(ClockApplication.getAppContext());
                applySettings(clockView);
                break;
            case 8:
                clockView = new WordyClock(ClockApplication.getAppContext());
                applySettings(clockView);
                break;
            case 9:
                clockView = new UltrasonicClock(ClockApplication.getAppContext());
                applySettings(clockView);
                break;
            case 7:
                clockView = new AntiqueClock(ClockApplication.getAppContext());
                applySettings(clockView);
                break;
        }


        return clockView;
    }


}
