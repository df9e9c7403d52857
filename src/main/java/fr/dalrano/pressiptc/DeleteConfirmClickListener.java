/*
 * Positive button of the delete confirmation: deletes the server the task looked up, then clears
 * the settings that point at it in a background task.
 */
package fr.dalrano.pressiptc;

import android.content.DialogInterface;

/**
 *
 * Delete confirmation listener
 *
 */
class DeleteConfirmClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Task
	 */
	final DeleteFtpServerTask task;
	
	/**
	 * Server references
	 */
	private final Boolean[] references;
	
	/**
	 * Constructor
	 * 
	 * @param t		Task
	 * @param refs	References
	 */
	DeleteConfirmClickListener(final DeleteFtpServerTask t, final Boolean[] refs)
	{
		this.task = t;
		this.references = refs;
	}

	public void onClick(final DialogInterface dialog, final int which)
	{
		// serverId starts at -1 and is set only in findReferences, so nothing happens unless a
		// positive ID was looked up.
		if (this.task.serverId > 0) {
			this.task.activity.deleteServer(this.task.serverId);
			new UpdateSettingsTask(this.task.activity).execute(this.references);
		}
	}

}
