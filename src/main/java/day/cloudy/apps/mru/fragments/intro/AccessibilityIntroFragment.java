package day.cloudy.apps.mru.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.AccessibilityUtils;

/**
 * The intro slide that asks for the accessibility service; its button opens the system settings
 * and the intro comes back once the service is on.
 */
public class AccessibilityIntroFragment extends SimpleIntroFragment
{
    public static AccessibilityIntroFragment newInstance(String title, String message)
    {
        AccessibilityIntroFragment fragment = new AccessibilityIntroFragment();
        fragment.setArguments(SimpleIntroFragment.newInstance(title, message, 0, -1).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View button = view.findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> AccessibilityUtils.openAccessibilitySettings(requireActivity(),
            requireActivity().getIntent()));
        return view;
    }
}
