package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * The internet-bank OTP key. The server sends it encrypted with the session key; ApiClient opens
 * it before handing the response on.
 */
public class ActivateIbOtpResponse extends BaseResponse {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
