/*
 * RSA helpers using PKCS#1 v1.5 padding from the provider registered as SC. A 2048-bit key pair is
 * generated lazily and cached in a static field. Public keys arrive as X.509-encoded bytes and
 * private keys as PKCS#8 bytes. Encrypt and decrypt log failures and rethrow them unchecked, while
 * private-key parsing passes checked exceptions to the caller.
 */
package ir.lorvilor.www.meb_otp.cryptography.cipher;

import android.util.Log;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    private static final String logTag = "RsaCipher";
    /**
     * Filled by getKeyPair on first use and returned unchanged by every later call for the life of
     * the process.
     */
    private static KeyPair keyPair = null;

    /**
     * Accepts any Key, such as getKeyPair().getPrivate(). Ciphertext longer than the modulus,
     * which is 256 bytes for the generated keys, makes doFinal fail and ends in the
     * RuntimeException below.
     */
    public static byte[] rsaDecrypt(Key key, byte[] encrypted) {
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING", "SC");
            cipher.init(Cipher.DECRYPT_MODE, key);

            return cipher.doFinal(encrypted);
        } catch (Exception e) {

            Log.e(logTag, "Error while decrypting data: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * key must be an X.509 SubjectPublicKeyInfo encoding. With a 2048-bit key, padding takes 11 of
     * the 256 bytes, so data may be at most 245 bytes and the result is always 256 bytes.
     */
    public static byte[] rsaEncrypt(byte[] key, byte[] data) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            // This local holds only the parsed public key; it shadows the static field and leaves
            // the cached pair untouched.
            final PublicKey keyPair = kf.generatePublic(keySpec);
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING", "SC");

            cipher.init(Cipher.ENCRYPT_MODE, keyPair);

            return cipher.doFinal(data);
        } catch (Exception e) {

            Log.e(logTag, "Error while encrypting data: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static KeyPair getKeyPair() {
        try {
            if (keyPair != null)
                return keyPair;


            SecureRandom random = new SecureRandom();
            // F4 is the public exponent 65537.
            RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SC");
            generator.initialize(spec, random);
            return keyPair = generator.generateKeyPair();

        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    public static PrivateKey parsePrivateKey(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(bytes);
        return keyFactory.generatePrivate(encodedKeySpec);
    }

    // Rebuilds the string character by character, keeping the original order.
    private static String copy(String input) {
        String res = "";
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            res = res + ch;
        }
        return res;
    }

    /**
     * Decodes the bytes with the platform default charset, replacing sequences that are invalid in
     * it, then passes the result through copy.
     */
    public static String bytesToString(byte[] theBytes) {
        return RsaCipher.copy(new String(theBytes));
    }
}
