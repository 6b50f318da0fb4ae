/*
 * Drives a ringing alarm end to end under Robolectric. Each test saves an active alarm through the
 * base class, starts AlarmService with that alarm's id, lists the service as running, then opens
 * the main screen from the activity start the service made. Tests then press the dismiss button,
 * answer the math keypad, feed accelerometer events, or advance the main looper's clock, and check
 * that AlarmService was stopped and what the stored alarm holds afterwards. The stopped-service
 * record is a queue shared by the whole test: each stoppedService call takes one entry, so a null
 * check made before an action shows that nothing was stopped yet.
 */
package com.brivirel.myclockfree.alarm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.dismiss.math.MathDialogFragment;
import com.brivirel.myclockfree.fragments.AlarmButtonsFragment;
import com.brivirel.myclockfree.service.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ringing screen: snooze and stop, the math and shake challenges, auto-snooze and auto-stop. */
@RunWith(RobolectricTestRunner.class)
public class RingingScreenTest extends AlarmTestBase {

    /** Rings the alarm as at its time: the service plays, then the main screen opens for it. */
    private MainActivity ringingScreen(Alarm alarm, boolean preAlarm) throws Exception {
        // The start intent is built directly rather than by firing the scheduled AlarmManager
        // entry, so the test chooses whether this ring is the pre-alarm.
        Intent start = new Intent(app, AlarmService.class).putExtra("alarm_id", alarm.getId()).putExtra("is_pre_alarm_id", preAlarm);
        ring(start);
        // The system lists the running service (the main screen asks before snoozing).
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlarmService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Two seconds of looper time let the service post its activity start.
        // getNextStartedActivity then returns that intent, which startMainScreen retargets to
        // MainActivity with the same extras.
        idle(2);
        return startMainScreen(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The alarm buttons sit in the fragment held by the screen controller, which screenOf reads by
     * reflection.
     */
    private static AlarmButtonsFragment buttons(MainActivity main) throws Exception {
        return screenOf(main).getAlarmFragment();
    }

    /**
     * Takes the oldest recorded stopService intent, or null once none is left, so two calls in a
     * row read two different stops.
     */
    private Intent stoppedService() {
        return shadowOf(app).getNextStoppedService();
    }

    @Test
    public void stopTurnsTheAlarmOff() throws Exception {
        // Sixty minutes ahead keeps the alarm in the future, so an AlarmReceiver entry stays
        // scheduled until stopping clears it.
        Alarm alarm = saveAlarmIn(60, Alarm.newBuilder().setNotes("Up"));
        MainActivity main = ringingScreen(alarm, false);
        assertTrue(buttons(main).isShowing());
        buttons(main).getView().findViewById(R.id.btnAlarmDismiss).performClick();
        settle();
        assertEquals(AlarmService.class.getName(), stoppedService().getComponent().getClassName());
        // A one-time alarm must be inactive after stopping, and no AlarmReceiver entry may remain.
        assertFalse("a one-time alarm is off once stopped", new AlarmDao().getAlarmById(alarm.getId()).isActive());
        assertTrue(alarmEntries().isEmpty());
    }

    @Test
    public void mathRefusesAWrongAnswerAndStopsOnTheRightOne() throws Exception {
        Alarm alarm = saveAlarmIn(60, Alarm.newBuilder());
        // saveAlarmIn builds and saves in one step, so the dismiss type is set afterwards and
        // saved again before ringing.
        alarm.setDismissType(DismissAlarmType.MATH.value);
        alarm.save();
        MainActivity main = ringingScreen(alarm, false);
        buttons(main).getView().findViewById(R.id.btnAlarmDismiss).performClick();
        // Runs the dialog's fragment transaction at once; without it findFragmentByTag would not
        // find the dialog yet.
        main.getFragmentManager().executePendingTransactions();
        MathDialogFragment math = (MathDialogFragment) main.getFragmentManager().findFragmentByTag("Dismiss");
        View keypad = math.getDialog().findViewById(R.id.expression).getRootView();

        // The expression reads like "12 + 7". Splitting on the spaced plus gives the two addends,
        // so the answer is 19 and the wrong try is 20.
        String[] sum = ((TextView) keypad.findViewById(R.id.expression)).getText().toString().split(" \\+ ");
        int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
        type(keypad, String.valueOf(answer + 1));
        settle();
        assertNull("a wrong answer leaves it ringing", stoppedService());
        assertTrue(math.getDialog().isShowing());

        // One second of looper time passes before the second answer, as the base class's tap does
        // between taps.
        idle(1);
        type(keypad, String.valueOf(answer));
        settle();
        assertEquals(AlarmService.class.getName(), stoppedService().getComponent().getClassName());
        assertFalse(new AlarmDao().getAlarmById(alarm.getId()).isActive());
    }

    @Test
    public void shakingStopsTheAlarm() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the alarm rings, so it is already present when
        // the shake challenge looks for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(accelerometer);
        Alarm alarm = saveAlarmIn(60, Alarm.newBuilder());
        alarm.setDismissType(DismissAlarmType.SHAKE.value);
        alarm.save();
        MainActivity main = ringingScreen(alarm, false);
        buttons(main).getView().findViewById(R.id.btnAlarmDismiss).performClick();
        main.getFragmentManager().executePendingTransactions();

        // Each event pushes four g sideways with gravity on z. The null check runs before every
        // event, so four shakes must leave the alarm ringing and the fifth must stop it.
        float g = SensorManager.GRAVITY_EARTH;
        for (int i = 0; i < 5; i++) {
            assertNull(stoppedService());
            shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{4 * g, 0, g}).build());
            settle();
            // The sleep spaces the events over 300 ms apart on the wall clock. settle runs queued
            // looper work but does not move the looper's clock.
            Thread.sleep(310);
        }
        assertEquals(AlarmService.class.getName(), stoppedService().getComponent().getClassName());
    }

    @Test
    public void autoSnoozeAfterHalfAMinute() throws Exception {
        // Auto-snooze is a shared-storage flag, set before the ring starts.
        ClockApplication.getSharedStorage().putFlag("settings_adv_auto_snooze", true);
        Alarm alarm = saveAlarmIn(60, Alarm.newBuilder().setSnooze(10));
        ringingScreen(alarm, false);
        // At 25 s the alarm is still ringing, and by 31 s in all it has been stopped, which places
        // the auto-snooze between those two times.
        idle(25);
        assertNull(stoppedService());
        idle(6);
        settle();
        assertEquals(AlarmService.class.getName(), stoppedService().getComponent().getClassName());
        // A 10-minute snooze must put the snooze time over nine minutes past now, which leaves a
        // minute of slack for the time the test has used.
        assertTrue(new AlarmDao().getAlarmById(alarm.getId()).getSnoozeTimestamp() > System.currentTimeMillis() + 9 * 60_000);
    }

    @Test
    public void aPreAlarmStopsByItselfAfterAMinute() throws Exception {
        Alarm alarm = saveAlarmIn(15, Alarm.newBuilder());
        // The pre-alarm flag is set on the stored alarm, and the ring itself is started as the
        // pre-alarm through the intent extra.
        alarm.setPreAlarm(true);
        alarm.save();
        ringingScreen(alarm, true);
        // Still ringing at 50 s, and stopped by itself by 61 s.
        idle(50);
        assertNull(stoppedService());
        idle(11);
        settle();
        assertEquals(AlarmService.class.getName(), stoppedService().getComponent().getClassName());
        // Only the pre-alarm ends; the alarm itself stays active for its own time.
        assertTrue("the alarm itself still rings", new AlarmDao().getAlarmById(alarm.getId()).isActive());
    }

    /** Presses the keypad's digit buttons, then OK. */
    private static void type(View root, String digits) {
        // Each character is looked up as a Button label anywhere under the root, so every digit
        // key must be a Button whose text is that single digit.
        for (char c : digits.toCharArray()) {
            findKey((ViewGroup) root, String.valueOf(c)).performClick();
        }
        root.findViewById(R.id.keyOk).performClick();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given string, or null
     * when none matches. A null here makes type fail at performClick.
     */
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
}
