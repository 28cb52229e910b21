/*
 * Adds a gap before each RecyclerView item along the layout's scroll direction, and optionally
 * before the first item and after the last. getItemOffsets gets the orientation on first use
 * through resolveOrientation and keeps it in orientation, then sets each item's top or left
 * offset. Nothing is offset while spacing is 0.
 */
package day.cloudy.apps.mru.view;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private boolean includeFirstItem = false;
    private boolean includeLastItem = false;

    /**
     * -1 means not yet resolved. Once set from the layout manager, it is never read again, so a
     * later orientation change goes unseen.
     */
    int orientation = -1;

    public SpaceItemDecoration(Context context, AttributeSet attrs) {
        spacing = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spacing != 0) {
            if (orientation == -1) {
                resolveOrientation(parent);
            }

            int adapterPos = parent.getChildAdapterPosition(view);
            // Views with no adapter position get no offset, and neither does item 0 unless
            // includeFirstItem is set, so spacing falls between items.
            if (adapterPos == RecyclerView.NO_POSITION || (adapterPos == 0 && !includeFirstItem)) {
                return; // item doesn't need an offset
            }

            if (orientation == LinearLayoutManager.VERTICAL) {
                // vertical items should have spacing between them
                outRect.top = spacing;
                // For example, with 3 items and includeLastItem set, item 0 gets nothing, items 1
                // and 2 get spacing on top, and item 2 also gets it below.
                if (includeLastItem && adapterPos == (state.getItemCount() - 1)) {
                    // this is the last item, apply the same spacing below it
                    outRect.bottom = outRect.top;
                }
            } else {
                // horizontal items should have spacing between them
                outRect.left = spacing;
                if (includeLastItem && adapterPos == (state.getItemCount() - 1)) {
                    // this is the last item, apply the same spacing after it
                    outRect.right = outRect.left;
                }
            }
        }
    }

    private int resolveOrientation(RecyclerView parent) {
        if (orientation == -1) {
            // GridLayoutManager extends LinearLayoutManager and is accepted; any other layout
            // manager throws.
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            } else {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }
}
