/*
 * A SurfaceView that hosts a ClockDrawThread and, on request, slowly drifts the whole view across
 * the screen. The surface callbacks own the thread's life: surfaceCreated starts it and registers
 * for panel events, and surfaceDestroyed unregisters, cancels the drift and joins the thread.
 * Panel events choose between startAnimation, a four-minute looping drift along Y on phones or X
 * on tablets, and animateToRest, a short ease back to neutral. The three listeners keep the latest
 * translation and scale in fields so the ease back starts where the drift stopped.
 */
package com.brivirel.myclockfree.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.events.PanelStateEvent;
import com.brivirel.myclockfree.fragments.AlarmButtonsFragment;
import com.brivirel.myclockfree.utils.AppLog;

import de.greenrobot.event.EventBus;

public class ClockSV extends SurfaceView implements SurfaceHolder.Callback {
    private ClockDrawThread renderThread;
    protected AnimatorSet animatorSet;
    private float translationX = 0;
    private float translationY = 0;
    private float scale = 1.0f;

    /**
     * Stores the value at once but applies it to the view through post, so the view updates on a
     * later turn of the message queue.
     */
    private ValueAnimator.AnimatorUpdateListener translationYListener = animation -> {
        float translationY = (float) animation.getAnimatedValue();
        post(() -> setTranslationY(translationY));
        ClockSV.this.translationY = translationY;
    };

    private ValueAnimator.AnimatorUpdateListener translationXListener = animation -> {
        float translationX = (float) animation.getAnimatedValue();
        post(() -> setTranslationX(translationX));
        ClockSV.this.translationX = translationX;
    };

    private ValueAnimator.AnimatorUpdateListener scaleListener = animation -> {
        float scale = (float) animation.getAnimatedValue();
        post(() -> {
            setScaleX(scale);
            setScaleY(scale);
        });
        ClockSV.this.scale = scale;
    };

    public ClockSV(Context context) {
        super(context);
        init();
    }

