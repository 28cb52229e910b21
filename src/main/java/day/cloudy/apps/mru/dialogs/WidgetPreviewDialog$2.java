package day.cloudy.apps.mru.dialogs;

import android.view.View;
import android.widget.AdapterView;

import day.cloudy.apps.mru.utils.VibeUtils;

class WidgetPreviewDialog$2 implements AdapterView.OnItemClickListener {
    final WidgetPreviewDialog dialog;

    WidgetPreviewDialog$2(WidgetPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap only vibrates; the preview launches nothing.
        VibeUtils.vibrate(dialog.getActivity(), 24);
    }
}
