/*
 * Shows one promotional card chosen by CardType: Glide loads the image, and the enum's resources
 * supply the title, body and action button text. The caller sets the card type and listener before
 * showing it, because onCreateView reads cardType. A tap on OK or the action button calls the
 * listener and logs the choice with FacebookEvents, and every tap dismisses the dialog. Each pause
 * posts Flag(true) to EventBus, and on phones the width is held at 90% of the screen on resume and
 * configuration change.
 */
package com.brivirel.myclockfree.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.device.DeviceScreenHelper;
import com.brivirel.myclockfree.events.Flag;
import com.brivirel.myclockfree.utils.FacebookEvents;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class CardDialogFragment extends DialogFragment implements View.OnClickListener {

    private CardType cardType;
    private ImageView cardImage;
    private CardActionListener listener;
    private Button okButton;
    private Button actionButton;
    private TextView captionView;
    private TextView descriptionView;

    // On phones the dialog takes 90% of the screen width
    private void updateDialogWidth() {

        // Tablets keep the window's default width; on a 1080 px wide phone the dialog becomes 972
        // px wide, with height wrapping its content.
        if (!DeviceScreenHelper.isTablet(getContext())) {
            getDialog().getWindow().setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener nothing is called or logged, but the dialog is still dismissed; the
        // second argument to logCardAction is true only for the action button.
        if (listener != null) {
            int id = v.getId();

            if (id == okButton.getId()) {
                listener.onOkClicked();
                FacebookEvents.logCardAction(cardType, false);
            } else if (id == actionButton.getId()) {
                listener.onActionClicked();
                FacebookEvents.logCardAction(cardType, true);
            }
        }

        getDialog().dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        updateDialogWidth();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null) {
            // The title bar is removed from the dialog as soon as it is built, before onCreateView
            // adds any content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature has to run before the window's content is set, which is why it comes
        // before inflation; the empty title covers any title area that still shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setTitle("");

        View view = inflater.inflate(R.layout.card_dialog, container, false);

        cardImage = (ImageView) view.findViewById(R.id.cardImg);
        okButton = (Button) view.findViewById(R.id.okBtn);
        actionButton = (Button) view.findViewById(R.id.actionBtn);

        okButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        captionView = (TextView) view.findViewById(R.id.textCaption);
        descriptionView = (TextView) view.findViewById(R.id.textDescription);

        // Without a card type the layout's own defaults stay in place; Integer.valueOf makes Glide
        // treat the value as a resource id.
        if (cardType != null) {
            Glide.with(getActivity()).load(Integer.valueOf(cardType.imageRes)).fitCenter().into(cardImage);

            captionView.setText(cardType.titleRes);
            descriptionView.setText(cardType.bodyRes);

            actionButton.setText(cardType.buttonRes);
        }

        return view;
    }

    @Override
    public void onPause() {

        // Posted on every pause, including the pause that comes before a dismissal.
        EventBus.getDefault().post(new Flag(true));

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDialogWidth();
        if (getDialog() != null) {
            // Taps outside the dialog do not close it, so it ends only through the buttons or
            // back.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public interface CardActionListener {
        public void onOkClicked();
        public void onActionClicked();
    }

    /**
     * Each constant pairs a drawable with caption, body and button strings; SLEEP_TIMER and
     * NIGHTSTAND set closeOnAction true and PRE_ALARM sets it false, exposed through
     * getCloseOnAction.
     */
    @SuppressWarnings("unused")
    public enum CardType {
        SLEEP_TIMER(R.drawable.img_sleeptimer,
                R.string.card_timer_title,
                R.string.card_timer_body,
                R.string.card_timer_button, true),
        NIGHTSTAND(R.drawable.img_nightstand,
                R.string.card_nightstand_title,
                R.string.card_nightstand_body,
                R.string.choose_clock, true),
        PRE_ALARM(R.drawable.img_prealarm,
                R.string.card_pre_alarm_title,
                R.string.card_pre_alarm_body,
                R.string.enable_gentre_prealarm, false);

        /**
         * Read directly by the outer class when it fills the views, which a nested enum allows
         * despite private access.
         */
        private final int imageRes;
        private final int titleRes;
        private final int bodyRes;
        private final int buttonRes;
        private final boolean closeOnAction;

        CardType(int imageRes, int titleRes, int bodyRes, int buttonRes, boolean closeOnAction) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.bodyRes = bodyRes;
            this.buttonRes = buttonRes;
            this.closeOnAction = closeOnAction;
        }

        public boolean getCloseOnAction() {
            return closeOnAction;
        }
    }
}
