/*
 * Subclass of SplashScreenActivity, built on AndroidAnnotations. injectDependencies runs before
 * super.onCreate: it sets the services and the fullscreen flag, then calls afterInject and
 * beginFlow, so the whole startup flow begins before the base onCreate. checkVersion is handed to
 * a background executor for its network call. The dialogs, navigation, progress and error methods
 * are posted to the UI thread, so checkVersion can reach them from its worker thread. No layout is
 * set here.
 */
package ir.lorvilor.www.meb_otp.ui.splashscreen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.config.AppConfigHolder;
import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Generated subclass of SplashScreenActivity: injects its dependencies and
 * runs some of its methods on the UI thread or in the background.
 */

public final class SplashScreenActivity_ extends SplashScreenActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SplashScreenActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registrations made during injection go to this instance's notifier, and the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle bundle) {
        sessionStore = new SessionPrefs(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        // checkVersion reads the version client and remote config obtained here.
        versionService = SingletonApiClient.getInstance(this);
        remoteConfig = AppConfigHolder.getInstance(this);
        // The window flag is set before the base onCreate and before any content exists, which
        // hides the status bar for the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        afterInject();
        // Starting here means TLS setup and the security and connectivity checks all run inside
        // onCreate, before super.onCreate.
        beginFlow();
    }

    @Override
    protected void showProgress() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.showProgress();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    public void showErrorDialog(final RestClientException restError, final android.content.DialogInterface.OnClickListener onPositiveButtonClickListener, final android.content.DialogInterface.OnClickListener onNegativeButtonClickListener) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.showErrorDialog(restError, onPositiveButtonClickListener, onNegativeButtonClickListener);
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    protected void hideProgress() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.hideProgress();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    void checkVersion() {
        // Moves the blocking version request off the UI thread, with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.checkVersion();
                    return;
                }
                catch (Throwable throwable) {
                    // Anything thrown, including a NumberFormatException from a bad period value,
                    // goes to the default uncaught-exception handler instead of being lost on the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }


    @Override
    void showForceUpdateDialog() {
        // Dialogs and activity starts belong on the UI thread. This method and the three below
        // post their base versions there, which lets checkVersion call them from its worker.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.showForceUpdateDialog();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    void goToLoginOrRegister() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.goToLoginOrRegister();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    void showRootedDeviceDialog() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.showRootedDeviceDialog();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    void showOptionalUpdateDialog() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SplashScreenActivity_.super.showOptionalUpdateDialog();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
