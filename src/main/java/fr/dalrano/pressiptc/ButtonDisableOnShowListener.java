package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Disables the OK button of the new directory dialog.
 * <p>
 * By default the OK must be disable as long as the name edit text is not filled.
 * This listener is called when the dialog is shown and disables the OK button.
 * When a character is entered in the edit text the name is checked (not empty, not already existing)
 * and the name watcher takes care of enabling the OK button if the name is valid, disabling it if not
 * (it returns to its initial state).
 * </p>
 */
class ButtonDisableOnShowListener implements DialogInterface.OnShowListener {
	
	/** The dialog the listener is defined on. */
    private final AlertDialog dialog;
    
    /** A reference to the current class the method belongs to. */
    final NewDirDialogFragment dialogFragment;
    
    /**
     * Constructor (called when the dialog is built - after new directory button click).
     * 
     * @param dialogFragment the new dir dialog fragment the name watcher belongs to
     * @param dialog the new dir dialog the listener is defined on
     */
    ButtonDisableOnShowListener(NewDirDialogFragment dialogFragment, AlertDialog dialog) {
        // The AlertDialog is kept typed so onShow can call getButton without a cast. getButton
        // only returns the button once the dialog is shown, hence the on-show listener.
        this.dialogFragment = dialogFragment;
        this.dialog = dialog;
    }

    /**
     * Disables the OK button when the dialog is shown.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Initially disable the button
    	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
