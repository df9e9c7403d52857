/*
 * Shows the IPTC parameter block only while the write-IPTC switch is checked, and calls
 * handleSettings on every change.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class WriteIptcToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    WriteIptcToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.iptcParamBlock.setVisibility((buttonView.isChecked() ? View.VISIBLE : View.GONE));
        activity.handleSettings(null);
    }
}
