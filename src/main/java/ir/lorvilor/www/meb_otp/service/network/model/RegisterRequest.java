package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * Registration form: customer id, internet-bank password, the captcha answer and, for a legal
 * customer, the encrypted legal id (userId). The uuid the captcha was fetched with goes in
 * BaseRequest.
 */
public class RegisterRequest extends BaseRequest {
    private String customerId;
    private String pass;
    private String captcha;
    private String userId;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
