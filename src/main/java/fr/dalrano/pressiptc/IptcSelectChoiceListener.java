/*
 * Records the tapped entry of a single-choice dialog in IptcSelectActivity.orderBy, where the
 * order button handler reads it later.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class IptcSelectChoiceListener implements DialogInterface.OnClickListener {

	final IptcSelectActivity activity;
	
	IptcSelectChoiceListener(IptcSelectActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.orderBy = which;
	}

}
