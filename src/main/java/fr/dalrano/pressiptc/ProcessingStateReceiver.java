/*
 * Picks one text per broadcast by checking extras in a fixed order: state, upload progress, upload
 * error, then file processed. An intent carrying none of these falls back to the start-processing
 * text. The chosen string replaces the activity's serviceState label each time.
 */
package fr.dalrano.pressiptc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows on the main screen what ProcessingService broadcasts: started or stopped, upload
 * progress, upload error, file processed, or the start of a file.
 */
class ProcessingStateReceiver extends BroadcastReceiver {

	final MainActivity activity;

	ProcessingStateReceiver(MainActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String text;
		if (intent.hasExtra(ProcessingService.EXTRA_STATE)) {
			// Any state value other than STARTED, including a missing string, shows the stopped
			// text.
			text = this.activity.getString(ProcessingService.STARTED.equals(intent.getStringExtra(ProcessingService.EXTRA_STATE))
					? R.string.service_started : R.string.service_stopped);
		} else if (intent.hasExtra("fr.dalrano.pressiptc.ProcessingService.UPLOAD_PROGRESS")) {
			// For example, a progress of 42 shows the sending label followed by " : 42 %"; a value
			// that is not an int reads as 0.
			text = this.activity.getString(R.string.ftp_sending) + " : "
					+ intent.getIntExtra("fr.dalrano.pressiptc.ProcessingService.UPLOAD_PROGRESS", 0) + " %";
		} else if (intent.hasExtra("fr.dalrano.pressiptc.ProcessingService.UPLOAD_ERROR")) {
			text = this.activity.getString(R.string.title_notification_service_ftp_upload_error);
		} else if (intent.hasExtra("fr.dalrano.pressiptc.ProcessingService.FILE_PROCESSED")) {
			text = this.activity.getString(R.string.main_file_processed);
		} else {
			text = this.activity.getString(R.string.start_processing);
		}
		this.activity.serviceState.setText(text);
	}
}
