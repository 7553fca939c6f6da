package ir.lorvilor.www.meb_otp.service.network.model;

import java.io.Serializable;

/**
 * One card of the customer as the server lists it; a card that is not enabled must be activated
 * with an SMS code before it gives PINs.
 */
public class Card implements Serializable {
    private String cardNo;
    private String typeCode;
    private String typeTitle;
    private String displayName;
    private boolean enable;

    public String getCardNo() {
        return cardNo;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnable() {
        return enable;
    }
}
