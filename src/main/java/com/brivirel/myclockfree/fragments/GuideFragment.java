package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ui.GuideScreen;

/**
 * The first-session guide over the main screen: what the buttons and gestures do. Closing it
 * records that the guide was seen.
 */
public class GuideFragment extends UiFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_fragment, container, false);
        view.findViewById(R.id.guide_close).setOnClickListener(v -> {
            GuideScreen.setClosed();
            if (uiController != null) {
                uiController.hideTimerFragment();
            } else {
                dismiss();
            }
        });
        return view;
    }
}
