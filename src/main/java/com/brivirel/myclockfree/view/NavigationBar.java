/*
 * A navigation header that inflates its own nav_bar layout and exposes setters for its icon,
 * title, title size and click handling. Each constructor inflates and binds immediately, so the
 * setters work right after construction. The context must be an Activity, because its layout
 * inflater is used.
 */
package com.brivirel.myclockfree.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;

public class NavigationBar extends RelativeLayout {

    private ImageView backButton;
    private ImageView panelIcon;
    private TextView panelText;
    private RelativeLayout clickSurface;

    public NavigationBar(Context context) {
        super(context);
        inflateLayout();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        // Any other context, such as a plain application context, fails this cast.
        Activity activity = (Activity) getContext();

        LayoutInflater layInf = activity.getLayoutInflater();
        // Passing true attaches the inflated children directly under this RelativeLayout.
        layInf.inflate(R.layout.nav_bar, this, true);

        bindViews();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.btnBack);
        panelIcon = (ImageView) findViewById(R.id.panelIco);
        panelText = (TextView) findViewById(R.id.panelText);
        clickSurface = (RelativeLayout) findViewById(R.id.clickSurface);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        // Clicks go to the whole clickSurface, not to the back button image alone.
        clickSurface.setOnClickListener(listener);
    }

    public void setIcon(int iconRes) {
        setIcon(getContext().getResources().getDrawable(iconRes));
    }

    public void setIcon(Drawable icon) {
        panelIcon.setImageDrawable(icon);
    }

    public void setTitle(int titleRes) {
        setTitle(getContext().getResources().getString(titleRes));
    }

    public void setTitle(String title) {
        panelText.setText(title);
    }

    public void setTitleSize(int unit) {
        // The int is passed to setTextSize(float), which reads it as a size in scaled pixels, not
        // as a unit.
        panelText.setTextSize(unit);
    }
}
