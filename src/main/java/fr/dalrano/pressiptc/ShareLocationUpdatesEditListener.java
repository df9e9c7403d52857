/*
 * Opens a numeric-input dialog on the share screen. Its EditText is handed to the confirm
 * listener, which validates the text and copies it back to gpsUpdatesToWaitView.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

class ShareLocationUpdatesEditListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareLocationUpdatesEditListener(ShareActivity a) {
        activity = a;
    }

    /**
     * Share-screen editor for updates-to-wait, prefilled with the current value. OK goes to
     * ShareLocationUpdatesEditConfirm, and Cancel changes nothing.
     */
    public void onClick(View v) {
        // Inflated with no parent because the dialog hosts the layout through setView.
        LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_settings_value_edit, null);
        EditText valueEdit = (EditText) dialogLayout.findViewById(R.id.dialogSettingsValue);
        valueEdit.setText(activity.gpsUpdatesToWaitView.getText());
        // The number input type limits the keyboard to digits, but the confirm listener still
        // checks the text.
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_dialog_location_updates_to_wait)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new ShareLocationUpdatesEditConfirm(this, valueEdit))
                .setNegativeButton(R.string.cancel, null).create()
                .show();
    }
}
