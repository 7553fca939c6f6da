/*
 * Wiring for the register screen. Before the base onCreate, onCreate sets the session store, both
 * language helpers and the session timer and requests fullscreen, then sets activity_register.
 * Each setContentView overload fires lifecycleHelper, whose listener onViewChanged binds the
 * button and progress bar and calls setupViews. Progress and error-dialog calls are posted to the
 * main thread, and a result for request code 1 goes to onLanguageChanged.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import app.session.SessionTimerHolder;
import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.web.client.RestClientException;

public final class RegisterActivity_ extends RegisterActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    public RegisterActivity_() {
        new HashMap();
    }

    /**
     * Runs while lifecycleHelper is the current notifier, so the registration below attaches this
     * activity to it. afterInject is called only after every field here is set.
     */
    private void initComponents(Bundle savedInstanceState) {
        sessionStore = new SessionPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        languageManager = PrefsFactory.create(this, null);
        // Fullscreen is requested before any content view is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        afterInject();
    }

    /**
     * Posted to the main thread so background callers can toggle the progress bar; hideProgress
     * and showErrorDialog do the same.
     */
    @Override
    protected void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.showProgress();
            }
        }, 0L);
    }

    @Override
    public void showErrorDialog(final RestClientException e, final DialogInterface.OnClickListener onRetry, final DialogInterface.OnClickListener onCancel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.showErrorDialog(e, onRetry, onCancel);
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews _view) {
        // Either lookup may return null if activity_register lacks the id. Only a found language
        // button gets the click listener that opens the language picker.
        this.changeLangButton = (Button) _view.internalFindViewById(R.id.button_change_lang);
        this.progressBar = (ProgressBar) _view.internalFindViewById(R.id.progressBar);
        if (this.changeLangButton != null) {
            this.changeLangButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterActivity_.this.openChangeLanguage();
                }
            });
        }
        // This runs on every setContentView call, and each run creates a new UUID and replaces the
        // shown fragment.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code openChangeLanguage uses; other codes get only the superclass
        // handling.
        switch (requestCode) {
            case 1:
                onLanguageChanged(resultCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // view-change listeners registered during initialization go to this activity's notifier
        final OnViewChangedNotifier lifeCycleScope = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        initComponents(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(lifeCycleScope);
        // This is called after the notifier is restored but still binds the views. The override
        // fires lifecycleHelper directly, which leads to onViewChanged and then setupViews.
        setContentView(R.layout.activity_register);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(this);
    }
}
