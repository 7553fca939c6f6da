package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * Asks the server to send an SMS code for activating one card.
 */
public class ReqVerifySMSRequest extends BaseRequest {
    private String card;

    public void setCard(String card) {
        this.card = card;
    }
}
