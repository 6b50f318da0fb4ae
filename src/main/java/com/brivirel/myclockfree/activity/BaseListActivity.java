package com.brivirel.myclockfree.activity;

import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;

/**
 * Base of the list screens (alarms, sleep timer). They take nothing from the services that
 * BaseActivity binds; a subclass calls onContentViewSet after setContentView, and its content root
 * then anchors the permission snackbar.
 */
public abstract class BaseListActivity extends BaseActivity {

    private View rootView;

    protected void onContentViewSet() {
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected View getRootView() {
        return rootView;
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }
}
