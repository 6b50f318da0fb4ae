/*
 * Lists ringtones as radio-button rows and tracks one selected ringtone by its number rather than
 * by its position. The constructor loads nothing; loadRingtones or setRingtones fills the list,
 * reports it to the weakly held RingtoneListener and redraws. selectPosition and clearSelection
 * change selectedId, and getView checks the radio of the row whose number matches it.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RingtoneAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private WeakReference<RingtoneListener> listener;
    private ArrayList<RingtoneInfo> ringtones = new ArrayList<RingtoneInfo>();
    /**
     * Number of the selected ringtone; because it is a number rather than a position, the
     * selection follows that ringtone when the list is replaced or reordered.
     */
    private int selectedId;

    public RingtoneAdapter(Context context, int id, RingtoneListener listener) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = new WeakReference<RingtoneListener>(listener);
        selectedId = id;
    }

    public RingtoneInfo getRingtone(int position) {
        return ringtones.get(position);
    }

    public void loadRingtones() {
        setRingtones(RingtoneCatalog.getMusic());
    }

    public void setRingtones(ArrayList<RingtoneInfo> ringtones) {
        // Keeps the given list itself and hands that same list to the listener before redrawing.
        this.ringtones = ringtones;
        if (listener != null && listener.get() != null) {
            listener.get().onRingtonesChanged(ringtones);
        }
        notifyDataSetChanged();
    }

    public RingtoneInfo getSelectedRingtone() {
        RingtoneInfo ringtone = null;
        // A linear search by number that returns null when no ringtone matches, for example after
        // clearSelection.
        for (int i = 0; i < ringtones.size(); i++) {
            if (ringtones.get(i).number == selectedId) {
                ringtone = ringtones.get(i);
                break;
            }
        }
        return ringtone;
    }

    public void selectPosition(int position) {
        selectedId = getRingtone(position).number;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // -1 marks the absence of a selection, so no row's radio is checked unless some ringtone
        // has that number.
        selectedId = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ringtones != null ? ringtones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getRingtone(position);
    }

    @Override
    public long getItemId(int position) {
        // The ringtone number doubles as the item id, matching how selectedId is stored.
        return getRingtone(position).number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RingtoneViewHolder holder;
        RingtoneInfo ringtone = getRingtone(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_ringtone, parent, false);
            holder = new RingtoneViewHolder();
            view.setTag(holder);
            holder.root = (LinearLayout) view.findViewById(R.id.ringtoneRoot);
            holder.title = (TextView) view.findViewById(R.id.ringtoneTitle);
            holder.radio = (RadioButton) view.findViewById(R.id.ringtoneSelected);
        } else {
            view = convertView;
            holder = (RingtoneViewHolder) view.getTag();
        }
        holder.title.setText(ringtone.title);
        // With selectedId 4, only the row whose number is 4 is checked; the explicit false for
        // other rows clears a check left on a recycled view.
        holder.radio.setChecked(selectedId == ringtone.number);
        return view;
    }

    static class RingtoneViewHolder {
        public LinearLayout root;
        public TextView title;
        public RadioButton radio;
    }

    public interface RingtoneListener {
        void onRingtonesChanged(ArrayList<RingtoneInfo> ringtones);
    }
}
