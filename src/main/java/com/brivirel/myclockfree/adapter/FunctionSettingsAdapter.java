/*
 * Builds the entries of the settings screen, each SettingsFunction pairing an icon resource, a
 * title resource and a fragment or action to open. loadFunctions emits the entries in a fixed
 * order on an io thread, collects them on the main thread and notifies the view once at
 * completion. bindHolder shows the icon through Glide, or hides it and indents the title when the
 * entry has none.
 */
package com.brivirel.myclockfree.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.activity.PremiumActivity;
import com.brivirel.myclockfree.data.SettingsFunction;
import com.brivirel.myclockfree.fragments.AlarmsListFragment;
import com.brivirel.myclockfree.fragments.DisplayOptionsFragment;
import com.brivirel.myclockfree.fragments.DisplaySettingsFragment;
import com.brivirel.myclockfree.fragments.TimersFragment;
import com.brivirel.myclockfree.fragments.WeatherSettingsFragment;
import com.brivirel.myclockfree.support.MainActivityStartAction;
import com.brivirel.myclockfree.support.ResumeMainActivityAction;
import com.brivirel.myclockfree.utils.AppUtils;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class FunctionSettingsAdapter extends RecyclerView.Adapter {

    private ArrayList<SettingsFunction> functions = new ArrayList<>();
    private final Activity activity;

    public FunctionSettingsAdapter(Activity activity) {
        this.activity = activity;
        loadFunctions();
    }

    /**
     * The order is alarms, timers, weather, display, advanced, an optional ads or upgrade entry,
     * then rate, giving 6 or 7 entries.
     */
    private void loadFunctions() {
        Observable.create((io.reactivex.ObservableOnSubscribe<SettingsFunction>) emitter -> {
            try {
                // A subscription already cancelled gets no entries and no completion.
                if (!emitter.isDisposed()) {
                    //-----alarm
                    SettingsFunction func = new SettingsFunction(R.drawable.preference_alarm, R.string.settings_alarms, new AlarmsListFragment());
                    emitter.onNext(func);
                    //-----timer
                    func = new SettingsFunction(R.drawable.preference_timer, R.string.timers, new TimersFragment());
                    emitter.onNext(func);
                    //-----weather
                    func = new SettingsFunction(R.drawable.preference_weather, R.string.settings_weather, new WeatherSettingsFragment());
                    emitter.onNext(func);
                    //-----display
                    func = new SettingsFunction(R.drawable.preference_display, R.string.settings_display, new DisplaySettingsFragment());
                    emitter.onNext(func);
                    //-----advanced
                    func = new SettingsFunction(R.drawable.preference_advanced, R.string.settings_advanced, new DisplayOptionsFragment());
                    emitter.onNext(func);
                    //-----no_ads
                    if (Const.isGoogleMarket() && !Const.isOemMarket() && activity instanceof PremiumActivity) {
                        if (!ClockApplication.getInstance().isAdFree()) {
                            // An icon id of 0 makes bindHolder draw this as a text-only row.
                            func = new SettingsFunction(0, R.string.remove_ads, new MainActivityStartAction());
                            emitter.onNext(func);
                        }
                    } else if (Const.isFreeBuild() && !Const.isOemMarket()) {
                        func = new SettingsFunction(0, R.string.upgrade_to_pro, new MainActivityStartAction());
                        emitter.onNext(func);
                    }
                    //-----rate
                    func = new SettingsFunction(0, R.string.rate_title, new ResumeMainActivityAction());
                    emitter.onNext(func);
                    emitter.onComplete();
                }
            } catch (Exception ex) {
                // A failure while building entries goes to the observer as an error; onComplete
                // then never runs, so the view is not notified.
                emitter.onError(ex);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Clearing on subscribe keeps a repeated load from duplicating entries.
                        functions.clear();
                    }

                    @Override
                    public void onNext(Object settingsFunction) {
                        addFunction((SettingsFunction) settingsFunction);
                    }

                    public void addFunction(SettingsFunction settingsFunction) {
                        functions.add(settingsFunction);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        notifyDataSetChanged();
                    }
                });
    }

    public FunctionViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_function, parent, false);
        return new FunctionViewHolder(v);
    }

    /**
     * Expects a position below getItemCount.
     */
    public SettingsFunction getFunction(int position) {
        return functions.get(position);
    }

    public void bindHolder(FunctionViewHolder holder, int position) {
        SettingsFunction function = functions.get(position);
        // A non-zero icon id is loaded through Glide, and the title padding is reset because a
        // recycled holder may carry the indent of an iconless row.
        if (function.iconResId != 0) {
            Glide.with(activity)
                    .load(Integer.valueOf(function.iconResId))
                    .into(holder.icon); // imageView to populate
            // Visibility is changed only when it differs, since recycled holders may have been
            // hidden by an iconless entry.
            if (holder.icon.getVisibility() != View.VISIBLE) {
                holder.icon.setVisibility(View.VISIBLE);
            }

            holder.title.setPadding(0, 0, 0, 0);
        } else {
            if (holder.icon.getVisibility() != View.GONE) {
                holder.icon.setVisibility(View.GONE);
            }
            // Iconless rows indent their title by 10 dp, converted to pixels for the current
            // screen.
            holder.title.setPadding(AppUtils.dpToPx(10), 0, 0, 0);
        }
        String title = activity.getResources().getString(function.titleResId);
        holder.title.setText(title);
    }

    @Override
    public int getItemCount() {
        return this.functions == null ? 0 : this.functions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FunctionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class FunctionViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public FunctionViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.itemFuncIco);
            title = (TextView) v.findViewById(R.id.itemFuncTitle);
        }
    }
}
