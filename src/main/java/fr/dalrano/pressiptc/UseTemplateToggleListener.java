/*
 * Turns template use on or off on the settings screen and remembers the last template. Turning off
 * keeps the current id in lastTemplateId and clears the name. Turning on reloads that id and
 * restores it if it still loads.
 */
package fr.dalrano.pressiptc;

import android.view.View;
import android.widget.CompoundButton;

class UseTemplateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    UseTemplateToggleListener(SettingsActivity a) {
        activity = a;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            // Ids of 0 or below count as no remembered template, so turning on only reveals the
            // chooser.
            if (activity.lastTemplateId > 0L) {
                IptcSetTemplate t = new IptcSetTemplate(activity);
                // If the template fails to load, the shooting settings stay unchanged, but the
                // chooser is still shown.
                if (t.loadById(activity.lastTemplateId)) {
                    activity.shooting.setTemplateId(activity.lastTemplateId);
                    activity.templateNameText.setText(t.getName());
                    activity.handleSettings(null);
                }
            }
            activity.chooseTemplateBlock.setVisibility(View.VISIBLE);
        } else {
            activity.chooseTemplateBlock.setVisibility(View.GONE);
            // An id of -1 means no template is set, so there is nothing to remember and
            // handleSettings is skipped.
            if (activity.shooting.getTemplateId() != -1L) {
                activity.lastTemplateId = activity.shooting.getTemplateId();
                activity.templateNameText.setText(null);
                activity.handleSettings(null);
            }
        }
    }
}
