package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class FilenameToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    FilenameToggleListener(SettingsActivity a) {
        activity = a;
    }

    /**
     * Turning off keeps the trimmed name in lastImgName and clears the field. Turning on restores it
     * only into an empty field, so text already there wins.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            if ((activity.imgReplacementNameEdit.getText().length() == 0) && (activity.lastImgName.length() > 0)) {
                activity.imgReplacementNameEdit.setText(activity.lastImgName);
                activity.handleSettings(null);
            }
            activity.imgNameBlock.setVisibility(View.VISIBLE);
            // The preview is shown only for a non-empty name.
            if (activity.imgReplacementNameEdit.getText().length() > 0) {
                activity.imgNamePreviewText.setVisibility(View.VISIBLE);
            } else {
                activity.imgNamePreviewText.setVisibility(View.GONE);
            }
        } else {
            activity.lastImgName = activity.imgReplacementNameEdit.getText().toString().trim();
            activity.imgNameBlock.setVisibility(View.GONE);
            activity.imgReplacementNameEdit.setText(null);
        }
    }
}
