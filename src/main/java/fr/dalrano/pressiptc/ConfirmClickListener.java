/*
 * Forwards a press on the server chooser's positive button to its listener as onConfirm, which can
 * then read the choice through getSelectedId or getSelectedServer.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Dialog reference
     */
    final FtpChooserDialog dialog;
    
    /**
     * Constructor
     * 
     * @param theDialog		Dialog
     */
    ConfirmClickListener(final FtpChooserDialog theDialog) {
        this.dialog = theDialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.dialog.listener.onConfirm(this.dialog);
    }

}
