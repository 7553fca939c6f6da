/*
 * Request model for the card list; it adds nothing to BaseRequest's fields.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class CardsRequest extends BaseRequest {
   public CardsRequest() {
      super();
   }
}
