/*
 * Provides one shared AppConfig for the process. The first getInstance call builds it from the
 * application context and loads config.properties, and later calls return that same object
 * whatever context they pass.
 */
package app.config;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppConfigHolder extends AppConfig {
    private static AppConfigHolder instance = null;

    private Context context2;

    public static AppConfigHolder getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier contextScope = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppConfigHolder(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(contextScope);
        }

        return instance;
    }

    private AppConfigHolder(final Context context) {
        super();
        context2 = context;
    }

    private void init() {
        // Must come before loadProperties, which opens the assets through the inherited context
        // field.
        this.context = context2;
        loadProperties();
    }
}
