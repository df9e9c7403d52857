/*
 * Calls handleSettings only when the keep-thumbnails box no longer matches the stored shooting
 * setting, so a box returned to its saved state triggers nothing.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class KeepThumbnailsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    KeepThumbnailsToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.shooting.isKeepThumbnail() != buttonView.isChecked())
            activity.handleSettings(null);
    }
}
