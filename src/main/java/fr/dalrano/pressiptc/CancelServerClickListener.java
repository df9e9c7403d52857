/*
 * Forwards a press on the server chooser's negative button to the chooser's listener as onCancel,
 * handing over the chooser fragment rather than the raw DialogInterface.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class CancelServerClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Target dialog
     */
    final FtpChooserDialog dialog;
    
    /**
     * Constructor
     * 
     * @param theDialog		Dialog
     */
    CancelServerClickListener(final FtpChooserDialog theDialog) {
        this.dialog = theDialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.dialog.listener.onCancel(this.dialog);
    }

}
