/*
 * Stand-in for AndroidX recyclerview (androidx.recyclerview:recyclerview) RecyclerView: only the
 * members this app calls. A vertical ScrollView over one LinearLayout column: once it has an adapter
 * and a layout manager it creates and binds one ViewHolder per item (nothing is recycled) and adds
 * every item view, with each ItemDecoration's offsets added to the item's margins.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout column;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fillItems();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fillItems();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        for (ViewHolder holder : holders) {
            holder.itemView.setLayoutParams(decoratedParams(holder));
        }
    }

    /**
     * The adapter position of an item view of this list, or NO_POSITION for any other view.
     */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    /**
     * Scrolls the item's top edge to the top of the list (as far as the list can scroll) once the
     * items are laid out.
     */
    public void scrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < column.getChildCount()) {
                    scrollTo(0, column.getChildAt(position).getTop());
                }
            }
        });
    }

    private void fillItems() {
        column.removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            ViewHolder holder = adapter.createAndBind(this, position, holders);
            column.addView(holder.itemView, decoratedParams(holder));
        }
    }

    private LinearLayout.LayoutParams decoratedParams(ViewHolder holder) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.params);
        for (ItemDecoration decoration : decorations) {
            Rect offsets = new Rect();
            decoration.getItemOffsets(offsets, holder.itemView, this, state);
            params.leftMargin += offsets.left;
            params.topMargin += offsets.top;
            params.rightMargin += offsets.right;
            params.bottomMargin += offsets.bottom;
        }
        return params;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Every item view is created and bound again from the current data.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fillItems();
            }
        }

        final VH createAndBind(RecyclerView parent, int position, List<ViewHolder> holders) {
            VH holder = onCreateViewHolder(parent, 0);
            ViewGroup.LayoutParams inflated = holder.itemView.getLayoutParams();
            if (inflated instanceof ViewGroup.MarginLayoutParams) {
                holder.params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) inflated);
            } else if (inflated != null) {
                holder.params = new LinearLayout.LayoutParams(inflated);
            } else {
                holder.params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            holder.position = position;
            holders.add(holder);
            onBindViewHolder(holder, position);
            return holder;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;
        LinearLayout.LayoutParams params;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Lays the items out; this stand-in has one layout, a single vertical column.
     */
    public abstract static class LayoutManager {
    }

    /**
     * Handed to ItemDecoration.getItemOffsets as the real one is; nothing in this app reads it.
     */
    public static class State {
    }
}
