/*
 * Radio-style adapter over the catalog's noise entries. The chosen noise's number is read from
 * shared storage at construction and written back on every selectNoise call. getView checks the
 * radio whose entry number equals that number, so the screen and storage stay in step through this
 * adapter.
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
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;

import java.util.ArrayList;

public class WhiteNoiseAdapter extends BaseAdapter {

	static class RadioHolder {
		public TextView title;
		public RadioButton radioButton;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RingtoneInfo> ringtones;
	private int selectedId;
	/**
	 * Holder of the row being bound, overwritten on each getView call.
	 */
	private RadioHolder holder;
	
	public WhiteNoiseAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ringtones = RingtoneCatalog.getNoises();
		
		AppSettings settings = ClockApplication.getSharedStorage();
		// When nothing is stored under this key yet, the fallback is the number of the entry
		// returned by findPreset(1).
		this.selectedId = settings.getInt("white_noise_id", RingtoneCatalog.findPreset(1).number);
	}
	
	public RingtoneInfo getRingtone(int position) {
		return this.ringtones.get(position);
	}
	
	/**
	 * Stores the entry's number, not the position. For example, tapping position 0 whose entry is
	 * numbered 12 stores 12 under white_noise_id, and after the redraw only that row is checked.
	 */
	public void selectNoise(int position) {
		this.selectedId = this.getRingtone(position).number;
		AppSettings settings = ClockApplication.getSharedStorage();
		settings.putInt("white_noise_id", this.selectedId);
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
		// The row id is the noise's ringtone number.
		return info.number;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RingtoneInfo ringtone = this.getRingtone(position); 
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ringtone, parent, false);
			this.holder = new RadioHolder();
			this.holder.title = (TextView) convertView.findViewById(R.id.ringtoneTitle); 
			this.holder.radioButton = (RadioButton) convertView.findViewById(R.id.ringtoneSelected);
			convertView.setTag(this.holder);
		} else {
			// A recycled row already carries its holder in the tag.
			this.holder = (RadioHolder) convertView.getTag();
		}
		this.holder.title.setText(ringtone.title);
		// Reset on every bind, since a recycled row keeps the previous row's check state.
		this.holder.radioButton.setChecked(this.selectedId == ringtone.number);
		
		return convertView;
	}
	
}
