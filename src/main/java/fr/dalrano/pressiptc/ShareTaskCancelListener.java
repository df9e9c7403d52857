package fr.dalrano.pressiptc;

import android.content.DialogInterface;

/**
 * Cancel click listener
 */
class ShareTaskCancelListener implements DialogInterface.OnClickListener
{
	/**
	 * Task
	 */
	final ShareTask task;
	
	/**
	 * Constructor
	 * 
	 * @param t	Task
	 */
	ShareTaskCancelListener(final ShareTask t)
	{
		this.task = t;
	}

	/**
	 * Requests cancellation with interruption; a cancelled AsyncTask skips onPostExecute.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		this.task.cancel(true);
	}
	
}
