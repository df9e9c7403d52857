/*
 * Shows the FTP parameter block only while the FTP-send switch is checked, and calls
 * handleSettings on every change without checking the stored value.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class FtpSendToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    FtpSendToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) activity.ftpParamBlock.setVisibility(View.VISIBLE);
        else activity.ftpParamBlock.setVisibility(View.GONE);
        activity.handleSettings(null);
    }
}
