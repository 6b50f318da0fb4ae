package com.brivirel.myclockfree.alarm;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.dismiss.DismissDialogFragment;
import com.brivirel.myclockfree.dismiss.math.MathDialogFragment;
import com.brivirel.myclockfree.dismiss.shake.ShakeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A ringing alarm is turned off plainly, by a math problem or by shaking. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDismissTest extends AlarmTestBase {
    private final AtomicInteger solved = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();

    private final DismissDialogFragment.DismissListener listener = new DismissDialogFragment.DismissListener() {
        @Override
        public void onDismissed(boolean shutdown) {
        }

        @Override
        public void onSolved() {
            solved.incrementAndGet();
        }

        @Override
        public void onFailed() {
            failed.incrementAndGet();
        }
    };

    @Test
    public void plainDismissTurnsAOneTimeAlarmOff() throws Exception {
        Alarm stored = saveAlarmIn(60, Alarm.newBuilder());
        ring(fire(alarmEntries().get(0))).onDestroy();
        settle();

        new AlarmDao().getAlarmById(stored.getId()).dismiss();
        settle();
        assertFalse(new AlarmDao().getAlarmById(stored.getId()).isActive());
        assertTrue(alarmEntries().isEmpty());
        assertNull(alarmManager.getNextAlarmClock());
    }

    @Test
    public void dismissInThePreAlarmWindowSkipsThatRing() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 15);
        // Today's ring: the test needs the window to lie within the day.
        org.junit.Assume.assumeTrue(at.get(Calendar.DAY_OF_WEEK) == today);
        Alarm stored = saveAlarmIn(15, Alarm.newBuilder().setRepeatDays(new ArrayList<>(Arrays.asList(today))));
        stored.setPreAlarm(true);
        stored.save();
        long ring = new PreAlarmAlarm(stored).getNextTime();
        AlarmController.getInstance().reloadAlarms();
        await(() -> alarmEntries().size() == 2);
        ring(fire(alarmEntries().get(0))).onDestroy();
        settle();

        new AlarmDao().getAlarmById(stored.getId()).dismiss();
        settle();
        assertEquals("the same time a week later", ring + 7 * 24 * 3600_000L, alarmManager.getNextAlarmClock().getTriggerTime());
    }

    @Test
    public void mathRefusesAWrongAnswerAndAcceptsTheRightOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MathDialogFragment dialog = new MathDialogFragment();
        dialog.setAlarm(Alarm.newBuilder().build()).setListener(listener);
        dialog.show(activity.getFragmentManager(), "Dismiss");
        activity.getFragmentManager().executePendingTransactions();
        View root = dialog.getDialog().findViewById(R.id.expression).getRootView();

        String[] sum = ((TextView) root.findViewById(R.id.expression)).getText().toString().split(" \\+ ");
        int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
        type(root, String.valueOf(answer + 1));
        assertEquals(1, failed.get());
        assertEquals(0, solved.get());
        assertTrue(dialog.getDialog().isShowing());

        idle(1);
        type(root, String.valueOf(answer));
        assertEquals(1, solved.get());
    }

    /** Presses the keypad's digit buttons, then OK. */
    private static void type(View root, String digits) {
        for (char c : digits.toCharArray()) {
            findKey((ViewGroup) root, String.valueOf(c)).performClick();
        }
        root.findViewById(R.id.keyOk).performClick();
    }

    private static Button findKey(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findKey((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shakingFiveTimesTurnsTheAlarmOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ShakeDialogFragment dialog = new ShakeDialogFragment();
        dialog.setAlarm(Alarm.newBuilder().build()).setListener(listener);
        dialog.show(activity.getFragmentManager(), "Dismiss");
        activity.getFragmentManager().executePendingTransactions();

        float g = SensorManager.GRAVITY_EARTH;
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, g}).build());
        for (int i = 0; i < 5; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{4 * g, 0, g}).build());
            assertEquals(i < 4 ? 0 : 1, solved.get());
            Thread.sleep(310);
        }
    }
}
