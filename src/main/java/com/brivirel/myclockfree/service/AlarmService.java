/*
 * Started service that plays the alarm or the gentle pre-alarm named by the start intent.
 * onStartCommand loads the alarm and updates its stored state: a real firing marks it fired and
 * dismisses a different upcoming alarm, while a pre-alarm only counts an attempt. It then starts
 * sound and vibration and launches the app's main activity 2 seconds later with the same extras.
 * Loudness is shaped by a CountdownTimer built in onCreate, whose ticks set the player's fade from
 * the timer's progress, while firingPreAlarm decides whether the sound fades and ends silenced.
 * Every new start replaces the previous player, and onDestroy ends the alarm session and stops
 * sound, vibration and foreground state.
 */
package com.brivirel.myclockfree.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.SleepModeController;
import com.brivirel.myclockfree.events.AlarmStartedEvent;
import com.brivirel.myclockfree.events.AlarmStoppedEvent;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.FacebookEvents;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class AlarmService extends Service {
	private Vibrator vibrator;
	private ClockMediaPlayer player;
	private CountdownTimer ticker;
	
	
	private PreAlarmAlarm alarm;
	/**
	 * Whether the current firing is the gentle pre-alarm (the is_pre_alarm_id extra), not the
	 * alarm itself.
	 */
	private boolean firingPreAlarm;
	
	/**
	 * Calls the player's fadeOut with 1000; the ticker uses it only during a pre-alarm's final two
	 * remaining seconds.
	 */
	private void fadeIn(){
		if(player!=null){
			player.fadeOut(1000);
		}
	}
	
	private void setVolume(float percentage){
		if(player!=null){
			player.setFadePercent(percentage);
		}
	}
	
	private void setVolumeLevel(int percentage){
		if(player!=null){
			// A level of 0 is raised to 1 so the player keeps a volume level of at least 1.
			// Example: pre-alarm stage 1 at alarm volume 20 gives (int)(0.03 * 20) = 0, which
			// becomes 1.
			if(percentage == 0){
				percentage = 1;
			}
			player.setVolumePercent(percentage);
		}
	}
	
	private void startAlarm(boolean isPrealamr){
		// AlarmStartedEvent is posted even when no alarm is loaded and nothing plays.
		EventBus.getDefault().post(new AlarmStartedEvent());
		if(alarm!=null){
			// Any earlier player is stopped and released before a fresh one is made, so
			// consecutive firings never share or overlap a player.
			if(player!=null){
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
				player = null;				
			}
			initPlayer();
			Uri music = null;
			
			if(isPrealamr){
				// A pre-alarm ignores the alarm's own ringtone and always uses preset index 6 of
				// the catalog.
				music = RingtoneCatalog.getPresets().get(6).uri;
			}
			else if(alarm.getRingtoneId() > 0){
				// A ringtone id above 0 selects a catalog sound; 0 or below falls back to the
				// system default ringtone.
				music = RingtoneCatalog.getSoundById(alarm.getRingtoneId()).uri;
			}else{
				music = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			
			if(music != null){
				
				if(isPrealamr){
					int iStage = alarm.getPreAlarmStage();
					AppLog.logDebug("FRONTIER", "VAL.: " + iStage);
					float fVol = 0.5f;
					// The pre-alarm stage picks a fraction of the alarm's volume: 1 gives 0.03, 2
					// gives 0.05, 3 gives 0.1, anything else 0.5. Example: stage 3 at volume 80
					// gives setVolumeLevel(8).
					switch (iStage) {
						case 1:
							fVol = 0.03f;
							break;
						case 2:
							fVol = 0.05f;
							break;
						case 3:
							fVol = 0.1f;
							break;
						default:
							fVol = 0.5f;
							break;
					}
					
					AppLog.logDebug("FRONTIER", "COEF.: " + fVol);
					setVolumeLevel((int) (fVol * alarm.getVolume()));
					// For a pre-alarm the ticker always runs, so its progress drives the fade and
					// its end silences the sound.
					ticker.start();
				}
				else{
					// With fade-in, the ticker ramps the fade up to the alarm's volume; without it,
					// the fade is set to full and the alarm's volume applies at once.
					if(alarm.isIncVolume()){
						setVolumeLevel(alarm.getVolume());
						ticker.start();
					}else{
						setVolume(100);
						setVolumeLevel(alarm.getVolume());
					}
					
				}
				// Volume and fade are set before the data source; if setDataSource or prepare
				// throws, the player is released and left null, which triggers the vibration
				// fallback below.
				try {
					if(player!=null){
						player.setDataSource(getApplicationContext(), music);
						player.prepare();
					}
				} catch (IOException e) {
					e.printStackTrace();
					releasePlayer();
				} catch (Exception e) {
					e.printStackTrace();
					releasePlayer();
				}
			}
			// Vibration runs for a real alarm with vibration enabled, and also whenever playback
			// could not be set up (player null), even for a pre-alarm.
			if((alarm!=null && alarm.isVibration() && !isPrealamr)||player==null){
				vibrate();
			}
		}
		
	}
	private void releasePlayer(){
		if(player!=null){
			player.release();
			player = null;
		}
	}
	private void configurePlayer(){
		if(player!=null){
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			// This 30 is only a starting level; startAlarm sets the real level right after
			// initPlayer.
			player.setVolumePercent(30);
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		// The ringtone catalog is reloaded once per service creation, before any firing looks up
		// sounds.
		RingtoneCatalog.reloadMusic();
        ticker = new CountdownTimer(new StateListener() {
			
			@Override
			public void onTimerTick() {
				// Ticks are ignored until an alarm has been loaded.
				if(alarm != null){
					if(!firingPreAlarm){
						setVolume(ticker.getProgress());
					}else{
						// A pre-alarm follows the ticker's progress and fades out over its last two
						// seconds.
						if(ticker.getRemainingSeconds() > 2){
							setVolume(ticker.getProgress());
						}else{
							fadeIn();
						}	
					}
				}
				
			}
			
			@Override
			public void onTimerReset() {				
			}
			
			@Override
			public void onTimerStarted() {				
			}
			
			@Override
			public void onTimerResumed() {				
			}
			
			@Override
			public void onTimerFinished() {	
				// A finished pre-alarm is silenced; the alarm itself keeps its full volume.
				if(firingPreAlarm){
					setVolume(0);
				}
			}
			
			@Override
			public void onTimerPaused() {
				
			}
		});
        
        // The duration is set once here; onStartCommand only resets the timer, so every firing
        // reuses it.
        ticker.setDuration(60);
	}

	@Override
	public void onDestroy() {
        // The alarm session is finished and alarms reloaded before stopAlarm posts
        // AlarmStoppedEvent and releases the player.
        ClockApplication.getAlarmSession().finish();
		AlarmController.getInstance().reloadAlarms();
		stopAlarm();
		super.onDestroy();
	}

    private void initPlayer() {
        // The vibrator is fetched only together with a new player, so before the first startAlarm
        // it is null and both vibrate and stopVibration do nothing.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        player = new ClockMediaPlayer();
        configurePlayer();
    }

    private void stopAlarm() {
        EventBus.getDefault().post(new AlarmStoppedEvent());

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        stopVibration();

        // true also removes the foreground notification.
        stopForeground(true);
    }

    private void vibrate() {
        // Vibration is gated by the hasVibrator2 setting. The pattern waits 0 ms, vibrates 1000
        // ms, pauses 1000 ms, and repeat index 0 loops it until stopVibration cancels it.
        if (ClockApplication.getSettings().hasVibrator2()) {
            long[] pattern = {0, 1000, 1000};
            if (vibrator != null) {
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmController.getInstance().reloadAlarms();
        // A missing alarm_id reads as 0, which takes the stopSelf branch.
        long alarmId = intent.getLongExtra("alarm_id", 0);
        boolean isPreAlarm = intent.getBooleanExtra("is_pre_alarm_id", false);
        firingPreAlarm = isPreAlarm;

        // Resetting clears the previous firing's progress so the fade starts over.
        if (ticker != null)
            ticker.reset();

        if (isPreAlarm)
            FacebookEvents.logGentlePrealarmFired();
        if (alarmId > 0) {
            AlarmDao alarmDao = new AlarmDao();

            // A previous real alarm is dismissed before being replaced; a previous pre-alarm is
            // not dismissed but is still overwritten by the lookup below.
            if (alarm != null) {
                AppLog.logDebug("ALARM_SERVICE", "HAVE PREVIOUS ALARM");
                if (!alarm.isPreAlarm()) {
                    AppLog.logDebug("ALARM_SERVICE", "DISMISS PREVIOUS");
                    alarm.dismiss();
                    alarm = null;
                }else{
                    AppLog.logDebug("ALARM_SERVICE", "IS PREALARM, SKIP DISMISS");
                }
            }else{
                AppLog.logDebug("ALARM_SERVICE", "NO PREVIOUS ALARM");
            }

            alarm = alarmDao.getAlarmById(alarmId);

            // An id with no stored alarm stops the service without playing anything.
            if (alarm == null) {
                stopSelf();
                return START_NOT_STICKY;
            }

            if (!isPreAlarm) {
                alarm.markFired();
                // An upcoming alarm other than the one firing now is dismissed; when the ids
                // match, it is left as is.
                PreAlarmAlarm preAlarm = alarmDao.getUpcomingAlarm();
                if (preAlarm != null && preAlarm.getId() != alarmId) {
                    preAlarm.dismiss();
                }
                new SleepModeController().refreshSleepState();
                AlarmController.getInstance().reloadAlarms();

                ClockApplication.getAppState().onAlarmFired();
            }
            else{
                // The attempt count is saved at once, so it survives if the service is killed.
                alarm.incrementPreAlarmAttempts();
                alarm.save();
                AppLog.logDebug("PRE_ALARM_LOG", "SAVE ATTEMPTS: " + alarm.getPreAlarmAttempts());
            }
            AppLog.logDebug("ALARM_SERVICE", "ID: " + alarm.getId() + " Notes: " + alarm.getNotes());
            startAlarm(isPreAlarm);

            Intent activityIntent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());

            activityIntent.putExtra("alarm_id", alarmId);
            activityIntent.putExtra("is_pre_alarm_id", isPreAlarm);

            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // replaces whatever task the app already had.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ClockApplication.getAppState().onAlarmScreenLaunch();

            ClockApplication.getAlarmSession().start(alarm);

            AdsManager.get().setActivityStartedFromAlarm(true);

            // The Handler is bound to the service's main thread; the activity starts 2000 ms after
            // the sound begins.
            new Handler().postDelayed(() -> AlarmService.this.getApplicationContext().startActivity(activityIntent), 2000);
        }
        else
            stopSelf();

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

}
