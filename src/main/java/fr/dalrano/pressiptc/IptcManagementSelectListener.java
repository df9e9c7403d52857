/*
 * Stores the index of the clicked dialog item in the management activity's orderBy. Nothing is
 * sorted or saved here.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class IptcManagementSelectListener implements DialogInterface.OnClickListener {

	final IptcManagementActivity activity;
	
	IptcManagementSelectListener(IptcManagementActivity activity) {
	    this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int item) {
		activity.orderBy = item;
	}

}
