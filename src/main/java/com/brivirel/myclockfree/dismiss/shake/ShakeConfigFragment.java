/*
 * Settings screen for the shake dismiss challenge. Plus and minus buttons change the required
 * number of shakes, and Save writes that number into the alarm as JSON. load reads the alarm's
 * settings in onCreate, before any view exists, so refreshCount null-checks its views and is
 * called again once onCreateView has bound them. Saving runs on an I/O thread, and a successful
 * save returns to the previous screen.
 */
package com.brivirel.myclockfree.dismiss.shake;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.dismiss.BaseDismissFragment;
import com.brivirel.myclockfree.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeConfigFragment extends BaseDismissFragment {

    ImageButton plusButton;
    ImageButton minusButton;
    TextView countView;

    ShakeSettings settings = new ShakeSettings();

    private void refreshCount() {
        if (countView != null) {
            countView.setText(String.valueOf(settings.getShakeCount()));
        }
        if (minusButton != null) {
            // Minus is disabled at one shake, the lowest count the minus handler allows.
            ViewUtils.setViewEnabled(minusButton, settings.getShakeCount() > 1);
        }
    }

    @Override
    protected boolean save() {
        // With no alarm attached there is nothing to write, so save reports failure and the screen
        // stays open.
        if (alarm == null) {
            return false;
        }
        try {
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
        try {
            // A null alarm or an unparsable settings string falls back to five shakes.
            if (alarm == null) {
                throw new Exception("Alarm is NULL");
            }
            settings.loadFromJson(new JSONObject(alarm.getDismissSettings()));
        } catch (JSONException e) {
            e.printStackTrace();
            settings.reset();
        } catch (Exception e) {
            e.printStackTrace();
            settings.reset();
        } finally {
            refreshCount();
        }
    }
    @Override
    protected void onSaved() {
        goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shake_config_dialog, container, false);
        setupToolbar(rootView, R.string.dm_shake);
        countView = (TextView) rootView.findViewById(R.id.numberIterations);
        plusButton = (ImageButton) rootView.findViewById(R.id.btnPlus);
        minusButton = (ImageButton) rootView.findViewById(R.id.btnMinus);

        com.jakewharton.rxbinding2.view.RxView.clicks(plusButton).subscribe(click -> {
            // No upper limit is applied to the count.
            settings.setShakeCount(settings.getShakeCount() + 1);
            refreshCount();
        });

        com.jakewharton.rxbinding2.view.RxView.clicks(minusButton).subscribe(click -> {
            // Clamped so the count never drops below 1; for example, 1 minus 1 gives 0, which is
            // set back to 1.
            settings.setShakeCount(settings.getShakeCount() - 1);
            if (settings.getShakeCount() < 1) {
                settings.setShakeCount(1);
            }
            refreshCount();
        });

        // save runs on an I/O thread, and onSaved, which leaves the screen, runs on the main
        // thread only when save returned true.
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

        refreshCount();

        return rootView;
    }
}
