package ir.lorvilor.www.meb_otp.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import ir.lorvilor.www.meb_otp.cryptography.cipher.AesCipher;
import ir.lorvilor.www.meb_otp.cryptography.cipher.BytesCodec;
import ir.lorvilor.www.meb_otp.cryptography.cipher.Charsets;
import ir.lorvilor.www.meb_otp.cryptography.cipher.DigestSigner;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class AppUtils {

    /**
     * Places where a su binary or a superuser app sits on a rooted device.
     */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su"
    };

    /**
     * False on a rooted device: a system image signed with test keys, or a su binary or
     * superuser app in one of the usual places.
     */
    public static boolean isDeviceSecure(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return false;
        for (String path : ROOT_PATHS) {
            if (new File(path).exists())
                return false;
        }
        return true;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app password rule: at least 6 characters, at least one letter and one digit, no
     * spaces. For example "abc123" is valid, "123456" and "abc 123" are not.
     */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < 6)
            return false;
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isWhitespace(c))
                return false;
            if (Character.isLetter(c))
                hasLetter = true;
            else if (Character.isDigit(c))
                hasDigit = true;
        }
        return hasLetter && hasDigit;
    }

    /**
     * The legal id as the register request carries it: AES (AesCipher, AES/ECB/PKCS7) under the
     * SHA-256 of the UTF-8 uuid stored in SessionPrefs (the uuid the same request carries), then
     * base64 without line breaks. "" when it can not be encrypted.
     */
    public static String encryptUserId(Context context, String userId) {
        if (Security.getProvider("SC") == null)
            Security.addProvider(new BouncyCastleProvider());
        String uuid = new SessionPrefs(context).uuid().get();
        try {
            byte[] cipherText = AesCipher.encrypt(userId.getBytes(Charsets.UTF8), DigestSigner.sha256(uuid));
            return cipherText == null ? "" : BytesCodec.encode(cipherText);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * A new online session starts: its logout timer starts now.
     */
    public static void resetSessionState(Context context) {
        SessionTimerHolder.getInstance(context).markLogoutStart();
    }

    /**
     * Gives the field the focus and opens the keyboard on it.
     */
    public static void setupInput(EditText input) {
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the keyboard for whichever view has the focus.
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Closes the keyboard of the activity's window. A null activity (a detached fragment) is
     * ignored.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
