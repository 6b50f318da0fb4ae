/*
 * Lists the ways an alarm can be dismissed, each with a stored integer, a label and an icon. It
 * also builds a list adapter that shows them as radio rows. The stored integer, the label order
 * from getLabels and the adapter position all line up, so position 1 means SHAKE.
 */
package com.brivirel.myclockfree.dismiss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

public enum DismissAlarmType {
    STANDARD(0, R.string.turn_off_standard, R.drawable.ic_default),
    SHAKE(1, R.string.turn_off_shake, R.drawable.ic_shake),
    MATH(2, R.string.turn_off_math, R.drawable.ic_math);

    public final int value;
    public final int labelRes;
    public final int iconRes;

    DismissAlarmType(int value, int labelRes, int icon) {
        this.value = value;
        this.labelRes = labelRes;
        this.iconRes = icon;
    }

    /**
     * Labels come out in STANDARD, SHAKE, MATH order, which is also the order of the value field,
     * so an array index equals a type's value.
     */
    public static String[] getLabels() {
        return new String[]{
                ClockApplication.getAppResources().getString(STANDARD.labelRes),
                ClockApplication.getAppResources().getString(SHAKE.labelRes),
                ClockApplication.getAppResources().getString(MATH.labelRes)

        };
    }

    public static ListAdapter createAdapter(Context context, int current) {
        return new DismissAlarmTypeAdapter(context, current);
    }

    /**
     * Any value other than 0, 1 or 2, such as a stored 7, falls back to STANDARD.
     */
    public static DismissAlarmType fromValue(int value) {
        switch (value) {
            case 0:
                return STANDARD;
            case 1:
                return SHAKE;
            case 2:
                return MATH;
        }

        return STANDARD;
    }

    public static class DismissAlarmTypeAdapter extends ArrayAdapter<String> {
        private final Context context;
        /**
         * Row whose radio is shown checked; only the constructor sets it, so showing another
         * choice needs a new adapter.
         */
        private int selectedPosition = 0;

        public DismissAlarmTypeAdapter(Context context, int current) {
            super(context, R.layout.li_dismiss_type, getLabels());
            this.context = context;
            this.selectedPosition = current;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call; the recycled convertView is not used.
            View view = inflater.inflate(R.layout.li_dismiss_type, parent, false);
            TextView label = (TextView) view.findViewById(R.id.title);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            RadioButton rType = (RadioButton) view.findViewById(R.id.rType);

            rType.setChecked(selectedPosition == position);

            // The row position is read as a type value, which works because getLabels puts the
            // labels in value order.
            DismissAlarmType type = fromValue(position);
            icon.setImageResource(type.iconRes);
            label.setText(type.labelRes);

            return view;
        }
    }
}
