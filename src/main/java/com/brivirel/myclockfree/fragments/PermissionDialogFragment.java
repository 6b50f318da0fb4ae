/*
 * Builds an alert whose message depends on type and whose two buttons forward to an optional
 * PermissionDialogListener; the caller sets type and listener before the dialog is shown, because
 * onCreateDialog reads them then.
 */
package com.brivirel.myclockfree.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brivirel.myclock.R;

/**
 * Tells why a refused permission is needed and offers the app's system settings (type 1 storage,
 * 2 camera, 3 location).
 */
public class PermissionDialogFragment extends DialogFragment {

    public interface PermissionDialogListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Neither field is kept in the saved state, so a dialog rebuilt by the system has type 0 and
     * no listener.
     */
    private int type;
    private PermissionDialogListener listener;

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any value but 1 or 2, 0 included, picks the location text.
        int text = type == 1 ? R.string.permission_clarification_storage
                : type == 2 ? R.string.permission_clarification_camera : R.string.permission_clarification_location_new;
        return new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setPositiveButton(R.string.snack_bar_button, (dialog, which) -> {
                    // Without a listener the buttons only close the dialog.
                    if (listener != null) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegative();
                    }
                })
                .create();
    }
}
