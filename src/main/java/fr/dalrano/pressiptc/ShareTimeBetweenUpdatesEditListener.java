/*
 * Opens a digits-only edit dialog when the share screen's interval view is clicked. The field
 * starts from that view's text, and the OK listener receives both this object and the field, so it
 * can write accepted digits back through activity and save.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

class ShareTimeBetweenUpdatesEditListener implements View.OnClickListener {
    /**
     * Package-visible because ShareTimeBetweenUpdatesConfirm reaches the interval view and
     * handleSettings through owner.activity.
     */
    final ShareActivity activity;

    ShareTimeBetweenUpdatesEditListener(ShareActivity a) {
        activity = a;
    }

    /**
     * Share-screen counterpart of the interval editor, prefilled with the current interval. OK
     * goes to ShareTimeBetweenUpdatesConfirm, and Cancel changes nothing.
     */
    public void onClick(View v) {
        // Inflated without a parent because the AlertDialog adopts the layout through setView
        // below.
        LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_settings_value_edit, null);
        EditText valueEdit = (EditText) dialogLayout.findViewById(R.id.dialogSettingsValue);
        // The number input type only shapes the keyboard; ShareTimeBetweenUpdatesConfirm still
        // checks for digits, so an empty field is dropped there.
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEdit.setText(activity.gpsUpdateIntervalView.getText());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_dialog_time_between_location_updates)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new ShareTimeBetweenUpdatesConfirm(this, valueEdit))
                .setNegativeButton(R.string.cancel, null).create()
                .show();
    }
}
