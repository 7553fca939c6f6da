package ir.lorvilor.www.meb_otp.util;

import android.content.Context;

/**
 * Makes the LanguageManager that a screen's generated class assigns.
 */
public final class PrefsFactory {

    private PrefsFactory() {
    }

    /**
     * rootFragment is the fragment that asks, or null for an activity; the manager does not use
     * it.
     */
    public static LanguageManager create(Context context, Object rootFragment) {
        return new LanguageManager(context);
    }
}
