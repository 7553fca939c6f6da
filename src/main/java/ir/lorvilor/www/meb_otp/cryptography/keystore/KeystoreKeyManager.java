/*
 * Creates Android Keystore keys and encrypts values under them, writing the results into pref
 * fields the caller supplies. On API 23 and up, each encrypt call generates a new AES/GCM key for
 * the alias and stores the IV and ciphertext as Base64. Older devices make sure an RSA pair
 * exists, RSA-encrypt the first 200 characters and keep the rest in plain prefs for three known
 * aliases. decodeIv and decodeCipherText turn those fields back into bytes for
 * KeystoreCipher.decryptAesGcm. RSA key generation runs under Locale.ENGLISH and then restores the
 * previous default.
 */
package ir.lorvilor.www.meb_otp.cryptography.keystore;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.session.SessionPrefs;
import org.androidannotations.api.sharedpreferences.StringPrefField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class KeystoreKeyManager {

    /**
     * Holds the IV from the latest API 23+ encryption. It is never reset, and on older devices
     * nothing assigns it, so it stays null.
     */
    private byte[] iv;
    private Context context;
    private SessionPrefs prefs;

    public KeystoreKeyManager(Context context, SessionPrefs prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    //region generates Assymetric Key (RSA)
    private void createRsaKey(String keyAlias) {
        // The current default is saved so the finally block can restore it whether or not
        // generation succeeds.
        Locale defaultLocale = Locale.getDefault();
        setLocale(Locale.ENGLISH);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid for ten years from now.
            end.add(Calendar.YEAR, 10);
            // The pair is created directly in AndroidKeyStore under keyAlias, with a random
            // 2048-bit serial number.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                    context)
                    .setAlias(keyAlias)
                    .setSubject(
                            new X500Principal(
                                    "CN=ExampleCorp, O=Android Authority"))
                    .setSerialNumber(
                            new BigInteger(
                                    2048, new SecureRandom()))
                    .setStartDate(start.getTime()).setEndDate(end.getTime())
                    .setEncryptionRequired().build();

            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(
                    "RSA", "AndroidKeyStore");
            kpGenerator.initialize(spec);
            kpGenerator.generateKeyPair();
        } catch (KeyStoreException e) {
            // Failures are only printed, so the caller then finds no entry for the alias.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } finally {
            setLocale(defaultLocale);
        }
    }
    //endRegion

    //region creates Secret(Symmetric) Key (AES)
    private SecretKey createAesKey(String keyAlias)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {
        SecretKey key = null;
        // The enum specifies that the key is allowed for both symmetric
        // encryption and decryption
        // You cannot use this key with any other block modes, padding or digest
        // algorithms
        KeyGenerator keyGenerator;
        // API 23+ keys are limited to GCM with no padding, matching the AES/GCM/NoPadding
        // transformation used in encrypt and KeystoreCipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
        } else {
            // pre-M fallback through a KeyPairGeneratorSpec
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 10);
            keyGenerator = KeyGenerator.getInstance("AndroidKeyStore");
            keyGenerator.init(new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setSubject(new X500Principal("CN=" + keyAlias))
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .setStartDate(start.getTime()).setEndDate(end.getTime())
                    .build());
        }
        // Generating under an alias that already exists replaces that entry, so earlier
        // ciphertexts under it no longer decrypt.
        key = keyGenerator.generateKey();
        return key;
    }
    //endregion

    //region Encrypt
    private byte[] encryptRsa(String alias, String input) throws InvalidKeyException {
        KeyStore keyStore;
        byte[] encryptedBytes = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // createRsaKey swallows its errors, so a missing pair surfaces on the following lines
            // and is rewrapped in InvalidKeyException.
            if (!keyStore.containsAlias(alias))
                createRsaKey(alias);

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // Encryption uses the public key from the entry's certificate; KeystoreCipher decrypts
            // with the matching private key.
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            Cipher input1 = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            input1.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input1);
            cipherOutputStream.write(input.getBytes("UTF-8"));
            // Closing the stream runs the cipher's final step, so the bytes are read only after
            // it.
            cipherOutputStream.close();
            encryptedBytes = outputStream.toByteArray();
        } catch (Throwable e) {
            // Any failure, including runtime ones, becomes InvalidKeyException.
            throw new InvalidKeyException(e);
        }
        return encryptedBytes;
    }

    /**
     * Records the overflow tail for the three aliases that KeystoreCipher.getPrefValue knows, and
     * sets the flag even for an empty tail; other aliases are ignored.
     */
    private void storeValue(String alias, String value) {
        switch (alias) {
            case "OTP_APP":
                prefs.isPart2_OTP_APP().put(true);
                prefs.part2_OTP_APP().put(value);
                break;
            case "OTP_CLIENT_PRIVATE_KEY":
                prefs.isPart2_CLIENT_PRIVATE_KEY().put(true);
                prefs.part2_CLIENT_PRIVATE_KEY().put(value);
                break;
            case "IB_OTP_KEY_ALIAS":
                prefs.isPart2_IB_OTP_KEY().put(true);
                prefs.part2_IB_OTP_KEY().put(value);
                break;
        }
    }

    public byte[] encrypt(String keyAlias, String plaintext, StringPrefField iv, StringPrefField ciphertext)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c;
        byte[] ciphertextByte = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = Cipher.getInstance("AES/GCM/NoPadding");

            // A new key is made for each call. init without parameters lets the provider pick a
            // random IV, which is read back with getIV.
            SecretKey key = createAesKey(keyAlias);
            c.init(Cipher.ENCRYPT_MODE, key);
            this.iv = c.getIV();
            ciphertextByte = c.doFinal(plaintext.getBytes("UTF-8"));
        } else {
            // the legacy RSA key takes 200 characters, the rest goes to the prefs
            try {
                // Example: a 250-character value gives a part1 of 200 characters, which is
                // RSA-encrypted, and a part2 of 50 characters saved in prefs.
                if (plaintext.length() > 200) {
                    String part1 = plaintext.substring(0, 200);
                    String part2 = plaintext.substring(200);
                    storeValue(keyAlias, part2);
                    ciphertextByte = encryptRsa(keyAlias, part1);
                } else {
                    // Storing an empty tail keeps a tail from an earlier, longer value from being
                    // appended on decrypt.
                    storeValue(keyAlias, "");
                    ciphertextByte = encryptRsa(keyAlias, plaintext);
                }
            } catch (Exception e) {
                throw e;
            }

        }
        // Only the API 23+ path sets an IV, so the legacy path leaves the iv field untouched.
        if (this.iv != null)
            iv.put(Base64.encodeToString(this.iv, Base64.DEFAULT));
        // The ciphertext is both stored as Base64 and returned as raw bytes.
        ciphertext.put(Base64.encodeToString(ciphertextByte, Base64.DEFAULT));
        return ciphertextByte;
    }

    /**
     * Counterpart to the Base64 write in encrypt; pass the result to KeystoreCipher.decryptAesGcm
     * together with decodeCipherText.
     */
    public byte[] decodeIv(StringPrefField iv) {
        return Base64.decode(iv.get(), Base64.DEFAULT);
    }

    public byte[] decodeCipherText(StringPrefField cipherText) {
        return Base64.decode(cipherText.get(), Base64.DEFAULT);
    }
    //endregion

    //region Locale
    private void setLocale(Locale locale) {
        // Changes both the JVM default locale and the app resources' configuration.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());
    }
    //endregion
}
