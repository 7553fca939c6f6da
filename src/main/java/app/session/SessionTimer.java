/*
 * Tracks two timestamps and sends the user back to SplashScreenActivity_ once either is older than
 * its timeout. config must be set and loadTimeouts called before the checks give meaningful
 * results.
 */
package app.session;

import android.app.Activity;
import android.content.Intent;

import app.config.AppConfig;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;

public class SessionTimer {

    AppConfig config;

    private long idleStart;
    private long logoutStart;
    private long idleTimeoutMillis;
    private long logoutTimeoutMillis;

    void loadTimeouts() {
        // log_out_timeout is read as minutes: "5" gives 5*60*1000 = 300000 ms for both timeouts.
        logoutTimeoutMillis = idleTimeoutMillis = Integer.valueOf(config.getConfig("log_out_timeout")) * 60 * 1000;
    }

    public void markIdleStart() {
        idleStart = System.currentTimeMillis();
    }

    public void markLogoutStart() {
        logoutStart = System.currentTimeMillis();
    }

    public void redirectIfIdle(Activity activity) {
        // A zero mark means not started. Either that or an unexpired mark clears idleStart, so
        // each mark is checked only once.
        if (idleStart == 0 || System.currentTimeMillis() - idleStart <= idleTimeoutMillis) {
            idleStart = 0;
            return;
        }
        Intent intent = new Intent(activity, SplashScreenActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public void redirectIfLoggedOut(Activity activity) {
        // Unlike the idle check, an unexpired logout mark is kept for later checks.
        if (logoutStart == 0 || System.currentTimeMillis() - logoutStart <= logoutTimeoutMillis) {
            return;
        }
        Intent intent = new Intent(activity, SplashScreenActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finishAffinity();
        activity.startActivity(intent);
        activity.finish();
        logoutStart = 0;
    }
}
