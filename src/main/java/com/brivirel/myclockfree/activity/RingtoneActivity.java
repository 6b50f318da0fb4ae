package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivirel.myclockfree.events.BundleHolder;
import com.brivirel.myclockfree.fragments.RingtoneFragment;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;

import de.greenrobot.event.EventBus;

/**
 * The alarm sound picker of AlarmEditActivity (request code 3): shows RingtoneFragment with the
 * intent's extras ("intent_extra_ringtone_id") and returns its last pick as RESULT_OK with the
 * same extras.
 */
public class RingtoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RingtoneFragment().withArguments(args)).commit();
        }
    }

    /**
     * RingtoneFragment publishes each pick as a sticky BundleHolder; here it becomes the result.
     */
    public void onEventMainThread(BundleHolder holder) {
        EventBus.getDefault().removeStickyEvent(holder);
        setResult(RESULT_OK, new Intent().putExtras(holder.bundle));
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }

    @Override
    protected View getRootView() {
        return null;
    }
}
