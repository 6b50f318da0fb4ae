/*
 * Runs the arithmetic dismiss challenge. The user types digits on button keys, deletes with keyDel
 * and submits with keyOk, and each answer is checked against the current expression from a
 * MathHelper. initialize loads MathSettings from the alarm, onCreate builds the helper from them
 * and fetches the first expression, and refreshDisplay redraws the expression, the typed input and
 * the solved/required counter after each change. A correct answer moves to the next expression or
 * reports onSolved. A wrong answer reports onFailed and blocks input for half a second.
 */
package com.brivirel.myclockfree.dismiss.math;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.dismiss.DismissDialogFragment;
import com.brivirel.myclockfree.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MathDialogFragment extends DismissDialogFragment implements View.OnClickListener {
    /**
     * Shared by all instances and created only when null, so a later dialog reuses the earlier
     * helper's level, count and progress until a full solve clears it.
     */
    private static MathHelper helper;
    private MathSettings settings = new MathSettings();

    private TextView counterView;
    private TextView expressionView;
    private TextView resultView;
    private ImageButton closeButton;

    /**
     * Digits typed so far; refreshDisplay shows ??? while it is empty.
     */
    private String input = "";
    /**
     * True during the 500 ms red flash after a wrong answer; onClick ignores every key while it is
     * set.
     */
    private boolean checking = false;

    private FrameLayout container;

    private void bindViews(View rootView) {
        counterView = (TextView) rootView.findViewById(R.id.expressionCounter);
        expressionView = (TextView) rootView.findViewById(R.id.expression);
        resultView = (TextView) rootView.findViewById(R.id.etResult);
        closeButton = (ImageButton)rootView.findViewById(R.id.btnClose);

        setClickListeners(rootView);

        // Close dismisses without telling the listener and without clearing the shared helper.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(closeButton).subscribe(button -> {
            dismissAllowingStateLoss();
        }));
    }

    private void finishAnswer(boolean success) {
        if (success) {
            if (listener != null) listener.onSolved();
            dismiss();
            // Cleared after a full solve so the next dialog builds a fresh helper from the alarm's
            // current settings.
            helper = null;
        } else {
            if (listener != null) listener.onFailed();
        }
    }

    /**
     * Walks the whole view tree so that every Button and ImageButton except btnClose reports to
     * onClick.
     */
    private void setClickListeners(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                setClickListeners(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof Button || view instanceof ImageButton) {
            if (view.getId() != R.id.btnClose) {
                view.setOnClickListener(this);
            }
        }
    }

    private void advance() {
        // nextExpression returns null once solvedCount reaches requiredCount. Otherwise it returns
        // a new expression, because the current one was either just solved or, as in onCreate,
        // does not exist yet.
        if (helper.nextExpression() == null) {
            finishAnswer(true);
        } else {
            input = "";
            refreshDisplay();
        }
    }

    private void refreshDisplay() {
        // Repeated calls return the same unsolved expression, so redrawing does not change the
        // problem.
        if (expressionView != null && helper != null && helper.nextExpression() != null) {
            expressionView.setText(helper.nextExpression().getText());
        }

        if (resultView != null) resultView.setText(input.isEmpty()?"???":input);

        if (counterView != null && helper != null) counterView.setText(helper.getSolvedCount() + "/" + helper.getRequiredCount());
    }

    @Override
    protected void initialize() {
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
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded() || checking)
            return;

        if (view instanceof Button) {
            input += ((Button)view).getText();
            // Drops a leading zero, so typing 0 then 5 gives 5 rather than 05.
            if (input.startsWith("0") && input.length() > 1) {
                input = input.substring(1);
            }
        } else if (view instanceof ImageButton) {
            switch(view.getId()) {
                case R.id.keyDel:
                    if (input != null && input.length() > 0)
                        input = input.substring(0, input.length()-1);
                    break;
                case R.id.keyOk:
                    if (input.isEmpty()) {
                        input = "";
                    }

                    // Empty input, or a number too large for an int such as ten nines, fails to
                    // parse and is checked as 0.
                    int currentAnswer = 0;
                    try {
                        currentAnswer = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        // don't do anything
                    }

                    // checkAnswer also marks the expression solved or unsolved, which decides
                    // whether nextExpression hands out a new one.
                    if (helper.nextExpression().checkAnswer(currentAnswer)) {
                        helper.recordSolved();
                        advance();
                    } else {
                        // Each wrong try reports onFailed and keeps the same expression. The red
                        // text and the checking flag last 500 ms, and then the input is cleared.
                        finishAnswer(false);

                        resultView.setTextColor(Color.RED);
                        checking = true;
                        new Handler().postDelayed(() -> {
                            checking = false;
                            // The fragment may have been detached when the delay ends, so
                            // getResources is reached only while it is still added.
                            if (!isAdded()) return;
                            resultView.setTextColor(getResources().getColor(R.color.text_white));
                            input = "";
                            refreshDisplay();
                        }, 500);
                    }
                    break;
            }
        }

        refreshDisplay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the layout inside the same container and binds the listeners again; onResume is
        // called directly to resize the window and redraw.
        container.removeAllViews();

        View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_math_dialog, null, false);
        container.addView(rootView);

        bindViews(container);
        onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared before onStart so the base class keeps the window size set in onResume.
        fullScreen = false;

        if (helper == null) {
            helper = new MathHelper(settings);
        }

        advance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_math_dialog, container, false);
        this.container = new FrameLayout(getActivity());
        this.container.addView(rootView);

        bindViews(this.container);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (ClockApplication.getSharedStorage().isTablet()) {
            Point point = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(point);
            // On tablets the width is 90% of the screen width, capped at 600dp, and the height is
            // 60% of that width. For example, a 1000px-wide screen whose 600dp exceeds 900px gives
            // a 900 by 540 window.
            int width = Math.min((int) (point.x * 0.9), ViewUtils.dpToPixelsInt(600));
            int height = (int) (width * 0.6f);
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        } else {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        refreshDisplay();
    }
}
