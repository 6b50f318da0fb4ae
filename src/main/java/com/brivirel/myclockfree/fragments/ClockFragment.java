package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclockfree.view.ClockSV;

/**
 * The chosen clock face on its own, drawn by a ClockSV.
 */
public class ClockFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ClockSV(inflater.getContext());
    }
}
