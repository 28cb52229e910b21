// Stand-in for net.margaritov's ColorPickerPreference (no registry serves it): a preference that stores a
// colour as an int. Its dialog has sliders for red, green and blue, an alpha slider while
// setAlphaSliderEnabled(true) and a hex field while setHexValueEnabled(true). The summary shows the colour.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerPreference extends Preference {
    private int value = Color.BLACK;
    private boolean alphaSliderEnabled;
    private boolean hexValueEnabled;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaSliderEnabled(boolean enable) {
        alphaSliderEnabled = enable;
    }

    public void setHexValueEnabled(boolean enable) {
        hexValueEnabled = enable;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    private void setValue(int color) {
        value = color;
        persistInt(color);
        setSummary(String.format("#%08X", color));
    }

    /**
     * Without the alpha slider the colour is opaque. A hex text that was edited wins over the
     * sliders; one that is no colour is ignored.
     */
    @Override
    protected void onClick() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // alpha, red, green, blue
        final SeekBar[] bars = new SeekBar[4];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress((value >>> (24 - 8 * i)) & 0xFF);
            if (i > 0 || alphaSliderEnabled) {
                layout.addView(bars[i]);
            }
        }
        final String hexText = String.format("%08X", value);
        final EditText hexField = new EditText(context);
        hexField.setText(hexText);
        if (hexValueEnabled) {
            layout.addView(hexField);
        }

        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int color = Color.argb(bars[0].getProgress(), bars[1].getProgress(),
                            bars[2].getProgress(), bars[3].getProgress());
                    String text = hexField.getText().toString().replace("#", "").trim();
                    if (hexValueEnabled && !text.equalsIgnoreCase(hexText)) {
                        try {
                            color = (int) Long.parseLong(text, 16);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (!alphaSliderEnabled) {
                        color |= 0xFF000000;
                    }
                    if (callChangeListener(color)) {
                        setValue(color);
                    }
                })
                .show();
    }
}
