package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * The PIN and its time to live in seconds (0 when the server gives none). The server sends the
 * code encrypted with the session key; ApiClient opens it before handing the response on.
 */
public class PinResponse extends BaseResponse {
    private String code;
    private long ttl;

    public String getCode() {
        return code;
    }

    public long getTtl() {
        return ttl;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
