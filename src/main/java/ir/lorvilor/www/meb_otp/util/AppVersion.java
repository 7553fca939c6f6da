package ir.lorvilor.www.meb_otp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import ir.lorvilor.www.meb_otp.ui.AppController;

/**
 * The installed version of the app and the local pass of the current run.
 */
public class AppVersion {

    /**
     * Checksum of the signed app password (OtpCrypto.computeChecksum of OtpCrypto.sign). The login
     * and registration screens put it here; ApiClient sends it as the local pass. It stays in
     * memory only.
     */
    public static String localPass;

    /**
     * versionName of this package from the PackageManager, for example "1.0"; "0" when the
     * package can not be read.
     */
    public static String getVersionName() {
        Context context = AppController.appContext;
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Whether a dotted version is newer than another, part by part as numbers: "3.10" is newer
     * than "3.9", "3.1.1" newer than "3.1", and "3.1.0" is not newer than "3.1".
     */
    public static boolean isNewer(String version, String than) {
        String[] parts = version.split("\\."), thanParts = than.split("\\.");
        for (int i = 0; i < Math.max(parts.length, thanParts.length); i++) {
            int compared = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < thanParts.length ? Integer.parseInt(thanParts[i]) : 0);
            if (compared != 0)
                return compared > 0;
        }
        return false;
    }
}
