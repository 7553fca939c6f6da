package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * Fields every request carries; ApiClient fills them before each call: the registration's uuid,
 * the token of the current login (null before login) and the app's language.
 */
public class BaseRequest {
    private String uuid;
    private String token;
    private String lang;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
