/*
 * Unchecked exception with no members, thrown when no client private key bytes can be recovered.
 */
package ir.lorvilor.www.meb_otp.cryptography;

public class ClientPrivateKeyException extends RuntimeException{
}
