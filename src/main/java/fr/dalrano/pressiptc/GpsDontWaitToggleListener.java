/*
 * Calls handleSettings when the don't-wait switch disagrees with the stored wait-for-GPS flag.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class GpsDontWaitToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    GpsDontWaitToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means not waiting, so a change is detected when waitGps equals the checked
        // state.
        if (activity.shooting.isWaitGps() != !buttonView.isChecked()) activity.handleSettings(null);
    }
}
