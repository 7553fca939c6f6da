/*
 * Registration form for customer id, password, captcha and an optional legal-entity id. setupForm
 * sets fonts, loads the captcha image and hooks up the keyboard Done action and the legal
 * checkbox. submitForm validates the inputs, fills the shared RegisterRequest and, when canSubmit
 * allows, calls sendRegisterRequest. That method treats error code "0000" as success and moves to
 * SetAppPasswordFragment; any other code, or a RestClientException, re-enables submission and
 * reports the error. The error dialog can return to RegisterGetUserPassFragment or fetch a new
 * captcha.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.config.AppConfig;
import app.session.SessionPrefs;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.WaitDialogs;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterRequest;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;
import ir.lorvilor.www.meb_otp.ui.BaseFragment;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.util.AppUtils;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

import okhttp3.OkHttpClient;

import org.springframework.web.client.RestClientException;

public class RegisterFragment extends BaseFragment {

    SessionPrefs sessionStore;

    AppConfig configStore;

    TextInputLayout customerIdLayout;

    TextInputLayout passwordLayout;

    TextInputLayout legalLayout;

    TextInputEditText customerIdInput;
    TextInputEditText passwordInput;
    TextInputEditText legalIdInput;

    ImageView captchaView;

    TextInputEditText captchaInput;

    CheckBox legalCheckBox;

    ApiClient apiService;

    /**
     * True while a captcha load is in flight. loadCaptcha ignores calls until a Picasso callback
     * clears it, and reloadCaptcha goes through the same guard.
     */
    private boolean captchaLoading;
    private Dialog loadingDialog;

    /**
     * One request object is reused across attempts, so a field set by one submit stays until it is
     * overwritten or cleared.
     */
    RegisterRequest request = new RegisterRequest();

    /**
     * Blocks a second submit while one is running. submitForm clears it; a failure or onResume
     * sets it again; it stays false after success.
     */
    private boolean canSubmit = true;

    public RegisterFragment() { }

    /**
     * Returns a new OkHttpClient with default settings on every call, so each captcha load gets
     * its own client.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    private void loadCaptcha() {
        if (captchaLoading) return;
        captchaLoading = true;
        // Built by plain concatenation. With base_url B, UUID U and locale L, the URL is B
        // followed by captcha/OTP/U?lang=L, so any separator before captcha must come from
        // base_url.
        String captchaUrl =  configStore.getConfig("base_url") + "captcha/OTP/" +  sessionStore.uuid().get() + "?lang=" + sessionStore.locale().get();
        OkHttpClient httpClient = createHttpClient();
        Picasso.Builder builder = new Picasso.Builder(getContext()).downloader(new OkHttp3Downloader(httpClient));
        Picasso picasso = builder.build();
        picasso.setLoggingEnabled(true);
        RequestCreator requestCreator = picasso.load(captchaUrl);
        // The progress animation shows while loading, and the reload drawable shows if the
        // download fails.
        requestCreator.placeholder(R.drawable.progress_animation)
                .error(R.drawable.reload)
                .into(captchaView, new Callback() {
                    // Each load builds its own loader, so the loader's threads end with the load.
                    @Override
                    public void onSuccess() {
                        captchaLoading = false;
                        picasso.shutdown();
                    }

                    @Override
                    public void onError(Exception e) {
                        captchaLoading = false;
                        picasso.shutdown();
                    }
                });
    }

    void setupForm() {
        customerIdLayout.setTypeface(ResourcesCompat.getFont(getContext(),R.font.iransansmobile));
        passwordLayout.setTypeface(ResourcesCompat.getFont(getContext(),R.font.iransansmobile));
        this.loadCaptcha();
        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done on the captcha field submits the form. Returning false leaves the event
                // unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                }
                return false;
            }
        });

        this.loadingDialog = WaitDialogs.createWaitDialog(getContext(), false);

        legalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    legalLayout.setVisibility(View.VISIBLE);
                    customerIdLayout.setHint(getResources().getString(R.string.username_hint_legal));
                    passwordLayout.setHint(getResources().getString(R.string.password_hint_ib));
                } else {
                    legalLayout.setVisibility(View.GONE);
                    customerIdLayout.setHint(getResources().getString(R.string.username_hint));
                    passwordLayout.setHint(getResources().getString(R.string.password_hint));
                    // Unchecking clears the user id in the shared request, so a legal id encrypted
                    // by an earlier submit is not sent with a personal registration.
                    request.setUserId("");
                }
            }
        });
    }

    void reloadCaptcha() {
        this.loadCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables submission when the fragment returns to the foreground.
        canSubmit = true;
    }

    void showErrorDialog(RegisterResponse response) {
        // A detached fragment has no context for the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(getContext());
        builder.setTitleRes(R.string.alert_title_error);
        builder.setIconRes(0);
        builder.setMessage(ErrorMessages.getForResponse(getContext(), response));
        builder.setPositiveButton(
                R.string.button_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The numeric code is first mapped to a name, and the name then picks the
                        // action. For example, 1006 becomes USER_ID_INVALID and sends the user
                        // back to RegisterGetUserPassFragment, while 1001 reloads the captcha and
                        // clears its field. Any code not listed becomes UNKNOWN_ERROR and triggers
                        // no further action.
                        String code = response.getErrorCode();
                        switch (code) {
                            case "1001":
                                code = "CAPTCHA_ERROR";
                                break;
                            case "1002":
                                code = "USER_ID_EMPTY";
                                break;
                            case "1003":
                                code = "USER_PASS_EMPTY";
                                break;
                            case "1006":
                                code = "USER_ID_INVALID";
                                break;
                            default:
                                code = "UNKNOWN_ERROR";
                                break;
                        }
                        switch (code) {
                            case "USER_ID_INVALID":
                            case "USER_ID_EMPTY":
                            case "USER_PASS_EMPTY":
                                RegisterGetUserPassFragment fragment = new RegisterGetUserPassFragment();
                                // The swap happens only when the host is a RegisterActivity, the
                                // class that provides showFragment.
                                if (getActivity() instanceof RegisterActivity) {
                                    ((RegisterActivity) getActivity()).showFragment(fragment);
                                }
                                break;
                            case "CAPTCHA_ERROR":
                                loadCaptcha();
                                captchaInput.setText("");
                                captchaInput.requestFocus();
                                break;
                        }
                    }
                }
        );
        builder.create();
    }

    void onRegisterSuccess(RegisterResponse response) {
        AppUtils.hideKeyboard(getActivity());
        // The server response is handed to the next step through SetAppPasswordFragment's builder.
        PasswordBaseFragment fragment = SetAppPasswordFragment
                .builder()
                .setResponse(response)
                .build();
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).showFragment(fragment);
        }
    }

    void submitForm() {
        // Checks run in this order and stop at the first empty field, showing a snackbar on it:
        // customer id, password, captcha, then the legal id when the checkbox is ticked.
        if (customerIdInput.getText().toString().isEmpty()) {
            SnackbarUtils.showInView(
                    customerIdInput,
                    getString(R.string.error_1002),
                    0
            );
            return;
        }

        if (passwordInput.getText().toString().isEmpty()) {
            SnackbarUtils.showInView(
                    passwordInput,
                    getString(R.string.error_1003),
                    0
            );
            return;
        }

        if (captchaInput.getText().toString().isEmpty()) {
            SnackbarUtils.showInView(
                    captchaInput,
                    getString(R.string.error_1001),
                    0
            );
            return;
        }

        if (legalCheckBox.isChecked()) {
            String userId = legalIdInput.getText().toString();
            if (userId.isEmpty()) {
                SnackbarUtils.showInView(
                        legalCheckBox,
                        getString(R.string.error_1004),
                        0
                );
                return;
            }
            // The legal id is stored only in the form returned by AppUtils.encryptUserId. This
            // happens before the canSubmit check, so it is refreshed even when a submit is
            // blocked.
            request.setUserId(
                    AppUtils.encryptUserId(getContext(), userId)
            );
        }

        if (canSubmit) {
            // Dropped before the request starts, so a second Done press during a submit sends
            // nothing.
            canSubmit = false;
            request.setCustomerId(customerIdInput.getText().toString());
            request.setPass(passwordInput.getText().toString());
            request.setCaptcha(captchaInput.getText().toString());
            loadingDialog.show();
            sendRegisterRequest();
        }
    }

    void sendRegisterRequest() {
        try {
            // register is called on the current thread and its reply is read immediately. After
            // "0000", canSubmit stays false because the form is replaced.
            RegisterResponse response = apiService.register(request);
            loadingDialog.dismiss();
            if (response.getErrorCode().equals("0000")) {
                onRegisterSuccess(response);
            } else {
                canSubmit = true;
                showErrorDialog(response);
            }
        } catch (RestClientException e) {
            // A transport failure also re-enables submission and dismisses the wait dialog before
            // the error is shown against this fragment's view.
            canSubmit = true;
            loadingDialog.dismiss();
            showRequestError(e, this.getView());
        }
    }

}
