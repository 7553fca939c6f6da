/*
 * Response model returning a uuid and a public key as strings alongside BaseResponse's fields;
 * both stay null until set.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class RegisterResponse extends BaseResponse {

   private String uuid;
   private String publickey;

   public String getPublickey() {
      return publickey;
   }

   public String getUuid() {
      return uuid;
   }

   public void setPublickey(String publickey) {
      this.publickey = publickey;
   }


   public void setUuid(String uuid) {
      this.uuid = uuid;
   }
}
