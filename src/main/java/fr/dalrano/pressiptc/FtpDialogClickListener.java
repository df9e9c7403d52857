/*
 * Stores the index of the clicked dialog item as the FTP management activity's sortOrder, and does
 * nothing else.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class FtpDialogClickListener implements DialogInterface.OnClickListener {

    final FTPManagementActivity activity;

    FtpDialogClickListener(FTPManagementActivity ftpManagementActivity) {
		this.activity = ftpManagementActivity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.sortOrder = which;
    }
}
