/*
 * Request model that adds a public key and an activation code to BaseRequest's fields, each held
 * as a string and read or written through a plain getter and setter.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class ActivateRequest extends BaseRequest {
   private String publickey;

   private String activationcode;

   public String getActivationcode() {
      return activationcode;
   }

   public String getPublickey() {
      return publickey;
   }

   public void setActivationcode(String activationcode) {
      this.activationcode = activationcode;
   }

   public void setPublickey(String publickey) {
      this.publickey = publickey;
   }

}
