/*
 * Links the access-point checkbox of SettingsActivity to its shooting: the listener keeps the
 * activity and calls its handleSettings on a change the stored flag does not already reflect.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class AccessPointToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    AccessPointToggleListener(SettingsActivity a) {
        activity = a;
    }

    /**
     * Saves only when the checkbox differs from the stored flag.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.shooting.isCheckAccessPoint() != buttonView.isChecked())
            activity.handleSettings(null);
    }
}
