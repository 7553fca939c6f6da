/*
 * Stand-in for AndroidX core (androidx.core:core) ResourcesCompat: only the members this app calls.
 * Fonts come from the framework's own font resource loading.
 */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
