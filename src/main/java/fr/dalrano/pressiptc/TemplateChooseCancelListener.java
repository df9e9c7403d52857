/*
 * Cancel-button handler that reports the cancellation, with the fragment itself, to the listener
 * the fragment took from its activity.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class TemplateChooseCancelListener implements DialogInterface.OnClickListener {

	final IptcSetTemplateChooseDialog dialog;
	
	TemplateChooseCancelListener(IptcSetTemplateChooseDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface di, int which) {
		this.dialog.listener.onTemplateChooseCancelled(this.dialog);
	}

}
