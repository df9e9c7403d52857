/*
 * Switches the log viewer from its loading state to a fixed empty-log message: hides the progress
 * bar, reveals the scroll view and sets the text.
 */
package fr.dalrano.pressiptc;

import android.view.View;

class ShowEmptyLogRunnable implements Runnable {
    
    /**
     * Activity
     */
    final ViewLogActivity activity;
    
    /**
     * Constructor
     * 
     * @param act	Activity
     */
    ShowEmptyLogRunnable(final ViewLogActivity act) {
        this.activity = act;
    }

    public void run() {
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.logScrollView.setVisibility(View.VISIBLE);
        this.activity.logTextView.setText(R.string.empty_log);
    }
}
