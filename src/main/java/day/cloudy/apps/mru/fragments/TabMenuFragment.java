/*
 * Base fragment that must provide tab menu details and a prepareMenu hook for adjusting a menu.
 */
package day.cloudy.apps.mru.fragments;

import android.view.Menu;

import androidx.fragment.app.Fragment;

public abstract class TabMenuFragment extends Fragment
        implements TabMenuProvider
{
    public abstract void prepareMenu(Menu menu);
}
