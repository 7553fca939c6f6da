package ir.lorvilor.www.meb_otp.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Digits between the Latin form that keys, codes and the server use and the form of the app's
 * locale (Persian digits under "fa").
 */
public class CardNumberFormatter {

    /**
     * Every decimal digit in Latin form: "۰۰۱۲" gives "0012". Other characters are kept. A null
     * text gives null.
     */
    public static String format(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            builder.append(digit >= 0 ? (char) ('0' + digit) : c);
        }
        return builder.toString();
    }

    /**
     * Every decimal digit in the form of the default locale, which LanguageManager sets: "3.1"
     * gives "۳.۱" under "fa" and "3.1" under "en". A null text gives null.
     */
    public static String localize(String text) {
        if (text == null)
            return null;
        char zero = DecimalFormatSymbols.getInstance(Locale.getDefault()).getZeroDigit();
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            builder.append(digit >= 0 ? (char) (zero + digit) : c);
        }
        return builder.toString();
    }

    /**
     * A card number in groups of four, left to right, with the locale's digits:
     * "6037991111111111" gives "6037-9911-1111-1111" under "en".
     */
    public static String formatCardNumber(String cardNo) {
        if (cardNo == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i += 4) {
            if (i > 0)
                builder.append('-');
            builder.append(cardNo, i, Math.min(i + 4, cardNo.length()));
        }
        return localize(builder.toString());
    }

    /**
     * A card PIN as shown, with the locale's digits.
     */
    public static String formatPin(String pin) {
        return pin == null ? "" : localize(pin);
    }
}
