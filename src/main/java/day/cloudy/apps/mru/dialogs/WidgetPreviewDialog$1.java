package day.cloudy.apps.mru.dialogs;

import day.cloudy.apps.mru.observers.IconTableObserver;

/**
 * Reloads the preview when the icon table changes, but only while registered between onResume and
 * onPause.
 */
class WidgetPreviewDialog$1 extends IconTableObserver {
    final WidgetPreviewDialog dialog;

    WidgetPreviewDialog$1(WidgetPreviewDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    protected void onIconTableChanged() {
        dialog.reloadGridItems();
    }
}
