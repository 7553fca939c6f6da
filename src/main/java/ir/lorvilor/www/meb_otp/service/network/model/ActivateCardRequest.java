/*
 * Request model that adds a card value and an SMS value to the fields inherited from BaseRequest;
 * the SMS accessors are spelled getSMS and setSMS.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class ActivateCardRequest extends BaseRequest {
   private String card;

   private String sms;

   public String getCard() {
      return card;
   }

   public String getSMS() {
      return sms;
   }

   public void setCard(String card) {
      this.card = card;
   }

   public void setSMS(String SMS) {
      sms = SMS;
   }
}
