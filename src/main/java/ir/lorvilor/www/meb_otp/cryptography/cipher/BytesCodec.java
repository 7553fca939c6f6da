package ir.lorvilor.www.meb_otp.cryptography.cipher;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Base64 text for the bytes the ciphers make and take.
 */
public class BytesCodec {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Standard base64 without line breaks: 256 bytes give 344 characters.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reads standard base64, with or without line breaks.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * length random characters of the base64 alphabet.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        return builder.toString();
    }
}
