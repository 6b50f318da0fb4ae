/*
 * Lists snooze lengths as radio-button rows: 5, 10, 15, 20, 25 and 30 minutes, then 0, shown as
 * never. selected holds a minute value, not a row position. setSelected converts a position to its
 * value and refreshes, and each bound row is checked when its value equals selected.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirel.myclock.R;

import java.util.ArrayList;

public class SnoozeAdapter extends BaseAdapter {
    /**
     * Capacity 7 covers the six five-minute steps plus 0.
     */
    private final ArrayList<Integer> snoozeValues = new ArrayList<>(7);
    private int selected;
    private Context context;
    private LayoutInflater inflater;
    private SnoozeAdapter.SnoozeViewHolder holder;

    public SnoozeAdapter(Context context, int selected) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // build snooze values
        for (int i = 5; i <= 30; i += 5) {
            snoozeValues.add(i);
        }
        snoozeValues.add(0);
        // Taken as a minute value; if it matches none of the seven values, no row is checked.
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int position) {
        // Stores the value at the position, not the position itself. For example, position 2
        // stores 15, and getSelected then returns 15.
        selected = (int)getItem(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return snoozeValues.size();
    }

    @Override
    public Object getItem(int position) {
        return snoozeValues.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the minute value itself, which is distinct for every row.
        return snoozeValues.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int value = (int)getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_snooze, parent, false);

            /* cache the views */
            holder = new SnoozeViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.snoozeTitle);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.snoozeSelected);
            convertView.setTag(holder);
        }
        else {
            holder = (SnoozeViewHolder)convertView.getTag();
        }

        /* bind the values/status to the views */
        if (value == 0) {
            holder.title.setText(context.getResources().getString(R.string.repeat_never));
        }
        else {
            // value is both the quantity that picks the plural form and the number formatted into
            // it.
            holder.title.setText(context.getResources().getQuantityString(R.plurals.plurals_minute, value, value));
        }
        holder.radioButton.setChecked((selected == value));
        return convertView;
    }

    static class SnoozeViewHolder {
        public TextView title;
        public RadioButton radioButton;
    }
}
