/*
 * Lets the user set how images shared to the app are processed, then starts that processing.
 * onCreate keeps the streamed image URIs only for intents with an image MIME type, binds the
 * views, attaches listeners and starts a loader. onResume hides the form behind a progress view
 * and restarts that loader, so the stored share settings are read again each time the activity
 * returns. Once loading finishes, initData copies those settings into the views. Dialog and
 * sub-activity results update the shared settings and iptcSet fields, then call handleSettings,
 * which reads the view state back into settings and saves it.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Acts as the loader callback for the share settings and as the listener for both the template
 * chooser dialog and the FTP chooser dialog.
 */
public class ShareActivity extends Activity implements
		LoaderManager.LoaderCallbacks, IptcSetTemplateChooseListener,
		FtpChooserListener {
	/**
	 * Stays null unless the intent has a non-null action, an image type and an EXTRA_STREAM extra.
	 * For ACTION_SEND it holds at most one URI.
	 */
	ArrayList<Uri> imageUris;
	Shooting settings;
	/**
	 * Set when a different template is chosen, and carried across recreation through the
	 * "settingsLastTemplateId" instance-state key.
	 */
	long lastTemplateId = -1;
	String lastImgName = "";
	/**
	 * True only while initData runs. It makes handleSettings a no-op.
	 */
	private boolean initializingData = false;
	/**
	 * The working IPTC set. It can come from the saved settings, be merged with or replaced by a
	 * template's set, or be replaced by a sub-activity result. handleSettings stores it back into
	 * settings.
	 */
	private IptcSet iptcSet;
	private ShareSettingsLoader loader;
	private View progressContainer;
	private View scrollContainer;

	private CheckBox imgNameReplaceCheckBox;
	LinearLayout imgNameBlock;
	EditText imgReplacementNameEdit;
	TextView imgNamePreviewView;
	private CheckBox useTemplateCheckBox;
	LinearLayout chooseTemplateBlock;
	TextView templateNameView;
	private TextView ftpServerNameView;
	private CheckBox writeIptcCheckBox;
	LinearLayout iptcParamBlock;
	private CheckBox ftpSendCheckBox;
	LinearLayout ftpParamBlock;
	private CheckBox addGpsLocationCheckBox;
	LinearLayout gpsParamBlock;
	private CheckBox gpsDontWaitCheckBox;
	private RelativeLayout gpsUpdatesToWaitBlock;
	TextView gpsUpdatesToWaitView;
	private RelativeLayout gpsUpdatesIntervalBlock;
	TextView gpsUpdateIntervalView;
	
	Handler handler;
	Runnable runnable;

	/**
	 * Builds the example image name for the given sequence count.
	 * 
	 * @param replacementName
	 *            The image name.
	 */
	String buildExampleName(String replacementName, long count) {
		// Delegates to ImageMetadata.buildSequenceName with a fixed third argument of 5.
		return ImageMetadata.buildSequenceName(replacementName, count, 5);
	}

	/**
	 * Displays a toast depending on whether or not the settings were properly
	 * saved.
	 */
	private void showSaveToast() {
		Toast toast = null;

		// A save() result of zero or more counts as success. A negative result, or settings still
		// being null before loading finishes, falls through to the red error toast.
		if (settings != null && settings.save() >= 0) {
			if (ProcessingService
					.isServiceRunning(ShareActivity.this)) {
				// While the processing service runs, a long toast with no icon (-1) tells the user
				// that the saved settings need a service restart.
				toast = CustomToast.makeResourceToast(this,
						R.string.settings_saved_restart_service,
						Toast.LENGTH_LONG,
						getResources().getColor(R.color.AndGreenLight),
						-1);
			} else {
				toast = CustomToast.makeResourceToast(this,
						R.string.settings_saved,
						Toast.LENGTH_SHORT,
						getResources().getColor(R.color.AndGreenLight),
						R.drawable.ic_action_accept);
			}
		} else {
			toast = CustomToast.makeTextToast(this,
					getResources().getString(R.string.an_error_has_occurred)
							+ "\n"
							+ getResources().getString(
									R.string.unable_to_save_settings),
					Toast.LENGTH_SHORT,
					getResources().getColor(R.color.AndRed),
					R.drawable.ic_action_warning);
		}

		if (toast != null) {
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}
	}

	/**
	 * Saves the shared settings.
	 * 
	 * @param view
	 *            The view that was clicked to trigger this (can be null).
	 */
	public void handleSettings(View view) {
		// Skipped while initData is pushing values into the views. Otherwise each setChecked there
		// could save a partly restored state.
		if (initializingData == false) {
			// An empty image name means no renaming. When the box is checked, the edited name is
			// trimmed first.
			if (imgNameReplaceCheckBox.isChecked()) {
				settings.setImgName(imgReplacementNameEdit
						.getText().toString().trim());
			} else {
				settings.setImgName("");
			}

			// Only clears the template id here. A template id is set only by onTemplateChosen.
			if (!useTemplateCheckBox.isChecked()) {
				settings.setTemplateId(-1);
			}

			settings.setIptcSet(iptcSet);
			settings.setWriteIptc(writeIptcCheckBox.isChecked());
			settings.setSendToFtp(ftpSendCheckBox.isChecked());
			settings.setAddGps(addGpsLocationCheckBox.isChecked());
			// The checkbox means "don't wait", so its value is inverted. initData inverts it the
			// same way when loading.
			settings.setWaitGps(!gpsDontWaitCheckBox.isChecked());
			// Relies on both TextViews holding decimal integers, as set by bindViews or initData.
			// Any other text makes parseInt throw NumberFormatException.
			settings.setGpsUpdates(Integer.parseInt(gpsUpdatesToWaitView
					.getText().toString()));
			settings.setGpsInterval(Integer.parseInt(gpsUpdateIntervalView
					.getText().toString()));

			// Display a toast to indicate if the settings could be saved.
			showSaveToast();
		}
	}

	/**
	 * Binds the views.
	 */
	private void bindViews() {
		// Must run before setListeners and initData, which use these fields without null checks.
		imgNameReplaceCheckBox = (CheckBox) findViewById(R.id.imgNameReplaceCheckbox);
		imgNameBlock = (LinearLayout) findViewById(R.id.imgNameBlock);
		imgReplacementNameEdit = (EditText) findViewById(R.id.imgReplacementName);
		imgNamePreviewView = (TextView) findViewById(R.id.imgNamePreview);
		useTemplateCheckBox = (CheckBox) findViewById(R.id.useTemplateCheckbox);
		chooseTemplateBlock = (LinearLayout) findViewById(R.id.chooseTemplateBlock);
		templateNameView = (TextView) findViewById(R.id.templateName);
		ftpServerNameView = (TextView) findViewById(R.id.ftpServerName);
		iptcParamBlock = (LinearLayout) findViewById(R.id.iptcParamBlock);
		writeIptcCheckBox = (CheckBox) findViewById(R.id.writeIptcCheckbox);
		ftpParamBlock = (LinearLayout) findViewById(R.id.ftpParamBlock);
		ftpSendCheckBox = (CheckBox) findViewById(R.id.ftpSendCheckbox);
		addGpsLocationCheckBox = (CheckBox) findViewById(R.id.addGPSLocationCheckbox);
		gpsParamBlock = (LinearLayout) findViewById(R.id.gpsParamBlock);
		gpsDontWaitCheckBox = (CheckBox) findViewById(R.id.gpsDontWait);
		gpsUpdatesToWaitBlock = (RelativeLayout) findViewById(R.id.gpsUpdatesToWaitBlock);
		gpsUpdatesToWaitView = (TextView) findViewById(R.id.gpsUpdatesToWait);
		gpsUpdatesIntervalBlock = (RelativeLayout) findViewById(R.id.gpsUpdatesIntervalBlock);
		gpsUpdateIntervalView = (TextView) findViewById(R.id.gpsUpdateInterval);
		
		// Defaults shown until loaded settings overwrite them in initData; handleSettings parses
		// these texts.
		gpsUpdatesToWaitView.setText("2");
		gpsUpdateIntervalView.setText("15");
	}
	
	private void showContent() {
		// The views are filled before the form is shown, so the user never sees the unfilled
		// defaults.
		initData();
		
		progressContainer.setVisibility(View.GONE);
		scrollContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the event listeners.
	 */
	private void setListeners() {
		// Each listener receives this activity so it can reach the package-visible views and
		// methods.
		writeIptcCheckBox.setOnCheckedChangeListener(new ShareWriteIptcToggleListener(this));
		useTemplateCheckBox.setOnCheckedChangeListener(new ShareUseTemplateToggleListener(this));
		imgNameReplaceCheckBox.setOnCheckedChangeListener(new ShareFilenameToggleListener(this));
		imgReplacementNameEdit.addTextChangedListener(new ShareFilenamePreviewWatcher(this));
		ftpSendCheckBox.setOnCheckedChangeListener(new ShareFtpSendToggleListener(this));
		addGpsLocationCheckBox.setOnCheckedChangeListener(new ShareAddGpsToggleListener(this));
		gpsDontWaitCheckBox.setOnCheckedChangeListener(new ShareGpsDontWaitToggleListener(this));
		gpsUpdatesToWaitBlock.setOnClickListener(new ShareLocationUpdatesEditListener(this));
		gpsUpdatesIntervalBlock.setOnClickListener(new ShareTimeBetweenUpdatesEditListener(this));
	}

	/**
	 * Initializes the views from the loaded settings.
	 */
	private void initData() {
		Log.d("ShareActivity", "initData");
		
		// handleSettings does nothing while this flag is set, so the setChecked and setText calls
		// below cannot write half-restored values back to the settings. It must be cleared at the
		// end.
		initializingData = true;
		
		// With null settings the views keep the bindViews defaults.
		if (settings != null) {
			// A null or empty saved name leaves the rename box in its current state. For a name
			// such as "Match" with count 3, the preview is built from "Match.jpg" and 3.
			if (settings.getImgName() != null
					&& settings.getImgName().length() > 0) {
				imgNameReplaceCheckBox
						.setChecked(true);
				imgReplacementNameEdit
						.setText(settings.getImgName());
				imgNamePreviewView
						.setText(getResources().getString(
								R.string.abbr_example)
								+ " : "
								+ buildExampleName(
										settings.getImgName() + ".jpg",
										settings.getCount()));
			}

			// The saved set is adopted only when no working set exists. A set already held in
			// memory, for example one returned by a sub-activity, is kept through the reload.
			if (iptcSet == null && settings.getIptcSet() != null) {
				iptcSet = settings.getIptcSet();
			}

			// Only the unchecked branch changes the parameter block's visibility, by hiding it.
			if (settings.isWriteIptc()) {
				writeIptcCheckBox.setChecked(true);
			} else {
				writeIptcCheckBox.setChecked(false);
				iptcParamBlock.setVisibility(View.GONE);
			}

			// A template id above zero means a template is selected. Even if loadById fails, the
			// checkbox is still checked but no name is shown.
			if (settings.getTemplateId() > 0) {
				IptcSetTemplate template = new IptcSetTemplate(this);
				if (template.loadById(settings
						.getTemplateId())) {
					templateNameView.setText(template.getName());

					if (iptcSet != null) {
						// The template's values are merged into the working set instead of
						// replacing it, so existing values take part in the result.
						iptcSet.merge(
								template.getIptcSet(),
								false, false);
					} else {
						iptcSet = template.getIptcSet();
					}
				}

				useTemplateCheckBox.setChecked(true);
			} else {
				useTemplateCheckBox.setChecked(false);
			}

			// The server name is shown only when the id is positive and the record loads.
			// Otherwise the label keeps its previous text.
			if (settings.getFtpServerId() > 0) {
				FTPServer ftpServer = new FTPServer(
						this);
				if (ftpServer
						.loadById(settings.getFtpServerId())) {
					ftpServerNameView.setText(ftpServer.getName());
				}
			}

			if (settings.isSendToFtp()) {
				ftpSendCheckBox.setChecked(true);
			} else {
				ftpSendCheckBox.setChecked(false);
				ftpParamBlock.setVisibility(View.GONE);
			}

			if (settings.isAddGps()) {
				addGpsLocationCheckBox.setChecked(true);
			} else {
				addGpsLocationCheckBox.setChecked(false);
				gpsParamBlock.setVisibility(View.GONE);
			}

			gpsDontWaitCheckBox.setChecked(settings.isWaitGps() ? false
					: true);
			gpsUpdatesToWaitView.setText(settings.getGpsUpdates() + "");
			gpsUpdateIntervalView.setText(settings.getGpsInterval()
					+ "");
		}

		// Cleared unconditionally, so later user changes are saved again.
		initializingData = false;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ShareActivity", "onCreate");

		setContentView(R.layout.activity_share);

		progressContainer = findViewById(R.id.shareProgBarCtnr);
		scrollContainer = findViewById(R.id.shareScrollViewCtnr);

		// Restores the last chosen template id after recreation, such as after a rotation.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("settingsLastTemplateId")) {
			lastTemplateId = savedInstanceState
					.getLong("settingsLastTemplateId");
		}
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// For ACTION_SEND the single stream is wrapped in a list. For ACTION_SEND_MULTIPLE the
		// list is taken as delivered.
		if (action != null && type.indexOf("image/") != -1) {
			imageUris = null;

			if (action.equals(Intent.ACTION_SEND)) {
				if (intent.hasExtra(Intent.EXTRA_STREAM)) {
					imageUris = new ArrayList();
					Uri imageUri = intent
							.getParcelableExtra(Intent.EXTRA_STREAM);
					if (imageUri != null)
						imageUris.add(imageUri);
				}
			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				if (intent.hasExtra(Intent.EXTRA_STREAM)) {
					imageUris = intent
							.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				}
			}
		}

		// Views are bound before listeners are attached, and both happen before the loader can
		// call showContent.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bindViews();
		setListeners();
		// Uses loader id 1, the same id onResume restarts.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ShareActivity", "onActivityResult");

		// Request codes 1 and 2 match the two startActivityForResult calls in handleSetIptc.
		if (requestCode == 1) {
			Log.d("ShareActivity", "SELECT_IPTC_REQUEST");

			if (resultCode == RESULT_OK) {
				if (data.hasExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET")) {
					iptcSet = data
							.getParcelableExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET");
					// Saves the returned set right away. The loader restart in onResume then keeps
					// it, because iptcSet is no longer null.
					handleSettings(null);
				}
			}
		}

		if (requestCode == 2) {
			Log.d("ShareActivity", "FILL_IPTC_REQUEST");

			if (resultCode == RESULT_OK) {
				if (data.hasExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET")) {
					iptcSet = data
							.getParcelableExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET");
					handleSettings(null);
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	public void handleShare(View view) {
		// Only one processing run is allowed at a time. If the service is already running, a
		// dialog is shown instead of starting the task.
		if (ProcessingService.isServiceRunning(getApplicationContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_dialog_unable_to_start_service)
					.setMessage(R.string.msg_app_already_processing)
					.setPositiveButton(R.string.ok,
							new ShareReturnListener(this));
			AlertDialog dialog = builder.create();

			dialog.show();
		} else {
			
			if(settings != null) {
				// Processing receives the settings object as last saved or edited in memory.
				new ShareTask(this).execute(settings);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.title_dialog_unable_to_start_service)
						.setMessage(R.string.unable_to_load_settings)
						.setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	public void handleCancelShare(View view) {
		finish();
	}

	public void handleChooseTemplate(View view) {
		DialogFragment dialog = new IptcSetTemplateChooseDialog();
		Bundle templateIdBundle = new Bundle();
		// Passes -1 when no template is selected, so the dialog has no preselection.
		templateIdBundle.putLong(
				"templateId",
				settings != null && settings.getTemplateId() > 0 ? settings
						.getTemplateId() : -1);
		dialog.setArguments(templateIdBundle);
		dialog.show(getFragmentManager(), "templateChooseDialog");
	}

	public void handleChooseFTPServer(View view) {
		DialogFragment dialog = new FtpChooserDialog();
		Bundle ftpServerIdBundle = new Bundle();
		ftpServerIdBundle.putLong("ftpServerId",
				settings != null && settings.getFtpServerId() > 0 ? settings
						.getFtpServerId() : -1);
		dialog.setArguments(ftpServerIdBundle);
		dialog.show(getFragmentManager(), "ftpServerChooseDialog");
	}

	public void handleSetIptc(View view) {
		// Without a template, or with no loaded settings, the free selection activity opens
		// (request 1). With a template checked, the fill activity opens (request 2), but only when
		// a template id is set. Otherwise a toast asks the user to choose one.
		if (!useTemplateCheckBox.isChecked() || settings == null) {
			Intent intent = new Intent(this,
					IptcSelectActivity.class);
			intent.putExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET", iptcSet);
			startActivityForResult(intent, 1);
		} else {
			if (settings.getTemplateId() > 0) {
				Intent intent = new Intent(this,
						IptcFillActivity.class);
				intent.putExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET", iptcSet);
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(this, R.string.please_choose_a_template,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("settingsLastTemplateId",
				lastTemplateId);
	}

	@Override
	public void onTemplateChosen(DialogFragment dialog) {
		// An id of zero or less is treated as clearing the template.
		long id = ((IptcSetTemplateChooseDialog) dialog).getTemplateId();

		if (id > 0) {
			IptcSetTemplate template = ((IptcSetTemplateChooseDialog) dialog)
					.getSelectedTemplate();

			if (template != null) {
				// Choosing the template that is already selected does nothing, so the user's edits
				// to iptcSet are kept.
				if (template.getId() != settings.getTemplateId()) {
					settings.setTemplateId(template.getId());
					lastTemplateId = settings.getTemplateId();
					templateNameView.setText(template.getName());
					// Replaces the working set with the template's set, not merging it as initData
					// does.
					iptcSet = template.getIptcSet();
					handleSettings(null);
				}
			} else {
				Toast toast = CustomToast
						.makeTextToast(
								this,
								getResources().getString(
										R.string.an_error_has_occurred)
										+ "\n"
										+ getResources()
												.getString(
														R.string.unable_to_retrieve_template_id),
								Toast.LENGTH_SHORT, getResources()
										.getColor(R.color.AndRed),
								R.drawable.ic_action_warning);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		} else {
			// Clears the template only if one was set. The working set then falls back to the set
			// stored in settings, which may be null.
			if (settings.getTemplateId() != -1) {
				settings.setTemplateId(-1);
				templateNameView.setText(null);
				iptcSet = settings.getIptcSet() != null ? settings
						.getIptcSet() : null;
				// Unchecking triggers the checkbox listener, while handleSettings below saves the
				// cleared id.
				useTemplateCheckBox.setChecked(false);
				handleSettings(null);
			}
		}
	}

	@Override
	public void onTemplateChooseCancelled(DialogFragment dialog) {
		dialog.getDialog().cancel();
	}

	@Override
	public void onConfirm(DialogFragment dialog) {
		// An id of zero or less clears the server.
		long id = ((FtpChooserDialog) dialog).getSelectedId();

		if (id > 0) {
			FTPServer ftpServer = ((FtpChooserDialog) dialog)
					.getSelectedServer();
			if (ftpServer != null) {
				// Reselecting the current server does nothing.
				if (ftpServer.getId() != settings.getFtpServerId()) {
					settings.setFtpServerId(ftpServer.getId());
					ftpServerNameView.setText(ftpServer.getName());
					handleSettings(null);
				}
			} else {
				Toast toast = CustomToast
						.makeTextToast(
								this,
								getResources().getString(
										R.string.an_error_has_occurred)
										+ "\n"
										+ getResources()
												.getString(
														R.string.unable_to_retrieve_ftp_server_id),
								Toast.LENGTH_SHORT, getResources()
										.getColor(R.color.AndRed),
								R.drawable.ic_action_warning);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		} else {
			// Unlike the template path, clearing always saves, even when no server was set.
			settings.setFtpServerId(-1);
			ftpServerNameView.setText(null);
			handleSettings(null);
		}
	}

	@Override
	public void onCancel(DialogFragment dialog) {
		dialog.getDialog().cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ShareActivity", "onResume");
		
		// Every resume hides the form and reloads the settings from storage, including after
		// returning from the IPTC sub-activities.
		progressContainer.setVisibility(View.VISIBLE);
		scrollContainer.setVisibility(View.GONE);
		
		getLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Loads the share settings stored under the "__PRESSIPTC__SHARE__" name.
		loader = new ShareSettingsLoader(this, "__PRESSIPTC__SHARE__");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onSettingsLoaded(loader, (Shooting) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// After a reset, handleShare shows its "unable to load" dialog until new settings arrive.
		settings = null;
	}
	
	public void onSettingsLoaded(Loader loader, Shooting settings) {
		this.settings = settings;
		// Create and store default share settings if none were saved yet.
		if(this.settings.getId() == -1) {
			this.settings = new Shooting(this, "__PRESSIPTC__SHARE__");
			this.settings.setCount(1);
			this.settings.save();
		}
		showContent();
	}
}
