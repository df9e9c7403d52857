/*
 * Shows the IPTC parameter block on the share screen only while the switch is checked, and calls
 * handleSettings on every change.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ShareWriteIptcToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareWriteIptcToggleListener(ShareActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.iptcParamBlock.setVisibility(buttonView.isChecked() ? View.VISIBLE : View.GONE);
        activity.handleSettings(null);
    }
}
