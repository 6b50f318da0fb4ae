/*
 * Lists the available clock skins as preview tiles with a title and highlights the one whose key
 * matches the clock setting in shared storage. loadClocks fetches the skins from ClockSkins on an
 * io thread and appends them to clocks on the main thread, then notifies the view once, after all
 * of them have arrived. RecyclerView reaches createHolder and bindHolder through
 * onCreateViewHolder and onBindViewHolder, and refreshSelection re-reads the stored setting and
 * rebinds every tile.
 */
package com.brivirel.myclockfree.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.ScaledBitmap;
import com.brivirel.myclockfree.utils.ClockSkins;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ClockStyleAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Key of the chosen skin, read from shared storage at construction and again in
     * refreshSelection.
     */
    private int selectedStyle;
    private List<ScaledBitmap> clocks = new ArrayList<>();

    public ClockStyleAdapter(Activity activity) {
        this.activity = activity;
        this.selectedStyle = ClockApplication.getSharedStorage().getClockConfig();
        loadClocks();
    }

    public ClockViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_clock, parent, false);
        return new ClockViewHolder(v);
    }

    /**
     * Returns null for a negative position or one past the end; with 4 skins, positions -1 and 4
     * both give null.
     */
    public ScaledBitmap getClock(int position) {
        ScaledBitmap scaledBitmap = null;
        if (position >= 0 && clocks != null && clocks.size() - 1 >= position) {
            scaledBitmap = clocks.get(position);
        }
        return scaledBitmap;
    }

    public void loadClocks() {
        Observable.create((io.reactivex.ObservableOnSubscribe<ScaledBitmap>) emitter -> {
            List<ScaledBitmap> list = ClockSkins.getInstance().getSkins();
            for (ScaledBitmap clock : list) {
                emitter.onNext(clock);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Clearing on subscribe makes a repeated load replace the skins instead of
                        // appending a second copy.
                        clocks.clear();
                    }

                    @Override
                    public void onNext(Object clock) {
                        addClock((ScaledBitmap) clock);
                    }

                    public void addClock(ScaledBitmap clock) {
                        clocks.add(clock);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The view is told only here, once every skin has been added.
                        notifyDataSetChanged();
                    }
                });
    }

    public void bindHolder(ClockViewHolder holder, int position) {
        ScaledBitmap clock = clocks.get(position);
        holder.preview.setImageBitmap(clock.bitmap);
        // slot holds the string resource id of the skin's title.
        String title = activity.getResources().getString(clock.slot);
        holder.title.setText(title);
        // With a stored setting of 3, the skin whose key is 3 gets the blue background. Every
        // other tile is set to 0, fully transparent, which also clears a highlight left on a
        // recycled holder.
        if (selectedStyle == clock.key) {
            holder.root.setBackgroundColor(ContextCompat.getColor(activity, R.color.holo_blue_dark));
        } else {
            holder.root.setBackgroundColor(0);
        }
    }

    /**
     * Call after the stored clock setting changes so the highlight moves to the new skin.
     */
    public void refreshSelection() {
        this.selectedStyle = ClockApplication.getSharedStorage().getClockConfig();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.clocks == null ? 0 : this.clocks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class ClockViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView preview;
        private TextView title;

        public ClockViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.itemClockRoot);
            preview = (ImageView) v.findViewById(R.id.itemClockPreview);
            title = (TextView) v.findViewById(R.id.itemClockTitle);
        }
    }
}
