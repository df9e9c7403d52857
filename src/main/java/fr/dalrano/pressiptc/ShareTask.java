/*
 * Checks the share settings before images are shared, then either reports problems or goes on to
 * MainActivity. onPreExecute shows a dialog with a progress bar and a disabled OK button;
 * doInBackground stores the settings on the activity, loads their FTP server when one is set and
 * collects warnings. onPostExecute lists the warnings and enables OK, or, with none, closes the
 * dialog and starts MainActivity with the settings and image URIs. The dialog, progress bar and
 * message layout are fields so these three steps and the GPS and cancel listeners share them.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 *
 * Shooting test task
 *
 */
class ShareTask extends AsyncTask<Shooting, Void, List<String>>
{
	/**
	 * Reference to target activity
	 */
	final ShareActivity activity;
	
	/**
	 * Progress dialog
	 */
	AlertDialog dialog;
	
	/**
	 * Check dialog view
	 */
	RelativeLayout layout;
	
	/**
	 * Dialog progress bar
	 */
	ProgressBar progressBar;
	
	/**
	 * Message layout
	 */
	LinearLayout messageLayout;
	
	/**
	 * Constructor
	 * 
	 * @param a	Target activity
	 */
	ShareTask(ShareActivity a)
	{
		this.activity = a;
	}

	@Override
	protected List<String> doInBackground(final Shooting... params)
	{
		List<String> result = null;
		FTPServer ftp = null;
		
		// Written on the background thread and read later in onPostExecute for the MainActivity
		// extra.
		this.activity.settings = params[0];
        if (this.activity.settings != null) {
        	// With an ID of zero or less no server is loaded, and null is passed to
        	// collectWarnings.
        	if (this.activity.settings.getFtpServerId() > 0) {
				ftp = new FTPServer(this.activity);
				ftp.loadById(this.activity.settings.getFtpServerId());
			}
        	result = ProcessingService.collectWarnings(this.activity, this.activity.settings, ftp, false);
        }
		return result;
	}
	
	@Override
	protected void onPostExecute(final List<String> result)
	{
        this.messageLayout.removeAllViews();
        TextView tv = new TextView(this.activity);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        this.messageLayout.addView(tv);
        boolean gpsDisabled = false;
        
        // Needs a non-null list: doInBackground returns null when the settings passed in are null.
        int c = result.size();
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                tv.append(result.get(i)+"\n");
                // Only a warning exactly equal to the gps_inactive string marks GPS as off.
                if (result.get(i).equals(this.activity.getResources().getString(R.string.gps_inactive))) {
                    gpsDisabled = true;
                }
            }
            this.progressBar.setVisibility(View.GONE);
            
            if (gpsDisabled) {
                tv.append(this.activity.getResources().getString(R.string.activate_gps_in_settings)+"\n");
                
                // Replaces the OK click handler, so OK opens location settings and dismisses the
                // dialog.
                this.dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new GpsSettingsClickListener(this));
            }
            
            // Without a GPS warning OK keeps the null listener set at build time, so it just
            // closes the dialog.
            this.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
        } else {
            this.dialog.dismiss();
            
            Intent i = new Intent(this.activity, MainActivity.class);
            i.putExtra("fr.dalrano.pressiptc.MainActivity.EXTRA_START_SERVICE", true);
            i.putExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_SHOOTING", activity.settings);
            i.putParcelableArrayListExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_URI_LIST", activity.imageUris);
            this.activity.startActivity(i);
        }
	}

	@Override
	protected void onPreExecute()
	{
		this.layout = (RelativeLayout) this.activity.getLayoutInflater().inflate(R.layout.dialog_settings_check, null);
        this.progressBar = (ProgressBar) this.layout.findViewById(R.id.settingsCheckProgressBar);
        this.messageLayout = (LinearLayout) this.layout.findViewById(R.id.settingsCheckMessage);
        TextView tv = new TextView(this.activity);
        tv.setText(R.string.running_test);
        this.messageLayout.addView(tv);
        this.dialog = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.title_dialog_settings_check)
                .setView(this.layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new ShareTaskCancelListener(this))
                .create();
        this.dialog.show();
        
        // getButton returns the button only after show, so OK is disabled here until the check
        // finishes.
        this.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
	}

}
