/*
 * Finds the premium card view in the inflated layout, assigns it to the fragment, and clears it
 * again on unbind.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;

public class MainSettingsFragment_ViewBinding implements Unbinder {
  private MainSettingsFragment target;

  @UiThread
  public MainSettingsFragment_ViewBinding(MainSettingsFragment target, View source) {
    this.target = target;

    // findRequiredView throws if R.id.premium_card is absent from the layout, naming the field in
    // the message.
    target.mPremiumCard = Utils.findRequiredView(source, R.id.premium_card, "field 'mPremiumCard'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainSettingsFragment target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPremiumCard = null;
  }
}
