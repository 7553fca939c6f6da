/*
 * Stand-in for the fingerprint dialog library's BiometricHelper (auth.biometric.dialog), over the
 * platform's FingerprintManager.
 */
package auth.biometric.dialog;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class BiometricHelper {

    /** True when the device has a fingerprint sensor and at least one enrolled fingerprint. */
    @SuppressWarnings("deprecation")
    public static boolean isAvailable(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