    public ClockSV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClockSV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        refresh();
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet also reports
     * onAnimationEnd, whose handler here would otherwise restart the loop.
     */
    private void cancelAnimations() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        if (renderThread != null) {
            renderThread.setClockAnimating(false);
        }
    }

    /**
     * Does nothing until surfaceCreated has made the thread, so the call from init has no effect.
     */
    public void refresh() {
        if (renderThread != null) {
            renderThread.loadClock();
        }
    }

    public void startAnimation() {
        cancelAnimations();

        if (ClockApplication.getSharedStorage() == null) {
            return;
        }

        final boolean tablet = ClockApplication.getSharedStorage().isTablet();

        // No drift unless the pixel-saving option is on and the alarm-buttons flag is false.
        if (!ClockApplication.getSharedStorage().isSavePixel() || AlarmButtonsFragment.resumed3) {
            return;
        }

        animatorSet = new AnimatorSet();

        // On tablets half the width is scaled by 0.2 for a DigitalClock and by 0.5 for other clock
        // views. On phones a 1920 px height gives bound = 960 × 0.3 = 288 px.
        float bound;
        if (tablet) {
            bound = getWidth() * 1.0f / 2.0f;
            bound *= renderThread.getClockView() != null && renderThread.getClockView() instanceof DigitalClock ? 0.2f : 0.5f;
        } else
            bound = (getHeight() / 2) * 0.3f;

        // On phones in the free build the far end leaves room for the ad banner
        float endBound = bound - (!tablet && Const.isFreeBuild() && !ClockApplication.getInstance().isAdFree() ? getContext().getResources().getDimensionPixelSize(R.dimen.ads_banner_height) : 0);

        // Scale runs from 1.0 to 1.0, so these two steps keep the view at full scale while sharing
        // the timing of the moves.
        ValueAnimator moveDown = ValueAnimator.ofFloat(1.0f, 1.0f);
        moveDown.setDuration(1000 * 60);
        moveDown.addUpdateListener(scaleListener);

        ValueAnimator moveUp = ValueAnimator.ofFloat(0.0f, -bound);
        moveUp.setDuration(1000 * 60);
        moveUp.addUpdateListener(tablet ? translationXListener : translationYListener);

        ValueAnimator rest = ValueAnimator.ofFloat(-bound, endBound);
        rest.setDuration(1000 * 60 * 2);
        rest.addUpdateListener(tablet ? translationXListener : translationYListener);

        ValueAnimator moveToRest = ValueAnimator.ofFloat(endBound, 0);
        moveToRest.setDuration(1000 * 60);
        moveToRest.addUpdateListener(tablet ? translationXListener : translationYListener);

        final ValueAnimator moveBack = ValueAnimator.ofFloat(1.0f, 1.0f);
        moveBack.setDuration(1000 * 60);
        moveBack.addUpdateListener(scaleListener);

        // Timeline: 60 s from 0 to -bound alongside the first scale step, then 120 s to endBound,
        // then 60 s back to 0 alongside the second scale step. With bound 288 and no banner, the
        // view swings from -288 to 288 and home over four minutes.
        animatorSet.play(moveUp).with(moveDown);
        animatorSet.play(rest).after(moveUp);
        animatorSet.play(moveToRest).after(rest).with(moveBack);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts on the UI thread. The same set runs again while it is still current; if
                // it was cleared, the drift is rebuilt, which also re-reads the settings.
                post(() -> {
                    if (animatorSet != null) {
                        animatorSet.start();
                    } else {
                        startAnimation();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

        if (renderThread != null) {
            renderThread.setClockAnimating(true);
        }
    }

    /**
     * Stops any drift and puts translation and scale back to neutral at once, both in the fields
     * and on the view.
     */
    public void resetTransform() {
        cancelAnimations();

        translationX = 0;
        translationY = 0;
        scale = 1.0f;

        setTranslationX(translationX);
        setTranslationY(translationY);
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Eases from the last recorded values back to neutral in 300 ms. This set is not kept in
     * animatorSet, so cancelAnimations does not stop it.
     */
    public void animateToRest() {
        cancelAnimations();

        if (translationX != 0 || translationY != 0 || scale != 1.0f) {
            ValueAnimator rest = ValueAnimator.ofFloat(translationX, 0);
            rest.setDuration(300);
            rest.addUpdateListener(translationXListener);

            ValueAnimator moveY = ValueAnimator.ofFloat(translationY, 0);
            moveY.setDuration(300);
            moveY.addUpdateListener(translationYListener);

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(scale, 1.0f);
            scaleAnim.setDuration(300);
            scaleAnim.addUpdateListener(scaleListener);

            if (translationX != 0 || translationY != 0 || scale != 1.0f) {
                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(rest, moveY, scaleAnim);
                anim.start();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the drift and resets the draw thread's frame timer.
        resetTransform();
        if (renderThread != null) {
            renderThread.resetFrameTimer();
        }
    }

    @Keep
    public void onEventMainThread(PanelStateEvent event) {
        if (event.flag) {
            startAnimation();
        } else {
            animateToRest();
        }
    }

    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The drift is reset so an old offset does not carry over to the new surface size, and the
        // thread then receives the new size.
        resetTransform();
        if (renderThread != null) {
            renderThread.onSurfaceChanged(width, height);
        }

        AppLog.logDebug("CLOCK_SV", "surfaceChanged " + width + "X" + height);
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Registration and thread start happen only here and are undone in surfaceDestroyed.
        EventBus.getDefault().register(this);

        renderThread = new ClockDrawThread(getHolder());
        renderThread.setRunning(true);
        renderThread.start();

        AppLog.logDebug("CLOCK_SV", "surfaceCreated");
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method has returned, there must be no
     * more drawing.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EventBus.getDefault().unregister(this);
        cancelAnimations();
        boolean retry = true;
        boolean interrupted = false;
        if (renderThread != null) {
            // Asks the loop to stop, then blocks until the thread ends so no drawing happens after
            // this callback returns. Interrupted joins are retried, and the interrupt flag is set
            // again afterwards so callers still see it.
            renderThread.setRunning(false);

            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            AppLog.logDebug("CLOCK_SV", "surfaceDestroyed");
        }
    }
}
