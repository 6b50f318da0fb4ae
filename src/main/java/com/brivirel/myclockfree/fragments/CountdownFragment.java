/*
 * Displays the remaining countdown time, taken from the hosting MainActivity's timer service. The
 * inflated layout is wrapped in a FrameLayout that the fragment owns and returns as its view. On a
 * configuration change, the fragment puts a freshly inflated layout into that wrapper in place of
 * the old one, finds the text view again, and refreshes both the UI controller and the text, all
 * without recreating the fragment.
 */
package com.brivirel.myclockfree.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.MainActivity;

public class CountdownFragment extends UiFragment {

    TextView countdownText;

    private FrameLayout container;

    /**
     * Does nothing when the fragment is detached or the text view has not been found yet. The cast
     * assumes the host activity is a MainActivity.
     */
    private void updateCountdownText() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && countdownText != null) {
            countdownText.setText(mainActivity.getTimerService().getCountdown().getRemainingFormatted());
        }
    }

    private void findCountdownText(View view) {
        countdownText = (TextView) view.findViewById(R.id.countdown_time);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old layout is removed first, so the wrapper never holds two copies of the countdown
        // layout.
        container.removeAllViews();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added to the wrapper by hand.
        View view = layoutInflater.inflate(R.layout.countdown_button, null, false);
        container.addView(view);
        // Searching the wrapper finds the same view as searching the new layout, because that
        // layout is its only child.
        findCountdownText(container);

        if (uiController != null) {
            uiController.updateUi();
        }

        updateCountdownText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.countdown_button, container, false);

        // Makes the hosting activity's window background transparent.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.container = new FrameLayout(getActivity());
        this.container.addView(root);
        findCountdownText(root);

        updateCountdownText();

        // The fragment's view is the wrapper, not the inflated root, so that
        // onConfigurationChanged can swap the wrapper's contents.
        return this.container;

    }
}
