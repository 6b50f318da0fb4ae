/*
 * Base screen for the app's activities. On creation it binds the sleep timer and countdown timer
 * services, registers on the event bus and builds a countdown that decides whether the window
 * keeps the screen on. Resume, user interaction, configuration changes and IntPair events all
 * rerun scheduleScreenOff, which restarts that countdown from the configured interval or keeps the
 * screen on when the interval is not positive. Runtime permissions for storage (code 1), camera
 * (2) and location (3) are requested through an explanatory dialog, or through a snackbar leading
 * to the app's system settings. Results are logged, stored in preferences and announced with
 * PermissionsChangedEvent.
 */
package com.brivirel.myclockfree.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.events.IntPair;
import com.brivirel.myclockfree.events.PermissionsChangedEvent;
import com.brivirel.myclockfree.events.ServiceConnectedEvent;
import com.brivirel.myclockfree.fragments.PermissionDialogFragment;
import com.brivirel.myclockfree.listeners.ActivityLifecycleDelegate;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppStateUtils;
import com.brivirel.myclockfree.utils.FacebookEvents;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity {
	protected AppSettings preferences;

	/**
	 * Set on every onStart: true only when the launching intent carries a non-null
	 * deep_link_source extra.
	 */
	protected boolean deepLinkOpened = false;

	/**
	 * Set once in onCreate from FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY on the launching intent.
	 */
	public boolean launchedFromRecents = false;

	/**
	 * True between onResume and onPause; requestPermissionsSafely does nothing while it is false.
	 */
	protected boolean resumed = false;
	/**
	 * Holds the permission-check subscriptions; disposed in onDestroy so their main-thread
	 * callbacks no longer run on a destroyed activity.
	 */
	protected CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Receives onCreate, onStart, onResume, onPause, onStop, onDestroy and configuration changes
	 * forwarded from this activity.
	 */
	private ActivityLifecycleDelegate lifecycleHelper = new ActivityLifecycleDelegate(this);

	/**
	 * Countdown whose start sets the keep-screen-on flags and whose finish clears them; its
	 * duration comes from the nightstand interval.
	 */
	private CountdownTimer screenController;
	private StateListener screenListener;
	/**
	 * Wall-clock millis of the last touch or key interaction, reset to 0 on each onResume.
	 */
	protected long lastUserInteraction = 0l;

	// Maps a permission to its request code: 1 storage, 2 camera, 3 location, 0 unknown
	public static int getPermissionCode(String permission) {
		int code = 0;
		if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			code = 1;
		} else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Fine and coarse location share code 3, so one stored flag and one snackbar text
			// cover both.
			code = 3;
		} else if (permission.equals(Manifest.permission.CAMERA)) {
			code = 2;
		}
		return code;

	}

	/**
	 * Static entry used by the permission dialog's positive callback to reach the private
	 * openAppSettings.
	 */
	static void openSettingsFromDialog(BaseActivity activity) {
		activity.openAppSettings();
	}

	/**
	 * Only codes 1 to 3 produce a long snackbar, whose action opens PermissionDialogFragment for
	 * that code; any other code, or a null root view, shows nothing.
	 */
	private void showPermissionSnackbar(int code) {
		View anchor = getRootView();
		if (anchor != null) {
			String text = null;
			switch (code) {
				case 1:
					text = getResources().getString(R.string.snack_bar_title_media);
					break;
				case 2:
					text = getResources().getString(R.string.snack_bar_title_camera);
					break;
				case 3:
					text = getResources().getString(R.string.snack_bar_title_location);
					break;
			}
			if (text != null) {
				String button = getResources().getString(R.string.snack_bar_button);
				Snackbar sb = Snackbar.make(anchor, text, Snackbar.LENGTH_LONG)
						.setAction(button, v -> showPermissionDialog(code));
				View sbView = sb.getView();
				// Recolours the background, message and action text; the ids are the design
				// library's own snackbar views.
				sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_bg));
				((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(this, R.color.text_white));
				((Button) sbView.findViewById(R.id.snackbar_action)).setTextColor(ContextCompat.getColor(this, R.color.snack_bar_button));
				sb.show();
			}
		}
	}

	/**
	 * The dialog type is the permission code; only the positive button has an effect, opening the
	 * app's system settings page.
	 */
	private void showPermissionDialog(int code) {
		PermissionDialogFragment fragment = new PermissionDialogFragment();
		fragment.setType(code);
		fragment.setListener(new PermissionDialogFragment.PermissionDialogListener() {
			@Override
			public void onPositive() {
				openSettingsFromDialog(BaseActivity.this);
			}

			@Override
			public void onNegative() {

			}
		});
		fragment.show(getFragmentManager(), "permissions");
	}

	/**
	 * Opens the system details screen for this package, where the user can grant a permission the
	 * system no longer prompts for.
	 */
	private void openAppSettings() {
		final Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(i);
	}

	/**
	 * Assigned only when the binding connects, so getSleepTimerService returns null until then.
	 */
	private SleepTimerService sleepTimerService;
	private ServiceConnection sleepTimerConnection;
	private Intent sleepTimerIntent;

	/**
	 * The service is started as well as bound, so it keeps running after onDestroy unbinds it; on
	 * connect, the subclass hook runs before ServiceConnectedEvent is posted.
	 */
	private void bindSleepTimerService() {
		sleepTimerIntent = new Intent(this, SleepTimerService.class);
		sleepTimerConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				sleepTimerService = ((SleepTimerService.LocalBinder) service).getService();
				onSleepTimerConnected(sleepTimerService);
				EventBus.getDefault().post(new ServiceConnectedEvent());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The reference is kept while the sleep timer is still running; otherwise the
				// service is stopped, its listeners cleared and the reference dropped.
				if (!sleepTimerService.isRunning()) {
					sleepTimerService.stop();
					sleepTimerService.clearListeners();
					sleepTimerService = null;
				}
			}
		};
		startService(new Intent(this, SleepTimerService.class));
		bindService(sleepTimerIntent, sleepTimerConnection, BIND_AUTO_CREATE);
	}

	protected abstract void onSleepTimerConnected(SleepTimerService service);
	protected abstract void onTimerConnected(TimerService service);

	/**
	 * The null check and the reset of sleepTimerConnection make repeated calls do nothing after
	 * the first.
	 */
	public void unbindSleepTimerService()
	{
		if (sleepTimerConnection != null)
		{
			unbindService(sleepTimerConnection);
			sleepTimerConnection = null;
		}
	}

	private TimerService timerService;
	private ServiceConnection timerConnection;
	private Intent timerIntent;

	/**
	 * Same start-then-bind pattern as the sleep timer, but on disconnect the listeners are cleared
	 * and the reference dropped whatever the timer's state.
	 */
	private void bindTimerService() {
		timerIntent = new Intent(this, TimerService.class);
		timerConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				timerService = ((TimerService.LocalBinder) service).getService();
				onTimerConnected(timerService);
				EventBus.getDefault().post(new ServiceConnectedEvent());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				timerService.clearListeners();
				timerService = null;
			}
		};

		startService(new Intent(this, TimerService.class));
		bindService(timerIntent, timerConnection, BIND_AUTO_CREATE);
	}

	private void unbindTimerService()
	{
		if (timerConnection != null)
		{
			unbindService(timerConnection);
		}
	}

	/**
	 * Rerun on resume, user interaction and configuration change; by default it only reschedules
	 * the screen-off countdown, and subclasses may override it.
	 */
	protected void refreshScreenState() {
		scheduleScreenOff();
	}

	/**
	 * Installs R.id.toolbar as the action bar with an up arrow, which onOptionsItemSelected turns
	 * into a back press; layouts without that id are left unchanged.
	 */
	protected void setToolbarTitle(int title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	/**
	 * Turning on adds both the keep-screen-on and turn-screen-on window flags; turning off clears
	 * them and releases the application's wake lock, where any exception is only printed so the
	 * flag change still stands.
	 */
	public void setKeepScreenOn(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			AppLog.logDebug("NSM_LOG", "KEEP SCREEN ON");
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			try {
				ClockApplication.getInstance().releaseWakeLock();
				AppLog.logDebug("NSM_LOG", "TURN SCREEN OFF");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless the activity is resumed. When preferences.isPermissionGranted reports
	 * true for the code, the settings snackbar is shown. Otherwise codes 1 to 3 show a
	 * clarification dialog whose Yes runs the system request and whose Cancel only posts
	 * PermissionsChangedEvent; unknown codes show nothing.
	 */
	@TargetApi(23)
	public void requestPermissionsSafely(String[] permissions, int requestCode) {
		if (isActivityResumed()) {
			if (preferences.isPermissionGranted(requestCode)) {
				showPermissionSnackbar(requestCode);
			} else {
				String text = null;
				switch (requestCode) {
					case 1:
						text = getResources().getString(R.string.permission_clarification_storage);
						break;
					case 2:
						text = getResources().getString(R.string.permission_clarification_camera);
						break;
					case 3:
						text = getResources().getString(R.string.permission_clarification_location_new);
						break;
				}
				if (text != null) {
					DialogInterface.OnClickListener listener = (dialog, which) -> {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								EventBus.getDefault().post(new PermissionsChangedEvent());
								break;
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(this, permissions, requestCode);
								break;
						}
					};
					new AlertDialog.Builder(this)
							.setTitle("Permission")
							.setMessage(text)
							.setPositiveButton(getResources().getString(android.R.string.yes), listener)
							.setNegativeButton(getResources().getString(android.R.string.cancel), listener)
							.show();
				}
			}
		}
	}

	protected void scheduleScreenOff() {
		// Runs only when the countdown exists and sleep mode is allowed for this build or screen.
		if (screenController != null && isSleepModeAllowed()) {
			screenController.reset();
			// The nightstand interval index for the current app state is turned into seconds; for
			// example an index mapping to 30 restarts a 30-second countdown, whose finish clears
			// the keep-screen-on flags.
			int seconds = preferences.getSecondsForIndex(preferences.getNightstandInterval(AppStateUtils.getCurrentState()));
			AppLog.logDebug("NSM_LOG", "INTERVAL: " + seconds);
			if (seconds > 0) {
				screenController.setDuration(seconds);
				screenController.restart();
			} else {
				// A non-positive interval means never: the countdown stays reset and the screen is
				// kept on.
				screenController.reset();
				setKeepScreenOn(true);
			}
		}
	}

	/**
	 * Skips the resumed check and the clarification dialog and asks the system directly.
	 */
	public void requestPermissionsDirect(String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	/**
	 * A granted permission with a known code also clears the flag that onRequestPermissionsResult
	 * sets when the prompt was declined permanently.
	 */
	public boolean checkPermission(String permission) {
		boolean status = ClockApplication.hasPermission(permission);
		if (status && getPermissionCode(permission) > 0) {
			preferences.setPermission2(getPermissionCode(permission), false);
		}
		return status;
	}

	protected abstract View getRootView();

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * The check runs on an io thread and its result is handled on the main thread: a missing
	 * permission goes through requestPermissionsSafely with code 1, and a granted one reloads the
	 * music list right away.
	 */
	public void requestStoragePermission() {
		disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
			emitter.onNext(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
			emitter.onComplete();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(granted -> {
			if (!granted) {
				requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			} else {
				RingtoneCatalog.reloadMusic();
			}
		}));
	}

	/**
	 * Only requested on devices whose settings report a flash, and checked synchronously, unlike
	 * storage and location.
	 */
	public void requestCameraPermission() {
		if (ClockApplication.getSharedSettings().hasFlash() && !checkPermission(Manifest.permission.CAMERA)) {
			requestPermissionsSafely(new String[]{Manifest.permission.CAMERA}, 2);
		}
	}

	public void requestLocationPermission() {
		disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
			// A request is needed when either location permission is missing; when both are held,
			// PermissionsChangedEvent is posted instead.
			emitter.onNext(!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) || !checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
			emitter.onComplete();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(needPermission -> {
			if (needPermission) {
				requestPermissionsSafely(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
			} else {
				EventBus.getDefault().post(new PermissionsChangedEvent());
			}
		}));
	}

	/**
	 * Both fine and coarse location must be held; each check also clears its stored flag as in
	 * checkPermission.
	 */
	public boolean hasLocationPermission() {
		return (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
	}

	/**
	 * Asks the system directly for both location permissions, without the resumed check or
	 * clarification dialog.
	 */
	public void requestLocationPermissions() {
		requestPermissionsDirect(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
	}

	protected boolean isSleepModeAllowed() {
		// Free builds allow the screen-off countdown on every screen, other builds only on
		// MainActivity.
		return Const.isFreeBuild() || (this instanceof MainActivity);
	}

	public SleepTimerService getSleepTimerService() {
		return sleepTimerService;
	}

	public TimerService getTimerService() {
		return timerService;
	}

	public void showLowBatteryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.low_battery));
		builder.setMessage(getResources().getString(R.string.low_battery_desc));
		builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		FacebookEvents.logLowBatteryAlert();
	}

	@Override
	public void onBackPressed() {
		try {
			// If the default back handling throws IllegalStateException, the activity is finished
			// instead.
			super.onBackPressed();
		} catch (IllegalStateException ex) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		lifecycleHelper.onConfigurationChanged(newConfig);
		refreshScreenState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window wakes the screen and keeps it on from the start, until the countdown finishes
		// and clears these flags.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		launchedFromRecents = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
		// Needed for onEventMainThread(IntPair) to be called; undone in onDestroy.
		EventBus.getDefault().register(this);
		// Starting the countdown keeps the screen on, and finishing it lets the screen turn off.
		// The other callbacks do nothing.
		screenListener = new StateListener() {
			@Override
			public void onTimerResumed() {

			}

			@Override
			public void onTimerStarted() {
				setKeepScreenOn(true);
			}

			@Override
			public void onTimerFinished() {
				setKeepScreenOn(false);
			}

			@Override
			public void onTimerTick() {

			}

			@Override
			public void onTimerReset() {

			}

			@Override
			public void onTimerPaused() {

			}

		};
		// Created before preferences is assigned, which is fine because scheduleScreenOff, the
		// reader of preferences, runs later from onResume or interaction.
		screenController = new CountdownTimer(screenListener);
		preferences = ClockApplication.getSharedStorage();
		lifecycleHelper.onCreate(savedInstanceState);
		// Both services are bound here and unbound in onDestroy.
		bindSleepTimerService();
		bindTimerService();

	}

	@Override
	protected void onDestroy() {
		// Subscriptions are disposed and the bus unregistered first, so no callback reaches the
		// activity while services and the countdown are torn down; the screen flags are cleared
		// last.
		disposables.dispose();
		EventBus.getDefault().unregister(this);
		unbindSleepTimerService();
		unbindTimerService();
		lifecycleHelper.onDestroy();
		screenController.reset();
		setKeepScreenOn(false);
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(IntPair event) {
		scheduleScreenOff();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Runs on every pause, so the wake lock is released and permission dialogs are not started
		// from a paused activity.
		ClockApplication.getInstance().releaseWakeLock();
		resumed = false;
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			// Only the first result decides, e.g. FINE for requestLocationPermission but COARSE
			// for requestLocationPermissions.
			boolean isAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			// Codes 1 and 2 are logged as in-use requests and 3 as a start request; other codes
			// are not logged.
			switch (requestCode) {
				case 1:
				case 2:
					FacebookEvents.logPermissionInUse(requestCode, isAllowed);
					break;
				case 3:
					FacebookEvents.logPermissionStart(requestCode, isAllowed);
					break;
				default:
					break;
			}
		}

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 1:
					RingtoneCatalog.reloadMusic();
					break;
				case 2:
					ClockApplication.getSharedSettings().onCameraPermissionGranted();
					break;
				case 3:
					ClockApplication.getInstance().refreshWeatherNow();
					break;
			}
			// Stored for any granted code that reaches here, including codes outside 1 to 3.
			ClockApplication.getSharedStorage().setPermission(requestCode, true);
		} else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			// "Don't ask again" was chosen: only the app settings can grant it now
			preferences.setPermission2(requestCode, true);
			showPermissionSnackbar(requestCode);
		}

		// Posted after every result, whether granted, declined or empty.
		EventBus.getDefault().post(new PermissionsChangedEvent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The interaction time starts again from 0 on each resume, then refreshScreenState
		// restarts the screen-off countdown.
		lastUserInteraction = 0l;
		lifecycleHelper.onResume();
		refreshScreenState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleHelper.onStart();
		// A non-null deep_link_source extra marks a deep-link launch and is logged, with the
		// secondary source defaulting to Other when its extra is absent; onNewIntent does not
		// replace this intent.
		Intent intent = getIntent();
		if (intent.hasExtra("deep_link_source") &&
				intent.getStringExtra("deep_link_source") != null) {
			Analytics.logDeepLinkSource(intent.getStringExtra("deep_link_source"));
			if (intent.hasExtra("deep_link_source_fb")) {
				FacebookEvents.logDeeplinkStart(intent.getStringExtra("deep_link_source_fb"));
			} else {
				FacebookEvents.logDeeplinkStart("Other");
			}
			deepLinkOpened = true;
		} else {
			deepLinkOpened = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleHelper.onStop();
	}

	@Override
	public void onUserInteraction() {
		// Each touch or key restarts the screen-off countdown, which delays the screen turning
		// off.
		lastUserInteraction = System.currentTimeMillis();
		super.onUserInteraction();
		refreshScreenState();
	}
}
