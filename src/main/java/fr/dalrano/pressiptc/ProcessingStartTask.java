/*
 * Works in two steps: doInBackground loads the Shooting record and, if it names one, its
 * FTPServer, then asks ProcessingService.collectWarnings for problems. onPostExecute then runs on
 * the UI thread and reads both the returned list and the shooting field the first step filled in.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the default settings (Shooting id 1) and their FTP server off the UI thread, then starts
 * ProcessingService on the watched folder, or shows the warnings instead.
 */
class ProcessingStartTask extends AsyncTask<Void, Void, List<String>> {

	final MainActivity activity;

	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
	 */
	Shooting shooting;

	ProcessingStartTask(MainActivity a) {
		this.activity = a;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		this.shooting = new Shooting(this.activity);
		if (!this.shooting.loadById(1)) {
			List<String> warnings = new ArrayList<String>();
			warnings.add(this.activity.getString(R.string.unable_to_load_settings));
			return warnings;
		}
		FTPServer ftp = null;
		// An id of zero or less means no server, so ftp stays null when passed to collectWarnings.
		if (this.shooting.getFtpServerId() > 0) {
			ftp = new FTPServer(this.activity);
			ftp.loadById(this.shooting.getFtpServerId());
		}
		return ProcessingService.collectWarnings(this.activity, this.shooting, ftp, true);
	}

	@Override
	protected void onPostExecute(List<String> warnings) {
		// A failed settings load returns a one-item list, so it also ends here; each warning goes
		// on its own line.
		if (warnings.size() > 0) {
			StringBuilder message = new StringBuilder();
			for (String warning : warnings) {
				message.append(warning).append("\n");
			}
			new AlertDialog.Builder(this.activity)
					.setTitle(R.string.title_dialog_unable_to_start_service)
					.setMessage(message.toString())
					.setPositiveButton(R.string.ok, null)
					.create().show();
		} else {
			this.activity.startProcessingService(this.shooting, null);
		}
	}
}
