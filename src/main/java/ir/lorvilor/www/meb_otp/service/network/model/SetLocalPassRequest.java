/*
 * Request model carrying one local password string on top of BaseRequest's fields.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class SetLocalPassRequest extends BaseRequest {
   private String localPass;

   public String getLocalPass() {
      return localPass;
   }

   public void setLocalPass(String localPass) {
      this.localPass = localPass;
   }
}
