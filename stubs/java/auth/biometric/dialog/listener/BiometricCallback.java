/*
 * Stand-in for the fingerprint dialog library's BiometricCallback (auth.biometric.dialog):
 * what BiometricDialogBuilder reports about one fingerprint prompt.
 */
package auth.biometric.dialog.listener;

public interface BiometricCallback {

    /** A fingerprint was recognised. */
    void onSuccess();

    /** A fingerprint was read but not recognised; the prompt goes on. */
    void onFailed();

    /** The prompt ended without success: the sensor reported an error or the attempts ran out. */
    void onError();
}
