/*
 * Application class that, on creation, stores the application context in a static field and builds
 * the two keystore helpers from that context and the session preferences. The subclass
 * AppController_ must assign dataStore before this onCreate runs, because both helpers receive it
 * in their constructors. The helpers are then read back through getCipher and getKeyStore.
 */
package ir.lorvilor.www.meb_otp.ui;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.cryptography.keystore.KeystoreCipher;
import ir.lorvilor.www.meb_otp.cryptography.keystore.KeystoreKeyManager;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class AppController extends MultiDexApplication {

    /**
     * Static so it can be read without an instance; it is null until onCreate runs.
     */
    public static Context appContext = null;
    public String appTag = "OTP_APP";
    public String privateKeyAlias = "OTP_CLIENT_PRIVATE_KEY";
    public String ibOtpKeyAlias = "IB_OTP_KEY_ALIAS";

    // Injected by the generated subclass before onCreate runs
    SessionPrefs dataStore;

    private KeystoreKeyManager cipher;
    private KeystoreCipher keyStore;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Built outside the try, so it still exists when building the KeystoreCipher fails.
        cipher = new KeystoreKeyManager(getApplicationContext(), dataStore);
        try {
            keyStore = new KeystoreCipher(getApplicationContext(), dataStore);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException exception) {
            // On any of these four exceptions the trace is only printed, keyStore stays null, and
            // getKeyStore then returns null.
            exception.printStackTrace();
        }
    }

    public KeystoreCipher getKeyStore() {
        return keyStore;
    }

    public KeystoreKeyManager getCipher() {
        return cipher;
    }


}
