/*
 * Keeps the GPS parameter block's visibility in step with the add-GPS switch and passes real
 * changes on to the settings activity.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class AddGpsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    AddGpsToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.gpsParamBlock.setVisibility((buttonView.isChecked() ? View.VISIBLE : View.GONE));
        // Comparing with the stored shooting value skips handleSettings when the switch only
        // mirrors the current setting.
        if (activity.shooting.isAddGps() != buttonView.isChecked()) {
            activity.handleSettings(null);
        }
    }
}
