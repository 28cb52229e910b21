/*
 * Hosts the top-level settings page and a premium card that starts an in-app purchase through the
 * host activity. The card's visibility follows the sticky ad events from AdHelper: a LoadAdsEvent
 * shows it and a RemoveAdsEvent hides it. Views are bound with ButterKnife in onCreateView and
 * released in onDestroyView, so mPremiumCard is only set between those two calls.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.BillingActivity;
import day.cloudy.apps.mru.fragments.TitleProvider;
import day.cloudy.apps.mru.utils.AdHelper;

import de.greenrobot.event.EventBus;

public class MainSettingsFragment extends Fragment implements TitleProvider {

    @BindView(R.id.premium_card)
    View mPremiumCard;
    private Unbinder unbinder;

    private void hidePremiumCard() {
        mPremiumCard.setVisibility(View.GONE);
    }

    public static MainSettingsFragment newInstance() {
        return new MainSettingsFragment();
    }

    private void showPremiumCard() {
        mPremiumCard.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_settings, container, false);

        unbinder = ButterKnife.bind(this, view);

        mPremiumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the hosting activity is a BillingActivity; any other host makes this
                // click throw ClassCastException.
                BillingActivity billingActivity = (BillingActivity) getActivity();
                billingActivity.purchaseInApp("9145347595");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mPremiumCard, so the card must not be touched again until the next onCreateView.
        unbinder.unbind();
    }

    /**
     * EventBus calls this by its onEvent name and parameter type; the event's contents are not
     * read.
     */
    public void onEvent(AdHelper.LoadAdsEvent event) {
        showPremiumCard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. The ad events are sticky, so on start the
        // card takes the last ad state, also one posted before this fragment existed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AdHelper.RemoveAdsEvent event) {
        hidePremiumCard();
    }
}
