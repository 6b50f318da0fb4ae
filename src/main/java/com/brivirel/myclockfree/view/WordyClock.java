/*
 * Lays out the fixed word grid and draws it. updateSizes picks one row height for all rows, scales
 * every word bitmap to it, and builds tinted copies and row layouts. drawClock asks the chooser
 * which sections the current time lights and draws each word from the lit or plain map. The maps
 * and layouts are rebuilt together whenever the size or widget mode changes, and nothing is drawn
 * until updateSizes has run with a non-zero size.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.view.wordy.WordyBitmaps;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser.Sections;
import com.brivirel.myclockfree.view.wordy.WordyWordItem;
import com.brivirel.myclockfree.view.wordy.WordyWordLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Word clock face: a grid of words where those that tell the time ("IT IS TWENTY MINUTES TO
 * FOUR") are lit. Word bitmaps are scaled to the row height in updateSizes; the lit ones are
 * tinted white with a glow, and in a widget coloured with the clock colour.
 */
public class WordyClock extends ClockView {

    /**
     * Eight rows of sections in reading order. updateSizes sizes every row from this table and
     * drawWords draws them top to bottom, so a section left out here is never drawn.
     */
    private static final Sections[][] ROWS = {
            {Sections.IT_IS, Sections.HALF, Sections.TEN_WORD},
            {Sections.QUARTER, Sections.TWENTY},
            {Sections.FIVE_WORD, Sections.MINUTES, Sections.TO},
            {Sections.PAST, Sections.ONE, Sections.THREE},
            {Sections.TWO, Sections.FOUR, Sections.FIVE},
            {Sections.SIX, Sections.SEVEN, Sections.EIGHT},
            {Sections.NINE, Sections.TEN, Sections.ELEVEN},
            {Sections.TWELVE, Sections.OCLOCK}
    };
    // Space between rows, in row heights
    private static final float ROW_GAP = 0.5f;

    /**
     * The chooser holds the sections lit for the last time passed to updateTime. words and
     * litWords map each section to its plain and tinted bitmap at the current row height.
     */
    private final WordyClockChooser chooser = new WordyClockChooser();
    private WordyBitmaps wordyBitmaps;
    private final HashMap<Sections, Bitmap> words = new HashMap<>();
    private final HashMap<Sections, Bitmap> litWords = new HashMap<>();
    private final ArrayList<WordyWordLayout> rows = new ArrayList<>();
    private Bitmap alarmIcon;
    private Paint litPaint;
    private Paint textPaint;
    private int rowHeight;
    private int top;
    private int alarmTextY;

    public WordyClock(Context context) {
        super(context);
        init();
    }

