package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.widget.EditText;

class ShareTimeBetweenUpdatesConfirm implements DialogInterface.OnClickListener {
    final ShareTimeBetweenUpdatesEditListener owner;
    private final EditText textField;

    ShareTimeBetweenUpdatesConfirm(ShareTimeBetweenUpdatesEditListener e, EditText f) {
        owner = e;
        textField = f;
    }

    /**
     * Digits are copied and saved. Other input, an empty string included, is ignored, and the
     * dialog always closes.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (textField.getText().toString().matches("^[0-9]+$")) {
            owner.activity.gpsUpdateIntervalView.setText(textField.getText());
            owner.activity.handleSettings(null);
        }
        dialog.dismiss();
    }
}
