/*
 * Settings screen for the arithmetic dismiss challenge. A seek bar picks the difficulty, plus and
 * minus buttons change the problem count, and Save writes the settings as JSON into the alarm.
 * load fills the MathSettings from the alarm before any view exists, and refreshView then copies
 * the settings to whichever views are bound, so every view access is null-checked. On a
 * configuration change the views are rebuilt inside one persistent FrameLayout.
 */
package com.brivirel.myclockfree.dismiss.math;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.dismiss.BaseDismissFragment;
import com.brivirel.myclockfree.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MathConfigFragment extends BaseDismissFragment {

    private SeekBar levelSeek;
    TextView iterationsView;
    TextView exampleView;
    ImageButton plusButton;
    ImageButton minusButton;
    private FrameLayout container;

    MathSettings settings = new MathSettings();

    /**
     * The same FrameLayout stays the fragment's root across rebuilds and only its child is
     * swapped, so a configuration change can redraw without replacing the view the fragment
     * already returned.
     */
    private View buildView() {
        if (container != null) {
            container.removeAllViews();
        } else {
            container = new FrameLayout(getActivity());
        }

        View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_math_config_dialog, null, false);
        setupToolbar(rootView, R.string.dm_math);

        container.addView(rootView);

        bindViews(container);

        return container;
    }

    private void bindViews(View rootView) {
        // save runs on an I/O thread, and only a true result reaches onSaved on the main thread,
        // so a failed save leaves the screen open.
        com.jakewharton.rxbinding2.view.RxView.clicks(rootView.findViewById(R.id.btnSave))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(click -> {
                    return save();
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        onSaved();
                    }
                });

        iterationsView = (TextView) rootView.findViewById(R.id.numberIterations);
        exampleView = (TextView) rootView.findViewById(R.id.exampleExpr);
        minusButton = (ImageButton) rootView.findViewById(R.id.btnMinus);
        plusButton = (ImageButton) rootView.findViewById(R.id.btnPlus);

        levelSeek = (SeekBar) rootView.findViewById(R.id.sbLevel);
        levelSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the level; setProgress from refreshView also reaches this
                // listener, and then it only updates the sample text.
                if (fromUser)
                    settings.setLevel(levelSeek.getProgress());

                if (exampleView != null) {
                    // The sample matches the operand size for each level: 2 gives three-digit
                    // numbers, 1 two-digit, and any other level one-digit.
                    if (settings.getLevel() == MathHelper.Level.HARD.getValue()) {
                        exampleView.setText("123 + 456");
                    } else if (settings.getLevel() == MathHelper.Level.MEDIUM.getValue()) {
                        exampleView.setText("12 + 34");
                    } else {
                        exampleView.setText("1 + 2");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        com.jakewharton.rxbinding2.view.RxView.clicks(minusButton).subscribe(click -> {
            // With the count fixed at DEFAULT_ITERATIONS (1) this guard is false, and the plus
            // handler also leaves the count at 1.
            if (settings.getDefaultIterations() > 1) {
                settings.setIterations(settings.getDefaultIterations() - 1);
            }
            refreshView();
        });

        com.jakewharton.rxbinding2.view.RxView.clicks(plusButton).subscribe(click -> {
            settings.setIterations(settings.getDefaultIterations() + 1);
            refreshView();
        });

        refreshView();
    }

    private void refreshView() {
        if (iterationsView != null) iterationsView.setText(String.valueOf(settings.getDefaultIterations()));
        // This fires the seek listener with fromUser false, which refreshes the sample text.
        if (levelSeek != null) levelSeek.setProgress(settings.getLevel());
        if (minusButton != null) {
            ViewUtils.setViewEnabled(minusButton, settings.getDefaultIterations() > 1);
        }
    }

    @Override
    protected boolean save() {
        // Returns false without saving until the views are bound and an alarm is attached.
        if (levelSeek == null || iterationsView == null || alarm == null) {
            return false;
        }
        try {
            settings.setLevel(levelSeek.getProgress());
            // The count is parsed back from its label; a non-number throws and is caught below as
            // a failed save.
            settings.setIterations(Integer.parseInt(iterationsView.getText().toString()));

            // toJson returns null on a JSON error, and the NullPointerException that follows is
            // caught below as a failed save.
            alarm.setDismissSettings(settings.toJson().toString());
            alarm.save();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void load() {
        // A null alarm or an unparsable settings string falls back to level 0 with one problem,
        // and refreshView runs either way.
        try {
            if (alarm == null) {
                throw new Exception("Alarm is NULL");
            }
            settings.loadFromJson(new JSONObject(alarm.getDismissSettings()));
        } catch (JSONException e) {
            e.printStackTrace();
            settings.reset();
        } catch (Exception e) {
            settings.reset();
            e.printStackTrace();
        } finally {
            refreshView();
        }
    }

    @Override
    protected void onSaved() {
        goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the layout again into the existing container and then reapplies the current
        // settings to the new views.
        buildView();
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = buildView();
        refreshView();
        return rootView;
    }
}
