/*
 * Collects a new app password and its confirmation, checks them, and hands the password on. A
 * valid, matching pair is stored in UserSession, and an activation fragment built with the current
 * registration reply is shown in RegisterActivity. SetAppPasswordFragment binds the fields before
 * setupViews runs. Submission comes from either the confirm field's done action or the subclass's
 * button, and both reach validateAndSubmit.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;
import ir.lorvilor.www.meb_otp.ui.BaseFragment;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.util.AppUtils;

import app.session.UserSession;

public class PasswordBaseFragment extends BaseFragment {

  TextInputLayout passwordLayout;
  RegisterResponse response;
  TextInputLayout confirmLayout;
  TextInputEditText passwordInput;
  TextInputEditText confirmInput;

  void setupViews() {
    passwordLayout.setTypeface(
        ResourcesCompat.getFont(getContext(), R.font.iransansmobile));

    confirmLayout.setTypeface(
        ResourcesCompat.getFont(getContext(), R.font.iransansmobile));

    AppUtils.setupInput(passwordInput);

    confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          validateAndSubmit();
        }
        return false;
      }
    });
  }

  /**
   * The password must be in UserSession before the activation step, because that step signs it.
   * The new fragment is shown only when the host is RegisterActivity.
   */
  public void submitPassword(String password) {
    UserSession.getInstance().setAppPassword(password);

    ActivationBaseFragment fragment = ActivationCodeFragment.builder()
        .setResponse(response)
        .build();

    if (getActivity() instanceof RegisterActivity) {
      RegisterActivity parentActivity = (RegisterActivity) getActivity();
      parentActivity.showFragment(fragment);
    }
  }

  /**
   * The checks run in order and stop at the first failure: empty, then AppUtils.isValidPassword,
   * then equality with the confirmation. For example, an empty password with an empty confirmation
   * gets the empty-field message, not the mismatch one. A failure shows its message in a dialog.
   * Only when all checks pass is submitPassword called.
   */
  void validateAndSubmit() {
    String password = passwordInput.getText().toString();
    String confirm = confirmInput.getText().toString();

    String errorMsg = null;

    if (password.isEmpty()) {
      errorMsg = ErrorMessages.getByErrorCode(getContext(), "1003");
    } else if (!AppUtils.isValidPassword(password)) {
      errorMsg = getResources().getString(R.string.password_invalid);
    } else if (!password.equals(confirm)) {
      errorMsg = ErrorMessages.getByErrorCode(getContext(), "03");
    } else {
      submitPassword(password);
      return;
    }

    AlertDialogs.AlertDialogBuilder errorDialog = new AlertDialogs.AlertDialogBuilder(getContext());
    errorDialog.setTitleRes(R.string.alert_title_attention);
    errorDialog.setIconRes(0);
    errorDialog.setMessage(errorMsg);
    errorDialog.setPositiveButton(R.string.button_confirm, null);
    errorDialog.create();
  }
}
