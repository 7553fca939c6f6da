package app.session;

import android.content.Context;

import app.config.AppConfigHolder;
import h.a.a.e.c_2;

public final class SessionTimerHolder extends SessionTimer {
    private static SessionTimerHolder instance = null;

    private Context context;

    /**
     * Same lazy, unsynchronized singleton pattern as AppConfigHolder, holding the application
     * context.
     */
    public static SessionTimerHolder getInstance(Context context) {
        if (instance == null) {
            c_2 contextScope = c_2.c(null);
            instance = new SessionTimerHolder(context.getApplicationContext());
            instance.init();
            c_2.c(contextScope);

        }

        return instance;
    }

    private SessionTimerHolder(final Context context) {
        super();
        this.context = context;
    }

    private void init() {
        // config must be assigned before loadTimeouts, which reads log_out_timeout through it.
        config = AppConfigHolder.getInstance(context);
        loadTimeouts();
    }
}
