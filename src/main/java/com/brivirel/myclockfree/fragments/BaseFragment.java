/*
 * Base class for the app's fragments. Each instance picks a left or right panel from its concrete
 * type and is registered with the default EventBus from onAttach to onDetach. On resume it takes
 * any sticky BundleHolder as resultArguments and removes it, so one fragment consumes each result.
 * Helpers open another fragment through MainActivity with arguments, install the toolbar, show a
 * dark time picker, and hide the keyboard on pause.
 */
package com.brivirel.myclockfree.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.events.BundleHolder;
import com.brivirel.myclockfree.events.MainThreadEvent;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    protected Toolbar toolbar;
    protected Bundle arguments;
    protected Bundle resultArguments;

    /**
     * Set once in the constructor: LEFT for the alarm list, alarm edit, days, ringtone and snooze
     * fragments, and RIGHT for every other subclass.
     */
    public Position panelPosition;

    public BaseFragment() {
        arguments = new Bundle();
        if ((this instanceof AlarmsListFragment) ||
                (this instanceof AlarmEditFragment) ||
                (this instanceof DaysFragment) ||
                (this instanceof RingtoneFragment) ||
                (this instanceof SnoozeFragment)) {

            panelPosition = Position.LEFT;
        } else {
            panelPosition = Position.RIGHT;
        }
    }

    /**
     * Replaces the default empty Bundle and returns this, so it can be chained after construction.
     */
    public BaseFragment withArguments(Bundle args) {
        arguments = args;
        return this;
    }

    protected TimePickerDialog showTimePicker(int hour, int minute, TimeSelectionListener selectionListener, boolean is24Hour) {
        // The listener passed to newInstance is null; the callbacks attached below forward to
        // selectionListener, and the seconds value is dropped.
        TimePickerDialog tpd = TimePickerDialog.newInstance(null,
                hour,
                minute,
                is24Hour);
        tpd.setTitle("");
        tpd.vibrate(true);
        tpd.setThemeDark(true);
        tpd.setOkText(android.R.string.ok);
        tpd.setCancelText(android.R.string.cancel);

        tpd.setOnTimeSetListener((d, h, m, s) -> selectionListener.onTimeSet(d, h, m));
        tpd.setOnCancelListener(d -> selectionListener.onCancelled(d));

        // Shown through the activity's framework FragmentManager rather than the support one, with
        // an empty tag.
        tpd.show(getActivity().getFragmentManager(), "");

        return tpd;
    }

    protected void setupToolbar(View view, int nameId) {
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The toolbar is optional; only a layout with R.id.toolbar gets a titled support action
        // bar with an up arrow, and that requires the host to be an AppCompatActivity.
        if (toolbar != null) {
            toolbar.setTitle(nameId);

            ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void openFragment(BaseFragment fragment, Bundle args, Position position) {

        // Does nothing when the host is not MainActivity; otherwise args replace the target
        // fragment's arguments before it is opened in the given panel.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            fragment.withArguments(args);
            activity.openFragment(fragment, position);
        }
    }

    protected void goBack() {
        getActivity().onBackPressed();
    }

    public Bundle getExtraArguments() {
        return arguments;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every subclass is subscribed for its whole attached lifetime; the matching unregister in
        // onDetach runs before the superclass call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * An empty handler on the base class means every subclass has at least one EventBus handler
     * method when it registers.
     */
    public void onEventMainThread(MainThreadEvent event) {

    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the fragment's view to exist, since its window token is what the keyboard is
        // hidden from.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sticky event is removed once read, so only the first fragment to resume after it is
        // posted sees it; with no event, resultArguments is reset to null so an old result is not
        // reused.
        BundleHolder bh = EventBus.getDefault().getStickyEvent(BundleHolder.class);
        if (bh != null) {
            resultArguments = bh.bundle;
            EventBus.getDefault().removeStickyEvent(bh);
        } else {
            resultArguments = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public enum Position {
        LEFT("left_panel"),
        RIGHT("right_panel");

        private String label;

        /**
         * The label is returned by toString, for example "left_panel" for LEFT.
         */
        Position(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public interface TimeSelectionListener {

        void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute);

        void onCancelled(DialogInterface dialog);
    }
}
