/*
 * Forwards the edit dialog's OK button to the activity listener set in onAttach, calling
 * onValueConfirmed with the dialog.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ValueOkListener implements OnClickListener {

	final IptcValueEditDialog			owner;

	ValueOkListener(final IptcValueEditDialog owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface d, int id) {

		owner.listener.onValueConfirmed(owner);
	}

}
