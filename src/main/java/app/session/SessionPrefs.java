package app.session;

import android.content.Context;

import h.a.a.d.b_2;
import h.a.a.d.c_2;
import h.a.a.d.e_2;
import h.a.a.d.f_2;

/**
 * Accessors for the SharedPreferences file "IAppSession", opened with mode 0 (MODE_PRIVATE). Each
 * method pairs one fixed key string with a second argument of matching type. Renaming a key string
 * orphans any value already saved under the old name.
 */
public final class SessionPrefs extends e_2 {

    public SessionPrefs(Context context) {
        super(context.getSharedPreferences("IAppSession", 0));
    }

    public f_2 encryptedAppPassword() {
        return d("encryptedAppPassword", "");
    }

    public b_2 registered() {
        return a("registered", false);
    }

    public b_2 ibOtpRegistered() {
        return a("ibOtpRegistered", false);
    }

    public f_2 clientId() {
        return d("clientId", "");
    }

    public f_2 uuid() {
        return d("uuid", "");
    }

    public f_2 clientPrivateKey() {
        return d("clientPrivateKey", "");
    }

    public f_2 serverPublicKey() {
        return d("serverPublicKey", "");
    }

    public b_2 fingerPrintLogin() {
        return a("fingerPrintLogin", false);
    }

    /**
     * The only long-typed key here; its second argument is 0L.
     */
    public c_2 lastUpdateReject() {
        return c("lastUpdateReject", 0L);
    }

    public b_2 isForceToUpdate() {
        return a("isForceToUpdate", false);
    }

    public f_2 updateUrl() {
        return d("updateUrl", "");
    }

    public f_2 catchedVersionName() {
        return d("catchedVersionName", "");
    }

    /**
     * The only string key whose second argument is non-empty ("fa").
     */
    public f_2 locale() {
        return d("locale", "fa");
    }

    /**
     * The part2_, en_, iv_ and isPart2_ keys repeat as a group for CLIENT_PRIVATE_KEY, IB_OTP_KEY
     * and OTP_APP. A new group needs all four key names with the same suffix.
     */
    public f_2 part2_CLIENT_PRIVATE_KEY() {
        return d("part2_CLIENT_PRIVATE_KEY", "");
    }

    public f_2 en_CLIENT_PRIVATE_KEY() {
        return d("en_CLIENT_PRIVATE_KEY", "");
    }

    public f_2 iv_CLIENT_PRIVATE_KEY() {
        return d("iv_CLIENT_PRIVATE_KEY", "");
    }

    public b_2 isPart2_CLIENT_PRIVATE_KEY() {
        return a("isPart2_CLIENT_PRIVATE_KEY", false);
    }

    public f_2 part2_IB_OTP_KEY() {
        return d("part2_IB_OTP_KEY", "");
    }

    public f_2 en_IB_OTP_KEY() {
        return d("en_IB_OTP_KEY", "");
    }

    public f_2 iv_IB_OTP_KEY() {
        return d("iv_IB_OTP_KEY", "");
    }

    public b_2 isPart2_IB_OTP_KEY() {
        return a("isPart2_IB_OTP_KEY", false);
    }

    public f_2 part2_OTP_APP() {
        return d("part2_OTP_APP", "");
    }

    public f_2 en_OTP_APP() {
        return d("en_OTP_APP", "");
    }

    public f_2 iv_OTP_APP() {
        return d("iv_OTP_APP", "");
    }

    public b_2 isPart2_OTP_APP() {
        return a("isPart2_OTP_APP", false);
    }

    public b_2 showed_hint_tab_ib_otp() {
        return a("showed_hint_tab_ib_otp", false);
    }

    public b_2 showed_hint_tab_card() {
        return a("showed_hint_tab_card", false);
    }

}
