package ir.lorvilor.www.meb_otp.ui.loginscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import h.a.a.e.a;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.LoginResponse;
import ir.lorvilor.www.meb_otp.ui.AppController_;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Subclass of LoginActivity that binds views and listeners after the layout is set and sends each
 * overridden call through a wrapper before reaching the parent implementation.
 */
public final class LoginActivity_ extends LoginActivity
    implements a, h.a.a.e.b_2
{

    /**
     * One notifier per instance; every setContentView overload fires it, so f runs against
     * whatever view tree was just set.
     */
    private final h.a.a.e.c_2 onViewChangedNotifier_ = new h.a.a.e.c_2();

    public LoginActivity_() {
        new HashMap<>();
    }

    /**
     * This and the other dialog, progress and loading overrides never call the parent directly;
     * each hands the parent call to b_2.d as a Runnable with a zero delay.
     */
    protected void showProgress() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    public void showError(final RestClientException e, final android.content.DialogInterface.OnClickListener onYesClick, final android.content.DialogInterface.OnClickListener onNoClick) {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showError(e, onYesClick, onNoClick);
            }

        }
        , 0L);
    }

    protected void hideProgress() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    /**
     * checkLoginResult, requestLogin and continueLogin are wrapped in a b_2 task instead; a
     * Throwable from the parent goes to the default uncaught-exception handler for the running
     * thread and is not swallowed here.
     */
    void checkLoginResult() {
        h.a.a.a.e(new h.a.a.a.b_2("", 0L, "") {


            public void g() {
                try {
                    LoginActivity_.super.checkLoginResult();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void showErrorDialog(final BaseResponse loginResponse1) {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showErrorDialog(loginResponse1);
            }

        }
        , 0L);
    }

    void showForceUpdateDialog() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showForceUpdateDialog();
            }

        }
        , 0L);
    }

    void hideLoading() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.hideLoading();
            }

        }
        , 0L);
    }

    void requestLogin() {
        h.a.a.a.e(new h.a.a.a.b_2("", 0L, "") {


            public void g() {
                try {
                    LoginActivity_.super.requestLogin();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void continueLogin() {
        h.a.a.a.e(new h.a.a.a.b_2("", 0L, "") {


            public void g() {
                try {
                    LoginActivity_.super.continueLogin();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void showConnectionError(final RestClientException e) {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showConnectionError(e);
            }

        }
        , 0L);
    }

    /**
     * Runs when a content view is set. A view absent from the layout leaves its field null and
     * gets no listener; initViews comes last, after every field has been looked up.
     */
    public void f(a hasViews) {
        changeLangButton = ((Button) hasViews.i(R.id.button_change_lang));
        mobileInput = ((TextInputEditText) hasViews.i(R.id.input_mobile));
        passwordLayout = ((TextInputLayout) hasViews.i(R.id.input_layout_password));
        fingerprintTipText = ((TextView) hasViews.i(R.id.text_view_fingerprint_tip));
        fingerprintImage = ((ImageView) hasViews.i(R.id.image_view_fingerprint));
        progressBar = ((ProgressBar) hasViews.i(R.id.progressBar));
        View loginView = hasViews.i(R.id.login);
        View forgetPasswordView = hasViews.i(R.id.button_forget_password);
        if (fingerprintImage!= null) {
            fingerprintImage.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    LoginActivity_.this.onFingerprintClick();
                }

            }
);
        }
        if (changeLangButton!= null) {
            changeLangButton.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    LoginActivity_.this.onChangeLanguageClick();
                }

            }
);
        }
        if (loginView!= null) {
            loginView.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    LoginActivity_.this.onLoginClick();
                }

            }
);
        }
        if (forgetPasswordView!= null) {
            forgetPasswordView.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    LoginActivity_.this.onForgetPasswordClick();
                }

            }
);
        }
        initViews();
    }

    void showUnregisteredError() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showUnregisteredError();
            }

        }
        , 0L);
    }

    void showLoading() {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.showLoading();
            }

        }
        , 0L);
    }

    /**
     * The caller's target type decides the cast, so an id that names a view of another type fails
     * with ClassCastException at the assignment.
     */
    public <T extends View> T i(int id) {
        return findViewById(id);
    }

    void onLoginSuccess(final LoginResponse loginModel) {
        h.a.a.b_2.d("", new Runnable() {


            public void run() {
                LoginActivity_.super.onLoginSuccess(loginModel);
            }

        }
        , 0L);
    }

    /**
     * Request code 2 goes to onCodeResult with the data, 1 to onRelogin with only the result code;
     * any other code is handled only by the parent call above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  2 :
                onCodeResult(resultCode, data);
                break;
            case  1 :
                onRelogin(resultCode);
                break;
        }
    }

    /**
     * init_ and the parent onCreate run between the two c_2.c calls, and setContentView comes
     * after both, so f sees every field that init_ assigned.
     */
    public void onCreate(Bundle savedInstanceState) {
        h.a.a.e.c_2 previousNotifier = h.a.a.e.c_2.c(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        h.a.a.e.c_2.c(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    /**
     * All collaborators are assigned before afterInject, so afterInject can use settings,
     * appController, prefs, sessionTimer, cryptoManager and apiClient.
     */
    private void init_(Bundle savedInstanceState) {
        settings = new SessionPrefs(this);
        h.a.a.e.c_2.b(this);
        appController = AppController_.getInstance();
        prefs = PrefsFactory.getInstance_(this, null);
        sessionTimer = SessionTimerHolder.getInstance_(this);
        cryptoManager = OtpCryptoImpl.getInstance_(this, null);
        apiClient = SingletonApiClient.getInstance_(this);
        afterInject();
    }

    /**
     * Each overload notifies only after the parent has set the view, so lookups in f find the new
     * views.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a(this);
    }

}
