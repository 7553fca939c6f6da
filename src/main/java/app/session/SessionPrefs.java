/*
 * Gives typed access to values kept in the private SharedPreferences file named IAppSession. Each
 * method builds a field wrapper for one fixed key, with a default that applies while nothing has
 * been stored under that key. Reads and writes go through the returned wrapper, so the key string,
 * not the method name, is what ties code to data already saved on a device.
 */
package app.session;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SessionPrefs extends SharedPreferencesHelper {

    public SessionPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app; every instance opens the same file because the
        // name is fixed here, whatever context is passed.
        super(context.getSharedPreferences("IAppSession", Context.MODE_PRIVATE));
    }

    public StringPrefField encryptedAppPassword() {
        // String fields default to an empty string rather than null, so an unset value reads as
        // empty.
        return stringField("encryptedAppPassword", "");
    }

    public BooleanPrefField registered() {
        return booleanField("registered", false);
    }

    public BooleanPrefField ibOtpRegistered() {
        return booleanField("ibOtpRegistered", false);
    }

    public StringPrefField clientId() {
        return stringField("clientId", "");
    }

    public StringPrefField uuid() {
        return stringField("uuid", "");
    }

    public StringPrefField clientPrivateKey() {
        return stringField("clientPrivateKey", "");
    }

    public StringPrefField serverPublicKey() {
        return stringField("serverPublicKey", "");
    }

    public BooleanPrefField fingerPrintLogin() {
        return booleanField("fingerPrintLogin", false);
    }

    public LongPrefField lastUpdateReject() {
        return longField("lastUpdateReject", 0L);
    }

    public BooleanPrefField isForceToUpdate() {
        return booleanField("isForceToUpdate", false);
    }

    public StringPrefField updateUrl() {
        return stringField("updateUrl", "");
    }

    public StringPrefField catchedVersionName() {
        return stringField("catchedVersionName", "");
    }

    public StringPrefField locale() {
        // Unlike the other string fields, locale defaults to "fa" rather than to an empty string.
        return stringField("locale", "fa");
    }

    /**
     * This method and the eleven after it form three sets of four keys sharing the prefixes
     * part2_, en_, iv_ and isPart2_, differing only in suffix. Renaming any key string leaves
     * values saved under the old key unread.
     */
    public StringPrefField part2_CLIENT_PRIVATE_KEY() {
        return stringField("part2_CLIENT_PRIVATE_KEY", "");
    }

    public StringPrefField en_CLIENT_PRIVATE_KEY() {
        return stringField("en_CLIENT_PRIVATE_KEY", "");
    }

    public StringPrefField iv_CLIENT_PRIVATE_KEY() {
        return stringField("iv_CLIENT_PRIVATE_KEY", "");
    }

    public BooleanPrefField isPart2_CLIENT_PRIVATE_KEY() {
        return booleanField("isPart2_CLIENT_PRIVATE_KEY", false);
    }

    public StringPrefField part2_IB_OTP_KEY() {
        return stringField("part2_IB_OTP_KEY", "");
    }

    public StringPrefField en_IB_OTP_KEY() {
        return stringField("en_IB_OTP_KEY", "");
    }

    public StringPrefField iv_IB_OTP_KEY() {
        return stringField("iv_IB_OTP_KEY", "");
    }

    public BooleanPrefField isPart2_IB_OTP_KEY() {
        return booleanField("isPart2_IB_OTP_KEY", false);
    }

    public StringPrefField part2_OTP_APP() {
        return stringField("part2_OTP_APP", "");
    }

    public StringPrefField en_OTP_APP() {
        return stringField("en_OTP_APP", "");
    }

    public StringPrefField iv_OTP_APP() {
        return stringField("iv_OTP_APP", "");
    }

    public BooleanPrefField isPart2_OTP_APP() {
        return booleanField("isPart2_OTP_APP", false);
    }

    public BooleanPrefField showed_hint_tab_ib_otp() {
        return booleanField("showed_hint_tab_ib_otp", false);
    }

    public BooleanPrefField showed_hint_tab_card() {
        return booleanField("showed_hint_tab_card", false);
    }

}
