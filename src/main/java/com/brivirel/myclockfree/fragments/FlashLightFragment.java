package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

/**
 * Shown over the main screen while the torch is on; its button turns the torch off.
 */
public class FlashLightFragment extends UiFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flashlight_fragment, container, false);
        view.findViewById(R.id.flashlight_off).setOnClickListener(v -> ClockApplication.getSharedSettings().turnOff());
        return view;
    }
}
