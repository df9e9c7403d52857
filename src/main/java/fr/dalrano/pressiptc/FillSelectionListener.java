/*
 * Records the index of the clicked dialog item as the fill activity's orderBy, without sorting
 * anything.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class FillSelectionListener implements DialogInterface.OnClickListener {

	final IptcFillActivity activity;
	
	FillSelectionListener(IptcFillActivity activity) {
	    this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int item) {
		activity.orderBy = item;
	}

}
