/*
 * Runs ClockDrawThread on a real thread against a fake SurfaceHolder, and checks which face it
 * loads from the stored setting and when it draws. Each posted frame records the face's current
 * second and then moves the Robolectric system clock on by a second. awaitFrames waits in real
 * time on the holder's monitor until enough frames arrive. start() clears the ClockSkins singleton
 * before it stores the face and the seconds flag, then sizes and starts the thread, and the @After
 * method stops and joins it.
 */
package com.brivirel.myclockfree.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.ClockSkins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClockFacesTest {

    /** A surface that hands out a canvas over a bitmap and notes the second of each posted frame. */
    static class FrameHolder implements SurfaceHolder {
        /**
         * Filled by the drawing thread, one second value per posted frame.
         */
        final List<Integer> frames = new ArrayList<>();
        /**
         * Set by start() after construction; each frame reads the time from this thread's clock
         * view.
         */
        ClockDrawThread thread;
        /**
         * A fresh 400 by 400 bitmap for each frame, so nothing drawn before carries over.
         */
        public Canvas lockCanvas() { return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            frames.add(thread.getClockView().getTime().second);
            // the device clock moves on by a second after each frame
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // Wakes awaitFrames so it can count again.
            notifyAll();
        }
        synchronized void awaitFrames(int n, long ms) throws InterruptedException {
            // The deadline is real wall time, not the shadowed clock; each wait(100) rechecks at
            // most 100 ms later and returns early when a frame is posted.
            long end = System.currentTimeMillis() + ms;
            while (frames.size() < n && System.currentTimeMillis() < end) wait(100);
        }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 400, 400); }
        public Surface getSurface() { return null; }
    }

    private ClockDrawThread thread;

    /** The singleton keeps the settings of the first application of the test JVM. */
    static void newClockSkins() throws Exception {
        // Clears the private static instance by reflection, so the next use builds it again from
        // the current settings.
        java.lang.reflect.Field f = ClockSkins.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private FrameHolder start(int face, boolean seconds) throws Exception {
        newClockSkins();
        ClockApplication.getSharedStorage().setClockConfig(face);
        ClockApplication.getSharedStorage().putFlag("settings_show_seconds", seconds);
        FrameHolder holder = new FrameHolder();
        thread = new ClockDrawThread(holder);
        holder.thread = thread;
        // The size is set before the thread starts; the last test checks that a newly loaded face
        // takes the width of 400.
        thread.onSurfaceChanged(400, 400);
        thread.setRunning(true);
        thread.start();
        return holder;
    }

    @After
    public void stop() throws InterruptedException {
        // Lets the draw loop end, then waits for the thread, so none outlives the test.
        thread.setRunning(false);
        thread.join();
    }

    @Test
    public void mainClockDrawsTheChosenFaceOnEachSecond() throws Exception {
        FrameHolder holder = start(6, true);
        assertTrue(thread.getClockView() instanceof ThinlineClock);
        holder.awaitFrames(2, 2500);
        assertEquals(2, holder.frames.size());
        // The second frame shows the next second, wrapping 59 to 0, because each post advances the
        // clock by one second.
        assertEquals((holder.frames.get(0) + 1) % 60, (int) holder.frames.get(1));
    }

    @Test
    public void withoutSecondsTheClockWaitsForTheNextMinute() throws Exception {
        FrameHolder holder = start(5, false);
        assertTrue(thread.getClockView() instanceof DigitalClock);
        holder.awaitFrames(3, 2200);
        // one frame at once; the next one only when the minute turns
        assertTrue(holder.frames.size() <= 2);
        // After resetFrameTimer a new frame arrives within a second, without waiting for the
        // minute to turn.
        thread.resetFrameTimer();
        holder.awaitFrames(holder.frames.size() + 1, 1000);
        assertTrue(holder.frames.size() >= 2);
    }

    @Test
    public void loadingTheClockAgainShowsTheNewlyChosenFace() throws Exception {
        start(7, true);
        assertTrue(thread.getClockView() instanceof AntiqueClock);
        ClockApplication.getSharedStorage().setClockConfig(8);
        // loadClock rereads the stored face and swaps the view without restarting the thread.
        thread.loadClock();
        assertTrue(thread.getClockView() instanceof WordyClock);
        ClockApplication.getSharedStorage().setClockConfig(9);
        thread.loadClock();
        assertTrue(thread.getClockView() instanceof UltrasonicClock);
        assertEquals(400, thread.getClockView().getmComponentWidth());
    }
}
