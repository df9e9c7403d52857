/*
 * Calls handleSettings when the share screen's don't-wait switch disagrees with the stored flag. A
 * checked switch means not waiting, so equal values signal a change.
 */
package fr.dalrano.pressiptc;

import android.widget.CompoundButton;

class ShareGpsDontWaitToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareGpsDontWaitToggleListener(ShareActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.settings.isWaitGps() != !buttonView.isChecked())
            activity.handleSettings(null);
    }
}
