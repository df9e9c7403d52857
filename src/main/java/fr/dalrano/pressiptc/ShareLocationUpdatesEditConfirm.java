package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.widget.EditText;

class ShareLocationUpdatesEditConfirm implements DialogInterface.OnClickListener {
    private final EditText textField;
    final ShareLocationUpdatesEditListener owner;

    ShareLocationUpdatesEditConfirm(ShareLocationUpdatesEditListener e, EditText f) {
        owner = e;
        textField = f;
    }

    /**
     * The pattern accepts one or more digits only. Other input, the empty string included, is
     * dropped silently, and the dialog always closes.
     */
    public void onClick(DialogInterface dialog, int which) {
        // Ensure value is a number
        if (textField.getText().toString().matches("^[0-9]+$")) {
            owner.activity.gpsUpdatesToWaitView.setText(textField.getText());
            owner.activity.handleSettings(null);
        }
        dialog.dismiss();
    }
}
