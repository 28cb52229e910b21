/*
 * A GridLayout that draws thin grey grid lines from each child's laid-out bounds before the
 * children themselves are drawn. With exactly two columns, it draws a vertical line on the right
 * of each left-hand cell and bottom lines on all but the last row. With any other column count, it
 * draws only a bottom line under each child except the last.
 */
package day.cloudy.apps.mru.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import day.cloudy.apps.mru.R;

public class DividerGridLayout extends GridLayout
{
    private Paint verticalPaint;
    private Paint horizontalPaint;

    public DividerGridLayout (Context context)
    {
        this (context, null);
    }

    public DividerGridLayout (Context context, AttributeSet attrs)
    {
        this (context, attrs, 0);
    }

    public DividerGridLayout (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);

        initPaints ();
    }

    /**
     * horizontalPaint is copied from verticalPaint, so both start with the same color, stroke
     * style and 2 pixel width.
     */
    private void initPaints ()
    {
        verticalPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
        verticalPaint.setColor (ContextCompat.getColor (getContext (), R.color.lightGrey));
        verticalPaint.setStyle (Paint.Style.STROKE);
        verticalPaint.setStrokeWidth (2f);
        horizontalPaint = new Paint (verticalPaint);
        horizontalPaint.setStrokeWidth (2);
    }

    @Override
    protected void dispatchDraw (Canvas canvas)
    {
        int count = getChildCount ();

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt (i);

            int left = child.getLeft ();
            int top = child.getTop ();
            int right = child.getRight ();
            int bottom = child.getBottom ();

            if (getColumnCount () != 2)
            {
                if (count > i + 1)
                {
                    // Draw the bottom line spanning the column(s)
                    canvas.drawLine (left, bottom, right, bottom, horizontalPaint);
                }
            }
            else
            {
                // Index parity picks the column when children fill rows in order: even is the left
                // cell, odd the right.
                switch (i % 2)
                {
                    case 0:

                        // Draw the right-hand line;
                        canvas.drawLine (right - 1, top, right - 1, bottom, verticalPaint);

                        // Draw the bottom line spanning the column width
                        if (count > i + 2)
                        {
                            canvas.drawLine (left, bottom, right, bottom, horizontalPaint);
                        }

                        break;

                    case 1:

                        // Draw the bottom line spanning the column width
                        if (count > i + 1)
                        {
                            canvas.drawLine (left, bottom, right, bottom, horizontalPaint);
                        }

                        break;
                }
            }
        }

        // Drawing the lines first lets the children paint over them.
        super.dispatchDraw (canvas);
    }
}
