/*
 * Response model returning five string values on top of BaseResponse's fields: a session key, an
 * OTP key, a transaction password, a client number and a username. Each accessor stores or returns
 * its field unchanged, and any field never set stays null.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class ActivateResponse extends BaseResponse {

   private String sessionkey;

   private String otpKey;

   private String tranPass;

   private String clientNo;

   private String username;

   public String getClientNo() {
      return clientNo;
   }

   public String getOtpKey() {
      return otpKey;
   }

   public String getSessionkey() {
      return sessionkey;
   }

   public String getTranPass() {
      return tranPass;
   }

   public String getUsername() {
      return username;
   }

   public void setClientNo(String clientNo) {
      this.clientNo = clientNo;
   }

   public void setOtpKey(String otpKey) {
      this.otpKey = otpKey;
   }

   public void setSessionkey(String sessionkey) {
      this.sessionkey = sessionkey;
   }

   public void setTranPass(String tranPass) {
      this.tranPass = tranPass;
   }

   public void setUsername(String username) {
      this.username = username;
   }
}
