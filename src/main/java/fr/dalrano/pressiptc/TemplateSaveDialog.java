/*
 * Asks for a template name and reports OK or Cancel to the hosting activity through
 * SaveDialogListener, using SaveClickListener and CancelClickListener. With a templateName
 * argument it acts as a copy dialog and prefills the name. Without one, DialogShowListener
 * disables the OK button when the dialog opens.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Custom dialog asking for the name of the template to save
 */
public class TemplateSaveDialog extends DialogFragment {


	/**
	 * Set in onAttach and read by the button listeners, which is why it is package-visible.
	 */
	SaveDialogListener	listener;
	

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// An activity that does not implement SaveDialogListener fails here with a
		// ClassCastException naming it.
		try {
			this.listener = (SaveDialogListener) activity;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() +
					" must implements IptcSetTemplateSaveDialogListener");
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_template_save, null);

		final EditText templateName = (EditText) layout.findViewById(R.id.dialogSaveTemplateName);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setView(layout)
		.setTitle(R.string.title_dialog_save_template)
		.setPositiveButton(R.string.ok, new SaveClickListener(this))
		.setNegativeButton(R.string.cancel, new CancelClickListener(this))
		.create();

		// Checking for the arguments to display the dialog
		if (getArguments() != null && getArguments().containsKey("templateName")) {
			// For example, a template named Sport is prefilled as the copy_of string, a space,
			// then Sport, and OK stays enabled.
			templateName.setText(getResources().getString(R.string.copy_of) +
					" " +
					getArguments().getString("templateName"));
		}
		else {
			
			// Activate the ok button only when the name is filled
			dialog.setOnShowListener(new DialogShowListener(this, dialog));
		}

		// The watcher is attached after any prefill, so setting the copy name does not trigger it.
		templateName.addTextChangedListener(new TemplateNameWatcher(this, dialog));

		return dialog;
	}

}
