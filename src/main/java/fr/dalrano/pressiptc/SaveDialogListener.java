package fr.dalrano.pressiptc;

import android.app.DialogFragment;

/**
 * This interface is implemented by the dialog activity
 *
 */
public interface SaveDialogListener {

	/**
	 * Method called when the positive button of the dialogue is clicked (Ok)
	 */
	public void onConfirmTemplate(DialogFragment dialog);

	/**
	 * Method called when negative button of the dialogue is clicked (Cancel)
	 */
	public void onCancelTemplate(DialogFragment dialog);
}
