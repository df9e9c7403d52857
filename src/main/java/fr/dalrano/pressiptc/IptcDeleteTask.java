/*
 * Clears the template link from the stored shooting settings in the background, then shows a toast
 * if anything changed. The task takes one Boolean[2] of flags: index 0 selects the settings row
 * with id 1, and index 1 selects the row named __PRESSIPTC__SHARE__. Each selected row that loads
 * gets template id -1 and is saved.
 */
package fr.dalrano.pressiptc;

import android.os.AsyncTask;
import android.widget.Toast;

class IptcDeleteTask extends AsyncTask {

	final IptcManagementActivity activity;
	
	IptcDeleteTask(IptcManagementActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return deleteSelectedSettings((Boolean[][]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showUpdatedToast((Boolean[]) result);
	}
	
	protected void showUpdatedToast(Boolean[] updated) {
		// The toast appears only when the result has both slots and at least one of them is true.
		if (updated != null && updated.length == 2 && (updated[0] || updated[1])) {
			CustomToast.makeResourceToast(activity, R.string.settings_updated, Toast.LENGTH_SHORT, activity.getResources().getColor(R.color.AndGreenLight), -1).show();
		}
	}
	
	protected Boolean[] deleteSelectedSettings(Boolean[]... selectedFlags) {
		Boolean[] updated = { false, false };
		// execute passes the flag array as the first varargs element. Any other shape leaves both
		// results false.
		if (selectedFlags != null && selectedFlags[0] != null && selectedFlags[0].length == 2) {
			if (selectedFlags[0][0]) {
				Shooting initialSettings = new Shooting(activity);
				if (initialSettings.loadById(1L)) {
					initialSettings.setTemplateId(-1L);
					initialSettings.save();
					updated[0] = true;
				}
			}
			if (selectedFlags[0][1]) {
				Shooting shareSettings = new Shooting(activity);
				if (shareSettings.loadByName("__PRESSIPTC__SHARE__")) {
					shareSettings.setTemplateId(-1L);
					shareSettings.save();
					updated[1] = true;
				}
			}
		}
		return updated;
	}

}
