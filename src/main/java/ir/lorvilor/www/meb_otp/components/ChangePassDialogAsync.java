/*
 * A ChangePassDialog that fills its collaborator fields at construction and moves work between
 * threads. create builds it from a context and a host object, and the constructor calls
 * injectDependencies so the fields are set before showChangePassPopup is used. submit runs the
 * base request on a background executor, and handleResponse reposts the base handling to the UI
 * thread, so the network call stays off the UI thread while the alerts and the popup are handled
 * on it.
 */
package ir.lorvilor.www.meb_otp.components;

import android.content.Context;
import android.widget.PopupWindow;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassResponse;
import ir.lorvilor.www.meb_otp.ui.AppController_;

/**
 * Sends the change request on a background thread and handles the
 * response on the UI thread.
 */
public final class ChangePassDialogAsync extends ChangePassDialog {
    private Context context;
    /**
     * host is used only to create the password signer.
     */
    private Object host;

    private ChangePassDialogAsync(Context ctx, Object host) {
        context = ctx;
        this.host = host;
        injectDependencies();
    }

    public static ChangePassDialogAsync create(Context ctx, Object host) {
        return new ChangePassDialogAsync(ctx, host);
    }

    private void injectDependencies() {
        session = new SessionPrefs(context);
        appController = AppController_.getInstance();
        passCipher = OtpCryptoImpl.create(context, host);
        passService = SingletonApiClient.getInstance(context);
    }

    @Override
    void submit(Context context, PopupWindow popPassChoose,
                ChangeLocalPassRequest changeLocalPassRequest,
                String newPass) {
        // The request runs on the androidannotations background executor instead of the click's
        // thread; the task has an empty id, an empty serial and no delay.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The base submit performs the network call on this worker thread.
                    ChangePassDialogAsync.super.submit(context, popPassChoose, changeLocalPassRequest, newPass);
                } catch (Throwable e) {
                    // Any Throwable, including one thrown by the network call, is passed to the
                    // default uncaught exception handler on the worker thread.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleResponse(Context context, PopupWindow popPassChoose, ChangeLocalPassResponse changeLocalPassResponse, String newPass) {
        // super.submit calls handleResponse virtually, so every response passes through here and
        // is handed to UiThreadExecutor.runTask with no delay.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable(){
            @Override
            public void run() {
                ChangePassDialogAsync.super.handleResponse(context, popPassChoose, changeLocalPassResponse, newPass);
            }
        }, 0L);
    }
}
