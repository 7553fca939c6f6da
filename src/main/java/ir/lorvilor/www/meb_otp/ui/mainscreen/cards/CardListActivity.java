/*
 * Fragment that lists the user's cards and fetches one-time pins for them. setupViews wires the
 * adapter to cardActionListener and calls checkRegistration, which sends the user to login or
 * registration or else loads cards through pinApi into the adapter. The adapter asks for pins
 * through cardActionListener, and requestPin answers through notifyPinCallback. When cardNo names
 * a selected card, the list scrolls to it and a pin request ends the host activity: on success
 * with the code as a result extra, otherwise after the error is shown.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionPrefs;
import app.session.UserSession;

import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.Card;
import ir.lorvilor.www.meb_otp.service.network.model.CardsResponse;
import ir.lorvilor.www.meb_otp.service.network.model.PinRequest;
import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;
import ir.lorvilor.www.meb_otp.components.WaitDialogs;
import ir.lorvilor.www.meb_otp.ui.BaseFragment;
import ir.lorvilor.www.meb_otp.ui.common.SpacingItemDecoration;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.PinFlowListener;
import ir.lorvilor.www.meb_otp.ui.mainscreen.PinResultListener;
import ir.lorvilor.www.meb_otp.ui.mainscreen.card.activation.ActivateCardActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;
import ir.lorvilor.www.meb_otp.util.AppUtils;

import org.springframework.web.client.RestClientException;

public class CardListActivity extends BaseFragment {

    RecyclerView recyclerView;

    ConstraintLayout progressLayout;

    Button button;

    ConstraintLayout emptyLayout;

    CardAdapter adapter;

    ApiClient pinApi;

    SessionPrefs sessionManager;

    /**
     * Selected card number; when non-empty, the adapter requests its pin on bind, showCards
     * scrolls to it, and requestPin closes the activity afterwards.
     */
    String cardNo;

    /**
     * Listener given to the adapter: activation taps open ActivateCardActivity_, and pin requests
     * go to this fragment's requestPin.
     */
    PinFlowListener cardActionListener = new PinFlowListener() {
        @Override
        public void openCardActivation(String cardNo) {
            ActivateCardActivity_.intent(CardListActivity.this).cardNo(cardNo).startForResult(1);
        }

        @Override
        public void requestPin(String cardNo, PinResultListener listener) {
            CardListActivity.this.requestPin(cardNo, listener);

        }
    };

    /**
     * Reads the pin that returnCodeAndFinish puts into the result Intent under the same key.
     */
    public static String getCardCodeExtra(Intent data) {
        return data.getStringExtra("ir.lorvilor.www.meb_otp.ui.mainscreen.card.CODE");
    }

    void showCardList() {
        // A null recyclerView only prints a stack trace, so calling this without views does
        // nothing visible.
        try {
            recyclerView.setVisibility(View.VISIBLE);
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    void showProgress() {
        try {
            progressLayout.setVisibility(View.VISIBLE);
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    void notifyPinCallback(PinResponse response, String cardNo, PinResultListener listener) {
        listener.onPinResult(response, cardNo);
    }

    void setupViews() {
        setActionBarTitle("");
        adapter.setListener(cardActionListener);
        // Handed over before the adapter is attached, so the first bind already knows which card
        // to act on.
        adapter.setSelectedCardNo(cardNo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(10, false));
        recyclerView.setAdapter(adapter);
        WaitDialogs.createWaitDialog(getContext(), false);
        // Runs after the adapter is wired, so cards loaded here go into a ready RecyclerView.
        checkRegistration();
    }

    void requestPin(String cardNo, PinResultListener listener) {
        // Stays null if the request throws; the listener then gets null, which the adapter handles
        // as a failure.
        PinResponse response = null;
        try {
            PinRequest request = new PinRequest();
            request.setCard(cardNo);
            response = pinApi.getOtpPin(request);
            // Success needs error code "0000"; with a selected card the pin is then returned to
            // the caller and the activity closes one second later.
            if (response.getErrorCode().equals("0000")) {
                if (this.cardNo != null && !this.cardNo.isEmpty()) {
                    returnCodeAndFinish(response.getCode());
                }
            } else {
                // With a selected card a failure also closes the activity after one second, while
                // the error is shown now.
                if (this.cardNo != null && !this.cardNo.isEmpty()) {
                    finishDelayed();
                }
                showResponseError(response);
            }
        } catch (RestClientException e) {
            if (this.cardNo != null && !this.cardNo.isEmpty()) {
                finishDelayed();
            }
            showRequestError(e, null);
        }
        // Reached after success, an error response or a RestClientException alike, so the row can
        // reset its button in each of those cases.
        notifyPinCallback(response, cardNo, listener);
    }

    public void checkRegistration() {
        // Without a connection only the progress layout is shown; otherwise login state, then the
        // registered flag, choose between LoginActivity_, loading cards and RegisterActivity_.
        if (AppUtils.isConnected(getContext())) {
            if (!AppConfig.loggedIn) {
                startActivity(new Intent(getContext(), LoginActivity_.class));
            } else if (sessionManager.registered().get()) {
                loadCards(false);
            } else {
                startActivity(new Intent(getContext(), RegisterActivity_.class));
            }
        } else {
            showProgress();
        }
    }

    void finishDelayed() {
        // The one-second delay leaves the shown error on screen briefly before the host activity
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CardListActivity.this.getActivity().finish();
            }
        }, 1000L);
    }

    /**
     * The result is RESULT_OK with the pin under the key that getCardCodeExtra reads.
     */
    void returnCodeAndFinish(final String code) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                result.putExtra("ir.lorvilor.www.meb_otp.ui.mainscreen.card.CODE", code);
                CardListActivity.this.getActivity().setResult(Activity.RESULT_OK, result);
                CardListActivity.this.getActivity().finish();
            }
        }, 1000L);
    }

    void loadCards(boolean force) {
        // Without key bytes in the UserSession no request is made and the progress layout stays
        // visible.
        if (UserSession.getInstance().getKeyBytes() == null) {
            showProgress();
            return;
        }

        try {
            // force goes to getCards unchanged; the calls shown here pass false.
            CardsResponse response = pinApi.getCards(force);
            if (response.getErrorCode().equals("0000")) {
                showCards(response.getResult());
            } else {
                showResponseError(response);
            }
        } catch (RestClientException e) {
            showRequestError(e, null);
        }

    }

    void onActivationResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            loadCards(false);
        }
    }

    void showCards(Card[] cards) {
        // An empty array shows emptyLayout and hides the list, leaving progressLayout as it was.
        if (cards.length == 0) {
            try {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showCardList();
        hideProgress();
        // setCards makes the adapter bind again, which can start an automatic pin request for
        // cardNo.
        adapter.setCards(cards);
        if (cardNo != null && !cardNo.isEmpty()) {
            // scroll to the selected card
            int i;
            // Scrolls to the first card whose number equals cardNo; with no match the position is
            // left unchanged.
            for (i = 0; i < cards.length; i++) {
                if (cardNo.equals(cards[i].getCardNo())) {
                    recyclerView.scrollToPosition(i);
                    return;
                }
            }
        }
    }

    void hideProgress() {
        try {
            progressLayout.setVisibility(View.GONE);
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
