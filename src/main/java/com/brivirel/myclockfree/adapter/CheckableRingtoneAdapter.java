/*
 * Multi-choice list adapter. The constructor reads the stored selected ids through the DAO and
 * asks the catalog to filter its entries against them. It then shows each entry as a title with a
 * checkbox. The selection is an in-memory list of ringtone numbers that toggleSelection and
 * setSelectedIds change and then redraw. getView only reads that list, so a checkbox always
 * follows the list and not the widget's own state. Nothing here writes the selection back to
 * storage.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;

import java.util.ArrayList;

public class CheckableRingtoneAdapter extends BaseAdapter {

	/**
	 * Kept in each row's tag, so a recycled row reuses its looked-up child views.
	 */
	static class CheckHolder {
		public LinearLayout root;
		public TextView title;
		public CheckBox checkBox;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RingtoneInfo> ringtones;
	/**
	 * Holds ringtone numbers, not list positions. The constructor replaces this initial list with
	 * the DAO result.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	public CheckableRingtoneAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SelectedMusicDao dao = new SelectedMusicDao();
		selectedIds = dao.getSelectedIds();
		this.ringtones = RingtoneCatalog.filterUnselected(selectedIds);
	}
	
	public RingtoneInfo getRingtone(int position) {
		return this.ringtones.get(position);
	}
	
	/**
	 * Returns the adapter's own list, so the caller's changes to it affect isSelected and getView
	 * directly.
	 */
	public ArrayList<Integer> getSelectedIds() {
		return this.selectedIds;
	}
	
	public void setSelectedIds(ArrayList<Integer> selectedIds) {
		this.selectedIds = selectedIds;
		this.notifyDataSetChanged();
	}

	/**
	 * Counts only entries of this adapter's list whose number is selected. Selected ids that are
	 * absent from the list are ignored: with selection [3, 9] and list numbers [3, 5], the result
	 * is 1.
	 */
	public int getSelectedCount() {
		int count = 0;
		for (int i=0; i<this.ringtones.size(); i++) {
			if (this.selectedIds.contains(this.ringtones.get(i).number))
				count++;
		}
		return count;
	}
 
	public void toggleSelection(int id) {
		if (!this.selectedIds.contains(id)) {
			this.selectedIds.add(id);
		} else {
			// Boxing the id selects List.remove(Object); passing the plain int would call
			// remove(int index) and drop whatever sits at that position.
			this.selectedIds.remove(Integer.valueOf(id));
		}
		this.notifyDataSetChanged();
	}
	
	public boolean isSelected(int id) {
		return this.selectedIds.contains(id);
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
		// The row id is the ringtone number, not the position.
		return info.number;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RingtoneInfo ringtone = this.getRingtone(position); 
		CheckHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ringtone_checkbox, parent, false);
			holder = new CheckHolder();
			convertView.setTag(holder);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ringtoneRoot);
			holder.title = (TextView) convertView.findViewById(R.id.ringtoneTitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.ringtoneSelected); 
		} else {
			holder = (CheckHolder) convertView.getTag();
		}
		
		holder.title.setText(ringtone.title);
		// Set on every bind, because a recycled row still carries the check state of the row it
		// showed before.
		holder.checkBox.setChecked(this.selectedIds.contains(ringtone.number));
		
		return convertView;
	}
	
}
