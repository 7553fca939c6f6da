/*
 * Drives the login screen on top of LoginActivity: it fills the screen's dependencies, binds views
 * and click listeners, and moves selected parent methods onto the UI thread or a background
 * executor. onCreate installs this instance's notifier and runs init_ to assign services and call
 * afterInject. It then runs the parent onCreate, restores the previous notifier and sets the login
 * layout. Setting the layout fires onViewChanged, which looks up the views, attaches listeners and
 * ends with setupScreen. Results from started activities come back through onActivityResult and
 * are dispatched by request code.
 */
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

import org.androidannotations.api.view.HasViews;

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
 * Implements HasViews so the notifier can hand this activity back into onViewChanged and look up
 * views through internalFindViewById.
 */
public final class LoginActivity_ extends LoginActivity
    implements HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * One notifier per instance; every setContentView overload fires it, so onViewChanged runs against
     * whatever view tree was just set.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public LoginActivity_() {
        new HashMap<>();
    }

    /**
     * This and the other dialog, progress and loading overrides never call the parent directly;
     * each hands the parent call to UiThreadExecutor.runTask as a Runnable with a zero delay.
     */
    protected void showProgress() {
        // Callers on any thread, including the BackgroundExecutor tasks below, end up running the
        // parent method on the UI thread, where view changes are allowed.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    /**
     * The exception and both listeners are final so the Runnable can capture them; the listeners
     * are passed through unchanged, so they may be null if the caller passes null.
     */
    public void showErrorDialog(final RestClientException e, final android.content.DialogInterface.OnClickListener onYesClick, final android.content.DialogInterface.OnClickListener onNoClick) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showErrorDialog(e, onYesClick, onNoClick);
            }

        }
        , 0L);
    }

    protected void hideProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    /**
     * reportBadLogin, requestLogin and continueLogin are wrapped in a BackgroundExecutor task instead; a
     * Throwable from the parent goes to the default uncaught-exception handler for the running
     * thread and is not swallowed here.
     */
    void reportBadLogin() {
        // Runs the parent method off the UI thread; any UI work it triggers goes back through the
        // UiThreadExecutor overrides in this class.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    LoginActivity_.super.reportBadLogin();
                } catch (Throwable throwable) {
                    // Forwarding the Throwable keeps a failure in the parent visible instead of
                    // letting it end inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Overload for a server response rather than an exception; like the others, it only posts the
     * parent call.
     */
    void showErrorDialog(final BaseResponse loginResponse1) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showErrorDialog(loginResponse1);
            }

        }
        , 0L);
    }

    void showForceUpdateDialog() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showForceUpdateDialog();
            }

        }
        , 0L);
    }

    /**
     * The parent login request runs on a background thread, so a blocking network call in it does
     * not hold up the UI thread.
     */
    void requestLogin() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    LoginActivity_.super.requestLogin();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background wrapping as requestLogin, with the same forwarding of any Throwable.
     */
    void continueLogin() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    LoginActivity_.super.continueLogin();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * A connection failure raised inside a background task reaches the screen through this
     * UI-thread post.
     */
    public void showConnectionError(final RestClientException e) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showConnectionError(e);
            }

        }
        , 0L);
    }

    /**
     * Runs when a content view is set. A view absent from the layout leaves its field null and
     * gets no listener; setupScreen comes last, after every field has been looked up.
     */
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type, so a view of another class under that id would
        // throw ClassCastException here.
        changeLangButton = ((Button) hasViews.internalFindViewById(R.id.button_change_lang));
        inputField = ((TextInputEditText) hasViews.internalFindViewById(R.id.input_mobile));
        inputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_password));
        fingerprintText = ((TextView) hasViews.internalFindViewById(R.id.text_view_fingerprint_tip));
        fingerprintIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_view_fingerprint));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // These two views are kept only as locals, because they are needed just for attaching
        // click listeners.
        View loginView = hasViews.internalFindViewById(R.id.login);
        View forgetPasswordView = hasViews.internalFindViewById(R.id.button_forget_password);
        if (fingerprintIcon!= null) {
            fingerprintIcon.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    // A tap on the fingerprint icon only calls refreshBiometricState.
                    LoginActivity_.this.refreshBiometricState();
                }

            }
);
        }
        if (changeLangButton!= null) {
            changeLangButton.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    LoginActivity_.this.openChangeLanguage();
                }

            }
);
        }
        if (loginView!= null) {
            loginView.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    // The login button calls validateCredentials and does not start the request
                    // itself.
                    LoginActivity_.this.validateCredentials();
                }

            }
);
        }
        if (forgetPasswordView!= null) {
            forgetPasswordView.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    // The forget-password button opens the reset dialog.
                    LoginActivity_.this.showResetPasswordDialog();
                }

            }
);
        }
        // Because setupScreen runs after the lookups, it can use every view field, though any view
        // missing from the layout is null.
        setupScreen();
    }

    void showUnregisteredError() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showUnregisteredError();
            }

        }
        , 0L);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Goes through the activity's own view tree, so it finds views only after setContentView
        // has run.
        return findViewById(id);
    }

    /**
     * Success from the background login is shown through a UI-thread post of the parent handler.
     */
    void onLoginSuccess(final LoginResponse loginModel) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.onLoginSuccess(loginModel);
            }

        }
        , 0L);
    }

    /**
     * Request code 2 goes to onCodeResult with the data, 1 to onLanguageChanged with only the result code;
     * any other code is handled only by the parent call above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, so both it and the dispatch below see every result.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  2 :
                onCodeResult(resultCode, data);
                break;
            case  1 :
                onLanguageChanged(resultCode);
                break;
        }
    }

    /**
     * init_ and the parent onCreate run between the two replaceNotifier calls, and setContentView comes
     * after both, so onViewChanged sees every field that init_ assigned.
     */
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set, so listeners registered
        // later by other screens are not added to this instance's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChangedNotifier_, which calls onViewChanged on this
        // activity.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        // SessionPrefs is built per activity, while the AppController, session timer and API
        // client below come from getInstance calls.
        settings = new SessionPrefs(this);
        // Registers this activity with the notifier installed by onCreate, so it receives
        // view-changed callbacks.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        appController = AppController_.getInstance();
        // PrefsFactory.create and OtpCryptoImpl.create both take this activity and null.
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        cryptoManager = OtpCryptoImpl.create(this, null);
        apiClient = SingletonApiClient.getInstance(this);
        // afterInject runs after every field above has been set and before the parent onCreate.
        afterInject();
    }

    /**
     * Each overload notifies only after the parent has set the view, so lookups in onViewChanged find the new
     * views.
     */
    public void setContentView(int layoutResID) {
        // The parent call must come first; notifying before it would run the lookups against the
        // old view tree.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
