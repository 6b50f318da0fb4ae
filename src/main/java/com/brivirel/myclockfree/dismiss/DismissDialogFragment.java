/*
 * Base for the dialogs an alarm shows until the user completes a dismiss challenge. Callers attach
 * the alarm and a DismissListener with the chainable setters before showing it, and onCreate then
 * calls initialize so subclasses can read the alarm's settings. The window is raised over the lock
 * screen and keeps the screen on. Rx subscriptions added through addDisposable are disposed in
 * onDestroy.
 */
package com.brivirel.myclockfree.dismiss;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivirel.myclockfree.data.Alarm;

public abstract class DismissDialogFragment extends DialogFragment {
    protected Alarm alarm;
    protected DismissListener listener;
    /**
     * Read in onStart; subclasses clear it before then to keep their own window size instead of
     * filling the screen.
     */
    protected boolean fullScreen = true;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public DismissDialogFragment setAlarm(Alarm alarm) {
        this.alarm = alarm;
        return this;
    }

    public DismissDialogFragment setListener(DismissListener listener) {
        this.listener = listener;
        return this;
    }

    protected abstract void initialize();

    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // Back reports onDismissed(true) through this override before closing the dialog.
                if (listener != null) listener.onDismissed(true);
                dismiss();
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Every key code that reaches the dialog, not only back, reports onDismissed(true)
                // and closes it.
                if (listener != null) listener.onDismissed(true);
                dismiss();
                return true;
            }

        };
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets the content after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        // These flags let the dialog appear over the lock screen, turn the screen on and keep it
        // on while the alarm waits.
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return dialog;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so a touch outside the dialog cannot cancel it.
        setCancelable(false);
        if (fullScreen) {
            final Dialog dialog = getDialog();
            if (dialog != null)
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * onDismissed(true) is sent on back or any key press; subclasses send onSolved when the
     * challenge is met and onFailed after a wrong try.
     */
    public interface DismissListener {
        void onDismissed(boolean shutdown);
        void onSolved();
        void onFailed();
    }

}
