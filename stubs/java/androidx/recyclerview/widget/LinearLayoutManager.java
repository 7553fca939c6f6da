/*
 * Stand-in for AndroidX recyclerview (androidx.recyclerview:recyclerview) LinearLayoutManager: only
 * the members this app calls. Vertical, as the real one is by default: the RecyclerView stand-in
 * stacks its items in one column.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        super();
    }
}
