package ir.lorvilor.www.meb_otp.util;

import ir.lorvilor.www.meb_otp.R;

/**
 * The card picture for a card's type code as the server lists it.
 */
public class CardImageHelper {

    /**
     * "debit", "credit" and "gift" have their own picture; any other code, or none, gets
     * card_default.
     */
    public static int getCardImage(String typeCode) {
        if (typeCode == null)
            return R.drawable.card_default;
        switch (typeCode) {
            case "debit":
                return R.drawable.card_debit;
            case "credit":
                return R.drawable.card_credit;
            case "gift":
                return R.drawable.card_gift;
            default:
                return R.drawable.card_default;
        }
    }
}
