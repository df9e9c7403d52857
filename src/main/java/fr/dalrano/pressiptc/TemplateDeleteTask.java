/*
 * Prepares a template deletion. In the background it loads the template's name and checks whether
 * the settings row with id 1 or the share settings row uses the template. It then shows a
 * confirmation dialog whose Yes goes to TemplateDeleteConfirmListener. templateId and templateName
 * are set in the background step and read later by the dialog and the listener.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.os.AsyncTask;

class TemplateDeleteTask extends AsyncTask {
	
	final IptcManagementActivity activity;
	
	/**
	 * Stays empty if the template cannot be loaded, so the message then starts with a space.
	 */
	String templateName = "";
	long templateId = -1;
	
	TemplateDeleteTask(IptcManagementActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return checkTemplateUsage((Long[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showDeleteConfirmation((Boolean[]) result);
	}
	
	protected void showDeleteConfirmation(Boolean[] shootings) {
		
		String msg = templateName + " " + activity.getResources().getString(R.string.will_be_deleted);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_dialog_confirm);
		
		if (shootings != null && shootings.length == 2) {
			
			// The background result always has two slots, so the warning icon is always shown. An
			// extra line is added only when a row uses the template.
			builder.setIcon(activity.getResources().getDrawable(R.drawable.ic_action_warning));
			
			if (shootings[0] && shootings[1])
				msg += "\n" + activity.getResources().getString(R.string.delete_template_update_settings_and_share_settings);
			else if (shootings[0])
				msg += "\n" + activity.getResources().getString(R.string.delete_template_update_settings);
			else if (shootings[1])
				msg += "\n" + activity.getResources().getString(R.string.delete_template_update_share_settings);
			
		}
		
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.yes, new TemplateDeleteConfirmListener(this, shootings))
			.setNegativeButton(R.string.no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	protected Boolean[] checkTemplateUsage(Long... ids) {
		Boolean[] shootings = { false, false };
		// Kept on the task because the confirm handler reads it after the dialog is answered.
		templateId = ids[0];
		IptcSetTemplate template = new IptcSetTemplate(activity);
		if (template.loadById(templateId))
			templateName = template.getName();
		Shooting templateOwner = new Shooting(activity);
		Shooting shareSettings = new Shooting(activity);
		// Same test as in TemplateChangeCheckTask: a row counts only if it loads and holds this
		// template id.
		shootings[0] = templateOwner.loadById(1L) && (templateId == templateOwner.getTemplateId());
		shootings[1] = shareSettings.loadByName("__PRESSIPTC__SHARE__") && (templateId == shareSettings.getTemplateId());
		return shootings;
	}

}
