package com.brivirel.myclockfree.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The settings of one widget under the names of the legacy settings screen. They live in the
 * same file as WidgetConfig2 ("widget-config-<id>"), so both screens and all providers read the
 * same values.
 */
public class WidgetSettings extends WidgetConfig2 {

    private final Context context;
    private final int appWidgetId;
    private final SharedPreferences preferences;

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
     * Once the settings changed, the placed widget redraws with them.
     */
    public void setChanged(boolean changed) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (changed && info != null) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId }));
        }
    }
}
