package fr.dalrano.pressiptc;

import android.app.DialogFragment;

/**
 * Any activity hosting UseAgreementDialog must implement this, or attach throws.
 */
public interface DialogListener {
    
    /**
     * Agree button listener
     * 
     * @param dialog	Dialog object
     */
    public void onAgree(final DialogFragment dialog);
    
    /**
     * Disagree button listener
     * 
     * @param dialog	Dialog object
     */
    public void onDisagree(final DialogFragment dialog);

}
