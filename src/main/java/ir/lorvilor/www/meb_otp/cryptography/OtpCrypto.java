/*
 * Gathers the app's crypto operations: RSA decryption and signing with the client private key, RSA
 * encryption to the server public key, AES with the session key or with keys built from an
 * activation code or a supplied string, and SHA-256 checksums. The client private key lives in
 * prefs as keystore-sealed ciphertext plus IV. A plain value still found in clientPrivateKey is
 * sealed into that form on first use and then cleared. The prefs and appController fields are not
 * set here, so a subclass must assign them first, as OtpCryptoImpl does. Many checked failures are
 * caught and reported as an empty string, null or random text.
 */
package ir.lorvilor.www.meb_otp.cryptography;

import android.util.Base64;

import app.session.SessionPrefs;
import app.session.UserSession;
import ir.lorvilor.www.meb_otp.cryptography.cipher.AesCipher;
import ir.lorvilor.www.meb_otp.cryptography.cipher.BytesCodec;
import ir.lorvilor.www.meb_otp.cryptography.cipher.Charsets;
import ir.lorvilor.www.meb_otp.cryptography.cipher.DigestSigner;
import ir.lorvilor.www.meb_otp.cryptography.cipher.RsaCipher;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class OtpCrypto {

    /**
     * Left null by this class; the key and prefs methods need a subclass to assign both before
     * they run.
     */
    SessionPrefs prefs;
    AppController appController;

    /**
     * Security.addProvider ignores a provider that is already installed, so constructing several
     * instances registers Spongy Castle only once.
     */
    public OtpCrypto() {
        java.security.Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Reads the ciphertext and IV pref fields, decrypts them with the keystore entry under
     * privateKeyAlias and returns the stored text. Any listed failure yields "", which
     * getPrivateKey decodes to an empty array and turns into ClientPrivateKeyException.
     */
    private String loadClientPrivateKey() {
        try {
            return appController.getKeyStore().decryptAesGcm(appController.privateKeyAlias,
                    appController.getCipher().decodeCipherText(prefs.en_CLIENT_PRIVATE_KEY()),
                    appController.getCipher().decodeIv(prefs.iv_CLIENT_PRIVATE_KEY()));
        } catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | IllegalArgumentException | IOException | InvalidKeyException ignored) {
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException error) {
            error.printStackTrace();
        }
        return "";
    }

    /**
     * Seals value under privateKeyAlias through the app cipher, passing the IV and ciphertext pref
     * fields that loadClientPrivateKey later reads, and returns the ciphertext as Base64, or "" on
     * failure.
     */
    private String storeClientPrivateKey(String value) {
        try {
            return Base64.encodeToString(appController.getCipher().encrypt(appController.privateKeyAlias,
                    value, prefs.iv_CLIENT_PRIVATE_KEY(), prefs.en_CLIENT_PRIVATE_KEY()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | IOException | NoSuchPaddingException | InvalidKeyException ignored) {
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException error) {
            error.printStackTrace();
        }
        return "";
    }

    private PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] bytesKey;
        // An empty plain pref means the key is already sealed (generateKeyPair leaves it empty),
        // so the key is only loaded.
        if (prefs.clientPrivateKey().get() == null || prefs.clientPrivateKey().get().equals("")) {
            bytesKey = Base64.decode(loadClientPrivateKey(), Base64.DEFAULT);
        } else {
            // Migration path: seal the plain key, read it back through the same decrypt path as
            // the other branch, and only then blank the plain pref.
            storeClientPrivateKey(prefs.clientPrivateKey().get());
            bytesKey = Base64.decode(loadClientPrivateKey(), Base64.DEFAULT);
            prefs.clientPrivateKey().put("");
        }
        // Either branch yields an empty array when decryption failed or nothing was stored.
        if (bytesKey == null || bytesKey.length == 0)
            throw new ClientPrivateKeyException();
        return RsaCipher.parsePrivateKey(bytesKey);
    }

    private byte[] getServerPublicKey() {
        // An empty stored key decodes to an empty array, which encryptBytes treats as no key.
        return Base64.decode(prefs.serverPublicKey().get(), Base64.DEFAULT);
    }

    /**
     * RSA-decrypts the Base64 input with the client private key; returns null on key algorithm or
     * spec errors, while ClientPrivateKeyException from getPrivateKey propagates.
     */
    public byte[] decryptToBytes(String base64EncodedStr) {
        try {
            PrivateKey privateKey = getPrivateKey();
            byte[] encryptedBytes = BytesCodec.decode(base64EncodedStr);
            return (RsaCipher.rsaDecrypt(privateKey, encryptedBytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ignored) {
        }
        return null;
    }

    public String encryptBytes(byte[] data) {
        byte[] publicKey = getServerPublicKey();
        // Without a server key, random text from BytesCodec.randomString(512) is returned in place
        // of ciphertext.
        if (publicKey == null || publicKey.length < 1)
            return BytesCodec.randomString(512);
        return BytesCodec.encode(RsaCipher.rsaEncrypt(publicKey, data));
    }

    //region decryptAes
    public String decryptAesWithKey(String base64EncodedStr, String keyModulus) {
        // The key is the first 32 characters of keyModulus. A shorter value is left-padded with
        // zeros to 32 characters and then passed through CardNumberFormatter. The key bytes use
        // the platform charset, and a null AES result gives null.
        final String key;
        String mod = "";
        if (keyModulus.length() >= 32)
            key = keyModulus.substring(0, 32);
        else {
            // The format puts 32 minus length zeros before the text: "12345" builds "%027d%s",
            // giving 27 zeros then "12345", 32 characters.
            mod = String.format("%0" + (32 - keyModulus.length()) + "d%s", 0, keyModulus);
            key = CardNumberFormatter.format(mod);
        }
        byte[] cipherText = BytesCodec.decode(base64EncodedStr);
        byte[] decrypted = AesCipher.decrypt(cipherText, key.getBytes());
        return decrypted == null ? null : new String(decrypted);
    }

    public String decryptAes(String base64CipherText) {
        byte[] cipherText = BytesCodec.decode(base64CipherText);
        byte[] decrypted = AesCipher.decrypt(cipherText, UserSession.getInstance().getKeyBytes());
        return RsaCipher.bytesToString(decrypted);
    }

    public byte[] decryptWithActivationCode(String activationCode, String message) {
        // The code must parse as an int and is zero-padded to 16 digits, so "1234" becomes
        // "0000000000001234", a 16-byte UTF-8 key. Non-numeric input throws NumberFormatException.
        activationCode = String.format(Locale.US, "%016d", Integer.valueOf(activationCode));
        return AesCipher.decrypt(BytesCodec.decode(message), activationCode.getBytes(Charsets.UTF8));
    }
    //endregion

    //region generateKeyPair
    public String generateKeyPair() {
        KeyPair keyPair = RsaCipher.getKeyPair();
        byte[] bytes = keyPair.getPublic().getEncoded();
        // The encoded public key is split at byte 200 and each half is encrypted on its own; an
        // encoding shorter than 200 bytes makes the second copyOfRange throw.
        byte[] head = Arrays.copyOfRange(bytes, 0, 200);
        byte[] tail = Arrays.copyOfRange(bytes, 200, bytes.length);
        String encryptedHead = encryptBytes(head);
        String encryptedTail = encryptBytes(tail);
        // store the private key through the keystore
        byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();

        // Blanking the plain pref afterwards makes getPrivateKey take its load-only branch for
        // this new key.
        storeClientPrivateKey(Base64.encodeToString(privateKeyBytes, Base64.DEFAULT));
        prefs.clientPrivateKey().put("");
        // The result is two Base64 ciphertexts joined, head first; with no server key, both parts
        // are random text.
        return encryptedHead + encryptedTail;
    }
    //endregion

    //region DigestSigner
    public String sign(String message) {
        try {
            // Signs with the client private key and Base64-encodes the signature; checked failures
            // give "", while ClientPrivateKeyException propagates.
            return BytesCodec.encode(DigestSigner.sign(getPrivateKey(), message));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | SignatureException | InvalidKeyException ignored) {
        }
        return "";
    }
    //endregion

    //region Crypto
    public String decryptWithDefaultKey(String base64EncodedStr) {
        byte[] cipherText = BytesCodec.decode(base64EncodedStr);
        byte[] decrypted = AesCipher.decrypt(cipherText, UserSession.getInstance().getKeyBytes());
        // Unlike decryptAes, a null result from AesCipher.decrypt makes this String constructor
        // throw NullPointerException.
        return new String(decrypted);
    }

    public String encryptWithDefaultKey(String plainText) {
        return BytesCodec.encode(AesCipher.encrypt(plainText.getBytes(), UserSession.getInstance().getKeyBytes()));
    }

    public String encryptAesSafe(String data) {
        try {
            // Only the SHA-256 digest of data is encrypted, so decrypting the result gives the
            // digest, not data; any exception yields "".
            byte[] sha256 = DigestSigner.sha256(data);
            byte[] cipherText = AesCipher.encrypt(sha256, UserSession.getInstance().getKeyBytes());
            return BytesCodec.encode(cipherText);
        } catch (Exception ignored) {
        }
        return "";
    }

    public String computeChecksum(String input) {
        try {
            byte[] checksum = DigestSigner.sha256(input);
            return BytesCodec.encode(checksum);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public void storeServerPublicKey(String encryptedPublicKey, String activationCode) {
        // The decrypted key is saved as Base64 in serverPublicKey, where getServerPublicKey reads
        // it back.
        byte[] publicKey = decryptWithActivationCode(activationCode, encryptedPublicKey);
        prefs.serverPublicKey().put(Base64.encodeToString(publicKey, Base64.DEFAULT));
    }
    //endregion
}
