/*
 * One page of the intro. newInstance stores the title, message, image resource and colour as
 * arguments, and onCreateView reads them back into fragment_intro's views. Subclasses such as the
 * accessibility page reuse these arguments and add their own controls.
 */
package day.cloudy.apps.mru.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import day.cloudy.apps.mru.R;

/**
 * An intro slide: title, message and picture, on the given background colour (-1 keeps the
 * intro's own background).
 */
public class SimpleIntroFragment extends Fragment
{
    /**
     * drawableRes 0 gives no image; color -1 leaves the layout's background as it is.
     */
    public static SimpleIntroFragment newInstance(String title, String message, int drawableRes, int color)
    {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("drawable", drawableRes);
        args.putInt("color", color);
        SimpleIntroFragment fragment = new SimpleIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        // requireArguments throws for an instance not built through newInstance or a subclass that
        // copies its arguments.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.message)).setText(args.getString("message"));
        ((ImageView) view.findViewById(R.id.image)).setImageResource(args.getInt("drawable"));
        // Only a colour other than -1 replaces the layout's background.
        if (args.getInt("color") != -1)
        {
            view.setBackgroundColor(args.getInt("color"));
        }
        return view;
    }
}
