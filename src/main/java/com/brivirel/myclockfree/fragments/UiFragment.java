package com.brivirel.myclockfree.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brivirel.myclockfree.ui.MainScreenUiController;

/**
 * An overlay of the main screen, shown by MainScreenUiController in its overlay area.
 */
public abstract class UiFragment extends Fragment {

    protected MainScreenUiController uiController;

    public UiFragment setController(MainScreenUiController controller) {
        uiController = controller;
        return this;
    }

    /**
     * Removes the overlay from its fragment manager; nothing happens when it is not added.
     */
    public void dismiss() {
        FragmentManager fm = getFragmentManager();
        if (isAdded() && fm != null) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isShowing() {
        return isAdded() && isVisible();
    }
}
