/*
 * Stand-in for AndroidX cardview (androidx.cardview:cardview) CardView: only the members this app
 * calls. A framework FrameLayout; card look (corners, shadow) comes from the layout's background.
 */
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
