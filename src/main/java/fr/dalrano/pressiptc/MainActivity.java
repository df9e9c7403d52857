package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The dialog fragment is restored by the fragment manager after a configuration change.
		if (savedInstanceState == null && !getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(PREF_AGREED, false))
			new UseAgreementDialog().show(getFragmentManager(), "UseAgreementDialog");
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
	}

	public void onDisagree(final DialogFragment dialog) {
		finish();
	}

	/**
	 * Click handler of the templates button: opens the IPTC templates management.
	 * @param v The button.
	 */
	public void openTemplates(View v) {
		startActivity(new Intent(this, IptcManagementActivity.class));
	}

	public void openFtpServers(View v) {
		startActivity(new Intent(this, FTPManagementActivity.class));
	}

}
