/*
 * Records a tap in the server chooser's single-choice list, passing the tapped position to
 * selectItem, which resolves it to a server and its ID.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class ServerSelectListener implements DialogInterface.OnClickListener {
    
    /**
     * Dialog reference
     */
    final FtpChooserDialog dialog;
    
    /**
     * Constructor
     * 
     * @param theDialog	Dialog
     */
    ServerSelectListener(final FtpChooserDialog theDialog) {
        this.dialog = theDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.dialog.selectedIndex = which;
        // Runs on each tap, not on OK, so the choice is already stored when ConfirmClickListener
        // fires.
        this.dialog.selectItem(this.dialog.selectedIndex);
    }

}
