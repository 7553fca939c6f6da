package ir.lorvilor.www.meb_otp.util;

/**
 * Process-wide flags that screens set and read while the app runs. They live in memory only, so a
 * new process starts with both false.
 */
public class AppConfig {

    /**
     * Set by the splash screen when the server announces a newer version than this one; the main
     * and setting screens then show the update badge.
     */
    public static boolean updateAvailable = false;

    /**
     * True after an online login; false when the login went on offline or has not happened yet.
     */
    public static boolean loggedIn = false;
}
