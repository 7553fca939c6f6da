/*
 * Stand-in for AndroidX appcompat (androidx.appcompat:appcompat) Toolbar: only the members this app
 * calls. The framework's android.widget.Toolbar does the work; the constructor is the one layout
 * inflation uses.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
