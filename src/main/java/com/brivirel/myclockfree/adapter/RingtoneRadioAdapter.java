/*
 * Radio-style adapter over the catalog presets, where the selection is one ringtone number. A
 * row's radio button is checked when its entry's number equals that number. setSelectedPosition
 * turns a tapped position into that number, and getSelectedRingtone maps it back to an entry. The
 * selection lives only in memory; nothing here persists it.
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
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;

import java.util.ArrayList;

/**
 * Single-choice list over the built-in presets (the sound screen's first tab; music has its own
 * tab). selectedId comes from the caller and is reset to -1 by clearSelection.
 */
public class RingtoneRadioAdapter extends BaseAdapter {

	static class RingtoneHolder {
		public TextView title;
		public RadioButton radioButton;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RingtoneInfo> ringtones;
	/**
	 * A ringtone number, not a position. The -1 set by clearSelection leaves every radio unchecked
	 * unless a preset carries number -1.
	 */
	private int selectedId;
	/**
	 * Holder of the row currently being bound, overwritten on each getView call.
	 */
	private RingtoneHolder holder;
	
	public RingtoneRadioAdapter(Context context, int selectedId) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ringtones = RingtoneCatalog.getPresets();
		this.selectedId = selectedId;
	}
	
	/**
	 * Linear scan by number that returns the first match. Returns null when no preset has the
	 * selected number, for example after clearSelection.
	 */
	public RingtoneInfo getSelectedRingtone() {
		RingtoneInfo selectedInfo = null;
		for (int i=0; i<this.ringtones.size(); i++) {
			if (this.ringtones.get(i).number == this.selectedId) {
				selectedInfo = this.ringtones.get(i);
				break;
			}
		}
		return selectedInfo;
	}
	
	public RingtoneInfo getRingtone(int position) {
		return this.ringtones.get(position);
	}
	
	public void clearSelection() {
		this.selectedId = -1;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Stores the entry's number. For example, if position 2 holds the preset numbered 7,
	 * selectedId becomes 7, and after the redraw only rows numbered 7 show checked.
	 */
	public void setSelectedPosition(int position) {
		this.selectedId = this.getRingtone(position).number;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.ringtones.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getRingtone(position);
	}

	@Override
	public long getItemId(int position) {
		RingtoneInfo info = this.getRingtone(position);
		return info.number;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RingtoneInfo ringtone = this.getRingtone(position); 
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ringtone, parent, false);
			this.holder = new RingtoneHolder();
			this.holder.title = (TextView) convertView.findViewById(R.id.ringtoneTitle); 
			this.holder.radioButton = (RadioButton) convertView.findViewById(R.id.ringtoneSelected);
			convertView.setTag(this.holder);
		} else {
			// A recycled row already carries its holder in the tag, so no lookups are repeated.
			this.holder = (RingtoneHolder) convertView.getTag();
		}
		this.holder.title.setText(ringtone.title);
		// Reset on every bind, since a recycled row keeps the previous row's check state.
		this.holder.radioButton.setChecked(this.selectedId == ringtone.number);
		
		return convertView;
	}
	
}
