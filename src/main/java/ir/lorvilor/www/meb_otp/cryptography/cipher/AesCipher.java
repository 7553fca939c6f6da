/*
 * AES-encrypts and decrypts byte arrays in ECB mode with PKCS7 padding from the JCA provider
 * registered as SC, building a fresh Cipher on every call so the two methods share no state.
 */
package ir.lorvilor.www.meb_otp.cryptography.cipher;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static byte[] decrypt(byte[] encrypted, byte[] aesKey) {
        byte[] decoded = null;
        try {
            Security.getProviders();
            final Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS7PADDING", "SC");
            final SecretKeySpec aesSpec = new SecretKeySpec(aesKey, "AES");
            aesCipher.init(Cipher.DECRYPT_MODE, aesSpec);
            decoded = aesCipher.doFinal(encrypted, 0, encrypted.length);


        } catch (Exception e) {
            // Failures end up here and leave null to be returned: a missing SC provider, a key
            // that is not 16, 24 or 32 bytes long, or ciphertext with a bad length or padding.
            e.printStackTrace();
        }
        return decoded;
    }

    public static byte[] encrypt(byte[] encrypted, byte[] aesKey) {
        byte[] encrypt = null;
        try {
            final SecretKeySpec aesSpec = new SecretKeySpec(aesKey, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS7PADDING", "SC");
            aesCipher.init(Cipher.ENCRYPT_MODE, aesSpec);

            // Padding adds 1 to 16 bytes, so a 20-byte input gives 32 bytes and a 16-byte input
            // also gives 32.
            encrypt = aesCipher.doFinal(encrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }
}
