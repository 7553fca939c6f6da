/*
 * Stand-in for AndroidX constraintlayout (androidx.constraintlayout:constraintlayout)
 * ConstraintLayout: only the members this app calls. Children are placed by the framework
 * RelativeLayout rules (layout_below, layout_centerInParent, ...), not by constraints.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
