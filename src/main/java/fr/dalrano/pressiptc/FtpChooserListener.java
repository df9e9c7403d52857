/*
 * Host callbacks for the server chooser's OK and Cancel buttons.
 */
package fr.dalrano.pressiptc;

import android.app.DialogFragment;

public interface FtpChooserListener {
    
    public void onConfirm(final DialogFragment dialog);
    
    public void onCancel(final DialogFragment dialog);
    
}
