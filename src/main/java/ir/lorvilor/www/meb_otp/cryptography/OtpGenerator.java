/*
 * Computes HOTP-style one-time passwords. The key text and a hex counter become bytes, and
 * HMAC-SHA256 runs over them. Four bytes chosen by dynamic truncation form a 31-bit number, which
 * is cut to the requested digits and may get a Luhn check digit. hmacSha256 returns the Base64
 * text of the MAC as bytes, so truncation reads from those characters. Any failure inside
 * generateHotp returns an empty string.
 */
package ir.lorvilor.www.meb_otp.cryptography;

import android.util.Base64;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {

    /**
     * Luhn check digit over the lowest length digits, rightmost first and doubled: num 12 with
     * length 2 gives 2 doubled to 4, plus 1, total 5, result 5.
     */
    public static int computeCheckDigit(long num, int length) {
        int digit = 0;
        boolean doubleDigit = true;
        int total = 0;
        while (0 < length--) {
            digit = (int) (num % 10);
            num /= 10;
            if (doubleDigit) {
                int[] arr=new int[]{0, 2, 4, 6, 8, 1, 3, 5, 7, 9};
                digit = arr[digit];
            }
            total += digit;
            doubleDigit = !doubleDigit;
        }
        int result = total % 10;
        if (result > 0) {
            result = 10 - result;
        }
        return result;
    }

    public static String generateHotp(String key, String counter, int returnDigits, boolean addChecksum) {
        String result = "";
        int[] DIGITS_POWER
                // 0 1  2   3    4     5      6       7        8
                = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

        try {
            String hash = bytesToHex(key.getBytes("UTF-8"));
            // The counter is read as hex and padded to 16 digits, which is 8 bytes: "1" becomes
            // 0000000000000001.
            while (counter.length() < 16) {
                counter = "0" + counter;
            }

            byte[] msg = hexToBytes(counter);
            byte[] k = hexToBytes(hash);
            byte[] sha = hmacSha256(k, msg);

            // put selected bytes into result int
            int offset = sha[sha.length - 1] & 0xf;

            // Masking with 0x7f clears the sign bit, so binary is never negative.
            int binary =
                    ((sha[offset] & 0x7f) << 24) |
                            ((sha[offset + 1] & 0xff) << 16) |
                            ((sha[offset + 2] & 0xff) << 8) |
                            (sha[offset + 3] & 0xff);


            // returnDigits must be 0 to 8, or the index throws and "" is returned; 1234567890 with
            // 6 digits gives 567890.
            int otp = ((int) (binary % DIGITS_POWER[returnDigits]));
            result = Integer.toString(otp);
            if (addChecksum) {
                result = Integer.toString(otp * 10 + computeCheckDigit(otp, returnDigits));
            }
            // Left-pads with zeros: otp 4321 at 6 digits without a checksum becomes 004321.
            while (result.length() < returnDigits + (addChecksum ? 1 : 0)) {
                result = "0" + result;
            }
        } catch (Exception ignored) {
        }
        return result;
    }


    private static byte[] hexToBytes(String hex) {
        // The "10" prefix keeps leading zero bytes through BigInteger and is dropped as the first
        // output byte: "00ff" gives {0x00, 0xff}. Input needs an even digit count.
        String bdString = "10" + hex;
        BigInteger bi = new BigInteger(bdString, 16);

        byte[] bytes = bi.toByteArray();
        int start = 1;
        int length = bytes.length - 1;

        byte[] returnedBytes = new byte[length];

        System.arraycopy(bytes, start, returnedBytes, 0, length);
        return returnedBytes;
    }


    public static byte[] hmacSha256(byte[] keyBytes, byte[] text) {
        try {
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            hmacSha256.init(secretKey);
            String encode = Base64.encodeToString(hmacSha256.doFinal(text), Base64.DEFAULT).trim();
            byte[] encodingBytes = encode.getBytes();
            return encodingBytes;
        } catch (Exception e) {
            System.out.println("Error");
            e.printStackTrace();
        }

        return null;
    }


    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // The fixed buffer of ten million chars holds input of up to five million bytes; the
        // output is uppercase.
        char[] hexChars = new char[10000000];
        int v;
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            v = bytes[i] & 0xFF;
            hexChars[j++] = hexArray[v / 16];
            hexChars[j++] = hexArray[v % 16];
        }
        return new String(hexChars, 0, j);
    }

}
