/*
 * Stand-in for AndroidX core (androidx.core:core) ContextCompat: only the members this app calls.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
