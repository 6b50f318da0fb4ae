/*
 * Shows an upgrade promotion strip at the top of the Alarms and Settings screens of the free app,
 * and shows an empty view once the app is upgraded. onCreateView picks the screen kind from the
 * hosting activity, inflates a promo layout chosen by screen and orientation, and binds the
 * sections and the upgrade button. updateBannerWidths then splits the banner image's width between
 * the sections by fixed percentages. It runs on each resume and on each LayoutChangedEvent, and
 * the fragment stays registered with the default EventBus only between onResume and onPause.
 */
package com.brivirel.myclockfree.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.AlarmsActivity;
import com.brivirel.myclockfree.activity.SettingsActivity;
import com.brivirel.myclockfree.events.LayoutChangedEvent;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.UpgradeHelper;

import de.greenrobot.event.EventBus;

public class UpgradeBannerFragment extends Fragment {

	/**
	 * Bound in onCreateView only for the alarms or settings banner, so they stay null when
	 * upgraded or on any other host.
	 */
	private LinearLayout					alarmSection, descSection, upgradeSection;
	private ImageView						bannerImage;
	private TextView						alarmClockLabel;
	private TextView						deskLine1, deskLine2, deskLine3;
	private Button							upgradeButton;

	/**
	 * Stays null when the app is upgraded, which makes updateBannerWidths return at once.
	 */
	private BannerType						bannerType;

	/** The screen the banner is shown on. */
	enum BannerType {
		BANNER_NONE, BANNER_ALARMS, BANNER_SETTINGS
	}

	// Splits the banner image width between the sections by percentage.
	public void updateBannerWidths() {
		if (bannerType == null || bannerType == BannerType.BANNER_NONE || bannerImage == null)
			return;

		// Before the image is laid out, getWidth is 0 and every section gets width 0 until a later
		// LayoutChangedEvent recomputes it.
		int bannerWidth = bannerImage.getWidth();

		// Landscape shares one layout for both screens, split 23/46/31 percent; a 1080 px image
		// gives 248, 496 and 334, as the int casts drop the fractions.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			alarmSection.getLayoutParams().width = (int) ((bannerWidth / 100.0f) * 23.0f);
			descSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 46.0f));
			upgradeSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 31.0f));
		}
		else {
			switch (bannerType) {
				case BANNER_SETTINGS:
					// Portrait settings split is 18/43/39 percent of the image width.
					alarmSection.getLayoutParams().width = (int) ((bannerWidth / 100.0f) * 18.0f);
					descSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 43.0f));
					upgradeSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 39.0f));
					break;
				case BANNER_ALARMS:
					// The portrait alarms layout sizes only the description and upgrade sections,
					// 60/40; the alarm section keeps its width from the layout.
					descSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 60.0f));
					upgradeSection.getLayoutParams().width = ((int) ((bannerWidth / 100.0f) * 40.0f));
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View bannerView;

		// An upgraded app gets an empty view with no fields bound and no bannerType set.
		if (com.brivirel.myclockfree.AppState.isUpgraded()) {
			bannerView = inflater.inflate(R.layout.empty_fragment, null);
		}
		else {
			bannerView = (RelativeLayout) inflater.inflate(R.layout.upgrade_banner, container, false);
			final Activity activity = getActivity();

			// The banner kind comes from the hosting activity's class, not from arguments, so the
			// same fragment adapts to whichever screen adds it.
			bannerType = activity instanceof AlarmsActivity ? BannerType.BANNER_ALARMS : activity instanceof SettingsActivity ? BannerType.BANNER_SETTINGS
					: BannerType.BANNER_NONE;
			if (bannerType == BannerType.BANNER_NONE) {
				// An unknown host clears the parent container, leaving nothing shown there.
				container.removeAllViews();
			}
			else {
				int bannerLayoutId = 0;

				// The layout id decides which section ids exist, and the findViewById calls below
				// depend on it.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					bannerLayoutId = R.layout.banner_promo_land;
				}
				else {
					switch (bannerType) {
						case BANNER_SETTINGS:
							bannerLayoutId = R.layout.banner_promo_port_settings;
							break;
						case BANNER_ALARMS:
							bannerLayoutId = R.layout.banner_promo_port_alarms;
							break;
					}
				}

				if (bannerLayoutId == 0)
					container.removeAllViews();
				else
					((RelativeLayout) bannerView).addView(inflater.inflate(bannerLayoutId, (RelativeLayout) bannerView, false));

				alarmSection = (LinearLayout) bannerView.findViewById(R.id.my_alarm_section);
				descSection = (LinearLayout) bannerView.findViewById(R.id.desc_section);
				upgradeSection = (LinearLayout) bannerView.findViewById(R.id.btn_upgrade_section);
				bannerImage = (ImageView) bannerView.findViewById(R.id.banner_img);
				alarmClockLabel = (TextView) bannerView.findViewById(R.id.my_alarm_clock_label);
				// Each text view and the button get the shared regular typeface from FontManager.
				alarmClockLabel.setTypeface(FontManager.getInstance().regularFont);
				deskLine1 = (TextView) bannerView.findViewById(R.id.desk_line_1);
				deskLine1.setTypeface(FontManager.getInstance().regularFont);
				deskLine2 = (TextView) bannerView.findViewById(R.id.desk_line_2);
				deskLine2.setTypeface(FontManager.getInstance().regularFont);
				deskLine3 = (TextView) bannerView.findViewById(R.id.desk_line_3);
				deskLine3.setTypeface(FontManager.getInstance().regularFont);
				upgradeButton = (Button) bannerView.findViewById(R.id.btn_upgrade);
				upgradeButton.setTypeface(FontManager.getInstance().regularFont);

				upgradeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the activity captured when the view was created.
						UpgradeHelper.startUpgrade(activity);
					}
				});
			}
		}

		return bannerView;
	}

	/**
	 * EventBus delivers this on the main thread because of the method name, so the layout params
	 * can be changed here.
	 */
	public void onEventMainThread(LayoutChangedEvent event) {
		updateBannerWidths();
	}

	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onResume() {
		super.onResume();
		// Widths are recomputed before registering, so an event that arrives afterwards recomputes
		// them again from the current image width.
		updateBannerWidths();
		EventBus.getDefault().register(this);
	}
}
