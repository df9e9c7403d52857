package fr.dalrano.pressiptc;

import android.app.DialogFragment;

/**
 * A simple interface to return values from {@link NewDirDialogFragment},
 * an equivalent of {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)} for dialogs.
 * <p>The interface has two methods, one used with the OK button and one
 * used with the Cancel button.</p>
 * 
 */
public interface NewDirDialogListener {
	
	/**
	 * Called when the OK button of the new directory dialog is clicked.
	 * 
	 * @param dialog the new directory dialog the OK button belongs to
	 */
	public void onNewDirConfirmed(DialogFragment dialog);
	
	/**
	 * Called when the Cancel button of the new directory dialog is clicked.
	 * The method need not perform any processing.
	 * 
	 * @param dialog the new directory dialog the Cancel button belongs to
	 */
	@SuppressWarnings("unused")
	public void onNewDirCancelled(DialogFragment dialog);
}
