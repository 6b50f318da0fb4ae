/*
 * Shows a text creative as a non-cancelable AlertDialog with a title, a message and up to two
 * buttons. The buttons get null listeners in the builder and are wired in onStart, so a tap runs
 * MessageActivity.handleAction without the dialog closing itself; handleAction decides whether the
 * message closes.
 */
package com.brivirel.am3.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.brivirel.am3.R;
import com.brivirel.am3.engine.ThemeConfig;
import com.brivirel.am3.model.ActionEntry;
import com.brivirel.am3.model.creative.TextCreative;

import java.util.List;

public class TextMessageFragment extends MessageFragment {
	private ActionEntry primaryButton;
	private ActionEntry secondaryButton;
	
	/**
	 * getButton returns null for a button the builder never set, so each listener is attached only
	 * when its button exists.
	 */
	private void setupButtons(AlertDialog dialog) {
		Button ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
		Button cancel = dialog.getButton(Dialog.BUTTON_NEGATIVE);
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (primaryButton != null) {
						((MessageActivity) getActivity()).handleAction(primaryButton);
					}
				}
			});
		}
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (secondaryButton != null) {
						((MessageActivity) getActivity()).handleAction(secondaryButton);
					}
				}
			});
		}
	}

	private int getThemeResId() { 
		int theme = ThemeConfig.get().getThemeResId();
		// A theme id of 0 means no theme is configured, so the activity's alertDialogTheme
		// attribute is used instead.
		if (theme == 0) {
			TypedValue alertDialogTheme = new TypedValue();
			// Resolved against the activity's theme; the result is used as the alert dialog theme.
			getActivity().getTheme().resolveAttribute(
					R.attr.alertDialogTheme, alertDialogTheme, true);
			theme = alertDialogTheme.resourceId;
		}
		return theme;
	}


	@Override
	protected TextCreative getCreative() {
		return (TextCreative) super.getCreative();
	}

    @Override
    public void onStart() {
        // Buttons are wired here rather than in onCreateDialog because the dialog has been shown
        // by onStart and getButton can return them. A listener set this way replaces the builder's
        // auto-dismissing handler.
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
	        setupButtons(d);
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TextCreative creative = getCreative();
		Dialog dialog = null;
		if (creative == null) {
			setShowsDialog(false);
			dismiss();
		} else {
			setCancelable(false);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				getThemeResId()
			);
			
			builder
				.setTitle(creative.getTitle())
				.setMessage(creative.getMessage())
			
				.setCancelable(false);

			// Both fields are cleared because the fragment can build its dialog more than once; a
			// stale entry would otherwise survive.
			primaryButton = null;
			secondaryButton = null;
			
			secondaryButton = creative.getSecondaryButton();
			if (secondaryButton != null) {
				builder.setNegativeButton(secondaryButton.getName(), null);
			}

			// The first list entry becomes the positive button. The second fills the negative
			// button only when the creative has no secondary button. For example, with no
			// secondary and buttons [A, B, C], positive is A and negative is B, and C is never
			// shown. With secondary S and buttons [A, B], positive is A and negative is S.
			List<ActionEntry> buttons = creative.getButtons();
			if (buttons != null && !buttons.isEmpty()) {
				primaryButton = buttons.get(0);
				builder.setPositiveButton(primaryButton.getName(), null);

				if (secondaryButton == null && buttons.size() > 1) {
					secondaryButton = buttons.get(1);
					builder.setNegativeButton(secondaryButton.getName(), null);
				}
			}

			dialog = builder.create();
		}
		
		return dialog;
	}
}
