/*
 * Opens a numeric edit dialog prefilled with the time between location updates. OK passes the
 * field to TimeBetweenUpdatesConfirm, which applies only digits. Cancel closes the dialog with no
 * change.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

class TimeBetweenUpdatesEditListener implements View.OnClickListener {
    final SettingsActivity activity;

    TimeBetweenUpdatesEditListener(SettingsActivity a) {
        activity = a;
    }

    public void onClick(View v) {
        // The layout is inflated with a null parent because setView below makes it the dialog's
        // content.
        LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_settings_value_edit, null);
        EditText valueEdit = (EditText) dialogLayout.findViewById(R.id.dialogSettingsValue);
        // The numeric input type only restricts the keyboard, so the confirm handler still checks
        // the text.
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEdit.setText(activity.gpsUpdateIntervalText.getText());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_dialog_time_between_location_updates)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new TimeBetweenUpdatesConfirm(this, valueEdit))
                .setNegativeButton(R.string.cancel, null).create()
                .show();
    }
}
