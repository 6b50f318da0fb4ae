/*
 * Shows the shake dismiss challenge: an accelerometer listener counts shakes, and the dialog
 * reports onSolved and closes once the count reaches the target loaded from the alarm. The
 * listener is registered in onResume and unregistered in onPause, so shakes count only while the
 * dialog is resumed. updateCount carries all progress and is called both at startup and from the
 * detector.
 */
package com.brivirel.myclockfree.dismiss.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.dismiss.DismissDialogFragment;
import com.brivirel.myclockfree.support.ShakeDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeDialogFragment extends DismissDialogFragment {
    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private ShakeSettings settings = new ShakeSettings();

    private TextView countView;
    private ImageButton closeButton;

    @Override
    protected void initialize() {
        try {
            if (alarm == null) {
                throw new Exception("Alarm is NULL");
            }
            // Any failure to read the alarm's settings falls back to the default of five shakes.
            settings.loadFromJson(new JSONObject(alarm.getDismissSettings()));
        } catch (JSONException e) {
            e.printStackTrace();
            settings.reset();
        } catch (Exception e) {
            e.printStackTrace();
            settings.reset();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shake_dialog, container, false);

        countView = (TextView) rootView.findViewById(R.id.shakesCount);
        closeButton = (ImageButton)rootView.findViewById(R.id.btnClose);

        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(closeButton).subscribe(button -> dismissAllowingStateLoss()));

        // Set before onStart so the base class leaves the window at its own size.
        fullScreen = false;

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            // With no sensor service the target itself is passed in, which meets the goal and
            // solves the alarm at once.
            updateCount(settings.getShakeCount());
        } else {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shakeDetector = new ShakeDetector();
            shakeDetector.setListener(this::updateCount);
        }

        // Starts the display from the detector's current count.
        updateCount(ShakeDetector.getShakeCount());

        return rootView;
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void updateCount(int count) {
        // Posting to the view runs the text change on its UI thread, whichever thread calls
        // updateCount.
        countView.post(() -> countView.setText(count + "/" + settings.getShakeCount()));
        // Uses >= so that a count past the target, including one read at startup, still solves.
        if (count >= settings.getShakeCount()) {
            if (listener != null) listener.onSolved();
            ShakeDetector.resetShakeCount();
            dismiss();
        }
    }
}
