/*
 * Looks up, off the main thread, the name of a server about to be deleted and whether the default
 * settings (ID 1) or the sharing settings point at it, then shows a yes/no confirmation. The two
 * flags travel as a Boolean array: index 0 for the default settings, index 1 for the sharing
 * settings. The positive button hands them to DeleteConfirmClickListener, which deletes the server
 * and clears those references.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.os.AsyncTask;

/**
 * Delete server and update settings
 */
class DeleteFtpServerTask extends AsyncTask<Long, Void, Boolean[]>
{
	/**
	 * Activity object
	 */
	final FTPManagementActivity activity;
	
	/**
	 * Server
	 */
	long serverId = -1;
	
	/**
	 * Server name
	 */
	String serverName = "";
	
	/**
	 * Constructor
	 * 
	 * @param a	Activity
	 */
	DeleteFtpServerTask(final FTPManagementActivity a) {
		this.activity = a;
	}

	protected void showConfirmDialog(final Boolean[] result) {
		String message = this.serverName + " " + this.activity.getResources().getString(R.string.will_be_deleted);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		dialog.setTitle(R.string.title_dialog_confirm);
		// findReferences always returns two flags, so the warning icon is set each time; only the
		// extra text depends on them.
		if (result != null && result.length == 2) {
			// Warnings
			dialog.setIcon(this.activity.getResources().getDrawable(R.drawable.ic_action_warning));
			
			// For example {true, false} adds only the default-settings line, and {false, false}
			// adds no line.
			if (result[0] && result[1]) {
				message += "\n" + this.activity.getResources().getString(R.string.delete_ftpserver_update_settings_and_share_settings);
			} else if (result[0]) {
				message += "\n" + this.activity.getResources().getString(R.string.delete_ftpserver_update_settings);
			} else if (result[1]) {
				message += "\n" + this.activity.getResources().getString(R.string.delete_ftpserver_update_share_settings);
			}
		}

		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.yes, new DeleteConfirmClickListener(this, result)).setNegativeButton(R.string.no, null);
		dialog.create().show();
	}
	
	protected Boolean[] findReferences(final Long... params) {
		Boolean[] result = new Boolean[] {false, false};
		// Only the first parameter is used; the ID is kept on the task so the confirm listener can
		// read it later.
		this.serverId = params[0];
		FTPServer ftp = new FTPServer(this.activity);
		// If the server is not found, serverName stays empty and the message starts with a space.
		if (ftp.loadById(this.serverId)) {
			this.serverName = ftp.getName();
		}
		
		Shooting settings = new Shooting(this.activity);
		Shooting shareSettings = new Shooting(this.activity);
		if (settings.loadById(1L)) { // Default
			result[0] = this.serverId == settings.getFtpServerId();
		}
		if (shareSettings.loadByName("__PRESSIPTC__SHARE__")) { // Sharing
			result[1] = this.serverId == shareSettings.getFtpServerId();
		}

		return result;
	}

	@Override
	protected Boolean[] doInBackground(final Long... params) {
		return findReferences(params);
	}

	@Override
	protected void onPostExecute(final Boolean[] result) {
		showConfirmDialog(result);
	}

}
