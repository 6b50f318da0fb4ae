package com.brivirel.myclockfree.support;

import com.brivirel.myclockfree.activity.MainActivity;

/**
 * Performing this action calls the activity's checkPremiumAccess.
 */
public class MainActivityStartAction extends MainActivityAction {

    @Override
    public void perform(final MainActivity activity) {
        activity.checkPremiumAccess();
    }
}
