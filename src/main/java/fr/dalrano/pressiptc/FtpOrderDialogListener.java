/*
 * Stores the sort order chosen in a dialog and applies it to the FTP management screen. On click,
 * the label at activity.sortOrder is matched against the two known labels, saved as 0 or 1 under a
 * fixed preference key, and then applyOrder re-sorts.
 */
package fr.dalrano.pressiptc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class FtpOrderDialogListener implements DialogInterface.OnClickListener {
    private final String[] orderOptions;
    final FTPManagementActivity activity;
    private final String firstOption;
    private final String secondOption;

    FtpOrderDialogListener(FTPManagementActivity f, String[] o, String opt1, String opt2) {
        activity = f;
        orderOptions = o;
        firstOption = opt1;
        secondOption = opt2;
    }

    public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor editor = activity.getSharedPreferences("fr.dalrano.pressiptc.Preferences", Context.MODE_PRIVATE).edit();
        // The index comes from activity.sortOrder, not from which, so the activity must already
        // hold the chosen index. A label matching neither option writes nothing, but the order is
        // still applied.
        if (orderOptions[activity.sortOrder].equals(firstOption)) {
            editor.putInt("FTPManagementActivityOrder", 0);
        } else if (orderOptions[activity.sortOrder].equals(secondOption)) {
            editor.putInt("FTPManagementActivityOrder", 1);
        }
        editor.commit();
        activity.applyOrder(activity.sortOrder);
    }
}
