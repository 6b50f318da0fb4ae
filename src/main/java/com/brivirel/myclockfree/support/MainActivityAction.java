/*
 * Deferred operation that runs against a MainActivity when perform is called.
 */
package com.brivirel.myclockfree.support;

import com.brivirel.myclockfree.activity.MainActivity;

public abstract class MainActivityAction {

    public abstract void perform(MainActivity activity);

}
