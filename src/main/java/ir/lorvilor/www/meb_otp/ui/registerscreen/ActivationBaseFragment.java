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
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.web.client.RestClientException;

/**
 * The activation flow runs in this order: activate, then setLocalPass, then an optional
 * fingerprint choice, then storeCryptoKey and login, then the main screen. Every server reply
 * other than "0000" stops the flow.
 */
public class ActivationBaseFragment extends BaseFragment {

  PinView pinView;
  RegisterResponse response;
  ApiClient networkService;
  SessionPrefs appSettings;
  OtpCrypto cryptoHelper;
  AppController appController;


  private void showFingerprintDialog() {
    AlertDialogs.AlertDialogBuilder fingerPrintDialog = new AlertDialogs.AlertDialogBuilder(g());
    // The dialog cannot be dismissed without a choice. Both buttons continue to storeCryptoKey,
    // and only the positive one turns fingerprint login on.
    fingerPrintDialog.setCancelable(false);
    fingerPrintDialog.setTitle(R.string.finger_print_title);
    fingerPrintDialog.setDialogType(3);

    fingerPrintDialog.setMessageRes(R.string.finger_print_message);

    fingerPrintDialog.setPositiveButton(R.string.button_activation, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        appSettings.isFingerPrintLogin().put(true);
        storeCryptoKey();
      }
    });

    fingerPrintDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        storeCryptoKey();
      }
    });

    fingerPrintDialog.show();
  }

  void setupPinView() {
    AppUtils.setupInput(pinView);

    pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The PIN is submitted on the NEXT keyboard action, not on DONE.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          onPinSubmitted();
        }
        return false;
      }
    });
  }

  /**
   * The host must be RegisterActivity, or the cast throws ClassCastException.
   */
  void activate(final String activationCode) {
    ((RegisterActivity) g()).showProgress();

    ActivateRequest activationReq = new ActivateRequest();
    activationReq.setActivationcode(activationCode);

    try {
      // Declares the checked exceptions caught below.
      if (false) {
        throw (UnrecoverableEntryException) null;
      }
      if (false) {
        throw (KeyStoreException) null;
      }
      if (false) {
        throw (SignatureException) null;
      }
      BaseResponse activateResponse = networkService.activate(activationReq, response);

      // Only "0000" counts as success. Any other code is reported and nothing is stored.
      if (activateResponse.getErrorCode().equals("0000")) {

        // The registered flag is written before saveKey, so an exception from saveKey leaves the
        // flag set while setLocalPass is never called.
        appSettings.isRegistered().put(true);

        appController.getKeyStorage().saveKey(appController.context,
            cryptoHelper.decryptRsa(UserSession.getInstance().getToken()),
            appSettings.getIvOtpApp(),
            appSettings.getEnOtpApp());

        setLocalPass();
      } else {
        onResponseError(activateResponse);
      }
    } catch (RestClientException e) {
      this.onNetworkError(e, G());
    } catch (InvalidKeyException e) {
      // Key and cipher exceptions are only logged. The flow stops here, and hideProgress below
      // still runs.
      e.printStackTrace();
    } catch (UnrecoverableEntryException e) {
      e.printStackTrace();
    } catch (KeyStoreException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchProviderException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (SignatureException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    ((RegisterActivity) g()).hideProgress();
  }

  /**
   * The local pass sent here is the checksum of the decrypted session token. Any exception ends
   * the flow with no message shown.
   */
  void setLocalPass() {
    try {
      SetLocalPassRequest localPassRequest = new SetLocalPassRequest();
      localPassRequest.setLocalPass(
          cryptoHelper.computeChecksum(cryptoHelper.decryptRsa(UserSession.getInstance().getToken())));

      BaseResponse setLocalPassResponse = networkService.setLocalPass(localPassRequest);
      if (setLocalPassResponse.getErrorCode().equals("0000")) {
        // Offers fingerprint login when the device supports it.
        if (d.b.a.a.g(p())) {
          ((FragmentActivity) g()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showFingerprintDialog();
            }
          });
        } else {
          storeCryptoKey();
        }
      } else {
        this.onResponseError(setLocalPassResponse);
      }

    } catch (Exception ignored) {
    }
  }

  /**
   * This sets the same checksum that setLocalPass sent, then logs in. The main screen opens only
   * when the login reply is "0000".
   */
  void storeCryptoKey() {

      AppVersion.localPass = cryptoHelper.computeChecksum(cryptoHelper.decryptRsa(UserSession
          .getInstance()
          .getToken()));
    BaseResponse loginResponse = networkService.login(p());

    if (loginResponse.getErrorCode().equals("0000")) {
      goToMainScreen();
    }
  }

  void onPinSubmitted() {
    AppUtils.hideKeyboard(g());
    // The PIN text is passed as typed, with no length check.
    activate(pinView.getText().toString());
  }

  void goToMainScreen() {

    AppUtils.hideKeyboard(g());

    // The main activity is started before RegisterActivity finishes. A host of any other type
    // stays open.
    i1(new Intent(g(), MainActivity_.class));
    if (g() instanceof RegisterActivity) {
      g().finish();
    }
  }
}
