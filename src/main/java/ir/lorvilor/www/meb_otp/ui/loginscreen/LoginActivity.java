/*
 * Runs the app's unlock screen and the steps that follow it. setupScreen checks the cached version
 * and the force-update flag, records a deep-link host, blocks unregistered installs with a closing
 * dialog, and offers the biometric prompt when it is enabled. A typed password, or a biometric
 * success, is checked against a value decrypted from preferences. A match goes through
 * continueLogin, which calls the server login when online or opens the main screen offline, while
 * a mismatch is reported through badLogin. Server error codes drive dialogs, and code 1070 or a
 * confirmed reset wipes preferences except the locale and sends the user to registration.
 */
package ir.lorvilor.www.meb_otp.ui.loginscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.session.SessionPrefs;

import auth.biometric.dialog.BiometricDialogBuilder;
import auth.biometric.dialog.BiometricHelper;
import auth.biometric.dialog.listener.BiometricCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BadLoginResponse;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.LoginResponse;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.changelanguagescreen.ChangeLanguageActivity_;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.ui.updateapp.UpdateAppActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;
import ir.lorvilor.www.meb_otp.util.AppUtils;
import ir.lorvilor.www.meb_otp.util.AppVersion;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.web.client.RestClientException;

public class LoginActivity extends BaseActivity {

    /**
     * Stored preferences: registration, version, force-update and biometric flags, the encrypted
     * password and its IV, and the locale.
     */
    SessionPrefs settings;

    /**
     * Signs typed input, computes checksums and decrypts server and deep-link values.
     */
    OtpCrypto cryptoManager;

    /**
     * Host part of the launching intent's data URI; when set, a successful login decrypts it into
     * a code for the main screen.
     */
    private String deepLinkHost;
    ImageView fingerprintIcon;
    TextInputLayout inputLayout;
    ProgressBar progressBar;
    TextView fingerprintText;
    TextInputEditText inputField;

    /**
     * Supplies the cipher helper, the key store and the appTag key alias used to encrypt and
     * decrypt the stored password.
     */
    AppController appController;

    Button changeLangButton;
    ApiClient apiClient;



    void setupScreen() {
        // Versions are compared part by part as numbers ("3.10" > "3.9", "3.1.1" > "3.1"). With no
        // cached version, "0.1" is used, so a current "1.2" counts as newer and clears the
        // force-update flag.
        if (AppVersion.isNewer(AppVersion.getVersionName(), settings.catchedVersionName().getOr("0.1"))){
            settings.isForceToUpdate().put(false);
        }

        else if (settings.isForceToUpdate().get())
            showForceUpdateDialog();

          // Only the URI host is kept; an intent without data leaves deepLinkHost null, and login
          // then opens the main screen normally.
          Intent mainIntent = this.getIntent();
          if (mainIntent != null && mainIntent.getData() != null)
              this.deepLinkHost = mainIntent.getData().getHost();



            // An unregistered install gets a non-cancelable dialog whose only button closes the
            // screen; the setup below still continues behind it.
            if (!settings.registered().get()) {

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setIconRes(0);
                alertDialogBuilder.setTitleRes(R.string.not_activated_title);
                alertDialogBuilder.setMessageRes(R.string.not_activated_message);

                alertDialogBuilder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });

