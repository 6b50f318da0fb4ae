/*
 * Base dialog fragment for messages. It fetches the session's current slot in onCreate, gives
 * subclasses the slot and its creative, and blocks the search key while the dialog is up.
 * getCreative returns null when there was no session or no slot, and subclasses then dismiss
 * themselves.
 */
package com.brivirel.am3.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.Window;

import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.model.CampaignSlot;
import com.brivirel.am3.model.creative.Creative;

/**
 * 
 * Dialog fragment with message data and common features
 *
 */

public class MessageFragment extends DialogFragment {
	private CampaignSlot request;
	
	/**
	 * The window callback is wrapped so that onSearchRequested returns false while every other
	 * callback goes to the original. This keeps the search key from opening search over the
	 * message. It runs in onStart because the dialog only exists after onCreateDialog.
	 */
	private void disableSearch() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
					@Override
					public boolean onSearchRequested() {
						return false;
					}
				});
			}
		}
	}
	
	protected Creative getCreative() {
		return request == null ? null : request.getCreative();
	}
	
	protected CampaignSlot getRequest() {
		return request;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageSession session = SessionManager.getInstance().getSession();
		if (session != null) {
			request = session.getCurrentCreative();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		disableSearch();
	}
}
