/*
 * Scrolls the log view to its bottom; ShowLogRunnable posts it so it runs after the new log text
 * has been laid out.
 */
package fr.dalrano.pressiptc;

import android.widget.ScrollView;

class ScrollLogRunnable implements Runnable {
    
    /**
     * Runnable
     */
    final ShowLogRunnable runnable;
    
    /**
     * Constructor
     * 
     * @param r		Runnable
     */
    ScrollLogRunnable(final ShowLogRunnable r) {
        this.runnable = r;
    }

    public void run() {
        this.runnable.activity.logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

}
