/*
 * Binds the three views that WidgetPreviewActivity marks with BindView, looking them up in the
 * given root. mLayout is bound as a plain View, so any view with that id is accepted, while the
 * toolbar and ad view must match their types. unbind nulls the fields and throws
 * IllegalStateException if it is called a second time.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import day.cloudy.apps.mru.R;

public class WidgetPreviewActivity_ViewBinding implements Unbinder
{
    private WidgetPreviewActivity target;

    public WidgetPreviewActivity_ViewBinding(WidgetPreviewActivity target, View source)
    {
        this.target = target;

        target.mLayout = Utils.findRequiredView(source, R.id.layout, "field 'mLayout'");
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    }

    @Override
    public void unbind()
    {
        final WidgetPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what marks the binding as cleared for any later unbind call.
        this.target = null;

        target.mLayout = null;
        target.mToolbar = null;
        target.mAdView = null;
    }
}
