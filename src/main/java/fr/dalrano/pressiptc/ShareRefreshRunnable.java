/*
 * Delayed task posted by ShareFilenamePreviewWatcher that calls handleSettings on the share
 * activity when the debounce expires.
 */
package fr.dalrano.pressiptc;

class ShareRefreshRunnable implements Runnable {
    final ShareFilenamePreviewWatcher watcher;

    ShareRefreshRunnable(ShareFilenamePreviewWatcher s) {
        watcher = s;
    }

    public void run() {
        watcher.activity.handleSettings(null);
    }
}
