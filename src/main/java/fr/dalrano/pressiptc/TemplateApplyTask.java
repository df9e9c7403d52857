/*
 * Merges the template held by IptcSelectActivity into the stored shooting settings in the
 * background, then toasts when a merge was saved. It receives one Boolean[2]: index 0 targets the
 * settings row with id 1, and index 1 targets the row named __PRESSIPTC__SHARE__.
 */
package fr.dalrano.pressiptc;

import android.os.AsyncTask;
import android.widget.Toast;

class TemplateApplyTask extends AsyncTask {
	
	final IptcSelectActivity activity;
	
	TemplateApplyTask(IptcSelectActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return applyTemplateSettings((Boolean[][]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showAppliedToast((Boolean[]) result);
	}
	
	protected void showAppliedToast(Boolean[] updated) {
		if (updated != null && updated.length == 2 && (updated[0] || updated[1])) {
			CustomToast.makeResourceToast(activity, R.string.settings_updated, Toast.LENGTH_SHORT, activity.getResources().getColor(R.color.AndGreenLight), -1).show();
		}
	}
	
	protected Boolean[] applyTemplateSettings(Boolean[]... selectedFlags) {
		Boolean[] updated = { false, false };
		if (selectedFlags != null && selectedFlags[0] != null && selectedFlags[0].length == 2) {
			if (selectedFlags[0][0]) {
				Shooting initialSettings = new Shooting(activity);
				if (initialSettings.loadById(1L)) {
					// Reads activity.template from the background thread. Both merges pass true,
					// true to IptcSet.merge.
					initialSettings.getIptcSet().merge(activity.template.getIptcSet(), true, true);
					// Counts as updated only when save reports a positive result.
					updated[0] = initialSettings.save() > 0;
				}
			}
			if (selectedFlags[0][1]) {
				Shooting shareSettings = new Shooting(activity);
				if (shareSettings.loadByName("__PRESSIPTC__SHARE__")) {
					shareSettings.getIptcSet().merge(activity.template.getIptcSet(), true, true);
					updated[1] = shareSettings.save() > 0;
				}
			}
		}
		return updated;
	}

}
