/*
 * Shows the user's chosen songs in stored order, each row with a delete button, and keeps that
 * list in step with the DAO. Every list replacement goes through setRingtones, which notifies an
 * optional weakly held listener and redraws. Loads and sort-order swaps run on the io scheduler
 * and deliver on the main thread, where the list is changed. Deletes call the DAO on the calling
 * thread and then reload. A reorder moves rows at once and then rereads storage, so the stored
 * order takes over when the reload lands.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectedRingtoneAdapter extends BaseAdapter {

	/**
	 * Called with the new list on each setRingtones call. The constructor's call happens before
	 * any listener can be set, so only later replacements reach it.
	 */
	public interface RingtonesListener {
		public void onRingtonesChanged(ArrayList<RingtoneInfo> list);
	}
	
	static class SelectedHolder {
		public LinearLayout root;
		public TextView title;
		public ImageButton deleteButton;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RingtoneInfo> ringtones;
	/**
	 * Held weakly so the adapter does not keep the listener alive. Once the listener is collected,
	 * notifications stop without error.
	 */
	private WeakReference<RingtonesListener> listener;
	
	/**
	 * The given list becomes the adapter's list as is, and swapRingtones later changes it in
	 * place.
	 */
	public SelectedRingtoneAdapter(Context context, ArrayList<RingtoneInfo> ringtones) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setRingtones(ringtones);
	}
	
	public RingtoneInfo getRingtone(int position) {
		return this.ringtones.get(position);
	}
	
	/**
	 * Reads the selected songs through the DAO inside the Observable chain. Only onNext applies the result.
	 * The error callback is empty, so a failed read leaves the current list unchanged.
	 */
	public void reloadRingtones() {
		final SelectedMusicDao dao = new SelectedMusicDao();
		// Each call starts its own read, and each result replaces the list when it arrives.
		Observable.<ArrayList<RingtoneInfo>>create(d_ -> {
					d_.onNext(dao.getSelectedSongs());
					d_.onComplete();
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<RingtoneInfo>>() {

					@Override
					public void onComplete() {}

					@Override
					public void onSubscribe(Disposable b) {}

					@Override
					public void onNext(ArrayList<RingtoneInfo> t) {
						// Delivered on the main thread because of observeOn, so the list and
						// notifyDataSetChanged are touched only there.
						setRingtones(t);
					}

					@Override
					public void onError(Throwable throwable) {}
        });
	}
	
	/**
	 * The in-memory swap and redraw happen first, so the rows move at once. The stored sort order
	 * is swapped by ringtone number afterwards. onComplete then reloads from the DAO so
	 * the list matches storage. A failed write skips that reload.
	 */
	public void swapRingtones(int position1, int position2) {
		// Both entries are read before either set so neither is lost. For example, positions 0 and
		// 2 holding numbers 4 and 9 end up holding 9 and 4, and the DAO is asked to swap the sort
		// order of 4 and 9.
		final RingtoneInfo info1 = this.getRingtone(position1);
		final RingtoneInfo info2 = this.getRingtone(position2);
		
		this.ringtones.set(position1, info2);
		this.ringtones.set(position2, info1);
		this.notifyDataSetChanged();
		
		Observable.<Boolean>create(d_ -> {
					SelectedMusicDao dao = new SelectedMusicDao();
					dao.swapSortOrder(info1.number, info2.number);
					d_.onNext(true);
					d_.onComplete();
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {

					@Override
					public void onComplete() {
						reloadRingtones();
					}

					@Override
					public void onSubscribe(Disposable b) {}

					@Override
					public void onNext(Boolean t) {
					}

					@Override
					public void onError(Throwable throwable) {}
        });		
	}
	
	public void setListener(RingtonesListener listener) {
		this.listener = new WeakReference<RingtonesListener>(listener);
	}
	
	/**
	 * Keeps the reference rather than a copy, tells the listener, then redraws.
	 */
	public void setRingtones(ArrayList<RingtoneInfo> ringtones) {
		this.ringtones = ringtones;
		if (this.listener != null && this.listener.get() != null) {
			this.listener.get().onRingtonesChanged(ringtones);
		}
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
		SelectedHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ringtone_selected, parent, false);
			holder = new SelectedHolder();
			convertView.setTag(holder);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ringtoneRoot); 
			holder.title = (TextView) convertView.findViewById(R.id.ringtoneTitle);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteSelectedTrack);
		} else {
			holder = (SelectedHolder) convertView.getTag();
		}
		holder.title.setText(ringtone.title);
		// A fresh listener on every bind makes a recycled row's button act on the position it now
		// shows, not the one it first showed.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectedMusicDao dao = new SelectedMusicDao();
				// The id passed is the ringtone number from getItemId. This DAO call runs on the
				// UI thread, and the reload that follows removes the row from the list.
				dao.removeSelectedMusic((int)getItemId(position));
				reloadRingtones();				
			}
		});
		
		return convertView;
	}
	
	 
}
