package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the entered template name: the save button of the template screen, or the OK button of
 * the template save dialog, is enabled only when the name is not empty.
 */
class TemplateNameWatcher implements TextWatcher {

	final IptcSelectActivity	activity;

	private final AlertDialog	dialog;

	TemplateNameWatcher(IptcSelectActivity activity) {

		this.activity = activity;
		this.dialog = null;
	}

	TemplateNameWatcher(TemplateSaveDialog owner, AlertDialog dialog) {

		this.activity = null;
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable edit) {

		boolean filled = edit.toString().trim().length() > 0;
		if (activity != null) {
			activity.saveTemplateButton.setEnabled(filled);
		}
		else if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(filled);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}

}
