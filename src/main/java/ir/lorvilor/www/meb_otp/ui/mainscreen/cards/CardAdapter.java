/*
 * Shows one list row per Card and lets the user fetch a one-time pin for it. onBindViewHolder
 * hands each card to CardViewHolder.bind, which fills the row, chooses between the activation and
 * get-pin buttons, and may start a pin request at once when the card number matches
 * selectedCardNo. Pin requests and activation taps go out through the PinFlowListener given to
 * setListener. The result comes back to the holder through a PinResultListener, which shows the
 * pin and runs a CountDownTimer over the progress bar. The activity field must be set before a
 * copy tap or a selected disabled card, since both use it.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.cards;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.model.Card;
import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity;
import ir.lorvilor.www.meb_otp.ui.mainscreen.PinFlowListener;
import ir.lorvilor.www.meb_otp.ui.mainscreen.PinResultListener;
import ir.lorvilor.www.meb_otp.util.CardImageHelper;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;
import ir.lorvilor.www.meb_otp.util.ClipboardHelper;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Null until setCards runs; getItemCount reports zero rows until then.
     */
    private Card[] cards;
    /**
     * Must be set before any get-pin or activation tap, and before binding a selected enabled
     * card, since those paths call it directly.
     */
    private PinFlowListener listener;
    /**
     * Card number for which bind acts on its own. Null or empty turns that off, and it is read
     * only at bind time, so rows already bound don't react to a later change.
     */
    private String selectedCardNo;
    /**
     * Package-private so CardAdapter_ can fill it; the copy snackbar uses it, and a selected
     * disabled card casts it to MainActivity.
     */
    Activity activity;

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // The position stays within cards because getItemCount reports cards.length.
        holder.bind(cards[position]);
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.length;
    }

    public void setListener(PinFlowListener listener) {
        this.listener = listener;
    }

    public void setCards(Card[] cards) {
        this.cards = cards;
        // Every row is bound again, so a visible row for selectedCardNo can request a pin again.
        notifyDataSetChanged();
    }

    public void setSelectedCardNo(String selectedCardNo) {
        this.selectedCardNo = selectedCardNo;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView cardImage;
        private TextView cardTypeText;
        private TextView cardNumberText;
        private TextView displayNameText;
        private ProgressBar progressBar;
        private TextView otpText;
        private Button activationButton;
        private Button getPinButton;

        /**
         * Last pin received by this holder; a tap on the otp text copies it, and the timer sets it
         * back to null when it runs out.
         */
        private String pinCode;
        /**
         * Card shown by this holder, replaced on each bind; the pin callback compares against it
         * because the holder may show another card by the time the reply arrives.
         */
        private String cardNo;
        /**
         * Kept so the next request can cancel the countdown of the previous pin.
         */
        private CountDownTimer countDownTimer;

        public CardViewHolder(View itemView) {
            super(itemView);

            cardImage = itemView.findViewById(R.id.image_card);
            cardTypeText = itemView.findViewById(R.id.text_view_card_type);
            cardNumberText = itemView.findViewById(R.id.text_view_card_number);
            displayNameText = itemView.findViewById(R.id.text_view_display_name);
            activationButton = itemView.findViewById(R.id.button_activation);
            getPinButton = itemView.findViewById(R.id.button_get_pin);
            otpText = itemView.findViewById(R.id.text_view_otp);
            progressBar = itemView.findViewById(R.id.progress);
        }

        /**
         * Get-pin stays disabled until the reply so taps can't stack requests, and any running
         * countdown is stopped before the listener is asked.
         */
        private void requestPin() {
            getPinButton.setEnabled(false);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            listener.requestPin(cardNo, new PinResultListener() {
                @Override
                public void onPinResult(PinResponse pinResponse, String cardNo) {
                    // A null response or any error code other than "0000" hides pin and progress,
                    // forgets the pin and re-enables the button.
                    if (pinResponse == null || !pinResponse.getErrorCode().equals("0000")){
                        getPinButton.setEnabled(true);
                        otpText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        pinCode = null;
                    }else {
                        pinCode = pinResponse.getCode();

                        // The pin text is shown only if this holder still displays the requested
                        // card; the countdown starts either way.
                        if (CardViewHolder.this.cardNo.equals(cardNo)) {
                            otpText.setText(CardNumberFormatter.formatPin(pinResponse.getCode()));
                            otpText.setVisibility(View.VISIBLE);
                        }

                        // Lifetime in seconds, with 0 falling back to 60: the bar max is then 60
                        // and the timer runs 60000 ms in 1000 ms ticks.
                        int total = pinResponse.getTtl() == 0 ? 60 : (int)pinResponse.getTtl();
                        progressBar.setMax(total);
                        progressBar.setVisibility(View.VISIBLE);
                        countDownTimer = new CountDownTimer(1000 * total, 1000) {
                            @Override
                            public void onFinish() {
                                otpText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                pinCode = null;
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The animated setProgress overload exists only from API 24; older
                                // versions set progress without animation.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // Progress counts the remaining whole seconds, e.g. 29500 ms
                                    // left on a 30 s pin gives 29 of 30.
                                    progressBar.setProgress((int) millisUntilFinished / 1000, true);
                                } else {
                                    progressBar.setProgress((int) millisUntilFinished / 1000);
                                }
                            }
                        };
                        countDownTimer.start();
                        // Re-enabled only after the timer is stored, so the next tap can cancel it
                        // in requestPin.
                        getPinButton.setEnabled(true);
                    }
                }
            });

        }

        public void bind(Card card) {
            cardNo = card.getCardNo();
            // The image is chosen by card type code, loaded by Picasso and fit to the ImageView
            // size.
            RequestCreator requestCreator = Picasso.get().load(CardImageHelper.getCardImage(card.getTypeCode()));
            requestCreator.fit();
            requestCreator.into(cardImage);
            cardTypeText.setText(card.getTypeTitle());
            cardNumberText.setText(CardNumberFormatter.formatCardNumber(card.getCardNo()));
            displayNameText.setText(card.getDisplayName());
            // Hides pin and progress left over from the card this holder showed before.
            progressBar.setVisibility(View.GONE);
            otpText.setVisibility(View.GONE);
            otpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies pinCode as it is at tap time, which is null once the timer has run
                    // out or a request failed.
                    ClipboardHelper.copy(view.getContext(), pinCode);
                    SnackbarUtils.showInActivity(activity, activity.getString(R.string.opt_copied), 0);
                }
            });

            // Disabled cards get the activation button and a half-transparent image in place of
            // the get-pin button.
            if (card.isEnable()) {
                activationButton.setVisibility(View.GONE);
                getPinButton.setVisibility(View.VISIBLE);
                cardImage.setAlpha(1f);
            } else {
                activationButton.setVisibility(View.VISIBLE);
                getPinButton.setVisibility(View.GONE);
                cardImage.setAlpha(0.5f);
            }

            activationButton.setOnClickListener(this);
            getPinButton.setOnClickListener(this);

            // Check for selected card number
            if (selectedCardNo != null && !selectedCardNo.isEmpty() && card.getCardNo().equals(selectedCardNo)) {
                if (card.isEnable()){
                    requestPin();
                }else {
                    ((MainActivity)activity).hideFreezeScreen();
                    // The freeze screen is hidden first, which requires activity to be a
                    // MainActivity on this path.
                    AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(activity);
                    builder.setTitleRes(R.string.alert_title_error);
                    builder.setIconRes(0);
                    builder.setMessageRes(R.string.card_is_not_activated);
                    builder.setPositiveButton(R.string.button_confirm, null);
                    builder.create();
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Both buttons share this holder as click listener, so the view id picks the action.
            switch (view.getId()) {
                case R.id.button_activation:
                    listener.openCardActivation(cardNo);
                    break;

                case R.id.button_get_pin:
                    requestPin();
                    break;
            }
        }
    }

}
