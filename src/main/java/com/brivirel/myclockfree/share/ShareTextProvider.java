package com.brivirel.myclockfree.share;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

/**
 * The text that the app puts in the messages it lets the user send.
 */
public class ShareTextProvider {

    private static final ShareTextProvider instance = new ShareTextProvider();

    public static ShareTextProvider getInstance() {
        return instance;
    }

    public String getShareText() {
        return ClockApplication.getAppContext().getString(R.string.share_text);
    }
}
