package com.brivirel.myclockfree.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import com.brivirel.myclockfree.utils.ClockSkins;

/**
 * Draws the chosen clock face onto the surface of ClockSV: one frame on each new second when the
 * face shows seconds, else on each new minute. The face is built at once from the stored skin, and
 * again on loadClock().
 */
public class ClockDrawThread extends Thread {

    private final SurfaceHolder holder;
    private final Object lock = new Object();
    private volatile boolean running;
    private ClockView clockView;
    private int width;
    private int height;
    private long nextFrame;

    public ClockDrawThread(SurfaceHolder holder) {
        super("ClockDrawThread");
        this.holder = holder;
        loadClock();
    }

    public void setRunning(boolean running) {
        synchronized (lock) {
            this.running = running;
            lock.notifyAll();
        }
    }

    public ClockView getClockView() {
        return clockView;
    }

    public void setClockAnimating(boolean animating) {
        synchronized (lock) {
            if (clockView != null) {
                clockView.setAnimationRunning(animating);
            }
        }
    }

    /**
     * Builds the face for the stored skin; the next frame shows it.
     */
    public void loadClock() {
        ClockView view = ClockSkins.getInstance().createClockView();
        synchronized (lock) {
            clockView = view;
            if (clockView != null && width > 0 && height > 0) {
                clockView.setSize(width, height);
            }
        }
        resetFrameTimer();
    }

    public void onSurfaceChanged(int width, int height) {
        synchronized (lock) {
            this.width = width;
            this.height = height;
            if (clockView != null) {
                clockView.setSize(width, height);
            }
        }
        resetFrameTimer();
    }

    /**
     * The next frame is drawn at once.
     */
    public void resetFrameTimer() {
        synchronized (lock) {
            nextFrame = 0;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            synchronized (lock) {
                long now = System.currentTimeMillis();
                if (now >= nextFrame) {
                    drawFrame();
                    // The next frame falls on the next whole second, or minute without seconds.
                    long step = clockView != null && clockView.getShowSeconds() ? 1000 : 60000;
                    nextFrame = now - now % step + step;
                }
                try {
                    long wait = nextFrame - System.currentTimeMillis();
                    if (running && wait > 0) {
                        lock.wait(wait);
                    }
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    private void drawFrame() {
        if (clockView == null || width == 0 || height == 0) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
                clockView.updateTime();
                clockView.drawClock(canvas);
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
