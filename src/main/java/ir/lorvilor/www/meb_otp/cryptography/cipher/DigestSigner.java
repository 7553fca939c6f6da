/*
 * Encodes strings as UTF-8 and either hashes them with SHA-256, giving a 32-byte digest, or signs
 * them with SHA256withRSA. A signature is as long as the key modulus, for example 256 bytes for a
 * 2048-bit key.
 */
package ir.lorvilor.www.meb_otp.cryptography.cipher;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class DigestSigner {

    public static byte[] sha256(String data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(data.getBytes(Charsets.UTF8));
    }

    public static byte[] sign(PrivateKey key, String data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(Charsets.UTF8));
        return signature.sign();
    }
}
