/*
 * Item decoration that puts a fixed gap before every item except the first, as a left offset in
 * horizontal mode and a top offset otherwise.
 */
package ir.lorvilor.www.meb_otp.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean horizontal = true;

    public SpacingItemDecoration(int spacing, boolean horizontal) {
        this.spacing = spacing;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, with spacing 8 in horizontal mode, item 0 gets no offset and items 1, 2 and
        // onward get a left offset of 8; a view with no adapter position (-1) also gets the gap.
        int position = parent.getChildAdapterPosition(view);

        // The first item gets no leading space
        if (position != 0) {
            if (horizontal) {
                outRect.set(spacing, 0, 0, 0);
            } else if (!horizontal) {
                outRect.set(0, spacing, 0, 0);
            }

        }
    }

}
