/*
 * Concrete OtpCrypto made through create(). Its constructor assigns the inherited prefs and
 * appController right after the base constructor registers the provider, so inherited methods find
 * them set.
 */
package ir.lorvilor.www.meb_otp.cryptography;

import android.content.Context;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.ui.AppController_;

public final class OtpCryptoImpl extends OtpCrypto {
    private Context context;
    private Object rawObject;

    private OtpCryptoImpl(Context context, Object rawObject) {
        super();
        this.context = context;
        this.rawObject = rawObject;
        initialize();
    }

    public static OtpCryptoImpl create(Context context, Object rawObject) {
        return new OtpCryptoImpl(context, rawObject);
    }

    private void initialize() {
        this.prefs = new SessionPrefs(context);
        this.appController = AppController_.getInstance();
    }
}
