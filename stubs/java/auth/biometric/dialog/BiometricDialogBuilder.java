/*
 * Stand-in for the fingerprint dialog library's BiometricDialogBuilder (auth.biometric.dialog),
 * over the platform's FingerprintManager. show() opens a dialog with the title and the negative
 * button and starts FingerprintManager.authenticate; a recognised finger closes it with
 * onSuccess, an unrecognised one reports onFailed, and after the maximum number of failures or a
 * sensor error the prompt closes with onError. The negative button (or cancelling the dialog)
 * stops the authentication.
 */
package auth.biometric.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import auth.biometric.dialog.listener.BiometricCallback;

@SuppressWarnings("deprecation")
public class BiometricDialogBuilder {
    private final Context context;
    private boolean cancelable = true;
    private String title;
    private int maxAttempts = Integer.MAX_VALUE;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private BiometricCallback callback;

    public BiometricDialogBuilder(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setCallback(BiometricCallback callback) {
        this.callback = callback;
    }

    public void show() {
        final CancellationSignal cancellation = new CancellationSignal();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable)
                .setNegativeButton(negativeText, (d, which) -> {
                    cancellation.cancel();
                    if (negativeListener != null) negativeListener.onClick(d, which);
                })
                .setOnCancelListener(d -> cancellation.cancel())
                .create();
        dialog.show();
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            private int failures;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
                if (++failures >= maxAttempts) {
                    cancellation.cancel();
                    dialog.dismiss();
                    callback.onError();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The sensor answers a cancel of ours with an error; that is no new error.
                if (cancellation.isCanceled()) return;
                dialog.dismiss();
                callback.onError();
            }
        }, null);
    }
}
