/*
 * Stand-in for the SlideUp-Android library's builder (see SlideUp): the view to slide, its
 * listeners, the edge it slides from, logging and the state to start in.
 */
package com.mancj.slideup;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideUpBuilder {
    private final View view;
    private final List<SlideUp.Listener> listeners = new ArrayList<>();
    private int gravity = Gravity.BOTTOM;
    private boolean logging;
    private SlideUp.State startState = SlideUp.State.HIDDEN;

    public SlideUpBuilder(View view) {
        this.view = view;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideUpBuilder withStartGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean enabled) {
        logging = enabled;
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State state) {
        startState = state;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(view, listeners, gravity, logging, startState);
    }
}
