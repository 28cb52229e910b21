/*
 * Declares whether a tab shows a menu and which menu resource it uses.
 */
package day.cloudy.apps.mru.fragments;

import androidx.annotation.MenuRes;

public interface TabMenuProvider
{
    boolean shouldShowMenu();

    @MenuRes
    int getMenuResource();
}
