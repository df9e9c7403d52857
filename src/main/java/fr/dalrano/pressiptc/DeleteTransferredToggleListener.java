/*
 * Ties the keep-thumbnails option to the delete-transferred switch. The option is visible only
 * while deletion is on, and it is unchecked when deletion turns off.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class DeleteTransferredToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    DeleteTransferredToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            activity.keepThumbnailsContainer.setVisibility(View.VISIBLE);
        } else {
            activity.keepThumbnailsContainer.setVisibility(View.GONE);
            activity.keepThumbnailsCheckBox.setChecked(false);
        }
        // A mismatch in either box against the stored shooting settings triggers handleSettings,
        // so a keep-thumbnails box cleared just above is also picked up.
        if ((activity.shooting.isDeleteTransferred() != buttonView.isChecked())
                || (activity.shooting.isKeepThumbnail() != activity.keepThumbnailsCheckBox.isChecked()))
            activity.handleSettings(null);
    }
}
