package ir.lorvilor.www.meb_otp.service.network.model;

import java.io.Serializable;

/**
 * Every answer carries an error code ("0000" is success) and the server's title for it.
 * Serializable, because fragments pass responses to each other as arguments.
 */
public class BaseResponse implements Serializable {
    private String errorCode;
    private String errorTitle;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
