/*
 * Dialog button handler that asks the log viewer activity to clear its logs; the clicked dialog
 * and button index are ignored.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class ClearLogClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewLogActivity activity;
    
    /**
     * Constructor
     * 
     * @param act	Activity
     */
    ClearLogClickListener(final ViewLogActivity act) {
        this.activity = act;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.clearLogs();
    }

}
