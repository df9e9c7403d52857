/*
 * Share-screen counterpart of the add-GPS switch. It shows the GPS block while checked and calls
 * handleSettings only when the switch differs from the stored share settings.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ShareAddGpsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareAddGpsToggleListener(ShareActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.gpsParamBlock.setVisibility((buttonView.isChecked() ? View.VISIBLE : View.GONE));
        if (activity.settings.isAddGps() != buttonView.isChecked())
            activity.handleSettings(null);
    }
}
