/*
 * Binds a widget item view to its Holder. The constructor looks up each child view by id and
 * stores it in the matching Holder field. It runs through ButterKnife.bind in the Holder
 * constructor, so a Holder's fields are filled as soon as it exists. Every lookup is required, so
 * a layout that lacks one of these ids fails here and not later in getView. unbind sets the fields
 * back to null.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;

// Generated code from Butter Knife. Do not modify!
public class WidgetPreviewFragment$WidgetPreviewAdapter$Holder_ViewBinding implements Unbinder {
  /**
   * The Holder being filled. unbind sets this to null, which marks the binding as spent.
   */
  private WidgetPreviewFragment.WidgetPreviewAdapter.Holder target;

  /**
   * Each findRequiredView call throws if source has no view with that id. The AsType variant also
   * checks the view's class, and the string names the field in the error.
   */
  public WidgetPreviewFragment$WidgetPreviewAdapter$Holder_ViewBinding(WidgetPreviewFragment.WidgetPreviewAdapter.Holder target,
      View source) {
    this.target = target;

    target.iconBoundsXS = Utils.findRequiredView(source, R.id.icon_bounds_xs, "field 'iconBoundsXS'");
    target.iconBoundsS = Utils.findRequiredView(source, R.id.icon_bounds_s, "field 'iconBoundsS'");
    target.iconBoundsM = Utils.findRequiredView(source, R.id.icon_bounds_m, "field 'iconBoundsM'");
    target.iconBoundsL = Utils.findRequiredView(source, R.id.icon_bounds_l, "field 'iconBoundsL'");
    target.iconBoundsXL = Utils.findRequiredView(source, R.id.icon_bounds_xl, "field 'iconBoundsXL'");
    target.iconXS = Utils.findRequiredViewAsType(source, R.id.icon_xs, "field 'iconXS'", ImageView.class);
    target.iconS = Utils.findRequiredViewAsType(source, R.id.icon_s, "field 'iconS'", ImageView.class);
    target.iconM = Utils.findRequiredViewAsType(source, R.id.icon_m, "field 'iconM'", ImageView.class);
    target.iconL = Utils.findRequiredViewAsType(source, R.id.icon_l, "field 'iconL'", ImageView.class);
    target.iconXL = Utils.findRequiredViewAsType(source, R.id.icon_xl, "field 'iconXL'", ImageView.class);
    // The label is bound as an ImageView, not a TextView, because getView draws it from a bitmap.
    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", ImageView.class);
    target.badge = Utils.findRequiredView(source, R.id.badge, "field 'badge'");
    target.badgeBg = Utils.findRequiredViewAsType(source, R.id.badge_bg, "field 'badgeBg'", ImageView.class);
    target.badgeBgStroke = Utils.findRequiredViewAsType(source, R.id.badge_bg_stroke, "field 'badgeBgStroke'", ImageView.class);
    target.badgeText = Utils.findRequiredViewAsType(source, R.id.badge_text, "field 'badgeText'", TextView.class);
  }

  @Override
  public void unbind() {
    WidgetPreviewFragment.WidgetPreviewAdapter.Holder target = this.target;
    // target is cleared before the fields, so a second unbind finds null and throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconBoundsXS = null;
    target.iconBoundsS = null;
    target.iconBoundsM = null;
    target.iconBoundsL = null;
    target.iconBoundsXL = null;
    target.iconXS = null;
    target.iconS = null;
    target.iconM = null;
    target.iconL = null;
    target.iconXL = null;
    target.label = null;
    target.badge = null;
    target.badgeBg = null;
    target.badgeBgStroke = null;
    target.badgeText = null;
  }
}
