/*
 * Inflates the consent layout, fills its first text with the app name and makes the links in the
 * second text tappable. Only the positive button stores the consent; nothing here handles back or
 * cancel, so leaving the dialog any other way stores nothing.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;

/**
 * The location consent shown on the first start, before the system asks. Accepting stores the
 * consent and lets the main screen go on; going back leaves it for the next start.
 */
public class PrePermissionDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog; the
        // title feature has to be requested before the dialog's content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.pre_permission_dialog, container, false);
        ((TextView) view.findViewById(R.id.text_block_1)).setText(getString(R.string.location_permission_text, getString(R.string.app_name)));
        TextView text2 = (TextView) view.findViewById(R.id.text_block_2);
        text2.setLinksClickable(true);
        text2.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            ClockApplication.getSharedStorage().setLocationPermission(true);
            // dismissAllowingStateLoss does not throw when the host has already saved its state.
            dismissAllowingStateLoss();
            // Only a MainActivity host is told to go on; any other host just sees the dialog
            // close.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).handleResultReceived();
            }
        });
        return view;
    }
}
