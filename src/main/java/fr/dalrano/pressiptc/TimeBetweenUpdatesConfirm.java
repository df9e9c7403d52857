package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.widget.EditText;

class TimeBetweenUpdatesConfirm implements DialogInterface.OnClickListener {
    final TimeBetweenUpdatesEditListener owner;
    private final EditText textField;

    TimeBetweenUpdatesConfirm(TimeBetweenUpdatesEditListener e, EditText f) {
        owner = e;
        textField = f;
    }

    /**
     * Only digits are copied and saved. Anything else, an empty string included, is ignored
     * without a message, and the dialog always closes.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (textField.getText().toString().matches("^[0-9]+$")) {
            owner.activity.gpsUpdateIntervalText.setText(textField.getText());
            owner.activity.handleSettings(null);
        }
        dialog.dismiss();
    }
}
