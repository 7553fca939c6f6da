/*
 * Runs the last step of registration. A PIN typed into the pin view is sent as an activation code.
 * On a "0000" reply a signature of the session's app password is encrypted into stored settings,
 * the device is marked registered, a checksum of that signature is sent as the local pass, and the
 * app logs in and opens the main screen. The calls chain in the order onPinSubmitted, activate,
 * setLocalPass, then storeCryptoKey, either directly or from a fingerprint dialog button. A
 * non-"0000" reply or an exception at any step ends the chain and shows an error.
 * ActivationCodeFragment assigns the fields in its init.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chaos.view.PinView;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateRequest;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;
import ir.lorvilor.www.meb_otp.service.network.model.SetLocalPassRequest;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.BaseFragment;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.util.AppUtils;
import ir.lorvilor.www.meb_otp.util.AppVersion;

import app.session.SessionPrefs;
import app.session.UserSession;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.web.client.RestClientException;

public class ActivationBaseFragment extends BaseFragment {

  PinView pinView;
  /**
   * The registration reply, sent along with the activation request. The subclass loads it from the
   * "mResponse" argument.
   */
  RegisterResponse response;
  ApiClient networkService;
  SessionPrefs appSettings;
  OtpCrypto cryptoHelper;
  AppController appController;


  /**
   * Both buttons continue to storeCryptoKey, so the chain goes on whichever one is chosen. Only
   * the positive button first stores the fingerprint-login setting as true. setLocalPass posts
   * this method to the UI thread before calling it.
   */
  private void showFingerprintDialog() {
    AlertDialogs.AlertDialogBuilder fingerPrintDialog = new AlertDialogs.AlertDialogBuilder(getActivity());
    fingerPrintDialog.setCancelable(false);
    fingerPrintDialog.setTitleRes(R.string.finger_print_title);
    fingerPrintDialog.setIconRes(3);

    fingerPrintDialog.setMessageRes(R.string.finger_print_message);

    fingerPrintDialog.setPositiveButton(R.string.button_activation, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        appSettings.fingerPrintLogin().put(true);
        storeCryptoKey();
      }
    });

    fingerPrintDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        storeCryptoKey();
      }
    });

    fingerPrintDialog.create();
  }

  void setupPinView() {
    AppUtils.setupInput(pinView);

    // Only IME_ACTION_NEXT submits the PIN. Returning false leaves the action unconsumed, so the
    // keyboard's default handling still runs.
    pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          onPinSubmitted();
        }
        return false;
      }
    });
  }

  /**
   * Sends the code together with the stored registration reply. Only a "0000" reply leads to the
   * key and registration work and then setLocalPass. Any other reply is shown as a response error,
   * and the chain stops.
   */
  void activate(final String activationCode) {
    ((RegisterActivity) getActivity()).showProgress();

    ActivateRequest activationReq = new ActivateRequest();
    activationReq.setActivationcode(activationCode);

    try {
      BaseResponse activateResponse = networkService.activate(activationReq, response);

      if (activateResponse.getErrorCode().equals("0000")) {

        // Encrypts the signature of the app password that submitPassword put into UserSession. The
        // cipher comes from appController and is given appController.appTag and the two
        // appSettings entries.
        appController.getCipher().encrypt(appController.appTag,
            cryptoHelper.sign(UserSession.getInstance().getAppPassword()),
            appSettings.iv_OTP_APP(),
            appSettings.en_OTP_APP());

        // The registered flag is written only once the key is stored, so an exception from
        // storing it leaves the device unregistered.
        appSettings.registered().put(true);

        setLocalPass();
      } else {
        showResponseError(activateResponse);
      }
    } catch (RestClientException e) {
      // A network failure is shown with this fragment's view, and no later step runs.
      this.showRequestError(e, getView());
    } catch (InvalidKeyException e) {
      // Key and cipher exceptions are logged and shown as an unknown error. The flow stops here,
      // and hideProgress below still runs.
      e.printStackTrace();
      showUnknownError();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (NoSuchProviderException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (BadPaddingException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
      showUnknownError();
    } catch (IOException e) {
      e.printStackTrace();
      showUnknownError();
    }

    ((RegisterActivity) getActivity()).hideProgress();
  }

  /**
   * The local pass sent here is the checksum of the decrypted session token. An exception ends
   * the flow with the network error or the unknown error shown.
   */
  void setLocalPass() {
    try {
      SetLocalPassRequest localPassRequest = new SetLocalPassRequest();
      localPassRequest.setLocalPass(
          cryptoHelper.computeChecksum(cryptoHelper.sign(UserSession.getInstance().getAppPassword())));

      BaseResponse setLocalPassResponse = networkService.setLocalPass(localPassRequest);
      // On "0000" the fingerprint check decides whether the dialog comes first. Either way,
      // storeCryptoKey is reached next.
      if (setLocalPassResponse.getErrorCode().equals("0000")) {
        // Offers fingerprint login when the device supports it.
        if (auth.biometric.dialog.BiometricHelper.isAvailable(getContext())) {
          ((FragmentActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showFingerprintDialog();
            }
          });
        } else {
          storeCryptoKey();
        }
      } else {
        this.showResponseError(setLocalPassResponse);
      }

    } catch (RestClientException e) {
      this.showRequestError(e, getView());
    } catch (Exception e) {
      showUnknownError();
    }
  }

  /**
   * This sets the same checksum that setLocalPass sent, then logs in. The main screen opens only
   * when the login reply is "0000"; any other reply or a network failure is shown.
   */
  void storeCryptoKey() {
    try {
      // The checksum is computed again from the app password rather than kept from setLocalPass.
      // It is stored in the static AppVersion.localPass before login is called with only the
      // context.
      AppVersion.localPass = cryptoHelper.computeChecksum(cryptoHelper.sign(UserSession
          .getInstance()
          .getAppPassword()));
      BaseResponse loginResponse = networkService.login(getContext());

      if (loginResponse.getErrorCode().equals("0000")) {
        // The static loggedIn flag is set before the main screen is opened.
        ir.lorvilor.www.meb_otp.util.AppConfig.loggedIn = true;
        goToMainScreen();
      } else {
        showResponseError(loginResponse);
      }
    } catch (RestClientException e) {
      this.showRequestError(e, getView());
    }
  }

  /**
   * A failure with no server reply: the empty error code shows error_unknown.
   */
  private void showUnknownError() {
    BaseResponse unknown = new BaseResponse();
    unknown.setErrorCode("");
    showResponseError(unknown);
  }

  /**
   * Hides the keyboard, then activates with the PIN text exactly as typed. Its length is not
   * checked here.
   */
  void onPinSubmitted() {
    AppUtils.hideKeyboard(getActivity());
    activate(pinView.getText().toString());
  }

  void goToMainScreen() {

    AppUtils.hideKeyboard(getActivity());

    // The host is finished only when it is RegisterActivity. Finishing it removes the registration
    // screen from the back stack.
    startActivity(new Intent(getActivity(), MainActivity_.class));
    if (getActivity() instanceof RegisterActivity) {
      getActivity().finish();
    }
  }
}
