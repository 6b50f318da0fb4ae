/*
 * Checks what each clock face draws for a set time, by drawing it onto a Recorder, a Canvas that
 * logs texts, rotations, bitmaps and their paints. setClock moves the Robolectric system clock
 * forward by the gap between the target and the current time, so the target values are times after
 * the start of the test's clock. draw() refreshes a face's time and then draws it on a new
 * Recorder. The digital tests check the drawn texts in order, the analog tests the last rotation
 * angles, and the ultrasonic test the bitmap's identity across midnight. The wordy tests check the
 * word sections lit for a Calendar and how many drawn words use a paint other than the last
 * word's.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser.Sections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Time rules of each face. The device clock starts at Thursday 1970-01-01 00:00 UTC in each test. */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    /**
     * 3 h 40 min 15 s in milliseconds: 10800000 + 2400000 + 15000 = 13215000.
     */
    private static final long AT_3_40_15 = 3 * HOUR + 40 * 60000L + 15000L;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Notes the texts, the rotations and the bitmaps a face draws. */
    static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> angles = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        /**
         * Backed by a real 600 by 600 bitmap, so the Canvas calls the recorder does not override
         * still work.
         */
        Recorder() { super(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)); }
        @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
        /**
         * Logged and still applied, so later drawing keeps the turned matrix.
         */
        @Override public void rotate(float degrees) { angles.add(degrees); super.rotate(degrees); }
        /**
         * Logs the bitmap without painting it, with its paint at the same index; the wordy test
         * compares these paints by identity.
         */
        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) { bitmaps.add(bitmap); paints.add(paint); }
    }

    static void setClock(long millis) {
        Time now = new Time();
        now.setToNow();
        // Time.toMillis(true) gives the current shadowed time, so advancing by the difference
        // lands exactly on millis; each test calls this with rising times.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis - now.toMillis(true)));
    }

    static Recorder draw(ClockView face) {
        // Reads the clock first, so each draw shows the latest setClock.
        face.updateTime();
        Recorder recorder = new Recorder();
        face.drawClock(recorder);
        return recorder;
    }

    @Test
    public void digitalTwelveHourClockPadsTheHourAndShowsAmPmSecondsAndToday() {
        DigitalClock clock = new DigitalClock(app);
        clock.setHourMode(ClockView.HOUR_MODE_12H);
        clock.setShowSeconds(true);
        clock.setShowWeekDays(true);
        clock.setSize(900, 400);
        Recorder r = draw(clock);
        // placeholder, then text: time, seconds, AM/PM glyphs, week days with today lit
        assertEquals(8, r.texts.size());
        // Hours 1 to 9 carry an L in front, and hours 10 to 12 print as they are.
        assertTrue(r.texts.get(1), r.texts.get(1).matches("(L[1-9]|1[0-2]):[0-5]\\d"));
        assertTrue(r.texts.get(3).matches("[0-5]\\d"));
        assertEquals("AK", r.texts.get(5));
        assertEquals("J J J F J J J", r.texts.get(7));

        // Four days on at 13:00 is Monday afternoon, so both the AM/PM glyphs and the week-day
        // text change.
        setClock(4 * DAY + 13 * HOUR);
        r = draw(clock);
        assertEquals("KB", r.texts.get(5));
        assertEquals("C J J J J J J", r.texts.get(7));
    }

    @Test
    public void digitalTwentyFourHourClockShowsNoAmPmAndHidesSecondsAndDaysWhenOff() {
        DigitalClock clock = new DigitalClock(app);
        clock.setHourMode(ClockView.HOUR_MODE_24H);
        clock.setSize(900, 400);
        Recorder r = draw(clock);
        // Only three texts are drawn: the placeholder, the time and a fixed strip, with no seconds
        // and no AM/PM.
        assertEquals(Arrays.asList("88:88", r.texts.get(1), "C D E F G H I"), r.texts);
        // In 24-hour mode the hour always has two digits.
        assertTrue(r.texts.get(1), r.texts.get(1).matches("([01]\\d|2[0-4]):[0-5]\\d"));
    }

    @Test
    public void digitalWidgetShowsTheNextAlarmInTheClockHourMode() {
        // An active alarm at 21:05, wrapped as the widget's next alarm.
        Alarm alarm = Alarm.newBuilder().setHour(21).setMinute(5).setActive(true).build();
        DigitalClock widget = new DigitalClock(app);
        widget.setNextAlarm(new PreAlarmAlarm(alarm));
        widget.setShowAlarm(true);
        widget.setHourMode(ClockView.HOUR_MODE_12H);
        widget.setViewMode(4);
        widget.setSize(600, 300);
        List<String> texts = draw(widget).texts;
        // In 12-hour mode the alarm reads 9:05 and is followed by one more glyph; in 24-hour mode
        // 21:05 is the last text.
        assertEquals(Arrays.asList("9:05", "B"), texts.subList(texts.size() - 2, texts.size()));

        widget.setHourMode(ClockView.HOUR_MODE_24H);
        texts = draw(widget).texts;
        assertEquals("21:05", texts.get(texts.size() - 1));
    }

    @Test
    public void analogFacesTurnTheirHandsByTheTime() {
        setClock(AT_3_40_15);
        // hour hand moves on with the minutes: 3:40 is 110 degrees
        List<Float> hands = Arrays.asList(110f, 240f, 90f);
        for (ClockView face : new ClockView[]{new ThinlineClock(app), new UltrasonicClock(app), new AntiqueClock(app)}) {
            face.setShowSeconds(true);
            face.setSize(600, 600);
            List<Float> angles = draw(face).angles;
            // The hands are the last three rotations each face makes, after any dial rotations
            // before them.
            assertEquals(face.getClass().getSimpleName(), hands, angles.subList(angles.size() - 3, angles.size()));
        }
        ClockView thinline = new ThinlineClock(app);
        thinline.setSize(600, 600);
        // Without seconds, the thinline face makes only the two hand rotations.
        assertEquals(Arrays.asList(110f, 240f), draw(thinline).angles);
    }

    @Test
    public void analogFacesShowTheWeekDay() {
        ClockView thinline = new ThinlineClock(app);
        thinline.setShowWeekDays(true);
        thinline.setSize(600, 600);
        // On the test's start day the thinline face writes the day name as its only text.
        assertEquals(Arrays.asList("THURSDAY"), draw(thinline).texts);

        // the antique day disc turns a seventh for each day: Thursday is day 4
        ClockView antique = new AntiqueClock(app);
        antique.setShowWeekDays(true);
        antique.setSize(600, 600);
        // The day disc's turn is the first rotation the antique face makes.
        assertEquals(205f, draw(antique).angles.get(0), 0);
    }

    @Test
    public void ultrasonicDayLabelTurnsToTheNewDayAtMidnight() {
        // One second before midnight, two draws end on the same bitmap object, so the day label is
        // kept between draws; at midnight, Friday, a different one is drawn.
        setClock(DAY - 1000);
        ClockView face = new UltrasonicClock(app);
        face.setShowWeekDays(true);
        face.setSize(600, 600);
        List<Bitmap> thursday = draw(face).bitmaps;
        assertSame(thursday.get(thursday.size() - 1), last(draw(face).bitmaps));
        setClock(DAY);
        assertNotSame(thursday.get(thursday.size() - 1), last(draw(face).bitmaps));
    }

    private static Bitmap last(List<Bitmap> bitmaps) {
        return bitmaps.get(bitmaps.size() - 1);
    }

    private static EnumSet<Sections> lit(int hour, int minute) {
        // A UTC calendar on 1 January 1970 at the given hour and minute; set() leaves the seconds
        // at the current time's value.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(1970, Calendar.JANUARY, 1, hour, minute);
        WordyClockChooser chooser = new WordyClockChooser();
        chooser.updateTime(calendar);
        EnumSet<Sections> set = EnumSet.noneOf(Sections.class);
        for (Sections s : Sections.values()) if (chooser.isSectionSet(s)) set.add(s);
        return set;
    }

    @Test
    public void wordyClockSaysTheTimeInWordsToTheNearestFiveMinutes() {
        // 15:40 is twenty to four, 3:58 rounds up to four o'clock, 0:30 is half past twelve, and
        // 11:14 rounds to quarter past eleven.
        assertEquals(EnumSet.of(Sections.IT_IS, Sections.TWENTY, Sections.MINUTES, Sections.TO, Sections.FOUR), lit(15, 40));
        assertEquals(EnumSet.of(Sections.IT_IS, Sections.FOUR, Sections.OCLOCK), lit(3, 58));
        assertEquals(EnumSet.of(Sections.IT_IS, Sections.HALF, Sections.PAST, Sections.TWELVE), lit(0, 30));
        assertEquals(EnumSet.of(Sections.IT_IS, Sections.QUARTER, Sections.PAST, Sections.ELEVEN), lit(11, 14));

        // the face draws 22 words and lights just those: at 3:40 five of them (the last word,
        // O'CLOCK, is dim)
        setClock(AT_3_40_15);
        WordyClock face = new WordyClock(app);
        face.setSize(600, 900);
        List<Paint> paints = draw(face).paints;
        int lit = 0;
        // Counts the words whose paint differs from the last word's dim paint, which are the lit
        // words.
        for (Paint p : paints) if (p != paints.get(paints.size() - 1)) lit++;
        assertEquals(22, paints.size());
        // At 3:40 the lit words are IT_IS, TWENTY, MINUTES, TO and FOUR.
        assertEquals(5, lit);
    }
}
