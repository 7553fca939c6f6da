/*
 * Response model holding an array of Card objects, returned as the same stored reference and null
 * until set.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class CardsResponse extends BaseResponse {
   private Card[] result;

   public Card[] getResult() {
      return result;
   }

   public void setResult(Card[] result) {
      this.result = result;
   }
}
