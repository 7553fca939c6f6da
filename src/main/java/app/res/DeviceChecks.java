package app.res;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * What the device offers.
 */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    /**
     * True when the device has a fingerprint reader (API 23 and up), whether or not a finger is
     * enrolled.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasFingerprintHardware(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected();
    }
}
