/*
 * A custom action bar that gets its child views from XML and wires them up once inflation
 * finishes. Its constructors only call the superclass; onFinishInflate calls initViews, which
 * finds the children, makes the back button call the activity's onBackPressed, and fills the back
 * icon and title from the hosting activity. The public setters need initViews to have run, and in
 * the layout editor it returns early, so they are meant for use at run time only.
 */
package com.brivirel.myclockfree.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;

public class ActionBarCustom extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String	TAG				= ActionBarCustom.class.getSimpleName();
	
	private LinearLayout			backButton;
	private ImageView				backIcon1;
	private ImageView				backIcon2;
	private LinearLayout			buttonsFrame;
	private LinearLayout			titlePanel;
	private ImageView				titleIcon;
	private TextView				titleText;
	private FrameLayout				progressBarContainer;

	/**
	 * @see android.view.View#View(Context)
	 */
	public ActionBarCustom(Context context) {
		super(context);
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet)
	 */
	public ActionBarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet, int)
	 */
	@SuppressLint("NewApi")
	public ActionBarCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		// In the layout editor the children are not looked up, and the fields stay null.
		if (isInEditMode()) {
			return;
		}
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    ((Activity) v.getContext()).onBackPressed();
                } catch (Exception e) {
                    // Ignored.
                }
			}
		});
		backIcon1 = (ImageView) findViewById(R.id.back_icon1);
		backIcon2 = (ImageView) findViewById(R.id.back_icon2);
		// The activity icon goes into backIcon2, so it must be bound before this call.
		setIconFromActivity();
		buttonsFrame = (LinearLayout) findViewById(R.id.ll_buttons_frame);
		titlePanel = (LinearLayout) findViewById(R.id.title_panel);
		titleIcon = (ImageView) findViewById(R.id.title_icon);
		titleText = (TextView) findViewById(R.id.txt_title);
		// The title comes from the activity's title at inflation time; later changes to that title
		// are not copied.
		setTitleFromActivity();
		progressBarContainer = (FrameLayout) findViewById(R.id.progressbar_container);
	}

	private void setTitleFromActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			titleText.setText(((Activity) context).getTitle());
		}
	}

	
	private void setIconFromActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			try {
				// The icon is looked up in the PackageManager from the activity's component name;
				// if it is not found, the stack trace is printed and the default image stays.
				Drawable activityIcon = context.getPackageManager().getActivityIcon(((Activity) context).getComponentName());
				backIcon2.setImageDrawable(activityIcon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children only exist once inflation has finished, which is why the lookup happens
		// here and not in the constructors.
		initViews();
	}
	
	public void setBackPanelVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setTitleGravity(int gravity) {
		titleText.setGravity(gravity);
	}

	public void setIcon(int iconResId) {
		titleIcon.setImageResource(iconResId);
	}
}
