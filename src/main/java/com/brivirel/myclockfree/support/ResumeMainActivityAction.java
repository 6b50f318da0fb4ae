/*
 * Action that, when performed, opens the clock store from the given activity through AppUtils.
 */
package com.brivirel.myclockfree.support;

import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.utils.AppUtils;

public class ResumeMainActivityAction extends MainActivityAction {

    @Override
    public void perform(MainActivity activity) {
        AppUtils.openClockStore(activity);
    }
}
