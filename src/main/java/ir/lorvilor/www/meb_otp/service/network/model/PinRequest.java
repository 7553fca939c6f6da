package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * Asks a one-time PIN for one card.
 */
public class PinRequest extends BaseRequest {
    private String card;

    public void setCard(String card) {
        this.card = card;
    }
}