                alertDialogBuilder.create();
            }


        inputLayout.setTypeface(ResourcesCompat.getFont(this, R.font.iransansmobile));
        // Shows the current language's flag at the left of the change-language button.
        changeLangButton.setCompoundDrawablesWithIntrinsicBounds(localeManager.getFlagResource(), 0, 0, 0);

        // The prompt opens automatically only when the device supports it and the user has enabled
        // fingerprint login; otherwise the keyboard is hidden and the fingerprint hints are
        // removed.
        if (BiometricHelper.isAvailable(this) && settings.fingerPrintLogin().getOr(false)) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintText.setVisibility(View.VISIBLE);
            showBiometricPrompt();
        } else {
            AppUtils.hideKeyboard(this);
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);

        }


            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the Done action unconsumed, so the default IME
                    // handling still runs after validation.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        validateCredentials();
                    return false;
                }
            });

        // Set by the launching caller; shows the expired-session notice on top of the normal
        // screen.
        if (getIntent().getBooleanExtra("IS_UNAUTHORIZED", false))
            SnackbarUtils.showInView(fingerprintIcon, getString(R.string.error_description_expired_session), Snackbar.LENGTH_LONG);
    }

    /**
     * Unlike setupScreen, this shows the prompt whenever the hardware supports it, without reading
     * the fingerPrintLogin preference.
     */
    void refreshBiometricState() {
        updateBiometricVisibility();
    }

    /**
     * Uses this screen's own ProgressBar rather than a dialog.
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }



    /**
     * Compares the typed input, signed, with the value decrypted from otpApp
     * and its IV. A match continues the login, and a mismatch asks the server through badLogin.
     */
    void validateCredentials() {
        // The input is compared only in signed form against the decrypted stored string.
        String typedPass = cryptoManager.sign(inputField.getText().toString());

        String storedPass = null;

        try {

            // A pending encrypted password is first stored under appTag. Both branches then
            // decrypt the same way.
            if (settings.encryptedAppPassword().get() != null && !settings.encryptedAppPassword().get().isEmpty() && !settings.encryptedAppPassword().get().equals("")) {

                appController.getCipher().encrypt(appController.appTag, settings.encryptedAppPassword().get(), settings.iv_OTP_APP(), settings.en_OTP_APP());

                storedPass = readStoredPass();


            } else {

                storedPass = readStoredPass();
            }


        } catch (IOException e) {
            // Every catch only logs, and control falls through with storedPass still null.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }


        // Cleared after every attempt, whether decryption succeeded or not, so a pending value is
        // consumed once.
        settings.encryptedAppPassword().put("");
        // If decryption threw, storedPass is still null: an error is shown and no bad login is
        // counted.
        if (typedPass.equals(storedPass)) {

            // Since the input matched, this equals the checksum of the decrypted stored value, the
            // same localPass the biometric path sets.
            AppVersion.localPass = cryptoManager.computeChecksum(cryptoManager.sign(inputField.getText().toString()));
            continueLogin();


        } else if (storedPass == null) {
            SnackbarUtils.showInView(fingerprintIcon, getString(R.string.error_unknown), Snackbar.LENGTH_LONG);
        } else {

            // Asks the server how to treat the wrong password; nothing is counted locally.
            reportBadLogin();
        }
    }

    /**
     * Decrypts the stored otpApp with its IV using the AES-GCM key under appTag. Callers must
     * catch every checked exception listed here.
     */
    private String readStoredPass() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return appController.getKeyStore().decryptAesGcm(appController.appTag, appController.getCipher().decodeCipherText(settings.en_OTP_APP()), appController.getCipher().decodeIv(settings.iv_OTP_APP()));
    }

    /**
     * errorCode "0000" means the call itself succeeded; isShouldRegister then chooses between the
     * generic unregistered error and the reset offer, which is posted to the UI thread. Any other
     * code shows the server's message.
     */
    void reportBadLogin() {
        try {
            BadLoginResponse response = apiClient.badLogin();
            if (response.getErrorCode().equals("0000")) {
                /*Bad Login*/
                if (!response.isShouldRegister())
                    showUnregisteredError();
                else
                {
                    /*ask user for register to terminate session*/
                    runOnUiThread(this::showResetPasswordDialog);

                }

            } else {
                showErrorDialog(response);
            }
        } catch (RestClientException e) {
            // A network failure shows a fixed connection message.
            showConnectionError(e);
        }

    }



    void requestLogin() {
        // hideProgress at the end is reached after any response or a RestClientException.
        showProgress();
        try {
            // The result comes back directly, so this call waits on the server; "0000" means
            // success, and any other code goes to showErrorDialog(BaseResponse).
            LoginResponse response = apiClient.login(this);

            if (response.getErrorCode().equals("0000")) {
                onLoginSuccess(response);

            } else {
                showErrorDialog(response);

            }
        } catch (RestClientException e) {
            // Uses the three-argument dialog from the base class, with no button listeners.
            showErrorDialog(e , null,null);
        }
        hideProgress();
    }

    void onLoginSuccess(LoginResponse loginResponse) {


        // Session state is reset and the logged-in flag is set before any screen switch, so the
        // next screen sees an online login.
        AppUtils.resetSessionState(this);
        AppConfig.loggedIn = true;

        if (deepLinkHost != null && !deepLinkHost.isEmpty()) {

            // The server's OTP key is decrypted first and then used as the key to decrypt the
            // deep-link host into a card number for the main screen.
            String otpKey = cryptoManager.decryptAes(loginResponse.getOtpKey());
            String code = cryptoManager.decryptAesWithKey(deepLinkHost, otpKey);
            // Started with request code 2; a non-empty code keeps this screen open to wait for
            // that result.
            MainActivity_.newIntentBuilder(this).withCardNo(code).startForResult(2);
            if (code == null || code.isEmpty())
                finish();

        } else {
            // Plain login: open the main screen and close this one so Back does not return here.
            startActivity(new Intent(this, MainActivity_.class));
            finish();
        }
    }

    private void updateBiometricVisibility() {
        if (BiometricHelper.isAvailable(this)) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintText.setVisibility(View.VISIBLE);
            showBiometricPrompt();
        } else {
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }


    /**
     * Offline, the password match alone opens the main screen with loggedIn false, skipping the
     * server.
     */
    void continueLogin() {
        if (AppUtils.isConnected(this)) {
            requestLogin();
        } else {
            AppConfig.loggedIn = false;
            startActivity(new Intent(this, MainActivity_.class));
            finish();

        }
    }

    void openChangeLanguage() {
        // Started for a result with request code 1.
        ChangeLanguageActivity_.intentBuilder(this).startForResult(1);
    }

    void onLanguageChanged(int result) {

        // RESULT_OK comes only after the locale has changed, so the screen is relaunched to load
        // the new language; a cancel leaves it as it is.
        if (result == RESULT_OK) {
            startActivity(new Intent(this, LoginActivity_.class));
            finish();
        }
    }

    void onCodeResult(int result, Intent data) {
        if (result == RESULT_OK) {

            // Returns the code to this screen's caller as a content URI built from the card-code
            // extra, under a fixed action.
            setResult(RESULT_OK, new Intent("ir.lorvilor.www.meb_otp.CODE", Uri.parse("content://" + ir.lorvilor.www.meb_otp.ui.mainscreen.cards.CardListActivity.getCardCodeExtra(data))));
            finish();
        } else {

            // Any other result also closes the screen, with no result set here.
            finish();

        }
    }


    /**
     * The exception is not read; every connection failure shows the same error_04 message.
     */
    public void showConnectionError(final RestClientException ex) {

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);

        alertDialogBuilder.setTitleRes(R.string.alert_title_error);
        alertDialogBuilder.setIconRes(0);
        alertDialogBuilder.setMessageRes(R.string.error_04);
        alertDialogBuilder.setPositiveButton(R.string.button_confirm, null);


        alertDialogBuilder.create();
    }

    void showErrorDialog(BaseResponse response) {


        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);

        alertDialogBuilder.setTitleRes(R.string.alert_title_error);
        alertDialogBuilder.setIconRes(0);
        alertDialogBuilder.setMessage(ir.lorvilor.www.meb_otp.service.network.ErrorMessages.getForResponse(this, response));

        alertDialogBuilder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                // Only 1070 acts on confirm; every other code does nothing more.
                switch (response.getErrorCode()) {
                    case "1070":
                        // The locale is read before clear() and written back afterwards, so the
                        // language choice survives the wipe.
                        String localeStored = settings.locale().get();
                        settings.clear();
                        settings.locale().put(localeStored);
                        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity_.class);
                        startActivity(registerIntent);
                        finish();
                        break;


                }

            }
        });

        alertDialogBuilder.create();


    }

    void showUnregisteredError() {
        // A synthetic response with code "04" reuses showErrorDialog's message lookup; it is not
        // 1070, so confirming does nothing more.
        BaseResponse response = new LoginResponse();
        response.setErrorCode("04");
        showErrorDialog(response);
    }



    /**
     * Builds a non-cancelable biometric dialog; success unlocks with the stored value, and
     * failures only vibrate.
     */
    private void showBiometricPrompt() {


        BiometricDialogBuilder builder = new BiometricDialogBuilder(this);

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.biometric_title));
        builder.setMaxAttempts(5);
        // Cancel does nothing, which leaves the password field as the way in.
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });

        builder.setCallback(new BiometricCallback() {
            @Override
            public void onSuccess() {

                try {
                    // No typed password here: the checksum is taken over the decrypted stored
                    // value directly.
                    AppVersion.localPass = cryptoManager.computeChecksum(readStoredPass());
                    continueLogin();
                    // Returns so the error notice below shows only when decryption threw.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                // The stored value could not be read; the password field stays available.
                SnackbarUtils.showInView(fingerprintIcon, getString(R.string.error_unknown), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onFailed() {


                // Failed and error callbacks both give the same 100 ms vibration and nothing else.
                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists from API 26, so older devices use the millisecond
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vib.vibrate(100);
                }

            }

            @Override
            public void onError() {


                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vib.vibrate(100);
                }

            }
        });


        builder.show();


    }


    void showForceUpdateDialog() {


        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);

        // Not cancelable, so the user must either update or leave the screen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIconRes(1);
        alertDialogBuilder.setTitleRes(R.string.update_title);
        alertDialogBuilder.setMessageRes(R.string.force_update_message);

        // Both buttons finish this screen: update opens the update screen first, and close just
        // exits.
        alertDialogBuilder.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                openUpdateApp();

            }
        });
        alertDialogBuilder.setNegativeButton(R.string.force_update_close_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.create();
    }

    void showResetPasswordDialog() {


        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);

        alertDialogBuilder.setTitleRes(R.string.alert_title_attention);
        alertDialogBuilder.setIconRes(3);
        alertDialogBuilder.setMessageRes(R.string.reset_app_password_alert);

        // Confirm wipes preferences except the locale and restarts at registration; No passes a
        // null listener.
        alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                String localeStored = settings.locale().get();
                settings.clear();
                settings.locale().put(localeStored);
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity_.class);
                startActivity(registerIntent);
                finish();


            }
        });
        alertDialogBuilder.setNegativeButton(R.string.button_no, null);
        alertDialogBuilder.create();
    }

    private void openUpdateApp() {

        // Finishes after starting, so returning from the update screen does not land on this login
        // screen.
        UpdateAppActivity_.intent(this).start();
        finish();
    }

}
