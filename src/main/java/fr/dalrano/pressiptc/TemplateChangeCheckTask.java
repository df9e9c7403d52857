/*
 * Checks in the background whether the settings row with id 1 or the share settings row points to
 * a given template. If either does, it asks the user whether to apply the template to them.
 * Confirming starts TemplateApplyTask with the same two flags, so only the rows that use the
 * template are updated.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.os.AsyncTask;

class TemplateChangeCheckTask extends AsyncTask {
	
	final IptcSelectActivity activity;
	
	TemplateChangeCheckTask(IptcSelectActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return checkTemplateChange((IptcSetTemplate[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showChangeDialog((Boolean[]) result);
	}
	
	protected void showChangeDialog(Boolean[] shootings) {
		// No dialog is shown when neither row uses the template.
		if (shootings != null && shootings.length == 2 && (shootings[0] || shootings[1])) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.title_dialog_template_change);
			if (shootings[0] && shootings[1])
				builder.setMessage(R.string.template_change_update_settings_and_share_settings);
			else if (shootings[0])
				builder.setMessage(R.string.template_change_update_settings);
			else if (shootings[1])
				builder.setMessage(R.string.template_change_update_share_settings);
			// The No button has no handler, so it only closes the dialog.
			builder.setPositiveButton(R.string.yes, new TemplateChangeConfirmListener(this, shootings))
				.setNegativeButton(R.string.no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	protected Boolean[] checkTemplateChange(IptcSetTemplate... args) {
		Boolean[] shootings = { false, false };
		IptcSetTemplate template = args[0];
		if (template != null) {
			Shooting templateOwner = new Shooting(activity);
			Shooting shareSettings = new Shooting(activity);
			// A row counts only when it loads and its template id equals this template's id. For
			// template 5, a row holding 5 gives true and a row holding -1 gives false.
			shootings[0] = templateOwner.loadById(1L) && (template.getId() == templateOwner.getTemplateId());
			shootings[1] = shareSettings.loadByName("__PRESSIPTC__SHARE__") && (template.getId() == shareSettings.getTemplateId());
		}
		return shootings;
	}

}
