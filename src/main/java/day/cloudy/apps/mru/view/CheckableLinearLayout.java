/*
 * A LinearLayout that can be checked, as list rows in choice mode expect, and that passes its
 * checked state down to each direct child that is itself Checkable, so a nested check box follows
 * the row.
 */
package day.cloudy.apps.mru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private boolean checked;

    public CheckableLinearLayout (Context context)
    {
        this (context, null);
    }

    public CheckableLinearLayout (Context context, AttributeSet attrs)
    {
        this (context, attrs, 0);
    }

    public CheckableLinearLayout (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
    }

    @Override
    public boolean isChecked ()
    {
        return checked;
    }

    @Override
    public void setChecked (boolean checked)
    {
        // Children that are not Checkable are skipped, and only direct children are reached, not
        // deeper descendants.
        this.checked = checked;

        for (int i = 0; i < getChildCount (); i++)
        {
            View v = getChildAt (i);

            if (v instanceof Checkable)
            {
                ((Checkable) v).setChecked (this.checked);
            }
        }
    }

    @Override
    public void toggle ()
    {
        this.setChecked (!checked);
    }
}
