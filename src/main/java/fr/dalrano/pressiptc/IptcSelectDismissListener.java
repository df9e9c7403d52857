/*
 * Dialog button handler that only dismisses the dialog. The activity it stores is never used.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class IptcSelectDismissListener implements DialogInterface.OnClickListener {

	final IptcSelectActivity activity;
	
	IptcSelectDismissListener(IptcSelectActivity a) {
		super();
		this.activity = a;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
