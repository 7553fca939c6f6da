/*
 * Keeps credentials and session values in memory in one process-wide object. Nothing here persists
 * them, and fields stay null or false until a setter runs.
 */
package app.session;

public class UserSession {
    private static UserSession instance = null;
    private String appPassword;
    private String password;
    private String updateUrl;
    private String userId;
    private boolean remembered;
    private byte[] keyBytes;

    protected UserSession() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes the session's
     * value too. setKeyBytes likewise keeps the caller's array rather than a copy.
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getPassword() {
        return password;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isRemembered() {
        return remembered;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /** Accepts a value and ignores it. */
    public void discardValue(String value) {
    }
}
