/*
 * Takes over the share check dialog's OK action when GPS is off: opens the system location
 * settings screen, then dismisses the dialog of the owning ShareTask.
 */
package fr.dalrano.pressiptc;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class GpsSettingsClickListener implements View.OnClickListener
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
	GpsSettingsClickListener(final ShareTask t)
	{
		this.task = t;
	}

	public void onClick(final View v) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.task.activity.startActivity(intent);
        this.task.dialog.dismiss();
	}
	
}
