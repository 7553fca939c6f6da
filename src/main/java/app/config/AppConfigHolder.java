package app.config;

import android.content.Context;

import h.a.a.e.c_2;

public final class AppConfigHolder extends AppConfig {
    private static AppConfigHolder instance = null;

    private Context context2;

    /**
     * Lazily builds one shared instance on first call, without synchronization. Keeps the
     * application context so the singleton outlives no activity.
     */
    public static AppConfigHolder getInstance(Context context) {
        if (instance == null) {
            c_2 contextScope = c_2.c(null);
            instance = new AppConfigHolder(context.getApplicationContext());
            instance.init();
            c_2.c(contextScope);
        }

        return instance;
    }

    private AppConfigHolder(final Context context) {
        super();
        context2 = context;
    }

    private void init() {
        // context must be set before loadProperties, which reads assets through it.
        this.context = context2;
        loadProperties();
    }
}
