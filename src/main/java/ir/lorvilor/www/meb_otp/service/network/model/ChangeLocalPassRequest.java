/*
 * Request model carrying an old and a new local password as strings on top of BaseRequest's
 * fields, each with its own getter and setter.
 */
package ir.lorvilor.www.meb_otp.service.network.model;

public class ChangeLocalPassRequest extends BaseRequest {
   private String oldLocalPass;
   private String newLocalPass;

   public String getOldLocalPass() {
      return oldLocalPass;
   }

   public String getNewLocalPass() {
      return newLocalPass;
   }

   public void setOldLocalPass(String oldLocalPass) {
      this.oldLocalPass = oldLocalPass;
   }

   public void setNewLocalPass(String newLocalPass) {
      this.newLocalPass = newLocalPass;
   }

}
