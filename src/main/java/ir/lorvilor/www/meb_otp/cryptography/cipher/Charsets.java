/*
 * Shared UTF-8 Charset used by the signing code when encoding strings.
 */
package ir.lorvilor.www.meb_otp.cryptography.cipher;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF8 = Charset.forName("UTF8");
}
