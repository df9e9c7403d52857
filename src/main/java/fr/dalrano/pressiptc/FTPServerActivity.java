/*
 * Form screen that edits one FTP server, or creates a new one, and can test the connection. The
 * server field is the working model: text watchers copy each edit into it, onResume replaces it
 * with the stored row named by the FTP_SERVER_ID extra and then refills the form, and the save
 * button validates the fields and writes them through FTPServer.save(). Across recreation the name
 * text, the server and the anonymous flag go into the saved state. The restored flag then stops
 * onResume from resetting anonymous from the stored row.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.ftp.FTP;

public class FTPServerActivity extends Activity {

	/**
	 * Intent extra key holding the long id of the server to edit; without it the form edits a new
	 * server.
	 */
	public final static String FTP_SERVER_ID = "fr.dalrano.pressiptc.FTPServerActivity.FTP_SERVER_ID";

	private EditText nameInput;
	private EditText hostInput;
	private EditText portInput;
	private EditText pathInput;
	private EditText userInput;
	private EditText passwordInput;
	private CheckBox anonymousCheckbox;
	LinearLayout userContainer;
	LinearLayout passwordContainer;
	/**
	 * Decides whether user and password are required and saved; restored from state in onCreate
	 * and, when not restored, taken from the loaded server in onResume.
	 */
	boolean anonymous = true;
	FTPServer server;

	/**
	 * Set when onCreate receives saved state, so onResume keeps the saved anonymous flag.
	 */
	private boolean restored = false;

	/**
	 * Collects the labels of required fields whose trimmed text is empty. The name is checked only
	 * when nameIsMandatory, user and password only when not anonymous, and the port is never
	 * required. For example, an anonymous form with host "  " and path "/" returns just the host
	 * label.
	 */
	private List validateFields(boolean nameIsMandatory) {
		List missingFields = new ArrayList();

		if ( nameIsMandatory && nameInput.getText().toString().trim().length() == 0 ) {
			missingFields.add(getResources().getString(R.string.ftp_name));
		}
		if ( hostInput.getText().toString().trim().length() == 0 ) {
			missingFields.add(getResources().getString(R.string.ftp_host));
		}
		if ( pathInput.getText().toString().trim().length() == 0 ) {
			missingFields.add(getResources().getString(R.string.ftp_path));
		}
		if ( ! anonymous ) {
			if ( userInput.getText().toString().trim().length() == 0 ) {
				missingFields.add(getResources().getString(R.string.ftp_user));
			}
			if ( passwordInput.getText().toString().trim().length() == 0 ) {
				missingFields.add(getResources().getString(R.string.ftp_pwd));
			}
		}

		return missingFields;
	}

	/**
	 * Builds the prompt, a blank line, then one label per line; two missing fields give a
	 * three-line body under the prompt.
	 */
	private void showMissingFields(List missingFields) {
		String missingFieldsMessage = getResources().getString(R.string.please_fill_required_fields)+"\n";

		Iterator it = missingFields.iterator();
		while ( it.hasNext() ) {
			String fieldLabel = (String) it.next();

			missingFieldsMessage += "\n"+fieldLabel;
		}

		Toast.makeText(this, missingFieldsMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each setText also fires the text watchers, which write the trimmed text back into server, so
	 * an absent value comes back as an empty string.
	 */
	private void fillForm() {
		if ( server != null ) {
			nameInput.setText(server.getName());
			hostInput.setText(server.getData("host"));
			portInput.setText(server.getData("port"));
			pathInput.setText(server.getData("path"));
			userInput.setText(server.getData("user"));
			passwordInput.setText(server.getData("password"));
			anonymousCheckbox.setChecked(anonymous);

		} else {
			nameInput.setText(null);
			hostInput.setText(null);
			portInput.setText(null);
			pathInput.setText(null);
			userInput.setText(null);
			passwordInput.setText(null);
			anonymousCheckbox.setChecked(true);
			userContainer.setVisibility(View.GONE);
			passwordContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the trimmed form values into the server and saves it. An empty port, and user and
	 * password when anonymous, are stored as null, which removes those keys from the JSON. Returns
	 * save()'s result.
	 */
	private int saveServer() {
		int result = -1;

		if ( this.server == null ) {
			this.server = new FTPServer(this);
		}

		this.server.setName(nameInput.getText().toString().trim());
		this.server.setData("host", hostInput.getText().toString().trim());

		if ( portInput.getText().toString().trim().length() > 0 ) {
			this.server.setData("port", portInput.getText().toString().trim());

		} else {
			this.server.setData("port", null);
		}

		this.server.setData("path", pathInput.getText().toString().trim());

		if ( ! anonymous ) {
			this.server.setData("user", userInput.getText().toString().trim());
			this.server.setData("password", passwordInput.getText().toString().trim());

		} else {
			this.server.setData("user", null);
			this.server.setData("password", null);
		}

		result = this.server.save();

		return result;
	}
	
	public void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 4);
		startActivity(intent);
	}

	public void handleSaveFTPServer(View view) {
		// The name is required for saving but not for a test.
		List missingFields = validateFields(true);

		if ( missingFields.size() > 0 ) {
			this.showMissingFields(missingFields);

		} else {
			int result = this.saveServer();

			// the server has been saved with success
			if ( result > 0 ) {
				CustomToast.makeResourceToast(this, R.string.ftp_server_has_been_saved, Toast.LENGTH_SHORT, getResources().getColor(R.color.AndGreenLight), -1).show();

				// there was an error during save
			} else {
				CustomToast.makeResourceToast(this, R.string.an_error_has_occurred, Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), -1).show();
			}
		}
	}

	public void handleTestFTPServer(View view) {
		List missingFields = this.validateFields(false);

		if ( missingFields.size() > 0 ) {
			this.showMissingFields(missingFields);

		} else {
			// A separate object, so a test neither changes this.server nor touches the database.
			FTPServer server = new FTPServer(this);
			server.setData("host", hostInput.getText().toString().trim());

			if ( portInput.getText().toString().trim().length() > 0 ) {
				server.setData("port", portInput.getText().toString().trim());

			} else {
				// Falls back to the standard FTP control port, the same value the hint shows from
				// FTP.DEFAULT_PORT.
				server.setData("port", "21");
			}

			server.setData("path", pathInput.getText().toString().trim());

			if ( ! anonymous ) {
				server.setData("user", userInput.getText().toString().trim());
				server.setData("password", passwordInput.getText().toString().trim());
			}

			FTPTestTask task = new FTPTestTask(this);
			task.execute(new FTPServer[] { server });
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("FTPServerActivity", "onCreate");
		this.setContentView(R.layout.activity_ftpserver);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		nameInput = (EditText) this.findViewById(R.id.ftpNameInput);
		hostInput = (EditText) this.findViewById(R.id.ftpHostInput);
		portInput = (EditText) this.findViewById(R.id.ftpPortInput);
		pathInput = (EditText) this.findViewById(R.id.ftpPathInput);
		userInput = (EditText) this.findViewById(R.id.ftpUserInput);
		passwordInput = (EditText) this.findViewById(R.id.ftpPwdInput);
		anonymousCheckbox = (CheckBox) this.findViewById(R.id.ftpAnonymousCheckbox);
		userContainer = (LinearLayout) this.findViewById(R.id.ftpUserCtnr);
		passwordContainer = (LinearLayout) this.findViewById(R.id.ftpPwdCtnr);

		String portHint = getResources().getString(R.string.ftp_default_port);
		portHint+= ": "+FTP.DEFAULT_PORT;
		portInput.setHint(portHint);

		// check if the activity is restored
		if ( savedInstanceState != null ) {

			if ( savedInstanceState.containsKey("ftpNameInput") ) {
				nameInput.setText(savedInstanceState.getString("ftpNameInput"));
			}

			if ( savedInstanceState.containsKey("ftpServer") ) {
				server = (FTPServer) savedInstanceState.getParcelable("ftpServer");
			}

			if ( savedInstanceState.containsKey("isAnonymous") ) {
				this.anonymous = savedInstanceState.getBoolean("isAnonymous");
			}

			this.restored = true;
		}

		// Keeps server non-null so the watchers and onResume can use it without checks.
		if ( server == null ) {
			server = new FTPServer(this);
		}

		// listen to keyboard events
		nameInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a non-blank name is copied, so clearing the field keeps the last non-blank
				// name in server; the other watchers copy any text, even empty.
				if ( s.toString().trim().length() > 0 ) {
					FTPServerActivity.this.server.setName(s.toString().trim());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		hostInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FTPServerActivity.this.server.setData("host", s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		portInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FTPServerActivity.this.server.setData("port", s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		pathInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FTPServerActivity.this.server.setData("path", s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		userInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FTPServerActivity.this.server.setData("user", s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FTPServerActivity.this.server.setData("password", s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			}
			public void afterTextChanged(Editable s) {			}
		});
		anonymousCheckbox.setOnCheckedChangeListener(new ToggleVisibilityListener(this));

		// in landscape, lay the buttons out horizontally
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			LinearLayout container = (LinearLayout) this.findViewById(R.id.ftpServerBtnCtnr);

			container.setOrientation(LinearLayout.HORIZONTAL);

			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = container.getChildAt(i);
				// Width 0 with weight 1 makes the buttons share the row equally, e.g. two buttons
				// get half each.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				child.setLayoutParams(params);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.server, menu);
		return true;
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_server_help:
			this.openHelp();
			break;

		case android.R.id.home:
			this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		Intent intent = this.getIntent();
		if ( intent != null ) {
			if ( intent.hasExtra(FTP_SERVER_ID) ) {
				// A fresh server has id -1, so the first resume with this extra loads the row. If
				// loadById finds nothing the id stays -1, and the next resume tries again.
				long ftpServerId = intent.getLongExtra(FTP_SERVER_ID, -1);

				// Loaded once: the server then keeps the form's edits, restored ones included.
				if ( this.server.getId() != ftpServerId ) {
					this.server = new FTPServer(this);
					this.server.loadById(ftpServerId);

					if ( ! this.restored ) {
						this.anonymous = this.server.isAnonymous();
					}
				}
			}
		}

		// Runs on every resume, so the fields always show the current server object.
		this.fillForm();
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved on its own because the server's name keeps the last non-blank value, while this
		// keeps the field text.
		outState.putString("ftpNameInput", this.nameInput.getText().toString().trim());

		if ( server != null ) {
			outState.putParcelable("ftpServer", server);
		}

		// Saved every time so the form's anonymous choice survives recreation even when the server
		// row says otherwise.
		outState.putBoolean("isAnonymous", anonymous);
	}

}
