/*
 * Fades registered views out and back in on a repeating timer, and restores full opacity when
 * fading stops. start registers on the EventBus and arms the timer; each time the CountdownTimer
 * finishes, startFade runs an AnimatorSet whose updates set the alpha of every still-alive view
 * through setViewsAlpha. A UserInteractionEvent sets the alpha directly. The timer runs only when
 * the isSavePixel setting is on, and stop undoes start.
 */
package com.brivirel.myclockfree.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.UserInteractionEvent;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.timer.CountdownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClockViewFader {

    /**
     * Weak references keep the fader from holding views alive; cleared references are skipped but
     * never removed.
     */
    private ArrayList<WeakReference<View>> views = new ArrayList<>();
    private CountdownTimer timer;
    private Context context;
    private AnimatorSet animatorSet;
    private boolean running = false;

    public ClockViewFader(Context context) {
        this.context = context;
        timer = new CountdownTimer(new StateListener() {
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
                startFade();
            }
        });
        // Auto-restart makes onTimerFinished, and so a fade, come round repeatedly.
        timer.setAutoRestart(true);
        // The value 60 is handed to CountdownTimer in whatever unit it uses.
        timer.setDuration(60);
    }


    /**
     * Posts each change to the view's own queue so the alpha is set on its UI thread; the
     * reference is checked again inside the runnable because the view may be collected in between.
     */
    private void setViewsAlpha(float alpha) {
        if (context != null) {
            for (WeakReference<View> ref : views) {
                if (ref != null && ref.get() != null) {
                    ref.get().post(() -> {
                        if (ref != null && ref.get() != null) {
                            ref.get().setAlpha(alpha);
                        }
                    });
                }
            }
        }
    }

    private void startFade() {
        // Ends any fade in progress first, so finishing timers never stack two animator sets.
        stopFade();
        if (running) {
            animatorSet = new AnimatorSet();
            ValueAnimator.AnimatorUpdateListener listener = animation ->
                    setViewsAlpha((Float) animation.getAnimatedValue());

            int delay = 10000;
            ValueAnimator animator1 = ValueAnimator.ofFloat(1, 0);
            animator1.setDuration(delay);
            animator1.addUpdateListener(listener);

            ValueAnimator animator2 = ValueAnimator.ofFloat(0, 1);
            animator2.setDuration(delay);
            animator2.addUpdateListener(listener);

            // animator2 waits for both the 10000 ms delay and animator1, which start together, so
            // views go from 1 to 0 over 10 s and back to 1 over the next 10 s.
            animatorSet.play(animator2).after(delay).after(animator1);
            animatorSet.start();
        }
    }

    private void stopFade() {
        if (animatorSet != null && animatorSet.isRunning()) {
            // Listeners are removed before end so ending fires no callbacks; alpha is then reset
            // to 1 because the set was stopped partway.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
            setViewsAlpha(1);
        }
    }

    public void start() {
        de.greenrobot.event.EventBus.getDefault().register(this);
        running = true;
        setRunning(true);
    }

    /**
     * The parameter shadows the field: only the local value is masked by isSavePixel, so the field
     * reflects start and stop alone. When off, the timer is reset and any fade is cut back to full
     * opacity.
     */
    public void setRunning(boolean running) {
        boolean canRun = ClockApplication.getSharedStorage().isSavePixel();
        running &= canRun;

        if (running) {
            timer.setAutoRestart(true);
            timer.start();
        } else {
            timer.setAutoRestart(false);
            timer.reset();
            stopFade();
        }
    }

    /**
     * Returns false for null or a view already held, so each view is faded once.
     */
    public boolean addView(View view) {
        boolean res = false;

        WeakReference<View> reference = new WeakReference<>(view);
        // References compare by identity, so look at the referenced views
        boolean known = false;
        for (WeakReference<View> ref : views) {
            if (ref != null && ref.get() == view) {
                known = true;
            }
        }
        if (view != null && !known) {
            views.add(reference);
            res = true;
        }

        return res;
    }

    public void stop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        running = false;
        setRunning(false);
    }

    /**
     * Called by the EventBus on the main thread while registered between start and stop.
     */
    public void onEventMainThread(UserInteractionEvent event) {
        setViewsAlpha(event.alpha);
    }
}
