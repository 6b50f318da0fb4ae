/*
 * Binds the main screen's footer, indicator, weather and overlay views from the activity, and
 * keeps them in step with alarm controller callbacks, EventBus events and calls from the activity.
 * One overlay container hosts the alarm buttons, countdown, flashlight and guide fragments under
 * one shared tag. showOverFragment removes whatever fragment holds that tag before putting in the
 * new one. A frozen flag, set while an alarm is present, hides the footer and buttons and keeps
 * the next-alarm text empty until unFreezeUI clears it. The constructor registers with EventBus
 * and AlarmController, and release undoes both registrations.
 */
package com.brivirel.myclockfree.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.events.AlarmStartedEvent;
import com.brivirel.myclockfree.events.IntPair;
import com.brivirel.myclockfree.events.LocationHolder;
import com.brivirel.myclockfree.fragments.AlarmButtonsFragment;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.CountdownFragment;
import com.brivirel.myclockfree.fragments.FlashLightFragment;
import com.brivirel.myclockfree.fragments.GuideFragment;
import com.brivirel.myclockfree.fragments.TimersFragment;
import com.brivirel.myclockfree.fragments.UiFragment;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppStateUtils;
import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.ClockSkins;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MainScreenUiController implements AlarmController.AlarmListener {

	/**
	 * Pairs a drawable id with its tinted bitmap, so the subscriber in applyTheme can route each
	 * emitted bitmap to the matching button.
	 */
	private class IconEntry {
		public IconEntry(int src, Bitmap bitmap) {
			iconRes = src;
			icon = bitmap;
		}

		final int iconRes;
		final Bitmap icon;
	}

	private final MainActivity activity;
	private final AppSettings settings;
	// Views
	// Footer
	public final RelativeLayout footerPanel;
	public final ImageButton alarmsButton, timerButton, settingsButton;
	public final RelativeLayout infoContainer;
	public final ImageButton infoButton;
	public final TextView batteryText;
	
	// Indicators
	public final TextView nextAlarmText, timeLeftText;
	
	// Info
	public final RelativeLayout adsSection;
	private final ImageView badgeIcon;
	private final LinearLayout buttonsContainer;
	private final ViewGroup weatherContainer;
	// Overlay
	public final ViewGroup overlayContainer;

	// Fragments
	private GuideFragment timerFragment;
	private AlarmButtonsFragment alarmFragment;
	private CountdownFragment stopwatchFragment;
	private FlashLightFragment bedtimeFragment;

	/**
	 * The alarm shown in the overlay. A non-null value blanks the next-alarm text, lets dismiss
	 * freeze the UI and can hide the battery text in portrait.
	 */
	private PreAlarmAlarm alarm;

	/**
	 * Set by freezeUI and cleared only by unFreezeUI. While true, animateButtons does nothing and
	 * updateNextAlarm leaves the text empty.
	 */
	private boolean frozen = false;

	public MainScreenUiController(final MainActivity activity, final AppSettings settings) {
		this.activity = activity;
		this.settings = settings;

		// Init views
		buttonsContainer = (LinearLayout)findView(R.id.tBtnsContainer);
		footerPanel = (RelativeLayout) findView(R.id.panelFooter);
		alarmsButton = (ImageButton) findView(R.id.openAlarmsButton);
		timerButton = (ImageButton) findView(R.id.openTimerButton);
		settingsButton = (ImageButton) findView(R.id.btnSettings);
		infoContainer = (RelativeLayout) findView(R.id.infoBtnContainer);
		infoButton = (ImageButton) findView(R.id.btnInfo);
		batteryText = (TextView) findView(R.id.batteryText);
		nextAlarmText = (TextView) findView(R.id.nextAlarm);
		timeLeftText = (TextView) findView(R.id.textTimeLeft);
		adsSection = (RelativeLayout) findView(R.id.ads_section);
		badgeIcon = (ImageView)findView(R.id.badge_icon);

		// weather
		weatherContainer = (ViewGroup) findView(R.id.weatherContainer);

		// over page
		overlayContainer = (ViewGroup) findView(R.id.overlayFragmentArea);

		// Each fragment is created once and reused for every show and hide. setController returns
		// the fragment itself, which is cast back to its own type.
		timerFragment = (GuideFragment) new GuideFragment().setController(this);
		alarmFragment = (AlarmButtonsFragment) new AlarmButtonsFragment()
				.setController(this);
		// The weather area is hidden only when the alarm fragment is visible, snooze is shown and
		// the screen is not landscape. For example, snoozing in portrait hides it, while snoozing
		// in landscape leaves it visible.
		alarmFragment.setListener(new AlarmButtonsFragment.StateListener() {
			@Override
			public void onStateChanged(final boolean snooze) {
				if (alarmFragment.isVisible()) {
					weatherContainer
							.setVisibility(snooze
									&& ClockApplication.getAppResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? View.GONE
									: View.VISIBLE);
				} else {
					weatherContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		stopwatchFragment = (CountdownFragment) new CountdownFragment().setController(this);
		bedtimeFragment = (FlashLightFragment)new FlashLightFragment().setController(this);

		// Ad-free users get an empty, zero-height ad section; updateAdsSection can later restore
		// the banner height.
		if (ClockApplication.getInstance().isAdFree()) {
			adsSection.removeAllViews();
			adsSection.getLayoutParams().height = 0;
		}

		// Needed for the onEventMainThread handlers below to receive events; release unregisters.
		EventBus.getDefault().register(this);

		// Setup views
		touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Shows a press effect: a black filter with alpha 180 on down or move, and alpha 0
				// (no tint) on any other action. The event is then passed to the view's own
				// handler so clicks still fire, and returning true consumes it.
				int a = (event.getAction() == MotionEvent.ACTION_DOWN || event
						.getAction() == MotionEvent.ACTION_MOVE) ? 180 : 0;
				((ImageButton) v).setColorFilter(Color.argb(a, 0, 0, 0));
				v.onTouchEvent(event);
				return true;
			}
		};
		alarmsButton.setOnTouchListener(touchListener);
		timerButton.setOnTouchListener(touchListener);
		settingsButton.setOnTouchListener(touchListener);
		infoButton.setOnTouchListener(touchListener);

		// Same press effect for the text indicators, using half opacity instead of a colour
		// filter.
		nextAlarmText.setOnTouchListener((v, event) -> {
			v.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE ? .5f : 1f);
			v.onTouchEvent(event);
			return true;
		});

		timeLeftText.setOnTouchListener((v, event) -> {
			v.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE ? .5f : 1f);
			v.onTouchEvent(event);
			return true;
		});

		// The class simple name is the key; release unregisters with the same key.
		AlarmController.getInstance().registerListener(MainScreenUiController.class.getSimpleName(), this);
	}

    @SuppressWarnings("unchecked")
	private <T extends View> T findView( int id ) {
        return (T) activity.findViewById(id);
    }

	public void collapseAdsSection() {
		adsSection.getLayoutParams().height = 0;
	}

	public void setAlarmPage(final int page) {
		alarmFragment.onProgress(page);
	}

	/**
	 * Finds the current overlay fragment by TAG_OVER. A UiFragment dismisses itself; any other
	 * fragment is removed in its own transaction. The new fragment then replaces the container
	 * under the same tag. commitAllowingStateLoss lets this run after the activity state is saved
	 * without throwing.
	 */
	public void showOverFragment(final Fragment fragment) {
		AppLog.logDebug(TAG_OVER, "showOverFragment: " + fragment.getClass().getSimpleName());
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager != null) {
			final BaseFragment current = getOverFragment();
			// hide
			if (current != null) {
				if ((Object) current instanceof UiFragment) {
					((UiFragment) (Object) current).dismiss();
				} else {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.remove(current);
					ft.commit();
				}
			}
			fragmentManager.beginTransaction().replace(overlayContainer.getId(), fragment, TAG_OVER).commitAllowingStateLoss();
		}
	}

	private static final String TAG_OVER = "OVER_STACK";

	/**
	 * Does nothing when frozen or when anim is null. Settings always animates. The alarms button
	 * stays visible without animation while a near alarm is cached, and the timer button does the
	 * same while either timer service runs.
	 */
	public void animateButtons(final AlphaAnimation anim) {
		if (!frozen) {
			if (null != anim) {
				if (AlarmController.getInstance().getCachedNearAlarm() == null) {
					nextAlarmText.setText("");
				}
				settingsButton.startAnimation(anim);
				if (AlarmController.getInstance().getCachedNearAlarm() != null) {
					alarmsButton.clearAnimation();
					alarmsButton.setVisibility(View.VISIBLE);
				} else {
					alarmsButton.startAnimation(anim);
				}
				if ((activity.timerService != null && activity.timerService.isRunning())
						|| (activity.sleepTimerService != null && activity.sleepTimerService
								.isRunning())) {
					timerButton.clearAnimation();
					timerButton.setVisibility(View.VISIBLE);
				} else {
					timerButton.startAnimation(anim);
				}
			}
		}
	}

	@Override
	public void onAlarmSet(final PreAlarmAlarm a) {
		refreshNextAlarm();
	}

	/**
	 * Restores the banner height from resources, unless the user is ad-free.
	 */
	public void updateAdsSection() {
		if (!ClockApplication.getInstance().isAdFree()) {
			adsSection.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.ads_banner_height);
		} else {
			collapseAdsSection();
		}
	}

	@Override
	public void onAlarmRemoved(final PreAlarmAlarm a) {
		// Passing null blanks the next-alarm text.
		updateNextAlarm(null);
	}

	public void showBadge() {
		badgeIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the alarm, then refreshAlarm shows, updates or dismisses the overlay for it.
	 */
	public void setAlarm(final PreAlarmAlarm a) {
		alarm = a;
		refreshAlarm();
	}

	public void hideBadge() {
		badgeIcon.setVisibility(View.GONE);
	}

	/**
	 * Shows the alarm buttons as a preview with interactive dismiss and without the snooze or
	 * dismiss callbacks set in refreshAlarm. A null alarm only dismisses the fragment.
	 */
	public void showFakeAlarm(PreAlarmAlarm a) {
		if (a == null) {
			alarmFragment.dismiss();
		} else {
			alarmFragment.dismiss();
			overlayContainer.setVisibility(View.VISIBLE);
			showOverFragment(alarmFragment.setAlarm(a).setInteractiveDismiss(true));
			AppLog.logDebug(TAG_ALARM, "FAKE SHOW");
		}
	}

	/**
	 * Call when the screen goes away, so the controller and bus stop calling into released views.
	 */
	public void release() {
		alarmFragment.clearListener();
		AlarmController.getInstance().unregisterListener(MainScreenUiController.class.getSimpleName());
		EventBus.getDefault().unregister(this);
	}

	private static final String TAG_ALARM = "ALARM_BTN";

	/**
	 * Text appears only when the UI is not frozen, no alarm is held, a is non-null and the
	 * show-next-alarm setting is on. Every other case leaves it empty.
	 */
	public void updateNextAlarm(final PreAlarmAlarm a) {
		nextAlarmText.setText("");
		if (!frozen && alarm == null) {
			if (a != null && settings.isShowNextAlarm()) {
				nextAlarmText.setText(a.getDisplayDateTime());
			} else {
				nextAlarmText.setText("");
			}
		} else {
			nextAlarmText.setText("");
		}
	}

	private static final String TAG = "UIC_LOG";

	/**
	 * Uses INVISIBLE, not GONE, so the footer and buttons keep their layout space. Weather follows
	 * the same snooze and orientation rule as the state listener.
	 */
	public void freezeUI() {
		AppLog.logDebug(TAG, "freezeUI");
		frozen = true;
		footerPanel.setVisibility(View.INVISIBLE);
		buttonsContainer.setVisibility(View.INVISIBLE);
		if (alarmFragment.isShowing()) {
			weatherContainer.setVisibility(alarmFragment.isSnoozeShown()
							&& ClockApplication.getAppResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
							? View.GONE : View.VISIBLE);
		} else {
			weatherContainer.setVisibility(View.VISIBLE);
		}
	}

	public void unFreezeUI() {
		// While AlarmButtonsFragment.resumed3 is true this does nothing, and the UI stays frozen.
		if (!AlarmButtonsFragment.resumed3) {
			AppLog.logDebug(TAG, "unFreezeUI");
			frozen = false;
			footerPanel.setVisibility(View.VISIBLE);
			buttonsContainer.setVisibility(View.VISIBLE);
			weatherContainer.setVisibility(View.VISIBLE);
			refreshNextAlarm();
		}
	}

	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * The alarm overlay refreshed: while an alarm is on, the footer and buttons step aside.
	 */
	public void dismiss() {
		// Only freezes; a null alarm leaves the frozen state unchanged.
		if (alarm != null) {
			freezeUI();
		}
	}

	public void updateUi() {
		updateBatteryText();
		refreshNextAlarm();
	}

	/**
	 * If unFreezeUI was skipped because of resumed3, this refresh still runs, but updateNextAlarm
	 * keeps the text empty because the UI is still frozen.
	 */
	public void onAlarmSetDone() {
		unFreezeUI();
		refreshNextAlarm();
	}

	/**
	 * Takes one colour from the current clock skin config. It decodes and tints three icons into
	 * IconEntry items, colours the text indicators and sets battery padding. It ends by reloading
	 * the timer icon.
	 */
	public void applyTheme() {

		ClockSkins.getInstance();
		final int color = ClockSkins.getSkinColor(ClockApplication.getSharedStorage().getClockConfig());

		Observable.create((ObservableOnSubscribe<Object>) emitter -> {
			// tinted alarm
			emitter.onNext(new IconEntry(R.drawable.preference_alarm, BitmapEffects.makeMutableTinted(BitmapFactory.decodeResource(activity.getResources(), R.drawable.preference_alarm), color)));

			// tinted settings
			emitter.onNext(new IconEntry(R.drawable.preference_settings, BitmapEffects.makeMutableTinted(BitmapFactory.decodeResource(activity.getResources(), R.drawable.preference_settings), color)));

			// tinted info
			emitter.onNext(new IconEntry(R.drawable.icon_help, BitmapEffects.makeMutableTinted(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_help), color)));

			emitter.onComplete();
		}).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entry -> {
			// Chooses the target button by drawable id; any id not listed here is ignored.
			switch (((IconEntry) entry).iconRes) {
				case R.drawable.icon_help:
					infoButton.setImageBitmap(((IconEntry) entry).icon);
					break;
				case R.drawable.preference_alarm:
					alarmsButton.setImageBitmap(((IconEntry)entry).icon);
					break;
				case R.drawable.preference_settings:
					settingsButton.setImageBitmap(((IconEntry) entry).icon);
					break;
			}
		});

		batteryText.setTextColor(color);
		nextAlarmText.setTextColor(color);
		timeLeftText.setTextColor(color);

		// Without weather, the battery text gets 8dp of left and top padding. With weather, the
		// weather offset dimension is used as left padding only.
		if (!settings.isShowWeather()) {
			batteryText.setPadding(settings.getDpToPx(8), settings.getDpToPx(8), 0, 0);
		} else {
			batteryText.setPadding(
					(int) activity.getResources().getDimension(R.dimen.weather_info_offset_top), 0, 0,
					0);
		}

		loadTimerIcon();
	}

	/**
	 * Uses the countdown-timer drawable when the stored timers_active_page is 1, and the plain
	 * timer drawable otherwise. Decoding and tinting run on the io scheduler, and the bitmap is
	 * set on the main thread. Also called on Holder13 events.
	 */
	public void loadTimerIcon() {

		Observable.create((ObservableOnSubscribe<Object>) emitter -> {
			final Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
					(settings.getInt("timers_active_page", 0) == 1) ? R.drawable.preference_ctimer
							: R.drawable.preference_timer);
			ClockSkins.getInstance();
			emitter.onNext(BitmapEffects.makeMutableTinted(b, ClockSkins.getSkinColor(ClockApplication.getSharedStorage().getClockConfig())));
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(param -> MainScreenUiController.this.timerButton.setImageBitmap((Bitmap) param));
	}

	public void updateBatteryText() {
		// Shown when the battery setting is on or the device is charging, and either no alarm is
		// held, the screen is landscape, or the alarm is snoozing or inactive. For example, at
		// level 80 with an empty charging status the text is the title followed by ": 80%". A
		// non-empty status is appended after a comma.
		if ((settings.isShowBattery() || AppStateUtils.isCharging()) && (alarm == null
				|| ClockApplication.getAppResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| alarm.isSnoozing() || !alarm.isActive())) {
			final String bp = AppStateUtils.getChargingStatus();
			batteryText
					.setText(activity.getResources().getString(R.string.battery_status_title)
							+ ": " + AppStateUtils.getBatteryLevel() + "%"
							+ (bp.length() > 0 ? ", " + bp : ""));
			batteryText.setVisibility(View.VISIBLE);
		} else {
			batteryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only clears the container's views and hides it. The fragment stays in the fragment manager,
	 * so getOverFragment can still return it by tag and showOverFragment removes it.
	 */
	public void hideOverFragment() {
		overlayContainer.removeAllViews();
		overlayContainer.setVisibility(View.GONE);
	}

	public void hideAlarmButton() {
		AppLog.logDebug(TAG_ALARM, "HIDE");
		hideOverFragment();
	}

	public boolean isAlarmVisible() {
		return alarmFragment.isVisible();
	}

	public AlarmButtonsFragment getAlarmFragment() {
		return alarmFragment;
	}

	@SuppressWarnings("unused")
	@Keep
   	public void onEventMainThread(final AlarmStartedEvent event) { freezeUI(); }

	public void onEventMainThread(final com.brivirel.myclockfree.events.Holder13 event) { loadTimerIcon(); }

	@SuppressWarnings("unused")
	@Keep
	public void onEventMainThread(final IntPair event) { updateBatteryText(); }

	@SuppressWarnings("unused")
	@Keep
	public void onEventMainThread(final LocationHolder locationHolder) {
		// A location update also refreshes the next-alarm text from the cached near alarm.
		refreshNextAlarm();
	}

	/**
	 * A null alarm dismisses the fragment, and a visible fragment is updated in place. Otherwise
	 * the fragment is shown without interactive dismiss, and its snooze and dismiss callbacks go
	 * to the activity's alarm handlers.
	 */
	public void refreshAlarm() {
		if (alarm == null) {
			alarmFragment.dismiss();
		} else {
			if (alarmFragment.isVisible()) {
				AppLog.logDebug(TAG_ALARM, "UPDATE VISIBLE");
				alarmFragment.setAlarm(alarm).refreshButtons();
			} else {
				overlayContainer.setVisibility(View.VISIBLE);
				showOverFragment(alarmFragment.setAlarm(alarm).setInteractiveDismiss(false).setSnoozeCallback(() -> activity.snoozeAlarmClick(null)).setDismissCallback(() -> activity.stopAlarmClick(null)));
				AppLog.logDebug(TAG_ALARM, "SHOW");
			}
		}
	}

	public void showClockFragment() {
		// Does nothing while the menu shows TimersFragment. Otherwise it closes the panel and
		// shows the countdown fragment unless it is already visible.
		if (!(activity.getMenuFragment() instanceof TimersFragment)) {
			activity.setPanelOpen(false);
			if (!stopwatchFragment.isVisible()) {
				overlayContainer.setVisibility(View.VISIBLE);
				showOverFragment(stopwatchFragment);
			}
		}
	}

	/**
	 * Each hide method dismisses its fragment, clears the overlay and unbinds the sleep timer
	 * service. The bedtime version checks for null, not visibility.
	 */
	public void hideClockFragment() {
		if (stopwatchFragment.isVisible()) {
			stopwatchFragment.dismiss();
			hideOverFragment();
			activity.unbindSleepTimerService();
		}
	}

	public void showBedtimeFragment() {
		activity.setPanelOpen(false);
		if (!bedtimeFragment.isVisible()) {
			overlayContainer.setVisibility(View.VISIBLE);
			showOverFragment(bedtimeFragment);
		}
	}

	public void hideBedtimeFragment() {
		if (bedtimeFragment != null) {
			bedtimeFragment.dismiss();
			hideOverFragment();
			activity.unbindSleepTimerService();
		}
	}

	public void showTimerFragment() {
		activity.setPanelOpen(false);
		if (!timerFragment.isVisible()) {
			overlayContainer.setVisibility(View.VISIBLE);
			showOverFragment(timerFragment);
		}
	}

	public void hideTimerFragment() {
		if (timerFragment.isVisible()) {
			timerFragment.dismiss();
			hideOverFragment();
			activity.unbindSleepTimerService();
		}
	}

	public boolean isTimerVisible() {
		return timerFragment.isVisible();
	}

	/**
	 * Returns null when no fragment holds the tag or when it is not a BaseFragment.
	 */
	public BaseFragment getOverFragment() {
		final Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
				TAG_OVER);
		return ((null == f) || !(f instanceof BaseFragment)) ? null : ((BaseFragment) f);
	}

	public void refreshNextAlarm() {
		updateNextAlarm(AlarmController.getInstance().getCachedNearAlarm());
	}
	
	/**
	 * Stops the animations that animateButtons starts on these three buttons.
	 */
	public void clearButtonAnimations(){
		settingsButton.clearAnimation();
		timerButton.clearAnimation();
		alarmsButton.clearAnimation();
	}

	// Listeners
	public final View.OnTouchListener touchListener;
}
