// Stand-in for com.cgollner.unclouded's SwitchPreferenceCompat (no registry serves it): a plain android.preference.SwitchPreference.
package com.cgollner.unclouded.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceCompat extends SwitchPreference {
    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
