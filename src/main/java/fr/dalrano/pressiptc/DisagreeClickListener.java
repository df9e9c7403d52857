/*
 * Relays the use agreement dialog's negative button to the dialog's listener as onDisagree,
 * passing the fragment; the clicked DialogInterface parameter is not used.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class DisagreeClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Dialog reference
     */
    final UseAgreementDialog dialog;
    
    /**
     * Constructor
     * 
     * @param mydialog	Dialog
     */
    DisagreeClickListener(final UseAgreementDialog mydialog) {
        this.dialog = mydialog;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.listener.onDisagree(this.dialog);
    }

}
