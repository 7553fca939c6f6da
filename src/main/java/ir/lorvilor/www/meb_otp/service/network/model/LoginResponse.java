/*
 * Response model for login that adds seven string fields and one long to BaseResponse: client
 * number, session key, OTP key, transaction password, username, token, a shouldRegister value and
 * a validity time. Every accessor stores or returns its field unchanged.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class LoginResponse extends BaseResponse {

   private String clientNo;

   private String sessionkey;

   private String otpKey;

   private String tranPass;

   private String username;

   private String token;

   /**
    * Held as a String here, unlike the boolean field of the same name in BadLoginResponse, so
    * readers compare text rather than test a flag.
    */
   private String shouldRegister;

   /**
    * A primitive long, so it reads 0 rather than null when never set.
    */
   private long validitytime;

   public String getClientNo() {
      return clientNo;
   }

   public String getOtpKey() {
      return otpKey;
   }

   public String getSessionkey() {
      return sessionkey;
   }

   public String getShouldRegister() {
      return shouldRegister;
   }

   public String getToken() {
      return token;
   }

   public String getTranPass() {
      return tranPass;
   }

   public String getUsername() {
      return username;
   }

   public long getValiditytime() {
      return validitytime;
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

   public void setShouldRegister(String shouldRegister) {
      this.shouldRegister = shouldRegister;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public void setTranPass(String tranPass) {
      this.tranPass = tranPass;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public void setValiditytime(long validitytime) {
      this.validitytime = validitytime;
   }
}
