/*
 * Shows loaded log text in the log viewer, swapping the progress bar for the scroll view.
 */
package fr.dalrano.pressiptc;

import android.text.Spanned;
import android.view.View;

class ShowLogRunnable implements Runnable {
    
    /**
     * Activity
     */
    final ViewLogActivity activity;
    
    /**
     * Log text
     */
    private final Spanned text;
    
    /**
     * Constructor
     * 
     * @param act		Activity
     * @param message	Message
     */
    ShowLogRunnable(final ViewLogActivity act, final Spanned message) {
        this.activity = act;
        this.text = message;
    }

    public void run() {
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.logScrollView.setVisibility(View.VISIBLE);
        this.activity.logTextView.setText(this.text);
        // The scroll is posted to the view's queue rather than done now, so it runs after the new
        // text is laid out and the real bottom is known.
        this.activity.logScrollView.post(new ScrollLogRunnable(this));
    }

}
