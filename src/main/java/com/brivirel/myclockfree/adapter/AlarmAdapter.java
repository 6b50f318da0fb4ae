/*
 * Shows the stored alarms as list rows and lets each row's switch turn its alarm on or off.
 * loadAlarms reads every alarm record on an io thread, sorts them with AlarmComparator and hands
 * them one at a time to an observer on the main thread, which rebuilds the alarms list that
 * getCount, getAlarm and getView read. Every change to that list goes through the overridden
 * notifyDataSetChanged, which also passes the list to the weakly held AlarmsListener. Toggling a
 * switch saves the alarm, updates CardRules and AlarmController, and then calls loadAlarms again
 * so the rows show the new state and order.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.comparators.AlarmComparator;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.support.CardRules;
import com.brivirel.myclockfree.utils.AppStateUtils;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {

    /**
     * Used for color lookups and for showing the low-battery dialog after a switch is turned on.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Holder of the row bound most recently; getView reassigns it on every call, so it carries
     * nothing from one row to the next.
     */
    private AlarmViewHolder holder;
    /**
     * Held weakly so the adapter does not keep the listener alive; it stays null until setListener
     * is called.
     */
    private WeakReference<AlarmsListener> listener;
    private ArrayList<Alarm> alarms = new ArrayList<Alarm>();
    /**
     * Subscription of the latest load, kept so that a new load can cancel one that is still
     * running.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    public AlarmAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list starts empty and fills only once the first load delivers its alarms on the main
        // thread.
        loadAlarms();
    }

    private io.reactivex.ObservableOnSubscribe<Alarm> createAlarmSource() {
        return emitter -> {
            // A subscription cancelled before the source runs skips the database read entirely.
            if (!emitter.isDisposed()) {
                AlarmDao dao = new AlarmDao();
                List<Alarm> list = dao.getAllRecords();
                for (Alarm alarm : list) {
                    emitter.onNext(alarm);
                }
                emitter.onComplete();
            }
        };
    }

    /**
     * The callback taking the disposable empties alarms, and the one taking each object appends to
     * it. Every append and the end of the load call notifyDataSetChanged, so the listener sees the
     * list grow one alarm at a time and then once more.
     */
    private io.reactivex.Observer<Alarm> createAlarmObserver() {
        return new io.reactivex.Observer() {
            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                loadDisposable = d;
                alarms.clear();
                notifyDataSetChanged();
            }

            @Override
            public void onNext(final Object alarm) {
                addAlarm((Alarm) alarm);
            }

            public void addAlarm(Alarm alarm) {
                alarms.add(alarm);
                notifyDataSetChanged();
            }

            @Override
            public void onError(final Throwable e) {

            }

            @Override
            public void onComplete() {
                // A load with no alarm left (the last one deleted) appends nothing, so the list and
                // its listener are told here.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns null when the position is at or past the end; with 3 alarms, position 3 gives null.
     */
    public Alarm getAlarm(int position) {
        Alarm alarm = null;
        if (alarms != null && alarms.size() > position) {
            alarm = alarms.get(position);
        }
        return alarm;
    }

    public void loadAlarms() {
        // Cancelling the earlier load keeps its late alarms from being appended to the list that
        // the new load has just cleared.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // sorted holds back every alarm until the source completes and then emits them in
        // comparator order, so rows arrive already ordered. The final observeOn keeps all changes
        // to the list and every notification on the main thread.
        Observable.create(createAlarmSource())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .sorted(new AlarmComparator())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createAlarmObserver());
    }

    public void setListener(AlarmsListener listener) {
        // Notifying right away hands the new listener the current list without waiting for the
        // next change.
        this.listener = new WeakReference<AlarmsListener>(listener);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlarm(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end get id 0 instead of an exception.
        long id = 0;
        if (alarms != null && alarms.size() > position) {
            id = alarms.get(position).getId();
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A fresh row has its child views looked up once and cached in a holder stored as the
            // view's tag, so recycled rows skip the lookups.
            view = inflater.inflate(R.layout.item_alarm, parent, false);
            holder = new AlarmViewHolder();
            holder.alarmSwitch = (Switch) view.findViewById(R.id.alarm_switch);
            holder.title = (TextView) view.findViewById(R.id.alarmTitle);
            holder.repeat = (TextView) view.findViewById(R.id.alarmRepeat);
            holder.notes = (TextView) view.findViewById(R.id.alarmNotes);
            holder.ampmBlock = (LinearLayout) view.findViewById(R.id.ampmBlock);
            holder.amLabel = (TextView) view.findViewById(R.id.textAM);
            holder.pmLabel = (TextView) view.findViewById(R.id.textPM);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AlarmViewHolder) view.getTag();
        }
        Alarm alarmModel = getAlarm(position);
        if (alarmModel != null) {
            PreAlarmAlarm alarm = new PreAlarmAlarm(alarmModel);
            PreAlarmAlarm.TimeDisplay time = alarm.getTimeDisplay();
            holder.title.setText(time.timeText);
            // In 24-hour mode the AM/PM block is hidden; otherwise the matching label is
            // highlighted.
            if (time.use24Hour) {
                holder.ampmBlock.setVisibility(View.GONE);
            } else {
                holder.ampmBlock.setVisibility(View.VISIBLE);
                // For an active 7:30 AM alarm the AM label is text_white and the PM label
                // dark_gray; when inactive the same labels become dark_gray and darker_gray.
                holder.amLabel.setTextColor(
                        time.isAm
                                ? ContextCompat.getColor(activity, alarm.isActive() ? R.color.text_white : R.color.dark_gray)
                                : ContextCompat.getColor(activity, alarm.isActive() ? R.color.dark_gray : R.color.darker_gray));
                holder.pmLabel.setTextColor(
                        time.isPm
                                ? ContextCompat.getColor(activity, alarm.isActive() ? R.color.text_white : R.color.dark_gray)
                                : ContextCompat.getColor(activity, alarm.isActive() ? R.color.dark_gray : R.color.darker_gray));
            }
            if (alarm.hasRepeatDays()) {
                holder.repeat.setVisibility(View.VISIBLE);
                holder.repeat.setText(alarm.describeDays(", "));
            } else {
                // The text is cleared as well as hidden because a recycled row may still hold an
                // earlier alarm's days.
                holder.repeat.setText("");
                holder.repeat.setVisibility(View.GONE);
            }

            // The position is stored on the switch so the listener reads it when the switch is
            // toggled, not when the row was bound.
            holder.alarmSwitch.setTag(Integer.valueOf(position));
            // Both listeners are removed before setChecked. Otherwise, setting a recycled switch's
            // state would fire the previous row's listener and save and reschedule another alarm.
            holder.alarmSwitch.setOnClickListener(null);
            holder.alarmSwitch.setOnCheckedChangeListener(null);
            holder.alarmSwitch.setChecked(alarm.isActive());
            holder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = ((Integer) buttonView.getTag()).intValue();
                    Alarm alarm = getAlarm(pos);
                    if (alarm != null) {
                        alarm.setActive(isChecked);
                        // Every toggle, on or off, resets the pre-alarm skip timestamp to 0.
                        alarm.setPreAlarmSkipTs(0L);
                        alarm.save();
                        CardRules.getInstance().onSave(alarm);
                        // Refresh alarm controller.
                        AlarmController.getInstance().reloadAlarms();
                        if (alarm.isActive()) {
                            // schedule alarm
                            AlarmController.getInstance().createAlarm(alarm);

                            //Check if battery is low (only when the alarm is turned on)
                            if (AppStateUtils.isLowBattery()) {
                                activity.showLowBatteryDialog();
                            }
                        }
                        // Reloading runs for both on and off so the list reflects the saved alarm
                        // and its sorted position.
                        loadAlarms();
                    }
                }
            });

            // Inactive alarms get a dimmed title; the notes and repeat colors below follow the
            // same rule.
            holder.title.setTextColor(!alarm.isActive()
                    ? ContextCompat.getColor(activity, R.color.dark_gray)
                    : ContextCompat.getColor(activity, R.color.text_white));
            // Notes are shown only when non-empty; for an empty string the row is cleared and
            // hidden.
            if (alarm.getNotes().length() > 0) {
                holder.notes.setVisibility(View.VISIBLE);
                holder.notes.setText(alarm.getNotes());
            } else {
                holder.notes.setText("");
                holder.notes.setVisibility(View.GONE);
            }
            holder.notes.setTextColor(alarm.isActive()
                    ? ContextCompat.getColor(activity, R.color.description_gray)
                    : ContextCompat.getColor(activity, R.color.dark_gray));
            holder.repeat.setTextColor(alarm.isActive()
                    ? ContextCompat.getColor(activity, R.color.description_gray)
                    : ContextCompat.getColor(activity, R.color.dark_gray));
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null && listener.get() != null) {
            listener.get().onAlarmsChanged(alarms);
        }
    }

    static class AlarmViewHolder {
        public Switch alarmSwitch;
        public TextView title;
        public TextView repeat;
        public TextView notes;
        public LinearLayout ampmBlock;
        public TextView amLabel;
        public TextView pmLabel;
    }

    public interface AlarmsListener {
        /**
         * Receives the adapter's own list, not a copy, after each change.
         */
        void onAlarmsChanged(ArrayList<Alarm> alarms);
    }
}
