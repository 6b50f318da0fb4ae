/*
 * Stand-in for the SlideUp-Android library (com.mancj.slideup), which no registry serves. It slides
 * one view in from an edge (show) and out again (hide), or hides it at once, and tells its
 * listeners the slide progress (100 = hidden, 0 = shown) and each change of visibility. Only the
 * members that the app calls.
 */
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.List;

public class SlideUp {

    public enum State {HIDDEN, SHOWED}

    public interface Listener {
        interface Events extends Listener {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final List<Listener> listeners;
    private final int gravity;
    private final boolean logging;
    private final ValueAnimator animator;
    private State state;
    private float current;

    /**
     * No touch listener is set on the view, so it moves only through show, hide and
     * hideImmediately; the library also lets the user drag it.
     */
    SlideUp(View view, List<Listener> listeners, int gravity, boolean logging, State startState) {
        this.view = view;
        this.listeners = listeners;
        this.gravity = gravity;
        this.logging = logging;
        animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(300);
        animator.addUpdateListener(a -> setPercent((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == State.HIDDEN) {
                    setVisibility(View.GONE);
                }
            }
        });
        state = startState;
        if (startState == State.HIDDEN) {
            setPercent(100f);
            setVisibility(View.GONE);
        } else {
            setPercent(0f);
            setVisibility(View.VISIBLE);
        }
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        log("show");
        animator.cancel();
        state = State.SHOWED;
        setVisibility(View.VISIBLE);
        animateTo(0f);
    }

    public void hide() {
        log("hide");
        animator.cancel();
        state = State.HIDDEN;
        animateTo(100f);
    }

    public void hideImmediately() {
        log("hideImmediately");
        animator.cancel();
        state = State.HIDDEN;
        setPercent(100f);
        setVisibility(View.GONE);
    }

    private void animateTo(float percent) {
        animator.setFloatValues(current, percent);
        animator.start();
    }

    private void setPercent(float percent) {
        current = percent;
        int horizontal = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM || vertical == Gravity.TOP) {
            float distance = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
            view.setTranslationY((vertical == Gravity.BOTTOM ? 1 : -1) * distance * percent / 100f);
        } else {
            float distance = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            view.setTranslationX((horizontal == Gravity.RIGHT ? 1 : -1) * distance * percent / 100f);
        }
        for (Listener l : listeners) {
            if (l instanceof Listener.Events) {
                ((Listener.Events) l).onSlide(percent);
            }
        }
    }

    private void setVisibility(int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            for (Listener l : listeners) {
                if (l instanceof Listener.Events) {
                    ((Listener.Events) l).onVisibilityChanged(visibility);
                }
            }
        }
    }

    private void log(String what) {
        if (logging) {
            Log.d("SlideUp", what + " (" + state + ")");
        }
    }
}
