/*
 * Lazily builds a single SessionTimer from the application context, wires it to the shared
 * AppConfig and computes its timeouts once; later getInstance calls return that instance.
 */
package app.session;

import android.content.Context;

import app.config.AppConfigHolder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionTimerHolder extends SessionTimer {
    private static SessionTimerHolder instance = null;

    private Context context;

    public static SessionTimerHolder getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier contextScope = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SessionTimerHolder(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(contextScope);

        }

        return instance;
    }

    private SessionTimerHolder(final Context context) {
        super();
        this.context = context;
    }

    private void init() {
        // config must be assigned first because loadTimeouts reads log_out_timeout through it.
        config = AppConfigHolder.getInstance(context);
        loadTimeouts();
    }
}
