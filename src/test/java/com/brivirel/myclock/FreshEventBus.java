package com.brivirel.myclock;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test starts with a new default EventBus, as a new process would: activities that a test
 * left undestroyed (BaseActivity unregisters only in onDestroy) would else take the sticky
 * answers and timer events of the tests after it.
 */
public class FreshEventBus implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
