/*
 * Shows the FTP parameter block on the share screen only while the switch is checked, and calls
 * handleSettings on every change, even when nothing differs.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ShareFtpSendToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareFtpSendToggleListener(ShareActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) activity.ftpParamBlock.setVisibility(View.VISIBLE);
        else activity.ftpParamBlock.setVisibility(View.GONE);
        activity.handleSettings(null);
    }
}
