/*
 * Decrypts values sealed under Android Keystore aliases. On API 23 and up, decryptAesGcm runs
 * AES/GCM with the alias's secret key and the IV saved at encryption. Older devices decrypt with
 * the alias's RSA private key and append any overflow tail kept in prefs for three known aliases,
 * matching the 200-character split made by KeystoreKeyManager.encrypt. The keystore is loaded in
 * the constructor before prefs is assigned, and prefs is read only during decryption.
 */
package ir.lorvilor.www.meb_otp.cryptography.keystore;

import android.content.Context;
import android.os.Build;

import app.session.SessionPrefs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeystoreCipher {
    private KeyStore keyStore;
    private SessionPrefs prefs;


    public KeystoreCipher(Context context, SessionPrefs prefs) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        // create or load keystore, etc.
        initKeyStore();
        this.prefs = prefs;
    }

    private ArrayList<String> listAliases() throws KeyStoreException {
        Enumeration<String> aliases = keyStore.aliases();
        return Collections.list(aliases);
    }

    // second part of a value that was too long for the legacy RSA key
    private String getPrefValue(String keyAlias) {
        // Only the three listed aliases have a tail; a cleared flag or any other alias gives "",
        // so nothing is appended.
        switch (keyAlias) {
            case "OTP_APP":
                return prefs.isPart2_OTP_APP().get() ? prefs.part2_OTP_APP().get() : "";
            case "OTP_CLIENT_PRIVATE_KEY":
                return prefs.isPart2_CLIENT_PRIVATE_KEY().get() ? prefs.part2_CLIENT_PRIVATE_KEY().get() : "";
            case "IB_OTP_KEY_ALIAS":
                return prefs.isPart2_IB_OTP_KEY().get() ? prefs.part2_IB_OTP_KEY().get() : "";
        }
        return "";
    }

    private SecretKey getSecretKey2(String keyAlias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // getEntry returns null for an absent alias, so getSecretKey throws NullPointerException;
        // an alias that holds an RSA pair fails the cast.
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore
                .getEntry(keyAlias, null);
        return entry.getSecretKey();
    }

    private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // AndroidKeyStore has to be loaded before its entries can be used
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        listAliases();
    }

    //region Decrypt
    private String decryptRsaLegacy(String keyAlias, byte[] encodedText) throws KeyStoreException {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        RSAPrivateKey privateKey = null;
        byte[] decoded = null;

        try {
            // Reloads the keystore, then decrypts with RSA/PKCS1 by streaming through a
            // CipherInputStream and collecting bytes one at a time; any Throwable is rethrown as
            // KeyStoreException.
            keyStore.load(null);
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                    keyAlias, null);
            privateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                    "AndroidOpenSSL");

            output.init(Cipher.DECRYPT_MODE, privateKey);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encodedText), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }
            decoded = new byte[values.size()];
            for (int i = 0; i < decoded.length; i++) {
                decoded[i] = values.get(i);
            }
        } catch (Throwable e) {
            throw new KeyStoreException(e);
        }
        String value = "";
        try {
            // Example: a 250-character value was stored as RSA ciphertext of its first 200
            // characters plus a 50-character tail, and the two are rejoined here.
            if (!getPrefValue(keyAlias).equals("")) {
                value = new String(decoded, "UTF-8") + getPrefValue(keyAlias);

            } else {
                value = new String(decoded, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String decryptAesGcm(String keyAlias, byte[] cipherText, byte[] iv)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableEntryException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // API 23+ uses the keystore AES key, older devices the RSA fallback
        String plaintext = "";

        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 128-bit tag; the IV must be the one from encryption, or doFinal fails tag
            // verification.
            GCMParameterSpec spec = new GCMParameterSpec(
                    128, iv);
            c.init(Cipher.DECRYPT_MODE, getSecretKey2(keyAlias), spec);
            byte[] plainTextBytes = c.doFinal(cipherText);
            plaintext = new String(plainTextBytes, "UTF-8");
        } else {
            // The IV is ignored on this path.
            plaintext = decryptRsaLegacy(keyAlias, cipherText);
        }

        return plaintext;
    }
    //endregion
}
