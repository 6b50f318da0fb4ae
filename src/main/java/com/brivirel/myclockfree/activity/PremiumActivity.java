/*
 * Adds a premium action on top of BaseActivity. When Const.isGoogleMarket is false it asks the
 * user to rate the app; otherwise it starts the remove-ads purchase, but only if ads are not
 * already removed and billing is supported.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.AppUtils;

public abstract  class PremiumActivity extends BaseActivity {
	public void checkPremiumAccess() {
		if (!Const.isGoogleMarket()) {
			AppUtils.rateClockApp(this);
		} else if (Const.isGoogleMarket() && !ClockApplication.getInstance().isAdFree() && ClockApplication.getInstance().isBillingSupported()) {
			ClockApplication.getInstance().getBillingProcessor().purchase(this, Const.removeAdsSku);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor sees each activity result first; only results it does not handle
		// reach the normal handling.
		if (!ClockApplication.getInstance().getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
