/*
 * Lets a tab produce its display title from a given Context.
 */
package day.cloudy.apps.mru.fragments;

import android.content.Context;

public interface TitleProvider
{
    String getTitle(Context context);
}
