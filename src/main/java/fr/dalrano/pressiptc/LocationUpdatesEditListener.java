/*
 * Opens a numeric edit dialog prefilled with the current location-updates-to-wait value. OK hands
 * the field to LocationUpdatesEditConfirm, which applies digits-only input. Cancel closes the
 * dialog with no change.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

class LocationUpdatesEditListener implements View.OnClickListener {
    final SettingsActivity activity;

    LocationUpdatesEditListener(SettingsActivity a) {
        activity = a;
    }

    public void onClick(View v) {
        // The layout is inflated with a null parent because setView below makes it the dialog's
        // content.
        LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_settings_value_edit, null);
        EditText valueEdit = (EditText) dialogLayout.findViewById(R.id.dialogSettingsValue);
        valueEdit.setText(activity.gpsUpdatesToWaitText.getText());
        // The numeric input type only limits the keyboard. The confirm handler still checks that
        // the text is made of digits.
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Set up the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_dialog_location_updates_to_wait)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new LocationUpdatesEditConfirm(this, valueEdit))
                .setNegativeButton(R.string.cancel, null).create().show();
    }
}
