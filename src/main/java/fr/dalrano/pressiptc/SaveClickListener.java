/*
 * Forwards a press of the save dialog's positive button to the owning dialog's listener as
 * onConfirmTemplate, passing the dialog itself.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SaveClickListener implements OnClickListener {

	final TemplateSaveDialog			owner;

	SaveClickListener(final TemplateSaveDialog owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface d, int id) {

		owner.listener.onConfirmTemplate(owner);
	}

}
