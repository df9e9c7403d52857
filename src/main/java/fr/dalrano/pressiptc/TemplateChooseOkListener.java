/*
 * OK-button handler that passes the fragment to the host's onTemplateChosen, where
 * getSelectedTemplate and getTemplateId give the choice.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class TemplateChooseOkListener implements DialogInterface.OnClickListener {

	final IptcSetTemplateChooseDialog dialog;

	TemplateChooseOkListener(IptcSetTemplateChooseDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface di, int which) {
		this.dialog.listener.onTemplateChosen(this.dialog);
	}

}
