/*
 * Turns template use on or off on the share screen and remembers the last template. Turning off
 * saves the current id in lastTemplateId and clears the shown name. Turning on reloads that id
 * and, if it still loads, makes it current again.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class ShareUseTemplateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareUseTemplateToggleListener(ShareActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            // Ids of 0 or below count as no remembered template, so nothing is reloaded and only
            // the chooser is shown.
            if (activity.lastTemplateId > 0L) {
                IptcSetTemplate t = new IptcSetTemplate(activity);
                // If the template no longer loads, the settings stay unchanged, but the chooser
                // still appears.
                if (t.loadById(activity.lastTemplateId)) {
                    activity.settings.setTemplateId(activity.lastTemplateId);
                    activity.templateNameView.setText(t.getName());
                    activity.handleSettings(null);
                }
            }
            activity.chooseTemplateBlock.setVisibility(View.VISIBLE);
        } else {
            activity.chooseTemplateBlock.setVisibility(View.GONE);
            // An id of -1 means no template is set, so nothing is remembered, cleared or
            // refreshed.
            if (activity.settings.getTemplateId() != -1L) {
                activity.lastTemplateId = activity.settings.getTemplateId();
                activity.templateNameView.setText(null);
                activity.handleSettings(null);
            }
        }
    }
}
