package ir.lorvilor.www.meb_otp.service.network.model;

/**
 * The newest app version, whether it must be installed, and where to download it.
 */
public class AppVerResponse extends BaseResponse {
    private String ver;
    private boolean forceUpdate;
    private String url;

    public String getVer() {
        return ver;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }
}
