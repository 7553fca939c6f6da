package ir.lorvilor.www.meb_otp.ui.mainscreen.ibotp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.WaitDialogs;
import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
import ir.lorvilor.www.meb_otp.cryptography.OtpGenerator;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateIbOtpResponse;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.BaseFragment;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;
import ir.lorvilor.www.meb_otp.util.ClipboardHelper;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

import org.springframework.web.client.RestClientException;

/**
 * The internet-bank OTP tab: activation asks the server for a key and keeps it through the
 * keystore (IB_OTP_KEY slots); a password is then made on the phone from that key and the code
 * the internet bank shows. IbOtpFragment_ binds the views and runs the marked methods on the UI
 * or a background thread.
 */
public class IbOtpFragment extends BaseFragment {

    /**
     * The scanner is a device of its own: it answers this action with the scanned text in the
     * SCAN_RESULT extra.
     */
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int SCAN_REQUEST = 2;

    SessionPrefs preferences;
    AppController appController;
    ApiClient apiService;
    OtpCrypto cryptoManager;

    /**
     * ll_activate_ib_otp: shown until the key is activated.
     */
    RelativeLayout passwordLayout;
    /**
     * ll_generateCode: the code field and the generate button, shown once activated.
     */
    ConstraintLayout requestLayout;
    TextInputEditText codeInput;
    Button generateButton;
    TextView passwordText;
    ImageView clearIcon;
    CardView passwordCard;
    TextInputLayout codeInputLayout;
    ImageView copyIcon;

    private Dialog waitDialog;
    private String password;

    /**
     * Runs once the views are bound: an activated install shows the code form, another one the
     * activation button.
     */
    void setupListeners() {
        if (preferences.ibOtpRegistered().get())
            showRequestLayout();
        else
            showPasswordLayout();
    }

    void showLoading(boolean show) {
        if (waitDialog == null)
            waitDialog = WaitDialogs.createWaitDialog(getActivity(), false);
        if (show)
            waitDialog.show();
        else
            waitDialog.dismiss();
    }

    void showPasswordLayout() {
        passwordLayout.setVisibility(View.VISIBLE);
        requestLayout.setVisibility(View.GONE);
    }

    void showRequestLayout() {
        passwordLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.VISIBLE);
        passwordCard.setVisibility(View.GONE);
    }

    void displayPassword(String otp) {
        password = otp;
        passwordText.setText(CardNumberFormatter.localize(otp));
        passwordCard.setVisibility(View.VISIBLE);
    }

    void onCodeScanned(String code) {
        codeInput.setText(code);
    }

    void onActivateClicked() {
        requestActivation();
    }

    void onTitleTapped() {
        showRegenerateDialog();
    }

    /**
     * Asks before replacing the activated key with a new one.
     */
    void showRegenerateDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitleRes(R.string.alert_title_attention);
        builder.setIconRes(3);
        builder.setMessageRes(R.string.description_regenerate);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestActivation();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create();
    }

    /**
     * Runs on a background thread (IbOtpFragment_). The opened key is kept through the keystore
     * under ibOtpKeyAlias.
     */
    void requestActivation() {
        showLoading(true);
        try {
            ActivateIbOtpResponse response = apiService.activateIbOTP();
            if (response.getErrorCode().equals("0000")) {
                appController.getCipher().encrypt(appController.ibOtpKeyAlias, response.getKey(),
                        preferences.iv_IB_OTP_KEY(), preferences.en_IB_OTP_KEY());
                preferences.ibOtpRegistered().put(true);
                showRequestLayout();
            } else {
                showResponseError(response);
            }
        } catch (RestClientException e) {
            showRequestError(e, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading(false);
    }

    /**
     * The password for the typed code: OtpGenerator.generateHotp of the kept key with the code as
     * counter.
     */
    void onGenerateClicked() {
        String code = CardNumberFormatter.format(codeInput.getText().toString().trim());
        if (code.isEmpty()) {
            codeInput.setError(getString(R.string.ib_code_hint));
            return;
        }
        codeInput.setError(null);
        try {
            String key = appController.getKeyStore().decryptAesGcm(appController.ibOtpKeyAlias,
                    appController.getCipher().decodeCipherText(preferences.en_IB_OTP_KEY()),
                    appController.getCipher().decodeIv(preferences.iv_IB_OTP_KEY()));
            displayPassword(OtpGenerator.generateHotp(key, code, 6, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scanned text comes back in onActivityResult; without a scanner the code is typed.
     */
    void openScanner() {
        try {
            startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            codeInput.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null)
            onCodeScanned(data.getStringExtra(SCAN_RESULT));
    }

    void resetFields() {
        password = null;
        codeInput.setText("");
        passwordText.setText("");
        passwordCard.setVisibility(View.GONE);
    }

    void copyPassword() {
        ClipboardHelper.copy(getActivity(), password);
        SnackbarUtils.showInActivity(getActivity(), getString(R.string.opt_copied), 0);
    }
}