    public WordyClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Drawing waits (drawEnabled is the "busy" flag) until updateSizes has scaled the bitmaps.
     */
    private void init() {
        setDrawEnabled(true);
        wordyBitmaps = new WordyBitmaps();
        // These are copies of the base paint, so the filter on lit words and the alarm text
        // settings leave the paint of plain words untouched.
        litPaint = new Paint(paint);
        textPaint = new Paint(paint);
        textPaint.setTypeface(FontManager.getInstance().regularFont);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Sums the width-to-height ratios of the row's unscaled section bitmaps, giving the row's
     * width measured in row heights, gaps excluded.
     */
    private float rowRatio(Sections[] row) {
        float ratio = 0;
        for (Sections section : row) {
            Bitmap b = WordyBitmaps.sectionBitmaps.get(section);
            ratio += (float) b.getWidth() / b.getHeight();
        }
        return ratio;
    }

    /**
     * Frees each bitmap in the map and empties it, so the old size's bitmaps are released before
     * new ones replace them.
     */
    private void recycle(HashMap<Sections, Bitmap> map) {
        for (Bitmap b : map.values()) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        map.clear();
    }

    /**
     * The grid fills 90% of the view (a widget keeps the bottom 15% for the next alarm). The row
     * height is the largest at which all rows fit in height and the widest row fits in width.
     */
    @Override
    protected void updateSizes() {
        if (componentHeight == 0 || componentWidth == 0) {
            return;
        }
        // Blocks drawClock while the maps are emptied and refilled; it is cleared again at the
        // end.
        setDrawEnabled(true);
        int areaWidth = (int) (componentWidth * 0.9f);
        int areaHeight = (int) (componentHeight * (isWidget ? 0.75f : 0.9f));
        float maxRatio = 0;
        for (Sections[] row : ROWS) {
            maxRatio = Math.max(maxRatio, rowRatio(row));
        }
        // Eight rows plus seven half-row gaps make 11.5 row heights. For a 1000x1000 view that is
        // not a widget, the height limit is 900 / 11.5 = 78.26. With a widest row ratio of 6, the
        // width limit is 900 / 6 = 150, so rowHeight is 78.
        float rowsInHeight = ROWS.length + (ROWS.length - 1) * ROW_GAP;
        rowHeight = (int) Math.min(areaHeight / rowsInHeight, areaWidth / maxRatio);
        // Keeps the scaling height positive for a very small view.
        if (rowHeight < 1) {
            rowHeight = 1;
        }
        // A widget starts 5% from the top; otherwise the grid is centred, for example (1000 - 78 *
        // 11.5) / 2 = 51.
        top = (int) ((isWidget ? componentHeight * 0.05f : (componentHeight - rowHeight * rowsInHeight) / 2));

        recycle(words);
        recycle(litWords);
        rows.clear();
        for (Sections[] row : ROWS) {
            for (Sections section : row) {
                words.put(section, wordyBitmaps.getScaledBitmap(section, rowHeight));
            }
        }
        for (Sections[] row : ROWS) {
            ArrayList<WordyWordItem> items = new ArrayList<>();
            for (Sections section : row) {
                // Each item is built from the scaled plain bitmaps, and its tinted bitmap is
                // stored for the lit state.
                WordyWordItem item = new WordyWordItem(section, words);
                items.add(item);
                litWords.put(section, item.getTintedBitmap(words));
            }
            rows.add(new WordyWordLayout(items, words));
        }

        if (alarmIcon != null && !alarmIcon.isRecycled()) {
            alarmIcon.recycle();
        }
        // The alarm icon height and the alarm text size are both 8% of the view height, and the
        // text baseline sits at 95%.
        int alarmSize = (int) (componentHeight * 0.08f);
        alarmIcon = wordyBitmaps.getScaledBitmap(Sections.NEXT_ALARM_ICO, Math.max(alarmSize, 1));
        textPaint.setTextSize(alarmSize);
        alarmTextY = (int) (componentHeight * 0.95f);
        setDrawEnabled(false);
    }

    @Override
    public void setClockColor(int newClockColor) {
        super.setClockColor(newClockColor);
        // Only a widget with a non-white clock colour multiplies lit words by that colour;
        // otherwise the filter is removed.
        litPaint.setColorFilter(isWidget && clockColor != Color.WHITE
                ? new PorterDuffColorFilter(clockColor, PorterDuff.Mode.MULTIPLY) : null);
        textPaint.setColor(clockColor);
    }

    private void drawWords(Canvas canvas) {
        int y = top;
        for (WordyWordLayout row : rows) {
            // The row width is the sum of its items' getWidth2 values, and the row is centred.
            // getPosition is the percentage of that width where each word's centre falls.
            int rowWidth = 0;
            for (int i = 0; i < row.getCount(); i++) {
                rowWidth += row.getItem(i).getWidth2();
            }
            float left = componentWidth / 2f - rowWidth / 2f;
            for (int i = 0; i < row.getCount(); i++) {
                WordyWordItem item = row.getItem(i);
                boolean lit = chooser.isSectionSet(item.section);
                Bitmap bitmap = (lit ? litWords : words).get(item.section);
                if (bitmap != null) {
                    float x = left + rowWidth * item.getPosition() / 100f - bitmap.getWidth() / 2f;
                    canvas.drawBitmap(bitmap, x, y, lit ? litPaint : paint);
                }
            }
            // The next row starts 1.5 row heights lower, truncated to int, for example 117 pixels
            // for a row height of 78.
            y += rowHeight * (1 + ROW_GAP);
        }
    }

    private void drawAlarm(Canvas canvas) {
        if (isWidget && showAlarm && nextAlarm != null && alarmIcon != null) {
            // The text is centred 0.6 icon widths right of the middle, and the icon ends 0.2 icon
            // widths left of the text with its bottom on the baseline. For example, with width
            // 1000, an 80-pixel icon and text 200 wide, the text spans 448 to 648 and the icon 352
            // to 432.
            String text = nextAlarm.getTimeText();
            float textWidth = textPaint.measureText(text);
            float x = componentWidth / 2f + alarmIcon.getWidth() * 0.6f;
            canvas.drawText(text, x, alarmTextY, textPaint);
            canvas.drawBitmap(alarmIcon, x - textWidth / 2f - alarmIcon.getWidth() * 1.2f,
                    alarmTextY - alarmIcon.getHeight(), paint);
        }
    }

    @Override
    public void drawClock(Canvas canvas) {
        if (isDrawEnabled()) return;
        // The chooser is set to the view's current time before drawing, so the lit set matches
        // this frame.
        calendar.setTimeInMillis(time.toMillis(true));
        chooser.updateTime(calendar);
        if (isWidget) {
            // A widget gets a black backing with backgroundAlpha opacity; otherwise this method
            // does not clear the canvas.
            canvas.drawColor(Color.argb(backgroundAlpha, 0, 0, 0));
        }
        drawWords(canvas);
        drawAlarm(canvas);
    }

    @Override
    public void setIsWidget(boolean isWidget) {
        super.setIsWidget(isWidget);
        // Widget mode changes the grid area, the top offset and the alarm layout, so the sizes are
        // rebuilt; with no size yet, this returns at once.
        updateSizes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same drawClock that ClockDrawThread calls on its surface canvas also serves a normal
        // view draw.
        drawClock(canvas);
    }
}
