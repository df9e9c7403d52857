package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Main screen, the launcher. It hosts UseAgreementDialog until the agreement is given.
 */
public class MainActivity extends Activity implements DialogListener {

	/**
	 * Preferences file of the application
	 */
	static final String PREFERENCES = "fr.dalrano.pressiptc.Preferences";

	/**
	 * Preference key of the use agreement
	 */
	static final String PREF_AGREED = "UseAgreementAgreed";

	/**
	 * Processing state shown on the main screen, fed by stateReceiver while the screen is shown
	 */
	TextView serviceState;
	ProcessingStateReceiver stateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The dialog fragment is restored by the fragment manager after a configuration change.
		boolean agreed = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(PREF_AGREED, false);
		if (savedInstanceState == null && !agreed)
			new UseAgreementDialog().show(getFragmentManager(), "UseAgreementDialog");
		else if (savedInstanceState == null)
			startSharedProcessing();
	}

	/**
	 * Starts processing of the photos shared in through ShareActivity, if any: ShareTask has checked
	 * the share settings. Only once the agreement is given.
	 */
	private void startSharedProcessing() {
		Intent intent = getIntent();
		if (intent.getBooleanExtra("fr.dalrano.pressiptc.MainActivity.EXTRA_START_SERVICE", false)) {
			Shooting shooting = intent.getParcelableExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_SHOOTING");
			ArrayList<Uri> uriList = intent.getParcelableArrayListExtra("fr.dalrano.pressiptc.ShareActivity.EXTRA_URI_LIST");
			startProcessingService(shooting, uriList);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onAgree(final DialogFragment dialog) {
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(PREF_AGREED, true).apply();
		startSharedProcessing();
	}

	public void onDisagree(final DialogFragment dialog) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceState = (TextView) findViewById(R.id.mainServiceState);
		serviceState.setText(ProcessingService.isServiceRunning(this) ? R.string.service_started : R.string.service_stopped);
		stateReceiver = new ProcessingStateReceiver(this);
		registerReceiver(stateReceiver, new IntentFilter("fr.dalrano.pressiptc.ProcessingService"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(stateReceiver);
		super.onPause();
	}

	/**
	 * Starts processing of the watched folder once the default settings are checked.
	 */
	public void startProcessing(View v) {
		new ProcessingStartTask(this).execute();
	}

	/**
	 * Stops processing.
	 */
	public void stopProcessing(View v) {
		stopService(new Intent(this, ProcessingService.class));
	}

	/**
	 * Starts ProcessingService with the shooting and its FTP server: on the listed photos, or on
	 * the shooting's folder when uriList is null.
	 */
	void startProcessingService(Shooting shooting, ArrayList<Uri> uriList) {
		Intent service = new Intent(this, ProcessingService.class);
		service.putExtra(ProcessingService.SHOOTING, shooting);
		if (shooting.getFtpServerId() > 0) {
			FTPServer ftp = new FTPServer(this);
			if (ftp.loadById(shooting.getFtpServerId())) service.putExtra(ProcessingService.FTP_SERVER, ftp);
		}
		if (uriList != null) service.putParcelableArrayListExtra(ProcessingService.URI_LIST, uriList);
		startService(service);
	}

	/**
	 * Opens the log.
	 */
	public void openViewLog(View v) {
		startActivity(new Intent(this, ViewLogActivity.class));
	}

	/**
	 * Opens the settings of the default shooting (id 1)
	 */
	public void openSettings(View v) {
		Shooting shooting = new Shooting(this);
		shooting.loadById(1);
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("fr.dalrano.pressiptc.SettingsActivity.SHOOTING", shooting);
		startActivity(intent);
	}

	/**
	 * Opens the gallery on the image folder of the default settings.
	 */
	public void openGallery(View v) {
		Shooting settings = new Shooting(this);
		Intent intent = new Intent(this, GalleryActivity.class);
		if (settings.loadById(1L))
			intent.putExtra("fr.dalrano.pressiptc.GalleryActivity.DIR_PATH", settings.getImgPath());
		startActivity(intent);
	}

	/**
	 * Opens the IPTC templates management.
	 */
	public void openTemplates(View v) {
		startActivity(new Intent(this, IptcManagementActivity.class));
	}

	/**
	 * Opens the FTP servers management.
	 */
	public void openFtpServers(View v) {
		startActivity(new Intent(this, FTPManagementActivity.class));
	}

}
