package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ShareFilenameToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareFilenameToggleListener(ShareActivity a) {
        activity = a;
    }

    /**
     * Turning off keeps the trimmed name in lastImgName and clears the field. Turning on restores it
     * only into an empty field, and the preview shows only for a non-empty name.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            if ((activity.imgReplacementNameEdit.getText().length() == 0) && (activity.lastImgName.length() > 0)) {
                activity.imgReplacementNameEdit.setText(activity.lastImgName);
                activity.handleSettings(null);
            }
            activity.imgNameBlock.setVisibility(View.VISIBLE);
            if (activity.imgReplacementNameEdit.getText().length() > 0) {
                activity.imgNamePreviewView.setVisibility(View.VISIBLE);
            } else {
                activity.imgNamePreviewView.setVisibility(View.GONE);
            }
        } else {
            activity.lastImgName = activity.imgReplacementNameEdit.getText().toString().trim();
            activity.imgNameBlock.setVisibility(View.GONE);
            activity.imgReplacementNameEdit.setText(null);
        }
    }
}
