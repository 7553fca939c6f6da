package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * Logs in with the local pass: the checksum of the signed app password, never the password.
 */
public class LoginRequest extends BaseRequest {
    private String localPass;

    public void setLocalPass(String localPass) {
        this.localPass = localPass;
    }
}
