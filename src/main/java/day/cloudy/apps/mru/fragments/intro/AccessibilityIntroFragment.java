package day.cloudy.apps.mru.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.AccessibilityUtils;

/**
 * The intro slide that asks for the accessibility service; its button opens the system settings
 * and the intro comes back once the service is on.
 */
public class AccessibilityIntroFragment extends Fragment
{
    public static AccessibilityIntroFragment newInstance(String title, String message)
    {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        AccessibilityIntroFragment fragment = new AccessibilityIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(requireArguments().getString("title"));
        ((TextView) view.findViewById(R.id.message)).setText(requireArguments().getString("message"));
        View button = view.findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> AccessibilityUtils.openAccessibilitySettings(requireActivity(),
            requireActivity().getIntent()));
        return view;
    }
}
