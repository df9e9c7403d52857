/*
 * Delayed task posted by FilenamePreviewWatcher that calls handleSettings on the watcher's
 * activity when it runs.
 */
package fr.dalrano.pressiptc;

class SettingsRefreshRunnable implements Runnable {
    final FilenamePreviewWatcher watcher;

    SettingsRefreshRunnable(FilenamePreviewWatcher a) {
        watcher = a;
    }

    public void run() {
        watcher.activity.handleSettings(null);
    }
}
