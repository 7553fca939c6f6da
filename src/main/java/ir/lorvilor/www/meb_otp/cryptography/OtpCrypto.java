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

    SessionPrefs prefs;
    AppController appController;

    public OtpCrypto() {
        java.security.Security.addProvider(new BouncyCastleProvider());
    }

    private String loadStoredKey() {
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

    private String encryptToBase64(String value) {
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
        if (prefs.clientPrivateKey().get() == null || prefs.clientPrivateKey().get().equals("")) {
            bytesKey = Base64.decode(loadStoredKey(), Base64.DEFAULT);
        } else {
            encryptToBase64(prefs.clientPrivateKey().get());
            bytesKey = Base64.decode(loadStoredKey(), Base64.DEFAULT);
            prefs.clientPrivateKey().put("");
        }
        if (bytesKey == null || bytesKey.length == 0)
            throw new ClientPrivateKeyException();
        return RsaCipher.parsePrivateKey(bytesKey);
    }

    private byte[] getStoredPublicKey() {
        return Base64.decode(prefs.serverPublicKey().get(), Base64.DEFAULT);
    }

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
        byte[] publicKey = getStoredPublicKey();
        if (publicKey == null || publicKey.length < 1)
            return BytesCodec.randomString(512);
        return BytesCodec.encode(RsaCipher.rsaEncrypt(publicKey, data));
    }

    //region decryptAes
    public String decryptAesWithKey(String base64EncodedStr, String keyModulus) {
        final String key;
        String mod = "";
        if (keyModulus.length() >= 32)
            key = keyModulus.substring(0, 32);
        else {
            mod = String.format("%0" + (32 - keyModulus.length()) + "d%s", 0, keyModulus);
            key = CardNumberFormatter.format(mod);
        }
        byte[] cipherText = BytesCodec.decode(base64EncodedStr);
        byte[] decrypted = AesCipher.decrypt(cipherText, key.getBytes());
        return decrypted == null ? null : new String(decrypted);
    }

    public String decryptAes(String base64Key) {
        byte[] cipherText = BytesCodec.decode(base64Key);
        byte[] decrypted = AesCipher.decrypt(cipherText, UserSession.getInstance().getKeyBytes());
        return RsaCipher.bytesToReversedString(decrypted);
    }

    public byte[] encryptAes(String keyModulus, String message) {
        keyModulus = String.format(Locale.US, "%016d", Integer.valueOf(keyModulus));
        return AesCipher.decrypt(BytesCodec.decode(message), keyModulus.getBytes(Charsets.UTF8));
    }
    //endregion

    //region generateKeyPair
    public String generateKeyPair() {
        KeyPair keyPair = RsaCipher.getKeyPair();
        byte[] bytes = keyPair.getPublic().getEncoded();
        byte[] bytes1 = Arrays.copyOfRange(bytes, 0, 200);
        byte[] bytes2 = Arrays.copyOfRange(bytes, 200, bytes.length);
        String s = encryptBytes(bytes1);
        String s1 = encryptBytes(bytes2);
        // store the private key through the keystore
        byte[] bytes3 = keyPair.getPrivate().getEncoded();

        encryptToBase64(Base64.encodeToString(bytes3, Base64.DEFAULT));
        prefs.clientPrivateKey().put("");
        return s + s1;
    }
    //endregion

    //region DigestSigner
    public String decryptRsa(String message) {
        try {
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
        return new String(decrypted);
    }

    public String encryptWithDefaultKey(String plainText) {
        return BytesCodec.encode(AesCipher.encrypt(plainText.getBytes(), UserSession.getInstance().getKeyBytes()));
    }

    public String encryptAesSafe(String data) {
        try {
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

    public void storeEncryptedValue(String key, String value) {
        byte[] encrypt = encryptAes(value, key);
        prefs.serverPublicKey().put(Base64.encodeToString(encrypt, Base64.DEFAULT));
    }
    //endregion
}
