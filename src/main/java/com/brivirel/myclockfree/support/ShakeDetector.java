/*
 * Turns accelerometer readings into counted shakes. Each sample is converted to its total force in
 * g. A reading above the threshold counts as a shake, unless it comes within 300 ms of the last
 * counted one. The counter is static, so it is shared by all instances and keeps growing until
 * resetShakeCount is called. Without a listener, samples are ignored entirely.
 */
package com.brivirel.myclockfree.support;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.brivirel.myclockfree.utils.AppLog;

public class ShakeDetector implements SensorEventListener {

    private ShakeListener listener;
    private long lastShakeTime;
    /**
     * The threshold is 2.0 g on API level 16 (Jelly Bean) and below, and 3.0 g on later versions.
     */
    private static final float SHAKE_THRESHOLD = (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) ? 2.0f : 3.0f;
    private static int shakeCount = 0;

    public static void resetShakeCount() {
        shakeCount = 0;
    }

    public static int getShakeCount() {
        return shakeCount;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener != null) {
            // These reads expect at least three values per event, as accelerometer events provide.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float gX = x/SensorManager.GRAVITY_EARTH;
            float gY = y/SensorManager.GRAVITY_EARTH;
            float gZ = z/SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            double gForce = Math.sqrt((gX * gX + gY * gY + gZ * gZ));

            AppLog.logDebug(ShakeDetector.class.getSimpleName(),"gForce: "+gForce);

            if (gForce > SHAKE_THRESHOLD) {
                long currentTime = System.currentTimeMillis();

                // lastShakeTime starts at 0, so the first strong reading always counts. Strong
                // readings inside the 300 ms window are dropped and do not extend the window.
                if (lastShakeTime + 300 > currentTime) {
                    return;
                }
                lastShakeTime = currentTime;

                shakeCount += 1;
                listener.onShake(shakeCount);
            }
        }
    }

    public interface ShakeListener {
        void onShake(int shakeCount);
    }
}
