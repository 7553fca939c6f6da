package ir.lorvilor.www.meb_otp.ui.mainscreen.card.activation;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateCardRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateCardResponse;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.ReqVerifySMSRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ReqVerifySMSResponse;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;

import org.springframework.web.client.RestClientException;

/**
 * Activates a disabled card: the server sends an SMS code for the card (the "cardNo" extra), the
 * customer enters it, and a successful activation returns RESULT_OK so the card list reloads.
 */
public class ActivateCardActivity extends BaseActivity {

    TextView cardNumberText;
    EditText codeInput;
    Button activateButton;

    ApiClient apiClient;
    String cardNo;

    /**
     * Runs once the views are bound; the SMS is asked for as soon as the screen opens.
     */
    void setupViews() {
        cardNumberText.setText(CardNumberFormatter.formatCardNumber(cardNo));
        requestSms();
    }

    /**
     * Asks the server to send the card's activation code by SMS. A failed connection offers retry,
     * or close, which leaves the card as it was.
     */
    void requestSms() {
        showProgress();
        try {
            ReqVerifySMSRequest request = new ReqVerifySMSRequest();
            request.setCard(cardNo);
            ReqVerifySMSResponse response = apiClient.reqVerifySMS(request);
            if (!response.getErrorCode().equals("0000"))
                showErrorDialog(response);
        } catch (RestClientException e) {
            showErrorDialog(e, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestSms();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        hideProgress();
    }

    /**
     * The entered code goes to the server in Latin digits; a wrong one shows the server's message
     * and the screen stays for another try.
     */
    void activateCard(String code) {
        showProgress();
        try {
            ActivateCardRequest request = new ActivateCardRequest();
            request.setCard(cardNo);
            request.setSMS(CardNumberFormatter.format(code));
            ActivateCardResponse response = apiClient.activateCard(request);
            if (response.getErrorCode().equals("0000"))
                onCardActivated();
            else
                showErrorDialog(response);
        } catch (RestClientException e) {
            showErrorDialog(e, null, null);
        }
        hideProgress();
    }

    void onActivateClicked() {
        activateCard(codeInput.getText().toString());
    }

    void onCardActivated() {
        setResult(RESULT_OK);
        finish();
    }

    void showErrorDialog(BaseResponse response) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitleRes(R.string.alert_title_error);
        builder.setIconRes(0);
        builder.setMessage(ErrorMessages.getForResponse(this, response));
        builder.setPositiveButton(R.string.button_confirm, null);
        builder.create();
    }

    void goBack() {
        onBackPressed();
    }
}
