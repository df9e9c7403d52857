/*
 * Clears, in the background, the FTP server of the default settings (ID 1) and of the sharing
 * settings when the matching input flag is set, then shows a short green toast if either was
 * changed.
 */
package fr.dalrano.pressiptc;

import android.os.AsyncTask;
import android.widget.Toast;

class UpdateSettingsTask extends AsyncTask<Boolean[], Void, Boolean[]>
{
	
	/**
	 * Activity object
	 */
	final FTPManagementActivity activity;
	
	/**
	 * Constructor
	 * 
	 * @param a	Activity
	 */
	UpdateSettingsTask(final FTPManagementActivity a) {
		this.activity = a;
	}
	
    protected void showUpdatedMessage(final Boolean[] result) {
		if (result != null && result.length == 2 && (result[0] || result[1])) {
			CustomToast.makeResourceToast(this.activity, R.string.settings_updated, Toast.LENGTH_SHORT, this.activity.getResources().getColor(R.color.AndGreenLight), -1).show();
		}
	}

    protected Boolean[] clearReferences(final Boolean[]... params) {
    	Boolean[] result = new Boolean[] {false, false};
    	// Only a two-flag array is acted on; otherwise both results stay false and no toast
    	// appears.
    	if (params != null && params[0] != null && params[0].length == 2) {
    		if (params[0][0]) {
    			Shooting settings = new Shooting(this.activity);
				if (settings.loadById(1L)) {
					// -1 is stored as the server ID, which ShareTask's doInBackground treats as no
					// server to load.
					settings.setFtpServerId(-1);
					settings.save();
					// A result flag is set only when the settings row was found and saved, so
					// input {true, true} with no sharing row yields {true, false}.
					result[0] = true;
				}
    		}
    		
    		if (params[0][1]) {
    			Shooting settings = new Shooting(this.activity);
				if (settings.loadByName("__PRESSIPTC__SHARE__")) {
					settings.setFtpServerId(-1);
					settings.save();
					result[1] = true;
				}
    		}
    	}
    	
    	return result;
	}

	@Override
	protected Boolean[] doInBackground(final Boolean[]... params) {
		return clearReferences(params);
	}

	@Override
	protected void onPostExecute(final Boolean[] result) {
		showUpdatedMessage(result);
	}
    
}
