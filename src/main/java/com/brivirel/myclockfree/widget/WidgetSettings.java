package com.brivirel.myclockfree.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The settings of one widget under the names of the legacy settings screen. They live in the
 * same file as WidgetConfig2 ("widget-config-<id>"), so both screens and all providers read the
 * same values.
 */
public class WidgetSettings extends WidgetConfig2 {

    private final Context context;
    private final int appWidgetId;
    private final SharedPreferences preferences;
    /** The values the placed widget was last redrawn with. */
    private Map<String, ?> pushed;

    public WidgetSettings(Context context, int appWidgetId) {
        super(context, appWidgetId);
        this.context = context;
        this.appWidgetId = appWidgetId;
        preferences = context.getSharedPreferences("widget-config-" + appWidgetId, Context.MODE_PRIVATE);
    }

    /**
     * The getters read the file on every call, so there is nothing to read ahead.
     */
    public WidgetSettings load(Context context) {
        return this;
    }

    public void setAlpha(int alpha) {
        setAlphaOpacity(alpha);
    }

    /**
     * @return the colour as the legacy screen stores it (RGB without alpha), or -1 when none was
     * chosen
     */
    public int getColor() {
        return preferences.getInt("SHOW_COLOR", -1);
    }

    /**
     * Once the settings changed, the placed widget redraws with them: its provider, made as
     * WidgetUpdateService makes them, updates this widget id. The settings screen reports a change
     * each second, so the widget redraws only when the stored values differ from its last redraw.
     */
    public void setChanged(boolean changed) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        Map<String, ?> values = preferences.getAll();
        if (changed && info != null && !values.equals(pushed)) {
            pushed = values;
            try {
                ((AppWidgetProvider) Class.forName(info.provider.getClassName()).getConstructor().newInstance())
                        .onUpdate(context, manager, new int[] { appWidgetId });
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
