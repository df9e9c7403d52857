/*
 * Yes-button handler of the delete confirmation. It deletes the template through the activity,
 * then starts IptcDeleteTask with the usage flags to clear links to it.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class TemplateDeleteConfirmListener implements DialogInterface.OnClickListener {

	final TemplateDeleteTask task;
	private final Boolean[] selectedFlags;
	
	TemplateDeleteConfirmListener(TemplateDeleteTask task, Boolean[] flags) {
		super();
		this.task = task;
		this.selectedFlags = flags;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Long id = new Long(task.templateId);
		// Ids of 0 or below, including the unset -1, do nothing.
		if (id > 0) {
			task.activity.deleteTemplate(id);
			new IptcDeleteTask(task.activity).execute(new Boolean[][] { selectedFlags });
		}
	}

}
