/*
 * Draws a Drawable divider between the items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves the divider's thickness before each item, above it in a vertical list or
 * to its left in a horizontal one, and onDraw paints the divider into that gap. The orientation is
 * read from the layout manager on first use and kept in the orientation field. With a null
 * divider, neither offsets nor drawing happen.
 */
package day.cloudy.apps.mru.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    public DividerItemDecoration(Drawable divider)
    {
        this.divider = divider;
    }

    public DividerItemDecoration(Context context, AttributeSet attrs)
    {
        // Reads the theme's android:listDivider drawable; the TypedArray is recycled at once since
        // only the drawable is kept.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    private Drawable divider;

    private boolean showFirstDivider = false;
    private boolean showLastDivider = false;
    /**
     * -1 means not yet known; resolveOrientation fills it from the layout manager and it is then
     * cached for later calls.
     */
    int orientation = -1;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Throws IllegalStateException for any manager that is not a LinearLayoutManager, so such a
     * manager must be set before the first layout or draw.
     */
    private int resolveOrientation(RecyclerView parent)
    {
        if (orientation == -1)
        {
            if (parent.getLayoutManager() instanceof LinearLayoutManager)
            {
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            }
            else
            {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null)
        {
            return;
        }

        int childPosition = parent.getChildAdapterPosition(view);

        // Views being removed have no adapter position, and position 0 gets no leading gap unless
        // showFirstDivider is set.
        if (childPosition == RecyclerView.NO_POSITION || (childPosition == 0 && !showFirstDivider))
        {
            return;
        }

        if (orientation == -1)
        {
            resolveOrientation(parent);
        }

        // The gap goes before the item: a divider of intrinsic height 2 gives item 3 a 2 pixel top
        // offset, and the last item also gets a 2 pixel bottom offset when showLastDivider is set.
        if (orientation == LinearLayoutManager.VERTICAL)
        {
            outRect.top = divider.getIntrinsicHeight();

            if (showLastDivider && childPosition == state.getItemCount() - 1)
            {
                outRect.bottom = outRect.top;
            }
        }
        else
        {
            outRect.left = divider.getIntrinsicWidth();

            if (showLastDivider && childPosition == state.getItemCount() - 1)
            {
                outRect.right = outRect.left;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (divider == null)
        {
            super.onDraw(c, parent, state);

            return;
        }

        // Initialize vars with default values for a vertical LinearLayout
        int dividerThickness = 0;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        int orientation = this.orientation;

        // Resolved here too in case onDraw runs before any getItemOffsets call has set the field.
        if (orientation == -1)
        {
            orientation = resolveOrientation(parent);
        }

        int count = parent.getChildCount();

        // In a vertical list the divider spans the parent's width inside its padding, and only top
        // and bottom change per child; horizontal lists swap these roles.
        if (orientation == LinearLayoutManager.VERTICAL)
        {
            dividerThickness = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        }
        else
        {
            dividerThickness = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Draw a divider before each child, skipping the first item unless showFirstDivider is set

        for (int i = 0; i < count; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childPosition = parent.getChildAdapterPosition(child);

            // The same children as getItemOffsets reserves space for
            if (childPosition == RecyclerView.NO_POSITION || (childPosition == 0 && !showFirstDivider))
            {
                continue;
            }

            if (orientation == LinearLayoutManager.VERTICAL)
            {
                // The divider sits just above the child's top margin, inside the gap
                // getItemOffsets reserved: a child at top 100 with top margin 8 and thickness 2
                // gets a divider from 90 to 92.
                top = child.getTop() - params.topMargin - dividerThickness;
                bottom = top + dividerThickness;
            }
            else
            {
                left = child.getLeft() - params.leftMargin - dividerThickness;
                right = left + dividerThickness;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // Draw the divider after the last item, if required
        if (showLastDivider && count > 0)
        {
            View child = parent.getChildAt(count - 1);

            // Only a last visible child that is also the last adapter item gets a trailing
            // divider, placed just past its bottom or right margin.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1)
            {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (orientation == LinearLayoutManager.VERTICAL)
                {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerThickness;
                }
                else
                {
                    left = child.getRight() + params.rightMargin;
                    right = left + dividerThickness;
                }

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
