/*
 * Yes-button handler of the template change dialog. It starts a TemplateApplyTask on the checking
 * task's activity, passing the stored flags as the only varargs element.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

class TemplateChangeConfirmListener implements DialogInterface.OnClickListener {

	final TemplateChangeCheckTask task;
	private final Boolean[] flags;
	
	TemplateChangeConfirmListener(TemplateChangeCheckTask task, Boolean[] flags) {
		super();
		this.task = task;
		this.flags = flags;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		new TemplateApplyTask(task.activity).execute(new Boolean[][] { flags });
	}

}
