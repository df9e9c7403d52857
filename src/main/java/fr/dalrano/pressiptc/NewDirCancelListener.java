package fr.dalrano.pressiptc;

import android.content.DialogInterface;

/**
 * Handles the Cancel button of the new directory dialog.
 * <p>When the Cancel button is clicked the listener is notified of the
 * cancellation.</p>
 * 
 */
class NewDirCancelListener implements DialogInterface.OnClickListener {
	
	/** The dialog the button belongs to. */
	final NewDirDialogFragment dialogFragment;
	
	/**
	 * Constructor (called when the dialog is built - new directory button click).
	 * 
	 * @param dialogFragment the new dir dialog fragment the button belongs to
	 */
	NewDirCancelListener(NewDirDialogFragment dialogFragment) {
		super();
		this.dialogFragment = dialogFragment;
	}

	/**
	 * Called when the button is clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Relies on listener set in onAttach. Closing the dialog is left to the AlertDialog button
		// handling, not done here.
		dialogFragment.listener.onNewDirCancelled(dialogFragment);
	}
}
