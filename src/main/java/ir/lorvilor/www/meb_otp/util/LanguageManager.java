package ir.lorvilor.www.meb_otp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;

import java.util.Locale;

/**
 * The app's language: "fa" (the default) or "en", kept in SessionPrefs.locale(). PrefsFactory
 * makes one for each screen.
 */
public class LanguageManager {

    private final Context context;
    private final SessionPrefs prefs;

    LanguageManager(Context context) {
        this.context = context;
        this.prefs = new SessionPrefs(context);
    }

    public String getLocale() {
        return prefs.locale().get();
    }

    /**
     * Stores a new language and applies it. Returns false, storing nothing, for a language other
     * than "fa" and "en" or the one already set.
     */
    public boolean setLocale(String locale) {
        if (!"fa".equals(locale) && !"en".equals(locale))
            return false;
        if (locale.equals(getLocale()))
            return false;
        prefs.locale().put(locale);
        applyLocale();
        return true;
    }

    /**
     * Makes the stored language the default locale and the one of this context's resources, so
     * strings, layout direction and formatted digits follow it from here on.
     */
    public void applyLocale() {
        Locale locale = new Locale(getLocale());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The flag of the current language.
     */
    public int getFlagResource() {
        return "en".equals(getLocale()) ? R.drawable.flag_en : R.drawable.flag_fa;
    }
}
