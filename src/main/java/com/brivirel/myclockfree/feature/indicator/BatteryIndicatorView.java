/*
 * Compound view that inflates a battery layout and shows one text line with the battery percentage
 * and, while charging, a charging suffix. A battery receiver wrapping a BatteryStateHandler for
 * this view is registered when the view is attached or made visible, and unregistered when it is
 * detached or hidden. Each registration first reads the current level and status directly, so the
 * text is right before any broadcast arrives. The level and charging flag are kept in fields and
 * rendered again whenever either of them, or the text colour, changes.
 */
package com.brivirel.myclockfree.feature.indicator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclockfree.LayoutIds;
import com.brivirel.myclockfree.StringIds;
import com.brivirel.myclockfree.ViewIds;
import com.brivirel.myclockfree.feature.interactio.BatteryStateListener;
import com.brivirel.myclockfree.feature.interactio.PowerStateInteractionManager;
import com.brivirel.myclockfree.feature.interactio.PowerStateInteractionManager.BatteryLevelChangeReceiver;
import com.brivirel.myclockfree.utils.Logger;

public class BatteryIndicatorView extends RelativeLayout {

    private static final String TAG = BatteryIndicatorView.class.getSimpleName();
    
    private Context context;
    
    private TextView levelView;
    private int textColor = Color.WHITE;
    
    private boolean charging;
    private float batteryLevel;
    
    private BatteryStateListener listener = new BatteryStateHandler(this);
    private BatteryLevelChangeReceiver batteryReceiver = new BatteryLevelChangeReceiver(listener);

    public BatteryIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public BatteryIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryIndicatorView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Views are inflated only on the first attach; later attaches reuse levelView.
        if (levelView == null) {
            setupViews();
        }
        registerReceiver();
    }
    
    private void registerReceiver() {
        updateBatteryState();
        
        try {
            context.registerReceiver(batteryReceiver, BatteryLevelChangeReceiver.createIntentFilter());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }
    
    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example when the view is hidden and then detached. The catch logs it.
            context.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void setupViews() {
        addView(inflate(getContext(), LayoutIds.battery_indicator, null));

        levelView = (TextView) findViewById(ViewIds.battery_level);
        // Applies the stored colour and also renders the stored level, so values set before
        // inflation appear now.
        updateTextColor();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTextColor();
    }

    private void updateTextColor() {
        if (levelView != null) {
            levelView.setTextColor(textColor);
        }
        
        updateLevelText();
    }

    private void updateLevelText() {
        if(levelView != null) {
            // Example: level 57.6 while not charging gives the title, a space and "58%", because
            // "%.0f" rounds to a whole percent.
            StringBuilder sb = new StringBuilder(getContext().getString(StringIds.battery_indicator_title) + " ");
            sb.append(String.format("%.0f", batteryLevel) + "%");
            if(charging) {
                sb.append(", ").append(getContext().getString(StringIds.battery_indicator_charging));
            }
            levelView.setText(sb.toString());
        }
    }

    public void updateBatteryState() {
        setBatteryLevel(BatteryLevelChangeReceiver.getBatteryLevel(context, null));
        setIsBatterуCharging(PowerStateInteractionManager.getBatteryStatusIntent(context));
    }
    
    private void setIsBatterуCharging(Intent psIntent) {
        // Only an EXTRA_STATUS equal to BATTERY_STATUS_CHARGING counts. A full or discharging
        // battery, a missing extra read as unknown, or a null intent all give false.
        boolean charging = true;

        if(psIntent != null) {
            int status = psIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            if(status != BatteryManager.BATTERY_STATUS_CHARGING) {
                charging = false;
            }
        }
        else {
            charging = false;
        }
        
        setIsBatterуCharging(charging);
    }
    
    private void setIsBatterуCharging(boolean charging) {
        this.charging = charging;
        updateLevelText();
    }
    
    
    /**
     * Package-private so other code in this package can push a new level, which is re-rendered at
     * once.
     */
    final void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
        updateLevelText();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        // INVISIBLE and GONE both stop listening, while VISIBLE refreshes the state and registers
        // again.
        if (visibility == View.VISIBLE) {
            registerReceiver();
        }
        else {
            unregisterReceiver();
        }
    }
}
