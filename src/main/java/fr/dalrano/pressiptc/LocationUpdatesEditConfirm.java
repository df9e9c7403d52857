package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.widget.EditText;

class LocationUpdatesEditConfirm implements DialogInterface.OnClickListener {
    private final EditText textField;
    final LocationUpdatesEditListener owner;

    LocationUpdatesEditConfirm(LocationUpdatesEditListener e, EditText f) {
        owner = e;
        textField = f;
    }

    /**
     * The pattern accepts one or more digits only. Other input, the empty string included, is
     * dropped silently, and the dialog closes either way.
     */
    public void onClick(DialogInterface dialog, int which) {
        // Ensure value is a number
        if (textField.getText().toString().matches("^[0-9]+$")) {
            owner.activity.gpsUpdatesToWaitText.setText(textField.getText());
            owner.activity.handleSettings(null);
        }
        dialog.dismiss();
    }
}
