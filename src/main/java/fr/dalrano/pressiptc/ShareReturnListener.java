/*
 * Dialog button handler that starts MainActivity from the share activity. It ignores which button
 * was pressed and does not finish the share activity.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.content.Intent;

class ShareReturnListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;

    ShareReturnListener(ShareActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent returnIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(returnIntent);
    }
}
