/*
 * Relays the use agreement dialog's positive button to the listener held by that dialog, as
 * onAgree, passing the fragment itself instead of the clicked DialogInterface.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class AgreeClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Dialog reference
     */
    final UseAgreementDialog dialog;
    
    /**
     * Constructor
     * 
     * @param mydialog	Dialog
     */
    AgreeClickListener(final UseAgreementDialog mydialog) {
        this.dialog = mydialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(final DialogInterface dialog, final int which) {
        // The listener is read at click time, so onAttach must already have set it.
        this.dialog.listener.onAgree(this.dialog);
    }

}
