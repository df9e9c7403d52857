package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class TertiaryOptionListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    TertiaryOptionListener(SettingsActivity a) {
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
