package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

/**
 * Disables the positive button of the given AlertDialog at the moment it is shown, so the dialog
 * opens with OK turned off until something else enables it.
 */
class DialogShowListener implements OnShowListener {

	final TemplateSaveDialog			owner;

	private final AlertDialog	dialog;

	DialogShowListener(final TemplateSaveDialog owner, AlertDialog dialog) {
		
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface d) {

		dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
	}

}
