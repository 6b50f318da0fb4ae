/*
 * Shows one checkbox row per day, titled by DayOfWeekDao from the item's id, and tracks which day
 * ids are ticked. The constructor seeds checkedDays from the given ids, setChecked adds or removes
 * one id and redraws, and getSelectedIds and getCheckedDays hand the result back. getView takes
 * each checkbox state from checkedDays.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DayViewHolder holder;
    private ArrayList<MusicTrack> days;
    /**
     * Ticked day ids are kept as keys with the value true; unticking removes the key, so the
     * presence of a key is what counts.
     */
    private HashMap<Integer, Boolean> checkedDays;

    public DayAdapter(Context context, ArrayList<MusicTrack> days, ArrayList<Integer> selectedIds) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.days = days;
        this.checkedDays = new HashMap<Integer, Boolean>(this.days.size());
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); i++) {
                // Ids of 0 or below are ignored; selected ids [0, 2, 5] give the map {2: true, 5:
                // true}.
                if (selectedIds.get(i).intValue() > 0) {
                    checkedDays.put(selectedIds.get(i), true);
                }
            }
        }
    }

    private boolean isChecked(long id) {
        // The long item id is narrowed to int to match the map's Integer keys.
        return checkedDays.containsKey((int) id);
    }

    public MusicTrack getDay(int position) {
        return days.get(position);
    }

    public HashMap<Integer, Boolean> getCheckedDays() {
        // Returns the adapter's own map, so changes made through it affect what the rows show.
        return checkedDays;
    }

    public void setChecked(int day, boolean isChecked) {
        if (isChecked) {
            checkedDays.put(day, isChecked);
        } else if (checkedDays.containsKey(day)) {
            checkedDays.remove(day);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        // The order follows HashMap iteration, not day order; any entry whose value is false would
        // be skipped.
        Iterator<Map.Entry<Integer, Boolean>> iter = checkedDays.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> pairs = (Map.Entry<Integer, Boolean>)iter.next();
            Integer key = (Integer) pairs.getKey();
            Boolean value = (Boolean) pairs.getValue();
            if (value.booleanValue()) {
                selectedIds.add(key);
            }
        }
        return selectedIds;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public long getItemId(int position) {
        return days.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MusicTrack track = getDay(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_day, parent, false);
            holder = new DayViewHolder();
            holder.title = (TextView) view.findViewById(R.id.dayTitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.daySelected);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DayViewHolder) view.getTag();
        }
        // The label comes from the item's id, not from any title stored on the item.
        holder.title.setText(DayOfWeekDao.getEveryDayLabel((int) track.getId()));
        holder.checkBox.setChecked(isChecked(track.getId()));
        return view;
    }

    static class DayViewHolder {
        public TextView title;
        public CheckBox checkBox;
    }
}
