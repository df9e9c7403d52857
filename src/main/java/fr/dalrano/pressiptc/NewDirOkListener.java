package fr.dalrano.pressiptc;

import android.content.DialogInterface;

/**
 * Handles the OK button of the new directory dialog.
 * <p>When the OK button of the new directory dialog is clicked the dialog
 * fragment is sent to the activity (using the listener).</p>
 * 
 */
class NewDirOkListener implements DialogInterface.OnClickListener {
	
	/** The dialog the button belongs to. */
	final NewDirDialogFragment dialogFragment;
	
	/**
	 * Constructor (called when the dialog is built - new directory button click).
	 * 
	 * @param dialogFragment the new dir dialog fragment the button belongs to
	 */
	NewDirOkListener(NewDirDialogFragment dialogFragment) {
		super();
		this.dialogFragment = dialogFragment;
	}

	/**
	 * Called when the button is clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The fragment is passed, not the name, so the activity reads the name through
		// getEnteredName. listener is set in onAttach, before the dialog is built.
		dialogFragment.listener.onNewDirConfirmed(dialogFragment);
	}
}
