package ir.lorvilor.www.meb_otp.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.session.SessionTimer;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.WaitDialogs;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.util.LanguageManager;

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Base of every screen. The generated X_ subclass assigns localeManager and sessionTimer and then
 * calls afterInject, all before super.onCreate. The screen takes the stored language; leaving it
 * marks the session idle, and coming back after log_out_timeout minutes away, or that long after
 * an online login, goes to the splash.
 */
public class BaseActivity extends AppCompatActivity {

    protected LanguageManager localeManager;

    protected SessionTimer sessionTimer;

    private Dialog waitDialog;

    /**
     * Applies the stored language before the screen sets its layout.
     */
    protected void afterInject() {
        if (localeManager != null)
            localeManager.applyLocale();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionTimer != null)
            sessionTimer.markIdleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionTimer != null) {
            sessionTimer.redirectIfIdle(this);
            if (!isFinishing())
                sessionTimer.redirectIfLoggedOut(this);
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * The wait dialog, not cancelable. Must run on the UI thread; the X_ subclasses post it there.
     */
    protected void showProgress() {
        if (isFinishing())
            return;
        if (waitDialog == null)
            waitDialog = WaitDialogs.createWaitDialog(this, false);
        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    protected void hideProgress() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    /**
     * An error dialog for a failed request: a server's HTTP error gets the text for its status
     * code (ErrorMessages), anything else (no connection) the generic network error. With a
     * positive listener the dialog offers retry, with a negative one close; with neither it has
     * only a confirm button.
     */
    public void showErrorDialog(RestClientException exception, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        hideProgress();
        if (isFinishing())
            return;
        String message;
        if (exception instanceof HttpStatusCodeException)
            message = ErrorMessages.getByErrorCode(this, String.valueOf(((HttpStatusCodeException) exception).getStatusCode().value()));
        else
            message = getString(R.string.error_01);

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitleRes(R.string.alert_title_error);
        builder.setIconRes(0);
        builder.setMessage(message);
        if (positiveListener != null)
            builder.setPositiveButton(R.string.button_retry, positiveListener);
        else
            builder.setPositiveButton(R.string.button_confirm, null);
        if (negativeListener != null)
            builder.setNegativeButton(R.string.button_close, negativeListener);
        builder.create();
    }
}
